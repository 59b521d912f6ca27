package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.common.internal.util.StreamSearchUtil;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This advise checks files for required content.
 */
public class RequiredContentAdvisor extends AbstractFileAdvisor {

	private static final String TAG_REQUIRED_TEXT = "requiredText"; //$NON-NLS-1$

	private static final String TAG_INSERT_TEXT = "insertText"; //$NON-NLS-1$

	private static final String ATTR_TEXT = "text"; //$NON-NLS-1$

	private static final String TAG_FILE_PATTERN = "filePattern"; //$NON-NLS-1$

	private static final String ATTR_PATTERN = "pattern"; //$NON-NLS-1$

	public static final String DATA_ATTR_REQUIRED_CONTENT = "requiredContent"; //$NON-NLS-1$

	public static final String DATA_ATTR_INSERT_TEXT = "insertText"; //$NON-NLS-1$

	public static final String ID_REQUIRED_CONTENT_PROBLEM = "com.ibm.team.process.internal.definitions.requiredContentProblem"; //$NON-NLS-1$

	public static final String ID_REQUIRED_CONTENT = "com.ibm.team.process.deliver.requiredContent"; //$NON-NLS-1$

	/**
	 * Keeps all files that do not have the required content.
	 * The run() method sets this field to an empty list and the
	 * run() method of the base class fills the list.
	 * 
	 * @see #getProblem(IFile, IAdvisorInfoCollector, IProgressMonitor)
	 */
	private List fFilesMissingContent;

	/**
	 * A regex pattern that is used to find out, whether a file has to be checked for missing content
	 * @see #getProblem(IFile, IAdvisorInfoCollector, IProgressMonitor)
	 */
	private String fFilePattern;

	/**
	 * The required text that a matching file has to contain
	 * @see #getProblem(IFile, IAdvisorInfoCollector, IProgressMonitor)
	 */
	private String fRequiredText;

	/**
	 * The text that is inserted into a file having missing content
	 */
	private String fInsertText;

	@Override
	protected void initialize(IProcessConfigurationElement advisorConfig) {
		super.initialize(advisorConfig);
		IProcessConfigurationElement[] children = advisorConfig.getChildren();
		// A later child with the same tag overwrites an earlier one, and an absent tag leaves its
		// field null, which turns the check off in getProblem.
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
	}

	public String getFilePattern() {
		return fFilePattern;
	}

	public String getRequiredText() {
		return fRequiredText;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.common.advice.IAdvisor#run(com.ibm.team.process.common.advice.AdvisableOperation, com.ibm.team.process.common.IProcessConfigurationElement, com.ibm.team.process.common.advice.IAdvisorInfoCollector, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		
		//reset the list of missing content files
		fFilesMissingContent = new ArrayList();
		
		//execute the loop of advice
		super.run(operation, advisorConfiguration, collector, monitor);

		//now see if we had any files without the specified content
		if (fFilesMissingContent.size() > 0) {
			//get and initialize the return object
			IAdvisorInfo problem = collector.createProblemInfo(Messages.RequiredContentAdvisor_0, Messages.RequiredContentAdvisor_1, ID_REQUIRED_CONTENT_PROBLEM);
			// One problem covers every flagged file: the data carries the insert text and the
			// problem object the whole list.
			problem.setData(fInsertText);
			problem.setProblemObject(fFilesMissingContent);
			collector.addInfo(problem);
		}
	}

	@Override
	protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector, IProgressMonitor monitor) {
		// The pattern is matched against the workspace-relative full path with String.matches, so
		// it must match the whole path, e.g. ".*\\.java" matches "/proj/src/A.java" but "\\.java"
		// does not.
		IPath path = file.getFullPath();
		// 101 units: 1 for fetching the file size and 100 for the content search.
		final SubMonitor mon = SubMonitor.convert(monitor, 101);
		// Only check files that match the file pattern of this advice
		if (fRequiredText != null && fFilePattern != null && path.toString().matches(fFilePattern)) {
			try {
				// Decoding with the file's own charset lets the required text be compared as
				// characters rather than bytes.
				Reader contents = new InputStreamReader(file.getContents(), file.getCharset());
				// Length in bytes from the file store, handed to the search together with the
				// stream.
				long size = findSizeFor(file, mon.newChild(1));
				mon.beginTask(Messages.RequiredContentAdvisor_4, 100);
				if (! StreamSearchUtil.streamContains(contents, size, fRequiredText, mon.newChild(100))) { 
					// Files are only collected here; run() reports them together after the base
					// loop has visited every file.
					fFilesMissingContent.add(file);
				}
			} catch (CoreException e) {				
				// A read failure is reported as an exception info for this file and does not count
				// as missing content.
				return collector.createExceptionInfo(NLS.bind(Messages.RequiredContentAdvisor_3, file.getFullPath().toString()), e);
			} catch (IOException e) {
				return collector.createExceptionInfo(NLS.bind(Messages.RequiredContentAdvisor_3, file.getFullPath().toString()), e);
			}
		}
		mon.done();
		// Null means no per-file report; missing content is reported only from run().
		return null;
	}

	/**
	 * Determine the size of the file in bytes
	 */
	private long findSizeFor(IFile file, IProgressMonitor progress) throws CoreException {
		IFileStore store = EFS.getStore(file.getLocationURI());
		return store.fetchInfo(EFS.NONE, progress).getLength();
	}

	@Override
	protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
		// Puts both texts into the problem data next to the list of flagged files.
		dataElement.setAttribute(DATA_ATTR_REQUIRED_CONTENT, fRequiredText);
		dataElement.setAttribute(DATA_ATTR_INSERT_TEXT, fInsertText);
	}
}
