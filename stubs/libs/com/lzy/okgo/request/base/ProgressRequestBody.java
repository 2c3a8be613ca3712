// Stand-in for the OkGo HTTP library: request body that reports upload progress on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final Callback<?> callback;
    private final Handler main;

    ProgressRequestBody(RequestBody body, Callback<?> callback, Handler main) {
        this.body = body;
        this.callback = callback;
        this.main = main;
    }

    @Override
    public MediaType contentType() { return body.contentType(); }

    @Override
    public long contentLength() throws IOException { return body.contentLength(); }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long start = System.currentTimeMillis();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                Progress progress = new Progress(written, total, start);
                // Every write posts its own progress callback here, with no throttling; OkGo
                // itself reports upload progress at most once per refresh interval, plus a final
                // update.
                main.post(() -> callback.uploadProgress(progress));
            }
        });
        body.writeTo(counting);
        counting.flush();
    }
}
