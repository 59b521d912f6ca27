/*
 * Supplies the text of the two history table columns for repository items: column 0 shows when the
 * item was modified and column 1 the name of the contributor who modified it. Contributor names
 * come from the shared item cache of the repository the item came from. When that contributor is
 * missing or incomplete, a background job fetches it and then refreshes the row on the display
 * thread, so the cell stays blank until then.
 */
package com.ibm.team.process.internal.ide.ui.history;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

public class AuditableHistoryLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	/**
	 * Viewer whose row for an element is refreshed once that element's contributor fetch
	 * completes.
	 */
	private final TableViewer fViewer;

	public AuditableHistoryLabelProvider(final TableViewer viewer) {
		fViewer = viewer;
	}

	public String getColumnText(final Object element, final int columnIndex) {
		if (element instanceof IItem) {
			final IItem item = (IItem) element;
			switch (columnIndex) {
			case 0:
				final Date modified = item.modified();
				if (modified != null) {
					// Short date with medium time, in the default locale.
					return DateFormat.getDateTimeInstance(DateFormat.SHORT,
							DateFormat.MEDIUM).format(modified);
				} else {
					return Messages.AuditableHistoryLabelProvider_0;
				}
			case 1:
				final IContributorHandle modifiedBy = item.getModifiedBy();
				final IContributor contributor = (IContributor) ((ITeamRepository) item
						.getOrigin()).itemManager().getSharedItemIfKnown(
						modifiedBy);
				if ((contributor != null) && contributor.isComplete()) {
					return contributor.getName();
				} else {
					// fetch the contributor in the background and refresh the row when done
					Job job = new Job(Messages.AuditableHistoryLabelProvider_1) {
						protected IStatus run(IProgressMonitor monitor) {
							try {
								((ITeamRepository) item.getOrigin())
										.itemManager().fetchCompleteItem(
												modifiedBy,
												0, monitor);
								// Disposal is checked before posting and again on the display
								// thread, because the view may close while the fetch or the posted
								// runnable is still pending.
								final Table table = fViewer.getTable();
								if (!table.isDisposed()) {
									table.getDisplay().asyncExec(new Runnable() {
											public void run() {
												if (!table.isDisposed()) {
													fViewer.refresh(element);
												}
											}
									});
								}
							} catch (TeamRepositoryException e) {
								ProcessIdeUIPlugin.getDefault().log(e);
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				}
				// Blank placeholder until the background fetch triggers a refresh of this element.
				return ""; //$NON-NLS-1$
			}
		}
		// Elements that are not items, and column indexes other than 0 and 1, get null.
		return null;
	}

	public Image getColumnImage(final Object element, final int columnIndex) {
		return null;
	}
}
