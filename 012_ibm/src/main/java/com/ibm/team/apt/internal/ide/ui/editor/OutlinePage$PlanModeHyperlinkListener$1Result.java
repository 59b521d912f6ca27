/*
 * Holds the plan mode descriptions gathered for a hyperlink listener in one object: view modes,
 * groupings, filters, sort modes and attribute definitions, each as a public list that callers
 * fill and read directly.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;

import java.util.List;

class OutlinePage$PlanModeHyperlinkListener$1Result {
    public List<IViewModeDescription> viewmodes;
    public List<IGroupModeDescription> groupings;
    public List<IFilterDescription> filterings;
    public List<ISortModeDescription> sortings;
    public List<IAttributeDefinitionDescriptor> attributes;
    /**
     * The constructor sets only this owner reference, so each list starts as null until it is
     * assigned.
     */
    final OutlinePage.PlanModeHyperlinkListener listener;
    
    OutlinePage$PlanModeHyperlinkListener$1Result(OutlinePage.PlanModeHyperlinkListener _listener) {
        listener = _listener;
    }
}
