/*
 * Shows a nested list property as a collapsible section with one child widget set per nested
 * property, and rebuilds a list value from those children. createWidgets sorts the nested
 * properties case-insensitively by local name and builds each child into the section's own
 * composite. The register methods pass each listener on to every child. getPropertyValue walks the
 * children in that sorted order and wraps each child's value in a new TransportProperty under this
 * set's namespace. Nested ListWidgetSets are recursed into with that namespace passed down.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ListWidgetSet extends AbstractWidgetSet {

	private boolean dirtyFlag = false;
	/**
	 * Fixed by the first call to getPropertyValue(String) and used as the namespace of every
	 * property this set rebuilds.
	 */
	private String listNamespace;
	/**
	 * Cache of the property's local name, filled on first use.
	 */
	private String propertyName;
	private Section listSection;
	private Composite sectionComposite;
	/**
	 * Filled only by createWidgets, in the sorted property order, so every method that walks it
	 * must run after the widgets are built.
	 */
	private List<IWidgetSet> widgetList;
	
	public ListWidgetSet(FormToolkit toolkit, Composite parent,
			TransportProperty property, TransportProperty parentProperty) {
		super(toolkit, parent, property, parentProperty);
	}

	@Override
	protected void createWidgets() {
		// The section spans three columns of the parent grid. Its own composite uses a
		// three-column grid so each child lays out on its own row.
		listSection = toolkit.createSection(parentComposite, ExpandableComposite.TWISTIE | ExpandableComposite.COMPACT);
		GridData sectionData = new GridData(GridData.FILL_HORIZONTAL);
		sectionData.horizontalSpan = 3;
		listSection.setLayoutData(sectionData);
		listSection.setLayout(new GridLayout());
		listSection.setText(getPropertyName());
		
		sectionComposite = toolkit.createComposite(listSection);
		
		sectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sectionComposite.setLayout(new GridLayout(3, false));
		
		List<TransportProperty> propertyList = property.getValue().getPropertyList();
		// Sorting the list that getPropertyList returns fixes the display order, which is also the
		// order getPropertyValue later emits.
		Collections.sort(propertyList, new MetadataCollectionComparator());
		for (TransportProperty currProp: propertyList) {
			if (widgetList == null) {
				widgetList = new ArrayList<IWidgetSet>();
			}
			
			// Each nested property becomes a child widget set inside sectionComposite, not inside
			// the parent composite.
			widgetList.add(CollectionWidgetGenerator.getCollectionWidgetGenerator().generateCollectionWidgets(currProp, sectionComposite, toolkit));
			
		}
		
		// Makes the composite the section's client, so the twistie expands and collapses it.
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
	public void registerModifyListener(ModifyListener modifyListener) {
    	// Forwarding only: this set adds no listener of its own, so edits are reported by the
    	// children's widgets.
    	for (IWidgetSet widgetSet: widgetList) {
    		widgetSet.registerModifyListener(modifyListener);
    	}

	}

	@Override
	public void registerSelectionListener(SelectionListener selectionListener) {
    	for (IWidgetSet widgetSet: widgetList) {
    		widgetSet.registerSelectionListener(selectionListener);
    	}
	}
	

	@Override
	public void registerFocusListener(FocusListener focusListener) {
    	for (IWidgetSet widgetSet: widgetList) {
    		widgetSet.registerFocusListener(focusListener);
    	}

	}

	/**
	 * Cell editor listeners are not passed to children.
	 */
	@Override
	public void registerCellEditorListener(ICellEditorListener cellEditorListener) {
	}

	@Override
	public String getPropertyName() {
		if (propertyName == null) {
			propertyName = property.getLocalName();
		}
		return propertyName;
	}
	
	private String getNamespace() {
		if (listNamespace == null) {
			return "";
		}
		return listNamespace;
	}
	
	public TransportPropertyValue getPropertyValue(String namespace) {
		// The first namespace given is kept for all nested properties
		if (listNamespace == null) {
			listNamespace = namespace;
		}
		return getPropertyValue();
	}
	

	@Override
	public TransportPropertyValue getPropertyValue() {
		
		List<TransportProperty> propertyList = new ArrayList<TransportProperty>();
		// Non-list children supply their own value. Nested lists get this set's namespace, so the
		// whole tree is rebuilt under the namespace fixed at the top.
		for (IWidgetSet currWidgetSet: widgetList) {
			TransportProperty currProperty = null;
			if (currWidgetSet instanceof ListWidgetSet) {
				currProperty = new TransportProperty(getNamespace(), currWidgetSet.getPropertyName(), ((ListWidgetSet) currWidgetSet).getPropertyValue(getNamespace()));
			} else {
				currProperty = new TransportProperty(getNamespace(), currWidgetSet.getPropertyName(), currWidgetSet.getPropertyValue());
			}
			
			
			if (currProperty != null) {
				propertyList.add(currProperty);
			}
		}
		
		// The new list value holds one property per child, in widgetList order.
		TransportPropertyValue listValue = new TransportPropertyValue(propertyList);
		
		return listValue;
	}

}
