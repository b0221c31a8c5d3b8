// Stand-in for the logging library's LogWriter: formats a message and writes it to the Android log.
package logging.core;

import android.util.Log;

public class LogWriter {

    public static void write(String format, Object... args) {
        Log.d("LogWriter", String.format(format, args));
    }
}
