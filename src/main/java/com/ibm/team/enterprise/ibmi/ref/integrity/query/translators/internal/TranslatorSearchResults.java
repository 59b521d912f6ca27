/*
 * Result container for the translator reference search. It differs from its base class only in the
 * translator-specific messages it returns for the found and not-found cases, and its constructor
 * passes the owning query straight to the base class.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.ibmi.ref.integrity.internal.nls.Messages;
import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;

import org.eclipse.search.ui.ISearchQuery;

/**
 * Search results for Translator Search
 */
public class TranslatorSearchResults extends ReferenceSearchResults
{

	public TranslatorSearchResults(final ISearchQuery query)
	{
		super(query);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults#getNoReferencesFoundLabel()
	 */
	@Override
	public String getNoReferencesFoundLabel() {
		return Messages.results_message_no_ref_translator_label;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults#getReferencesFoundLabel()
	 */
	@Override
	public String getReferencesFoundLabel() {
		return Messages.results_message_translator_label;
	}


}
