/*
 * Writes change sets in the line-based CVS log format that CVSLogFileReader parses, with the CVS
 * resource map written first as a header.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ChangeSetFileWriter;
import com.ibm.team.scm.client.importz.spi.DerivedImportChangeSet;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CVSLogFileWriter extends ChangeSetFileWriter {
	private CVSResourceMap resourceMap;
	/**
	 * The reader compares whole lines against these exact strings to find the end of a change set
	 * and the end of a comment.
	 */
	static final String CHANGESET_SEPARATOR = "------- CHANGESET END -----------"; //$NON-NLS-1$
	static final String COMMENT_SEPARATOR = "-------- COMMENT END ----------"; //$NON-NLS-1$

	public CVSLogFileWriter(CVSResourceMap resourceMap) {
		super();
		if (resourceMap == null)
			throw new IllegalArgumentException();
		this.resourceMap= resourceMap;
	}
	
	protected void writeHeader() throws IOException {
		CVSFileWriter.writeCVSResourceMap(resourceMap, getWriter());
	}
	
	/**
	 * Writes the date range as millisecond values, the comment, COMMENT_SEPARATOR, the author,
	 * five lines per change and then CHANGESET_SEPARATOR. The change set must be a
	 * DerivedImportChangeSet and every change a CVSImportChange, or the casts fail.
	 */
	public void writeElement(IImportChangeSet changeSet, List<IImportChange> changes) throws IOException {
		if (changeSet == null || changes == null)
			throw new IllegalArgumentException();
		BufferedWriter writer = getWriter();
		writer.write(Long.toString(((DerivedImportChangeSet)changeSet).getEarliestDate().getTime()));
		writer.newLine();
		writer.write(Long.toString(((DerivedImportChangeSet)changeSet).getLatestDate().getTime()));
		writer.newLine();
		writer.write(changeSet.getComment());
		writer.newLine();
		writer.write(COMMENT_SEPARATOR);
		writer.newLine();
		writer.write(changeSet.getAuthor());
		writer.newLine();
		for (Iterator iter = changes.iterator(); iter.hasNext();) {
			CVSImportChange change = (CVSImportChange) iter.next();
			writeChange(writer, change);
		}
		writer.write(CHANGESET_SEPARATOR);
		writer.newLine();
	}

	private void writeChange(BufferedWriter writer, CVSImportChange change) throws IOException {
		writer.write(change.getPath());
		writer.newLine();
		writer.write(change.getRevision());
		writer.newLine();
		writer.write(Boolean.toString(change.isDeletion()));
		writer.newLine();
		writer.write(Boolean.toString(change.isAddition()));
		writer.newLine();
		// Only text/plain is written as text; every other content type becomes binary, which the
		// reader maps to application/unknown.
		writer.write(change.getFileProperties().getContentType().equals("text/plain")?"text":"binary"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		writer.newLine();
	}
}
