/*
 * Snapshot holder for collected query statistics: the collecting flag, the start time, and data
 * points split into read, write and other sets. The setters return this so calls can be chained,
 * as QueryStatisticsCollector.getData does. add routes each point to one set.
 */
package com.ibm.team.repository.service.internal.db.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class QueryStatistics {
    private boolean collecting;
    private Date collectingSince;
    /**
     * Orders by total time, highest first, then by hashCode. A TreeSet treats a 0 result as a
     * duplicate, so a point equal on both keys is not added. For example, totals 50 and 20 list
     * the 50 first. Order is fixed when a point is inserted, even if its totals change later.
     */
    private static final Comparator<QueryDataPoint> queryDataPointComparator = new Comparator<QueryDataPoint>() {
        @Override
        public int compare(QueryDataPoint p1, QueryDataPoint p2) {
            int d = p2.getTotalTime() - p1.getTotalTime();
            if (d == 0)
                d = p2.hashCode() - p1.hashCode();
            return d;
        }
    };
    private Set<QueryDataPoint> read = new TreeSet<QueryDataPoint>(queryDataPointComparator);
    private Set<QueryDataPoint> write = new TreeSet<QueryDataPoint>(queryDataPointComparator);
    private Set<QueryDataPoint> other = new TreeSet<QueryDataPoint>(queryDataPointComparator);


    public QueryStatistics() {
    }

    public boolean isCollecting() {
        return collecting;
    }

    public QueryStatistics setCollecting(boolean collecting) {
        this.collecting = collecting;
        return this;
    }

    public Date getCollectingSince() {
        return collectingSince;
    }

    public QueryStatistics setCollectingSince(Date collectingSince) {
        this.collectingSince = collectingSince;
        return this;
    }

    public Set<QueryDataPoint> getRead() {
        return read;
    }

    /**
     * Replaces the set outright. Later add calls go into the supplied set with whatever ordering
     * it has.
     */
    public QueryStatistics setRead(Set<QueryDataPoint> read) {
        this.read = read;
        return this;
    }

    public Set<QueryDataPoint> getWrite() {
        return write;
    }

    public QueryStatistics setWrite(Set<QueryDataPoint> write) {
        this.write = write;
        return this;
    }

    public Set<QueryDataPoint> getOther() {
        return other;
    }

    public QueryStatistics setOther(Set<QueryDataPoint> other) {
        this.other = other;
        return this;
    }

    /**
     * isRead is checked first, so a point reporting both read and write is filed as read.
     */
    protected QueryStatistics add(Collection<QueryDataPoint> c) {
        for (QueryDataPoint p : c) {
            if (p.isRead()) {
                read.add(p);
            } else if (p.isWrite()) {
                write.add(p);
            } else {
                other.add(p);
            }
        }
        return this;
    }

}
