/*
 * Runs the app startup handshake and returns the navi info the peer reports. execute signals
 * sequence begin, waits for SEND_NAVI_INFO_REQ, and answers SUCCEED only if three checks pass: the
 * request is valid, its navi model is supported, and the copied DppNaviInfo is compatible with
 * this task's DppAppInfo. After a SUCCEED answer it sends the app info, repeating while the peer
 * replies FAILED_REQ_RESEND. On success it sends sequence finish and returns the navi info. A
 * failed send yields IO_ERROR, and an interrupt sends NotifyAppSuspend instead.
 */
package app.dpp.negotiation;

import app.common.support.Logger;
import app.dpp.negotiation.DppTaskResult.DppTaskStatus;

import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.command.DppCustomCmdSendAppInfoReq;
import com.zennolor.asc.cse.lch.welleza.command.SendAppInfoRes;
import com.zennolor.asc.cse.lch.welleza.command.SendAppInfoRes.AppInfoResponseCode;
import com.zennolor.asc.cse.lch.welleza.command.DppCustomCmdSendNaviInfoReq;
import com.zennolor.asc.cse.lch.welleza.command.NotifyAppSuspend;
import com.zennolor.asc.cse.lch.welleza.command.NotifyStartupAppSequenceBegin;
import com.zennolor.asc.cse.lch.welleza.command.NotifyStartupAppSequenceBegin.SequenceBeginResult;
import com.zennolor.asc.cse.lch.welleza.command.NotifyStartupAppSequenceFinish;
import com.zennolor.asc.cse.lch.welleza.command.NotifyStartupAppSequenceFinish.SequenceFinishResult;
import com.zennolor.asc.cse.lch.welleza.command.SendNaviInfoRes;
import com.zennolor.asc.cse.lch.welleza.command.SendNaviInfoRes.NaviInfoResult;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;

public class NaviInfoNegotiationTask extends DppTask<DppNaviInfo> {
    private static final String TAG;
    /**
     * The local app description, checked against the peer's navi info and copied into each
     * app-info request.
     */
    private DppAppInfo appInfo;

    static {
        TAG = NaviInfoNegotiationTask.class.getSimpleName();
    }

