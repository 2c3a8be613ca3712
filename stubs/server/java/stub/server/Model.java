// Stand-in for the app's backend: seed data and per-user state. Field names are the JSON names the app parses.
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
    private Model() {
    }

    static final class Seed {
        List<Category> categories;
        List<Product> products;
        List<Coupon> coupons;
        List<JsonObject> banners, stores, cities, recipes, jobs, help, vipCards, messages, comments,
                productQuestions, agents, limitDiscounts;
        Map<String, JsonObject> agreements;
        JsonObject pageConfig, appVersion, config;
        List<String> hotKeywords, cancelReasons, refundReasons;
    }

    static final class Category {
        String id, cateName, pic;
        List<Category> children;
    }

    static final class Sku {
        String id, name, spec, price, marketPrice;
        int stock;
    }

    static final class Product {
        String id, name, image, description, descImage, price, marketPrice, specTitle, categoryId, keywords, bargainPrice;
        String businessType = "RETAIL";
        int productType = 1, status = 1, sales, bargainNum, visits;
        boolean isCollect, isMultipleSpec;
        Integer discountLimitStatus;
        long discountLimitTimestamp;
        List<JsonObject> labels, specRemarks;
        List<Sku> skus;
        List<String> detailImages;
        JsonObject discountReduceVo;
    }

    /** A coupon template (seed) or a coupon a user holds (id is then the user-coupon id). */
    static final class Coupon {
        String id, title, couponPrice, minAmount, remark, integral, couponEndTime, buyPrice, buyMarketPrice, gainLimit;
        String type = "0";
        int listType, contributeWay, validDays = 30, queryFlag, receiveFlag;
        transient String templateId, orderId;
        transient long endMillis;
    }

    /** A cart line, and an order line once it is in an order. */
    static final class Item {
        String id, productId, productSkuId, name, subName, image, price, marketPrice, specRemarks, businessType;
        int num, productType, stock;
        String orderSkuId, amount, totalAmount;
        Integer refundStatus;
    }

    static final class Address {
        String id, province, city, county, address, roomNumber, consignee, phone, lable, longitude, latitude, detailAddress;
        Integer sex;
        boolean isDefault;
    }

    static final class RefundInfo {
        int refundStatus;
        String refundReason, refundAmount, refundRemark, refundAuditRemark, optTime;
        List<String> refundPicUrl;
        long refundExpireTimestamp;
    }

    static final class SkuRefund {
        String id, orderSkuId, orderId, refundNo, refundAmount, refundReason, refundRemark, orderNo, refundExpireTime,
                refundAuditRemark, createTime, optTime;
        int type = 1, status;
        List<String> refundPicUrls;
    }

    static final class Order {
        String id, no, payAmount, totalProductNum, createTime, receiverRemark, receiverName, receiverPhone,
                receiverAddress, receiverLongitude, receiverLatitude, receiverAddressId, skuAmount, deliveryTime,
                deliveryAmount, deliveryPayAmount, deliveryReduceName, couponAmount, couponUserId, cancelReason,
                cancelRemark, deliveryFinishPic, discountReduceAmount, businessType;
        List<Item> products;
        long expireTimestamp;
        int status, pickStatus, commentFlag, subStatus;
        boolean canUseCoupon, hasCoupons;
        RefundInfo refundInfo;
        JsonObject deliveryInfo, pickerInfo, deliveryUserIno;
        transient User user;
        transient String bargainId;
        transient int prevStatus, urgeCount;
        transient boolean memberFreeDelivery;
    }

    /** A member-card or coupon-pack order (PayOrderDto). */
    static final class PayOrder {
        String id, no, payAmount;
        long expireTimestamp;
        int payType;
        transient User user;
        transient String refId;
        transient boolean paid;
    }

    static final class BargainHelp {
        String userAvatar, userNickname, bargainAmount;
    }

    static final class Bargain {
        String id, productSkuImage, productSkuName, productSkuPrice, productSkuMarketPrice, bargainAmount, amount,
                shareUrl, shareTitle, shareImage, shareContent;
        int status, currNum, num, buyFlag;
        long finishTimestamp;
        List<BargainHelp> bargainRecordVos = new ArrayList<>();
        transient User user;
        transient String skuId, productId, specRemarks, orderId;
        transient Set<String> helpers = new LinkedHashSet<>();
    }

    static final class Point {
        String id, userId, pointsEarned, pointsBalance, source, title, createTime, objectId, nickName;
    }

    static final class SignIn {
        String id, userId, pointsEarned, day, nickName;
        int nonStopDays;
    }

    static final class Message {
        String id, title, content, notifyTime;
        int readFlag;
    }

    static final class ChatMsg {
        long id, date;
        int msgType, readFlag;
        String from, to, sessionServiceId, content, userType;
        Integer defaultMsg;
    }

    static final class User {
        String uid, phone, nickname, avatar, realName, cardId, openId, memberExpireDate, accessToken;
        String integral = "0";
        int memberFlag, newcomerFlag = 1, enterpriseCertificateFlag, orderCount, totalOrderAmount;
        transient String lastLoginDate, kfUserId, sessionServiceId;
        transient final List<Address> addresses = new ArrayList<>();
        transient final List<Item> cart = new ArrayList<>();
        transient final List<Order> orders = new ArrayList<>();
        transient final List<Coupon> coupons = new ArrayList<>();
        transient final List<Point> points = new ArrayList<>();
        transient final List<SignIn> signIns = new ArrayList<>();
        transient final Set<String> favProducts = new LinkedHashSet<>(), favMenus = new LinkedHashSet<>(),
                subscriptions = new LinkedHashSet<>(), readSystem = new LinkedHashSet<>();
        transient final List<Message> notices = new ArrayList<>();
        transient final List<ChatMsg> chat = new ArrayList<>();
        transient final Map<String, List<JsonObject>> applications = new LinkedHashMap<>();
        transient final Map<String, SkuRefund> skuRefunds = new HashMap<>();
        transient final List<String> files = new ArrayList<>();
    }
}
