package jp.belsalor.common;

import java.io.Serializable;

/**
 * 認識結果や認識対象画像上の形状を提供します。
 */
public interface Shape {

    /**
     * 座標を提供します。
     */
    public static interface Point extends Serializable {

        /**
         * X 座標を取得します。
         * @return X 座標
         */
        public int getX();

        /**
         * Y 座標を取得します。
         * @return Y 座標
         */
        public int getY();
    }

    /**
     * 多角形を提供します。
     */
    public static interface Polygon {

        /**
         * 外接矩形を取得します。
         * @return 外接矩形
         */
        public Rectangle getBounds();

        /**
         * 頂点数を取得します。
         * @return 頂点数
         */
        public int getVertexCount();

        /**
         * 頂点群を取得します。
         * @return 頂点群
         */
        public Point[] getVertices();
    }

    /**
     * 矩形を提供します。
     */
    public static interface Rectangle {

        /**
         * 左端の X 座標を取得します。
         * @return 左端の X 座標
         */
        public int getLeft();

        /**
         * 上端の Y 座標を取得します。
         * @return 上端の Y 座標
         */
        public int getTop();

        /**
         * 右端の X 座標を取得します。
         * @return 右端の X 座標
         */
        public int getRight();

        /**
         * 下端の Y 座標を取得します。
         * @return 下端の Y 座標
         */
        public int getBottom();

        /**
         * 幅を取得します。
         * @return 幅
         */
        public int getWidth();

        /**
         * 高さを取得します。
         * @return 高さ
         */
        public int getHeight();
    }
}
