package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * A workbench-part-site-specific job runner.
 * 
 */
public class PartSiteJobRunner extends JobRunner {

	/**
	 * May be null when the site does not adapt to the progress service. schedule then falls back
	 * to the plain runner.
	 */
	private IWorkbenchSiteProgressService service;
	/**
	 * The empty string means no explicit name was given, so the default from computeName is used.
	 */
	private String explicitName = ""; //$NON-NLS-1$
	private final IWorkbenchPartSite site;
	
	/**
	 * Create a part site job runner.
	 * 
	 * @param site
	 *            the site
	 * @param userInitiated
	 *            if definitively user-initiated.
	 */
	public PartSiteJobRunner(IWorkbenchPartSite site, boolean userInitiated) {
		super(computeName(site), userInitiated);
		this.site = site;
		this.service = (IWorkbenchSiteProgressService) site
				.getAdapter(IWorkbenchSiteProgressService.class);
	}

	/**
	 * called before scheduling, this gives us a chance to update the name
	 */
	protected void updateName() {
		// Recomputed at each schedule so the default follows the part's current name.
		if (explicitName.equals("")) { //$NON-NLS-1$
			// no provided name, use the default
			setJobName(computeName(this.site));
		} else {
			setJobName(explicitName);
		}
	}

	@Override
	protected Shell getParentShell() {
		return this.site.getShell();
	}

	/**
	 * Users can provide a name that is more specific than the default name at
	 * any time.
	 * 
	 * @param name
	 *            name to set
	 */
	public void setName(String name) {
		// Remembered so later updateName calls keep it instead of reverting to the default.
		this.explicitName = name;
		super.setName(name);
	}

	/**
	 * get a sensible default name for the job
	 * 
	 * @param site
	 *            site to use
	 * @return a sensible default name
	 */
	private static String computeName(final IWorkbenchPartSite site) {
		// The registered name is the fallback when the page holds no reference for the part.
		String mostSpecificName = site.getRegisteredName();
		IWorkbenchPartReference wpr = getPartReference(site);
		if (wpr != null) {
			mostSpecificName = wpr.getPartName();
		}

		String result = ""; //$NON-NLS-1$

		// The message depends on the site kind: view, editor or other.
		if (site instanceof IViewSite) {
			result = NLS.bind(Messages.PartSiteJobRunner_3, mostSpecificName);
		} else if (site instanceof IEditorSite) {
			result = NLS.bind(Messages.PartSiteJobRunner_4, mostSpecificName);
		} else {
			result = NLS.bind(Messages.PartSiteJobRunner_5, mostSpecificName);
		}
		return result;
	}

	/**
	 * get a part reference from a site
	 * 
	 * @param site
	 *            the site to use
	 * @return the part reference, if there is one
	 */
	private static IWorkbenchPartReference getPartReference(
			final IWorkbenchPartSite site) {
		// Can return null, which computeName handles.
		return site.getPage().getReference(site.getPart());
	}

	/**
	 * schedule using the progress service, if it is available
	 */
	protected void schedule(Job theJob) {
		// The name must be current before the job is handed over.
		updateName();
		if (this.service != null) {
			// The site's progress service ties the job's progress to this part.
			this.service.schedule(theJob);
		} else {
			super.schedule(theJob);
		}
	}
}
