package z9.util;

import java.util.UUID;

/**
 * The id of this process's task, as logs and lock owners show it.
 */
public final class LoggingTaskIdUtil {
    private static final String TASK_ID = ProcessHandle.current().pid() + "-" + UUID.randomUUID();

    private LoggingTaskIdUtil() {
    }

    /** This process's task id, the same for every caller in the process. */
    public static String getTaskId() {
        return TASK_ID;
    }
}
