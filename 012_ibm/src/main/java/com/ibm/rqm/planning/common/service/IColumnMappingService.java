package com.ibm.rqm.planning.common.service;

import com.ibm.rqm.planning.common.ICategorizedItem;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.model.Category;
import com.ibm.rqm.planning.common.model.CategoryType;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

import java.util.List;

/**
 * Service managing mappings between artifact categories & the physical table columns. In general some categories do not
 * have their exclusive physical columns in the related tables and thus they need to be mapped for the various band of
 * system operations.
 */
public interface IColumnMappingService {

	/**
	 * Artifact kinds whose categories can be mapped to columns. TESTSCRIPT and
	 * TESTCASEEXECUTIONECORD override toString, so for those two toString differs from name() and
	 * valueOf(toString()) throws IllegalArgumentException. Use whichever form the consumer matches
	 * on.
	 */
	public enum ArtifactType {
		TESTCASE(50),
		TESTPLAN(50),
		TESTSCRIPT(50) { public String toString() { return "MANUALEXECUTIONSCRIPT"; } },
		TESTSUITE(50),
		TESTCASEEXECUTIONECORD(50) { public String toString() { return "TESTCASEEXECUTIONRECORD"; } },
		TESTSUITEEXECUTIONRECORD(50),
		EXECUTIONRESULT(50),
		EXECUTIONRESULTGROUP(50),
		KEYWORD(50),
		DATAPOOL(50);

		/**
		 * Upper bound on mapped category columns for this type. Every constant passes 50, so all
		 * types share the same cap.
		 */
		private int maxColumnCount;

		public int getMaxColumnCount() {
			return maxColumnCount;
		}

		/**
		 * Enum constructors are implicitly private, so the cap can only be set in the constant
		 * list above.
		 */
		ArtifactType(int maxColumnCount) {
			this.maxColumnCount = maxColumnCount;
		}
	}

	/**
	 * Sets the value of the given category in the category column of an item.
	 * 
	 * @param category
	 *            The category to be set.
	 * @param item
	 *            The item for which values are about to be set.
	 * @throws TeamRepositoryException
	 */
	public void setCategoryColumn(
			IProjectAreaHandle projectArea,
			ArtifactType artifactType,
			CategoryType categoryType,
			Category category,
			ICategorizedItem item) throws TeamRepositoryException;

	/**
	 * Resolves the field for the sorting of a category (specified by name) in DB.
	 * 
	 * @param categoryName
	 * @throws TeamRepositoryException
	 */
	public IField getCategorySortField(
			IProjectAreaHandle projectArea,
			ArtifactType artifactType,
			ISingleItemQueryModel queryModel,
			String categoryName) throws TeamRepositoryException;

	/**
	 * Same lookup as getCategorySortField, but keyed by a category type handle instead of a
	 * category name.
	 */
	public IField getCategorySortFieldByType(
			IProjectAreaHandle projectArea,
			ArtifactType artifactType,
			ISingleItemQueryModel queryModel,
			ICategoryTypeHandle categoryTypeHandle) throws TeamRepositoryException;

	/**
	 * Category ids to add and remove arrive as strings, alongside UUID item ids. The returned list
	 * holds the resulting category handles.
	 */
	public List<ICategoryHandle> updateCategoriesCollectionNEW(ICategorizedItem item, ArtifactType artifactType, IProjectAreaHandle projectArea, UUID[] categoryItemIds, String addCategoryIds, String removeCategoryIds) throws TeamRepositoryException;

	public List<ICategoryHandle> replaceCategoriesCollectionNEW(ICategorizedItem item, ArtifactType artifactType, IProjectAreaHandle projectArea, String addCategoryIds, String removeCategoryIds) throws TeamRepositoryException;

	public List<ICategoryHandle> updateCategoriesCollection(ICategorizedItem item,
			ArtifactType artifactType, IProjectAreaHandle projectArea, UUID categoryItemId, String addCategory) throws TeamRepositoryException;

	public List<ICategoryHandle> replaceCategoriesCollection(ICategorizedItem item, ArtifactType artifactType, List<ICategoryHandle> oldItemCategories,
			IProjectAreaHandle projectArea) throws TeamRepositoryException;
	/**
	 * Sets all the category columns based on the collection that needs to be persisted before the sorting columns.
	 * 
	 * @param item
	 * @throws TeamRepositoryException
	 */
	public void setAllCategoryColumns(
			ICategorizedItem item,
			ArtifactType artifactType,
			List<ICategoryHandle> collection,
			IProjectAreaHandle projectArea) throws TeamRepositoryException;

	public String getAllCategoryColumns(ICategorizedItem item, ArtifactType artifactType, IProjectAreaHandle projectArea) throws TeamRepositoryException;

	public void setDefaultCategories(ICategorizedItem item, ArtifactType artifactType, IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * Counterpart of getCategorySortFieldByType that resolves the category item id field instead
	 * of the sort field.
	 */
	public IField getCategoryItemIdFieldByType(IProjectAreaHandle projectArea, ArtifactType artifactType, ISingleItemQueryModel queryModel,
			ICategoryTypeHandle categoryTypeHandle) throws TeamRepositoryException;

	public void assertRequiredCategoriesAreSet(ICategorizedItem item, ArtifactType artifactType, IProjectAreaHandle projectArea) throws TeamRepositoryException;

}
