package jp.belsalor.common.client;

import jp.belsalor.common.UrlBuilder;

/**
 * ＷＥＢリソースのＵＲＬを組み立てるインタフェース。
 */
public interface WebResourceAppendable {

    /**
     * ＷＥＢリソースのＵＲＬを作成。
     * @param aUrlString    ビルド対象のＵＲＬ。
     * @return  ＵＲＬビルダ。
     */
    UrlBuilder append(UrlBuilder aUrlString);

}
