/*
 * Lets the user pick the security context of one work item from a combo box. computeInput loads
 * the allowed values of the work item's context attribute and prepends the current context if it
 * is absent. setInput then preselects that current context, and computeResult turns the selection
 * into a one-element list holding its UUID. Entries may be item handles or bare UUIDs, and getUUID
 * maps both to a UUID so they can be compared. The label provider marks the work item's own
 * project area as the default context.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.AuditableCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to select a security context
 */
public class SecurityContextSelectionDialog extends AbstractItemSelectionDialog {

	private final IWorkItem fWorkItem;
	
	/**
	 * Construct a {@link SecurityContextSelectionDialog} to select a security context to modify a working item
	 * @param parent the parent
	 * @param workItem the work item
	 */
	public SecurityContextSelectionDialog(Shell parent, IWorkItem workItem) {
		super(parent);
		fWorkItem = workItem;
		setTitle(Messages.SecurityContextSelectionDialog_EDIT_READ_PERMS_TITLE);
		setMessage(Messages.SecurityContextSelectionDialog_EDIT_READ_PERMS_DESC);
		// Label provider that marks the work item's project area as the default context
		SecurityContextLabelProvider labelProvider = new SecurityContextLabelProvider() {
			// Called for each project area label, so the default marker follows the work item's
			// project area.
			protected UUID getDefaultContextId() {
				return fWorkItem.getProjectArea().getItemId();
			}
		};
		setLabelProvider(labelProvider);
	}
	
	/*
	 * @see com.ibm.team.workitem.rcp.ui.internal.AbstractItemSelectionDialog#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected StructuredViewer createViewer(Composite composite) {
		ComboViewer comboViewer = new ComboViewer(composite);
		comboViewer.getCombo().setVisibleItemCount(15);
		// Fills horizontally with a minimum width of 50 average characters; -1 leaves the minimum
		// height at its default.
		GridDataFactory.fillDefaults().grab(true, false).minSize(convertWidthInCharsToPixels(50), -1).applyTo(comboViewer.getControl());
		return comboViewer;
	}
	
	/*
	 * @see com.ibm.team.workitem.rcp.ui.internal.AbstractItemSelectionDialog#setInput(java.lang.Object)
	 */
	@Override
	protected void setInput(Object input) {
		super.setInput(input);
		// Matches on the work item's current context id; computeInput prepends that context when
		// it is missing, so input it produced always contains a match.
		Object initSelection = findSelectedItem(fWorkItem.getContextId(), (Object[]) input);
		if (initSelection != null) {
			getViewer().setSelection(new StructuredSelection(initSelection));
		}
	}

	/*
	 * @see com.ibm.team.workitem.rcp.ui.internal.AbstractItemSelectionDialog#computeInput(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected Object computeInput(IProgressMonitor monitor) throws TeamRepositoryException {
		IProjectAreaHandle projectArea = fWorkItem.getProjectArea();
		IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
		IAttribute contextAttr = workItemClient.findAttribute(projectArea, IItem.CONTEXT_ID_PROPERTY, monitor);
		// Without the context attribute there are no values to offer, so loading fails with an
		// error rather than showing an empty list.
		if (contextAttr == null) {
			throw new TeamRepositoryException(Messages.SecurityContextSelectionDialog_NOT_ENABLED);
		}
		Object[] items = contextAttr.getValueSet(workItemClient.getAuditableCommon(), fWorkItem, monitor);
		
		// if the current assignment is not contained in the input, insert it
		UUID currentAssignment = fWorkItem.getContextId();
		// Keeps the current assignment selectable even when the value set does not list it, by
		// fetching its item and prepending it.
		if (findSelectedItem(currentAssignment, items) == null) {
			AuditableCommon auditableCommon = (AuditableCommon) workItemClient.getAuditableCommon();
			IItem current = auditableCommon.fetchItem(currentAssignment, monitor);
			items = insert(current, items);
		}
		return items;
	}

	private Object[] insert(Object newItem, Object[] items) {
		// Example: items [A, B] become [current, A, B]; an empty array becomes [current].
		Object[] itemsWithInitializedAssignToMe = new Object[items.length + 1];
		itemsWithInitializedAssignToMe[0] = newItem;
		System.arraycopy(items, 0, itemsWithInitializedAssignToMe, 1, items.length);
		return itemsWithInitializedAssignToMe;
	}
	
	/*
	 * @see com.ibm.team.workitem.rcp.ui.internal.AbstractItemSelectionDialog#computeResult()
	 */
	@Override
	protected void computeResult() {
		IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
		if (! selection.isEmpty()) {
			UUID uuid = getUUID(selection.getFirstElement());
			if (uuid != null) {
				// The result is set only for a selection that maps to a UUID; otherwise it is left
				// as it was.
				setResult(Collections.singletonList(uuid));
			}
		}
	}
	
	/**
	 * Linear scan that returns the original entry, handle or UUID, whose id equals toFind; null
	 * values or no match give null. toFind must not be null.
	 */
	private Object findSelectedItem(UUID toFind, Object[] values) {
		if (values != null) {
			for (Object selectedValue : values) {
				UUID uuid = getUUID(selectedValue);
				if (toFind.equals(uuid)) {
					return selectedValue;
				}
			}
		}
		return null;
	}
	
	/**
	 * Handles yield their item id, UUIDs pass through unchanged, and anything else, including
	 * null, yields null.
	 */
	private static UUID getUUID(Object handle) {
		if (handle instanceof IItemHandle) {
			return ((IItemHandle) handle).getItemId();
		}
		if (handle instanceof UUID) {
			return (UUID) handle;
		}
		return null;
	}
}
