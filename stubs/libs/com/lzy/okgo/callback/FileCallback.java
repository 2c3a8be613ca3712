// Stand-in for the OkGo HTTP library: saves the response body to a file in the app's download
// folder, named after the last URL segment, reporting download progress on the main thread.
package com.lzy.okgo.callback;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import okhttp3.ResponseBody;

public class FileCallback extends AbsCallback<File> {
    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        Context context = OkGo.getInstance().getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = context.getFilesDir();
        dir.mkdirs();
        List<String> segments = response.request().url().pathSegments();
        // Only the URL's last path segment names the file; OkGo's FileCallback first takes the
        // name from a Content-Disposition header.
        String name = segments.get(segments.size() - 1);
        File file = new File(dir, name.isEmpty() ? "download" : name);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long start = System.currentTimeMillis();
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                Progress progress = new Progress(done, total, start);
                main.post(() -> downloadProgress(progress));
            }
        }
        return file;
    }
}
