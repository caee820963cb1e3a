/*
 * Receives TOC data from the peer and hands it to a ServiceListener. execute sends a startup
 * request and waits, bounded by timeout, for the startup reply. It then accepts SEND_TOC_DATA_REQ
 * chunks in index order from 1, appending each to a buffer and acknowledging it with a
 * SendTocDataRes that repeats its index and total. When the index reaches the total, sendTocData
 * delivers the assembled bytes. Errors and cancels reach onReceiveError through notifyError;
 * peer-reported failures and remote cancels still return SUCCEED.
 */
package app.dpp.negotiation;

import android.os.RemoteException;
import android.util.Log;

import app.dpp.client.ServiceListener;
import app.common.support.Logger;
import app.common.support.PayloadCache;
import app.dpp.negotiation.DppTaskResult.DppTaskStatus;

import com.zennolor.asc.cse.lch.welleza.command.CommandFinishTitleFinder;
import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.command.NotifyTitleFinderFinished;
import com.zennolor.asc.cse.lch.welleza.command.SendTocDataReq;
import com.zennolor.asc.cse.lch.welleza.command.SendTocDataRes;
import com.zennolor.asc.cse.lch.welleza.command.SendTocDataRes.TransferResult;
import com.zennolor.asc.cse.lch.welleza.command.StartupSendTocReq;
import com.zennolor.asc.cse.lch.welleza.command.StartupSendTocRes;
import com.zennolor.asc.cse.lch.welleza.command.StartupSendTocRes.StartupSendTocResult;
import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumSet;

public class TitleFinderTask extends DppTask<Object> {
    private static final String TAG;
    /**
     * Bounds only the wait for the startup reply; the chunk waits use receiveMatching, which takes
     * no timeout. Defaults to 3000.
     */
    private int timeout;
    /**
     * Receives progress, data and error callbacks; a RemoteException from any of them is logged
     * and ignored.
     */
    private ServiceListener service;

    static {
        TAG = TitleFinderTask.class.getSimpleName();
    }

    public TitleFinderTask(ServiceListener service) {
        this.timeout = 3000;
        this.service = service;
    }

    /**
     * Clears the channel (if any) before calling onReceiveError; a RemoteException is only logged,
     * so reporting cannot throw out of execute.
     */
    private void notifyError(TransferErrorCode error, int detail, DppCommandChannel channel) throws InterruptedException {
        if (channel != null) {
            channel.clear();
        }
        try {
            this.service.onReceiveError(error, detail);
        } catch (RemoteException ex) {
            Log.w("DppService", ex.getMessage(), ex);
        }
    }

    /**
     * Delivers the complete TOC under one handle taken from getReceivedCount. A payload above
     * 262144 bytes is offered piece by piece, and the first refused piece stops delivery; a
     * payload of exactly 262144 bytes or fewer goes in one offerData call. Full delivery ends with
     * acknowledgeChunk(handle), a refusal with onReceiveError(UNKNOWN, 0). A RemoteException at
     * any step is logged and skips the remaining calls.
     */
    private void sendTocData(byte[] toc, DppCommandChannel channel) throws InterruptedException {
        boolean sent = true;
        if (channel != null) {
            channel.clear();
        }
        try {
            int handle = this.service.getReceivedCount();
            // large TOC data is handed over in 256 KiB pieces
            if (toc.length > 262144) {
                for (byte[] data : PayloadCache.split(toc, 262144)) {
                    if (!this.service.offerData(handle, data)) {
                        sent = false;
                        break;
                    }
                }
            } else if (!this.service.offerData(handle, toc)) {
                sent = false;
            }
            if (sent) {
                this.service.acknowledgeChunk(handle);
            } else {
                this.service.onReceiveError(TransferErrorCode.UNKNOWN, 0);
            }
        } catch (RemoteException ex) {
            Log.w("DppService", ex.getMessage(), ex);
        }
    }

    private void reportProgress(int current, int total) {
        try {
            this.service.onChunkReceived(current, total);
        } catch (RemoteException ex) {
            Log.w("DppService", ex.getMessage(), ex);
        }
    }

