/*
 * Runs a model merge through an SCMMergeContext wrapped in a ModelSynchronizeParticipant.
 * initializeContext creates the participant once and fills its diff tree. execute runs the base
 * merge with mark-as-merged delayed, flushes every queued conflict in one step, and then disposes
 * the participant and the scope manager. A merge failure or a preview request instead opens a
 * compare dialog in a UI job, which takes over disposal. getRemainingShares reports the shares of
 * diffs still carrying remote changes.
 */
package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.team.core.diff.IDiff;
import org.eclipse.team.core.diff.IThreeWayDiff;
import org.eclipse.team.core.diff.provider.DiffTree;
import org.eclipse.team.core.mapping.ISynchronizationContext;
import org.eclipse.team.core.mapping.ISynchronizationScopeManager;
import org.eclipse.team.core.mapping.provider.ResourceDiffTree;
import org.eclipse.team.core.mapping.provider.SynchronizationScopeManager;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;
import org.eclipse.team.ui.synchronize.ISynchronizeParticipant;
import org.eclipse.team.ui.synchronize.ModelMergeOperation;
import org.eclipse.team.ui.synchronize.ModelSynchronizeParticipant;
import org.eclipse.team.ui.synchronize.ParticipantPageCompareEditorInput;
import org.eclipse.ui.progress.WorkbenchJob;

public class SCMModelMergeOperation extends ModelMergeOperation {
	/**
	 * Job family token; belongsTo matches only this exact object.
	 */
	public static final Object MY_FAMILY = new Object();
	
	private ModelSynchronizeParticipant participant;
	/**
	 * Cleared when the preview job takes over disposal, so execute's finally block does not
	 * dispose the participant while the dialog still needs it.
	 */
	private boolean ownsParticipant = true;
	private UpdateDilemmaHandler updateDilemmaHandler;

	/**
	 * The SCM resource mapping context is disposed before the manager itself; a null manager is
	 * ignored.
	 */
	static void dispose(ISynchronizationScopeManager manager) {
		if(manager != null) {
			if(manager instanceof SynchronizationScopeManager) {
				SynchronizationScopeManager ssm = (SynchronizationScopeManager)manager;
				ResourceMappingContext context = ssm.getContext();
				if(context instanceof SCMResourceMappingContext) {
					SCMResourceMappingContext srmc = (SCMResourceMappingContext)context;
					srmc.dispose();
				}
			}	
			manager.dispose();
		}
	}

	protected SCMModelMergeOperation(ISynchronizationScopeManager manager, UpdateDilemmaHandler dilemmaHandler) {
		super(null, manager);
		this.updateDilemmaHandler = dilemmaHandler;
	}
	
	protected void initializeContext(IProgressMonitor monitor) throws CoreException {
		// The participant is created only once, so later calls reuse the populated context.
		if (participant == null) {
			this.participant = ModelSynchronizeParticipant.createParticipant(new SCMMergeContext(getScopeManager(), updateDilemmaHandler), Messages.SCMModelMergeOperation_ParticipantName);
			participant.getContext().refresh(getScope().getTraversals(), 1, monitor);
			try {
				// Waits for jobs in the context's family; an interrupt just stops the wait.
				Job.getJobManager().join(participant.getContext(), monitor);
			} catch (InterruptedException e) {
				// continue
			}
		}
	}
	
	protected ISynchronizationContext getContext() {
		if(participant != null) {
			return participant.getContext();
		}
		return null;
	}
	
