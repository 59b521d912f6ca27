/*
 * Collects imported changes, writing each file's content as a gzipped tar entry and grouping the
 * change metadata into DerivedImportChangeSet objects. A change joins an existing set only when it
 * falls in the same one-second bucket and has the same comment and author. When the number of
 * added changes reaches the maximum, every set held in memory is sorted with the comparator,
 * written through the file writer to a new temporary file, and that file is appended to the stored
 * files list before the cache is cleared. Entry names come from getCachedFileName, which
 * ImportChange.getArchivePath also uses.
 */
package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.internal.repository.rcp.tar.TarEntry;
import com.ibm.team.internal.repository.rcp.tar.TarOutputStream;
import com.ibm.team.scm.client.importz.IChangeSetFileWriter;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;
import com.ibm.team.scm.client.importz.internal.utils.TimerUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LogCache {

	private static final int DEFAULT_MAX_ENTRIES = 1000;
	private static final String FILE_NAME = "logEntryFile";

	protected Map<Long, List<DerivedImportChangeSet>> entries;

	protected int entryCounter = 0;

	private IChangeSetFileWriter fileWriter;
	private TarOutputStream tar_out;
	private List<File> filesList;
	private File file;
	private Comparator<IImportChangeSet> comparator;

	public LogCache(IChangeSetFileWriter fileWriter, String file, Comparator<IImportChangeSet> comparator) throws IOException {
		if (fileWriter == null || file == null) {
			throw new IllegalArgumentException();
		}
        if (comparator == null) {      
            // Orders by date ascending; Collections.sort is stable, but ties keep the order of the
            // HashMap's values, which is not defined.
            this.comparator =  new Comparator<IImportChangeSet>() {
                @Override
                public int compare(IImportChangeSet o1, IImportChangeSet o2) {
                    return o1.getDate().compareTo(o2.getDate());
                }
            };
        } else {
            this.comparator = comparator;
        }
		this.fileWriter = fileWriter;
		filesList = new LinkedList<File>();
		clearCache();
		this.file = new File(file);
		try {
			this.file.createNewFile();
			tar_out = new TarOutputStream(this.file);
			TimerUtil.log(this.file.getAbsolutePath());
		} finally {
			// If the tar stream cannot be opened, the new file is deleted and the exception still
			// propagates.
			if (tar_out == null) {
				this.file.delete();
			}
		}
	}

	protected void clearCache() {
		entries = new HashMap<Long, List<DerivedImportChangeSet>>();
		entryCounter = 0;
	}

	public void addChange(Date date, String comment, String author, IImportChange change, InputStream fileContent) throws IOException {
		if (date == null || comment == null || author == null || change == null) {
			throw new IllegalArgumentException();
		}

		// save the file contents to the tar archive
		if (change.getItemType() == 1 && change.getAfterPath() != null) {
			if (fileContent == null) {
				throw new IllegalArgumentException();
			}
			String filename = this.getArchivePath(change);
			// The gzip filter compresses each entry, which matches
			// ImportData.getArchiveInputStream wrapping entries in a GZIPInputStream.
			TarEntry currentEntry = new TarEntry(filename, 0644L, 0L, 0L, 0L, 0L,
					(byte) '0', "", "", "", 0L, 0L, 0L, 0L);
			tar_out.putNextEntry(currentEntry, fileContent, TarOutputStream.gzipFilter);

		}

		// Add entry to the appropriate bucket
		long bucket = date.getTime() / this.getBucketTimeRangeInMillis();
		List<DerivedImportChangeSet> changeSets = entries.get(bucket);
		if (changeSets == null) {
			changeSets = new ArrayList<DerivedImportChangeSet>();
			entries.put(bucket, changeSets);
		}
		DerivedImportChangeSet changeSet = findChangeSet(changeSets, comment,
				author);
		if (changeSet == null) {
			changeSet = createChangeSet(date, comment, author);
			changeSets.add(changeSet);
		}
		changeSet.add(date, change);

		// The counter counts changes, not change sets; with the default maximum, the 1000th change
		// triggers a flush.
		entryCounter++;
		if (entryCounter >= this.getMaximumEntries()) {
			writeCurrentEntries();
		}
	}

	private DerivedImportChangeSet findChangeSet(
			List<DerivedImportChangeSet> changeSets, String comment,
			String author) {
		for (Iterator<DerivedImportChangeSet> it = changeSets.iterator();it.hasNext();) {
			DerivedImportChangeSet importChangeSet = it.next();
			if (matches(importChangeSet, comment, author)) {
				return importChangeSet;
			}
		}
		return null;
	}

	protected DerivedImportChangeSet createChangeSet(Date date, String comment,
			String author) {
		return new DerivedImportChangeSet(date, comment, author);
	}

	protected boolean matches(DerivedImportChangeSet importChangeSet,
			String comment, String author) {
		// The date is not compared because the bucket has already limited candidates to the same
		// second.
		if (importChangeSet.getComment().equals(comment)
				&& importChangeSet.getAuthor().equals(author)) {
			return true;
		}
		return false;
	}

	protected int getBucketTimeRangeInMillis() {
		return 1000; // one second
	}

	protected int getMaximumEntries() {
		return DEFAULT_MAX_ENTRIES;
	}

	protected String getArchivePath(IImportChange change) {
		if (change instanceof ImportChange) {
			ImportChange ic = (ImportChange) change;
			return ic.getArchivePath();
		}
		// For other change types the entry name is derived from the after path and revision.
		String path = change.getAfterPath();
		String revision = change.getRevision();
		return getCachedFileName(path, revision);
	}

	/**
	 * Changes below the maximum stay in memory until this is called. On a write failure the
	 * temporary file is deleted and the cache is kept; the file is listed only after closeWrite
	 * succeeds.
	 */
	public void writeCurrentEntries() throws IOException {
		File file = DebugUtils.createTempFile(FILE_NAME);
		try {
			this.fileWriter.startWrite(file);
			List<IImportChangeSet> changeSets = getSortedChangeSets();
			for (IImportChangeSet changeSet : changeSets) {
				this.fileWriter.writeElement(changeSet);
			}
			this.fileWriter.closeWrite();
		} catch (IOException e) {
			DebugUtils.deleteTempFile(file);
			throw e;
		}
		this.filesList.add(file);
		this.clearCache();
	}

	private List<IImportChangeSet> getSortedChangeSets() {
		List<IImportChangeSet> sortedList = new ArrayList<IImportChangeSet>();
		// Sets from all buckets are merged so the written file is ordered across buckets.
		for (List<DerivedImportChangeSet> sets : entries.values()) {
			sortedList.addAll(sets);
		}
		Collections.sort(sortedList, comparator);
		return sortedList;
	}

	public List<File> getStoredFiles() {
		return filesList;
	}

	// get the name of the tar entry holding the file contents
	public static String getCachedFileName(String path, String revision) {
		// For example, "/src/A.java" with revision "12" gives "src/A.java_12.gz"; only one leading
		// slash is removed.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		String filename = path + "_" + revision + ".gz";

		return filename;
	}

	public TarOutputStream getTarOutputStream() {
		return tar_out;
	}

	public File getFile() {
		return file;
	}

}
