/*
 * Process-wide, static registry of QueryDataPoint objects keyed by generalized SQL text. The
 * collect overloads do nothing unless collecting is on. Otherwise they normalize the SQL through
 * SqlUtils.toGeneralSql, find or create its point, and call update. Points are created as read,
 * write or plain types from the SQL's first keyword. getData wraps the live points in a
 * QueryStatistics snapshot, getSummary serializes that snapshot to JSON, and an optional shutdown
 * hook prints the summary and resets.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.io.PrintStream;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryStatisticsCollector {
    private static Map<String,QueryDataPoint> queryData = new ConcurrentHashMap<String,QueryDataPoint>();

    /**
     * volatile so collect can check the flag without taking the class lock.
     */
    private static volatile boolean isCollecting = false;
    private static ShutdownHook shutdownHook;
    private static volatile Date collectingSince;

     /********* main API *********/

    public static synchronized void setCollecting(boolean aFlag) {
        // Enabling restarts collectingSince at the current time, and disabling sets it to null.
        // Existing data points are kept either way.
        isCollecting = aFlag;
        collectingSince = isCollecting ? new Date() : null;
    }

    public static synchronized boolean isCollecting() {
        return isCollecting;
    }

    public static synchronized void reset() {
        queryData.clear();
        // Clears every point. The start time is moved to now only while collecting.
        collectingSince = isCollecting ? new Date() : null;
    }

    public static void collect(String query, int execTime) {
        if (isCollecting) {
            // Callers without fetch or row figures pass 0 for them.
            getQueryDataPoint(query).update(execTime, 0, 0);
        }
    }

    public static void collect(String query, int execTime, int rows) {
        if (isCollecting) {
            getQueryDataPoint(query).update(execTime, 0, rows);
        }
    }

 
    public static void collect(String query, int execTime, int fetchTime, int rows) {
        if (isCollecting) {
            getQueryDataPoint(query).update(execTime, fetchTime, rows);
        }
    }

    public static QueryDataPoint getQueryDataPointByHash(String hash) {
		// Linear scan over all points that returns the first match or null. Different SQL texts
		// with equal hashes cannot be told apart here.
		for (QueryDataPoint p : queryData.values()) {
			if (p.getHash().equals(hash))
				return p;
		}
		return null;
	}

    public static QueryStatistics getData() {
        return new QueryStatistics()
	        .setCollecting(isCollecting)
	        .setCollectingSince(collectingSince)
	        .add(queryData.values());
    }

    /********* utilities *********/

    private static QueryDataPoint getQueryDataPoint(String sql) {
        // The unsynchronized get is the fast path. On a miss, createQueryDataPoint checks again
        // under the class lock, so concurrent first calls for the same SQL share one point.
        sql = SqlUtils.toGeneralSql(sql);
        QueryDataPoint dataPoint = queryData.get(sql);
        if (dataPoint == null) {
            dataPoint = createQueryDataPoint(sql);
        }
        return dataPoint;
    }

    private static synchronized QueryDataPoint createQueryDataPoint(String sql) {
        QueryDataPoint dataPoint = queryData.get(sql);
        if (dataPoint == null) {
            // Classification uses the first token: SELECT or WITH means read, INSERT, UPDATE or
            // DELETE means write, and anything else, such as MERGE, gets a plain QueryDataPoint.
            if (isRead(sql)) {
                dataPoint = new ReadQueryDataPoint(sql);
            } else if (isWrite(sql)) { 
                dataPoint = new WriteQueryDataPoint(sql);
            } else {
                dataPoint = new QueryDataPoint(sql);
            }
            queryData.put(sql, dataPoint);
        }
        return dataPoint;
    }

    private static String queryOp(String query) {
        // Leading spaces are skipped, and the first token as returned by VapStringReader is
        // upper-cased with Locale.ROOT, so "select" and "SELECT" match alike.
        VapStringReader r = new VapStringReader(query);
        r.skipSpaces();
        return r.nextToken().toUpperCase(Locale.ROOT);
    }

    private static boolean isWrite(String query) {
        String op = queryOp(query);
        if (op.equals("INSERT") || op.equals("UPDATE") || op.equals("DELETE")) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isRead(String query) {
        String op = queryOp(query);
        if (op.equals("SELECT") || op.equals("WITH") ) {
            return true;
        } else {
            return false;
        }
    }

    /********* print *********/
    
    public static synchronized void setPrintAtShutdown(boolean aFlag) {
        // Registers at most one hook, and repeated true calls are no-ops. false removes the hook
        // if one exists.
        if (aFlag) {
            if (shutdownHook == null) {
                shutdownHook = new ShutdownHook();
                Runtime.getRuntime().addShutdownHook(shutdownHook);
            }
        } else if (shutdownHook != null) {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
            shutdownHook = null;
        }
    }

    public static synchronized void printSummaryAndReset(PrintStream out) {
        // Runs under the class lock, so reset cannot run between the print and the clear.
        out.println(getSummary());
        reset();
    }
    
    public static String getSummary() {
        // On a serialization error the stack trace is printed and null is returned, so
        // printSummaryAndReset would print "null".
        try {
            return JsonSerializer.DEFAULT_LAX_READABLE.serialize(getData());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Runs at JVM shutdown, printing the summary to System.out and clearing the data.
     */
    private static class ShutdownHook extends Thread {
        @Override
        public void run() {
            printSummaryAndReset(System.out);
        }
    }

}
