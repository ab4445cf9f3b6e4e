package jp.belsalor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import jp.belsalor.RecordingServer;
import jp.belsalor.common.LineRecognitionRequest.LineRecognitionHint.LetterColor;
import jp.belsalor.common.LineRecognitionRequest.LineRecognitionHint.LetterDirection;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.client.HttpLineRecognitionRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidHttpLineRecognizerTest {

    @Rule
    public final RecordingServer mServer = new RecordingServer();

    @Test
    public void postsTheBitmapAsJpegAndReadsItsWords() throws Exception {
        final Bitmap tBitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        final Canvas tCanvas = new Canvas(tBitmap);
        tCanvas.drawColor(Color.WHITE);
        final Paint tPaint = new Paint();
        tPaint.setColor(Color.BLACK);
        tCanvas.drawRect(20, 10, 100, 40, tPaint);

        mServer.answer("/line/words", 200, RecordingServer.WORDS);

        final RecognitionResult.Word[] tWords = new AndroidHttpLineRecognizer(mServer.url("/line"))
                .recognizeAsWords(new HttpLineRecognitionRequest<Bitmap>("key", "0-9", "default", tBitmap,
                        new HttpLineRecognitionRequest.HttpLineRecognitionHint(LetterDirection.LeftToRight,
                                LetterColor.Black, false), 5000));

        final RecordingServer.Request tPost = mServer.last();
        assertEquals("POST /line/words image/jpeg", tPost.method + " " + tPost.path + " " + tPost.contentType);
        final BufferedImage tSent = ImageIO.read(new ByteArrayInputStream(tPost.body));
        assertEquals("200x50", tSent.getWidth() + "x" + tSent.getHeight());
        assertTrue((tSent.getRGB(60, 25) & 0xff) < 64);
        assertTrue((tSent.getRGB(150, 25) & 0xff) > 192);
        assertEquals("0-9 black false", tPost.query.get("characters") + " " + tPost.query.get("letter-color")
                + " " + tPost.query.get("letter-segmentation"));
        assertEquals("Hello", tWords[0].getText());
    }
}
