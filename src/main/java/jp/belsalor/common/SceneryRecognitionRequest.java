package jp.belsalor.common;

/**
 * 風景画像認識要求 {@link SceneryRecognizer#recognize(SceneryRecognitionRequest)} のインタフェースです。
 * @see SceneryRecognizer
 */
public interface SceneryRecognitionRequest {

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
        public static final int IMAGE_LOWER_WIDTH = 200;

        /** 画像仕様 - 最大幅 */
        public static final int IMAGE_UPPER_WIDTH = 4096;

        /** 画像仕様 - 最小高さ */
        public static final int IMAGE_LOWER_HEIGHT = 150;

        /** 画像仕様 - 最大高さ */
        public static final int IMAGE_UPPER_HEIGHT = 3072;
    }

    /**
     * ヒント情報を提供します。
     */
    public static interface SceneryRecognitionHint {

        // ////////////////////////////////////////////////////////////////////
        //
        // Inner enum classes
        //
        // ////////////////////////////////////////////////////////////////////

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
         * 認識対象画像からのトリミング矩形を取得します。
         * @return 認識対象画像からのトリミング矩形、もしくは <code>null</code>
         */
        public Shape.Rectangle getImageTrimRectangle();

        /**
         * 認識対象画像の回転角度を取得します。
         * @return 認識対象画像の回転角度
         */
        public int getImageRotationDegree();

        /**
         * 文字色定数を取得します。
         * @return 文字色定数
         * @see LetterColor
         */
        public LetterColor getLetterColor();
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
     * 認識対象を取得します。
     * @return 認識対象
     */
    public String getAnalysis();

    /**
     * 認識対象画像を取得します。
     * @return 認識対象画像
     */
    public ImageContent getImageContent();
}
