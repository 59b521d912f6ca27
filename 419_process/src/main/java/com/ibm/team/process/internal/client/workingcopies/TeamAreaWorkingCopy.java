/*
 * Extends the process-area working copy of a team area with one extra property, the development
 * line, held in a child DevelopmentLineWorkingCopy that is created lazily. On first demand the
 * child is built, registered as a property working copy and filled asynchronously. From then on it
 * is saved with the area, refreshed when the containing project area changes or the area is
 * reinitialized, and its "developmentLine" change events reach this copy's listeners. Members that
 * use the child directly without creating it expect getDevelopmentLine to have run first.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.ITeamAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

public class TeamAreaWorkingCopy extends ProcessAreaWorkingCopy implements ITeamAreaWorkingCopy {

	private DevelopmentLineWorkingCopy fDevelopmentLineWorkingCopy;
	
	public TeamAreaWorkingCopy(ITeamArea area) {
		// Listens to the containing project area by default; WorkingCopyManager passes false only
		// when it builds a private copy.
		this(area, true);
	}

	public TeamAreaWorkingCopy(ITeamArea area, boolean listenToProjectArea) {
		super(area, listenToProjectArea);
	}

	public void asyncInitialize(Collection propertyIds) {
		super.asyncInitialize(propertyIds);
		// A null id collection stands for all properties, so the development line is loaded as
		// well; otherwise it is loaded only when "developmentLine" is among the ids.
		if (propertyIds == null) {
			getDevelopmentLine();
		} else {
			if (propertyIds.contains("developmentLine")) //$NON-NLS-1$
				getDevelopmentLine();
		}
	}
	
	protected boolean doSavePropertyWorkingCopies(IProcessArea mutableProcessArea, List processItemsToSaveCollector, IProgressMonitor monitor) throws TeamRepositoryException {
		// The child is saved only if it exists and is dirty, and it adds its items to the shared
		// collector instead of saving them alone.
		if (fDevelopmentLineWorkingCopy != null && fDevelopmentLineWorkingCopy.isDirty()) 
			fDevelopmentLineWorkingCopy.syncSave(processItemsToSaveCollector, monitor);
		return false;
	}
	
	public IDocument getDevelopmentLine() {
		if (isDisposed())
			return null;
		if (fDevelopmentLineWorkingCopy == null) {
			synchronized (this) {
				// The second null check inside the lock keeps two threads from each creating a
				// child; the field is assigned last, after the child is registered and its update
				// is started.
				if (fDevelopmentLineWorkingCopy == null) {
					DevelopmentLineWorkingCopy developmentLine = new DevelopmentLineWorkingCopy((ITeamArea)getUnderlyingProcessArea());
					addPropertyWorkingCopy(developmentLine);
					developmentLine.asyncUpdate(1, getUpdateContext(), null);
					fDevelopmentLineWorkingCopy = developmentLine;
				}
			}
		}
		return fDevelopmentLineWorkingCopy.getDocument();
	}
	
	public IDevelopmentLine getDevelopmentLineItem() {
		if (isDisposed())
			return null;
		// Forces the lazy creation so the item can be read even if the document was never asked
		// for.
		if (fDevelopmentLineWorkingCopy == null)
			getDevelopmentLine();
		if (fDevelopmentLineWorkingCopy != null)
			return fDevelopmentLineWorkingCopy.getDevelopmentLine();
		return null;
	}
	
	protected void handleWorkingCopyChanged(WorkingCopyChangeEvent event) {
		String property = event.getProperty();
		// Development-line events are passed on unchanged to this copy's listeners; every other
		// property gets the inherited handling.
		if ("developmentLine".equals(property)) //$NON-NLS-1$
			fireWorkingCopyChanged(event);
		else
			super.handleWorkingCopyChanged(event);
	}

	public boolean isDevelopmentLineInherited() {
		// Uses the child without creating it, so getDevelopmentLine or getDevelopmentLineItem must
		// have run first.
		return fDevelopmentLineWorkingCopy.isInherited();
	}

	protected void doHandleContainingProjectAreaChanged(IProjectArea before, IProjectArea after) {
		super.doHandleContainingProjectAreaChanged(before, after);
		// A dirty child holds unsaved edits, so it is refreshed only when clean.
		if (fDevelopmentLineWorkingCopy != null && !fDevelopmentLineWorkingCopy.isDirty()) {
			fDevelopmentLineWorkingCopy.asyncUpdate(0, getUpdateContext(), null);
		}
	}
	
	protected void doReinitializeFromProcessArea(IProcessArea processArea, int update) {
		super.doReinitializeFromProcessArea(processArea, update);
		// Unlike a project-area change, reinitializing refreshes the child whether or not it is
		// dirty, with the caller's update value.
		if (fDevelopmentLineWorkingCopy != null) 
			fDevelopmentLineWorkingCopy.asyncUpdate(update, getUpdateContext(), null);
	}
	
	protected List computeItemsToRefresh() {
		List items = super.computeItemsToRefresh();
		// Changes the superclass's list in place, so that list must be modifiable.
		items.add(getUnderlyingProcessArea().getProjectArea());
		return items;
	}

	/**
	 * Like isDevelopmentLineInherited, this needs the child to exist already.
	 */
	public void setDevelopmentLine(IDevelopmentLine line) {
		fDevelopmentLineWorkingCopy.setDevelopmentLine(line);
	}

	public IDocument getProcessSpecification() {
		return null;
	}

	public void resetProcessSpecification() {
		
	}
}
