/*
 * Runs jobs for a workbench part site and names them after that site. A view, an editor or any
 * other site each gets its own name template. A name given through setName overrides the
 * site-derived name. Before each scheduling the name is refreshed, and the job goes through the
 * site's progress service when the site offers one, else through the superclass.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.operations.JobRunner;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * A job runner that stores a part site 
 *
 */
public class PartSiteJobRunner extends JobRunner {
	/**
	 * Stays null when the site does not adapt to the progress service; schedule then falls back to
	 * the superclass.
	 */
	private IWorkbenchSiteProgressService service;
	/**
	 * Empty means no explicit name, so calling setName with an empty string makes the next
	 * schedule revert to the site-derived name.
	 */
	private String explicitName = "";
	private final IWorkbenchPartSite site;
	/**
	 * @param site the site
	 * @param isUser passed on to {@link JobRunner#JobRunner(String, boolean)}
	 */
	public PartSiteJobRunner(IWorkbenchPartSite site, boolean isUser) {
		// computeName is static because it must run before the fields of this instance are
		// assigned.
		super(computeName(site), isUser);
		this.site = site;
		service = (IWorkbenchSiteProgressService) site.getAdapter(IWorkbenchSiteProgressService.class);
	}
	
	/**
	 * Recomputing from the site at each call picks up the part's current name rather than the one
	 * it had at construction.
	 */
	protected void updateName() {
 		if(explicitName.equals(""))
			setJobName(computeName(site));
		else
			setJobName(explicitName);
	}
	
	/** 
	 * @see com.ibm.team.reports.rcp.ui.internal.operations.JobRunner#getParentShell()
	 */
	@Override
	protected Shell getParentShell() {
		return site.getShell();
	}

	/**
	 * @param name the explicit job name
	 */
	@Override
	public void setName(String name) {
		explicitName = name;
		super.setName(name);
	}
	
	private static String computeName(IWorkbenchPartSite site) {
		// The registered name is only a fallback for when the page holds no reference to the
		// site's part.
		String mostSpecificName = site.getRegisteredName();
        IWorkbenchPartReference wpr = getPartReference(site);
        if(wpr != null)
        	mostSpecificName = wpr.getPartName();
        
        String result = "";
        // The site kind only picks the message template; the part name fills it in.
        if(site instanceof IViewSite) {
        	result = NLS.bind(Messages.PartSiteJobRunner_3, mostSpecificName);
        } else if(site instanceof IEditorSite) {
        	result = NLS.bind(Messages.PartSiteJobRunner_4, mostSpecificName);
        } else {
        	result = NLS.bind(Messages.PartSiteJobRunner_5, mostSpecificName);
        }
        
        return result;
	}
	
	private static IWorkbenchPartReference getPartReference(IWorkbenchPartSite site) {
	    return site.getPage().getReference(site.getPart());
	}

	@Override
	protected void schedule(Job theJob) {
		// Runs before scheduling so the job carries the current name.
		updateName();
		if(service != null)
			service.schedule(theJob);
		else
			super.schedule(theJob);
	}
}
