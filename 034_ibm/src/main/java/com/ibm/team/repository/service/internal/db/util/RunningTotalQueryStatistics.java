/*
 * Writes a tab-separated summary of the statistics held by a QueryRunningTotalStatisticsCollector.
 * printSummaryTSV sorts the write data points into three groups by the first word of their SQL. It
 * then prints the read points, the three write groups and the other points as separate sections.
 * Each section is a header row of column names followed by one row per data point, and every row
 * is produced by printTSVRecord, which joins trimmed strings with tabs.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RunningTotalQueryStatistics implements
        IQueryStatisticsConstants, IQueryStatistics {

    /**
     * Read again on each call to printSummaryTSV, so replacing it through collector(aCollector)
     * changes what the next summary prints.
     */
    private QueryRunningTotalStatisticsCollector fCollector;

    public RunningTotalQueryStatistics(
            QueryRunningTotalStatisticsCollector aCollector) {
        this.collector(aCollector);
    }

    public QueryRunningTotalStatisticsCollector collector() {
        return this.fCollector;
    }

    public void collector(QueryRunningTotalStatisticsCollector aCollector) {
        this.fCollector = aCollector;
    }

    public void printSummaryTSV(PrintStream out) {

        List inserts = new ArrayList();
        List updates = new ArrayList();
        List deletes = new ArrayList();
            // Statements whose first word is neither INSERT nor UPDATE all go into the third
            // group, whatever that word is.
            Iterator it = collector().writeQueryData().values().iterator();
        while (it.hasNext()) {
            QueryDataPoint each = (QueryDataPoint) it.next();
            String stmt = each.sql();
            if (isInsert(stmt)) {
                inserts.add(each);
            } else if (isUpdate(stmt)) {
                updates.add(each);
            } else {
                deletes.add(each);
            }
        }

        // Blank lines separate the sections; the write and other printers also begin with one, so
        // every section after the inserts is preceded by two.
        out.println();
        this.printQueryTSVRecords(out, collector().readQueryData().values());
        this.printWriteTSVRecords(out, inserts);
        out.println();
        this.printWriteTSVRecords(out, updates);
        out.println();
        this.printWriteTSVRecords(out, deletes);
        out.println();
        this.printOtherTSVRecords(out, collector().otherQueryData().values());
    }

    private void printQueryTSVRecords(PrintStream out, Collection data) {
        List columns = new ArrayList();
        // The header is copied into a growable ArrayList because printTSVRecords clears and
        // refills this same list for each row, and the fixed-size list from Arrays.asList would
        // reject clear.
        columns.addAll(Arrays.asList(TSV_READ_QUERYS_COLUMNS));
        this.printTSVRecord(out, columns);
        this.printTSVRecords(out, data, columns);
    }

    private void printWriteTSVRecords(PrintStream out, Collection data) {
        out.println();
        List columns = new ArrayList();
        columns.addAll(Arrays.asList(TSV_WRITE_QUERYS_COLUMNS));
        this.printTSVRecord(out, columns);
        this.printTSVRecords(out, data, columns);
    }

    private void printOtherTSVRecords(PrintStream out, Collection data) {
        out.println();
        List columns = new ArrayList();
        columns.addAll(Arrays.asList(TSV_OTHER_QUERYS_COLUMNS));
        this.printTSVRecord(out, columns);
        this.printTSVRecords(out, data, columns);
    }

    private void printTSVRecords(PrintStream out, Collection data, List columns) {
        Iterator it = data.iterator();
        while (it.hasNext()) {
            QueryDataPoint each = (QueryDataPoint) it.next();
            // Each data point writes its own values into the reused list through addDataTo, so the
            // header contents are gone after the first row.
            columns.clear();
            each.addDataTo(columns);
            this.printTSVRecord(out, columns);
        }
    }

    private void printTSVRecord(PrintStream out, List list) {
        boolean first = true;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            if (first)
                first = false;
            else
                out.print('\t');
            String s = (String) iter.next();
            out.print(s.trim());
        }
        out.println();
    }

    private String queryOp(String query)
    {
        VapStringReader r = new VapStringReader(query);
        r.skipSpaces();
        // Upper-casing the gathered text makes the INSERT and UPDATE checks ignore case, so a
        // statement starting with lower-case insert is grouped with the inserts.
        return r.gatherUntil(" ").toUpperCase();
    }

    private boolean isInsert(String query)
    {
        return queryOp(query).equals("INSERT");
    }

    private boolean isUpdate(String query)
    {
        return queryOp(query).equals("UPDATE");
    }

}
