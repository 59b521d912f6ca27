/*
 * Names and schedules background jobs for a workbench part site. The constructor builds a label
 * from the site's kind and part name, looks up the site's progress service and keeps the part
 * reference. Each schedule call first refreshes the job name, from the live part or from a name
 * given through setName, then hands the job to the site's progress service, or to the superclass
 * when the site offers none. getParentShell also goes through the part reference and falls back to
 * the window shell.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class PartSiteJobRunner extends JobRunner {

    /**
     * Null when the site does not adapt to a progress service; schedule checks for this and falls
     * back to the superclass.
     */
    private IWorkbenchSiteProgressService service;

    private IWorkbenchPartReference wpr;

    /**
     * Empty means no explicit name, so updateName recomputes the name from the site. After setName
     * with a non-empty value, that value wins; setName("") goes back to the computed name.
     */
    private String explicitName = "";
    
    public PartSiteJobRunner(IWorkbenchPartSite site, boolean isUser) {
        super(computeName(site), isUser);
        service = (IWorkbenchSiteProgressService)site.getAdapter(IWorkbenchSiteProgressService.class);
        wpr = getPartReference(site);
    }
    
    protected void updateName() {
        // getPart(false) does not create the part, so while it is not instantiated the job name is
        // left unchanged.
        IWorkbenchPart part = wpr.getPart(false);
        if (part != null) {
            if (explicitName.equals("")) {
                setJobName(computeName(part.getSite()));
            } else {
                setJobName(explicitName);
            }
        }
    }
    
    protected Shell getParentShell() {
        IWorkbenchPart part = wpr.getPart(false);
        if (part != null) {
            return part.getSite().getShell();
        } else {
            // When the part is not instantiated, the shell of the page's window is used instead.
            return wpr.getPage().getWorkbenchWindow().getShell();
        }
    }

    public void setName(String name) {
        explicitName = name;
        super.setName(name);
    }
    
    private static String computeName(IWorkbenchPartSite site) {
        // The registered name is only the fallback; the part name from the reference replaces it
        // when a reference exists.
        String mostSpecificName = site.getRegisteredName();
        IWorkbenchPartReference wpr = getPartReference(site);
        if (wpr != null) {
            mostSpecificName = wpr.getPartName();
        }
        String result = "";
        // The kind of site selects which message template wraps the name.
        if (site instanceof IViewSite) {
            result = NLS.bind(Messages.PartSiteJobRunner_3, mostSpecificName);
        } else if (site instanceof IEditorSite) {
            result = NLS.bind(Messages.PartSiteJobRunner_4, mostSpecificName);
        } else {
            result = NLS.bind(Messages.PartSiteJobRunner_5, mostSpecificName);
        }
        return result;
    }

    private static IWorkbenchPartReference getPartReference(IWorkbenchPartSite site) {
        return site.getPage().getReference(site.getPart());
    }

    protected void schedule(Job theJob) {
        // Refreshing first lets the job name follow the part's current name at every scheduling.
        updateName();
        if (service != null) {
            service.schedule(theJob);
        } else {
            super.schedule(theJob);
        }
    }
}
