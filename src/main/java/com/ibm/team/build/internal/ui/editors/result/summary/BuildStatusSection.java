package com.ibm.team.build.internal.ui.editors.result.summary;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.PersonalBuildTransparentCompositeImageDescriptor;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorMessages;
import com.ibm.team.build.internal.ui.helper.BuildResultTimeHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.jface.ColorUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Section used in build result editor to show the build result status over
 * several builds.
 */
public class BuildStatusSection {
    /**
     * The resource manager for local colors relevant to build status
     */
    private LocalResourceManager fResourceManager;

    /**
     * Holder of the build result and related information.
     */
    protected IBuildResultRecord fBuildResultRecord;

    /**
     * An array of status trends (builds following and preceding the current
     * one) used for the Trend bar. Might be <code>null</code> if no trend
     * information should be shown.
     */
    protected IBuildResultStatusTrend[] fBuildResultStatusTrends;

    /**
     * The WorkbenchPage's part is currently shown in.
     */
    protected IWorkbenchPage fWorkbenchPage;

    /**
     * The foreground color.
     */
    private Color fSectionForeground;

    /**
     * The section background color.
     */
    private Color fSectionBackground;

    /**
     * The active trend type: <code>0</code> for all builds, <code>1</code> to
     * exclude personal builds.
     */
    private int fBuildStatusTrendType;

    /**
     * The main section content container.
     */
    private Composite fSectionContent;

    /**
     * The status trend bar container being displayed in the lower part of the
     * Build Status Section.
     */
    private Composite fStatusTrendComposite;

    /**
     * The FormToolkit that should be used when creating SWT widgets.
     */
    private FormToolkit fFormToolkit;

    /**
     * Constructor.
     * 
     * @param buildResultRecord
     *            the build result record
     * @param buildResultStatusTrends
     *            the status trends of surrounding builds (trend bar)
     * @param workbenchPage
     *            the WorkbenchPage the parent part is shown in
     * @param trendType
     *            the active trend type to be displayed, see
     *            {@link #setBuildStatusTrendType(int)}
     */
    public BuildStatusSection(IBuildResultRecord buildResultRecord, IBuildResultStatusTrend[] buildResultStatusTrends, IWorkbenchPage workbenchPage, int trendType) {

        // The trends array may be null, in which case no trend bar is built. trendType is 0 for
        // all builds or 1 to hide personal builds.
        fBuildResultRecord = buildResultRecord;
        fBuildResultStatusTrends = buildResultStatusTrends;
        fWorkbenchPage = workbenchPage;
        fBuildStatusTrendType = trendType;
    }

