/*
 * Carries the plan editor and plan model to a snapshots list widget as construction parameters,
 * with native setters typed to return the parameter object so calls can be chained.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;

public class SnapshotsListParameters extends _Widget._WidgetParameters {
    
    public PlanEditor planEditor;
    public IPlanModel planModel;
    
    public native SnapshotsListParameters planEditor(PlanEditor value);
    public native SnapshotsListParameters planModel(IPlanModel value);
}
