package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.scm.client.importz.internal.ChangeSetBuffer;
import com.ibm.team.scm.client.importz.internal.DerivedChangeSetComparator;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.internal.utils.TimerUtil;
import com.ibm.team.scm.client.importz.spi.DerivedImportChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Merges the sorted temporary files of a LogCache into one log and stores it in the cache's
 * archive as LOG.txt.gz.
 */
public class LogCacheMerger {

	public static final String LOG_FILENAME = "LOG.txt.gz"; //$NON-NLS-1$

	private final DerivedChangeSetComparator comparator;

	/**
	 * @param comparator
	 *            Change set comparator used to order the merged change sets
	 */
	public LogCacheMerger(DerivedChangeSetComparator comparator) {
		this.comparator = comparator;
	}

	/**
	 * Merges the files stored in the cache file. Clears the cache then recreates the merge files and deletes the
	 * intermediate files.
	 * 
	 * @param cache
	 *            The cache file to merge logs
	 * @param factory
	 *            Gives access to read the IImportChangeSet files, sorts them, and stores them.
	 * @param monitor
	 *            Progress monitor observed
	 * @throws IOException
	 */
	public void mergeLogFiles(LogCache cache, IMigrationFactory factory, IProgressMonitor monitor) throws IOException {
		if (cache == null)
			throw new IllegalArgumentException();
		if (monitor == null)
			throw new IllegalArgumentException();
		if (factory == null)
			throw new IllegalArgumentException();

		TimerUtil.startTimer();

		// Flushes changes still held in memory so they take part in the merge.
		cache.writeCurrentEntries();
		List<File> files = cache.getStoredFiles();
		if (files.isEmpty())
			return;

		// Merging n files takes n - 1 pairwise merges of one unit each. Files 1+2 give A, 3+4 give
		// B, then A+B gives the result, with each result queued at the end.
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.LogCacheMerger_0, files.size() - 1);
		while (files.size() > 1) {
			File f1 = files.remove(0);
			File f2 = files.remove(0);
			File result = merge(f1, f2, factory, progress.newChild(1));
			// Inputs are deleted once merged. The list belongs to the cache, so it ends up holding
			// only the final file.
			DebugUtils.deleteTempFile(f1);
			DebugUtils.deleteTempFile(f2);
			files.add(result);
		}
		File merged = files.get(0);
		File result = cleanUpMerge(merged, factory);
		// A different file returned by cleanUpMerge replaces the merged file in the list, and the
		// merged file is deleted.
		if (result != merged) {
			files.add(result);
			DebugUtils.deleteTempFile(merged);
			files.remove(0);
		}

		TimerUtil.log("Merge Sort took: " + TimerUtil.logTimer()); //$NON-NLS-1$
		TarOutputStream tar_out = cache.getTarOutputStream();

		// The log entry follows all content entries already in the archive, and the tar stream is
		// left open.
		addLogToArchive(result, tar_out);

		DebugUtils.deleteTempFile(result);
		monitor.done();
	}

	/**
	 * @param result
	 * @param tar_out
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	protected void addLogToArchive(File result, TarOutputStream tar_out) throws IOException, FileNotFoundException {
		addIndexFileToArchive(result, tar_out);
	}

	private void addIndexFileToArchive(File result, TarOutputStream tar_out) throws IOException, FileNotFoundException {
		tar_out.putNextEntry(new TarEntry(LOG_FILENAME, 420, 0, 0, 0, 0, (byte) 48, "", "", "", 0, 0, 0, 0), new FileInputStream(result), TarOutputStream.gzipFilter); //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	protected File merge(File f1, File f2, IMigrationFactory factory, IProgressMonitor monitor) throws IOException {
		File result = DebugUtils.createTempFile("result"); //$NON-NLS-1$
		IChangeSetFileReader r1 = null, r2 = null;
		boolean success = false;

		try {
			r1 = factory.createLogFileReader(f1);
			r2 = factory.createLogFileReader(f2);
			monitor.beginTask(SCMImportMessages.LogCacheMerger_6, 200);
			IChangeSetFileWriter resultWriter = factory.createLogFileWriter(r1);
			resultWriter.startWrite(result);
			merge(r1, r2, resultWriter);
			resultWriter.closeWrite();
			success = true;
		} finally {
			// A failed merge leaves no result file, and both readers are closed either way.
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

	/**
	 * Get the next change set. Read through each buffer to combine similar changes. Change sets that are not in both
	 * buffers can be written immediately.
	 * 
	 * @param r1Buffer
	 * @param r2Buffer
	 * @param resultWriter
	 * @throws IOException
	 */
	private void merge(ChangeSetBuffer r1Buffer, ChangeSetBuffer r2Buffer, IChangeSetFileWriter resultWriter) throws IOException {
		// Each round combines matching change sets across both buffers, then writes the lower
		// head. On a tie the second buffer's head goes first.
		while (true) {
			r1Buffer.primeBuffer();
			r2Buffer.primeBuffer();
			DerivedImportChangeSet cs;
			if (r1Buffer.isEmpty() && r2Buffer.isEmpty()) {
				break;
			}
			if (!r1Buffer.isEmpty()) {
				cs = r1Buffer.getFirst();
				walkBuffers(cs, r1Buffer, r2Buffer);
			}
			if (!r2Buffer.isEmpty()) {
				cs = r2Buffer.getFirst();
				walkBuffers(cs, r1Buffer, r2Buffer);
			}
			if (r1Buffer.isEmpty()) {
				cs = r2Buffer.removeFirst();
				write(resultWriter, cs);
			} else if (r2Buffer.isEmpty()) {
				cs = r1Buffer.removeFirst();
				write(resultWriter, cs);
			} else {
				DerivedImportChangeSet cs1 = r1Buffer.getFirst();
				DerivedImportChangeSet cs2 = r2Buffer.getFirst();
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

	/**
	 * Loads buffer2 against cs, then alternates walks until a pass changes neither buffer. Both
	 * buffers are walked on the first pass.
	 */
	private void walkBuffers(DerivedImportChangeSet cs, ChangeSetBuffer buffer1, ChangeSetBuffer buffer2) throws IOException {
		buffer2.fillBuffer(cs);
		buffer1.resetOffset();
		buffer2.resetOffset();
		boolean modified1 = true;
		boolean modified2 = true;
		// a buffer is walked again only when the other buffer changed in the previous pass
		while (true) {
			boolean walkBuffer1 = modified2;
			boolean walkBuffer2 = modified1;
			modified1 = false;
			modified2 = false;
			if (walkBuffer1)
				modified1 = buffer1.walkBuffer(cs);
			if (walkBuffer2)
				modified2 = buffer2.walkBuffer(cs);
			if (!(modified1 || modified2))
				break;
		}
	}

	/**
	 * Change sets emptied by combining are dropped rather than written.
	 */
	private void write(IChangeSetFileWriter resultWriter, DerivedImportChangeSet changeSet) throws IOException {
		if (!changeSet.isEmpty())
			resultWriter.writeElement(changeSet);
	}

	/**
	 * Returns the merged file unchanged. Returning another file makes mergeLogFiles delete the
	 * input.
	 */
	protected File cleanUpMerge(File result, IMigrationFactory factory) throws IOException {
		return result;
	}

}
