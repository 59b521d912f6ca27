/*
 * Asks for the name and comment of a new baseline through a baseline edit part, which supplies
 * both the controls and the values. A Details button appears only when both a component and a
 * workspace connection are given. The details area then lists the component's baselines in the
 * resolved workspace; picking one copies its name into the name field. An open event in the edit
 * part presses OK. The getters read the edit part, so they work only after the dialog area has
 * been created.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.queries.ComponentScopedBaselinesQuery;
import com.ibm.team.filesystem.ui.views.TeamViewSorter;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.query.PagedTable;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class NewBaselineDialog extends DetailsDialog {

	private final IComponent component;
	private final IWorkspaceConnection connection;
	private PagedTable<BaselineWrapper> pagedTable;
	private BaselineEditPart baselinePart;
	
	public NewBaselineDialog(Shell parentShell, String title, IComponent component, IWorkspaceConnection connection) {
		// The details area needs both the component and the connection for its query, so without
		// both the dialog offers only OK and Cancel.
		super(parentShell, title, component!=null && connection != null ? ButtonBar.OkCancelDetails : ButtonBar.OkCancel);
		this.component=component;
		this.connection=connection;
	}
	
	@Override
	protected Composite createDialogArea(Composite parent) {
		// An open event inside the edit part, such as a double-click, confirms the dialog as if OK
		// had been pressed.
		baselinePart = new BaselineEditPart(new IOpenEventListener() {
			public void handleOpen(SelectionEvent e) {
				buttonPressed(IDialogConstants.OK_ID);
			}
		});
		Control baselinePartControl = baselinePart.createContents(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(baselinePartControl);
		// The cast holds only while the edit part's contents are a Composite, since that is what
		// this method must return.
		return (Composite) baselinePartControl;
	}

	@Override
	protected Control createContents(Composite parent) {
		// Focus is set only after the parent has built all contents, so the edit part's controls
		// exist by then.
		Control content = super.createContents(parent);
		baselinePart.setFocus();
		return content;
	}
    
	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.filesystem.ide.ui.dialog_newbaseline"; //$NON-NLS-1$
	}

	@Override
	protected Composite createDropDownDialogArea(Composite parent) {
		Composite composite=new Composite(parent, SWT.NONE);
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewBaselineDialog_1);
		GridDataFactory.fillDefaults().applyTo(label);
		// Baselines arrive in pages from the query set below; the table has one label column, no
		// header, and full-row selection with scroll bars.
		pagedTable = new PagedTable<BaselineWrapper>(composite, WidgetFactoryContext.forDialogBox(), SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER, null, null);
		SimpleTableViewer<BaselineWrapper> viewer = pagedTable.getViewer();
		viewer.getTable().setHeaderVisible(false);
		new LabelColumn(viewer, Messages.NewBaselineDialog_2, SWT.DEFAULT);
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object firstElement = ((IStructuredSelection)event.getSelection()).getFirstElement();
				// An empty selection leaves the name field as it is; otherwise the chosen
				// baseline's name replaces whatever was typed.
				if (firstElement != null) {
					BaselineWrapper bw = (BaselineWrapper)firstElement;
					baselinePart.setNameText(bw.getName());
				}
			}
		});
		viewer.setSorter(TeamViewSorter.getBaselineComparator());
		// Limits the query to this component in this connection's resolved workspace; the runner
		// flag is passed as false.
		ComponentScopedBaselinesQuery scopedBaselines = new ComponentScopedBaselinesQuery(new ItemLocator<IComponent>(connection.teamRepository(), component),
				Collections.singleton(ItemId.forItem(connection.getResolvedWorkspace())),
				new JobRunner(false));
		pagedTable.setInput(scopedBaselines);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pagedTable.getControl());
		applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().generateLayout(composite);
		return composite;
	}
	
	/**
	 * Reads the value from the edit part, which is created only when the dialog area is built.
	 */
	public String getName() {
		return baselinePart.getName();
	}

	public String getComment() {
		return baselinePart.getComment();
	}
}
