/*
 * Supplies the language-definition wording to the shared reference search results: one label for
 * when references are found, another for when there are none.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;

import org.eclipse.search.ui.ISearchQuery;

public class LanguageDefinitionSearchResults extends ReferenceSearchResults {

	/**
	 * The query passed in is the LanguageDefinitionSearchQuery that creates this object on its
	 * first getSearchResult call.
	 */
	public LanguageDefinitionSearchResults(ISearchQuery query) {
		super(query);
	}

	public String getNoReferencesFoundLabel() {
		return Messages.results_message_no_ref_lang_def_label;
	}

	
	public String getReferencesFoundLabel() {
		return Messages.results_message_lang_def_label;
	}
}
