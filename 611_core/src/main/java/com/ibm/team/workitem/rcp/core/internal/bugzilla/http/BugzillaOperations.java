package com.ibm.team.workitem.rcp.core.internal.bugzilla.http;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentDescription;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.Parser;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.QueryHandler;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.QueryURL;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Bugzilla operation utility
 *
 */
public class BugzillaOperations {

	/**
	 * Each call returns a new instance; the class keeps no state, so instances need not be shared.
	 */
	public static BugzillaOperations getOperations() {
		return new BugzillaOperations();
	}

	/**
	 * Download the report data as xml for the given <code>reportID</code>.
	 *
	 * @param monitor
	 *            progress monitor
	 * @param configuration
	 *            configuration
	 * @param reportID
	 *            report id
	 * @return the downloaded report data as xml
	 * @throws BugzillaException
	 *             on error downloading
	 * @throws IOException
	 *             on IO error
	 * @see #parseReport(String, String)
	 */
	public String downloadReportData(IProgressMonitor monitor, BugzillaConfiguration configuration, String reportID)
			throws BugzillaException, IOException {
		monitor.subTask(Messages.BugzillaOperations_RETRIEVING_BUG);
		try {
			// Attachment bodies are excluded from the report XML and fetched one at a time through
			// getAttachment. The base URL is used as a prefix with no separator added, so it must
			// already end with "/".
			String url = configuration.getBaseURL() + "show_bug.cgi?ctype=xml&excludefield=attachmentdata&id=" //$NON-NLS-1$
					+ reportID.trim();

			HTTPConnection connection = new HTTPConnection(configuration);
			String xml = connection.getString(monitor, url);
			return xml;
		} finally {
			// The monitor is finished even when the download throws.
			monitor.done();
		}
	}

	/**
	 * Parses the given <code>content</code>.
	 *
	 * @param reportID
	 *            the report id
	 * @param content
	 *            the report data as xml
	 * @return the parsed report
	 * @throws BugzillaException
	 *             if the content cannot be parsed
	 */
	public ReportData parseReport(String reportID, String content) throws BugzillaException {
		// Content without a bugzilla element is rejected before parsing, and the error message
		// carries the report id.
		if (!content.contains("<bugzilla")) { //$NON-NLS-1$
			throw new BugzillaException(com.ibm.team.workitem.rcp.core.internal.bugzilla.Messages.getBugMessage(reportID,
					com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.Messages.Parser_UNEXPECTED_CONTENT), null);
		}
		ReportHandler handler = new ReportHandler();
		Parser parser = new Parser(false, false);
		parser.parse(reportID, content, handler);
		return handler.getReportData();
	}

	/**
	 * Download attachment.
	 *
	 * @param monitor
	 *            progress monitor
	 * @param configuration
	 *            configuration
	 * @param description
	 *            the attachment description
	 * @return the dowloaded attachment
	 * @throws BugzillaException
	 *             on error downloading
	 * @throws IOException
	 *             on IO error
	 */
	public AttachmentData getAttachment(IProgressMonitor monitor, BugzillaConfiguration configuration,
			AttachmentDescription description) throws BugzillaException, IOException {
		monitor.subTask(Messages.BugzillaOperations_RETRIEVING_ATTACHMENT);
		try {
			// The id is trimmed here because getAttachmentURL does not trim it.
			String attachmentID = description.getString("0").trim(); //$NON-NLS-1$

			String url = getAttachmentURL(configuration, attachmentID);
			HTTPConnection connection = new HTTPConnection(configuration);
			AttachmentData attachmentData = new AttachmentData();
			attachmentData.setData(connection.getInputStream(url));

			// This must follow getInputStream, because the content type is only set once the
			// connection is opened.
			parse(connection.getContentType(), attachmentData, description);

			return attachmentData;
		} finally {
			monitor.done();
		}
	}

	/**
	 * The file name comes from the description first, then from the header's name parameter, then
	 * falls back to "". Media type and charset also fall back to "", so set is never given null.
	 */
	private String parse(String contentTypeStr, AttachmentData attachmentData, AttachmentDescription description)
			throws BugzillaException {
		Map<String, String> contentType = readContentType(contentTypeStr);
		String mediaType = contentType.get(null);
		if (mediaType == null) {
			mediaType = ""; //$NON-NLS-1$
		}
		String filename = description.getString("5"); //$NON-NLS-1$
		if (filename == null) {
			filename = contentType.get("name"); //$NON-NLS-1$
		}
		if (filename == null) {
			filename = ""; //$NON-NLS-1$
		}
		String charset = contentType.get("charset"); //$NON-NLS-1$
		if (charset == null) {
			charset = ""; //$NON-NLS-1$
		}

		attachmentData.set("1", mediaType); //$NON-NLS-1$
		attachmentData.set("0", filename); //$NON-NLS-1$
		attachmentData.set("2", charset); //$NON-NLS-1$

		return filename;
	}

