/*
 * Checks, during an advisable operation, that each file whose full workspace path matches a
 * configured regular expression contains a configured piece of text. initialize reads the pattern,
 * the required text and the insert text from the advisor configuration. run resets the list of
 * failing files and then calls the superclass run. Afterwards it reports a single problem if
 * getProblem has added any files to that list. getProblem scans each matching file with
 * streamContains and only collects failures, so a per-file report comes back only when a file
 * cannot be read.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Advisor that performs a full content analysis of the files. It requires the files to
 * contain a specific piece of text before the files can be delivered. The advisor records all the
 * failed files in the problem data.
 */
public class RequiredContentAdvisor extends AbstractFileAdvisor {

    /**
     * Element and attribute names read from the advisor configuration in initialize.
     */
    private static final String TAG_REQUIRED_TEXT= "requiredText";//$NON-NLS-1$
    private static final String TAG_INSERT_TEXT = "insertText";//$NON-NLS-1$
    private static final String ATTR_TEXT= "text";//$NON-NLS-1$
    private static final String TAG_FILE_PATTERN= "filePattern";//$NON-NLS-1$
    private static final String ATTR_PATTERN= "pattern";//$NON-NLS-1$
    
    /**
     * Attribute names written onto the problem data element by appendToProblemData.
     */
    public static final String DATA_ATTR_REQUIRED_CONTENT="requiredContent";//$NON-NLS-1$
    public static final String DATA_ATTR_INSERT_TEXT="insertText";//$NON-NLS-1$
    
    public static final String ID_REQUIRED_CONTENT_PROBLEM = "com.ibm.team.process.internal.definitions.requiredContentProblem";//$NON-NLS-1$
    public static final String ID_REQUIRED_CONTENT = "com.ibm.team.process.deliver.requiredContent";//$NON-NLS-1$

    /**
     * Files that failed the check in the current run. A fresh list is created at the start of
     * every run and filled by getProblem, and the list itself becomes the problem object.
     */
    private List fFilesMissingContent;
    private String fFilePattern;
    private String fRequiredText;
    private String fInsertText;

    /**
     * Reads each child of the configuration. A child matching none of the three tag names is
     * ignored, and when a tag appears more than once the last one wins. A missing pattern or
     * required text stays null, which makes getProblem skip every file.
     */
    protected void initialize(IProcessConfigurationElement advisorConfig) {
        super.initialize(advisorConfig);
        IProcessConfigurationElement[] children= advisorConfig.getChildren();
        for (int i=0;i<children.length;i++) {
            IProcessConfigurationElement child= children[i];
            String elementName= child.getName();
            if (elementName.equals(TAG_FILE_PATTERN)) {
                fFilePattern= child.getAttribute(ATTR_PATTERN);
            } else if (elementName.equals(TAG_REQUIRED_TEXT)) {
                fRequiredText= child.getAttribute(ATTR_TEXT);
            } else if (elementName.equals(TAG_INSERT_TEXT)) {
                fInsertText= child.getAttribute(ATTR_TEXT);
            }
        }
    }

    public String getFilePattern() {
        return fFilePattern;
    }
    
    public String getRequiredText() {
        return fRequiredText;
    }
    
    public void run(AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        // Must be reset before the superclass run so that files from an earlier run are not
        // reported again.
        fFilesMissingContent= new ArrayList();
        super.run(operation, advisorConfiguration, collector, monitor);
        // One problem covers all failing files rather than one problem per file.
        if (fFilesMissingContent.size() > 0) {
            IAdvisorInfo problem= collector.createProblemInfo(
                    Messages.RequiredContentAdvisor_0,
                    Messages.RequiredContentAdvisor_1,
                    ID_REQUIRED_CONTENT_PROBLEM);
            problem.setProblemObject(fFilesMissingContent);
            Exception dataException= null;
            // A failure to build the problem data does not suppress the problem: it is still
            // added, followed by a separate exception report with severity 2.
            try {
                setProblemData(problem, null, null, null, null);
            } catch (ParserConfigurationException e) {
                dataException= e;               
            } catch (TransformerException e) {
                dataException= e;
            } catch (IOException e) {
                dataException= e;
            }
            collector.addInfo(problem);
            if (dataException != null) {
                IReportInfo exceptionInfo = collector.createExceptionInfo(Messages.RequiredContentAdvisor_2, dataException);
                exceptionInfo.setSeverity(2);
                collector.addInfo(exceptionInfo);
            }
        }
    }

    /**
     * Returns null for files that pass, fail the content check or are not checked at all; a
     * failing file is only recorded in fFilesMissingContent for run to report. A report is
     * returned only when the contents or charset cannot be read. The pattern must match the whole
     * path string, as String.matches requires; for example, .*\.java matches /proj/src/A.java but
     * .java alone does not.
     */
    protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector, IProgressMonitor monitor) {
        IPath fullPath = file.getFullPath();
        if (fRequiredText != null && fFilePattern != null && fullPath.toString().matches(fFilePattern)) {
            try {
                InputStream contents = file.getContents();
                // streamContains closes the stream itself, in its finally block.
                if (!streamContains(contents, file.getCharset(), fRequiredText, monitor)) {
                    fFilesMissingContent.add(file);
                }
            } catch (CoreException e) {
                return collector.createExceptionInfo(NLS.bind(Messages.RequiredContentAdvisor_3, file.getFullPath().toString()), e);
            } catch (IOException e) {
                return collector.createExceptionInfo(NLS.bind(Messages.RequiredContentAdvisor_3, file.getFullPath().toString()), e);
            }
        }
        return null;
    }

    /**
     * Reads the stream character by character in the given charset, counting how many leading
     * characters of requiredText have been matched in a row. A match advances the count and any
     * other character resets it to zero. The count is checked before each new character is
     * compared, and once more after the loop for text that ends with the stream. Example:
     * requiredText ab over xab gives counts 0, 1, 2 and returns true after the loop. Each
     * character is one unit of work against the 1000-unit task, and cancellation throws
     * OperationCanceledException.
     */
    private boolean streamContains(InputStream stream, String charset, String requiredText, IProgressMonitor monitor) throws IOException {
        try {
            // Empty text counts as present. The finally block still runs, so the stream is closed
            // and the monitor is marked done here too.
            if ( requiredText.length() == 0) {
                return true;
            }
            InputStreamReader reader= new InputStreamReader(stream, charset);
            monitor.beginTask(Messages.RequiredContentAdvisor_4, 1000);
            int requiredIndex = 0;
            for (int ch= reader.read(); ch != -1; ch= reader.read()) {
                if (requiredIndex == requiredText.length()) {
                    return true;
                }
                if (requiredText.charAt(requiredIndex) == (char) ch) {
                    requiredIndex++;
                } else {
                    requiredIndex= 0;
                }
                monitor.worked(1);
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
            }
            // the required text may end exactly at the end of the stream
            return requiredIndex == requiredText.length();
        } finally {
            monitor.done();
            stream.close();
        }
    }

    /**
     * The custom and doc arguments are not used; only the configured texts are written.
     */
    protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
        dataElement.setAttribute(DATA_ATTR_REQUIRED_CONTENT, fRequiredText);
        dataElement.setAttribute(DATA_ATTR_INSERT_TEXT, fInsertText);
    }

}
