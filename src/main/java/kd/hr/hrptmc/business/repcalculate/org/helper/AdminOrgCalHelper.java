/*
 * Keeps the full org tree of a calculated page, by page id, so that levels cut from the page can
 * be read later without calculating again.
 */
package kd.hr.hrptmc.business.repcalculate.org.helper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.RowMeta;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;

public class AdminOrgCalHelper {

    private static final Map<String, CachedCalResult> CACHE = new ConcurrentHashMap<>();

    public static void putCalResultIntoCache(String pageId, RowMeta rowMeta, List<CalResult> calResults) {
        CACHE.put(pageId, new CachedCalResult(rowMeta, calResults));
    }

    /** The tree kept for the page, or null. */
    public static CachedCalResult getCalResultFromCache(String pageId) {
        return CACHE.get(pageId);
    }

    public record CachedCalResult(RowMeta rowMeta, List<CalResult> calResults) {
    }
}
