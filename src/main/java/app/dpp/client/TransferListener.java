/*
 * Plain in-process listener for received file chunks, incoming data bytes and receive errors.
 */
package app.dpp.client;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

public interface TransferListener {
    void onChunkReceived(int id, int size);

    void onData(byte[] data);

    void onError(TransferErrorCode error, int fileId);
}
