package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

//enums of the Group row names - which are hard coded
public enum CompareRowsEnum {
  /**
   * Labels are fixed English strings marked as not externalized.
   */
  OVERVIEW("com.ibm.team.apt.ui.snapshots.compare.group.overview","Overview"), //$NON-NLS-1$ //$NON-NLS-2$
  WORKITEMS("com.ibm.team.apt.ui.snapshots.compare.group.workitems","Work Items"); //$NON-NLS-1$ //$NON-NLS-2$
  
  private final String fLabel, fId;
  CompareRowsEnum(String id, String label){
    fLabel = label;
    fId = id;
  }
  
  public String getLabel(){
    return fLabel;
  }  
  public String getId(){
    return fId;
  }
}
