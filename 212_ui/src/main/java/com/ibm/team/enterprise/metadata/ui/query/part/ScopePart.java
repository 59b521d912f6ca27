/*
 * Edits and mirrors the stream scope of a query statement: two radio buttons choose between all
 * streams and one stream, and a read-only text with a browse button picks that one stream. User
 * actions write straight into the StreamScope of the editor input's statement. In the other
 * direction, setInput and the working copy update read that scope back and set the radio selection
 * and enablement through updateSelection. Choosing a stream, either in the dialog or when an input
 * arrives with a stored stream UUID, also replaces the scope's component UUID list with that
 * stream's components. The repository's stream list is fetched once per part and cached for both
 * the dialog and UUID lookups.
 */
package com.ibm.team.enterprise.metadata.ui.query.part;

import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.common.StreamScope;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.dialog.StreamSelectionDialog;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorToolkit;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.ui.query.util.AccessibleUtil;
import com.ibm.team.enterprise.metadata.ui.query.util.SCMUtil;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Part for scope fields
 * 
 */
@SuppressWarnings("restriction")
public class ScopePart extends QueryEditorFormPart {

	/**
	 * ScopePartContainer passes this ID to QueryEditorParts to create the part.
	 */
	public static final String PART_ID = "com.ibm.team.enterprise.metadata.ui.query.part.scope";

	//Scope controls
	private Button fAllStreamRadioButton;
	private Button fSingleStreamRadioButton;
	/**
	 * Shows only the chosen stream's display name; it is set by the browse dialog or by setInput,
	 * never typed.
	 */
	private Text fStreamText;
	private Button fBrowseStreamButton;

	/**
	 * Update the stream scope information based on the working copy change
	 */
	@Override
	protected void update(WorkingCopyChangeEvent event) {

		// Only stream scope changes are handled; every other event type leaves the controls as
		// they are.
		if(event.getMetadataQueryChangeEventType() == MetadataQueryChangeEvent.Type.STREAM_SCOPE_CHANGED){

			Statement fStatement = event.getStatement();
			// With no statement there is no scope to read, so the controls keep their current
			// state.
			if (fStatement != null) {
				StreamScope streamScope = fStatement.getStreamScope();
				updateSelection(streamScope);
			}
		}
	}

	/**
	 * A list of available streams for this repository
	 */
	List<IWorkspace> fAvailableStreams = null;

