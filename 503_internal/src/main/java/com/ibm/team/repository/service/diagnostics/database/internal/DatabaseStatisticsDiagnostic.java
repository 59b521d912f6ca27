/*
 * Samples database query statistics for a configured number of seconds and saves them as an HTML
 * service file. It switches the global `QueryStatisticsCollector` on, sleeps in one-second steps
 * while reporting progress and watching for cancellation, then switches collection off in a
 * `finally`. When not cancelled, it writes the collected statistics into service content, attaches
 * that to the result and marks it OK. The output format depends on the runtime type of the
 * statistics object.
 */
package com.ibm.team.repository.service.diagnostics.database.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.db.util.IQueryStatistics;
import com.ibm.team.repository.service.internal.db.util.QueryStatistics;
import com.ibm.team.repository.service.internal.db.util.QueryStatisticsCollector;
import com.ibm.team.repository.service.internal.db.util.RunningTotalQueryStatistics;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class DatabaseStatisticsDiagnostic extends AbstractDiagnostic {

	private static final String STATISTICS_COLLECTION_PERIOD_PROPERTY = "diagnostic.databaseStatistics.statisticCollectionPeriod"; //$NON-NLS-1$

	private static final long ONE_SECOND = 1000;
	
	public static final String ID = "com.ibm.team.repository.service.diagnostics.database.internal.databaseStatisticsDiagnostic";  //$NON-NLS-1$
	
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		if(monitor.isCanceled()) {
			return;
		}
		
		// The period is in seconds. For example, a configured 30 gives `endTime` = start + 30000
		// ms, and progress is measured against a total of 30 units.
		int period = getTestPeriod();
		boolean wasCancelled = false;
		long startTime = System.currentTimeMillis();
		
		// Collection is switched on before the `try`, and the `finally` switches it off again, so
		// a cancel or an exception does not leave it running.
		QueryStatisticsCollector.setCollectTo(true);
		
		try {
			long endTime = startTime + period * 1000;
			
			monitor.beginTask("Database statistics collection", period); //$NON-NLS-1$
			
			while (System.currentTimeMillis() < endTime) {
				
				if(monitor.isCanceled()) {
					wasCancelled = true;
					break;
				}
				
				// An interrupt only cuts one sleep short; the loop keeps running until the end
				// time or a cancel.
				try {
					Thread.sleep(ONE_SECOND);
				} catch (InterruptedException e) {
					
				}
				
				long millisSoFar = System.currentTimeMillis() - startTime;
				int secondsSoFar = (int) (millisSoFar / ONE_SECOND);
				// This caps the amount passed to `worked` at `period - 1`. For example, with a
				// period of 10, three elapsed seconds pass 3, and twelve would pass 9.
				int workedPortion = Math.min(secondsSoFar, (period - 1));
				
				monitor.worked(workedPortion);
			}
			
		} finally {
			QueryStatisticsCollector.setCollectTo(false);
		}
		
		// The monitor is checked again because a cancel can arrive during the last sleep. On
		// cancel, no output or status is set.
		if(!wasCancelled && !monitor.isCanceled()) {
			IContent detailsContent = buildDetailsContent();
			resultWorkingCopy.setServiceFileOutput(detailsContent);
			resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$
		}
	}

	public String getId() {
		return ID;
	}
	
	public String getServiceFileExtension() {
		return "html"; //$NON-NLS-1$
	}
	
	private int getTestPeriod() {
		return getIntegerConfigProperty(STATISTICS_COLLECTION_PERIOD_PROPERTY); 
	}
	
	/**
	 * The `PrintStream` is closed, flushing its bytes, before `closeStreamForServiceContent` turns
	 * the written stream into stored content.
	 */
	private IContent buildDetailsContent() throws TeamRepositoryException {
		try {
			OutputStream serviceContentOutputStream = getNewStreamForServiceContent();
			PrintStream stream = new PrintStream(serviceContentOutputStream);
			try {
				IQueryStatistics aStat = QueryStatisticsCollector.singleton().toStatistics();
				
				// Running-total statistics go through their printer and plain `QueryStatistics`
				// are printed as TSV; any other type fails the test.
				if(aStat instanceof RunningTotalQueryStatistics) {
					RunningTotalQueryStatisticsPrinter printer = new RunningTotalQueryStatisticsPrinter((RunningTotalQueryStatistics)aStat);
					printer.writeStatsToStream(stream);
				} else if (aStat instanceof QueryStatistics) {
					writeStatsToStream((QueryStatistics)aStat, stream);
				} else {
					throw new TeamRepositoryException("Unexpected statistics type: " + aStat.getClass().getName());
				}	
			} finally {
				stream.close();
			}
			return closeStreamForServiceContent(getContentService());
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Wraps the TSV summary in `<pre>`, so its tabs and line breaks keep their layout in the HTML
	 * file.
	 */
	private void writeStatsToStream(QueryStatistics aStat, PrintStream stream) throws IOException {
		write("<p>Query Statistics</p>\n" + //$NON-NLS-1$
				"<hr>\n" + //$NON-NLS-1$
				"<pre>\n", stream); //$NON-NLS-1$
		
		aStat.printSummaryTSV(stream);
		
		write("</pre><hr>\n", stream); //$NON-NLS-1$
	}
	
	/**
	 * Encodes the text as UTF-8 and writes it straight to the stream.
	 */
	private void write(String st, OutputStream outputStream) throws IOException {
		outputStream.write(st.getBytes("UTF-8")); //$NON-NLS-1$
	}
	
	private IContentService getContentService() {
		return ((IContentService) getService(IContentService.class));
	}
	
}
