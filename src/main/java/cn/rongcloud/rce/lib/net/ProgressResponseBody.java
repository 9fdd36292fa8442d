/*
 * Wraps an OkHttp response body so that every read reports progress. source() wraps the delegate's
 * source once in a forwarding source, which adds each chunk to a running total and passes that
 * total and contentLength() to the callback. Content type and length come straight from the
 * wrapped body.
 */
package cn.rongcloud.rce.lib.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the bytes of the wrapped body as they are read.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressCallback callback;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built on the first call and cached, so repeated source() calls share one stream and one
        // running total.
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // Okio returns -1 at end of stream, so that read leaves the total alone and
                    // makes no callback. contentLength() can be -1 when the length is unknown.
                    if (n != -1) {
                        read += n;
                        callback.onProgress(read, contentLength());
                    }
                    return n;
                }
            });
        }
        return source;
    }
}
