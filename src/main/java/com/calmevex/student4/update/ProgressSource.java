/*
 * Counts bytes as they pass through and reports the running total to the body's listener after
 * each read.
 */
package com.calmevex.student4.update;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

import java.io.IOException;

class ProgressSource extends ForwardingSource {

    long bytesRead = 0;
    final ProgressResponseBody body;

    ProgressSource(ProgressResponseBody body, Source delegate) {
        super(delegate);
        this.body = body;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesReadThisTime = super.read(sink, byteCount);
        // A read of -1 marks end of stream: it adds nothing and is reported with done true, e.g. a
        // total of 2048 is reported again as (2048, length, true).
        bytesRead += bytesReadThisTime != -1 ? bytesReadThisTime : 0;
        body.listener.onProgress(bytesRead, body.responseBody.contentLength(), bytesReadThisTime == -1);
        return bytesReadThisTime;
    }

}
