/*
 * Exposes the numeric id of a sent message; the long reads 0 when it was never assigned.
 */
package com.aldania.app.common.entity;

public class SendMessageResult {
    private long msgId;

    public long getMsgId() {
        return msgId;
    }
}
