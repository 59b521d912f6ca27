/*
 * Converts category values between the model Category and three legacy DTO shapes, told apart by
 * their _eQualifiedClassName property. Each shape's path is split into a parent id and an id, and
 * leading whitespace is stripped from the label. When the path yields nothing, the DTO's item id
 * becomes the id. The reverse direction produces a CategoryDTO whose path is rebuilt from the
 * parent id and the id.
 */
package com.ibm.team.workitem.web.internal.model.types;

import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.client.dtos.CategoryDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.model.Category;

/**
 * Category type 
 */
public class CategoryAttributeType extends AbstractItemAttributeType<Category> {

	/**
	 * Binding
	 */
	private static class CategoryBinding extends LegacyModelBinding<Category> {
		/** {@inheritDoc} */
		public Category fromLegacy(Object value) {
			Category result = null;

			if(Properties.getProperty(value, "_eQualifiedClassName") == "com.ibm.team.workitem.rest.dto:WorkItemCategoryDTO") { //$NON-NLS-1$//$NON-NLS-2$
				WorkItemCategoryDTO dto = (WorkItemCategoryDTO) value;
				// Only WorkItemCategoryDTO paths are normalized first; the other two branches
				// split their path or arguments string as it comes.
				String parentId = _getParentId(_normalizePath(dto.categoryId));
				String id = _getId(_normalizePath(dto.categoryId));
				result = new Category.CategoryBuilder(dto.itemId)
				.parentId(parentId)
				.id((id.length() > 0) ? id : dto.itemId)
				.label(_normalizeLabel(dto.name))
				.build();
			}
			else if(Properties.getProperty(value, "_eQualifiedClassName") == "com.ibm.team.workitem.rest.dto:CategoryDTO") { //$NON-NLS-1$ //$NON-NLS-2$
				CategoryDTO dto = (CategoryDTO) value;
				String parentId = _getParentId(dto.path);
				String id = _getId(dto.path);
				result = new Category.CategoryBuilder(dto.id)
				.parentId(parentId)
				.id((id.length() > 0) ? id : dto.id)
				.label(_normalizeLabel(dto.label))
				.build();	
			}
			else {
				// Any value without one of the two class names is treated as a UIItemDTO whose
				// arguments field holds the path.
				UIItemDTO dto = (UIItemDTO) value;
				String parentId = _getParentId(dto.arguments);
				String id = _getId(dto.arguments);
				result = new Category.CategoryBuilder(dto.id)
				.parentId(parentId)
				.id((id.length() > 0) ? id : dto.id)
				.label(_normalizeLabel(dto.label))
				.build();
			}
			return result;
		}

		/** {@inheritDoc} */
		public Object toLegacy(Category value) {
			CategoryDTO categoryDto = new CategoryDTO();
			categoryDto.id = value.getItemId();
			categoryDto.label = value.getLabel();
			categoryDto.path = _toPath(value); 
			return categoryDto;
		}

		/**
		 * @param path path
		 * @return normalized path
		 */
		protected static String _normalizePath(final String path) {
			if(path == null) {
				return ""; //$NON-NLS-1$
			}
			if(path.indexOf('/') == -1){
				return path;
			}
			// Drops the first and last character, then the first segment and its slash; for
			// example "/a/b/c/" becomes "a/b/c" and then "b/c".
			String result =  JSStrings.slice(path, 1, path.length() - 1);
			return JSStrings.replace(result, new JSRegExp("^[^/]+/"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * @param path path
		 * @return parent ID
		 */
		protected static String _getParentId(final String path) {
			// Without a slash there is no parent; otherwise everything before the last slash is
			// returned, so "b/c/d" gives "b/c".
			if(path == null || path.indexOf('/') == -1){
				return ""; //$NON-NLS-1$
			}
			return path.substring(0, path.lastIndexOf('/'));
		}

		/**
		 * @param path path
		 * @return category ID
		 */
		protected static String _getId(final String path) {
			// A null path gives an empty id, which makes fromLegacy fall back to the DTO's item
			// id.
			if(path == null){
				return ""; //$NON-NLS-1$
			}
			return path;
		}

		/**
		 * Remove the heading spaces 
		 */
		protected String _normalizeLabel(final String pLabel) {
			if(pLabel != null) {
				return JSStrings.replace(pLabel, new JSRegExp("^\\s+"), ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return pLabel;
		}

		/**
		 * @param category category
		 * @return path
		 */
		protected String _toPath(final Category category) {
			String result = category.getId();
			// The parent prefix is added only for a non-empty parent id, so parent "x" and id "y"
			// give "x/y".
			if(category.getParentId() != null && category.getParentId().length() > 0) {
				result = category.getParentId() + "/" + result; //$NON-NLS-1$
			}
			return result;
		}
	}

	/**
	 * @param pId
	 *            categoryTypeId
	 */
	public CategoryAttributeType(final String pId) {
		super(pId, new ItemAttributeType.ItemLabelProvider<Category>(), new ItemAttributeType.ItemResolver<Category>(), new CategoryBinding());
	}
}
