package com.ibm.team.repotools.command.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.registry.IChoiceElementDescriptor;
import com.ibm.team.repotools.command.registry.IParameterElementDescriptor;
import com.ibm.team.repotools.command.registry.IRangeElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A <code>ParameterElementDescriptor</code> represents a parameter element
 * whose parent is a command element descriptor.
 */
public class ParameterElementDescriptor extends AbstractElementDescriptor
		implements IParameterElementDescriptor {

	/**
	 * The (possibly <code>null</code>) "name" attribute value of this element.
	 */
	private String nameAttribute;
	
	/**
	 * The (possibly <code>null</code>) "value" attribute value of this element.
	 */
	private String valueAttribute;
	
	/**
	 * The (possibly <code>null</code>) "type" attribute value of this element.
	 */
	private String typeAttribute;
	
	/**
	 * The (possibly <code>null</code>) "hidden" attribute value of this element.
	 */
	private String hiddenAttribute;
	
	/**
	 * The child choice element descriptor of this element, or <code>null</code>
	 * if this element has no child choice element descriptor.
	 */
	private IChoiceElementDescriptor choiceElementDescriptor;
	
	/**
	 * The child range element descriptor of this element, or <code>null</code>
	 * if this element has no child range element descriptor.
	 */
	private IRangeElementDescriptor rangeElementDescriptor;
	
	/**
	 * Constructor.
	 * 
	 * @param configurationElement
	 * 			the configuration element
	 */
	public ParameterElementDescriptor(IConfigurationElement configurationElement) {
		super(configurationElement, "parameter");
	}

	/**
	 * Checks to see whether the "description" attribute value of this element
	 * is not set. If not illegal, silently returns; otherwise throws an
	 * <code>IllegalArgumentException</code>.
	 */
	private void checkDescriptionAttribute() {
		String description = getDescriptionAttribute();
		checkAttributeIsSet(description, "description");
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	@Override
	protected void checkElement() {
		// The value check runs before the type check. isUnary matches only the exact string
		// "UNARY", so a misspelled type is not treated as unary there and is instead reported by
		// checkTypeAttribute. The child count is checked last.
		checkNameAttribute();
		checkValueAttribute();
		checkTypeAttribute();
		checkDescriptionAttribute();
		checkHiddenAttribute();
		checkNumberOfChildren();
	}
	
	/**
	 * Checks to see whether the "hidden" attribute value of this element is
	 * not legal. If not illegal, silently returns; otherwise throws an
	 * <code>IllegalArgumentException</code>.
	 */
	private void checkHiddenAttribute() {
		String hidden = getHiddenAttribute();
		// Only the exact strings "true" and "false" produced by Boolean.toString are listed as
		// legal values.
		String[] legalValues = new String[] {
				Boolean.TRUE.toString(),
				Boolean.FALSE.toString()
		};
		checkAttributeIsLegal(hidden, "hidden", false, legalValues);
	}
	
	/**
	 * Checks to see whether the "name" attribute value of this element is
	 * not set. If not illegal, silently returns; otherwise throws an
	 * <code>IllegalArgumentException</code>.
	 */
	private void checkNameAttribute() {
		String name = getNameAttribute();
		checkAttributeIsSet(name, "name");
	}
	
	/**
	 * Checks to see whether this element is a parameter with more than one
	 * child element or a unary parameter with children. If neither holds,
	 * silently returns; otherwise throws an IllegalArgumentException.
	 */
	private void checkNumberOfChildren() {
		int numberOfChildren = getNumberOfChildren();
		// A parameter without child elements passes whatever its type.
		if (numberOfChildren == 0) {
			return;
		}
		
		String errorMessage = null;
		
		// A non-unary parameter with exactly one child never gets a message, so it passes.
		boolean isUnary = isUnary();
		if (isUnary) {
			errorMessage = createUnaryParameterHasChildrenMessage();
		}
		
		// This assignment comes after the unary one. A unary parameter with more than one child is
		// therefore reported as having too many children, not as unary.
		if (numberOfChildren > 1) {
			errorMessage = createParameterHasMoreThanOneChildMessage();
		}
		
		if (errorMessage == null) {
			return;
		}
		
		throw new IllegalArgumentException(errorMessage);
	}

	/**
	 * Checks to see whether the "type" attribute value of this element is
	 * not legal. If not illegal, silently returns; otherwise throws an
	 * <code>IllegalArgumentException</code>.
	 */
	private void checkTypeAttribute() {
		String type = getTypeAttribute();
		// An unset type has already been replaced by "BINARY" in initialize, so it is checked as
		// "BINARY".
		checkAttributeIsLegal(type, "type", false, IParameterElementDescriptor.TYPE_ATTRIBUTE_VALUES);
	}
	
	/**
	 * Checks to see whether the "value" attribute value of this element is
	 * set on a unary parameter.  If not set or not a unary parameter,
	 * silently returns; otherwise throws an <code>IllegalArgumentException</code>.
	 */
	private void checkValueAttribute() {
		// Only unary parameters reject a "value" attribute. Other types may set it or leave it
		// unset.
		boolean isUnary = isUnary();
		if (!isUnary) {
			return;
		}
		
		String value = getValueAttribute();
		if (value == null) {
			return;
		}
		
		String errorMessage = createUnaryParameterHasValueMessage();
		throw new IllegalArgumentException(errorMessage);
	}
	
	/**
	 * Creates and returns an error message reporting that this parameter element is a parameter with more than one child element.
	 * 
	 * @return the more than one child error message
	 */
	private String createParameterHasMoreThanOneChildMessage() {
		String commandName = getCommandName();
		String parameterName = getParameterName();
		String errorMessagePattern = "The <{0} name=\"{1}\"> element's <{2} name=\"{3}\"> has more than 1 child element.";
		String message = NLS.bind(errorMessagePattern, "command", new Object[] { commandName, "parameter", parameterName });
		return message;
	}
	
	/**
	 * Creates and returns an error message reporting that this parameter element is a unary parameter but has children.
	 * 
	 * @return the unary parameter with children error message
	 */
	private String createUnaryParameterHasChildrenMessage() {
		String commandName = getCommandName();
		String parameterName = getParameterName();
		String errorMessagePattern = "The <{0} name={1}> element's <{2} name={3}> is {4} and therefore may not have a child element.";
		String message = NLS.bind(errorMessagePattern, "command", new Object[] { commandName, "parameter", parameterName, "UNARY"});
		return message;
	}

	/**
	 * Creates and returns an error message reporting that this parameter element is a unary parameter but has its "value" attribute set.
	 * 
	 * @return the unary parameter with "value" attribute error message
	 */
	private String createUnaryParameterHasValueMessage() {
		String commandName = getCommandName();
		String parameterName = getParameterName();
		String errorMessagePattern = "The <{0} name={1}> element's <{2} name={3}> is {4} and therefore should not have its '{5}' attribute set.";
		String message = NLS.bind(errorMessagePattern, "command", new Object[] { commandName, "parameter", parameterName, "UNARY", "value"});
		return message;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#getChoiceElementDescriptor()
	 */
	@Override
	public IChoiceElementDescriptor getChoiceElementDescriptor() {
		return choiceElementDescriptor;
	}
	
	/**
	 * Returns the name of the ancestor command element descriptor of this element.
	 * 
	 * @return the name of the ancestor command element descriptor of this element
	 */
	private String getCommandName() {
		IConfigurationElement commandConfigurationElement = getAncestor("command");
		String commandName = commandConfigurationElement.getAttribute("name");
		return commandName;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#getDescriptionAttribute()
	 */
	@Override
	public String getDescriptionAttribute() {
		return getAttribute("description");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#getHiddenAttribute()
	 */
	@Override
	public String getHiddenAttribute() {
		return hiddenAttribute;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#getNameAttribute()
	 */
	@Override
	public String getNameAttribute() {
		return nameAttribute;
	}
	
	/**
	 * Returns the name attribute value of this element's parameter element
	 * descriptor ancestor.
	 * 
	 * @return the value of the parent parameter name
	 */
	private String getParameterName() {
		IConfigurationElement parentConfigurationElement = getAncestor("parameter");
	    String parentName = parentConfigurationElement.getAttribute("name");
	    return parentName;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#getRangeElementDescriptor()
	 */
	@Override
	public IRangeElementDescriptor getRangeElementDescriptor() {
		return rangeElementDescriptor;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#getTypeAttribute()
	 */
	@Override
	public String getTypeAttribute() {
		return typeAttribute;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#getValueAttribute()
	 */
	@Override
	public String getValueAttribute() {
		return valueAttribute;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	@Override
	protected void initialize() {
		// Raw attribute strings are stored here, and checkElement validates them separately. The
		// "BINARY" default for type keeps typeAttribute non-null, which isUnary relies on.
		setNameAttribute(getAttribute("name"));
		
		// May be null if unset
		setValueAttribute(getAttribute("value"));
		
		// Default if unset is BINARY
		setTypeAttribute(getAttribute("type", "BINARY"));
		
		// Default if unset is false
		setHiddenAttribute(getAttribute("hidden", Boolean.FALSE.toString()));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#isHidden()
	 */
	@Override
	public boolean isHidden() {
		String hidden = getHiddenAttribute();
		// Boolean.parseBoolean gives true only for "true" in any letter case. Any other string,
		// including null, gives false.
		boolean isHidden = Boolean.parseBoolean(hidden);
		return isHidden;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#isUnary()
	 */
	@Override
	public boolean isUnary() {
		String type = getTypeAttribute();
		// The comparison is case-sensitive, so "unary" is not unary. It needs a non-null type,
		// which the "BINARY" default in initialize supplies.
		boolean isUnary = type.equals("UNARY");
		return isUnary;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IParameterElementDescriptor#isValid(java.lang.String)
	 */
	@Override
	public boolean isValid(String candidateValue) {
		// A null candidate is rejected with an exception rather than reported as invalid.
		if (candidateValue == null) {
			throw new IllegalArgumentException("value must not be null");
		}

		// Clear leading and trailing whitespace
		candidateValue = candidateValue.trim();
		
		// Children receive the trimmed value, so " 5 " reaches a range as "5". A choice child is
		// consulted first and its answer is final. The range is consulted only when no choice
		// child exists.
		IChoiceElementDescriptor choiceElementDescriptor = getChoiceElementDescriptor();
		if (choiceElementDescriptor != null) {
			boolean isValid = choiceElementDescriptor.isValid(candidateValue);
			return isValid;
		}
		
		IRangeElementDescriptor rangeElementDescriptor = getRangeElementDescriptor();
		if (rangeElementDescriptor != null) {
			boolean isValid = rangeElementDescriptor.isValid(candidateValue);
			return isValid;
		}
		
		// With neither a choice nor a range child, any string is accepted, including an empty one.
		return true;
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
	
	/**
	 * Appends the "name" attribute value of this element to the specified string buffer.
	 * 
	 * @param buffer
	 * 			  the string buffer to which to append the "name" attribute value
	 */
	private void printNameAttributeOn(StringBuffer buffer) {
		String name = getNameAttribute();
		printOn(buffer, "name", name);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
	 */
	@Override
	protected void printOn(StringBuffer buffer) {
		// The superclass output comes first, then name, value, type and hidden in that fixed
		// order.
		super.printOn(buffer);
		printNameAttributeOn(buffer);
		printValueAttributeOn(buffer);
		printTypeAttributeOn(buffer);
		printHiddenAttributeOn(buffer);
	}
	
	/**
	 * Appends the "type" attribute value of this element to the specified string buffer.
	 * 
	 * @param buffer
	 * 			  the string buffer to which to append the "type" attribute value
	 */
	private void printTypeAttributeOn(StringBuffer buffer) {
		String type = getTypeAttribute();
		printOn(buffer, "type", type);
	}

	/**
	 * Appends the "value" attribute value of this element to the specified string buffer.
	 * 
	 * @param buffer
	 * 			  the string buffer to which to append the "value" attribute value
	 */
	private void printValueAttributeOn(StringBuffer buffer) {
		String value = getValueAttribute();
		printOn(buffer, "value", value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Child names are compared exactly. A second child of the same kind replaces the earlier
		// descriptor, and checkNumberOfChildren rejects more than one child. Other child names are
		// handed to the superclass.
		if (name.equals("choice")) {
			IChoiceElementDescriptor choiceElementDescriptor = new ChoiceElementDescriptor(child);
			setChoiceElementDescriptor(choiceElementDescriptor);
		} else if (name.equals("range")) {
			IRangeElementDescriptor rangeElementDescriptor = new RangeElementDescriptor(child);
			setRangeElementDescriptor(rangeElementDescriptor);
		} else {
			super.processChild(child);
		}
	}
	
	/**
	 * Sets the child choice element descriptor of this element to the
	 * specified child choice element descriptor.
	 * 
	 * @param choice
	 * 			  the new child choice element descriptor of this element
	 */
	private void setChoiceElementDescriptor(IChoiceElementDescriptor choice) {
		this.choiceElementDescriptor = choice;
	}

	/**
	 * Sets the "hidden" attribute value of this element to the specified value.
	 * If <code>null</code>, the "hidden" attribute value is considered
	 * unset and defaults to "false".
	 * 
	 * @param hidden
	 * 			  the new "hidden" attribute value
	 */
	private void setHiddenAttribute(String hidden) {
		hiddenAttribute = hidden;
	}

	/**
	 * Sets the "name" attribute value of this element to the specified value.
	 * 
	 * @param name
	 * 			  the new "name" attribute value 
	 */
	private void setNameAttribute(String name) {
		nameAttribute = name;
	}

	/**
	 * Sets the child range element descriptor of this element to the
	 * specified child range element descriptor.
	 * 
	 * @param range
	 * 			  the new child range element descriptor of this element
	 */
	private void setRangeElementDescriptor(IRangeElementDescriptor range) {
		rangeElementDescriptor = range;
	}
	
	/**
	 * Sets the "type" attribute value of this element to the specified value.
	 * 
	 * @param type
	 * 			  the new "type" attribute value
	 */
	private void setTypeAttribute(String type) {
		typeAttribute = type;
	}

	/**
	 * Sets the "value" attribute value of this element to the specified value.
	 * If <code>null</code>, the "value" attribute value is considered unset.
	 * 
	 * @param value
	 * 			  the new "value" attribute value
	 */
	private void setValueAttribute(String value) {
		valueAttribute = value;
	}

}
