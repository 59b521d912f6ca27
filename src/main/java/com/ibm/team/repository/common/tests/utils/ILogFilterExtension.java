/*
 * Backend that EliminateExpectedLogs loads: it takes filter installs and removals, counts retained
 * messages, and reads level and logger name from events.
 */
package com.ibm.team.repository.common.tests.utils;

public interface ILogFilterExtension {

    public enum Level {
        TRACE, INFO, WARN, ERROR, FATAL
    };

    public void installFilter(EliminateExpectedLogs.ILogFilter filter);

    public void uninstallFilter(EliminateExpectedLogs.ILogFilter filter);

    public int getRetainedMessageCount();

    public Level getLogLevel(Object messageInstance);

    public String getLoggerName(Object messageInstance);

}
