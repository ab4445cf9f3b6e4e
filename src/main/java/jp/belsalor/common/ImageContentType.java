/*
 * Represents an image content type as a type string paired with a file extension, with shared
 * JPEG, PNG and GIF constants. resolve maps a type string back to one of those constants.
 * Equality, hashing and toString all rest on the type string alone, so a deserialized copy equals
 * its constant. The constructor is package-private, so code outside the package can neither create
 * new instances nor subclass the type.
 */
package jp.belsalor.common;

import java.io.Serializable;

/**
 * 画像のコンテントタイプです。
 */
public class ImageContentType implements Serializable {

    // ////////////////////////////////////////////////////////////////////////
    //
    // Declarations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** シリアルバージョン */
    private static final long serialVersionUID = -5267417783494931649L;

    /** 画像のコンテントタイプ JPEG */
    public static final ImageContentType IMAGE_JPEG = new ImageContentType("image/jpeg", "jpg");

    /** 画像のコンテントタイプ PNG */
    public static final ImageContentType IMAGE_PNG = new ImageContentType("image/png", "png");

    /** 画像のコンテントタイプ GIF */
    public static final ImageContentType IMAGE_GIF = new ImageContentType("image/gif", "gif");

    // ////////////////////////////////////////////////////////////////////////
    //
    // Fields.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** コンテントタイプ文字列 */
    private final String mType;

    /** 拡張子 */
    private final String mExtension;

    // ////////////////////////////////////////////////////////////////////////
    //
    // Constructors.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * コンストラクタ
     * @param aType コンテントタイプ文字列
     * @param aExtension 拡張子
     */
    ImageContentType(String aType, String aExtension) {
        mType = aType;
        mExtension = aExtension;
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Operations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * コンテントタイプ文字列を取得します。
     * @return コンテントタイプ文字列
     */
    public String getType() {
        return mType;
    }

    /**
     * 拡張子を取得します。
     * @return 拡張子
     */
    public String getExtension() {
        return mExtension;
    }

    /**
     * コンテントタイプ文字列 <code>aContentType</code> から画像のコンテントタイプを解決します。<br>
     * {@link #IMAGE_GIF}, {@link #IMAGE_JPEG}, {@link #IMAGE_PNG} のいずれかを返します。<br>
     * 解決できない場合は <code>null</code> を返します。
     * @param aContentType コンテントタイプ文字列
     * @return 画像のコンテントタイプ、もしくは <code>null</code>
     */
    public static ImageContentType resolve(String aContentType) {
        // Static fields initialize in textual order, and CONTENT_TYPES is declared after the three
        // constants, so the array holds non-null references. If it were moved above them, it would
        // hold nulls and this loop would throw.
        for (ImageContentType tContentType : CONTENT_TYPES) {
            // equals is called on the constant's string, so a null argument matches nothing and
            // yields null rather than an exception. Matching is exact and case-sensitive:
            // image/png resolves to IMAGE_PNG, but image/PNG and image/jpg both return null.
            if (tContentType.getType().equals(aContentType)) {
                return tContentType;
            }
        }
        return null;
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash uses only the type string, to match equals.
        return getType().hashCode();
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object aObject) {
        if (this == aObject) {
            return true;
        }
        if (!(aObject instanceof ImageContentType)) {
            return false;
        }
        // The extension is ignored, so two instances with type image/jpeg but extensions jpg and
        // jpeg are equal.
        return getType().equals(((ImageContentType) aObject).getType());
    }

    /*
     * (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints only the type, for example image/gif, without the extension.
        return getType();
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Static declarations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** 画像のコンテントタイプ群 */
    private static final ImageContentType[] CONTENT_TYPES = { IMAGE_JPEG, IMAGE_PNG, IMAGE_GIF };
}
