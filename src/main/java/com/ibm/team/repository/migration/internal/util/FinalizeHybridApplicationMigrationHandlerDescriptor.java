/*
 * Describes one finalizeHybridApplicationMigrationParticipant configuration element. It holds the
 * element's name, id and order attributes and the extensionService child that supplies the
 * participant implementation. It overrides the AbstractElementDescriptor hooks initialize,
 * processChild and checkElement to capture these values. checkElement rejects an element that has
 * no children. getOrderAttribute turns the stored text into the integer the registry sorts on.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.finalize.IFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A finalize hybrid application migration participant element descriptor.
 */
class FinalizeHybridApplicationMigrationHandlerDescriptor extends AbstractElementDescriptor {

	public static final String ELEMENT = "finalizeHybridApplicationMigrationParticipant"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	public static final String ORDER_ATTRIBUTE = "order"; //$NON-NLS-1$
	
	private static final String NO_NESTED_ELEMENT_IN_EXTENSION_ERROR = "DataMigrationHandlerDescriptor.NoNestedElementInExtensionError";

	private String nameAttribute;
	private String idAttribute;
	private String orderAttribute;
	private IExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant> extensionServiceElementDescriptor;

	/**
	 * Creates a new <code>FinalizeHybridApplicationMigrationHandlerDescriptor</code>.
	 * 
	 * @param element the configuration element
	 */
	FinalizeHybridApplicationMigrationHandlerDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	/**
	 * Throws IllegalArgumentException only when the element has no children at all; it does not
	 * check that a child is named extensionService.
	 */
	private void checkChildren() {
		boolean hasChildren = hasChildren();
		if (hasChildren)
			return;
		String pluginId = getBundleSymbolicName();
		String elementName = getElementName();
		String unspecifiedString = "<unspecified>";
		String name = getNameAttribute();
		// A missing name or id is shown as <unspecified>, so the message still identifies the
		// contribution as far as possible.
		name = (name == null ? unspecifiedString : name);
		String id = getIdAttribute();
		id = (id == null ? unspecifiedString : id);
		String errorString = Messages.getServerString(NO_NESTED_ELEMENT_IN_EXTENSION_ERROR);
		// The bundle name is passed as the first binding, followed by the element name, the
		// expected child name, the name and the id.
		String errorMessage = NLS.bind(errorString, pluginId, new Object[] {elementName, "extensionService", name, id}); //$NON-NLS-1$
		throw new IllegalArgumentException(errorMessage);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	protected void checkElement() {
		super.checkElement();
		checkChildren();
	}

	public IExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	public String getNameAttribute() {
		return nameAttribute;
	}

	public String getIdAttribute() {
		return idAttribute;
	}

	/**
	 * A missing or non-numeric order becomes -1. For example, "10" gives 10, while "abc" gives -1,
	 * which sorts before 0.
	 */
	public int getOrderAttribute() {
		if (orderAttribute != null) {
			try {
				return Integer.parseInt(orderAttribute);
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}
	
	protected void initialize() {
		super.initialize();
		setNameAttribute(getAttribute(NAME_ATTRIBUTE));
		setIdAttribute(getAttribute(ID_ATTRIBUTE));
		// Reads order with a default of "-1", matching the fallback in getOrderAttribute.
		setOrderAttribute(getAttribute(ORDER_ATTRIBUTE, "-1")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The child name is matched without regard to case. If several extensionService children
		// are present, each one replaces the descriptor set by the previous one, so the last one
		// wins.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant> descriptor = new ExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant>(child, IFinalizeApplicationMigrationParticipant.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			// Any other child is left to the base class.
			super.processChild(child);
		}
	}

	private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant> descriptor) {
		this.extensionServiceElementDescriptor = descriptor;
	}
	
	private void setOrderAttribute(String orderAttribute) {
		this.orderAttribute = orderAttribute;
	}
	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

	private void setIdAttribute(String idAttribute) {
		this.idAttribute = idAttribute;
	}
}
