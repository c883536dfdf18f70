/*
 * Limits how many report calculations run at once per scene and business code: getConcurrentID
 * takes one of MAX_CONCURRENT slots without waiting and names it by an id, or fails when none is
 * free; release frees the slot of an id (a null or unknown id frees nothing).
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class ConcurrencyLimiterUtil {

    public static final int MAX_CONCURRENT = 5;

    private static final Map<String, Semaphore> SLOTS = new ConcurrentHashMap<>();

    private static final Map<String, Semaphore> HELD = new ConcurrentHashMap<>();

    public static String getConcurrentID(String sceneCode, String bizCode) throws HRPTMCRptAcquireFailedException {
        Semaphore slots = SLOTS.computeIfAbsent(sceneCode + "!" + bizCode, key -> new Semaphore(MAX_CONCURRENT));
        if (!slots.tryAcquire()) {
            throw new HRPTMCRptAcquireFailedException("no free slot for " + sceneCode + "!" + bizCode);
        }
        String concurrentId = UUID.randomUUID().toString();
        HELD.put(concurrentId, slots);
        return concurrentId;
    }

    public static void release(String concurrentId) {
        Semaphore slots = concurrentId == null ? null : HELD.remove(concurrentId);
        if (slots != null) {
            slots.release();
        }
    }
}
