package jp.belsalor;

import jp.belsalor.common.BaseSceneryRecognitionRequest;
import jp.belsalor.common.SceneryRecognitionRequest;
import jp.belsalor.common.Shape;

/**
 * 風景画像内文字列行領域の座標の解析を要求する抽象クラスです。
 */
public abstract class AbstractSceneryLineLayoutAnalysisRequest extends BaseSceneryRecognitionRequest {

	/**
	 * ファイルデータ・認識処理指示情報を指定して文字列認識要求を生成します。
	 *
	 * @param aApiKey API利用を許可するキー文字列
	 * @param aImageContent 文字列認識対象を含む画像データ
	 * @param aAnalysis 解析種別
	 * @param aRecognitionHint 直接入力データに対する認識処理種別
	 */
	protected AbstractSceneryLineLayoutAnalysisRequest
			(final String aApiKey, final String aAnalysis,
			final SceneryRecognitionRequest.ImageContent aImageContent,
			final AbstractSceneryLineLayoutAnalysisHint aRecognitionHint) {
		super(aApiKey, aAnalysis, aImageContent);
		// The hint is stored as given and may be null. The HTTP subclass skips hint parameters
		// when it is.
		mRecognitionHint = aRecognitionHint;
	}

	/** 風景画像文字列認識指示情報の抽象スーパークラスです。 */
	public static abstract class AbstractSceneryLineLayoutAnalysisHint
				extends BaseSceneryRecognitionHint {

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
		protected AbstractSceneryLineLayoutAnalysisHint
				(final Shape.Rectangle aImageTrimRectangle, final int aImageRotationDegree,
				final SceneryRecognitionRequest.SceneryRecognitionHint.LetterColor aLetterColor) {
			super(aImageTrimRectangle, aImageRotationDegree, aLetterColor);
		}
	}

	/**
	 * 認識指示情報を取得します。
	 *
	 * @return 認識指示情報
	 */
	public AbstractSceneryLineLayoutAnalysisHint getAnalysisHint() {
		// The HTTP request class casts this to its own hint subclass, so a hint of any other
		// subclass fails there.
		return mRecognitionHint;
	}

	/**
	 * 認識指示情報。
	 * <p>
	 * 直接的な画像ファイルデータの入力に対する、認識処理種別を保持します。
	 * </p>
	 */
	protected final AbstractSceneryLineLayoutAnalysisHint mRecognitionHint;

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -4072899810978303733L;

}
