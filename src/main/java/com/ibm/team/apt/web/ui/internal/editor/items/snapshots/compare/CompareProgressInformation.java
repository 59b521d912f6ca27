package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;

/**
 * ProgressInformation used for snapshots and progress deltas comparisons
 */
public class CompareProgressInformation extends ProgressInformation {
 
  /**
   * Constructor for Compare Progress Information it sets the work items information for the progress information
   * the Foundation API is used and some of the delta progress information parameters are set.
   * @param realTimeDone
   * @param realTimeLeft
   * @param snapshotProgressInfo
   */
  public CompareProgressInformation(long realTimeDone, long realTimeLeft,ProgressInformationParams snapshotProgressInfo){
    super(realTimeDone,realTimeLeft);
    // With null info no deltas are set, leaving only the constructor values.
    if (snapshotProgressInfo != null) {
      // Work completed and remaining are both counted in the TIME unit.
      deltaStepsDone(IProgressInformation.Unit.TIME,snapshotProgressInfo.workCompleted);
      deltaStepsLeft(IProgressInformation.Unit.TIME,snapshotProgressInfo.workRemaining);
      // Counts are narrowed with int casts, so values outside int range do not survive intact.
      deltaOpenCount((int)snapshotProgressInfo.openCount);
      deltaCloseCount((int)snapshotProgressInfo.resolvedCount);
      deltaEstimateCount(IProgressInformation.Unit.TIME,(int)snapshotProgressInfo.estimatedCount);
    }
  }

}
