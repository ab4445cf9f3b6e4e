package jp.belsalor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.URL;

import org.junit.Test;

public class UrlBuilderTest {

    @Test
    public void extendsAUrlWithEncodedSegmentsAndValues() throws Exception {
        final URL tUrl = new UrlBuilder(new URL("http://localhost:8080/base/?a=1"))
                .path("jobs//a b/").queryParam("q", "x&y=z", 2).build();

        assertEquals("http://localhost:8080/base/jobs/a%20b?a=1&q=x%26y%3Dz&q=2", tUrl.toExternalForm());
    }

    @Test
    public void buildsAUrlFromItsParts() {
        final URL tUrl = new UrlBuilder().protocol("https").userInfo("me", "p@ss word").host("example.org").port(8443)
                .path("a/b").queryParam("k", "日本").reference("top part").build();

        assertEquals("https://me:p%40ss%20word@example.org:8443/a/b?k=%E6%97%A5%E6%9C%AC#top%20part", tUrl.toExternalForm());
    }

    @Test
    public void refusesAPortOutOfRange() {
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder().port(65536));
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder().port(-2));
    }
}
