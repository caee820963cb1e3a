/*
 * Carries a one-byte payload that holds a touch-disable cause. parse decodes it through
 * DisableTouchAreaCause.fromCode, setCause fills it for sending, and toBytes writes the cause's
 * code back.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.DisableTouchAreaCause;

/**
 * 
 * <p>
 * DPPコマンド：タッチ無効領域の送信。
 * </p>
 * 
 */

public class SendDisableTouchEvent implements DppCommand {
	private DisableTouchAreaCause cause;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
	 */
	@Override
	public boolean parse(byte[] bytes) {
		// A payload that is not exactly one byte long is rejected, and cause keeps whatever value
		// it had before.
		if (bytes.length != 1)
			return false;
		cause = DisableTouchAreaCause.fromCode(bytes[0]);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
	 */
	@Override
	public byte[] toBytes() {
		// cause starts null, so setCause or a successful parse must run before this.
		return new byte[] { cause.getCode() };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
	 */
	@Override
	public CommandType getType() {
		return CommandType.SEND_DISABLE_TOUCH_EVENT;
	}

	public void setCause(DisableTouchAreaCause cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return getType().name() + "(" + cause + ")";
	}

}
