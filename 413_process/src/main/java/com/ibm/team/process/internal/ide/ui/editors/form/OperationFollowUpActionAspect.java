/*
 * Holds the editable settings of one follow-up action in an operation's follow-up list and writes
 * them back out as XML. An instance is built either from a saved memento (the id constructor, then
 * restoreState) or from a participant extension. The model supplies the extension that decides the
 * schema namespace, and the parent list aspect supplies the project and team scope. Child elements
 * of the saved memento are kept as opaque detail and copied back unchanged on save.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;

public class OperationFollowUpActionAspect extends AbstractProcessAspect {

	private final AbstractOperationsModel fModel;
	private String fDescription;
	private String fName;
	private boolean fOptional;
	/**
	 * Every child element of the restored memento, written back verbatim after the attributes;
	 * null when the action was built from an extension.
	 */
	private IMemento[] fDetailMementos;
	
	public OperationFollowUpActionAspect(AbstractOperationsModel model, String followUpId, OperationFollowUpActionsAspect parent) {
		super(followUpId, "followup-action", parent); //$NON-NLS-1$
		fModel= model;
	}
	
	/**
	 * Call this on an aspect made with the id constructor. "optional" is read with true as the
	 * fallback passed to XMLUtil, which matches saveAttributes writing it only when false.
	 */
	public void restoreState(IMemento memento) {
		fName= memento.getString("name"); //$NON-NLS-1$
		fDescription= memento.getString("description"); //$NON-NLS-1$
		fOptional= XMLUtil.getBooleanAttribute(memento, "optional", true); //$NON-NLS-1$
		fDetailMementos= memento.getChildren();
	}
	
	public OperationFollowUpActionAspect(AbstractOperationsModel model, ParticipantExtension extension, OperationFollowUpActionsAspect parent) {
		super(extension.getIdentifier(), "followup-action", parent); //$NON-NLS-1$
		fModel= model;
		fName= extension.getName();
		fDescription= extension.getDescription();
		// New actions from an extension start optional and have no detail mementos.
		fOptional= true;
	}
	
	/**
	 * Equality is identity only, so list lookups such as indexOf in the parent's move method match
	 * this exact instance, not another aspect with the same id.
	 */
	public boolean equals(Object o) {
		if (this == o)
            return true;
		return false;
	}
	
	/**
	 * The registered extension for this id decides the namespace; unknown ids fall back to the
	 * inherited value.
	 */
	public String getSchemaNamespaceURI() {
		ParticipantExtension extension= fModel.getFollowUpActionExtension(getId());
		if (extension != null)
			return extension.getSchemaNamespace();
		return super.getSchemaNamespaceURI();
	}
	
	public String getName() {
		// Falls back to the id, so an aspect restored without a name still shows and saves a name.
		return fName != null ? fName : getId();
	}
	
	public void setName(String text) {
		fName= text;
	}
	
	public String getDescription() {
		return fDescription;
	}
	
	public void setDescription(String text) {
		fDescription= text;
	}
	
	public boolean isOptional() {
		return fOptional;
	}
	
	public void setOptional(boolean selection) {
		fOptional= selection;
	}
	
	public boolean isBehaviorAspect() {
		return true;
	}
	
	public boolean isPermissionsAspect() {
		return false;
	}
	
	public boolean isProjectAspect() {
		return getParent().isProjectAspect();
	}
	
	public boolean isTeamAspect() {
		return getParent().isTeamAspect();
	}
	
	public boolean isConfigurable() {
		return true;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	protected ModelElement getConfigurationElement(ModelElement parent) {
		// Not supported for single actions; callers must not ask this aspect for its configuration
		// element.
		throw new UnsupportedOperationException();
	}
	
	public String toString() {
		return toXML();
	}
	
	public String toXML() {
		XMLMemento memento= XMLMemento.createWriteRoot(getXmlTag());
		saveState(memento);
		return XMLUtil.asXMLString(memento);
	}
	
	/**
	 * Writes attributes only, with no detail children and no namespace, unlike createFullMemento.
	 */
	public IMemento createSimpleMemento() {
		IMemento memento= XMLMemento.createWriteRoot(getXmlTag());
		saveAttributes(memento);
		return memento;
	}
	
	public IMemento createFullMemento() {
		XMLMemento memento= XMLMemento.createWriteRoot(getXmlTag());
		saveState(memento);
		return memento;
	}
	
	public void saveState(IMemento memento) {
		saveAttributes(memento);
		IMemento[] detailMementos= getDetailMementos();
		if (detailMementos != null)
			XMLUtil.copyAsChildren(detailMementos, memento);
		
		String namespaceURI= getSchemaNamespaceURI();
		// The namespace is written as an xmlns attribute only when it is known and differs from
		// the fixed process namespace compared here.
		if (namespaceURI != null && !"http://com.ibm.team.process".equals(namespaceURI)) //$NON-NLS-1$
			memento.putString("xmlns", namespaceURI); //$NON-NLS-1$
	}
	
	private void saveAttributes(IMemento memento) {
		memento.putString("id", getId()); //$NON-NLS-1$
		
		String name= getName();
		// A null or empty name or description is left out rather than written as an empty
		// attribute.
		if (name != null && name.length() > 0)
			memento.putString("name", name); //$NON-NLS-1$
		String description= getDescription();
		if (description != null && description.length() > 0)
			memento.putString("description", description); //$NON-NLS-1$
		// Only the non-default value false is stored, so an optional action produces just id, name
		// and description.
		if (!isOptional()) {
			memento.putBoolean("optional", isOptional()); //$NON-NLS-1$
		}
	}
	
	public void setDetailMementos(IMemento[] mementos) {
		fDetailMementos= mementos;
	}
	
	public IMemento[] getDetailMementos() {
		return fDetailMementos;
	}
}