    public NaviInfoNegotiationTask(DppAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public DppTaskResult<DppNaviInfo> execute(DppCommandChannel channel) throws InterruptedException {
        try {
            NotifyStartupAppSequenceBegin requestSeqBegin = new NotifyStartupAppSequenceBegin();
            requestSeqBegin.setResult(SequenceBeginResult.SUCCEED);
            // Nothing is received until the begin notice has gone out; a failed send ends with
            // IO_ERROR.
            if (!channel.sendAndWait(requestSeqBegin, 1)) {
                return new DppTaskResult(DppTaskStatus.IO_ERROR);
            }
            // Declared outside the loop because the do-while condition reads appInfoRes after the
            // body.
            SendAppInfoRes appInfoRes;
            SendNaviInfoRes requestRes;
            // A null result or a command of another type ends the task with FAILED, and no answer
            // is sent to the peer.
            DppCommand requestNaviReq = channel.receiveCommand(CommandType.SEND_NAVI_INFO_REQ);
            if (requestNaviReq == null || requestNaviReq.getType() != CommandType.SEND_NAVI_INFO_REQ) {
                return new DppTaskResult(DppTaskStatus.FAILED);
            }
            // The cast relies on the type check just above.
            DppCustomCmdSendNaviInfoReq naviReq = (DppCustomCmdSendNaviInfoReq) requestNaviReq;
            // An invalid request is still answered, with FAILED and value 0. The task then returns
            // FAILED, or IO_ERROR if that answer cannot be sent.
            if (!naviReq.isValid()) {
                requestRes = new SendNaviInfoRes();
                requestRes.setResult(NaviInfoResult.FAILED);
                requestRes.setValue((byte) 0);
                if (!channel.sendAndWait(requestRes, 1)) {
                    return new DppTaskResult(DppTaskStatus.IO_ERROR);
                }
                return new DppTaskResult(DppTaskStatus.FAILED);
            } else if (naviReq.getNaviModel().isSupported()) {
                DppNaviInfo naviInfo = new DppNaviInfo();
                // The navi info is copied out of the request before the compatibility check, so it
                // can be returned on both the SUCCEED and the NEGOTIATION_ERROR paths.
                naviInfo.copyFrom(naviReq);
                if (naviInfo.isCompatible(this.appInfo)) {
                    requestRes = new SendNaviInfoRes();
                    requestRes.setResult(NaviInfoResult.SUCCEED);
                    requestRes.setValue((byte) 0);
                    if (!channel.sendAndWait(requestRes, 1)) {
                        return new DppTaskResult(DppTaskStatus.IO_ERROR);
                    }
                    // the app info is sent again as long as the head unit asks for a resend
                    do {
                        DppCustomCmdSendAppInfoReq appInfoReq = new DppCustomCmdSendAppInfoReq();
                        appInfoReq.copyFrom(this.appInfo);
                        if (!channel.sendAndWait(appInfoReq, 1)) {
                            return new DppTaskResult(DppTaskStatus.IO_ERROR);
                        }
                        // Each round waits for SEND_APP_INFO_RES; null or another command type
                        // ends the task with FAILED.
                        DppCommand requestAppRes = channel.receiveCommand(CommandType.SEND_APP_INFO_RES);
                        if (requestAppRes == null || requestAppRes.getType() != CommandType.SEND_APP_INFO_RES) {
                            return new DppTaskResult(DppTaskStatus.FAILED);
                        }
                        appInfoRes = (SendAppInfoRes) requestAppRes;
                        // Only SUCCEED moves on to the finish notice. FAILED_REQ_RESEND repeats
                        // the loop, and any other code leaves it for the FAILED return below.
                        if (appInfoRes.getResponseCode() == AppInfoResponseCode.SUCCEED) {
                            NotifyStartupAppSequenceFinish requestSeqFinish = new NotifyStartupAppSequenceFinish();
                            requestSeqFinish.setResult(SequenceFinishResult.SUCCEED);
                            if (channel.sendAndWait(requestSeqFinish, 1)) {
                                return new DppTaskResult(DppTaskStatus.SUCCEED, naviInfo);
                            }
                            // The app info was accepted, but failing to send the finish notice
                            // still yields IO_ERROR, with no navi info attached.
                            return new DppTaskResult(DppTaskStatus.IO_ERROR);
                        }
                    } while (appInfoRes.getResponseCode() == AppInfoResponseCode.FAILED_REQ_RESEND);
                    return new DppTaskResult(DppTaskStatus.FAILED);
                }
                // Incompatible info: the peer is told FAILED, and the result is NEGOTIATION_ERROR
                // carrying the parsed navi info rather than a plain FAILED.
                requestRes = new SendNaviInfoRes();
                requestRes.setResult(NaviInfoResult.FAILED);
                requestRes.setValue((byte) 0);
                if (channel.sendAndWait(requestRes, 1)) {
                    return new DppTaskResult(DppTaskStatus.NEGOTIATION_ERROR, naviInfo);
                }
                return new DppTaskResult(DppTaskStatus.IO_ERROR);
            } else {
                requestRes = new SendNaviInfoRes();
                requestRes.setResult(NaviInfoResult.FAILED);
                requestRes.setValue((byte) 0);
                if (!channel.sendAndWait(requestRes, 1)) {
                    return new DppTaskResult(DppTaskStatus.IO_ERROR);
                }
                return new DppTaskResult(DppTaskStatus.FAILED);
            }
        } catch (CommandInterruptedException e) {
            Logger.debug(TAG, "Negotiation interrupted");
            NotifyAppSuspend notifyAppSuspend = new NotifyAppSuspend();
            notifyAppSuspend.setResult(NotifyAppSuspend.SuspendResult.SUCCEED);
            notifyAppSuspend.setSuspendValue((byte) 0);
            if (channel.sendCommand(notifyAppSuspend, 0)) {
                Logger.info(TAG, "Success to send of DppCustomCmdNotifyAppSuspend command.");
                return new DppTaskResult(DppTaskStatus.INTERRUPTED);
            }
            Logger.info(TAG, "Failed to send of DppCustomCmdNotifyAppSuspend command.");
            return new DppTaskResult(DppTaskStatus.FAILED);
        }
    }
}
