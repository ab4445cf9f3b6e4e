/*
 * Checks how Encodable turns the service's JSON into result objects in two steps. First a
 * to...Response method parses the text into a response carrying the messages and a payload. Then
 * toWords, toSegmentGraphs or toLineLayouts builds RecognitionResult objects from that payload.
 * Input is either a RecordingServer fixture or json(...) text written inline. The cases cover word
 * shapes, a segment graph rebuilt from its links, scenery jobs with offset dates and bad values,
 * line layouts with two colours, and messages given as an array or as a single string.
 */
package jp.belsalor.common.io;

import static jp.belsalor.RecordingServer.box;
import static jp.belsalor.RecordingServer.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.time.Instant;
import java.util.Date;

import jp.belsalor.RecordingServer;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.Shape;

import org.junit.Test;

public class EncodableTest {

    @Test
    public void readsWordsWithTheirShapesAndBounds() throws Exception {
        final RecognitionResult.Word[] tWords = Encodable.toWords(
                Encodable.toEncodableWordsWithMessagesResponse(RecordingServer.WORDS).getWords());

        assertEquals(3, tWords.length);
        assertEquals("World", tWords[1].getText());
        assertEquals(0.88f, tWords[1].getScore(), 0f);
        assertEquals("word", tWords[1].getCategory());
        assertEquals(4, tWords[1].getShape().getVertexCount());
        final Shape.Rectangle tBounds = tWords[1].getShape().getBounds();
        // The bounds come from the four points: left 70 to right 120 gives a width of 50, and top
        // 10 to bottom 30 gives a height of 20.
        assertArrayEquals(new int[] { 70, 10, 120, 30, 50, 20 }, new int[] { tBounds.getLeft(), tBounds.getTop(),
                tBounds.getRight(), tBounds.getBottom(), tBounds.getWidth(), tBounds.getHeight() });

        // Here the score and the point coordinates are JSON numbers rather than strings, and the
        // shape has a single point at (3, 4).
        final RecognitionResult.Word tNumbers = Encodable.toWords(Encodable.toEncodableWordsWithMessagesResponse(
                json("{'words': {'@count': 1, 'word': [{'@text': 'Hi', '@score': 0.5, 'shape': "
                        + "{'@count': 1, 'point': [{'@x': 3, '@y': 4}]}}]}}")).getWords())[0];
        assertEquals(0.5f, tNumbers.getScore(), 0f);
        // With only one point, the bounds collapse onto it, so the bottom is that point's y, 4.
        assertEquals(4, tNumbers.getShape().getBounds().getBottom());
    }

    @Test
    public void rebuildsASegmentGraphFromItsLinks() throws Exception {
        final RecognitionResult.SegmentGraph tGraph = Encodable.toSegmentGraphs(Encodable
                .toEncodableSegmentGraphsWithMessagesResponse(RecordingServer.SEGMENT_GRAPHS).getSegmentGraphs())[0];

        assertEquals(1, tGraph.getFirstSegments().length);
        assertEquals(1, tGraph.getLastSegments().length);
        final RecognitionResult.SegmentGraph.Segment tFirst = tGraph.getFirstSegment();
        final RecognitionResult.SegmentGraph.Segment tLast = tGraph.getLastSegment();
        assertEquals("A", tFirst.getCandidates()[0].getText());
        assertEquals("C", tLast.getCandidates()[0].getText());
        // The fixture forms a diamond: A leads to both B and 8, and both of those lead to C.
        final RecognitionResult.SegmentGraph.Segment[] tBranch = tFirst.getNextSegments();
        assertEquals("B", tBranch[0].getCandidates()[0].getText());
        assertEquals("8", tBranch[1].getCandidates()[0].getText());
        // assertSame shows that links resolve to one shared Segment object rather than to copies,
        // so a segment reached by two paths is the same instance.
        assertSame(tLast, tBranch[0].getNextSegment());
        assertSame(tLast, tBranch[1].getNextSegment());
        assertSame(tFirst, tBranch[1].getPreviousSegment());
        // C lists its predecessors as B then 8, the same order as A's successors.
        assertArrayEquals(tBranch, tLast.getPreviousSegments());
        assertNull(tFirst.getPreviousSegment());
        assertNull(tLast.getNextSegment());

        final Shape.Rectangle tBounds = tGraph.getShape().getBounds();
        assertArrayEquals(new int[] { 10, 4, 40, 26 },
                new int[] { tBounds.getLeft(), tBounds.getTop(), tBounds.getRight(), tBounds.getBottom() });
    }

