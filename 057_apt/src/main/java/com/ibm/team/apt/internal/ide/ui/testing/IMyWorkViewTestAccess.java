/*
 * Gives tests access to the My Work view's canvas, viewer, grouping, view model and connection
 * condition. It also lets a test discard the view's input or set the reference time.
 */
package com.ibm.team.apt.internal.ide.ui.testing;

import com.ibm.team.apt.internal.common.util.IEventCondition;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.mywork.MyWorkCanvas;
import com.ibm.team.apt.internal.ide.ui.mywork.MyWorkViewModel;
import com.ibm.team.apt.internal.ide.ui.mywork.MyWorkViewer;

import java.util.Date;

public interface IMyWorkViewTestAccess {

    MyWorkCanvas canvas();

    MyWorkViewer viewer();

    GroupByDescription grouping();

    void discardInput();

    MyWorkViewModel viewModel();

    void setReferenceTime(Date time);
    
    IEventCondition getConnectedCondition();
}
