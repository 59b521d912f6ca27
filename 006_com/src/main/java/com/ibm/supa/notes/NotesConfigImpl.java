/*
 * Resolves the crawl settings for a Notes database. A lookup by NSF file name first tries that
 * exact entry in the injected map, then the map entry keyed "default", and finally a configuration
 * built in code.
 */
package com.ibm.supa.notes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the Notes Custom Config map
 *
 */

public class NotesConfigImpl implements NotesConfig {
	/**
	 * Keyed by NSF file name, plus the reserved key "default". It stays null until the setter
	 * runs, and then every lookup returns the built-in configuration.
	 */
	private Map<String, NotesNSFConfig> nsfConfigMap;
	
	private static final String defaultConfig = "default";

	public void setNsfConfigMap(Map<String, NotesNSFConfig> nsfConfigMap) {
		this.nsfConfigMap = nsfConfigMap;
	}

	/**
	 * Example: if the map holds only "default", a request for "mail.nsf" misses the exact lookup
	 * and gets the "default" entry. If the map has neither key, the built-in configuration is
	 * returned.
	 */
	public NotesNSFConfig getNotesNSFConfig(String nsfFileName) {
		if (nsfConfigMap != null) {
			NotesNSFConfig notesNSFConfig = nsfConfigMap.get(nsfFileName);
			if (notesNSFConfig != null) {
				return notesNSFConfig;
			}
		} else {
			return getSystemDefault();
		}
		
		NotesNSFConfig notesNSFConfig = nsfConfigMap.get(defaultConfig);
		if (notesNSFConfig != null) {
			return notesNSFConfig;
		}
		
		return getSystemDefault();
	}

	/**
	 * Builds a new object on every call, so two lookups never share one instance. The metadata
	 * list has twenty field names, and two field placeholders are offered as subject candidates.
	 */
	private NotesNSFConfig getSystemDefault() {
		NotesNSFConfigImpl notesNSFConfigImpl = new NotesNSFConfigImpl();
		List<String> metaDataView = new ArrayList<String>();
		metaDataView.add("subject");
		metaDataView.add("Abstract");
		metaDataView.add("initialsubjectinthread");
		metaDataView.add("ReportName");
		metaDataView.add("WorkCategories");
		metaDataView.add("Category");
		metaDataView.add("ViewAuthor");
		metaDataView.add("from");
		metaDataView.add("fromemailaddress");
		metaDataView.add("to");
		metaDataView.add("toemailaddress");
		metaDataView.add("receivedby");
		metaDataView.add("receivedbyemailaddress");
		metaDataView.add("bcc");
		metaDataView.add("bccemailaddress");
		metaDataView.add("cc");
		metaDataView.add("ccemailaddress");
		metaDataView.add("createdtime");
		metaDataView.add("lastmodifiedtime");
		metaDataView.add("uri");

		notesNSFConfigImpl.setMetaDataView(metaDataView);
		List<String> subjectPossibleFields = new ArrayList<String>();
		subjectPossibleFields.add("{%subject%}");
		subjectPossibleFields.add("{%Abstract%}");
		notesNSFConfigImpl.setSubjectPossibleFields(subjectPossibleFields);
		NotesFiltersImpl filters = new NotesFiltersImpl();
		// Null patterns and field lists leave those filter settings unset. The minimum of one
		// optional field pairs with the four names listed below.
		filters.setFieldsPattern(null);
		filters.setFilterAttachmentForFilteredDocs(true);
		filters.setFilterAttachments(false);
		filters.setForbiddenFields(null);
		filters.setMandatoryFields(null);
		filters.setMinimumOptionals(1);
		filters.setMustHaveContent(false);
		List<String> optionalsFields = new ArrayList<String>();
		optionalsFields.add("subject");
		optionalsFields.add("ReportName");
		optionalsFields.add("initialsubjectinthread");
		optionalsFields.add("Abstract");
		filters.setOptionalsFields(optionalsFields);

		notesNSFConfigImpl.setFilters(filters);
		return notesNSFConfigImpl;
	}

}
