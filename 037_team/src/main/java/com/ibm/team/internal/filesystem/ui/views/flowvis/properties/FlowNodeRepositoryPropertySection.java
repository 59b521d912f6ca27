/*
 * Shows nine dates from a flow node model in a tabbed property sheet, one caption and value label
 * pair per row in a two-column grid. setInput takes the FlowNodeEditPart from the selection,
 * createControls builds the labels, and refresh fills every label from the model. While the
 * section is shown it observes the model, and update redraws only the label whose property id
 * arrived, running that through SWTUtil.greedyExec on the workbench display. aboutToBeShown and
 * aboutToBeHidden both use flowNodeEditPart, so setInput must have run before either.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class FlowNodeRepositoryPropertySection extends AbstractPropertySection implements Observer {
	/**
	 * Value labels, one per date; each sits to the right of the caption label made with it in
	 * createLabel and stays empty until a non-null date is set.
	 */
	private Label nameFetch;
	private Label ownerFetch;
	private Label descriptionFetch;
	private Label collaborationFetch;
	private Label componentsFetch;
	private Label currentIncomingFlowFetch;
	private Label currentOutgoingFlowFetch;
	private Label defaultIncomingFlowFetch;
	private Label defaultOutgoingFlowFetch;
	
	/**
	 * Set by setInput from the selection; every other method dereferences it, so it must be
	 * non-null before the section is shown or refreshed.
	 */
	private FlowNodeEditPart flowNodeEditPart;	

	/**
	 * Stops listening to the model so a hidden section no longer reacts to changes; pairs with
	 * aboutToBeShown on the same model object.
	 */
	public void aboutToBeHidden() {
		flowNodeEditPart.getModel2().deleteObserver(this);
	}
	
	public void aboutToBeShown() {
		// Registers this section as an Observer of the model, which routes later model
		// notifications into update.
		flowNodeEditPart.getModel2().addObserver(this);
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
		Composite composite = widgetFactory.createComposite(parent);
		
		// Make a list of names, dates
		nameFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_0);
		ownerFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_1);
		descriptionFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_2);
		collaborationFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_3);
		componentsFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_4);
		currentIncomingFlowFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_5);
		currentOutgoingFlowFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_6);
		defaultIncomingFlowFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_7);
		defaultOutgoingFlowFetch = createLabel(widgetFactory, composite, Messages.FlowNodeRepositoryPropertySection_8);
		
		// Lay out the names and dates in two columns
		GridLayoutFactory.fillDefaults().margins(6, 6).spacing(5, 4).numColumns(2).generateLayout(composite);	
	}
	
	/**
	 * Adds a caption label and an empty value label to composite and returns only the value label.
	 * Because the composite gets a two-column grid, each call fills one row, caption left and
	 * value right, with the value taking spare horizontal width. The nine calls in createControls
	 * give 18 labels in nine rows.
	 */
	private Label createLabel(TabbedPropertySheetWidgetFactory widgetFactory, Composite composite, String string) {
		widgetFactory.createLabel(composite, string);
		Label label1 = widgetFactory.createLabel(composite, ""); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label1);
		return label1;
	}

	@Override
	public void refresh() {
		// Reloads every date from the current model, unlike update, which touches one label per
		// notification.
		FlowNode flowNode = flowNodeEditPart.getModel2();
		
		setDate(nameFetch, flowNode.getNameDate());
		setDate(ownerFetch, flowNode.getOwnerDate());
		setDate(descriptionFetch, flowNode.getDescriptionDate());
		setDate(collaborationFetch, flowNode.getCollaborationDate());
		setDate(componentsFetch, flowNode.getComponentsDate());
		setDate(currentIncomingFlowFetch, flowNode.getCurrentIncomingFlowDate());
		setDate(currentOutgoingFlowFetch, flowNode.getCurrentOutgoingFlowDate());
		setDate(defaultIncomingFlowFetch, flowNode.getDefaultIncomingFlowDate());
		setDate(defaultOutgoingFlowFetch, flowNode.getDefaultOutgoingFlowDate());
	}
	
	private void setDate(Label label, Date date) {
		// Setting text on a disposed SWT widget throws, so labels already torn down with the page
		// are skipped.
		if (label.isDisposed())
			return;
		
		// A null date leaves whatever text the label already had.
		if (date == null)
			return;
		
		// Uses the default locale's date and time style, so the same date reads differently per
		// locale.
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		label.setText(dateFormat.format(date));
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		
		// Only structured selections are accepted; anything else raises IllegalArgumentException
		// naming the selection's class.
		if (!(selection instanceof IStructuredSelection))
			throw new IllegalArgumentException(selection.getClass().toString());
		
		IStructuredSelection sSelection = (IStructuredSelection) selection;
		
		// Only the first selected element is used; any further selected elements are ignored.
		Object input = sSelection.getFirstElement();
		if (!(input instanceof FlowNodeEditPart))
			throw new IllegalArgumentException(input.getClass().toString());
		
		flowNodeEditPart = (FlowNodeEditPart) input;
	}

	@Override
	public void update(Observable o, final Object arg) {
		// Notifications from any other Observable are ignored.
		if (!(o instanceof FlowNode))
			return;
		
		final FlowNode flowNode = (FlowNode) o;		
		
		// Pulls a FlowNode.PropertyId out of the notification argument; a null result means
		// nothing is redrawn.
		final FlowNode.PropertyId id = FlowVisEditPart.getArg(FlowNode.PropertyId.class, arg);
		
		if (id == null)
			return;
		
		// SWT widgets may only be changed from their display's thread, so the label change is
		// wrapped in a Runnable and passed with the workbench display to SWTUtil.greedyExec.
		SWTUtil.greedyExec(getPart().getSite().getWorkbenchWindow().getWorkbench().getDisplay(), new Runnable() {
			@Override
			public void run() {
				// Each date id maps to its own label; ids not listed fall to default and change
				// nothing.
				switch (id) {
				case NAME_DATE:
					setDate(nameFetch, flowNode.getNameDate());
					break;
				case OWNER_DATE:
					setDate(ownerFetch, flowNode.getOwnerDate());
					break;
				case DESCRIPTION_DATE:
					setDate(descriptionFetch, flowNode.getDescriptionDate());
					break;
				case COMPONENTS_DATE:
					setDate(componentsFetch, flowNode.getComponentsDate());
					break;
				case CURRENT_INCOMING_FLOW_DATE:
					setDate(currentIncomingFlowFetch, flowNode.getCurrentIncomingFlowDate());
					break;
				case CURRENT_OUTGOING_FLOW_DATE:
					setDate(currentOutgoingFlowFetch, flowNode.getCurrentOutgoingFlowDate());
					break;
				case DEFAULT_INCOMING_FLOW_DATE:
					setDate(defaultIncomingFlowFetch, flowNode.getDefaultIncomingFlowDate());
					break;
				case DEFAULT_OUTGOING_FLOW_DATE:
					setDate(defaultOutgoingFlowFetch, flowNode.getDefaultOutgoingFlowDate());
					break;
				case COLLABORATION_DATE:
					setDate(collaborationFetch, flowNode.getCollaborationDate());
					break;
				default:
					break;
				}
			}
		});
		
	}	
	
}
