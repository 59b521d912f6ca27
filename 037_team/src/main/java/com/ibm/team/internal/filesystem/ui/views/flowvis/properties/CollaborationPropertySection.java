/*
 * A tabbed property section for the collaboration edit part that is selected: it shows the
 * collaboration's source and target and offers two checkboxes, one for default flow and one for
 * current flow. setInput stores the edit part, createControls builds the widgets, and refresh
 * copies the model state into them. A checkbox click never changes the model directly; it executes
 * a command on the command stack reached through the source's diagram. setInput must run before
 * refresh or any checkbox click, since each reads collaborationEditPart.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetCurrentTargetCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.SetDefaultTargetCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CollaborationEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class CollaborationPropertySection extends AbstractPropertySection {

	/**
	 * Assigned only by setInput, and read by refresh and by both checkbox listeners.
	 */
	private CollaborationEditPart collaborationEditPart;
	private Label source;
	private Label target;
	private Button currentFlow;
	private Button defaultFlow;

	public void aboutToBeHidden() {
		// unused
	}

	public void aboutToBeShown() {
		// unused
	}

	public void createControls(Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
		
		Composite composite = widgetFactory.createComposite(parent);
		Composite endsComposite = widgetFactory.createComposite(composite);
		widgetFactory.createCLabel(endsComposite, Messages.CollaborationPropertySection_0);
		source = widgetFactory.createLabel(endsComposite, ""); //$NON-NLS-1$
		widgetFactory.createCLabel(endsComposite, Messages.CollaborationPropertySection_2);
		target = widgetFactory.createLabel(endsComposite, ""); // $NON-NLS-1$
		// Two columns pair each caption with its value label, giving the rows caption then source,
		// and caption then target.
		GridLayoutFactory.fillDefaults().spacing(5,4).numColumns(2).generateLayout(endsComposite);

		defaultFlow = widgetFactory.createButton(composite, Messages.CollaborationPropertySection_4, SWT.CHECK);
		defaultFlow.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// unused
			}

			public void widgetSelected(SelectionEvent e) {
				Collaboration collaboration = collaborationEditPart.getModel2();
				boolean makeDefault = defaultFlow.getSelection();
				// One checkbox covers both directions, so the collaboration counts as default when
				// it is either the default incoming or the default outgoing flow.
				boolean isDefault = collaboration.isDefaultIncomingFlow() || collaboration.isDefaultOutgoingFlow();
				// A command runs only when the checkbox and the model disagree: checked while not
				// default makes the target the source's default, and unchecked while default
				// passes null to clear it. When they already agree, nothing is executed and no
				// command is added to the stack.
				if (makeDefault && !isDefault) {
					collaboration.getSource().getDiagram().getUtil().getCommandStack().execute(new SetDefaultTargetCommand(collaboration.getSource(), collaboration.getTarget()));
				} else if (!makeDefault && isDefault) {
					collaboration.getSource().getDiagram().getUtil().getCommandStack().execute(new SetDefaultTargetCommand(collaboration.getSource(), null));
				}
			}
		});
		
		currentFlow = widgetFactory.createButton(composite, Messages.CollaborationPropertySection_5, SWT.CHECK);
		currentFlow.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// unused
			}

			public void widgetSelected(SelectionEvent e) {
				Collaboration collaboration = collaborationEditPart.getModel2();
				boolean makeCurrent = currentFlow.getSelection();
				boolean isCurrent = collaboration.isCurrentFlow();
				// Same rule as the default checkbox: a target is set when it is newly checked,
				// null is passed when it is newly unchecked, and no command runs when the model
				// already matches.
				if (makeCurrent && !isCurrent) {
					collaboration.getSource().getDiagram().getUtil().getCommandStack().execute(new SetCurrentTargetCommand(collaboration.getSource(), collaboration.getTarget()));
				} else if (!makeCurrent && isCurrent) {
					collaboration.getSource().getDiagram().getUtil().getCommandStack().execute(new SetCurrentTargetCommand(collaboration.getSource(), null));
				}
			}
		});

		// No column count is given, so the ends block and the two checkboxes stack in the
		// factory's default single column.
		GridLayoutFactory.fillDefaults().margins(6, 6).spacing(5, 4).generateLayout(composite);
	}
	
	public void refresh() {
		Collaboration collaboration = collaborationEditPart.getModel2();
		source.setText(collaboration.getSource().toString());
		target.setText(collaboration.getTarget().toString());
		// Uses the same either-direction test as the listener, so what the checkbox shows matches
		// what a click compares against.
		defaultFlow.setSelection(collaboration.isDefaultIncomingFlow() || collaboration.isDefaultOutgoingFlow());
		currentFlow.setSelection(collaboration.isCurrentFlow());
		// Packing the labels' parent resizes the ends block to fit the new source and target text.
		source.getParent().pack();
	}
	

	/**
	 * Accepts only a structured selection whose first element is a CollaborationEditPart; any
	 * other selection, or any other first element, throws IllegalArgumentException carrying its
	 * class name.
	 */
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			Object input =  sSelection.getFirstElement();
			if (input instanceof CollaborationEditPart) {
				this.collaborationEditPart =  (CollaborationEditPart) input;
			} else {
				throw new IllegalArgumentException(input.getClass().toString());
			}
		} else {
			throw new IllegalArgumentException(selection.getClass().toString());
		}
		
	}
}
