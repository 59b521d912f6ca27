/*
 * Finds files carrying the Java compiler's unused-import problem and reports them together. run
 * recreates fFilesWithUnusedImports, lets the inherited run proceed, and then files one problem
 * whose problem object is that list; only getProblem adds to the list. The detail provider and
 * resolution delegate in this package read that problem object back as a List of IFile.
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
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProhibitUnusedImportsAdvisor extends AbstractFileAdvisor {

    public static final String ID_PROHIBIT_UNUSED_IMPORT_PROBLEM = "com.ibm.team.process.definitions.prohibitUnusedImportProblem"; //$NON-NLS-1$
    public static final String ID_PROHIBIT_UNUSED_IMPORTS = "com.ibm.team.process.deliver.prohibitUnusedImports"; //$NON-NLS-1$

    /**
     * Files found during the current run; recreated at the start of each run, so entries never
     * carry over between runs.
     */
    private List fFilesWithUnusedImports;

    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
        fFilesWithUnusedImports = new ArrayList();
        super.run(operation, advisorConfiguration, collector, monitor);
        // An empty list produces no report at all; otherwise exactly one problem covers every
        // collected file.
        if (fFilesWithUnusedImports.size() > 0) {
            IAdvisorInfo problem = collector.createProblemInfo(Messages.ProhibitUnusedImportsAdvisor_0, Messages.ProhibitUnusedImportsAdvisor_1, ID_PROHIBIT_UNUSED_IMPORT_PROBLEM);
            problem.setProblemObject((Object) fFilesWithUnusedImports);
            collector.addInfo(problem);
        }
    }

    protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector, IProgressMonitor monitor) {
        monitor.beginTask(Messages.ProhibitUnusedImportsAdvisor_2, 1);
        try {
            // Subtypes are excluded, so only markers of exactly the Java model problem type count,
            // searched at infinite depth under the file.
            IMarker[] markers = file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_INFINITE);
            for (int i = 0; i < markers.length; i++) {
                IMarker marker = markers[i];
                // A marker without an ID attribute reads as -1 and so never matches.
                int id = marker.getAttribute(IJavaModelMarker.ID, -1);
                if (id == IProblem.UnusedImport) {
                    // we found a file with an unused import...note that and stop
                    // looking
                    fFilesWithUnusedImports.add(file);
                    // Returning null gives the file no report of its own, since it is listed
                    // through the shared problem instead; returning at the first match keeps it
                    // from being added twice.
                    return null;
                }
            }
        } catch (CoreException e) {
            // A marker lookup failure becomes an exception report naming the file's full workspace
            // path, and the file is not listed.
            return collector.createExceptionInfo(NLS.bind(Messages.ProhibitUnusedImportsAdvisor_3, file.getFullPath().toString()), e);
        } finally {
            monitor.done();
        }
        return null;
    }

@Override
protected void appendToProblemData(Element dataElement, Object custom,
        Document doc) {
      // no implementation needed
}

}
