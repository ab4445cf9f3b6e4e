/*
 * Hook that readJson applies to each newly created HttpClient before executing.
 */
package jp.belsalor.common.client;

import org.apache.http.client.HttpClient;

/**
 * <pre>
 * ●●●HttpClientDecoratorインタフェース●●●
 *
 * HttpClientをデコレートして提供します。
 * </pre>
 *
 */
public interface HttpClientDecorator {

	HttpClient decorate(HttpClient httpClient);

}
