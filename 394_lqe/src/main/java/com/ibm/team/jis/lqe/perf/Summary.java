package com.ibm.team.jis.lqe.perf;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.jis.lqe.util.PerformanceLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Summarize the test case results
 *
 */
public final class Summary extends AbstractTrsTest {

  /**
   * Key of the write-time average read from the stats file; writeTime() returns the first value
   * found under it.
   */
  private static final Property WTA = ResourceFactory.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#", "writeTimeAvg");

  @Test
  public final void testSummary() {
    // Both the query file and the log file must be given as system properties, or the test fails
    // here.
    final String query = System.getProperty("lqe.queryFile");
    Assert.assertNotNull(query);

    final String log = System.getProperty("lqe.logFile");
    Assert.assertNotNull(log);

    final TestRun run = new TestRun();
    // The query file must be read before the log file. Change log rates are only handed to queries
    // already in the list, so reading the log first would drop every rate.
    run.readQueryFile(new File(query));
    run.readLogFile(new File(log));
    run.printJavascript();
  }

  private static String LOG = PerformanceLog.class.getName();
  private static String SEP = " - ";
  private static String TD = "<td>";
  private static String TDC = "</td>";
  private static String TR = "<tr>";
  private static String TRC = "</tr>";
  /**
   * These default to "" when unset, so the isEmpty() checks below mean "not given".
   */
  private static String SIZE = System.getProperty("lqe.size", "");
  private static String THREADS = System.getProperty("lqe.threads", "");
  private static String STATS = System.getProperty("lqe.stats", "");

  /*******************************************
   * A single test run.
   * 
   * Causes: no indexing, clean indexing, or concurrent indexing
   *   Clean indexing produces a single base line indexing
   *   Concurrent indexing produces a single base line indexing
   *      and one or more change log indexings.
   *   No indexing has no log messages.
   *******************************************/
  private static final class TestRun {

    //Base line indexing
    private PerformanceLog.Metric baseMetric; 
    //One or more query times
    private final List<Query> queries = new ArrayList<Query>();

    /*******************************************
     * Print the Javascript output based on this 
     * test run
     *******************************************/
    private void printJavascript() {
      System.out.println("<script type=\"text/javascript\">");
      StringBuilder s = null;
      // The base line row is written only when a stats file is named.
      if(!(STATS==null) && !STATS.isEmpty()) {
        s = new StringBuilder();
        s.append(TR);
        s.append(TD); s.append(SIZE); s.append(TDC);
        s.append(TD); s.append(THREADS); s.append(TDC);
        String time = "Unknown";
        if(baseMetric!=null) { 
          // baseMetric holds the last BaseIndexing line in the log, or null if there was none.
          time = TimeDiff.computeDiff(baseMetric.start, baseMetric.stop);
        }
        s.append(TD); s.append(time); s.append(TDC);
        s.append(TD); s.append(writeTime()); s.append(TDC);
        s.append(TD); s.append(statsLink()); s.append(TDC);
        s.append(TRC);
        System.out.println("base[b++]=\"" + s.toString() + "\";");
      }
      // If any query saw no change log indexing, the whole run is written as a query-only "perf"
      // row. Otherwise it becomes a "stress" row with rates.
      if(isQueryNoIndexingRun()) { 
        s = new StringBuilder();
        s.append(TR);
        s.append(TD); s.append(SIZE); s.append(TDC);
        for(Query query : queries) {
          s.append(TD); s.append(TimeDiff.computeDiff(query.exeTime)); s.append(TDC);
        }
        s.append(TRC);
        System.out.println("perf[p++]=\"" + s.toString() + "\";");
      } else {
        s = new StringBuilder();
        s.append(TR);
        s.append(TD); s.append(SIZE); s.append(TDC);

        // Whole numbers padded to at least three digits, with the locale's grouping, e.g. 5 ->
        // "005" and 1234.4 -> "1,234".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(0);
        df.setMinimumIntegerDigits(3);

        // Only the first query's concurrency goes into the row.
        boolean addCon = false;
        for(Query query : queries) {
          //TODO - fix this.  We only print 1 concurrency level per record... 
          //even if we have multiple executions of the test for different concurrency levels per single dataset size
          if(!addCon) { 
            addCon = true; 
            s.append(TD); s.append(df.format(query.concurrency)); s.append(TDC);
          }
          s.append(TD); s.append(TimeDiff.computeDiff(query.exeTime)); s.append(TDC);
          // Here no query's rate is -1, because isQueryNoIndexingRun() returned false.
          s.append(TD); s.append(df.format(query.computeChangelogIndexingRate())); s.append(TDC);
        }
        s.append(TRC);
        System.out.println("stress[s++]=\"" + s.toString() + "\";");
      }
      System.out.println("</script>");
    }

