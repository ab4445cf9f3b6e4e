/*
 * Holds the start and end segments of a segment graph and derives the graph's area as an
 * axis-aligned rectangle. Only the vertices of the first and last segments are scanned, not
 * segments reached through their links. The rectangle is computed on the first getShape call and
 * cached in the non-final mShape field, which toString also triggers.
 */
package jp.belsalor.common.io;

import java.util.Arrays;

import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.Shape;

/**
 * セグメントグラフ。
 */
public class DefaultSegmentGraph implements RecognitionResult.SegmentGraph {

    /** 最初のグラフセグメント。 */
    private final Segment[] mFirstSegments;

    /** 最後のグラフセグメント。 */
    private final Segment[] mLastSegments;

    /** 領域。 */
    private Shape.Polygon mShape;

    /**
     * セグメントグラフを構築。
     * @param aFirstSegments 最初のセグメント。
     * @param aLastSegments  終点のセグメント。
     */
    public DefaultSegmentGraph(final Segment[] aFirstSegments, final Segment[] aLastSegments) {
        // Both arrays are stored without copying; getShape reads them only on its first call, so
        // later changes to their contents do not alter the cached rectangle.
        mFirstSegments = aFirstSegments;
        mLastSegments = aLastSegments;
    }

    /**
     * 最初のセグメントを取得。
     * @return  最初のセグメント。セグメントが存在しない場合は空の配列。
     */
    public Segment[] getFirstSegments() {
        return mFirstSegments;
    }

    /**
     * 最後のセグメントを取得。
     * @return  最後のセグメント。セグメントが存在しない場合は空の配列。
     */
    public Segment[] getLastSegments() {
        return mLastSegments;
    }

    /**
     * 最初のセグメントを取得。
     * @return  最初のセグメント。
     */
    public Segment getFirstSegment() {
        // Empty array gives null; otherwise only element 0 is returned.
        return mFirstSegments.length == 0 ? null : mFirstSegments[0];
    }

    /**
     * 最後のセグメントを取得。
     * @return  最後のセグメント。
     */
    public Segment getLastSegment() {
        return mLastSegments.length == 0 ? null : mLastSegments[0];

    }

    /**
     * このセグメントグラフを構成する領域を取得。
     * @return  領域。
     */
    public Shape.Polygon getShape() {
        // Computes once; afterwards the cached polygon is returned even if segment shapes change.
        if (mShape == null) {
            // Start from the extreme int values so the first vertex seen replaces them; if no
            // vertex is found, they stay unchanged and the rectangle is inverted, with min X at
            // Integer.MAX_VALUE and max X at Integer.MIN_VALUE.
            int t1X = Integer.MAX_VALUE;
            int t2X = Integer.MIN_VALUE;
            int t1Y = Integer.MAX_VALUE;
            int t2Y = Integer.MIN_VALUE;
            for (Segment tSegment : mFirstSegments) {
                final Shape.Polygon tShape = tSegment.getShape();
                // Segments without a shape are skipped and do not widen the bounds.
                if (tShape != null) {
                    for (Shape.Point tPoint : tShape.getVertices()) {
                        final int tPointX = tPoint.getX();
                        if (tPointX < t1X) {
                            t1X = tPointX;
                        }
                        if (t2X < tPointX) {
                            t2X = tPointX;
                        }
                        final int tPointY = tPoint.getY();
                        if (tPointY < t1Y) {
                            t1Y = tPointY;
                        }
                        if (t2Y < tPointY) {
                            t2Y = tPointY;
                        }
                    }
                }
            }
            // Same scan over the end segments; a segment listed in both arrays is scanned twice,
            // which leaves the bounds unchanged.
            for (Segment tSegment : mLastSegments) {
                final Shape.Polygon tShape = tSegment.getShape();
                if (tShape != null) {
                    for (Shape.Point tPoint : tShape.getVertices()) {
                        final int tPointX = tPoint.getX();
                        if (tPointX < t1X) {
                            t1X = tPointX;
                        }
                        if (t2X < tPointX) {
                            t2X = tPointX;
                        }
                        final int tPointY = tPoint.getY();
                        if (tPointY < t1Y) {
                            t1Y = tPointY;
                        }
                        if (t2Y < tPointY) {
                            t2Y = tPointY;
                        }
                    }
                }
            }
            // Corners run min/min, min/max, max/max, max/min; e.g. first-segment vertices
            // (10,5),(30,20) and last-segment vertices (40,8),(50,25) give
            // (10,5),(10,25),(50,25),(50,5).
            mShape = new Encodable.EncodablePolygon(
                    new Encodable.EncodablePoint(t1X, t1Y),
                    new Encodable.EncodablePoint(t1X, t2Y),
                    new Encodable.EncodablePoint(t2X, t2Y),
                    new Encodable.EncodablePoint(t2X, t1Y)
            );
        }
        return mShape;
    }

    @Override
    public String toString() {
        // Calling getShape here computes and caches the rectangle if that has not happened yet.
        return new StringBuilder().append("L(")
                .append(getShape())
                .append(",").append(Arrays.toString(mFirstSegments))
                .append(",").append(Arrays.toString(mLastSegments))
                .append(")").toString();
    }
}
