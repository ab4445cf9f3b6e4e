/*
 * Checks DateFormatAdapter's conversion between Date and the service's time text, first in a plain
 * round trip and then from four threads sharing one adapter.
 */
package jp.belsalor.common.io.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class DateFormatAdapterTest {

    @Test
    public void readsAndWritesTheServiceText() throws Exception {
        final DateFormatAdapter tAdapter = new DateFormatAdapter();
        final Date tDate = tAdapter.unmarshal("2026-12-17T10:00:00.000+09:00");

        // The +09:00 offset puts 10:00 local time at 01:00 UTC.
        assertEquals(Date.from(Instant.parse("2026-12-17T01:00:00Z")), tDate);
        final String tText = tAdapter.marshal(tDate);
        // The written hours, minutes and offset may differ from the input's, so only the date,
        // zero seconds, milliseconds and offset form are fixed.
        assertTrue(tText, tText.matches("2026-12-17T\\d\\d:\\d\\d:00\\.000[+-]\\d\\d:\\d\\d"));
        assertEquals(tDate, tAdapter.unmarshal(tText));
    }

    @Test
    public void readsAndWritesInSeveralThreadsAtOnce() throws Exception {
        final DateFormatAdapter tAdapter = new DateFormatAdapter();
        final ExecutorService tThreads = Executors.newFixedThreadPool(4);
        final List<Future<?>> tResults = new ArrayList<Future<?>>();
        for (int tThread = 0; tThread < 4; tThread++) {
            // Each thread gets its own date; thread 2, for example, uses 2026-12-12T02:00:00Z.
            final Date tDate = Date.from(Instant.parse("2026-12-1" + tThread + "T0" + tThread + ":00:00Z"));
            tResults.add(tThreads.submit(() -> {
                for (int i = 0; i < 1000; i++) {
                    assertEquals(tDate, tAdapter.unmarshal(tAdapter.marshal(tDate)));
                }
                return null;
            }));
        }
        try {
            for (final Future<?> tResult : tResults) {
                // get rethrows a worker's assertion failure wrapped in an ExecutionException,
                // which fails the test.
                tResult.get();
            }
        } finally {
            tThreads.shutdown();
        }
    }
}
