package jp.belsalor.common;

import java.io.Serializable;

/**
 * 標準的な矩形実装です。
 */
public class DefaultRectangle implements Shape.Rectangle, Serializable {

    /** シリアルバージョン */
    private static final long serialVersionUID = 1L;

    /** 左端 */
    private final int mLeft;

    /** 上端 */
    private final int mTop;

    /** 右端 */
    private final int mRight;

    /** 下端 */
    private final int mBottom;

    /**
     * コンストラクタ
     * @param aLeft 左端
     * @param aTop 上端
     * @param aRight 右端
     * @param aBottom 下端
     */
    public DefaultRectangle(int aLeft, int aTop, int aRight, int aBottom) {
        mLeft = aLeft;
        mTop = aTop;
        mRight = aRight;
        mBottom = aBottom;
    }

    @Override
    public int getLeft() {
        return mLeft;
    }

    @Override
    public int getTop() {
        return mTop;
    }

    @Override
    public int getRight() {
        return mRight;
    }

    @Override
    public int getBottom() {
        return mBottom;
    }

    @Override
    public int getWidth() {
        return mRight - mLeft;
    }

    @Override
    public int getHeight() {
        return mBottom - mTop;
    }
}
