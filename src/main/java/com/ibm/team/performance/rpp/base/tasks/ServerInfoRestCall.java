/*
 * Fetches two server reports over HTTP and writes each one, under its own file name, into the
 * counter output directory taken from the user state. A static map from file name to service path
 * is filled on the first call and shared by every later run in the same class loader. Each run
 * requests every entry again and overwrites the previous files, so the files hold only the latest
 * snapshot.
 */
package com.ibm.team.performance.rpp.base.tasks;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.LogLevel;

import java.io.File;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collect the data from /service/com.ibm.team.repository.service.internal.IServerStatusRestService and the state
 * cache counters. Write them to ServerInfo.xml and StateCacheCounters.html in the same folder as counters
 */
public class ServerInfoRestCall extends BaseTask {

    /**
     * Maps output file name to service path under "/service/"; static, so it is built once and
     * reused by all instances.
     */
    private static ConcurrentHashMap<String, String> reports = null;

    @Override
    protected String run(String[] args) throws Exception {

        // The same configuration key the counter tasks use, so these reports land beside the
        // CounterContentServer files.
        String storageName = "Configuration.CounterOutputDirectory";
        String outputDir = (String) baseUserState.objectMap.get(storageName);
        if (outputDir == null) {
            throw new Exception("Can't find " + storageName);
        }
        // Lazy setup on first use; later runs skip this and reuse the two entries.
        if (reports == null) {
            reports = new ConcurrentHashMap<String, String>();
            reports.put("ServerInfo.xml",
                    "com.ibm.team.repository.service.internal.IServerStatusRestService/ServerInfo");
            reports.put("StateCacheCounters.html",
                    "com.ibm.team.repository.service.internal.counters.IStateCacheCounterContentService");
        }
        // ConcurrentHashMap gives no fixed key order, so the two requests may run in either order.
        Enumeration<String> keys = reports.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String URL = reports.get(key);
            String stats = httpGet("/service/" + URL, String.format(""));
            // Fixed names, so each run replaces the prior file rather than adding a numbered one.
            String filename = outputDir + File.separator + key;
            FileSystemUtils.writeFile(filename, stats);
            infoLog(LogLevel.ALWAYS, "Writing data to " + filename);
        }

        return null;
    }
}
