/*
 * Turns a scenery line-layout request into an HTTP call and returns the line layouts from the
 * reply. The constructor fixes the service URL once; each `analyze` call builds a URI from that
 * URL and the request's own query parameters, sends the request with a timeout taken from the
 * request, and decodes the JSON text. Both a decoding failure and service messages end in an
 * `HttpResponseException`.
 */
package jp.belsalor.client;

import java.net.URI;
import java.net.URL;

import jp.belsalor.HttpSceneryLineLayoutAnalysisRequest;
import jp.belsalor.SceneryLineLayoutAnalyzer;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.SceneryRecognitionRequest;
import jp.belsalor.common.UrlBuilder;
import jp.belsalor.common.client.AbstractHttpRecognizer;
import jp.belsalor.common.client.AbstractSceneryHttpRecognizer;
import jp.belsalor.common.client.HttpClientDecorator;
import jp.belsalor.common.client.HttpResponseException;
import jp.belsalor.common.io.Encodable;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 通信を実行し、風景画像内文字列行位置の解析結果を返す抽象クラスです。
 */
public abstract class AbstractHttpSceneryLineLayoutAnalyzer
		extends AbstractSceneryHttpRecognizer implements SceneryLineLayoutAnalyzer {

	/**
	 * 文字列行位置解析サービスの URL を指定して認識サービスを生成します。
	 *
	 * @param aSceneryLineLayoutAnalysisUrl 文字列行位置解析サービスの URL
	 * @param aDecorator HTTP アクセスクライアントデコレータ
	 */
	public AbstractHttpSceneryLineLayoutAnalyzer(final URL aSceneryLineLayoutAnalysisUrl,
			final HttpClientDecorator aDecorator) {
		super(aDecorator);

		try {
			URL tControlledSceneryLineLayoutAnalysisUrl = aSceneryLineLayoutAnalysisUrl;
			if (!tControlledSceneryLineLayoutAnalysisUrl.getPath().endsWith("/")) {
				tControlledSceneryLineLayoutAnalysisUrl = new URL
						(tControlledSceneryLineLayoutAnalysisUrl.toExternalForm() + '/');
			}
			mSceneryLineLayoutAnalysisUrl = tControlledSceneryLineLayoutAnalysisUrl;
		} catch (final Exception tCause) {
			// Any failure here, including a null URL, which throws on `getPath`, becomes an
			// `IllegalArgumentException` that names the given URL.
			throw new IllegalArgumentException
					("URL(" + aSceneryLineLayoutAnalysisUrl + ")の解析に失敗しました。", tCause);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RecognitionResult.LineLayout[] analyze(final SceneryRecognitionRequest aRequest) {
		// `buildUri` casts the request, so anything other than an
		// `HttpSceneryLineLayoutAnalysisRequest` fails with a `ClassCastException` before any
		// network access.
		final URI tUri = buildUri(aRequest, mSceneryLineLayoutAnalysisUrl);
		final SceneryRecognitionRequest.ImageContent tImageContent = aRequest.getImageContent();
		final HttpRequestBase tRequest = buildRequest(tUri, tImageContent);
		final int tTimeoutMillis = parseTimeout(aRequest);

		final AbstractHttpRecognizer.HttpRequestResult tHttpResponse = getResponse(tRequest, tTimeoutMillis);

		final String tResponseText = tHttpResponse.getText();
		final Encodable.EncodableLineLayoutWithMessagesResponse tResponse;
		try {
			tResponse = Encodable.toEncodableLineLayoutsWithMessagesResponse(tResponseText);
		} catch (final Exception tCause) {
			// The raw response text and HTTP status go into the exception so a malformed reply can
			// be inspected.
			throw new HttpResponseException(tHttpResponse.getCode(),
					new String[] { "通信結果(=" + tResponseText + ")の解析に失敗しました。" }, tCause);
		}

		final String[] tMessages = tResponse.getMessages();
		// Any message in a successfully decoded reply is treated as an error, so layouts are
		// returned only when the message array is empty.
		if (tMessages.length > 0) {
			throw new HttpResponseException(tHttpResponse.getCode(), tMessages);
		}

		final Encodable.EncodableLineLayouts tLineRegions = tResponse.getLineLayouts();

		return Encodable.toLineLayouts(tLineRegions);
	}

	/** 文字列行位置解析サービスの URL。 */
	private final URL mSceneryLineLayoutAnalysisUrl;

	/**
	 * 風景画像文字列解析要求をもとに HTTP アクセス用の URI を構築します。
	 *
	 * @param aRequest 風景画像文字列解析要求
	 * @param aAnalysisUrl 文字列行位置解析サービス URL
	 *
	 * @return URI
	 */
	private URI buildUri(final SceneryRecognitionRequest aRequest, final URL aAnalysisUrl) {
		final HttpSceneryLineLayoutAnalysisRequest tWebRequest = (HttpSceneryLineLayoutAnalysisRequest) aRequest;
		UrlBuilder tBuilder = new UrlBuilder(aAnalysisUrl);
		// The request appends the API key, the hint parameters and the image-content parameters to
		// the base URL.
		tBuilder = tWebRequest.append(tBuilder);
		tBuilder = tBuilder.queryParam("api-format", "json");
		final URI tUri = tBuilder.build2Uri();

		return tUri;
	}
}
