/*
 * Sends an album data blob to the peer over a DppCommandChannel and reports the outcome to an
 * AlbumService. execute announces the total size and waits for the startup reply. It then sends
 * the data in 991-byte chunks numbered from 1, checks that each reply echoes the chunk's index and
 * total, and waits, bounded by timeout, for the UPDATING_CDDB_FINISHED notice. Every outcome other
 * than full success goes through notifyError, and a CommandFinishTitleFinder at any wait means the
 * peer cancelled. Peer-reported FAILED results and remote cancels return SUCCEED, mismatches and
 * timeouts return FAILED, and failed sends return IO_ERROR.
 */
package app.dpp.negotiation;

import android.os.RemoteException;
import android.util.Log;

import app.dpp.client.AlbumService;
import app.common.support.Logger;
import app.dpp.negotiation.DppTaskResult.DppTaskStatus;

import com.zennolor.asc.cse.lch.welleza.command.CommandFinishTitleFinder;
import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.command.NotifyTitleFinderFinished;
import com.zennolor.asc.cse.lch.welleza.command.SendAlbumDataReq;
import com.zennolor.asc.cse.lch.welleza.command.SendAlbumDataRes;
import com.zennolor.asc.cse.lch.welleza.command.SendAlbumDataRes.TransferResult;
import com.zennolor.asc.cse.lch.welleza.command.StartupSendAlbumReq;
import com.zennolor.asc.cse.lch.welleza.command.StartupSendAlbumRes;
import com.zennolor.asc.cse.lch.welleza.command.StartupSendAlbumRes.StartupSendAlbumResult;
import com.zennolor.asc.cse.lch.welleza.command.UpdatingCddbFinished;
import com.zennolor.asc.cse.lch.welleza.command.UpdatingCddbFinished.UpdatingCddbResult;
import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;

import java.util.EnumSet;

public class AlbumSendTask extends DppTask<Object> {
    private static final String TAG;
    /**
     * Whole payload: its length is announced in the startup request, and it is sliced into chunks
     * by offset.
     */
    private byte[] albumData;
    /**
     * Bytes per SendAlbumDataReq payload, fixed at 991 by the constructor; there is no setter.
     */
    private int chunkSize;
    /**
     * Passed as timeoutMillis to receiveAny, and only for the final wait; the other waits use
     * receiveMatching, which takes no timeout. Defaults to 3000.
     */
    private int timeout;
    /**
     * Receives progress, completion and error callbacks; a RemoteException from any of them is
     * logged and ignored.
     */
    private AlbumService service;

    static {
        TAG = AlbumSendTask.class.getSimpleName();
    }

    public AlbumSendTask(AlbumService service, byte[] albumData) {
        this.timeout = 3000;
        this.chunkSize = 991;
        this.service = service;
        this.albumData = albumData;
    }

    /**
     * Calls channel.clear before reporting, as every terminal path does; a null channel skips the
     * clear. A RemoteException from onSendError is only logged, so reporting an error cannot throw
     * out of execute.
     */
    private void notifyError(TransferErrorCode error, int detail, DppCommandChannel channel) throws InterruptedException {
        if (channel != null) {
            channel.clear();
        }
        try {
            this.service.onSendError(error, detail);
        } catch (RemoteException ex) {
            Log.w("DppService", ex.getMessage(), ex);
        }
    }

    /**
     * Success counterpart of notifyError: the same clear-then-callback order, but calling
     * onSendComplete.
     */
    private void finishAlbum(DppCommandChannel channel) throws InterruptedException {
        if (channel != null) {
            channel.clear();
        }
        try {
            this.service.onSendComplete();
        } catch (RemoteException ex) {
            Log.w("DppService", ex.getMessage(), ex);
        }
    }

    /**
     * Called after each accepted chunk with its 1-based index and the chunk count. Unlike the
     * terminal helpers it leaves the channel alone, since the transfer goes on.
     */
    private void reportProgress(int current, int total) {
        try {
            this.service.onChunkSent(current, total);
        } catch (RemoteException ex) {
            Log.w("DppService", ex.getMessage(), ex);
        }
    }

