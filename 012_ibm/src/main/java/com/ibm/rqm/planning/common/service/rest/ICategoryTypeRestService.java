/*
 * Defines the REST contract for category types. The four read methods share one
 * ParamsGetCategoryTypes wrapper and return model items, full DTOs or summary DTOs. Writes go
 * through their own wrappers. The interface also extends ISaveParticipant typed on
 * ParamsPostCategoryType, so save participation works on the same payload that postCategoryType
 * and postCategoryTypeDTO receive, and it extends ITrashService over ICategoryType. Every nested
 * wrapper is a set of public fields: unset booleans read as false and unset references as null.
 */
package com.ibm.rqm.planning.common.service.rest;

import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.planning.common.ICategoryType;
import com.ibm.rqm.planning.common.ICategoryTypeHandle;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryTypeDTO;
import com.ibm.rqm.planning.common.web.rest.dto.CategoryTypeSummaryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.ItemDTO;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface ICategoryTypeRestService
		extends
			ITeamModelledRestService,
			ISaveParticipant<ICategoryTypeRestService.ParamsPostCategoryType>,
			ITrashService<ICategoryType> {

	String CATEGORY_TYPE_OPERATION_ID = "com.ibm.rqm.planning.categorytype.save";

	/**
	 * Post payload for category types; it extends TransactionParameterWrapper, whereas the archive
	 * and default-category wrappers implement IParameterWrapper directly. Per the postCategoryType
	 * comment, newCategoryType chooses between a new and an existing type, so leaving it false
	 * targets an existing one.
	 */
	public final class ParamsPostCategoryType extends TransactionParameterWrapper {
		public boolean newCategoryType;
		public String name;
		public String itemType;
		public boolean removeDefault;
		public boolean archive;
		public boolean resolveCategories;
		public boolean required;
		public String dependsOn;
		public boolean multiSelectable;
		public String externalId;
	}

	/**
	 * Input of postArchiveCategoryType: the category type's item ID and its process area, both as
	 * strings.
	 */
	public static final class ParamsPostArchiveCategoryType implements com.ibm.team.repository.common.transport.IParameterWrapper {
		public String itemId;
		public String processArea;
	}

	public static final class ParamsPostDefaultCategory implements com.ibm.team.repository.common.transport.IParameterWrapper {
		public String projectAreaItemId;
		public UUID defaultCategoryItemId;

		/**
		 * Declaring the two-argument constructor removes Java's implicit no-argument one, so this
		 * empty constructor is what allows the wrapper to be built without values; both fields
		 * then stay null.
		 */
		public ParamsPostDefaultCategory() {

		}

		/**
		 * @param projectAreaItemId
		 * @param defaultCategoryItemId
		 */
		public ParamsPostDefaultCategory(String projectAreaItemId, UUID defaultCategoryItemId) {
			super();
			this.projectAreaItemId = projectAreaItemId;
			this.defaultCategoryItemId = defaultCategoryItemId;
		}

	}

	/**
	 * Shared by getCategoryType, getCategoryTypes, getCategoryTypesDTO and
	 * getCategoryTypesSummaryDTO, so one filter set drives model and DTO reads alike; it extends
	 * CategoryArtifactParameterWrapper, not a transaction wrapper.
	 */
	public final class ParamsGetCategoryTypes extends CategoryArtifactParameterWrapper {
		public String processAreaUUID;
		public String name;
		public String itemType;
		public boolean includeArchived;
		/**
		 * The archived and purged filters are separate booleans rather than one tri-state value;
		 * all four are false when left unset.
		 */
		public boolean isArchived;
		public boolean isPurged;
		public boolean isNotPurged;
		public boolean resolveCategories;
		public boolean simplifiedCategoryValues;
	}

	ICategoryType getCategoryType(ICategoryTypeRestService.ParamsGetCategoryTypes params) throws TeamRepositoryException;

	ICategoryType[] getCategoryTypes(ICategoryTypeRestService.ParamsGetCategoryTypes params) throws TeamRepositoryException;

	CategoryTypeDTO[] getCategoryTypesDTO(ICategoryTypeRestService.ParamsGetCategoryTypes params) throws TeamRepositoryException;

	CategoryTypeSummaryDTO[] getCategoryTypesSummaryDTO(ICategoryTypeRestService.ParamsGetCategoryTypes params) throws TeamRepositoryException;

	/**
	 * Posts a category type. The passed in newCategoryType indicates whether this category type is new or existing.
	 * 
	 * @param params
	 * @throws TeamRepositoryException
	 */
	ICategoryType postCategoryType(ICategoryTypeRestService.ParamsPostCategoryType params) throws TeamRepositoryException;

	/**
	 * Archives the category type described by the parameters.
	 * 
	 * @param params
	 * @throws TeamRepositoryException
	 */
	ICategoryType postArchiveCategoryType(ICategoryTypeRestService.ParamsPostArchiveCategoryType params) throws TeamRepositoryException;

	CategoryTypeDTO postCategoryTypeDTO(ICategoryTypeRestService.ParamsPostCategoryType params) throws TeamRepositoryException;

	ICategoryType postDefaultCategory(ParamsPostDefaultCategory params) throws TeamRepositoryException;

	void deleteAllValueSets(ICategoryType categoryHandle) throws TeamRepositoryException;

	ItemDTO toItemDTO(ICategoryTypeHandle categoryTypeHandle, boolean isAnIdOnly) throws TeamRepositoryException;

	boolean areExistingCategoryTypes(UUID projectAreaItemId) throws TeamRepositoryException;

	/**
	 * The only method in this interface without a throws clause; it takes a string ID and returns
	 * an IItemType.
	 */
	IItemType findItemType(String itemTypeId);
}
