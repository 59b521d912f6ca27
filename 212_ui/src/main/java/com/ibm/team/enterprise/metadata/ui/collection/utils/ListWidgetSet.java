/*
 * Builds a form section for a property whose value is a list of child properties, and turns the
 * children back into a list value. createWidgets sorts the children by local name and asks the
 * shared generator for one child widget set each, laid out in a three-column grid inside the
 * section. Listener registration is passed on to every child. getPropertyValue walks the children
 * in that same order and wraps each child's value in a new TransportProperty under this list's
 * namespace, passing the namespace down to nested lists. createWidgets must run before the
 * register and value methods, because they iterate widgetList.
 */
package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ListWidgetSet extends AbstractWidgetSet {

	private boolean dirtyFlag = false;
	private String listNamespace;
	private String propertyName;

	private Section listSection;
	private Composite sectionComposite;
	private List<IWidgetSet> widgetList;

	public ListWidgetSet(FormToolkit toolkit, Composite parent, TransportProperty property, TransportProperty parentProperty) {
		super(toolkit, parent, property, parentProperty);
	}

	@Override
	protected void createWidgets() {
		listSection = toolkit.createSection(parentComposite, 34);
		GridData sectionData = new GridData(GridData.FILL_HORIZONTAL);
		// The section spans all three columns of the parent grid, so it takes a whole row; its
		// caption is the property's local name.
		sectionData.horizontalSpan = 3;
		listSection.setLayoutData(sectionData);
		listSection.setLayout(new GridLayout());
		listSection.setText(getPropertyName());

		sectionComposite = toolkit.createComposite(listSection);
		sectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sectionComposite.setLayout(new GridLayout(3, false));

		List<TransportProperty> propertyList = property.getValue().getPropertyList();
		// Children are sorted by local name, ignoring case; for example "beta", "Alpha" become
		// "Alpha", "beta". This order also decides the order of properties that getPropertyValue
		// returns.
		Collections.sort(propertyList, new MetadataCollectionComparator());
		for (TransportProperty currProp : propertyList) {
			// widgetList is created when the first child is met, so it stays null when the
			// property has no children.
			if (widgetList == null) {
				widgetList = new ArrayList<IWidgetSet>();
			}
			// Each child's widgets are placed in sectionComposite, so they use its three-column
			// grid rather than the parent's.
			widgetList.add(CollectionWidgetGenerator.getCollectionWidgetGenerator().generateCollectionWidgets(currProp, sectionComposite, toolkit));
		}

		// Hands the filled composite to the section as its client area.
		listSection.setClient(sectionComposite);
	}

	@Override
	protected void initializeWidgets() {
	}

	@Override
	protected void validateWidgets() {
	}

	@Override
	public boolean isDirty() {
		return dirtyFlag;
	}

	@Override
	public void registerModifyListener(ModifyListener listener) {
		// One listener reaches every nested field; nested ListWidgetSets pass it further down
		// their own children.
		for (IWidgetSet widgetSet : widgetList) {
			widgetSet.registerModifyListener(listener);
		}
	}

	@Override
	public void registerSelectionListener(SelectionListener listener) {
		for (IWidgetSet widgetSet : widgetList) {
			widgetSet.registerSelectionListener(listener);
		}
	}

	@Override
	public void registerFocusListener(FocusListener listener) {
		for (IWidgetSet widgetSet : widgetList) {
			widgetSet.registerFocusListener(listener);
		}
	}

	@Override
	public void registerCellEditorListener(ICellEditorListener listener) {
		// Not interested in the cell editor callbacks
	}

	@Override
	public String getPropertyName() {
		// The local name is read once and cached for later calls.
		if (propertyName == null) {
			propertyName = property.getLocalName();
		}
		return propertyName;
	}

	private String getNamespace() {
		// Until getPropertyValue(String) supplies a namespace, child properties are built with an
		// empty namespace.
		if (listNamespace == null) {
			return "";
		}
		return listNamespace;
	}
	
	public TransportPropertyValue getPropertyValue(String namespace) {
		// Only the first namespace given is kept; if "a" is passed and later "b", this list goes
		// on using "a".
		if (listNamespace == null) {
			listNamespace = namespace;
		}
		
		return getPropertyValue();
	}

	@Override
	public TransportPropertyValue getPropertyValue() {
		// A new list is built on every call, reading each child's current value.
		List<TransportProperty> propertyList = new ArrayList<TransportProperty>();

		for (IWidgetSet currWidgetSet : widgetList) {
			TransportProperty currProperty = null;

			// Nested lists receive this list's namespace, so the whole tree of properties shares
			// the namespace set at the top.
			if (currWidgetSet instanceof ListWidgetSet) {
				currProperty = new TransportProperty(getNamespace(), currWidgetSet.getPropertyName(), ((ListWidgetSet) currWidgetSet).getPropertyValue(getNamespace()));
			} else {
				currProperty = new TransportProperty(getNamespace(), currWidgetSet.getPropertyName(), currWidgetSet.getPropertyValue());
			}
			if (currProperty != null) {
				propertyList.add(currProperty);
			}
		}

		TransportPropertyValue listValue = new TransportPropertyValue(propertyList);
		return listValue;
	}
}
