/*
 * Supplies the gadget-specific view for the framed view widget. getViewWidget wraps the given
 * parameters in a WorkItemGadgetView and returns it typed as a WorkItemFramedView, and postCreate
 * only delegates to the superclass.
 */
package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemFramedView;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemGadgetView;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemPageView;

@ImplementationRequires({"jazz.app.auth","dojo.hash","jazz.util.html","com.ibm.team.workitem.web.ui.internal.page.WorkItemPageView","com.ibm.team.workitem.web.ui.internal.page.PlatformUIProxy"})
public class WorkItemGadgetViewWidget extends WorkItemFramedViewWidget implements _Templated {
    
    @Override
    public void postCreate() {
        super.postCreate();
    }

    @Override
    protected WorkItemFramedView getViewWidget(WorkItemPageView.WorkItemViewParameters viewParms)
    {
        // A new view is built on every call, using the parameters exactly as given.
        WorkItemGadgetView gadgetView = new WorkItemGadgetView(viewParms);
        return (WorkItemFramedView)gadgetView;
    }

}
