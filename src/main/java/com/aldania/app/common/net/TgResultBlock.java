/*
 * Result listener with two methods: onSuccess receives the converted value, and onError receives a
 * code and a message. JsonCallback implements it and uses -2 for conversion failures.
 */
package com.aldania.app.common.net;

public interface TgResultBlock<T> {

   /**
    * Json转换成功
    */
   void onSuccess(T response);

   /**
    * Json转换失败
    */
   void onError(int errCode, String errMsg);

}
