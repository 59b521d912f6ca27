/*
 * Turns a file of ApacheBench result lines into one HTML table row, printed as a JavaScript
 * statement inside a script element. The file path and the configuration label come from the
 * lqe.queryFile and lqe.test.config system properties, read once when the class loads. TestRun
 * feeds each line of the file through Query.parse and keeps every line that parses. It then prints
 * the label, the concurrency of the first kept query, and TimeDiff.computeDiff of each query's
 * mean time, in file order.
 */
package com.ibm.team.jis.lqe.perf.clm;

import com.ibm.team.jis.lqe.perf.AbstractTrsTest;
import com.ibm.team.jis.lqe.perf.TimeDiff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public final class Summary extends AbstractTrsTest {
	
	private static final String QUERY = System.getProperty("lqe.queryFile");
	private static final String CONFIG = System.getProperty("lqe.test.config");
	
	@Test
	public final void testSummary() {
		Assert.assertNotNull(QUERY);
		Assert.assertNotNull(CONFIG);
				
		final TestRun run = new TestRun();
		run.readQueryFile(new File(QUERY));
		run.printJavascript();
	}
	
	private static String TD = "<td>";
	private static String TDC = "</td>";
	private static String TR = "<tr>";
	private static String TRC = "</tr>";
	
	private static final class TestRun {

		private final List<Query> queries = new ArrayList<Query>();
		
		private void printJavascript() {
			System.out.println("<script type=\"text/javascript\">");
			final StringBuilder s = new StringBuilder();
			s.append(TR).append(TD).append(CONFIG).append(TDC);
			final DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(0);
			// No fraction digits and at least three integer digits, so a concurrency of 8 prints
			// as 008.
			df.setMinimumIntegerDigits(3);
			// Only the first query adds a concurrency cell; if no line parsed, the row holds just
			// the label cell.
			boolean addCon = false;
			for (Query query: queries) {
				if (!addCon) {
					addCon = true;
					s.append(TD).append(df.format(query.concurrency)).append(TDC);
				}
				s.append(TD).append(TimeDiff.computeDiff(query.exeTime)).append(TDC);
			}
			s.append(TRC);
			System.out.println("stress[s++]=\"" + s.toString() + "\";");
			System.out.println("</script>");
		}
		
		private void readQueryFile(File queryFile) {
			FileInputStream fstream = null;
		    BufferedReader br = null;
			try {
				fstream = new FileInputStream(queryFile);
				br = new BufferedReader(new InputStreamReader(fstream));
				String line = null;
				while ((line = br.readLine()) != null) {
					Query q = Query.parse(line);
					if (q != null) {
						queries.add(q);
					}
				}
			} catch (Exception e) {
				// Any failure while reading, including a missing file, fails the test with the
				// exception message, whereas lines that don't parse are skipped silently.
				Assert.fail(e.getMessage());
			} finally {
				if (fstream != null) 
					try {
						fstream.close();
					} catch (IOException e) {
						Assert.fail(e.getMessage());
					}
				if (br != null) 
					try {
						br.close();
					} catch (IOException e) {
						Assert.fail(e.getMessage());
					}
			}
		}
	}
	
	private static final class Query {
		private final int concurrency;
		private final int duration;
		private final float exeTime;
		private final long startTime;
		private final long stopTime;
		
		private static Query parse(String line) {
			if (line.startsWith("Concurrency")) {
				return null;
			}
			// Splits on space, slash, space: "8 / 60 / 123.45 [ms] (mean) / 1,000 / 2,000" gives
			// five fields, a rate of 123.45, and start and stop values of 1000 and 2000 once the
			// commas are removed.
			String[] vals = line.split(" \\/ ");
			if (vals.length != 5) {
				return null;
			}
			try {
				Float rate = new Float(0F);
				
				// A field containing Unknown leaves the rate at zero instead of being parsed.
				if (!vals[2].contains("Unknown")){
					rate = Float.parseFloat(vals[2].trim().substring(0, vals[2].trim().indexOf(" [ms] (mean)")));
				} 
				return new Query(Integer.parseInt(vals[0].trim()),
						Integer.parseInt(vals[1].trim()),
						rate,
						Long.parseLong(vals[3].trim().replaceAll(",", "")),
						Long.parseLong(vals[4].trim().replaceAll(",", ""))
				);
			} catch (NumberFormatException e) {
				return null;
			} catch (StringIndexOutOfBoundsException e){
				return null;
			}
		}
		
		private Query(int concurrency, int duration, float exeTime, long startTime, long stopTime) {
			this.concurrency = concurrency;
			this.duration = duration;
			this.exeTime = exeTime;
			this.startTime = startTime;
			this.stopTime = stopTime;
		}

		/**
		 * Combines all five fields; floatToIntBits keeps equals and hashCode consistent, so NaN
		 * equals itself while 0.0 and -0.0 differ.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + concurrency;
			result = prime * result + duration;
			result = prime * result + Float.floatToIntBits(exeTime);
			result = prime * result + (int) (startTime ^ (startTime >>> 32));
			result = prime * result + (int) (stopTime ^ (stopTime >>> 32));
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
	}
}
