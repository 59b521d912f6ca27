package com.ibm.team.enterprise.metadata.ui.collection.utils;

import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.enterprise.metadata.ui.collection.editors.NamespaceCollectionPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Lazily created shared instance. The class has no fields, so any instance behaves the same as
 * another.
 */
public class CollectionWidgetGenerator
{
	private static CollectionWidgetGenerator generator;
	
	// constructor is private to prevent instantiation - use getCollectionWidgetGenerator instead
	private CollectionWidgetGenerator()
	{
		
	}
	
	// returns a single instance of the collection widget generator
	public static CollectionWidgetGenerator getCollectionWidgetGenerator()
	{
		if (generator==null)
			generator = new CollectionWidgetGenerator();
		return generator;		
	}
	
	/**
	 * Creates a set of appropriate widgets to represent a particular property
	 * @param property - transport property to be represented in widgets
	 * @param parent - composite widgets will be created on
	 * @param toolkit
	 * @return
	 */
	public AbstractWidgetSet generateCollectionWidgets(TransportProperty property, Composite parent, FormToolkit toolkit)
	{
		return generateCollectionWidgets(null, property, parent, toolkit);
	}
	
	/**
	 * Creates a set of appropriate widgets to represent a particular property
	 * @param parentProperty - parent of the property, may be null
	 * @param property - transport property to be represented in widgets
	 * @param parent - composite widgets will be created on
	 * @param toolkit
	 * @return the widget set, or null for an unknown value type
	 */
	public AbstractWidgetSet generateCollectionWidgets(TransportProperty parentProperty, TransportProperty property, Composite parent, FormToolkit toolkit)
	{
		// The property and its value must not be null.
		TransportPropertyValue value = property.getValue();
		
		// value types: 0 string, 1 boolean, 2 number, 3 complex
		switch (value.getValueType())
		{
			case 0:
			{
				return new StringWidgetSet(toolkit, parent, property, parentProperty);
			}
			case 1:
			{
				return new BooleanWidgetSet(toolkit, parent, property, parentProperty);
			}
			case 2: 
			{
				return new NumberWidgetSet(toolkit, parent, property, parentProperty);
			}
            case 3:
            {
            	// A single complex value maps to a ListWidgetSet. Lists of complex properties go
            	// through generateNestedCollectionWidgets instead.
            	return new ListWidgetSet(toolkit, parent, property, parentProperty);
            }
			// Callers must handle null for any type code outside 0 to 3.
			default:
			{
				return null;
			}
		}		
	}
	
	
	
	// Methods relating to nested metadata property schemas
	
