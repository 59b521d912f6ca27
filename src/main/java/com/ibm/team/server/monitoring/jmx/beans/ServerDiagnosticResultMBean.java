/*
 * Exposes a diagnostic's results as tabular data, plus its execution time as text.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import javax.management.openmbean.TabularDataSupport;

public interface ServerDiagnosticResultMBean extends BaseMBean
{
    TabularDataSupport getResults();

    String getExecutionTime();
}
