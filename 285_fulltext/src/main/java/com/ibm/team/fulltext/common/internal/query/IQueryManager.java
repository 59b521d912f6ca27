/*
 * Declares the full-text query operations: a plain field search, a search scoped to container
 * references, and duplicate and related-item searches that come both in a by-reference form and in
 * a plain form. Every operation returns a list of scored results, may throw FulltextException, and
 * takes an IConfigFilter. Callers reach the implementation through INSTANCE, which is set once,
 * when the interface is first initialized.
 */
package com.ibm.team.fulltext.common.internal.query;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * QueryManager interface
 * 
 */
public interface IQueryManager {
	/**
	 * QueryManager singleton
	 */
	public static final IQueryManager INSTANCE = QueryManagerImpl.getInstance();
	
	/**
	 * Post-processing hook; the out list arrives empty and is filled by the filter.
	 */
	public static interface IConfigFilter {
		/**
		 * Filters scored results.
		 * @param in The original results
		 * @param out Empty list to place filtered results
		 * @throws TeamRepositoryException If something goes wrong
		 */
		void filter(List<IScoredResult> in, List<IScoredResult> out) throws TeamRepositoryException;
	}

	/**
	 * Boost factor for titles/name.  
	 */
	public static final int NAME_BOOST = 2;
	
	public List<IScoredResult> find(Collection<UUID> projectAreaUUIDs, UUID[] itemTypes, String queryText, String fieldName, String[] configurationProperties, String orderByPropertyName, boolean ascending, IConfigFilter filter) throws FulltextException;

	public List<IScoredResult> findByContainerReferences(Set<UUID> existingMemberItemIds, UUID[] contributions, URIReference[] roots, String[] searchProperties, String query, IConfigFilter filter) throws FulltextException;
	
	/**
	 * Unlike findDuplicate, this variant also takes attachment content, and its name and details
	 * are the original item's rather than new values.
	 */
	public List<IScoredResult> findDuplicateByReference(Collection<UUID> searchableProjectAreaUUIDs, UUID[] contributionLocations, String origName,
			String origDetails, String typeVal, String uriVal, String attachmentContent, String[] extractedProperties, IConfigFilter filter) throws FulltextException;

    List<IScoredResult> findDuplicate(Collection<UUID> searchableProjectAreaUUIDs, UUID[] contributionLocations, String newName, String newDetails, String typeVal, String uriVal, String[] extractedProperties, IConfigFilter filter) throws FulltextException;

    List<IScoredResult> findRelatedByReference(Collection<UUID> searchableProjectAreaUUIDs, String name, String description, IConfigFilter filter) throws FulltextException;

	/**
	 * Differs from findRelatedByReference only by the extra typeVal argument.
	 */
	List<IScoredResult> findRelated(Collection<UUID> searchableProjectAreaUUIDs, String name, String description, String typeVal, IConfigFilter filter) throws FulltextException;	
}
