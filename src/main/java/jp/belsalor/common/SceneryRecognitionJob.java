package jp.belsalor.common;

import java.net.URL;
import java.util.Date;

/**
 * ジョブです。
 */
public interface SceneryRecognitionJob {

    /**
     * 処理ステータス値定数です。
     */
    public enum Status {

        /** キュー済み */
        Queue,

        /** 処理中 */
        Process,

        /** 正常終了 */
        Success,

        /** エラー終了 */
        Failure
    }

    /**
     * ID
     * @return ジョブのID
     */
    public String getId();

    /**
     * 結果 URL を取得します。<br>
     * 処理成功後に生成されます。
     * @return URL、もしくは <code>null</code>
     */
    public URL getResultUrl();

    /**
     * ステータス
     * @return ステータス
     */
    public Status getStatus();

    /**
     * 処理キュー時刻
     * @return 処理キュー時刻
     */
    public Date getQueueTime();

    /**
     * 処理開始時刻
     * @return 処理開始時刻
     */
    public Date getProcessStartTime();

    /**
     * 処理完了時刻
     * @return 処理完了時刻
     */
    public Date getProcessEndTime();

    /**
     * 処理結果を単語表現で返します。<br>
     * 単語辞書による認識要求の場合に処理が成功活得た時にのみ有効です。
     * @param aMaxCount 最大返却数
     * @return 処理結果。該当単語が存在しない場合は長さ<code>0</code>の配列。
     */
    public RecognitionResult.Word[] getResultAsWords(int aMaxCount);

    /**
     * 処理結果をセグメントグラフ表現で返します。<br>
     * 文字列認識要求の場合に処理が成功活得た時にのみ有効です。
     * @return 処理結果。該当単語が存在しない場合は長さ<code>0</code>の配列。
     */
    public RecognitionResult.SegmentGraph[] getResultAsSegmentGraphs();

    /**
     * 処理メッセージを返します。
     * @return 処理メッセージ
     */
    public String[] getMessages();

    /**
     * 処理完了を待ちます。<br>
     * {@link #waitFor(int)} は、ジョブが正常、エラー問わず、ステータス {@link SceneryRecognitionJob.Status#Queue} または
     * {@link SceneryRecognitionJob.Status#Process} 状態を脱した時に制御を呼び出し元に戻します。<br>
     * ステータスが {@link SceneryRecognitionJob.Status#Queue} や
     * {@link SceneryRecognitionJob.Status#Process} のまま、待ち時間を超えた場合にはループを終了します。<br>
     * @throws InterruptedException 呼び出し待ち中の割り込み時
     */
    public void waitFor() throws InterruptedException;

    /**
     * 処理完了を待ちます。<br>
     * {@link #waitFor(int)} は、ジョブが正常、エラー問わず、ステータス {@link SceneryRecognitionJob.Status#Queue} または
     * {@link SceneryRecognitionJob.Status#Process} 状態を脱した時に制御を呼び出し元に戻します。<br>
     * ステータスが {@link SceneryRecognitionJob.Status#Queue} や
     * {@link SceneryRecognitionJob.Status#Process} のまま、待ち時間を超えた場合には<code>false</code>を返しループを終了します。<br>
     * @param aWaitTimeMillis 待ち時間
     * @return ステータスが {@link SceneryRecognitionJob.Status#Queue} または
     * {@link SceneryRecognitionJob.Status#Process} から脱した時に制御を呼び出し元に戻した場合は<code>true</code>。待ち時間を超えてステータスが
     * {@link SceneryRecognitionJob.Status#Queue} または {@link SceneryRecognitionJob.Status#Process}
     * の場合は<code>false</code>。
     * @throws InterruptedException 呼び出し待ち中の割り込み時
     */
    public boolean waitFor(int aWaitTimeMillis) throws InterruptedException;

    /**
     * ジョブをキャンセルします。<br>
     * 現在はキャンセルできません。
     * @throws UnsupportedOperationException ジョブのキャンセルはサポートされていません。
     */
    public void cancel();

}
