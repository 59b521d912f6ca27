/*
 * Declares, as a stub whose methods are native and have no Java body, the API of a Dojo widget
 * that compares two items: it is constructed from a params object carrying a page controller, then
 * handed both sides through setContent, and offers URI lookup, error display, scrolling and
 * destruction.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

/**
 * A compare view.
 */
@Stub
@SuppressWarnings({ "unused", "unchecked" })
public class CompareContextsView extends _Widget {

  // To initialize actual parameters, please use CompareContextsViewParams
  public static class CompareContextsViewParams {

    public ScmPageController controller;

  }

  public Object templatePath;

  public Object /* ScmPageController */controller;

  public CompareContextsView(CompareContextsViewParams args) {
  }

  // To initialize actual parameters, please use CompareContextsViewContentParams
  public static class CompareContextsViewContentParams {

    /**
     * Fields ending in 1 describe the first item and those ending in 2 the second; each side
     * carries a type, id, owner and owner type.
     */
    public String itemType1;

    public String itemId1;

    public String itemType2;

    public String itemId2;

    public String itemOwner1;

    public String itemOwner2;

    public String ownerType1;

    public String ownerType2;

    public String tab;

  }

  @Override
  public native void postCreate();

  /**
   * Returns the current uri.
   * 
   * @return IScmBrowseUI.BrowseUri
   */
  public native Object /* IScmBrowseUI.BrowseUri */getCurrentURI();

  public native void setContent(CompareContextsViewContentParams content);

  public native void displayErrorMessage(Object message);

  public native void scrollToTop();

  public native void destroy();

}
