/*
 * Holds one titled group of option strings with a chosen index and a spec flag. getSkuInfos turns
 * the strings into SkuInfo entries on its first call and caches them, and a list given to
 * setSkuInfos replaces that cache.
 */
package com.aldania.app.android.entity;

import java.util.ArrayList;
import java.util.List;

public class SpecRemarkInfo {
    private String id;
    private String title;
    private List<String> contents;
    private boolean isSpec;
    private List<SkuInfo> skuInfos;

    /**
     * Builds only while skuInfos is null; null or empty contents still cache an empty list, which
     * later calls return unchanged.
     */
    public List<SkuInfo> getSkuInfos() {
        if (skuInfos == null) {
            skuInfos = new ArrayList<>();
            if(contents != null && contents.size() > 0){
                for (String content : contents) {
                    SkuInfo skuInfo = new SkuInfo();
                    skuInfo.setSpec(content);
                    // Every generated entry is flagged as a remark.
                    skuInfo.setRemark(true);
                    skuInfos.add(skuInfo);
                }
            }
        }
        return skuInfos;
    }

    public void setSkuInfos(List<SkuInfo> skuInfos) {
        this.skuInfos = skuInfos;
    }

    private int choosedPosition = -1;

    public int getChoosedPosition() {
        return choosedPosition;
    }

    public void setChoosedPosition(int choosedPosition) {
        this.choosedPosition = choosedPosition;
    }

    public boolean isSpec() {
        return isSpec;
    }

    public void setSpec(boolean spec) {
        isSpec = spec;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getContents() {
        return contents;
    }
}
