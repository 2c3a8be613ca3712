/*
 * Minimal reply carrying only a code and a message, with alternate JSON keys, that converts into
 * the richer LzyResponse envelope.
 */
package com.aldania.app.android.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 简单响应成功、失败
 */
public class SimpleResponse implements Serializable {

  private static final long serialVersionUID = -1477609349345966116L;

  /** 错误代码 */
  @SerializedName(
      value = "code",
      alternate = {"CEC2C9C8"})
  public int code;
  @SerializedName(
      value = "msg",
      alternate = {"C0DECA"})
  public String msg;


  /**
   * Builds a raw LzyResponse copying only code and msg. Its data stays null and status and
   * img_file_path stay unset, so isOk on the result depends only on code being 200 or 0.
   */
  public LzyResponse toLzyResponse() {
    final LzyResponse response = new LzyResponse();
    response.code = code;
    response.msg = msg;
    return response;
  }
}
