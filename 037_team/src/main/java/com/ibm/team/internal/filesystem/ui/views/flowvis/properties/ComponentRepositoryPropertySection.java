/*
 * Shows the date of a component's name fetch and keeps that date up to date while the section is
 * visible. setInput stores the component edit part. aboutToBeShown and aboutToBeHidden add and
 * remove this section as an Observer of the component model. update reacts to NAME_DATE
 * notifications, while refresh rewrites the same label on demand. setInput must come before
 * aboutToBeShown, refresh and aboutToBeHidden, since each of them dereferences componentEditPart.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.properties;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.ComponentEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;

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

public class ComponentRepositoryPropertySection extends AbstractPropertySection implements Observer {

	private Label nameFetch;
	private ComponentEditPart componentEditPart;

	public void aboutToBeHidden() {
		// Pairs with the add in aboutToBeShown, so the model stops notifying this section while it
		// is hidden.
		componentEditPart.getModel2().deleteObserver(this);
	}

	public void aboutToBeShown() {
		componentEditPart.getModel2().addObserver(this);
	}

	public void createControls(Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		TabbedPropertySheetWidgetFactory widgetFactory = getWidgetFactory();
		
		Composite composite = widgetFactory.createComposite(parent);
		widgetFactory.createLabel(composite, Messages.ComponentRepositoryPropertySection_0);
		nameFetch = widgetFactory.createLabel(composite, "");
		
		// Horizontal grab lets the date label take the rest of the row's width beside its caption.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameFetch);
		
		GridLayoutFactory.fillDefaults().margins(6, 6).spacing(5, 4).numColumns(2).generateLayout(composite);
	}

	public void refresh() {
		Component component = componentEditPart.getModel2();
		setDate(nameFetch, component.getNameDate());
	}
	
	/**
	 * Returns early on a disposed label so a late call never touches a dead widget. A null date
	 * leaves the current text as it is, which starts as empty. Any other date is formatted in the
	 * default locale's date-time style.
	 */
	private void setDate(Label label, Date date) {
		if (label.isDisposed()) {
			return;
		}
		if (date != null) {
			label.setText(DateFormat.getDateTimeInstance().format(date));
		}
	}

	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			Object input =  sSelection.getFirstElement();
			if (input instanceof ComponentEditPart) {
				this.componentEditPart =  (ComponentEditPart) input;
			} else {
				throw new IllegalArgumentException(input.getClass().toString());
			}
		} else {
			throw new IllegalArgumentException(selection.getClass().toString());
		}
		
	}

	public void update(Observable o, Object arg) {
		if (o instanceof Component) {
			Component component = (Component) o;
			// A notification whose arg yields no Component.PropertyId is ignored. Of the ids, only
			// NAME_DATE rewrites the label; any other id falls through the switch with no effect.
			Component.PropertyId id = FlowVisEditPart.getArg(Component.PropertyId.class, arg);
			if (id == null) {
				return;
			}
			switch (id) {
				case NAME_DATE:
					setDate(nameFetch, component.getNameDate());
				break;
			}
		}
	}
	
}
