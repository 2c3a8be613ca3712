// Stand-in for the OkGo HTTP library: request with a body (form, multipart with files, or JSON).
package com.lzy.okgo.request.base;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private String json;
    private boolean multipart;

    protected BodyRequest(String url, String method) { super(url, method); }

    /** The JSON text becomes the body; params, if any, go into the query string. */
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R isMultipart(boolean multipart) {
        this.multipart = multipart;
        return (R) this;
    }

    @Override
    protected RequestBody body(HttpUrl.Builder url) {
        if (json != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        }
        boolean hasFile = false;
        for (Object v : params.values()) hasFile |= v instanceof File;
        if (!multipart && !hasFile || params.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                parts.addFormDataPart(e.getKey(), file.getName(),
                        RequestBody.create(MediaType.get(type != null ? type : "application/octet-stream"), file));
            } else {
                parts.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return parts.build();
    }
}
