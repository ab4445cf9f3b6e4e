/*
 * Holds the inputs of a one-line image recognition request: an API key, character and word
 * dictionaries, an image of implementation-dependent type, a timeout in milliseconds and a hint. A
 * subclass constructor sets them once, and they are read back through the request interface's
 * getters. The nested hint class stores letter direction, letter color and the letter segmentation
 * flag. It replaces a null direction or color with Unknown, so those two getters never return
 * null.
 */
package jp.belsalor.common;

/**
 * 一行画像認識要求の抽象クラスです。
 */
public abstract class AbstractLineRecognitionRequest<_LineImage> implements LineRecognitionRequest<_LineImage> {

    // ////////////////////////////////////////////////////////////////////////
    //
    // Fields.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** API キー */
    private final String mApiKey;

    /** 文字辞書 */
    private final String mCharacters;

    /** 単語辞書 */
    private final String mWords;

    /** 認識対象画像 */
    private final _LineImage mLineImage;

    /** 処理タイムアウトミリ秒 */
    private final int mTimeoutMillis;

    /** ヒント */
    private final LineRecognitionHint mRecognitionHint;

    // ////////////////////////////////////////////////////////////////////////
    //
    // Constructors.
    //
    // ////////////////////////////////////////////////////////////////////////

    protected AbstractLineRecognitionRequest(
            String aApiKey,
            String aCharacters,
            String aWords,
            _LineImage aLineImage,
            int aTimeoutMillis,
            AbstractLineRecognitionHint aRecognitionHint) {
        // Every value is stored as passed, with no checks, so null dictionaries, a null image or a
        // null hint come back unchanged from the getters. The hint parameter is typed as the
        // nested abstract hint class, so callers must pass one of its subclasses, while
        // getRecognitionHint exposes it only as the interface type.
        mApiKey = aApiKey;
        mCharacters = aCharacters;
        mWords = aWords;
        mLineImage = aLineImage;
        mTimeoutMillis = aTimeoutMillis;
        mRecognitionHint = aRecognitionHint;
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Operations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiKey() {
        return mApiKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LineRecognitionHint getRecognitionHint() {
        return mRecognitionHint;
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public String getDictionay() {
        // Returns the same field as getCharacters, so the deprecated and current accessors always
        // agree.
        return mCharacters;
    }

    /**
     * {@inheritDoc}
     */
    public String getCharacters() {
        return mCharacters;
    }

    /**
     * {@inheritDoc}
     */
    public String getWords() {
        return mWords;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public _LineImage getImage() {
        return mLineImage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTimeoutMillis() {
        // The timeout is passed through without a range check, so zero or a negative value is
        // returned as given.
        return mTimeoutMillis;
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 一行画像認識要求のヒント {@link LineRecognitionHint} の抽象クラスです。
     */
    public static abstract class AbstractLineRecognitionHint implements LineRecognitionHint {

        /** 文字方向 */
        private final LetterDirection mLetterDirection;

        /** 文字色 */
        private final LetterColor mLetterColor;

        /** 文字切り出し有無 */
        private final boolean mLetterSegmentation;

        protected AbstractLineRecognitionHint(LetterDirection aLetterDirection, LetterColor aLetterColor, boolean aLetterSegmentation) {
            // A null direction or color becomes Unknown here; for example, passing null and Black
            // yields Unknown and Black. The segmentation flag is a primitive and cannot be null.
            mLetterDirection = aLetterDirection == null ? LetterDirection.Unknown : aLetterDirection;
            mLetterColor = aLetterColor == null ? LetterColor.Unknown : aLetterColor;
            mLetterSegmentation = aLetterSegmentation;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public LetterDirection getLetterDirection() {
            return mLetterDirection;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public LetterColor getLetterColor() {
            return mLetterColor;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isLetterSegmentation() {
            return mLetterSegmentation;
        }
    }
}
