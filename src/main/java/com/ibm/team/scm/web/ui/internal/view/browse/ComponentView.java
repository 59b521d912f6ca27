/*
 * Declares a stub of a component widget that is constructed with its parent ContextView's params
 * and receives its item id, name and owner through the native setContent.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.lang.annotations.Stub;

/**
 * A component view.
 */
@Stub
@SuppressWarnings({"unused", "unchecked"})
public class ComponentView extends ContextView {
  
  public ComponentView(ContextView.ContextViewParams args) {
    super(args);
  }

  // To initialize actual parameters, please use ComponentContentParams
  public static class ComponentContentParams {
    public String itemId;
    public String name;
    public String owner;
  }
  
  public native void setContent(ComponentContentParams content);
  
}
