/*
 * Flags a deliver when a checked file carries a Java problem marker for a non-externalized string
 * literal. run starts a fresh list, passes control to the inherited run, and then reports all
 * flagged files together as one problem whose problem object is that list. getProblem reads only
 * the markers on the given file. It returns null both when the file is clean and when it is
 * flagged, so flagged files show up only through that combined problem.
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

public class ProhibitNonexternalizedStringsAdvisor extends AbstractFileAdvisor {

    public static final String ID_PROHIBIT_NONEXTERNALIZED_STRINGS_PROBLEM = "com.ibm.team.process.definitions.prohibitNonexternalizedStringsProblem"; ////$NON-NLS-1$
    public static final String ID_PROHIBIT_NONEXTERNALIZED_STRINGS = "com.ibm.team.process.deliver.prohibitNonexternalizedStrings";//$NON-NLS-1$
    
    /**
     * Files with at least one matching marker in the current run. Files are not de-duplicated
     * here, so a file passed in twice would be listed twice.
     */
    private List fFilesWithNonexternalizedStrings;

    public ProhibitNonexternalizedStringsAdvisor() {
    }
    
    public void run(AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector,
            IProgressMonitor monitor) throws TeamRepositoryException {  
        // The list is reset for each run, so files from an earlier deliver are not reported again.
        fFilesWithNonexternalizedStrings = new ArrayList();
        super.run(operation, advisorConfiguration, collector, monitor);
        // No problem is added when no file matched.
        if (fFilesWithNonexternalizedStrings.size() > 0) {
            IAdvisorInfo problem = collector.createProblemInfo(Messages.ProhibitNonexternalizedStringsAdvisor_0,Messages.ProhibitNonexternalizedStringsAdvisor_1,ID_PROHIBIT_NONEXTERNALIZED_STRINGS_PROBLEM);
            problem.setProblemObject(fFilesWithNonexternalizedStrings);
            collector.addInfo(problem);
        }
    }
    
    protected IReportInfo getProblem(IFile file, IAdvisorInfoCollector collector,
            IProgressMonitor monitor) {
        // Each file counts as one unit of work. The finally block calls done on every path out,
        // including the early return and the exception case.
        monitor.beginTask(Messages.ProhibitNonexternalizedStringsAdvisor_2, 1);
        try {
            // includeSubtypes false matches only this exact marker type. On a file, DEPTH_INFINITE
            // reaches nothing beyond the file itself.
            IMarker[] markers = file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_INFINITE);
            for (int i = 0; i < markers.length; i++) {
                IMarker marker = markers[i];
                // A marker with no ID attribute reads as -1.
                int id = marker.getAttribute(IJavaModelMarker.ID, -1);
                if (id == IProblem.NonExternalizedStringLiteral) {
                    // the Java problem marker id is used to set the "id" attribute
                    fFilesWithNonexternalizedStrings.add(file);
                    // One match is enough: the file is added once for this call and scanning
                    // stops.
                    return null;
                }
            }
        } catch (CoreException e) {
            // The file's full path is bound into the message, so the report names the file whose
            // markers could not be read. The exception becomes an info and does not propagate.
            return collector.createExceptionInfo(NLS.bind(Messages.ProhibitNonexternalizedStringsAdvisor_3, file.getFullPath().toString()), e);
        } finally {
            monitor.done();
        }
        return null;
    }
        
    protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
    }

}
