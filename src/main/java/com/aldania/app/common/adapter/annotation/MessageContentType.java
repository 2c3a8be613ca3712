/*
 * Runtime-retained marker for view holder classes that lists the message types each holder
 * renders, readable through reflection.
 */
package com.aldania.app.common.adapter.annotation;

import com.aldania.app.common.Constants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageContentType {
    Constants.MessageType[] value();
}
