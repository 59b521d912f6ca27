/*
 * Holds the user-facing strings of the queryable combo as public constants in a class annotated as
 * a localization bundle.
 */
package com.ibm.team.workitem.web.mvvm.view.queryable.combo;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

    public static final String noResultsFound                          = "No results found."; //$NON-NLS-1$
    public static final String searchResults                           = "Search Results"; //$NON-NLS-1$
    public static final String typeToSearch                            = "Type to search..."; //$NON-NLS-1$
    /**
     * ${0} marks where a single argument is substituted into the text.
     */
    public static final String addNewValue                             = "Add '${0}' to value set"; //$NON-NLS-1$
    public static final String moreButtonLabel                         = "Click for more values"; //$NON-NLS-1$

    /**
     * Unlike the sentences above, these three are identifier-like names, one for each kind of
     * proposal provider.
     */
    public static final String QueryableContributorProposalProvider_name = "queryable-contributor"; //$NON-NLS-1$
    public static final String QueryableIterationProposalProvider_name   = "queryable-iteration"; //$NON-NLS-1$
    public static final String QueryableCategoryProposalProvider_name    = "queryable-category"; //$NON-NLS-1$

}
