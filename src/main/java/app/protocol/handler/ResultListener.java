package app.protocol.handler;

/**
 * 通知されたデータの処理結果を通知する。
 * 
 */
public interface ResultListener<T> {

	/**
	 * データの処理結果を通知する。
	 * 
	 * @param result データの処理結果
	 */
	void onResult(T result);

	/**
	 * 処理の完了を通知する。
	 */
	void onComplete();

}
