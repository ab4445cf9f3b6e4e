/*
 * Tracks one scenery recognition job as mutable state: a status, queue, start and end times, and
 * messages, with only the ID fixed at construction. Identity rests on the ID alone, so equals and
 * hashCode need a non-null ID. waitFor polls getStatus until the status leaves Queue or Process or
 * the deadline passes. The status changes only through setStatus or an overriding getStatus.
 * cancel always throws, and getResultAsWords returns null at this level.
 */
package jp.belsalor.common;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractSceneryRecognitionJob implements SceneryRecognitionJob, Serializable {

    /** シリアルバージョン */
    private static final long serialVersionUID = -4859468395899496048L;

    /** ID */
    private final String mId;

    /** ステータス */
    private Status mStatus;

    /** 処理キュー時刻 */
    private Date mQueueTime;

    /** 処理開始時刻 */
    private Date mProcessStartTime;

    /** 処理完了時刻 */
    private Date mProcessEndTime;

    /** メッセージ */
    private String[] mMessages;

    protected AbstractSceneryRecognitionJob(String aId, String[] aMessages) {
        mId = aId;
        mMessages = aMessages;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public Status getStatus() {
        // The status stays null until setStatus is called, and waitFor switches on it, which
        // throws NullPointerException for a null enum; set a status before waiting.
        return mStatus;
    }

    public void setStatus(Status aStatus) {
        mStatus = aStatus;
    }

    @Override
    public Date getQueueTime() {
        return mQueueTime;
    }

    public void setQueueTime(Date aQueueTime) {
        mQueueTime = aQueueTime;
    }

    @Override
    public Date getProcessStartTime() {
        return mProcessStartTime;
    }

    public void setProcessStartTime(Date aProcessStartTime) {
        mProcessStartTime = aProcessStartTime;
    }

    @Override
    public Date getProcessEndTime() {
        return mProcessEndTime;
    }

    public void setProcessEndTime(Date aProcessEndTime) {
        mProcessEndTime = aProcessEndTime;
    }

    @Override
    public String[] getMessages() {
        return mMessages;
    }

    public void setMessages(String[] aMessages) {
        mMessages = aMessages;
    }

    @Override
    public RecognitionResult.Word[] getResultAsWords(int aMaxCount) {
        return null;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object aObject) {
        if (this == aObject) {
            return true;
        }
        if (!(aObject instanceof SceneryRecognitionJob)) {
            return false;
        }
        // Any SceneryRecognitionJob implementation with an equal ID counts as equal, even one of a
        // different class.
        return getId().equals(((SceneryRecognitionJob) aObject).getId());
    }

    @Override
    public void cancel() {
        throw new UnsupportedOperationException("NotImplemented");
    }
    
    @Override
    public void waitFor() throws InterruptedException {
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so this waits that long at most.
        waitFor(Integer.MAX_VALUE);
    }
    
    @Override
    public boolean waitFor(int aWaitTimeMillis) throws InterruptedException {

        // The deadline is computed in long arithmetic, so adding Integer.MAX_VALUE cannot
        // overflow. A negative wait gives a deadline already in the past.
        long tTimeoutTimeMillis = System.currentTimeMillis() + aWaitTimeMillis;
        while (true) {
            // For example, with a 70000 ms wait and a job stuck in Process, the loop sleeps 30000,
            // 30000 and then 10000 ms before returning false. With a 0 ms wait it sleeps 0 ms and
            // returns false at once.
            switch (getStatus()) {
            case Queue:
            case Process:
                // キュー, 処理中はスレッド待ちに入る
                Thread.sleep(Math.max(0L,
                        Math.min(30000L, tTimeoutTimeMillis - System.currentTimeMillis())));
                // The status is polled every 30 s, and the last sleep ends at the deadline, so the
                // call returns false once the deadline has passed and not later.
                if (tTimeoutTimeMillis <= System.currentTimeMillis()) {
                    return false;
                }
                continue;
            // Success and Failure both return true, on the first check and without sleeping if the
            // status is already final.
            default:
                // それ以外はループを抜ける
                return true;
            }
        }
    }
    
}
