package jp.belsalor.common;

/**
 * 風景画像認識処理の定義インタフェースです。
 * @see SceneryRecognitionJob
 */
public interface SceneryRecognizer {

    /**
     * 風景画像認識処理を実行します。
     * @param aRequest 風景画像認識要求
     * @return 風景画像待ち認識要求に対する認識ジョブ
     */
    public SceneryRecognitionJob recognize(SceneryRecognitionRequest aRequest);

}
