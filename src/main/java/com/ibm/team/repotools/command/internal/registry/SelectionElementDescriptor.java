package com.ibm.team.repotools.command.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repotools.command.registry.ISelectionElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A <code>SelectionElementDescriptor</code> represents a "selection" element
 * whose parent is the choice element descriptor.
 */
public class SelectionElementDescriptor extends AbstractElementDescriptor
		implements ISelectionElementDescriptor {

	/**
	 * The "value" attribute value of this selection element, which should not be <code>null</code>. 
	 */
	private String valueAttribute;
	
	/**
	 * The (possibly <code>null</code>) "hidden" attribute value of this element.
	 */
	private String hiddenAttribute;
	
	/**
	 * Constructor.
	 * 
	 * @param configurationElement
	 * 			 the Eclipse configuration element
	 */
	public SelectionElementDescriptor(IConfigurationElement configurationElement) {
		super(configurationElement, "selection");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	@Override
	protected void checkElement() {
		// The value must be set, because equals and hashCode dereference it.
		checkValueAttribute();
		checkHiddenAttribute();
	}
	
	/**
	 * Checks to see whether the "hidden" attribute value of this element is
	 * not legal. If not illegal, silently returns; otherwise throws an
	 * <code>IllegalArgumentException</code>.
	 */
	private void checkHiddenAttribute() {
		String hidden = getHiddenAttribute();
		String[] legalValues = new String[] {
				Boolean.TRUE.toString(),
				Boolean.FALSE.toString()
		};
		checkAttributeIsLegal(hidden, "hidden", false, legalValues);
	}

	/**
	 * Checks to see whether the "value" attribute value of this element is
	 * not set. If not illegal, silently returns; otherwise throws an
	 * <code>IllegalArgumentException</code>.
	 */
	private void checkValueAttribute() {
		String value = getValueAttribute();
		checkAttributeIsSet(value, "value");
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		// If super.equals returns true, the objects are equal. Otherwise equality depends on the
		// value attribute alone, and hidden is ignored: a hidden "a" equals a visible "a".
		boolean superResult = super.equals(other);
		if (superResult) {
			return true;
		}
		// Any ISelectionElementDescriptor implementation can compare equal, not only this class.
		if (!(other instanceof ISelectionElementDescriptor)) {
			return false;
		}
		ISelectionElementDescriptor that = (ISelectionElementDescriptor) other;
		String thatValue = that.getValueAttribute();
		String thisValue = this.getValueAttribute();
		// Requires this value to be non-null, which checkValueAttribute demands. A null value on
		// the other side simply yields false.
		boolean result = thisValue.equals(thatValue);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.ISelectionElementDescriptor#getHiddenAttribute()
	 */
	@Override
	public String getHiddenAttribute() {
		return hiddenAttribute;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.ISelectionElementDescriptor#getValueAttribute()
	 */
	@Override
	public String getValueAttribute() {
		return valueAttribute;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		String value = getValueAttribute();
		// The hash is derived from the value alone to match equals, and it needs the same non-null
		// value.
		int hashCode = value.hashCode();
		return hashCode;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	@Override
	protected void initialize() {
		// The value has no default. If unset it stays null, and checkValueAttribute rejects it.
		setValueAttribute(getAttribute("value"));
		
		// Default if unset is false
		setHiddenAttribute(getAttribute("hidden", Boolean.FALSE.toString()));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.ISelectionElementDescriptor#isHidden()
	 */
	@Override
	public boolean isHidden() {
		String hidden = getHiddenAttribute();
		// Boolean.parseBoolean gives true only for "true" in any letter case; anything else gives
		// false.
		boolean isHidden = Boolean.parseBoolean(hidden);
		return isHidden;
	}
	
	/**
	 * Appends the "hidden" attribute value of this element to the specified string buffer.
	 * 
	 * @param buffer
	 * 			  the string buffer to which to append the "hidden" attribute value
	 */
	private void printHiddenAttributeOn(StringBuffer buffer) {
		String hidden = getHiddenAttribute();
		printOn(buffer, "hidden", hidden);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
	 */
	@Override
	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		printValueAttributeOn(buffer);
		printHiddenAttributeOn(buffer);
	}
	
	/**
	 * Appends the "value" attribute value of this element to the specified string buffer.
	 * 
	 * @param buffer
	 * 			  the string buffer to which to append the "value" attribute
	 *            value
	 */
	private void printValueAttributeOn(StringBuffer buffer) {
		String value = getValueAttribute();
		printOn(buffer, "value", value);
	}
	
	/**
	 * Sets the "hidden" attribute value of this element to specified value. If
	 * <code>null</code> the "hidden" attribute value is considered unset and
	 * will default to "false".
	 * 
	 * @param hidden
	 *            the new "hidden" attribute value (possibly <code>null</code>)
	 */
	private void setHiddenAttribute(String hidden) {
		this.hiddenAttribute = hidden;
	}
	
	/**
	 * Sets the "value" attribute value of this element to the specified value.
	 * Should not be <code>null</code>.
	 * 
	 * @param value
	 * 			  the new "value" attribute value
	 */
	private void setValueAttribute(String value) {
		valueAttribute = value;
	}

}
