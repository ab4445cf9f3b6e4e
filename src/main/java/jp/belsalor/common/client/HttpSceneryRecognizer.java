/*
 * Submits scenery recognition requests over HTTP and tracks the resulting job by polling its
 * result URL. recognize builds the URI from the request's append chain, sends it, parses the JSON
 * reply and wraps the returned id and result URL in a job; any reply that carries messages is
 * thrown as an HttpResponseException. The job refreshes its status from the server on getStatus
 * and on each result call until Success or Failure is stored, after which it stops polling. Words
 * and segment graphs are each fetched once, from the "words" and "segment-graphs" paths under the
 * result URL, and then cached. Timeouts surface as HttpRequestTimeoutException, other transport
 * failures as HttpRequestException, and unparsable replies as HttpResponseException.
 */
package jp.belsalor.common.client;

import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.belsalor.common.AbstractSceneryRecognitionJob;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.SceneryRecognitionJob;
import jp.belsalor.common.SceneryRecognitionRequest;
import jp.belsalor.common.SceneryRecognizer;
import jp.belsalor.common.UrlBuilder;
import jp.belsalor.common.io.Encodable;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/** {@link SceneryRecognizer}のHTTPを使用した文字・言語認識アルゴリズム(サーバ・クライアント)実装
 */
public class HttpSceneryRecognizer
extends AbstractSceneryHttpRecognizer
implements SceneryRecognizer {
	/** 文字・言語認識呼び出しAPIのURL */
	private final URL mSceneryRecognitionUrl;
	/** 構築
	 * @param aSceneryRecognitionUrl 文字・言語認識呼び出しAPIのURL
	 * @throws MalformedURLException 異常な{@link URL}
	 */
	public HttpSceneryRecognizer(final URL aSceneryRecognitionUrl)
	throws MalformedURLException {
		// Passes a null decorator.
		this(aSceneryRecognitionUrl, null);
	}
	/** {@inheritDoc}
	 * @param aDecorator クライアント(接続)の拡張設定
	 * @throws MalformedURLException 異常な{@link URL}
	 */
	public HttpSceneryRecognizer(URL aSceneryRecognitionUrl, final HttpClientDecorator aDecorator)
	throws MalformedURLException {
		super(aDecorator);
		/* パスが「/」で終わらない場合は末尾に「/」を補う */
		if (!aSceneryRecognitionUrl.getPath().endsWith("/")) {
			aSceneryRecognitionUrl = new URL(aSceneryRecognitionUrl.toExternalForm() + '/');
		}
		mSceneryRecognitionUrl = aSceneryRecognitionUrl;
	}
	/** {@link SceneryRecognitionJob}のHTTPを使用したサーバ実装
	 */
	public static class HttpSceneryRecognitionJob
	extends AbstractSceneryRecognitionJob {
		/**
		 * The decorator field is transient, so after Java deserialization it is null and later
		 * polls pass a null decorator.
		 */
		private static final long serialVersionUID = -149507588421081929L;
		/** タイムアウトまでのミリ秒 */
		private final int mTimeoutMillis;
		/** リクエストに使用するAPIキー */
		private final String mApiKey;
		/** 認識処理の結果ページのURL */
		private final URL mResultUrl;
		/** クライアント(接続)の拡張設定 */
		private final transient HttpClientDecorator mDecorator;
		/** {@link RecognitionResult.Word}のリスト */
		private List<RecognitionResult.Word> mWords;
		/** {@link RecognitionResult.SegmentGraph}の集合 */
		private RecognitionResult.SegmentGraph[] mSegmentGraphs;
		/**
		 * @param aResultUrl 認識結果ページURL
		 */
		private static String getId(final URL aResultUrl) {
			// Example: a result URL ending in "/jobs/abc" gives the id "abc".
			final String tUrlText = aResultUrl.toExternalForm();
			return tUrlText.substring(tUrlText.lastIndexOf('/') + 1);
		}
		/** {@inheritDoc}
		 * @param aResultUrl 認識結果ページURL
		 * @param aTimeoutMillis タイムアウトまでのミリ秒
		 */
		public HttpSceneryRecognitionJob(final String aApiKey, final URL aResultUrl, final int aTimeoutMillis) {
			this(aApiKey, aResultUrl, aTimeoutMillis, null);
		}
		/** {@inheritDoc}
		 * @param aResultUrl 認識結果ページURL
		 * @param aTimeoutMillis タイムアウトまでのミリ秒
		 * @param aDecorator クライアント(接続)の拡張設定
		 */
		public HttpSceneryRecognitionJob(final String aApiKey, final URL aResultUrl, final int aTimeoutMillis,
				final HttpClientDecorator aDecorator) {
			// The id is the text of the result URL after its last '/'. A newly built job starts
			// with no messages.
			this(aApiKey, getId(aResultUrl), aResultUrl, new String[0], aTimeoutMillis, aDecorator);
		}
		/**
		 * Used by recognize with the id and messages from the server's reply, and by the public
		 * constructors with an id derived from the URL.
		 */
		private HttpSceneryRecognitionJob(
			final String aApiKey,
			final String aId,
			final URL aResultUrl,
			final String[] aMessages,
			final int aTimeoutMillis,
			final HttpClientDecorator aDecorator) {
			super(aId, aMessages);
			mApiKey = aApiKey;
			try {
				mResultUrl = aResultUrl;
			}
			catch (final Exception aCause) {
				throw new IllegalArgumentException("URL(" + aResultUrl + ")の解析に失敗しました。", aCause);
			}
			mTimeoutMillis = aTimeoutMillis;
			mDecorator = aDecorator;
		}
		@Override
		public URL getResultUrl() {
			return mResultUrl;
		}
		@Override
		public void cancel() {
			// Finished jobs are left untouched. Otherwise the server is polled once and Failure is
			// then stored regardless of the status that poll returned; if the poll throws, the
			// status is left as it was.
			final Status tPreviousStatus = super.getStatus();
			if (tPreviousStatus != null) {
				switch (tPreviousStatus) {
				case Success:
				case Failure:
					/* 既に終了済み */
					return;
				}
			}
			update(true);
			super.setStatus(SceneryRecognitionJob.Status.Failure);
		}
		@Override
		public void setStatus(final Status aStatus) {
			// Status may change only through super.setStatus inside this class, driven by the
			// server's replies and by cancel.
			throw new UnsupportedOperationException();
		}
		@Override
		public Status getStatus() {
			// Each call may issue an HTTP GET until a terminal status has been stored.
			return update(false);
		}
		/**
		 * @param aIsCancel キャンセル設定
		 * @return サーバの進行状況
		 * @throws HttpResponseException 予期しないサーバのレスポンスでの読込失敗
		 */
		private Status update(final boolean aIsCancel) {
			// A stored Success or Failure is final and is returned without a request; a null
			// status, meaning no poll has yet succeeded, falls through to a request.
			final Status tPreviousStatus = super.getStatus();
			if (tPreviousStatus != null) {
				switch (tPreviousStatus) {
				case Success:
				case Failure:
					/* 既に終了済み */
					return tPreviousStatus;
				}
			}
			final UrlBuilder tBuilder = new UrlBuilder(mResultUrl).queryParam("api-key", mApiKey)
					.queryParam("api-format", "json")
					.queryParam("max-result", HttpConstants.QueryParameter.Value.MAX_RESULT_LIMIT);
			final URI tUri = tBuilder.build2Uri();
			final HttpGet tRequest = new HttpGet(tUri);
			final HttpRequestResult tHttpResponse;
			try {
				// InterruptedIOException is caught first so that socket timeouts, which are
				// subclasses of it, get the timeout exception; every other exception, runtime ones
				// included, is wrapped as a plain request failure.
				tHttpResponse = readJson(tRequest, mTimeoutMillis, mDecorator);
			}
			catch (final InterruptedIOException aCause) {
				throw new HttpRequestException.HttpRequestTimeoutException("Uri(=" + tUri + ")への通信に失敗しました。", aCause);
			}
			catch (final Exception aCause) {
				throw new HttpRequestException("Uri(=" + tUri + ")への通信に失敗しました。", aCause);
			}
			final Encodable.EncodableSceneryRecognitionResultResponse tResponse;
			try {
				tResponse = Encodable.toEncodableSceneryRecognitionResultResponse(tHttpResponse.getText());
			}
			catch (final Exception aCause) {
				throw new HttpResponseException(tHttpResponse.getCode(), new String[] {
						"Uri(=" + tUri + ")からの通信結果(=" + tHttpResponse + ")の解析に失敗しました。"
					}, aCause);
			}
			final String[] tMessages = tResponse.getMessages();
			/* 判定:メッセージが存在する場合は失敗とする */
			if (tMessages.length > 0) {
				throw new HttpResponseException(tHttpResponse.getCode(), tMessages);
			}
			final Encodable.EncodableSceneryRecognitionJob tJob = tResponse.getJob();
			final Status tStatus = Encodable.toStatus(tJob.getStatus());
			// Calls super.setStatus because this class's own setStatus always throws.
			super.setStatus(tStatus);
			setQueueTime(tJob.getQueueTime());
			setProcessStartTime(tJob.getProcessStartTime());
			setProcessEndTime(tJob.getProcessEndTime());
			setMessages(tMessages);
			return tStatus;
		}
		@Override
		public RecognitionResult.Word[] getResultAsWords(final int aMaxCount) {
			// Status is refreshed first; while the job is neither Success nor Failure this method
			// throws IllegalStateException.
			update(false);
			if (mWords == null) {
				final Status tStatus = super.getStatus();
				switch (tStatus) {
				case Success:
					final URI tUri = new UrlBuilder(mResultUrl).path("words").queryParam("api-key", mApiKey)
							.queryParam("api-format", "json")
							.queryParam("max-result", HttpConstants.QueryParameter.Value.MAX_RESULT_LIMIT).build2Uri();
					final HttpGet tRequest = new HttpGet(tUri);
					final HttpRequestResult tHttpResponse;
					try {
						tHttpResponse = readJson(tRequest, mTimeoutMillis, mDecorator);
					}
					catch (final InterruptedIOException aCause) {
						throw new HttpRequestException.HttpRequestTimeoutException("Uri(=" + tUri + ")への通信に失敗しました。", aCause);
					}
					catch (final Exception aCause) {
						throw new HttpRequestException("Uri(=" + tUri + ")への通信に失敗しました。", aCause);
					}
					final Encodable.EncodableWordsWithMessagesResponse tResponse;
					try {
						tResponse = Encodable.toEncodableWordsWithMessagesResponse(tHttpResponse.getText());
					}
					catch (final Exception aCause) {
						throw new HttpResponseException(tHttpResponse.getCode(), new String[] {
								"Uri(=" + tUri + ")からの通信結果(=" + tHttpResponse + ")の解析に失敗しました。"
							}, aCause);
					}
					final String[] tMessages = tResponse.getMessages();
					/* 判定:メッセージが存在する場合は失敗とする */
					if (tMessages.length > 0) {
						throw new HttpResponseException(tHttpResponse.getCode(), tMessages);
					}
					// Fetched only once; later calls slice the cached fixed-size list without a
					// further words request.
					mWords = Arrays.asList(Encodable.toWords(tResponse.getWords()));
					break;
				case Failure:
					// A failed or cancelled job yields no words and makes no words request.
					mWords = new ArrayList<RecognitionResult.Word>(0);
					break;
				default:
					throw new IllegalStateException("現在の進行状況(" + tStatus + ")では認識結果を取得することができません。");
				}
			}
			final int tSize = mWords.size();
			// The count is clamped to the list size: with 12 words, 5 gives the first 5 and 20
			// gives all 12; a negative count makes subList throw.
			final List<RecognitionResult.Word> tSubList = mWords.subList(0, aMaxCount > tSize ? tSize : aMaxCount);
			return tSubList.toArray(new RecognitionResult.Word[tSubList.size()]);
		}
		@Override
		public RecognitionResult.SegmentGraph[] getResultAsSegmentGraphs() {
			update(false);
			if (mSegmentGraphs == null) {
				final Status tStatus = super.getStatus();
				switch (tStatus) {
				case Success:
					// Unlike the words request, no max-result parameter is sent here.
					final URI tUri = new UrlBuilder(mResultUrl).path("segment-graphs")
							.queryParam("api-key", mApiKey).queryParam("api-format", "json").build2Uri();
					final HttpGet tRequest = new HttpGet(tUri);
					final HttpRequestResult tHttpResponse;
					try {
						tHttpResponse = readJson(tRequest, mTimeoutMillis, mDecorator);
					}
					catch (final InterruptedIOException aCause) {
						throw new HttpRequestException.HttpRequestTimeoutException("Uri(=" + tUri + ")への通信に失敗しました。", aCause);
					}
					catch (final Exception aCause) {
						throw new HttpRequestException("Uri(=" + tUri + ")への通信に失敗しました。", aCause);
					}
					final Encodable.EncodableSegmentGraphsWithMessagesResponse tResponse;
					try {
						tResponse = Encodable.toEncodableSegmentGraphsWithMessagesResponse(tHttpResponse.getText());
					}
					catch (final Exception aCause) {
						throw new HttpResponseException(tHttpResponse.getCode(), new String[] {
								"Uri(=" + tUri + ")からの通信結果(=" + tHttpResponse + ")の解析に失敗しました。"
							}, aCause);
					}
					final String[] tMessages = tResponse.getMessages();
					/* 判定:メッセージが存在する場合は失敗とする */
					if (tMessages.length > 0) {
						throw new HttpResponseException(tHttpResponse.getCode(), tMessages);
					}
					mSegmentGraphs = Encodable.toSegmentGraphs(tResponse.getSegmentGraphs());
					break;
				case Failure:
					mSegmentGraphs = new RecognitionResult.SegmentGraph[0];
					break;
				default:
					throw new IllegalStateException("現在の進行状況(" + tStatus + ")では認識結果を取得することができません。");
				}
			}
			// Returns the cached array itself, so a caller that changes its elements also changes
			// what later calls return.
			return mSegmentGraphs;
		}
		/** {@inheritDoc} */
		@Override
		public String toString() {
			// Building this text calls getStatus, and getResultAsWords once the job has ended (the
			// words print as null before that). It can therefore issue HTTP requests and throw the
			// same exceptions they do.
			final StringBuilder tBuilder = new StringBuilder(2048);
			tBuilder.append("Job(");
			tBuilder.append(getId());
			tBuilder.append(',');
			tBuilder.append(getStatus());
			tBuilder.append(',');
			tBuilder.append(getQueueTime());
			tBuilder.append(',');
			tBuilder.append(getProcessStartTime());
			tBuilder.append(',');
			tBuilder.append(getProcessEndTime());
			tBuilder.append(',');
			tBuilder.append(getMessages());
			tBuilder.append(',');
			// Read after getStatus has polled, so the words are fetched only for a job that has
			// ended.
			final Status tStatus = super.getStatus();
			tBuilder.append(tStatus == Status.Success || tStatus == Status.Failure
					? Arrays.toString(getResultAsWords(5)) : null);
			tBuilder.append(')');
			return tBuilder.toString();
		}
	}
	@Override
	public SceneryRecognitionJob recognize(final SceneryRecognitionRequest aRequest) {
		// The request URI, the HTTP request and the timeout are each derived from the request
		// before it is sent.
		final URI tUri = buildUri(aRequest, mSceneryRecognitionUrl);
		final SceneryRecognitionRequest.ImageContent tImageContent = aRequest.getImageContent();
		final HttpRequestBase tRequest = buildRequest(tUri, tImageContent);
		final int tTimeoutMillis = parseTimeout(aRequest);
		final HttpRequestResult tHttpResponse = getResponse(tRequest, tTimeoutMillis);
		final String tResponseText = tHttpResponse.getText();
		final Encodable.EncodableSceneryRecognitionResponse tResponse;
		try {
			tResponse = Encodable.toEncodableSceneryRecognitionResponse(tResponseText);
		}
		catch (final Exception aCause) {
			throw new HttpResponseException(tHttpResponse.getCode(), new String[] {
					"通信結果(=" + tResponseText + ")の解析に失敗しました。"
				}, aCause);
		}
		final String[] tMessages = tResponse.getMessages();
		/* 判定:メッセージが存在する場合は失敗とする */
		if (tMessages.length > 0) {
			throw new HttpResponseException(tHttpResponse.getCode(), tMessages);
		}
		final Encodable.EncodableSceneryRecognitionJob tJob = tResponse.getJob();
		// Uses the id the server returned rather than deriving it from the result URL.
		return new HttpSceneryRecognitionJob(
				aRequest.getApiKey(), tJob.getId(), tJob.getResultUrl(), tMessages, tTimeoutMillis, mDecorator);
	}
	private URI buildUri(final SceneryRecognitionRequest aRequest, final URL aRecognitionUrl) {
		// Requests that are not HttpSceneryRecognitionRequest make this cast throw
		// ClassCastException.
		final HttpSceneryRecognitionRequest tWebRequest = (HttpSceneryRecognitionRequest)aRequest;
		UrlBuilder tBuilder = new UrlBuilder(aRecognitionUrl);
		tBuilder = tWebRequest.append(tBuilder);
		tBuilder = tBuilder.queryParam("api-format", "json");
		final URI tUri = tBuilder.build2Uri();
		return tUri;
	}
}
