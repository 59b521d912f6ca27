/*
 * Maps feed-entry category names to a fixed set of process event kinds. Each constant holds its id
 * string, and toString returns that id, so the id and the printed form are always the same. fromId
 * does a case-insensitive linear scan over all constants. fromSyndEntry and fromSyndCategory build
 * on fromId to turn an entry's categories into constants, dropping any name that matches none.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.sun.syndication.feed.synd.SyndCategory;
import com.sun.syndication.feed.synd.SyndEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Definitions for entry category IDs in Jazz.  
 */
@SuppressWarnings("nls")
public enum JazzSyndCategory {
	CUSTOMIZATION_CHANGE_EVENT_CATEGORY                 ("com.ibm.team.process.service.processCustomizationChanged"),
	SPECIFICATION_CHANGE_EVENT_CATEGORY                 ("com.ibm.team.process.service.processSpecificationChanged"),
	CURRENT_ITERATION_CHANGE_EVENT_CATEGORY             ("com.ibm.team.process.service.currentIterationChanged"),
	PROJECTAREA_CREATED_EVENT_CATEGORY                  ("com.ibm.team.process.service.projectAreaCreated"),
	PROJECTAREA_DELETED_EVENT_CATEGORY                  ("com.ibm.team.process.service.projectAreaDeleted"),
	TEAMAREA_CREATED_EVENT_CATEGORY                     ("com.ibm.team.process.service.teamAreaCreated"),
	TEAMAREA_DELETED_EVENT_CATEGORY                     ("com.ibm.team.process.service.teamAreaDeleted"),
	MEMBERSHIP_CHANGED_EVENT_CATEGORY                   ("com.ibm.team.process.service.membershipChanged"),
	ACCESS_CONTROL_MODE_CHANGED_EVENT_CATEGORY          ("com.ibm.team.process.service.accessControlChanged"),
	ACCESS_CONTROL_LIST_CHANGED_EVENT_CATEGORY          ("com.ibm.team.process.service.accessControlListChanged"),
	SERVICE_PROVIDER_CHANGED_EVENT_CATEGORY             ("com.ibm.team.process.service.serviceProviderChanged"),
	COMMON_PROPERTIES_CHANGED_EVENT_CATEGORY            ("com.ibm.team.process.service.commonPropertiesChanged"),
	PROCESS_AREA_ARCHIVED_CHANGED_EVENT_CATEGORY        ("com.ibm.team.process.service.processAreaArchivedChanged");
	
	private final String _id;
	
	JazzSyndCategory(String id) {
		_id = id;
	}
	
	@Override
	public String toString() {
		return _id;
	}
	
	public static JazzSyndCategory fromId(String id) {
		// Returns null for a null id and also when no constant matches.
		if ( id == null ) {
			return null;
		}
		for ( JazzSyndCategory category : JazzSyndCategory.values() ) {
			// Matching ignores case, so any capitalization of an id resolves to the same constant.
			if ( category.toString().equalsIgnoreCase( id ) ) {
				return category;
			}
		}
		return null;
	}
	
	public static List<JazzSyndCategory> fromSyndEntry(SyndEntry entry) {
		List<JazzSyndCategory> categories = new ArrayList<JazzSyndCategory>();
		// Each category is cast to SyndCategory; list order is kept and repeated categories give
		// repeated constants. The result may be empty but is never null.
		for ( Object syndCategory : entry.getCategories() ) {
			JazzSyndCategory jazzCategory = fromSyndCategory((SyndCategory)syndCategory);
			if ( jazzCategory != null ) {
				categories.add(jazzCategory);
			}			
		}
		return categories;
	}
	
	public static JazzSyndCategory fromSyndCategory(SyndCategory category) {
		// A null category or an unknown name gives null.
		return (category == null) ?
				null : fromId(category.getName());
	}
}
