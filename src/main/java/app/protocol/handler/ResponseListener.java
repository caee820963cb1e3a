package app.protocol.handler;

import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;

/**
 * レスポンスの結果を通知するリスナー
 * 
 *
 */
public interface ResponseListener extends ResultListener<BtMessage> {
}
