/*
 * Builds a cascading "move to" submenu that relocates the selected outgoing change summaries into
 * an existing activity or into a new one. setSelection computes and stores the qualifying changes,
 * and isNeeded and fill both require that those changes map to exactly one component sync context.
 * fill adds one push item per candidate activity, plus a final new-activity item, and all of them
 * share a single listener. Choosing an item schedules a user Job that relocates the changes,
 * refreshes the context and, for a new activity, can set a comment. The new-activity icon is
 * created on the first fill and released in dispose.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.dialogs.EditCommentDialog;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUpdateUser;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class MoveToActivityContributionItem extends ContributionItem {

	/**
	 * The result of getChanges for the last selection, or null when the selection does not
	 * qualify. A null value hides the menu, so setSelection has to run before isNeeded or fill can
	 * show anything.
	 */
	Collection/* <IChange> */changes;
	/**
	 * The new-activity entry from the latest fill. The shared listener compares the clicked item
	 * against it by identity to decide whether to move into a new activity.
	 */
	MenuItem newActivityItem;
	/**
	 * Created on the first fill and reused by later fills until dispose releases it.
	 */
	private Image createChangeSetIcon = null;
	LocalWorkspaceChangesViewLabelProvider labelProvider;
	ILabelDecorator labelDecorator;

	public MoveToActivityContributionItem(LocalWorkspaceChangesViewLabelProvider labelProvider,
			ILabelDecorator labelDecorator) {
		this.labelProvider = labelProvider;
		this.labelDecorator = labelDecorator;
	}

	public void setSelection(IStructuredSelection selection) {
		changes = getChanges(selection);
	}

	public boolean isNeeded() {
		// No qualifying selection, so nothing is shown.
		if (changes == null) {
			return false;
		}
		final Set<IComponentSyncContext> /* <IComponentSyncContext> */contexts = ComponentSyncUtil.getContexts(changes);
		// The menu is shown only when every change belongs to one context. For example, changes
		// spread over two components give two contexts, and the result is false.
		if (contexts.size() == 1) {
			return true;
		}
		return false;
	}

	public boolean isDynamic() {
		// Returning true from isDynamic and isDirty makes the menu manager call fill again
		// whenever the menu is shown, so the submenu is rebuilt from the current changes.
		return true;
	}

	public boolean isDirty() {
		return true;
	}

	public void fill(Menu menu, int index) {
		if (changes == null) {
			return;
		}
		Set/* <IComponentSyncContext> */contexts = ComponentSyncUtil.getContexts(changes);
		// Repeats the single-context check from isNeeded, so nothing is added to the menu when it
		// fails.
		if (contexts.size() != 1) {
			return;
		}
		final IComponentSyncContext context = ((IComponentSyncContext) contexts.iterator().next());
		MenuItem item = new MenuItem(menu, SWT.CASCADE, index);
		item.setText(Messages.MoveToActivityContributionItem_0);

		Menu subMenu = new Menu(menu.getShell(), SWT.DROP_DOWN);
		item.setMenu(subMenu);

		if (createChangeSetIcon == null) {
			createChangeSetIcon = ImagePool.CREATE_CHANGE.createImage();
		}

		// The existing activities offered as targets for moving these changes within this context.
		List/* <IOutgoingRemoteActivity> */activities = ComponentSyncUtil.getMoveToActivities(context, changes);

		final Shell shell = menu.getShell();

		Listener listener = new Listener() {
			// Read once when the listener is created, which happens once per fill. It decides
			// whether moving into a new activity first asks the user for a comment.
			boolean prompt = UiPlugin.getDefault().getPreferenceStore().getBoolean("com.ibm.team.filesystem.ide.ui.prompt_comment_new_change_set"); //$NON-NLS-1$

			@Override
			public void handleEvent(Event event) {
				MenuItem item = (MenuItem) event.widget;
				// Existing-activity items carry their activity through setData. The new-activity
				// item gives null, which tells relocate to create a new activity.
				final IOutgoingRemoteActivity activity = item == newActivityItem ? null
						: (IOutgoingRemoteActivity) item.getData();
				// A one-element array, so the anonymous dialog subclass can write the comment
				// back. It stays empty when no prompt is shown.
				final String[] comment = new String[] { "" }; //$NON-NLS-1$
				if (activity == null && prompt) {
					EditCommentDialog dialog = new EditCommentDialog(shell, "") { //$NON-NLS-1$
						protected void saveOnOk(String value) {
							comment[0] = value;
						}
					};
					// Cancelling the dialog abandons the move before any job is scheduled.
					if (dialog.open() != Window.OK) {
						return;
					}
				}
				Job job = new Job(Messages.MoveToActivityContributionItem_1) {
					protected IStatus run(IProgressMonitor monitor) {
						try {
							monitor.beginTask(Messages.MoveToActivityContributionItem_2, 100);
							// The 100-tick task is split 50 for relocate and 50 for refresh. The
							// returned activity is used only to set the comment below.
							IRemoteActivity newActivity = context.relocate(changes, activity, new WarnUpdateUser(
									shell, getName()), new SubProgressMonitor(monitor, 50));
							context.refresh(false, new SubProgressMonitor(monitor, 50));
							// This uses the same condition as the dialog, so comment[0] holds the
							// value the user entered and is applied to the newly created activity.
							if (activity == null && prompt) {
								context.setComment(newActivity, comment[0], monitor);
							}
						} catch (FileSystemException e) {
							// Failures are returned as the job's status rather than thrown.
							// monitor.done in the finally block runs on both success and failure.
							return FileSystemStatusUtil.getStatusFor(e);
						} catch (TeamRepositoryException e) {
							return FileSystemStatusUtil.getStatusFor(e);
						} finally {
							monitor.done();
						}
						return Status.OK_STATUS;
					}
				};
				// Marks the job as user-initiated, so the platform shows its progress to the user.
				job.setUser(true);
				job.schedule();
			}
		};

		// Counts the activity entries, so the separator is added only when at least one entry
		// comes before the new-activity item.
		int i=0;
		for (Iterator iter = activities.iterator(); iter.hasNext();) {
			IRemoteActivity activity = (IRemoteActivity) iter.next();
			i++;
			MenuItem menuItem = new MenuItem(subMenu, SWT.PUSH);
			menuItem.setText(LocalWorkspaceChangesViewLabelProvider.getLabel(activity));
			// The image is decorated for the activity. When the result is null, the item has no
			// icon.
			Image image = labelDecorator.decorateImage(labelProvider.getRegularImage(activity), activity);
			if (image != null) {
				menuItem.setImage(image);
			}
			menuItem.setData(activity);
			menuItem.addListener(SWT.Selection, listener);
		}

		if (i> 0) {
			new MenuItem(subMenu, SWT.SEPARATOR);
		}
		newActivityItem = new MenuItem(subMenu, SWT.PUSH);
		newActivityItem.setText(Messages.MoveToActivityContributionItem_3);
		newActivityItem.addListener(SWT.Selection, listener);
		newActivityItem.setImage(createChangeSetIcon);
	}

	/**
	 * Splits the selection using IRemoteActivity, IOutgoingRemoteChangeSummary and Object. The
	 * selection qualifies only when the first and third groups are empty, the summary group is not
	 * empty, and every summary's activity is active in its model. For example, two summaries plus
	 * one activity gives a non-empty first group, so the result is null.
	 */
	static Collection/* <IChange> */getChanges(IStructuredSelection selection) {
		Collection/* <IChange> */result = null;
		if (selection == null) {
			return result;
		}
		Set[] cats = ComponentSyncUtil.filter(selection.toList(), new Class[] { IRemoteActivity.class,
				IOutgoingRemoteChangeSummary.class, Object.class });
		result = (cats[0].isEmpty() && cats[2].isEmpty()) ? cats[1] : null;
		if (result != null) { // check whether the changes being moved are
			// active or not
			if (result.isEmpty()) {
				// A selection with no summaries returns null, so the menu stays hidden.
				return null;
			}
			for (Iterator iChangeSummaries = result.iterator(); iChangeSummaries.hasNext();) {
				IOutgoingRemoteChangeSummary summary = (IOutgoingRemoteChangeSummary) iChangeSummaries.next();
				IRemoteActivity activity = summary.getActivity();
				// A single inactive activity disqualifies the whole selection.
				if (!activity.getActivitySource().getModel().isActive(activity)) {
					return null;
				}
			}
		}
		return result;
	}

	public void dispose() {
		// Clears the field after disposing the icon, so a later fill would create it again.
		if (createChangeSetIcon != null) {
			createChangeSetIcon.dispose();
			createChangeSetIcon = null;
		}
		super.dispose();
	}
}
