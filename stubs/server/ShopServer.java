// Stand-in for the shop server PurchaseApi talks to: package and product data from its own
// tables, and purchase checks that answer unpaid (not_purchased, or no_record for a validation
// code it never issued) until a test's own call records the purchase.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer extends StubServer {
    private final Map<String, JSONArray> packages = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final Set<String> purchases = ConcurrentHashMap.newKeySet();

    public ShopServer() throws IOException {
    }

    public void addProduct(String packageName, String productId, String title, int price) throws JSONException {
        JSONObject product = new JSONObject().put("product_id", productId).put("title", title).put("price", price);
        products.put(productId, product);
        packages.computeIfAbsent(packageName, name -> new JSONArray()).put(product);
    }

    /**
     * An order the payment page opened, with the validation code it hands back.
     */
    public void addOrder(String validationCode, String accountId, String deviceId, String productId) {
        orders.put(validationCode, accountId + "|" + deviceId + "|" + productId);
    }

    public void recordPurchase(String accountId, String deviceId, String productId) {
        purchases.add(accountId + "|" + deviceId + "|" + productId);
    }

    @Override
    protected String answer(String path, Map<String, String> fields, InetAddress caller) throws JSONException {
        switch (path) {
            case "/package.php":
                JSONArray packageProducts = packages.get(fields.get("package_name"));
                return packageProducts == null ? null : new JSONObject()
                        .put("package_name", fields.get("package_name")).put("products", packageProducts).toString();
            case "/product.php":
                JSONObject product = products.get(fields.get("product_id"));
                return product == null ? null : product.toString();
            case "/validate.php":
                return state(purchases.contains(fields.get("i1") + "|" + fields.get("i2") + "|" + fields.get("product_id"))
                        ? "ok" : "not_purchased");
            case "/status.php":
                String order = orders.get(fields.get("validation_code"));
                return state(order == null ? "no_record" : purchases.contains(order) ? "ok" : "not_purchased");
        }
        return null;
    }

    private static String state(String purchaseState) throws JSONException {
        return new JSONObject().put("purchaseState", purchaseState).toString();
    }
}
