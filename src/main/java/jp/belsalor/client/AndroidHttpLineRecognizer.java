package jp.belsalor.client;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import jp.belsalor.common.client.AbstractHttpLineRecognizer;
import jp.belsalor.common.client.HttpClientDecorator;

/**
 * Android の Bitmap を JPEG に変換し、HTTP による文字列認識サービスにアクセスして文字列認識要求を基に
 * 認識結果を返します。
 */
public class AndroidHttpLineRecognizer extends AbstractHttpLineRecognizer<Bitmap> {

	/**
	 * JPEGのクオリティ(%)
	 */
	private final int mJpegQuality;

	/**
	 * 文字列認識サービスの URL 文字列を指定して認識サービスを生成します。
	 * JPEGのクオリティを60%とします。
	 * 
	 * @param aLineRecognitionUrl 文字列認識サービスの URL 文字列
	 */
	public AndroidHttpLineRecognizer(final URL aLineRecognitionUrl) {
		super(aLineRecognitionUrl, null);
		// 60 is the default quality passed to Bitmap.compress, which accepts 0 to 100.
		mJpegQuality = 60;
	}

	/**
	 * 文字列認識サービスの URL 文字列とJPEGのクオリティを指定して認識サービスを生成します。
	 * 
	 * @param aLineRecognitionUrl 文字列認識サービスの URL 文字列 
	 * @param aJpegQuality JPEGクオリティ (%)
	 */
	public AndroidHttpLineRecognizer(final URL aLineRecognitionUrl, final int aJpegQuality) {
		super(aLineRecognitionUrl, null);
		// The quality is stored as given, without range checking.
		mJpegQuality = aJpegQuality;
	}

	/**
	 * 文字列認識サービスの URL 文字列を指定して認識サービスを生成します。
	 * JPEGのクオリティを60%とします。
	 * 
	 * @param aLineRecognitionUrl 文字列認識サービスの URL 文字列
	 * @param aDecorator HTTP アクセスクライアントデコレータ
	 */
	public AndroidHttpLineRecognizer(final URL aLineRecognitionUrl, final HttpClientDecorator aDecorator) {
		super(aLineRecognitionUrl, aDecorator);
		mJpegQuality = 60;
	}

	/**
	 * 文字列認識サービスの URL 文字列とJPEGのクオリティを指定して認識サービスを生成します。
	 * 
	 * @param aLineRecognitionUrl 文字列認識サービスの URL 文字列
	 * @param aJpegQuality JPEGクオリティ (%)
	 * @param aDecorator HTTP アクセスクライアントデコレータ
	 */
	public AndroidHttpLineRecognizer
			(final URL aLineRecognitionUrl, final int aJpegQuality, final HttpClientDecorator aDecorator) {
		super(aLineRecognitionUrl, aDecorator);
		mJpegQuality = aJpegQuality;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected byte[] encodeJpeg(final Bitmap aLineImage) throws IOException {
		// 64 KiB is only the initial buffer size; the stream grows for larger images.
		final ByteArrayOutputStream tByteArrayOutputStream = new ByteArrayOutputStream(64 * 1024);
		try {
			aLineImage.compress(Bitmap.CompressFormat.JPEG, mJpegQuality, tByteArrayOutputStream);
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// written bytes afterwards.
			tByteArrayOutputStream.close();
		}

		return tByteArrayOutputStream.toByteArray();
	}

}
