/*
 * Wraps an InputStream and keeps a copy of every byte read through it, available later as a string
 * from ByteArrayUtil.bytesToHex. Only read() is overridden, and InputStream's default bulk reads
 * call it per byte, so those are captured too.
 */
package app.dpp.io;

import app.common.support.ByteArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CapturingInputStream extends InputStream {
    private ByteArrayOutputStream buffer;
    private InputStream source;

    public CapturingInputStream(InputStream source) {
        this.source = source;
        this.buffer = new ByteArrayOutputStream();
    }

    public String getCapturedString() {
        return ByteArrayUtil.bytesToHex(this.buffer.toByteArray());
    }

    @Override
    public int read() throws IOException {
        int tmp = this.source.read();
        // end of stream is not captured as data
        if (tmp != -1) {
            this.buffer.write(tmp);
        }
        return tmp;
    }

    @Override
    public void close() throws IOException {
        // Closes only the wrapped source; the captured bytes stay available afterwards.
        this.source.close();
    }
}
