package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.internal.utils.TimerUtil;
import com.ibm.team.scm.client.importz.spi.DerivedImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ImportChange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Log entries are stored in memory until cache cannot hold any more, then the changes are collapsed to a change set, and
 * then buffered to a temporary file. After buffering the temporary file the cache is cleared and used to collect more
 * changes. Note {@link IImportChangeSet}s are written out to a temporary file such that multiple sessions can be created
 * for different temporary files. Then the temporary change set files are merged to a permanent file.
 */
public class LogCache {

	private static final int DEFAULT_MAX_ENTRIES = 1000;

	private static final String FILE_NAME = "logEntryFile"; //$NON-NLS-1$

	protected Map<Long, List<DerivedImportChangeSet>> entries;

	protected int entryCounter = 0;

	private IChangeSetFileWriter fileWriter;

	private TarOutputStream tar_out;

	private File file;

	private Comparator<IImportChangeSet> comparator;

	private List<File> filesList;

	/**
	 * Create a log cache.
	 * 
	 * @param fileWriter
	 *            A change set file writer
	 * @param filename
	 *            The archive to cache change sets to
	 * @throws IOException
	 */
	public LogCache(IChangeSetFileWriter fileWriter, String filename, Comparator<IImportChangeSet> comparator) throws IOException {
		// A null comparator falls back to ordering by change set date.
		if (fileWriter == null || filename == null)
			throw new IllegalArgumentException();
		if (comparator == null)
			this.comparator = new Comparator<IImportChangeSet>() {

				@Override
				public int compare(IImportChangeSet o1, IImportChangeSet o2) {
					return o1.getDate().compareTo(o2.getDate());
				}
			};
		else
			this.comparator = comparator;
		this.fileWriter = fileWriter;
		this.filesList = new LinkedList<File>();
		clearCache();

		file = new File(filename);
		try {
			// If the tar stream cannot be opened, the finally block deletes the file, even one
			// that already existed, so no empty archive is left behind.
			file.createNewFile();
			tar_out = new TarOutputStream(file);

			TimerUtil.log(file.getAbsolutePath());
		} finally {
			if (tar_out == null)
				file.delete();
		}
	}

	protected void clearCache() {
		entries = new HashMap<Long, List<DerivedImportChangeSet>>();
		entryCounter = 0;
	}

	/**
	 * Adds a change to the cache.
	 * 
	 * @param date
	 *            The date of the change
	 * @param comment
	 *            The change comment
	 * @param author
	 *            The author of the change
	 * @param change
	 *            The change to be cached
	 * @param contents
	 *            The contents to the change if it is a file or null for a folder
	 * @throws IOException
	 */
	public void addChange(Date date, String comment, String author, IImportChange change, InputStream contents) throws IOException {
		if (date == null || comment == null || author == null || change == null) {
			throw new IllegalArgumentException();
		}
		// item type 1 is a file
		if (change.getItemType() == 1) {
			// Only files with an after path put contents into the archive. Folders and changes
			// without an after path are recorded in the log only.
			if (change.getAfterPath() != null) {
				if (contents == null) {
					throw new IllegalArgumentException();
				}
				String filename = getArchivePath(change);
				tar_out.putNextEntry(new TarEntry(filename, 420, 0, 0, 0, 0, (byte) 48, "", "", "", 0, 0, 0, 0), contents, TarOutputStream.gzipFilter); //$NON-NLS-1$ //$NON-NLS-2$ 
			}
		}
		// Changes are grouped by the whole second of their date. 12,345 ms and 12,999 ms both fall
		// in bucket 12, but 13,000 ms falls in 13, so a change with the same comment and author 1
		// ms later can still start a new change set.
		long bucket = date.getTime() / getBucketTimeRangeInMillis();
		List<DerivedImportChangeSet> changeSets = entries.get(bucket);
		if (changeSets == null) {
			changeSets = new ArrayList<DerivedImportChangeSet>();
			entries.put(bucket, changeSets);
		}
		DerivedImportChangeSet changeSet = findChangeSet(changeSets, comment, author);
		if (changeSet == null) {
			changeSet = createChangeSet(date, comment, author);
			changeSets.add(changeSet);
		}
		changeSet.add(date, change);
		entryCounter++;
		// The counter counts changes, not change sets. After 1000 changes the cache is written to
		// a temporary file and emptied, so one bucket can end up split across files.
		if (entryCounter >= getMaximumEntries()) {
			writeCurrentEntries();
		}
	}

	private DerivedImportChangeSet findChangeSet(List<DerivedImportChangeSet> changeSets, String comment, String author) {
		for (DerivedImportChangeSet importChangeSet : changeSets) {
			if (matches(importChangeSet, comment, author))
				return importChangeSet;
		}
		return null;
	}

	protected DerivedImportChangeSet createChangeSet(Date date, String comment, String author) {
		return new DerivedImportChangeSet(date, comment, author);
	}

	protected boolean matches(DerivedImportChangeSet importChangeSet, String comment, String author) {
		return importChangeSet.getComment().equals(comment) && importChangeSet.getAuthor().equals(author);
	}

	protected int getBucketTimeRangeInMillis() {
		return 1000;
	}

	protected int getMaximumEntries() {
		return DEFAULT_MAX_ENTRIES;
	}

	protected String getArchivePath(IImportChange change) {
		if (change instanceof ImportChange) {
			ImportChange ic = (ImportChange) change;
			return ic.getArchivePath();
		}
		String path = change.getAfterPath();
		String revision = change.getRevision();
		return getCachedFileName(path, revision);
	}

	/**
	 * Write the current cache and clear the cache to a file.
	 * 
	 * @throws IOException
	 */
	public void writeCurrentEntries() throws IOException {
		// On a write failure the temporary file is deleted, the error is rethrown and the cache is
		// kept. An empty cache still yields a file with no elements.
		File file = DebugUtils.createTempFile(FILE_NAME);
		try {
			this.fileWriter.startWrite(file);
			// Each temporary file is written in comparator order, so the merger can combine them
			// as sorted runs.
			List<IImportChangeSet> changeSets = getSortedChangeSets();
			for (IImportChangeSet changeSet : changeSets) {
				this.fileWriter.writeElement(changeSet);
			}
			this.fileWriter.closeWrite();
		} catch (IOException e) {
			DebugUtils.deleteTempFile(file);
			throw e;
		}
		filesList.add(file);
		clearCache();

	}

	private List<IImportChangeSet> getSortedChangeSets() {
		List<IImportChangeSet> sortedList = new ArrayList<IImportChangeSet>();
		for (List<DerivedImportChangeSet> sets : entries.values()) {
			sortedList.addAll(sets);
		}
		Collections.sort(sortedList, comparator);
		return sortedList;
	}

	/**
	 * Returns the internal list itself, and the merger removes and adds files in it.
	 */
	public List<File> getStoredFiles() {
		return filesList;
	}

	/**
	 * Strips one leading slash, so "/a/b.txt" with revision "3" gives "a/b.txt_3.gz".
	 */
	public static String getCachedFileName(String path, String revision) {
		if (path.startsWith("/")) //$NON-NLS-1$
			path = path.substring(1);
		return path + "_" + revision + ".gz"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public TarOutputStream getTarOutputStream() {
		return this.tar_out;
	}

	public File getFile() {
		return this.file;
	}
}
