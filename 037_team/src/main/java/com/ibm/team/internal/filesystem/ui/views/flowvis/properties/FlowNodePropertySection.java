/*
 * Displays a selected flow node's name and owner, a check box for showing the node's name or
 * owner, and a check box table of the node's outgoing collaborations, where each check sets that
 * collaboration's visibility. setInput stores the edit part from the selection, createControls
 * builds the widgets once, and refresh fills them from the node. User edits become
 * SetPropertyCommand objects run on the diagram's command stack, not direct model writes. While
 * the section is shown it observes the node and its collaborations, and update redraws only the
 * widgets tied to the changed property.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetPropertyCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisNode;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * A section in the Properties view (Tabbed) showing the properties section
 * for a workspace or stream.
 */
public class FlowNodePropertySection extends AbstractPropertySection implements Observer {
	
	/**
	 * Set only by setInput; getFlowNode, refresh, aboutToBeShown and both listeners dereference
	 * it, so setInput must run before any of them.
	 */
	private FlowNodeEditPart flowNodeEditPart;

	private Label name;
	private Label owner;
	private Button showNameOrOwner;
	private Label visibleCollaborationsLabel;
	private CheckboxTableViewer viewer;
	
    /**
     * Every object this section is registered with; aboutToBeShown fills it and aboutToBeHidden
     * unregisters from each entry and empties it, so a show/hide pair leaves no observer behind.
     */
    private List<Observable> observables = new ArrayList<Observable>();
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.tabbed.AbstractPropertySection#createControls(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage)
	 */
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
		Composite composite = widgetFactory.createComposite(parent);
		Composite nameComposite = widgetFactory.createComposite(composite);		
		widgetFactory.createCLabel(nameComposite, Messages.FlowNodePropertySection_0);
		name = widgetFactory.createLabel(nameComposite, ""); //$NON-NLS-1$
		widgetFactory.createCLabel(nameComposite, Messages.FlowNodePropertySection_2);
		owner = widgetFactory.createLabel(nameComposite, ""); //$NON-NLS-1$
		// Two columns pair each caption label with the value label created after it.
		GridLayoutFactory.fillDefaults().spacing(5, 4).numColumns(2).generateLayout(nameComposite);
		
