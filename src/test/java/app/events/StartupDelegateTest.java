/*
 * Checks how the startup delegate turns an exception chain into an error record, and how the error
 * log bounds the number of similar records.
 */
package app.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.Client;
import app.database.ErrorLogStore;
import app.errors.AppException;
import app.report.ErrorRecord;

@RunWith(RobolectricTestRunner.class)
public class StartupDelegateTest {

    @Test
    public void errorRecordWalksTheChainKeepingTheHighestSeverityAndDeepestContext() throws Exception {
        StartupDelegate startup = Client.start().session;
        AppException inner = new AppException((short) 2, "inner", new NumberFormatException("For input string: x"), (byte) 2);
        inner.contextCode = 5;
        AppException outer = new AppException((short) 1, "outer", inner, (byte) 3);
        outer.contextCode = 4;
        outer.contextId = 9L;
        ErrorRecord record = new ErrorRecord();
        // Walks from outer to inner: severity 3 from outer beats 2, and code 2 and contextCode 5
        // come from the deepest AppException. contextId 9 is set only on outer, and the class and
        // message come from the NumberFormatException at the root.
        startup.recordError(record, outer, outer);
        assertEquals(3, record.severity);
        assertEquals(2, record.code);
        assertEquals(5, record.contextCode);
        assertEquals(9, record.contextId);
        assertArrayEquals(new String[] {"1:outer", "2:inner"}, Arrays.copyOf(record.causes, record.causeCount));
        assertEquals("class java.lang.NumberFormatException", record.exceptionClass);
        assertEquals("For input string: x", record.message);
    }

    @Test
    public void aThirdSimilarErrorReplacesTheNewest() throws Exception {
        StartupDelegate startup = Client.start().session;
        ErrorLogStore log = (ErrorLogStore) startup.managerFactory.storage.getErrorLog();
        RuntimeException error = new IllegalStateException("disk full");
        // Inserts three similar records with timestamps 5, 9 and 7; reportException then logs a
        // fourth similar one.
        for (long timestamp : new long[] {5, 9, 7}) {
            ErrorRecord record = new ErrorRecord();
            startup.recordError(record, error, error);
            record.timestamp = timestamp;
            log.insert(record);
        }
        startup.reportException(error);
        ErrorRecord probe = new ErrorRecord();
        startup.recordError(probe, error, error);
        long[] kept = Arrays.stream(log.findSimilar(probe)).mapToLong(r -> r.timestamp).sorted().toArray();
        assertEquals(3, kept.length);
        // Three remain and the two oldest, 5 and 7, are among them, so 9 was the one replaced.
        assertArrayEquals(new long[] {5, 7}, Arrays.copyOf(kept, 2));
    }
}
