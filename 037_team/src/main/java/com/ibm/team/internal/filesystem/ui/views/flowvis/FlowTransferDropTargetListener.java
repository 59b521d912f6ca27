/*
 * Lets a GEF viewer accept an in-process drag of the local selection and turns a drop into a
 * creation request. The request's object type is the list of dropped places and sync contexts that
 * belong to this listener's repository. isFlowNode gates drag-over, drop and enablement, and
 * returns false if any element is null or is not such an item. handleDrop builds the list from
 * getSelection and attaches it through a factory before delegating to the superclass, so whatever
 * handles the request reads the elements from getObjectType.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

public class FlowTransferDropTargetListener extends AbstractTransferDropTargetListener {

	/**
	 * Repository that every accepted element must report; compared with equals.
	 */
	ITeamRepository repo;

	public FlowTransferDropTargetListener(EditPartViewer viewer, ITeamRepository team) {
		super(viewer,LocalSelectionTransfer.getTransfer());
		this.repo = team;
	}

	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#createTargetRequest()
	 */
	@Override
	protected Request createTargetRequest() {
		// handleDrop attaches a creation factory to this request, and updateTargetRequest keeps
		// its location current.
		Request request = new CreateRequest();
		return request;
	}

	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#updateTargetRequest()
	 */
	@Override
	protected void updateTargetRequest() {
		((CreateRequest) getTargetRequest()).setLocation(getDropLocation());
	}

	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#handleDragOver()
	 */
	@Override
	protected void handleDragOver() {
		if(isFlowNode()) {
			// DROP_LINK is set before delegating so the superclass sees it; when the selection
			// does not qualify, the superclass is not called at all.
			getCurrentEvent().detail = DND.DROP_LINK;
			super.handleDragOver();
		}
	}

	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#handleDrop()
	 */
	@Override
	protected void handleDrop() {
		if(isFlowNode()) {
			CreateRequest request = (CreateRequest) getTargetRequest();

			// Final so the anonymous factory can capture it; the list is a snapshot of the
			// selection at drop time.
			final List selection = getSelection();
			request.setFactory(new CreationFactory() {

				public Object getObjectType() {
					// The selection list travels as the "object type"; no new object is created,
					// so getNewObject returns null.
					return selection;
				}

				public Object getNewObject() {
					return null;
				}

			});
			super.handleDrop();
		}
	}

	/**
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#isEnabled(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	@Override
	public boolean isEnabled(DropTargetEvent event) {
		if(isFlowNode()) {
			return super.isEnabled(event);
		}
		return false;
	}

	/**
	 * Elements that adapt to AbstractPlaceWrapper are checked as places first, and only otherwise
	 * as WorkspaceSyncContext; items from another repository are skipped here rather than
	 * rejected. Returns an empty list if the transfer or selection is not structured.
	 */
	private List<Object> getSelection() {
		List<Object> list = new ArrayList<Object>();
		Transfer transfer = getTransfer();
		if(transfer instanceof LocalSelectionTransfer) {
			LocalSelectionTransfer lsTransfer = (LocalSelectionTransfer) transfer;
			ISelection selection = lsTransfer.getSelection();
			if(selection instanceof IStructuredSelection) {
				IStructuredSelection sSelection = (IStructuredSelection) selection;
				for(Object o: sSelection.toArray()) {
					if(o!=null) {
						AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) Adapters.getAdapter(o, AbstractPlaceWrapper.class);
						if(wrapper!=null) {
							if(wrapper.getRepository().equals(repo)) {
								list.add(wrapper);
							} 
							
						} else if(o instanceof WorkspaceSyncContext) {
							WorkspaceSyncContext context = (WorkspaceSyncContext) o;
							if(context.teamRepository().equals(repo)) {
								list.add(o);
							}
						}
					}
				}
				return list;
			}
		}
		return list;
	}

	/**
	 * Returns false if any selected element is neither a place nor a sync context
	 * of this repository.
	 */
	private boolean isFlowNode() {
		// Example: a selection of a place in this repository followed by a sync context from
		// another returns false at the second element. An empty structured selection, or a
		// selection that is not structured, returns true.
		Transfer transfer = getTransfer();
		if(transfer instanceof LocalSelectionTransfer) {
			LocalSelectionTransfer lsTransfer = (LocalSelectionTransfer) transfer;
			ISelection selection = lsTransfer.getSelection();
			if(selection instanceof IStructuredSelection) {
				IStructuredSelection sSelection = (IStructuredSelection) selection;
				for(Object o: sSelection.toArray()) {
					if(o!=null) {
						AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) Adapters.getAdapter(o, AbstractPlaceWrapper.class);
						if(wrapper!=null) {
							if(wrapper.getRepository().equals(repo)) {
								continue;
							} else {
								return false;
							}
						} else if(o instanceof WorkspaceSyncContext) {
							WorkspaceSyncContext context = (WorkspaceSyncContext) o;
							if(context.teamRepository().equals(repo)) {
								continue;
							} else {
								return false;
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}
}
