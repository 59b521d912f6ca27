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
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Service call for managing categories
 *
 */
public interface ICategoryTypeRestService 
		extends ITeamModelledRestService
		, ISaveParticipant<ICategoryTypeRestService.ParamsPostCategoryType>
		, ITrashService<ICategoryType>
{
	/**
	 * Operation id for category type saves; this interface is the save participant for
	 * ParamsPostCategoryType.
	 */
	public String CATEGORY_TYPE_OPERATION_ID = "com.ibm.rqm.planning.categorytype.save";
	
	public ICategoryType getCategoryType(ParamsGetCategoryTypes param) throws TeamRepositoryException;
	
	public ICategoryType[] getCategoryTypes(ParamsGetCategoryTypes param) throws TeamRepositoryException;
	
	public CategoryTypeDTO[] getCategoryTypesDTO(ParamsGetCategoryTypes paramsGet) throws TeamRepositoryException;
	
	public CategoryTypeSummaryDTO[] getCategoryTypesSummaryDTO(ParamsGetCategoryTypes param) throws TeamRepositoryException;
	
	public ICategoryType postCategoryType (ParamsPostCategoryType param) throws TeamRepositoryException;
	
	public ICategoryType postArchiveCategoryType(ParamsPostArchiveCategoryType paramsPost) throws TeamRepositoryException;
	
	public CategoryTypeDTO postCategoryTypeDTO (ParamsPostCategoryType param) throws TeamRepositoryException;
	
	public ICategoryType postDefaultCategory(ParamsPostDefaultCategory paramPost) throws TeamRepositoryException;
	
	public void deleteAllValueSets(ICategoryType categoryType) throws TeamRepositoryException;
	
	public ItemDTO toItemDTO(ICategoryTypeHandle handle, boolean isRef) throws TeamRepositoryException;
	
	public boolean areExistingCategoryTypes(UUID projectAreaId) throws TeamRepositoryException;
	
	public IItemType findItemType(String itemType);
	
	
	/**
	 * Shared by postCategoryType and postCategoryTypeDTO, and the parameter type used when this
	 * service takes part in saves. Every boolean flag here defaults to false when a caller leaves
	 * it unset.
	 */
	final class ParamsPostCategoryType extends TransactionParameterWrapper { 
		
		public boolean newCategoryType;
		
		public String name;
		
		public String itemType;
		
		public boolean removeDefault;
		
		public boolean archive;
		
		/**
		 * 
		 * True if category parent should be resolved. 
		 */
		public boolean resolveCategories;
		
		public boolean required;
		
		/**
		 * Category Type parent, null otherwise
		 */
		public String dependsOn;
		
		/**
		 * True if category type is multiselectable
		 */
		public boolean multiSelectable;
		
		/**
		 * Id of the external record corresponding to the category type (as defined in the external repository)
		 */
		public String externalId;
		
		/**
		 * URI of the external record corresponding to the category type (as defined in the external repository)
		 */
		public String externalURI;
	}
	
	/**
	 * Used by postArchiveCategoryType. Both fields are plain strings, so no id parsing happens
	 * while the wrapper is built.
	 */
	final class ParamsPostArchiveCategoryType  implements IParameterWrapper { 
		public String itemId;
		
		public String processArea;
	}
	
	final class ParamsPostDefaultCategory implements IParameterWrapper{
		public String projectAreaItemId;
		
		/**
		 * Unlike projectAreaItemId, this id is already a UUID rather than a string.
		 */
		public UUID defaultCategoryItemId;
		
		/**
		 * Declaring the two-argument constructor removes Java's implicit default one, so the
		 * no-argument form must be written out. Built this way, both fields stay null until
		 * assigned.
		 */
		public ParamsPostDefaultCategory(){	}
		
		
		public ParamsPostDefaultCategory(String projectAreaItemId,
				UUID defaultCategoryItemId) {
			super();
			this.projectAreaItemId = projectAreaItemId;
			this.defaultCategoryItemId = defaultCategoryItemId;
		}
		
		
	}
	
	/**
	 * Read by all four get methods, including getCategoryType, which returns a single item. The
	 * boolean filters default to false, so an unset flag neither includes archived items nor
	 * restricts to archived, purged or not purged ones. The field comments forbid setting
	 * includeArchived with isArchived, or isPurged with isNotPurged.
	 */
	public final class ParamsGetCategoryTypes extends CategoryArtifactParameterWrapper {
		
		/**
		 * The project area ID 
		 */
		public String processAreaUUID;
	
		/**
		 * If not null, filter by name 
		 */
		public String name;
		
		/**
		 * If not null, filter by item type
		 */
		public String itemType;
		
		/**
		 * whether to include category types marked archived in result
		 * (note a category type marked for deletion will always be excluded)
		 */
		public boolean includeArchived;
		
		/**
		 * whether to return only category types marked archived in the result
		 * Both includeArchived and isArchived cannot be defined
		 */
		public boolean isArchived;
		
		/**
		 * whether to return only category types marked deleted in the result
		 * Both isPurged and isNotPurged cannot be defined
		 */
		public boolean isPurged;
		
		/**
		 * whether to return only category types marked not deleted in the result
		 * Both isPurged and isNotPurged cannot be defined
		 */
		public boolean isNotPurged;
		
		/**
		 * whether the categories should be resolved
		 */
		public boolean resolveCategories;
		
		/**
		 * whether to resolve collection values as ICategory or simpler strings.
		 */
		public boolean simplifiedCategoryValues;
	}
}
