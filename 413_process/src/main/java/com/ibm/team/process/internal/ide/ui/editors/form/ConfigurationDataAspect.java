/*
 * Project-scoped aspect for one configuration data extension; its id, name, schema namespace and
 * description come from that extension. It locates itself in the parent's DataElement in two ways:
 * as a full configuration data element matched by id, or as a delta matched by configuration data
 * id. isConfigured is true when either one exists. fFinal is a plain flag that callers set and
 * read.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataDeltaElement;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.ide.ui.extension.StaticConfigurationDataExtension;

public class ConfigurationDataAspect extends AbstractProcessAspect {

	private final StaticConfigurationDataExtension fDataExtension;
	private boolean fFinal;

	public ConfigurationDataAspect(StaticConfigurationDataExtension dataExtension, ConfigurationDataCategoryAspect parent) {
		super(dataExtension.getIdentifier(), dataExtension.getName(), "configuration-data", parent); //$NON-NLS-1$
		fDataExtension= dataExtension;
	}

	public String getSchemaNamespaceURI() {
		return fDataExtension.getSchemaNamespace();
	}

	public boolean isProjectAspect() {
		return true;
	}

	public boolean isTeamAspect() {
		return false;
	}

	public boolean isBehaviorAspect() {
		return false;
	}

	public boolean isPermissionsAspect() {
		return false;
	}
	
	public boolean isConfigurable() {
		return true;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	/**
	 * Adds an id attribute carrying the extension identifier to the start tag.
	 */
	protected String createElementStart(String parentLineIndent, boolean advanceIndent, String lineDelimiter) {
		return createElementStart(parentLineIndent, advanceIndent, lineDelimiter, "id", fDataExtension.getIdentifier()); //$NON-NLS-1$
	}

	/**
	 * Builds an empty element with an id attribute. Example: identifier "x" and delimiter "\n"
	 * give the aspect's tag with id="x", a newline, then the matching closing tag.
	 */
	public String createElementTemplate(String lineDelimiter) {
		StringBuffer buffer= new StringBuffer();
		buffer.append("<"); //$NON-NLS-1$
		buffer.append(getXmlTag());
		buffer.append(" "); //$NON-NLS-1$
		buffer.append("id"); //$NON-NLS-1$
		buffer.append("=\""); //$NON-NLS-1$
		buffer.append(fDataExtension.getIdentifier());
		buffer.append("\">"); //$NON-NLS-1$
		buffer.append(lineDelimiter);
		buffer.append("</"); //$NON-NLS-1$
		buffer.append(getXmlTag());
		buffer.append(">"); //$NON-NLS-1$
		return buffer.toString();
	}
	
	/**
	 * Falls back to the inherited description when the extension has none.
	 */
	public String getHtmlDescription() {
		String description= fDataExtension.getDescription();
		if (description != null) {
			return description;
		}
		return super.getHtmlDescription();
	}
	
	/**
	 * Scans in array order and returns the first element whose id equals the extension identifier.
	 * Returns null for a non-DataElement parent, a null array, or no match.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		if (parentElement instanceof DataElement) {
			DataElement data= (DataElement)parentElement;
			ConfigurationDataElement[] configurationData = data.getConfigurationData();
			if (configurationData != null) {
				for (int i= 0; i < configurationData.length; i++) {
					ConfigurationDataElement dataElement = configurationData[i];
					if (fDataExtension.getIdentifier().equals(dataElement.getId())) {
						return dataElement;
					}
				}
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Looks for the delta in the parent aspect's configuration element. With no parent aspect the
	 * element is null, so the result is false.
	 */
	public boolean hasConfigurationDataDeltaElement() {
		ModelElement parentElement= null;
		AbstractProcessAspect parentAspect= getParent();
		if (parentAspect != null) {
			parentElement= parentAspect.getConfigurationElement();
		}
		return getConfigurationDataDeltaElement(parentElement) != null;
	}
	
	public ModelElement getConfigurationDataDeltaElement(ModelElement parentElement) {
		if (parentElement instanceof DataElement) {
			DataElement data= (DataElement)parentElement;
			ConfigurationDataDeltaElement[] configurationDataDeltas = data.getConfigurationDataDeltas();
			if (configurationDataDeltas != null) {
				for (ConfigurationDataDeltaElement deltaElement : configurationDataDeltas) {
					if (fDataExtension.getIdentifier().equals(deltaElement.getConfigurationDataId())) {
						return deltaElement;
					}
				}
			} else {
				return null;
			}
		}
		return null;
	}
	
	public boolean isFinal() {
		return fFinal;
	}
	
	public void setFinal(boolean isFinal) {
		fFinal= isFinal;
	}

	/**
	 * Example: no delta in the parent and no configuration element gives false; either one alone
	 * gives true.
	 */
	public boolean isConfigured() {
		if (!hasConfigurationDataDeltaElement() && getConfigurationElement() == null) {
			return false;
		}
		return true;
	}
}
