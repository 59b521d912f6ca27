package com.ibm.team.apt.internal.common.rest.dto;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The type of a work item attribute as the planning REST services report it. The literals and their order are
 * those of the planning API's WorkItemAttributeType; the web client reads them by name.
 */
public final class WorkItemAttributeType extends AbstractEnumerator {
	public static final WorkItemAttributeType STRING_LITERAL = new WorkItemAttributeType(0, "STRING", "STRING"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType HTML_LITERAL = new WorkItemAttributeType(1, "HTML", "HTML"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType INTEGER_LITERAL = new WorkItemAttributeType(2, "INTEGER", "INTEGER"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType FLOAT_LITERAL = new WorkItemAttributeType(3, "FLOAT", "FLOAT"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType DECIMAL_LITERAL = new WorkItemAttributeType(4, "DECIMAL", "DECIMAL"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType BOOLEAN_LITERAL = new WorkItemAttributeType(5, "BOOLEAN", "BOOLEAN"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType DATE_LITERAL = new WorkItemAttributeType(6, "DATE", "DATE"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType TAGS_LITERAL = new WorkItemAttributeType(7, "TAGS", "TAGS"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType DURATION_LITERAL = new WorkItemAttributeType(8, "DURATION", "DURATION"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType UUID_LITERAL = new WorkItemAttributeType(9, "UUID", "UUID"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType ITEM_LITERAL = new WorkItemAttributeType(10, "ITEM", "ITEM"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType ENUMERATION_LITERAL = new WorkItemAttributeType(11, "ENUMERATION", "ENUMERATION"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType STATE_LITERAL = new WorkItemAttributeType(12, "STATE", "STATE"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType RESOLUTION_LITERAL = new WorkItemAttributeType(13, "RESOLUTION", "RESOLUTION"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final WorkItemAttributeType OTHER_LITERAL = new WorkItemAttributeType(14, "OTHER", "OTHER"); //$NON-NLS-1$ //$NON-NLS-2$

	private WorkItemAttributeType(int value, String name, String literal) {
		super(value, name, literal);
	}
}
