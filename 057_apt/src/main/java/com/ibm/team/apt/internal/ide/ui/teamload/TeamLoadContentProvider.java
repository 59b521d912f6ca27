/*
 * Supplies a TableViewer with the LoadItems of a TeamLoadInformation input and listens to that
 * input so changed rows get redrawn. inputChanged unregisters from and disposes the old input
 * before registering on the new one, and dispose does the same for the current input.
 * loadItemChanged posts its viewer update through the display's asyncExec.
 */
package com.ibm.team.apt.internal.ide.ui.teamload;

import com.ibm.team.apt.internal.client.ILoadListener;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.client.teamload.TeamLoadInformation;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class TeamLoadContentProvider implements IStructuredContentProvider, ILoadListener {

	private TableViewer fViewer;
	private TeamLoadInformation fInput;

	public TeamLoadContentProvider() {
		super();
	}

	public TeamLoadInformation getInput() {
		return fInput;
	}

	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof TeamLoadInformation)) 
			return null;
		return ((TeamLoadInformation)inputElement).getLoadItems().toArray();
	}

	public void dispose() {
		if (fInput == null)
			return;
		fInput.removeTeamLoadListener(this);
		fInput.dispose();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer must be a TableViewer or this cast throws.
		this.fViewer = (TableViewer)viewer;
		if (fInput != null) {
			fInput.removeTeamLoadListener(this);
			fInput.dispose();
		}
		if (newInput != null && newInput instanceof TeamLoadInformation) {
			fInput = (TeamLoadInformation)newInput;
			fInput.addTeamLoadListener(this);
		} else {
			fInput = null;
		}
	}

	public void loadItemChanged(final LoadItem item) {
		
		// fViewer is always set here, since the listener is added only in inputChanged after
		// assigning it; asyncExec runs the update later on the UI thread without blocking the
		// caller.
		this.fViewer.getControl().getDisplay().asyncExec(new Runnable() {

			public void run() {
				fViewer.update(item, null);
			}
		} );
	}
}
