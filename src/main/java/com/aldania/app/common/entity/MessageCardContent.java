/*
 * Same shape as Content, a title plus a card list, but the list elements are MessageContent rather
 * than CardListItem.
 */
package com.aldania.app.common.entity;

import java.util.List;

public class MessageCardContent {

    private List<MessageContent> cardList;
    private String title;

    public List<MessageContent> getCardList() {
        return cardList;
    }

    public String getTitle() {
        return title;
    }
}
