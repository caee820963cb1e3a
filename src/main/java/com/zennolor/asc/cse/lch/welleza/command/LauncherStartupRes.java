/*
 * Handles the four-byte launcher start response: two raw data bytes, then an outcome code and a
 * launcher result code, each mapped through its nested enum. A parsed instance keeps all four
 * values. A sender can instead set the outcome and result; the two data bytes then stay 0, and
 * toBytes yields {0, 0, outcome, result}.
 */
package com.zennolor.asc.cse.lch.welleza.command;

/**
 * 
 * <p>
 * DPPコマンド：ランチャ起動処理の応答
 * <p>
 * 
 */

public class LauncherStartupRes implements DppCommand {

	private byte dataByte1;
	private byte dataByte2;
	private Outcome outcome;
	private LauncherResult launcherResult;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
	 */
	@Override
	public boolean parse(byte[] inBytes) {
		// Any length other than four is rejected before a field is touched, so a failed parse
		// leaves the previous state intact.
		if (inBytes.length != 4) {
			return false;
		}
		dataByte1 = inBytes[0];
		dataByte2 = inBytes[1];
		outcome = Outcome.fromCode(inBytes[2]);
		launcherResult = LauncherResult.fromCode(inBytes[3]);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
	 */
	@Override
	public byte[] toBytes() {
		// Both enum fields must be set, by parse or the setters, or this dereferences null.
		return new byte[] { dataByte1, dataByte2, outcome.getCode(),
				launcherResult.getCode() };
	}

	@Override
	public CommandType getType() {
		return CommandType.LAUNCHER_STARTUP_RES;
	}

	public void setLauncherResult(LauncherResult launcherResult) {
		this.launcherResult = launcherResult;
	}

	public void setOutcome(Outcome commandOutcome) {
		this.outcome = commandOutcome;
	}

	@Override
	public String toString() {
		// The order here differs from the wire order. Bytes print as signed decimals, so 0xFF
		// shows as -1.
		return getType().name() + "(" + outcome + "," + launcherResult + ","
				+ dataByte1 + "," + dataByte2 + ")";
	}

	/**
	 * 
	 * <p>
	 * DPPコマンドの解析結果。
	 * <p>
	 * 
	 */

	public enum Outcome {

		SUCCEED((byte) 0), FAILED((byte) 1), UNKNOWN((byte) 0xFF);

		private byte code;

		private Outcome(byte code) {
			this.code = code;
		}

		public static Outcome fromCode(byte code) {
			for (Outcome eachValue : Outcome.values()) {
				if (code == eachValue.getCode()) {
					return eachValue;
				}
			}
			return UNKNOWN;
		}

		public byte getCode() {
			return code;
		}
	}

	/**
	 * 
	 * <p>
	 * コマンドの解析結果。
	 * </p>
	 * 
	 */

	public enum LauncherResult {
		/**
		 * For example, byte 0x02 decodes to INVALID_DEVICE, while an unmatched byte such as 0x05
		 * decodes to UNKNOWN and re-encodes as 0xFF.
		 */
		LAUNCHER_APP_STARTED((byte) 0x00), INVALID_PARAMETER((byte) 0x01), INVALID_DEVICE(
				(byte) 0x02), UNKNOWN((byte) 0xFF);

		private byte code;

		private LauncherResult(byte code) {
			this.code = code;
		}

		public static LauncherResult fromCode(byte code) {
			for (LauncherResult eachValue : LauncherResult.values()) {
				if (code == eachValue.getCode()) {
					return eachValue;
				}
			}

			return UNKNOWN;
		}

		public byte getCode() {
			return code;
		}
	}
}
