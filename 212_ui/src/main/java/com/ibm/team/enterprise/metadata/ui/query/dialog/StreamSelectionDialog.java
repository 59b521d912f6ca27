/*
 * Shows a filterable list of streams from which the user picks one, labelled by a
 * StreamLabelProvider. When a process area is given, two radio buttons switch between the streams
 * owned by that project area or its team areas and the full list. The full list is kept in
 * fElements, set by setElements or captured by the first matching setListElements call, so each
 * switch can filter from it again. Filtering uses the team-area map taken from the label provider.
 * After the dialog closes, callers read the first selected stream or a connection to it.
 */
package com.ibm.team.enterprise.metadata.ui.query.dialog;

import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.util.SCMUtil;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class StreamSelectionDialog extends ElementListSelectionDialog {

	private IProcessAreaHandle fProjectArea = null;
	private Button fShowAllItemsButton;

	private Button fShowSubSetItemsButton;

	/**
	 * setListElements only sets this while it is null, so showing a subset never replaces the full
	 * list.
	 */
	private Object[] fElements = null;
	private Map<String, Set<String>> fPaToStreamsMap = null;
		
	public StreamSelectionDialog(Shell parent, IProcessAreaHandle processArea) {
		super(parent, new StreamLabelProvider(processArea));
		setTitle(Messages.StreamSelectionDialog_TITLE);
		setMessage(Messages.StreamSelectionDialog_DESCRIPTION);
		fProjectArea = processArea;
	}
	
	/**
	 * Returns the first element of the result, or null when there is no result.
	 */
	public IWorkspace getSelectedStream(){
		 if(getResult() != null && getResult().length > 0)
		    return (IWorkspace)getResult()[0];
		 else
			 return null;
	}
	
	/**
	 * Get current selected stream's connection.
	 * @return the connection, or null if nothing was selected or the connection could not be obtained
	 */
	public IWorkspaceConnection getSelectedStreamConnection(){
		IWorkspaceConnection result = null;
		IWorkspace stream = getSelectedStream();
		if( stream != null){
			try {
				result = SCMUtil.getWorkspaceConnection(stream);
			} catch (TeamRepositoryException e) {
				// A repository error is logged, not thrown, so callers must handle a null
				// connection.
				MetadataUIPlugin.getDefault().logError(null, e);
			}
		}
		return result;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.dialog_selectStream"); //$NON-NLS-1$
		
		// Without a process area, the plain list dialog is kept, with no buttons and no filtering.
		if (fProjectArea != null) {
			GridLayoutFactory.swtDefaults().applyTo(composite);
			GridDataFactory.createFrom(GridDataFactory.fillDefaults().grab(true, true).create()).applyTo(composite);
			createRadioButtonBar(composite);
			StreamLabelProvider streamLabelProvider = (StreamLabelProvider) fFilteredList.getLabelProvider();
			// The all-streams button starts unselected, so labels start in subset mode.
			streamLabelProvider.setShowProjectArea(fShowAllItemsButton.getSelection());
			fPaToStreamsMap = streamLabelProvider.getPAToSteamsMap();
			// Must run after the buttons, label mode and map are set, because filtering and labels
			// read them. Nothing is filtered if setElements was not called before the dialog area
			// was built.
			setProjectAreaElements();
		}
		return composite;
	}
	
	private void createRadioButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.FILL);
		int defaultMargin = 4;
		GridLayoutFactory.fillDefaults().numColumns(2).margins(defaultMargin,defaultMargin).equalWidth(true).applyTo(composite);
		GridDataFactory.fillDefaults().applyTo(composite);

		// The subset button starts selected, matching the filtered list that createDialogArea
		// shows.
		fShowSubSetItemsButton = createRadioButton(composite,
				Messages.StreamSelectionDialog_SHOW_STREAMS_IN_PROJECT_AREA, getShowListener(), true);
		fShowAllItemsButton = createRadioButton(composite,
				Messages.StreamSelectionDialog_SHOW_ALL_STREAMS, getShowListener(), false);

	}
	
	private Button createRadioButton(Composite parent, String text, SelectionAdapter adapter, boolean isSelected) {
		Button newButton = new Button(parent, SWT.RADIO);
		newButton.setText(text);
		newButton.addSelectionListener(adapter);
		newButton.setSelection(isSelected);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.FILL).applyTo(newButton);
		return newButton;
	}

	private SelectionAdapter getShowListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons also fire when they lose selection; only the newly selected button
				// acts, so each switch refills the list once.
				if (((Button)e.widget).getSelection()){
					if (fElements != null && fProjectArea != null) {
						if (e.widget == fShowSubSetItemsButton) {
							setProjectAreaElements();
						}
						else {
							((StreamLabelProvider)fFilteredList.getLabelProvider()).setShowProjectArea(true);	
							setListElements(fElements);
						}						 
					}
				}
				
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		};
	}
	
	private void setProjectAreaElements(){
		ArrayList<Object> subsetElements = new ArrayList<Object>();
		
		if( fElements != null){
			for (Object stream : fElements) {
				// A stream is kept when its owner is the project area itself or one of its team
				// areas. Example: with the map {P -> {T1, T2}}, streams owned by P or T2 are kept
				// and one owned by another area Q is dropped.
				if (stream instanceof IWorkspace && ((IWorkspace) stream).getOwner() instanceof IAuditableHandle
						&& existInProjectArea(fProjectArea, (IAuditableHandle) ((IWorkspace) stream).getOwner())) {
					subsetElements.add(stream);
				}
			}
		
			((StreamLabelProvider)fFilteredList.getLabelProvider()).setShowProjectArea(false);	
			setListElements(subsetElements.toArray());
		}
		
		
	}
	
	private boolean existInProjectArea(IProcessAreaHandle pa, IAuditableHandle owner){
		boolean result = false;
		if(owner != null && pa !=null ){
			UUID ownerUUID = owner.getItemId();
			UUID paUUID = pa.getItemId();
			// Direct ownership is checked first; otherwise the owner must be in the team-area set
			// recorded for the project area, which holds only the handles returned by that area's
			// getTeamAreas.
			if (pa.getItemId().equals(ownerUUID)) {
				result = true;
			}else if(fPaToStreamsMap != null){
				//this means the owner is a team area which belong to the pa
				Set<String> streams = fPaToStreamsMap.get(paUUID.getUuidValue());
				if(streams != null && streams.contains(ownerUUID.getUuidValue()))
					result = true;				
			}
		}
		return result;
	}
	
	public void setElements(Object[] elements){
		// Keeps the full list before passing it on, so the all-streams button can restore it.
		fElements = elements;
		super.setElements(elements);
	}
	
	public void setListElements(Object[] elements){
		// Captures a list only while none is stored, and only a non-empty one whose first element
		// is a stream; later subset calls leave fElements alone.
		if( (fElements == null) && (elements != null) && (elements.length != 0) && (elements[0] instanceof IWorkspace)){
			
			fElements = elements;
		}
		
		
		super.setListElements(elements);
	}
	

}
