/*
 * Checks that files whose names match a configured regular expression contain a required piece of
 * text, and reports one problem for all that don't. The run method reads the pattern and texts
 * from the advisor configuration, resets the list of offending files, then delegates to the
 * superclass run. getProblem adds each matching file that lacks the text to that list. After the
 * superclass returns, a non-empty list becomes one problem info whose data lists every file, plus
 * the required and insert texts.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RequiredContentAdvisor extends AbstractVersionableAdvisor {

	private static final String TAG_REQUIRED_TEXT = "requiredText"; //$NON-NLS-1$
	private static final String TAG_INSERT_TEXT = "insertText"; //$NON-NLS-1$
	private static final String ATTR_TEXT = "text"; //$NON-NLS-1$
	private static final String TAG_FILE_PATTERN = "filePattern"; //$NON-NLS-1$
	private static final String ATTR_PATTERN = "pattern"; //$NON-NLS-1$

	public static final String DATA_TAG_FILE = "file"; //$NON-NLS-1$
	public static final String DATA_ATTR_REQUIRED_CONTENT = "requiredContent"; //$NON-NLS-1$
	public static final String DATA_ATTR_INSERT_TEXT = "insertText"; //$NON-NLS-1$

	public static final String ID_REQUIRED_CONTENT_PROBLEM = "com.ibm.team.process.internal.definitions.requiredContentProblem"; //$NON-NLS-1$
	public static final String ID_REQUIRED_CONTENT = "com.ibm.team.process.definitions.server.requiredContent"; //$NON-NLS-1$

	/**
	 * Holds the workspace, component and file of one offending file so that each can later be
	 * written into the problem data.
	 */
	private class FileDescriptor {
		private final IWorkspaceHandle workspace;
		private final IComponentHandle component;
		private final IFileItem file;

		FileDescriptor(IWorkspaceHandle workspace, IComponentHandle component, IFileItem file) {
			this.workspace = workspace;
			this.component = component;
			this.file = file;
		}
	}

	/**
	 * Per-run state: the list and the three configuration values are all set by run and read by
	 * getProblem and appendToProblemData.
	 */
	private List<FileDescriptor> fFilesMissingContent;
	private String fFilePattern;
	private String fRequiredText;
	private String fInsertText;

	public RequiredContentAdvisor() {
		super();
	}

	public void run(AdvisableOperation operation, final IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, final IProgressMonitor monitor)
			throws TeamRepositoryException {
		// If a child element occurs more than once, the last one wins. A missing filePattern or
		// requiredText leaves the field null, and getProblem then records nothing.
		IProcessConfigurationElement[] children = advisorConfiguration.getChildren();
		for (int i = 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			String elementName = child.getName();
			if (elementName.equals(TAG_FILE_PATTERN)) {
				fFilePattern = child.getAttribute(ATTR_PATTERN);
			} else if (elementName.equals(TAG_REQUIRED_TEXT)) {
				fRequiredText = child.getAttribute(ATTR_TEXT);
			} else if (elementName.equals(TAG_INSERT_TEXT)) {
				fInsertText = child.getAttribute(ATTR_TEXT);
			}
		}
		// A fresh list on each run, so files from an earlier run are not reported again.
		fFilesMissingContent = new ArrayList<FileDescriptor>();
		super.run(operation, advisorConfiguration, collector, monitor);
		if (fFilesMissingContent.size() > 0) {
			IAdvisorInfo problem = collector.createProblemInfo(Messages.getClientString("RequiredContentAdvisor.10"), //$NON-NLS-1$
					Messages.getClientString("RequiredContentAdvisor.11"), //$NON-NLS-1$
					ID_REQUIRED_CONTENT_PROBLEM);
			// Data errors are caught here rather than thrown, so the problem itself is still added
			// even when its data could not be attached.
			Exception dataException = null;
			try {
				setProblemData(problem, null, null, null);
			} catch (ParserConfigurationException e) {
				dataException = e;
			} catch (TransformerException e) {
				dataException = e;
			} catch (IOException e) {
				dataException = e;
			}
			collector.addInfo(problem);
			// A data failure is reported as a separate exception info alongside the problem.
			if (dataException != null) {
				IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.getClientString("RequiredContentAdvisor.12"), dataException); //$NON-NLS-1$
				exceptionInfo.setSeverity(2);
				collector.addInfo(exceptionInfo);
			}
		}
	}

	protected IReportInfo getProblem(IWorkspaceHandle sourceWorkspace, IComponentHandle component, IFileItem file, IContentService contentService, IAdvisorInfoCollector collector) {
		// String.matches must match the whole name, so a pattern ".*\\.java" accepts "A.java",
		// while "java" alone would not.
		if (fRequiredText != null && fFilePattern != null && file.getName().matches(fFilePattern))
			try {
				// A matching file is not reported here; it is only collected, and null is returned
				// so that run reports all such files together.
				if (!contentContains(file.getContent(), contentService, fRequiredText)) {
					fFilesMissingContent.add(new FileDescriptor(sourceWorkspace, component, file));
				}
			} catch (TeamRepositoryException e) {
				// A content retrieval failure is returned as an exception info for this file
				// instead of being recorded as missing content.
				return collector.createExceptionInfo(Messages.getClientString("RequiredContentAdvisor.13"), e); //$NON-NLS-1$
			}
		return null;
	}

	private boolean contentContains(IContent content, IContentService contentService, String requiredText) throws TeamRepositoryException {
		// An empty required text is contained in every file.
		if (requiredText.length() == 0) {
			return true;
		}
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			contentService.retrieveContent(content, outputStream);
			// The whole content is read into memory and decoded with the file's own character
			// encoding.
			char[] chars = outputStream.toString(content.getCharacterEncoding()).toCharArray();
			//DEVTIP:  Brute force search for text within content.
			int requiredIndex = 0;
			// Example: searching "abc" in "abab c" matches "ab", fails on the second 'a', steps
			// back so the next try starts at 'b', and then finds no full match.
			for (int i = 0;i < chars.length;i++) {
				char ch = chars[i];
				if (ch == requiredText.charAt(requiredIndex)) {
					requiredIndex++;
				} else {
					// restart the match one character after where the partial match began
					i -= requiredIndex;
					requiredIndex = 0;
				}
				if (requiredIndex == requiredText.length()) {
					return true;
				}
			}
			return false;
		} catch (UnsupportedEncodingException e) {
			return true;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Writes the required and insert texts as attributes, then adds one file child element for
	 * each collected file.
	 */
	protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
		dataElement.setAttribute(DATA_ATTR_REQUIRED_CONTENT, fRequiredText);
		dataElement.setAttribute(DATA_ATTR_INSERT_TEXT, fInsertText);
		for (FileDescriptor fileDescriptor : fFilesMissingContent) {
			Element fileElement = doc.createElement(DATA_TAG_FILE);
			// The item ids are stored as UUID strings so that each file can be located again from
			// the problem data.
			fileElement.setAttribute("workspaceItemId", fileDescriptor.workspace.getItemId().getUuidValue()); //$NON-NLS-1$
			fileElement.setAttribute("componentItemId", fileDescriptor.component.getItemId().getUuidValue()); //$NON-NLS-1$
			fileElement.setAttribute("fileItemId", fileDescriptor.file.getItemId().getUuidValue()); //$NON-NLS-1$
			fileElement.setAttribute("fileName", fileDescriptor.file.getName()); //$NON-NLS-1$
			dataElement.appendChild(fileElement);
		}
	}
}