	@Override
	public void createContent(Composite parent) {

		// The cast requires the site to supply a QueryEditorToolkit.
		final QueryEditorToolkit toolkit = (QueryEditorToolkit) getSite().getToolkit();

		GridLayoutFactory.fillDefaults().applyTo(parent);

		//Scope group
		final Group scopeGroup = toolkit.createGroup(parent,
				Messages.ScopePart_SCOPY_GROUP_LABEL, SWT.NONE);

		// Three columns hold the single-stream radio, the stream text and the browse button, while
		// the all-streams radio spans all three on its own row.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(scopeGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(scopeGroup);

		//All stream radio button
		fAllStreamRadioButton = toolkit.createButton(scopeGroup,
				Messages.ScopePart_ALL_STREAM_RADIO_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(fAllStreamRadioButton);
		fAllStreamRadioButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also fires this for the radio that loses its selection, so choosing the
				// single-stream radio runs this with false, and both listeners write the flag.
				boolean selection = fAllStreamRadioButton.getSelection();
				getInput().getStatement().getStreamScope().setAllStreams(selection);
				fStreamText.setEnabled(!selection);
			}
		});

		//Single Stream radio button, text and browse button
		fSingleStreamRadioButton = toolkit.createButton(scopeGroup,
				Messages.ScopePart_STREAM_RADIO_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(fSingleStreamRadioButton);
		fSingleStreamRadioButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the all-streams listener: selecting this radio stores allStreams as
				// false and turns on the stream controls.
				boolean selection = fSingleStreamRadioButton.getSelection();
				getInput().getStatement().getStreamScope().setAllStreams(!selection);
				fStreamText.setEnabled(selection);
				fBrowseStreamButton.setEnabled(selection);
			}
		});

		// Read-only so the shown name can change only together with the UUID stored by the browse
		// dialog.
		fStreamText = new Text(scopeGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).minSize(300, -1).applyTo(fStreamText);
		// The text has no label of its own, so the radio's caption serves as its accessible name.
		AccessibleUtil.setAccessibleName(fStreamText, fSingleStreamRadioButton.getText());

		//Browse button for selecting the stream
		fBrowseStreamButton = new Button(scopeGroup, SWT.PUSH);
		fBrowseStreamButton.setText(Messages.ScopePart_BROWSE_BUTTON_LABEL);
		GridDataFactory.fillDefaults().applyTo(fBrowseStreamButton);
		fBrowseStreamButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The first click may query the repository for all streams; later clicks reuse the
				// cached list.
				List<IWorkspace> availableStreams = getAvailableStreams();

				StreamSelectionDialog dialog = new StreamSelectionDialog(fStreamText.getShell(),
						getInput().getProjectArea());

				dialog.setElements(availableStreams.toArray(new IWorkspace[availableStreams.size()]));

				if(dialog.open() == Dialog.OK){

					IWorkspaceConnection selectedStreamConnection =
						dialog.getSelectedStreamConnection();

					try {
						// If the components can't be fetched, the error is only logged: the name
						// and UUID below are still updated, while the component list keeps its
						// earlier contents.
						setComponentsUUIDsToStreamScope(selectedStreamConnection, getInput().getStatement().getStreamScope());
					} catch (TeamRepositoryException e1) {
						MetadataUIPlugin.getDefault().logError("", e1);
					}
					fStreamText.setText(Utils.getStreamDisplayName(
							selectedStreamConnection));

					//Store the stream uuid
					getInput().getStatement().getStreamScope().setStreamUUID(
							selectedStreamConnection.getResolvedWorkspace().getItemId().getUuidValue());

				}
			}
		});

		//Default to the single stream scope
		fAllStreamRadioButton.setSelection(false);
		// setSelection fires no selection events, so these defaults change only the controls and
		// not the StreamScope; setInput later overwrites them from the scope.
		fSingleStreamRadioButton.setSelection(true);
		fStreamText.setEnabled(true);
		fBrowseStreamButton.setEnabled(true);
	}

	/**
	 * Set the components UUID to the stream scope based on the stream selected by the user
	 * 
	 * @param selectedStreamConnection - selected stream
	 * @param streamScope - the stream scope
	 * @throws TeamRepositoryException
	 */
	private void setComponentsUUIDsToStreamScope(IWorkspaceConnection selectedStreamConnection, StreamScope streamScope) throws TeamRepositoryException{

		// A null connection or scope leaves the scope's component list untouched.
		if(selectedStreamConnection == null || streamScope == null){
			return;
		}
		// Components are fetched before the list is cleared, so an exception here leaves the old
		// UUIDs in place.
		List<?> components = selectedStreamConnection.getComponents();
		// The list is edited in place and never set back on the scope.
		List<String> componentUUIDs = streamScope.getComponentUUIDs();

		//Clear the list
		componentUUIDs.clear();

		if(components != null && components.size()>0){
			for(Object component: components){
				// Entries that aren't component handles are skipped; for example, three entries of
				// which two are handles give two UUIDs.
				if(component instanceof IComponentHandle){
					componentUUIDs.add(((IComponentHandle)component).getItemId().getUuidValue());
				}
			}
		}
	}

	@Override
	public boolean stretchHorizontally() {
		return false;
	}

	@Override
	public boolean stretchVertically() {
		return false;
	}

	//Update the selected controls with the scope information
	private void updateSelection(StreamScope streamScope){

		// Sets only selection and enablement; the stream text and component list are left alone.
		boolean allStreams = streamScope.isAllStreams();
		if(allStreams){
			fAllStreamRadioButton.setSelection(true);
			fSingleStreamRadioButton.setSelection(false);
			fStreamText.setEnabled(false);
			fBrowseStreamButton.setEnabled(false);

		} else {
			fAllStreamRadioButton.setSelection(false);
			fSingleStreamRadioButton.setSelection(true);
			fStreamText.setEnabled(true);
			fBrowseStreamButton.setEnabled(true);
		}
	}

	@Override
	public void setInput(Object input) {
		// The superclass is called first so getInput() already returns the new input when
		// getAvailableStreams runs below.
		super.setInput(input);

		// Any other input type is only passed to the superclass.
		if(input instanceof QueryEditorInput){
			IMetadataQuery query = ((QueryEditorInput)input).getMetadataQuery();
			Statement statement = query.getStatement();
			updateSelection(statement.getStreamScope());

			//Set the name of the workspace if it exists
			if(!statement.getStreamScope().isAllStreams()){
				// With all streams chosen or no stored UUID, the text keeps what it showed before.
				if(statement.getStreamScope().getStreamUUID()!=null){
					// A UUID that matches no listed stream yields null, so no name is shown and
					// components are not refreshed.
					IWorkspace stream = getStream(statement.getStreamScope().getStreamUUID());
					if(stream!=null){
						fStreamText.setText(Utils.getStreamDisplayName(stream));
						try {
							// The component UUIDs are recomputed from the stream's current
							// components each time an input is loaded.
							IWorkspaceConnection wsConn = SCMUtil.getWorkspaceConnection(stream);
							setComponentsUUIDsToStreamScope(
									wsConn, statement.getStreamScope());
						} catch (TeamRepositoryException e) {
							MetadataUIPlugin.getDefault().logError("", e);
						}
					}
				}
			}
		}
	}
	
	//Retrieve a stream
	private IWorkspace getStream(String streamUUID){
		// Linear scan of the cached streams; the first stream with an equal UUID wins.
		List<IWorkspace> availableStreams = getAvailableStreams();
		//Retrieve the name of the stream
		for(IWorkspace stream: availableStreams){
			if(stream.getItemId().getUuidValue().equals(streamUUID)){
				return stream;
			}
		}
		return null;
	}

	//Get the available streams
	private List<IWorkspace> getAvailableStreams(){
		// The list is fetched only while the cache is null and is never refreshed, so streams
		// created after the first fetch don't appear in this part.
		if(fAvailableStreams==null){
			fAvailableStreams = SCMUtil.getAllStreams(
					getInput().getTeamRepository());
		}
		return fAvailableStreams;
	}
}
