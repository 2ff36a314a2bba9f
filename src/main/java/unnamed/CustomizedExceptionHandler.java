package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The app's crash handler: writes the stack trace of an uncaught exception to a file in the given
 * folder, then hands the exception on to the handler that was the default before it.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String folder;

    public CustomizedExceptionHandler(String folder) {
        this.folder = folder;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A failure to write the log must not hide the crash, so it is ignored.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, "crash_" + System.currentTimeMillis() + ".txt")))) {
            throwable.printStackTrace(writer);
        } catch (IOException ignored) {
        }
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, throwable);
    }
}
