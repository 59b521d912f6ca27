/*
 * Describes a plan search as any mix of keywords, one predefined query and a relationship to
 * another item, and turns it into a display label and an identifier string. Instances come only
 * from the four static factories, which fix the kind of query. The resolved related item or its
 * label, and the show-archived flag, are set afterwards and change what getLabel and getIdentifier
 * return. getRelationshipType and getRelatedItemId treat a my-plans query as a contributor
 * relationship to the signed-in user.
 */
package com.ibm.team.apt.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.repository.web.client.session.Session;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.NLS;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.query.PredefinedQueries;
import com.ibm.team.apt.api.common.query.RelationshipQueries;

public class QueryDescriptor extends DojoObject implements IMappable {

	public final String fKeywords;	
	public final PredefinedQueries fPredefinedQuery;
	public final RelationshipQueryData fRelationshipQueryData;
	/**
	 * Appended last in getIdentifier, so otherwise equal queries get distinct identifiers when
	 * their sequence ids differ.
	 */
	private final String fSequenceId;
	
	/**
	 * Per relationship type, index 0 is the template taking the related item label and index 1 is
	 * the fallback used while that label is unknown.
	 */
	private final TypedJSMap<RelationshipQueries, String[]> fRelationshipQueryLabels;
	
	private IUIItem fResolvedRelatedItem;
	private boolean isCombinedQuery;
	private boolean fShowArchived;

	private String fResolvedRelatedItemLabel;

	public static class RelationshipQueryData {

		public IUIItemHandle<? extends IUIItem> relatedItemId;
		public RelationshipQueries relationshipType;
		/**
		 * Not set by the constructor, so it starts false. Callers assign it directly, and since
		 * the descriptor keeps this object by reference, later changes show up in isCurrentOnly.
		 */
		public boolean currentOnly;

		public RelationshipQueryData(RelationshipQueries type, IUIItemHandle<? extends IUIItem> itemId) {
			this.relationshipType = type;
			this.relatedItemId = itemId;
		}
		
	}

	private QueryDescriptor(String keywords, PredefinedQueries predefinedQuery,
			RelationshipQueryData relationshipQueryData, String sequenceId) {

		fRelationshipQueryLabels = new TypedJSMap<RelationshipQueries, String[]>();
		fRelationshipQueryLabels.put(RelationshipQueries.CONTRIBUTOR, new String[] {
				Messages.QueryDescriptor_RELATED_CONTRIBUTOR,
				Messages.QueryDescriptor_RELATED_CONTRIBUTOR_UNKNOWN });
		fRelationshipQueryLabels.put(RelationshipQueries.TEAM, new String[] {
				Messages.QueryDescriptor_RELATED_TEAM,
				Messages.QueryDescriptor_RELATED_TEAM_UNKNOWN });
		fRelationshipQueryLabels.put(RelationshipQueries.TEAMHIERARCHY,
				new String[] {
						Messages.QueryDescriptor_RELATED_TEAMHIERARCHY,
						Messages.QueryDescriptor_RELATED_TEAMHIERARCHY_UNKNOWN });
		fRelationshipQueryLabels.put(RelationshipQueries.DEVLINE,
				new String[] {
						Messages.QueryDescriptor_RELATED_TIMELINE,
						Messages.QueryDescriptor_RELATED_TIMELINE_UNKNOWN
						});
		fRelationshipQueryLabels.put(RelationshipQueries.PLAN,
				new String[] {
						Messages.QueryDescriptor_RELATED_PLANS,
						Messages.QueryDescriptor_RELATED_PLANS_UNKNOWN
				});
		
		fResolvedRelatedItem = null;
		isCombinedQuery = false;
		fShowArchived = false;
		fKeywords = keywords;
		fPredefinedQuery = predefinedQuery;
		fRelationshipQueryData = relationshipQueryData;
		fSequenceId = sequenceId;
	}
	
	
	private void setIsCombinedQuery(boolean isCombinedQuery) {
		this.isCombinedQuery = isCombinedQuery;
	}
	
