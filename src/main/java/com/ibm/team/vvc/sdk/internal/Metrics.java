/*
 * Accumulates a call count and a summed time for one metrics key. update adds one call and its
 * time, and the copy constructor takes a snapshot of another IMetrics's two totals.
 * getFormattedTime treats the total as milliseconds, splits it into days, hours, minutes, seconds
 * and millis, and leaves out leading units that are zero.
 */
package com.ibm.team.vvc.sdk.internal;

import com.ibm.team.vvc.sdk.IMetrics;

class Metrics implements IMetrics
{
    private long counter;

    private long totalTime;

    public Metrics()
    {
    }

    /**
     * Copies only the count and the total time, so later updates to either object don't change the
     * other.
     */
    public Metrics(IMetrics metrics)
    {
        this.counter = metrics.getCount();
        this.totalTime = metrics.getTotalTime();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.vvc.sdk.IMetrics#getTotalTime()
     */
    @Override
    public long getTotalTime()
    {
        return totalTime;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.vvc.sdk.IMetrics#getCount()
     */
    @Override
    public long getCount()
    {
        return counter;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.vvc.sdk.IMetrics#getFormattedTime()
     */
    @Override
    public String getFormattedTime()
    {
        long time = totalTime;
        final long millis = time % 1000;
        time /= 1000;
        final long seconds = time % 60;
        time /= 60;
        final long minutes = time % 60;
        time /= 60;
        final long hours = time % 24;
        time /= 24;
        final long days = time;
        // For example, 3,723,004 ms splits into 1 hour, 2 minutes, 3 seconds and 4 ms, so the
        // hours branch prints 1:02:03.004.
        if (days > 0)
        {
            return String.format("%dd%02d:%02d:%02d.%03d", days, hours, minutes, seconds, millis); //$NON-NLS-1$
        }
        if (hours > 0)
        {
            return String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, millis); //$NON-NLS-1$
        }
        if (minutes > 0)
        {
            return String.format("%d:%02d.%03d", minutes, seconds, millis); //$NON-NLS-1$
        }
        if (seconds > 0)
        {
            return String.format("%d.%03d sec", seconds, millis); //$NON-NLS-1$
        }
        return String.format("%d ms", millis); //$NON-NLS-1$
    }

    public void update(long time)
    {
        counter += 1;
        totalTime += time;
    }
}
