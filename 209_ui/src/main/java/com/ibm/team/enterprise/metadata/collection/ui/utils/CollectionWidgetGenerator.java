package com.ibm.team.enterprise.metadata.collection.ui.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.collection.ui.editors.NamespaceCollectionPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Utility class that generates various widget sets from transport properties. 
 * Also parses transport properties for more efficient use in the UI.
 * 
 *
 */
public class CollectionWidgetGenerator {
	//singleton instance of this class
	private static CollectionWidgetGenerator generator = null;
	
	//private constructor
	private CollectionWidgetGenerator() {
		// no implementation required
	}
	
	/**
	 * Gets the singleton instance of this generator
	 * 
	 * @return the {@link CollectionWidgetGenerator} object responsible for generating widgets for collection properties
	 */
	public static CollectionWidgetGenerator getCollectionWidgetGenerator() {
		// Created on first call and reused afterwards; the generator holds no state of its own.
		if (generator == null) {
			generator = new CollectionWidgetGenerator();			
		}
		
		return generator;
	}

	/**
	 * Generates the individual property widgets in the UI for a property without a parent property.
	 * This method cannot be used to generate complex properties.
	 * 
	 * @param property the property to generate a widget for
	 * @param parent the parent of the new widget
	 * @param toolkit the toolkit used in the editor
	 * @return the generated widget set, or null if the value type of the property is not supported
	 */
	public AbstractWidgetSet generateCollectionWidgets(TransportProperty property, Composite parent, FormToolkit toolkit) {
		// A property without a parent is passed down with a null parent property.
		return generateCollectionWidgets(null, property, parent, toolkit);
	}

	/**
	 * Generates the individual property widgets in the UI.
	 * This method cannot be used to generate complex properties.
	 * 
	 * @param parentProperty the parent property of the generated property (can be null)
	 * @param property the property to generate a widget for
	 * @param parent the parent of the new widget
	 * @param toolkit the toolkit used in the editor
	 * @return the generated widget set, or null if the value type of the property is not supported
	 */
	public AbstractWidgetSet generateCollectionWidgets(TransportProperty parentProperty, TransportProperty property, Composite parent, FormToolkit toolkit) {				
		final TransportPropertyValue value = property.getValue();
		// value types: 0 string, 1 boolean, 2 number, 3 complex
		switch(value.getValueType()) {
		case 0:
			return new StringWidgetSet(toolkit, parent, property, parentProperty);
		case 1:
			return new BooleanWidgetSet(toolkit, parent, property, parentProperty);
		case 2:
			return new NumberWidgetSet(toolkit, parent, property, parentProperty);
		case 3:
			return new ListWidgetSet(toolkit, parent, property, parentProperty);
		// Any other type code yields null, so callers must check the result before using it.
		default:
			return null;
		}
	}

	/**
	 * Generates a widget set for a list of properties: a dependency widget set if any property
	 * is named "dependency", otherwise a complex list widget set
	 * 
	 * @param originalPropertyList a list of transport properties
	 * @param parent the parent of the new widget
	 * @param toolkit the toolkit used in the editor
	 * @param showToolbar whether we should display toolbar for the whole table 
	 * @return the generated widget set
	 */
	public AbstractComplexWidgetSet generateNestedCollectionWidgets(List<TransportProperty> originalPropertyList, 
			Composite parent, FormToolkit toolkit, boolean showToolbar) {
		return generateNestedCollectionWidgets(originalPropertyList, parent, toolkit, showToolbar, null);
	}

