package jp.belsalor.client;

import static jp.belsalor.RecordingServer.box;
import static jp.belsalor.RecordingServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import jp.belsalor.HttpSceneryLineLayoutAnalysisRequest;
import jp.belsalor.RecordingServer;
import jp.belsalor.common.DefaultRectangle;
import jp.belsalor.common.ImageContentType;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.SceneryRecognitionRequest.SceneryRecognitionHint.LetterColor;
import jp.belsalor.common.client.HttpSceneryRecognitionRequest;

import org.junit.Rule;
import org.junit.Test;

public class HttpSceneryLineLayoutAnalyzerTest {

    @Rule
    public final RecordingServer mServer = new RecordingServer();

    @Test
    public void givesEachLinesPolygonAndColours() throws Exception {
        mServer.answer("/layout/", 200, json("{'lines': {'@count': '2', 'line': [{'shape': " + box(5, 6, 95, 26)
                + ", 'foreground-color': {'@r': '250', '@g': '250', '@b': '250'}, "
                + "'background-color': {'@r': '10', '@g': '20', '@b': '30'}}, {'shape': " + box(5, 40, 60, 58)
                + ", 'foreground-color': {'@r': '0', '@g': '0', '@b': '0'}, "
                + "'background-color': {'@r': '255', '@g': '255', '@b': '255'}}]}}"));

        final RecognitionResult.LineLayout[] tLines = new HttpSceneryLineLayoutAnalyzer(mServer.url("/layout"))
                .analyze(new HttpSceneryLineLayoutAnalysisRequest("key", null,
                        new HttpSceneryRecognitionRequest.InputStreamImageContent(ImageContentType.IMAGE_JPEG,
                                new ByteArrayInputStream(new byte[] { 9 })),
                        new HttpSceneryLineLayoutAnalysisRequest.HttpSceneryLineLayoutAnalysisHint(null, 0,
                                LetterColor.White)));

        final RecordingServer.Request tPost = mServer.last();
        assertEquals("POST /layout/ image/jpeg", tPost.method + " " + tPost.path + " " + tPost.contentType);
        assertEquals("key white null", tPost.query.get("api-key") + " " + tPost.query.get("letter-color") + " "
                + tPost.query.get("image-rotation"));
        assertEquals(2, tLines.length);
        assertEquals(58, tLines[1].getShape().getBounds().getBottom());
        assertEquals(250, tLines[0].getForegroundColor().getRed());
        assertEquals(30, tLines[0].getBackgroundColor().getBlue());
    }

    @Test
    public void sendsATrimFromTheCornerWithNoColourAndPrintsNoKey() throws Exception {
        mServer.answer("/layout/", 200, json("{'lines': {'@count': '0', 'line': []}}"));
        final HttpSceneryLineLayoutAnalysisRequest tRequest = new HttpSceneryLineLayoutAnalysisRequest("key", null,
                new HttpSceneryRecognitionRequest.InputStreamImageContent(ImageContentType.IMAGE_JPEG,
                        new ByteArrayInputStream(new byte[] { 9 })),
                new HttpSceneryLineLayoutAnalysisRequest.HttpSceneryLineLayoutAnalysisHint(
                        new DefaultRectangle(0, 0, 90, 30), 0, null));

        assertEquals(0, new HttpSceneryLineLayoutAnalyzer(mServer.url("/layout")).analyze(tRequest).length);

        final RecordingServer.Request tPost = mServer.last();
        assertEquals("0 0 90 30", tPost.query.get("image-trim-x") + " " + tPost.query.get("image-trim-y") + " "
                + tPost.query.get("image-trim-width") + " " + tPost.query.get("image-trim-height"));
        assertNull(tPost.query.get("letter-color"));
        assertFalse(tRequest.toString(), tRequest.toString().contains("key"));
    }
}
