/*
 * Builds and fills the "general" tab of the scan result editor, which shows the result's status,
 * timing and trend bar, the requestor, stream and scan log, the request's configuration and a
 * summary. createFormContent creates the widgets of four sections once, and refreshPage later
 * reads the scan result, request, stream, trends and component map from the owning
 * ScanResultEditor and writes them into those widgets, so refreshPage depends on createFormContent
 * having run first. The status block and the trend bar images are coloured from the result's
 * status through a LocalResourceManager that lives as long as the page's container. Clicking the
 * scan log link downloads its content into a temp file in a background Job and then opens it in a
 * text editor on the UI thread.
 */
package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.scd.client.ScanResultTrend;
import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.ide.ui.action.OpenScanResultAction;
import com.ibm.team.enterprise.scd.ide.ui.helper.ScanSummaryComposite;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.jface.ColorUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPage;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;

/**
 * The general page of the scan result editor
 */
public class ScanResultGeneralEditorPage extends TeamFormPage {

    /**
     * Created in createFormContent with the container as its owner, so JFace releases every colour
     * allocated through it when the container is disposed. The status and trend colours all come
     * from here and are not disposed by hand.
     */
    private LocalResourceManager resourceManager;

    // state
    private Section statusStateSection;
    /**
     * Inner two-column row that spans the section width and holds the status icon and state text.
     * It is tinted separately from the section client because a child composite does not take its
     * parent's background.
     */
    private Composite statusStateComposite;

    private Label statusLabel;
    private Label stateLabel;
    private Label durationLabel;
    private Label durationValueLabel;
    private Label startedTimeLabel;
    private Label startedTimeValueLabel;
    private Label completedTimeLabel;
    private Label completedTimeValueLabel;

    private Label trendBarLabel;
    private Composite trendBarComposite;
    // status text is very short, so extra space is added to make trend bar looks good
    private Label extraSpaceTrendBarSpace;

    // general
    private Section generalSection;

    /**
     * Value fields are non-editable Text widgets created by ScdUIUtil. They are blank when created
     * and filled in only by refreshPage.
     */
    private Text requestorLabel;
    private Hyperlink streamLink;
    /**
     * Holds the scan log IContent as its href and the owning repository under the data key
     * "repository". refreshPage sets both, and the link listener reads them back.
     */
    private Hyperlink scanLogLink;
    private Text scanLogSize;

    // configuration
    private Section configurationSection;

    private Text scanTypeLabel;
    private Text scanScopeLabel;
    private Text maxWaitTimeLabel;
    /**
     * Heading of the background scan group, which also holds the continue-on-error and delay
     * interval pairs. refreshPage hides the whole group when the request has a requestor.
     */
    private Label backgroundScanLabel;
    private Text backgroundScanDelayIntervalLabel;
    private Text backgroundScanDelayIntervalValueLabel;
    private Text continueOnErrorLabel;
    private Text continueOnErrorValueLabel;

    // summary
    private Section summarySection;
    /**
     * Wraps the summary widgets. refreshPage passes it the scan result and the editor's component
     * name map.
     */
    private ScanSummaryComposite summaryComposite;

    /**
     * Constructor for ScanResultGeneralEditorPage
     */
    public ScanResultGeneralEditorPage(ScanResultEditor editor) {
        // The page id is the fully qualified class name of this page.
        super(editor, ScanResultGeneralEditorPage.class.getName(), Messages.ScanResultGeneralEditorPage_TAB_TITLE);
    }

    @Override
    public ScanResultEditor getEditor() {
        // The cast holds because the constructor only accepts a ScanResultEditor.
        return (ScanResultEditor) super.getEditor();
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();

        body.setLayout(new TableWrapLayout());

        Composite container = managedForm.getToolkit().createComposite(body);
        TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
        container.setLayoutData(layoutData);
        // The container is a two-column grid that places children in creation order. The four
        // sections below therefore put status and general in the first row, and configuration and
        // summary in the second.
        GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(20, 12).applyTo(container);

        resourceManager = new LocalResourceManager(JFaceResources.getResources(), container);

        // The creation order fixes where each section lands in the grid, so reordering these calls
        // moves the sections.
        createStatusStateSection(container, managedForm.getToolkit());
        createGeneralSection(container, managedForm.getToolkit());
        createConfigurationSection(container, managedForm.getToolkit());
        createSummarySection(container, managedForm.getToolkit());
    }

