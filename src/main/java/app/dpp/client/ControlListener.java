/*
 * Plain in-process listener for send progress, completion, and send errors with the remaining
 * count.
 */
package app.dpp.client;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

public interface ControlListener {
    void onChunkSent(int sent, int remaining);

    void onComplete();

    void onError(TransferErrorCode error, int remaining);
}
