package giftsend;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the GiftSend server: its in-memory state (accounts, products, follows,
 * messages, feedback, reports, uploaded files) and the reference data of data.json
 * (categories, tags, countries/provinces/cities, latest version). GiftSendServer holds the
 * rules and guards every use with synchronized (state).
 */
final class GiftSendState {

    /** An account; strings are never null, an unset field is "". */
    static final class User {
        int userId;
        String userName = "";
        /** md5 hex of the password, as the app's NetWorkHelper.digest sends it */
        String pwd = "";
        String nick = "";
        String realName = "";
        String mobile = "";
        String logo = "";
        String personalDesc = "";
        /** city code of data.json, "" when none */
        String city = "";
        String idCard = "";
        String idCardPic = "";
        /** 名片 */
        String kaPic = "";
        /** 营业执照 */
        String yyCardPic = "";
        String currency = "";
        String checkCode;

        /** The stand-in's review: a shop is verified once it has a business card and a licence. */
        boolean verified() {
            return !kaPic.isEmpty() && !yyCardPic.isEmpty();
        }

        String displayName() {
            return nick.isEmpty() ? userName : nick;
        }
    }

    /** One picture of a product: proUrl, proDesc. */
    record Pic(String url, String desc) {
    }

    static final class Product {
        int productId;
        int userId;
        String productName = "";
        String productDesc = "";
        String useTsMsg = "";
        String tmallLink = "";
        String rmark = "";
        double price;
        int qdCount;
        int totalCount;
        LocalDate startTime;
        LocalDate stopTime;
        LocalDate yjTime;
        LocalDateTime createTime;
        LocalDateTime updateTime;
        /** true once editProduct sent status 0: gone from every list and from the detail */
        boolean deleted;
        List<Pic> pics = new ArrayList<>();
        List<Integer> styleIds = new ArrayList<>();
        List<Integer> bqIds = new ArrayList<>();
    }

    record Upload(byte[] data, String contentType) {
    }

    record Report(int userId, String otherId, int productId, String content) {
    }

    record Suggestion(int userId, String text) {
    }

    final JsonNode data;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    /** follower id → ids of the users followed, in the order followed */
    final Map<Integer, LinkedHashSet<Integer>> userFollows = new HashMap<>();
    /** user id → ids of the products followed, in the order followed */
    final Map<Integer, LinkedHashSet<Integer>> productFollows = new HashMap<>();
    /** user id → the contents of the messages made for that user, oldest first */
    final Map<Integer, List<String>> messages = new HashMap<>();
    final List<Suggestion> suggestions = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    /** stored file name → the uploaded bytes */
    final Map<String, Upload> uploads = new HashMap<>();

    String latestVersion;
    String latestDescription;
    int nextUserId;
    int nextProductId;
    int nextUploadId;

    GiftSendState(JsonNode data) {
        this.data = data;
        reset();
    }

    /** Forgets everything but the reference data; the latest version goes back to data.json's. */
    void reset() {
        users.clear();
        products.clear();
        userFollows.clear();
        productFollows.clear();
        messages.clear();
        suggestions.clear();
        reports.clear();
        uploads.clear();
        nextUserId = 1;
        nextProductId = 1;
        nextUploadId = 1;
        latestVersion = data.path("latestVersion").path("version").asText();
        latestDescription = data.path("latestVersion").path("description").asText();
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.userName.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The products not deleted, in creation order. */
    List<Product> liveProducts() {
        List<Product> live = new ArrayList<>();
        for (Product p : products.values()) {
            if (!p.deleted) {
                live.add(p);
            }
        }
        return live;
    }

    boolean follows(int followerId, int userId) {
        LinkedHashSet<Integer> set = userFollows.get(followerId);
        return set != null && set.contains(userId);
    }

    boolean followsProduct(int userId, int productId) {
        LinkedHashSet<Integer> set = productFollows.get(userId);
        return set != null && set.contains(productId);
    }

    int followerCount(int productId) {
        int n = 0;
        for (LinkedHashSet<Integer> set : productFollows.values()) {
            if (set.contains(productId)) {
                n++;
            }
        }
        return n;
    }

    void addMessage(int userId, String content) {
        messages.computeIfAbsent(userId, k -> new ArrayList<>()).add(content);
    }

    // ---- reference data ----

    /** type 1: categories, 2: tags; null for any other type. */
    JsonNode styles(int type) {
        return type == 1 ? data.path("categories") : type == 2 ? data.path("tags") : null;
    }

    /** The name of a category (type 1) or tag (type 2) id, or null when the id is unknown. */
    String styleName(int type, int id) {
        for (JsonNode n : styles(type)) {
            if (n.path("id").asInt() == id) {
                return n.path("name").asText();
            }
        }
        return null;
    }

    JsonNode countries() {
        return data.path("countries");
    }

    /** The provinces of a country code, or null when the code is unknown. */
    JsonNode provinces(String countryCode) {
        for (JsonNode c : countries()) {
            if (c.path("code").asText().equals(countryCode)) {
                return c.path("provinces");
            }
        }
        return null;
    }

    /** The cities of a province code, or null when the code is unknown. */
    JsonNode cities(String provinceCode) {
        for (JsonNode c : countries()) {
            for (JsonNode p : c.path("provinces")) {
                if (p.path("code").asText().equals(provinceCode)) {
                    return p.path("cities");
                }
            }
        }
        return null;
    }

    /**
     * A city code resolved to {city, cityName, pro, proName, country, countryName}, or null when
     * the code is unknown.
     */
    String[] resolveCity(String cityCode) {
        for (JsonNode c : countries()) {
            for (JsonNode p : c.path("provinces")) {
                for (JsonNode city : p.path("cities")) {
                    if (city.path("code").asText().equals(cityCode)) {
                        return new String[] {cityCode, city.path("name").asText(),
                                p.path("code").asText(), p.path("name").asText(),
                                c.path("code").asText(), c.path("name").asText()};
                    }
                }
            }
        }
        return null;
    }

    String downloadFileName() {
        return data.path("latestVersion").path("fileName").asText();
    }

    long downloadSize() {
        return data.path("latestVersion").path("size").asLong();
    }
}
