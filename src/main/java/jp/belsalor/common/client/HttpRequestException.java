package jp.belsalor.common.client;

/**
 * <pre>
 * ●●●Http通信例外情報基本クラス●●●
 *
 * Http通信に関連する例外情報を通知します。
 * </pre>
 *
 */
public class HttpRequestException
		extends RuntimeException {

	private static final long serialVersionUID = -5360495665374735472L;

	/**
	 * コンストラクタ
	 *
	 * @param aMessages
	 * @param aCause
	 */
	protected HttpRequestException(final String aMessages, final Throwable aCause) {
		// It is unchecked, and its constructors are protected, so only this package and subclasses
		// can create it.
		super(aMessages, aCause);
	}

	/**
	 * コンストラクタ
	 *
	 * @param aMessages
	 */
	protected HttpRequestException(final String aMessages) {
		this(aMessages, null);
	}

	/**
	 * <pre>
	 * ●●●Httpタイムアウト通信例外情報基本クラス●●●
	 *
	 * Httpタイムアウトに関連する例外情報を通知します。
	 * </pre>
	 *
	 */
	public static class HttpRequestTimeoutException
			extends HttpRequestException {

		/**
		 * It is a subclass, so a catch for HttpRequestException also receives timeouts. Catch this
		 * type first to tell the two apart.
		 */
		private static final long serialVersionUID = 4068890955866666540L;

		/**
		 * コンストラクタ
		 *
		 * @param aMessages
		 * @param aCause
		 */
		protected HttpRequestTimeoutException(final String aMessages, final Throwable aCause) {
			super(aMessages, aCause);
		}

		/**
		 * コンストラクタ
		 *
		 * @param aMessages
		 */
		protected HttpRequestTimeoutException(final String aMessages) {
			super(aMessages);
		}

	}

}
