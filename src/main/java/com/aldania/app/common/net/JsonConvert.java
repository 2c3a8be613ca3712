/*
 * Converts a JSON string into a T and chooses how to parse it by the kind of type it holds. A
 * Class goes to parseClass, which returns String, JSONObject and JSONArray directly and hands
 * other classes to Convert.fromJson. A ParameterizedType goes to parseParameterizedType, which
 * treats CommonResponse envelopes specially. Any other Type goes straight to Convert.fromJson. A
 * null or empty response yields null on each of these paths.
 */
package com.aldania.app.common.net;

import android.text.TextUtils;

import com.aldania.app.common.entity.CommonResponse;
import com.aldania.app.common.util.Convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> {

   private Class<T> clazz;
   private Type type;

   public JsonConvert() {}

   public JsonConvert(Type type) {
      this.type = type;
   }

   public JsonConvert(Class<T> clazz) {
      this.clazz = clazz;
   }

   public T convertResponse(String response) throws Throwable {
      if (type == null) {
         if (clazz != null) {
            return parseClass(response, clazz);
         } else {
            // Works only in a subclass that fixes T, for example new JsonConvert<Foo>(){}; a plain
            // new JsonConvert() has Object as its superclass, so this cast throws
            // ClassCastException.
            type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
         }
      }
      if (type instanceof ParameterizedType) {
         return parseParameterizedType(response, (ParameterizedType) type);
      } else if (type instanceof Class) {
         return parseClass(response, (Class) type);
      } else {
         return parseType(response, type);
      }
   }


   private T parseClass(String response, Class<?> rawType) throws Exception {
      if (rawType == null) return null;
      if (TextUtils.isEmpty(response)){
         return null;
      }
      if (rawType == String.class) {
         return (T) response;
      } else if (rawType == JSONObject.class) {
         // Malformed text makes the org.json constructors throw JSONException, which propagates
         // out of convertResponse.
         return (T) new JSONObject(response);
      } else if (rawType == JSONArray.class) {
         return (T) new JSONArray(response);
      } else {
         return Convert.fromJson(response, (Type) rawType);
      }
   }

   private T parseType(String response, Type type) throws Exception {
      if (type == null) {
         return null;
      }
      if (TextUtils.isEmpty(response)){
         return null;
      }
      return Convert.fromJson(response, type);
   }

   private T parseParameterizedType(String response, ParameterizedType type) throws Exception {
      if (type == null) {
         return null;
      }
      if (TextUtils.isEmpty(response)){
         return null;
      }
      Type rawType = type.getRawType();                     // 泛型的实际类型
      Type typeArgument = type.getActualTypeArguments()[0]; // 泛型的参数
      // Any other parameterized type, such as List<Foo>, is parsed whole against the full generic
      // type.
      if (rawType != CommonResponse.class) {
         return Convert.fromJson(response, type);
      }
      // With no payload type to bind, the envelope is parsed against the raw CommonResponse class.
      if (typeArgument == Void.class) {
         return (T) Convert.fromJson(response, CommonResponse.class);
      }
      else {
         CommonResponse lzyResponse = Convert.fromJson(response, type);
         // A null parse result becomes an IllegalStateException carrying the raw body; through
         // JsonCallback it reaches onError with code -2.
         if (lzyResponse == null) {
            throw new IllegalStateException("Error:" + response);
         }
         return (T) lzyResponse;
      }
   }
}
