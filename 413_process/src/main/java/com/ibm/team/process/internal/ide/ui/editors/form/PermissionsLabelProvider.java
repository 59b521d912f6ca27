/*
 * Renders rows of the permissions tree and reports their check states, both from the permission
 * flags the model holds for the role given to setSelectedRole. update chooses text by element
 * kind. Operations, actions and categories also get a theme color when their flags contain the
 * unconfigured bit. Roles get an image, plus a bold font when the model has a non-empty role
 * aspect for them. getCheckState turns the same flags into the viewer's check-state codes, and
 * with no role selected every permission reads as 0, so nothing is checked or colored.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.IRole;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.process.internal.ide.ui.settings.outline.ProcessSpecificationModelLabelProvider;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Label provider for the permissions.<br>
 */
public class PermissionsLabelProvider extends CellLabelProvider implements ListeningCheckboxTreeViewer.ICheckStateProvider {

	private final PermissionsModel fModel;
	private ProcessSpecificationModelLabelProvider fModelLabelProvider;
	/**
	 * Owns the colors this provider creates, which dispose releases through it; the bold font
	 * comes from the shared registry and is not disposed here.
	 */
	private ResourceManager fResourceManager;
	private Color fUnconfiguredColor;
	private Font fBoldFont;
	private IRole fSelectedRole;

	/**
	 * Constructor<br>
	 */
	public PermissionsLabelProvider(PermissionsModel model) {
		fModelLabelProvider= new ProcessSpecificationModelLabelProvider(null);
		fModel= model;
		fResourceManager= new LocalResourceManager(JFaceResources.getResources());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellLabelProvider#dispose()
	 */
	public void dispose() {
		fModelLabelProvider.dispose();
		fResourceManager.dispose();
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers.ViewerCell)
	 */
	public void update(ViewerCell cell) {
		Object element= cell.getElement();
		if (element instanceof OperationExtension) {
			final OperationExtension op= (OperationExtension)element;
			// The second bound argument is one of two message strings, chosen by isClientDefined.
			cell.setText(NLS.bind(Messages.PermissionsLabelProvider_0, op.getName(),
					op.isClientDefined() ? Messages.PermissionsLabelProvider_1 : Messages.PermissionsLabelProvider_2));
			final int permission= getPermission(element);
			// flag 4 marks an unconfigured permission
			cell.setForeground((permission & 4) != 0 ? getUnconfiguredColor() : null);
			return;
		}
		if (element instanceof OperationExtension.ActionElement) {
			final OperationExtension.ActionElement action= (OperationExtension.ActionElement)element;
			String text= action.getLabel();
			// Actions without a label fall back to their id.
			if (text == null) {
				text= action.getId();
			}
			cell.setText(text);
			final int permission= getPermission(element);
			cell.setForeground((permission & 4) != 0 ? getUnconfiguredColor() : null);
			return;
		}
		if (element instanceof IRole) {
			final IRole role= (IRole)element;
			cell.setText(Util.getText(role));
			cell.setImage(fModelLabelProvider.getImage(role));
			final PermissionsRoleAspect roleAspect= fModel.getRoleAspect(role.getId());
			// Bold marks roles with a non-empty aspect in the model; a missing aspect counts as
			// empty.
			cell.setFont((roleAspect == null || roleAspect.isEmpty()) ? null : getBoldFont());
			return;
		}
		if (element instanceof CategoryExtension) {
			final CategoryExtension category= (CategoryExtension)element;
			cell.setText(category.getName());
			final int permission= getPermission(element);
			cell.setForeground((permission & 4) != 0 ? getUnconfiguredColor() : null);
			return;
		}
		// Any other element uses its workbench adapter's label when one exists, and otherwise
		// falls back to toString.
		if (element instanceof IAdaptable) {
			final IAdaptable adaptable= (IAdaptable)element;
			IWorkbenchAdapter adapter= (IWorkbenchAdapter)adaptable.getAdapter(IWorkbenchAdapter.class);
			if (adapter != null) {
				cell.setText(adapter.getLabel(element));
				return;
			}
		}
		cell.setText(element.toString());
	}

	/**
	 * The color is created once, from the current theme's color registry, and then reused; it is
	 * not refreshed if the theme changes later.
	 */
	private Color getUnconfiguredColor() {
		if (fUnconfiguredColor == null) {
			RGB rgb= PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry()
					.getRGB("com.ibm.team.process.ide.ui.processConfiguration.emptyConfigurations.color"); //$NON-NLS-1$
			fUnconfiguredColor= fResourceManager.createColor(rgb);
		}
		return fUnconfiguredColor;
	}

	private Font getBoldFont() {
		if (fBoldFont == null) {
			// Cached from the shared JFace font registry rather than created through
			// fResourceManager, so dispose does not release it.
			fBoldFont= JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		}
		return fBoldFont;
	}

	/* (non-Javadoc)
	 * @see ListeningCheckboxTreeViewer.ICheckStateProvider#getCheckState(java.lang.Object)
	 */
	public int getCheckState(Object element) {
		final int permission= getPermission(element);
		// flag 2 maps to check state 1, flag 1 to check state 3, otherwise 0
		if ((permission & 2) != 0) {
			return 1;
		}
		if ((permission & 1) != 0) {
			return 3;
		}
		return 0;
	}

	/**
	 * Get the permission for the specified element.<br>
	 *
	 * @param element the element
	 * @return permission flags as defined in {@link PermissionsModel}
	 */
	private int getPermission(Object element) {
		PermissionsModel model= fModel;
		IRole role= getSelectedRole();
		// Without a selected role, or for elements other than categories, operations and actions
		// (roles, for example), the result is 0.
		if (role != null) {
			if (element instanceof CategoryExtension) {
				final CategoryExtension category= (CategoryExtension)element;
				return model.getPermission(role, category);
			}
			if (element instanceof OperationExtension) {
				final OperationExtension operation= (OperationExtension)element;
				// An operation is queried with an empty action path, while an action passes its
				// owning operation and its own path.
				return model.getPermission(role, operation, ""); //$NON-NLS-1$
			}
			if (element instanceof OperationExtension.ActionElement) {
				final OperationExtension.ActionElement action= (OperationExtension.ActionElement)element;
				return model.getPermission(role, action.getOperation(), action.getActionPath());
			}
		}
		return 0;
	}

	/**
	 * Get the selected role.<br>
	 *
	 * @return the selected role; <code>null</code> if no role is selected
	 */
	private IRole getSelectedRole() {
		return fSelectedRole;
	}

	/**
	 * Set the selected role.<br>
	 *
	 * @param role the new role
	 */
	public void setSelectedRole(IRole role) {
		// Nothing is recomputed here; labels and check states use the new role the next time
		// update or getCheckState runs.
		fSelectedRole= role;
	}


}
