/*
 * Records each error message in a shared list and prints it to standard error.
 */
package app.engine.log;

import java.util.ArrayList;
import java.util.List;

public final class Log {
    public static final List<String> errors = new ArrayList<>();

    private Log() {
    }

    public static void error(String message) {
        errors.add(message);
        System.err.println(message);
    }
}
