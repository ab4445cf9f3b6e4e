/*
 * A stand-in for the text-recognition service that the library is the client of; the real service
 * can't be had here. It speaks the protocol as the client reads it (JSON in the service's form) and
 * hands the recognition itself to tesseract (Debian's tesseract-ocr), computing every answer from
 * the image it gets:
 *   /scenery/   a job recognized in the background; its result URL serves the job, its words and
 *               its segment graphs (a graph per text line, a segment per word);
 *   /line/words, /line/segment-graphs   one line image, recognized at once;
 *   /layout/    each text line's box with its foreground and background colours.
 * Run: java stubs/RecognitionService.java PORT API_KEY   (listens on 127.0.0.1)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class RecognitionService {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

    /** A row of tesseract's tsv output: level 4 is a text line, level 5 a word. */
    record Row(int level, String line, int left, int top, int width, int height, float conf, String text) {
    }

    /** An image ready for tesseract, with the way back to the coordinates of the image sent. */
    record Prepared(BufferedImage image, AffineTransform toSent) {
    }

    static final class Job {
        final String id = UUID.randomUUID().toString().substring(0, 8);
        final String queueTime = now();
        volatile String status = "queue";
        volatile String startTime;
        volatile String endTime;
        volatile List<Row> rows;
        volatile AffineTransform toSent;
    }

    private final String mApiKey;
    private final Map<String, Job> mJobs = new ConcurrentHashMap<>();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    RecognitionService(String aApiKey) {
        mApiKey = aApiKey;
    }

    public static void main(String[] aArgs) throws IOException {
        final RecognitionService tService = new RecognitionService(aArgs[1]);
        final HttpServer tServer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(aArgs[0])), 0);
        tServer.createContext("/", tService::handle);
        tServer.setExecutor(Executors.newCachedThreadPool());
        tServer.start();
        System.out.println("recognition stand-in on http://127.0.0.1:" + aArgs[0] + "/ (scenery/, line/, layout/)");
    }

    private void handle(HttpExchange aExchange) throws IOException {
        try {
            final Map<String, String> tQuery = query(aExchange);
            final String tPath = aExchange.getRequestURI().getPath().replaceAll("/+$", "");
            final byte[] tBody = aExchange.getRequestBody().readAllBytes();
            if (!mApiKey.equals(tQuery.get("api-key"))) {
                send(aExchange, 401, messages("the api-key is not valid"));
            } else if (tPath.equals("/scenery")) {
                submit(aExchange, tQuery, image(tBody, tQuery));
            } else if (tPath.startsWith("/scenery/jobs/")) {
                result(aExchange, tQuery, tPath.substring("/scenery/jobs/".length()).split("/"));
            } else if (tPath.equals("/line/words") || tPath.equals("/line/segment-graphs")) {
                final BufferedImage tImage = read(tBody);
                final String tPsm = "top-to-bottom".equals(tQuery.get("letter-direction")) ? "5" : "7";
                final List<Row> tRows = tesseract(tImage, tPsm, tQuery.get("characters"));
                final AffineTransform tSame = new AffineTransform();
                send(aExchange, 200, tPath.endsWith("words") ? words(tRows, tSame, Integer.MAX_VALUE)
                        : segmentGraphs(tRows, tSame));
            } else if (tPath.equals("/layout")) {
                final BufferedImage tImage = read(image(tBody, tQuery));
                final Prepared tSeen = prepare(tImage, tQuery);
                send(aExchange, 200, lines(tesseract(forReading(tSeen.image(), tQuery), "3", null), tSeen));
            } else {
                send(aExchange, 404, messages("no service at " + tPath));
            }
        } catch (IllegalArgumentException aCause) {
            send(aExchange, 400, messages(aCause.getMessage()));
        } catch (Exception aCause) {
            send(aExchange, 500, messages("recognition failed: " + aCause));
        } finally {
            aExchange.close();
        }
    }

    // ---------------------------------------------------------------- scenery jobs

    private void submit(HttpExchange aExchange, Map<String, String> aQuery, byte[] aImage) throws IOException {
        final Job tJob = new Job();
        mJobs.put(tJob.id, tJob);
        mWorker.submit(() -> {
            tJob.startTime = now();
            tJob.status = "process";
            try {
                final Prepared tPrepared = prepare(read(aImage), aQuery);
                tJob.rows = tesseract(forReading(tPrepared.image(), aQuery), "3", aQuery.get("characters"));
                tJob.toSent = tPrepared.toSent();
                tJob.status = "success";
            } catch (Exception aCause) {
                tJob.status = "failure";
            }
            tJob.endTime = now();
        });
        send(aExchange, 200, job(tJob, aExchange));
    }

    private void result(HttpExchange aExchange, Map<String, String> aQuery, String[] aParts) throws IOException {
        final Job tJob = mJobs.get(aParts[0]);
        if (tJob == null) {
            send(aExchange, 404, messages("no job " + aParts[0]));
        } else if (aParts.length == 1) {
            send(aExchange, 200, job(tJob, aExchange));
        } else if (!"success".equals(tJob.status)) {
            send(aExchange, 409, messages("the job is " + tJob.status + ": it has no result"));
        } else if (aParts[1].equals("words")) {
            final String tMax = aQuery.get("max-result");
            send(aExchange, 200, words(tJob.rows, tJob.toSent, tMax == null ? 5 : Integer.parseInt(tMax)));
        } else if (aParts[1].equals("segment-graphs")) {
            send(aExchange, 200, segmentGraphs(tJob.rows, tJob.toSent));
        } else {
            send(aExchange, 404, messages("no result " + aParts[1]));
        }
    }

    private static String job(Job aJob, HttpExchange aExchange) {
        final String tResultUrl = "http://" + aExchange.getRequestHeaders().getFirst("Host") + "/scenery/jobs/" + aJob.id;
        return "{\"job\": {\"@id\": " + quote(aJob.id) + ", \"@result-url\": " + quote(tResultUrl)
                + ", \"@status\": " + quote(aJob.status) + ", \"@queue-time\": " + quote(aJob.queueTime)
                + (aJob.startTime == null ? "" : ", \"@process-start-time\": " + quote(aJob.startTime))
                + (aJob.endTime == null ? "" : ", \"@process-end-time\": " + quote(aJob.endTime)) + "}}";
    }

    // ---------------------------------------------------------------- images

    /** The image's bytes: the body, or what image-url names. */
    private static byte[] image(byte[] aBody, Map<String, String> aQuery) throws IOException {
        final String tUrl = aQuery.get("image-url");
        if (tUrl == null) {
            return aBody;
        }
        try (InputStream tIn = new URL(tUrl).openStream()) {
            return tIn.readAllBytes();
        } catch (IOException aCause) {
            throw new IllegalArgumentException("the image at " + tUrl + " can't be read");
        }
    }

    private static BufferedImage read(byte[] aBytes) throws IOException {
        final BufferedImage tImage = aBytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(aBytes));
        if (tImage == null) {
            throw new IllegalArgumentException("the image can't be read");
        }
        final BufferedImage tRgb = new BufferedImage(tImage.getWidth(), tImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        tRgb.createGraphics().drawImage(tImage, 0, 0, null);
        return tRgb;
    }

    /** Trims and rotates the image as the query asks. */
    private static Prepared prepare(BufferedImage aImage, Map<String, String> aQuery) {
        BufferedImage tImage = aImage;
        final AffineTransform tToSent = new AffineTransform();
        if (aQuery.containsKey("image-trim-x")) {
            final int tX = Math.min(Integer.parseInt(aQuery.get("image-trim-x")), tImage.getWidth() - 1);
            final int tY = Math.min(Integer.parseInt(aQuery.get("image-trim-y")), tImage.getHeight() - 1);
            tImage = tImage.getSubimage(tX, tY, Math.min(Integer.parseInt(aQuery.get("image-trim-width")),
                    tImage.getWidth() - tX), Math.min(Integer.parseInt(aQuery.get("image-trim-height")), tImage.getHeight() - tY));
            tToSent.translate(tX, tY);
        }
        final int tDegree = Integer.parseInt(aQuery.getOrDefault("image-rotation", "0"));
        if (tDegree % 360 != 0) {
            final AffineTransform tRotation = AffineTransform.getRotateInstance(Math.toRadians(tDegree),
                    tImage.getWidth() / 2.0, tImage.getHeight() / 2.0);
            final Rectangle2D tBounds = tRotation.createTransformedShape(
                    new Rectangle(tImage.getWidth(), tImage.getHeight())).getBounds2D();
            final AffineTransform tToRotated = AffineTransform.getTranslateInstance(-tBounds.getX(), -tBounds.getY());
            tToRotated.concatenate(tRotation);
            final BufferedImage tRotated = new BufferedImage((int) Math.ceil(tBounds.getWidth()),
                    (int) Math.ceil(tBounds.getHeight()), BufferedImage.TYPE_INT_RGB);
            final Graphics2D tGraphics = tRotated.createGraphics();
            tGraphics.setColor(new Color(tImage.getRGB(0, 0)));
            tGraphics.fillRect(0, 0, tRotated.getWidth(), tRotated.getHeight());
            tGraphics.drawImage(tImage, tToRotated, null);
            tGraphics.dispose();
            tImage = tRotated;
            try {
                tToSent.concatenate(tToRotated.createInverse());
            } catch (NoninvertibleTransformException aCause) {
                throw new IllegalStateException(aCause);
            }
        }
        return new Prepared(tImage, tToSent);
    }

    /** The image for tesseract: inverted for white letters, so that they read dark on light. */
    private static BufferedImage forReading(BufferedImage aImage, Map<String, String> aQuery) {
        if (!"white".equals(aQuery.get("letter-color"))) {
            return aImage;
        }
        final BufferedImage tInverted = new BufferedImage(aImage.getWidth(), aImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int tY = 0; tY < aImage.getHeight(); tY++) {
            for (int tX = 0; tX < aImage.getWidth(); tX++) {
                tInverted.setRGB(tX, tY, ~aImage.getRGB(tX, tY));
            }
        }
        return tInverted;
    }

    // ---------------------------------------------------------------- tesseract

    private static List<Row> tesseract(BufferedImage aImage, String aPsm, String aCharacters)
            throws IOException, InterruptedException {
        final File tFile = File.createTempFile("recognition", ".png");
        try {
            ImageIO.write(aImage, "png", tFile);
            final List<String> tCommand = new ArrayList<>(List.of("tesseract", tFile.getPath(), "stdout", "--psm", aPsm));
            if (aCharacters != null && !aCharacters.isEmpty()) {
                tCommand.addAll(List.of("-c", "tessedit_char_whitelist=" + aCharacters));
            }
            tCommand.add("tsv");
            final Process tProcess = new ProcessBuilder(tCommand).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            final String tTsv = new String(tProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tProcess.waitFor() != 0) {
                throw new IOException("tesseract ended with " + tProcess.exitValue());
            }
            final List<Row> tRows = new ArrayList<>();
            for (final String tLine : tTsv.split("\n")) {
                final String[] tCells = tLine.split("\t", -1);
                if (tCells.length < 12 || !tCells[0].matches("[45]")) {
                    continue;
                }
                final Row tRow = new Row(Integer.parseInt(tCells[0]), tCells[2] + "." + tCells[3] + "." + tCells[4],
                        Integer.parseInt(tCells[6]), Integer.parseInt(tCells[7]), Integer.parseInt(tCells[8]),
                        Integer.parseInt(tCells[9]), Float.parseFloat(tCells[10]), tCells[11].trim());
                if (tRow.level() == 4 || !tRow.text().isEmpty()) {
                    tRows.add(tRow);
                }
            }
            return tRows;
        } finally {
            tFile.delete();
        }
    }

    // ---------------------------------------------------------------- answers

    private static String words(List<Row> aRows, AffineTransform aToSent, int aMax) {
        final List<String> tWords = new ArrayList<>();
        for (final Row tRow : aRows) {
            if (tRow.level() == 5 && tWords.size() < aMax) {
                tWords.add("{\"@text\": " + quote(tRow.text()) + ", \"@score\": " + quote(score(tRow))
                        + ", \"shape\": " + shape(tRow, aToSent) + "}");
            }
        }
        return "{\"words\": {\"@count\": \"" + tWords.size() + "\", \"word\": " + tWords + "}}";
    }

    private static String segmentGraphs(List<Row> aRows, AffineTransform aToSent) {
        final Map<String, List<Row>> tLines = new LinkedHashMap<>();
        for (final Row tRow : aRows) {
            if (tRow.level() == 5) {
                tLines.computeIfAbsent(tRow.line(), aKey -> new ArrayList<>()).add(tRow);
            }
        }
        final List<String> tGraphs = new ArrayList<>();
        int tId = 0;
        for (final List<Row> tLine : tLines.values()) {
            final List<String> tSegments = new ArrayList<>();
            final List<String> tLinks = new ArrayList<>();
            for (final Row tRow : tLine) {
                tId++;
                tSegments.add("{\"@id\": \"s" + tId + "\", \"shape\": " + shape(tRow, aToSent) + ", \"candidate\": [{\"@text\": "
                        + quote(tRow.text()) + ", \"@score\": " + quote(score(tRow)) + "}]}");
                if (tSegments.size() > 1) {
                    tLinks.add("{\"@from\": \"s" + (tId - 1) + "\", \"@to\": \"s" + tId + "\"}");
                }
            }
            tGraphs.add("{\"segment\": " + tSegments + ", \"link\": " + tLinks + "}");
        }
        return "{\"segment-graphs\": {\"@count\": \"" + tGraphs.size() + "\", \"segment-graph\": " + tGraphs + "}}";
    }

    private static String lines(List<Row> aRows, Prepared aSeen) {
        final List<String> tLines = new ArrayList<>();
        for (final Row tRow : aRows) {
            if (tRow.level() == 4) {
                final int[][] tColours = colours(aSeen.image(), tRow);
                tLines.add("{\"shape\": " + shape(tRow, aSeen.toSent()) + ", \"foreground-color\": " + colour(tColours[0])
                        + ", \"background-color\": " + colour(tColours[1]) + "}");
            }
        }
        return "{\"lines\": {\"@count\": \"" + tLines.size() + "\", \"line\": " + tLines + "}}";
    }

    /**
     * The background is the mean of the pixels on a border a little outside the box; the
     * foreground the mean of the tenth of the box's pixels that lie farthest from that.
     */
    private static int[][] colours(BufferedImage aImage, Row aRow) {
        final int tMargin = Math.max(2, aRow.height() / 10);
        final int tLeft = Math.max(aRow.left() - tMargin, 0);
        final int tTop = Math.max(aRow.top() - tMargin, 0);
        final int tRight = Math.min(aRow.left() + aRow.width() + tMargin, aImage.getWidth()) - 1;
        final int tBottom = Math.min(aRow.top() + aRow.height() + tMargin, aImage.getHeight()) - 1;
        final List<Integer> tPixels = new ArrayList<>();
        final long[] tBorder = new long[4];
        for (int tY = tTop; tY <= tBottom; tY++) {
            for (int tX = tLeft; tX <= tRight; tX++) {
                final int tPixel = aImage.getRGB(tX, tY);
                if (tX == tLeft || tX == tRight || tY == tTop || tY == tBottom) {
                    add(tBorder, tPixel);
                } else if (tX >= aRow.left() && tX < aRow.left() + aRow.width() && tY >= aRow.top()
                        && tY < aRow.top() + aRow.height()) {
                    tPixels.add(tPixel);
                }
            }
        }
        final int[] tBackground = mean(tBorder);
        tPixels.sort((aA, aB) -> Integer.compare(distance(aB, tBackground), distance(aA, tBackground)));
        final long[] tFar = new long[4];
        for (final int tPixel : tPixels.subList(0, Math.min(tPixels.size(), Math.max(1, tPixels.size() / 10)))) {
            add(tFar, tPixel);
        }
        return new int[][] { mean(tFar), tBackground };
    }

    private static void add(long[] aSum, int aPixel) {
        aSum[0] += (aPixel >> 16) & 0xff;
        aSum[1] += (aPixel >> 8) & 0xff;
        aSum[2] += aPixel & 0xff;
        aSum[3]++;
    }

    private static int[] mean(long[] aSum) {
        final long tCount = Math.max(aSum[3], 1);
        return new int[] { (int) (aSum[0] / tCount), (int) (aSum[1] / tCount), (int) (aSum[2] / tCount) };
    }

    private static int distance(int aPixel, int[] aColour) {
        return Math.abs(((aPixel >> 16) & 0xff) - aColour[0]) + Math.abs(((aPixel >> 8) & 0xff) - aColour[1])
                + Math.abs((aPixel & 0xff) - aColour[2]);
    }

    private static String colour(int[] aColour) {
        return "{\"@r\": \"" + aColour[0] + "\", \"@g\": \"" + aColour[1] + "\", \"@b\": \"" + aColour[2] + "\"}";
    }

    /** The row's box as four points in the coordinates of the image sent. */
    private static String shape(Row aRow, AffineTransform aToSent) {
        final int tRight = aRow.left() + aRow.width();
        final int tBottom = aRow.top() + aRow.height();
        final int[][] tCorners = { { aRow.left(), aRow.top() }, { tRight, aRow.top() }, { tRight, tBottom }, { aRow.left(), tBottom } };
        final List<String> tPoints = new ArrayList<>();
        for (final int[] tCorner : tCorners) {
            final Point2D tPoint = aToSent.transform(new Point2D.Double(tCorner[0], tCorner[1]), null);
            tPoints.add("{\"@x\": \"" + Math.round(tPoint.getX()) + "\", \"@y\": \"" + Math.round(tPoint.getY()) + "\"}");
        }
        return "{\"@count\": \"4\", \"point\": " + tPoints + "}";
    }

    private static String score(Row aRow) {
        return String.valueOf(Math.max(aRow.conf(), 0f) / 100f);
    }

    // ---------------------------------------------------------------- HTTP

    private static Map<String, String> query(HttpExchange aExchange) {
        final Map<String, String> tQuery = new HashMap<>();
        final String tRaw = aExchange.getRequestURI().getRawQuery();
        if (tRaw != null) {
            for (final String tPair : tRaw.split("&")) {
                final String[] tParts = tPair.split("=", 2);
                tQuery.putIfAbsent(URLDecoder.decode(tParts[0], StandardCharsets.UTF_8),
                        tParts.length < 2 ? "" : URLDecoder.decode(tParts[1], StandardCharsets.UTF_8));
            }
        }
        return tQuery;
    }

    private static String messages(String aMessage) {
        return "{\"messages\": {\"message\": [" + quote(aMessage) + "]}}";
    }

    private static void send(HttpExchange aExchange, int aStatus, String aJson) throws IOException {
        final byte[] tBody = aJson.getBytes(StandardCharsets.UTF_8);
        aExchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        aExchange.sendResponseHeaders(aStatus, tBody.length);
        try (OutputStream tOut = aExchange.getResponseBody()) {
            tOut.write(tBody);
        }
    }

    private static String quote(String aText) {
        final StringBuilder tQuoted = new StringBuilder("\"");
        for (final char tChar : aText.toCharArray()) {
            if (tChar == '"' || tChar == '\\') {
                tQuoted.append('\\').append(tChar);
            } else if (tChar < 0x20) {
                tQuoted.append(String.format("\\u%04x", (int) tChar));
            } else {
                tQuoted.append(tChar);
            }
        }
        return tQuoted.append('"').toString();
    }

    private static String now() {
        return OffsetDateTime.now().format(DATE);
    }
}
