/*
 * Holds the optional client decorator and the single routine that executes a prepared request,
 * returning its status code and UTF-8 body. Each readJson call builds its own client with timeouts
 * split from one budget, lets the decorator wrap that client, runs the request and shuts the
 * client down.
 */
package jp.belsalor.common.client;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Http認識処理基本クラス
 *
 */
public abstract class AbstractHttpRecognizer {

	/**
	 * This recognizer's own decorator, handed to readJson by each of its calls. Null means the
	 * client is not decorated.
	 */
	protected final HttpClientDecorator mDecorator;

	/**
	 * コンストラクタ
	 *
	 * @param aDecorator
	 */
	public AbstractHttpRecognizer(final HttpClientDecorator aDecorator) {
		mDecorator = aDecorator;
	}

	/**
	 * Status code and body text of one exchange. toString embeds the whole body, which the
	 * parse-failure messages quote.
	 */
	protected static class HttpRequestResult {

		private final int mCode;
		private final String mText;

		public HttpRequestResult(final int aCode, final String aText) {
			super();
			this.mCode = aCode;
			this.mText = aText;
		}

		/**
		 * @return the mCode
		 */
		public int getCode() {
			return this.mCode;
		}

		/**
		 * @return the mText
		 */
		public String getText() {
			return this.mText;
		}

		@Override
		public String toString() {
			return new StringBuilder("HttpResponse(")
				.append(this.mCode).append(",")
				.append(this.mText)
				.append(")")
				.toString()
			;
		}

	}

	protected static HttpRequestResult readJson(final HttpRequestBase aHttpRequest, final int aTimeoutMillis,
			final HttpClientDecorator aDecorator)  throws IOException {
		// タイムアウト値を設定する
		final BasicHttpParams tHttpParams = new BasicHttpParams();
		// One third of the budget goes to connecting and two thirds to reading, multiplying before
		// dividing: 10000 ms gives 3333 and 6666. A budget of 0 gives 0 for both, which
		// HttpConnectionParams treats as no timeout.
		HttpConnectionParams.setConnectionTimeout(tHttpParams, aTimeoutMillis * 1 / 3);
		HttpConnectionParams.setSoTimeout(tHttpParams, aTimeoutMillis * 2 / 3);

		// 通信クライアントを取得する。
		HttpClient tHttpClient = new DefaultHttpClient(tHttpParams);

		// 通信クライアントのデコレートを行う。
		if (aDecorator != null) {
			tHttpClient = aDecorator.decorate(tHttpClient);
		}

		try {
			// リクエストをJSONを要求するようにデコレートする。
			aHttpRequest.setHeader(HttpConstants.HeaderParameter.Name.ACCEPT, "application/json");

			// 通信する。
			final HttpResponse tHttpResponse = tHttpClient.execute(aHttpRequest);
			// The body is read into a String here, before the finally block shuts the connection
			// manager down.
			return new HttpRequestResult(
				tHttpResponse.getStatusLine().getStatusCode(),
				EntityUtils.toString(tHttpResponse.getEntity(), "UTF-8")
			);
		} finally {
			// Shutdown errors are swallowed so they cannot replace the result or the exception
			// thrown by execute.
			try {
				// 通信クライアントを終了する。
				tHttpClient.getConnectionManager().shutdown();
			} catch (final Exception aCause) {
			}
		}
	}

}
