/*
 * Holds the values a compare-snapshots widget is created with: the snapshots list, the two
 * snapshot members, the comparison between them and the plan model. The public fields carry the
 * data, and the native methods offer one setter per field.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotComparisonDTO;
import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotMemberDTO;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;

public class CompareSnapshotsParameters extends _Widget._WidgetParameters {
  
  public SnapshotsList snapshotsList;
  
  public CompareSnapshotMemberDTO firstSnapshot;

  public CompareSnapshotMemberDTO secondSnapshot;
  
  public CompareSnapshotComparisonDTO snapshotsComparison;
  
  public IPlanModel planModel;

  /**
   * Each native setter is named after its field and declared to return this parameters type, so
   * the calls can be written as a chain.
   */
  public native CompareSnapshotsParameters snapshotsList( SnapshotsList snapshotsList);

  public native CompareSnapshotsParameters firstSnapshot( CompareSnapshotMemberDTO firstSnapshot);

  public native CompareSnapshotsParameters secondSnapshot( CompareSnapshotMemberDTO secondSnapshot);

  public native CompareSnapshotsParameters snapshotsComparison(
      CompareSnapshotComparisonDTO snapshotsComparison);

  public native CompareSnapshotsParameters planModel( IPlanModel planModel);

  
}