    @Override
    public DppTaskResult<Object> execute(DppCommandChannel channel) throws InterruptedException {
        try {
            StartupSendAlbumReq startupSendAlbumReq = new StartupSendAlbumReq();
            // The announced size is the full byte count, not the chunk count.
            startupSendAlbumReq.setTotalSize(this.albumData.length);
            // A false return skips this whole block and falls through to the IO_ERROR exit after
            // it.
            if (channel.sendAndWait(startupSendAlbumReq, 1)) {
                // Only the startup reply or a remote cancel is accepted here; anything else,
                // including null, is handled as a timeout below.
                DppCommand startupRes = channel.receiveMatching(EnumSet.of(CommandType.STARTUP_SEND_ALBUM_RES, CommandType.COMMAND_FINISH_TITLE_FINDER));
                if (startupRes instanceof StartupSendAlbumRes) {
                    StartupSendAlbumRes startupSendAlbumRes = (StartupSendAlbumRes) startupRes;
                    // A FAILED reply is a regular answer from the peer, so the error is reported
                    // but the task returns SUCCEED.
                    if (startupSendAlbumRes.getResult() == StartupSendAlbumResult.FAILED) {
                        notifyError(startupSendAlbumRes.getResult().toTransferErrorCode(), startupSendAlbumRes.getFlag(), channel);
                        return new DppTaskResult(DppTaskStatus.SUCCEED);
                    } else if (startupSendAlbumRes.getResult() == StartupSendAlbumResult.SUCCEED) {
                        // The count is integer division plus one. For 2000 bytes, 2000 / 991 = 2,
                        // plus 1 = 3 chunks of 991, 991 and 18 bytes. An exact multiple such as
                        // 1982 bytes also gives 3, the last one 0 bytes long, and an empty album
                        // is sent as one empty chunk.
                        int chunkCount = (this.albumData.length / this.chunkSize) + 1;
                        int current = 0;
                        // chunk indexes sent to the head unit are 1-based
                        while (current < chunkCount) {
                            current++;
                            // Chunk n starts at offset 991 * (n - 1) and takes at most 991 bytes,
                            // so the last chunk holds only the remainder. For 2000 bytes, chunk 3
                            // starts at 1982 and copies min(991, 18) = 18 bytes.
                            byte[] data = new byte[Math.min(this.chunkSize, this.albumData.length - (this.chunkSize * (current - 1)))];
                            System.arraycopy(this.albumData, this.chunkSize * (current - 1), data, 0, data.length);
                            SendAlbumDataReq sendAlbumDataReq = new SendAlbumDataReq();
                            sendAlbumDataReq.setTotal(chunkCount);
                            sendAlbumDataReq.setIndex(current);
                            sendAlbumDataReq.setData(data);
                            if (channel.sendAndWait(sendAlbumDataReq, 1)) {
                                DppCommand dataRes = channel.receiveMatching(EnumSet.of(CommandType.SEND_ALBUM_DATA_RES, CommandType.COMMAND_FINISH_TITLE_FINDER));
                                if (dataRes instanceof SendAlbumDataRes) {
                                    SendAlbumDataRes sendAlbumDataRes = (SendAlbumDataRes) dataRes;
                                    // The reply must echo both the index and the total of the
                                    // chunk just sent; a mismatch counts as a protocol error
                                    // before the result code is looked at.
                                    if (current != sendAlbumDataRes.getIndex()) {
                                        notifyError(TransferErrorCode.PROTOCOL_ERROR, 0, channel);
                                        return new DppTaskResult(DppTaskStatus.FAILED);
                                    } else if (chunkCount != sendAlbumDataRes.getTotal()) {
                                        notifyError(TransferErrorCode.PROTOCOL_ERROR, 0, channel);
                                        return new DppTaskResult(DppTaskStatus.FAILED);
                                    } else if (sendAlbumDataRes.getResult() == TransferResult.FAILED) {
                                        notifyError(sendAlbumDataRes.getResult().toTransferErrorCode(), sendAlbumDataRes.getFlag(), channel);
                                        return new DppTaskResult(DppTaskStatus.SUCCEED);
                                    } else if (sendAlbumDataRes.getResult() == TransferResult.SUCCEED) {
                                        reportProgress(current, chunkCount);
                                    } else {
                                        notifyError(sendAlbumDataRes.getResult().toTransferErrorCode(), sendAlbumDataRes.getFlag(), channel);
                                        return new DppTaskResult(DppTaskStatus.FAILED);
                                    }
                                } else if (dataRes instanceof CommandFinishTitleFinder) {
                                    CommandFinishTitleFinder command = (CommandFinishTitleFinder) dataRes;
                                    notifyError(TransferErrorCode.CANCELED_FROM_REMOTE, command.getPayload(), channel);
                                    return new DppTaskResult(DppTaskStatus.SUCCEED);
                                } else {
                                    // Reached when receiveMatching yields neither expected reply,
                                    // for example null.
                                    notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                                    return new DppTaskResult(DppTaskStatus.FAILED);
                                }
                            } else {
                                notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                                return new DppTaskResult(DppTaskStatus.IO_ERROR);
                            }
                        }
                        // Only this last wait is bounded by timeout; it starts once the final
                        // chunk has been accepted.
                        DppCommand updatingCddb = channel.receiveAny(EnumSet.of(CommandType.UPDATING_CDDB_FINISHED, CommandType.COMMAND_FINISH_TITLE_FINDER), this.timeout);
                        if (updatingCddb instanceof UpdatingCddbFinished) {
                            UpdatingCddbFinished updatingCddbFinished = (UpdatingCddbFinished) updatingCddb;
                            if (updatingCddbFinished.getResult() == UpdatingCddbResult.FAILED) {
                                notifyError(updatingCddbFinished.getResult().toTransferErrorCode(), updatingCddbFinished.getFlag(), channel);
                                return new DppTaskResult(DppTaskStatus.SUCCEED);
                            } else if (updatingCddbFinished.getResult() == UpdatingCddbResult.SUCCEED) {
                                // Only path that calls onSendComplete.
                                finishAlbum(channel);
                                return new DppTaskResult(DppTaskStatus.SUCCEED);
                            } else {
                                notifyError(updatingCddbFinished.getResult().toTransferErrorCode(), updatingCddbFinished.getFlag(), channel);
                                return new DppTaskResult(DppTaskStatus.FAILED);
                            }
                        } else if (updatingCddb instanceof CommandFinishTitleFinder) {
                            CommandFinishTitleFinder command = (CommandFinishTitleFinder) updatingCddb;
                            notifyError(TransferErrorCode.CANCELED_FROM_REMOTE, command.getPayload(), channel);
                            return new DppTaskResult(DppTaskStatus.SUCCEED);
                        } else {
                            notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                            return new DppTaskResult(DppTaskStatus.FAILED);
                        }
                    } else {
                        notifyError(startupSendAlbumRes.getResult().toTransferErrorCode(), startupSendAlbumRes.getFlag(), channel);
                        return new DppTaskResult(DppTaskStatus.FAILED);
                    }
                } else if (startupRes instanceof CommandFinishTitleFinder) {
                    CommandFinishTitleFinder command = (CommandFinishTitleFinder) startupRes;
                    notifyError(TransferErrorCode.CANCELED_FROM_REMOTE, command.getPayload(), channel);
                    return new DppTaskResult(DppTaskStatus.SUCCEED);
                } else {
                    notifyError(TransferErrorCode.TIMEOUT, 0, channel);
                    return new DppTaskResult(DppTaskStatus.FAILED);
                }
            }
            notifyError(TransferErrorCode.TIMEOUT, 0, channel);
            return new DppTaskResult(DppTaskStatus.IO_ERROR);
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
     * Affects only the final receiveAny wait, so it must be set before execute runs.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
