/*
 * Handles the delete operation of a navigator menu for selected ISimpleFile items. canDoOperation
 * offers only DELETE, and only when the selection holds a simple file. doOperation lists the paths
 * in a confirmation dialog. If the user confirms, a background user job deletes each file through
 * the ISimpleFileManager of that file's own repository.
 */
package com.ibm.team.process.internal.ide.ui.simplefile;

import com.ibm.team.process.client.ISimpleFileManager;
import com.ibm.team.process.common.ISimpleFile;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchSite;

public class SimpleFileMenuOperationTarget implements IMenuOperationTarget {
	
	public boolean canDoOperation(String action, IStructuredSelection selection) {
		if (action.equals(IMenuOperationTarget.DELETE)) {
			return !getSelectedFiles(selection).isEmpty();
		}
		return false;
	}

	public void doOperation(String action, IWorkbenchSite site, final IStructuredSelection selection) {
		if (action.equals(IMenuOperationTarget.DELETE)) {
			// Elements that are not files in a mixed selection are skipped rather than blocking
			// the delete.
			final List files= getSelectedFiles(selection);
			if (files.isEmpty()) return;
			
			StringBuffer buffer= new StringBuffer();
			Iterator iter= files.iterator();
			while (iter.hasNext()) {
				ISimpleFile file= (ISimpleFile)iter.next();
				// Puts each path on its own indented line; for example, two files give "\n
				// /a.txt\n  /b.txt" as the message argument.
				buffer.append(NLS.bind("\n  {0}", file.getPath())); //$NON-NLS-1$
			}		
			String message= NLS.bind(Messages.SimpleFileMenuOperationTarget_1, buffer.toString());
			boolean confirm= MessageDialog.openConfirm(site.getShell(), Messages.SimpleFileMenuOperationTarget_2, message);
			if (confirm) {
				final Job job= new Job(Messages.SimpleFileMenuOperationTarget_3) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// Allows 1000 units per file, and each delete gets its own sub-monitor of
						// that size.
						monitor.beginTask("", 1000 * files.size()); //$NON-NLS-1$
						// Gathers the failures, so one file that cannot be deleted does not stop
						// the others. Merging an ERROR status raises the overall severity to
						// ERROR.
						MultiStatus status = new MultiStatus(
								"com.ibm.team.process.ide.ui", //$NON-NLS-1$
								IStatus.OK,
								Messages.SimpleFileMenuOperationTarget_5,
								null);
						Iterator iter= files.iterator();
						while (iter.hasNext()) {
							ISimpleFile file= (ISimpleFile)iter.next();
							ITeamRepository repo= (ITeamRepository)file.getOrigin();
							// Looked up for each file because the selected files may come from
							// different repositories.
							ISimpleFileManager manager= (ISimpleFileManager)repo.getClientLibrary(ISimpleFileManager.class);
							try {
								manager.delete(file, new SubProgressMonitor(monitor, 1000));
							} catch (TeamRepositoryException e) {
								status.merge(new Status(
										IStatus.ERROR,
										"com.ibm.team.process.ide.ui", //$NON-NLS-1$
										NLS.bind(Messages.SimpleFileMenuOperationTarget_6, file.getPath()),
										e));
							}
						}
						monitor.done();
						return status;
					}
				};
				job.setUser(true);
				job.schedule();
			}
		}
	}

	/**
	 * There is no custom label, so every action gets null.
	 */
	public String getLabel(String action) {
		return null;
	}
	
	/**
	 * Keeps only the ISimpleFile elements, in selection order, and an empty selection yields an
	 * empty list.
	 */
	private List getSelectedFiles(IStructuredSelection selection) {
		List files= new ArrayList(selection.size());
		Iterator e= selection.iterator();
		while (e.hasNext()) {
			Object selected= e.next();
			if (selected instanceof ISimpleFile) {
				files.add(selected);
			}
		}
		return files;
	}

}
