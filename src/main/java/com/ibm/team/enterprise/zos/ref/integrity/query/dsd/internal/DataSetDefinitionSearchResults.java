/*
 * Search results for the data set definition query. They differ from the generic results only in
 * the found and not-found labels, which are taken from Messages.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal;

import com.ibm.team.enterprise.ref.integrity.internal.search.ReferenceSearchResults;
import com.ibm.team.enterprise.zos.ref.integrity.internal.nls.Messages;

import org.eclipse.search.ui.ISearchQuery;

public class DataSetDefinitionSearchResults extends ReferenceSearchResults  {

  public DataSetDefinitionSearchResults(ISearchQuery query)  {
    super(query);
  }

  @Override
  public String getNoReferencesFoundLabel() {
    return Messages.results_message_no_ref_dsd_label;
  }

  @Override
  public String getReferencesFoundLabel() {
    return Messages.results_message_dsd_label;
  }
} // end class DataSetDefinitionSearchResults
