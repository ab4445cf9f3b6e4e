import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import jp.belsalor.HttpSceneryLineLayoutAnalysisRequest;
import jp.belsalor.client.HttpSceneryLineLayoutAnalyzer;
import jp.belsalor.common.ImageContentType;
import jp.belsalor.common.LineRecognitionRequest.LineRecognitionHint;
import jp.belsalor.common.RecognitionResult;
import jp.belsalor.common.SceneryRecognitionJob;
import jp.belsalor.common.SceneryRecognitionRequest.SceneryRecognitionHint.LetterColor;
import jp.belsalor.common.Shape;
import jp.belsalor.common.client.HttpLineRecognitionRequest;
import jp.belsalor.common.client.HttpRequestException;
import jp.belsalor.common.client.HttpResponseException;
import jp.belsalor.common.client.HttpSceneryRecognitionRequest;
import jp.belsalor.common.client.HttpSceneryRecognizer;
import jp.belsalor.common.client.JavaSeHttpLineRecognizer;

/**
 * Reads an image's words three ways: as a scenery, as line layouts, and line by line.
 * Usage: java -cp "target/classes:target/dependency/*" examples/Recognize.java BASE_URL API_KEY IMAGE
 */
public class Recognize {

    public static void main(final String[] aArgs) throws Exception {
        final String tBase = aArgs[0];
        final String tApiKey = aArgs[1];
        final File tImageFile = new File(aArgs[2]);
        final ImageContentType tType = ImageContentType.resolve(Files.probeContentType(tImageFile.toPath()));
        try {
            // 1. scenery: a job, waited for, then its words
            final SceneryRecognitionJob tJob = new HttpSceneryRecognizer(new URL(tBase + "/scenery/")).recognize(
                    new HttpSceneryRecognitionRequest(tApiKey, null, null, null,
                            new HttpSceneryRecognitionRequest.InputStreamImageContent(tType, new FileInputStream(tImageFile)),
                            new HttpSceneryRecognitionRequest.HttpSceneryRecognitionHint(null, 0, LetterColor.Unknown, true),
                            30000));
            System.out.println("scenery job " + tJob.getId() + ": waiting...");
            tJob.waitFor();
            System.out.println("scenery job " + tJob.getStatus() + ":");
            for (final RecognitionResult.Word tWord : tJob.getResultAsWords(100)) {
                System.out.println("  " + tWord.getText() + " " + tWord.getScore() + " " + box(tWord.getShape()));
            }

            // 2. line layouts
            final RecognitionResult.LineLayout[] tLines = new HttpSceneryLineLayoutAnalyzer(new URL(tBase + "/layout/"))
                    .analyze(new HttpSceneryLineLayoutAnalysisRequest(tApiKey, null,
                            new HttpSceneryRecognitionRequest.InputStreamImageContent(tType, new FileInputStream(tImageFile)),
                            new HttpSceneryLineLayoutAnalysisRequest.HttpSceneryLineLayoutAnalysisHint(null, 0, LetterColor.Unknown)));
            System.out.println("line layouts:");
            for (final RecognitionResult.LineLayout tLine : tLines) {
                System.out.println("  " + box(tLine.getShape()) + " foreground " + colour(tLine.getForegroundColor())
                        + " background " + colour(tLine.getBackgroundColor()));
            }

            // 3. each line cut out of the image and read on its own
            final BufferedImage tImage = ImageIO.read(tImageFile);
            final JavaSeHttpLineRecognizer tLineRecognizer = new JavaSeHttpLineRecognizer(new URL(tBase + "/line/"));
            System.out.println("lines:");
            for (final RecognitionResult.LineLayout tLine : tLines) {
                final Shape.Rectangle tBounds = tLine.getShape().getBounds();
                final int tLeft = Math.max(tBounds.getLeft() - 4, 0);
                final int tTop = Math.max(tBounds.getTop() - 4, 0);
                final BufferedImage tCrop = new BufferedImage(Math.min(tBounds.getRight() + 4, tImage.getWidth()) - tLeft,
                        Math.min(tBounds.getBottom() + 4, tImage.getHeight()) - tTop, BufferedImage.TYPE_INT_RGB);
                tCrop.createGraphics().drawImage(tImage, -tLeft, -tTop, null);
                final StringBuilder tText = new StringBuilder();
                for (final RecognitionResult.Word tWord : tLineRecognizer.recognizeAsWords(
                        new HttpLineRecognitionRequest<RenderedImage>(tApiKey, "", "", tCrop,
                                new HttpLineRecognitionRequest.HttpLineRecognitionHint(
                                        LineRecognitionHint.LetterDirection.LeftToRight,
                                        LineRecognitionHint.LetterColor.Unknown, true), 30000))) {
                    tText.append(' ').append(tWord.getText());
                }
                System.out.println(" " + tText);
            }
        } catch (final HttpResponseException | HttpRequestException aCause) {
            System.out.println("error: " + aCause.getMessage());
        }
    }

    private static String box(final Shape.Polygon aShape) {
        final Shape.Rectangle tBounds = aShape.getBounds();
        return "(" + tBounds.getLeft() + "," + tBounds.getTop() + " " + tBounds.getWidth() + "x" + tBounds.getHeight() + ")";
    }

    private static String colour(final RecognitionResult.LineLayoutColor aColour) {
        return "rgb(" + aColour.getRed() + "," + aColour.getGreen() + "," + aColour.getBlue() + ")";
    }
}
