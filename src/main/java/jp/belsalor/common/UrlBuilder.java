package jp.belsalor.common;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * URL文字列ビルダーです。
 */
public class UrlBuilder {

    // ////////////////////////////////////////////////////////////////////////
    //
    // Fields.
    //
    // ////////////////////////////////////////////////////////////////////////

    /** プロトコル */
    private String mProtocol;

    /** ユーザー情報 */
    private String mUserInfo;

    /** ホスト名 */
    private String mHost;

    /** ポート番号 */
    private int mPort = -1;

    /** リファレンス */
    private String mReference;

    /** パス */
    private final StringBuilder mPath = new StringBuilder();

    /** クエリ */
    private final StringBuilder mQuery = new StringBuilder();

    /** パーセントエンコーディングに使う文字コード */
    private final Charset mEncoding;

    // ////////////////////////////////////////////////////////////////////////
    //
    // Constructors.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * デフォルト コンストラクタです。
     */
    public UrlBuilder() {
        // UTF-8 is the default charset for percent-encoding every component set through this
        // builder.
        this(Charset.forName("UTF-8"));
    }

    /**
     * コンストラクタ
     */
    public UrlBuilder(Charset aEncoding) {
        mEncoding = aEncoding;
    }

    /**
     * 既存の URL 文字列からのコンストラクタです。
     * @param aUrl 既存の URL オブジェクト
     */
    public UrlBuilder(URL aUrl) {
        this(aUrl, Charset.forName("UTF-8"));
    }

