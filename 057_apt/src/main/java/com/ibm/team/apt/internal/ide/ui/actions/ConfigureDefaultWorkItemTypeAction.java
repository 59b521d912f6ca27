/*
 * Lets the user choose the default work item type stored in a plan view's outline settings, from
 * the types that the plan input can create. run shows a single-selection dialog over that list and
 * preselects the type whose identifier matches the stored default. On OK it writes the chosen
 * type's identifier back to the settings, or null when nothing is selected.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettings;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.widgets.SingleListSelectionDialog;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;

public class ConfigureDefaultWorkItemTypeAction extends Action {

	private IWorkbenchSite fSite;
	private PlanViewModel fViewModel;

	public ConfigureDefaultWorkItemTypeAction(IWorkbenchSite site, PlanViewModel viewModel) {
		super();
		setText(Messages.ConfigureDefaultWorkItemTypeAction_LABEL);
		fSite = site;
		fViewModel = viewModel;
	}

	@Override
	public void run() {
		IOutlineSettings settings = fViewModel.getViewer().getSettings();
		List<IWorkItemType> workItemTypes = fViewModel.getInput().getCreatableWorkItemTypes();

		SingleListSelectionDialog dialog = new SingleListSelectionDialog(fSite.getShell(),
				Messages.ConfigureDefaultWorkItemTypeAction_SELECTION_DIALOG_TITLE,
				Messages.ConfigureDefaultWorkItemTypeAction_SELECTION_DIALOG_MESSAGE,
				"com.ibm.team.apt.ide.ui.dialog_workitem_type_selection", //$NON-NLS-1$
				new IStructuredContentProvider() {
					public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
					}

					// The input is the creatable type list passed as the dialog's last argument,
					// so its entries become the elements.
					public Object[] getElements(Object inputElement) {
						return ((List<?>)inputElement).toArray();
					}

					public void dispose() {
					}
			}, new LabelProvider() {
				// Images are cached by type identifier, so each type's icon is created only once.
				// All of them are disposed together with the label provider.
				private Map<String, Image> fImages = new HashMap<String, Image>();

				public void dispose() {
					for (Image image : fImages.values()) {
						image.dispose();
					}
					super.dispose();
				}

				public String getText(Object element) {
					if (element instanceof IWorkItemType) {
						return ((IWorkItemType)element).getDisplayName();
					} else if (element instanceof String) {
						return (String)element;
					} else {
						// Any element that is neither a type nor a string is shown by its
						// toString.
						return element.toString();
					}
				}

				@Override
				public Image getImage(Object element) {
					if (element instanceof IWorkItemType) {
						IWorkItemType type = (IWorkItemType)element;
						Image result = fImages.get(type.getIdentifier());
						if (result != null) return result;
						result = WorkItemUI.getImageDescriptor(type).createImage();
						fImages.put(type.getIdentifier(), result);
						return result;
					}
					return null;
				}
		}, workItemTypes);

		// The settings hold an identifier, so the matching type object is looked up. If no type
		// matches, nothing is preselected.
		if (settings.getDefaultWorkItemType() != null) {
			for (IWorkItemType workItemType : workItemTypes) {
				if (workItemType.getIdentifier().equals(settings.getDefaultWorkItemType())) {
					dialog.setInitialElementSelections(Collections.singletonList(workItemType));
					break;
				}
			}
		}

		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			// An empty result clears the default. A result that is not a single work item type
			// leaves the settings unchanged, and so does any close other than OK.
			if (result.length == 0) {
				settings.setDefaultWorkItemType(null);
			} else if (result.length == 1 && result[0] instanceof IWorkItemType) {
				settings.setDefaultWorkItemType(((IWorkItemType)result[0]).getIdentifier());
			}
		}
	}
}
