package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.BuildContext;

import org.xml.sax.Attributes;

/**
 * A block of configuration data, &lt;configuration-data id="..." final="true"&gt;, in the
 * namespace of its configuration point; its children are the data.
 */
public class ConfigurationDataElement extends AbstractElement implements IProcessConfigurationData {

	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String FINAL_ATTRIBUTE = "final"; //$NON-NLS-1$

	public ConfigurationDataElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes, BuildContext context) {
		super(parent, namespaceURI, name, attributes, context);
	}

	/**
	 * The id of the configuration point the data is for.
	 */
	public String getId() {
		return getAttribute(ID_ATTRIBUTE);
	}

	public IProcessConfigurationElement[] getElements() {
		return getChildren();
	}

	/**
	 * Whether the data is final (final="true"): areas below may not override it.
	 */
	public boolean isFinal() {
		return Boolean.valueOf(getAttribute(FINAL_ATTRIBUTE)).booleanValue();
	}
}
