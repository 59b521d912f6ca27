/*
 * Parses the line-based change-set log written by CVSLogFileWriter back into change sets of CVS
 * changes, after reading the CVS resource map header. Each readNext call consumes one change-set
 * record, and the call returns null at end of input.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ChangeSetFileReader;
import com.ibm.team.scm.client.importz.spi.DerivedImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ImportChangeSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Date;

public class CVSLogFileReader extends ChangeSetFileReader {
	private CVSResourceMap resourceMap;

	protected void readHeader() throws IOException {
		resourceMap = CVSFileReader.readCVSResourceMap(getReader());
	}
	
	/**
	 * Record layout: earliest and latest dates in milliseconds, comment lines up to
	 * COMMENT_SEPARATOR joined with newlines, the author, then the lines of each change (path,
	 * revision, deletion, addition, content type) until CHANGESET_SEPARATOR or end of input.
	 */
	public IImportChangeSet readNext() throws IOException {
		BufferedReader br = getReader();
		String earliestDate = br.readLine();
		if (earliestDate == null)
			return null;
		Date earliest = new Date(new Long(earliestDate).longValue());
		String latest = br.readLine();
		Date latestDate = new Date(new Long(latest).longValue());
		String comment = br.readLine();
		StringBuffer buf = new StringBuffer(comment);
		comment = br.readLine();
		while (!comment.equals(CVSLogFileWriter.COMMENT_SEPARATOR)) {
			buf.append("\n"); //$NON-NLS-1$
			buf.append(comment);
			comment = br.readLine();
		}
		comment = buf.toString();
		String author = br.readLine();
		DerivedImportChangeSet changeSet = new DerivedImportChangeSet(earliest, latestDate, comment, author);
		String path = br.readLine();
		while (path != null && !path.equals(CVSLogFileWriter.CHANGESET_SEPARATOR)) {
			String revision = br.readLine();
			// Boolean.valueOf yields true only for the text "true", ignoring case; any other line
			// reads as false.
			boolean deletion = Boolean.valueOf(br.readLine()).booleanValue();
			boolean addition = Boolean.valueOf(br.readLine()).booleanValue();
			String contentType = br.readLine();
			String newPath = null;
			// The type line may be absent. In that case the line just read is the next path, and
			// the change is treated as binary. Example: path, 1.2, false, false, then another
			// path.
			if (!contentType.equals("text") && !contentType.equals("binary")) { //$NON-NLS-1$ //$NON-NLS-2$
				// No content type was written; the line is the next path
				newPath = contentType;
				contentType = "binary"; //$NON-NLS-1$
			}
			((ImportChangeSet) (Object) changeSet).add(
				CVSImportChange.createChange(path, revision, deletion, addition,contentType.equals("text") ? "text/plain" : "application/unknown" )); //$NON-NLS-1$ //$NON-NLS-2$
			// A path line already consumed as a content type is reused instead of reading past it.
			path = newPath != null ? newPath : br.readLine();
		}
		return changeSet;
		
	}

	/**
	 * @return Returns the resourceMap.
	 */
	CVSResourceMap getResourceMap() {
		return resourceMap;
	}
	public boolean getDirectoriesSignificant() {
		return false;
	}
}
