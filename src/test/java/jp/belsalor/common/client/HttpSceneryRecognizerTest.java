package jp.belsalor.common.client;

import static jp.belsalor.RecordingServer.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.time.Instant;
import java.util.Date;

import jp.belsalor.RecordingServer;
import jp.belsalor.common.DefaultRectangle;
import jp.belsalor.common.ImageContentType;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.SceneryRecognitionJob;
import jp.belsalor.common.SceneryRecognitionRequest.SceneryRecognitionHint.LetterColor;

import org.junit.Rule;
import org.junit.Test;

public class HttpSceneryRecognizerTest {

    @Rule
    public final RecordingServer mServer = new RecordingServer();

    private String job(final String aStatus) throws Exception {
        return json("{'job': {'@id': 'abc', '@result-url': '" + mServer.url("/scenery/jobs/abc") + "', '@status': '"
                + aStatus + "', '@queue-time': '2026-12-17T10:00:00.000+09:00'}}");
    }

    @Test
    public void recognizesAStreamAndFollowsItsJobToTheResults() throws Exception {
        mServer.answer("/scenery/", 200, job("queue"))
                .answer("/scenery/jobs/abc", 200, job("process"), job("success"))
                .answer("/scenery/jobs/abc/words", 200, RecordingServer.WORDS)
                .answer("/scenery/jobs/abc/segment-graphs", 200, RecordingServer.SEGMENT_GRAPHS);
        final byte[] tImage = { 1, 2, 3, 4 };

        final HttpSceneryRecognitionRequest tRequest = new HttpSceneryRecognitionRequest("key", "0123456789",
                "default", "normal", new HttpSceneryRecognitionRequest.InputStreamImageContent(
                        ImageContentType.IMAGE_PNG, new ByteArrayInputStream(tImage)),
                new HttpSceneryRecognitionRequest.HttpSceneryRecognitionHint(
                        new DefaultRectangle(10, 20, 110, 70), 90, LetterColor.Black, false), 5000);
        final SceneryRecognitionJob tJob = new HttpSceneryRecognizer(mServer.url("/scenery")).recognize(tRequest);
        assertFalse(tRequest.toString(), tRequest.toString().contains("key"));

        final RecordingServer.Request tPost = mServer.requests.get(0);
        assertEquals("POST /scenery/ image/png", tPost.method + " " + tPost.path + " " + tPost.contentType);
        assertArrayEquals(tImage, tPost.body);
        assertEquals("key 0123456789 default json", tPost.query.get("api-key") + " " + tPost.query.get("characters")
                + " " + tPost.query.get("words") + " " + tPost.query.get("api-format"));
        assertEquals("10 20 100 50 90 black false", tPost.query.get("image-trim-x") + " "
                + tPost.query.get("image-trim-y") + " " + tPost.query.get("image-trim-width") + " "
                + tPost.query.get("image-trim-height") + " " + tPost.query.get("image-rotation") + " "
                + tPost.query.get("letter-color") + " " + tPost.query.get("letter-segmentation"));
        assertEquals("abc", tJob.getId());
        assertEquals(SceneryRecognitionJob.Status.Process, tJob.getStatus());
        assertEquals(SceneryRecognitionJob.Status.Success, tJob.getStatus());
        assertTrue(tJob.waitFor(0));
        assertEquals(Date.from(Instant.parse("2026-12-17T01:00:00Z")), tJob.getQueueTime());

        final RecognitionResult.Word[] tWords = tJob.getResultAsWords(2);
        assertEquals(2, tWords.length);
        assertEquals("Hello", tWords[0].getText());
        assertEquals(60, tWords[0].getShape().getBounds().getRight());
        assertEquals("key", mServer.last().query.get("api-key"));
        final RecognitionResult.SegmentGraph[] tGraphs = tJob.getResultAsSegmentGraphs();
        assertEquals("C", tGraphs[0].getFirstSegment().getNextSegment().getNextSegment().getCandidates()[0].getText());

        final int tRequestCount = mServer.requests.size();
        tJob.cancel();
        assertEquals(SceneryRecognitionJob.Status.Success, tJob.getStatus());
        assertEquals(tRequestCount, mServer.requests.size());

        final SceneryRecognitionJob tTakenUp = new HttpSceneryRecognizer.HttpSceneryRecognitionJob("key",
                mServer.url("/scenery/jobs/abc"), 5000);
        assertEquals(tJob, tTakenUp);
        assertEquals(SceneryRecognitionJob.Status.Success, tTakenUp.getStatus());
    }

    @Test
    public void sendsAnImageUrlAsGetWithATrimFromTheCornerAndNoColour() throws Exception {
        mServer.answer("/scenery/", 200, job("queue"));

        new HttpSceneryRecognizer(mServer.url("/scenery/")).recognize(new HttpSceneryRecognitionRequest("key",
                null, null, null, new HttpSceneryRecognitionRequest.UrlImageContent(
                        new URL("http://localhost/images/sign.png?size=large")),
                new HttpSceneryRecognitionRequest.HttpSceneryRecognitionHint(new DefaultRectangle(0, 0, 100, 50), 0,
                        null, true)));

        assertEquals("GET", mServer.last().method);
        assertEquals("http://localhost/images/sign.png?size=large", mServer.last().query.get("image-url"));
        assertEquals(0, mServer.last().body.length);
        assertEquals("0 0 100 50", mServer.last().query.get("image-trim-x") + " " + mServer.last().query.get(
                "image-trim-y") + " " + mServer.last().query.get("image-trim-width") + " "
                + mServer.last().query.get("image-trim-height"));
        assertNull(mServer.last().query.get("letter-color"));
    }

    @Test
    public void aQueuedJobWaitsNoLongerThanAskedAndPrintsWithoutItsWords() throws Exception {
        mServer.answer("/scenery/jobs/abc", 200, job("queue"));
        final SceneryRecognitionJob tJob = new HttpSceneryRecognizer.HttpSceneryRecognitionJob("key",
                mServer.url("/scenery/jobs/abc"), 5000);

        final long tStart = System.currentTimeMillis();
        assertFalse(tJob.waitFor(1000));
        assertTrue(System.currentTimeMillis() - tStart < 10000);
        assertTrue(tJob.toString(), tJob.toString().startsWith("Job(abc,Queue,"));
    }
}
