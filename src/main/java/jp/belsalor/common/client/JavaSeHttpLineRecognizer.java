/*
 * Supplies the JPEG encoding step for line images held as java.awt RenderedImage objects, while
 * the recognition URL and optional decorator go unchanged to the superclass constructor.
 * encodeJpeg writes the image through an ImageIO JPEG writer into an in-memory stream and returns
 * the resulting bytes.
 */
package jp.belsalor.common.client;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Java SE用のHTTP行認識器クラス。
 */
public class JavaSeHttpLineRecognizer extends AbstractHttpLineRecognizer<RenderedImage> {

    /**
     * 認識器を作成。
     * @param aLineRecognitionUrl 認識ＵＲＬ。
     */
    public JavaSeHttpLineRecognizer(URL aLineRecognitionUrl) {
        // Passes null as the decorator, so this is the no-decorator form of the two-argument
        // constructor.
        super(aLineRecognitionUrl, null);
    }

    /**
     * 認識器を作成。
     * @param aLineRecognitionUrl   認識ＵＲＬ。
     * @param aDecorator            HTTPクライアント呼び出し時などに介入するデコレータ。
     */
    public JavaSeHttpLineRecognizer(URL aLineRecognitionUrl, HttpClientDecorator aDecorator) {
        super(aLineRecognitionUrl, aDecorator);
    }

    @Override
    protected byte[] encodeJpeg(RenderedImage aLineImage) throws IOException {
        final ByteArrayOutputStream tMemoryJpeg = new ByteArrayOutputStream();
        try {
            // ＪＰＥＧに変換。
            final ImageOutputStream tImageOutputStream = new MemoryCacheImageOutputStream(tMemoryJpeg);
            try {
                // Takes the first registered JPEG writer; next() throws NoSuchElementException if
                // the runtime registers none.
                final ImageWriter tWriter = ImageIO.getImageWritersByFormatName("jpeg").next();
                try {
                    tWriter.setOutput(tImageOutputStream);
                    final ImageWriteParam tParams = tWriter.getDefaultWriteParam();
                    // Explicit mode must be set first, or setCompressionQuality throws
                    // IllegalStateException; 0.6 sits on the 0.0 to 1.0 quality scale.
                    tParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    tParams.setCompressionQuality(0.6f);
                    // No thumbnails or image metadata are attached, and the write call passes no
                    // stream metadata either.
                    final IIOImage tImage = new IIOImage(aLineImage, null, null);
                    tWriter.write(null, tImage, tParams);
                } finally {
                    // リソースを解放。
                    tWriter.dispose();
                }
            } finally {
                // リソースを解放。
                tImageOutputStream.close();
            }
        } finally {
            tMemoryJpeg.close();
        }
        // The bytes are read only after the image stream is closed, so everything it cached has
        // reached the byte array; closing a ByteArrayOutputStream does not discard its contents.
        return tMemoryJpeg.toByteArray();
    }
}
