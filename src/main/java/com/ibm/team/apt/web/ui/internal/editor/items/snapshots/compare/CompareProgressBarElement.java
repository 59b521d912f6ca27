package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

/**
 * 
 * JSON bean for use for carrying compared progress info on a row.
 */
public class CompareProgressBarElement extends AbstractCompareElement{

  /**
   * First Snapshot progress information
   * */
  private final ProgressInformationParams fFirstSnapshotProgressInfo;

  /**
   * Second Snapshot progress information
   * */
  private final ProgressInformationParams fSecondSnapshotProgressInfo;

  /**
   * Both progress infos are taken by reference and may be null. In that case
   * CompareProgressInformation leaves its deltas unset.
   */
  public CompareProgressBarElement(CompareProgressBarElementParams compareProgressInfo, CompareGroupElement groupElement){
    super(compareProgressInfo.id, compareProgressInfo.attributeName,groupElement);
    fFirstSnapshotProgressInfo = compareProgressInfo.firstSnapshotProgressInfo;
    fSecondSnapshotProgressInfo = compareProgressInfo.secondSnapshotProgressInfo;
  }
  public ProgressInformationParams getFirstSnapshotProgressInfo() {
    return fFirstSnapshotProgressInfo;
  }  
  public ProgressInformationParams getSecondSnapshotProgressInfo() {
    return fSecondSnapshotProgressInfo;
  }
  
  
}
