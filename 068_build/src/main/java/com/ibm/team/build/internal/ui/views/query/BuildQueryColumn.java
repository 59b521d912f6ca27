/*
 * Defines the columns of the build query results table. The abstract base creates at most one SWT
 * TableColumn per instance. It sizes the column from stored preferences or a sample string, and
 * wires header clicks to re-sort the view's input. Each nested subclass turns a BuildQueryRow into
 * cell text, tooltip, image and sort keys. Where a subclass has a private helper that returns a
 * long, both getRowText and getComparisonLong call it, so the displayed value and the sort order
 * follow one rule. Sentinels such as Long.MIN_VALUE, Long.MAX_VALUE and -1 stand for "not
 * applicable", "pending" or "unknown". initBuildQueryView must run before createTableColumn,
 * because column creation reads the view directly.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildCompositeImageRegistry;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQueryColumnKind;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.internal.ui.query.IBuildQueryColumnKind;

import java.sql.Timestamp;
import java.text.Collator;
import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Abstraction of a column in the build query results table.
 */
public abstract class BuildQueryColumn {

    /**
     * The label is checked for null in the constructor. The sizing text and description may be
     * null: a null sizing text gives a fixed 20-pixel default width, and a null description makes
     * the header tooltip fall back to the label.
     */
    private final String fColumnLabel;
    private final String fColumnSizingText;
    private final String fColumnDescription;
    /**
     * Set only in the constructor, always to SWT.LEFT, and passed as the style when the
     * TableColumn is built.
     */
    private final int fTextAlign;
    
    /**
     * Set by initBuildQueryView. Both the header-click listener and the control listener
     * registration in createTableColumn use it, so it must be set before the column is created or
     * a NullPointerException follows.
     */
    private BuildQueryView fBuildQueryView;
    /**
     * Stays null until createTableColumn builds the widget. disposeColumn sets it back to null so
     * that a later createTableColumn call can build a fresh one.
     */
    private TableColumn fTableColumn;
    /**
     * Starts as true and is only stored and returned here; this class does not itself add or
     * remove the table column when the flag changes.
     */
    private boolean fIsVisible = true;
        
    /**
     * Fails validation when columnLabel is null, because the label doubles as the header text and
     * as the fallback tooltip.
     */
    public BuildQueryColumn(String columnLabel, String columnSizingText, String columnDescription) {
        ValidationHelper.validateNotNull("columnLabel", columnLabel); //$NON-NLS-1$
        fColumnLabel = columnLabel;
        fColumnSizingText = columnSizingText;
        fColumnDescription = columnDescription;
        fTextAlign = SWT.LEFT;
    }
    
    /**
     * Associate this build query column with a build query view.
     * 
     * @param buildQueryView
     */
    protected void initBuildQueryView(BuildQueryView buildQueryView) {
        // Rejects null, since every header click and the column's control events are routed
        // through this view.
        ValidationHelper.validateNotNull("buildQueryView", buildQueryView); //$NON-NLS-1$
        fBuildQueryView = buildQueryView;
    }
    
    /**
     * Return the kind of column to which this column corresponds.
     * 
     * @return the column kind.
     */
    public abstract IBuildQueryColumnKind getKind();
    
    /**
     * Return the plain text label of this column shown in the column heading.
     * 
     * <p>
     * The text returned by this method is displayed in the table column
     * header if <code>{@link #showColumnLabel()}</code> returns
     * <code>true</code>; it is used as the hover tip for the column header
     * when the column has no description.
     * 
     * @return the plain text label, as defined when this column was created.
     */
    public String getColumnLabel() {
        return fColumnLabel;
    }
    
    /**
     * Return whether or not to show the text label for this column in the table
     * column header.
     * 
     * <p>
     * By default, this method returns <code>true</code>.
     * 
     * @return whether or not to show the text label for this column in the table
     *         column header.
     */
    public boolean showColumnLabel() {
        return true;
    }
    
    /**
     * Return the description of this column, or <code>null</code> if this
     * column does not utilize a description. The description is used as the
     * hover tip for the column header.
     * 
     * @return the plain text description of this column, or <code>null</code>.
     */
    public String getColumnDescription() {
        return fColumnDescription;
    }
    
    /**
     * Return plain text representative of the widest expected text that will be
     * shown for this column. It is used to compute the initial column width
     * when no width is stored in the preferences.
     * 
     * @return text representative of the widest expected text that will be
     *         shown for this column, or null if not automated.
     */
    public String getColumnSizingText() {
        return fColumnSizingText;
    }
    
