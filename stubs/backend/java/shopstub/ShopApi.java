package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixsafen.app.DES.DES;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopstub.ShopServer.Reply;
import shopstub.ShopServer.Req;
import shopstub.ShopState.AssetLog;
import shopstub.ShopState.Bonus;
import shopstub.ShopState.Charge;
import shopstub.ShopState.Line;
import shopstub.ShopState.Order;
import shopstub.ShopState.Rebate;
import shopstub.ShopState.Sms;
import shopstub.ShopState.Totals;
import shopstub.ShopState.User;

/**
 * The endpoints of the shop backend stand-in, one method per path Service/&lt;Module&gt;/&lt;action&gt; that
 * the current version of the app calls. Each reads the parameters its callers send and answers the
 * data.code values and fields they read.
 */
public class ShopApi {

    /** the key the app passes to DES for cipher_text (HttpLogin) */
    static final String DES_KEY = "YOUR_KEY";
    private static final String PHONE = "^1[3-9]\\d{9}$";

    private final ShopState s;

    ShopApi(ShopState state) {
        this.s = state;
    }

    /** A business refusal answered with its code, e.g. -202/-203 for the token. */
    static class Denied extends Exception {
        final int code;

        Denied(int code) {
            this.code = code;
        }
    }

    Reply call(String route, Req r) throws Denied {
        switch (route) {
            case "Users/checkWxopenid": return Reply.json(checkWxopenid(r));
            case "Users/userLogin": return Reply.json(userLogin(r));
            case "Validate/matchPhone": return Reply.json(matchPhone(r));
            case "Validate/httpsendphone": return Reply.json(httpsendphone(r));
            case "Validate/pushMessage": return Reply.json(pushMessage(r));
            case "Validate/serviceTerms": return Reply.text(Json.str(s.data, "service_terms"));
            case "Validate/rechargeAgreement": return Reply.text(Json.str(s.data, "recharge_agreement"));
            case "Validate/updateAndroid": return Reply.json(updateAndroid());
            case "Validate/guidepic": return Reply.json(guidepic());
            case "Validate/createQcode": return Reply.json(qcode(r, false));
            case "Validate/createActivityQcode": return Reply.json(qcode(r, true));
            case "Goods/cityDomain": return Reply.json(Json.code(720, s.data.get("city_sites")));
            case "Goods/indexCommonAd": return Reply.json(indexCommonAd(r));
            case "Goods/indexSpecialLow": return Reply.json(indexSpecialLow(r));
            case "Goods/secondCategorys": return Reply.json(secondCategorys(r));
            case "Goods/grandAttr": return Reply.json(grandAttr(r));
            case "Goods/categoryGoods": return Reply.json(categoryGoods(r));
            case "Goods/goodInfo": return Reply.json(goodInfo(r));
            case "Goods/goodInfoDesc": return Reply.html(goodInfoDesc(r));
            case "Goods/chargeActivity": return Reply.json(Json.code(100, s.data.get("recharge_offers")));
            case "GoodsCart/addGoods": return Reply.json(addGoods(r));
            case "GoodsCart/getCartList": return Reply.json(getCartList(r));
            case "GoodsCart/shippingArea": return Reply.json(shippingArea(r));
            case "GoodsCart/checkOrder": return Reply.json(checkOrder(r));
            case "GoodsCart/placeOrder": return Reply.json(placeOrder(r));
            case "GoodsCart/addressList": return Reply.json(addressList(r));
            case "GoodsCart/paymentList": auth(r); return Reply.json(Json.code(100923, s.data.get("payments")));
            case "GoodsCart/changeSurplus": return Reply.json(Json.code(100905, Json.value(Json.money(auth(r).money))));
            case "Pay/payment": return Reply.json(payment(r));
            case "Pay/chargePay": return Reply.json(chargePay(r));
            case "Order/userOrders": return Reply.json(userOrders(r));
            case "Order/orderDetail": return Reply.json(orderDetail(r));
            case "Order/cancelOrder": return Reply.json(cancelOrder(r));
            case "Order/confirmOrder": return Reply.json(confirmOrder(r));
            case "Order/updateOrder": return Reply.json(updateOrder(r));
            case "Order/againOrder": return Reply.json(againOrder(r));
            case "UsersPrivate/userCenterIndex": return Reply.json(userCenterIndex(r));
            case "UsersPrivate/userAssetLogs": return Reply.json(userAssetLogs(r));
            case "UsersPrivate/bonusListCount": return Reply.json(bonusListCount(r));
            case "UsersPrivate/userBonusList": return Reply.json(userBonusList(r));
            case "UsersPrivate/updateInfo": return Reply.json(updateInfo(r));
            case "UsersPrivate/friendsCount": return Reply.json(friendsCount(r));
            case "UsersPrivate/oneLevelFriends": return Reply.json(friends(r, 1));
            case "UsersPrivate/twoLevelFriends": return Reply.json(friends(r, 2));
            case "UsersPrivate/affiliateRecord": return Reply.json(affiliateRecord(r));
            case "UsersPrivate/userMessageList": return Reply.json(userMessageList(r));
            case "UsersPrivate/supplierList": auth(r); return Reply.json(Json.code(630, s.data.get("suppliers")));
            case "UsersPrivate/supplierDetail": return Reply.json(supplierDetail(r));
            case "Activity/video20161029": return Reply.html(html(s.data.getAsJsonObject("teaching_page")));
            default: return null;
        }
    }

