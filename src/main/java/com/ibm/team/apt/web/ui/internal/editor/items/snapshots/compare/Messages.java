/*
 * Holds fixed user-visible strings for the snapshot compare cells as public constants, in a class
 * marked as a localization bundle; the unset value is the text a work item cell shows when its
 * column has no work item for that row.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

    // --------------------------------------------------------------------------
    //
    // Externalized strings 
    //
    // --------------------------------------------------------------------------

    // WorkItemCell
    
	public static final String CompareCell_UNSET_VALUE = "--"; //$NON-NLS-1$
	
	public static final String CompareCell_NOT_ACCESSIBLE_INFO_TXT = "Number of work items in the snapshot that have been deleted from the repository or that the user currently does not have permission to access"; //$NON-NLS-1$
		
}
