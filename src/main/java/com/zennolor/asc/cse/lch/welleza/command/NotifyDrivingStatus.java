/*
 * Carries the driving status as a single byte, decoded through DrivingStatus.fromCode and encoded
 * back with getCode. There is no setter, so toBytes relies on a prior successful parse to set the
 * status.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;

/**
 * 
 * <p>
 * DPPコマンド：運転状態の設定。
 * </p>
 * 
 */

public class NotifyDrivingStatus implements DppCommand {
	private DrivingStatus drivingStatus;

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
	 */
	@Override
	public boolean parse(byte[] bytes) {
		// Empty or longer input is rejected, and the previous status is kept.
		if (bytes.length != 1)
			return false;
		drivingStatus = DrivingStatus.fromCode(bytes[0]);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
	 */
	@Override
	public byte[] toBytes() {
		return new byte[] { drivingStatus.getCode() };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
	 */
	@Override
	public CommandType getType() {
		return CommandType.NOTIFY_DRIVING_STATUS;
	}

	public DrivingStatus getDrivingStatus() {
		return drivingStatus;
	}

	@Override
	public String toString() {
		return getType().name() + "(" + drivingStatus + ")";
	}

}
