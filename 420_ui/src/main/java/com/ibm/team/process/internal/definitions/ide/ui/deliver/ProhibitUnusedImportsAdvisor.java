/*
 * run creates a fresh list, passes control to the inherited run, and afterwards posts one problem
 * that carries the list as its problem object. The resolution delegate in this package casts that
 * object to a List of IFile, so only files may be added to it. getProblem looks only at the
 * markers of the file it is given. It returns null both for clean files and for flagged ones, and
 * reports only a marker-read failure directly.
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
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class checks all files comprising the changes to ensure that there are no occurrences
 * of the Eclipse Java unused import error.  Any Java file containing an unused import error
 * is collected and reported in a single problem description.
 */
public class ProhibitUnusedImportsAdvisor extends AbstractFileAdvisor {

	public static final String ID_PROHIBIT_UNUSED_IMPORT_PROBLEM = "com.ibm.team.process.definitions.prohibitUnusedImportProblem"; ////$NON-NLS-1$
	public static final String ID_PROHIBIT_UNUSED_IMPORTS = "com.ibm.team.process.deliver.prohibitUnusedImports";//$NON-NLS-1$
	    
    /**
     * Files found with an unused-import marker in the current run. A file passed in twice would be
     * added twice.
     */
    private List fFilesWithUnusedImports;

    public ProhibitUnusedImportsAdvisor() {
    }
    
    public void run(AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector,
            IProgressMonitor monitor) throws TeamRepositoryException {  
        // The list is recreated per run, so files from an earlier operation are never reported
        // again.
        fFilesWithUnusedImports = new ArrayList();
        super.run(operation, advisorConfiguration, collector, monitor);
        // The problem is added only when at least one file matched.
        if (fFilesWithUnusedImports.size() > 0) {
            IAdvisorInfo problem = collector.createProblemInfo(Messages.ProhibitUnusedImportsAdvisor_0,Messages.ProhibitUnusedImportsAdvisor_1, ID_PROHIBIT_UNUSED_IMPORT_PROBLEM);
            problem.setProblemObject(fFilesWithUnusedImports);
            collector.addInfo(problem);
        }
    }
    
    protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector,
            IProgressMonitor monitor) {
        // One unit of work per file. The finally block guarantees done on the early return and on
        // failure.
        monitor.beginTask(Messages.ProhibitUnusedImportsAdvisor_2, 1);
        try {
            // With includeSubtypes false only the exact Java model problem marker type matches.
            // For a file, DEPTH_INFINITE adds no further resources.
            IMarker[] markers = file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_INFINITE);
            for (int i = 0; i < markers.length; i++) {
                IMarker marker = markers[i];
                // The ID attribute holds the JDT IProblem id, and a marker without one reads as
                // -1.
                int id = marker.getAttribute(IJavaModelMarker.ID, -1);
                if (id == IProblem.UnusedImport) {
                    fFilesWithUnusedImports.add(file);
                    // Scanning stops at the first unused import, so each call adds the file at
                    // most once.
                    return null;
                }
            }
        } catch (CoreException e) {
            // The failing file's path is bound into the message, and the CoreException is turned
            // into an exception info instead of escaping.
            return collector.createExceptionInfo(NLS.bind(Messages.ProhibitUnusedImportsAdvisor_3, file.getFullPath().toString()), e);
        } finally {
            monitor.done();
        }
        return null;
    }
        
    protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
    }

}
