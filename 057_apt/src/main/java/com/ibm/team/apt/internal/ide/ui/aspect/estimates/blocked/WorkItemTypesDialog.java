/*
 * Check-list dialog for picking work item types, with a static entry point that opens it and
 * returns the checked types. openDialog runs a cancelable forked task through the workbench
 * progress service. That task switches back to the parent shell's UI thread to open the dialog,
 * then copies the result into a list shared with the caller.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.estimates.blocked;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.util.Collections2;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.ide.ui.internal.aspecteditor.type.TypeCategory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

@SuppressWarnings("restriction")
public class WorkItemTypesDialog extends ListSelectionDialog {

	public static List<TypeCategory> openDialog(
			final Shell parent,
			IProcessAspectEditorSite aspectSite,
			final String title,
			final String message,
			final TypeCategory[] allTypes) {
		// Final so the inner runnable can fill it; it stays empty when the dialog is cancelled,
		// fails or is interrupted.
		final List<TypeCategory> selectedTypes = new ArrayList<TypeCategory>();
		try {
			PlatformUI.getWorkbench().getProgressService().run(true, true, new TeamRunnable() {
				protected void execute(IProgressMonitor monitor)
						throws TeamRepositoryException,
						InvocationTargetException, InterruptedException {
					// The dialog is created and opened on the UI thread because the execute body
					// runs in a forked task.
					UI.syncExec(parent, new Runnable(){
						public void run() {
							WorkItemTypesDialog dialog = new WorkItemTypesDialog(
									parent, allTypes, title, message);
							if (dialog.open() == Window.OK) {
								selectedTypes.addAll(Collections2.asList(dialog.getResult()));
							}
						}});
				}
			});
		} catch (InvocationTargetException e) {
			// The failure is logged and the caller still gets the list, which is empty in that
			// case.
			PlanningClientPlugin.log(e);
		} catch (InterruptedException e) {
		}
		return selectedTypes;
	}

	public WorkItemTypesDialog(Shell parentShell, Object input,
			String title, String message) {
		// The input goes through an array content provider, so each entry of allTypes becomes a
		// row.
		super(parentShell, input, new ArrayContentProvider(), labelProvider(),
				message);
		setTitle(title);
		setHelpAvailable(false);
	}

	private static ILabelProvider labelProvider() {
		return new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Every element must be a TypeCategory, or this cast fails.
				return ((TypeCategory)element).getName();
			}};
	}
}
