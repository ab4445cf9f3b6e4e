package jp.belsalor.common;

/**
 * 一行画像認識処理の定義インタフェースです。
 * @param <_LineImage> 実装に依存する一行画像クラスです。
 */
public interface LineRecognizer<_LineImage> {

    /**
     * 一行画像認識処理を実行します。
     * @param aRequest 一行画像認識要求
     * @return 一行画像認識結果
     */
    public RecognitionResult.Word[] recognizeAsWords(LineRecognitionRequest<_LineImage> aRequest);

    /**
     * 一行画像認識処理を実行します。
     * @param aRequest 一行画像認識要求
     * @return 一行画像認識結果
     */
    public RecognitionResult.SegmentGraph[] recognizeAsSegmentGraphs(LineRecognitionRequest<_LineImage> aRequest);
}
