package jp.belsalor.client;

import java.net.URL;

import jp.belsalor.SceneryLineLayoutAnalyzer;
import jp.belsalor.common.client.HttpClientDecorator;

/**
 * 通信を実行し、風景画像内行領域の解析結果を返すクラスです。
 */
public class HttpSceneryLineLayoutAnalyzer extends AbstractHttpSceneryLineLayoutAnalyzer
		implements SceneryLineLayoutAnalyzer {
	/**
	 * 文字列行位置解析サービスの URL 文字列を指定して認識サービスを生成します。
	 *
	 * @param aSceneryLineLayoutAnalysisUrl 文字列行位置解析サービスの URL 文字列
	 * @param aDecorator HTTP アクセスクライアントデコレータ
	 */
	public HttpSceneryLineLayoutAnalyzer(final URL aSceneryLineLayoutAnalysisUrl,
			final HttpClientDecorator aDecorator) {
		// The superclass adds a trailing slash to the URL when its path lacks one.
		super(aSceneryLineLayoutAnalysisUrl, aDecorator);
	}

	/**
	 * 文字列行位置解析サービスの URL 文字列を指定して認識サービスを生成します。
	 *
	 * @param aSceneryLineLayoutAnalysisUrl 文字列行位置解析サービスの URL 文字列
	 */
	public HttpSceneryLineLayoutAnalyzer(final URL aSceneryLineLayoutAnalysisUrl) {
		// Without a decorator argument, null is passed to the superclass as the decorator.
		super(aSceneryLineLayoutAnalysisUrl, null);
	}

}
