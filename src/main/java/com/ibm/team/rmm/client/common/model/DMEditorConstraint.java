/*
 * Declares the editor-constraint vocabulary. It holds the constraint kinds as Jena resources and
 * the properties those constraints carry, such as widget, visibility, style, group, table column
 * and key/value settings. Visibility levels also appear as plain strings, so they can be compared
 * without creating a Resource.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class DMEditorConstraint {

	/**
	 * Protected, with no getter, so it is reachable only from this package and subclasses.
	 */
	protected static final String uri = "http://galbenia.net/ns/dm/editorconstraint#";

	
	/**
	 * These four strings are full literals, not uri plus a local name, so they do not change if
	 * uri changes.
	 */
	public static final String AllVisibility = "http://galbenia.net/ns/dm/editorconstraint#AllVisibility";
	public static final String EditVisibility = "http://galbenia.net/ns/dm/editorconstraint#EditVisibility";
	public static final String CreateVisibility = "http://galbenia.net/ns/dm/editorconstraint#CreateVisibility";
	/**
	 * This string names the same URI as the neverVisibility resource below; the other three
	 * visibility strings have no matching Resource field.
	 */
	public static final String NeverVisibility = "http://galbenia.net/ns/dm/editorconstraint#NeverVisibility";


	public static final Resource EditorConstraint =  new ResourceImpl(uri+"EditorConstraint");
	public static final Resource readOnlyConstraint = new ResourceImpl(uri + "ReadOnlyConstraint");
	public static final Resource groupConstraint = new ResourceImpl(uri + "GroupConstraint");
	public static final Resource reloadConstraint = new ResourceImpl(uri + "ReloadConstraint");
	public static final Resource styleConstraint = new ResourceImpl(uri + "StyleConstraint");
	public static final Resource visibilityConstraint = new ResourceImpl(uri + "VisibilityConstraint");
	public static final Resource customWidgetConstraint = new ResourceImpl(uri + "CustomWidgetConstraint");
	public static final Resource widgetPropertyConstraint = new ResourceImpl(uri + "WidgetPropertyConstraint");
	public static final Resource labelConstraint = new ResourceImpl(uri + "LabelConstraint");
	public static final Resource neverVisibility = new ResourceImpl(uri + "NeverVisibility");
	public static final Resource tableWidgetConstraint = new ResourceImpl(uri + "TableWidgetConstraint");
	public static final Resource customQueryConstraint = new ResourceImpl(uri + "CustomQueryConstraint");


	public static final Property widget = new PropertyImpl(uri +"widget");
	public static final Property visibility = new PropertyImpl(uri +"visibility");
	public static final Property style = new PropertyImpl(uri +"style");
	public static final Property addedProperty = new PropertyImpl(uri +"addedProperty");
	public static final Property title = new PropertyImpl(uri +"title");
	public static final Property collapse = new PropertyImpl(uri +"collapse");
	public static final Property newLabel = new PropertyImpl(uri +"newLabel");
	/**
	 * Local names here do not follow the field names: groupProperty maps to "GroupProperty" and
	 * groupSortOrder maps to "GroupConstraintOrder". Look up the string, not the field name, when
	 * matching stored data.
	 */
	public static final Property groupProperty = new PropertyImpl(uri +"GroupProperty");
	public static final Property groupSortOrder= new PropertyImpl(uri +"GroupConstraintOrder");
	public static final Property groupHideBorder=new PropertyImpl(uri +"GroupHideBorder");

	public static final Property hideFragment=new PropertyImpl(uri +"hideFragment");
	
	//TableWidget constraint
	public static final Property columnProperty=new PropertyImpl(uri +"columnProperty");
	/**
	 * The table-widget properties name the column property and the range of the table property.
	 */
	public static final Property tablePropertyRange=new PropertyImpl(uri +"tablePropertyRange");	
	
	
	/**
	 * key, value and isString describe a single key/value setting, where isString flags how the
	 * value is typed.
	 */
	public static final Property key = new PropertyImpl(uri + "key");
	public static final Property value = new PropertyImpl(uri + "value");
	public static final Property isString = new PropertyImpl(uri + "isString");

}
