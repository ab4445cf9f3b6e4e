/*
 * Unchecked error for a reply that could not be used, carrying the HTTP status code and the server
 * or parse messages.
 */
package jp.belsalor.common.client;

import java.util.Arrays;

/**
 * Http通信レスポンス例外情報基本クラス
 *
 */
public class HttpResponseException
		extends RuntimeException {

	private static final long serialVersionUID = 7899470779335923689L;

	private final int mResponseCode;
	private final String[] mMessages;

	/**
	 * コンストラクタ
	 *
	 * @param aResponseCode
	 * @param aMessages
	 */
	public HttpResponseException(final int aResponseCode, final String[] aMessages) {
		this(aResponseCode, aMessages, null);
	}

	/**
	 * コンストラクタ
	 *
	 * @param aResponseCode
	 * @param aMessages
	 * @param aCause
	 */
	public HttpResponseException(final int aResponseCode, final String[] aMessages, final Throwable aCause) {
		// Message example: code 400 with messages {"bad key"} gives response code : 400, messages
		// : [bad key]. Null messages print as null.
		super(
			new StringBuilder("response code : ")
				.append(aResponseCode)
				.append(", messages : ")
				.append(Arrays.toString(aMessages))
				.toString()
			,
			aCause
		);
		this.mResponseCode = aResponseCode;
		this.mMessages = aMessages;
	}

	public int getResponseCode() {
		return this.mResponseCode;
	}

	public String[] getMessages() {
		return this.mMessages;
	}

}
