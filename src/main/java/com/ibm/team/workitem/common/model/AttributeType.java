package com.ibm.team.workitem.common.model;

import java.math.BigDecimal;
import java.sql.Timestamp;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * The type of work item attribute values of one type id ({@link IAttribute#getAttributeType()}):
 * the Java type of its values and their text form. Get the types from
 * {@link AttributeTypes#getAttributeType(String)}.
 * <p>
 * Text forms: strings and HTML as they are; numbers and booleans as Java writes them; timestamps as
 * {@link Timestamp#toString()} writes them; enumeration literals by their identifier; items by the
 * UUID of the item. Lists, comments, subscriptions and approvals have no text form.
 */
public class AttributeType {

	private final String fIdentifier;
	private final Class<?> fInstanceType;

	/**
	 * @param identifier the type id
	 * @param instanceType the class of the values of the type
	 */
	protected AttributeType(String identifier, Class<?> instanceType) {
		fIdentifier= identifier;
		fInstanceType= instanceType;
	}

	/**
	 * @return the class that the values of the type are instances of
	 */
	public Class<?> getInstanceType() {
		return fInstanceType;
	}

	/**
	 * @param text the text form of a value, or <code>null</code>
	 * @param origin the origin of the item handles made from the text (see
	 *            {@link IItemType#createItemHandle(Object, UUID, UUID)}), or <code>null</code>
	 * @return the value, <code>null</code> for <code>null</code>
	 * @throws IllegalArgumentException when the text is no value of the type, or the type has no
	 *             text form
	 */
	public Object valueOf(String text, Object origin) {
		if (text == null)
			return null;
		if (fInstanceType == String.class)
			return text;
		if (fInstanceType == Boolean.class)
			return Boolean.valueOf(text.trim());
		if (fInstanceType == Integer.class)
			return Integer.valueOf(text.trim());
		if (fInstanceType == Long.class)
			return Long.valueOf(text.trim());
		if (fInstanceType == BigDecimal.class)
			return new BigDecimal(text.trim());
		if (fInstanceType == Timestamp.class)
			return Timestamp.valueOf(text.trim());
		if (fInstanceType == Identifier.class)
			return Identifier.create(ILiteral.class, text);
		if (IItemHandle.class.isAssignableFrom(fInstanceType)) {
			IItemType itemType= AttributeTypes.getItemType(fIdentifier);
			if (itemType != null)
				return itemType.createItemHandle(origin, UUID.valueOf(text.trim()), null);
		}
		throw new IllegalArgumentException("Values of the attribute type " + fIdentifier + " have no text form"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param value a value of the type, or <code>null</code>
	 * @return the text form of the value, the empty text for <code>null</code>
	 */
	public String toString(Object value) {
		if (value == null)
			return ""; //$NON-NLS-1$
		if (value instanceof Identifier<?>)
			return ((Identifier<?>) value).getStringIdentifier();
		if (value instanceof IItemHandle)
			return ((IItemHandle) value).getItemId().getUuidValue();
		return String.valueOf(value);
	}
}
