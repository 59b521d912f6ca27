package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

/**
 * This class is used as the basis for querying for snapshot or streams by custom attribute
 */
public abstract class CustomAttributeSectionForQueryItemEditor extends AbstractCustomAttributeSection<WidgetToolkit> {
	
	/** Change listeners for when query items are added or remove from the filter */
	private ChangeListenerList listeners = null;

	/**
	 * Constructor for the custom attribute section for a query item
	 * 
	 * @param queryItemType Type of item that we are querying
	 * @param opRunner The operation runner to use
	 * @param parent The parent composite
	 * @param toolkit The widget toolkit to use
	 */
	public CustomAttributeSectionForQueryItemEditor(int queryItemType, IOperationRunner opRunner, Composite parent, WidgetToolkit toolkit) {
		super(queryItemType, opRunner, parent, toolkit);
	}
	
	@Override
	protected Composite createContents(Composite composite, WidgetToolkit toolkit) {
		final Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.CustomAttributeSectionForQueryEditor_0);
		
		// Add the section content elements
		super.createContents(group, toolkit);

		// Use group margins for the group
		final GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults();
		// The grid is set on the group after the base content is added; two columns with the group
		// margins from LayoutConstants2.
		layoutFactory.numColumns(2).extendedMargins(LayoutConstants2.getGroupMargins());
		layoutFactory.applyTo(group);
		
		return group;
	}
	
	@Override
	protected Table createTable(WidgetToolkit toolkit, Composite parent, int style) {
		return toolkit.createTable(parent, style);
	}
	
	@Override 
	protected Composite createComposite(WidgetToolkit toolkit, Composite parent, int style) {
		return toolkit.createComposite(parent, style);
	}
	
	@Override
	protected Button createPushButton(WidgetToolkit toolkit, Composite parent, String text, SelectionListener listener) {
		final Button button = toolkit.createButton(parent, text, SWT.PUSH); 
		button.addSelectionListener(listener);
		
		// Ensure that the button is one of standard width
		final int widthHint = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
		final GridDataFactory dataFactory = GridDataFactory.fillDefaults();
		dataFactory.align(SWT.FILL, SWT.TOP).hint(widthHint, SWT.DEFAULT);
		dataFactory.applyTo(button);
		
		return button;
	}
	
	/**
	 * Set the custom attribute in the search criteria
	 * 
	 * @param customAttrName The name of the custom attribute to set
	 * @param customAttrValue The value of the custom attribute
	 */
	protected abstract void setCustomAttributeInSearchCriteria(String customAttrName, String customAttrValue);
	
	/**
	 * Remove the custom attributes from the search criteria
	 * 
	 * @param toRemove Set of custom attributes to remove
	 */
	protected abstract void removeCustomAttributeInSearchCriteria(Collection<CustomAttributeEntry> toRemove);
	
	/**
	 * Add the custom attribute to the search criteria
	 * 
	 * @param toAdd The custom attribute to add
	 */
	protected abstract void addCustomAttributeInSearchCriteria(CustomAttributeEntry toAdd);

	@Override
	protected void setCustomAttribute(String customAttrName, String customAttrValue) {
		setCustomAttributeInSearchCriteria(customAttrName, customAttrValue);
		// The criteria are updated before listeners run, so listeners and the refreshed viewer see
		// the new state. The event is the attribute name here, the removed collection below, and
		// the added entry in addCustomAttribute. Listeners must accept all three types.
		notifyListeners(customAttrName);
		refreshViewer();
	}

	@Override
	protected void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
		removeCustomAttributeInSearchCriteria(toRemove);
		notifyListeners(toRemove);
		refreshViewer();
	}
	
	@Override
	protected void addCustomAttribute(CustomAttributeEntry toAdd) {
		addCustomAttributeInSearchCriteria(toAdd);
		notifyListeners(toAdd);
		refreshViewer();
	}
	
	@Override
	protected Object[] getElements(Object inputElement) {
		// The input element is ignored; rows always come from the subclass's current criteria.
		return getCustomAttributes();
	}
	
	/**
	 * Retrieve all the custom attributes that have been added to the search list
	 * 
	 * @return Array of all the custom attributes entered by the user
	 */
	public abstract Object[] getCustomAttributes();
	
	/** 
	 * Add a change listener that will be notified of changes to the custom attribute list
	 * 
	 * @param listener The listener to add
	 */
	public synchronized final void addListener(IChangeListener listener) {
		// The list is created lazily; null means nobody is listening.
		if(listeners == null) {
			listeners = new ChangeListenerList();
		}
		listeners.add(listener);
	}
	
	/** 
	 * Remove a change listener added by addListener()
	 * 
	 * @param listener The listener to remove
	 */
    public synchronized final void removeListener(IChangeListener listener) {
    	if(listeners != null) {
    		listeners.remove(listener);
    		// The list goes back to null once the last listener is removed, so notifyListeners
    		// does nothing until a listener is added again.
    		if(listeners.isEmpty()) {
    			listeners = null;
    		}
    	}
    }
    
    /** 
     * Send notification to listeners
     *
     * @param changeEvent The related change event
     */
    protected final synchronized void notifyListeners(Object changeEvent) { 
    	if(listeners != null) {
    		// This runs under the same lock as add and remove, so the list cannot be replaced
    		// mid-notify. Listeners are called while that lock is held.
    		listeners.notifyListeners(this, changeEvent);
    	}
    }
}
