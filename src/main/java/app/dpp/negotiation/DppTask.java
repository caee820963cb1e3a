/*
 * Base for one protocol exchange: execute drives a DppCommandChannel and returns a DppTaskResult.
 * requestId stays -1 until setRequestId is called, and reset does nothing unless overridden.
 */
package app.dpp.negotiation;

import java.io.IOException;

public abstract class DppTask<T> {
    private int requestId;

    public abstract DppTaskResult<T> execute(DppCommandChannel dppCommandChannel) throws IOException, InterruptedException;

    public DppTask() {
        this.requestId = -1;
    }

    public int getRequestId() {
        return this.requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void reset() {
    }
}
