/*
 * Edits a report query's properties and saves them in the background. The inherited properties
 * dialog supplies the name field, the OK button and the descriptor; this subclass adds the rule
 * for when OK is enabled, labels the dialog, and defines how OK persists the change. Saving goes
 * through the repository's report manager and then refetches the item so its handle reflects the
 * new name.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Properties dialog for a report query.
 *
 */
public class ReportQueryPropertiesDialog extends AbstractCorePropertiesDialog {
	/**
	 * Passes this class to the inherited opener so that the shared opening code builds a dialog of
	 * this type.
	 */
	public static void open(IWorkbenchPage page, IReportQueryDescriptor queryDescriptor, String helpContextId) {
		open(page, queryDescriptor, ReportQueryPropertiesDialog.class, helpContextId);
	}

	public ReportQueryPropertiesDialog(IControlSite site, IReportQueryDescriptor descriptor) {
		super(site, descriptor);
	}

	@Override
	protected boolean okEnabled() {
		final String n = this.nameText.getText();
	
		boolean enabled = true;
	
		// A null or whitespace-only name disables OK; for example "  " trims to length 0, so the
		// result is false.
		if (n == null || n.trim().length() == 0) {
			enabled = false;
		}
	
		return enabled;
	}

	@Override
	protected void createMoreControls(IControlSite site) {
		// Re-evaluates okEnabled on every edit of the name, so the OK button always follows the
		// current text.
		final ModifyListener modifyListner = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				ReportQueryPropertiesDialog.this.okButton.setEnabled(okEnabled());
			}
		};
		this.nameText.addModifyListener(modifyListner);
		site.getNameable().setName(Messages.getString("ReportQueryPropertiesDialog.0")); //$NON-NLS-1$
		site.getNameable().setImage(ImagePool.REPORT);
	}

	@Override
	protected void ok() {
		// The save runs as a job, so the dialog does not wait for the server and a failure
		// surfaces only as the job's status.
		final Job job = new Job(Messages.getString("ReportQueryPropertiesDialog.1")) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The 100 units are split 80 for the save and 20 for the refetch that follows.
					monitor.beginTask(getName(), 100);
					final ITeamRepository repository = (ITeamRepository) ReportQueryPropertiesDialog.this.descriptor.getOrigin();
					((IReportManager) repository.getClientLibrary(IReportManager.class)).saveQueryDescriptor(
							(IReportQueryDescriptor) ReportQueryPropertiesDialog.this.descriptor, false,
							new SubProgressMonitor(monitor, 80));
	
					// update handle for new name
					repository.itemManager().fetchCompleteItem(ReportQueryPropertiesDialog.this.descriptor.getItemHandle(),
							1, new SubProgressMonitor(monitor, 20));
	
					return Status.OK_STATUS;
				} catch (final TeamRepositoryException e) {
					return new Status(
							IStatus.ERROR,
							"com.ibm.team.reports.ide.ui", getName() + ' ' + Messages.getString("ReportQueryPropertiesDialog.2"), e); //$NON-NLS-1$ //$NON-NLS-2$ 
				} finally {
					monitor.done();
				}
			}
		};
		// Marks the job as user-initiated, so progress is shown to the user.
		job.setUser(true);
		job.schedule();
	}
}
