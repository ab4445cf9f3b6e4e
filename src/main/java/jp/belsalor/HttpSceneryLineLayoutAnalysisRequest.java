package jp.belsalor;

import jp.belsalor.common.SceneryRecognitionRequest;
import jp.belsalor.common.Shape;
import jp.belsalor.common.UrlBuilder;
import jp.belsalor.common.client.HttpSceneryRecognitionRequest;
import jp.belsalor.common.client.WebResourceAppendable;

/*
 * 通信用の風景画像文字列解析要求クラスです。
 */
public class HttpSceneryLineLayoutAnalysisRequest extends AbstractSceneryLineLayoutAnalysisRequest
		implements WebResourceAppendable {

	/**
	 * ファイルデータ・認識処理指示情報を指定して文字列認識要求を生成します。
	 *
	 * @param aApiKey API利用を許可するキー文字列
	 * @param aSceneryImageContent 文字列認識対象を含む画像データ
	 * @param aAnalysis 解析種別
	 * @param aRecognitionHint 直接入力データに対する認識処理種別
	 */
	public HttpSceneryLineLayoutAnalysisRequest(final String aApiKey, final String aAnalysis,
			final SceneryRecognitionRequest.ImageContent aSceneryImageContent,
			final AbstractSceneryLineLayoutAnalysisHint aRecognitionHint) {
		super(aApiKey, aAnalysis, aSceneryImageContent, aRecognitionHint);
	}

	/** 通信用の認識指示情報。 */
	public static class HttpSceneryLineLayoutAnalysisHint
				extends AbstractSceneryLineLayoutAnalysisHint implements WebResourceAppendable {

		/**
		 * 画像トリミング範囲、画像回転角度、文字色を指定して認識指示情報(=リクエストヒント)を生成します。
		 * <p>
		 * 画像トリミング範囲、画像回転角度、文字色の指定は任意です。
		 * </p>
		 *
		 * @param aImageTrimRectangle 画像トリミング範囲
		 * @param aImageRotationDegree 画像回転角度
		 * @param aLetterColor 画像上文字色
		 */
		public HttpSceneryLineLayoutAnalysisHint
					(final Shape.Rectangle aImageTrimRectangle, final int aImageRotationDegree,
					final SceneryRecognitionRequest.SceneryRecognitionHint.LetterColor aLetterColor) {
			super(aImageTrimRectangle, aImageRotationDegree, aLetterColor);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public UrlBuilder append(final UrlBuilder aResource) {
			// Each builder call's result is reassigned, so every parameter is chained onto the
			// previous result.
			UrlBuilder tResource = aResource;

			/* 認識指示情報の指定 */
			final Shape.Rectangle tImageTrimRectangle = getImageTrimRectangle();
			// Trim parameters are added only when a rectangle is set and neither its right nor its
			// bottom edge is zero; a rectangle may start at the image's left or top edge. Left and
			// top go out as x and y, followed by width and height.
			if (tImageTrimRectangle != null
					&& tImageTrimRectangle.getRight() != 0
					&& tImageTrimRectangle.getBottom() != 0) {
				tResource = tResource.queryParam("image-trim-x", String.valueOf(tImageTrimRectangle.getLeft()));
				tResource = tResource.queryParam("image-trim-y", String.valueOf(tImageTrimRectangle.getTop()));
				tResource = tResource.queryParam("image-trim-width", String.valueOf(tImageTrimRectangle.getWidth()));
				tResource = tResource.queryParam("image-trim-height",
						String.valueOf(tImageTrimRectangle.getHeight()));
			}
			// A rotation of 0 counts as unset and adds no parameter.
			if (getImageRotationDegree() != 0) {
				tResource = tResource.queryParam("image-rotation", String.valueOf(getImageRotationDegree()));
			}
			final SceneryRecognitionRequest.SceneryRecognitionHint.LetterColor tLetterColor = getLetterColor();
			// A null letter color, or a value not listed here, adds no letter-color parameter.
			if (tLetterColor != null) {
				switch (tLetterColor) {
					case Unknown:
						tResource = tResource.queryParam("letter-color", "unknown");
						break;
					case Black:
						tResource = tResource.queryParam("letter-color", "black");
						break;
					case White:
						tResource = tResource.queryParam("letter-color", "white");
						break;
					default:
						break;
				}
			}

			return tResource;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		final StringBuilder tBuilder = new StringBuilder(1024);
		tBuilder.append("Request(");
		// The API key is a secret and prints masked.
		tBuilder.append(getApiKey() == null ? null : "****");
		tBuilder.append(',');
		tBuilder.append(getAnalysisHint());
		tBuilder.append(',');
		tBuilder.append(getAnalysis());
		tBuilder.append(',');
		tBuilder.append(getImageContent());
		tBuilder.append(')');

		return tBuilder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UrlBuilder append(final UrlBuilder aResource) {
		UrlBuilder tResource = aResource;

		// The API key parameter is appended first, before the hint, format and image parameters.
		tResource = appendApiKey(tResource);
		// The hint must be an HttpSceneryLineLayoutAnalysisHint, or the cast throws
		// ClassCastException. A null hint adds nothing.
		final HttpSceneryLineLayoutAnalysisHint tHint = (HttpSceneryLineLayoutAnalysisHint) getAnalysisHint();
		if (tHint != null) {
			tResource = tHint.append(tResource);
		}
		tResource = tResource.queryParam("api-format", "json");
		// Likewise, the image content must be HttpImageContent. Its parameters go after the format
		// parameter.
		final HttpSceneryRecognitionRequest.HttpImageContent tImageContent =
				(HttpSceneryRecognitionRequest.HttpImageContent) getImageContent();
		if (tImageContent != null) {
			tResource = tImageContent.append(tResource);
		}

		return tResource;
	}

	private static final long serialVersionUID = 6905107371945896129L;

}
