package com.ibm.team.process.ide.ui;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.common.ModelElement;

/**
 * Represents an aspect of a process container in a form suitable for use by
 * {@link ProcessAspectEditor}.
 */

public abstract class ProcessAspect {
	/**
	 * Returns the aspect's id.
	 * 
	 * @return the id of the aspect
	 */
	public abstract String getId();
	
	/**
	 * Returns the aspect's name,
	 * used for the UI display and messages.
	 * 
	 * @return the aspect name
	 */
	public abstract String getName();
	

	/**
	 * Answers the XML element tag name (without angle brackets) that the aspect's
	 * inputs (that is, the object passed to {@link ProcessAspectEditor#init(IProcessAspectEditorSite, ProcessAspect)})
	 * must have for them to be usable in editors.
	 * 
	 * @return the XML element tag name
	 */
	public abstract String getXmlTag();
	

	/**
	 * Answers the schema namespace URI in the XML that the aspect's
	 * inputs (that is, the object passed to {@link ProcessAspectEditor#init(IProcessAspectEditorSite, ProcessAspect)})
	 * must have for them to be usable in editors.
	 * 
	 * @return the schema namespace URI 
	 */
	public abstract String getSchemaNamespaceURI();

	/**
	 * Answers the XML configuration for the particular aspect. 
	 * This might be <code>null</code>. 
	 * 
	 * @return the XML configuration for the particular aspect
	 */
	public abstract ModelElement getConfigurationElement();
	
	/**
	 * Answers the top-level XML configuration.
	 * This might be <code>null</code>. 
	 * 
	 * @return the top-level XML configuration for the particular aspect
	 */
	public abstract ModelElement getConfigurationRoot();

	/**
	 * Update the aspect with the new XML value.
	 * 
	 * @param xmlString The new value of the element as an XML String, or <code>null</code> if there is no state.
	 * @param valid whether the given value is valid
	 */
	public abstract void update(String xmlString, boolean valid);

	/**
	 * Answers the {@link IProcessContainerWorkingCopy} of which this aspect
	 * is a part.
	 * 
	 * @return the {@link IProcessContainerWorkingCopy} of which this aspect
	 * is a part
	 */
	public abstract IProcessContainerWorkingCopy getProcessContainerWorkingCopy();

	/**
	 * Answers the ProcessAspect of which this one is a child or <code>null</code> if
	 * this is at the top-level of its container.
	 * 
	 * @return the ProcessAspect of which this one is a child or <code>null</code>
	 */
	public abstract ProcessAspect getParentAspect();

	/**
	 * Answers the child ProcessAspects of this one
	 * 
	 * @return the children
	 */
	public abstract ProcessAspect[] getChildAspects();
	
	/**
	 * Answers the child ProcessAspects of this one with the given id,
	 * if it has one, or <code>null</code> otherwise.
	 * 
	 * @param childId the child id
	 * 
	 * @return the child aspect or <code>null</code>
	 */
	public abstract ProcessAspect getChildAspect(String childId);
	

}
