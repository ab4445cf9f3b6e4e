/*
 * Line recognition request that writes itself into a UrlBuilder as query parameters. append adds
 * the API key, format json, characters and words, then hands the builder to the nested hint. The
 * hint adds letter direction and colour when set, and always adds letter segmentation. The
 * recognizer casts requests to WebResourceAppendable to obtain this URI.
 */
package jp.belsalor.common.client;

import jp.belsalor.common.AbstractLineRecognitionRequest;
import jp.belsalor.common.LineRecognitionRequest;
import jp.belsalor.common.UrlBuilder;

/**
 * <pre>
 * ●●●行認識処理リクエスト情報基本クラス●●●
 *
 * 行認識処理に必要な情報を管理、送信します。
 * </pre>
 *
 */
public class HttpLineRecognitionRequest<_LineImage>
		extends AbstractLineRecognitionRequest<_LineImage>
		implements WebResourceAppendable {

	/**
	 * 行認識処理ヒント情報
	 *
	 */
	public static class HttpLineRecognitionHint
			extends AbstractLineRecognitionRequest.AbstractLineRecognitionHint
			implements WebResourceAppendable {

		/**
		 * Direction or colour may be null, which leaves that parameter out of the URI.
		 */
		public HttpLineRecognitionHint(final LineRecognitionRequest.LineRecognitionHint.LetterDirection aLetterDirection, final LineRecognitionRequest.LineRecognitionHint.LetterColor aLetterColor, final boolean aLetterSegmentation) {
			super(aLetterDirection, aLetterColor, aLetterSegmentation);
		}

		/* (非 Javadoc)
		 * @see jp.belsalor.common.client.WebResourceAppendable#append(jp.belsalor.common.UrlBuilder)
		 */
		@Override
		public UrlBuilder append(final UrlBuilder aBuilder) {
			// Declared final without a value. Each switch case assigns once and the default
			// throws, so the compiler can prove assignment before use.
			final String tLetterDirectionText;
			final String tLetterColorText;

			UrlBuilder tBuilder = aBuilder;

			// 行認識ヒントを参照する。
			final LineRecognitionRequest.LineRecognitionHint.LetterDirection tLetterDirection = this.getLetterDirection();
			if (tLetterDirection != null) {
				// 右から左への並びは指定できない
				switch (tLetterDirection) {
				// Only the listed constants map to query values. Any other enum constant reaches
				// default and fails the whole URI build.
				case Unknown:
					tLetterDirectionText = HttpConstants.QueryParameter.Value.LETTER_DIRECTION_UNKNOWN;
					break;
				case LeftToRight:
					tLetterDirectionText = HttpConstants.QueryParameter.Value.LETTER_DIRECTION_LEFT_TO_RIGHT;
					break;
				case TopToBottom:
					tLetterDirectionText = HttpConstants.QueryParameter.Value.LETTER_DIRECTION_TOP_TO_BOTTOM;
					break;
				default:
					throw new HttpRequestException(new StringBuilder("文字の並び(=letter-direction)に指定された値(=").append(tLetterDirection).append(")が不正です。").toString());
				}
				// 行認識ヒント（文字の並び）を指定する。
				tBuilder = tBuilder.queryParam(HttpConstants.QueryParameter.Name.LETTER_DIRECTION, tLetterDirectionText);
			}
			final LineRecognitionRequest.LineRecognitionHint.LetterColor tLetterColor = this.getLetterColor();
			// Same pattern as direction: null is skipped and unlisted constants throw.
			if (tLetterColor != null) {
				switch (tLetterColor) {
				case Unknown:
					tLetterColorText = HttpConstants.QueryParameter.Value.LETTER_COLOR_UNKNOWN;
					break;
				case Black:
					tLetterColorText = HttpConstants.QueryParameter.Value.LETTER_COLOR_BLACK;
					break;
				case White:
					tLetterColorText = HttpConstants.QueryParameter.Value.LETTER_COLOR_WHITE;
					break;
				default:
					throw new HttpRequestException(new StringBuilder("文字の色(=letter-color)に指定された値(=").append(tLetterColor).append(")が不正です。").toString());
				}
				// 行認識ヒント（文字の色）を指定する。
				tBuilder = tBuilder.queryParam(HttpConstants.QueryParameter.Name.LETTER_COLOR, tLetterColorText);
			}
			// 行認識ヒント（分割指定）を指定する。
			tBuilder.queryParam(HttpConstants.QueryParameter.Name.LETTER_SEGMENTATION, this.isLetterSegmentation() ? HttpConstants.QueryParameter.Value.LETTER_SEGMENTATION_TRUE : HttpConstants.QueryParameter.Value.LETTER_SEGMENTATION_FALSE);
			// Segmentation is appended unconditionally, as true or false. Example: TopToBottom,
			// null colour and segmentation false add letter-direction=top-to-bottom and
			// letter-segmentation=false, with no letter-color.
			return tBuilder;
		}

	}

	/**
	 * Arguments are reordered for the superclass, with the timeout before the hint. Taking the
	 * hint as HttpLineRecognitionHint is what the WebResourceAppendable cast in append relies on.
	 */
	public HttpLineRecognitionRequest(final String aApiKey, final String aCharacter, final String aWords, final _LineImage aImage, final HttpLineRecognitionHint aRecognitionHint, final int aTimeoutMillis) {
		super(aApiKey, aCharacter, aWords, aImage, aTimeoutMillis, aRecognitionHint);
	}

	/* (非 Javadoc)
	 * @see jp.belsalor.common.client.WebResourceAppendable#append(jp.belsalor.common.UrlBuilder)
	 */
	@Override
	public UrlBuilder append(final UrlBuilder aBuilder) {
		// APIキーを指定する。
		aBuilder.queryParam(HttpConstants.QueryParameter.Name.API_KEY, this.getApiKey());
		// APIフォーマット指定にJSONを要求するように指定する。
		aBuilder.queryParam(HttpConstants.QueryParameter.Name.API_FORMAT, HttpConstants.QueryParameter.Value.API_FORMAT_JSON);
		// 文字種別を指定する。
		aBuilder.queryParam(HttpConstants.QueryParameter.Name.CHARACTERS, this.getCharacters());
		// 単語種別を指定する。
		aBuilder.queryParam(HttpConstants.QueryParameter.Name.WORDS, this.getWords());

		UrlBuilder tBuilder = aBuilder;

		// 行認識ヒントを参照する。
		final WebResourceAppendable tRecognitionHint = (WebResourceAppendable)this.getRecognitionHint();
		// Without a hint, only the four base parameters are added.
		if (tRecognitionHint != null) {
			tBuilder = tRecognitionHint.append(tBuilder);
		}
		return tBuilder;
	}

}
