/*
 * Switches query-statistics collection and console debug logging on and off at runtime, with every
 * statistics method resetting the shared static collector.
 */
package com.ibm.team.repository.service.internal.traceservice;

import com.ibm.team.repository.common.internal.traceservice.ITraceService;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TraceService implements ITraceService {

    public void startStatistics() {
        QueryStatisticsCollector.setCollecting(true);
        QueryStatisticsCollector.reset();
    }

    public void showStatistics() {

        String summary = QueryStatisticsCollector.getSummary();

        System.out.println(summary);

        // Clearing after printing makes each summary cover only queries since the last start or
        // show.
        QueryStatisticsCollector.reset();
    }
    

    public void stopStatistics() {
        QueryStatisticsCollector.setCollecting(false);
        QueryStatisticsCollector.reset();
    }

    public void startTrace() {
        // Adds a console appender to the root logger so DEBUG output reaches the console.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.DEBUG);
    }

    public void stopTrace() {
        Logger.getRootLogger().setLevel(Level.OFF);
    }

}
