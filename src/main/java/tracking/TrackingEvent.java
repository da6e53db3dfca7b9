/*
 * Parses a tracking event's JSON into public fields: names and ids as strings, an optional revenue
 * and a product list. Malformed JSON is treated as an empty object, so every string field becomes
 * empty and the list stays empty.
 */
package tracking;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's tracking event (CrowBridge branchHandler), read from its JSON.
 */
public class TrackingEvent {
    public String eventName;
    public String keyword;
    public String orderId;
    public Double revenue;
    public List<Product> products = new ArrayList<>();

    public static class Product {
        public String id;
        public String category;
        public Double price;
        public Double quantity;
    }

    public TrackingEvent(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            object = new JSONObject();
        }
        eventName = object.optString("eventName");
        keyword = object.optString("keyword");
        orderId = object.optString("orderId");
        // Revenue stays null when its key is absent, whereas the string fields default to empty. A
        // non-numeric value gives NaN.
        revenue = object.has("revenue") ? object.optDouble("revenue") : null;
        JSONArray items = object.optJSONArray("products");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            Product product = new Product();
            product.id = item.optString("id");
            product.category = item.optString("category");
            // A missing or non-numeric price or quantity becomes NaN, not null.
            product.price = item.optDouble("price");
            product.quantity = item.optDouble("quantity");
            products.add(product);
        }
    }
}
