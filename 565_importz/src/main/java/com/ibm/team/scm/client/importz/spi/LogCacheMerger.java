package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.internal.repository.rcp.tar.TarEntry;
import com.ibm.team.internal.repository.rcp.tar.TarOutputStream;
import com.ibm.team.scm.client.importz.IChangeSetFileReader;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.ChangeSetBuffer;
import com.ibm.team.scm.client.importz.internal.DerivedChangeSetComparator;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.internal.utils.TimerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class merges the cached log files into a single log file.
 */
public class LogCacheMerger {

	/**
	 * The name of the archive entry which contains the log file.
	 */
	public static final String LOG_FILENAME = "LOG.txt.gz"; //$NON-NLS-1$

	// The comparator to use for merging two change set iterator files
	private final DerivedChangeSetComparator comparator;

	/**
	 * Constructs a new log merger with the given change set comparator. 
	 * 
	 * @param comparator the comparator which determines if one change
	 *          set is less then another
	 */
	public LogCacheMerger(DerivedChangeSetComparator comparator) {
		this.comparator = comparator;
	}
	
	/**
	 * Merges the files in the given log cache into a single log file and adds
	 * it to the cache's archive.
	 * <p>
	 * The stored files are merged pairwise until one file remains, which is then
	 * passed to {@link #cleanUpMerge(File, IMigrationFactory)} before being written
	 * to the archive.
	 * 
	 * @param log_cache the cache of log files to merge
	 * @param factory the factory used to access the files
	 * @param monitor a progress monitor used to indicate the start and stop of the log file merge.
	 */
	public void mergeLogFiles(LogCache log_cache, IMigrationFactory factory, IProgressMonitor monitor) throws IOException {
		if (log_cache == null)
			throw new IllegalArgumentException();
		if (monitor == null)
			throw new IllegalArgumentException();
		if (factory == null)
			throw new IllegalArgumentException();

		TimerUtil.startTimer();
		// Called before getStoredFiles so that the returned list includes whatever the cache still
		// had pending.
		log_cache.writeCurrentEntries();
		List<File> files = log_cache.getStoredFiles();
		// With no stored files nothing is added to the archive and the monitor is not marked done.
		if (files.isEmpty())
			return;
		// Merging n files pairwise takes n-1 merges, one tick each; 4 files give 3 ticks.
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.LogCacheMerger_0, files.size() - 1);
		// Each pass takes two files off the front and appends their merge at the end, so A,B,C,D
		// merge into AB and CD, then ABCD. The inputs are deleted only after their merge succeeds.
		while (files.size() > 1) {
			File f1 = files.remove(0);
			File f2 = files.remove(0);
			File result = merge(f1, f2, factory, progress.newChild(1));
			DebugUtils.deleteTempFile(f1);
			DebugUtils.deleteTempFile(f2);
			files.add(result);
		}
		File merged = files.get(0);
		File result = cleanUpMerge(merged, factory);
		// cleanUpMerge may return its argument unchanged. Only a new file replaces the merged one
		// in the list and lets the merged one be deleted.
		if (result != merged) {
			files.add(result);
			DebugUtils.deleteTempFile(merged);
			files.remove(0);
		}
		TimerUtil.log("Merge Sort took: "+TimerUtil.logTimer()); //$NON-NLS-1$
		