    @Test
    public void readsAJobWithZonedDatesAndReportsBadValues() throws Exception {
        // The two times carry different offsets, +09:00 and -01:30, so each must be shifted to UTC
        // on its own.
        final Encodable.EncodableSceneryRecognitionResultResponse tGood = Encodable
                .toEncodableSceneryRecognitionResultResponse(json("{'job': {'@id': 'j1', '@result-url': "
                        + "'http://localhost/jobs/j1', '@status': 'success', "
                        + "'@queue-time': '2026-12-17T10:00:00.000+09:00', "
                        + "'@process-end-time': '2026-12-17T10:00:01.500-01:30'}}"));

        assertEquals(0, tGood.getMessages().length);
        assertEquals("j1", tGood.getJob().getId());
        assertEquals(Encodable.EncodableSceneryRecognitionJob.EncodableStatus.Success, tGood.getJob().getStatus());
        // 10:00 at +09:00 is 01:00 UTC.
        assertEquals(Date.from(Instant.parse("2026-12-17T01:00:00Z")), tGood.getJob().getQueueTime());
        // 10:00:01.500 at -01:30 is 11:30:01.500 UTC, with the millisecond part kept.
        assertEquals(Date.from(Instant.parse("2026-12-17T11:30:01.500Z")), tGood.getJob().getProcessEndTime());
        assertNull(tGood.getJob().getProcessStartTime());

        // Two values are bad here. The status "done" is not one of the known statuses, and the
        // queue time ends in Z with no milliseconds, unlike the accepted form ".000+09:00".
        final Encodable.EncodableSceneryRecognitionResponse tBad = Encodable.toEncodableSceneryRecognitionResponse(
                json("{'job': {'@id': 'j1', '@status': 'done', '@queue-time': '2026-12-17T10:00:00Z'}}"));

        // Each bad value adds one message and leaves its field null, rather than failing the whole
        // parse.
        assertEquals(2, tBad.getMessages().length);
        assertNull(tBad.getJob().getStatus());
        assertNull(tBad.getJob().getQueueTime());
    }

    @Test
    public void readsLineLayoutsWithBothColoursAndThePolygon() throws Exception {
        // Unlike the single-point words text above, the count and colour channels arrive here as
        // strings. box(5, 6, 95, 26) supplies a four-point shape whose right edge is 95, as the
        // asserts below show.
        final RecognitionResult.LineLayout[] tLines = Encodable.toLineLayouts(Encodable
                .toEncodableLineLayoutsWithMessagesResponse(json("{'lines': {'@count': '1', 'line': [{'shape': "
                        + box(5, 6, 95, 26) + ", 'foreground-color': {'@r': '20', '@g': '30', '@b': '40'}, "
                        + "'background-color': {'@r': '250', '@g': '240', '@b': '230'}}]}}"))
                .getLineLayouts());

        assertEquals(1, tLines.length);
        assertEquals(4, tLines[0].getShape().getVertexCount());
        assertEquals(95, tLines[0].getShape().getBounds().getRight());
        assertArrayEquals(new short[] { 20, 30, 40, 250, 240, 230 }, new short[] {
                tLines[0].getForegroundColor().getRed(), tLines[0].getForegroundColor().getGreen(),
                tLines[0].getForegroundColor().getBlue(), tLines[0].getBackgroundColor().getRed(),
                tLines[0].getBackgroundColor().getGreen(), tLines[0].getBackgroundColor().getBlue() });
    }

    @Test
    public void readsMessagesAsAnArrayOrASingleString() throws Exception {
        // An array of messages keeps both entries in order, while a single string becomes a
        // one-element array.
        assertArrayEquals(new String[] { "bad key", "try again" }, Encodable.toEncodableWordsWithMessagesResponse(
                json("{'messages': {'message': ['bad key', 'try again']}}")).getMessages());
        assertArrayEquals(new String[] { "bad key" }, Encodable.toEncodableSegmentGraphsWithMessagesResponse(
                json("{'messages': {'message': 'bad key'}}")).getMessages());
        final Encodable.EncodableLineLayoutWithMessagesResponse tLayout = Encodable
                .toEncodableLineLayoutsWithMessagesResponse(json("{'messages': {'message': 'bad key'}}"));
        assertArrayEquals(new String[] { "bad key" }, tLayout.getMessages());
        // A response holding only messages leaves the payload null, not empty.
        assertNull(tLayout.getLineLayouts());
    }
}
