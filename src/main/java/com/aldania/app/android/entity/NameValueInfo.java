/*
 * Read-only pair of name and value strings; nothing in the class assigns either field.
 */
package com.aldania.app.android.entity;

public class NameValueInfo {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
