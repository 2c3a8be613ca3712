/*
 * Read-only holder for a titled list of CardListItem entries; both fields are null unless
 * populated from outside, so the list may be null.
 */
package com.aldania.app.common.entity;

import java.util.List;

public class Content {

    private List<CardListItem> cardList;
    private String title;

    public List<CardListItem> getCardList() {
        return cardList;
    }

    public String getTitle() {
        return title;
    }
}