	/**
	 * Splits a content type header into its media type (stored under the <code>null</code> key)
	 * and its <code>name=value</code> parameters.
	 */
	private static Map<String, String> readContentType(String contentTypes) {
		// For "text/plain; charset=\"UTF-8\"; name=a.txt" this yields {null: "text/plain",
		// charset: "UTF-8", name: "a.txt"}. A later duplicate name overwrites an earlier one, and
		// contentTypes must not be null.
		Map<String, String> result = new HashMap<>();

		int paramIndex = contentTypes.indexOf(';');
		String mainType;
		if (paramIndex != -1) {
			// The media type is kept as written, with no trimming and no case folding.
			mainType = contentTypes.substring(0, paramIndex);
		} else {
			mainType = contentTypes;
		}
		result.put(null, mainType);
		if (paramIndex == -1) {
			return result;
		}
		int contentIndex = paramIndex + 1;
		while (contentIndex < contentTypes.length()) {

			for (; contentIndex < contentTypes.length(); contentIndex++) {
				char c = contentTypes.charAt(contentIndex);
				if (!Character.isWhitespace(c)) {
					break;
				}
			}
			// Trailing whitespace after a ';' ends parsing.
			if (contentIndex >= contentTypes.length()) {
				break;
			}

			int nameBegin = contentIndex;
			for (; contentIndex < contentTypes.length(); contentIndex++) {
				char c = contentTypes.charAt(contentIndex);
				if (c == '=') {
					break;
				}
			}
			// A parameter with no '=' ends parsing, so it and anything after it are dropped.
			if (contentIndex >= contentTypes.length()) {
				break;
			}
			// Names are not trimmed, so whitespace before '=' stays in the key.
			int nameEnd = contentIndex;
			contentIndex++;

			char delimiter = ';';
			int valueBegin = contentIndex;
			// A quoted value runs to the closing quote. An unquoted value runs to the next ';' and
			// keeps any trailing whitespace.
			if (valueBegin < contentTypes.length() && contentTypes.charAt(valueBegin) == '"') {
				delimiter = '"';
				valueBegin++;
			}

			int valueEnd = valueBegin;
			for (; valueEnd < contentTypes.length(); valueEnd++) {
				if (contentTypes.charAt(valueEnd) == delimiter) {
					break;
				}
			}
			String name = contentTypes.substring(nameBegin, nameEnd);
			String value = contentTypes.substring(valueBegin, valueEnd);
			result.put(name, value);
			contentIndex = valueEnd;

			// Skips past a closing quote and any text after it, up to the next parameter.
			for (; contentIndex < contentTypes.length(); contentIndex++) {
				if (contentTypes.charAt(contentIndex) == ';') {
					break;
				}
			}
			if (contentIndex < contentTypes.length()) {
				contentIndex++;
			}
		}
		return result;
	}

	/**
	 * Returns the URL for the given configuration and report id.
	 *
	 * @param configuration
	 *            the configuration
	 * @param reportID
	 *            the report ID
	 * @return the URL
	 */
	public String getReportURL(BugzillaConfiguration configuration, String reportID) {
		return configuration.getBaseURL() + "show_bug.cgi?id=" + reportID.trim(); //$NON-NLS-1$
	}

	/**
	 * Returns the attachment URL for the given configuration and attachment id.
	 *
	 * @param configuration
	 *            the configuration
	 * @param attachmentID
	 *            the attachment ID
	 * @return the URL
	 */
	public String getAttachmentURL(BugzillaConfiguration configuration, String attachmentID) {
		// The id is appended as given; callers trim it first.
		return configuration.getBaseURL() + "attachment.cgi?id=" + attachmentID; //$NON-NLS-1$
	}

	/**
	 * Returns the query data for the given URL.
	 *
	 * @param monitor
	 *            the progress monitor
	 * @param configuration
	 *            the configuration
	 * @param url
	 *            the query URL
	 * @return the query data
	 * @throws BugzillaException
	 *             on error getting the data
	 */
	public QueryData getQueryData(IProgressMonitor monitor, BugzillaConfiguration configuration, QueryURL url)
			throws BugzillaException {
		QueryHandler handler = new QueryHandler();

		// Named queries need a login cookie, so this fails with code 105 before any request is
		// made.
		if (url.isNamedQuery() && configuration.getLoginCookie() == null) {
			throw new BugzillaException(105,
					Messages.BugzillaOperations_PLEASE_LOG_IN);
		}

		HTTPConnection connection = new HTTPConnection(configuration);
		String xml = connection.getString(monitor, url.getUrl(configuration));
		Parser parser = new Parser(false, false);
		// The report id is null because a query result spans many reports.
		parser.parse(null, xml, handler);
		return handler.getQueryData();
	}
}
