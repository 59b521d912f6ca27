/*
 * Reports, for one advisor run, the checked files whose Java model problem markers include the
 * nonexternalized-string problem. run creates the list before the inherited file walk calls
 * getProblem for each file, then adds a single problem whose problem object is that file list, and
 * only when the list is non-empty, which the externalize-strings resolution reads back.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import com.ibm.team.filesystem.ide.ui.process.AbstractFileAdvisor;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An advisor that requires files not to contain any unexternalized strings.
 */
public class ProhibitNonexternalizedStringsAdvisor extends AbstractFileAdvisor {
	public static final String ID_PROHIBIT_NONEXTERNALIZED_STRINGS_PROBLEM = "com.ibm.team.process.definitions.prohibitNonexternalizedStringsProblem"; //$NON-NLS-1$
	public static final String ID_PROHIBIT_NONEXTERNALIZED_STRINGS = "com.ibm.team.process.deliver.prohibitNonexternalizedStrings"; //$NON-NLS-1$
	
	private List fFilesWithNonexternalizedStrings;
	
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		fFilesWithNonexternalizedStrings = new ArrayList();
		super.run(operation, advisorConfiguration, collector, monitor);
		if (fFilesWithNonexternalizedStrings.size() > 0) {
			IAdvisorInfo problem = collector.createProblemInfo(
					Messages.ProhibitNonexternalizedStringsAdvisor_0,
					Messages.ProhibitNonexternalizedStringsAdvisor_1,
					ID_PROHIBIT_NONEXTERNALIZED_STRINGS_PROBLEM);
			problem.setProblemObject(fFilesWithNonexternalizedStrings);
			collector.addInfo(problem);
		}
	}
	
	protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector, IProgressMonitor monitor) {
		// One unit of work per file; done sits in the finally block, so the monitor is closed on a
		// match, no match and failure alike.
		monitor.beginTask(Messages.ProhibitNonexternalizedStringsAdvisor_2, 1);
		try {
			// The non-externalized string literal problem ID is 536871173
			IMarker[] markers = file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_INFINITE);
			for (int i = 0;  i < markers.length;  ++i) {
				IMarker marker = markers[i];
				// Markers lacking the ID attribute read as -1 and never match; the break stops at
				// the first match so one scan adds the file once.
				int problemId = marker.getAttribute(IJavaModelMarker.ID, -1);
				if (problemId == 536871173) {
					fFilesWithNonexternalizedStrings.add(file);
					break;
				}
			}
		} catch (CoreException e) {
			// A lookup failure becomes an exception info naming the file's full workspace path,
			// and the file is not listed.
			return collector.createExceptionInfo(NLS.bind(Messages.ProhibitNonexternalizedStringsAdvisor_3, file.getFullPath().toString()), e);
		} finally {
			monitor.done();
		}
		return null;
	}
	
	protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
	}
}
