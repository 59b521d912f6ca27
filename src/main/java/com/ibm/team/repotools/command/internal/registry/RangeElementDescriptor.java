package com.ibm.team.repotools.command.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.registry.IRangeElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A <code>RangeElementDescriptor</code> represents a range element whose
 * ancestor parent is the parameter descriptor.
 */
public class RangeElementDescriptor extends AbstractElementDescriptor
		implements IRangeElementDescriptor {

	/**
	 * The (possibly <code>null</code>) "from" attribute value of this element.
	 */
	private String fromAttribute;

	/**
	 * The (possibly <code>null</code>) "to" attribute value of this element.
	 */
	private String toAttribute;
	
	/**
	 * Constructor.
	 * 
	 * @param configurationElement
	 * 			 the Eclipse configuration element
	 */
	public RangeElementDescriptor(IConfigurationElement configurationElement) {
		super(configurationElement, "range");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	@Override
	protected void checkElement() {
		// Each present bound is parsed before checkValidRange runs, so that check sees only
		// integers or unset bounds. A range with both bounds unset is rejected before the order is
		// compared.
		checkFromAttribute();
		checkToAttribute();
		checkFromAttributeOrToAttributeIsSet();
		checkValidRange();
	}
	
	/**
	 * Checks to see whether the "from" attribute of this element represents an
	 * illegal value. If none, silently returns; otherwise throws an
	 * IllegalArgumentException.
	 */
	private void checkFromAttribute() {
		String value = getFromAttribute();
		if (value == null) {
			return;
		}
		
		String name = "from";
		checkRangeValue(name, value);
	}
	
	/**
	 * Checks to see whether neither the "from" attribute nor the "to"
	 * attribute is set on this element. If either is set, silently returns;
	 * otherwise throws an IllegalArgumentException.
	 */
	private void checkFromAttributeOrToAttributeIsSet() {
		String fromAttributeValue = getFromAttribute();
		String toAttributeValue = getToAttribute();
		// Setting one bound is enough. The unset side is open, as getFrom and getTo show.
		if (fromAttributeValue == null && toAttributeValue == null) {
			
			String errorMessage = createNeitherFromAttributeNorToAttributeIsSetMessage();
			throw new IllegalArgumentException(errorMessage);
		}
	}
	
	/**
	 * Produces a resource message reporting that an illegal range value has been submitted.
	 * 
	 * @param attributeName
	 * 			  the name of the attribute being processed
	 * @param value
	 *            the illegal range value
	 *            
	 * @return a message reporting that an illegal range value has been submitted
	 */
	private String createIllegalRangeValueMessage(String attributeName, String value) {
		String commandName = getCommandName();
		String parameterName = getParameterName();
		String errorMessagePattern = "The <{0} name=\"{1}\"> element's <{2} name=\"{3}\"> element's <{4}> element's '{5}' attribute value \"{6}\" is illegal.";
		String message = NLS.bind(errorMessagePattern, "command", new Object[] { commandName, "parameter", parameterName, "range", attributeName, value });
		return message;
	}

	/**
	 * Produces a resource message reporting that an illegal range has been submitted.
	 * 
	 * @return a message reporting that an illegal range has been submitted
	 */
	private String createIllegalRangeMessage() {
		String commandName = getCommandName();
		String parameterName = getParameterName();
		String fromValue = getFromAttribute();
		String toValue = getToAttribute();
		String errorMessagePattern = "The <{0} name=\"{1}\"> element's <{2} name=\"{3}\"> element's <{4}> element with its '{5}' attribute value of \"{6}\" and its '{7}' attribute value of \"{8}\" is illegal.";
		Object[] arguments = {
			commandName, 
			"parameter", 
			parameterName, 
			"range",
			"from",
			fromValue,
			"to",
			toValue
		};
		String message = NLS.bind(errorMessagePattern, "command", arguments);
		return message;
	}
	
	/**
	 * Produces a resource message reporting that neither the "from" attribute nor the "to" attribute is set.
	 * @return a message reporting that neither the "from" attribute nor the "to" attribute is set
	 */
	private String createNeitherFromAttributeNorToAttributeIsSetMessage() {
		String commandName = getCommandName();
		String parameterName = getParameterName();
		String errorMessagePattern = "The <{0} name=\"{1}\"> element's <{2} name=\"{3}\"> element's <{4}> element has neither its '{5}' attribute set nor its '{6}' attribute set.";
		Object[] arguments = {
			commandName, 
			"parameter", 
			parameterName, 
			"range",
			"from",
			"to"
		};
		String message = NLS.bind(errorMessagePattern, "command", arguments);
		return message;
	}

	/**
	 * Checks to see whether the specified attribute value of this element represents a
	 * legal range attribute value. If so, silently returns; otherwise throws an
	 * IllegalArgumentException.
	 * 
	 * @param rangeAttributeName
	 *            the name of the attribute being checked
	 * @param value
	 *            the value of the attribute being checked
	 */
	private void checkRangeValue(String rangeAttributeName, String value) {
		try {
			// Integer.parseInt accepts only an optional sign followed by decimal digits.
			// Surrounding spaces, fractions and values outside int range, such as "2147483648",
			// are rejected. The parsed number is discarded; only parseability matters here.
			Integer.parseInt(value);
		} catch (NumberFormatException exception) {
			String errorMessage = createIllegalRangeValueMessage(rangeAttributeName, value);
			throw new IllegalArgumentException(errorMessage, exception);
		}
	}
	
	/**
	 * Checks to see whether the "to" attribute of this element represents an
	 * illegal value. If none, silently returns; otherwise throws an
	 * IllegalArgumentException.
	 */
	private void checkToAttribute() {
		String value = getToAttribute();
		if (value == null) {
			return;
		}
		
		String name = "to";
		checkRangeValue(name, value);
	}
	
	/**
	 * Verifies that the range represented by this element is itself valid.
	 * If it is, silently returns, otherwise, throws an IllegalArgumentException.
	 */
	private void checkValidRange() {
		Exception exception = null;
		try {
			// Equal bounds are allowed: from="3" to="3" admits only 3, while from="10" to="5" is
			// rejected. An unset bound becomes Integer.MIN_VALUE or Integer.MAX_VALUE, so a
			// one-sided range always passes.
			int fromValue = getFrom();
			int toValue = getTo();
			if (fromValue <= toValue) {
				return;
			}
		} catch (NumberFormatException e) {
			// Once checkFromAttribute and checkToAttribute have passed, a parse failure is not
			// expected here. If one occurs, it becomes the cause; otherwise the cause is null.
			exception = e;
		}
		
		String errorMessage = createIllegalRangeMessage();
		throw new IllegalArgumentException(errorMessage, exception);
	}
	
	/**
	 * Returns the command name attribute value of this element's ancestor command element.
	 * 
	 * @return the command name
	 */
	private String getCommandName() {
		IConfigurationElement commandConfigurationElement = getAncestor("command");
		String commandName = commandConfigurationElement.getAttribute("name");
		return commandName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IRangeElementDescriptor#getFrom()
	 */
	@Override
	public int getFrom() {
		String value = getFromAttribute();
		// An unset "from" means no lower bound. A non-integer value throws NumberFormatException.
		int fromValue = (value == null) ? Integer.MIN_VALUE : Integer.parseInt(value);
		return fromValue;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IRangeElementDescriptor#getFromAttribute()
	 */
	@Override
	public String getFromAttribute() {
		return fromAttribute;
	}
	
	/**
	 * Returns the parameter name attribute value of this element's parent
	 * parameter element descriptor.
	 * 
	 * @return the parameter name
	 */
	private String getParameterName() {
		IConfigurationElement parentConfigurationElement = getAncestor("parameter");
	    String parentName = parentConfigurationElement.getAttribute("name");
	    return parentName;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IRangeElementDescriptor#getTo()
	 */
	@Override
	public int getTo() {
		String value = getToAttribute();
		// An unset "to" means no upper bound, e.g. from="1" with no "to" covers 1 through
		// 2147483647.
		int toValue = (value == null) ? Integer.MAX_VALUE : Integer.parseInt(value);
		return toValue;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IRangeElementDescriptor#getToAttribute()
	 */
	@Override
	public String getToAttribute() {
		return toAttribute;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	@Override
	protected void initialize() {
		// May be null
		setFromAttribute(getAttribute("from"));
		// Either bound, or both, may be null here; checkFromAttributeOrToAttributeIsSet rejects
		// the case where both are.
		setToAttribute(getAttribute("to"));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.command.registry.IRangeElementDescriptor#isValid(java.lang.String)
	 */
	@Override
	public boolean isValid(String candidateValue) {
		// A non-integer candidate throws NumberFormatException rather than returning false.
		// Nothing is trimmed here, so " 5" throws; ParameterElementDescriptor.isValid trims before
		// calling this.
		int val = Integer.parseInt(candidateValue);
		int fromValue = getFrom();
		// Both bounds are inclusive. With from="1" and to="10", "1" and "10" are accepted while
		// "0" and "11" are rejected.
		if (val < fromValue) {
			return false;
		}
		int toValue = getTo();
		if (val > toValue) {
			return false;
		}
		return true;
	}
	
	/**
	 * Appends the "from" attribute value of this element to the specified string buffer.
	 * 
	 * @param buffer
	 * 			  the string buffer to which to append the "from" attribute value
	 */
	private void printFromAttributeOn(StringBuffer buffer) {
		String from = getFromAttribute();
		printOn(buffer, "from", from);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
	 */
	@Override
	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		printFromAttributeOn(buffer);
		printToAttributeOn(buffer);
	}
	
	/**
	 * Appends the "to" attribute value of this element to the specified string buffer.
	 * 
	 * @param buffer
	 * 			  the string buffer to which to append the "to" attribute value
	 */
	private void printToAttributeOn(StringBuffer buffer) {
		String to = getToAttribute();
		printOn(buffer, "to", to);
	}
	
	/**
	 * Sets the "from" attribute value of this element to the specified value.
	 * If <code>null</code>, the "from" value is considered unset.
	 *  
	 * @param from
	 * 			  the new "from" attribute value (possibly <code>null</code>)
	 */
	private void setFromAttribute(String from) {
		fromAttribute = from;
	}

	/**
	 * Sets the "to" attribute value of this element to the specified value. If
	 * <code>null</code>, the "to" value is considered unset.
	 * 
	 * @param to
	 *            the new "to" attribute value (possibly <code>null</code>)
	 */
	private void setToAttribute(String to) {
		toAttribute = to;
	}
	
}
