/*
 * Generic Gson envelope for server replies. Code, message and payload each accept several JSON key
 * names through SerializedName alternates, so one class can parse replies shaped in different
 * ways. isOk then decides success from whichever fields the reply filled.
 */
package com.aldania.app.android.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {

  private static final long serialVersionUID = 5213230387175987834L;
  /**
   * isOk accepts both this value and 0 as success.
   */
  public static final int SUCCESS_CODE = 200;

  /** 响应码 */
  @SerializedName(
      value = "code",
      alternate = {"CEC2C9C8"})
  public int code;

  @SerializedName(
      value = "msg",
      alternate = {"err_msg", "message"})
  public String msg;

  @SerializedName(
      value = "data",
      alternate = {"Data", "result", "rows"})
  public T data;

  /**
   * These fields have no annotation, so Gson maps them only by their own names.
   */
  public int total;
  public String status;
  public String token;

  private String image_filename;
  private String img_file_path;

  @Override
  public String toString() {
    // Only code, msg and data are printed; total, status, token and the image fields are left out.
    return "LzyResponse{" +
        "\n\tcode=" + code +
        "\n\tmsg='" + msg + '\'' +
        "\n\tdata=" + data +
        "\n}";
  }

  public String getImage_filename() {
    return image_filename;
  }

  public String getImg_file_path() {
    return img_file_path;
  }

  /** 请求是否成功 */
  public boolean isOk() {
    if (!TextUtils.isEmpty(img_file_path)) {
      return true;
    }
    if (!TextUtils.isEmpty(status)) {
      return "success".equals(status);
    }
    return code == SUCCESS_CODE || code == 0;
  }
}