    /**
     * The signed-in user of a token request: user_token from the query (getUserTokenUrl), else
     * the body; -202 when it is missing, unknown or not the user_id's, -203 when it has expired.
     */
    User auth(Req r) throws Denied {
        User u = s.userByToken(r.get("user_token"));
        if (u == null || (!r.get("user_id").equals("") && !r.get("user_id").equals(String.valueOf(u.id)))) {
            throw new Denied(-202);
        }
        if (ShopState.now() >= u.expireTime) {
            throw new Denied(-203);
        }
        return u;
    }

    static int page(Req r) {
        return Math.max(1, Json.toInt(r.get("page"), 1));
    }

    static int num(Req r, int def) {
        int n = Json.toInt(r.get("num"), def);
        return n > 0 ? n : def;
    }

    static <T> List<T> slice(List<T> all, Req r, int def) {
        int n = num(r, def);
        int from = (page(r) - 1) * n;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + n));
    }

    static String html(JsonObject p) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + Json.str(p, "title") + "</title></head><body><h2>" + Json.str(p, "title") + "</h2><p>"
                + Json.str(p, "body") + "</p></body></html>";
    }

    // ------------------------------------------------------------ sign in

    JsonObject matchPhone(Req r) {
        return Json.code(r.get("mobile_phone").matches(PHONE) ? 100120 : 12);
    }

    /**
     * The SMS gateway of the stand-in: a 6-digit code for the phone (read by tests through
     * ShopServer.lastSmsCode) and a cipher_text holding the login secret the next userLogin must bring.
     */
    JsonObject httpsendphone(Req r) {
        String phone = r.get("mobile_phone");
        if (!phone.matches(PHONE)) {
            return Json.code(12);
        }
        Sms m = s.sms.get(phone);
        if (m == null) {
            m = new Sms();
            s.sms.put(phone, m);
        }
        long now = ShopState.now();
        int recent = 0;
        for (long t : m.sent) {
            if (now - t < 600) {
                recent++;
            }
        }
        if (recent >= 5) {
            return Json.code(15);
        }
        m.sent.add(now);
        m.code = s.randomDigits(6);
        m.secret = s.randomHex(8);
        m.expires = now + s.setting("sms_code_lifetime_seconds");
        JsonObject data = Json.code(0);
        data.addProperty("cipher_text", cipher(m.secret));
        data.add("senResult", Json.obj("code", "0", "msg", "发送成功"));
        return data;
    }

    /** cipher_text = DES("<10-digit unix time><secret>") as HttpLogin.getCipher_text reads it */
    String cipher(String secret) {
        try {
            return DES.encode(DES_KEY, ShopState.now() + secret);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the secret of a cipher_text whose time is recent enough, or null */
    String secretOf(String cipherText) {
        try {
            String plain = new String(DES.decodeValue(DES_KEY, cipherText.replaceAll("\\s", "")));
            long time = Long.parseLong(plain.substring(0, 10));
            if (Math.abs(ShopState.now() - time) > s.setting("cipher_window_seconds")) {
                return null;
            }
            return plain.substring(10);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sign in. With code: SMS login of mobile_phone (a new phone is registered, code 15; a wxid given
     * is bound to the phone's user). Without code: cipher_text re-login (HttpLogin) of wxid or
     * mobile_phone against the secret of the last login; or WeChat login of a bound wxid (106).
     */
    JsonObject userLogin(Req r) {
        String phone = r.get("mobile_phone");
        String wxid = r.get("wxid");
        String cipherText = r.get("cipher_text");
        String code = r.get("code");
        User u;
        int result;
        if (!code.equals("")) {
            Sms m = s.sms.get(phone);
            String secret = secretOf(cipherText);
            if (m == null || m.code == null || ShopState.now() > m.expires || !m.code.equals(code)
                    || secret == null || !secret.equals(m.secret)) {
                return Json.code(27);
            }
            m.code = null;
            u = s.userByPhone(phone);
            result = 23;
            if (u == null) {
                u = s.createUser(phone);
                result = 15;
            }
            if (!wxid.equals("")) {
                User other = s.userByWxid(wxid);
                if (other != null) {
                    other.wxid = "";
                }
                u.wxid = wxid;
            }
        } else if (!cipherText.equals("")) {
            u = !wxid.equals("") ? s.userByWxid(wxid) : s.userByPhone(phone);
            String secret = secretOf(cipherText);
            if (u == null || secret == null || !secret.equals(u.secret)) {
                return Json.code(27);
            }
            result = wxid.equals("") ? 23 : 106;
        } else if (!wxid.equals("")) {
            u = s.userByWxid(wxid);
            if (u == null) {
                return Json.code(101);
            }
            result = 106;
        } else {
            return Json.code(24);
        }
        s.startSession(u);
        JsonObject profile = Json.obj("user_id", String.valueOf(u.id), "user_name", u.phone, "mobile_phone", u.phone,
                "nickname", u.nickname, "wxid", u.wxid, "headimg", u.headimg, "cipher_text", cipher(u.secret),
                "visit_count", u.visitCount, "user_token_data", Json.obj("user_token", u.token, "last_time", u.lastTime,
                        "expire_time", u.expireTime));
        return Json.code(result, profile);
    }

    JsonObject checkWxopenid(Req r) {
        if (r.get("wx_openid").equals("")) {
            return Json.code(24);
        }
        return Json.code(s.userByWxid(r.get("wx_openid")) != null ? 104 : 105);
    }

    JsonObject pushMessage(Req r) {
        User u = s.user(r.get("user_id"));
        if (u == null || r.get("jpush_alias").equals("")) {
            return Json.code(24);
        }
        u.jpushAlias = r.get("jpush_alias");
        u.jpushId = r.get("jpush_registration_id");
        return Json.code(100117);
    }

    // ------------------------------------------------------------ start-up

    JsonObject updateAndroid() {
        JsonObject v = s.data.getAsJsonObject("android_version");
        String file = Json.str(v, "apk_file");
        return Json.code(100, Json.obj("new_version", s.latestVersionName, "version_code", s.latestVersionCode,
                "apk_url", "download:" + file, "target_size", Json.num(v, "target_size"), "update", Json.str(v, "update"),
                "update_log", Json.str(v, "update_log")));
    }

    JsonObject guidepic() {
        JsonObject g = s.data.getAsJsonObject("guide");
        JsonObject data = Json.code(100, g.get("pictures"));
        data.addProperty("version", Json.num(g, "version"));
        return data;
    }

    JsonObject qcode(Req r, boolean share) {
        User u = s.user(r.get("user_id"));
        if (u == null) {
            return Json.code(24);
        }
        JsonObject data = Json.code(101);
        data.addProperty("qcode", "pic:qrcode/" + s.inviteCode(u));
        if (share) {
            data.addProperty("acqcode", "pic:share/" + s.inviteCode(u));
        }
        return data;
    }

    // ------------------------------------------------------------ goods

    JsonObject indexCommonAd(Req r) {
        JsonObject home = s.home(r.get("region_id"));
        JsonArray ads = Json.arr(home, "ads");
        return ads.size() == 0 ? Json.code(708) : Json.code(709, ads);
    }

    JsonObject block(JsonObject b) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.arr(b, "goods")) {
            JsonObject g = s.goods.get(e.getAsString());
            if (g != null) {
                list.add(s.goodsBrief(g));
            }
        }
        return Json.obj("ad", b.get("ad"), "goods_list", list);
    }

    /** type 1: the low-price block (one element), type 2: the brand blocks */
    JsonObject indexSpecialLow(Req r) {
        JsonObject home = s.home(r.get("region_id"));
        if (home == null) {
            return Json.code(714);
        }
        JsonArray list = new JsonArray();
        if (r.get("type").equals("1")) {
            if (home.has("low_price")) {
                list.add(block(home.getAsJsonObject("low_price")));
            }
        } else if (r.get("type").equals("2")) {
            for (JsonElement e : Json.arr(home, "brand_blocks")) {
                list.add(block(e.getAsJsonObject()));
            }
        } else {
            return Json.code(714);
        }
        return Json.code(715, list);
    }

    /** goods of a category on the requested site (supplier_id 0 = city site) */
    List<JsonObject> catGoods(int catId, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : s.siteGoods(Json.toInt(r.get("supplier_id"), 0))) {
            if (Json.num(g, "cat_id") == catId) {
                list.add(g);
            }
        }
        return list;
    }

    JsonObject secondCategorys(Req r) {
        int top = Json.toInt(r.get("cat_id"), 0);
        if (!s.topNames.containsKey(top)) {
            return Json.code(719);
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : s.categories.values()) {
            if (Json.num(c, "parent_id") == top && !catGoods(Json.num(c, "cat_id"), r).isEmpty()) {
                list.add(Json.obj("cat_id", Json.num(c, "cat_id"), "cat_name", Json.str(c, "cat_name"), "checked", false));
            }
        }
        return Json.code(705, list.size() == 0 ? JsonNull.INSTANCE : list);
    }

    /**
     * Brand and attribute filters of a category: its brands (led by "全部", brand 0, which the shop
     * selects first) and the attribute values its goods carry; JSON null for none.
     */
    JsonObject grandAttr(Req r) {
        JsonObject cat = s.categories.get(Json.toInt(r.get("cat_id"), 0));
        if (cat == null) {
            return Json.code(24);
        }
        List<JsonObject> list = catGoods(Json.num(cat, "cat_id"), r);
        List<String> brandIds = new ArrayList<>();
        List<String> attrIds = new ArrayList<>();
        for (JsonObject g : list) {
            String b = Json.str(g, "brand_id");
            if (!b.equals("") && !brandIds.contains(b)) {
                brandIds.add(b);
            }
            for (JsonElement a : Json.arr(g, "attrs")) {
                attrIds.add(a.getAsString());
            }
        }
        JsonArray brands = new JsonArray();
        if (!brandIds.isEmpty()) {
            brands.add(Json.obj("brand_id", "0", "brand_name", "全部"));
            Collections.sort(brandIds);
            for (String b : brandIds) {
                brands.add(Json.obj("brand_id", b, "brand_name", s.brandNames.get(b)));
            }
        }
        JsonArray attrs = new JsonArray();
        for (JsonElement e : Json.arr(cat, "attrs")) {
            JsonArray values = new JsonArray();
            for (JsonElement v : Json.arr(e.getAsJsonObject(), "attr_list")) {
                if (attrIds.contains(Json.str(v.getAsJsonObject(), "goods_attr_id"))) {
                    values.add(v);
                }
            }
            if (values.size() > 0) {
                attrs.add(Json.obj("filter_attr_name", Json.str(e.getAsJsonObject(), "filter_attr_name"), "attr_list", values));
            }
        }
        return Json.code(706, Json.obj("brands", brands.size() == 0 ? null : brands,
                "all_attr_list", attrs.size() == 0 ? null : attrs));
    }

    /**
     * Goods of a category, filtered by brand (0 = all) and filter_attr (one goods_attr_id per
     * attribute group, joined with '.', 0 = any), paged by page/num.
     */
    JsonObject categoryGoods(Req r) {
        int catId = Json.toInt(r.get("cat_id"), 0);
        if (catId == 0) {
            return Json.code(712);
        }
        if (!s.categories.containsKey(catId)) {
            return Json.code(711);
        }
        String brand = r.get("brand");
        List<String> filters = new ArrayList<>();
        for (String f : r.get("filter_attr").split("\\.")) {
            if (!f.equals("") && !f.equals("0")) {
                filters.add(f);
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : catGoods(catId, r)) {
            List<String> attrs = new ArrayList<>();
            for (JsonElement a : Json.arr(g, "attrs")) {
                attrs.add(a.getAsString());
            }
            if ((brand.equals("") || brand.equals("0") || brand.equals(Json.str(g, "brand_id"))) && attrs.containsAll(filters)) {
                found.add(g);
            }
        }
        User u = s.user(r.get("user_id"));
        Map<String, Integer> cart = u == null ? new LinkedHashMap<String, Integer>()
                : s.cart(u, Json.toInt(r.get("supplier_id"), 0));
        JsonArray list = new JsonArray();
        for (JsonObject g : slice(found, r, 10)) {
            JsonObject j = s.goodsBrief(g);
            Integer q = cart.get(Json.str(g, "goods_id"));
            j.addProperty("cart_num", q == null ? 0 : q);
            j.addProperty("stock", String.valueOf(s.stock(g)));
            list.add(j);
        }
        return Json.code(707, list);
    }

    JsonObject goodInfo(Req r) {
        JsonObject g = s.goods.get(r.get("goods_id"));
        if (g == null) {
            return Json.code(100730);
        }
        JsonArray gallery = new JsonArray();
        for (int i = 1; i <= Json.num(g, "pictures"); i++) {
            gallery.add(Json.obj("img_original", "pic:goods/" + Json.str(g, "goods_id") + "-" + i));
        }
        User u = s.user(r.get("user_id"));
        Integer q = u == null ? null : s.cart(u, s.goodsSupplier(g)).get(Json.str(g, "goods_id"));
        JsonObject info = s.goodsBrief(g);
        info.addProperty("cat_id", Json.num(g, "cat_id"));
        info.addProperty("supplier_id", String.valueOf(s.goodsSupplier(g)));
        info.addProperty("goods_number", String.valueOf(s.stock(g)));
        info.addProperty("stock", String.valueOf(s.stock(g)));
        info.addProperty("cart_num", q == null ? 0 : q);
        return Json.code(101016, Json.obj("goods_gallery", gallery, "info", info));
    }

    String goodInfoDesc(Req r) {
        JsonObject g = s.goods.get(r.get("goods_id"));
        if (g == null) {
            return "<html><body><p>商品不存在</p></body></html>";
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        sb.append("<h3>").append(Json.str(g, "goods_name")).append("</h3>");
        String brand = s.brandNames.get(Json.str(g, "brand_id"));
        sb.append("<table><tr><td>品牌</td><td>").append(brand == null ? "其他" : brand).append("</td></tr>");
        sb.append("<tr><td>说明</td><td>").append(Json.str(g, "extended_information")).append("</td></tr>");
        JsonObject cat = s.categories.get(Json.num(g, "cat_id"));
        for (JsonElement e : Json.arr(cat, "attrs")) {
            for (JsonElement v : Json.arr(e.getAsJsonObject(), "attr_list")) {
                for (JsonElement a : Json.arr(g, "attrs")) {
                    if (a.getAsString().equals(Json.str(v.getAsJsonObject(), "goods_attr_id"))) {
                        sb.append("<tr><td>").append(Json.str(e.getAsJsonObject(), "filter_attr_name")).append("</td><td>")
                                .append(Json.str(v.getAsJsonObject(), "attr_value")).append("</td></tr>");
                    }
                }
            }
        }
        sb.append("</table>");
        for (int i = 1; i <= Json.num(g, "pictures"); i++) {
            sb.append("<p><img style=\"width:100%\" src=\"pic:goods/").append(Json.str(g, "goods_id")).append("-").append(i)
                    .append("\"/></p>");
        }
        return sb.append("</body></html>").toString();
    }

    // ------------------------------------------------------------ cart

    /** the cart total as addGoods answers it: total_number "" for an empty cart */
    JsonObject cartTotal(Map<String, Integer> cart, String moneyKey) {
        int n = s.cartCount(cart);
        return Json.obj(moneyKey, Json.money(s.cartAmount(cart)), "total_number", n == 0 ? "" : String.valueOf(n));
    }

    /** Sets the absolute quantity of a goods in the cart of the site (0 removes it). */
    JsonObject addGoods(Req r) throws Denied {
        User u = auth(r);
        String id = r.get("goods_id");
        if (id.equals("")) {
            return Json.code(101031);
        }
        JsonObject g = s.goods.get(id);
        int supplier = Json.toInt(r.get("supplier_id"), 0);
        if (g == null || s.goodsSupplier(g) != supplier) {
            return Json.code(100723);
        }
        if (r.get("goods_number").equals("")) {
            return Json.code(24);
        }
        int qty = Json.toInt(r.get("goods_number"), -1);
        LinkedHashMap<String, Integer> cart = s.cart(u, supplier);
        if (qty < 0) {
            return Json.code(100128);
        }
        if (qty > 0 && Json.dbl(g, "shop_price") <= 0) {
            return Json.code(100169);
        }
        if (qty > s.stock(g)) {
            return Json.code(s.stock(g) == 0 ? 100725 : 100724);
        }
        if (qty == 0) {
            cart.remove(id);
        } else {
            cart.put(id, qty);
        }
        return Json.code(100127, Json.obj("total", cartTotal(cart, "goods_amount")));
    }

    JsonObject getCartList(Req r) throws Denied {
        User u = auth(r);
        LinkedHashMap<String, Integer> cart = s.cart(u, Json.toInt(r.get("supplier_id"), 0));
        JsonObject total = cartTotal(cart, "goods_price");
        return Json.code(100997, Json.obj("total", total, "goods_list", s.cartLines(cart)));
    }

    // ------------------------------------------------------------ checkout

    JsonObject shippingArea(Req r) throws Denied {
        auth(r);
        JsonArray groups = new JsonArray();
        for (JsonElement ge : s.shippingGroups(r.get("region_id"))) {
            JsonObject g = ge.getAsJsonObject();
            JsonObject config = Json.obj("base_fee", Json.str(g, "base_fee"), "free_money", Json.str(g, "free_money"));
            JsonArray list = new JsonArray();
            for (JsonElement de : Json.arr(g, "districts")) {
                JsonObject d = de.getAsJsonObject();
                list.add(Json.obj("shipping_area_id", Json.str(d, "shipping_area_id"), "shipping_id", Json.str(d, "shipping_id"),
                        "region_id", Json.str(d, "region_id"), "region_name", Json.str(d, "region_name"), "shippingConfig", config));
            }
            groups.add(list);
        }
        return groups.size() == 0 ? Json.code(91) : Json.code(90, groups);
    }

    Totals totals(User u, Map<String, Integer> cart, Req r) {
        return s.totals(u, cart, r.get("region_id"), r.get("shipping_area_id"), r.get("shipping_region_id"),
                Json.toInt(r.get("shipping_id"), 22), Json.toInt(r.get("floor"), 1), r.get("bonus_id"),
                Json.toDouble(r.get("virtual_money"), 0));
    }

    JsonObject totalJson(User u, Totals t, Req r) {
        return Json.obj("goods_price", Json.money(t.goodsPrice), "shipping_floor_fee", Json.money(t.shippingFee),
                "discount", Json.money(t.discount), "discount_list", Json.obj("act_name", t.actName, "discount_item",
                        Json.money(t.discount)), "bonus", Json.money(t.bonus), "can_virtual_money", Json.money(t.canVirtual),
                "virtual_money", String.valueOf(u.virtualMoney), "virtual_money_cost", Json.money(t.virtualCost),
                "virtual_money_used", t.virtualCost > 0 ? 1 : 0, "amount", Json.money(t.amount),
                "region_id", r.get("region_id"), "supplier_id", String.valueOf(Json.toInt(r.get("supplier_id"), 0)));
    }

    /**
     * Totals of the cart for the chosen delivery, floor, coupon and virtual money; the consignee of
     * the user's last order; the coupons usable for it (JSON null when none).
     */
    JsonObject checkOrder(Req r) throws Denied {
        User u = auth(r);
        LinkedHashMap<String, Integer> cart = s.cart(u, Json.toInt(r.get("supplier_id"), 0));
        if (cart.isEmpty()) {
            return Json.code(100901);
        }
        Totals t = totals(u, cart, r);
        JsonArray usable = new JsonArray();
        for (Bonus b : s.bonusesFor(u, t.goodsPrice)) {
            usable.add(s.bonusJson(b, "未使用"));
        }
        Order last = null;
        for (Order o : s.orders.values()) {
            if (o.userId == u.id) {
                last = o;
            }
        }
        JsonObject consignee = Json.obj("consignee", last == null ? "" : last.consignee,
                "mobile", last == null ? "" : last.mobile, "address", last == null ? "" : last.address);
        return Json.code(100902, Json.obj("total", totalJson(u, t, r), "consignee", consignee,
                "bonus_list_info", usable.size() == 0 ? null : usable));
    }

    /**
     * Makes the order from the cart of the site: stock, coupon and virtual money are taken, the cart
     * is emptied, an order being modified is replaced by it. payment 7 = company pay.
     */
    JsonObject placeOrder(Req r) throws Denied {
        User u = auth(r);
        int supplier = Json.toInt(r.get("supplier_id"), 0);
        LinkedHashMap<String, Integer> cart = s.cart(u, supplier);
        if (cart.isEmpty()) {
            return Json.code(100901);
        }
        if (r.get("consignee").equals("") || r.get("mobile").equals("") || r.get("address").equals("")) {
            return Json.code(100909);
        }
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            JsonObject g = s.goods.get(e.getKey());
            if (g == null || e.getValue() > s.stock(g)) {
                return Json.code(100724);
            }
        }
        Totals t = totals(u, cart, r);
        Order old = s.modifying(u);
        if (old != null) {
            old.orderStatus = "2";
            old.refunded = old.paidBack;
            s.orderMessage(old, "您修改的订单已由新订单替换");
        }
        Order o = s.newOrder();
        o.userId = u.id;
        o.supplierId = supplier;
        o.regionId = r.get("region_id");
        o.province = r.get("province");
        o.district = r.get("district");
        o.regionName = t.districtName;
        o.consignee = r.get("consignee");
        o.mobile = r.get("mobile");
        o.address = r.get("address");
        o.postscript = r.get("postscript");
        o.shippingId = Json.toInt(r.get("shipping_id"), 22);
        o.shippingName = t.shippingName;
        o.floor = Json.toInt(r.get("floor"), 1);
        o.payId = r.get("payment").equals("7") ? 7 : 0;
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            JsonObject g = s.goods.get(e.getKey());
            Line l = new Line();
            l.goodsId = e.getKey();
            l.name = Json.str(g, "goods_name");
            l.thumb = s.thumb(g);
            l.ext = Json.str(g, "extended_information");
            l.price = Json.dbl(g, "shop_price");
            l.qty = e.getValue();
            l.virtualMoney = Json.num(g, "virtual_money");
            l.topCatId = s.topCat(g);
            o.lines.add(l);
            g.addProperty("stock", s.stock(g) - l.qty);
        }
        o.goodsAmount = t.goodsPrice;
        o.shippingFee = t.shippingFee;
        o.discount = t.discount;
        o.actName = t.actName;
        o.bonus = t.bonus;
        if (t.usedBonus != null) {
            t.usedBonus.orderId = o.id;
            o.bonusId = t.usedBonus.id;
        }
        o.virtualCost = t.virtualCost;
        if (t.virtualCost > 0) {
            u.virtualMoney -= t.virtualCost;
            s.log(u, 2, 203, "订单抵扣辅材币", 0, -t.virtualCost, 0, o.sn);
        }
        o.amount = t.amount;
        if (o.amount == 0 && o.payId != 7) {
            o.payStatus = "2";
        }
        cart.clear();
        s.orderMessage(o, "您的订单已提交");
        return Json.code(100978, Json.obj("order", Json.obj("order_id", String.valueOf(o.id), "orderNo", o.sn,
                "consignee", o.consignee, "tel", o.mobile, "order_amount", Json.money(o.amount), "shipping_name", o.shippingName)));
    }

    JsonObject addressList(Req r) throws Denied {
        User u = auth(r);
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        List<Order> mine = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (o.userId == u.id) {
                mine.add(0, o);
            }
        }
        for (Order o : mine) {
            if (!seen.contains(o.address)) {
                seen.add(o.address);
                list.add(Json.obj("address", o.address, "consignee", o.consignee, "mobile", o.mobile,
                        "region_name", o.regionName, "region_id", o.district));
            }
        }
        return Json.code(100328, list);
    }

    // ------------------------------------------------------------ pay

    /**
     * Pays an order: balance (amount in yuan) debits the balance, cod is accepted as cash on
     * delivery, alipay/wx (amount in fen) answer a charge for the billing stand-in (2008).
     */
    JsonObject payment(Req r) {
        String channel = r.get("channel");
        if (channel.equals("") || r.get("orderNo").equals("") || r.get("amount").equals("")) {
            return Json.code(24);
        }
        User u = s.user(r.get("user_id"));
        Order o = s.orderByNo(r.get("orderNo"));
        if (u == null || o == null || s.cancelled(o)) {
            return Json.code(2001);
        }
        if (o.userId != u.id) {
            return Json.code(100995);
        }
        if (o.payStatus.equals("2")) {
            return Json.code(2002);
        }
        double amount = Json.toDouble(r.get("amount"), -1);
        if (channel.equals("balance")) {
            if (Math.abs(amount - o.amount) > 0.005) {
                return Json.code(2001);
            }
            if (u.money + 0.005 < o.amount) {
                return Json.code(2006);
            }
            u.money -= o.amount;
            s.log(u, 1, 103, "订单余额支付", -o.amount, 0, 0, o.sn);
            o.payId = 5;
            o.payStatus = "2";
            s.orderMessage(o, "您的订单已支付，等待商家确认");
            return Json.code(2005);
        } else if (channel.equals("cod")) {
            o.payId = 6;
            s.orderMessage(o, "您选择了货到付款，等待商家确认");
            return Json.code(2007);
        } else if (channel.equals("alipay") || channel.equals("wx")) {
            if (Math.abs(amount - o.amount * 100) > 1.5) {
                return Json.code(2001);
            }
            Charge c = s.newCharge(u, o, channel, o.amount, "示例商城订单" + o.sn);
            return Json.code(2008, Json.obj("charge", c.json));
        }
        return Json.code(2001);
    }

    /** A recharge: amount in whole fen as Ping++ takes it ("10000"), answered with a charge for the billing stand-in. */
    JsonObject chargePay(Req r) {
        User u = s.user(r.get("user_id"));
        double fen = r.get("amount").matches("[0-9]+") ? Json.toDouble(r.get("amount"), 0) : 0;
        String channel = r.get("channel");
        if (u == null || channel.equals("") || fen <= 0) {
            return Json.code(24);
        }
        if (!channel.equals("alipay") && !channel.equals("wx")) {
            return Json.code(2009);
        }
        Charge c = s.newCharge(u, null, channel, Math.round(fen) / 100.0, "示例商城余额充值");
        return Json.code(2008, Json.obj("charge", c.json));
    }

    // ------------------------------------------------------------ orders

    List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (o.userId == u.id) {
                list.add(0, o);
            }
        }
        return list;
    }

    JsonObject userOrders(Req r) throws Denied {
        User u = auth(r);
        int status = Json.toInt(r.get("status"), 0);
        List<Order> found = new ArrayList<>();
        for (Order o : ordersOf(u)) {
            if (s.tab(o) == status) {
                found.add(o);
            }
        }
        if (found.isEmpty()) {
            return Json.code(216);
        }
        JsonArray list = new JsonArray();
        for (Order o : slice(found, r, 10)) {
            list.add(s.orderJson(o));
        }
        return Json.code(201, Json.obj("list", list));
    }

    Order order(User u, Req r) throws Denied {
        Order o = s.orders.get(Json.toInt(r.get("order_id"), -1));
        if (o == null) {
            throw new Denied(205);
        }
        if (o.userId != u.id) {
            throw new Denied(206);
        }
        return o;
    }

    JsonObject orderDetail(Req r) throws Denied {
        Order o = order(auth(r), r);
        return Json.code(201, Json.obj("order_info", s.orderInfoJson(o), "goods_list", s.orderLines(o)));
    }

    /** Cancels an order the shop has not confirmed yet; what it took goes back, a payment to the balance. */
    JsonObject cancelOrder(Req r) throws Denied {
        User u = auth(r);
        Order o = order(u, r);
        if (s.cancelled(o)) {
            return Json.code(222);
        }
        if (!o.shippingStatus.equals("0")) {
            return Json.code(210);
        }
        if (o.orderStatus.equals("99")) {
            return Json.code(207);
        }
        if (!o.orderStatus.equals("0")) {
            return Json.code(208);
        }
        s.giveBack(u, o, 5, "取消订单");
        o.orderStatus = "2";
        o.refunded = o.paidBack;
        s.orderMessage(o, "您的订单已取消");
        return Json.code(212);
    }

    /**
     * Receipt of a shipped order: finished, paid (cash on delivery collected), the order's points
     * and virtual money given, and the inviters' rebates (level one and two) paid in virtual money.
     */
    JsonObject confirmOrder(Req r) throws Denied {
        User u = auth(r);
        Order o = order(u, r);
        if (s.cancelled(o) || o.orderStatus.equals("99")) {
            return Json.code(220);
        }
        if (o.shippingStatus.equals("2")) {
            return Json.code(217);
        }
        if (o.payStatus.equals("0") && o.payId != 6 && o.payId != 7) {
            return Json.code(222);
        }
        if (!o.shippingStatus.equals("1")) {
            return Json.code(218);
        }
        o.shippingStatus = "2";
        o.payStatus = "2";
        int virtual = 0;
        for (Line l : o.lines) {
            virtual += l.virtualMoney * l.qty;
        }
        int points = (int) Math.floor(o.goodsAmount);
        if (virtual > 0) {
            u.virtualMoney += virtual;
            s.log(u, 2, 202, "订单赠送辅材币", 0, virtual, 0, o.sn);
        }
        if (points > 0) {
            u.points += points;
            s.log(u, 3, 302, "订单赠送积分", 0, 0, points, o.sn);
        }
        JsonObject rates = s.data.getAsJsonObject("rebate_rates");
        User parent = s.users.get(u.parentId);
        for (int level = 1; level <= 2 && parent != null; level++) {
            int coins = (int) Math.floor(o.goodsAmount * Json.dbl(rates, level == 1 ? "level_one" : "level_two"));
            if (coins > 0) {
                Rebate b = new Rebate();
                b.orderId = o.id;
                b.fromUserId = u.id;
                b.level = level;
                b.virtualMoney = coins;
                b.time = ShopState.now();
                parent.rebates.add(0, b);
                parent.virtualMoney += coins;
                s.log(parent, 2, 102, (level == 1 ? "一级" : "二级") + "返利：" + s.displayName(u), 0, coins, 0, o.sn);
            }
            parent = s.users.get(parent.parentId);
        }
        s.orderMessage(o, "您的订单已确认收货，交易完成");
        return Json.code(219);
    }

    /**
     * Modify an order that is not shipped: its goods go back to the cart, what it took goes back
     * (a payment to the balance), and it waits (order_status 99) for the order that replaces it.
     */
    JsonObject updateOrder(Req r) throws Denied {
        User u = auth(r);
        Order o = s.orders.get(Json.toInt(r.get("order_id"), -1));
        if (o == null || o.userId != u.id) {
            return Json.code(101031);
        }
        if (o.orderStatus.equals("99")) {
            return Json.code(100993);
        }
        if (s.modifying(u) != null) {
            return Json.code(101014);
        }
        if (s.cancelled(o) || o.shippingStatus.equals("2")) {
            return Json.code(101033);
        }
        if (!o.shippingStatus.equals("0")) {
            return Json.code(101032);
        }
        s.linesToCart(u, o);
        s.giveBack(u, o, 4, "修改订单");
        o.orderStatus = "99";
        s.orderMessage(o, "您的订单正在修改，货物已返回料单");
        return Json.code(100961);
    }

    JsonObject againOrder(Req r) throws Denied {
        User u = auth(r);
        Order o = s.orders.get(Json.toInt(r.get("order_id"), -1));
        if (o == null || o.userId != u.id) {
            return Json.code(101013);
        }
        if (s.modifying(u) != null) {
            return Json.code(100119);
        }
        s.linesToCart(u, o);
        return Json.code(101037);
    }

    // ------------------------------------------------------------ user center

    List<Bonus> bonusesOf(User u, int typeT, Req r) {
        List<Bonus> list = new ArrayList<>();
        double cart = s.cartAmount(s.cart(u, Json.toInt(r.get("supplier_id"), 0)));
        for (Bonus b : u.bonuses) {
            boolean usable = s.bonusUsable(b);
            boolean forOrder = usable && cart >= Json.dbl(b.type, "min_goods_amount");
            if ((typeT == 1 && usable) || (typeT == 2 && !usable) || (typeT == 3 && forOrder) || (typeT == 4 && !forOrder)) {
                list.add(b);
            }
        }
        return list;
    }

    JsonObject userCenterIndex(Req r) throws Denied {
        User u = auth(r);
        return Json.code(301, Json.obj("nickname", u.nickname, "headimg", u.headimg, "user_money", Json.money(u.money),
                "virtual_money", String.valueOf(u.virtualMoney), "pay_points", String.valueOf(u.points),
                "bonus_count", bonusesOf(u, 1, r).size()));
    }

    JsonObject userAssetLogs(Req r) throws Denied {
        User u = auth(r);
        int type = Json.toInt(r.get("type_t"), 0);
        List<AssetLog> found = new ArrayList<>();
        for (AssetLog l : u.logs) {
            if (l.typeT == type) {
                found.add(l);
            }
        }
        JsonArray list = new JsonArray();
        for (AssetLog l : slice(found, r, 10)) {
            list.add(s.logJson(u, l));
        }
        return Json.code(305, list);
    }

    JsonObject bonusListCount(Req r) throws Denied {
        User u = auth(r);
        return Json.code(108, Json.obj("count", bonusesOf(u, Json.toInt(r.get("type_t"), 1), r).size()));
    }

    JsonObject userBonusList(Req r) throws Denied {
        User u = auth(r);
        int type = Json.toInt(r.get("type_t"), 0);
        if (type < 1 || type > 4) {
            return Json.code(24);
        }
        JsonArray list = new JsonArray();
        for (Bonus b : slice(bonusesOf(u, type, r), r, 10)) {
            String msg = b.orderId != 0 ? "已使用" : ShopState.now() > b.end ? "已过期"
                    : (type == 4 ? "未满足使用条件" : "未使用");
            list.add(s.bonusJson(b, msg));
        }
        return Json.code(107, list);
    }

    /**
     * type 1: nickname; type 7: invite code (user id + invite_code_base) of the inviter, 607 saved,
     * 612 no such inviter; the base itself means "no inviter".
     */
    JsonObject updateInfo(Req r) throws Denied {
        User u = auth(r);
        String info = r.get("info");
        String type = r.get("type");
        if (type.equals("1")) {
            if (info.equals("") || info.length() > 20) {
                return Json.code(24);
            }
            u.nickname = info;
            return Json.code(607);
        } else if (type.equals("7")) {
            int base = s.setting("invite_code_base");
            int code = Json.toInt(info, -1);
            if (code == base) {
                return Json.code(607);
            }
            User parent = s.users.get(code - base);
            for (User p = parent; p != null; p = s.users.get(p.parentId)) {
                if (p == u) {
                    return Json.code(612);
                }
            }
            if (parent == null || !info.matches("\\d{6}")) {
                return Json.code(612);
            }
            if (u.parentId != 0) {
                return Json.code(611);
            }
            u.parentId = parent.id;
            return Json.code(607);
        }
        return Json.code(24);
    }

    List<User> friendsOf(User u, int level) {
        List<User> list = new ArrayList<>();
        for (User f : s.users.values()) {
            User p = s.users.get(f.parentId);
            if ((level == 1 && p == u) || (level == 2 && p != null && p.parentId == u.id)) {
                list.add(0, f);
            }
        }
        return list;
    }

    JsonObject friendsCount(Req r) throws Denied {
        User u = auth(r);
        long today = ShopState.now() / 86400;
        int todayCoins = 0;
        int allCoins = 0;
        for (Rebate b : u.rebates) {
            allCoins += b.virtualMoney;
            if (b.time / 86400 == today) {
                todayCoins += b.virtualMoney;
            }
        }
        return Json.code(307, Json.obj("one_friend_count", String.valueOf(friendsOf(u, 1).size()),
                "two_friend_count", String.valueOf(friendsOf(u, 2).size()), "today_affiliate", String.valueOf(todayCoins),
                "total_affiliate", String.valueOf(allCoins)));
    }

    JsonObject friends(Req r, int level) throws Denied {
        User u = auth(r);
        JsonArray list = new JsonArray();
        for (User f : slice(friendsOf(u, level), r, 20)) {
            list.add(Json.obj("user_id", String.valueOf(f.id), "headimg", f.headimg, "user_name", s.displayName(f),
                    "mobile_phone", ShopState.maskPhone(f.phone), "reg_time", f.regTime));
        }
        return Json.code(304, list);
    }

    JsonObject affiliateRecord(Req r) throws Denied {
        User u = auth(r);
        JsonArray list = new JsonArray();
        for (Rebate b : slice(u.rebates, r, 20)) {
            User f = s.users.get(b.fromUserId);
            list.add(Json.obj("order_id", b.orderId, "user_id", f.id, "headimg", f.headimg, "real_name", s.displayName(f),
                    "parent_affiliate", String.valueOf(b.level), "time", b.time, "virtual_money", b.virtualMoney,
                    "is_separate", 1));
        }
        return Json.code(306, list);
    }

    /** type 1: the user's order messages; 2: promotions; 3: system messages (both from the data file) */
    JsonObject userMessageList(Req r) throws Denied {
        User u = auth(r);
        List<JsonObject> all = new ArrayList<>();
        String type = r.get("type");
        if (type.equals("1")) {
            all.addAll(u.orderMessages);
        } else if (type.equals("2") || type.equals("3")) {
            JsonObject messages = s.data.getAsJsonObject("messages");
            for (JsonElement e : Json.arr(messages, type.equals("2") ? "promotions" : "system")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("add_time", s.startTime - Json.num(m, "days_ago") * 86400L);
                m.remove("days_ago");
                all.add(m);
            }
        }
        List<JsonObject> page = slice(all, r, 10);
        if (page.isEmpty()) {
            return Json.code(100123);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : page) {
            list.add(m);
        }
        return Json.code(100122, list);
    }

    JsonObject supplierDetail(Req r) throws Denied {
        auth(r);
        JsonObject site = s.suppliers.get(Json.toInt(r.get("supplier_id"), -1));
        if (site == null) {
            return Json.code(101018);
        }
        return Json.code(101017, Json.obj("shop_closed", Json.str(site, "shop_closed"), "close_comment",
                Json.str(site, "close_comment"), "shop_city", Json.str(site, "shop_city"), "licensed",
                Json.str(site, "licensed"), "supplier_info", site));
    }
}
