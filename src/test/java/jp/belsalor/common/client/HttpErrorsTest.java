package jp.belsalor.common.client;

import static jp.belsalor.RecordingServer.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import jp.belsalor.HttpSceneryLineLayoutAnalysisRequest;
import jp.belsalor.RecordingServer;
import jp.belsalor.client.HttpSceneryLineLayoutAnalyzer;
import jp.belsalor.common.ImageContentType;

import org.junit.Rule;
import org.junit.Test;

public class HttpErrorsTest {

    private static final String MESSAGES = json("{'messages': {'message': ['api-key is wrong', 'see the manual']}}");

    @Rule
    public final RecordingServer mServer = new RecordingServer();

    private static HttpLineRecognitionRequest<RenderedImage> line(final int aTimeoutMillis) {
        return new HttpLineRecognitionRequest<RenderedImage>("key", "", "", new BufferedImage(40, 20,
                BufferedImage.TYPE_BYTE_GRAY), null, aTimeoutMillis);
    }

    private static HttpSceneryRecognitionRequest.InputStreamImageContent image() {
        return new HttpSceneryRecognitionRequest.InputStreamImageContent(ImageContentType.IMAGE_JPEG,
                new ByteArrayInputStream(new byte[] { 1 }));
    }

    @Test
    public void messagesInEveryKindOfAnswerBecomeHttpResponseException() throws Exception {
        mServer.answer("/line/words", 401, MESSAGES).answer("/layout/", 401, MESSAGES).answer("/scenery/", 401,
                MESSAGES);

        final HttpResponseException tLine = assertThrows(HttpResponseException.class,
                () -> new JavaSeHttpLineRecognizer(mServer.url("/line")).recognizeAsWords(line(5000)));
        final HttpResponseException tLayout = assertThrows(HttpResponseException.class,
                () -> new HttpSceneryLineLayoutAnalyzer(mServer.url("/layout")).analyze(
                        new HttpSceneryLineLayoutAnalysisRequest("key", null, image(), null)));
        final HttpResponseException tScenery = assertThrows(HttpResponseException.class,
                () -> new HttpSceneryRecognizer(mServer.url("/scenery")).recognize(
                        new HttpSceneryRecognitionRequest("key", null, null, null, image(), null)));

        for (final HttpResponseException tError : new HttpResponseException[] { tLine, tLayout, tScenery }) {
            assertEquals(401, tError.getResponseCode());
            assertArrayEquals(new String[] { "api-key is wrong", "see the manual" }, tError.getMessages());
        }
    }

    @Test
    public void aFailedCallIsAnHttpRequestExceptionAndASlowOneATimeout() throws Exception {
        final int tClosedPort;
        try (ServerSocket tSocket = new ServerSocket(0)) {
            tClosedPort = tSocket.getLocalPort();
        }
        final HttpRequestException tFailed = assertThrows(HttpRequestException.class,
                () -> new JavaSeHttpLineRecognizer(new URL("http://127.0.0.1:" + tClosedPort + "/line"))
                        .recognizeAsWords(line(5000)));
        assertFalse(tFailed instanceof HttpRequestException.HttpRequestTimeoutException);

        mServer.answer("/line/words", 200, RecordingServer.WORDS);
        mServer.delayMillis = 2000;
        assertThrows(HttpRequestException.HttpRequestTimeoutException.class,
                () -> new JavaSeHttpLineRecognizer(mServer.url("/line")).recognizeAsWords(line(600)));
    }

    @Test
    public void eachRecognizersDecoratorWrapsTheClientsOfItsOwnCalls() throws Exception {
        final String tJob = json("{'job': {'@id': 'abc', '@result-url': '" + mServer.url("/scenery/jobs/abc")
                + "', '@status': 'queue'}}");
        mServer.answer("/line/words", 200, RecordingServer.WORDS).answer("/scenery/", 200, tJob)
                .answer("/scenery/jobs/abc", 200, tJob);
        final AtomicInteger tDecorated = new AtomicInteger();
        final AtomicInteger tOther = new AtomicInteger();

        final JavaSeHttpLineRecognizer tRecognizer = new JavaSeHttpLineRecognizer(mServer.url("/line"), aClient -> {
            tDecorated.incrementAndGet();
            return aClient;
        });
        final HttpSceneryRecognizer tOtherRecognizer = new HttpSceneryRecognizer(mServer.url("/scenery"), aClient -> {
            tOther.incrementAndGet();
            return aClient;
        });
        tRecognizer.recognizeAsWords(line(5000));

        assertEquals(1, tDecorated.get());
        assertEquals(0, tOther.get());
        tOtherRecognizer.recognize(new HttpSceneryRecognitionRequest("key", null, null, null, image(), null))
                .getStatus();
        assertEquals(1, tDecorated.get());
        assertEquals(2, tOther.get());
    }
}
