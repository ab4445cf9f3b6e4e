/*
 * Sends one line image to an HTTP recognition service and turns its JSON reply into words or
 * segment graphs. The constructor derives two endpoint URLs from one base URL. Each recognize
 * method builds a query URI from the request and posts the JPEG from the subclass's encodeJpeg
 * through request, which uses the shared readJson. It then parses the body and converts it.
 * Transport failures surface as HttpRequestException; unparsable bodies, or bodies carrying
 * messages, surface as HttpResponseException. Requests must implement WebResourceAppendable,
 * because both recognize methods cast them to it.
 */
package jp.belsalor.common.client;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URL;

import jp.belsalor.common.ImageContentType;
import jp.belsalor.common.LineRecognitionRequest;
import jp.belsalor.common.LineRecognizer;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.UrlBuilder;
import jp.belsalor.common.io.Encodable;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * <pre>
 * ●●●Http行認識処理基本クラス●●●
 *
 * 行認識処理を実行します。
 * </pre>
 *
 */
public abstract class AbstractHttpLineRecognizer<_LineImage>
		extends AbstractHttpRecognizer
		implements LineRecognizer<_LineImage> {

	/**
	 * Endpoint for word recognition: the base URL with "words" resolved under it. It is built once
	 * and reused by every call; URL objects are immutable.
	 */
	private final URL mLineRecognitionAsWordsUrl;
	/**
	 * Endpoint for segment-graph recognition, resolved the same way with "segment-graphs".
	 */
	private final URL mLineRecognitionAsSegmentGraphsUrl;

	/**
	 * コンストラクタ
	 *
	 * @param aLineRecognitionUrl
	 * @param aDecorator
	 */
	protected AbstractHttpLineRecognizer(final URL aLineRecognitionUrl, final HttpClientDecorator aDecorator) {
		super(aDecorator);
		try {
			// パス末尾をスラッシュに統一する
			final URL tUrl;
			if (aLineRecognitionUrl.getPath().endsWith("/")) {
				tUrl = aLineRecognitionUrl;
			} else {
				tUrl = new URL(aLineRecognitionUrl.toExternalForm() + '/');
			}

			// subUrlを構築する
			this.mLineRecognitionAsWordsUrl = new URL(tUrl, "words");
			this.mLineRecognitionAsSegmentGraphsUrl = new URL(tUrl, "segment-graphs");
		} catch (final Exception aCause) {
			// Any failure is rethrown as IllegalArgumentException, so construction itself fails.
			// This includes a malformed result and a null base URL throwing on getPath.
			throw new IllegalArgumentException(new StringBuilder("URL(").append(aLineRecognitionUrl).append(")の解析に失敗しました。").toString(), aCause);
		}
	}

	/**
	 * <pre>
	 * _LineImage型の内容物をJPEG画像にエンコードします。
	 * </pre>
	 *
	 * @param aLineImage
	 * @return
	 * @throws IOException
	 */
	protected abstract byte[] encodeJpeg(final _LineImage aLineImage) throws IOException;

	/* (非 Javadoc)
	 * @see jp.belsalor.common.LineRecognizer#recognizeAsWords(LineRecognitionRequest)
	 */
	@Override
	public RecognitionResult.Word[] recognizeAsWords(final LineRecognitionRequest<_LineImage> aRequest) {
		// HTTPの接続先URIを構築する
		final URI tUri = ((WebResourceAppendable)aRequest).append(new UrlBuilder(this.mLineRecognitionAsWordsUrl)).build2Uri();

		// 通信を行う。
		final HttpRequestResult tHttpRequestResult = this.request(tUri, aRequest);

		// レスポンスを解析する。
		final Encodable.EncodableWordsWithMessagesResponse tResponse;
		// The body is parsed whatever the status code. A parse failure keeps the code and quotes
		// the whole result, body included, in its message.
		try {
			tResponse = Encodable.toEncodableWordsWithMessagesResponse(tHttpRequestResult.getText());
		} catch (final Exception aCause) {
			throw new HttpResponseException(
				tHttpRequestResult.getCode(),
				new String[] { new StringBuilder("Uri(=").append(tUri).append(")からの通信結果(=").append(tHttpRequestResult).append(")の解析に失敗しました。").toString() },
				aCause
			);
		}

		// アクセス失敗の場合
		final String[] tMessages = tResponse.getMessages();
		// Non-empty messages count as failure even though parsing succeeded, and the exception
		// carries the HTTP status with them.
		if (tMessages.length > 0) {
			throw new HttpResponseException(
				tHttpRequestResult.getCode(),
				tMessages
			);
		}

		// レスポンスを変換して返す。
		return Encodable.toWords(tResponse.getWords());
	}

	/**
	 * Shared by both recognize methods. It encodes the image, posts it with the request's timeout,
	 * and maps every failure, including encoding errors, to an unchecked HttpRequestException.
	 */
	private HttpRequestResult request(final URI aUri, final LineRecognitionRequest<_LineImage> aRequest) {
		try {
			// リクエストを構築する
			final HttpPost tHttpRequest = new HttpPost(aUri);
			tHttpRequest.setHeader(HttpConstants.HeaderParameter.Name.CONTENT_TYPE, ImageContentType.IMAGE_JPEG.getType());
			// encodeJpeg runs inside this try, so an IOException from the subclass is reported as
			// a communication failure for this URI.
			tHttpRequest.setEntity(new ByteArrayEntity(this.encodeJpeg(aRequest.getImage())));
			tHttpRequest.setHeader(HttpConstants.HeaderParameter.Name.ACCEPT, "application/json");

			// 通信を行う。
			final HttpRequestResult tHttpRequestResult = AbstractHttpRecognizer.readJson(tHttpRequest, aRequest.getTimeoutMillis(), this.mDecorator);

			// 結果を返す
			return tHttpRequestResult;
		} catch (final InterruptedIOException aCause) {
			// This branch must stay before the general Exception branch. Socket timeouts are
			// InterruptedIOExceptions, so they get the timeout subtype here.
			throw new HttpRequestException.HttpRequestTimeoutException(
				new StringBuilder("Uri(=").append(aUri).append(")への通信に失敗しました。").toString(),
				aCause
			);
		} catch (final Exception aCause) {
			throw new HttpRequestException(
				new StringBuilder("Uri(=").append(aUri).append(")への通信に失敗しました。").toString(),
				aCause
			);
		}
	}

	/* (非 Javadoc)
	 * @see jp.belsalor.common.LineRecognizer#recognizeAsSegmentGraphs(LineRecognitionRequest)
	 */
	@Override
	public RecognitionResult.SegmentGraph[] recognizeAsSegmentGraphs(final LineRecognitionRequest<_LineImage> aRequest) {
		// HTTPの接続先URIを構築する
		final URI tUri = ((WebResourceAppendable)aRequest).append(new UrlBuilder(this.mLineRecognitionAsSegmentGraphsUrl)).build2Uri();

		// 通信を行う。
		final HttpRequestResult tHttpRequestResult = this.request(tUri, aRequest);

		// レスポンスを解析する。
		final Encodable.EncodableSegmentGraphsWithMessagesResponse tResponse;
		// Same parse-then-check sequence as recognizeAsWords, against the segment-graph response
		// type.
		try {
			tResponse = Encodable.toEncodableSegmentGraphsWithMessagesResponse(tHttpRequestResult.getText());
		} catch (final Exception aCause) {
			throw new HttpResponseException(
				tHttpRequestResult.getCode(),
				new String[] { new StringBuilder("Uri(=").append(tUri).append(")からの通信結果(=").append(tHttpRequestResult).append(")の解析に失敗しました。").toString() },
				aCause
			);
		}

		// アクセス失敗の場合
		final String[] tMessages = tResponse.getMessages();
		if (tMessages.length > 0) {
			throw new HttpResponseException(
				tHttpRequestResult.getCode(),
				tMessages
			);
		}

		// レスポンスを変換して返す。
		return Encodable.toSegmentGraphs(tResponse.getSegmentGraphs());
	}

}
