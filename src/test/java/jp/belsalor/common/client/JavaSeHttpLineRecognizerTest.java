/*
 * Checks the HTTP line recognizer against a local server rule. Each test primes the rule with a
 * status and JSON body for a path, calls the recognizer, then inspects both the request the rule
 * recorded and the parsed result. A fresh recognizer is built for each test on the rule's "/line"
 * base URL, and the request helper varies only the letter direction. The cases cover words,
 * segment graphs, refusal of right-to-left before anything is sent, and serialization of a
 * returned word.
 */
package jp.belsalor.common.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import jp.belsalor.RecordingServer;
import jp.belsalor.common.LineRecognitionRequest.LineRecognitionHint.LetterColor;
import jp.belsalor.common.LineRecognitionRequest.LineRecognitionHint.LetterDirection;
import jp.belsalor.common.RecognitionResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class JavaSeHttpLineRecognizerTest {

    @Rule
    public final RecordingServer mServer = new RecordingServer();

    private JavaSeHttpLineRecognizer mRecognizer;

    @Before
    public void start() throws Exception {
        // The tests expect "/words" or "/segment-graphs" to be appended to this base path.
        mRecognizer = new JavaSeHttpLineRecognizer(mServer.url("/line"));
    }

    private static HttpLineRecognitionRequest<RenderedImage> request(final LetterDirection aDirection) {
        // The first test's query check shows where these arguments land: "key" as api-key,
        // "HeloWrd" as characters and "default" as words.
        return new HttpLineRecognitionRequest<RenderedImage>("key", "HeloWrd", "default",
                new BufferedImage(160, 40, BufferedImage.TYPE_INT_RGB),
                new HttpLineRecognitionRequest.HttpLineRecognitionHint(aDirection, LetterColor.White, true), 5000);
    }

    @Test
    public void postsTheLineAsJpegAndReadsItsWords() throws Exception {
        mServer.answer("/line/words", 200, RecordingServer.WORDS);

        final RecognitionResult.Word[] tWords = mRecognizer.recognizeAsWords(request(LetterDirection.LeftToRight));

        final RecordingServer.Request tPost = mServer.last();
        assertEquals("POST /line/words image/jpeg", tPost.method + " " + tPost.path + " " + tPost.contentType);
        // Decoding the posted body proves that it is a readable image and that it kept its 160x40
        // size.
        final BufferedImage tSent = ImageIO.read(new ByteArrayInputStream(tPost.body));
        assertEquals("160x40", tSent.getWidth() + "x" + tSent.getHeight());
        // api-format is not an argument of the request, so the recognizer adds "json" itself. Enum
        // values are sent as lower-case hyphenated text, so LeftToRight goes as "left-to-right".
        assertEquals("key json HeloWrd default left-to-right white true", tPost.query.get("api-key") + " "
                + tPost.query.get("api-format") + " " + tPost.query.get("characters") + " "
                + tPost.query.get("words") + " " + tPost.query.get("letter-direction") + " "
                + tPost.query.get("letter-color") + " " + tPost.query.get("letter-segmentation"));
        // The WORDS fixture holds three words, with "World" second.
        assertEquals(3, tWords.length);
        assertEquals("World", tWords[1].getText());
    }

    @Test
    public void readsASegmentGraph() throws Exception {
        mServer.answer("/line/segment-graphs", 200, RecordingServer.SEGMENT_GRAPHS);

        final RecognitionResult.SegmentGraph[] tGraphs = mRecognizer
                .recognizeAsSegmentGraphs(request(LetterDirection.TopToBottom));

        assertEquals("/line/segment-graphs", mServer.last().path);
        assertEquals("top-to-bottom", mServer.last().query.get("letter-direction"));
        assertEquals(2, tGraphs[0].getFirstSegment().getNextSegments().length);
    }

    @Test
    public void refusesRightToLeftBeforeAnyRequest() {
        assertThrows(HttpRequestException.class, () -> mRecognizer.recognizeAsWords(request(LetterDirection.RightToLeft)));
        // The empty request list shows that the direction is refused before any connection is
        // made.
        assertTrue(mServer.requests.isEmpty());
    }

    @Test
    public void aRecognizedWordSerializesWithItsBounds() throws Exception {
        mServer.answer("/line/words", 200, RecordingServer.WORDS);
        final RecognitionResult.Word tWord = mRecognizer.recognizeAsWords(request(LetterDirection.Unknown))[0];
        // Asking for the bounds before writing means the round trip carries a shape that has
        // already been queried. The copy read back must still give the first word's height of 20.
        tWord.getShape().getBounds();

        final ByteArrayOutputStream tBytes = new ByteArrayOutputStream();
        try (ObjectOutputStream tOut = new ObjectOutputStream(tBytes)) {
            tOut.writeObject(tWord);
        }
        final RecognitionResult.Word tRead;
        try (ObjectInputStream tIn = new ObjectInputStream(new ByteArrayInputStream(tBytes.toByteArray()))) {
            tRead = (RecognitionResult.Word) tIn.readObject();
        }

        assertEquals(tWord.getText(), tRead.getText());
        assertEquals(tWord.getScore(), tRead.getScore(), 0f);
        assertEquals(tWord.getShape(), tRead.getShape());
        assertEquals(20, tRead.getShape().getBounds().getHeight());
    }
}