	public static QueryDescriptor newKeywordQuery(String keywords, String sequenceId) {
		assert keywords != null;
		
		QueryDescriptor result = new QueryDescriptor(keywords, null, null, sequenceId);
		return result;
	}
	
	public static QueryDescriptor newPredefinedQuery(PredefinedQueries query, String keywords, String sequenceId) {
		assert query != null;
		
		QueryDescriptor result = new QueryDescriptor(keywords, query, null, sequenceId);
		return result;
	}
	
	public static QueryDescriptor newPredefinedRelationshipQuery(PredefinedQueries query, RelationshipQueryData queryData, String keywords, String sequenceId) {
		assert query != null;
		assert queryData != null;
		assert queryData.relationshipType != null;
		assert queryData.relatedItemId != null;
		
		QueryDescriptor result = new QueryDescriptor(keywords, query, queryData, sequenceId);
		// Only this factory marks the query as combined, which makes isCurrentOnly combine the
		// relationship's flag with the predefined query's current-only meaning.
		result.setIsCombinedQuery(true);
		return result;
	}
	
	public static QueryDescriptor newRelationshipQuery(RelationshipQueryData queryData, String sequenceId) {
		assert queryData != null;
		assert queryData.relationshipType != null;
		assert queryData.relatedItemId != null;
		
		QueryDescriptor result = new QueryDescriptor(null, null, queryData, sequenceId);
		return result;
	}

	public String getLabel() {
		String predefinedLabel = null;
		String relationshipLabel = getResolvedRelatedItemLabel();
		// Only MYPLANS, CURRENTPLANS and ALLPLANS yield a label; any other predefined value leaves
		// predefinedLabel null.
		if (fPredefinedQuery != null) {
			switch (fPredefinedQuery) {
			case MYPLANS:
				predefinedLabel = Messages.QueryDescriptor_MYCURRENT;
				break;
			case CURRENTPLANS:
				predefinedLabel = Messages.QueryDescriptor_CURRENT;
				break;
			case ALLPLANS:
				predefinedLabel = Messages.QueryDescriptor_ALL;
				break;
			}
		}
		
		// Checks run from most to least specific. The relationship part counts only once a related
		// label is resolved, so before that a keyword plus relationship query reads as a plain
		// keyword search. Example: keywords ui with ALLPLANS and no label gives "Search Results
		// for 'ui' in All Plans".
		if (fKeywords != null && predefinedLabel != null && relationshipLabel != null) {
			return NLS.bind(Messages.QueryDescriptor_KEYWORD_PREDEFINED_RELATED, this.fKeywords, new Object[] {
					predefinedLabel, relationshipLabel });
		}
		if (fKeywords != null && predefinedLabel != null) {
			return NLS.bind(Messages.QueryDescriptor_KEYWORD_PREDEFINED, this.fKeywords, new Object[] {
					predefinedLabel });
		}
		if (fKeywords != null && relationshipLabel != null) {
			return NLS.bind(Messages.QueryDescriptor_KEYWORD_RELATED, this.fKeywords, new Object[]  {
					relationshipLabel });
		}
		if (relationshipLabel != null && predefinedLabel != null) {
			return NLS.bind(Messages.QueryDescriptor_RELATED_PREDEFINED, relationshipLabel, new Object[] { predefinedLabel });
		}
		if (fKeywords != null) {
			return NLS.bind(Messages.QueryDescriptor_KEYWORD, this.fKeywords);
		}
		if (predefinedLabel != null) {
			return predefinedLabel;
		}
		// A relationship-only query uses the per-type templates; for example, TEAM with no
		// resolved label gives "Plans Related to a Team or Project Area".
		if (fRelationshipQueryData != null) {
			if (relationshipLabel != null) {
				return NLS.bind(fRelationshipQueryLabels.get(fRelationshipQueryData.relationshipType)[0], relationshipLabel);
			} else {
				return fRelationshipQueryLabels.get(fRelationshipQueryData.relationshipType)[1];
			}
		}
		
		// Reached only when there are no keywords, no labelled predefined query and no
		// relationship data.
		throw new JavaScriptException(Messages.QueryDescriptor_INVALID);

	}
	
