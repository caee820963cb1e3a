/*
 * Holds a task's outcome status and an optional value. The one-argument constructor leaves the
 * value null; NaviInfoNegotiationTask attaches one with SUCCEED and with NEGOTIATION_ERROR.
 */
package app.dpp.negotiation;

public class DppTaskResult<T> {
    private DppTaskStatus status;
    private T value;

    public enum DppTaskStatus {
        SUCCEED,
        FAILED,
        IO_ERROR,
        INTERRUPTED,
        NEGOTIATION_ERROR
    }

    public DppTaskResult(DppTaskStatus status) {
        this.status = status;
    }

    public DppTaskResult(DppTaskStatus status, T value) {
        this.status = status;
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    public DppTaskStatus getStatus() {
        return this.status;
    }
}
