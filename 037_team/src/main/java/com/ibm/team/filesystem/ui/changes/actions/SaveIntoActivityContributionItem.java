/*
 * Contributes a dynamic cascade menu that checks the selected local changes into an existing
 * change set or into a new one. setSelection must be called before fill; it stores the local
 * changes, or null when the selection holds other kinds of elements. fill builds a submenu with
 * one push item per check-in activity from the component sync model, a separator, and a
 * new-activity item. That last item is enabled only when every change shares one connection and
 * component. A single listener routes clicks, and dispose frees the icon that fill creates lazily.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class SaveIntoActivityContributionItem extends ContributionItem {

	/**
	 * Null when the selection was unusable; read by isNeeded, fill and shouldEnable, and by the
	 * listener at click time.
	 */
	Collection<ILocalChange> localChanges;
	/**
	 * Reassigned on every fill; the listener tells the new-activity item apart by comparing the
	 * widget to it.
	 */
	MenuItem newActivityItem;
	private Image createChangeSetIcon = null;
	LocalWorkspaceChangesViewLabelProvider labelProvider;
	ILabelDecorator labelDecorator;
	IOperationRunner jobRunner = new JobRunner(true);

	public SaveIntoActivityContributionItem(LocalWorkspaceChangesViewLabelProvider labelProvider, ILabelDecorator labelDecorator) {
		super();
		this.labelProvider = labelProvider;
		this.labelDecorator = labelDecorator;
	}

	public void setSelection(IStructuredSelection selection){
		this.localChanges = getLocalChanges(selection);
	}

	public boolean isNeeded(){

		return localChanges != null && !localChanges.isEmpty();
	}

	/**
	 * Returning true from both lets the menu be rebuilt, so activities and enablement reflect the
	 * current selection each time.
	 */
	public boolean isDynamic() {
		return true;
	}

	/**
	 * The first change fixes the reference connection and component, and any later change with a
	 * different item id for either returns false. Example: two changes on one connection but in
	 * different components give false. An empty collection gives true.
	 */
	private boolean shouldEnable(){
		IContextHandle contextHandle = null;
		IComponentHandle component = null;
		for (Iterator iterator = localChanges.iterator(); iterator.hasNext();) {
			ILocalChange localChange = (ILocalChange) iterator.next();
			IContextHandle h = localChange.getConnection();
			IComponentHandle c = localChange.getComponent();
			if (contextHandle == null){
				contextHandle = h;
			}
			if (component == null){
				component = c;
			}
			 // different connection or different component
			if(!h.sameItemId(contextHandle) || !c.sameItemId(component)) return false;
		}
		return true;
	}

	public boolean isDirty() {
		return true;
	}

	public void fill(final Menu menu, int index) {

		// Only null stops here; an empty collection still builds the submenu.
		if(localChanges == null) return;
		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE, index);
		menuItem.setText(Messages.SaveIntoActivityContributionItem_0);
		final Shell shell = menu.getShell();
		final String name = Messages.SaveIntoActivityContributionItem_1;

		Menu subMenu = new Menu(shell, SWT.DROP_DOWN);
		menuItem.setMenu(subMenu);
		// The icon is created once, reused across fills and freed in dispose.
		if(createChangeSetIcon == null){
			createChangeSetIcon = ImagePool.CREATE_CHANGE.createImage();
		}
		int i = 0;
		IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
		List activities = ComponentSyncUtil.getCheckInActivities(model, localChanges);
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				MenuItem item = (MenuItem) event.widget;
				// Clicks other than the new-activity item come from activity items, whose data was
				// set to the activity below.
				if(item == newActivityItem){
					CommitDilemmaHandler problemHandler = new WarnCommitUser(shell, name);
					SaveIntoNewActivityAction action = new SaveIntoNewActivityAction();

					action.run(shell, localChanges, problemHandler);
				}else{
					// The cast requires each listed activity to be an IOutgoingRemoteActivity,
					// though the loop below only treats them as IRemoteActivity.
					IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) item.getData();
					IComponentSyncContext compareChanges = activity.getActivitySource().getModel();
					CheckIntoChangeSetAction.run(shell, compareChanges, activity, localChanges);
				}
			}
		};
		for (Iterator iter = activities.iterator(); iter.hasNext();) {
			IRemoteActivity activity = (IRemoteActivity) iter.next();
			i++;
			MenuItem item = new MenuItem(subMenu, SWT.PUSH);
			// Labels can span lines, and only the first line is shown in the menu.
			item.setText(convertToOneLine(LocalWorkspaceChangesViewLabelProvider.getLabel(activity)));
			Image image = labelDecorator.decorateImage(labelProvider.getRegularImage(activity), activity);
			if(image != null)
				item.setImage(image);
			item.setData(activity);
			item.addListener(SWT.Selection, listener);
		}
		// The separator appears only when at least one activity item was added.
		if(i > 0){
			new MenuItem(subMenu, SWT.SEPARATOR);
		}

		newActivityItem = new MenuItem(subMenu, SWT.PUSH);
		newActivityItem.setText(Messages.SaveIntoActivityContributionItem_3);
		newActivityItem.setEnabled(shouldEnable());
		newActivityItem.addListener(SWT.Selection, listener);
		newActivityItem.setImage(createChangeSetIcon);
	}

	/**
	 * Cuts at whichever of \r or \n comes first. For "abc\r\ndef", r=3 and n=4, giving "abc". For
	 * "ab\ncd\re", n=2 is before r=5, giving "ab". A string with neither is returned unchanged.
	 */
	private static String convertToOneLine(String string){
		int rIndex = string.indexOf('\r');
		int nIndex = string.indexOf('\n');
		if(rIndex == -1){
			return nIndex == -1 ? string : string.substring(0,nIndex);
		}
		if(nIndex != -1 && rIndex > nIndex){
			return string.substring(0,nIndex);
		}
		return string.substring(0,rIndex);
	}

	/**
	 * Returns null for a null selection or when any element is not one of the three accepted
	 * types. Otherwise it returns the filter's first set, so unresolved sources and folders are
	 * accepted but left out of the result.
	 */
	static Collection getLocalChanges(IStructuredSelection selection) {
		if (selection == null)
			return null;
		List list = selection.toList();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Object elt = iterator.next();
			if (elt instanceof IUnresolvedSource || elt instanceof ILocalChange || elt instanceof IUnresolvedFolder) {
				continue;
			}
			return null;
		}
		return ComponentSyncUtil.filter(list, new Class[] { ILocalChange.class })[0];
	}

	/**
	 * Nulling the field after disposal makes a later fill create a fresh image.
	 */
	public void dispose(){
		if(createChangeSetIcon != null) {
			createChangeSetIcon.dispose();
			createChangeSetIcon = null;
		}
		super.dispose();
	}
}
