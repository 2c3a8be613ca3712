/*
 * Callback base that turns a raw response string into T and reports the outcome. onSuccessBack
 * converts the string through JsonConvert and passes the value to onSuccess, or passes any thrown
 * error to onError with code -2. The target type comes from a constructor argument or, failing
 * that, from the type argument of a subclass.
 */
package com.aldania.app.common.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> implements TgResultBlock<T> {

   private Class<T> clazz;
   private Type type;

   public JsonCallback() {}

   public JsonCallback(Type type) {
      this.type = type;
   }

   public JsonCallback(Class<T> clazz) {
      this.clazz = clazz;
   }

   /**
    * Exceptions thrown by onSuccess itself are also caught here, so a failing success handler is
    * reported to onError as -2 as well; the message passed on may be null.
    */
   public void onSuccessBack(final String response) {
      try {
         onSuccess(convertResponse(response));
      } catch (Throwable throwable) {
         onError(-2, throwable.getMessage());
      }
   }

   public T convertResponse(String response) throws Throwable {
      if (type == null) {
         if (clazz != null) {
            return new JsonConvert<T>(clazz).convertResponse(response);
         } else {
            // Needs a direct subclass that fixes T, for example new JsonCallback<Foo>(){...}; the
            // resolved Type is cached, so later calls skip the reflection.
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
         }
      }
      return new JsonConvert<T>(type).convertResponse(response);
   }
}