		// Created with empty text; refreshShowNameOrOwner later sets its text, check state and
		// enabled state.
		showNameOrOwner = widgetFactory.createButton(composite, "", SWT.CHECK); //$NON-NLS-1$
		showNameOrOwner.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				boolean showNameInsteadOfOwner = showNameOrOwner.getSelection();
				String label = showNameInsteadOfOwner ? Messages.FlowNodePropertySection_5 : Messages.FlowNodePropertySection_6;
				FlowNode flowNode = getFlowNode();
				// One check box drives two properties: a stream stores the state in
				// SHOW_STREAM_OWNER, any other node in SHOW_REPOSITORY_WORKSPACE_NAME.
				final Object propertyId = flowNode.isStream() ? FlowNode.PropertyId.SHOW_STREAM_OWNER : FlowNode.PropertyId.SHOW_REPOSITORY_WORKSPACE_NAME;
				// The model change notifies this observer, and update then calls
				// refreshShowNameOrOwner, so the box text follows the stored value.
				getFlowNode().getDiagram().getUtil().getCommandStack().execute(new SetPropertyCommand(flowNode, propertyId, showNameInsteadOfOwner, label));
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		visibleCollaborationsLabel = widgetFactory.createLabel(composite, ""); //$NON-NLS-1$
		Table visibleCollaborations = widgetFactory.createTable(composite, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		
		viewer = new CheckboxTableViewer(visibleCollaborations);
		viewer.setContentProvider(new IStructuredContentProvider() {
			
			public void dispose() {
			}
			
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			
			public Object[] getElements(Object inputElement) {
				// A list input yields its elements as rows; any other input becomes a single row.
				// refreshOutgoing always passes a list.
				if (inputElement instanceof List<?>) {
					List<?> list = (List<?>) inputElement;
					return list.toArray();
				}
				return new Object[] { inputElement };
			}
		});
		
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof Collaboration) {
					Collaboration collaboration = (Collaboration) element;
					// Collaborations are shown by their target's name and owner, bound into a
					// message by toString below.
					return FlowNodePropertySection.toString(collaboration);
				}
				return super.getText(element);
			}
		});
		
		viewer.addCheckStateListener(new ICheckStateListener() {
			
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				// Only collaboration rows produce a command; the new check state becomes the
				// VISIBLE value and also picks the command label.
				if (element instanceof Collaboration) {
					Collaboration collaboration = (Collaboration) element;
					boolean visible = event.getChecked();
					String label = visible ? Messages.FlowNodePropertySection_8 : Messages.FlowNodePropertySection_9;
					getFlowNode().getDiagram().getUtil().getCommandStack().execute(new SetPropertyCommand(collaboration, Collaboration.PropertyId.VISIBLE, event.getChecked(), label));
				}
			}
		});
		
		// Width fills the row with no width hint (-1), and the height hint is five item heights,
		// so about five rows show before scrolling.
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, visibleCollaborations.getItemHeight() * 5).applyTo(visibleCollaborations);
		
		GridLayoutFactory.fillDefaults().margins(6, 6).spacing(5, 4).generateLayout(composite);
	}

	public void refresh() {
		FlowNode flowNode = getFlowNode();
		setText(name, flowNode.getName());
		setText(owner, flowNode.getOwner());
		
		refreshShowNameOrOwner(flowNode);
		
		String text = Messages.FlowNodePropertySection_11;
		boolean enabled = true;
		// When the diagram shows only the current node, the table is disabled and its caption is
		// replaced.
		if (flowNode.getDiagram().isShowOnlyCurrent()) {
			text = Messages.FlowNodePropertySection_10;
			enabled = false;
		}
		setText(visibleCollaborationsLabel, text);
		
		viewer.getTable().setEnabled(enabled);
		
		refreshOutgoing(flowNode);
		
		// Packing the name composite lets the value labels resize to their new text.
		name.getParent().pack();
	}

	private void refreshShowNameOrOwner(FlowNode flowNode) {
		// update can run this after the widgets are disposed, so it returns early then.
		if (showNameOrOwner.isDisposed()) {
			return;
		}
		if (flowNode.isStream()) {
			Object propertyId = FlowNode.PropertyId.SHOW_STREAM_OWNER;
			// The property value is cast to Boolean and unboxed, so it must be a non-null Boolean.
			showNameOrOwner.setSelection((Boolean) flowNode.getPropertyValue(propertyId));
			String showOwnerText = Messages.FlowNodePropertySection_15;
			boolean enabled = true;
			// If the diagram already shows every stream owner, the per-node box is disabled and
			// given different text.
			if (flowNode.getDiagram().isShowStreamOwner()) {
				showOwnerText = Messages.FlowNodePropertySection_16;
				enabled = false;
			}
			showNameOrOwner.setText(showOwnerText);
			showNameOrOwner.setEnabled(enabled);
		} else {
			// Non-stream nodes follow the same pattern, with the diagram-wide workspace name
			// setting disabling the box.
			Object propertyId = FlowNode.PropertyId.SHOW_REPOSITORY_WORKSPACE_NAME;
			showNameOrOwner.setSelection((Boolean) flowNode.getPropertyValue(propertyId));
			String showNameText = Messages.FlowNodePropertySection_12;
			boolean enabled = true;
			if (flowNode.getDiagram().isShowRepositoryWorkspaceName()) {
				showNameText = Messages.FlowNodePropertySection_13;
				enabled = false;
			}
			showNameOrOwner.setText(showNameText);
			showNameOrOwner.setEnabled(enabled);
		}
	}

	private FlowNode getFlowNode() {
		// Before setInput has stored an edit part, this throws NullPointerException.
		return flowNodeEditPart.getModel2();
	}

	private void refreshOutgoing(FlowNode flowNode) {
		if (viewer.getControl().isDisposed()) {
			return;
		}
		List<Collaboration> collaborations = flowNode.getFlowTargetCollaborations();
		// The full list becomes the table input, then only visible entries are checked; with three
		// collaborations of which only the second is visible, only the second row is checked.
		viewer.setInput(collaborations);
		List<Collaboration> visible = new ArrayList<Collaboration>();
		for (Collaboration collaboration : collaborations) {
			if (collaboration.isVisible()) {
				visible.add(collaboration);
			}
		}
		viewer.setCheckedElements(visible.toArray());
	}

	private static String toString(Collaboration collaboration) {
		FlowNode target = collaboration.getTarget();
		// Target name is bound as the first argument and target owner as the second.
		return NLS.bind(Messages.FlowNodePropertySection_14, target.getName(), target.getOwner());
	}

	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// Only a structured selection whose first element is a FlowNodeEditPart is accepted;
		// anything else throws IllegalArgumentException naming the offending class. With an empty
		// selection getFirstElement returns null, and input.getClass() then throws
		// NullPointerException.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			Object input = sSelection.getFirstElement();
			if (input instanceof FlowNodeEditPart) {
				flowNodeEditPart = (FlowNodeEditPart) input;
			} else {
				throw new IllegalArgumentException(input.getClass().toString());
			}
		} else {
			throw new IllegalArgumentException(selection.getClass().toString());
		}
	}

	public void aboutToBeHidden() {
	    // Undoes every registration made by aboutToBeShown.
	    for (Observable observable : observables) {
            observable.deleteObserver(this);
        }
        observables.clear();
	}

    public void aboutToBeShown() {
        // Registers with the node and with the collaborations it has at this moment;
        // collaborations added later are not observed until the section is shown again.
        FlowNode flowNode = getFlowNode();
        observables.add(flowNode);
        for (Collaboration collaboration : flowNode.getFlowTargetCollaborations()) {
            observables.add(collaboration);
        }
        
        for (Observable observable : observables) {
            observable.addObserver(this);
        }
    }
    
    private void setText(Label label, String text) {
    	// A null value keeps the label's previous text rather than clearing it.
    	if (text == null) {
    		return;
    	}
		label.setText(text);
    }

	public void update(Observable o, final Object arg) {
        // Node notifications can carry a FlowNode or a FlowVisNode property id; work is scheduled
        // only when at least one is present.
        if (o instanceof FlowNode) {
            final FlowNode.PropertyId id = FlowVisEditPart.getArg(FlowNode.PropertyId.class, arg);
            final FlowVisNode.PropertyId id2 = FlowVisEditPart.getArg(FlowVisNode.PropertyId.class, arg);
            if (id != null || id2 != null) {
            	// The refresh is handed to SWTUtil.greedyExec with the workbench display, and the
            	// widget reads happen inside the Runnable.
            	SWTUtil.greedyExec(getPart().getSite().getWorkbenchWindow().getWorkbench().getDisplay(), new Runnable() {
                    public void run() {
                        final FlowNode flowNode = getFlowNode();
                    	
                    	if (id != null) {
	                    	switch (id) {
								// Each label case checks disposal first, because the widgets may
								// be gone by the time the Runnable runs.
								case NAME:
									if (!name.isDisposed()) {
										setText(name, flowNode.getName());
										name.getParent().pack();
									}
									break;
	                            case OWNER:
									if (!owner.isDisposed()) {
										setText(owner, flowNode.getOwner());
										owner.getParent().pack();
									}
									break;
								// Both display properties rerun the same refresh, because one
								// check box serves both.
								case SHOW_REPOSITORY_WORKSPACE_NAME:
									refreshShowNameOrOwner(flowNode);
									break;
								case SHOW_STREAM_OWNER:
									refreshShowNameOrOwner(flowNode);
									break;
								default:
									break;
	                    	}
                    	}
                    	if (id2 != null) {
                    		switch (id2) {
								case OUTGOING_CONNECTION:
									// A changed outgoing connection rebuilds the table input and
									// its check states.
									refreshOutgoing(flowNode);
									break;
								default:
									break;
							}
                    	}
                    }
                });
            }
        } else if (o instanceof Collaboration){
        		// Collaboration changes update only that row's check state, and they do so on the
        		// notifying thread, not through greedyExec.
        		Collaboration collaboration = (Collaboration) o;
        		final Collaboration.PropertyId id = FlowVisEditPart.getArg(Collaboration.PropertyId.class, arg);
        		if (id != null) {
        			switch (id) {
					case VISIBLE:
						viewer.setChecked(collaboration, collaboration.isVisible());
						break;
					default:
						break;
					}
        		}
        }
    }
}