    /*******************************************
     * A test that simply queries (w/ no indexing)
     * produces no metrics, hence no change logs 
     *******************************************/
    private boolean isQueryNoIndexingRun() {
      // An empty query list returns false, so the stress row then holds only the size.
      for(Query q : queries) {
        //A query without any changelog indexing marks this as a query only run
        if(q.computeChangelogIndexingRate() == -1.0) { 
          return true;
        }
      }
      return false;
    }

    /*******************************************
     * Read the performance log file.
     * Ignore any non performance related logs
     * @param logFile The log file 
     *******************************************/
    private void readLogFile(final File logFile) {
      FileInputStream fstream = null;
      BufferedReader br = null;
      try  {
        fstream = new FileInputStream(logFile);
        br = new BufferedReader(new InputStreamReader(fstream));
        String line;
        while ((line = br.readLine()) != null) {
          if(!line.contains(LOG)) { continue; }
          // The message starts after the first " - " found from index 2 on. If there is none,
          // indexOf gives -1 and the message starts at index 2.
          String message = line.substring(
              line.indexOf(SEP, 2)+SEP.length());
          if(message.startsWith("ChangeLogs  ")){
            processChangeLogMessage(message);
          } else if(message.startsWith("BaseIndexing  ")){
            // A later BaseIndexing line replaces an earlier one.
            baseMetric = PerformanceLog.getMetric(message);
          }
        }
      } catch (Exception e) {
        // Any read or parse error fails the test with its message.
        Assert.fail(e.getMessage());
      } finally {
        if(fstream!=null) {
          try {
            fstream.close();
          } catch (IOException e) {
            Assert.fail(e.getMessage());
          }
        }
        if(br!=null) {
          try {
            br.close();
          } catch (IOException e) {
            Assert.fail(e.getMessage());
          }
        }
      }
    }

    /*******************************************
     * Read the query file. 
     * @param queryFile the query file
     *******************************************/
    private void readQueryFile(final File queryFile) {
      FileInputStream fstream = null;
      BufferedReader br = null;
      try  {
        fstream = new FileInputStream(queryFile);
        br = new BufferedReader(new InputStreamReader(fstream));
        String line;
        while ((line = br.readLine()) != null) {
          // The header line and malformed lines come back as null and are skipped.
          Query q =Query.parse(line);
          if(q!=null) { queries.add(q); }
        }
      } catch (final Exception e) {
        Assert.fail(e.getMessage());
      } finally {
        if(fstream!=null) {
          try {
            fstream.close();
          } catch (final IOException e) {
            Assert.fail(e.getMessage());
          }
        }
        if(br!=null) {
          try {
            br.close();
          } catch (final IOException e) {
            Assert.fail(e.getMessage());
          }
        }
      }
    }

    /*******************************************
     * Pull the merge statements write time average 
     * from the configuration file.
     * @return The Write time average as a string
     *******************************************/
    public static String writeTime() { 
      // Returns "" when no stats file is named, the file is missing, or no subject has the
      // property.
      if(STATS.isEmpty()) { return ""; }
      final Model model = ModelFactory.createDefaultModel();
      try {
        model.read(new FileReader(STATS), null);
      } catch (final FileNotFoundException e) {
        return "";
      }
      final ResIterator subs = model.listSubjectsWithProperty(WTA);
      while(subs.hasNext()) {
        final Resource r = subs.next();
        final Statement p = r.getProperty(WTA);
        // Only the first subject the iterator yields is used.
        return p.getString();
      }
      return "";
    }

    /*******************************************
     * Generate a link to the stats.xml artifact if given
     *******************************************/
    private static String statsLink() { 
      if(STATS.isEmpty()) { return ""; }
      final File file = new File(STATS);
      // The link holds only the file name, so the page must sit beside the stats file.
      return "<a href='" + file.getName() + "'>stats.xml</a>";
    }

