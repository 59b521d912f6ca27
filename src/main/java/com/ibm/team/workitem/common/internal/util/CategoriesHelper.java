package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.workitem.common.model.CategoryId;

/**
 * Reads the category tree from category ids. An id is the path of a category in the tree: each
 * name followed by '/', below the root of the tree, the Unassigned category ("/Unassigned/"), as
 * in "/Unassigned/JUnit/Tests/".
 */
public class CategoriesHelper {

	private static final String ROOT_CATEGORY_ID = "/Unassigned/"; //$NON-NLS-1$

	private static final char SEPARATOR = '/';

	/**
	 * @return whether the id is the id of the root of the category tree
	 */
	public static boolean isRootCategoryId(CategoryId categoryId) {
		return categoryId != null && ROOT_CATEGORY_ID.equals(categoryId.getInternalRepresentation());
	}

	/**
	 * @return the id of the parent category: the root's id for a top-level category; null for the
	 *         root
	 */
	public static CategoryId getParentId(CategoryId categoryId) {
		if (categoryId == null || isRootCategoryId(categoryId))
			return null;
		String path = categoryId.getInternalRepresentation();
		int last = path.lastIndexOf(SEPARATOR, path.length() - 2);
		if (last < 0)
			return null;
		return CategoryId.createCategoryId(path.substring(0, last + 1));
	}

	/**
	 * @return the names on the path of the category below the root, joined by '/', such as
	 *         "JUnit/Tests"; the empty text for the root
	 */
	public static String getHierarchicalName(CategoryId categoryId) {
		String path = categoryId.getInternalRepresentation();
		if (path.startsWith(ROOT_CATEGORY_ID))
			path = path.substring(ROOT_CATEGORY_ID.length());
		else if (path.length() > 0 && path.charAt(0) == SEPARATOR)
			path = path.substring(1);
		if (path.length() > 0 && path.charAt(path.length() - 1) == SEPARATOR)
			path = path.substring(0, path.length() - 1);
		return path;
	}
}
