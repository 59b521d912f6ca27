package com.ibm.team.coverage.internal.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Helpers to fetch a coverage report: the report travels GZIP-compressed; it is first copied into
 * a local file, then decompressed into the report file.
 */
public final class ReportFetchUtilities {

	/** The size of the copy buffer. */
	private static final int BUFFER_SIZE= 8192;

	/**
	 * Copies the compressed report from the input stream into a file. The input stream is read to
	 * its end, or until the monitor is cancelled, and is left open.
	 *
	 * @param inputStream the input stream
	 * @param file the file to write
	 * @param length the expected length of the input stream, or -1 if unspecified
	 * @param monitor the progress monitor
	 * @throws IOException if the stream cannot be read or the file cannot be written
	 */
	public static void fetchReport(final InputStream inputStream, final File file, final int length, final IProgressMonitor monitor) throws IOException {
		monitor.beginTask("", length > 0 ? length : IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			final OutputStream output= new FileOutputStream(file);
			try {
				final byte[] buffer= new byte[BUFFER_SIZE];
				int read;
				while ( !monitor.isCanceled() && (read= inputStream.read(buffer)) != -1 ) {
					output.write(buffer, 0, read);
					monitor.worked(read);
				}
			} finally {
				output.close();
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Decompresses a fetched report into the report file.
	 *
	 * @param compressedFile the fetched, GZIP-compressed report
	 * @param reportFile the report file to write
	 * @param length the length of the compressed report, or -1 if unspecified
	 * @param monitor the progress monitor
	 * @throws IOException if the fetched report is no GZIP data or a file cannot be read or written
	 */
	public static void decompressReport(final File compressedFile, final File reportFile, final int length, final IProgressMonitor monitor) throws IOException {
		monitor.beginTask("", length > 0 ? length : IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			final FileInputStream fileInput= new FileInputStream(compressedFile);
			try {
				final InputStream input= new GZIPInputStream(fileInput, BUFFER_SIZE);
				final OutputStream output= new FileOutputStream(reportFile);
				try {
					final byte[] buffer= new byte[BUFFER_SIZE];
					long consumed= 0;
					int read;
					while ( (read= input.read(buffer)) != -1 ) {
						output.write(buffer, 0, read);
						// Progress counts the compressed bytes taken from the file so far.
						final long position= fileInput.getChannel().position();
						monitor.worked((int) (position - consumed));
						consumed= position;
					}
				} finally {
					output.close();
				}
			} finally {
				fileInput.close();
			}
		} finally {
			monitor.done();
		}
	}

	private ReportFetchUtilities() {
		// Not used
	}
}
