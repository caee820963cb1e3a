/*
 * Passes each written byte to the wrapped OutputStream and also records it, so the traffic can be
 * fetched later through ByteArrayUtil.bytesToHex. OutputStream's default array writes go through
 * write(int), so they are recorded as well.
 */
package app.dpp.io;

import app.common.support.ByteArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CapturingOutputStream extends OutputStream {
    private ByteArrayOutputStream buffer;
    private OutputStream target;

    public CapturingOutputStream(OutputStream target) {
        this.target = target;
        this.buffer = new ByteArrayOutputStream();
    }

    public String getCapturedString() {
        return ByteArrayUtil.bytesToHex(this.buffer.toByteArray());
    }

    @Override
    public void flush() throws IOException {
        this.target.flush();
    }

    @Override
    public void write(int b) throws IOException {
        // The target is written first, so a byte whose write throws is not recorded.
        this.target.write(b);
        this.buffer.write(b);
    }
}
