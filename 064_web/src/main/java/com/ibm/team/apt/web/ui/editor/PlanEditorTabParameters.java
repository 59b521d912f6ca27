/*
 * Construction parameters for plan editor tabs, carrying the plan editor, the tab and a map of
 * extra values.
 */
package com.ibm.team.apt.web.ui.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditorTab;

@SuppressWarnings("rawtypes")
public class PlanEditorTabParameters extends _Widget._WidgetParameters {

   /**
    * Each native method is named after a field and returns this parameter type, so calls can be
    * chained.
    */
   public native PlanEditorTabParameters parameters(JSMap<Object> parameters);
   
   public native PlanEditorTabParameters planEditorTab(PlanEditorTab planEditorTab);

   public native PlanEditorTabParameters planEditor(PlanEditor planEditor);

   public PlanEditorTab planEditorTab;
	/**
	 * The AbstractPlanEditorTab constructor reads this field.
	 */
	public PlanEditor planEditor;
	public JSMap<Object> parameters;
}
