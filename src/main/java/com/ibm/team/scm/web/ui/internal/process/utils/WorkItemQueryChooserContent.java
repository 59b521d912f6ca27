/*
 * Stub of a widget for choosing a work item query within a project area. It is built from a params
 * holder carrying the area id. Its native methods fill the picker with a query to preselect,
 * return the selection and destroy the widget. It also defines a no-argument callback type for
 * tree selection changes.
 */
package com.ibm.team.scm.web.ui.internal.process.utils;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.process.QueryDTO;

/**
 * Internal class, for internal use only.
 *
 */
@Stub
@SuppressWarnings({"unused", "unchecked"})
public class WorkItemQueryChooserContent extends _Widget {
  
  //To initialize actual parameters, please use WorkItemQueryChooserContentParams
  public static class WorkItemQueryChooserContentParams {
  
    public String projectAreaItemId;
  
  }
  
  public WorkItemQueryChooserContent(WorkItemQueryChooserContentParams params) {
  }

  public native void populatePicker(String projectAreaItemId, QueryDTO queryToSelect);
  
  public native Object/*QueryDTO*/ getSelection();

  public native void destroy();

  // The callback gets no arguments; the chosen query can be read with getSelection.
  public static interface ITreeSelectionChanged extends IJSFunction {
    public void treeSelectionChanged();
  }

}