    /**
     * Builds the column only once; later calls return the existing widget unchanged. The width
     * comes from preferences keyed by the concrete subclass. When no positive width is stored, the
     * sizing text is padded and measured instead. For example, the sizing text "Build 123" is
     * measured as "   Build 123  " in the table's font, and the result's x extent becomes the
     * width.
     */
    protected TableColumn createTableColumn(Table table, BuildQueryDisplayPreferences preferences) {
        if (fTableColumn != null) {
            return fTableColumn;
        }
        
        fTableColumn = new TableColumn(table, fTextAlign);
        // Storing this object as the widget's data lets code holding only the TableColumn find the
        // column object that owns it.
        fTableColumn.setData(this);

        if (showColumnLabel()) {
            fTableColumn.setText(fColumnLabel);
        }

        // For example, the Status column has a description, so that description becomes its header
        // tooltip. A column created with a null description shows its label instead.
        String tooltip = fColumnDescription != null ? fColumnDescription : fColumnLabel;
        fTableColumn.setToolTipText(tooltip);
        fTableColumn.setMoveable(true);

        // The preference is looked up by runtime class, so every instance of the same subclass
        // shares one stored width. A value of zero or less means no width is stored.
        int width = preferences.getBuildQueryColumnWidth(this.getClass());
        if (width <= 0) {
            if (getColumnSizingText() == null) {
                width = 20;
            } else {
                // The width is based on the column sizing text "wide" string
                GC gc = new GC(table);
                String paddedText = "   " + getColumnSizingText() + "  "; //$NON-NLS-1$ //$NON-NLS-2$
                width = gc.textExtent(paddedText).x;
                gc.dispose();
            }
        }

        fTableColumn.setWidth(width);
        // A header click is ignored while the view's run-query action is in progress. Otherwise
        // the click promotes this column's comparator and updates the sort indicator. The view's
        // input is sorted with the updated row comparators before the viewer refreshes; without
        // that order, the refresh would show the old order.
        fTableColumn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Change the property to sort on based on the current sort
                // conditions
                if (!fBuildQueryView.isRunBuildQueryActionInProgress()) {
                    TableViewer viewer = fBuildQueryView.getViewer();
                    if (viewer != null) {
                        // The cast assumes the view always installs a BuildQueryViewerComparator.
                        // Any other comparator type would make this click throw
                        // ClassCastException.
                        BuildQueryViewerComparator viewerComparator = (BuildQueryViewerComparator) viewer.getComparator();
                        viewerComparator.promoteComparatorFor(BuildQueryColumn.this, false);
                        viewerComparator.indicatePrimarySortColumn();
                        fBuildQueryView.getInput().sort(viewerComparator.getRowComparators());
                        viewer.refresh();
                    }
                }
            }
        });
        // The view's shared column listener receives this column's SWT move and resize events.
        fTableColumn.addControlListener(fBuildQueryView.getColumnListener());
        
        return fTableColumn;
    }
    
    /**
     * Disposes the widget and clears the reference. A second call does nothing, and
     * createTableColumn can then build a new column.
     */
    protected void disposeColumn() {
        if (fTableColumn != null) {
            fTableColumn.dispose();
            fTableColumn = null;
        }
    }
    
    protected TableColumn getTableColumn() {
        return fTableColumn;
    }

    /**
     * Returns the flag maintained through setVisible, which is true unless it has been set to
     * false.
     */
    protected boolean isVisible() {
        return fIsVisible;
    }

    protected void setVisible(boolean isVisible) {
        fIsVisible = isVisible;
    }
    
    /**
     * Return the string to show for this column in the given row.
     * 
     * @return a string, possibly <code>null</code>.
     */
    public String getRowText(BuildQueryRow row) {
        // Default for columns that show only an image or only a tooltip. getComparisonString then
        // falls back to the tooltip text.
        return null;
    }

    /**
     * Returns whether the full cell bounds are used for tooltips.
     * 
     * <p>By default, this method returns <code>true</code>.
     * 
     * @return <code>true</code> to use the full cell bounds for tooltips.
     */
    public boolean useFullBoundsForTooltip() {
        return true;
    }
    
    /**
     * Return the tooltip to show for this column in the given row.
     * 
     * @return a string, possibly <code>null</code>.
     */
    public String getRowTooltipText(BuildQueryRow row) {
        // An empty cell text becomes a null tooltip, so an empty cell shows no tip. For example, a
        // row whose text is "" gets null here, while "abc" is returned as is.
        String rowText = getRowText(row);
        if ("".equals(rowText)) { //$NON-NLS-1$
            rowText = null;
        }
        return rowText;
    }
    
    /**
     * Return the image to show for this column in the given row.
     * 
     * @return an image, possibly <code>null</code>.
     */
    public Image getRowImage(BuildQueryRow row) {
        return null;
    }
    
    /**
     * Return the numeric value to use to for this column in the given row when
     * sorting by a numerical order.
     * 
     * @return a long, <code>0</code> by default.
     */
    public long getComparisonLong(BuildQueryRow row) {
        // With every row returning 0, a numeric sort leaves all rows equal; subclasses with time
        // or progress values override this.
        return 0;
    }
    
    /**
     * Return the string value to use to for this column in the given row when
     * sorting by an alphanumeric order. This method returns the value of
     * <code>getRowText</code> if it is not <code>null</code>; otherwise it
     * returns the value or <code>getRowTooltipText</code> if it is not
     * <code>null</code>; otherwise an empty string.
     * 
     * @return a string, never <code>null</code>.
     */
    public final String getComparisonString(BuildQueryRow row) {
        // Final so that every column follows the same fallback chain. For example, Status returns
        // null cell text, so a failed build sorts by its Failures tooltip message. An INCOMPLETE
        // build has a null tooltip there, so it sorts by "".
        String rowText = getRowText(row);
        if (rowText != null) {
            return rowText;
        }
        String rowTooltipText = getRowTooltipText(row);
        if (rowTooltipText != null) {
            return rowTooltipText;
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Represents the Build Definition column of the build query. 
     */
    protected static class BuildDefinition extends BuildQueryColumn {
        public BuildDefinition() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_BuildDefinition,
                  BuildUIQueryMessages.BuildQueryColumn_Column_BuildDefinition_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_BuildDefinition_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.BuildDefinition;
        }
    
        /**
         * For a personal build, the definition id and the requestor name are bound into the
         * personal-build message. Otherwise the bare id is shown. A row without a definition shows
         * the Missing message, and its build result is not consulted at all.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            String text = null;
            IBuildDefinition buildDefinition = row.getBuildDefinition();
            if (buildDefinition != null) {
                if (row.getBuildResult().isPersonalBuild()) {
                    text = NLS.bind(BuildUIQueryMessages.BuildQueryColumn_DEFINITION_PERSONAL_BUILD,
                            buildDefinition.getId(), 
                            row.getBuildRequestorName());
                } else {
                    text = buildDefinition.getId();
                }
            } else {
                text = BuildUIQueryMessages.BuildQueryColumn_Column_BuildDefinition_Missing;
            }
    
            return text;
        }
    }
    
    /**
     * Represents the Requestor column of the build query. 
     */
    protected static class Requestor extends BuildQueryColumn {
        public Requestor() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_Requestor,
                  BuildUIQueryMessages.BuildQueryColumn_Column_Requestor_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_Requestor_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.Requestor;
        }
    
        @Override
        public String getRowText(BuildQueryRow row) {
            // If the requestor name is null, the tooltip is also null and the row sorts by an
            // empty string.
            return row.getBuildRequestorName();
        }
    }
    
    /**
     * Represents the Status column of the build query. 
     */
    protected static class Status extends BuildQueryColumn {
        /**
         * With no sizing text, this column gets the 20-pixel default width when no width is
         * stored.
         */
        public Status() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_Status,
                  null,
                  BuildUIQueryMessages.BuildQueryColumn_Column_Status_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.Status;
        }
        
        /**
         * The header shows no text; the column description still appears as its tooltip.
         */
        @Override
        public boolean showColumnLabel() {
            return false;
        }
    
        /**
         * INCOMPLETE and CANCELED builds get no tooltip and therefore sort by "". Other states are
         * classified by status, and any status that is not ERROR, WARNING or OK also falls through
         * to the Success message. Unlike getRowImage, NOT_STARTED and IN_PROGRESS builds are not
         * excluded here.
         */
        @Override
        public String getRowTooltipText(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            if (buildResult.getState() == BuildState.INCOMPLETE) {
                return null;
            } else if (buildResult.getState() == BuildState.CANCELED) {
                return null;
            } else if (buildResult.getStatus() == BuildStatus.ERROR) {
                return BuildUIQueryMessages.BuildQueryColumn_Status_Failures;
            } else if (buildResult.getStatus() == BuildStatus.WARNING) {
                return BuildUIQueryMessages.BuildQueryColumn_Status_Warnings;
            } else if (buildResult.getStatus() == BuildStatus.OK) {
                return BuildUIQueryMessages.BuildQueryColumn_Status_Success;
            }
    
            return BuildUIQueryMessages.BuildQueryColumn_Status_Success;
        }
    
        /**
         * INCOMPLETE, CANCELED and NOT_STARTED builds show no image. ERROR and WARNING use the
         * workbench's shared task icons, even for a build still in progress. An in-progress build
         * with any other status shows nothing, and every remaining case uses the completed-builds
         * icon.
         */
        @Override
        public Image getRowImage(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            if (buildResult.getState() == BuildState.INCOMPLETE) {
                return null;
            } else if (buildResult.getState() == BuildState.CANCELED) {
                return null;
            } else if (buildResult.getState() == BuildState.NOT_STARTED) {
                return null;
            }
            
            // The shared images come from the workbench registry, so they are not created or
            // disposed by this column.
            ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
            if (buildResult.getStatus() == BuildStatus.ERROR) {
                return sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
            } else if (buildResult.getStatus() == BuildStatus.WARNING) {
                return sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
            } else if(buildResult.getState() == BuildState.IN_PROGRESS){
                return null;
            } else {
                return BuildUIPlugin.getImage("icons/obj16/completedblds_obj.gif"); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Represents the State column of the build query. 
     */
    protected static class State extends BuildQueryColumn {
        public State() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_State,
                  null,
                  BuildUIQueryMessages.BuildQueryColumn_Column_State_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.State;
        }
        
        /**
         * As with Status, the header shows no text and relies on the description tooltip.
         */
        @Override
        public boolean showColumnLabel() {
            return false;
        }
    
        /**
         * Maps each of the five states to its message and returns null for any other state.
         * Because getRowText is not overridden, these tooltips are also the strings this column
         * sorts by.
         */
        @Override
        public String getRowTooltipText(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            if (buildResult.getState() == BuildState.COMPLETED) {
                return BuildUIQueryMessages.BuildQueryColumn_State_Completed;
            } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                return BuildUIQueryMessages.BuildQueryColumn_State_InProgress;
            } else if (buildResult.getState() == BuildState.INCOMPLETE) {
                return BuildUIQueryMessages.BuildQueryColumn_State_Abandoned;
            } else if (buildResult.getState() == BuildState.NOT_STARTED) {
                return BuildUIQueryMessages.BuildQueryColumn_State_Pending;
            } else if (buildResult.getState() == BuildState.CANCELED) {
                return BuildUIQueryMessages.BuildQueryColumn_State_Canceled;
            }
    
            return null;
        }
    
        /**
         * Picks one icon per state. An unrecognised state leaves the image null. For personal
         * builds, the chosen image, null or not, is then passed to the composite registry, which
         * returns the personal-build variant.
         */
        @Override
        public Image getRowImage(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
                Image image = null;
                if (buildResult.getState() == BuildState.COMPLETED) {
                    image = BuildUIPlugin.getImage("icons/obj16/bld_rslt.gif"); //$NON-NLS-1$
                } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                    image = BuildUIPlugin.getImage("icons/obj16/rung_bld.gif"); //$NON-NLS-1$
                } else if (buildResult.getState() == BuildState.INCOMPLETE) {
                    image = BuildUIPlugin.getImage("icons/obj16/bldrsltabandoned_obj.gif"); //$NON-NLS-1$
                } else if (buildResult.getState() == BuildState.CANCELED) {
                    image = BuildUIPlugin.getImage("icons/obj16/build_result_obj.gif"); //$NON-NLS-1$
                } else if (buildResult.getState() == BuildState.NOT_STARTED) {
                    image = BuildUIPlugin.getImage("icons/obj16/pendingblds_obj.gif"); //$NON-NLS-1$
                }

                if (buildResult.isPersonalBuild()) {
                    image = BuildCompositeImageRegistry.getPersonalBuildImage(image);
                }
            return image;
        }
    }
    
    /**
     * Represents the Completed At column of the build query. 
     */
    protected static class CompletionTime extends BuildQueryColumn {
        public CompletionTime() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_CompletionTime,
                  BuildUIQueryMessages.BuildQueryColumn_Column_CompletionTime_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_CompletionTime_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.CompletionTime;
        }
    
        /**
         * Sorts by the same value the cell shows. NOT_STARTED rows return Long.MAX_VALUE and sort
         * after every real time. Rows with no known time return -1 and sort before them in
         * ascending order.
         */
        @Override
        public long getComparisonLong(BuildQueryRow row) {
            return getCompletionTime(row);
        }
        
        /**
         * Only COMPLETED and IN_PROGRESS builds get a time; every other state keeps the
         * not-applicable text. For example, a build started at 10:00 with a 30-minute average is
         * estimated at 10:30. With a reference time of 10:20, the cell shows the estimate message
         * bound to the 10-minute difference; with 10:40, it shows the overdue message instead.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            String completedString = BuildUIQueryMessages.BuildQueryColumn_cell_value_not_applicable;
            IBuildResult buildResult = row.getBuildResult();
            // For in-progress builds this is an estimate; -1 means the time is unknown.
            long completionTime = getCompletionTime(row);
    
            Timestamp completionTimestamp = new Timestamp(completionTime);
            // A completed build with no usable start time or duration (-1) shows the unknown
            // message rather than a date.
            if (buildResult.getState() == BuildState.COMPLETED) {
                if (completionTime == -1) {
                    completedString = BuildUIQueryMessages.BuildQueryColumn_CompletionTime_unknown;
                } else {
                    completedString = TimeFormatHelper.getDateString(completionTime);
                }
            } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                // For in-progress builds, -1 means there is no start time or no average data to
                // estimate from.
                if (completionTime == -1) {
                    completedString = BuildUIQueryMessages.BuildQueryColumn_CompletionTime_noEstimate;
                } else if (completionTime > row.getReferenceTime().getTime()) {
                    String timeDif = TimeFormatHelper.getReadableTimeDif(completionTimestamp, row.getReferenceTime().getTime());
                    completedString = NLS.bind(BuildUIQueryMessages.BuildQueryColumn_CompletionTime_estimate, timeDif);
                } else {
                    String timeDif = TimeFormatHelper.getReadableTimeDif(completionTimestamp, row.getReferenceTime().getTime());
                    completedString = NLS.bind(BuildUIQueryMessages.BuildQueryColumn_CompletionTime_overdue, timeDif);
                }
    
            }
    
            return completedString;
        }
        
        /**
         * For a completed build, the result is start time plus time taken. For example, a start of
         * 1,000,000 ms with 60,000 ms taken gives 1,060,000. A start time of zero or less, or a
         * negative duration, yields -1. In-progress builds use start plus average duration,
         * NOT_STARTED yields Long.MAX_VALUE, and any other state yields -1.
         */
        private long getCompletionTime(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            if (buildResult.getState() == BuildState.COMPLETED) {
                long buildStartTime = buildResult.getBuildStartTime();
                if (buildStartTime <= 0) {
                    return -1;
                }
                long buildTimeTaken = buildResult.getBuildTimeTaken();
                if(buildTimeTaken < 0)
                    return -1;
                return buildStartTime + buildTimeTaken;
            } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                long buildStartTime = buildResult.getBuildStartTime();
                if (buildStartTime <= 0) {
                    return -1;
                }
                // Without average data there is no basis for an estimate, so this returns -1.
                if (row.getBuildAverageData() == null) {
                    return -1;
                }
                long averageBuildTimeTaken = row.getBuildAverageData().getAverageBuildTimeTaken();
                return buildStartTime + averageBuildTimeTaken;
            } else if (buildResult.getState() == BuildState.NOT_STARTED) {
                return Long.MAX_VALUE;
            }
            return -1;
        }
    }
    
    /**
     * Represents the Estimated Completion Time column of the build query. 
     */
    protected static class EstimatedCompletionTime extends BuildQueryColumn {
        public EstimatedCompletionTime() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_EstimatedCompletionTime,
                  BuildUIQueryMessages.BuildQueryColumn_Column_EstimatedCompletionTime_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_EstimatedCompletionTime_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.EstimatedCompletionTime;
        }
    
        /**
         * Long.MIN_VALUE marks states that are neither pending nor running, and Long.MAX_VALUE
         * marks pending builds; both show the not-applicable text. -1 shows the no-estimate
         * message. A future estimate shows the bare time difference, while a past one is wrapped
         * in the overdue message.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            String estimatedCompletionString = BuildUIQueryMessages.BuildQueryColumn_cell_value_not_applicable;
            long estimatedCompletionTime = getEstimatedCompletionTime(row);
            Timestamp estimatedCompletionTimestamp = new Timestamp(estimatedCompletionTime);
            if (estimatedCompletionTime == Long.MIN_VALUE || estimatedCompletionTime == Long.MAX_VALUE) {
                return estimatedCompletionString;
            }
            
            if (estimatedCompletionTime == -1) {
                estimatedCompletionString = BuildUIQueryMessages.BuildQueryColumn_CompletionTime_noEstimate;
            } else if (estimatedCompletionTime > row.getReferenceTime().getTime()) {
                String timeDif = TimeFormatHelper.getReadableTimeDif(estimatedCompletionTimestamp, row.getReferenceTime()
                        .getTime());
                estimatedCompletionString = timeDif;
            } else {
                String timeDif = TimeFormatHelper.getReadableTimeDif(estimatedCompletionTimestamp, row.getReferenceTime()
                        .getTime());
                estimatedCompletionString = NLS.bind(BuildUIQueryMessages.BuildQueryColumn_CompletionTime_overdue, timeDif);
            }
            return estimatedCompletionString;
        }
    
        /**
         * In ascending order, finished rows (Long.MIN_VALUE) come first, then in-progress rows
         * without an estimate (-1), then real estimates, and pending rows (Long.MAX_VALUE) come
         * last.
         */
        @Override
        public long getComparisonLong(BuildQueryRow row) {
            return getEstimatedCompletionTime(row);
        }
        
        /**
         * Pending builds are checked first so they get Long.MAX_VALUE rather than the default. For
         * example, a running build started at 1,000,000 ms with a 120,000 ms average is estimated
         * at 1,120,000.
         */
        private long getEstimatedCompletionTime(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
        	
            if (buildResult.getState() == BuildState.NOT_STARTED) {
                return Long.MAX_VALUE;
            }
            
        	// Stays the result for COMPLETED, INCOMPLETE, CANCELED and any other non-running
        	// state.
        	long estimatedCompletionTime = Long.MIN_VALUE;
        	
            if (buildResult.getState() == BuildState.IN_PROGRESS) {
                // Estimated completion time = start time + average build time.
                long buildStartTime = buildResult.getBuildStartTime();
                // If the build hasn't started, we can't determine when it will complete. So return -1.
                if (buildStartTime <= 0) {
                    return -1;
                }
                // If we don't have any average build data, we don't have any basis to base an estimate on. So return -1
                if (row.getBuildAverageData() == null) {
                    return -1;
                }
                long averageBuildTimeTaken = row.getBuildAverageData().getAverageBuildTimeTaken();
                estimatedCompletionTime = buildStartTime + averageBuildTimeTaken;
            }
            return estimatedCompletionTime;
        }
    }
    
    /**
     * Represents the Build Engine ID column of the build query. 
     */
    protected static class BuildEngineId extends BuildQueryColumn {
        public BuildEngineId() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_BuildEngineId,
                  BuildUIQueryMessages.BuildQueryColumn_Column_BuildEngineId_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_BuildEngineId_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.BuildEngineId;
        }
    
        /**
         * Only the three states that reached an engine show an engine id; a null id there shows
         * the not-available message. NOT_STARTED, CANCELED and any other state show the
         * not-applicable text.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            switch (buildResult.getState()) {
            case IN_PROGRESS:
            case INCOMPLETE:
            case COMPLETED:
                String buildEngineId = row.getBuildEngineId();
                return (buildEngineId == null)
                        ? BuildUIQueryMessages.BuildQueryColumn_Column_BuildEngineId_Not_Available
                        : buildEngineId;
            default:
                return BuildUIQueryMessages.BuildQueryColumn_cell_value_not_applicable;
            }
        }
    }
    
    /**
     * Represents the Time Taken column of the build query. 
     */
    protected static class TimeTaken extends BuildQueryColumn {
        public TimeTaken() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_TimeTaken,
                  BuildUIQueryMessages.BuildQueryColumn_Column_TimeTaken_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_TimeTaken_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.TimeTaken;
        }
    
        /**
         * Long.MIN_VALUE marks states with no duration. A negative duration is shown as zero, but
         * only in the cell: getComparisonLong still sorts by the raw negative value. For example,
         * an in-progress build whose start time is later than the reference time has a negative
         * elapsed time and displays as zero.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            String timeTakenString = BuildUIQueryMessages.BuildQueryColumn_cell_value_not_applicable;
            long timeTaken = getTimeTaken(row);
            if (timeTaken == Long.MIN_VALUE) {
                return timeTakenString;
            }
            if (timeTaken < 0) {
                timeTaken = 0;
            }
            // The duration is in milliseconds, as produced by getTimeTaken.
            timeTakenString = TimeFormatHelper.formatTime(timeTaken);
    
            return timeTakenString;
        }
        
        @Override
        public long getComparisonLong(BuildQueryRow row) {
            return getTimeTaken(row);
        }
        
        /**
         * Completed and incomplete builds report their stored duration. A running build reports
         * elapsed time against the reference time; for example, a reference of 10:15 and a start
         * of 10:00 give 900,000 ms. NOT_STARTED, CANCELED and any other state return
         * Long.MIN_VALUE.
         */
        private long getTimeTaken(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            long now = row.getReferenceTime().getTime();
            if (buildResult.getState() == BuildState.NOT_STARTED) {
                return Long.MIN_VALUE;
            } else if (buildResult.getState() == BuildState.COMPLETED) {
                return buildResult.getBuildTimeTaken();
            } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                return now - buildResult.getBuildStartTime();
            } else if (buildResult.getState() == BuildState.INCOMPLETE) {
                return buildResult.getBuildTimeTaken();
            }
            return Long.MIN_VALUE;
        }
    }
    
    /**
     * Represents the Progress column of the build query. 
     */
    protected static class Progress extends BuildQueryColumn {
        public Progress() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_Progress,
                  BuildUIQueryMessages.BuildQueryColumn_Column_Progress_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_Progress_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.Progress;
        }
    
        /**
         * Both sentinels from getProgress replace the percentage with a state message:
         * Long.MAX_VALUE for completed builds, Long.MIN_VALUE for the rest. A running build with
         * -1 shows its current activity or the no-progress message. Otherwise it shows the
         * percentage, together with the activity label when there is one, for example 40 together
         * with that label.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            String progressString = BuildUIQueryMessages.BuildQueryColumn_cell_value_not_applicable;
            IBuildResult buildResult = row.getBuildResult();
            long percentComplete = getProgress(row);
            if (percentComplete == Long.MIN_VALUE || percentComplete == Long.MAX_VALUE) {
                if (buildResult.getState() == BuildState.COMPLETED) {
                    progressString = BuildUIQueryMessages.BuildQueryColumn_State_Completed;
                } else if (buildResult.getState() == BuildState.INCOMPLETE) {
                    progressString = BuildUIQueryMessages.BuildQueryColumn_State_Abandoned;
                } else if (buildResult.getState() == BuildState.NOT_STARTED) {
                    progressString = BuildUIQueryMessages.BuildQueryColumn_State_Pending;
                } else if (buildResult.getState() == BuildState.CANCELED) {
                    progressString = BuildUIQueryMessages.BuildQueryColumn_State_Canceled;
                }
                return progressString;
            }
    
            // A null activity text is turned into an empty string so the length checks below can
            // decide which message to use.
            String currentActivityLabel = BuildActivityHelper.getCurrentActivityText(row.getBuildResultRecord().getCurrentBuildActivities());
            if(currentActivityLabel == null)
	            currentActivityLabel = ""; //$NON-NLS-1$
            if (percentComplete == -1) {
                if (currentActivityLabel.length() == 0)
                    progressString = BuildUIQueryMessages.BuildQueryColumn_Progress_noProgress;
                else
                    progressString = currentActivityLabel;
            } else {
                if (currentActivityLabel.length() == 0) {
                    progressString = NLS.bind(BuildUIQueryMessages.BuildQueryColumn_Progress_percentProgress,
                            Long.valueOf(percentComplete));
                } else {
                    progressString =  NLS.bind(BuildUIQueryMessages.BuildQueryColumn_Progress_percentProgress_currentActivityLabel,
                            Long.valueOf(percentComplete), currentActivityLabel);
                }
            }
            return progressString;
        }
        
        @Override
        public long getComparisonLong(BuildQueryRow row) {
            return getProgress(row);
        }
        
        /**
         * Completed builds get Long.MAX_VALUE, so in ascending order they sort after every running
         * build's percentage. Non-running builds get Long.MIN_VALUE and sort first. Running builds
         * use the record's percent complete as is, which the text code treats as unknown when it
         * is -1.
         */
        private long getProgress(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            long percent = Long.MIN_VALUE;
            if (buildResult.getState() == BuildState.COMPLETED) {
                percent = Long.MAX_VALUE;
            } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                percent = row.getBuildResultRecord().getPercentComplete();
            }
            return percent;
        }
    }
    
    /**
     * The tags column uses its own label as sizing text. Its cell joins the sorted tags with a
     * message-defined separator, while the tooltip puts each tag on its own line.
     */
    protected static class Tags extends BuildQueryColumn {
        /**
         * Read once when the class loads, so every tooltip uses the platform's line separator.
         */
        private static final String fLineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
        
        public Tags() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_Tags,
                    BuildUIQueryMessages.BuildQueryColumn_Column_Tags,
                    BuildUIQueryMessages.BuildQueryColumn_Column_Tags_Description);
        }

        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.Tags;
        }

        @Override
        public String getRowText(BuildQueryRow row) {
            return getText(row, BuildUIQueryMessages.BuildQueryColumn_Tags_textSeparator);
        }

        @Override
        public String getRowTooltipText(BuildQueryRow row) {
            return getText(row, fLineSeparator);
        }
        
        /**
         * The tags are sorted in place with the default-locale Collator before they are joined.
         * For example, tags {"beta", "alpha"} become "alpha", the separator, then "beta". With no
         * tags the result is null, so both the cell and the tooltip are blank and the row sorts by
         * an empty string.
         */
        private String getText(BuildQueryRow row, String separator) {
            String[] tags = row.getBuildResult().getParsedTags();

            Arrays.sort(tags, Collator.getInstance());

            if (tags.length == 0) {
                return null;
            }
            
            // The first-flag puts a separator only between tags, never before the first.
            boolean first = true;
            StringBuffer sb = new StringBuffer();
            for (String tag : tags) {
                if (first) {
                    first = false;
                } else {
                    sb.append(separator);
                }
                sb.append(tag);
            }
            return sb.toString();
        }
    }
    
    /**
     * Represents the Time in Queue column of the build query. 
     */
    protected static class TimeInQueue extends BuildQueryColumn {
        public TimeInQueue() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_TimeInQueue,
                  BuildUIQueryMessages.BuildQueryColumn_Column_TimeInQueue_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_TimeInQueue_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.TimeInQueue;
        }
    
        /**
         * Every negative value shows the not-applicable text. That covers the -1 sentinel and any
         * start time earlier than the request time; the sort still uses the raw value.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            String timeInQueueString = BuildUIQueryMessages.BuildQueryColumn_cell_value_not_applicable;
            long timeInQueue = getTimeInQueue(row);
            if (timeInQueue < 0) {
                return timeInQueueString;
            } else {
                return TimeFormatHelper.formatTime(timeInQueue);
            }
        }
        
        @Override
        public long getComparisonLong(BuildQueryRow row) {
            return getTimeInQueue(row);
        }
        
        /**
         * Without a request creation time there is nothing to measure from, so this returns -1. A
         * pending build has waited from request creation until the reference time. Completed,
         * running and incomplete builds waited from request creation to start; for example,
         * created at 9:00 and started at 9:05 gives 300,000 ms. CANCELED and any other state yield
         * -1.
         */
        private long getTimeInQueue(BuildQueryRow row) {
            Timestamp now = row.getReferenceTime();
            Timestamp requestCreatedTime = row.getRequestCreatedTime();
            if (requestCreatedTime == null) {
                return -1;
            }

            IBuildResult buildResult = row.getBuildResult();
            if (buildResult.getState() == BuildState.NOT_STARTED) {
                return now.getTime() - requestCreatedTime.getTime();
            } else if (buildResult.getState() == BuildState.COMPLETED) {
                return buildResult.getBuildStartTime() - requestCreatedTime.getTime();
            } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                return buildResult.getBuildStartTime() - requestCreatedTime.getTime();
            } else if (buildResult.getState() == BuildState.INCOMPLETE) {
                return buildResult.getBuildStartTime() - requestCreatedTime.getTime();
            }
            return -1;
        }
    }
    
    /**
     * Represents the Start Time column of the build query. 
     */
    protected static class StartTime extends BuildQueryColumn {
        public StartTime() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_StartTime,
                  BuildUIQueryMessages.BuildQueryColumn_Column_StartTime_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_StartTime_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.StartTime;
        }
    
        /**
         * Both sentinels show the not-applicable text; any other value is formatted as a date.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
            String startTimeString = BuildUIQueryMessages.BuildQueryColumn_cell_value_not_applicable;
            long startTime = getStartTime(row);
            if (startTime == Long.MIN_VALUE || startTime == Long.MAX_VALUE) {
                return startTimeString;
            }
            startTimeString = TimeFormatHelper.getDateString(startTime);
            return startTimeString;
        }
        
        @Override
        public long getComparisonLong(BuildQueryRow row) {
            return getStartTime(row);
        }

        /**
         * Pending builds get Long.MAX_VALUE, so they sort after every real start time in ascending
         * order. CANCELED and any other state keep Long.MIN_VALUE and sort first. The three states
         * that ran report their stored start time.
         */
        private long getStartTime(BuildQueryRow row) {
            IBuildResult buildResult = row.getBuildResult();
            long time = Long.MIN_VALUE;
            if (buildResult.getState() == BuildState.NOT_STARTED) {
                time = Long.MAX_VALUE;
            } else if (buildResult.getState() == BuildState.COMPLETED) {
                time = buildResult.getBuildStartTime();
            } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
                time = buildResult.getBuildStartTime();
            } else if (buildResult.getState() == BuildState.INCOMPLETE) {
                time = buildResult.getBuildStartTime();
            }
            return time;
        }
    }

    /**
     * Represents the Label column of the build query. 
     */
    protected static class Label extends BuildQueryColumn {
        public Label() {
            super(BuildUIQueryMessages.BuildQueryColumn_Column_Label,
                  BuildUIQueryMessages.BuildQueryColumn_Column_Label_SizingText,
                  BuildUIQueryMessages.BuildQueryColumn_Column_Label_Description);
        }
    
        @Override
        public BuildQueryColumnKind getKind() {
            return BuildQueryColumnKind.Label;
        }
    
        /**
         * A null label leaves both the cell and the tooltip empty, and the row sorts by an empty
         * string.
         */
        @Override
        public String getRowText(BuildQueryRow row) {
                IBuildResult buildResult = row.getBuildResult();
                return buildResult.getLabel();
        }
    }
    
}