    private void createStatusStateSection(Composite parent, FormToolkit toolkit) {
        statusStateSection = toolkit.createSection(parent, Section.NO_TITLE);
        GridDataFactory.fillDefaults().grab(true, false).minSize(200, -1).applyTo(statusStateSection);
        statusStateSection.setLayout(new FillLayout());

        Composite composite = toolkit.createComposite(statusStateSection);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 10).applyTo(composite);
        statusStateSection.setClient(composite);

        // Spans both columns, so the status icon and state text sit above the label/value pairs
        // that follow.
        statusStateComposite = toolkit.createComposite(composite);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(statusStateComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(statusStateComposite);

        // status/state
        statusLabel = new Label(statusStateComposite, SWT.NONE);
        stateLabel = toolkit.createLabel(statusStateComposite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(stateLabel);

        // Each label is followed by its value label, and together they fill the two columns of the
        // section client row by row.
        durationLabel = toolkit.createLabel(composite, Messages.ScanResultGeneralEditorPage_DURATION_LABEL);
        durationValueLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$

        startedTimeLabel = toolkit.createLabel(composite, Messages.ScanResultGeneralEditorPage_STARTED_TIME_LABEL);
        startedTimeValueLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$

        completedTimeLabel = toolkit.createLabel(composite, Messages.ScanResultGeneralEditorPage_COMPLETED_TIME_LABEL);
        completedTimeValueLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$

        trendBarLabel = toolkit.createLabel(composite, Messages.ScanResultGeneralEditorPage_STATUS_TREND_LABEL);
        // A RowLayout with zero side margins lines the bars up flush with the value column.
        // updateTrendBar fills it with image labels.
        trendBarComposite = toolkit.createComposite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(trendBarComposite);
        RowLayout layout = new RowLayout();
        layout.marginLeft = 0;
        layout.marginRight = 0;
        trendBarComposite.setLayout(layout);
        extraSpaceTrendBarSpace = toolkit.createLabel(composite, ""); //$NON-NLS-1$
    }

    private void createGeneralSection(Composite parent, FormToolkit toolkit) {
        generalSection = toolkit.createSection(parent, Section.TITLE_BAR);
        generalSection.setText(Messages.ScanResultGeneralEditorPage_GENERAL_SECTION_TITLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(generalSection);
        generalSection.setLayout(new FillLayout());

        Composite composite = toolkit.createComposite(generalSection);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        // Three columns: a caption, then a value that spans two columns, except on the scan log
        // row, which uses one column for the link and one for its size.
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).margins(5, 10).applyTo(composite);
        generalSection.setClient(composite);

        ScdUIUtil.createNonEditableText(composite, Messages.ScanResultGeneralEditorPage_REQUESTOR_LABEL, toolkit);
        requestorLabel = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$
        GridDataFactory.fillDefaults().span(2, 1).applyTo(requestorLabel);

        ScdUIUtil.createNonEditableText(composite, Messages.ScanResultGeneralEditorPage_STREAM_LABEL, toolkit);
        // The link starts with no target. refreshPage later sets its href to the editor's stream
        // and its text to the stream name.
        streamLink = ScdUIUtil.createWorkspaceLink(composite, null, toolkit, getSite().getPage());
        GridDataFactory.fillDefaults().span(2, 1).applyTo(streamLink);

        ScdUIUtil.createNonEditableText(composite, Messages.ScanResultGeneralEditorPage_SCAN_LOG_LABEL, toolkit);
        // The link text becomes the scan log label in refreshPage, and the click handler also uses
        // it as the temp file's name.
        scanLogLink = toolkit.createHyperlink(composite, "", SWT.WRAP); //$NON-NLS-1$
        scanLogLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                /*
                 * Fetch IScanResultContribution into local file and then open it in eclipse editor.
                 */
                final ITeamRepository repository = (ITeamRepository) scanLogLink.getData("repository"); //$NON-NLS-1$
                // The href is the IContent that refreshPage stored; it is null until a scan log
                // has been found.
                final IContent content = (IContent) scanLogLink.getHref();
                final File tempFile = ScdUIUtil.createScdTempFile(scanLogLink.getText());

                // Before refreshPage has seen a scan log, the repository and content are null, so
                // a click does nothing.
                if(repository == null || content == null  || tempFile == null) {
                    return;
                }

                // Runs the download off the UI thread. A TeamRepositoryException becomes an ERROR
                // status with the plug-in id, so the Jobs framework reports it instead of the
                // exception escaping.
                Job job = new Job(""){ //$NON-NLS-1$
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            ScdUIUtil.contentToFile(content, tempFile, repository, monitor);
                        } catch (TeamRepositoryException e) {
                            return new Status(Status.ERROR, "com.ibm.team.enterprise.common.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
                        }
                        return Status.OK_STATUS;
                    }
                };

                // The done callback runs when the job finishes, whatever status run returned. It
                // may be called on a worker thread, so opening the editor is posted to the display
                // thread with asyncExec.
                job.addJobChangeListener(new JobChangeAdapter() {
                    @Override
                    public void done(IJobChangeEvent event) {
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    IFileStore fileStore = EFS.getLocalFileSystem().getStore(tempFile.toURI());

                                    // Wraps the local file as a file-store input, so a file
                                    // outside the workspace can be opened in an editor.
                                    IEditorInput input = new FileStoreEditorInput(fileStore);

                                    //TODO: specify correct editor id according to the file
                                    IDE.openEditor(getEditor().getEditorSite().getPage(), input, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
                                }
                                catch (PartInitException e) {
                                    // A failure to open the editor is only logged; the user gets
                                    // no dialog.
                                    Activator.log(e);
                                }
                            }
                        });
                    }
                });
                // Starts the download asynchronously; linkActivated returns at once.
                job.schedule();
            }
        });

        // Third cell of the scan log row. refreshPage sets it to the log's formatted size in
        // parentheses.
        scanLogSize = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$
    }

    private void createConfigurationSection(Composite parent, FormToolkit toolkit) {
        configurationSection = toolkit.createSection(parent, Section.TITLE_BAR);
        configurationSection.setText(Messages.ScanResultGeneralEditorPage_CONFIGURATION_SECTION_TITLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(configurationSection);
        configurationSection.setLayout(new FillLayout());

        Composite composite = toolkit.createComposite(configurationSection);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 10).applyTo(composite);
        configurationSection.setClient(composite);

        ScdUIUtil.createNonEditableText(composite, Messages.ScanResultGeneralEditorPage_SCAN_TYPE_LABEL, toolkit);
        scanTypeLabel = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$

        ScdUIUtil.createNonEditableText(composite, Messages.ScanResultGeneralEditorPage_SCAN_SCOPE_LABEL, toolkit);
        scanScopeLabel = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$

        ScdUIUtil.createNonEditableText(composite, Messages.ScanResultGeneralEditorPage_MAX_WAITTIME_LABEL, toolkit);
        maxWaitTimeLabel = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$

        backgroundScanLabel = toolkit.createLabel(composite, Messages.ScanResultGeneralEditorPage_BACKGROUND_SCAN_LABEL);
        // A bold heading that spans both columns introduces the background scan pairs below it.
        backgroundScanLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        GridDataFactory.fillDefaults().span(2, 1).applyTo(backgroundScanLabel);

        continueOnErrorLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanResultGeneralEditorPage_CONTINUE_ON_ERROR_LABEL,
                toolkit);
        // The 15-pixel indent sets the background scan captions under their bold heading.
        GridDataFactory.fillDefaults().indent(15, 0).applyTo(continueOnErrorLabel);
        continueOnErrorValueLabel = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$

        backgroundScanDelayIntervalLabel = ScdUIUtil.createNonEditableText(composite,
                Messages.ScanResultGeneralEditorPage_DELAY_INTERVAL_LABEL, toolkit);
        GridDataFactory.fillDefaults().indent(15, 0).applyTo(backgroundScanDelayIntervalLabel);
        backgroundScanDelayIntervalValueLabel = ScdUIUtil.createNonEditableText(composite, "", toolkit); //$NON-NLS-1$
    }

    private void createSummarySection(Composite parent, FormToolkit toolkit) {
        summarySection = toolkit.createSection(parent, Section.TITLE_BAR);
        summarySection.setText(Messages.ScanResultGeneralEditorPage_SUMMARY_SECTION_TITLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(summarySection);
        summarySection.setLayout(new FillLayout());

        Composite composite = toolkit.createComposite(summarySection);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        summarySection.setClient(composite);

        // The summary widget gets all the vertical space the section client offers.
        summaryComposite = new ScanSummaryComposite(composite, toolkit);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(summaryComposite.getComposite());
    }

    @Override
    protected void refreshPage() {
        final IScanResult scanResult = getEditor().getScanResult();

        // Both colours are derived from the result's status and allocated through resourceManager,
        // so they are freed together with the page.
        final Color backgroundColor = ScdUIUtil.getStatusBackgroundColor(scanResult, resourceManager);
        final Color foregroundColor = ScdUIUtil.getStatusForegroundColor(scanResult, resourceManager);

        // Every widget in the status block gets the same background. SWT labels do not inherit it,
        // so the block only reads as one coloured band if each widget is tinted.
        statusStateSection.getClient().setBackground(backgroundColor);
        statusStateComposite.setBackground(backgroundColor);
        Image image = ScdUIUtil.getStatusImage(scanResult);
        statusLabel.setBackground(backgroundColor);
        statusLabel.setImage(image);
        stateLabel.setText(ScdCommonUtil.getTranslatedString(scanResult.getState()));
        stateLabel.setBackground(backgroundColor);
        stateLabel.setForeground(foregroundColor);

        durationLabel.setBackground(backgroundColor);

        // Example: a start of 1000 and a finish of 61000 give 60000 ms, which is formatted as
        // hours, minutes and seconds. A zero or negative difference, such as a finish time still
        // at 0, leaves the value blank.
        long duration = scanResult.getScanFinishTime() - scanResult.getScanStartTime();
        final String value = duration > 0 ? ScdCommonUtil.formatTimeInHMS(duration) : ""; //$NON-NLS-1$
        durationValueLabel.setText(value);
        durationValueLabel.setBackground(backgroundColor);

        startedTimeLabel.setBackground(backgroundColor);
        startedTimeValueLabel.setText(ScdUIUtil.convertToDateTime(scanResult.getScanStartTime()));
        startedTimeValueLabel.setBackground(backgroundColor);

        completedTimeLabel.setBackground(backgroundColor);
        // A finish time is only shown when it is positive; otherwise the label keeps the text it
        // already had, which is blank on the first refresh.
        if (scanResult.getScanFinishTime() > 0) {
            completedTimeValueLabel.setText(ScdUIUtil.convertToDateTime(scanResult.getScanFinishTime()));
        }
        completedTimeValueLabel.setBackground(backgroundColor);


        trendBarLabel.setBackground(backgroundColor);
        // Rebuilds the trend bar on every refresh and paints its background with the status
        // colour.
        updateTrendBar(backgroundColor);
        extraSpaceTrendBarSpace.setBackground(backgroundColor);

        // Lays the section out again because the new texts and trend images change the widths the
        // children need.
        statusStateSection.layout();

        IScanRequest scanRequest = getEditor().getScanRequest();
        requestorLabel.setText(ScdUIUtil.getRequestorName(ScdUIUtil.fetchRequestor(scanRequest.getRequestor())));
        // The href is set even when the stream is null. The name is written only for a non-null
        // stream, so the link text stays unchanged otherwise.
        streamLink.setHref(getEditor().getStream());
        if(getEditor().getStream() != null) {
            streamLink.setText(getEditor().getStream().getName());
        }
        IScanResultContribution scanLog = scanResult.getScanLog();
        if(scanLog != null) {
            scanLogLink.setVisible(true);
            // These three values feed the link listener: the content becomes the download source,
            // the label becomes the temp file name, and the origin becomes the repository.
            scanLogLink.setHref(scanLog.getContributionData());
            scanLogLink.setText(scanLog.getLabel());
            scanLogLink.setData("repository", scanResult.getOrigin()); //$NON-NLS-1$

            // Binds the size into "({0})", giving the formatted estimated length in parentheses,
            // or "()" when the log has no contribution data.
            scanLogSize.setText(NLS.bind("({0})", //$NON-NLS-1$
                    (scanLog.getContributionData() == null) ? "" : ScdCommonUtil.formatFileSize(scanLog.getContributionData().getEstimatedConvertedLength()))); //$NON-NLS-1$
        } else {
            scanLogLink.setVisible(false);
        }
        generalSection.layout();

        scanTypeLabel.setText(ScdCommonUtil.getTranslatedString(scanRequest.getType()));
        scanScopeLabel.setText(ScdCommonUtil.getTranslatedString(scanRequest.getScope()));
        // The request stores seconds, and the formatter takes milliseconds. For example, 90
        // becomes 90000 ms. The long literal makes the product a long.
        maxWaitTimeLabel.setText(ScdCommonUtil.formatTimeInHMS(scanRequest.getMaxWaitTimeToScan() * 1000L));

        // only display background scan configuration information when the scan request has no requestor
        if(scanRequest.getRequestor() == null) {

            // Shows the localised TRUE or FALSE message for the continue-on-error flag.
            continueOnErrorValueLabel.setText((scanRequest.isContinueOnError()) ? Messages.TRUE : Messages.FALSE);

            IScanConfigurationInstance scanConfiguration = scanRequest.getScanConfigurationInstance();
            // The delay interval is also in seconds and is scaled to milliseconds the same way
            // before formatting.
            backgroundScanDelayIntervalValueLabel.setText(ScdCommonUtil.formatTimeInHMS(scanConfiguration.getBackgroundScanDelayInterval()
                    * 1000L));
        }
        else {
            // Requests that have a requestor hide the background scan heading and both
            // caption/value pairs.
            backgroundScanLabel.setVisible(false);
            continueOnErrorLabel.setVisible(false);
            continueOnErrorValueLabel.setVisible(false);
            backgroundScanDelayIntervalLabel.setVisible(false);
            backgroundScanDelayIntervalValueLabel.setVisible(false);
        }

        configurationSection.layout();

        // The summary redraws from the current result, with component names resolved through the
        // editor's map.
        summaryComposite.refresh(scanResult, getEditor().getComponentNameMap());
        summarySection.layout();
    }

    /**
     * Clears the trend bar and rebuilds it from the editor's trend list, so repeated refreshes
     * never pile up stale bars.
     */
    private void updateTrendBar(final Color backgroundColor) {
        // remove existing
        for (Control control : trendBarComposite.getChildren()) {
            // Disposing each old label fires the dispose listener added in createTrendBarItem,
            // which frees that label's image and cursor.
            control.dispose();
            control = null;
        }

        trendBarComposite.setBackground(backgroundColor);

        for (final ScanResultTrend trend : getEditor().getTrends()) {
            // Only the trend whose scan result has the same item id as the open result is drawn
            // with the selection marker.
            boolean selected = trend.getScanResult().sameItemId(getEditor().getScanResult());
            createTrendBarItem(trendBarComposite, trend, backgroundColor, selected, getEditor().getHeaderForm().getToolkit());
        }

        // Packing sizes the composite to fit its bars, since the count can change between
        // refreshes.
        trendBarComposite.pack();
    }

    private Label createTrendBarItem(Composite trendBarComposite, final ScanResultTrend trend, final Color backgroundColor,
            boolean selected,
            FormToolkit toolkit) {
        // Each trend item is an empty-text label that shows a generated image and owns that image
        // and its cursor.
        final Label label = toolkit.createLabel(trendBarComposite, ""); //$NON-NLS-1$
        final Image image = getStatusTrendItemImage(trend, backgroundColor, selected);

        label.setImage(image);
        // A new hand cursor is made for each label, and the dispose listener below frees it along
        // with the image. Without that listener, every rebuild of the bar would leak both.
        final Cursor cursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
        label.setCursor(cursor);
        label.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
                cursor.dispose();
            }
        });

        // The item for the result already open in this editor gets no click handler or tooltip;
        // every other item opens its own result.
        if (!trend.getScanResult().sameItemId(getEditor().getScanResult())) {
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseUp(MouseEvent e) {
                    // Opens the clicked result by giving OpenScanResultAction a one-element
                    // selection and running it against this editor's workbench page.
                    OpenScanResultAction openAction = new OpenScanResultAction();
                    openAction.init(getEditorSite().getPage());
                    openAction.selectionChanged(null, new StructuredSelection(trend.getScanResult()));
                    openAction.run(null);
                }
            });

            // The tooltip element is the trend's scan result, whatever point in the label the
            // pointer is over.
            new TooltipSupport(label, true, true, true) {
                @Override
                public Object getElement(Control control, int x, int y) {
                    return trend.getScanResult();
                }
            };
        }

        return label;
    }

    /**
     * Draws one 11 by 26 pixel bar coloured from the trend result's status. The caller owns the
     * returned image and must dispose it.
     */
    private Image getStatusTrendItemImage(ScanResultTrend trend, Color backgroundColor, boolean selected) {
        RGB rgb = ScdUIUtil.getStatusTrendRGB(trend.getScanResult(), resourceManager);

        // Two colours are derived from the status RGB with ColorUtils.addColor, at 50 for the fill
        // and 30 for the border. Both come from resourceManager, so they are not disposed here.
        RGB bgRgb = ColorUtils.addColor(rgb, 50.0F);
        Color bgColor = JazzResources.getColor(resourceManager, bgRgb);

        bgRgb = ColorUtils.addColor(rgb, 30.0F);
        Color borderColor = JazzResources.getColor(resourceManager, bgRgb);


        Image image = new Image(Display.getDefault(), 11, 26);
        GC gc = new GC(image);
        Rectangle rect = image.getBounds();

        gc.setBackground(backgroundColor);
        // Paints the whole image with the page's status background first, so the margins above and
        // below the bar blend into the band.
        gc.fillRectangle(rect);

        gc.setBackground(bgColor);
        // With bounds 11 by 26, the fill covers x 0 to 9 and y 4 to 20. The outline drawn next
        // covers x 0 to 10 and y 4 to 21, which leaves rows 22 to 25 free for the marker.
        gc.fillRectangle(rect.x, rect.y + 4, rect.width - 1, rect.height - 9);
        gc.setForeground(borderColor);
        gc.drawRectangle(rect.x, rect.y + 4, rect.width - 1, rect.height - 9);

        if(selected) {
            // small triangle marker under the selected item
            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));

            gc.setLineStyle(SWT.LINE_SOLID);
            // The four lines draw a triangle pointing up, with widths of 1, 3, 5 and 7 pixels on
            // rows 22 to 25, all centred on x = 5.
            gc.drawLine(5, rect.height - 4, 5, rect.height - 4);

            gc.drawLine(4, rect.height - 3, 6, rect.height - 3);

            gc.drawLine(3, rect.height - 2, 7, rect.height - 2);

            gc.drawLine(2, rect.height - 1, 8, rect.height - 1);
        }

        // Only the GC is released here; the image itself stays alive until its label is disposed.
        gc.dispose();

        return image;
    }
}
