/*
 * Checks the crash handler within one test. With a writable folder it must write exactly one log,
 * whose text starts with the exception's trace. With a folder that does not exist it must still
 * pass the exception on. The process-wide default handler is swapped for a recorder and restored
 * in finally, since the handler reads the default when it is built.
 */
package test.mythology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import unnamed.CustomizedExceptionHandler;

public class CustomizedExceptionHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheTraceAndHandsTheExceptionOnEvenWhenItCannotWrite() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handed = new Throwable[1];
        // Installed before the handler is built, because the handler captures the current default
        // as the one it hands on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handed[0] = throwable);
        try {
            RuntimeException crash = new RuntimeException("boom");
            new CustomizedExceptionHandler(folder.getRoot().getPath()).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed[0]);
            File[] logs = folder.getRoot().listFiles();
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath())).startsWith("java.lang.RuntimeException: boom"));

            handed[0] = null;
            // The folder "missing" is never created, so opening the log throws an IOException;
            // only the hand-on is checked here.
            new CustomizedExceptionHandler(new File(folder.getRoot(), "missing").getPath()).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed[0]);
        } finally {
            // Puts the earlier default back, so later tests in the same JVM don't report crashes
            // into this recorder.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
