/*
 * Supplies the message texts that the shared reference results show for translator searches: one
 * for when references are found and one for when none are.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;

import org.eclipse.search.ui.ISearchQuery;

public class TranslatorSearchResults extends ReferenceSearchResults {
	public TranslatorSearchResults(ISearchQuery query) {
		super(query);
	}
	@Override
	public String getNoReferencesFoundLabel() {
		return Messages.results_message_no_ref_translator_label;
	}
	@Override
	public String getReferencesFoundLabel() {
		return Messages.results_message_translator_label;
	}

}
