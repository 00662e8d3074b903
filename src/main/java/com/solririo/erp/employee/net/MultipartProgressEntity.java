/*
 * Reports upload progress for a multipart HTTP body. writeTo wraps the destination stream in a
 * counting stream, and every write through it passes the running byte count and the entity's
 * content length to the listener.
 */
package com.solririo.erp.employee.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartProgressEntity extends MultipartEntity {

    public MultipartProgressEntity(HttpMultipartMode mode, String boundary, Charset charset,ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }


    /**
     * Must not be null, since every write through the counting stream calls it.
     */
    private final ProgressListener listener;

    public interface ProgressListener {
        /**
         * Called on the thread writing the body, once per write call, with a running total.
         */
        void onProgress(long uploaded, long total);
    }



    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;
        private long totalLength;

        public ProgressOutputStream(OutputStream out, ProgressListener listener, long totalLength) {
            super(out);
            this.listener = listener;
            this.totalLength = totalLength;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] bytes, int off, int len) throws IOException {
            out.write(bytes, off, len);
            bytesWritten += len;

            listener.onProgress(bytesWritten, totalLength);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            bytesWritten ++;

            listener.onProgress(bytesWritten, totalLength);
        }

    }



    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The total is read once before the body is written, so every progress call compares
        // against the same value.
        super.writeTo(new ProgressOutputStream(
                outstream, listener, getContentLength()));
    }

}
