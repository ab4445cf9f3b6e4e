package jp.belsalor.common;

/**
 * Word and SegmentGraph extend this interface, so each carries getShape(). Segment does too, but
 * Candidate, LineRegions, LineLayout and LineLayoutColor do not. Segments link into a graph
 * through the next and previous arrays, and there are also single-segment getters for each
 * direction. A Word reports text, score and category, while a segment candidate reports only text
 * and score. LineLayoutColor returns short rather than byte because Java's byte is signed and
 * holds at most 127. Each channel runs 0 to 255, so a value such as 200 fits in a short but not in
 * a byte.
 */
public interface RecognitionResult {

    /**
     * 単語単位認識結果を提供します。
     */
    public static interface Word extends RecognitionResult {

        /**
         * 文字列表現を取得します。
         * @return 文字列表現
         */
        public String getText();

        /**
         * 信頼度（スコア）を取得します。
         * @return 信頼度（スコア）
         */
        public float getScore();

        /** カテゴリ */
        public String getCategory();
    }

    /**
     * セグメントグラフ認識結果を提供します。
     */
    public static interface SegmentGraph extends RecognitionResult {

        /**
         * このセグメングラフの最初のセグメント群を取得します。
         * @return 最初のセグメント群
         */
        public SegmentGraph.Segment[] getFirstSegments();

        /**
         * このセグメングラフの最初のセグメントを取得します。
         * @return 最初のセグメント
         */
        public SegmentGraph.Segment getFirstSegment();

        /**
         * このセグメングラフの最後のセグメント群を取得します。
         * @return 最後のセグメント群
         */
        public SegmentGraph.Segment[] getLastSegments();

        /**
         * このセグメングラフの最後のセグメントを取得します。
         * @return 最後のセグメント
         */
        public SegmentGraph.Segment getLastSegment();

        /**
         * セグメント単位認識結果を提供します。
         */
        public static interface Segment extends RecognitionResult {

            /**
             * この込みセグメントを構成する単語と信頼度を取得します。
             * @return すべての単語と信頼度
             */
            public SegmentGraph.Segment.Candidate[] getCandidates();

            /**
             * 次のセグメント群を取得します。
             * @return セグメント群
             */
            public SegmentGraph.Segment[] getNextSegments();

            /**
             * 次セグメントを取得します。
             * @return セグメント
             */
            public SegmentGraph.Segment getNextSegment();

            /**
             * 前セグメント群を取得します。
             * @return セグメント群
             */
            public SegmentGraph.Segment[] getPreviousSegments();

            /**
             *前セグメントを取得します。
             * @return セグメント
             */
            public SegmentGraph.Segment getPreviousSegment();

            /**
             * 単語単位認識結果を提供します。
             */
            public static interface Candidate {

                /**
                 * 単語の文字列表現を取得します。
                 * @return 単語の文字列表現
                 */
                public String getText();

                /**
                 * 信頼度（スコア）を取得します。
                 * @return 信頼度（スコア）
                 */
                public float getScore();
            }
        }

    }

    /**
     * 矩形領域を提供します。
     */
    public Shape.Polygon getShape();

    /**
     * 線形レイアウトを提供します。
     */
    public static interface LineRegions {

        /**
         * 行領域を取得します。
         * @return 行領域
         */
        public LineLayout[] getLineLayouts();

        /**
         * 行数を取得します。
         * @return 行数
         */
        public int getCount();
    }

    /**
     * 線形行レイアウトを提供します。<br>
     */
    public static interface LineLayout {

        /**
         * 矩形領域を取得します。
         * @return 矩形領域
         */
        public Shape.Polygon getShape();

        /**
         * 前景色を取得します。
         * @return 前景色
         */
        public LineLayoutColor getForegroundColor();

        /**
         * 背景色を取得します。
         * @return 背景色
         */
        public LineLayoutColor getBackgroundColor();
    }

    /**
     * 線形レイアウトの色を提供します。
     */
    public static interface LineLayoutColor {

        /**
         * 赤色(R)の0 - 255範囲値を取得します。
         * @return 赤色(R)の0 - 255範囲値
         */
        public short getRed();

        /**
         * 緑色(G)の0 - 255範囲値を取得します。
         * @return 緑色(G)の0 - 255範囲値
         */
        public short getGreen();

        /**
         * 青色(B)の0 - 255範囲値を取得します。
         * @return 青色(B)の0 - 255範囲値
         */
        public short getBlue();
    }
}
