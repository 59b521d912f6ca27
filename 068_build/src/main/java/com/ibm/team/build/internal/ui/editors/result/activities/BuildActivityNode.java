/*
 * Wraps one build activity as a tree row. It supplies the row's label, status image, start time
 * and duration by column index, and builds child nodes lazily from the activity's children. For an
 * unfinished activity in a running build, the duration is worked out from the wall clock: the
 * build's elapsed time minus the activity's start time. getColumnText shows that value formatted,
 * and getColumnAsLong returns it as raw milliseconds for sorting.
 */
package com.ibm.team.build.internal.ui.editors.result.activities;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.editors.result.IBuildTreeNode;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;

import org.eclipse.swt.graphics.Image;

/**
 * Children element node in a build activities tree. This node displays a build activity.
 *
 */
public class BuildActivityNode implements IBuildTreeNode {
    private IBuildTreeNode fParentNode;
    private IBuildActivity fBuildActivity;
    private IBuildResultContext fBuildResultContext;
    private Object[] fChildren;
    private Image fImage;

    /**
     * Constructs a build activity node.
     *
     * @param parentNode
     *            the parent node.
     * @param buildActivity
     *            the build activity for which this node is created
     */
    public BuildActivityNode(IBuildTreeNode parentNode, IBuildActivity buildActivity, IBuildResultContext buildResultContext) {
        ValidationHelper.validateNotNull("parentNode", parentNode); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildActivity", buildActivity); //$NON-NLS-1$
        this.fBuildActivity = buildActivity;
        this.fParentNode = parentNode;
        this.fBuildResultContext = buildResultContext;
    }

    public Object[] getChildren() {
        // Children are built once, and only when the activity reports child ids. Without ids the
        // result stays null rather than an empty array, and the check runs again on each call.
        if (fChildren == null && fBuildActivity.getChildActivityIds().size() > 0) {
            final IBuildActivity[] childActivities = fBuildActivity.getChildActivities();
            fChildren = new Object[childActivities.length];
            for (int i = 0; i < fChildren.length; i++) {
                fChildren[i] = new BuildActivityNode(this, childActivities[i], fBuildResultContext);
            }
        }
        return fChildren;
    }

    public IBuildTreeNode getParentNode() {
        return fParentNode;
    }

    public Image getColumnImage(int columnIndex) {
        Image image = null;
        // Only the label column has an image.
        if (columnIndex == 0) {
            // The image is looked up once and cached, so later changes in activity or build state
            // do not update this node's icon.
            if (fImage == null) {
                // A complete activity gets the COMPLETED icon. An unfinished one gets IN_PROGRESS
                // while the build runs, and INCOMPLETE in any other build state.
                BuildState state = BuildState.COMPLETED;
                if (!fBuildActivity.isComplete()) {
                    if (fBuildResultContext.getBuildResult().getState() == BuildState.IN_PROGRESS) {
                        state = BuildState.IN_PROGRESS;
                    } else {
                        state = BuildState.INCOMPLETE;
                    }
                }
                fImage = BuildCompositeImageRegistry.getBuildActivityImage(state);
            }
            image = fImage;
        }
        return image;
    }

    public String getColumnText(int columnIndex) {
        String columnText = null;
        switch (columnIndex) {
        case 0:
            columnText = fBuildActivity.getLabel();
            break;
        case BuildActivitiesPage.START_TIME_COLUMN_INDEX:
            columnText = TimeFormatHelper.formatStopwatchTime(fBuildActivity.getStartTime());
            break;
        case BuildActivitiesPage.DURATION_COLUMN_INDEX:
            // calculate activity duration
            if (fBuildActivity.isComplete()) {
                columnText = TimeFormatHelper.formatAbbreviatedTime(fBuildActivity.getTimeTaken(), false);
            } else {
                // Example: the build started at 1,000,000 ms and now is 1,090,000 ms, so
                // buildDuration is 90,000. An activity start time of 30,000 then gives 60,000 ms.
                // Each difference is clamped to 0 when the later value is not larger, for instance
                // when the clock is behind the build start.
                if (fBuildResultContext.getBuildResult().getState() == BuildState.IN_PROGRESS) {
                    long currentTime = System.currentTimeMillis();
                    long buildStartTime = fBuildResultContext.getBuildResult().getBuildStartTime();
                    long buildDuration = 0;
                    if (currentTime > buildStartTime) {
                        buildDuration = currentTime - buildStartTime;
                    }

                    long activityStartTime = fBuildActivity.getStartTime();
                    long activityDuration = 0;
                    if (buildDuration > activityStartTime) {
                        activityDuration = buildDuration - activityStartTime;
                    }

                    columnText = TimeFormatHelper.formatAbbreviatedTime(activityDuration, false);
                } else {
                    // An unfinished activity in a build that is not running has no duration to
                    // compute, so a fixed message is shown.
                    columnText = Messages.BuildActivityNode_INCOMPLETE_ACTIVITY_DURATION_MESSAGE;
                }
            }

            break;
        }
        return columnText;
    }

    /**
     * Same calculation as getColumnText, but returned as raw milliseconds for sorting. An
     * unfinished activity in a build that is not running sorts as 0, and column 0 and unknown
     * indexes return null.
     */
    public Long getColumnAsLong(int columnIndex) {
        Long columnValue = null;
        switch (columnIndex) {
        case BuildActivitiesPage.START_TIME_COLUMN_INDEX:
            columnValue = fBuildActivity.getStartTime();
            break;
        case BuildActivitiesPage.DURATION_COLUMN_INDEX:
            if (fBuildActivity.isComplete()) {
                columnValue = fBuildActivity.getTimeTaken();
            } else {
                if (fBuildResultContext.getBuildResult().getState() == BuildState.IN_PROGRESS) {
                    long currentTime = System.currentTimeMillis();
                    long buildStartTime = fBuildResultContext.getBuildResult().getBuildStartTime();
                    long buildDuration = 0;
                    if (currentTime > buildStartTime) {
                        buildDuration = currentTime - buildStartTime;
                    }

                    long activityStartTime = fBuildActivity.getStartTime();
                    long activityDuration = 0;
                    if (buildDuration > activityStartTime) {
                        activityDuration = buildDuration - activityStartTime;
                    }
                    columnValue = activityDuration;
                } else {
                    columnValue = 0L;
                }
            }

            break;
        default:
            columnValue = null;
        }
        return columnValue;
    }

    public String getNodeName() {
        return fBuildActivity.getLabel();
    }

    /**
     * Read by the page's filter to keep only incomplete activities.
     */
    public boolean isActivityComplete() {
        return fBuildActivity.isComplete();
    }
}
