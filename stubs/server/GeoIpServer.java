// Stand-in for the geo-IP service CheckIP asks (ipapi.co/json/): answers the country of the
// caller's address from the table a test gives it, or an error for an address not in it.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoIpServer extends StubServer {
    private final Map<String, String> countries = new ConcurrentHashMap<>();

    public GeoIpServer() throws IOException {
    }

    public void setCountry(String address, String countryName) {
        countries.put(address, countryName);
    }

    @Override
    protected String answer(String path, Map<String, String> fields, InetAddress caller) throws JSONException {
        if (!path.equals("/json/")) return null;
        String address = caller.getHostAddress();
        String country = countries.get(address);
        JSONObject json = new JSONObject().put("ip", address);
        return country == null ? json.put("error", true).put("reason", "Unknown address").toString()
                : json.put("country_name", country).toString();
    }
}