	/**
	 * Given a list of transport properties, generates the appropriate complex widget set
	 * and returns an AbstractComplexWidgetSet.
	 * 
	 * @param originalPropertyList
	 * @param parent
	 * @param toolkit
	 * @param showToolbar
	 * @return
	 */
	public AbstractComplexWidgetSet generateNestedCollectionWidgets(List<TransportProperty> originalPropertyList, Composite parent, FormToolkit toolkit, boolean showToolbar)
	{
		// No page is passed on.
		return generateNestedCollectionWidgets(originalPropertyList, parent, toolkit, showToolbar, null);
	}
	
	
	/**
	 * Given a list of transport properties, generates the appropriate complex widget set
	 * and returns an AbstractComplexWidgetSet.
	 * 
	 * @param originalPropertyList
	 * @param parent
	 * @param toolkit
	 * @param showToolbar
	 * @param page
	 * @return
	 */
	public AbstractComplexWidgetSet generateNestedCollectionWidgets(List<TransportProperty> originalPropertyList, Composite parent, FormToolkit toolkit, boolean showToolbar, NamespaceCollectionPage page)
	{
		
		boolean isDependency = false;
		
		// check for a dependency 
		for (TransportProperty property : originalPropertyList)
		{
			// If any one property is named "dependency" in any letter case (e.g. "Dependency"),
			// the whole list becomes a dependency set. Every local name must be non-null.
			if (property.getLocalName().equalsIgnoreCase("dependency"))
			{
				isDependency = true;
				break;
			}
		}			
		
		// if this is a dependency , then generate a dependency widget set
		if (isDependency)
			return new DependencyTypeWidgetSet(toolkit, parent, originalPropertyList, showToolbar, page);
		else // generate a default widget set
			return new ComplexListWidgetSet(toolkit, parent, originalPropertyList);
	}

	
	// master methods for parsing a properties hierarchy
	/**
	 * Given a set of properties, removes all properties of complex value type from it and
	 * returns them as a map of local names onto the properties with that name.
	 *  
	 * @param originalPropertyList
	 * @param complexPropertyMap - map to add to; a new one is created if null
	 * @return
	 */
	public Map<String, List<TransportProperty>> parseComplexProperties(List<TransportProperty> originalPropertyList, Map<String, List<TransportProperty>> complexPropertyMap)
	{
		// iterate through property list and add any complex names that appear to the complexPropertyNames map
		Object[] originalPropertyArray = originalPropertyList.toArray();
	
		// Passing in an existing map lets several lists collect into one map. Properties are
		// appended to the lists already stored under a name.
		if (complexPropertyMap==null)
			complexPropertyMap = new HashMap<String, List<TransportProperty>>();
		
		// The loop walks a snapshot array backwards, so removing from the original list does not
		// disturb it. As a result each per-name list is in reverse order: complex A1, B, A2 gives
		// A -> [A2, A1].
		for (int i = originalPropertyArray.length-1; i>=0; i--)		
		{
			// Elements that are not TransportProperty are left in the original list.
			if (originalPropertyArray[i] instanceof TransportProperty)
			{
				TransportProperty currProperty = (TransportProperty)originalPropertyArray[i];
				
				// if the value is of type COMPLEX, then this is the representation element that
				// we will use in building our complex widget
				if (currProperty.getValue().getValueType()==3)
				{
					// the local name of the complex property is used as the map key
					String complexPropertyName = currProperty.getLocalName();
					
					// create a list to hold properties with this current complex style property name
					List<TransportProperty> complexPropertyList = null;
					
					// if the name of this complex style property already appears in the list, add this 
					// property to the already created list
					if (complexPropertyMap.containsKey(complexPropertyName))
						complexPropertyList = complexPropertyMap.get(complexPropertyName);
					else
					{
						// otherwise, create a new set of properties to store the list of properties relating to this new complex element
						complexPropertyList = new ArrayList<TransportProperty>();
						// add this new element to the map of names onto lists of properties
						complexPropertyMap.put(complexPropertyName, complexPropertyList);
					}
					
					// add the current property to this list
					complexPropertyList.add(currProperty);
					
					// remove current property from original property list
					originalPropertyList.remove(currProperty);
				}
			}			
		}
		// Returns the same map that was passed in, or the new one.
		return complexPropertyMap;
	}		

	
	/**
	 * Given a set of properties, removes all user properties from that set and returns them
	 * as a new set
	 * 
	 * @param originalPropertyList
	 * @return
	 */
	public List<TransportProperty> parseUserProperties(List<TransportProperty> originalPropertyList)
	{
		// create new list
		List<TransportProperty> userPropertyList = new ArrayList<TransportProperty>();
				
		Object[] originalPropertyArray = originalPropertyList.toArray();
		
		// Same backward walk over a snapshot, so the result is reversed: [u1, x, u2] returns [u2,
		// u1] and leaves [x]. Unlike parseComplexProperties, a non-TransportProperty element makes
		// the cast throw.
		for (int i = originalPropertyArray.length-1; i >= 0; i--)		
		{
			TransportProperty currProperty = (TransportProperty) originalPropertyArray[i];
			
			if (currProperty.isUserAdded())
			{
				userPropertyList.add(currProperty);
				originalPropertyList.remove(currProperty);
			}
		}	
		
		return userPropertyList;
	}
}
