/*
 * Flags a deliver when a project that owns a checked file has error-severity problem markers
 * anywhere in its resource tree. run creates two fresh lists, passes control to the inherited run,
 * and then turns the collected error projects into a single problem whose problem object is that
 * list. getProblem works per project rather than per file, so many files from one project cost
 * only one marker search. A failed marker lookup is returned as an exception info instead of being
 * thrown.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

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

public class ProhibitCompilationErrorsAdvisor extends AbstractFileAdvisor {

    public static final String DATA_TAG_PROJECT = "project"; //$NON-NLS-1$
    public static final String DATA_ATTR_PROJECT_NAME = "name"; //$NON-NLS-1$
    
    public static final String ID_PROHIBIT_COMPILATION_ERRORS_PROBLEM = "com.ibm.team.process.deliver.prohibitCompilationErrorsProblem"; ////$NON-NLS-1$
    public static final String ID_PROHIBIT_COMPILATION_ERRORS = "com.ibm.team.process.deliver.prohibitCompilationErrors";//$NON-NLS-1$
    
    /**
     * Projects already scanned during the current run, compared by equals, so each project is
     * searched for markers at most once.
     */
    private List fCheckedProjects;
    /**
     * Projects with at least one error marker; a project appears at most once because it is
     * scanned only the first time it is seen.
     */
    private List fErrorProjects;

    public ProhibitCompilationErrorsAdvisor() {
    }
    
    public void run(AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector,
            IProgressMonitor monitor) throws TeamRepositoryException {  
        // Both lists are recreated on every run, so projects from an earlier operation never carry
        // over into this report.
        fCheckedProjects = new ArrayList();
        fErrorProjects = new ArrayList();
        super.run(operation, advisorConfiguration, collector, monitor);
        // One problem covers every failing project, and none is added when the list is empty.
        if (fErrorProjects.size() > 0) {
            IAdvisorInfo problem = collector.createProblemInfo(Messages.ProhibitCompilationErrorsAdvisor_0,Messages.ProhibitCompilationErrorsAdvisor_1,ID_PROHIBIT_COMPILATION_ERRORS_PROBLEM);
            problem.setProblemObject(fErrorProjects);
            collector.addInfo(problem);
        }
    }
    
    protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector,
            IProgressMonitor monitor) {
        IProject project = file.getProject();
        // The second and later files of a scanned project return null even if that project has
        // errors, because its error is already recorded once in fErrorProjects.
        if (!fCheckedProjects.contains(project)) {
            // The project is recorded before the search, so a project whose search throws is not
            // retried for its later files.
            fCheckedProjects.add(project);
            try {
                // includeSubtypes true also matches subtypes of PROBLEM, such as Java problem
                // markers, and DEPTH_INFINITE covers every resource in the project, not just the
                // delivered file.
                IMarker[] markers = project.findMarkers(IMarker.PROBLEM,true,IResource.DEPTH_INFINITE);
                for (int i = 0; i < markers.length; i++) {
                    // A marker without a severity reads as 0 (SEVERITY_INFO) and does not count.
                    // Warnings (SEVERITY_WARNING, 1) are ignored as well.
                    if (markers[i].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
                        fErrorProjects.add(project);
                        // The first error is enough to flag the project, so the search stops here.
                        return null;
                    }
                }
            } catch (CoreException e) {
                return collector.createExceptionInfo(Messages.ProhibitCompilationErrorsAdvisor_2, e);
            }  
        }
        return null;
    }
        
    protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
    }

}
