package app.dpp.negotiation;

import java.io.IOException;

public abstract class DppTask<T> {
    private int retryCount;

    public abstract DppTaskResult<T> execute(DppCommandChannel dppCommandChannel) throws IOException, InterruptedException;

    public DppTask() {
        this.retryCount = -1;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void reset() {
    }
}
