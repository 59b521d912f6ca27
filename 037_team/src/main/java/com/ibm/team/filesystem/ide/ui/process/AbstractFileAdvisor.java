/*
 * Turns the general shareable advisor into a file-level check. getShareableProblem passes on only
 * shareables that adapt to an existing workspace IFile backed by a file item versionable. It calls
 * the repository-aware getProblem, which by default drops the repository, context and component
 * and calls the abstract file-only form. Subclasses implement the file-only form, or override the
 * overload when they need that context.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.process.AbstractShareableAdvisor;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractFileAdvisor extends AbstractShareableAdvisor {
    
    protected abstract IReportInfo getProblem(IFile file, IAdvisorInfoCollector infoCollector, IProgressMonitor monitor);

    /**
     * The source workspace arrives here as ctx; the default ignores the repository, context,
     * component and versionable.
     */
    protected IReportInfo getProblem(ITeamRepository repo, IContextHandle ctx, IComponentHandle comp, IFileItemHandle versionable, IFile file, IAdvisorInfoCollector infoCollector, IProgressMonitor monitor) {
        return getProblem(file, infoCollector, monitor);
    }
    
    /**
     * The monitor gets 5 ticks and only one goes to the check; null means no problem, which is
     * also the result for folders, non-file versionables and files missing on disk.
     */
    protected IReportInfo getShareableProblem(IShareable shareable, IVersionableHandle versionable, ITeamRepository teamRepository, IWorkspace sourceWorkspace, IComponentHandle componentHandle, IAdvisorInfoCollector advisorInfoCollector, SubMonitor monitor) throws FileSystemException {
        monitor.beginTask(NLS.bind(Messages.AbstractFileAdvisor_PROCESSING_FILE, shareable.getLocalPath().toString()), 5);
        IResource resource = (IResource) shareable.getAdapter(IResource.class);
        if (resource instanceof IFile && versionable instanceof IFileItemHandle) {
            IFile file = (IFile)resource;
            if (file.exists()) {
                return getProblem(teamRepository, sourceWorkspace, componentHandle, (IFileItemHandle)versionable, file, advisorInfoCollector, monitor.newChild(1));
            }
        }
        return null;
    }

}