	protected void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			SubMonitor progress= SubMonitor.convert(monitor, 100);
			SCMMergeContext mergeContext = (SCMMergeContext) getContext();
			try {
				// Conflicts the base merge marks as merged are only queued while the flag is set.
				mergeContext.setDelayMarkAsMerged(true);
				// delay marking incoming changes as merged during the base execute(...)
				// so that they are all done together below
				super.execute(progress.newChild(75));
			} finally {
				// Reset in finally, so a failed base merge does not leave the context deferring
				// its flushes.
				mergeContext.setDelayMarkAsMerged(false);
			}
			// Do mark as merged of incoming changes as a single step.
			try {
				// One server-side resolution for all conflicts queued during the base execute,
				// using the last 25 of 100 ticks.
				mergeContext.performMarkAsMerged(progress.newChild(25));
			} catch (FileSystemException e) {
				throw new InvocationTargetException(e);
			} catch (TeamRepositoryException e) {
				throw new InvocationTargetException(e);
			}
		} finally {
			// Skipped once a preview job has taken ownership of the participant.
			if (ownsParticipant && participant != null) {
				cleanup();
			}
		}
				
	}
	
	/**
	 * A failed merge is shown to the user as a preview instead of being reported directly.
	 */
	protected void handleMergeFailure(IStatus status) {
		handlePreviewRequest();
	}

	protected void handlePreviewRequest() {
		// The job disposes the participant and the scope manager in its finally block, after the
		// compare dialog returns.
		Job job = new WorkbenchJob(getJobName()) {
	        public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					CompareConfiguration cc = new CompareConfiguration();
					ISynchronizePageConfiguration pageConfiguration = participant.createPageConfiguration();
					
					// explicitly set the mode if three-way
					if (pageConfiguration.getComparisonType() == ISynchronizePageConfiguration.THREE_WAY) {
						// For three-way comparisons, only the incoming and conflicting modes are
						// offered, starting in incoming mode.
						pageConfiguration.setSupportedModes(ISynchronizePageConfiguration.INCOMING_MODE | ISynchronizePageConfiguration.CONFLICTING_MODE);
						pageConfiguration.setMode(ISynchronizePageConfiguration.INCOMING_MODE);
					}
					ParticipantPageCompareEditorInput input = new SCMCompareEditorInput(cc,
							pageConfiguration,
							participant);
					CompareUI.openCompareDialog(input);
					
		            return Status.OK_STATUS;
				} finally {
					cleanup();
				}
	        }
	};
	// The participant is not disposed by execute(...);
	// the preview job disposes it instead once the compare dialog is done.
	ownsParticipant = false;
	// ownsParticipant has already been cleared, so the job is the only place that disposes the
	// participant.
	job.schedule();
	}
	
	/**
	 * The scope manager is disposed even if disposing the participant throws.
	 */
	protected void cleanup() {
		try {
			if (participant != null)
				participant.dispose();
		} finally {
			dispose(getScopeManager());
		}
	}
	
	public Collection<IShare> getRemainingShares(SubMonitor monitor) throws FileSystemException {
		// Only diffs still left in the tree are considered, that is, those not yet merged or
		// marked as merged.
		IDiff[] remainingDiffs = ((DiffTree)getContext().getDiffTree()).getDiffs();
		return getShares(remainingDiffs, monitor);
	}

	private Collection<IShare> getShares(IDiff[] remainingDiffs, SubMonitor monitor)
			throws FileSystemException {
		Set<IShare> result = new HashSet<IShare>();
		monitor.setWorkRemaining(remainingDiffs.length);
		for (IDiff diff : remainingDiffs) {
			// Each diff is cast to IThreeWayDiff, and only those with a remote change contribute a
			// share; local-only diffs are skipped.
			if(((IThreeWayDiff)diff).getRemoteChange() != null) {
				IResource resource = ResourceDiffTree.getResourceFor(diff);
				IShare share = getShare(resource, monitor.newChild(1));
				// Resources that do not adapt to IShareable give null and are left out; the set
				// holds each share once.
				if (share != null)
					result.add(share);
			}
		}
		return result;
	}
	
	private IShare getShare(IResource resource, SubMonitor monitor) throws FileSystemException {
		final Object adapter = resource.getAdapter(IShareable.class);
		if (adapter instanceof IShareable) {
			IShareable shareable = (IShareable)adapter;
			return shareable.getShare(monitor);
		}
		return null;
	}
	
	protected String getJobName() {
		return Messages.SCMModelMergeOperation_JobName;
	}
	
	public boolean belongsTo(Object family) {
		// Lets job-manager queries such as join or cancel select merge jobs by MY_FAMILY.
		if (family == MY_FAMILY) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean canRunAsJob() {
		return true;
	}
	
	private final class SCMCompareEditorInput extends ParticipantPageCompareEditorInput {
		
		private SCMCompareEditorInput(CompareConfiguration configuration,
				ISynchronizePageConfiguration pageConfiguration,
				ISynchronizeParticipant participant) {
			super(configuration, pageConfiguration, participant);
		}

		/**
		 * Turns off the offer to remember the participant for this compare dialog.
		 */
		protected boolean isOfferToRememberParticipant() {
			return false;
		}

		Control control;
		public Control createContents(Composite parent) {
			control = super.createContents(parent);
			return control;
		}

		public void saveChanges(final IProgressMonitor monitor) throws CoreException {
			// When called off the UI thread, the save runs synchronously on the display thread and
			// any captured CoreException is rethrown here.
			if (Display.getCurrent() == null) {
				final CoreException[] exception = new CoreException[1];
				Display.getDefault().syncExec(
						new Runnable() {
							public void run() {
								try {
									SCMCompareEditorInput.super.saveChanges(monitor);
								} catch (CoreException e) {
									exception[0] = e;
								}
							}
						});
				
				if (exception[0] != null)
					throw exception[0];
			} else {
				super.saveChanges(monitor);
			}
		}
	}

}
