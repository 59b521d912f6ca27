/*
 * Reports, for one advisor run, the projects of the checked files that carry any error-severity
 * problem marker. run resets two lists, lets the inherited file walk call getProblem, and
 * afterwards adds one problem whose problem object is the error-project list, under the ID the
 * detail provider factory matches. Each project is scanned once per run, however many of its files
 * are checked.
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
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An advisor that requires the projects of the files to have no compilation errors.
 */
public class ProhibitCompilationErrorsAdvisor extends AbstractFileAdvisor {
	public static final String DATA_TAG_PROJECT = "project"; //$NON-NLS-1$
	public static final String DATA_ATTR_PROJECT_NAME = "name"; //$NON-NLS-1$
	public static final String ID_PROHIBIT_COMPILATION_ERRORS_PROBLEM = "com.ibm.team.process.deliver.prohibitCompilationErrorsProblem"; //$NON-NLS-1$
	public static final String ID_PROHIBIT_COMPILATION_ERRORS = "com.ibm.team.process.deliver.prohibitCompilationErrors"; //$NON-NLS-1$
	
	/**
	 * Projects already scanned in this run, compared with equals by contains, so a second file
	 * from the same project skips the marker search and an error project is listed only once.
	 */
	private List fCheckedProjects;
	private List fErrorProjects;
	
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		// Fresh lists per run keep earlier operations out of this report; getProblem depends on
		// them existing.
		fCheckedProjects = new ArrayList();
		fErrorProjects = new ArrayList();
		super.run(operation, advisorConfiguration, collector, monitor);
		if (fErrorProjects.size() > 0) {
			IAdvisorInfo problem = collector.createProblemInfo(Messages.ProhibitCompilationErrorsAdvisor_0, Messages.ProhibitCompilationErrorsAdvisor_1, ID_PROHIBIT_COMPILATION_ERRORS_PROBLEM);
			problem.setProblemObject(fErrorProjects);
			collector.addInfo(problem);
		}
	}
	
	protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector, IProgressMonitor monitor) {
		
		// check if the project has already been reviewed
		IProject project = file.getProject();
		if (fCheckedProjects.contains(project)) {
			return null;
		}
		fCheckedProjects.add(project);
		
		// look for error markers on the project
		try {
			// Problem markers including subtypes over the whole project tree, so Java compiler
			// markers count as well.
			IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			for (int i = 0;  i < markers.length;  ++i) {
				IMarker marker = markers[i];
				// A marker without a severity attribute reads as 0 and is not an error; the first
				// error is enough, hence the break.
				int severity = marker.getAttribute(IMarker.SEVERITY, 0);
				if (severity == IMarker.SEVERITY_ERROR) {
					fErrorProjects.add(project);
					break;
				}
			}
		} catch (CoreException ex) {
			// On lookup failure the project stays marked as checked but is not listed as failing,
			// and an exception info is returned for this file.
			return collector.createExceptionInfo(Messages.ProhibitCompilationErrorsAdvisor_2, ex);
		}
		return null;
	}
	
	protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
	}
}
