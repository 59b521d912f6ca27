/*
 * Shows a one-page wizard where the user checks workspaces and streams, listed with their owner
 * names, and returns the checked ones as a map when the wizard finishes. The page builds a
 * checkbox table fed by MultiRepoConnectionQuery, a read-only pane showing the clicked row's
 * description, and buttons that check rows by kind, check all or clear all. Every change to the
 * checks runs updateSelectionCount, which rebuilds the shared selection map from the table and
 * shows checked counts against totals. The table's busy handler and the query's change listener
 * both run updateEnablement, which enables each kind button only while the loaded rows contain
 * that kind.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs;

import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.TableOrTreeResizer;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.query.PagedTable;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.parts.IBusyHandler;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AddConnectionDialog extends Wizard {
	private PagedTable<Entry<IWorkspaceConnection, String>> pagedTable;
	Button fSelectWorkspacesButton;
	Button fSelectStreamsButton;
	/**
	 * Replaced by updateSelection on every count refresh and again on finish; it stays null until
	 * the page's createControl has run once.
	 */
	private Map<IWorkspaceConnection, String> selection;
	private Collection<IFlowEntry> handles;
	private ITeamRepository repo;
	private IOperationRunner runner;
	/**
	 * When true, the page starts with the streams-first box checked and passes the flag to the
	 * query before the table gets the query as input.
	 */
	private boolean streamsFirstDefault;
	
	public AddConnectionDialog(Collection<IFlowEntry> handles, ITeamRepository repo, IOperationRunner runner, boolean streamsFirstDefault) {
		super();
		setWindowTitle(Messages.AddConnectionDialog_0);
		this.handles = handles;
		this.repo = repo;
		this.runner = runner;
		this.streamsFirstDefault = streamsFirstDefault;
	}

	@Override
	public void addPages() {
		addPage(new Page());
	}
	
	private class Page extends WizardPage {
		
		private MultiRepoConnectionQuery query;
		private Label selectedCount;

		public Page() {
			super(Page.class.getName());
			setTitle(Messages.AddConnectionDialog_0);
			setDescription(Messages.AddConnectionDialog_2);
		}

		public void createControl(Composite parent) {
			Shell shell = getShell();
			// The fixed 600 by 600 size is applied only when the page already has a shell.
			if (shell != null)
				shell.setSize(600, 600);

			final Composite composite = new Composite(parent, SWT.NONE);
			
			WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
			
			SashForm sash = new SashForm(composite, SWT.VERTICAL);
			
			final Composite viewerComposite = new Composite(sash, SWT.NONE);
			
			final Composite descriptionComposite = new Composite(sash, SWT.NONE);
			// The first sash child, the table area, gets 3 parts in 10 of the height and the
			// description area gets 7.
			sash.setWeights(new int[] { 3, 7 });
			
			final Button streamsFirst = context.getToolkit().createButton(
					descriptionComposite, Messages.AddConnectionDialog_3, SWT.CHECK);
			streamsFirst.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// Only changes the query's ordering flag; query is assigned further down in
					// createControl, before the user can click.
					query.setQueryStreamsFirst(streamsFirst.getSelection());
				}
				
			});
			
			context.getToolkit().createLabel(descriptionComposite, Messages.AddConnectionDialog_1);

			final Text description = context.getToolkit().createText(
					descriptionComposite, "", SWT.WRAP		//$NON-NLS-1$ 
							| SWT.MULTI | SWT.V_SCROLL
							| SWT.READ_ONLY
							);
			selectedCount = context.getToolkit().createLabel(descriptionComposite, ""); //$NON-NLS-1$
			
			pagedTable = new PagedTable<Entry<IWorkspaceConnection, String>>(viewerComposite, context,
					SWT.CHECK | SWT.FULL_SELECTION | SWT.H_SCROLL
							| SWT.V_SCROLL | SWT.BORDER, null, null);
			// Clicking any row shows its connection's description, or empty text when it has none.
			// Checkbox toggles arrive with detail SWT.CHECK, and only those clicks refresh the
			// counts.
			pagedTable.getViewer().getTable().addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					Object data = e.item.getData();
					if (data instanceof Entry) {
						@SuppressWarnings("unchecked")
						Entry<IWorkspaceConnection, String> entry = (Entry<IWorkspaceConnection, String>) data;
						IWorkspaceConnection connection = entry.getKey();
						String descriptionText = connection.getDescription();
						if (descriptionText != null) {
							description.setText(descriptionText);
						} else
							description.setText(""); //$NON-NLS-1$
					}
					if (e.detail == SWT.CHECK) 
						updateSelectionCount();		//Only a need to update the selectionCount if an item was checked/unchecked
					}
			});
			// Busy-state changes re-run updateEnablement. This handler is registered before the
			// kind buttons are created, which is why updateEnablement checks those fields for
			// null.
			pagedTable.getViewer().setProgressService(new IBusyHandler() {
				public void setBusy(boolean isBusy) {
					updateEnablement();
				}
			});

			LabelColumn<Entry<IWorkspaceConnection, String>> c1 = new LabelColumn<Entry<IWorkspaceConnection, String>>(pagedTable.getViewer(), 
					Messages.AddConnectionDialog_6, 150);
			c1.setLabelProvider(new BaseLabelProvider() {
				public void updateLabel(ViewerLabel label, Object element) {
					if (element instanceof Entry) {
						@SuppressWarnings("unchecked")
						Entry<IWorkspaceConnection, String> entry = (Entry<IWorkspaceConnection, String>) element;
						IWorkspaceConnection connection = entry.getKey();
						label.setText(connection.getName());
						// The row icon shows the connection's kind: stream or workspace.
						if (connection.isStream()) {
							label.setImage(getResources()
									.createImage(ImagePool.STREAM));
						} else {
							label.setImage(getResources()
									.createImage(ImagePool.WORKSPACE));
						}
					}
				}
			});
			LabelColumn<Entry<IWorkspaceConnection, String>> c2 = new LabelColumn<Entry<IWorkspaceConnection, String>>(pagedTable.getViewer(), 
					Messages.AddConnectionDialog_7, 150);
			// The owner column shows the entry's value; a value that is not a String leaves the
			// label unchanged.
			c2.setLabelProvider(new BaseLabelProvider() {
				public void updateLabel(ViewerLabel label, Object element) {
					if (element instanceof Entry) {
						Entry entry = (Entry) element;
						if (entry.getValue() instanceof String) {
							String owner = (String)entry.getValue();
							if (owner != null) {
								label.setText(owner);
							} else {
								label.setText(""); //$NON-NLS-1$
							}
						}
					}
				}
			});

			Table table = pagedTable.getViewer().getTable();
			table.setHeaderVisible(true);
			TableOrTreeResizer.addResizeListener(table);

			GridDataFactory.fillDefaults().grab(true, true).applyTo(pagedTable.getControl());
			
			final Composite buttonsComposite = new Composite(composite, SWT.NONE);
			fSelectWorkspacesButton = new Button(buttonsComposite, SWT.PUSH);
			// Checks every workspace row by passing false as isStream. Stream rows keep their
			// current check state.
			fSelectWorkspacesButton.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					setWorkspacesChecked(pagedTable.getViewer().getTable()
							.getItems(), false);
					updateSelectionCount();
				}
			});
			fSelectWorkspacesButton.setText(Messages.AddConnectionDialog_12);
			
			fSelectStreamsButton = new Button(buttonsComposite, SWT.PUSH);
			// Checks every stream row by passing true as isStream. Workspace rows keep their
			// current check state.
			fSelectStreamsButton.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					setWorkspacesChecked(pagedTable.getViewer().getTable()
							.getItems(), true);
					updateSelectionCount();
				}
			});
			fSelectStreamsButton.setText(Messages.AddConnectionDialog_13);
			
			final Button selectAll = new Button(buttonsComposite, SWT.PUSH);
			selectAll.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					
				}

				public void widgetSelected(SelectionEvent e) {
					setChecked(pagedTable.getViewer().getTable()
							.getItems(), true);
					updateSelectionCount();
				}
			});
			selectAll.setText(Messages.AddConnectionDialog_14);
			
			final Button selectNone = new Button(buttonsComposite, SWT.PUSH);
			selectNone.setText(Messages.AddConnectionDialog_15);
			selectNone.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					setChecked(pagedTable.getViewer().getTable().getItems(),
							false);
					updateSelectionCount();
				}
			});
	

			Dialog.applyDialogFont(composite);

			// Layout data is attached before the generateLayout calls below. Those calls only give
			// defaults to children that have no layout data, so these settings are kept.
			GridDataFactory.defaultsFor(descriptionComposite).grab(true, true).applyTo(
					descriptionComposite);			
			GridDataFactory.defaultsFor(viewerComposite).span(2, 1).grab(true, true).applyTo(
					sash);
			GridDataFactory.defaultsFor(table).grab(true, true).applyTo(
					table);
			GridDataFactory.defaultsFor(description).grab(true, true).applyTo(
					description);
			GridDataFactory.defaultsFor(sash).grab(true, true).applyTo(
					sash);
			
			GridLayoutFactory.fillDefaults().generateLayout(descriptionComposite);
			GridLayoutFactory.fillDefaults().generateLayout(viewerComposite);
			GridLayoutFactory.fillDefaults().generateLayout(buttonsComposite);
			GridLayoutFactory.fillDefaults().
				extendedMargins(LayoutConstants2.getWizardPageMargins()).
				numColumns(2).
				generateLayout(composite);
			
			setControl(composite);
			
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
			
			// The query must exist before updateSelectionCount, which reads query.numStreams(),
			// and before setInput passes it to the table.
			query = new MultiRepoConnectionQuery(handles, repo, runner);
			updateSelectionCount();
			
			if (streamsFirstDefault) {
				query.setQueryStreamsFirst(streamsFirstDefault);
				streamsFirst.setSelection(true);
			}
			
			// On each change to the query's results, refresh the kind buttons. Unless the page's
			// widgets are disposed, also keep the streams-first box enabled only while the query
			// reports a negative stream count, then refresh the counts.
			query.addListener(new ISetListener<Entry<IWorkspaceConnection, String>>(){
				public void changed(SetDiff<Entry<IWorkspaceConnection, String>> diff) {
					updateEnablement();
					if (streamsFirst.isDisposed()) return;
					streamsFirst.setEnabled(query.numStreams() < 0);
					updateSelectionCount();
				}});

			pagedTable.setInput(query);

			updateEnablement();
		}

		/**
		 * Adds a check to each row whose connection kind matches isStream. Rows of the other kind,
		 * and rows without a connection key, keep their current state.
		 */
		private void setWorkspacesChecked(TableItem[] items, boolean isStream) {
			for (TableItem item : items) {
				Object data = item.getData();
				if (data instanceof Entry<?, ?>) {
					Entry entry = (Entry<?, ?>) data;
					Object key = entry.getKey();
					if (key instanceof IWorkspaceConnection) {
						IWorkspaceConnection connection = (IWorkspaceConnection) key;
						if (isStream == connection.isStream()) {
							item.setChecked(true);
						}
					}
				}
			}
		}

		private void setChecked(TableItem[] items, boolean checked) {
			for (TableItem item : items) {
				item.setChecked(checked);
			}
		}
		
		/**
		 * Counts the checked streams in the rebuilt selection, takes the rest as checked
		 * workspaces, and pairs each figure with a total. For example, 5 checked rows with 2
		 * streams, query.numStreams() of 4 and 10 handles give 3 of 6 workspaces and 2 of 4
		 * streams. A negative stream count shows AddConnectionDialog_8 for both totals.
		 */
		private void updateSelectionCount() {
			int streamsSelected = 0;
			Set<IWorkspaceConnection> connections = updateSelection().keySet();
			for (IWorkspaceConnection connection : connections) {
				if (connection.isStream())
					streamsSelected++;
			}
			int workspacesSelected = connections.size() - streamsSelected;
			String numStreams = null;
			String numWorkspaces = null;			//either could represent number of handles either of connections.  .: must break for each
			int qNumStrings = query.numStreams();
			if (qNumStrings < 0) {
				numStreams = Messages.AddConnectionDialog_8;
				numWorkspaces = Messages.AddConnectionDialog_8;
			} else {
				numStreams = Integer.toString(qNumStrings);
				numWorkspaces = Integer.toString(handles.size() - qNumStrings);
			}
			
			selectedCount.setText(NLS.bind(Messages.AddConnectionDialog_9,  
					new Object [] { workspacesSelected, numWorkspaces, streamsSelected, numStreams } ));
		}
		
		private String getHelpId() {
			// This help context id is used both to attach help to the page and to open it in
			// performHelp.
			return "com.ibm.team.filesystem.ide.ui.wizard_flowbrowser_addrepositoryworkspacesandstreams"; //$NON-NLS-1$
		}
		
		public void performHelp() {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
		}
	}
	
	/**
	 * @return Map of selected connections, this should be called after performFinish()
	 */
	public Map<IWorkspaceConnection, String> getSelection() {
		return selection;
	}
	
	@Override
	public boolean performFinish() {
		// Captures the checked rows into selection so that getSelection returns them afterwards;
		// finishing always succeeds.
		updateSelection();
		return true;
	}
	
	/**
	 * Replaces the selection field with a new map built from the rows now in the table. Each
	 * checked row whose key is a connection and whose value is a String is added; rows with other
	 * data are skipped.
	 */
	private Map<IWorkspaceConnection, String> updateSelection() {
		selection = new HashMap<IWorkspaceConnection, String>();
		for (TableItem item : pagedTable.getViewer().getTable().getItems()) {
			if (item.getChecked()) {
				Object data = item.getData();
				if (data instanceof Entry<?, ?>) {
					Entry entry = (Entry<?, ?>) data;
					Object key = entry.getKey();
					if (key instanceof IWorkspaceConnection) {
						IWorkspaceConnection connection = (IWorkspaceConnection) key;
						Object value = entry.getValue();
						if (value instanceof String) {
							String name = (String) value;
							selection.put(connection, name);
						}
					}
				}
			}
		}
		
		return selection;
	}	

	private void updateEnablement() {
		boolean containsWorkspaces = false;
		boolean containsStreams = false;

		// The table may not exist yet, or may already be disposed, because this runs from busy and
		// query callbacks as well as directly.
		if (pagedTable != null && !pagedTable.getViewer().getTable().isDisposed()) {
			TableItem[] items = pagedTable.getViewer().getTable().getItems();
			for (TableItem item : items) {
				Object data = item.getData();
				if (data instanceof Entry<?, ?>) {
					Entry entry = (Entry<?, ?>) data;
					Object key = entry.getKey();
					if (key instanceof IWorkspaceConnection) {
						IWorkspaceConnection connection = (IWorkspaceConnection) key;
						if (connection.isStream()) {
							containsStreams = true;
						} else {
							containsWorkspaces = true;
						}
					}
				}
				// Stops scanning once both kinds have been seen, since neither flag can change
				// after that.
				if (containsWorkspaces && containsStreams)
					break;
			}

		}

		// The button fields are null until createControl creates them, and the busy handler is
		// registered before that point.
		if (fSelectWorkspacesButton != null && !fSelectWorkspacesButton.isDisposed())
			fSelectWorkspacesButton.setEnabled(containsWorkspaces);
		if (fSelectStreamsButton != null && !fSelectStreamsButton.isDisposed())
			fSelectStreamsButton.setEnabled(containsStreams);
	}
	
}