    /**
     * Create the Section's UI content.
     * 
     * @param parent
     *            The parent container.
     * @param toolkit
     *            the form toolkit to use when creating SWT widgets.
     * 
     * @return The content area of the Section
     */
    public Composite createContent(final Composite parent, FormToolkit toolkit) {
        // Colors obtained through this manager are released when the parent is disposed, so the
        // getColor results below are never disposed one by one.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        // create the top level content layout manager
        final Composite content = toolkit.createComposite(parent);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        content.setLayoutData(gd);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        content.setLayout(layout);

        // fSectionBackground must be set before any createTitleLabel or createStatusTrend call,
        // since both read it.
        fSectionBackground = getBackgroundColor(getBuildResult());
        final Color sectionBorder = getBorderColor(getBuildResult());
        content.setBackground(fSectionBackground);

        // create status header container
        Composite headerComposite = toolkit.createComposite(content);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        headerComposite.setLayoutData(gd);
        // Three columns hold the icon, the header text and an optional progress percentage.
        // Whenever no percentage is shown, the header spans the last two columns so the row stays
        // filled.
        layout = new GridLayout(3, false);
        headerComposite.setLayout(layout);
        headerComposite.setBackground(fSectionBackground);

        // create status header
        Image headerImage = getStatusImage(getBuildResult());
        Label imageLabel = new Label(headerComposite, SWT.NONE);
        imageLabel.setBackground(fSectionBackground);
        imageLabel.setImage(headerImage);
        fSectionForeground = getStatusHeaderForeground(getBuildResult());
        Text header = BuildUIHelper.createNonEditableText(toolkit, headerComposite, getStatusHeaderText(getBuildResult()), SWT.SINGLE);
        header.setForeground(fSectionForeground);
        header.setBackground(fSectionBackground);
        header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        // create the progress percentage (left aligned) only if we have a
        // value
        if (getBuildResult().getState() == BuildState.IN_PROGRESS) {
            String progressPercent = BuildResultTimeHelper.getProgressPercentString(getBuildResult(), fBuildResultRecord);
            // An empty string means no percentage is available.
            if (!progressPercent.equals("")) {
                createTitleLabel(headerComposite, toolkit, progressPercent);
            } else {
                GridData headerLayout = new GridData();
                headerLayout.horizontalSpan = 2;
                header.setLayoutData(headerLayout);
            }
        } else {
            GridData headerLayout = new GridData();
            headerLayout.horizontalSpan = 2;
            header.setLayoutData(headerLayout);
        }

        // create detail container
        Composite infoComposite = toolkit.createComposite(content);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        infoComposite.setLayoutData(gd);
        // Rows are title/value pairs. Every createTitleLabel call must be followed by exactly one
        // value widget, or every later row shifts by a column.
        layout = new GridLayout(2, false);
        infoComposite.setLayout(layout);
        infoComposite.setBackground(fSectionBackground);

        // create activity
        if (getBuildResult().getState() == BuildState.IN_PROGRESS) {
            String activityText = BuildActivityHelper.getCurrentActivityText(fBuildResultRecord.getCurrentBuildActivities());
            // A null or empty activity text drops the whole activity row.
            if (activityText != null && !activityText.equals("")) {
                createTitleLabel(infoComposite, toolkit, BuildResultEditorMessages.StatusSection_ACTIVITY_MESSAGE);
                Text activityValue = BuildUIHelper.createNonEditableText(toolkit, infoComposite, activityText, SWT.WRAP);
                activityValue.setBackground(fSectionBackground);
                // set a width hint so that long activity texts wrap
                GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).grab(true, false).applyTo(activityValue);
            }

            String estimatedCompletionTime = BuildResultTimeHelper.getEstimatedCompletionTimeString(getBuildResult(), fBuildResultRecord);
            // An empty estimate drops the row. The last-update row below is always shown for
            // in-progress builds.
            if (!estimatedCompletionTime.equals("")) {
                createTitleLabel(infoComposite, toolkit, BuildResultEditorMessages.StatusSection_ESTIMATED_COMPLETION);
                Text etaValue = BuildUIHelper.createNonEditableText(toolkit, infoComposite, estimatedCompletionTime, SWT.SINGLE);
                etaValue.setBackground(fSectionBackground);
            }

            createTitleLabel(infoComposite, toolkit, BuildResultEditorMessages.StatusSection_LAST_UPDATE);
            Text lastUpdate = BuildUIHelper.createNonEditableText(toolkit, infoComposite, BuildResultTimeHelper.getLastUpdateTimeString(fBuildResultRecord), SWT.NONE);
            lastUpdate.setBackground(fSectionBackground);
        }

        // create the duration
        createTitleLabel(infoComposite, toolkit, BuildResultEditorMessages.StatusSection_DURATION);
        Text duration = BuildUIHelper.createNonEditableText(toolkit, infoComposite, BuildResultTimeHelper.getDurationString(getBuildResult()), SWT.SINGLE);
        duration.setBackground(fSectionBackground);

        // create start time
        createTitleLabel(infoComposite, toolkit, BuildResultEditorMessages.StatusSection_STARTED_AT);
        Text startTime = BuildUIHelper.createNonEditableText(toolkit, infoComposite, BuildResultTimeHelper.getStartTimeString(getBuildResult()), SWT.SINGLE);
        startTime.setBackground(fSectionBackground);

        // create completion or abandon
        if (getBuildResult().getState() != BuildState.IN_PROGRESS) {
            if (getBuildResult().getState() == BuildState.INCOMPLETE) {
                // This fallback name is shown when the record carries no abandoner.
                String abandoner = BuildResultEditorMessages.StatusSection_UNKNOWN_ABANDONER;
                IContributor abandonerContributor = fBuildResultRecord.getAbandoner();
                if (abandonerContributor != null) {
                    abandoner = abandonerContributor.getName();
                }
                createTitleLabel(infoComposite, toolkit, BuildResultEditorMessages.StatusSection_ABANDONED_BY);
                Text abandoned = BuildUIHelper.createNonEditableText(toolkit, infoComposite, NLS.bind(BuildResultEditorMessages.StatusSection_ABANDONED_AT, abandoner, BuildResultTimeHelper.getCompletedTime(getBuildResult())), SWT.SINGLE);
                abandoned.setBackground(fSectionBackground);
            } else {
                createTitleLabel(infoComposite, toolkit, BuildResultEditorMessages.StatusSection_COMPLETED_AT);
                Text completion = BuildUIHelper.createNonEditableText(toolkit, infoComposite, BuildResultTimeHelper.getCompletedTime(getBuildResult()), SWT.SINGLE);
                completion.setBackground(fSectionBackground);
            }
        }

