/*
 * Builds repository queries over three query models: validity info records that link a source
 * concept and content hash to a target concept and content hash under a link type and a validity
 * context, content-hash-to-version mappings, and validity contexts. Every method starts from its
 * model's shared ROOT, creates a query from the matching factory, then adds an optional filter, an
 * optional ordering and, for data queries, the selected columns. Item queries return whole items,
 * while data queries return only the selected fields, sometimes made distinct. The methods keep no
 * state of their own, so they can be called in any order and each call returns a new query.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.internal.validitymodel.ValidityStatus;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseContentHashToVersionMappingQueryModel;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityContextQueryModel;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityInfoQueryModel;

import java.util.List;

@SuppressWarnings("nls")
public class ValidityQueries {

	/**
	 * Creates a query to get all content hash to version mappings.
	 */
	static IItemQuery queryAllContentHash() {
		// No filter is added, so the query matches every mapping item in the repository.
		BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel mappingModel = 
			BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(mappingModel);
		return query;
	}

	/**
	 * Creates a query to get all validity Info.
	 */
	static IItemQuery queryAllValidityInfo() {
		// Unfiltered, like the other queryAll methods, so every validity info item is returned.
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(infoModel);
		return query;
	}

	/**
	 * Creates a query to get all validity Contexts.
	 */
	static IItemQuery queryAllValidityContext() {
		// Unfiltered, returning every validity context item.
		BaseValidityContextQueryModel.ValidityContextQueryModel contextModel = BaseValidityContextQueryModel.ValidityContextQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(contextModel);
		return query;
	}

	/**
	 * Creates a query to get item info.
	 */
	static IItemQuery queryItemInfo(String linkType, String srcId, String srcContentHash, String targetId, String targetContentHash,
			String validityContextName) {
		// All six arguments must match exactly; the nested _and calls are just one flat
		// conjunction over link type, both concept IDs, both content hashes and the context name.
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(infoModel);

		query.filter(infoModel.linktype()._eq(linkType)
				._and(
						infoModel.sourceConceptId()._eq(srcId)
						._and(
								infoModel.sourceContentHash()._eq(srcContentHash)
								._and(
										infoModel.targetContentHash()._eq(targetContentHash)
										._and(
												infoModel.targetConceptId()._eq(targetId)
												._and(
														infoModel.validityContext().name()._eq(validityContextName)	
														)
												)
										)
								)
						));
		// Newest first, so a caller reading the first result gets the most recently modified
		// record for these six keys.
		query.orderByDsc(infoModel.modified()); // sort by modified DESC
		return query;
	}

	/**
	 * Creates a query to get valid target versions.
	 */
	static IDataQuery queryValidTargetVersions(String linkType, String scrConcept, String srcContentHashString, 
			String targetConcept,String contextName) {
		// Only VALID records count; the source side is pinned by both concept and content hash,
		// but the target only by concept, so each row names a target content hash that is valid
		// for this exact source version.
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(infoModel);
		query.filter(infoModel.status()._eq(ValidityStatus.VALID_LITERAL)
				._and(
						infoModel.linktype()._eq(linkType)
						._and(
								infoModel.sourceContentHash()._eq(srcContentHashString)
								._and(
										infoModel.sourceConceptId()._eq(scrConcept)
										._and(
												infoModel.validityContext().name()._eq(contextName)
												._and(
														infoModel.targetConceptId()._eq(targetConcept)
														)
												)
										)
								)
						)
				);
		query.orderByDsc(infoModel.modified()); // sort by modified DESC
		// Only the target hash column is returned and no distinct is applied, so one hash can
		// appear more than once if several records match.
		query.select(infoModel.targetContentHash());	
		return query;
	}

	/**
	 * Creates a query to get valid source versions.
	 */
	static IDataQuery queryValidSourceVersions(String linkType, String scrConcept, String targetConcept, String targetContentHash,String contextName) {
		// Mirror of queryValidTargetVersions: the target content hash is pinned here, and the
		// source hash is left open and returned.
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(infoModel);
		query.filter(infoModel.status()._eq(ValidityStatus.VALID_LITERAL)
				._and(
						infoModel.linktype()._eq(linkType)
						._and(
								infoModel.targetContentHash()._eq(targetContentHash)
								._and(
										infoModel.sourceConceptId()._eq(scrConcept)
										._and(
												infoModel.validityContext().name()._eq(contextName)
												._and(
														infoModel.targetConceptId()._eq(targetConcept)
														)
												)
										)
								)
						)
				);
		query.orderByDsc(infoModel.modified()); // sort by modified DESC
		// Returns source hashes, newest record first, again without distinct.
		query.select(infoModel.sourceContentHash());
		return query;
	}
	
	/**
	 * Creates a query to get validity relations of a target concept.
	 * 
	 */
	static IDataQuery queryValidityRelations(String targetId) {
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(infoModel);
		// Matches valid records across every link type and every validity context, because neither
		// is constrained.
		query.filter(infoModel.targetConceptId()._eq(targetId)._and(infoModel.status()._eq(ValidityStatus.VALID_LITERAL)));
		query.select(infoModel.linktype());
		query.select(infoModel.sourceConceptId());
		// Records that differ only in hashes or context collapse into one (link type, source
		// concept) row, so each incoming relation is listed once.
		query.distinct();
		return query;
	}
	
	/**
	 * Creates a query to get inverse validity relations of a source concept.
	 * 
	 */
	static IDataQuery queryValidityInverseRelations(String srcId) {
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(infoModel);
		// The inverse of queryValidityRelations: the source is fixed and distinct (link type,
		// target concept) pairs are returned.
		query.filter(infoModel.sourceConceptId()._eq(srcId)._and(infoModel.status()._eq(ValidityStatus.VALID_LITERAL)));
		query.select(infoModel.linktype());
		query.select(infoModel.targetConceptId());
		query.distinct();
		return query;
	}
	
	/**
	 * Creates a query that finds validity relationships for a list of arbitrary concepts
	 * @param id List of concept IDs
	 * @return the query selecting link type, source and target concept IDs
	 */
	static IDataQuery queryValidityLinksInConf(List<String> id){
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(infoModel);
		// A record matches if it is VALID and either end is in the list; for IDs [A, B], valid
		// links A to C and C to B are both returned, and so is A to B. The list is turned into an
		// array once for each side.
		query.filter(infoModel.status()._eq(ValidityStatus.VALID_LITERAL)
				._and(
						infoModel.sourceConceptId()._in(id.toArray(new String[0]))
						._or( infoModel.targetConceptId()._in(id.toArray(new String[0])) )));
		query.select(infoModel.linktype());
		query.select(infoModel.sourceConceptId());
		query.select(infoModel.targetConceptId());
		// Distinct removes duplicate triples that come from records differing only in hashes or
		// context.
		query.distinct();
		return query;
	}

	/**
	 * Creates a query to get content hash to version mappings.
	 */
	static IItemQuery queryContentHashItemInfo( String contentHash, String version) {
		BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel mappingModel = 
			BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(mappingModel);
		// Both the hash and the version must match, so this finds the mapping item for one exact
		// pair.
		query.filter(mappingModel.contentHash()._eq(contentHash)
				._and(
						mappingModel.version()._eq(version)
						)
				);
		return query;
	}

	/**
	 * Creates a query to get content hash versions item info.
	 */
	static IDataQuery queryContentHashVersionItemInfo( String ContentHash) {
		BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel mappingModel = 
			BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(mappingModel);
		// Every mapping for one hash, selecting only the version; distinct gives each version
		// once.
		query.filter(mappingModel.contentHash()._eq(ContentHash)
				);
		query.select(mappingModel.version());	
		query.distinct();
		return query;
	}


	/**
	 * Creates a query to get validity context item info.
	 */
	static IItemQuery queryValidityContextItemInfo( String name) {
		BaseValidityContextQueryModel.ValidityContextQueryModel contextModel = 
			BaseValidityContextQueryModel.ValidityContextQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(contextModel);
		// The context name is the only criterion.
		query.filter(contextModel.name()._eq(name));
		return query;
	}

	/**
	 * Creates a query to get item info for specified linktype array and srcId.
	 */
	static IItemQuery queryItemInfoForSrcContextAndTypes(String[] linkTypes, String srcId, String validityContextName) {
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(infoModel);
		// A null or empty linkTypes array drops the link type condition entirely, so the query
		// then matches every link type rather than none.
		if(linkTypes == null || linkTypes.length == 0 ){
			query.filter(infoModel.sourceConceptId()._eq(srcId)._and(infoModel.validityContext().name()._eq(validityContextName)));
		} else {
			query.filter(infoModel.linktype()._in(linkTypes)
				._and(
					infoModel.sourceConceptId()._eq(srcId)
						._and(
							infoModel.validityContext().name()._eq(validityContextName)	
								)
				));
		}
		// Oldest first, the opposite of queryItemInfo, so results come in the order they were last
		// changed.
		query.orderByAsc(infoModel.modified()); // sort by modified ASC
		return query;
	}

	/**
	 * Creates a query to get item info for specified linktype array and targetId.
	 */
	static IItemQuery queryItemInfoForTgtContextAndTypes(String[] linkTypes, String tgtId, String validityContextName) {
		BaseValidityInfoQueryModel.ValidityInfoQueryModel infoModel = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(infoModel);
		// Same fallback as the source variant: no link types means any link type.
		if(linkTypes == null || linkTypes.length == 0 ){
			query.filter(infoModel.targetConceptId()._eq(tgtId)._and(infoModel.validityContext().name()._eq(validityContextName)));
		} else {
			query.filter(infoModel.linktype()._in(linkTypes)
					._and(
							infoModel.targetConceptId()._eq(tgtId)
							._and(
									infoModel.validityContext().name()._eq(validityContextName)	
									)
							));
		}
		// Ascending by modified, matching queryItemInfoForSrcContextAndTypes.
		query.orderByAsc(infoModel.modified()); // sort by modified ASC
		return query;
	}
}
