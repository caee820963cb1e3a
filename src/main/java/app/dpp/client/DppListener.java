/*
 * Declares the callbacks a client user implements to learn about connection and negotiation
 * changes and about the touch, key, output, driving-status and command events that follow. It
 * holds no state and imposes no call order; sequencing is left to whichever code invokes it.
 */
package app.dpp.client;

import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;
import com.zennolor.asc.cse.lch.welleza.data.KeyState;
import com.zennolor.asc.cse.lch.welleza.data.KeyType;
import com.zennolor.asc.cse.lch.welleza.data.NegotiationState;
import com.zennolor.asc.cse.lch.welleza.data.OutputState;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent;

public interface DppListener {
    /**
     * Receives the state and an error code together, so the error can be read in the context of
     * the state it accompanies.
     */
    void onConnectionStateChanged(ConnectionState connectionState, ConnectionErrorCode connectionError);

    void onNegotiationStateChanged(NegotiationState negotiationState, int errorCode, DppNaviInfo dppNaviInfo);

    void onRemoteTouch(DppTouchEvent dppTouchEvent);

    void onOutputStateChanged(OutputState outputState, OutputState outputState2, OutputState outputState3);

    void onDrivingStatusChanged(DrivingStatus drivingStatus);

    void onServiceDisconnected();

    void onCommand(DppCommand dppCommand);

    void onServiceConnected();

    void onKeyStateChanged(KeyType keyType, KeyState keyState);
}
