package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.BulkEditAction;
import com.ibm.team.workitem.rcp.ui.internal.SimpleBulkEditOperation;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeBulkEditActionRegistry;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.IAttributeLabelProvider;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Creates a dropdown menu contribution that consists of several {@link BulkEditAction}'s for different
 * values of an attribute.
 * Check if the attribute supports bulk editing by using:
 * <code>AttributeBulkEditActionRegistry.getInstance().hasQuickSelection(IAttribute)</code>.
 */
public class AttributeValueSetDropDownAction {
	/**
	 * One registry instance is shared by all instances.
	 */
	private static final AttributeBulkEditActionRegistry fgAttributeActionFactory = AttributeBulkEditActionRegistry.getInstance();
	private final IAttribute fAttribute;
	private final ISelectionProvider fSelectionProvider;
	private MenuManager fMenuManager;
	private ActionContributionItem fPickerItem;
	private final String fName;
	
	/**
	 * Should be called for an attribute if <code>AttributeBulkEditActionRegistry.getInstance().hasQuickSelection(IAttribute)</code> returns true.
	 * @param name - the name that will be assigned to the generated menu
	 * @param attribute - the attribute
	 * @param provider - the selection provider
	 */
	public AttributeValueSetDropDownAction(String name, IAttribute attribute, ISelectionProvider provider){
		this(name, attribute, provider, null);
	}
	
	/**
	 * @param name - the name that will be assigned to the generated menu
	 * @param attribute - the attribute
	 * @param provider - the selection provider
	 * @param pickerItem - an optional item for a picker action that can be used to get more options
	 */
	public AttributeValueSetDropDownAction(String name, IAttribute attribute, ISelectionProvider provider, ActionContributionItem pickerItem){
		// Attribute and provider are required. Name and picker item may be null.
		Assert.isNotNull(attribute);
		Assert.isNotNull(provider);
		fName = name;
		fAttribute = attribute;
		fSelectionProvider = provider;
		fPickerItem = pickerItem;
	}

	/**
	 * Runs on every show of the menu, which starts empty. A loading entry is shown while a
	 * background job resolves the values.
	 */
	private void populateMenuEntries() {
		IWorkItem workItem = getWorkItem();
		if (workItem == null) {
			createInfoItem(Messages.AttributeValueSetDropDownAction_NO_VALUES);
			return;
		}
		
		createInfoItem(Messages.AttributeValueSetDropDownAction_LOADING); 
		
		UIUpdaterJob job = new UIUpdaterJob(Messages.AttributeValueSetDropDownAction_RESOLVING_VALUES) {

			private List<BulkEditAction> fQuickSelections = new LinkedList<BulkEditAction>();
			
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					if (fgAttributeActionFactory.hasQuickSelection(fAttribute)){
						// Values are resolved only for the first selected work item, off the UI
						// thread, because the lookup takes a progress monitor and may fail with a
						// repository exception.
						fQuickSelections.addAll(fgAttributeActionFactory.getQuickSelection(fAttribute, fSelectionProvider, workItem, monitor));
					}
				} catch (TeamRepositoryException e) {
					// Resolution failure ends the background part with an error status carrying
					// the plug-in id.
					return new Status(IStatus.ERROR, 
							"com.ibm.team.workitem.rcp.ui", //$NON-NLS-1$
							Messages.AttributeValueSetDropDownAction_ERROR_WHILE_RESOLVING, 
							e);
				}
				return super.runInBackground(monitor);
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Runs on the UI thread, where menu contributions can be changed.
				createMenuActions(fQuickSelections);
				return super.runInUI(monitor);
			}
		};
     
		job.schedule();
	}
	
	/**
	 * The menu may have been closed while the job ran, so nothing is touched once it is disposed.
	 * Otherwise the loading entry is replaced.
	 */
	private void createMenuActions(Collection<BulkEditAction> quickSelections){
		if (isDisposed()) return;
		fMenuManager.removeAll();
		
		// With no values and no picker, a disabled "no values" entry is shown. With a picker, the
		// picker is shown alone.
		if (quickSelections == null || quickSelections.isEmpty()){
			if (fPickerItem == null){
				createInfoItem(Messages.AttributeValueSetDropDownAction_NO_VALUES);
				return;
			}
		}
		
		IAttributeLabelProvider labelProvider = AttributeLabelProviderFactory.createLabelProvider(fAttribute);
		try{
			if (quickSelections != null){
				for (BulkEditAction action: quickSelections) {
					action.initializeTextAndImage(labelProvider);
					fMenuManager.add(action);
				}
			}
			
			if (fPickerItem != null){
				// separate the picker from the quick selections if there are any
				if (quickSelections != null && !quickSelections.isEmpty()){
					// A separator goes only between quick selections and the picker, never above a
					// lone picker.
					fMenuManager.add(new Separator());
				} 
				fMenuManager.add(fPickerItem);
			}
		}finally{
			// Refreshes the menu and disposes the label provider even if initializing an action
			// throws.
			fMenuManager.update(true);
			labelProvider.dispose();
		}
		return;
	}
	
	/*
	 * This can be overridden to support non standard actions. 
	 */
	protected IAction createAction(Object value){
		return new BulkEditAction(fAttribute,
				fSelectionProvider,
				new BulkEditAction.SimpleBulkEditResultProvider(new SimpleBulkEditOperation(fAttribute, value))
				);
	}
	
	/**
	 * Adds a disabled placeholder entry and refreshes so it appears at once.
	 */
	private void createInfoItem(String label){
		Action info = new Action(label) {};
		info.setEnabled(false);
		fMenuManager.add(info);
		fMenuManager.update(true);
		
	}

	/**
	 * Also counts as disposed before the menu manager or its menu exists.
	 */
	private boolean isDisposed(){
		if (fMenuManager != null && fMenuManager.getMenu() != null && !fMenuManager.getMenu().isDisposed()){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null for an empty or non-structured selection, or when the first element is not a
	 * work item.
	 */
	private IWorkItem getWorkItem(){
		ISelection selection = fSelectionProvider.getSelection();
		if (!selection.isEmpty() && selection instanceof IStructuredSelection){
			Object firstElement = ((IStructuredSelection)selection).getFirstElement();
			if (firstElement instanceof IWorkItem){
				return (IWorkItem) firstElement;
			}
		}
		return null;
	}
	
	/**
	 * Without quick selections only the picker item is returned, which may be null. The menu
	 * manager is created once and reused on later calls.
	 */
	public IContributionItem getContribution(){
		if (!fgAttributeActionFactory.hasQuickSelection(fAttribute)) {
			return fPickerItem;
		}

		if (fPickerItem != null) {
			// the picker becomes the "more" entry of the menu
			fPickerItem.getAction().setText(Messages.AttributeValueSetDropDownAction_MORE_ACTION_NAME);
		}

		if (fMenuManager == null) {
			fMenuManager = new MenuManager(fName);
			// Clears the entries before each show so the listener can rebuild them.
			fMenuManager.setRemoveAllWhenShown(true);
			createInfoItem(Messages.AttributeValueSetDropDownAction_LOADING);
			fMenuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					populateMenuEntries();
				}
			});
		}
		return fMenuManager;
	}
}
