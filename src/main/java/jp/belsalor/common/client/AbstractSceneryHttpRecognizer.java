/*
 * Helpers for scenery recognizers built on the shared readJson. buildRequest turns an image
 * content into either a POST carrying the image stream or a bodiless GET. parseTimeout pulls the
 * budget from an HTTP request, and getResponse takes the outputs of both, executes the request and
 * maps failures to HttpRequestException.
 */
package jp.belsalor.common.client;

import java.io.InterruptedIOException;
import java.net.URI;

import jp.belsalor.common.SceneryRecognitionRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;

/**
 * Http認識処理基本クラス
 *
 */
public abstract class AbstractSceneryHttpRecognizer
		extends AbstractHttpRecognizer {

	/**
	 * コンストラクタ
	 *
	 * @param aDecorator
	 */
	public AbstractSceneryHttpRecognizer(final HttpClientDecorator aDecorator) {
		super(aDecorator);
	}

	/**
	 * <pre>
	 * リクエストを構築します。
	 * </pre>
	 *
	 * @param aUri
	 * @param aImageContent
	 * @return
	 */
	protected HttpRequestBase buildRequest(final URI aUri, final SceneryRecognitionRequest.ImageContent aImageContent) {
		// リクエストを構築する
		final HttpRequestBase tRequest;
		// Stream content is uploaded as the POST body, typed with the content's own content type.
		if (aImageContent instanceof HttpSceneryRecognitionRequest.InputStreamImageContent) {
			final HttpPost tPostRequest = new HttpPost(aUri);
			final HttpSceneryRecognitionRequest.InputStreamImageContent tInputStreamImageContent = (HttpSceneryRecognitionRequest.InputStreamImageContent)aImageContent;
			tPostRequest.setHeader(HttpConstants.HeaderParameter.Name.CONTENT_TYPE, tInputStreamImageContent.getContentType().getType());
			// A length of -1 tells InputStreamEntity the size is unknown, so the stream is sent as
			// it is read and is consumed when the request executes.
			tPostRequest.setEntity(new InputStreamEntity(tInputStreamImageContent.getInputStream(), -1L));
			tRequest = tPostRequest;
		} else if (aImageContent instanceof HttpSceneryRecognitionRequest.UrlImageContent) {
			// URL content sends no body, so the URI passed in is all that the request carries
			// besides headers.
			tRequest = new HttpGet(aUri);
		} else {
			// Any other type is rejected, and so is null, since instanceof is false for it.
			throw new HttpRequestException(new StringBuilder("未知のImageContent(=").append(aImageContent).append(")です。").toString());
		}

		// JSON形式でのレスポンスを要求する。
		tRequest.setHeader(HttpConstants.HeaderParameter.Name.ACCEPT, "application/json");

		// リクエストを返す
		return tRequest;
	}

	/**
	 * <pre>
	 * タイムアウト値を返します。
	 * </pre>
	 *
	 * @param aRequest
	 * @return
	 */
	protected int parseTimeout(final SceneryRecognitionRequest aRequest) {
		final int tTimeoutMillis;
		// Non-HTTP requests and null get 0, which readJson passes on as no connect or read
		// timeout.
		if (aRequest instanceof HttpSceneryRecognitionRequest) {
			tTimeoutMillis = ((HttpSceneryRecognitionRequest)aRequest).getTimeoutMillis();
		} else {
			tTimeoutMillis = 0;
		}
		return tTimeoutMillis;
	}

	/**
	 * レスポンス情報を取得します。
	 *
	 * @param aRequest
	 * @param aTimeoutMillis
	 * @return
	 */
	protected HttpRequestResult getResponse(final HttpRequestBase aRequest, final int aTimeoutMillis) {
		try {
			// 通信を行う。
			final HttpRequestResult tHttpResponse = AbstractHttpRecognizer.readJson(aRequest, aTimeoutMillis, mDecorator);

			// 結果を返す
			return tHttpResponse;
		} catch (final InterruptedIOException aCause) {
			// InterruptedIOException, caught first, becomes the timeout subtype; anything else
			// becomes the plain HttpRequestException.
			throw new HttpRequestException.HttpRequestTimeoutException(
				new StringBuilder("Uri(=").append(aRequest.getURI()).append(")への通信に失敗しました。").toString(),
				aCause
			);
		} catch (final Exception aCause) {
			throw new HttpRequestException(
				new StringBuilder("Uri(=").append(aRequest.getURI()).append(")への通信に失敗しました。").toString(),
				aCause
			);
		}
	}

}
