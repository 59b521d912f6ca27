/*
 * Lets tests find the outline item displayed for a plan element.
 */
package com.ibm.team.apt.internal.ide.ui.testing;

import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;

public interface ITimelineViewerTestAccess {
    OutlineItem findItem(Object iterationPlanElement);
}
