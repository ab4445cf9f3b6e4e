/*
 * Holds the API key, analysis target and image content shared by scenery recognition requests,
 * each final and set once in the constructor. appendApiKey adds the key to a UrlBuilder query and
 * returns that builder, so subclasses can chain it with their own appenders. The nested hint class
 * keeps a trim rectangle, a rotation in degrees and a letter color exactly as given. Unlike the
 * one-line hint, it does not replace a null color.
 */
package jp.belsalor.common;

import java.io.Serializable;

/**
 * 風景画像認識要求の抽象クラスです。
 */
public abstract class BaseSceneryRecognitionRequest implements SceneryRecognitionRequest, Serializable {

    // ////////////////////////////////////////////////////////////////////////
    //
    // Static declarations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** シリアルバージョン */
    private static final long serialVersionUID = -3912832499582610961L;

    // ////////////////////////////////////////////////////////////////////////
    //
    // Fields.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** API キー */
    protected final String mApiKey;

    /** 認識対象画像 */
    protected final ImageContent mImageContent;

    /** 認識対象 */
    protected final String mAnalysis;

    // ////////////////////////////////////////////////////////////////////////
    //
    // Constructors.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * コンストラクタ
     * @param aApiKey API キー
     * @param aAnalysis 認識対象
     * @param aImageContent 認識対象画像
     */
    protected BaseSceneryRecognitionRequest(String aApiKey, String aAnalysis, ImageContent aImageContent) {
        // No argument is checked; nulls are stored and returned unchanged.
        mApiKey = aApiKey;
        mAnalysis = aAnalysis;
        mImageContent = aImageContent;
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Operations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * {@link UrlBuilder} に API キーを付加します。
     * @param aResource {@link UrlBuilder}
     * @return {@link UrlBuilder}
     */
    protected UrlBuilder appendApiKey(UrlBuilder aResource) {
        // The key is percent-encoded with the builder's charset under the name api-key. A null key
        // is wrapped into a one-element array holding null, which makes queryParam throw
        // IllegalArgumentException. appendCharacters and appendWords, by contrast, skip null
        // values.
        return aResource.queryParam("api-key", getApiKey());
    }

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
    public String getAnalysis() {
        return mAnalysis;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageContent getImageContent() {
        // Returns the same image object that was passed to the constructor.
        return mImageContent;
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 風景画像認識要求のヒント {@link SceneryRecognitionHint} の抽象クラスです。
     */
    public static abstract class BaseSceneryRecognitionHint implements SceneryRecognitionHint {

        /** 認識対象画像からのトリミング矩形 */
        protected final Shape.Rectangle mImageTrimRectangle;

        /** 認識対象画像の回転角度 */
        protected final int mImageRotationDegree;

        /** 文字色 */
        protected final LetterColor mLetterColor;

        /**
         * コンストラクタ
         * @param aImageTrimRectangle 認識対象画像からのトリミング矩形
         * @param aImageRotationDegree 認識対象画像の回転角度
         * @param aLetterColor 文字色
         */
        protected BaseSceneryRecognitionHint(Shape.Rectangle aImageTrimRectangle, int aImageRotationDegree, LetterColor aLetterColor) {
            // The rectangle may be null, and the interface documents null as a valid result. The
            // rotation is not normalized, so 450 stays 450. The default
            // AbstractSceneryRecognitionHint constructor passes null, 0 and Unknown.
            mImageTrimRectangle = aImageTrimRectangle;
            mImageRotationDegree = aImageRotationDegree;
            mLetterColor = aLetterColor;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Shape.Rectangle getImageTrimRectangle() {
            return mImageTrimRectangle;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getImageRotationDegree() {
            return mImageRotationDegree;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public LetterColor getLetterColor() {
            return mLetterColor;
        }
    }
}
