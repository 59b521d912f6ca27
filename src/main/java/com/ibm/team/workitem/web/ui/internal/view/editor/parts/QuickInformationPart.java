/*
 * Declares, under the Stub annotation, the public constructor and parameter fields of a
 * quick-information widget. It holds the parent controller, a working copy, a work item and
 * modifiers, and every constructor body is empty.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;

/**
 * Its members listed below represent the public API.
 */
@Stub
public class QuickInformationPart extends _Widget {

    public static class QuickInformationPartParams extends _Widget._WidgetParameters {

        // public members
        public Object parentController;
        public WorkItemProxy workingCopy;
        public WorkItemProxy workItem;
        public Object _modifiers;
        
        // public functions
        public QuickInformationPartParams(Object parentController, WorkItemProxy workingCopy, WorkItemProxy workItem, Object _modifiers) {}
    }
    
    // public functions
    public QuickInformationPart(QuickInformationPartParams params) {}
    
}
