package jp.belsalor;

import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.SceneryRecognitionRequest;

/**
 * 風景画像内文字列行位置解析器インタフェースです。
 */
public interface SceneryLineLayoutAnalyzer {

	/**
	 * 風景画像文字列解析要求に従って、対応する文字列行位置の解析結果を取得します。
	 *
	 * @param aRequest 文字列解析要求
	 *
	 * @return 文字列行位置配列
	 */
	public RecognitionResult.LineLayout[] analyze(SceneryRecognitionRequest aRequest);
}