    /*******************************************
     * Parse a change log message
     * @param message The change log message
     *******************************************/
    private void processChangeLogMessage(String message) {
      final PerformanceLog.Metric m = PerformanceLog.getMetric(message);
      // count > 0 guards the division. The rate is whole milliseconds per change log, truncated
      // before becoming a float, e.g. (5001 - 1000) / 8 = 500.
      if(m!=null && m.count > 0) {          
        // Every query whose window holds this change log gets the same rate.
        for(final Query q : queries) { 
          q.maybeAddChangeLogRate(m.start, m.stop, (m.stop - m.start)/m.count);
        }
      }
    }
  }

  /*******************************************
   * A single query time analyzed, along with its associated
   * average change log indexing time
   *******************************************/
  private static final class Query {
    private final int concurrency;
    private final int duration;
    private final float exeTime;        //RQT execution time in ms
    private final long startTime;       //RQT execution start time in ms
    private final long stopTime;        //RQT execution stop time in ms
    private final List<Float> rates;    //Changelog indexing rates in range startTime<->stopTime

    /*******************************************
     * Parse a string line into a query
     * instance.
     * @param line
     * @return A parsed query, null if invalid line
     *******************************************/
    private static Query parse(final String line) { 
      //Format: Concurrency / Duration / Time (ms) Average / Time (ms) Start / Time (ms) End
      if(line.startsWith("Concurrency")) { return null; }
      // Fields are split on " / " and exactly five are required.
      final String[] vals = line.split(" \\/ ");
      if(vals.length!=5) { return null; }
      try { 
        Float rate = new Float(0f);
        // An "Unknown" mean gives an exeTime of 0, which TimeDiff renders as "".
        if(!vals[2].contains("Unknown")) {
          // Takes the number before the suffix, e.g. "123.4 [ms] (mean)" -> 123.4. Without the
          // suffix, indexOf gives -1, substring throws, and the line is skipped.
          rate = Float.parseFloat(vals[2].trim().substring(0, vals[2].trim().indexOf(" [ms] (mean)")));
        }

        return new Query(Integer.parseInt(vals[0].trim()),
            Integer.parseInt(vals[1].trim()),
            rate,
            Long.parseLong(vals[3].trim().replaceAll(",","")),
            Long.parseLong(vals[4].trim().replaceAll(",","")));
      } catch (NumberFormatException e) {
        return null;
      } catch (StringIndexOutOfBoundsException e) {
        return null;    
      }
    }

    /*******************************************
     * Add a change log indexing time observation
     * for a change log that ran within the range
     * start time <= change log <= stop time.
     * @param start Change log start time
     * @param stop Change log stop time
     * @param rate Change log indexing rate (mean)
     *******************************************/
    public void maybeAddChangeLogRate(final long start, final long stop, final float rate) { 
      // The change log must lie wholly inside the query window, bounds included.
      if(start >= startTime && stop <= stopTime) { rates.add(rate); }
    }

    private Query(final int concurrency, int duration, float exeTime, 
        long startTime, long stopTime) {
      this.concurrency = concurrency;
      this.duration = duration;
      this.exeTime = exeTime;
      this.startTime = startTime;
      this.stopTime = stopTime;
      this.rates = new ArrayList<Float>();
    }

    /**
     * The collected rates play no part in hashCode or equals.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + concurrency;
      result = prime * result + duration;
      result = prime * result + Float.floatToIntBits(exeTime);
      result = prime * result
          + (int) (startTime ^ (startTime >>> 32));
      result = prime * result
          + (int) (stopTime ^ (stopTime >>> 32));
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Query other = (Query) obj;
      if (concurrency != other.concurrency)
        return false;
      if (duration != other.duration)
        return false;
      if (Float.floatToIntBits(exeTime) != Float
          .floatToIntBits(other.exeTime))
        return false;
      if (startTime != other.startTime)
        return false;
      if (stopTime != other.stopTime)
        return false;
      return true;
    }

    /*******************************************
     * Compute the change log indexing rate using 
     * the currently accumulated indexing time
     * observations.
     * @return The change log indexing rate for this query.
     * Error: -1 indicates that no change log indexing was 
     * performed
     *******************************************/
    private double computeChangelogIndexingRate() {
      double total = 0;
      for(final Float rate : rates) {
        total += rate;
      }
      // An all-zero total counts as "no indexing", the same as an empty list, and gives -1.
      if(total == 0d) { return -1.0; }
      // Mean of the rates, e.g. 400 and 600 -> 500.
      return total/rates.size();
    }

  }

}
