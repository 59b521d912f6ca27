/*
 * Loads a delimited text file once, during construction, into report records and serves them
 * through the bug retrieval strategy interface. The constructor stores the path and delimiter,
 * then calls load. load detects the charset, tokenizes every row, takes the first row as attribute
 * ids and maps each later non-blank row's cells onto them. The accessors only read the resulting
 * map, whose keys are row indices as strings.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.IExtendedBugRetrievalStrategy;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentDescription;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CSVBugRetrievalStrategy implements IExtendedBugRetrievalStrategy {

	private final String fCSVFile;
	private final String fDelimiter;
	/**
	 * Keys are compared as integers so iteration follows row order: "2" comes before "10", which
	 * plain string order would reverse.
	 */
	private Map<String, ReportData> fDataMap = new TreeMap<String, ReportData>(new Comparator<String>() {
		public int compare(String o1, String o2) {
			return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
		}
	});

	public CSVBugRetrievalStrategy(final String csvFile, final String delimiter) throws IOException {
		fCSVFile = csvFile;
		fDelimiter = delimiter;
		load();
	}

	private void load() throws IOException {
		final File file = new File(fCSVFile);

		final String charset = CSVTokenizer.detectCharset(file);
		final CSVTokenizer tokenizer = new CSVTokenizer(new InputStreamReader(new FileInputStream(file), charset), fDelimiter);
		final List<List<String>> rows = tokenizer.getRows();

		// A file without even a header row is rejected.
		if (rows.isEmpty()) {
			throw new IOException(Messages.CSVBugRetrievalStrategy_EOF);
		}

		// first row are attribute ids
		final List<String> attributes = rows.get(0);

		for (int i = 1; i < rows.size(); i++) {
			final List<String> rowTokens = rows.get(i);
			
			// Rows whose cells are all empty are skipped, which leaves gaps in the key sequence.
			if (isEmptyRow(rowTokens)) {
				continue;
			}			
			
			// Shorter rows are accepted, and attributes past their last cell are left unset. The
			// reported index counts the header as row 0.
			if(rowTokens.size() > attributes.size()) { // check that no row has more columns than the header row
				throw new IOException(MessageFormat.format(Messages.CSVBugRetrievalStrategy_ERROR_COL_MISMATCH, i));
			}

			final ReportData data = new ReportData();
			// Built from the file name and i + 1, so the first data row (i = 1) is labelled with
			// 2, counting the header as 1.
			data.set("bug_id", NLS.bind(Messages.CSVBugRetrievalStrategy_CSV_LINE, file.getName(), Integer.valueOf(i + 1))); //$NON-NLS-1$
			for (int j = 0; j < rowTokens.size(); j++) {
				data.set(attributes.get(j), rowTokens.get(j));
			}
			// The key is the row index, not the bug_id label, so getData must be called with these
			// keys, e.g. "1" for the first data row.
			fDataMap.put(String.valueOf(i), data);
		}
	}

	private boolean isEmptyRow(List<String> rowTokens) {
		if (rowTokens.isEmpty()) {
			return true;
		}
		
		for (String curToken : rowTokens) {
			if (!curToken.isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	public Iterator<String> getIterator() throws BugzillaException {
		return fDataMap.keySet().iterator();
	}

	
	public int getNumberOfBugs() {
		return fDataMap.size();
	}

	
	public ReportData getData(final String id) {
		return fDataMap.get(id);
	}

	
	/**
	 * This source has no attachments, so any id gets an empty array.
	 */
	public AttachmentData[] getAttachments(final String id, final List<AttachmentDescription> attachmentinfo)
			throws BugzillaException {
		return new AttachmentData[0];
	}

	
	public String getXML(final String id) throws BugzillaException {
		throw new UnsupportedOperationException();
	}

}
