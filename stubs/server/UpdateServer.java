// Stand-in for the app-update server UpdateService asks (json_update.php, form field t: the
// package): the latest version published for that package, and the APK file its link names.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer extends StubServer {
    private final Map<String, JSONObject> versions = new ConcurrentHashMap<>();
    private final Map<String, String> files = new ConcurrentHashMap<>();

    public UpdateServer() throws IOException {
    }

    public void publish(String packageName, int versionCode, String versionName, String description,
                        int isForced, String fileName, String fileContent) throws JSONException {
        files.put("/files/" + fileName, fileContent);
        versions.put(packageName, new JSONObject().put("version_code", versionCode)
                .put("version_name", versionName).put("description", description)
                .put("download_link", url() + "files/" + fileName).put("is_forced", isForced));
    }

    @Override
    protected String answer(String path, Map<String, String> fields, InetAddress caller) {
        if (!path.equals("/json_update.php")) return files.get(path);
        JSONObject latest = versions.get(fields.get("t"));
        return latest == null ? "[]" : new JSONArray().put(latest).toString();
    }
}
