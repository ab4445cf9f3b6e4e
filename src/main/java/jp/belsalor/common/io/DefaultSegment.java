/*
 * Holds one node of a recognition segment graph: its polygon, the segments linked before and after
 * it, and its recognition candidates. All four values are fixed at construction and the getters
 * hand back the stored references, so callers share the same arrays. The single-segment getters
 * reduce each link array to its first element, or null when the array is empty.
 */
package jp.belsalor.common.io;

import java.util.Arrays;

import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.Shape;

/**
 * 標準的なセグメント実装。
 */
public class DefaultSegment implements RecognitionResult.SegmentGraph.Segment {

    /** このセグメントの位置。 */
    private final Shape.Polygon mShape;

    /** 次に連結するセグメント。 */
    private final RecognitionResult.SegmentGraph.Segment[] mNextSegments;

    /** 前に連結するセグメント。 */
    private final RecognitionResult.SegmentGraph.Segment[] mPreviousSegments;

    /** 認識候補。 */
    private final RecognitionResult.SegmentGraph.Segment.Candidate[] mCandidates;

    /**
     * 標準的なセグメントを構築。
     * @param aShape            位置。
     * @param aNextSegments     次に連結するセグメント。
     * @param aPreviousSegments 前に連結するセグメント。
     * @param aCandidates       認識候補。
     */
    public DefaultSegment(final Shape.Polygon aShape, final RecognitionResult.SegmentGraph.Segment[] aNextSegments, final RecognitionResult.SegmentGraph.Segment[] aPreviousSegments, final Candidate[] aCandidates) {
        // The arrays are stored as passed, without copying, so later changes by the caller show
        // through the getters.
        mShape = aShape;
        mNextSegments = aNextSegments;
        mPreviousSegments = aPreviousSegments;
        mCandidates = aCandidates;
    }

    /**
     * このセグメントの位置を取得。
     * @return  位置。
     */
    public Shape.Polygon getShape() {
        return mShape;
    }

    /**
     * 次に連結されているセグメントを取得。
     * @return  次に連結されているセグメントの列。
     */
    public RecognitionResult.SegmentGraph.Segment[] getNextSegments() {
        return mNextSegments;
    }

    /**
     * 前に連結されているセグメントを取得。
     * @return  前に連結されているセグメントの列。
     */
    public RecognitionResult.SegmentGraph.Segment[] getPreviousSegments() {
        return mPreviousSegments;
    }

    /**
     * 次に連結されているセグメントを取得。
     * @return  次に連結されているセグメント。
     */
    public RecognitionResult.SegmentGraph.Segment getNextSegment() {
        // Returns only the first link, so for links {A, B} this gives A; an empty array gives
        // null, and a null array throws NullPointerException.
        return mNextSegments.length == 0 ? null : mNextSegments[0];
    }

    /**
     * 前に連結されているセグメントを取得。
     * @return  前に連結されているセグメント。
     */
    public RecognitionResult.SegmentGraph.Segment getPreviousSegment() {
        // Same rule as getNextSegment, applied to the previous links.
        return mPreviousSegments.length == 0 ? null : mPreviousSegments[0];
    }

    /**
     * 認識結果候補を取得。
     * @return  認識結果候補。
     */
    public Candidate[] getCandidates() {
        return mCandidates;
    }

    @Override
    public String toString() {
        // Produces "S(shape,[c1, c2])", with the candidates formatted by Arrays.toString.
        return new StringBuilder().append("S(").append(mShape).append(",").append(Arrays.toString(mCandidates)).append(")").toString();
    }
}
