/*
 * Generic envelope for a server reply. Gson maps the code, message and payload from any of several
 * alternate JSON key names, and isOk decides success from whichever of three signals is present.
 */
package com.aldania.app.common.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonResponse<T> implements Serializable {
    public static final int SUCCESS_CODE = 200;
    private static final long serialVersionUID = 5213230387175987834L;

    @SerializedName(value = "code", alternate = {"CEC2C9C8"})
    public int code;
    @SerializedName(value = "msg", alternate = {"err_msg","message"})
    public String msg;
    @SerializedName(value = "data", alternate = {"Data","result","rows"})
    public T data;


    public String status;
    public int total;

    public String token;

    @Override
    public String toString() {
        return "LzyResponse{" + "\n\tcode=" + code + "\n\tmsg='" + msg + '\'' + "\n\tdata=" + data + "\n}";
    }


    public String getImage_filename() {
        return image_filename;
    }

    public String getImg_file_path() {
        return img_file_path;
    }

    private String image_filename;
    private String img_file_path;

    /**
     * Checks are made in priority order: a non-empty img_file_path counts as success at once, then
     * a non-empty status must equal "success", and only otherwise is code compared. For example,
     * status "fail" with code 200 returns false, and code 0 with no status returns true.
     */
    public boolean isOk() {
        if (!TextUtils.isEmpty(img_file_path)){
            return true;
        }
        if (!TextUtils.isEmpty(status)){
            return "success".equals(status);
        }
        return code == SUCCESS_CODE || code == 0;
    }
}
