/*
 * Supplies the localized labels that the inherited reference search result shows for function
 * definitions: one for when references were found and one for when none were. The query goes
 * straight to the superclass.
 */
package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;

import org.eclipse.search.ui.ISearchQuery;

public class FunctionDefinitionSearchResults extends ReferenceSearchResults
{
	public FunctionDefinitionSearchResults(ISearchQuery query)
	{
		super(query);
	}

	@Override
	public String getNoReferencesFoundLabel()
	{
		return Messages.FunctionDefinition_References_NoResults_Label;
	}

	@Override
	public String getReferencesFoundLabel()
	{
		return Messages.FunctionDefinition_References_Results_Label;
	}
}
