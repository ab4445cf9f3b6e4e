package jp.belsalor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

/**
 * The tests' HTTP server on 127.0.0.1: it records what the client sent and answers JSON in the
 * service's form, the answers given for a path in turn, the last one from then on. A test holds it
 * as a rule: it runs for the test's length.
 */
public class RecordingServer extends ExternalResource {

    /** Three words, each with its box. */
    public static final String WORDS = json("{'words': {'@count': '3', 'word': ["
            + word("Hello", "0.93", 14, 10, 60, 30) + ", " + word("World", "0.88", 70, 10, 120, 30) + ", "
            + word("42", "0.5", 130, 12, 150, 28) + "]}}");

    /** One graph: A, then B or 8, then C. */
    public static final String SEGMENT_GRAPHS = json("{'segment-graphs': {'@count': '1', 'segment-graph': [{"
            + "'segment': [" + segment("s1", "A", 10, 5, 20, 25) + ", " + segment("s2", "B", 22, 8, 30, 22) + ", "
            + segment("s3", "8", 22, 6, 30, 24) + ", " + segment("s4", "C", 32, 4, 40, 26) + "], "
            + "'link': [" + link("s1", "s2") + ", " + link("s1", "s3") + ", " + link("s2", "s4") + ", "
            + link("s3", "s4") + "]}]}}");

    /** A request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<String, String>();
        public final String contentType;
        public final byte[] body;

        Request(final HttpExchange aExchange) throws IOException {
            method = aExchange.getRequestMethod();
            path = aExchange.getRequestURI().getPath();
            final String tQuery = aExchange.getRequestURI().getRawQuery();
            if (tQuery != null) {
                for (final String tPair : tQuery.split("&")) {
                    final String[] tParts = tPair.split("=", 2);
                    query.put(tParts[0], URLDecoder.decode(tParts[1], "UTF-8"));
                }
            }
            contentType = aExchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream tBody = aExchange.getRequestBody()) {
                body = tBody.readAllBytes();
            }
        }
    }

    /** Every request received, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();

    /** How long each answer waits before it is sent. */
    public volatile int delayMillis;

    private final Map<String, List<Object[]>> mAnswers = new ConcurrentHashMap<String, List<Object[]>>();

    private HttpServer mServer;

    @Override
    protected void before() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    @Override
    protected void after() {
        mServer.stop(0);
    }

    /** Adds the answers for a path, given in turn. */
    public RecordingServer answer(final String aPath, final int aStatus, final String... aJson) {
        final List<Object[]> tAnswers = mAnswers.computeIfAbsent(aPath, aKey -> new ArrayList<Object[]>());
        for (final String tJson : aJson) {
            tAnswers.add(new Object[] { aStatus, tJson });
        }
        return this;
    }

    public URL url(final String aPath) throws IOException {
        return new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + aPath);
    }

    public Request last() {
        return requests.get(requests.size() - 1);
    }

    /** JSON written with single quotes, as the tests write it. */
    public static String json(final String aText) {
        return aText.replace('\'', '"');
    }

    public static String box(final int aLeft, final int aTop, final int aRight, final int aBottom) {
        return "{'@count': '4', 'point': [" + point(aLeft, aTop) + ", " + point(aRight, aTop) + ", "
                + point(aRight, aBottom) + ", " + point(aLeft, aBottom) + "]}";
    }

    private static String point(final int aX, final int aY) {
        return "{'@x': '" + aX + "', '@y': '" + aY + "'}";
    }

    private static String word(final String aText, final String aScore, final int aLeft, final int aTop,
            final int aRight, final int aBottom) {
        return "{'@text': '" + aText + "', '@score': '" + aScore + "', '@category': 'word', 'shape': "
                + box(aLeft, aTop, aRight, aBottom) + "}";
    }

    private static String segment(final String aId, final String aText, final int aLeft, final int aTop,
            final int aRight, final int aBottom) {
        return "{'@id': '" + aId + "', 'shape': " + box(aLeft, aTop, aRight, aBottom) + ", 'candidate': [{'@text': '"
                + aText + "', '@score': '0.9'}]}";
    }

    private static String link(final String aFrom, final String aTo) {
        return "{'@from': '" + aFrom + "', '@to': '" + aTo + "'}";
    }

    private void handle(final HttpExchange aExchange) throws IOException {
        final Request tRequest = new Request(aExchange);
        int tSeen = 0;
        for (final Request tEarlier : requests) {
            tSeen += tEarlier.path.equals(tRequest.path) ? 1 : 0;
        }
        requests.add(tRequest);
        final List<Object[]> tAnswers = mAnswers.get(tRequest.path);
        final Object[] tAnswer = tAnswers == null
                ? new Object[] { 404, json("{'messages': {'message': ['no answer for " + tRequest.path + "']}}") }
                : tAnswers.get(Math.min(tSeen, tAnswers.size() - 1));
        try {
            Thread.sleep(delayMillis);
        } catch (final InterruptedException aCause) {
            Thread.currentThread().interrupt();
        }
        final byte[] tBody = ((String) tAnswer[1]).getBytes(StandardCharsets.UTF_8);
        aExchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        aExchange.sendResponseHeaders((Integer) tAnswer[0], tBody.length);
        try (OutputStream tOut = aExchange.getResponseBody()) {
            tOut.write(tBody);
        }
    }
}
