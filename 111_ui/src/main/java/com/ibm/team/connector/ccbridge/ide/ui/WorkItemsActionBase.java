/*
 * Serves as the base for workbench actions that work on ClearCase resources. It turns the current
 * selection into a list of resources and records whether they may be associated with work items.
 * Each selected adaptable is adapted first to the interface from getIGIObjectInterface, then by
 * class name to CMUnit, and then checked by WorkItemActionUtils; the first item that fails ends
 * the scan. Subclasses read m_selection and m_selStatus after a selection change or an explicit
 * setSelection call.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class WorkItemsActionBase extends Action implements IActionDelegate, IActionDelegate2, IObjectActionDelegate, IViewActionDelegate
{
	protected Collection<Object> m_selection; // List of CMUnit or ClearcaseArtifact (or of IAdaptable adaptable to one)
	protected WorkItemActionUtils.ASSOC_STATUS m_selStatus;
	/**
     * Saves the selection.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
		// Reuses the existing list, so any holder of it sees the new contents.
		if (m_selection == null)
		{
			m_selection = new ArrayList<Object>();
		}
		else
		{
			m_selection.clear();
		}
        
        // Stays RESOURCE_UNKNOWN for an empty or non-structured selection.
        m_selStatus = WorkItemActionUtils.ASSOC_STATUS.RESOURCE_UNKNOWN;
        if (selection instanceof IStructuredSelection)
        {
        	for (Object obj : ((IStructuredSelection)selection).toList())
    		{
        		if (obj instanceof IAdaptable)
        		{
            		Object adapter = null;
            		
            		try
            		{
            			Class<?> giObjectInterface = WorkItemActionUtils.getIGIObjectInterface();
            			adapter = ((IAdaptable) obj).getAdapter(giObjectInterface);
            		}
            		catch(ClassNotFoundException e)
            		{
            		}
            		
            		// If the interface class cannot be loaded, adapter stays null and the CMUnit
            		// lookup below is tried instead.
            		if (adapter == null) // not adaptable to the GI object interface
            		{
            			adapter = Platform.getAdapterManager().getAdapter(obj, "com.rational.resourcemanagement.cmframework.CMUnit"); //$NON-NLS-1$
            			if (adapter == null) // must not be a ClearCase element
            			{
            				// Ends the scan with the status from the last item checked, so the
            				// list keeps only the items before this one.
            				return;
            			}
            		}
            		
            		obj = adapter;
        		}

        		m_selStatus = WorkItemActionUtils.getAssociationAllowedStatus(obj);
      			
      			// Same early stop: the failing item is left out, and its status is kept for the
      			// subclass to report.
      			if (!m_selStatus.isOK()) return;
      			
      			m_selection.add(obj);
            }
        }
    }
    
    /**
     * Sets the current selection and validates it.
     * 
     * @param selection
     *            the new selection
     */
    public void setSelection(Collection<Object> selection)
    {
    	setSelection(selection, true);
    }
    
	protected void setSelection(Collection<Object> selection, boolean validation)
	{
		// Stores the caller's collection itself, not a copy.
		m_selection = selection;
		
		if (validation)
		{
	        m_selStatus = WorkItemActionUtils.ASSOC_STATUS.RESOURCE_UNKNOWN;
			for (Object sel : selection)
			{
				m_selStatus = WorkItemActionUtils.getAssociationAllowedStatus(sel);
				
				if (!m_selStatus.isOK()) return;
			}
		}
		else {
			// Without validation, the selection is taken as associatable and no item is checked.
			m_selStatus = WorkItemActionUtils.ASSOC_STATUS.ASSOCIATABLE;
		}
	}
    
    public void init(IViewPart view) {}
}
