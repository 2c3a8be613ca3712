/*
 * Read-only holder for one card entry's content string; nothing here sets it, so it stays null
 * unless it is filled reflectively.
 */
package com.aldania.app.common.entity;

public class CardListItem {
    private String content;

    public String getContent() {
        return content;
    }
}
