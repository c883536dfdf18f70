/*
 * Times the stages of a report calculation into the log. nestedStart opens a scope: nested, on top
 * of the open ones, or (false) as the only one. logCost logs the time since the scope's mark; with
 * restart it moves the mark to now for the next stage, without it closes the scope.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CostTimeHelper {

    private static final Log LOGGER = LogFactory.getLog(CostTimeHelper.class);

    private final Deque<Long> marks = new ArrayDeque<>();

    public void nestedStart() {
        nestedStart(true);
    }

    public synchronized void nestedStart(boolean nested) {
        if (!nested) {
            marks.clear();
        }
        marks.push(System.currentTimeMillis());
    }

    public void logCost(String stage, String desc) {
        logCost(stage, false, desc);
    }

    public synchronized void logCost(String stage, boolean restart, String desc) {
        long now = System.currentTimeMillis();
        Long mark = marks.poll();
        if (restart) {
            marks.push(now);
        }
        LOGGER.info("[cost] {} {}ms {}", stage, mark == null ? 0L : now - mark, desc);
    }
}
