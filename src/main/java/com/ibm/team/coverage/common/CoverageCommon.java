package com.ibm.team.coverage.common;

import com.ibm.team.coverage.common.report.CoverageReport;
import com.ibm.team.coverage.internal.common.CoverageMessages;
import com.ibm.team.coverage.internal.common.report.DefaultCoverageReport;
import com.ibm.team.coverage.internal.common.util.ReportFetchUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class provides a set of common static utility methods for coverage support.
 */
public final class CoverageCommon {

	/**
	 * The (re-entrant) lock for reading and writing reports.
	 */
	private static final ReentrantLock fgReadWriteLock= new ReentrantLock(false);

	/**
	 * Creates and returns a new coverage report for the specified report file.
	 *
	 * @param reportFile The report file. Must not be <code>null</code>.
	 * @return The coverage report.
	 */
	public static CoverageReport createCoverageReport(final File reportFile) {
		// Failing here stops a null file before it reaches the report constructor.
		Assert.isNotNull(reportFile);

		return new DefaultCoverageReport(reportFile);
	}

	/**
	 * Fetches and returns a new coverage report from the specified input stream.
	 *
	 * @param inputStream The input stream. Must not be <code>null</code>.
	 * @param reportFile The report file. Must not be <code>null</code>.
	 * @param length The expected length of the input stream, or -1 if unspecified.
	 * @param monitor The progress monitor, or <code>null</code> if progress is not to
	 *        be reported.
	 * @return The coverage report.
	 * @throws IOException if a general I/O error occurs.
	 */
	public static CoverageReport fetchCoverageReport(final InputStream inputStream, final File reportFile, final int length, final IProgressMonitor monitor) throws IOException {
		Assert.isNotNull(inputStream);
		Assert.isNotNull(reportFile);

		// A hint of 0 is accepted; only values below -1 are rejected.
		Assert.isLegal(length >= -1, "Size hint must be non-negative, or -1 if unspecified"); //$NON-NLS-1$

		IProgressMonitor progressMonitor= monitor;
		if (progressMonitor == null)
			progressMonitor= new NullProgressMonitor();

		// Created before the try, so if this throws there is nothing to delete and the monitor is
		// never begun. A null suffix gives ".tmp".
		File coverageFile= File.createTempFile(String.valueOf(System.currentTimeMillis()), null);
		try {
			// 300 units in all: 250 for fetching and 50 for decompressing.
			progressMonitor.beginTask(CoverageMessages.getString("DefaultCoverageReport_1"), 300); //$NON-NLS-1$

			ReportFetchUtilities.fetchReport(inputStream, coverageFile, length, new SubProgressMonitor(progressMonitor, 250));
			// If cancelled during the fetch, decompression is skipped, but a report for reportFile
			// is still returned.
			if (!progressMonitor.isCanceled())
				ReportFetchUtilities.decompressReport(coverageFile, reportFile, length, new SubProgressMonitor(progressMonitor, 50));

			return createCoverageReport(reportFile);
		} finally {
			// Nested so that done() still runs if deleting the temporary file throws.
			try {
				coverageFile.delete();
			} finally {
				progressMonitor.done();
			}
		}
	}

	/**
	 * Returns the read lock for the coverage reports.
	 *
	 * @return The read lock.
	 */
	public static Lock getReadLock() {

		// The read and write locks are the same ReentrantLock, so readers also exclude one
		// another. A thread already holding it may take it again.
		return fgReadWriteLock;
	}

	/**
	 * Returns the write lock for the coverage reports.
	 *
	 * @return The write lock.
	 */
	public static Lock getWriteLock() {

		return fgReadWriteLock;
	}

	/**
	 * Creates a new coverage common instance.
	 */
	private CoverageCommon() {
		// Not used
	}
}