    /**
     * 既存の URL 文字列からのコンストラクタです。
     * @param aUrl 既存の URL オブジェクト
     */
    public UrlBuilder(URL aUrl, Charset aEncoding) {
        this(aEncoding);

        // URL からビルダー作成
        mProtocol = aUrl.getProtocol();
        // Components copied from the URL are taken as already encoded and do not pass through
        // encode(). getPort() gives -1 when the URL has no port, which matches the builder's
        // no-port value.
        mUserInfo = aUrl.getUserInfo();
        mHost = aUrl.getHost();
        mPort = aUrl.getPort();
        mReference = aUrl.getRef();
        if (aUrl.getPath() != null && aUrl.getPath().length() > 0) {
            mPath.append(aUrl.getPath());
        }
        if (aUrl.getQuery() != null && aUrl.getQuery().length() > 0) {
            mQuery.append(aUrl.getQuery());
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    //
    // Operations.
    //
    // ////////////////////////////////////////////////////////////////////////

    /**
     * URL プロトクルを設定します。<br>
     * ex. http, ftp, jar
     * @param aProtocol プロトコル
     * @return UrlBuilder
     */
    public UrlBuilder protocol(String aProtocol) {

        mProtocol = aProtocol;
        return this;
    }

    /**
     * ユーザー情報を設定します。
     * @param aUserInfo ユーザー情報
     * @return UrlBuilder
     */
    public UrlBuilder userInfo(String aUserInfo) {

        // This uses URLEncoder form rules, so ':' or '@' in the value becomes %3A or %40, and a
        // space becomes %20, since '+' means a plus sign outside a query.
        mUserInfo = aUserInfo != null ? encode(aUserInfo).replace("+", "%20") : null;
        return this;
    }

    /**
     * ユーザー情報を設定します。
     * @param aUser ユーザー
     * @param aPassword パスワード
     * @return UrlBuilder
     */
    public UrlBuilder userInfo(String aUser, String aPassword) {

        if (aUser == null || aPassword == null) {
            throw new IllegalArgumentException("Parameter user or password is null");
        }
        // Each part is encoded separately, so only the joining ':' stays literal. For example,
        // user a:b with password c gives a%3Ab:c.
        mUserInfo = new StringBuilder(encode(aUser).replace("+", "%20")).append(":")
                .append(encode(aPassword).replace("+", "%20")).toString();
        return this;
    }

    /**
     * ホスト名を設定します。
     * @param aHost ホスト名
     * @return UrlBuilder
     */
    public UrlBuilder host(String aHost) {

        if (aHost == null) {
            mHost = null;
            return this;
        }

        if (aHost.length() == 0) {
            throw new IllegalArgumentException("Empty Host Name.");
        }

        // URLEncoder keeps letters, digits, '.' and '-', so ordinary host names pass unchanged.
        mHost = encode(aHost);
        return this;
    }

    /**
     * ポート番号を設定します。
     * @param aPort ポート番号
     * @return UrlBuilder
     */
    public UrlBuilder port(int aPort) {

        // -1 is allowed and means no port; create() then omits the :port part.
        if (aPort < -1 || aPort > 65535) {
            throw new IllegalArgumentException(new StringBuilder("Port number is out of range: ").append(aPort).toString());
        }
        mPort = aPort;
        return this;
    }

    /**
     * パスを設定します。
     * @param aPath パス
     * @return UrlBuilder
     */
    public UrlBuilder path(String aPath) {

        if (aPath == null) {
            throw new IllegalArgumentException("Path parameter is null");
        }

        if (aPath.length() == 0) {
            return this;
        }

        // パスの正規化
        String[] tSegments = aPath.split("/");
        // One trailing '/' on the existing path is dropped, then each non-empty segment is
        // appended as '/' plus the encoded segment, so empty segments and repeated slashes vanish.
        // For example, an existing /a/ plus path("b//c/") gives /a/b/c. A space in a segment
        // becomes %20, since '+' means a plus sign in a path.
        if (mPath.length() != 0 && mPath.charAt(mPath.length() - 1) == '/') {
            mPath.deleteCharAt(mPath.length() - 1);
        }

        for (final String tSegment : tSegments) {
            if (tSegment == null || tSegment.length() == 0) {
                continue;
            }

            mPath.append('/').append(encode(tSegment).replace("+", "%20"));
        }
        return this;
    }

    /**
     * 引数を設定します。
     * @param aName 名前
     * @param aValues 値
     * @return UrlBuilder
     */
    public UrlBuilder queryParam(String aName, Object... aValues) {

        if (aName == null || aName.length() == 0) {
            throw new IllegalArgumentException("Name parameter is empty");
        }

        if (aValues == null) {
            throw new IllegalArgumentException("Values parameter is null");
        }
        // An empty value list is a no-op, and the name is not written at all.
        if (aValues.length == 0) {
            return this;
        }

        aName = encode(aName);
        for (Object tValue : aValues) {

            // Each value becomes its own name=value pair, with '&' only between pairs. For
            // example, queryParam("k", 1, "a b") on an empty query gives k=1&k=a+b.
            if (mQuery.length() > 0) {
                mQuery.append('&');
            }

            mQuery.append(aName);

            if (tValue == null) {
                throw new IllegalArgumentException("Some value parameters are null");
            }

            mQuery.append('=').append(encode(tValue.toString()));
        }
        return this;
    }

    /**
     * リファレンスを設定します。【 #HTML 】
     * @param aReference リファレンス
     * @return UrlBuilder
     */
    public UrlBuilder reference(String aReference) {

        mReference = aReference != null ? encode(aReference).replace("+", "%20") : null;
        return this;
    }

    /**
     * 構築された URL オブジェクトを取得します。
     * @return URL オブジェクト
     */
    public URL build() {

        // new URL needs a protocol it knows. Without one, MalformedURLException is thrown and
        // wrapped in RuntimeException.
        return createURL(create());
    }

    /**
     * 構築された URI オブジェクトを取得します。
     * @return URI オブジェクト
     */
    public URI build2Uri() {
        try {
            // toURI() rejects characters that URI does not allow, and the exception is wrapped in
            // RuntimeException.
            return createURL(create()).toURI();
        } catch (URISyntaxException aCause) {
            throw new RuntimeException(aCause);
        }
    }

    /**
     * 構築された URL 文字列を取得します。
     * @return URL 文字列
     */
    private String create() {

        // URL の構築
        StringBuilder tBuilder = new StringBuilder();
        if (mProtocol != null) {
            tBuilder.append(mProtocol).append(':');
        }

        // The // authority part is written when any of user info, host or port is set. Empty user
        // info is skipped together with its '@'.
        if (mUserInfo != null || mHost != null || mPort != -1) {

            tBuilder.append("//");

            // ユーザー情報
            if (mUserInfo != null && mUserInfo.length() > 0) {
                tBuilder.append(mUserInfo).append('@');
            }

            // ホスト名
            if (mHost != null) {
                tBuilder.append(mHost);
            }

            // ポート番号
            if (mPort != -1) {
                tBuilder.append(':').append(mPort);
            }
        }

        if (mPath.length() > 0) {

            // パスの先頭が / ではない場合に付加する（補正的に）
            if (tBuilder.length() > 0 && mPath.charAt(0) != '/') {
                // path() always writes a leading '/', so this only matters for a path copied from
                // a URL that lacks one, and only when a scheme or authority precedes it.
                tBuilder.append("/");
            }

            tBuilder.append(mPath);
        }

        if (mQuery.length() > 0) {
            tBuilder.append('?').append(mQuery);
        }

        if (mReference != null && mReference.length() > 0) {
            tBuilder.append('#').append(mReference);
        }

        return tBuilder.toString();
    }

    /**
     * URL 文字列を URLオブジェクト変換します。
     * @param aUrl URL 文字列
     * @return URLオブジェクト
     */
    private URL createURL(String aUrl) {
        try {
            return new URL(aUrl);
        } catch (MalformedURLException aCause) {
            throw new RuntimeException(aCause);
        }
    }

    /**
     * 文字列をエンコードします。
     * @param aString 文字列
     * @return エンコードされた文字列
     */
    private String encode(String aString) {

        try {
            return URLEncoder.encode(aString, mEncoding.name());
        } catch (UnsupportedEncodingException aCause) {
            // Charset から得た名前のため通常は発生しない
            throw new RuntimeException(aCause);
        }
    }

}
