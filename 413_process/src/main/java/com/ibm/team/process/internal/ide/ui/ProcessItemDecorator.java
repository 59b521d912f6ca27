/*
 * Lightweight label decorator for team areas: decorate hands each ITeamArea to a
 * DecoratorSafeRunnable, which SafeRunner executes. The runnable resolves the owning project area
 * and the area's development line from the item manager's cache, and fetches complete copies with
 * a blocking Job when a cached copy is missing or incomplete. Team areas with no parent in the
 * hierarchy get the development line label as a suffix, and areas whose members include the
 * logged-in contributor get the theme's my-team-areas color. handleException ignores every
 * failure, so an area that can't be resolved is simply left undecorated.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Decorates team areas: top-level team areas get their development line as
 * suffix, and team areas the logged-in user is a member of are highlighted.
 */
public class ProcessItemDecorator extends LabelProvider implements ILightweightLabelDecorator {
	
	/**
	 * Created on the first color lookup; the colors it creates are all released when dispose
	 * disposes it.
	 */
	private ResourceManager fResourceManager;

	private Color getProcessItemForeground() {
		if (fResourceManager == null) {
			fResourceManager = new LocalResourceManager(JFaceResources.getResources(Display.getDefault()));
		}
		RGB rgb = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getRGB(ProcessIdeUIPlugin.COLOR_MY_TEAM_AREAS_COLOR);
		// Allocates through the resource manager on each call, which ties the Color's lifetime to
		// this decorator rather than to one label.
		return fResourceManager.createColor(rgb);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILightweightLabelDecorator#decorate(java.lang.Object, org.eclipse.jface.viewers.IDecoration)
	 */
	public void decorate(Object element, IDecoration decoration) {
		// Elements other than team areas are left undecorated.
		if (element instanceof ITeamArea) {
			DecoratorSafeRunnable safeRunnable= new DecoratorSafeRunnable((IProcessArea)element, decoration);
			SafeRunner.run(safeRunnable);
		}
	}

	class DecoratorSafeRunnable implements ISafeRunnable {
		/**
		 * Passed to TextProcessor so that brackets and parentheses split the suffix into separate
		 * segments when bidirectional text processing applies.
		 */
		private static final String SEGMENT_SEPARATORS= "[]()"; //$NON-NLS-1$
		
		private final IProcessItem fProcessItem;
		private final IDecoration fDecoration;

		DecoratorSafeRunnable(IProcessItem processItem, IDecoration decoration) {
			fProcessItem = processItem;
			fDecoration = decoration;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.ISafeRunnable#run()
		 */
		public void run() throws Exception {
			if (fProcessItem instanceof ITeamArea) {
		    	decorateTeamArea((ITeamArea)fProcessItem);
			}
		}

		private void decorateTeamArea(ITeamArea teamArea) {
			IProjectAreaHandle projectAreaHandle= teamArea.getProjectArea();

	    	ITeamRepository repo = (ITeamRepository) teamArea.getOrigin();
			// Skips decoration when there is no repository, the user is not logged in, or the
			// repository reports an error state, because any fetch would fail.
			if(repo == null || !repo.loggedIn() || repo.getErrorState() != 0) return;
			
			// Records whether the project area was just fetched, so a hierarchy failure on fresh
			// data is not retried.
			boolean fetched= false;
			IProjectArea projectArea= (IProjectArea) repo.itemManager().getSharedItemIfKnown(projectAreaHandle);
			if (projectArea == null || !projectArea.isComplete()) {
				projectArea= (IProjectArea) fetchItem(projectAreaHandle, repo);
				fetched= true;
			}
			
			if (projectArea == null) {
				return;
			}
			ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
	    	// refetch if the project area is out-of-date
	    	IDevelopmentLineHandle handle;
	    	// A cached project area can hold an old hierarchy that does not yet contain this team
	    	// area; the exception then triggers one refetch. If the data was already fresh, the
	    	// exception is rethrown and SafeRunner passes it to handleException.
	    	try {
	    		handle = hierarchy.getDevelopmentLine(teamArea);
	    	} catch (TeamAreaHierarchyException e) {
	    		if (fetched) {
	    			throw e;
	    		}
	    		projectArea= (IProjectArea) fetchItem(projectAreaHandle, repo);
	    		if (projectArea == null) {
	    			return;
	    		}
	    		hierarchy= projectArea.getTeamAreaHierarchy();
	    		handle= hierarchy.getDevelopmentLine(teamArea);
	    	}
			ITeamAreaHandle parentTeamAreaHandle;
			IDevelopmentLine line;
			// A null handle means the area has no development line: the suffix is skipped, but the
			// member color below is still applied.
			if (handle != null) {
				line= (IDevelopmentLine)repo.itemManager().getSharedItemIfKnown(handle);
				if (line == null || !line.isComplete()) {
					line= (IDevelopmentLine)fetchItem(handle, repo);
				}
				if (line == null) {
					return;
				}
				
				parentTeamAreaHandle= hierarchy.getParent((ITeamAreaHandle)teamArea.getItemHandle());
				
				// Only top-level team areas get the suffix; child areas show no development line.
				if (parentTeamAreaHandle == null) {
					String suffix = NLS.bind(Messages.ProcessItemDecorator_0, new Object[] { line.getLabel() });
					fDecoration.addSuffix(TextProcessor.process(suffix, SEGMENT_SEPARATORS));
				}
			}

	    	// Highlighting depends only on membership, not on whether a development line was
	    	// found.
	    	if (teamArea.hasMember(repo.loggedInContributor())) {
				Color foreground= getProcessItemForeground();
				if (foreground != null) {
					fDecoration.setForegroundColor(foreground);
				}
	    	}
		}

		/**
		 * Every exception, including a rethrown TeamAreaHierarchyException, ends decoration
		 * silently and leaves the label as it is.
		 */
		public void handleException(Throwable exception) {
			// ignore this exception
		}

		/**
		 * Schedules the fetch as a Job and joins it, so the calling thread blocks until it
		 * finishes. Returns null when the item is not found, when another repository error occurs
		 * (that error is logged), or when the join is interrupted.
		 */
		private IItem fetchItem(final IItemHandle handle, final ITeamRepository repository) {
			// A one-element array lets the anonymous job hand its result back to the enclosing
			// method.
			final IItem[] item= new IItem[1];
			Job job= new Job(Messages.ProcessItemDecorator_1) {
				protected IStatus run(IProgressMonitor monitor) {
					try {
						item[0]= repository.itemManager().fetchCompleteItem(handle, 1, monitor);
					} catch (ItemNotFoundException e) {
						// just return null
					} catch (TeamRepositoryException x) {
						ProcessIdeUIPlugin.getDefault().log(x);
					}
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			try {
				job.join();
			} catch (InterruptedException e) {
				// ignore
			}
			return item[0];
		}
	}

    public void dispose() {
		super.dispose();
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager= null;
		}
	}
}