	public String getIdentifier() {

		// Joins keywords, archived flag, predefined name, relationship part and sequence id with
		// underscores, and null keywords become the text null. Example: no keywords, archived off,
		// ALLPLANS, no relationship and sequence 3 give null_false_ALLPLANS___3.
		String predefined = fPredefinedQuery != null ? fPredefinedQuery.name() : "";
		String related = "_";

		if (fRelationshipQueryData != null) {
			// With relationship data this part reads as the type name, an underscore, then the
			// related item id, such as TEAM_ followed by the id.
			related = new StringBuilder(fRelationshipQueryData.relationshipType.name()).append("_").append(fRelationshipQueryData.relatedItemId.getItemId()).toString();  
		}

		return new StringBuilder(String.valueOf(fKeywords)).append("_").append(fShowArchived).append("_").append(predefined).append("_").append(related).append("_").append(fSequenceId).toString();
	}	
	
	public String getSequenceId() {
		return fSequenceId;
	}
	
	public RelationshipQueries getRelationshipType() {
		if (fRelationshipQueryData != null) {
			return fRelationshipQueryData.relationshipType;
		} else if (fPredefinedQuery == PredefinedQueries.MYPLANS) {
			return RelationshipQueries.CONTRIBUTOR;
		} else {
			return null;
		}
	}
	
	
	public IUIItemHandle<? extends IUIItem> getRelatedItemId() {
		if (fRelationshipQueryData != null) {
			return fRelationshipQueryData.relatedItemId;
		} else if (fPredefinedQuery == PredefinedQueries.MYPLANS) {
			// Builds a new contributor handle from the session's authenticated contributor on each
			// call.
			return (IUIItemHandle<? extends IUIItem>) UIItemHandle.itemHandleFrom(ItemType.Contributor, Session.getAuthenticatedContributor().itemId);
		} else {
			return null;
		}
	}	
	
	public boolean isCurrentOnly() {
		boolean isPredefCurrentOnly = fPredefinedQuery == PredefinedQueries.MYPLANS || fPredefinedQuery == PredefinedQueries.CURRENTPLANS;
		// The combined flag is set only by newPredefinedRelationshipQuery, which asserts that
		// relationship data exists. A combined query is current-only if either the relationship or
		// the predefined query asks for it.
		if (isCombinedQuery) {
			if (fRelationshipQueryData.currentOnly || isPredefCurrentOnly) {
				return true;
			} else {
				return false;
			}
		} else {
			// Otherwise relationship data decides alone; without it, MYPLANS and CURRENTPLANS
			// count as current only.
			if (fRelationshipQueryData != null) {
				return fRelationshipQueryData.currentOnly;
			} else {
				return isPredefCurrentOnly;	
			}
		}
	}
	
	
	public boolean isShowArchived() {
		return fShowArchived;
	}
		
	public void setShowArchived(boolean showArchived) {
		fShowArchived = showArchived;
	}

	public void _setResolvedRelatedItem(IUIItem resolvedItem) {
		fResolvedRelatedItem = resolvedItem;
	}
	
	public void setResolvedRelatedItemLabel(String resolvedItemLabel) {
		fResolvedRelatedItemLabel = resolvedItemLabel;
	}
	
	private String getResolvedRelatedItemLabel() {
		// An explicitly set label wins over the resolved item's label. The result is null when
		// neither is set, which drops the relationship part from getLabel.
		if (fResolvedRelatedItemLabel != null) {
			return fResolvedRelatedItemLabel;
		} else if (fResolvedRelatedItem != null) {
			return fResolvedRelatedItem.getLabel();
		} else {
			return null; 
		}
	}
	
}
