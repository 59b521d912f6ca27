package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

/**
 * 
 * JSON bean for use for carrying compared progress info on a row.
 */
public class CompareProgressBarElementParams{

  /**
   * id and attributeName go to the AbstractCompareElement constructor; attributeName is the text
   * shown in the attribute column.
   */
  public String id;
  public String attributeName; 
  
  /**
   * First Snapshot progress information
   * */
  public ProgressInformationParams firstSnapshotProgressInfo;

  /**
   * Second Snapshot progress information
   * */
  public ProgressInformationParams secondSnapshotProgressInfo;
}
