/*
 * Declares a REST service for publishing, unpublishing, validating and querying SCM items, along
 * with the parameter wrappers its calls take. ParmsArtifacts holds the items as three parallel
 * arrays, where index i of each array describes the same item. Its validate() checks that the
 * three arrays line up. Query results come back as the DTO types imported here.
 */
package com.ibm.team.scm.trs.common;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.scm.trs.common.internal.rest.dto.PublishedItemListDTO;
import com.ibm.team.scm.trs.common.internal.rest.dto.TrsStatusDTO;

import java.util.Collection;

public interface IScmTrsRestService extends ITeamModelledRestService
{
	public static final String EXPLICIT_PUBLISH_KEY = "ScmTrsRestService.publish";
	public static final String VALIDATION_REPAIR = "ScmTrsTestService.validation.repair";

	public static final String VALIDATE_ITEM_RESULT_TYPE = "com.ibm.team.scm.trs.validateItem";

	/**
	 * The three publication status codes are distinct ints: 0, 1 and 2.
	 */
	public static final int TRS_PUBLICATION_STATUS_NOT_PUBLISHED = 0;
	public static final int TRS_PUBLICATION_STATUS_PUBLISHED = 1;
	public static final int TRS_PUBLICATION_STATUS_PUBLISHED_INDIRECTLY = 2;

	public final static class ParmsArtifacts implements IParameterWrapper
	{
		public String[] itemNamespaces;
		public String[] itemTypes;
		public String[] itemIds;

		public boolean repair;
		/**
		 * Both flags start false: repair as a primitive default and forcePublish by its
		 * initializer.
		 */
		public boolean forcePublish = false;
		
		/**
		 * Builds arrays of length 1, so a single handle and a one-element collection give the same
		 * shape.
		 */
		public ParmsArtifacts(IItemHandle item)
		{
			itemIds = new String[1];
			itemNamespaces = new String[1];
			itemTypes = new String[1];
			
			itemIds[0] = item.getItemId().getUuidValue();
			itemNamespaces[0] = item.getItemType().getNamespaceURI();
			itemTypes[0] = item.getItemType().getName();
		}
		
		/**
		 * Fills the arrays in the collection's iteration order. For two handles, index 0 holds the
		 * first handle's UUID, namespace and type name, and index 1 the second's. An empty
		 * collection gives zero-length arrays, which still pass validate().
		 */
		public ParmsArtifacts(Collection<IItemHandle> items)
		{
			itemIds = new String[items.size()];
			itemNamespaces = new String[items.size()];
			itemTypes = new String[items.size()];
			
			int i= 0;
			for (IItemHandle item : items)
			{
				itemIds[i] = item.getItemId().getUuidValue();
				itemNamespaces[i] = item.getItemType().getNamespaceURI();
				itemTypes[i] = item.getItemType().getName();
				i++;
			}
		}
		
		/**
		 * Leaves all three arrays null, so the caller must assign them before validate() or it
		 * throws.
		 */
		public ParmsArtifacts()
		{
		}

		/**
		 * Throws IllegalStateException, with no message, if any array is null or if the type or
		 * namespace array length differs from itemIds. It does not inspect individual elements.
		 */
		public void validate()
		{
			if (itemNamespaces == null)
				throw new IllegalStateException();
			if (itemTypes == null)
				throw new IllegalStateException();
			if (itemIds == null)
				throw new IllegalStateException();
			int size = itemIds.length;
			if (itemTypes.length != size)
				throw new IllegalStateException();
			if (itemNamespaces.length != size)
				throw new IllegalStateException();
		}
	}
	
	public final static class ParmsPublishedItems implements IParameterWrapper 
	{
		public String itemType;
		public String nameFilter;
		public int maxResultSize;
		public String pageDescriptor;
	}
	
	public final static class ParmsGetTrsStatus implements IParameterWrapper
	{
		public String resourceUri;
	}

	/**
     * Checks whether the user has permission to publish the given artifacts.
     */
	void assertPublishPermission(ParmsArtifacts parms) throws TeamRepositoryException;
	
	/**
     * Publishes the given artifacts.
     */
	String[] postPublishArtifacts(ParmsArtifacts parms) throws TeamRepositoryException;

    /**
     * Unpublishes the given artifacts.
     */
	void postUnpublishArtifacts(ParmsArtifacts parms) throws TeamRepositoryException;

	/**
	 * Unpublish all TRS resources associated with the specified project area. 
	 */
    void postUnpublishAllProjectAreaResources(ParmsArtifacts artifacts) throws TeamRepositoryException;

    /**
     * Validates the given artifacts.
     */
	String[] postValidateArtifacts(ParmsArtifacts parms) throws TeamRepositoryException;

	/**
	 * Returns a list of published resources.
	 */
	public PublishedItemListDTO postQueryPublishedItems(ParmsPublishedItems parms)  throws TeamRepositoryException;
	
	/**
	 * Returns its trs publication status.
	 */
	public TrsStatusDTO getTrsStatus(ParmsGetTrsStatus parms) throws TeamRepositoryException;
}
