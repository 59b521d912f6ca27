package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.ui.structure.GroupElementIdentifier;
import com.ibm.team.apt.api.ui.structure.IGroupElement;

/**
 * 
 * This class encapsulates CompareGroupElements.  This is the root
 * node of the AbstractGridViewerBase
 */
public class CompareGroupElement extends DojoObject implements IGroupElement {

  /**
   * Set only in the constructor; there are no setters.
   */
  private String fId, fLabel;

  public CompareGroupElement(String id, String label){
    fId = id;
    fLabel = label;
  }
  
  /**
   * get id of this group element
   */
  public String getIdentifier() {
   return fId;
  }

  @Override
  /**
   * get label of this group element
   */
  public String getLabel() {
    return fLabel;
  }

  /**
   * Adapters, the group element identifier and the group value are all null; callers must tolerate
   * that.
   */
  @Override
  public <T> T getAdapter(Class<T> adapterType) {
    return null;
  }

  @Override
  public GroupElementIdentifier getGroupElementIdentifier() {
    return null;
  }

  @Override
  public Object getGroupValue() {
    return null;
  }

}
