/*
 * Users, SMS codes, carts, orders and charges live only in these maps, and no payment channel is
 * involved: a charge turns paid only when chargePaid is called for its id.
 */
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State of the shop backend stand-in: the catalogue seeded from shop.json and, in memory, the
 * users, SMS codes, carts, orders, coupons, asset logs, messages, rebates and payment charges.
 * Callers lock on the instance.
 */
public class ShopState {

    public static final int SHIPPING_PICKUP = 21;

    final JsonObject data;
    final long startTime = now();
    private final SecureRandom random = new SecureRandom();

    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, String> topNames = new LinkedHashMap<>();
    final Map<String, String> brandNames = new LinkedHashMap<>();
    final Map<Integer, JsonObject> suppliers = new LinkedHashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    /** key userId:supplierId -> goods id -> quantity */
    final Map<String, LinkedHashMap<String, Integer>> carts = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, Charge> charges = new LinkedHashMap<>();

    int latestVersionCode;
    String latestVersionName;
    String lastChargeId = "";
    private int nextUserId = 1;
    private int nextOrderId = 1;
    private int nextBonusId = 1;
    private int nextLogId = 1;

    ShopState(JsonObject data) {
        this.data = data;
        for (JsonElement e : Json.arr(data, "goods")) {
            JsonObject g = e.getAsJsonObject();
            goods.put(Json.str(g, "goods_id"), g);
        }
        for (JsonElement e : Json.arr(data, "categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.put(Json.num(c, "cat_id"), c);
        }
        for (JsonElement e : Json.arr(data, "top_categories")) {
            topNames.put(Json.num(e.getAsJsonObject(), "cat_id"), Json.str(e.getAsJsonObject(), "cat_name"));
        }
        for (JsonElement e : Json.arr(data, "brands")) {
            brandNames.put(Json.str(e.getAsJsonObject(), "brand_id"), Json.str(e.getAsJsonObject(), "brand_name"));
        }
        for (JsonElement e : Json.arr(data, "suppliers")) {
            suppliers.put(Json.num(e.getAsJsonObject(), "supplier_id"), e.getAsJsonObject());
        }
        JsonObject v = data.getAsJsonObject("android_version");
        latestVersionCode = Json.num(v, "version_code");
        latestVersionName = Json.str(v, "new_version");
    }

    // ---------------------------------------------------------------- model

    static class User {
        int id;
        String phone = "";
        String wxid = "";
        String nickname = "";
        String headimg;
        /** the login secret inside cipher_text, replaced at every login */
        String secret = "";
        int visitCount;
        int parentId;
        double money;
        int virtualMoney;
        int points;
        long regTime;
        String token = "";
        long lastTime;
        long expireTime;
        String jpushAlias = "";
        String jpushId = "";
        final List<Bonus> bonuses = new ArrayList<>();
        final List<AssetLog> logs = new ArrayList<>();
        final List<JsonObject> orderMessages = new ArrayList<>();
        final List<Rebate> rebates = new ArrayList<>();
    }

    static class Sms {
        String code;
        String secret;
        long expires;
        final List<Long> sent = new ArrayList<>();
    }

    static class Bonus {
        int id;
        JsonObject type;
        long start;
        long end;
        int orderId;
    }

    static class AssetLog {
        int id;
        int typeT;
        int changeType;
        String desc;
        long time;
        double money;
        int virtualMoney;
        int points;
        String orderSn = "";
    }

    static class Rebate {
        int orderId;
        int fromUserId;
        int level;
        int virtualMoney;
        long time;
    }

    static class Line {
        String goodsId;
        String name;
        String thumb;
        String ext;
        double price;
        int qty;
        int virtualMoney;
        int topCatId;
    }

    static class Order {
        int id;
        String sn;
        int userId;
        int supplierId;
        String regionId;
        String province = "";
        String district = "";
        String regionName = "";
        String consignee;
        String mobile;
        String address;
        String postscript;
        int payId;
        String orderStatus = "0";
        String payStatus = "0";
        String shippingStatus = "0";
        int shippingId;
        String shippingName;
        int floor;
        final List<Line> lines = new ArrayList<>();
        double goodsAmount;
        double shippingFee;
        double discount;
        String actName = "";
        double bonus;
        int bonusId;
        int virtualCost;
        double amount;
        long addTime;
        /** money paid for it went back to the balance */
        boolean paidBack;
        /** cancelled after its money went back: the after-sales tab */
        boolean refunded;
        String driver = "";
        String driverTel = "";
    }

    static class Charge {
        String id;
        int userId;
        int orderId;
        double amount;
        String channel;
        boolean paid;
        JsonObject json;
    }

    /** totals of a cart for checkOrder/placeOrder */
    static class Totals {
        double goodsPrice;
        double shippingFee;
        double discount;
        String actName = "";
        double bonus;
        Bonus usedBonus;
        int canVirtual;
        int virtualCost;
        double amount;
        String shippingName;
        String districtName = "";
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    int setting(String key) {
        return Json.num(data, key);
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    // ---------------------------------------------------------------- users

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User userByWxid(String wxid) {
        if (wxid == null || wxid.equals("")) {
            return null;
        }
        for (User u : users.values()) {
            if (u.wxid.equals(wxid)) {
                return u;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User u : users.values()) {
            if (!u.token.equals("") && u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    User user(String userId) {
        return users.get(Json.toInt(userId, -1));
    }

    /**
     * A new user, made at the first SMS login, with the new-user gift of the data file.
     */
    User createUser(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.regTime = now();
        u.headimg = "pic:head/u" + u.id;
        users.put(u.id, u);
        JsonObject gift = data.getAsJsonObject("new_user_gift");
        for (JsonElement e : Json.arr(gift, "bonus_type_ids")) {
            giveBonus(u, e.getAsInt());
        }
        int coins = Json.num(gift, "virtual_money");
        if (coins > 0) {
            u.virtualMoney += coins;
            log(u, 2, 201, Json.str(gift, "desc"), 0, coins, 0, "");
        }
        return u;
    }

    void giveBonus(User u, int typeId) {
        for (JsonElement e : Json.arr(data, "bonus_types")) {
            JsonObject t = e.getAsJsonObject();
            if (Json.num(t, "type_id") == typeId) {
                Bonus b = new Bonus();
                b.id = nextBonusId++;
                b.type = t;
                b.start = now();
                b.end = b.start + Json.num(t, "valid_days") * 86400L;
                u.bonuses.add(b);
            }
        }
    }

    /**
     * Login: a new secret (inside the next cipher_text), a new token with expiry, one more visit.
     */
    void startSession(User u) {
        u.visitCount++;
        u.secret = randomHex(8);
        u.token = randomHex(16);
        u.lastTime = now();
        u.expireTime = u.lastTime + setting("token_lifetime_seconds");
    }

    int inviteCode(User u) {
        return u.id + setting("invite_code_base");
    }

    static String maskPhone(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    String displayName(User u) {
        return u.nickname.equals("") ? maskPhone(u.phone) : u.nickname;
    }

    // ---------------------------------------------------------------- assets

    void log(User u, int typeT, int changeType, String desc, double money, int virtualMoney, int points, String orderSn) {
        AssetLog l = new AssetLog();
        l.id = nextLogId++;
        l.typeT = typeT;
        l.changeType = changeType;
        l.desc = desc;
        l.time = now();
        l.money = money;
        l.virtualMoney = virtualMoney;
        l.points = points;
        l.orderSn = orderSn;
        u.logs.add(0, l);
    }

    JsonObject logJson(User u, AssetLog l) {
        return Json.obj("log_id", String.valueOf(l.id), "user_id", String.valueOf(u.id), "type_t", String.valueOf(l.typeT),
                "change_type", String.valueOf(l.changeType), "change_desc", l.desc, "change_time", l.time,
                "user_money", Double.parseDouble(Json.money(l.money)), "virtual_money", l.virtualMoney, "pay_points", l.points,
                "frozen_money", "0.00", "frozen_virtual_money", "0", "rank_points", "0", "order_sn", l.orderSn);
    }

    boolean bonusUsable(Bonus b) {
        long t = now();
        return b.orderId == 0 && t >= b.start && t <= b.end;
    }

    JsonObject bonusJson(Bonus b, String statusMsg) {
        JsonObject t = b.type;
        return Json.obj("bonus_id", String.valueOf(b.id), "type_name", Json.str(t, "type_name"), "type_money", Json.str(t, "type_money"),
                "type_desc_1", Json.str(t, "type_desc_1"), "type_desc_2", Json.str(t, "type_desc_2"),
                "use_startdate", date(b.start, "yyyy.MM.dd"), "use_enddate", date(b.end, "yyyy.MM.dd"),
                "status_msg", statusMsg, "background_color", Json.str(t, "background_color"),
                "title_color", Json.str(t, "title_color"), "des_color", Json.str(t, "des_color"),
                "is_time", now() > b.end ? "2" : "1", "order_id", String.valueOf(b.orderId),
                "region_id", "0", "supplier_id", "0", "min_goods_amount", Json.str(t, "min_goods_amount"));
    }

    // ---------------------------------------------------------------- catalogue

    String siteName(int supplierId, String regionId) {
        JsonObject s = suppliers.get(supplierId);
        if (s != null) {
            return Json.str(s, "company_name");
        }
        JsonObject c = citySite(regionId);
        return c == null ? "" : Json.str(c, "city_name");
    }

    JsonObject citySite(String regionId) {
        for (JsonElement e : Json.arr(data, "city_sites")) {
            if (Json.str(e.getAsJsonObject(), "region_id").equals(regionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    int goodsSupplier(JsonObject g) {
        return Json.num(g, "supplier_id");
    }

    int topCat(JsonObject g) {
        JsonObject c = categories.get(Json.num(g, "cat_id"));
        return c == null ? 0 : Json.num(c, "parent_id");
    }

    int stock(JsonObject g) {
        return Json.num(g, "stock");
    }

    String thumb(JsonObject g) {
        return "pic:goods/" + Json.str(g, "goods_id");
    }

    /** goods of one site (supplier 0 = the city sites) */
    List<JsonObject> siteGoods(int supplierId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            if (goodsSupplier(g) == supplierId) {
                list.add(g);
            }
        }
        return list;
    }

    JsonObject goodsBrief(JsonObject g) {
        return Json.obj("goods_id", Json.str(g, "goods_id"), "goods_name", Json.str(g, "goods_name"),
                "goods_short_name", Json.str(g, "goods_short_name"), "extended_information", Json.str(g, "extended_information"),
                "shop_price", Json.str(g, "shop_price"), "virtual_money", Json.str(g, "virtual_money"), "goods_thumb", thumb(g));
    }

    /**
     * The home page block of a region: its own when the data file has one, else the default (region "0").
     */
    JsonObject home(String regionId) {
        JsonObject def = null;
        for (JsonElement e : Json.arr(data, "home")) {
            String r = Json.str(e.getAsJsonObject(), "region_id");
            if (r.equals(regionId)) {
                return e.getAsJsonObject();
            } else if (r.equals("0")) {
                def = e.getAsJsonObject();
            }
        }
        return def;
    }

    // ---------------------------------------------------------------- cart

    LinkedHashMap<String, Integer> cart(User u, int supplierId) {
        String key = u.id + ":" + supplierId;
        LinkedHashMap<String, Integer> c = carts.get(key);
        if (c == null) {
            c = new LinkedHashMap<>();
            carts.put(key, c);
        }
        return c;
    }

    double cartAmount(Map<String, Integer> cart) {
        double sum = 0;
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            JsonObject g = goods.get(e.getKey());
            if (g != null) {
                sum += Json.dbl(g, "shop_price") * e.getValue();
            }
        }
        return sum;
    }

    int cartCount(Map<String, Integer> cart) {
        int n = 0;
        for (int q : cart.values()) {
            n += q;
        }
        return n;
    }

    /**
     * A cart or order line as GoodsArray reads it.
     */
    JsonObject lineJson(String goodsId, String name, String thumb, String ext, double price, int qty, int stock, int topCat) {
        return Json.obj("goods_id", goodsId, "goods_name", name, "goods_thumb", thumb, "goods_price", Json.money(price),
                "extended_information", ext, "goods_number", qty, "cart_num", qty, "stock", stock,
                "top_cat_id", String.valueOf(topCat), "top_cat_name", topNames.containsKey(topCat) ? topNames.get(topCat) : "");
    }

    JsonArray cartLines(Map<String, Integer> cart) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            JsonObject g = goods.get(e.getKey());
            if (g != null) {
                list.add(lineJson(e.getKey(), Json.str(g, "goods_name"), thumb(g), Json.str(g, "extended_information"),
                        Json.dbl(g, "shop_price"), e.getValue(), stock(g), topCat(g)));
            }
        }
        return list;
    }

    /**
     * Puts order lines back into the cart of the order's site (adding to what is there).
     */
    void linesToCart(User u, Order o) {
        LinkedHashMap<String, Integer> cart = cart(u, o.supplierId);
        for (Line l : o.lines) {
            if (goods.containsKey(l.goodsId)) {
                Integer q = cart.get(l.goodsId);
                cart.put(l.goodsId, (q == null ? 0 : q) + l.qty);
            }
        }
    }

    // ---------------------------------------------------------------- checkout

    JsonObject shippingDistrict(String regionId, String districtId, String areaId) {
        JsonArray groups = shippingGroups(regionId);
        JsonObject first = null;
        for (JsonElement ge : groups) {
            for (JsonElement de : Json.arr(ge.getAsJsonObject(), "districts")) {
                JsonObject d = de.getAsJsonObject();
                if (first == null) {
                    first = d;
                }
                if (Json.str(d, "region_id").equals(districtId)
                        && (areaId == null || Json.str(d, "shipping_area_id").equals(areaId))) {
                    return d;
                }
            }
        }
        return first;
    }

    JsonObject shippingGroup(String regionId, String areaId) {
        for (JsonElement ge : shippingGroups(regionId)) {
            for (JsonElement de : Json.arr(ge.getAsJsonObject(), "districts")) {
                if (Json.str(de.getAsJsonObject(), "shipping_area_id").equals(areaId)) {
                    return ge.getAsJsonObject();
                }
            }
        }
        return null;
    }

    JsonArray shippingGroups(String regionId) {
        JsonObject areas = data.getAsJsonObject("shipping_areas");
        return areas.has(regionId) ? areas.getAsJsonArray(regionId) : new JsonArray();
    }

    /**
     * Totals of a cart: goods, delivery fee (free from free_money on) and the carry-upstairs fee per
     * floor above the first, the promotion discount, the coupon, and the virtual money used (at most
     * virtual_money_max_rate of what is left, 1 virtual money = 1 yuan).
     */
    Totals totals(User u, Map<String, Integer> cart, String regionId, String areaId, String districtId, int shippingId,
                  int floor, String bonusId, double virtualWanted) {
        Totals t = new Totals();
        t.goodsPrice = cartAmount(cart);
        JsonObject names = data.getAsJsonObject("shipping_names");
        if (shippingId == SHIPPING_PICKUP) {
            t.shippingName = Json.str(names, String.valueOf(SHIPPING_PICKUP));
        } else {
            t.shippingName = Json.str(names, String.valueOf(shippingId));
            if (t.shippingName.equals("")) {
                t.shippingName = Json.str(names, "22");
            }
            JsonObject group = shippingGroup(regionId, areaId);
            if (group != null) {
                if (t.goodsPrice < Json.dbl(group, "free_money")) {
                    t.shippingFee += Json.dbl(group, "base_fee");
                }
                t.shippingFee += Math.max(0, floor - 1) * Json.dbl(group, "floor_fee");
            }
        }
        JsonObject district = shippingDistrict(regionId, districtId, areaId);
        if (district != null) {
            t.districtName = Json.str(district, "region_name");
        }
        JsonObject act = data.getAsJsonObject("discount_activity");
        if (act != null && t.goodsPrice >= Json.dbl(act, "min_amount")) {
            t.discount = Json.dbl(act, "discount");
            t.actName = Json.str(act, "act_name");
        }
        for (Bonus b : u.bonuses) {
            if (String.valueOf(b.id).equals(bonusId) && bonusUsable(b)
                    && t.goodsPrice >= Json.dbl(b.type, "min_goods_amount")) {
                t.usedBonus = b;
                t.bonus = Json.dbl(b.type, "type_money");
            }
        }
        double rest = Math.max(0, t.goodsPrice - t.discount - t.bonus);
        t.canVirtual = (int) Math.min(u.virtualMoney, Math.floor(rest * data.get("virtual_money_max_rate").getAsDouble()));
        t.virtualCost = (int) Math.min(Math.floor(virtualWanted), t.canVirtual);
        t.amount = Math.max(0, t.goodsPrice + t.shippingFee - t.discount - t.bonus - t.virtualCost);
        return t;
    }

    /** coupons of the user usable for a cart of this amount */
    List<Bonus> bonusesFor(User u, double goodsPrice) {
        List<Bonus> list = new ArrayList<>();
        for (Bonus b : u.bonuses) {
            if (bonusUsable(b) && goodsPrice >= Json.dbl(b.type, "min_goods_amount")) {
                list.add(b);
            }
        }
        return list;
    }

    Order newOrder() {
        Order o = new Order();
        o.id = nextOrderId++;
        o.addTime = now();
        o.sn = date(o.addTime, "yyyyMMddHHmmss") + String.format("%04d", o.id);
        orders.put(o.id, o);
        return o;
    }

    Order orderByNo(String no) {
        for (Order o : orders.values()) {
            if (o.sn.equals(no)) {
                return o;
            }
        }
        return null;
    }

    /** the user's order being modified (order_status 99), if any */
    Order modifying(User u) {
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.orderStatus.equals("99")) {
                return o;
            }
        }
        return null;
    }

    boolean cancelled(Order o) {
        return o.orderStatus.equals("2");
    }

    boolean paidOnline(Order o) {
        return o.payStatus.equals("2") && o.payId != 6 && o.payId != 7;
    }

    /**
     * Tab of the order center: 1 to pay, 2 in delivery, 3 finished, 4 after-sales (refunded).
     */
    int tab(Order o) {
        if (o.refunded) {
            return 4;
        }
        if (cancelled(o)) {
            return 0;
        }
        if (o.shippingStatus.equals("2")) {
            return 3;
        }
        if (o.payId == 6 || o.payId == 7 || o.payStatus.equals("2")) {
            return 2;
        }
        return 1;
    }

    /**
     * Gives back what the order took: stock, coupon, virtual money; and the money paid, to the balance.
     * changeOffset 4 = modified order, 5 = cancelled order (change types 104/204, 105/205).
     */
    void giveBack(User u, Order o, int changeOffset, String desc) {
        for (Line l : o.lines) {
            JsonObject g = goods.get(l.goodsId);
            if (g != null) {
                g.addProperty("stock", stock(g) + l.qty);
            }
        }
        for (Bonus b : u.bonuses) {
            if (b.orderId == o.id) {
                b.orderId = 0;
            }
        }
        if (o.virtualCost > 0) {
            u.virtualMoney += o.virtualCost;
            log(u, 2, 200 + changeOffset, desc, 0, o.virtualCost, 0, o.sn);
            o.virtualCost = 0;
        }
        if (paidOnline(o) && o.amount > 0) {
            u.money += o.amount;
            log(u, 1, 100 + changeOffset, desc, o.amount, 0, 0, o.sn);
            o.payStatus = "0";
            o.paidBack = true;
        }
    }

    String topNamesOf(Order o) {
        StringBuilder sb = new StringBuilder();
        List<Integer> seen = new ArrayList<>();
        for (Line l : o.lines) {
            if (!seen.contains(l.topCatId) && topNames.containsKey(l.topCatId)) {
                seen.add(l.topCatId);
                sb.append(sb.length() == 0 ? "" : "、").append(topNames.get(l.topCatId));
            }
        }
        return sb.toString();
    }

    /** Order as the order lists read it (domin.Order) */
    JsonObject orderJson(Order o) {
        return Json.obj("order_id", o.id, "order_sn", o.sn, "orderNo", o.sn, "supplier_id", o.supplierId,
                "supplier_name", siteName(o.supplierId, o.regionId), "add_time", o.addTime, "consignee", o.consignee,
                "tel", o.mobile, "region_name", o.regionName, "address", o.address, "top_name", topNamesOf(o),
                "pay_id", o.payId, "order_status", o.orderStatus, "pay_status", o.payStatus,
                "shipping_status", o.shippingStatus, "total_fee", Json.money(o.amount), "order_amount", Json.money(o.amount),
                "shipping_name", o.shippingName, "region_id", o.regionId);
    }

    /** Order as the order detail reads it (domin.OrderDetail) */
    JsonObject orderInfoJson(Order o) {
        JsonObject j = orderJson(o);
        int integral = 0;
        int virtual = 0;
        for (Line l : o.lines) {
            virtual += l.virtualMoney * l.qty;
        }
        integral = (int) Math.floor(o.goodsAmount);
        j.addProperty("postscript", o.postscript);
        j.addProperty("goods_amount", Json.money(o.goodsAmount));
        j.addProperty("shipping_floor_fee", Json.money(o.shippingFee));
        j.addProperty("virtual_money_cost", Json.money(o.virtualCost));
        j.addProperty("integral_money", "0.00");
        j.addProperty("bonus", Json.money(o.bonus));
        j.addProperty("discount", Json.money(o.discount));
        j.addProperty("act_name", o.actName);
        j.addProperty("will_get_integral", String.valueOf(integral));
        j.addProperty("will_get_virtual", String.valueOf(virtual));
        j.addProperty("shipping_driver", o.driver);
        j.addProperty("shipping_driver_tel", o.driverTel);
        return j;
    }

    JsonArray orderLines(Order o) {
        JsonArray list = new JsonArray();
        for (Line l : o.lines) {
            JsonObject g = goods.get(l.goodsId);
            list.add(lineJson(l.goodsId, l.name, l.thumb, l.ext, l.price, l.qty, g == null ? 0 : stock(g), l.topCatId));
        }
        return list;
    }

    /**
     * An order message for the user, written whenever one of the user's orders changes state; it
     * keeps the order's state of that moment.
     */
    void orderMessage(Order o, String text) {
        User u = users.get(o.userId);
        if (u == null) {
            return;
        }
        u.orderMessages.add(0, Json.obj("order_id", String.valueOf(o.id), "order_sn", o.sn,
                "order_address", o.regionName + o.address, "message_content", text + "\\n订单号：" + o.sn
                        + "\\n订单金额：￥" + Json.money(o.amount), "add_time", now(), "pay_id", String.valueOf(o.payId),
                "pay_status", o.payStatus, "order_status", o.orderStatus, "shipping_status", o.shippingStatus));
    }

    // ---------------------------------------------------------------- payment

    /**
     * A Ping++-style charge object for the billing stand-in; it stays unpaid until its webhook
     * (ShopServer.chargeSucceeded) is called.
     */
    Charge newCharge(User u, Order o, String channel, double amount, String subject) {
        Charge c = new Charge();
        c.id = "ch_" + randomHex(12);
        c.userId = u.id;
        c.orderId = o == null ? 0 : o.id;
        c.amount = amount;
        c.channel = channel;
        String orderNo = o == null ? "R" + date(now(), "yyyyMMddHHmmss") + randomDigits(4) : o.sn;
        JsonObject credential = Json.obj("object", "credential", channel, Json.obj("orderInfo", "stub_" + c.id));
        c.json = Json.obj("id", c.id, "object", "charge", "created", now(), "livemode", false, "paid", false,
                "refunded", false, "app", "app_shopstub", "channel", channel, "order_no", orderNo,
                "client_ip", "127.0.0.1", "amount", Math.round(amount * 100), "amount_settle", Math.round(amount * 100),
                "currency", "cny", "subject", subject, "body", subject, "time_paid", null,
                "time_expire", now() + 7200, "transaction_no", null, "credential", credential);
        charges.put(c.id, c);
        lastChargeId = c.id;
        return c;
    }

    /**
     * The webhook of a paid charge: marks the order paid, or credits a recharge (with the offer of
     * that amount, if one is running).
     */
    boolean chargePaid(String chargeId) {
        Charge c = charges.get(chargeId);
        if (c == null || c.paid) {
            return false;
        }
        c.paid = true;
        c.json.addProperty("paid", true);
        c.json.addProperty("time_paid", now());
        User u = users.get(c.userId);
        if (c.orderId != 0) {
            Order o = orders.get(c.orderId);
            o.payStatus = "2";
            o.payId = c.channel.equals("wx") ? 8 : 4;
            orderMessage(o, "您的订单已支付，等待商家确认");
            return true;
        }
        u.money += c.amount;
        log(u, 1, 101, "在线充值", c.amount, 0, 0, "");
        for (JsonElement e : Json.arr(data, "recharge_offers")) {
            JsonObject offer = e.getAsJsonObject();
            long t = now();
            if (Json.str(offer, "is_on").equals("1") && Math.abs(Json.dbl(offer, "amount") - c.amount) < 0.005
                    && t >= offer.get("start_time").getAsLong() && t <= offer.get("end_time").getAsLong()) {
                int type = Json.num(offer, "type");
                double back = Json.dbl(offer, "cashback");
                String desc = Json.str(offer, "activity_name");
                if (type == 1) {
                    u.money += back;
                    log(u, 1, 101, desc, back, 0, 0, "");
                } else if (type == 2) {
                    u.virtualMoney += (int) back;
                    log(u, 2, 201, desc, 0, (int) back, 0, "");
                } else if (type == 3) {
                    u.points += (int) back;
                    log(u, 3, 301, desc, 0, 0, (int) back, "");
                }
            }
        }
        return true;
    }
}
