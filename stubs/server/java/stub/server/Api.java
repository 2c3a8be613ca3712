// Stand-in for the app's backend: the endpoints the app calls, computed from the seed data and each user's state.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stub.server.Model.Address;
import stub.server.Model.Bargain;
import stub.server.Model.BargainHelp;
import stub.server.Model.Category;
import stub.server.Model.ChatMsg;
import stub.server.Model.Coupon;
import stub.server.Model.Item;
import stub.server.Model.Message;
import stub.server.Model.Order;
import stub.server.Model.PayOrder;
import stub.server.Model.Point;
import stub.server.Model.Product;
import stub.server.Model.RefundInfo;
import stub.server.Model.Seed;
import stub.server.Model.SignIn;
import stub.server.Model.Sku;
import stub.server.Model.SkuRefund;
import stub.server.Model.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code, http;

        Fail(int code, String msg, int http) {
            super(msg, null, false, false);
            this.code = code;
            this.http = http;
        }
    }

    static final class Env {
        int code = 200;
        String msg = "操作成功";
        Object data;
        Integer total;
    }

    static final class FilePart {
        String name, type;
        byte[] bytes;
    }

    static final class Req {
        String method, path, token;
        User user;
        final Map<String, String> q = new HashMap<>();
        final Map<String, FilePart> files = new HashMap<>();
        JsonElement body;

        JsonElement el(String k) {
            return body != null && body.isJsonObject() ? body.getAsJsonObject().get(k) : null;
        }

        String s(String k) {
            String v = q.get(k);
            JsonElement e = el(k);
            if (v == null && e != null && !e.isJsonNull()) v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        String need(String k, String msg) {
            String v = s(k);
            if (v == null) throw fail(msg);
            return v;
        }

        int i(String k, int def) {
            try {
                String v = s(k);
                return v == null ? def : new BigDecimal(v).intValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = el(k);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
            } else if (s(k) != null) {
                for (String x : s(k).replaceAll("[\\[\\]\"]", "").split(",")) if (!x.isBlank()) out.add(x.trim());
            }
            return out;
        }

        User u() {
            if (user == null) throw new Fail(401, "登录已失效，请重新登录", 200);
            return user;
        }
    }

    static Fail fail(String msg) {
        return new Fail(500, msg, 200);
    }

    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    final Seed seed;
    final Gson gson = new Gson();
    String base = "http://127.0.0.1/";
    private final SecureRandom rnd = new SecureRandom();
    private final AtomicLong seq = new AtomicLong(100000);
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Sku> skus = new HashMap<>();
    private final Map<String, Product> skuProduct = new HashMap<>();
    private final Map<String, String> parentCat = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>(), orderByNo = new HashMap<>();
    private final Map<String, PayOrder> payByNo = new HashMap<>();
    private final Map<String, Bargain> bargains = new LinkedHashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, Integer> searchCounts = new HashMap<>(), pageViews = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    final Map<String, FilePart> files = new HashMap<>();
    boolean agentsOnDuty = true;

    Api(Seed seed) {
        this.seed = seed;
        for (Category c : seed.categories) {
            if (c.children != null) for (Category k : c.children) parentCat.put(k.id, c.id);
        }
        for (Product p : seed.products) {
            products.put(p.id, p);
            for (Sku s : p.skus) {
                skus.put(s.id, s);
                skuProduct.put(s.id, p);
            }
        }
        comments.addAll(seed.comments);
    }

    // ------------------------------------------------------------------ routing

    Object handle(Req r) {
        if (r.token != null) r.user = tokens.get(r.token);
        String p = r.path;
        return switch (p) {
            case "app/pageConfig/detail" -> seed.pageConfig;
            case "app/agreement/detail" -> agreement(r);
            case "app/appVersion/getLast" -> seed.appVersion;
            case "user/app/addLoginDate" -> addLoginDate(r);
            case "app/pageView/add" -> pageViews.merge(String.valueOf(r.s("type")), 1, Integer::sum);
            case "common/sms/sendSms" -> sendSms(r);
            case "user/app/login" -> login(r);
            case "user/app/wxLogin" -> wxLogin(r);
            case "user/app/getUser" -> refresh(r.u());
            case "user/app/updateNickName" -> updateNickName(r);
            case "user/app/updatePhone" -> updatePhone(r);
            case "user/app/avatar" -> avatar(r);
            case "user/app/bingWechat" -> bindWechat(r);
            case "user/app/realNameAuth" -> realName(r);
            case "user/app/logOff" -> logOff(r);
            case "user/oss/update" -> upload(r);

            case "app/product/category/list" -> seed.categories;
            case "app/product/classify" -> classify(r);
            case "app/product/hotKeyword" -> hotKeywords();
            case "app/product/listByCategory" -> listByCategory(r);
            case "app/product/listByClassify" -> listByClassify(r);
            case "app/product/detail" -> view(product(r.s("productId")), r.user);
            case "app/product/comment" -> productComments(r);
            case "app/product/commonQuestion" -> seed.productQuestions;
            case "app/product/visits" -> ++product(r.s("productId")).visits;
            case "app/product/similar" -> similar(r);
            case "app/product/interested" -> interested(r);
            case "app/product/cart/oftenBuy" -> oftenBuy(r);
            case "app/product/like" -> page(r, views(like(r.user), r.user));
            case "app/product/new" -> typeList(r, 5);
            case "app/product/newcomer" -> typeList(r, 4);
            case "app/product/discountReduce" -> typeList(r, 3);
            case "app/product/memberArea/normal" -> typeList(r, 2);
            case "app/product/memberArea/recommend" -> vipRecommend(r);
            case "app/product/bargain" -> typeList(r, 6);
            case "app/product/discountLimit" -> discountLimitProducts(r);
            case "app/activity/discountLimit/timeList" -> tabs().stream().map(Tab::json).collect(Collectors.toList());
            case "app/activity/discountLimit/subscribe" -> subscribe(r);
            case "app/product/cookbook" -> productRecipes(r);
            case "app/cookbook/detail" -> recipe(find(seed.recipes, r.s("id"), "菜谱不存在"), r.user);
            case "app/cookbook/more" -> moreRecipes(r);
            case "app/banner/list" -> banners(r);
            case "app/store/list" -> seed.stores;
            case "app/city/getByLocation" -> city(r);
            case "app/city/getAll" -> seed.cities;
            case "app/help/selectByCon" -> help(r);
            case "app/recruitment/list" -> jobs();

            case "address/app/getAllAddress" -> addresses(r.u());
            case "address/app/getDefAddress" -> defaultAddress(r.u());
            case "address/app/addAddress" -> saveAddress(r, true);
            case "address/app/updateAddress" -> saveAddress(r, false);
            case "address/app/deleteAddress" -> deleteAddress(r);

            case "app/product/cart/list" -> cartList(r.u());
            case "app/product/cart/add" -> cartAdd(r);
            case "app/product/cart/reduce" -> cartReduce(r);
            case "app/product/cart/delete" -> cartDelete(r);

            case "app/product/order/cart" -> orderFromCart(r);
            case "app/product/order/buy" -> orderBuy(r);
            case "app/activity/bargainUser/placeOrder" -> orderFromBargain(r);
            case "app/product/order/list" -> orderList(r);
            case "app/product/order/detail" -> orderDetail(r);
            case "app/product/order/canUpdateList" -> ordersWhere(r, this::changeable);
            case "app/product/order/canCancelList" -> ordersWhere(r, this::changeable);
            case "app/product/order/canUrgeList" -> ordersWhere(r, o -> o.status == 20);
            case "app/product/order/cancel/reason" -> seed.cancelReasons;
            case "app/product/order/refund/reason" -> seed.refundReasons;
            case "app/product/order/cancel" -> cancel(r);
            case "app/product/order/delete" -> deleteOrder(r);
            case "app/product/order/urge" -> urge(r);
            case "app/product/order/updateAddress" -> orderAddress(r);
            case "app/product/order/updateRemark" -> orderRemark(r);
            case "app/product/order/getDeliveryTimes" -> deliveryTimes();
            case "app/product/order/updateDeliveryTime" -> orderDeliveryTime(r);
            case "app/product/order/updateCoupon" -> orderCoupon(r);
            case "app/product/order/delivery" -> delivery(r);
            case "app/product/order/submit" -> submitProductOrder(r);
            case "app/product/order/cb" -> payCallback(r);
            case "app/product/order/refund" -> refundOrder(r);
            case "app/product/order/refund/cancel" -> cancelRefundOrder(r);
            case "app/product/order/refundSku" -> refundSkus(r);
            case "app/product/order/refundSku/detail" -> skuRefund(r.u(), r.need("orderSkuId", "参数错误"));
            case "app/product/order/refundSku/cancel" -> cancelSkuRefund(r);
            case "app/product/order/comment" -> commentOrder(r);

            case "app/coupon/storeCoupon/list" -> couponCenter(r);
            case "app/coupon/storeCouponUser/add" -> claimCoupon(r);
            case "app/coupon/storeCouponUser/myList" -> myCoupons(r);
            case "app/coupon/storeCouponUser/orderUsable" -> orderUsable(r);
            case "app/coupon/storeCoupon/newcomer" -> newcomerCoupon(r);
            case "app/coupon/storeCoupon/canBuyList" -> templates(3, r.user);
            case "app/coupon/order/create" -> couponOrder(r);
            case "app/coupon/order/submit" -> submitPayOrder(r, 2);
            case "user/member/canBuyList" -> seed.vipCards;
            case "user/member/order/create" -> memberOrder(r);
            case "user/member/order/submit" -> submitPayOrder(r, 0);
            case "user/member/freeDelivery/surplusNum" -> surplus(r.u());

            case "app/sign/add" -> signIn(r.u());
            case "app/sign/isSignin" -> signedOn(r.u(), LocalDate.now()) != null;
            case "app/sign/selectSignInfo" -> signWeek(r.u());
            case "app/sign/list" -> page(r, r.u().signIns);
            case "app/points/pointTotalCount" -> r.u().integral;
            case "app/points/list" -> pointList(r);

            case "app/product/collect/add" -> r.u().favProducts.add(product(r.s("productId")).id);
            case "app/product/collect/cancel" -> r.u().favProducts.remove(r.s("productId"));
            case "app/product/collect/list" -> page(r, views(r.u().favProducts.stream().map(products::get).filter(Objects::nonNull).collect(Collectors.toList()), r.user));
            case "app/cookbook/collect/add" -> r.u().favMenus.add(js(find(seed.recipes, r.s("productId"), "菜谱不存在"), "id"));
            case "app/cookbook/collect/cancel" -> r.u().favMenus.remove(r.s("productId"));
            case "app/cookbook/collect/list" -> page(r, r.u().favMenus.stream().map(id -> recipe(find(seed.recipes, id, "菜谱不存在"), r.user)).collect(Collectors.toList()));

            case "app/activity/bargainUser/initiate" -> startBargain(r);
            case "app/activity/bargainUser/help" -> helpBargain(r);
            case "app/activity/bargainUser/detail" -> bargain(r.s("id"));
            case "app/activity/bargainUser/page" -> myBargains(r);

            case "app/provider" -> apply(r, "provider", "companyName", "请填写公司名称", "legalPhone", "请填写联系电话");
            case "app/dealer/apply/add" -> apply(r, "dealer", "nickName", "请填写姓名", "phone", "请填写手机号");
            case "app/enterprise/certificate/add" -> enterprise(r);
            case "app/enterprise/certificate/detail" -> last(r.u().applications.get("enterprise"));
            case "app/applyJob" -> applyJob(r);
            case "feedback/app/add" -> apply(r, "feedback", "content", "请填写反馈内容", "content", "请填写反馈内容");

            case "app/message/notify/page" -> page(r, notices(r.u()));
            case "app/message/system/page" -> page(r, systemMessages(r.u()));
            case "app/message/notify/unreadNum" -> notices(r.u()).stream().filter(m -> m.readFlag == 0).count();
            case "app/message/system/unreadNum" -> systemMessages(r.u()).stream().filter(m -> m.readFlag == 0).count();
            case "app/message/notify/read" -> readNotices(r);
            case "app/message/system/read" -> readSystem(r);
            case "app/chats/history" -> chatHistory(r);
            default -> byPrefix(r);
        };
    }

    private Object byPrefix(Req r) {
        String p = r.path;
        if (p.startsWith("address/app/")) return address(r.u(), p.substring("address/app/".length()));
        if (p.startsWith("app/recruitment/")) return find(seed.jobs, p.substring("app/recruitment/".length()), "职位不存在");
        throw new Fail(404, "接口不存在：" + p, 404);
    }

    // ------------------------------------------------------------------ helpers

    String id() {
        return String.valueOf(seq.incrementAndGet());
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    static long sec(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static BigDecimal dec(String s) {
        try {
            return s == null || s.isBlank() ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String m(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String js(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<String> jl(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    int cfg(String k, int def) {
        String v = js(seed.config, k);
        return v == null ? def : Integer.parseInt(v);
    }

    static JsonObject find(List<JsonObject> list, String id, String msg) {
        for (JsonObject o : list) if (Objects.equals(js(o, "id"), id)) return o;
        throw fail(msg);
    }

    static <T> T last(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    static boolean has(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    <T> T copy(T o) {
        @SuppressWarnings("unchecked") Class<T> c = (Class<T>) o.getClass();
        return gson.fromJson(gson.toJsonTree(o), c);
    }

    Env page(Req r, List<?> all) {
        Env e = new Env();
        e.total = all.size();
        int size = r.i("pageSize", 0);
        int num = Math.max(1, r.i("pageNum", r.i("pageNo", 1)));
        if (size <= 0) {
            e.data = all;
        } else {
            long from = (long) (num - 1) * size;
            e.data = from >= all.size() ? List.of() : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
        }
        return e;
    }

    private Env msg(String msg, Object data) {
        Env e = new Env();
        e.msg = msg;
        e.data = data;
        return e;
    }

    // ------------------------------------------------------------------ config, account

    private Object agreement(Req r) {
        JsonObject a = seed.agreements.get(r.s("type"));
        if (a == null) throw fail("协议不存在");
        return a;
    }

    private Object addLoginDate(Req r) {
        if (r.user != null) r.user.lastLoginDate = now();
        return null;
    }

    private Object sendSms(Req r) {
        String phone = r.s("phonenumber");
        if (phone == null || !phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        lastSms.put(phone, code);
        System.out.println("[stub.server] 短信验证码 " + phone + " (类型" + r.s("smsType") + "): " + code);
        return "发送成功";
    }

    String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    private void checkSms(String phone, String code) {
        String[] s = phone == null ? null : sms.get(phone);
        if (s == null || System.currentTimeMillis() - Long.parseLong(s[1]) > cfg("smsValidSeconds", 300) * 1000L) {
            throw fail("验证码已失效，请重新获取");
        }
        if (!s[0].equals(code)) throw fail("验证码错误");
        sms.remove(phone);
    }

    private User register(String phone, String openId) {
        User u = new User();
        u.uid = id();
        u.phone = phone;
        u.openId = openId;
        u.nickname = phone != null ? "用户" + phone.substring(7) : "微信用户" + u.uid.substring(u.uid.length() - 4);
        users.put(u.uid, u);
        for (Coupon c : seed.coupons) if (c.contributeWay == 1 || c.contributeWay == 5) grant(u, c);
        notice(u, "欢迎加入", "新人专享优惠券已放入您的账户，快去看看吧");
        return u;
    }

    private User issueToken(User u) {
        u.accessToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.accessToken, u);
        return refresh(u);
    }

    private User refresh(User u) {
        if (u.memberFlag == 1 && u.memberExpireDate != null && LocalDate.parse(u.memberExpireDate).isBefore(LocalDate.now())) {
            u.memberFlag = 0;
        }
        return u;
    }

    private Object login(Req r) {
        String phone = r.need("phonenumber", "请输入手机号");
        checkSms(phone, r.s("smsCode"));
        User u = users.values().stream().filter(x -> phone.equals(x.phone)).findFirst().orElseGet(() -> register(phone, null));
        return issueToken(u);
    }

    private Object wxLogin(Req r) {
        String openId = "wx_" + r.need("code", "微信授权失败");
        User u = users.values().stream().filter(x -> openId.equals(x.openId)).findFirst().orElseGet(() -> register(null, openId));
        return issueToken(u);
    }

    private Object updateNickName(Req r) {
        r.u().nickname = r.need("nickName", "请输入昵称");
        return "修改成功";
    }

    private Object updatePhone(Req r) {
        String phone = r.need("phone", "请输入手机号");
        checkSms(phone, r.s("smsCode"));
        if (users.values().stream().anyMatch(x -> x != r.u() && phone.equals(x.phone))) throw fail("该手机号已被其他账号使用");
        r.u().phone = phone;
        return "修改成功";
    }

    private Object avatar(Req r) {
        User u = r.u();
        u.avatar = store(r).get("url").getAsString();
        return u.avatar;
    }

    private Object bindWechat(Req r) {
        String openId = "wx_" + r.need("code", "微信授权失败");
        if (users.values().stream().anyMatch(x -> x != r.u() && openId.equals(x.openId))) throw fail("该微信已绑定其他账号");
        r.u().openId = openId;
        return true;
    }

    private Object realName(Req r) {
        String name = r.need("realName", "请输入真实姓名");
        String card = r.need("cardId", "请输入身份证号");
        if (!card.matches("\\d{17}[\\dXx]|\\d{15}")) throw fail("身份证号格式不正确");
        if (r.s("idCard1") == null || r.s("idCard2") == null) throw fail("请上传身份证正反面照片");
        r.u().realName = name;
        r.u().cardId = card;
        return "认证成功";
    }

    private Object logOff(Req r) {
        User u = r.u();
        users.remove(u.uid);
        tokens.values().removeIf(x -> x == u);
        return null;
    }

    private JsonObject store(Req r) {
        FilePart f = r.files.get("file");
        if (f == null) throw fail("请选择文件");
        String id = id();
        String name = f.name == null || f.name.isBlank() ? "file" : f.name.replaceAll("[^\\w.\\-]", "_");
        files.put(id + "/" + name, f);
        if (r.user != null) r.user.files.add(id + "/" + name);
        JsonObject o = new JsonObject();
        o.addProperty("url", base + "files/" + id + "/" + name);
        o.addProperty("fileName", name);
        o.addProperty("ossId", id);
        return o;
    }

    private Object upload(Req r) {
        return store(r);
    }

    // ------------------------------------------------------------------ catalogue

    private Product product(String id) {
        Product p = id == null ? null : products.get(id);
        if (p == null || p.status != 1) throw fail("商品不存在或已下架");
        return p;
    }

    private List<Product> onSale(Predicate<Product> f) {
        return seed.products.stream().filter(p -> p.status == 1 && f.test(p)).collect(Collectors.toList());
    }

    Product view(Product p, User u) {
        Product v = copy(p);
        v.isMultipleSpec = p.skus.size() > 1;
        v.isCollect = u != null && u.favProducts.contains(p.id);
        if (p.productType == 7) {
            Tab t = tabOf(p);
            v.discountLimitStatus = t == null ? 0 : productLimitStatus(t, p, u);
            v.discountLimitTimestamp = t == null ? 0 : t.status == 1 ? t.end : t.start;
        }
        return v;
    }

    private List<Product> views(List<Product> list, User u) {
        return list.stream().map(p -> view(p, u)).collect(Collectors.toList());
    }

    private Set<String> catIds(String id) {
        Set<String> ids = new HashSet<>();
        if (id == null) return ids;
        ids.add(id);
        parentCat.forEach((child, parent) -> {
            if (parent.equals(id)) ids.add(child);
        });
        return ids;
    }

    private List<Product> sorted(List<Product> list, int sortType) {
        Comparator<Product> c = switch (sortType) {
            case 1 -> Comparator.comparing(p -> dec(p.price));
            case 2 -> Comparator.comparing((Product p) -> dec(p.price)).reversed();
            case 3 -> Comparator.comparingInt((Product p) -> p.sales).reversed();
            case 4 -> Comparator.comparing(p -> dec(p.marketPrice).signum() == 0 ? BigDecimal.ONE
                    : dec(p.price).divide(dec(p.marketPrice), 4, RoundingMode.HALF_UP));
            default -> null;
        };
        if (c != null) list.sort(c);
        return list;
    }

    private boolean business(Req r, Product p) {
        return r.s("businessType") == null || r.s("businessType").equals(p.businessType);
    }

    private Object listByCategory(Req r) {
        Set<String> cats = catIds(r.s("categoryId"));
        return page(r, views(sorted(onSale(p -> (cats.isEmpty() || cats.contains(p.categoryId)) && business(r, p)), r.i("sortType", 0)), r.user));
    }

    private boolean matches(Product p, String search) {
        return search == null || has(p.name, search) || has(p.description, search) || has(p.keywords, search);
    }

    private Object classify(Req r) {
        String search = r.s("search");
        Set<String> cats = onSale(p -> matches(p, search)).stream().map(p -> p.categoryId).collect(Collectors.toSet());
        List<Category> out = new ArrayList<>();
        for (Category c : seed.categories) {
            if (c.children != null) for (Category k : c.children) if (cats.contains(k.id)) out.add(k);
        }
        return out;
    }

    private Object listByClassify(Req r) {
        String search = r.s("search");
        if (search != null && r.i("pageNum", 1) == 1) searchCounts.merge(search, 1, Integer::sum);
        Set<String> cats = catIds(r.s("classifyId"));
        return page(r, views(sorted(onSale(p -> matches(p, search) && business(r, p) && (cats.isEmpty() || cats.contains(p.categoryId))),
                r.i("sortType", 0)), r.user));
    }

    private Object hotKeywords() {
        Set<String> out = new LinkedHashSet<>();
        searchCounts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> out.add(e.getKey()));
        out.addAll(seed.hotKeywords);
        return out.stream().limit(10).collect(Collectors.toList());
    }

    private Object productComments(Req r) {
        String pid = r.s("productId");
        List<JsonObject> list = comments.stream().filter(c -> Objects.equals(js(c, "productId"), pid))
                .sorted(Comparator.comparing((JsonObject c) -> js(c, "commentTime")).reversed()).collect(Collectors.toList());
        return page(r, list);
    }

    private Object similar(Req r) {
        Product p = product(r.s("productId"));
        return page(r, views(sorted(onSale(x -> x != p && Objects.equals(x.categoryId, p.categoryId)), 3), r.user));
    }

    private Object interested(Req r) {
        Product p = product(r.s("productId"));
        Set<String> cats = catIds(parentCat.getOrDefault(p.categoryId, p.categoryId));
        return views(sorted(onSale(x -> x != p && cats.contains(x.categoryId)), 3).stream().limit(6).collect(Collectors.toList()), r.user);
    }

    private Map<String, Integer> bought(User u) {
        Map<String, Integer> n = new HashMap<>();
        for (Order o : u.orders) {
            if (o.status == 20 || o.status == 30) for (Item it : o.products) n.merge(it.productId, it.num, Integer::sum);
        }
        return n;
    }

    private Object oftenBuy(Req r) {
        if (r.user == null) return List.of();
        Map<String, Integer> n = bought(r.user);
        String skip = r.s("productId");
        return views(n.keySet().stream().filter(id -> !id.equals(skip) && products.containsKey(id)).map(products::get)
                .sorted(Comparator.comparingInt((Product p) -> n.get(p.id)).reversed()).collect(Collectors.toList()), r.user);
    }

    /** Guess-you-like: products of the categories the user bought or kept first, then the best sellers. */
    private List<Product> like(User u) {
        Set<String> cats = new HashSet<>();
        if (u != null) {
            bought(u).keySet().forEach(id -> cats.add(products.get(id).categoryId));
            u.favProducts.forEach(id -> cats.add(products.get(id).categoryId));
        }
        List<Product> list = sorted(onSale(p -> p.productType != 6), 3);
        list.sort(Comparator.comparing((Product p) -> !cats.contains(p.categoryId)));
        return list;
    }

    private Object typeList(Req r, int type) {
        Set<String> cats = catIds(r.s("categoryId"));
        return page(r, views(onSale(p -> p.productType == type && (cats.isEmpty() || cats.contains(p.categoryId))), r.user));
    }

    private Object vipRecommend(Req r) {
        List<Product> list = sorted(onSale(p -> p.productType == 2), 3);
        return r.s("pageSize") == null ? views(list.stream().limit(3).collect(Collectors.toList()), r.user) : page(r, views(list, r.user));
    }

    private Object banners(Req r) {
        String place = r.s("type");
        return seed.banners.stream().filter(b -> place == null || place.equals(js(b, "place"))).collect(Collectors.toList());
    }

    private Object city(Req r) {
        String name = r.s("city");
        double lat = dec(r.s("latitude")).doubleValue(), lng = dec(r.s("longitude")).doubleValue();
        for (JsonObject c : seed.cities) {
            String cn = js(c, "name");
            if (name != null && (name.contains(cn) || cn.contains(name))) return c;
            if (lat != 0 && km(lat, lng, dec(js(c, "latitude")).doubleValue(), dec(js(c, "longitude")).doubleValue())
                    <= dec(js(c, "radiusKm")).doubleValue()) return c;
        }
        return msg("当前位置暂未开通配送服务，敬请期待", null);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object help(Req r) {
        String search = r.s("searchValue"), type = r.s("type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cat : seed.help) {
            JsonArray qs = new JsonArray();
            for (JsonElement e : cat.getAsJsonArray("manageVoList")) {
                JsonObject q = e.getAsJsonObject();
                if ((type == null || type.equals(js(q, "type"))) && (search == null || has(js(q, "title"), search) || has(js(q, "content"), search))) qs.add(q);
            }
            if (qs.size() > 0) {
                JsonObject c = cat.deepCopy();
                c.add("manageVoList", qs);
                out.add(c);
            }
        }
        return out;
    }

    private Object jobs() {
        return seed.jobs.stream().filter(j -> "1".equals(js(j, "status")))
                .sorted(Comparator.comparingInt(j -> Integer.parseInt(js(j, "sort")))).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ limit discount sessions

    /** One limit-discount session on one day; times in seconds. */
    static final class Tab {
        final String id;
        final long start, end;
        final int status;
        final List<String> productIds;

        Tab(String id, long start, long end, int status, List<String> productIds) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.status = status;
            this.productIds = productIds;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("startTimestamp", start);
            o.addProperty("endTimestamp", end);
            o.addProperty("status", status);
            o.addProperty("timestamp", nowSec());
            return o;
        }
    }

    List<Tab> tabs() {
        List<Tab> out = new ArrayList<>();
        long now = nowSec();
        for (int day = 0; day < 2; day++) {
            LocalDate d = LocalDate.now().plusDays(day);
            for (JsonObject s : seed.limitDiscounts) {
                long start = sec(d.atTime(LocalTime.parse(js(s, "start")))), end = sec(d.atTime(LocalTime.parse(js(s, "end"))));
                int status = day == 1 ? 3 : now < start ? 2 : now < end ? 1 : 0;
                out.add(new Tab(d.format(DateTimeFormatter.BASIC_ISO_DATE) + js(s, "id"), start, end, status, jl(s, "productIds")));
            }
        }
        return out;
    }

    private Tab tabOf(Product p) {
        return tabs().stream().filter(t -> t.productIds.contains(p.id) && t.status != 0).findFirst().orElse(null);
    }

    private int productLimitStatus(Tab t, Product p, User u) {
        if (t.status == 0 || t.status == 1) return t.status;
        return u != null && u.subscriptions.contains(t.id + ":" + p.id) ? 3 : 2;
    }

    private boolean limitDoing(Product p) {
        Tab t = tabOf(p);
        return t != null && t.status == 1;
    }

    private Tab tab(String id) {
        return tabs().stream().filter(t -> t.id.equals(id)).findFirst().orElseThrow(() -> fail("活动场次不存在"));
    }

    private Object discountLimitProducts(Req r) {
        Tab t = tab(r.s("discountLimitId"));
        List<Product> list = views(t.productIds.stream().map(products::get).filter(Objects::nonNull).collect(Collectors.toList()), r.user);
        for (Product v : list) {
            v.discountLimitStatus = productLimitStatus(t, v, r.user);
            v.discountLimitTimestamp = t.status == 1 ? t.end : t.start;
        }
        return page(r, list);
    }

    private Object subscribe(Req r) {
        Tab t = tab(r.s("discountLimitId"));
        Product p = product(r.s("productId"));
        if (t.status == 0 || t.status == 1 || !t.productIds.contains(p.id)) throw fail("该商品当前不可预约");
        r.u().subscriptions.add(t.id + ":" + p.id);
        return "预约成功";
    }

    // ------------------------------------------------------------------ recipes, banners

    private JsonObject recipe(JsonObject src, User u) {
        JsonObject o = src.deepCopy();
        List<String> main = jl(src, "mainProductIds"), assist = jl(src, "assistProductIds");
        o.add("mainProducts", gson.toJsonTree(views(main.stream().map(products::get).collect(Collectors.toList()), u)));
        o.add("assistProducts", gson.toJsonTree(views(assist.stream().map(products::get).collect(Collectors.toList()), u)));
        o.addProperty("productTotal", main.size() + assist.size());
        o.addProperty("isCollect", u != null && u.favMenus.contains(js(src, "id")));
        return o;
    }

    private boolean uses(JsonObject recipe, String productId) {
        return jl(recipe, "mainProductIds").contains(productId) || jl(recipe, "assistProductIds").contains(productId);
    }

    private Object productRecipes(Req r) {
        String pid = r.s("productId");
        return seed.recipes.stream().filter(x -> uses(x, pid)).map(x -> recipe(x, r.user)).collect(Collectors.toList());
    }

    private Object moreRecipes(Req r) {
        JsonObject me = find(seed.recipes, r.s("id"), "菜谱不存在");
        Set<String> mine = new HashSet<>(jl(me, "mainProductIds"));
        mine.addAll(jl(me, "assistProductIds"));
        return seed.recipes.stream().filter(x -> x != me)
                .sorted(Comparator.comparing((JsonObject x) -> mine.stream().noneMatch(id -> uses(x, id))))
                .map(x -> recipe(x, r.user)).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ addresses

    private List<Address> addresses(User u) {
        u.addresses.sort(Comparator.comparing((Address a) -> !a.isDefault));
        return u.addresses;
    }

    private Address defaultAddress(User u) {
        return u.addresses.stream().filter(a -> a.isDefault).findFirst().orElse(u.addresses.isEmpty() ? null : u.addresses.get(0));
    }

    private Address address(User u, String id) {
        return u.addresses.stream().filter(a -> a.id.equals(id)).findFirst().orElseThrow(() -> fail("地址不存在"));
    }

    private Object saveAddress(Req r, boolean add) {
        User u = r.u();
        Address in = gson.fromJson(r.body, Address.class);
        if (in == null || in.consignee == null || in.consignee.isBlank()) throw fail("请填写联系人姓名");
        if (in.phone == null || !in.phone.matches("1\\d{10}")) throw fail("请填写正确的联系人号码");
        if (in.address == null || in.address.isBlank()) throw fail("请填写详细地址");
        if (add) {
            in.id = id();
            u.addresses.add(in);
        } else {
            Address old = address(u, in.id);
            u.addresses.set(u.addresses.indexOf(old), in);
        }
        in.detailAddress = String.join("", Arrays.asList(in.province, in.city, in.county, in.address, in.roomNumber).stream()
                .filter(Objects::nonNull).collect(Collectors.toList()));
        if (in.isDefault || u.addresses.size() == 1) {
            for (Address a : u.addresses) a.isDefault = a == in;
        }
        return in.id;
    }

    private Object deleteAddress(Req r) {
        User u = r.u();
        Address a = address(u, r.need("id", "地址不存在"));
        u.addresses.remove(a);
        if (a.isDefault && !u.addresses.isEmpty()) u.addresses.get(0).isDefault = true;
        return null;
    }

    // ------------------------------------------------------------------ cart

    private Sku sku(String skuOrProductId) {
        Sku s = skus.get(skuOrProductId);
        if (s == null && products.containsKey(skuOrProductId)) s = products.get(skuOrProductId).skus.get(0);
        if (s == null || skuProduct.get(s.id).status != 1) throw fail("商品不存在或已下架");
        return s;
    }

    private BigDecimal unitPrice(Product p, Sku s, User u) {
        BigDecimal market = dec(s.marketPrice != null ? s.marketPrice : p.marketPrice);
        if (p.productType == 2 && u.memberFlag != 1) return market;
        if (p.productType == 7 && !limitDoing(p)) return market;
        return dec(s.price);
    }

    private Item line(Sku s, int num, String remarks, User u) {
        Product p = skuProduct.get(s.id);
        Item it = new Item();
        it.productId = p.id;
        it.productSkuId = s.id;
        it.name = p.name;
        it.subName = remarks == null || remarks.isEmpty() ? s.spec : s.spec + "，" + remarks;
        it.image = p.image;
        it.price = m(unitPrice(p, s, u));
        it.marketPrice = s.marketPrice != null ? s.marketPrice : p.marketPrice;
        it.specRemarks = remarks == null ? "" : remarks;
        it.businessType = p.businessType;
        it.productType = p.productType;
        it.stock = s.stock;
        it.num = num;
        return it;
    }

    private List<Item> cartList(User u) {
        for (Item it : u.cart) {
            Sku s = skus.get(it.productSkuId);
            it.stock = s.stock;
            it.price = m(unitPrice(skuProduct.get(s.id), s, u));
        }
        return u.cart;
    }

    private Item cartLine(User u, String id) {
        return u.cart.stream().filter(c -> c.id.equals(id)).findFirst().orElseThrow(() -> fail("购物车商品不存在"));
    }

    private Object cartAdd(Req r) {
        User u = r.u();
        Sku s = sku(r.need("productSkuId", "请选择商品"));
        int num = Math.max(1, r.i("num", 1));
        String remarks = r.s("specRemarks") == null ? "" : r.s("specRemarks");
        Product p = skuProduct.get(s.id);
        if (p.productType == 6) throw fail("砍价商品请发起砍价");
        Item it = u.cart.stream().filter(c -> c.productSkuId.equals(s.id) && c.specRemarks.equals(remarks)).findFirst().orElse(null);
        int total = num + (it == null ? 0 : it.num);
        if (total > s.stock) throw fail("库存不足，最多可购买" + s.stock + "件");
        if (it == null) {
            it = line(s, 0, remarks, u);
            it.id = id();
            u.cart.add(it);
        }
        it.num = total;
        it.stock = s.stock;
        return it;
    }

    private Object cartReduce(Req r) {
        User u = r.u();
        Item it = cartLine(u, r.need("id", "购物车商品不存在"));
        it.num -= Math.max(1, r.i("num", 1));
        if (it.num <= 0) u.cart.remove(it);
        return it;
    }

    private Object cartDelete(Req r) {
        User u = r.u();
        List<String> ids = r.list("idsStr");
        if (ids.isEmpty()) throw fail("请选择商品");
        for (String id : ids) u.cart.remove(cartLine(u, id));
        return "删除成功";
    }

    // ------------------------------------------------------------------ orders

    private Order newOrder(User u, List<Item> lines, Bargain b) {
        if (lines.isEmpty()) throw fail("请选择商品");
        if (lines.stream().map(i -> i.businessType).distinct().count() > 1) throw fail("零售商品和采购商品请分开下单");
        Map<String, Integer> need = new HashMap<>();
        for (Item it : lines) {
            Product p = products.get(it.productId);
            if (p.status != 1) throw fail(it.name + "已下架");
            if (p.productType == 4 && u.newcomerFlag != 1) throw fail("您已经购买过新人商品");
            if (need.merge(it.productSkuId, it.num, Integer::sum) > skus.get(it.productSkuId).stock) throw fail(it.name + "库存不足");
        }
        Order o = new Order();
        o.id = id();
        o.no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id.substring(o.id.length() - 4);
        o.user = u;
        o.createTime = now();
        o.status = 10;
        o.subStatus = 10;
        o.expireTimestamp = nowSec() + cfg("orderExpireMinutes", 15) * 60L;
        o.products = lines;
        o.canUseCoupon = b == null;
        o.deliveryTime = "立即送达";
        o.businessType = lines.get(0).businessType;
        o.bargainId = b == null ? null : b.id;
        int n = 0;
        for (Item it : lines) {
            it.id = id();
            it.orderSkuId = it.id;
            it.refundStatus = 0;
            n += it.num;
            skus.get(it.productSkuId).stock -= it.num;
        }
        o.totalProductNum = String.valueOf(n);
        Address a = defaultAddress(u);
        if (a != null) setAddress(o, a);
        price(o);
        u.orders.add(0, o);
        orders.put(o.id, o);
        orderByNo.put(o.no, o);
        notice(u, "订单已提交", "订单" + o.no + "已提交，请在" + cfg("orderExpireMinutes", 15) + "分钟内完成支付");
        return o;
    }

    /** Sums the order: items, spend-and-save, delivery fee, coupon, pay amount and each line's refundable share. */
    private void price(Order o) {
        BigDecimal sku = BigDecimal.ZERO, reduce = BigDecimal.ZERO;
        Map<String, BigDecimal> byRule = new HashMap<>();
        Map<String, JsonObject> rules = new HashMap<>();
        for (Item it : o.products) {
            BigDecimal t = dec(it.price).multiply(BigDecimal.valueOf(it.num));
            it.totalAmount = m(t);
            sku = sku.add(t);
            JsonObject rule = products.get(it.productId).discountReduceVo;
            if (it.productType == 3 && rule != null) {
                byRule.merge(js(rule, "id"), t, BigDecimal::add);
                rules.put(js(rule, "id"), rule);
            }
        }
        for (Map.Entry<String, BigDecimal> e : byRule.entrySet()) {
            JsonObject rule = rules.get(e.getKey());
            if (e.getValue().compareTo(dec(js(rule, "skuAmount"))) >= 0) reduce = reduce.add(dec(js(rule, "reduceAmount")));
        }
        BigDecimal fee = dec(js(seed.config, "deliveryFee")), free = dec(js(seed.config, "freeDeliveryAmount")), feePay = fee;
        o.deliveryReduceName = null;
        o.memberFreeDelivery = false;
        if (sku.compareTo(free) >= 0) {
            feePay = BigDecimal.ZERO;
            o.deliveryReduceName = "满" + free.stripTrailingZeros().toPlainString() + "元免配送费";
        } else if (o.user.memberFlag == 1 && surplusNum(o.user, o) > 0) {
            feePay = BigDecimal.ZERO;
            o.deliveryReduceName = "会员免配送费";
            o.memberFreeDelivery = true;
        }
        BigDecimal coupon = BigDecimal.ZERO;
        Coupon c = o.couponUserId == null ? null : userCoupon(o.user, o.couponUserId);
        if (c != null && usable(c, o, sku)) {
            coupon = dec(c.couponPrice).min(sku.subtract(reduce));
        } else if (c != null) {
            release(c);
            o.couponUserId = null;
        }
        BigDecimal goods = sku.subtract(reduce).subtract(coupon).max(BigDecimal.ZERO);
        BigDecimal pay = goods.add(feePay).max(new BigDecimal("0.01"));
        o.skuAmount = m(sku);
        o.discountReduceAmount = m(reduce);
        o.couponAmount = m(coupon);
        o.deliveryAmount = m(fee);
        o.deliveryPayAmount = m(feePay);
        o.payAmount = m(pay);
        BigDecimal skuTotal = sku;
        o.hasCoupons = o.canUseCoupon && coupons(o.user).stream().anyMatch(x -> usable(x, o, skuTotal));
        for (Item it : o.products) {
            it.amount = sku.signum() == 0 ? "0.00" : m(dec(it.totalAmount).multiply(goods).divide(sku, 4, RoundingMode.HALF_UP));
        }
    }

    private void setAddress(Order o, Address a) {
        o.receiverAddressId = a.id;
        o.receiverName = a.consignee;
        o.receiverPhone = a.phone;
        o.receiverAddress = a.detailAddress;
        o.receiverLongitude = a.longitude;
        o.receiverLatitude = a.latitude;
    }

    private Object orderFromCart(Req r) {
        User u = r.u();
        List<String> ids = r.list("cartIds");
        List<Item> cart = new ArrayList<>();
        for (String id : ids) cart.add(cartLine(u, id));
        List<Item> lines = new ArrayList<>();
        for (Item c : cart) lines.add(line(skus.get(c.productSkuId), c.num, c.specRemarks, u));
        Order o = newOrder(u, lines, null);
        u.cart.removeAll(cart);
        return o;
    }

    private Object orderBuy(Req r) {
        User u = r.u();
        Sku s = sku(r.need("productSkuId", "请选择商品"));
        if (skuProduct.get(s.id).productType == 6) throw fail("砍价商品请发起砍价");
        return newOrder(u, new ArrayList<>(List.of(line(s, Math.max(1, r.i("num", 1)), r.s("specRemarks"), u))), null);
    }

    private Object orderFromBargain(Req r) {
        User u = r.u();
        Bargain b = bargain(r.s("id"));
        if (b.user != u) throw fail("砍价记录不存在");
        if (b.status != 1) throw fail("砍价尚未成功，暂不能购买");
        if (b.orderId != null) {
            Order old = orders.get(b.orderId);
            if (old != null && old.status == 10 && !expired(old)) return old;
            if (old != null && old.status != 40) throw fail("该砍价商品已购买");
        }
        Item it = line(skus.get(b.skuId), 1, b.specRemarks, u);
        it.price = m(dec(b.productSkuPrice).subtract(dec(b.bargainAmount)).max(new BigDecimal("0.01")));
        Order o = newOrder(u, new ArrayList<>(List.of(it)), b);
        b.orderId = o.id;
        return o;
    }

    private boolean expired(Order o) {
        if (o.status == 10 && nowSec() > o.expireTimestamp) cancelOrder(o, "超时未支付，订单已自动取消", null);
        return o.status != 10;
    }

    private List<Order> sweep(User u) {
        for (Order o : u.orders) expired(o);
        return u.orders;
    }

    private Order order(User u, String id) {
        sweep(u);
        Order o = id == null ? null : orders.get(id);
        if (o == null || o.user != u) throw fail("订单不存在");
        return o;
    }

    private boolean changeable(Order o) {
        return o.status == 10 || (o.status == 20 && o.pickStatus == 0 && o.subStatus == 20);
    }

    private Object orderList(Req r) {
        User u = r.u();
        int status = r.i("status", -1);
        String search = r.s("searchValue");
        return page(r, sweep(u).stream().filter(o -> (status == -1 || o.status == status)
                && (search == null || o.no.contains(search) || o.products.stream().anyMatch(i -> has(i.name, search))))
                .map(this::withDelivery).collect(Collectors.toList()));
    }

    private Order withDelivery(Order o) {
        o.deliveryInfo = o.status == 20 ? deliveryInfo(o) : null;
        return o;
    }

    private Object orderDetail(Req r) {
        return withDelivery(order(r.u(), r.s("id")));
    }

    private Object ordersWhere(Req r, Predicate<Order> f) {
        return sweep(r.u()).stream().filter(f).collect(Collectors.toList());
    }

    private void cancelOrder(Order o, String reason, String remark) {
        boolean paid = o.status == 20;
        o.prevStatus = o.status;
        o.status = 40;
        o.subStatus = 40;
        o.cancelReason = reason;
        o.cancelRemark = remark;
        for (Item it : o.products) skus.get(it.productSkuId).stock += it.num;
        if (o.couponUserId != null) release(userCoupon(o.user, o.couponUserId));
        if (o.bargainId != null) bargains.get(o.bargainId).buyFlag = 0;
        notice(o.user, "订单已取消", "订单" + o.no + "已取消" + (paid ? "，支付金额" + o.payAmount + "元将原路退回" : ""));
    }

    private Object cancel(Req r) {
        Order o = order(r.u(), r.s("id"));
        if (!changeable(o)) throw fail("当前订单状态不可取消");
        cancelOrder(o, r.need("reason", "请选择取消原因"), r.s("remark"));
        return null;
    }

    private Object deleteOrder(Req r) {
        User u = r.u();
        Order o = order(u, r.s("id"));
        if (o.status != 40) throw fail("只能删除已取消的订单");
        u.orders.remove(o);
        orders.remove(o.id);
        orderByNo.remove(o.no);
        return null;
    }

    private Object urge(Req r) {
        Order o = order(r.u(), r.s("id"));
        if (o.status != 20) throw fail("当前订单无法催单");
        o.urgeCount++;
        notice(o.user, "催单成功", "已为您催促商家尽快配送订单" + o.no);
        return withDelivery(o);
    }

    private Order changeableOrder(Req r) {
        Order o = order(r.u(), r.s("id"));
        if (!changeable(o)) throw fail("订单已开始配送，无法修改");
        return o;
    }

    private Object orderAddress(Req r) {
        Order o = changeableOrder(r);
        setAddress(o, address(o.user, r.need("addressId", "请选择地址")));
        return null;
    }

    private Object orderRemark(Req r) {
        Order o = changeableOrder(r);
        String remark = r.s("remark");
        if (remark != null && remark.length() > 50) throw fail("备注最多50个字");
        o.receiverRemark = remark;
        return null;
    }

    private Object orderDeliveryTime(Req r) {
        Order o = changeableOrder(r);
        String t = r.s("deliveryTime");
        boolean valid = t == null || deliveryTimes().stream().anyMatch(d -> d.getAsJsonArray("deliveryTimes").asList().stream()
                .anyMatch(x -> t.equals(js(x.getAsJsonObject(), "deliveryTime"))));
        if (!valid) throw fail("请选择有效的送达时间");
        o.deliveryTime = t == null ? "立即送达" : t;
        return null;
    }

    private List<JsonObject> deliveryTimes() {
        List<JsonObject> out = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        String[] week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        int open = cfg("deliveryOpenHour", 8), close = cfg("deliveryCloseHour", 21);
        for (int day = 0; day < 2; day++) {
            LocalDate d = now.toLocalDate().plusDays(day);
            JsonArray slots = new JsonArray();
            if (day == 0 && now.getHour() >= open && now.getHour() < close) slots.add(slot("", "立即送达"));
            for (int h = open; h < close; h++) {
                if (day == 0 && h <= now.getHour()) continue;
                String show = String.format("%02d:00-%02d:00", h, h + 1);
                slots.add(slot(d.format(DAY) + " " + show, show));
            }
            if (slots.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("dateName", (day == 0 ? "今天" : "明天") + "(" + week[d.getDayOfWeek().getValue() - 1] + ")");
            o.add("deliveryTimes", slots);
            out.add(o);
        }
        return out;
    }

    private static JsonObject slot(String time, String show) {
        JsonObject o = new JsonObject();
        o.addProperty("deliveryTime", time);
        o.addProperty("showTime", show);
        return o;
    }

    private Object orderCoupon(Req r) {
        Order o = order(r.u(), r.s("id"));
        if (o.status != 10 || !o.canUseCoupon) throw fail("该订单不能使用优惠券");
        if (o.couponUserId != null) release(userCoupon(o.user, o.couponUserId));
        o.couponUserId = null;
        String cid = r.s("couponUserId");
        if (cid != null) {
            Coupon c = userCoupon(o.user, cid);
            if (c == null || !usable(c, o, dec(o.skuAmount))) throw fail("该优惠券不可用");
            c.queryFlag = 1;
            c.orderId = o.id;
            o.couponUserId = cid;
        }
        price(o);
        return o;
    }

    private JsonObject store(Order o) {
        JsonObject best = seed.stores.get(0);
        double lat = dec(o.receiverLatitude).doubleValue(), lng = dec(o.receiverLongitude).doubleValue();
        for (JsonObject s : seed.stores) {
            if (km(lat, lng, dec(js(s, "latitude")).doubleValue(), dec(js(s, "longitude")).doubleValue())
                    < km(lat, lng, dec(js(best, "latitude")).doubleValue(), dec(js(best, "longitude")).doubleValue())) best = s;
        }
        return best;
    }

    /** Where the order is: at the shop while it is picked (type 0/1), on the way with the rider (type 2). */
    private JsonObject deliveryInfo(Order o) {
        JsonObject s = store(o), d = new JsonObject();
        double sLat = dec(js(s, "latitude")).doubleValue(), sLng = dec(js(s, "longitude")).doubleValue();
        double rLat = o.receiverLatitude == null ? sLat : dec(o.receiverLatitude).doubleValue();
        double rLng = o.receiverLongitude == null ? sLng : dec(o.receiverLongitude).doubleValue();
        int type = o.subStatus == 22 ? 2 : o.subStatus == 21 ? 1 : 0;
        double lat = type > 0 ? (sLat + rLat) / 2 : sLat, lng = type > 0 ? (sLng + rLng) / 2 : sLng;
        double dist = type == 1 ? km(lat, lng, sLat, sLng) : km(lat, lng, rLat, rLng);
        d.addProperty("id", o.id);
        d.addProperty("type", type);
        d.addProperty("latitude", String.format(Locale.ROOT, "%.6f", lat));
        d.addProperty("longitude", String.format(Locale.ROOT, "%.6f", lng));
        d.addProperty("distance", String.format(Locale.ROOT, "%.1fkm", dist));
        d.addProperty("duration", "约" + Math.max(5, Math.round(dist * 4)) + "分钟");
        d.addProperty("pic", js(seed.config, "riderAvatar"));
        return d;
    }

    private Object delivery(Req r) {
        User u = r.u();
        Order o = r.s("id") != null ? order(u, r.s("id")) : sweep(u).stream().filter(x -> x.status == 20).findFirst().orElse(null);
        return o == null || o.status != 20 ? null : deliveryInfo(o);
    }

    // ------------------------------------------------------------------ payment

    private JsonObject payMessage(String no, String amount, String channel) {
        JsonObject o = new JsonObject();
        String nonce = Long.toHexString(rnd.nextLong()), ts = String.valueOf(nowSec());
        if ("ALIPAY_APP".equals(channel)) {
            // The order string is simplified. out_trade_no and total_amount sit at the top level,
            // the timestamp is in epoch seconds and the sign is an MD5 of three values. Alipay's
            // app-payment string puts these inside biz_content, uses a formatted timestamp and
            // carries method, charset, sign_type and an RSA signature.
            o.addProperty("orderStr", "app_id=" + js(seed.config, "alipayAppId") + "&out_trade_no=" + no + "&total_amount=" + amount
                    + "&timestamp=" + ts + "&sign=" + md5(no + amount + ts));
        } else {
            String appId = js(seed.config, "wxAppId"), partner = js(seed.config, "wxPartnerId"), prepay = "wx" + no;
            o.addProperty("appId", appId);
            o.addProperty("partnerid", partner);
            o.addProperty("prepayid", prepay);
            o.addProperty("packageName", "Sign=WXPay");
            o.addProperty("noncestr", nonce);
            o.addProperty("timestamp", ts);
            // The fields are joined in ascending key order, as WeChat Pay's MD5 signing does. That
            // scheme appends the merchant key before hashing, and this one does not. The prepayid
            // here is also made from the order number instead of coming from WeChat's
            // unified-order call.
            o.addProperty("sign", md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner
                    + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase());
        }
        return o;
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object submitProductOrder(Req r) {
        User u = r.u();
        Order o = orderByNo.get(r.s("no"));
        if (o == null || o.user != u) throw fail("订单不存在");
        if (expired(o)) throw fail(o.status == 40 ? "订单已失效，请重新下单" : "订单已支付");
        if (o.receiverAddressId == null) throw fail("请选择收货地址");
        return payMessage(o.no, o.payAmount, r.s("channel"));
    }

    private Object submitPayOrder(Req r, int payType) {
        PayOrder po = payByNo.get(r.s("no"));
        if (po == null || po.user != r.u() || po.payType != payType) throw fail("订单不存在");
        if (po.paid) throw fail("订单已支付");
        if (nowSec() > po.expireTimestamp) throw fail("订单已失效，请重新下单");
        return payMessage(po.no, po.payAmount, r.s("channel"));
    }

    private Object payCallback(Req r) {
        String no = r.need("no", "订单不存在");
        if (!orderByNo.containsKey(no) && !payByNo.containsKey(no)) throw fail("订单不存在");
        return "SUCCESS".equals(r.s("outTradeStatus")) && paid(no) ? "success" : "fail";
    }

    /** The payment gateway's confirmation: marks the order with this number paid. */
    boolean paid(String no) {
        Order o = orderByNo.get(no);
        if (o != null) {
            if (expired(o)) return false;
            User u = o.user;
            o.status = 20;
            o.subStatus = 20;
            o.pickStatus = 0;
            JsonObject s = store(o), picker = new JsonObject();
            picker.addProperty("pic", js(s, "pic"));
            picker.addProperty("latitude", js(s, "latitude"));
            picker.addProperty("longitude", js(s, "longitude"));
            o.pickerInfo = picker;
            u.newcomerFlag = 0;
            u.orderCount++;
            u.totalOrderAmount += dec(o.payAmount).intValue();
            for (Item it : o.products) products.get(it.productId).sales += it.num;
            if (o.bargainId != null) bargains.get(o.bargainId).buyFlag = 1;
            int pts = dec(o.payAmount).intValue();
            if (pts > 0) addPoints(u, pts, "order", "购物奖励", o.id);
            notice(u, "支付成功", "订单" + o.no + "支付成功，商家正在为您备货");
            return true;
        }
        PayOrder po = payByNo.get(no);
        if (po == null || po.paid || nowSec() > po.expireTimestamp) return false;
        po.paid = true;
        if (po.payType == 0) {
            JsonObject card = find(seed.vipCards, po.refId, "会员卡不存在");
            User u = po.user;
            LocalDate from = u.memberFlag == 1 && u.memberExpireDate != null ? LocalDate.parse(u.memberExpireDate) : LocalDate.now();
            u.memberFlag = 1;
            u.memberExpireDate = from.plusDays(Integer.parseInt(js(card, "validDays"))).format(DAY);
            notice(u, "开通会员成功", "您已成功开通" + js(card, "name") + "，有效期至" + u.memberExpireDate);
        } else {
            Coupon t = template(po.refId);
            for (int i = 0; i < Integer.parseInt(t.gainLimit); i++) {
                grant(po.user, t).title = "满" + t.minAmount + "减" + t.couponPrice;
            }
            notice(po.user, "优惠券到账", t.gainLimit + "张" + t.title + "已放入您的账户");
        }
        return true;
    }

    private PayOrder payOrder(User u, String refId, String amount, int payType) {
        PayOrder po = new PayOrder();
        po.id = id();
        po.no = (payType == 0 ? "VIP" : "CP") + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + po.id.substring(po.id.length() - 4);
        po.payAmount = amount;
        po.payType = payType;
        po.expireTimestamp = nowSec() + cfg("orderExpireMinutes", 15) * 60L;
        po.user = u;
        po.refId = refId;
        payByNo.put(po.no, po);
        return po;
    }

    private Object memberOrder(Req r) {
        JsonObject card = find(seed.vipCards, r.s("id"), "会员卡不存在");
        return payOrder(r.u(), js(card, "id"), js(card, "price"), 0);
    }

    private Object couponOrder(Req r) {
        Coupon t = template(r.s("id"));
        if (t.listType != 3) throw fail("该优惠券不可购买");
        return payOrder(r.u(), t.id, t.buyPrice, 2);
    }

    private int surplusNum(User u, Order except) {
        if (u.memberFlag != 1) return 0;
        String month = LocalDate.now().format(DAY).substring(0, 7);
        long used = u.orders.stream().filter(o -> o != except && o.memberFreeDelivery && o.status != 40 && o.createTime.startsWith(month)).count();
        return (int) Math.max(0, cfg("vipFreeDeliveryNum", 4) - used);
    }

    private Object surplus(User u) {
        refresh(u);
        JsonObject o = new JsonObject();
        o.addProperty("totalNum", String.valueOf(u.memberFlag == 1 ? cfg("vipFreeDeliveryNum", 4) : 0));
        o.addProperty("surplusNum", String.valueOf(surplusNum(u, null)));
        return o;
    }

    // ------------------------------------------------------------------ after-sales, comments

    private Object refundOrder(Req r) {
        Order o = order(r.u(), r.s("id"));
        if (o.status != 20 && o.status != 30) throw fail("当前订单不可申请售后");
        RefundInfo ri = new RefundInfo();
        ri.refundStatus = 51;
        ri.refundReason = r.need("reason", "请选择售后原因");
        ri.refundRemark = r.s("remark");
        ri.refundPicUrl = r.list("picUrls");
        ri.refundAmount = o.payAmount;
        ri.refundExpireTimestamp = nowSec() + cfg("refundAuditHours", 48) * 3600L;
        ri.optTime = now();
        o.refundInfo = ri;
        o.prevStatus = o.status;
        o.status = 50;
        notice(o.user, "售后申请已提交", "订单" + o.no + "的售后申请已提交，请等待审核");
        return "提交成功";
    }

    private Object cancelRefundOrder(Req r) {
        Order o = order(r.u(), r.s("id"));
        if (o.status != 50) throw fail("该订单没有进行中的售后");
        o.status = o.prevStatus;
        o.refundInfo = null;
        return null;
    }

    private Object refundSkus(Req r) {
        User u = r.u();
        List<String> ids = r.list("orderSkuIds");
        if (ids.isEmpty()) throw fail("请选择商品");
        String reason = r.need("reason", "请选择退款原因");
        for (String id : ids) {
            Order o = sweep(u).stream().filter(x -> x.products.stream().anyMatch(i -> id.equals(i.orderSkuId))).findFirst().orElseThrow(() -> fail("订单商品不存在"));
            Item it = o.products.stream().filter(i -> id.equals(i.orderSkuId)).findFirst().get();
            if (o.status != 20 && o.status != 30) throw fail("当前订单不可退款");
            if (it.refundStatus != 0) throw fail(it.name + "已申请退款");
            SkuRefund f = new SkuRefund();
            f.id = id();
            f.orderSkuId = id;
            f.orderId = o.id;
            f.orderNo = o.no;
            f.refundNo = "RF" + f.id;
            f.refundAmount = it.amount;
            f.refundReason = reason;
            f.refundRemark = r.s("remark");
            f.refundPicUrls = r.list("picUrls");
            f.status = 51;
            f.createTime = f.optTime = now();
            f.refundExpireTime = LocalDateTime.now().plusHours(cfg("refundAuditHours", 48)).format(DT);
            u.skuRefunds.put(id, f);
            it.refundStatus = 51;
        }
        notice(u, "退款申请已提交", "您的退款申请已提交，请等待审核");
        return "提交成功";
    }

    private SkuRefund skuRefund(User u, String orderSkuId) {
        SkuRefund f = u.skuRefunds.get(orderSkuId);
        if (f == null) throw fail("退款记录不存在");
        return f;
    }

    private Object cancelSkuRefund(Req r) {
        User u = r.u();
        SkuRefund f = skuRefund(u, r.need("id", "退款记录不存在"));
        if (f.status != 51 && f.status != 52) throw fail("当前退款不可取消");
        u.skuRefunds.remove(f.orderSkuId);
        orders.get(f.orderId).products.stream().filter(i -> i.orderSkuId.equals(f.orderSkuId)).forEach(i -> i.refundStatus = 0);
        return null;
    }

    private Object commentOrder(Req r) {
        User u = r.u();
        Order o = order(u, r.s("orderId"));
        if (o.status != 30 || o.commentFlag == 1) throw fail("该订单不可评价");
        JsonElement list = r.el("productComments");
        if (list == null || !list.isJsonArray()) throw fail("请对商品进行评价");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject(), c = new JsonObject();
            int score = dec(js(in, "score")).intValue();
            if (score < 1 || score > 5) throw fail("请对商品进行评价");
            c.addProperty("id", id());
            c.addProperty("productId", js(in, "productId"));
            c.addProperty("nickName", u.nickname);
            c.addProperty("userAvatarUrl", u.avatar);
            c.addProperty("content", js(in, "content"));
            c.addProperty("score", score);
            c.add("imgUrls", in.has("imgUrls") ? in.get("imgUrls") : new JsonArray());
            c.add("labels", in.has("labels") ? in.get("labels") : new JsonArray());
            c.addProperty("commentTime", now());
            comments.add(c);
        }
        o.commentFlag = 1;
        return null;
    }

    // ------------------------------------------------------------------ coupons

    private Coupon template(String id) {
        return seed.coupons.stream().filter(c -> c.id.equals(id)).findFirst().orElseThrow(() -> fail("优惠券不存在"));
    }

    private Coupon userCoupon(User u, String id) {
        return u.coupons.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    private Coupon grant(User u, Coupon t) {
        Coupon c = copy(t);
        c.id = id();
        c.templateId = t.id;
        c.queryFlag = 0;
        c.receiveFlag = 1;
        c.endMillis = System.currentTimeMillis() + t.validDays * 86_400_000L;
        c.couponEndTime = LocalDate.now().plusDays(t.validDays).format(DAY);
        u.coupons.add(c);
        return c;
    }

    private void release(Coupon c) {
        if (c != null && c.orderId != null) {
            c.queryFlag = 0;
            c.orderId = null;
        }
    }

    private List<Coupon> coupons(User u) {
        for (Coupon c : u.coupons) if (c.queryFlag == 0 && c.endMillis < System.currentTimeMillis()) c.queryFlag = 2;
        return u.coupons;
    }

    private boolean usable(Coupon c, Order o, BigDecimal skuAmount) {
        boolean free = c.queryFlag == 0 || (c.queryFlag == 1 && o.id.equals(c.orderId));
        return free && c.endMillis >= System.currentTimeMillis() && dec(c.minAmount).compareTo(skuAmount) <= 0
                && ("0".equals(c.type) || o.products.stream().anyMatch(i -> String.valueOf(i.productType).equals(c.type)));
    }

    private List<Coupon> templates(int listType, User u) {
        List<Coupon> out = new ArrayList<>();
        for (Coupon t : seed.coupons) {
            if (t.listType != listType) continue;
            Coupon v = copy(t);
            v.couponEndTime = LocalDate.now().plusDays(t.validDays).format(DAY);
            v.receiveFlag = u != null && u.coupons.stream().anyMatch(c -> t.id.equals(c.templateId)) ? 1 : 0;
            out.add(v);
        }
        return out;
    }

    private Object couponCenter(Req r) {
        return page(r, templates(r.i("type", 1), r.user));
    }

    private Object claimCoupon(Req r) {
        User u = r.u();
        Coupon t = template(r.s("couponId"));
        if (t.listType != 1 && t.listType != 2) throw fail("该优惠券不可领取");
        if (u.coupons.stream().anyMatch(c -> t.id.equals(c.templateId))) throw fail("您已领取过该优惠券");
        int cost = dec(t.integral).intValue();
        if (cost > dec(u.integral).intValue()) throw fail("积分不足");
        if (cost > 0) addPoints(u, -cost, "exchange", "积分兑换" + t.title, t.id);
        grant(u, t);
        return null;
    }

    private Object myCoupons(Req r) {
        int flag = r.i("queryFlag", 0);
        return page(r, coupons(r.u()).stream().filter(c -> c.queryFlag == flag).collect(Collectors.toList()));
    }

    private Object orderUsable(Req r) {
        Order o = order(r.u(), r.s("orderId"));
        if (o.status != 10 || !o.canUseCoupon) return List.of();
        BigDecimal sku = dec(o.skuAmount);
        return page(r, coupons(o.user).stream().filter(c -> usable(c, o, sku)).collect(Collectors.toList()));
    }

    private Object newcomerCoupon(Req r) {
        int way = r.i("contributeWay", 5);
        if (r.user == null || r.user.newcomerFlag != 1) return null;
        return seed.coupons.stream().filter(c -> c.contributeWay == way).findFirst().orElse(null);
    }

    // ------------------------------------------------------------------ sign-in, points

    private void addPoints(User u, int delta, String source, String title, String objectId) {
        u.integral = String.valueOf(dec(u.integral).intValue() + delta);
        Point p = new Point();
        p.id = id();
        p.userId = u.uid;
        p.pointsEarned = (delta > 0 ? "+" : "") + delta;
        p.pointsBalance = u.integral;
        p.source = source;
        p.title = title;
        p.createTime = now();
        p.objectId = objectId;
        p.nickName = u.nickname;
        u.points.add(0, p);
    }

    private SignIn signedOn(User u, LocalDate d) {
        String day = d.format(DAY);
        return u.signIns.stream().filter(s -> s.day.equals(day)).findFirst().orElse(null);
    }

    private int signPoints(int streak) {
        List<String> pts = jl(seed.config, "signPoints");
        return Integer.parseInt(pts.get(Math.min(streak, pts.size()) - 1));
    }

    private Object signIn(User u) {
        LocalDate today = LocalDate.now();
        if (signedOn(u, today) != null) throw fail("今日已签到");
        SignIn y = signedOn(u, today.minusDays(1)), s = new SignIn();
        s.id = id();
        s.userId = u.uid;
        s.nickName = u.nickname;
        s.day = today.format(DAY);
        s.nonStopDays = y == null ? 1 : y.nonStopDays + 1;
        s.pointsEarned = String.valueOf(signPoints(s.nonStopDays));
        u.signIns.add(0, s);
        addPoints(u, signPoints(s.nonStopDays), "sign", "每日签到", s.id);
        return s.pointsEarned;
    }

    private Object signWeek(User u) {
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
        SignIn t = signedOn(u, today), y = signedOn(u, today.minusDays(1));
        int streak = t != null ? t.nonStopDays : y != null ? y.nonStopDays : 0;
        List<SignIn> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            SignIn s = signedOn(u, d);
            if (s == null) {
                s = new SignIn();
                s.day = d.format(DAY);
                int ahead = (int) (d.toEpochDay() - today.toEpochDay());
                s.pointsEarned = String.valueOf(ahead < 0 ? signPoints(1) : signPoints(streak + ahead + (t == null ? 1 : 0)));
            }
            week.add(s);
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalPoint", u.integral);
        o.addProperty("toDaySignin", t != null);
        o.addProperty("nonStopSign", streak);
        o.add("signRecordVoList", gson.toJsonTree(week));
        return o;
    }

    private Object pointList(Req r) {
        String month = r.s("queryMonthDate");
        return page(r, r.u().points.stream().filter(p -> month == null || p.createTime.startsWith(month)).collect(Collectors.toList()));
    }

    // ------------------------------------------------------------------ bargains

    private Bargain bargain(String id) {
        Bargain b = id == null ? null : bargains.get(id);
        if (b == null) throw fail("砍价记录不存在");
        if (b.status == 0 && nowSec() > b.finishTimestamp) b.status = 2;
        return b;
    }

    private Object startBargain(Req r) {
        User u = r.u();
        Sku s = sku(r.need("productSkuId", "请选择商品"));
        Product p = skuProduct.get(s.id);
        if (p.productType != 6) throw fail("该商品不支持砍价");
        if (s.stock <= 0) throw fail("商品库存不足");
        String remarks = r.s("specRemarks") == null ? "" : r.s("specRemarks");
        for (Bargain b : bargains.values()) {
            if (b.user == u && b.skuId.equals(s.id) && bargain(b.id).status == 0) return b.id;
        }
        Bargain b = new Bargain();
        b.id = id();
        b.user = u;
        b.skuId = s.id;
        b.productId = p.id;
        b.specRemarks = remarks;
        b.productSkuImage = p.image;
        b.productSkuName = s.name;
        b.productSkuPrice = s.price;
        b.productSkuMarketPrice = s.marketPrice != null ? s.marketPrice : p.marketPrice;
        b.amount = m(dec(s.price).subtract(dec(p.bargainPrice)));
        b.bargainAmount = "0.00";
        b.num = Math.max(1, p.bargainNum);
        b.finishTimestamp = nowSec() + cfg("bargainHours", 24) * 3600L;
        b.shareUrl = base + "h5/bargain?id=" + b.id;
        b.shareTitle = "我正在砍价" + p.name + "，快来帮我砍一刀";
        b.shareImage = p.image;
        b.shareContent = "最低可砍至" + p.bargainPrice + "元";
        bargains.put(b.id, b);
        return b.id;
    }

    private Object helpBargain(Req r) {
        User u = r.u();
        Bargain b = bargain(r.s("id"));
        if (b.user == u) throw fail("不能给自己砍价哦");
        if (b.status != 0) throw fail(b.status == 1 ? "该砍价已完成" : "该砍价已失效");
        if (!b.helpers.add(u.uid)) throw fail("您已经帮TA砍过了");
        BigDecimal left = dec(b.amount).subtract(dec(b.bargainAmount));
        int remain = b.num - b.currNum;
        BigDecimal cut = remain <= 1 ? left : left.divide(BigDecimal.valueOf(remain), 2, RoundingMode.DOWN)
                .multiply(new BigDecimal("1.2")).setScale(2, RoundingMode.DOWN).min(left);
        b.currNum++;
        b.bargainAmount = m(dec(b.bargainAmount).add(cut));
        if (b.currNum >= b.num) {
            b.status = 1;
            notice(b.user, "砍价成功", b.productSkuName + "已砍价成功，快去下单吧");
        }
        BargainHelp h = new BargainHelp();
        h.userAvatar = u.avatar;
        h.userNickname = u.nickname;
        h.bargainAmount = m(cut);
        b.bargainRecordVos.add(0, h);
        return m(cut);
    }

    private Object myBargains(Req r) {
        User u = r.u();
        int status = r.i("status", -1);
        List<Bargain> list = new ArrayList<>();
        for (Bargain b : bargains.values()) if (b.user == u && (status == -1 || bargain(b.id).status == status)) list.add(0, b);
        return page(r, list);
    }

    // ------------------------------------------------------------------ applications

    private Object apply(Req r, String kind, String k1, String m1, String k2, String m2) {
        User u = r.u();
        r.need(k1, m1);
        r.need(k2, m2);
        JsonObject o = bodyObj(r);
        o.addProperty("id", id());
        o.addProperty("userId", u.uid);
        o.addProperty("createTime", now());
        u.applications.computeIfAbsent(kind, k -> new ArrayList<>()).add(o);
        return "提交成功";
    }

    private static JsonObject bodyObj(Req r) {
        JsonObject o = r.body != null && r.body.isJsonObject() ? r.body.getAsJsonObject().deepCopy() : new JsonObject();
        r.q.forEach(o::addProperty);
        return o;
    }

    private Object enterprise(Req r) {
        User u = r.u();
        String phone = r.need("contactPhone", "请填写联系电话");
        for (String[] f : new String[][]{{"contactName", "请填写联系人"}, {"enterpriseName", "请填写门店名称"},
                {"idCardFront", "请上传身份证正面"}, {"idCardBack", "请上传身份证反面"}, {"businessLicense", "请上传营业执照"}}) r.need(f[0], f[1]);
        checkSms(phone, r.s("contactPhoneCode"));
        JsonObject o = bodyObj(r);
        o.remove("contactPhoneCode");
        o.addProperty("id", id());
        o.addProperty("userId", u.uid);
        o.addProperty("userName", u.nickname);
        o.addProperty("auditStatus", 0);
        u.applications.put("enterprise", new ArrayList<>(List.of(o)));
        return "提交成功";
    }

    String applications(String phone, String kind) {
        return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst()
                .map(u -> gson.toJson(u.applications.getOrDefault(kind, List.of()))).orElse("[]");
    }

    private Object applyJob(Req r) {
        find(seed.jobs, r.s("jobId"), "职位不存在");
        return apply(r, "job", "realName", "请填写姓名", "phone", "请填写手机号");
    }

    // ------------------------------------------------------------------ messages, chat

    void notice(User u, String title, String content) {
        Message m = new Message();
        m.id = id();
        m.title = title;
        m.content = content;
        m.notifyTime = now();
        u.notices.add(0, m);
    }

    private List<Message> notices(User u) {
        return u.notices;
    }

    private List<Message> systemMessages(User u) {
        List<Message> out = new ArrayList<>();
        for (JsonObject o : seed.messages) {
            Message m = gson.fromJson(o, Message.class);
            m.readFlag = u.readSystem.contains(m.id) ? 1 : 0;
            out.add(m);
        }
        return out;
    }

    private Object readNotices(Req r) {
        String id = r.s("id");
        r.u().notices.stream().filter(m -> id == null || m.id.equals(id)).forEach(m -> m.readFlag = 1);
        return null;
    }

    private Object readSystem(Req r) {
        String id = r.s("id");
        for (Message m : systemMessages(r.u())) if (id == null || m.id.equals(id)) r.u().readSystem.add(m.id);
        return null;
    }

    private Object chatHistory(Req r) {
        User u = r.user != null ? r.user : users.get(r.s("userId"));
        if (u == null) throw new Fail(401, "登录已失效，请重新登录", 200);
        long from = dec(r.s("fromMessageId")).longValue();
        int n = r.i("offset", 20);
        List<ChatMsg> out = new ArrayList<>();
        for (int i = u.chat.size() - 1; i >= 0 && out.size() < n; i--) {
            if (from == 0 || u.chat.get(i).id < from) out.add(u.chat.get(i));
        }
        return out;
    }

    private ChatMsg chatMsg(User u, String from, String to, int type, String content, Integer defaultMsg) {
        ChatMsg m = new ChatMsg();
        m.id = seq.incrementAndGet();
        m.date = System.currentTimeMillis();
        m.from = from;
        m.to = to;
        m.msgType = type;
        m.content = content;
        m.defaultMsg = defaultMsg;
        m.sessionServiceId = u.sessionServiceId;
        u.chat.add(m);
        return m;
    }

    private String frame(int code, int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", gson.toJsonTree(data));
        return code + "#" + o.toString().replace("#", "＃");
    }

    /** One chat-socket frame in ("code#json"), the frames to send back. */
    List<String> chat(int code, JsonObject p) {
        User u = js(p, "token") != null ? tokens.get(js(p, "token")) : null;
        if (u == null && js(p, "userId") != null) u = users.get(js(p, "userId"));
        List<String> out = new ArrayList<>();
        if (code == 10000) {
            if (u == null) return List.of(frame(30000, 401, "请先登录", null));
            boolean fresh = u.sessionServiceId == null;
            if (fresh && !agentsOnDuty) return List.of(frame(30000, 200, "暂无客服在线，请稍候", null));
            if (fresh) {
                u.kfUserId = js(seed.agents.get((int) (Long.parseLong(u.uid) % seed.agents.size())), "id");
                u.sessionServiceId = id();
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("kfUserId", u.kfUserId);
            dto.addProperty("sessionServiceId", u.sessionServiceId);
            out.add(frame(30000, 200, "客服已接入", dto));
            if (fresh) {
                JsonObject card = new JsonObject();
                JsonArray rows = new JsonArray();
                seed.help.stream().flatMap(c -> c.getAsJsonArray("manageVoList").asList().stream()).limit(3).forEach(q -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("content", js(q.getAsJsonObject(), "title"));
                    rows.add(row);
                });
                card.addProperty("title", "猜你想问");
                card.add("cardList", rows);
                out.add(frame(20000, 200, "", chatMsg(u, u.kfUserId, u.uid, 6, card.toString(), 0)));
            }
        } else if (code == 20000) {
            String content = js(p, "content");
            if (u == null) return List.of(frame(9999, 401, "请先登录", null));
            if (content == null || content.isBlank()) return List.of(frame(9999, 500, "消息内容不能为空", null));
            int type = (int) dec(js(p, "msgType")).longValue();
            ChatMsg m = chatMsg(u, u.uid, u.kfUserId, type, content, p.has("defaultMsg") ? (int) dec(js(p, "defaultMsg")).longValue() : 0);
            JsonObject ack = new JsonObject();
            ack.addProperty("msgId", m.id);
            out.add(frame(40000, 200, "发送成功", ack));
            out.add(frame(20000, 200, "", chatMsg(u, u.kfUserId, u.uid, 1, answer(type, content), 0)));
        }
        return out;
    }

    private String answer(int type, String content) {
        if (type == 2) return "已收到您发送的图片，客服正在查看，请稍候。";
        for (JsonObject c : seed.help) {
            for (JsonElement e : c.getAsJsonArray("manageVoList")) {
                String title = js(e.getAsJsonObject(), "title");
                if (content.contains(title) || title.contains(content)) return js(e.getAsJsonObject(), "content").replaceAll("<[^>]+>", "");
            }
        }
        return "您好，已收到您的问题：“" + content + "”，客服将尽快为您处理。";
    }

    // ------------------------------------------------------------------ back office (for tests)

    boolean setOrderStatus(String orderId, int status) {
        Order o = orders.get(orderId);
        if (o == null || !List.of(20, 21, 22, 30).contains(status)) return false;
        if (o.status == 10 && !paid(o.no)) return false;
        if (o.status != 20 && o.status != 30) return false;
        JsonObject rider = seed.config.getAsJsonObject("rider");
        switch (status) {
            case 20, 21 -> o.subStatus = status == 20 ? 20 : 21;
            case 22 -> {
                o.subStatus = 22;
                o.pickStatus = 1;
                o.deliveryUserIno = rider;
                notice(o.user, "订单配送中", "骑手已取货，正在为您配送订单" + o.no);
            }
            case 30 -> {
                o.status = 30;
                o.subStatus = 30;
                o.pickStatus = 2;
                o.deliveryUserIno = rider;
                o.deliveryFinishPic = "img/delivered.png";
                notice(o.user, "订单已送达", "订单" + o.no + "已送达，欢迎评价");
            }
            default -> {
            }
        }
        if (status < 30) o.status = 20;
        return true;
    }
}
