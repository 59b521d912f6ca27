/*
 * Model node for one configuration point, such as an operation or event, whose element name
 * decides its type code and which attribute holds its id. Two static maps keyed by the ELEMENTS
 * names translate the name into an M3ModelElements code and an attribute name, and the final flag
 * is read once during construction. Its children, built by M3ElementBuilder, hold the point's
 * content, and a configuration source can be attached later through the setter.
 */
package com.ibm.team.process.internal.service.migration.M3.settings;

import com.ibm.team.process.common.advice.IProcessConfigurationSource;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;
import com.ibm.team.process.internal.service.migration.M3.model.M3ModelElements;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class M3ProcessConfiguration extends AbstractElement {
	
	/**
	 * M3ConfigurationBuilder accepts exactly these names, and each entry needs a key in both maps
	 * below.
	 */
	public static final String[] ELEMENTS = new String[] {
		M3ModelElements.OPERATION_ELEMENT,
		M3ModelElements.EVENT_ELEMENT,
		M3ModelElements.CONFIGURATION_DATA_ELEMENT,
		M3ModelElements.STATIC_CONFIGURATION_DATA_ELEMENT,
		M3ModelElements.STATIC_OPERATION_ELEMENT		
	};
	
	private final static Map TYPE_MAP;
	private final static Map ATTRIBUTE_MAP;
	
	
	private IProcessConfigurationSource fConfigurationSource;
	
	static {
		TYPE_MAP = new HashMap();
		// For example, when getName() returns event, getConfigurationPointType returns EVENT_TYPE,
		// which is 2.
		TYPE_MAP.put(M3ModelElements.OPERATION_ELEMENT, new Integer(M3ModelElements.OPERATION_TYPE));
		TYPE_MAP.put(M3ModelElements.EVENT_ELEMENT, new Integer(M3ModelElements.EVENT_TYPE));
		TYPE_MAP.put(M3ModelElements.CONFIGURATION_DATA_ELEMENT, new Integer(M3ModelElements.CONFIGURATION_DATA_TYPE));
		TYPE_MAP.put(M3ModelElements.STATIC_CONFIGURATION_DATA_ELEMENT, new Integer(M3ModelElements.STATIC_CONFIGURATION_DATA_TYPE));
		TYPE_MAP.put(M3ModelElements.STATIC_OPERATION_ELEMENT, new Integer(M3ModelElements.STATIC_OPERATION_TYPE));
		
		ATTRIBUTE_MAP = new HashMap();
		ATTRIBUTE_MAP.put(M3ModelElements.OPERATION_ELEMENT, M3ModelElements.OPERATION_ID_ATTRIBUTE);
		ATTRIBUTE_MAP.put(M3ModelElements.EVENT_ELEMENT, M3ModelElements.EVENT_ID_ATTRIBUTE);
		ATTRIBUTE_MAP.put(M3ModelElements.CONFIGURATION_DATA_ELEMENT, M3ModelElements.CONFIGURATION_DATA_ID_ATTRIBUTE);
		ATTRIBUTE_MAP.put(M3ModelElements.STATIC_CONFIGURATION_DATA_ELEMENT, M3ModelElements.STATIC_CONFIGURATION_DATA_ID_ATTRIBUTE);
		ATTRIBUTE_MAP.put(M3ModelElements.STATIC_OPERATION_ELEMENT, M3ModelElements.STATIC_OPERATION_ID_ATTRIBUTE);
	}

	/**
	 * The initializer runs after the super constructor and before the constructor body, so the
	 * value processAttributes sets is not overwritten.
	 */
	private boolean fIsFinal = false;

	/**
	 * Create a process configuration subtree.
	 * @param parent
	 * @param namespaceURI
	 * @param localName
	 * @param attributes
	 * @param context
	 */
	public M3ProcessConfiguration(AbstractElement parent, String namespaceURI, String localName, Attributes attributes,
			BuildContext context) {
		super(parent, namespaceURI, localName, attributes, context);
		processAttributes();
	}

	/**
	 * The configuration point type uses an internal ascii string
	 * representation that we need to map to an int form
	 * 
	 * @return an int representing the configuration point type
	 */
	public int getConfigurationPointType() {
		Integer typeConstant = (Integer) TYPE_MAP.get(getName());
		return typeConstant.intValue();
	}
	
	protected void processAttributes() {
		// Boolean.valueOf yields true only for the text true in any letter case and false for a
		// null attribute or any other text, so final="TRUE" sets the flag and final="yes" does
		// not.
		fIsFinal = Boolean.valueOf(getAttribute(M3ModelElements.CONFIGURATION_FINAL_ATTRIBUTE)).booleanValue();
	}
	
	public String getConfigurationPointId() {
		// Two steps: the name picks the attribute name from ATTRIBUTE_MAP, whose value is then
		// read, so an operation with id="x" returns x.
		return getAttribute(getConfigurationPointAttribute());
	}
	
	public boolean isFinal() {
		return fIsFinal;
	}
	
	public M3ProcessConfigurationElement[] getElements() {
		List children = getChildElements();
		// The array type relies on each child being an M3ProcessConfigurationElement, which
		// M3ElementBuilder creates for every child under this node.
		return (M3ProcessConfigurationElement[]) children.toArray(new M3ProcessConfigurationElement[children.size()]);
	}
	
	private String getConfigurationPointAttribute() {
		return (String) ATTRIBUTE_MAP.get(getName());
	}
	
	public IProcessConfigurationSource getConfigurationSource() {
		// Null until setConfigurationSource is called.
		return fConfigurationSource;
	}
	
	public void setConfigurationSource(IProcessConfigurationSource source) {
		fConfigurationSource = source;
	}
}
