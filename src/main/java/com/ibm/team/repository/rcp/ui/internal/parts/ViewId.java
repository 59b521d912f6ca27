package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Names one view on a workbench page: the id of the view type and the secondary id that tells
 * apart the views of that type (null for the view with none). Two ids are equal when both parts
 * are equal.
 */
public final class ViewId {

	private final String primaryId;

	private final String secondaryId;

	public ViewId(String primaryId, String secondaryId) {
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}

	/**
	 * @return the id of the given view
	 */
	public static ViewId forView(IViewReference reference) {
		return new ViewId(reference.getId(), reference.getSecondaryId());
	}

	public String getPrimaryId() {
		return primaryId;
	}

	/**
	 * Shows the view with this id on the given page, creating it if it is not open yet, and
	 * activates it.
	 * 
	 * @return the view part
	 * @throws PartInitException
	 *             if the view could not be created
	 */
	public IViewPart activate(IWorkbenchPage page) throws PartInitException {
		return page.showView(primaryId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ViewId)) {
			return false;
		}
		ViewId other = (ViewId) obj;
		return primaryId.equals(other.primaryId)
				&& (secondaryId == null ? other.secondaryId == null : secondaryId.equals(other.secondaryId));
	}

	public int hashCode() {
		return primaryId.hashCode() * 31 + (secondaryId == null ? 0 : secondaryId.hashCode());
	}

	public String toString() {
		return secondaryId == null ? primaryId : primaryId + ":" + secondaryId; //$NON-NLS-1$
	}
}
