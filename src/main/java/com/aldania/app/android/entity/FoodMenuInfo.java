/*
 * Recipe detail: id, dish picture, step pictures, title, description, and the main and assist
 * ingredients both as text and as matching ProductInfo lists. productTotal is a separate count
 * supplied with the data and is not computed from the two product lists, so it can differ from
 * their combined size.
 */
package com.aldania.app.android.entity;

import java.util.List;

/**
 * 菜谱详情
 */
public class FoodMenuInfo {
    /**
     * 食谱号
     */
    private String id;
    /**
     * 菜图
     */
    private String pic;
    /**
     * 步骤图
     */
    private List<String> stepPics;
    /**
     * 食材详情
     */
    private String assist;
    /**
     * 标题
     */
    private String title;
    /**
     * 描述
     */
    private String desc;
    /**
     * 主要食材
     */
    private String main;
    /**
     * The lists have no initializer, so mainProducts, assistProducts and stepPics stay null unless
     * assigned; check them before iterating.
     */
    private List<ProductInfo> mainProducts;
    /**
     * 辅助食材
     */
    private List<ProductInfo> assistProducts;
    /**
     * 该菜谱，食材种类统计数量
     */
    private int productTotal;
    /**
     * 是否收藏
     */
    private boolean isCollect;

    /**
     * Reports whether the current user has saved this recipe; it is false when never set.
     */
    public boolean isCollect() {
        return isCollect;
    }

    public int getProductTotal() {
        return productTotal;
    }

    public List<ProductInfo> getMainProducts() {
        return mainProducts;
    }

    public List<String> getStepPics() {
        return stepPics;
    }

    public String getAssist() {
        return assist;
    }

    public String getMain() {
        return main;
    }

    public String getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public List<ProductInfo> getAssistProducts() {
        return assistProducts;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
