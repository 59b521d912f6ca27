package com.ibm.team.workitem.common.internal.expression;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IAttribute;

/**
 * The queryable attribute that stands for a work item attribute (built in or custom) of a project
 * area. It is a top-level attribute of work items: it has no parent, and the attributes of the
 * items it references are not its children here.
 */
public class QueryableWorkItemAttribute implements IQueryableAttribute {

	private final IAttribute fAttribute;
	private boolean fArchived;
	private boolean fHasValueSet;

	/**
	 * @param attribute the work item attribute
	 */
	public QueryableWorkItemAttribute(IAttribute attribute) {
		if (attribute == null)
			throw new IllegalArgumentException("attribute must not be null"); //$NON-NLS-1$
		fAttribute= attribute;
	}

	/**
	 * @return the work item attribute this queryable attribute stands for
	 */
	public IAttribute getAttribute() {
		return fAttribute;
	}

	public String getIdentifier() {
		return fAttribute.getIdentifier();
	}

	public String getAttributeType() {
		return fAttribute.getAttributeType();
	}

	public String getDisplayName() {
		return fAttribute.getDisplayName();
	}

	public IProjectAreaHandle getProjectArea() {
		return fAttribute.getProjectArea();
	}

	public IQueryableAttribute getParent() {
		return null;
	}

	public IQueryableAttribute getChildAttribute(String identifier) {
		return null;
	}

	public String getSortIdentifier() {
		return fAttribute.getIdentifier();
	}

	/**
	 * Custom attributes are stored as state extensions of the work item; built-in ones are its own
	 * properties.
	 */
	public boolean isStateExtension() {
		return !fAttribute.isBuiltIn();
	}

	/**
	 * A work item attribute is stored with the work item, never computed.
	 */
	public boolean isSynthetic() {
		return false;
	}

	/**
	 * Whether the attribute is archived in its project area; the factory of the queryable
	 * attributes sets it.
	 */
	public boolean isArchived() {
		return fArchived;
	}

	public void setArchived(boolean archived) {
		fArchived= archived;
	}

	/**
	 * Whether the attribute's values are chosen from a value set; the factory of the queryable
	 * attributes sets it (it asks the string attributes only).
	 */
	public boolean hasValueSet() {
		return fHasValueSet;
	}

	public void setHasValueSet(boolean hasValueSet) {
		fHasValueSet= hasValueSet;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof QueryableWorkItemAttribute))
			return false;
		QueryableWorkItemAttribute other= (QueryableWorkItemAttribute) obj;
		return fAttribute.getIdentifier().equals(other.fAttribute.getIdentifier()) && sameProjectArea(fAttribute.getProjectArea(), other.fAttribute.getProjectArea());
	}

	private static boolean sameProjectArea(IProjectAreaHandle a, IProjectAreaHandle b) {
		return a == null ? b == null : b != null && a.sameItemId(b);
	}

	@Override
	public int hashCode() {
		return fAttribute.getIdentifier().hashCode();
	}

	@Override
	public String toString() {
		return fAttribute.getIdentifier();
	}
}
