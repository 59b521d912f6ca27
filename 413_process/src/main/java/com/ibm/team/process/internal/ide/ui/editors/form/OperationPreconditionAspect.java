/*
 * Holds the editable settings of one precondition in an operation's precondition list: name,
 * description, optional and overrulable flags, plus the nested detail elements of its saved XML.
 * An instance is built either from a saved memento (the id constructor, then restoreState) or from
 * an advisor extension. It serializes back through saveState, and the namespace it writes comes
 * from the model's extension lookup.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.extension.AdvisorExtension;

public class OperationPreconditionAspect extends AbstractProcessAspect {

	private final OperationsModel fModel;
	private String fName;
	private String fDescription;
	private boolean fOptional;
	private boolean fOverrulable;
	/**
	 * Children of the restored memento, copied back unchanged on save; null for preconditions
	 * created from an extension.
	 */
	private IMemento[] fDetailMementos;
	
	public OperationPreconditionAspect(OperationsModel model, String id, OperationPreconditionsAspect parent) {
		super(id, "precondition", parent); //$NON-NLS-1$
		fModel= model;
	}
	
	/**
	 * Must follow the id constructor. "optional" is read with true and "overrulable" with false as
	 * the fallbacks passed to XMLUtil; these are the values saveAttributes leaves unwritten.
	 */
	public void restoreState(IMemento memento) {
		fName= memento.getString("name"); //$NON-NLS-1$
		fDescription= memento.getString("description"); //$NON-NLS-1$
		fOptional= XMLUtil.getBooleanAttribute(memento, "optional", true); //$NON-NLS-1$
		fOverrulable= XMLUtil.getBooleanAttribute(memento, "overrulable", false); //$NON-NLS-1$
		fDetailMementos= memento.getChildren();
	}
	
	public OperationPreconditionAspect(OperationsModel model, AdvisorExtension extension, OperationPreconditionsAspect parent) {
		super(extension.getIdentifier(), "precondition", parent); //$NON-NLS-1$
		fModel= model;
		fName= extension.getName();
		fDescription= extension.getDescription();
		fOptional= true;
		// New preconditions are optional and not overrulable, so their saved form carries neither
		// flag.
		fOverrulable= false;
	}
	
	/**
	 * Equality is identity only, so the indexOf in movePrecondition and removal by list find this
	 * exact instance.
	 */
	public boolean equals(Object o) {
		if (this == o)
            return true;
		return false;
	}
	
	/**
	 * The registered advisor extension for the id decides the namespace; otherwise the inherited
	 * value is used.
	 */
	public String getSchemaNamespaceURI() {
		AdvisorExtension extension= fModel.getPreconditionExtension(getId());
		if (extension != null)
			return extension.getSchemaNamespace();
		return super.getSchemaNamespaceURI();
	}
	
	public String getName() {
		// Never null while the id is not null, so the name check in saveAttributes passes and at
		// least the id is saved as the name.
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
	
	public boolean isOverrulable() {
		return fOverrulable;
	}
	
	public void setOverrulable(boolean selection) {
		fOverrulable= selection;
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
		// Single preconditions do not resolve a configuration element; calling this throws.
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
	
	public void saveState(IMemento memento) {
		saveAttributes(memento);
		IMemento[] detailMementos= getDetailMementos();
		if (detailMementos != null)
			XMLUtil.copyAsChildren(detailMementos, memento);
		
		String namespaceURI= getSchemaNamespaceURI();
		// xmlns is written only for a known namespace that differs from the fixed process
		// namespace compared here.
		if (namespaceURI != null && !"http://com.ibm.team.process".equals(namespaceURI)) //$NON-NLS-1$
			memento.putString("xmlns", namespaceURI); //$NON-NLS-1$
	}
	
	/**
	 * Writes attributes only, without detail children or namespace.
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
	
	private void saveAttributes(IMemento memento) {
		memento.putString("id", getId()); //$NON-NLS-1$
		
		// Only null is skipped here, so an empty description is still written as an empty
		// attribute.
		if (getName() != null)
			memento.putString("name", getName()); //$NON-NLS-1$
		if (getDescription() != null)
			memento.putString("description", getDescription()); //$NON-NLS-1$
		// Each flag is written only when it differs from its default: false for optional, true for
		// overrulable. A required, overrulable precondition gets both attributes.
		if (!isOptional()) {
			memento.putBoolean("optional", isOptional()); //$NON-NLS-1$
		}
		if (isOverrulable()) {
			memento.putBoolean("overrulable", isOverrulable()); //$NON-NLS-1$
		}
	}
	
	public void setDetailMementos(IMemento[] mementos) {
		fDetailMementos= mementos;
	}
	
	public IMemento[] getDetailMementos() {
		return fDetailMementos;
	}
}
