/*
 * Background job that resolves user ids to contributor names through the repository's contributor
 * manager. It then hands the map to a runnable on the UI thread. The result is delivered only if
 * every fetch succeeds, the job is not cancelled, and the control is not disposed.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ContributorFetchJob extends Job {

	private final ITeamRepository fTeamRepository;
	private final Control fControl;
	private final Display fDisplay;
	private final AbstractUserNameRetrievalRunnable fRunnable;
	/**
	 * Starts empty, so a run before setUserIds delivers an empty map.
	 */
	private String[] fUserIds= new String[0];
	
	public ContributorFetchJob(ITeamRepository teamRepository, Control control, AbstractUserNameRetrievalRunnable runnable) {
		super(Messages.EditEmailNotificationCriteriaDialog_ContributorsQueryJobName);
		fTeamRepository= teamRepository;
		fControl = control;
		fDisplay= control.getDisplay();
		fRunnable= runnable;
	}

	/**
	 * Synchronized because the UI thread sets the ids while the job thread reads them in run.
	 */
	public synchronized void setUserIds(String[] userIds) {
		fUserIds = userIds;
	}

	private synchronized String[] getUserIds() {
		return fUserIds;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		String[] userIds= getUserIds();
		final Map<String,String> userNames= new HashMap<String,String>();
		// One unit of work per user id; with no ids the loop is skipped and an empty map is
		// delivered.
		SubMonitor subMonitor = SubMonitor.convert(monitor, userIds.length);
		for (int i= 0; i < userIds.length; i++) {
			if (subMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			try {
				userNames.put(userIds[i], fTeamRepository.contributorManager().fetchContributorByUserId(userIds[i], subMonitor.newChild(1)).getName());
			} catch (TeamRepositoryException e) {
				return Status.CANCEL_STATUS;
			}
		}
		if (subMonitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		} else {
			// SWT widgets may only be touched on the UI thread, so the runnable is queued there;
			// the control may have been disposed by the time it runs.
			fDisplay.asyncExec(new Runnable() {

				public void run() {
					if (! fControl.isDisposed()) {
						fRunnable.setUserNameMap(userNames);
						fRunnable.run();
					}
				}
			});
			return Status.OK_STATUS;
		}
	}
}
