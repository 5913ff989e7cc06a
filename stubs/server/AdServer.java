// Stand-in for the ad server AdApi talks to (get_ad.php, set_viewed.php): the ad set for each
// package and kind of request (in-rows or not), server_error where none is set, and the ids
// reported as viewed.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer extends StubServer {
    private final Map<String, String> ads = new ConcurrentHashMap<>();
    public final List<String> viewedIds = new CopyOnWriteArrayList<>();

    public AdServer() throws IOException {
    }

    public void setAd(String packageName, boolean inRows, int id, String adType, JSONObject adInfo) throws JSONException {
        ads.put(packageName + inRows, new JSONObject().put("id", id).put("ad_type", adType).put("ad_info", adInfo).toString());
    }

    @Override
    protected String answer(String path, Map<String, String> fields, InetAddress caller) {
        if (path.equals("/set_viewed.php")) {
            viewedIds.add(fields.get("id"));
            return "{\"result\":\"ok\"}";
        }
        if (!path.equals("/get_ad.php")) return null;
        String ad = ads.get(fields.get("package") + "1".equals(fields.get("in_rows")));
        return ad != null ? ad : "{\"ad_type\":\"server_error\"}";
    }
}
