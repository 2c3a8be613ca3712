/*
 * Read-only holder for one content string, used as the element type of MessageCardContent's card
 * list.
 */
package com.aldania.app.common.entity;

public class MessageContent {
    private String content;

    public String getContent() {
        return content;
    }
}
