/*
 * Supplies the message texts that the shared reference results show for language definition
 * searches: one for when references are found and one for when none are.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;

import org.eclipse.search.ui.ISearchQuery;

public class LanguageDefinitionSearchResults extends ReferenceSearchResults {
	public LanguageDefinitionSearchResults(ISearchQuery query) {
		super(query);
	}
	@Override
	public String getNoReferencesFoundLabel() {
		return Messages.results_message_no_ref_lang_def_label;
	}
	@Override
	public String getReferencesFoundLabel() {
		return Messages.results_message_lang_def_label;
	}

}
