// Stand-in for the police site's page that LastUpdate reads (index.jsp): once given a date, a page
// holding the marker text and that date in .col-md-12 #masha; before that, a page with neither.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

public class UpdatePageServer extends StubServer {
    private volatile String date;

    public UpdatePageServer() throws IOException {
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    protected String answer(String path, Map<String, String> fields, InetAddress caller) {
        if (!path.equals("/index.jsp")) return null;
        String content = date == null ? "<p>در دست تعمیر</p>"
                : "<p>تاریخ بروزرسانی</p><span id=\"masha\">" + date + "</span>";
        return "<html><body><div class=\"col-md-12\">" + content + "</div></body></html>";
    }
}
