package com.ibm.team.workitem.common.model;

import com.ibm.team.workitem.common.internal.util.LocalizationContext;

/**
 * The comparison an attribute expression makes between an attribute's value and the value given.
 * Each operation is known by its identifier.
 */
public final class AttributeOperation {

	public static final AttributeOperation EQUALS = new AttributeOperation("equals", false); //$NON-NLS-1$
	public static final AttributeOperation NOT_EQUALS = new AttributeOperation("notEquals", true); //$NON-NLS-1$
	public static final AttributeOperation CONTAINS = new AttributeOperation("contains", false); //$NON-NLS-1$
	public static final AttributeOperation NOT_CONTAINS = new AttributeOperation("notContains", true); //$NON-NLS-1$
	public static final AttributeOperation STARTS_WITH = new AttributeOperation("startsWith", false); //$NON-NLS-1$
	public static final AttributeOperation GREATER = new AttributeOperation("greater", false); //$NON-NLS-1$
	public static final AttributeOperation GREATER_OR_EQUALS = new AttributeOperation("greaterOrEquals", false); //$NON-NLS-1$
	public static final AttributeOperation SMALLER = new AttributeOperation("smaller", false); //$NON-NLS-1$
	public static final AttributeOperation SMALLER_OR_EQUALS = new AttributeOperation("smallerOrEquals", false); //$NON-NLS-1$
	public static final AttributeOperation BEFORE = new AttributeOperation("before", false); //$NON-NLS-1$
	public static final AttributeOperation AFTER = new AttributeOperation("after", false); //$NON-NLS-1$
	public static final AttributeOperation PART_OF_INTERVAL = new AttributeOperation("partOfInterval", false); //$NON-NLS-1$

	private static final String BUNDLE_NAME = "com.ibm.team.workitem.common.model.attributeoperations"; //$NON-NLS-1$

	private final String fIdentifier;
	private final boolean fNegation;

	private AttributeOperation(String identifier, boolean negation) {
		fIdentifier = identifier;
		fNegation = negation;
	}

	/**
	 * @return the identifier of this operation
	 */
	public String getIdentifier() {
		return fIdentifier;
	}

	/**
	 * @return whether this operation is the negation of another (not equals, not contains)
	 */
	public boolean isNegation() {
		return fNegation;
	}

	/**
	 * @param context the locale to show the name in; the default locale for null
	 * @return the name of this operation as shown to users, such as "equals" or "is before"
	 */
	public String getDisplayName(LocalizationContext context) {
		if (context == null)
			context = LocalizationContext.getDefault();
		return context.getString(AttributeOperation.class, BUNDLE_NAME, fIdentifier);
	}

	@Override
	public String toString() {
		return fIdentifier;
	}
}
