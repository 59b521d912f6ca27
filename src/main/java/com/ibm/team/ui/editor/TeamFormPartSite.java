/*
 * Gives a team form part access to its surroundings (toolkit, workbench page, selection provider,
 * context menus, adapters and focus hand-off) by resolving them from the anchor it was built with:
 * a form part, a workbench part, or another site's anchors plus an adapter source. Lookups try the
 * FormPage hosting the form part first, then the managed form's container, then the stored
 * workbench part. With no anchor and no adapter source, accessors return null or an empty id and
 * registration calls have no effect.
 */
package com.ibm.team.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TeamFormPartSite implements ITeamFormPartSite {

	private AbstractFormPart fFormSection;

	private IWorkbenchPart fWorkbenchPart;
	
	private IAdaptable fAdaptable;

	public TeamFormPartSite(AbstractFormPart formPart) {
		super();
		fFormSection = formPart;
	}

	public TeamFormPartSite(AbstractFormPart formPart, IAdaptable adaptable) {
		super();
		fFormSection = formPart;
		fAdaptable = adaptable;
	}
	
	public TeamFormPartSite(IWorkbenchPart workbenchPart) {
		super();
		fWorkbenchPart = workbenchPart;
	}

	/**
	 * Only the delegate's anchors are copied; the given adaptable replaces the delegate's adapter
	 * source, and a null delegate leaves only that adaptable.
	 */
	public TeamFormPartSite(TeamFormPartSite delegate, IAdaptable adaptable) {
		super();
		if (delegate != null) {
			fFormSection = delegate.fFormSection;
			fWorkbenchPart = delegate.fWorkbenchPart;
		}
		fAdaptable = adaptable;
	}
	
	/**
	 * Returns the resolved workbench part's site id, so every part gets the same value; the part
	 * argument is unused, and an empty string comes back when no workbench part resolves.
	 */
	@Deprecated
	public String getId(TeamFormPart part) {
		IWorkbenchPart workbenchPart = getWorkbenchPart();
		if (workbenchPart!=null) {
			return workbenchPart.getSite().getId();
		}
		return ""; //$NON-NLS-1$
	}

	public void registerContextMenu(
		String menuId,
		MenuManager menuManager,
		ISelectionProvider selectionProvider) {
		IWorkbenchPart workbenchPart = getWorkbenchPart();
		if (workbenchPart != null) {
			workbenchPart.getSite().registerContextMenu(menuId, menuManager, selectionProvider);
		}
	}

	/**
	 * Registration takes effect only when the resolved selection provider is a
	 * TeamFormSelectionProvider; any other provider, or none, leaves the call without effect.
	 */
	public void registerSelectionProvider(ISelectionProvider selectionProvider, Control control) {
		ISelectionProvider parent = getSelectionProvider();
		if (parent instanceof TeamFormSelectionProvider) {
			((TeamFormSelectionProvider)parent).registerSelectionProvider(selectionProvider, control);
		}
	}
	
	/**
	 * A hosting FormPage wins and its editor site's provider is used; otherwise the resolved
	 * workbench part's site supplies it.
	 */
	private ISelectionProvider getSelectionProvider() {
		FormPage page = getPage();
		if (page!=null) {
			return page.getEditorSite().getSelectionProvider();
		} else {
			IWorkbenchPart part = getWorkbenchPart();
			if (part!=null) {
				return part.getSite().getSelectionProvider();
			}
		}
		return null;
	}

	/**
	 * Focus hand-off is forwarded only when the anchor is a section part or a part container; a
	 * site anchored on a workbench part ignores it.
	 */
	public void passFocus(TeamFormPart part) {
		if (fFormSection instanceof TeamFormSectionPart)
			((TeamFormSectionPart)fFormSection).passFocus(part);
		else if (fFormSection instanceof TeamFormPartContainer)
			((TeamFormPartContainer)fFormSection).passFocus(part);
	}


	public IWorkbenchPage getWorkbenchPage() {
		IWorkbenchPart part = getWorkbenchPart();
		if (part==null)
			return null;
		return part.getSite().getPage();
	}
	
	/**
	 * The form part's managed form toolkit is preferred; a workbench part that is not a FormEditor
	 * yields null.
	 */
	public FormToolkit getToolkit() {
		if (fFormSection != null)
			return fFormSection.getManagedForm().getToolkit();
		else if (fWorkbenchPart instanceof FormEditor)
			return ((FormEditor)fWorkbenchPart).getToolkit();
		return null;
	}
	
	/**
	 * An explicit adapter source answers alone, even with null; otherwise the workbench part, then
	 * an adaptable managed form container, is asked.
	 */
	public Object getAdapter(Class clazz) {
		if (fAdaptable != null) {
			return fAdaptable.getAdapter(clazz);
		}
		IAdaptable part = getWorkbenchPart2();
		if (part != null)
			return part.getAdapter(clazz);
		if (fFormSection!=null) {
			Object container = fFormSection.getManagedForm().getContainer();
			if (container instanceof IAdaptable) {
				return ((IAdaptable)container).getAdapter(clazz);
			}
		}
		return null;
	}
	
	/**
	 * When no direct workbench part is found, the managed form's container is adapted to
	 * IWorkbenchPart and the result is cast to that type.
	 */
	private IWorkbenchPart getWorkbenchPart() {
		IWorkbenchPart part = getWorkbenchPart2();
		if (part != null)
			return part;
		if (fFormSection!=null) {
			Object container = fFormSection.getManagedForm().getContainer();
			if (container instanceof IAdaptable) {
				return (IWorkbenchPart) ((IAdaptable)container).getAdapter(IWorkbenchPart.class);
			}
		}
		return null;
	}

	/**
	 * Order: the hosting page's editor, then a managed form container that is itself a workbench
	 * part, then the part given at construction.
	 */
	private IWorkbenchPart getWorkbenchPart2() {
		FormPage page = getPage();
		if (page!=null)
			return page.getEditor();
		if (fFormSection!=null && fFormSection.getManagedForm().getContainer() instanceof IWorkbenchPart) {
			return (IWorkbenchPart)fFormSection.getManagedForm().getContainer();
		}
		if (fWorkbenchPart != null)
			return fWorkbenchPart;
		return null;
	}

	/**
	 * Returns null unless a managed form exists and its container is a FormPage.
	 */
	private FormPage getPage() {
		FormPage page = null;
		if (fFormSection != null && fFormSection.getManagedForm() != null) {
			Object container = fFormSection.getManagedForm().getContainer();
			if (container instanceof FormPage)
				page = (FormPage) container;
		}
		return page;
	}
}
