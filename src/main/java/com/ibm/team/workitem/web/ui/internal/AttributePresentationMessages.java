/*
 * Holds the English strings for the attribute editors, used as option and button labels, a dialog
 * title, tooltips and an error message. The @LocalizationBundle annotation marks the class as a
 * localization bundle.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class AttributePresentationMessages extends DojoObject {

    // Select element option label for null
    public static final String optionNotResolved = " ";
        
    // Editor button label for presenting more values
    public static final String buttonMorePrompt = "More...";
        
    public static final String buttonAddPrompt = "Add...";
        
    public static final String dialogTitleSelectOwner = "Select Owner";
    
    public static final String labelResolution = "Resolution";

    public static final String labelUninitialized = "Uninitialized";

    /**
     * The ${0} placeholder is filled in with the error detail at display time.
     */
    public static final String errorFetchingContributors = "A problem occurred while trying to fetch the contributor value set. ${0}";
    
    public static final String titleOwnerMore = "Select an owner using the user selection dialog";
    
    public static final String titleOwnerDoesNotBelongToTeamArea = "Owner does not belong to Team Area";
}
