package jp.belsalor.common;

/**
 * 風景画像認識要求の抽象クラスです。
 */
public abstract class AbstractSceneryRecognitionRequest extends BaseSceneryRecognitionRequest {

    // ////////////////////////////////////////////////////////////////////////
    //
    // Static declarations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** シリアルバージョン */
    private static final long serialVersionUID = 6067464214150784193L;

    // ////////////////////////////////////////////////////////////////////////
    //
    // Fields.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** 文字辞書 */
    protected final String mCharacters;

    /** 単語辞書 */
    protected final String mWords;

    /** ヒント */
    protected final AbstractSceneryRecognitionHint mRecognitionHint;

    // ////////////////////////////////////////////////////////////////////////
    //
    // Constructors.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * コンストラクタ
     * @param aApiKey
     * @param aCharacters
     * @param aWords
     * @param aAnalysis
     * @param aImageContent
     * @param aRecognitionHint
     */
    protected AbstractSceneryRecognitionRequest(
            String aApiKey,
            String aCharacters,
            String aWords,
            String aAnalysis,
            ImageContent aImageContent,
            AbstractSceneryRecognitionHint aRecognitionHint) {

        // The API key, analysis and image are held by the base class. Only the dictionaries and
        // the hint are kept here, all stored without checks.
        super(aApiKey, aAnalysis, aImageContent);
        mCharacters = aCharacters;
        mWords = aWords;
        mRecognitionHint = aRecognitionHint;
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Operations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 文字辞書を取得します。
     * @return 文字辞書
     */
    @Deprecated
    public String getDictionay() {
        // Deprecated alias of getCharacters(). The word dictionary is not included.
        return mCharacters;
    }

    /**
     * 文字辞書を取得します。
     * @return 文字辞書
     */
    public String getCharacters() {
        return mCharacters;
    }

    /**
     * 単語辞書を取得します。
     * @return 単語辞書
     */
    public String getWords() {
        return mWords;
    }

    /**
     * ヒントを取得します。
     * @return ヒント
     */
    public AbstractSceneryRecognitionHint getRecognitionHint() {
        // This may return null when the request was built with a null hint, and toString() then
        // prints null.
        return mRecognitionHint;
    }

    @Override
    public String toString() {
        // Fields are joined with commas in this fixed order: API key, hint, characters, words,
        // analysis, image content. The API key is a secret and prints masked. Null values print as
        // the text null, and 1024 is only the initial capacity.
        StringBuilder tBuilder = new StringBuilder(1024);
        tBuilder.append("Request(");
        tBuilder.append(getApiKey() == null ? null : "****");
        tBuilder.append(',');
        tBuilder.append(getRecognitionHint());
        tBuilder.append(',');
        tBuilder.append(getCharacters());
        tBuilder.append(',');
        tBuilder.append(getWords());
        tBuilder.append(',');
        tBuilder.append(getAnalysis());
        tBuilder.append(',');
        tBuilder.append(getImageContent());
        tBuilder.append(')');
        return tBuilder.toString();
    }

    /**
     * {@link UrlBuilder} に文字辞書を付加します。
     * @param aResource {@link UrlBuilder}
     * @return {@link UrlBuilder}
     */
    protected UrlBuilder appendCharacters(UrlBuilder aResource) {
        // A null dictionary leaves the builder unchanged, while an empty string still adds
        // characters= with no value. queryParam percent-encodes the value.
        if (getCharacters() == null) {
            return aResource;
        }

        return aResource.queryParam("characters", getCharacters());
    }

    /**
     * {@link UrlBuilder} に単語辞書を付加します。
     * @param aResource {@link UrlBuilder}
     * @return {@link UrlBuilder}
     */
    protected UrlBuilder appendWords(UrlBuilder aResource) {
        // This follows the same rule as appendCharacters(): null omits the words parameter, and an
        // empty string adds words=.
        if (getWords() == null) {
            return aResource;
        }

        return aResource.queryParam("words", getWords());
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 風景画像認識要求のヒント {@link SceneryRecognitionHint} の抽象クラスです。
     */
    public static abstract class AbstractSceneryRecognitionHint extends BaseSceneryRecognitionHint {

        /** 文字切り出し有無 */
        protected final boolean mLetterSegmentation;

        /**
         * デフォルトコンストラクタ
         */
        protected AbstractSceneryRecognitionHint() {
            // The defaults are no trim rectangle, rotation 0, color Unknown and letter
            // segmentation on.
            super(null, 0, LetterColor.Unknown);
            mLetterSegmentation = true;
        }

        /**
         * コンストラクタ
         * @param aImageTrimRectangle 認識対象画像からのトリミング矩形
         * @param aImageRotationDegree 認識対象画像の回転角度
         * @param aLetterColor 文字色
         * @param aLetterSegmentation 文字切り出し有無
         */
        protected AbstractSceneryRecognitionHint(
                Shape.Rectangle aImageTrimRectangle,
                int aImageRotationDegree,
                LetterColor aLetterColor,
                boolean aLetterSegmentation) {
            super(aImageTrimRectangle, aImageRotationDegree, aLetterColor);
            mLetterSegmentation = aLetterSegmentation;
        }

        /**
         * 文字切り出し有無を取得します。
         * @return 文字切り出し有無
         */
        public boolean isLetterSegmentation() {
            return mLetterSegmentation;
        }
    }
}
