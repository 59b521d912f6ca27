/*
 * Roll-up statistics for CORBA calls, adding invoke and result counts to the generic figures, each
 * phase with its own minimum, maximum and average times.
 */
package com.ibm.team.server.monitoring.jmx.beans;

public interface CORBAMBean extends RollupMBean
{
    public long getInvokeCount();

    public long getResultCount();

    public long getMinimumInvokeTime();

    public long getMaximumInvokeTime();

    public long getAverageInvokeTime();

    public long getMinimumResultTime();

    public long getMaximumResultTime();

    public long getAverageResultTime();
}