		TarOutputStream tar_out = log_cache.getTarOutputStream();
		addLogToArchive(result, tar_out);
		DebugUtils.deleteTempFile(result);
		monitor.done();
	}

	protected void addLogToArchive(File result, TarOutputStream tar_out) throws IOException, FileNotFoundException {
		addIndexFileToArchive(result, tar_out);
	}

	private void addIndexFileToArchive(File result, TarOutputStream tar_out) throws IOException, FileNotFoundException {
		// 0644 is the octal permission mode, and '0' is the tar type flag for a regular file. The
		// contents are gzipped on the way in.
		tar_out.putNextEntry(
				new TarEntry(
					LOG_FILENAME, 
					0644, 0, 0, 0, 0, (byte) '0', 
					"", "", "", 
					0, 0, 0, 0), 
				new FileInputStream(result), 
				TarOutputStream.gzipFilter);
	}

	// Merge the two given files in log order, returning the new file. The readers
	// on both input files will be closed; the input files are not removed. The
	// output file will be closed but not removed, unless the merge fails
	protected File merge(File f1, 
						 File f2,
						 IMigrationFactory factory,
						 IProgressMonitor monitor) throws IOException {
		// If anything below throws, the partial result is deleted and both readers are still
		// closed. The monitor is then never marked done.
		File result = DebugUtils.createTempFile("result");
		boolean success = false;
		IChangeSetFileReader r1 = null;
		IChangeSetFileReader r2 = null;
		try {
			r1 = factory.createChangeSetFileReader(f1);
			r2 = factory.createChangeSetFileReader(f2);
			monitor.beginTask(SCMImportMessages.LogCacheMerger_6, 200);
			// Only the first reader is passed, so the output writer is chosen from f1 alone.
			final IChangeSetFileWriter resultWriter = factory.createChangeSetFileWriter(r1);
			resultWriter.startWrite(result);
			
			merge(r1, r2, resultWriter);
	
			resultWriter.closeWrite();
			success = true;
		} finally {
			if (!success) {
				DebugUtils.deleteTempFile(result);
			}
			if (r1 != null)
				r1.close();
			if (r2 != null)
				r2.close();
		}
		monitor.done();
		return result;
	}
	
	protected void merge(IChangeSetFileReader reader1, IChangeSetFileReader reader2, IChangeSetFileWriter resultWriter) throws IOException {
		ChangeSetBuffer r1Buffer = new ChangeSetBuffer(reader1);
		ChangeSetBuffer r2Buffer = new ChangeSetBuffer(reader2);
		merge(r1Buffer, r2Buffer, resultWriter);
	}

	private void merge(ChangeSetBuffer r1Buffer, ChangeSetBuffer r2Buffer, IChangeSetFileWriter resultWriter) throws IOException {
		// Each pass writes at most one change set. The loop ends only when both buffers prime to
		// empty.
		while (true) {
			r1Buffer.primeBuffer();
			r2Buffer.primeBuffer();
			if (r1Buffer.isEmpty() && r2Buffer.isEmpty())
				break;
			
			if (!r1Buffer.isEmpty()) {
				DerivedImportChangeSet cs = r1Buffer.getFirst();
				walkBuffers(cs, r1Buffer, r2Buffer);
			}
			if (!r2Buffer.isEmpty()) {
				DerivedImportChangeSet cs = r2Buffer.getFirst();
				walkBuffers(cs, r1Buffer, r2Buffer);
			}

			// Both buffers cannot be empty here, because that case broke out of the loop above.
			if (r1Buffer.isEmpty()) {
				DerivedImportChangeSet cs = r2Buffer.removeFirst();
				write(resultWriter, cs);
			} else if (r2Buffer.isEmpty()) {
				DerivedImportChangeSet cs = r1Buffer.removeFirst();
				write(resultWriter, cs);
			} else {
				DerivedImportChangeSet cs1 = r1Buffer.getFirst();
				DerivedImportChangeSet cs2 = r2Buffer.getFirst();
				// On a tie the second buffer's change set is written first.
				if (getChangeSetComparator().compare(cs1, cs2) < 0) {
					r1Buffer.removeFirst();
					write(resultWriter, cs1);
				} else {
					r2Buffer.removeFirst();
					write(resultWriter, cs2);
				}
			}
		}
	}

	protected final DerivedChangeSetComparator getChangeSetComparator() {
		return comparator;
	}

	private void walkBuffers(DerivedImportChangeSet cs, ChangeSetBuffer buffer1, ChangeSetBuffer buffer2) throws IOException {
		buffer2.fillBuffer(cs);
		buffer1.resetOffset();
		buffer2.resetOffset();
		
		// Keep walking each buffer as long as the other one was modified
		boolean walk_buffer1 = true;
		boolean walk_buffer2 = true;
		do {
			boolean m1 = false;
			boolean m2 = false;
			if (walk_buffer1)
				m1 = buffer1.walkBuffer(cs);
			if (walk_buffer2)
				m2 = buffer2.walkBuffer(cs);
			// A buffer is walked again only if the other buffer changed in this round. The loop
			// stops after a round that changes neither.
			walk_buffer1 = m2;
			walk_buffer2 = m1;
		} while(walk_buffer1 || walk_buffer2);
	}
	
	// Converts the result file to the appropriate archive format. If no conversions are
	// necessary this will return the input file.
	protected File cleanUpMerge(File result, IMigrationFactory factory) throws IOException {
		return result;
	}

	private void write(IChangeSetFileWriter resultWriter, DerivedImportChangeSet changeSet) throws IOException {
		// Empty change sets are dropped from the output.
		if (!changeSet.isEmpty())
			resultWriter.writeElement(changeSet);
	}
	
}