        // create build status trend
        fStatusTrendComposite = createStatusTrend(content, toolkit);

        // create the border
        content.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                gc.setForeground(sectionBorder);
                Rectangle clientArea = content.getClientArea();
                // Subtracting 1 from width and height keeps the right and bottom edges inside the
                // client area. The corner arcs are 6 pixels.
                gc.drawRoundRectangle(clientArea.x, clientArea.y, clientArea.width - 1, clientArea.height - 1, 6, 6);
            }
        });

        // store content for later reference
        fSectionContent = content;
        fFormToolkit = toolkit;

        return content;
    }

    /**
     * Creates and fills the status trend item.
     * 
     * @param content
     *            the content container of the Build result Editor.
     * @param toolkit
     *            the form toolkit to use when creating SWT widgets
     * 
     * @return the newly created status trend composite.
     */
    private Composite createStatusTrend(final Composite content, FormToolkit toolkit) {
        Composite trendComposite = toolkit.createComposite(content);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        trendComposite.setLayoutData(gd);
        GridLayout layout = new GridLayout(2, false);
        trendComposite.setLayout(layout);
        trendComposite.setBackground(fSectionBackground);

        // A null or empty trend array leaves the trend composite empty, with neither bar nor link.
        // The helper methods below iterate the array without a null check, so they rely on this
        // guard.
        if (fBuildResultStatusTrends != null && fBuildResultStatusTrends.length > 0) {
            // check if the trends contain no builds besides the current one
            boolean emptyTrends = isTrendsEmpty();
            // This is null when no trend has the active type. In that case nothing is shown, just
            // as when the trends hold no other builds.
            IBuildResultStatusTrend defaultTrend = getStatusTrend(fBuildStatusTrendType);

            if (defaultTrend != null && !emptyTrends) {
                boolean indistinct = isTrendsIndistinct();
                createStatusTrendBar(defaultTrend, trendComposite, toolkit, fSectionBackground);
                GridData layoutData = new GridData();
                // The indent separates the link from the trend bar in the neighbouring column.
                layoutData.horizontalIndent = 25;
                layoutData.grabExcessHorizontalSpace = true;
                final Link personalBuildsLink = new Link(trendComposite, SWT.NONE);
                personalBuildsLink.setBackground(fSectionBackground);
                personalBuildsLink.setLayoutData(layoutData);

                // When hiding personal builds would change nothing, the link is plain text with no
                // menu.
                if (indistinct) {
                    setLinkText(personalBuildsLink, BuildResultEditorMessages.StatusSection_STATUS_TREND_LINK_ALL_BUILDS_VISIBLE, false);
                } else {
                    // create context menu for the hyperlink
                    Menu menu = new Menu(personalBuildsLink.getShell(), SWT.POP_UP);
                    final MenuItem menuItem = new MenuItem(menu, SWT.CHECK);
                    menuItem.setText(BuildResultEditorMessages.StatusSection_STATUS_TREND_LINK_CONTEXT_HIDE_PERSONAL_BUILDS);

                    // Inside this branch indistinct is always false, so the link is always a
                    // hyperlink. If the trend type is neither value, the link text stays unset and
                    // the menu item stays unchecked.
                    if (fBuildStatusTrendType == getTrendType(true)) {
                        // initialize with hide personal builds
                        setLinkText(personalBuildsLink, BuildResultEditorMessages.StatusSection_STATUS_TREND_LINK_PERSONAL_BUILDS_HIDDEN, !indistinct);
                        menuItem.setSelection(true);
                    } else if (fBuildStatusTrendType == getTrendType(false)) {
                        // initialize with all builds visible
                        setLinkText(personalBuildsLink, BuildResultEditorMessages.StatusSection_STATUS_TREND_LINK_ALL_BUILDS_VISIBLE, !indistinct);
                        menuItem.setSelection(false);
                    }

                    menuItem.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            // The check state of the item is the hide-personal flag. Every toggle
                            // rebuilds the whole trend composite.
                            handleChangeTrendType(menuItem.getSelection());
                        }
                    });

                    // show the context menu on the link below the trend
                    // viewer on left mouse button click
                    personalBuildsLink.setMenu(menu);
                    personalBuildsLink.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            // A left click on the link opens the same popup menu that is
                            // registered as the link's context menu.
                            personalBuildsLink.getMenu().setVisible(true);
                        }
                    });
                }
            }
        }

        return trendComposite;
    }

    /**
     * This method checks if the trends contain at least one entry besides the
     * current.
     * 
     * @return <code>false</code> if one of the StatusTrends has at least one
     *         build result record in its previous or next builds array; in any
     *         other case it will return <code>true</code>
     */
    protected boolean isTrendsEmpty() {
        // Only neighbouring builds are counted, since the current build is never part of these
        // arrays. The result is true when every trend has no previous and no next builds.
        for (IBuildResultStatusTrend currentTrend : fBuildResultStatusTrends) {
            if (currentTrend.getPreviousBuilds().length > 0 || currentTrend.getNextBuilds().length > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the {@link IBuildResultStatusTrend} for given
     * <code>trendType</code>.
     * 
     * @param trendType
     *            the trendType
     * @return the {@link IBuildResultStatusTrend} for given
     *         <code>trendType</code>.
     */
    protected IBuildResultStatusTrend getStatusTrend(int trendType) {
        // The first trend with a matching type wins.
        for (IBuildResultStatusTrend currentTrend : fBuildResultStatusTrends) {
            if (currentTrend.getType() == trendType) {
                return currentTrend;
            }
        }

        return null;
    }

    /**
     * sets the new <code>text</code> to this <code>link</code>.
     * 
     * @param link
     *            the link
     * @param text
     *            the text
     * @param appendHyperLink
     *            <code>true</code> if the text should be shown as hyper link,
     *            <code>false</code> if it should be shown as a normal text.
     */
    private void setLinkText(Link link, String text, boolean appendHyperLink) {
        if (appendHyperLink) {
            // Link renders only text inside an anchor as a hyperlink and fires selection events
            // for it.
            link.setText("<a>" + text + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            link.setText(text);
        }
    }

    /**
     * Gets the trends from {@link #fBuildResultStatusTrends} and calculates
     * whether hiding personal builds would make no difference: either all
     * build results in the trends are non-personal builds, or all are personal
     * builds and the current build is a personal build too.
     * 
     * @return <code>true</code> if hiding personal builds makes no difference;
     *         <code>false</code> if not.
     */
    protected boolean isTrendsIndistinct() {
        // The flags accumulate across all trends and are never reset, so each check covers every
        // build seen so far. Example: trend A holds only non-personal builds and passes; trend B
        // adds one personal build, so onlyNormal turns false, and unless the current build is
        // personal the method returns false there. With no builds at all both flags stay true and
        // the result is true.
        boolean state = getBuildResult().isPersonalBuild();
        boolean onlyPersonal = true;
        boolean onlyNormal = true;
        for (IBuildResultStatusTrend currentTrend : fBuildResultStatusTrends) {
            for (IBuildResultStatusRecord buildResult : currentTrend.getPreviousBuilds()) {
                onlyPersonal &= buildResult.isPersonalBuild();
                onlyNormal &= !buildResult.isPersonalBuild();
            }

            for (IBuildResultStatusRecord buildResult : currentTrend.getNextBuilds()) {
                onlyPersonal &= buildResult.isPersonalBuild();
                onlyNormal &= !buildResult.isPersonalBuild();
            }

            if (!onlyNormal && !(onlyPersonal && state)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the trend type depending on the given <code>hidePersonal</code>
     * state.
     * 
     * @param hidePersonal
     *            flag indicating whether personal builds should be hidden or
     *            not.
     * @return the trend type.
     */
    protected int getTrendType(boolean hidePersonal) {
        // These values must match the trend types that getStatusTrend compares against
        // IBuildResultStatusTrend.getType().
        if (hidePersonal) {
            return 1;
        }

        return 0;
    }

    /**
     * Sets the state of the trend viewer.
     * 
     * @param hidePersonal
     *            if <code>true</code> personal builds will be hidden;
     *            otherwise they'll be shown.
     */
    protected void handleChangeTrendType(boolean hidePersonal) {
        int newBuildTrendType = getTrendType(hidePersonal);

        setBuildStatusTrendType(newBuildTrendType);
        // The type must be stored before the rebuild because createStatusTrend reads
        // fBuildStatusTrendType to pick which trend to draw.
        updateStatusTrend();
    }

    /**
     * Sets the trend type to be used.
     * 
     * @param trendType
     *            the build trend type: <code>0</code> for all builds or
     *            <code>1</code> to exclude personal builds
     */
    public void setBuildStatusTrendType(int trendType) {
        // Setting the type alone does not redraw anything; handleChangeTrendType pairs it with a
        // rebuild.
        fBuildStatusTrendType = trendType;
    }

    /**
     * Updates the status trend item by creating new elements and filling them.
     */
    private void updateStatusTrend() {
        // get the current composite bounds
        Rectangle rectusalBounds = fStatusTrendComposite.getBounds();

        // destroy the current status trend
        fStatusTrendComposite.dispose();
        // create the new status trend
        fStatusTrendComposite = createStatusTrend(fSectionContent, fFormToolkit);
        // set the old bounds
        fStatusTrendComposite.setBounds(rectusalBounds);
    }

    /**
     * Creates a label and sets the <code>text</code> to it.
     * 
     * @param parent
     *            the parent container to create the label.
     * @param toolkit
     *            the used toolkit to create SWT widgets.
     * @param text
     *            the text to set to created label.
     */
    private void createTitleLabel(final Composite parent, final FormToolkit toolkit, String text) {
        Label label = toolkit.createLabel(parent, text);
        label.setBackground(fSectionBackground);
    }

    /**
     * Gets the status header text.
     * 
     * 
     * @param buildResult
     *            The build result record holding all data required for display
     *            of the section.
     * @return the status header text
     */
    private String getStatusHeaderText(IBuildResult buildResult) {
        String text = null;

        // Any other state leaves the header text null.
        if (buildResult.getState() == BuildState.COMPLETED) {
            text = BuildResultEditorMessages.StatusSection_COMPLETED_TITLE;
        } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
            text = BuildResultEditorMessages.StatusSection_IN_PROGRESS_TITLE;
        } else if (buildResult.getState() == BuildState.INCOMPLETE) {
            text = BuildResultEditorMessages.StatusSection_ABANDONED_TITLE;
        }

        return text;
    }

    /**
     * Get the section foreground color.
     * 
     * @param buildResult
     *            The build result record holding all data required for display
     *            of the section.
     * 
     * @return the section foreground color.
     */
    private Color getStatusHeaderForeground(IBuildResult buildResult) {
        RGB foregroundRGB = getBaseForegroundRGB(buildResult.getStatus(), buildResult.getState());

        // This color belongs to fResourceManager and must not be disposed by callers.
        return JazzResources.getColor(fResourceManager, foregroundRGB);
    }

    /**
     * Gets the status image.
     * 
     * @param buildResult
     *            The build result record holding all data required for display
     *            of the section.
     * 
     * @return the status image.
     */
    private Image getStatusImage(IBuildResult buildResult) {
        // Completed builds without error or warning keep this default image.
        Image image = BuildUIPlugin.getImage("icons/obj16/completedblds_obj.gif"); //$NON-NLS-1$

        // check if the build was abandoned first as it might still have a
        // status
        if (buildResult.getState() == BuildState.INCOMPLETE) {
            image = BuildUIPlugin.getImage("icons/obj16/abanblds_obj.gif"); //$NON-NLS-1$
        } else if (buildResult.getStatus() == BuildStatus.ERROR) {
            ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
            image = sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
        } else if (buildResult.getStatus() == BuildStatus.WARNING) {
            ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
            image = sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
        } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
            image = BuildUIPlugin.getImage("icons/obj16/rung_bld.gif"); //$NON-NLS-1$
        }

        return image;
    }

    /**
     * Gets the build state and status dependent border color.
     * 
     * @param buildResult
     *            The build result record holding all data required for display
     *            of the section.
     * 
     * @return The border color
     */
    private Color getBorderColor(IBuildResult buildResult) {
        RGB foregroundRGB = getBaseForegroundRGB(buildResult.getStatus(), buildResult.getState());
        // The border is the header foreground shifted by 70, so it follows the same state and
        // status precedence.
        RGB borderRGB = ColorUtils.addColor(foregroundRGB, 70.0F);
        return JazzResources.getColor(fResourceManager, borderRGB);
    }

    /**
     * Create the status trend bar on the given <code>trendArea</code>.
     * 
     * @param statusTrend
     *            the {@link IBuildResultStatusTrend} to draw.
     * @param trendArea
     *            the area to draw the trend to.
     * @param toolkit
     *            the {@link FormToolkit} to create widget.
     * @param defaultBackground
     *            the background value.
     */
    private void createStatusTrendBar(IBuildResultStatusTrend statusTrend, Composite trendArea, FormToolkit toolkit, Color defaultBackground) {

        Composite trendComposite = toolkit.createComposite(trendArea);
        GridData gd = new GridData();
        trendComposite.setLayoutData(gd);
        trendComposite.setBackground(defaultBackground);

        // create the layout manager for trend items but reduce margin and
        // spacing
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        trendComposite.setLayout(layout);

        // create trend title
        createTitleLabel(trendComposite, toolkit, BuildResultEditorMessages.StatusSection_STATUS_TREND);

        // create the trend items holder
        Composite trendBar = toolkit.createComposite(trendComposite, SWT.NONE);
        gd = new GridData();
        trendBar.setLayoutData(gd);
        trendBar.setBackground(defaultBackground);

        // create the layout manager for trend items but reduce margin and
        // spacing
        RowLayout trendViewLayout = new RowLayout();
        // With no left or right row margin, the first trend item sits directly beside the title.
        trendViewLayout.marginLeft = 0;
        trendViewLayout.marginRight = 0;
        trendBar.setLayout(trendViewLayout);

        // create trend bar items
        // 1. create status items for previous results
        IBuildResultStatusRecord[] previousResults = statusTrend.getPreviousBuilds();
        for (int i = 0; i < previousResults.length; i++) {
            createTrendBarItem(trendBar, toolkit, previousResults[i].getBuildResult(), previousResults[i].getStatus(), previousResults[i].getState(), previousResults[i].isPersonalBuild(), false);
        }
        // 2. create status item for the current result
        createTrendBarItem(trendBar, toolkit, getBuildResult(), getBuildResult().getStatus(), getBuildResult().getState(), getBuildResult().isPersonalBuild(), true);
        // 3. create status items for following results
        IBuildResultStatusRecord[] followingResults = statusTrend.getNextBuilds();
        for (int i = 0; i < followingResults.length; i++) {
            createTrendBarItem(trendBar, toolkit, followingResults[i].getBuildResult(), followingResults[i].getStatus(), followingResults[i].getState(), followingResults[i].isPersonalBuild(), false);
        }
    }

    /**
     * Create a trend bar item for the given build result item and adds a click
     * listener on it to open the build selected.
     * 
     * @param trendBar
     *            The trend bar item
     * @param toolkit
     *            The form toolkit to use when creating SWT widgets
     * @param buildResultHandle
     *            The handle whose data should be displayed by the item
     * @param status
     *            The build status
     * @param state
     *            The build state
     * @param isPersonalBuild
     *            Whether or not the build is a personal build
     * @param selected
     *            Whether or not the item is currently selected
     */
    private void createTrendBarItem(Composite trendBar, FormToolkit toolkit, final IBuildResultHandle buildResultHandle, BuildStatus status, BuildState state, boolean isPersonalBuild, boolean selected) {
        // The label has no text, since the status image carries all the content.
        Label trendBarItem = toolkit.createLabel(trendBar, "");
        final Image image = getStatusTrendItemImage(status, state, isPersonalBuild, selected);
        trendBarItem.setImage(image);

        // Only items whose item id differs from the current build get a click handler and hand
        // cursor, so clicking the current build's item never reopens it.
        if (!buildResultHandle.getItemId().equals(getBuildResult().getItemId())) {
            // add a listener to the label to open the selected build on
            // selection
            addMouseListener(trendBarItem, buildResultHandle);
        }

        // add tooltip support to the label
        getTooltipSupport(trendBarItem, buildResultHandle);

        // dispose the image when the label is disposed
        trendBarItem.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Every trend item gets its own newly created image, so disposing it together with
                // its label frees it exactly once.
                image.dispose();
            }
        });

    }

    /**
     * Creates and returns a {@link TooltipSupport}-instance for the given
     * <code>label</code> and its associated <code>buildResultHandle</code>.
     * 
     * @param label
     *            The label
     * @param buildResultHandle
     *            The associated buildResultHandle of the given
     *            <code>label</code>.
     * @return Creates and returns a {@link TooltipSupport}-instance for the
     *         given <code>label</code> and its associated
     *         <code>buildResultHandle</code>.
     */
    protected TooltipSupport getTooltipSupport(final Label label, final IBuildResultHandle buildResultHandle) {
        return new TooltipSupport(label, true, true, true) {

            @Override
            public Object getElement(Control item, int x, int y) {
                return buildResultHandle;
            }
        };
    }

    /**
     * Add a {@link MouseListener} to the label for the given
     * <code>buildResultHandle</code>.
     * 
     * @param trendBarItem
     *            the trend bar item to add the listener to.
     * @param buildResultHandle
     *            The {@link IBuildResultHandle} to set the listener to.
     */
    private void addMouseListener(Label trendBarItem, final IBuildResultHandle buildResultHandle) {
        // Each clickable item gets its own cursor, which is disposed together with the label.
        final Cursor cursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
        trendBarItem.setCursor(cursor);
        trendBarItem.addMouseListener(getMouseListener(buildResultHandle));
        trendBarItem.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                cursor.dispose();
            }
        });
    }

    /**
     * Creates a new Mouselistener for the given {@link IBuildResultHandle}.
     * 
     * @param buildResultHandle
     *            The {@link IBuildResultHandle} to create the listener for.
     * @return a new Mouselistener for the given {@link IBuildResultHandle}.
     */
    protected MouseListener getMouseListener(final IBuildResultHandle buildResultHandle) {
        return new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                // The handle's origin is cast to ITeamRepository, so a handle from any other
                // origin fails here with a ClassCastException.
                BuildUI.getDefault().open(buildResultHandle, (ITeamRepository) buildResultHandle.getOrigin(), fWorkbenchPage);
            }
        };
    }

    /**
     * Get the base background color of the section.
     * 
     * @param buildResult
     *            The build result record holding all data required for display
     *            of the section.
     * @return The background color.
     */
    private Color getBackgroundColor(IBuildResult buildResult) {
        String key = "com.ibm.team.build.ui.SUCCESS_COLOR_BACKGROUND"; //$NON-NLS-1$

        // This uses the same precedence as the status image: abandoned first, then error, then
        // warning, then in progress, with success as the default.
        if (buildResult.getState() == BuildState.INCOMPLETE) {
            key = "com.ibm.team.build.ui.INCOMPLETE_COLOR_BACKGROUND"; //$NON-NLS-1$
        } else if (buildResult.getStatus() == BuildStatus.ERROR) {
            key = "com.ibm.team.build.ui.ERROR_COLOR_BACKGROUND"; //$NON-NLS-1$
        } else if (buildResult.getStatus() == BuildStatus.WARNING) {
            key = "com.ibm.team.build.ui.WARNING_COLOR_BACKGROUND"; //$NON-NLS-1$
        } else if (buildResult.getState() == BuildState.IN_PROGRESS) {
            key = "com.ibm.team.build.ui.IN_PROGRESS_COLOR_BACKGROUND"; //$NON-NLS-1$
        }

        RGB backgroundRGB = getRGB(key);

        return JazzResources.getColor(fResourceManager, backgroundRGB);
    }

    /**
     * Returns the {@link RGB}-value associated with the color-theme-id
     * <code>key</code>.
     * 
     * @param key
     *            the color-theme-id
     * @return the {@link RGB}-value associated with the color-theme-id
     *         <code>key</code>.
     */
    private RGB getRGB(String key) {
        // The key is looked up in the current theme's color registry. For a key not defined there,
        // getRGB returns null.
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getRGB(key);
    }

    /**
     * Gets the status trend item image representing the given build status with
     * the given foreground color.
     * 
     * @param status
     *            the {@link BuildStatus}
     * @param state
     *            the {@link BuildState}
     * @param isPersonalBuild
     *            flag indication whether a personal build was performed
     * @param selected
     *            Whether or not the item is selected. If it is selected some
     *            'selection' decorations will be painted on the Image.
     * @return the image to draw in the background
     */
    private Image getStatusTrendItemImage(BuildStatus status, BuildState state, boolean isPersonalBuild, boolean selected) {
        // default trend color from the current theme
        RGB trendRGB = getRGB("com.ibm.team.build.ui.SUCCESS_COLOR_TREND"); //$NON-NLS-1$

        // There is no in-progress case here. A running build without error or warning uses the
        // success trend color.
        if (state == BuildState.INCOMPLETE) {
            trendRGB = getRGB("com.ibm.team.build.ui.INCOMPLETE_COLOR_TREND"); //$NON-NLS-1$
        } else if (status == BuildStatus.ERROR) {
            trendRGB = getRGB("com.ibm.team.build.ui.ERROR_COLOR_TREND"); //$NON-NLS-1$
        } else if (status == BuildStatus.WARNING) {
            trendRGB = getRGB("com.ibm.team.build.ui.WARNING_COLOR_TREND"); //$NON-NLS-1$
        }

        // The fill is offset by 50 and the border by 40 from the same base color, so the border
        // stays distinct from the fill.
        RGB fillRGB = ColorUtils.addColor(trendRGB, 50.0F);
        // used to fill the main rectangle
        Color fillColor = JazzResources.getColor(fResourceManager, fillRGB);
        RGB borderRGB = ColorUtils.addColor(trendRGB, 40.0F);
        // used to draw the border of the main rectangle
        Color borderColor = JazzResources.getColor(fResourceManager, borderRGB);
        // The image background is the current build's section background, not a color for this
        // item, so every item blends into the section it sits in.
        Color backgroundColor = getBackgroundColor(getBuildResult());
        // create a rectangle that's 11 pixel wide and 26 pixel high
        Image outputImage = new Image(Display.getDefault(), 11, 26);

        GC gc = new GC(outputImage);
        Rectangle bounds = outputImage.getBounds();

        // fill the background
        gc.setBackground(backgroundColor);
        gc.fillRectangle(bounds);

        // draw the main color rectangle
        gc.setBackground(fillColor);
        // The fill is 10 wide and covers x 0..9. The outline drawn over it with the same width
        // covers x 0..10, using the last image column.
        gc.fillRectangle(bounds.x, bounds.y + 4, bounds.width - 1, bounds.height - 9);
        // draw the border for the rectangle
        gc.setForeground(borderColor);
        gc.drawRectangle(bounds.x, bounds.y + 4, bounds.width - 1, bounds.height - 9);

        if (selected) {
            // draw small triangles above and below to mark the current build
            gc.setForeground(Display.getDefault().getSystemColor(17));

            if (!isPersonalBuild) {
                // The top marker narrows row by row from x 2..8 down to the single pixel x 5, so
                // it points down at the block. It is drawn only for non-personal builds.
                gc.drawLine(2, 0, 8, 0);
                gc.drawLine(3, 1, 7, 1);
                gc.drawLine(4, 2, 6, 2);
                gc.drawLine(5, 3, 5, 3);
            }
            // The bottom marker runs from row 22 (x 5) to row 25 (x 2..8), so it points up at the
            // block. It is drawn for every selected item, personal or not.
            gc.drawLine(5, bounds.height - 4, 5, bounds.height - 4);
            gc.drawLine(4, bounds.height - 3, 6, bounds.height - 3);
            gc.drawLine(3, bounds.height - 2, 7, bounds.height - 2);
            gc.drawLine(2, bounds.height - 1, 8, bounds.height - 1);
        }

        // The GC is released before the image is wrapped or returned, so the image is no longer a
        // drawing target when it is used.
        gc.dispose();

        if (isPersonalBuild) {
            // apply the PersonalBuildFilter on the image to mark it as personal
            // build item.
            PersonalBuildTransparentCompositeImageDescriptor d = new PersonalBuildTransparentCompositeImageDescriptor(outputImage);
            Image newImage = d.createImage();

            // dispose the previous Image
            outputImage.dispose();

            return newImage;
        }

        return outputImage;
    }

    /**
     * Get the base foreground color for the given <code>status</code> and
     * <code>state</code>.
     * 
     * @param status
     *            The {@link BuildStatus} to check against.
     * @param state
     *            The {@link BuildState} to check against.
     * @return The target foreground color.
     */
    private RGB getBaseForegroundRGB(BuildStatus status, BuildState state) {
        // set default
        RGB foregroundRGB = getRGB("com.ibm.team.build.ui.SUCCESS_COLOR_FOREGROUND"); //$NON-NLS-1$

        // Abandonment outranks status, because an abandoned build can still carry an error or
        // warning status.
        if (state == BuildState.INCOMPLETE) {
            foregroundRGB = getRGB("com.ibm.team.build.ui.INCOMPLETE_COLOR_FOREGROUND"); //$NON-NLS-1$
        } else if (status == BuildStatus.ERROR) {
            foregroundRGB = getRGB("com.ibm.team.build.ui.ERROR_COLOR_FOREGROUND"); //$NON-NLS-1$
        } else if (status == BuildStatus.WARNING) {
            foregroundRGB = getRGB("com.ibm.team.build.ui.WARNING_COLOR_FOREGROUND"); //$NON-NLS-1$
        } else if (state == BuildState.IN_PROGRESS) {
            // In-progress builds intentionally use the warning foreground key, matching no
            // separate in-progress foreground.
            foregroundRGB = getRGB("com.ibm.team.build.ui.WARNING_COLOR_FOREGROUND"); //$NON-NLS-1$
        }

        return foregroundRGB;
    }

    /**
     * A getter method to get the current active trend type.
     * 
     * @return the trend type: either <code>1</code> (personal builds
     *         excluded) or <code>0</code> (all builds).
     */
    public int getCurrentTrendType() {
        return fBuildStatusTrendType;
    }

    /**
     * Convenience method to return the main build result.
     * 
     * @return the build result of {@link #fBuildResultRecord}.
     */
    private IBuildResult getBuildResult() {
        // Every status decision reads through the record, so the record must hold a build result
        // before createContent is called.
        return fBuildResultRecord.getBuildResult();
    }
}
