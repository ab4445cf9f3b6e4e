/*
 * Builds the query part of an HTTP scenery recognition request by having the request, its hint and
 * its image content each add their parameters to a UrlBuilder through append, always carrying on
 * from the builder the previous call returned. A URL image is sent as the image-url parameter. A
 * stream image adds no parameters; it keeps its content type and stream for whoever sends the
 * body. The request also carries a timeout in milliseconds, which is 0 when the shorter
 * constructor is used.
 */
package jp.belsalor.common.client;

import java.io.InputStream;
import java.net.URL;

import jp.belsalor.common.AbstractSceneryRecognitionRequest;
import jp.belsalor.common.ImageContentType;
import jp.belsalor.common.SceneryRecognitionRequest;
import jp.belsalor.common.Shape;
import jp.belsalor.common.UrlBuilder;

/** {@link SceneryRecognitionRequest}の{@link HttpRecognizer}用拡張
 */
public class HttpSceneryRecognitionRequest
extends AbstractSceneryRecognitionRequest
implements WebResourceAppendable {
	private static final long serialVersionUID = -2373375149321169735L;
	/** タイムアウトまでのミリ秒 */
	private final int mTimeoutMillis;
	/** {@inheritDoc}
	 * @param aImageContent 画像
	 * @param aTimeoutMillis タイムアウトまでのミリ秒
	 */
	public HttpSceneryRecognitionRequest(
		final String aApiKey,
		final String aCharacters,
		final String aWords,
		final String aAnalysis,
		final HttpImageContent aImageContent,
		final HttpSceneryRecognitionHint aRecognitionHint,
		final int aTimeoutMillis) {
		super(aApiKey, aCharacters, aWords, aAnalysis, aImageContent, aRecognitionHint);
		mTimeoutMillis = aTimeoutMillis;
	}
	/** {@inheritDoc} */
	public HttpSceneryRecognitionRequest(
		final String aApiKey,
		final String aCharacters,
		final String aWords,
		final String aAnalysis,
		final HttpImageContent aImageContent,
		final HttpSceneryRecognitionHint aRecognitionHint) {
		// Delegates with a timeout of 0; how 0 is treated is up to the code that reads
		// getTimeoutMillis.
		this(aApiKey, aCharacters, aWords, aAnalysis, aImageContent, aRecognitionHint, 0);
	}
	public int getTimeoutMillis() {
		return mTimeoutMillis;
	}
	@Override
	public UrlBuilder append(final UrlBuilder aResource) {
		// Each step reassigns the builder from the returned value, so the chain works whether
		// UrlBuilder mutates itself or returns a new instance.
		UrlBuilder tBuilder = aResource;
		tBuilder = appendApiKey(tBuilder);
		// The constructors accept only the Http subtypes of hint and image content, so for values
		// passed in there these casts succeed; a null hint or image simply adds nothing.
		final HttpSceneryRecognitionHint tRecognitionHint = (HttpSceneryRecognitionHint)getRecognitionHint();
		if (tRecognitionHint != null) {
			tBuilder = tRecognitionHint.append(tBuilder);
		}
		// Parameters are added in this order: api key, hint, api-format, characters, words, then
		// image.
		tBuilder = tBuilder.queryParam("api-format", "json");
		tBuilder = appendCharacters(tBuilder);
		tBuilder = appendWords(tBuilder);
		final HttpImageContent tImageContent = (HttpImageContent)getImageContent();
		if (tImageContent != null) {
			tBuilder = tImageContent.append(tBuilder);
		}
		return tBuilder;
	}
	/** {@link ImageContent}の{@link HttpRecognizer}用拡張インタフェース */
	public static interface HttpImageContent
	extends
		SceneryRecognitionRequest.ImageContent,
		WebResourceAppendable {
	}
	/** {@link ImageContent}の{@link URL}設定用拡張クラス(クライアント→サーバ) */
	public static class UrlImageContent
	implements HttpImageContent {
		private final URL mUrl;
		public UrlImageContent(final URL aUrl) {
			mUrl = aUrl;
		}
		@Override
		public UrlBuilder append(final UrlBuilder aResource) {
			// Every '%' in the URL text becomes '%25', so an existing escape such as 'a%20b' is
			// sent as 'a%2520b' and survives as literal text in the value.
			final String tValue = mUrl.toExternalForm().replaceAll("%", "%25");
			return aResource.queryParam("image-url", tValue);
		}
		public URL getUrl() {
			return mUrl;
		}
	}
	/** {@link ImageContent}の{@link InputStream}設定用拡張クラス(サーバ→クライアント) */
	public static class InputStreamImageContent
	implements HttpImageContent {
		private final ImageContentType mContentType;
		private final InputStream mInputStream;
		public InputStreamImageContent(final ImageContentType aContentType, final InputStream aInputStream) {
			mContentType = aContentType;
			mInputStream = aInputStream;
		}
		@Override
		public UrlBuilder append(final UrlBuilder aResource) {
			// Adds no query parameters; the image travels as the stream exposed by the getters
			// below, with its content type.
			return aResource;
		}
		public ImageContentType getContentType() {
			return mContentType;
		}
		public InputStream getInputStream() {
			return mInputStream;
		}
	}
	/** {@link SceneryRecognitionHint}の{@link HttpRecognizer}用拡張クラス
	 */
	public static class HttpSceneryRecognitionHint
	extends AbstractSceneryRecognitionHint
	implements WebResourceAppendable {
		private static final long serialVersionUID = 2619498963471374617L;
		/** {@inheritDoc} */
		public HttpSceneryRecognitionHint(
			final Shape.Rectangle aImageTrimRectangle,
			final int aImageRotationDegree,
			final SceneryRecognitionRequest.SceneryRecognitionHint.LetterColor aLetterColor,
			final boolean aLetterSegmentation) {
			super(aImageTrimRectangle, aImageRotationDegree, aLetterColor, aLetterSegmentation);
		}
		/** {@inheritDoc} */
		@Override
		public UrlBuilder append(final UrlBuilder aResource) {
			UrlBuilder tBuilder = aResource;
			final Shape.Rectangle tImageTrimRectangle = getImageTrimRectangle();
			// Trim parameters are sent only when the rectangle exists and its right and bottom
			// edges are non-zero; it may start at the image's left or top edge. Width and height
			// are taken from the rectangle's own getters, not computed from right and bottom.
			if (	tImageTrimRectangle != null &&
					tImageTrimRectangle.getRight() != 0 && tImageTrimRectangle.getBottom() != 0) {
				// Example: a rectangle with left 0, top 0, right 100 and bottom 50 is sent as x 0
				// and y 0, with width and height as its getters report them.
				tBuilder = tBuilder.queryParam("image-trim-x", String.valueOf(tImageTrimRectangle.getLeft()));
				tBuilder = tBuilder.queryParam("image-trim-y", String.valueOf(tImageTrimRectangle.getTop()));
				tBuilder = tBuilder.queryParam("image-trim-width", String.valueOf(tImageTrimRectangle.getWidth()));
				tBuilder = tBuilder.queryParam("image-trim-height", String.valueOf(tImageTrimRectangle.getHeight()));
			}
			// Zero rotation is omitted; any other value, negative included, is sent unchanged.
			if (getImageRotationDegree() != 0) {
				tBuilder = tBuilder.queryParam("image-rotation", String.valueOf(getImageRotationDegree()));
			}
			// Unknown is still sent explicitly. A null letter color adds no letter-color parameter.
			if (getLetterColor() != null) {
				// Only Unknown, Black and White map to a value; any other constant falls through
				// the switch and adds nothing.
				switch (getLetterColor()) {
				case Unknown:
					tBuilder = tBuilder.queryParam("letter-color", "unknown");
					break;
				case Black:
					tBuilder = tBuilder.queryParam("letter-color", "black");
					break;
				case White:
					tBuilder = tBuilder.queryParam("letter-color", "white");
					break;
				}
			}
			// Unlike the other hint parameters, letter-segmentation is always sent, as "true" or
			// "false".
			tBuilder = tBuilder.queryParam("letter-segmentation", isLetterSegmentation() ? "true" : "false");
			return tBuilder;
		}
	}
}
