package jp.belsalor.common;

/**
 * 一行画像認識要求 {@link LineRecognizer} のインタフェースです。
 * @param <_LineImage> 実装に依存する一行画像クラスです。
 * @see LineRecognizer
 */
public interface LineRecognitionRequest<_LineImage> {

    // ////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 認識対象画像の仕様を提供します。
     */
    public static interface ImageContent {
        /** 画像仕様 - 最小幅 */
        public static final int IMAGE_LOWER_WIDTH = 8;

        /** 画像仕様 - 最小画高さ */
        public static final int IMAGE_LOWER_HEIGHT = 8;

        /** 画像仕様 - 最大画素数 */
        public static final int IMAGE_UPPER_PIXEL = 230400;

    }

    /**
     * ヒント情報を提供します。
     */
    public static interface LineRecognitionHint {

        // ////////////////////////////////////////////////////////////////////
        //
        // Inner enum classes
        //
        // ////////////////////////////////////////////////////////////////////

        /**
         * 文字方向定数
         */
        public enum LetterDirection {

            // ================================================================
            //
            // 列挙定数
            //
            // ================================================================

            /** 不明 */
            Unknown,

            /** 左から右横書き */
            LeftToRight,

            /** 右から左横書き */
            RightToLeft,

            /** 上から下縦書き */
            TopToBottom
        }

        /**
         * 文字色定数
         */
        public enum LetterColor {

            // ================================================================
            //
            // 列挙定数
            //
            // ================================================================

            /** 不明 */
            Unknown,

            /** 黒文字 */
            Black,

            /** 白文字 */
            White
        }

        // ////////////////////////////////////////////////////////////////////
        //
        // Operations.
        //
        // ////////////////////////////////////////////////////////////////////

        /**
         * 文字方向定数を取得します。
         * @return 文字方向定数
         * @see LetterDirection
         */
        public LetterDirection getLetterDirection();

        /**
         * 文字色定数を取得します。
         * @return 文字色定数
         * @see LetterColor
         */
        public LetterColor getLetterColor();

        /**
         * 文字切り出し有無を返します。
         * @return 文字切り出し有無
         */
        public boolean isLetterSegmentation();
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Operations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * APIキーを取得します。
     * @return APIキー
     */
    public String getApiKey();

    /**
     * ヒントを取得します。
     * @return ヒント
     */
    public LineRecognitionHint getRecognitionHint();

    /**
     * 文字（単語）辞書を取得します。
     * @return 文字（単語辞書）
     * @see #getCharacters()
     * @deprecated {@link #getCharacters()} を推奨します。
     */
    @Deprecated
    public String getDictionay();

    /**
     * 文字辞書を取得します。
     * @return 文字辞書
     */
    public String getCharacters();

    /**
     * 単語辞書を取得します。
     * @return 単語辞書
     */
    public String getWords();

    /**
     * 認識対象一行画像を取得します。
     * @return 認識対象一行画像
     */
    public _LineImage getImage();

    /**
     * タイムアウトミリ秒を取得します。
     * @return タイムアウトミリ秒
     */
    public int getTimeoutMillis();
}
