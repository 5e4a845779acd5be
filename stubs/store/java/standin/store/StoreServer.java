/*
 * Stand-in for the store's REST server that the app is a client of (the real one can't be had
 * here). A JDK HTTP server on 127.0.0.1: the catalog comes from store/catalog.json, and what the
 * app's calls create (carts, guests, customers, orders, ...) lives in memory. Every answer is JSON
 * with HTTP 200; a refusal carries the error and message keys that the app reads.
 */
package standin.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreServer {
    final JSONObject catalog;
    private final HttpServer server;
    private final byte[] placeholderImage;
    /** Cart lines by customer or guest id: item_id, product_id, amount. */
    final Map<String, List<JSONObject>> carts = new HashMap<>();
    /** The customers: those of the catalog, then those who sign up. */
    final List<JSONObject> customers;
    /** The orders: those of the catalog, then those placed. */
    final List<JSONObject> orders;
    private final HomeCalls home = new HomeCalls(this);
    private final CatalogCalls catalogCalls = new CatalogCalls(this);
    private final CartCalls cartCalls = new CartCalls(this);
    private final ProductCalls productCalls = new ProductCalls(this);
    private final AccountCalls accountCalls = new AccountCalls(this);
    private final CheckoutCalls checkoutCalls = new CheckoutCalls(this);
    private final OrderCalls orderCalls = new OrderCalls(this);
    private final WishlistCalls wishlistCalls = new WishlistCalls(this);
    private final NotificationCalls notificationCalls = new NotificationCalls(this);
    private int nextId = 9001;

    private StoreServer() throws IOException {
        try {
            catalog = new JSONObject(new String(resource("catalog.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        try {
            customers = list(new JSONArray(catalog.getJSONArray("customers").toString()));
            orders = list(new JSONArray(catalog.getJSONArray("orders").toString()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        placeholderImage = resource("placeholder.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a store on a free port of 127.0.0.1. */
    public static StoreServer start() throws IOException {
        StoreServer store = new StoreServer();
        store.server.start();
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that the app's AppCredential.URL points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream("/store/" + name)) {
            if (in == null) {
                throw new IOException("store/" + name + " is not on the class path");
            }
            return in.readAllBytes();
        }
    }

    /** One call of the app: its method, path segments after /api/, query and body. */
    static class Call {
        String method;
        List<String> path;
        Map<String, String> query = new LinkedHashMap<>();
        JSONObject body;
        String lang;
        JSONObject currency;

        String segment(int i) {
            return i < path.size() ? path.get(i) : "";
        }

        String param(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/images/")) {
                send(exchange, "image/png", placeholderImage);
                return;
            }
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            String rest = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            call.path = new ArrayList<>();
            for (String s : rest.split("/")) {
                if (!s.isEmpty()) {
                    call.path.add(decode(s));
                }
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    call.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            call.body = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            call.lang = language(call.param("lang_code"));
            call.currency = currency(call.param("currency_code"));
            Object answer;
            synchronized (this) {
                answer = route(call);
            }
            // A text answer is a page of the store's own site (the payment page).
            send(exchange, answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, "application/json; charset=utf-8", error("The store failed: " + e).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The server reads the request line as Latin-1; its bytes are the app's UTF-8. */
    private static String decode(String s) {
        return URLDecoder.decode(new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(Call call) throws JSONException {
        switch (call.segment(0)) {
            case "homepage":
            case "subscribe":
                return home.handle(call);
            case "Extendedproducts":
                // A product's own path (its page, its reviews) or the lists.
                return call.segment(1).isEmpty() ? catalogCalls.handle(call) : productCalls.handle(call);
            case "GetSearchSuggestion":
            case "Filters":
                return catalogCalls.handle(call);
            case "Addtocart":
            case "viewcart":
                return cartCalls.handle(call);
            case "login":
            case "extendedusers":
            case "MultipleProfiles":
                return accountCalls.handle(call);
            case "Extendedcheckout":
            case "InstamojoPayment":
            case "payment":
                return checkoutCalls.handle(call);
            case "extendedorders":
                return orderCalls.handle(call);
            case "Getwishlistproduct":
            case "Addtowishlist":
                return wishlistCalls.handle(call);
            case "Notification":
                return notificationCalls.handle(call);
            default:
                return error("Unknown call: " + call.method + " " + String.join("/", call.path));
        }
    }

    // ---- catalog helpers -------------------------------------------------------------------

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", "1").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String language(String code) throws JSONException {
        for (JSONObject language : list(catalog.getJSONArray("languages"))) {
            if (language.getString("lang_code").equals(code)) {
                return code;
            }
        }
        return "en";
    }

    JSONObject currency(String code) throws JSONException {
        List<JSONObject> currencies = list(catalog.getJSONArray("currencies"));
        for (JSONObject currency : currencies) {
            if (currency.getString("currency_code").equals(code)) {
                return currency;
            }
        }
        return currencies.get(0);
    }

    /** A text of the catalog in the requested language, or in English when it has none. */
    static String text(JSONObject localized, String lang) {
        return localized.optString(lang, localized.optString("en"));
    }

    /** An amount of the catalog (in its base currency) converted to the requested currency. */
    static double convert(double amount, JSONObject currency) {
        return Math.round(amount * currency.optDouble("rate", 1) * 100) / 100.0;
    }

    /** An amount, already converted, as the currency writes it: "$1,299.00" or "1 169,10 €". */
    static String format(double converted, JSONObject currency) {
        String number = String.format(java.util.Locale.ROOT, "%,.2f", converted)
                .replace(",", "\u0000").replace(".", currency.optString("decimals_separator", "."))
                .replace("\u0000", currency.optString("thousands_separator", ","));
        String symbol = currency.optString("symbol");
        return currency.optBoolean("after") ? number + symbol : symbol + number;
    }

    String money(double amount, Call call) {
        return format(convert(amount, call.currency), call.currency);
    }

    String imageUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + name + ".png";
    }

    /** A page of the store's own site, outside the API. */
    String pageUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    JSONObject product(String productId) throws JSONException {
        for (JSONObject product : list(catalog.getJSONArray("products"))) {
            if (product.getString("product_id").equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /** A product as lists show it: name, code, prices, stock, image and rating. */
    JSONObject productSummary(JSONObject product, Call call) throws JSONException {
        double listPrice = product.getDouble("list_price");
        JSONObject summary = new JSONObject()
                .put("product_id", product.getString("product_id"))
                .put("product", text(product.getJSONObject("product"), call.lang))
                .put("product_code", product.getString("product_code"))
                .put("price", String.valueOf(convert(product.getDouble("price"), call.currency)))
                .put("formatprice", money(product.getDouble("price"), call))
                .put("list_price", listPrice > 0 ? String.valueOf(convert(listPrice, call.currency)) : "0")
                .put("formatlist_price", money(listPrice, call))
                .put("amount", String.valueOf(product.getInt("amount")))
                .put("images", new JSONArray().put(imageUrl(product.getString("product_id"))));
        summary.put("comments", new JSONObject().put("type", product.getString("comments_type")).put("avg_rating", averageRating(product)));
        return summary;
    }

    /** The mean of the product's star ratings, "" when it has none. */
    static String averageRating(JSONObject product) throws JSONException {
        double sum = 0;
        int count = 0;
        for (JSONObject review : list(product.getJSONArray("reviews"))) {
            if (review.has("rating_value") && review.getDouble("rating_value") > 0) {
                sum += review.getDouble("rating_value");
                count++;
            }
        }
        return count == 0 ? "" : String.format(java.util.Locale.ROOT, "%.1f", sum / count);
    }

    JSONArray categories(String lang) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject category : list(catalog.getJSONArray("categories"))) {
            JSONArray children = new JSONArray();
            for (JSONObject child : list(category.getJSONArray("children"))) {
                children.put(new JSONObject().put("category_id", child.getString("category_id"))
                        .put("category", text(child.getJSONObject("category"), lang)).put("status", child.getString("status")));
            }
            categories.put(new JSONObject().put("category_id", category.getString("category_id"))
                    .put("category", text(category.getJSONObject("category"), lang))
                    .put("status", category.getString("status")).put("children", children));
        }
        return categories;
    }

    /** The customer with that user id, or null. */
    JSONObject customer(String userId) throws JSONException {
        for (JSONObject customer : customers) {
            if (customer.getString("user_id").equals(userId)) {
                return customer;
            }
        }
        return null;
    }

    /** The items of the page that the call asks for (the first when it names none). */
    List<JSONObject> page(List<JSONObject> items, Call call) throws JSONException {
        int size = catalog.getInt("page_size");
        int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
        return items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size));
    }

    /** The order with that id, or null. */
    JSONObject order(String orderId) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getString("order_id").equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /** A new id for a guest, a cart line, an order, ...: unique in this store. */
    String newId() {
        return String.valueOf(nextId++);
    }

    /** The category and all the categories under it. */
    List<String> categoryAndChildren(String categoryId) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (JSONObject category : list(catalog.getJSONArray("categories"))) {
            if (category.getString("category_id").equals(categoryId)) {
                ids.add(categoryId);
                for (JSONObject child : list(category.getJSONArray("children"))) {
                    ids.add(child.getString("category_id"));
                }
            }
            for (JSONObject child : list(category.getJSONArray("children"))) {
                if (child.getString("category_id").equals(categoryId)) {
                    ids.add(categoryId);
                }
            }
        }
        return ids;
    }

    int cartCount(String cartId) throws JSONException {
        int count = 0;
        for (JSONObject line : carts.getOrDefault(cartId, new ArrayList<>())) {
            count += line.getInt("amount");
        }
        return count;
    }
}