    @Override
    public DppTaskResult<Object> execute(DppCommandChannel channel) throws IOException, InterruptedException {
        int total = 0;
        try {
            DppCommand reply = null;
            // A failed startup send ends with IO_ERROR. Otherwise a single timeout-bounded wait
            // accepts either the startup reply or a remote cancel.
            if (channel.sendAndWait(new StartupSendTocReq(), 1)) {
                reply = channel.receiveAny(EnumSet.of(CommandType.STARTUP_SEND_TOC_RES, CommandType.COMMAND_FINISH_TITLE_FINDER), this.timeout);
            } else {
                notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                return new DppTaskResult(DppTaskStatus.IO_ERROR);
            }
            if (reply instanceof StartupSendTocRes) {
                StartupSendTocRes res = (StartupSendTocRes) reply;
                // These three result codes are reported through notifyError with the reply's
                // detail, yet the task returns SUCCEED. Any code other than these and SUCCEED
                // returns FAILED.
                if (res.getResult() == StartupSendTocResult.FAILED_NO_NOTITLE_TOC_FOUND || res.getResult() == StartupSendTocResult.FAILED_NOTITLE_TOC_NOT_CREATABLE || res.getResult() == StartupSendTocResult.UNKNOWN) {
                    notifyError(res.getResult().toTransferErrorCode(), res.getDetail(), channel);
                    return new DppTaskResult(DppTaskStatus.SUCCEED);
                } else if (res.getResult() == StartupSendTocResult.SUCCEED) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    // Expected index of the next chunk, so chunks must arrive strictly in the
                    // order 1, 2, 3 and so on.
                    int next = 1;
                    while (true) {
                        DppCommand dppCommand = channel.receiveMatching(EnumSet.of(
                            CommandType.SEND_TOC_DATA_REQ,
                            CommandType.COMMAND_FINISH_TITLE_FINDER
                        ));
                        if (dppCommand instanceof SendTocDataReq) {
                            SendTocDataReq pdu = (SendTocDataReq) dppCommand;
                            // An out-of-order or repeated index ends the transfer with
                            // PROTOCOL_ERROR before that chunk's data is used.
                            if (next != pdu.getIndex()) {
                                notifyError(TransferErrorCode.PROTOCOL_ERROR, 0, channel);
                                return new DppTaskResult(DppTaskStatus.FAILED);
                            }
                            // Taken afresh from every chunk request, so the latest value from the
                            // peer decides when reception ends.
                            total = pdu.getTotal();
                            // ByteArrayOutputStream.write(byte[]) is declared to throw
                            // IOException, which is why execute declares it.
                            buf.write(pdu.getData());
                            SendTocDataRes sendTocDataRes = new SendTocDataRes();
                            sendTocDataRes.setResult(TransferResult.SUCCEED);
                            sendTocDataRes.setValue((byte) 0);
                            sendTocDataRes.setTotal(total);
                            sendTocDataRes.setIndex(next);
                            if (channel.sendAndWait(sendTocDataRes, 1)) {
                                // Progress is reported only after the acknowledgement has been
                                // sent.
                                reportProgress(next, total);
                                // With total 3, chunks 1 and 2 are acknowledged and next grows to
                                // 3; after chunk 3 is acknowledged, next equals total, the buffer
                                // is delivered and the task returns SUCCEED. With total 0 this
                                // never matches, and the loop keeps receiving.
                                if (next == total) {
                                    sendTocData(buf.toByteArray(), channel);
                                    // Returns SUCCEED even if delivery was refused; sendTocData
                                    // reports that case through onReceiveError itself.
                                    return new DppTaskResult(DppTaskStatus.SUCCEED);
                                }
                                next++;
                            } else {
                                notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                                return new DppTaskResult(DppTaskStatus.IO_ERROR);
                            }
                        } else if (dppCommand instanceof CommandFinishTitleFinder) {
                            CommandFinishTitleFinder finish = (CommandFinishTitleFinder) dppCommand;
                            notifyError(TransferErrorCode.CANCELED_FROM_REMOTE, finish.getPayload(), channel);
                            return new DppTaskResult(DppTaskStatus.SUCCEED);
                        } else {
                            // Neither expected command, for example null, counts as a timeout.
                            notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                            return new DppTaskResult(DppTaskStatus.FAILED);
                        }
                    }
                } else {
                    notifyError(res.getResult().toTransferErrorCode(), res.getDetail(), channel);
                    return new DppTaskResult(DppTaskStatus.FAILED);
                }
            } else if (reply instanceof CommandFinishTitleFinder) {
                CommandFinishTitleFinder finish = (CommandFinishTitleFinder) reply;
                notifyError(TransferErrorCode.CANCELED_FROM_REMOTE, finish.getPayload(), channel);
                return new DppTaskResult(DppTaskStatus.SUCCEED);
            } else {
                notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                return new DppTaskResult(DppTaskStatus.FAILED);
            }
        } catch (CommandInterruptedException e) {
            Logger.debug(TAG, "Negotiation interrupted");
            if (channel.sendCommand(new NotifyTitleFinderFinished(), 0)) {
                Logger.info(TAG, "Success to send of DppCustomCmdNotifyTitleFinderFinished command.");
                notifyError(TransferErrorCode.CANCELED_FROM_LOCAL, 0, channel);
                return new DppTaskResult(DppTaskStatus.INTERRUPTED);
            }
            Logger.info(TAG, "Failed to send of DppCustomCmdNotifyTitleFinderFinished command.");
            notifyError(TransferErrorCode.CANCELED_FROM_LOCAL, 0, channel);
            return new DppTaskResult(DppTaskStatus.FAILED);
        }
    }

    /**
     * Affects only the wait for the startup reply.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
