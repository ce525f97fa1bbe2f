// Stand-in for the io.github.lizhangqu coreprogress library (not served by any registry): only what
// UploadFileAsync uses. Own code.
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressHelper {

    /**
     * The body, written as it is, with the listener told on the main thread of each chunk that
     * reaches the connection. A null listener gives the body back unchanged.
     */
    public static RequestBody withProgress(final RequestBody body, final ProgressUIListener listener) {
        if (listener == null) return body;
        final Handler main = new Handler(Looper.getMainLooper());
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long now = written;
                        main.post(() -> listener.onUIProgressChanged(now, total, total > 0 ? (float) now / total : -1f));
                    }
                });
                body.writeTo(counted);
                counted.flush();
            }
        };
    }
}
