/*
 * Wraps the touch-event data type as the TOUCH_EVENT command, delegating parse and toBytes to
 * DppTouchEvent. toTouchEvent hands callers a new plain DppTouchEvent built from this command.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent;

/**
 * <p>
 * DPPコマンド：タッチイベントの送信。
 * <p>
 *
 */

public class DppCustomCmdTouchEvent extends DppTouchEvent implements DppCommand {

	@Override
	public boolean parse(byte[] bytes) {
		return super.parse(bytes);
	}

	@Override
	public byte[] toBytes() {
		return super.toBytes();
	}

	@Override
	public CommandType getType() {
		return CommandType.TOUCH_EVENT;
	}

	public DppTouchEvent toTouchEvent() {
		return new DppTouchEvent(this);
	}
}
