package com.ibm.team.workitem.common.model;

/**
 * The id of a work item category: the path of the category in the category tree, in the form
 * categories store it (such as "/Root Team/Team A/"). Two ids are equal when their paths are.
 */
public final class CategoryId implements Comparable<CategoryId> {

	private final String fInternalRepresentation;

	private CategoryId(String internalRepresentation) {
		fInternalRepresentation= internalRepresentation;
	}

	/**
	 * @param internalRepresentation the path of the category, in the form categories store it
	 * @return the id of the category
	 */
	public static CategoryId createCategoryId(String internalRepresentation) {
		if (internalRepresentation == null)
			throw new IllegalArgumentException("internalRepresentation must not be null"); //$NON-NLS-1$
		return new CategoryId(internalRepresentation);
	}

	/**
	 * @return the path of the category, in the form categories store it
	 */
	public String getInternalRepresentation() {
		return fInternalRepresentation;
	}

	/**
	 * Orders ids by their paths.
	 */
	public int compareTo(CategoryId other) {
		return fInternalRepresentation.compareTo(other.fInternalRepresentation);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CategoryId && fInternalRepresentation.equals(((CategoryId) obj).fInternalRepresentation);
	}

	@Override
	public int hashCode() {
		return fInternalRepresentation.hashCode();
	}
}