	/**
	 * Generates a widget set for a list of properties: a dependency widget set if any property
	 * is named "dependency", otherwise a complex list widget set
	 * 
	 * @param originalPropertyList a list of transport properties
	 * @param parent the parent of the new widget
	 * @param toolkit the toolkit used in the editor
	 * @param showToolbar whether we should display toolbar for the whole table
	 * @param namespacePage the containing namespace collection page 
	 * @return the generated widget set
	 */
	public AbstractComplexWidgetSet generateNestedCollectionWidgets(List<TransportProperty> originalPropertyList, 
			Composite parent, FormToolkit toolkit, boolean showToolbar, NamespaceCollectionPage namespacePage) {
		// A single property whose local name matches "dependency", ignoring case, turns the whole
		// list into a dependency widget set. An empty list gives the complex list widget set.
		boolean isDependency = false;
		//check if there is a dependency property
		for (TransportProperty property : originalPropertyList) {
			if (property.getLocalName().equalsIgnoreCase("dependency")) { //$NON-NLS-1$
				isDependency = true;
				break;
			}
		}
		
		if (isDependency) {
			return new DependencyTypeWidgetSet(toolkit, parent, originalPropertyList, showToolbar, namespacePage);
		}
		// Only the dependency widget set uses the toolbar flag and the namespace page.
		return new ComplexListWidgetSet(toolkit, parent, originalPropertyList);		
	}

	/**
	 * This parses out the complex properties from the list of original properties.
	 * These are returned in a map keyed by the property name.
	 * 
	 * @param originalPropertyList a list of transport properties, will not contain any complex properties in it at the end of this method
	 * @param complexPropertyMap the map to use as a base for inserting the new complex properties - will create a new map if null
	 * @return returns the map of complex properties, keyed by the property name
	 */
	public Map<String,List<TransportProperty>> parseComplexProperties(List<TransportProperty> originalPropertyList, Map<String,List<TransportProperty>> complexPropertyMap) {
		// Loop over a snapshot array because matches are removed from the list during the loop.
		final Object[] originalPropertyArray = originalPropertyList.toArray();
		TransportProperty currProperty;
		List<TransportProperty> complexPropertyList;
		String complexPropertyName;

		// A caller's map is extended in place, so properties whose name is already a key are
		// appended to that existing list.
		if (complexPropertyMap == null) {
			complexPropertyMap = new HashMap<>();
		}

		// Walking backwards adds each group in reverse list order. For example, complex properties
		// A1 then A2, both named "a", end up as [A2, A1].
		for (int i = originalPropertyArray.length-1; i >= 0; i--) {
			// Skips null entries, since instanceof is false for null.
			if (originalPropertyArray[i] instanceof TransportProperty) {
				currProperty = (TransportProperty)originalPropertyArray[i];
				
				//complex value type
				if (currProperty.getValue().getValueType() == 3) {
					complexPropertyName = currProperty.getLocalName();
					complexPropertyList = null;

					if (complexPropertyMap.containsKey(complexPropertyName)) {
						complexPropertyList = complexPropertyMap.get(complexPropertyName);
					}
					else {
						complexPropertyList = new ArrayList<>();
						complexPropertyMap.put(complexPropertyName, complexPropertyList);
					}

					complexPropertyList.add(currProperty);
					// remove drops the first element equal to currProperty. With duplicate equal
					// entries that may not be the one at index i, but one element is still removed
					// per match.
					originalPropertyList.remove(currProperty);
				}
			}
		}

		return complexPropertyMap;
	}
	
	/**
	 * This parses out the user-defined properties from the list of original properties.
	 * 
	 * @param originalPropertyList a list of transport properties, will not contain any user-defined properties in it at the end of this method
	 * @return returns the list of user-defined properties
	 */
	public List<TransportProperty> parseUserProperties(List<TransportProperty> originalPropertyList) {
		List<TransportProperty> userPropertyList = new ArrayList<>();
		// The snapshot array lets matching properties be removed from the list while looping over
		// it.
		final Object[] originalPropertyArray = originalPropertyList.toArray();
		TransportProperty currProperty;
		
		//add all user-defined property to a list
		for (int i = originalPropertyArray.length-1; i >= 0; i--) {
			// Unlike parseComplexProperties, there is no type guard here: a null entry throws
			// NullPointerException on the next line.
			currProperty = (TransportProperty)originalPropertyArray[i];
			if (currProperty.isUserAdded() ) {
				userPropertyList.add(currProperty);
				originalPropertyList.remove(currProperty);
			}
		}

		return userPropertyList;
	}
}
