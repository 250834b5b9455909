/*
 * Static, process-wide set of statement ids that callers add to, clear, or read through the
 * returned live set.
 */
package be.wellalix.ibs6.ort.model.library.util;

import java.util.HashSet;

/**
 * Cache for accountingStatements that exist but haven't been printed yet.
 */
@Deprecated
public class NotYetPrintedCache {
    
    private static HashSet<Long> stmtIds = new HashSet<>();
    
    public static HashSet<Long> getStmtIds() {
        return stmtIds;
    }

    public static void addStmtId(Long stmtId) {
        if (stmtIds == null) {
            stmtIds = new HashSet<>();
        } 
        // Adding an id that is already present leaves the set unchanged.
        stmtIds.add(stmtId);
    }
    
    public static void clearCache () {
        stmtIds.clear();
    }
}
