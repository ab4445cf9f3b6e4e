package jp.belsalor.common.io.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Date;

import org.junit.Test;

public class DateFormatAdapterTest {

    @Test
    public void readsAndWritesTheServiceText() throws Exception {
        final DateFormatAdapter tAdapter = new DateFormatAdapter();
        final Date tDate = tAdapter.unmarshal("2026-12-17T10:00:00.000+09:00");

        assertEquals(Date.from(Instant.parse("2026-12-17T01:00:00Z")), tDate);
        final String tText = tAdapter.marshal(tDate);
        assertTrue(tText, tText.matches("2026-12-17T\\d\\d:\\d\\d:00\\.000[+-]\\d\\d:\\d\\d"));
        assertEquals(tDate, tAdapter.unmarshal(tText));
    }
}
