package app.protocol.codec;

/**
 * 互換性チェックに利用する定数を保持するクラス
 * 
 */
public class CompatibilityConstants {

	/** サポート対象BPV */
	public static final String[] supportedSignatures = { "0000000000020000:001", "0000000000000000:001" };

	/**
	 * 互換性判定結果
	 */
	public enum CompatibilityResult {
		/** 互換性あり(サポート対象)の場合 */
		OK,
		/** 未対応の機種の場合 */
		NOT_SUPPORTED_DEVICE,
		/** 未対応のファームウェアバージョンの場合 */
		NOT_SUPPORTED_VERSION,
		/** 判定に必要な情報が不正な場合 */
		UNKNOWN,
	}

}
