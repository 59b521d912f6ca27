/*
 * Shows a build report in an Eclipse form editor page, split into tabs for successfully built,
 * failed and unbuilt files, each backed by a virtual tree viewer. The constructor records the
 * report content handles, file counts and mode flags. doCreatePageContent resets shared caches and
 * builds a titled section with a control row (resource prefix, filter, file count, page navigation
 * buttons) above the tab folder. createBuildReportTabs hands the viewers, cache, filter, page
 * maps, navigation widgets and this page to a scheduled FetchBuildReportRootNodesJob. Paging,
 * filtering and tab switches all end in updateTreeNodes, which pulls the current page's root nodes
 * from the shared cache. A subset popup menu opens from the tab headers on left or right click.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.internal.ui.editors.result.BuildResultEditor;
import com.ibm.team.build.internal.ui.editors.result.BuildResultPage;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportCache;
import com.ibm.team.enterprise.build.ui.actions.SubsetFromBuildReportAction;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor page to display build report
 */
public class BuildReportPage extends BuildResultPage {

    /**
     * Identifier handed to the superclass constructor as this page's id.
     */
    public static final String PAGE_ID = "com.ibm.team.enterprise.build.ui.editors.result.BuildReportPage"; //$NON-NLS-1$

    /**
     * Fixed symbol captions for the four page navigation buttons: first page, last page, next and
     * previous.
     */
    private static final String PAGE_HEAD_LABEL = "|<"; //$NON-NLS-1$
    private static final String PAGE_TAIL_LABEL = ">|"; //$NON-NLS-1$
    private static final String PAGE_NEXT_LABEL = ">>"; //$NON-NLS-1$
    private static final String PAGE_PREVIOUS_LABEL = "<<"; //$NON-NLS-1$

    /**
     * Each tab item's data holds the BuildableFileBuildResult it shows, and the selection and
     * mouse listeners read that value back.
     */
    private CTabFolder fTabFolder = null;
    /**
     * The unbuilt viewer is always created. The success and failed viewers stay null when their
     * tab is skipped because the matching file count is not positive.
     */
    private TreeViewer fSuccessViewer, fFailedViewer, fUnbuiltViewer;

    private IContent fBuildReportContent = null;
    private IContent fFailedBuildReportContent = null;
    /**
     * Both counts start at -1. A negative failed count is treated as unknown: totals then use only
     * the success count, and no failed tab is built.
     */
    private int fSuccessBuildFiles = -1;
    private int fFailedBuildFiles = -1;
    private String fBuildDefUUID = null;

    /**
     * Shared report cache, also given to the fetch job and to every subset action as its
     * selection. It is reset whenever the content is rebuilt or disposed.
     */
    private BuildReportCache fCache = null;

    private BuildResultEditor fEditor = null;
    private ITeamRepository  fTeamRepository = null;

    /**
     * One page counter per result type. fCurrentPageNum is pointed at the selected tab's entry, so
     * the navigation buttons advance that tab's counter in place and each tab keeps its own page.
     */
    private Map<BuildableFileBuildResult, AtomicInteger> fCurrentPageMap = null;
    /**
     * Starts as a standalone counter at 0 that is not in fCurrentPageMap. A tab switch or
     * setCurrentPage replaces the reference.
     */
    private AtomicInteger fCurrentPageNum = new AtomicInteger(0);
    /**
     * Number of pages for the shown tab, 0 until known. It is final and only changed through set,
     * so listeners and the async button toggler always read the same object.
     */
    private final AtomicInteger fPageCapacity = new AtomicInteger(0);

    /**
     * Navigation widgets; they are passed to the fetch job and updated by toggleButtonStatus and
     * updateBookMarkNavigator.
     */
    private Label     fBookMarkLabel;
    private Button    fPageNextBtn;
    private Button    fPagePreviousBtn;
    private Button    fPageHeadBtn;
    private Button    fPageTailBtn;
    private Composite navigatorComp;

    /**
     * Read-only display of the resource prefix; an empty string is shown when the prefix is null.
     */
    private Text fResourcePrefixText;
    private Text fFilterText;
    /**
     * Pattern filter applied when root nodes are read from the cache; it is shared with the fetch
     * job.
     */
    private BuildReportContentFilter fFilter;

    /**
     * True for personal or preview builds. The bitwise OR evaluates both flags but gives the same
     * result as a logical OR.
     */
    private final boolean fNeedInputs;
    private boolean fPersonal = false;
    private boolean fIsPreview = false;
    private boolean fIsZos = false;
    private String  fResourcePrefix = null;

    /**
     * Lookup maps shared by reference with the tree mouse and key listeners. They are cleared,
     * never replaced, so those listeners keep seeing the live instances.
     */
    private Map<String, String> fUuidStateIDVersionIDMap = null;
    private Map<String, String> fComponentUUIDNameMap = null;

    /**
     * Per result type, a page book whose size is the page count for that tab. It is filled through
     * the fetch job and read by tab switching, navigation and updateTreeNodes.
     */
    private Map<BuildableFileBuildResult, Map<Integer, Integer>> fPageBookMap = null;

    /**
     * Taken from the managed form in doCreatePageContent; all create helpers below rely on it
     * being set first.
     */
    private FormToolkit fToolkit = null;

    /**
     * Build map and system definition caches, shared with the label providers and listeners built
     * for each tab.
     */
    private Map<URI, IBuildMap> fBuildmapMap = null;
    private Map<String, ISystemDefinition> fSystemDefMap = null;

    // Labelproviders
    private BuildReportStyledLabelProvider fLabelProvider, fFailedLabelProvider, fUnbuiltLabelProvider;

    /**
     * Result type of the tab currently shown. It decides which viewer getViewer returns and which
     * page book and viewer updateTreeNodes uses.
     */
    private BuildableFileBuildResult fBuildResult = null;

    /**
     * Creates the build report page.
     */
    public BuildReportPage(FormEditor editor, String label, String[] contributionIds, IBuildResultContext buildResultContext,
            IContent buildReportContent, IContent failedBuildReportContent, int totalBuildFiles, int failedBuildFiles,
            String fBuildDefUUID, ITeamRepository teamRepository, boolean fPersonal, boolean fPreview, boolean fIsZos, String fResourcePrefix) {
        // The page registers under PAGE_ID regardless of the caller, so only one such page id
        // exists per editor.
        super(editor, PAGE_ID, label, contributionIds, buildResultContext);
        // The cast requires the editor to be a BuildResultEditor; any other FormEditor fails here
        // with ClassCastException.
        fEditor = (BuildResultEditor)editor;
        this.fBuildReportContent = buildReportContent;
        this.fFailedBuildReportContent = failedBuildReportContent;
        this.fSuccessBuildFiles = totalBuildFiles;
        this.fFailedBuildFiles = failedBuildFiles;
        this.fBuildDefUUID = fBuildDefUUID;
        this.fTeamRepository = teamRepository;
        // Each page owns its own cache instance, which is reused across content rebuilds and reset
        // rather than recreated.
        this.fCache = new BuildReportCache();
        this.fNeedInputs = fPersonal | fPreview;
        this.fPersonal = fPersonal;
        this.fIsPreview = fPreview;
        this.fIsZos = fIsZos;
        this.fResourcePrefix = fResourcePrefix;
        // All lookup and paging maps are created once here and later only cleared. This keeps
        // references held by listeners and the fetch job valid for the page's lifetime.
        this.fBuildmapMap = new HashMap<URI, IBuildMap>();
        this.fSystemDefMap = new HashMap<String, ISystemDefinition>();
        this.fUuidStateIDVersionIDMap = new HashMap<String, String>();
        this.fComponentUUIDNameMap = new HashMap<String, String>();
        this.fPageBookMap = new HashMap<BuildableFileBuildResult, Map<Integer,Integer>>();
        this.fCurrentPageMap = new HashMap<BuildableFileBuildResult, AtomicInteger>();
        // Chooses the initially shown result type from the two counts; the third argument is
        // passed as -1.
        this.fBuildResult = BuildReportUtil.getBuildResult(fSuccessBuildFiles, fFailedBuildFiles, -1);
    }

    /**
     * Builds the page UI. Caches are reset first so a rebuilt page does not show data from an
     * earlier creation.
     */
    protected void doCreatePageContent(Composite parent) {

        // Page capacity drops to 0 with the cache, since the old page count no longer matches the
        // emptied cache until the fetch job runs.
        if (fCache != null) {
            fCache.reset();
            fPageCapacity.set(0);
        }
        if (fBuildmapMap != null) {
            fBuildmapMap.clear();
        }
        if (fUuidStateIDVersionIDMap != null) {
            fUuidStateIDVersionIDMap.clear();
        }

        // The toolkit must be assigned before createControlSection and the tab builders, which all
        // create widgets through it.
        fToolkit = getManagedForm().getToolkit();

        new LocalResourceManager(JFaceResources.getResources(), parent);

        GridLayoutFactory.fillDefaults().applyTo(parent);
        Section section = fToolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(section);

        section.setText(Messages.BuildReportContributionProvider_PAGE_TITLE);
        String description = null;
        int displayInt = 0;
        // Total shown in the description. For example, 10 successes and 3 failures give 13, while
        // 10 successes and a failed count of -1 give 10.
        if (fFailedBuildFiles < 0) {
            displayInt = fSuccessBuildFiles;
        } else {
            displayInt = fSuccessBuildFiles + fFailedBuildFiles;
        }
        // The preview check comes first, so a build flagged both preview and personal gets the
        // preview description.
        if (fIsPreview) {
            description = NLS.bind(Messages.BuildReportPage_DESCRIPTION_PREVIEW, displayInt);
        } else if (fPersonal) {
            description = NLS.bind(Messages.BuildReportPage_DESCRIPTION_PERSONAL, displayInt);
        } else {
            description = NLS.bind(Messages.BuildReportPage_DESCRIPTION, displayInt);
        }
        section.setDescription(description != null ? description : ""); //$NON-NLS-1$

        section.setExpanded(true);

        Composite outerComposite = fToolkit.createComposite(section);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(outerComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(outerComposite);

        section.setClient(outerComposite);

        // The control section must be built before the tabs: createBuildReportTabs passes the
        // bookmark label, navigation buttons, navigator composite and filter to the fetch job, and
        // these would still be null otherwise.
        createControlSection(outerComposite);

        createBuildReportTabs(outerComposite);

        // Lays out again from the section up and reflows the managed form, so the scrolled form's
        // extent covers the newly created controls.
        section.layout();
        outerComposite.layout(true);
        parent.layout();
        getManagedForm().reflow(true);
    }

    /**
     * Creates the filter composite, the subset composite and the composite for navigation buttons.
     * Other controls are maintained as instance variables
     * @param parent parent composite
     */
    private void createControlSection(Composite parent) {
        //This composite will consists of filter control and navigation buttons
        //Each of these form another composite
        Composite upperComp = new Composite(parent, SWT.NONE);

        //Layout for upper composite
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(upperComp);
        // The upper composite takes the full width but no extra height, leaving vertical space to
        // the tab folder below.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(upperComp);

        //Create a main composite for holding Searching as well as navigation composites
        Composite searchNaviComp = fToolkit.createComposite(upperComp);
        // Two-column grid: the search composite and the subset composite fill the first row, and
        // the navigator composite wraps into the next row.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(searchNaviComp);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(searchNaviComp);

        //Create Search composite and group
        Composite searchComp = new Composite(searchNaviComp, SWT.NONE);
        // Label/value pairs fill this two-column grid row by row: prefix label and text, filter
        // label and text, two blank cells, then the file count.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(searchComp);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(searchComp);

        //Create resource prefix label and non editable text
        fToolkit.createLabel(searchComp, Messages.BuildMapEditor_GENERAL_RESOURCE_PREFIX_LABEL);
        // A null prefix is shown as an empty string rather than passed to the text widget.
        fResourcePrefixText = BuildUIHelper.createNonEditableText(fToolkit, searchComp, fResourcePrefix == null ? "" : fResourcePrefix, SWT.NONE); //$NON-NLS-1$
        fResourcePrefixText.setBackground(searchComp.getBackground());

        //Create Filter label and text
        fToolkit.createLabel(searchComp, Messages.BuildReportPage_Filter_Label);
        fFilterText = new Text(searchComp, SWT.BORDER);

        //Adding blank space
        addNewLines(searchComp, 1, 2);

        // Display number of files in filter composite
        Label fileCount = new Label(searchComp, SWT.NONE);
        // Example: 40 successes and 5 failures bind 40 and 45 into the count message; with an
        // unknown failed count of -1, both values are 40.
        int displayInt=0;
        if (fFailedBuildFiles<0){
            displayInt=fSuccessBuildFiles;
        }else{
            displayInt=fSuccessBuildFiles+fFailedBuildFiles;
        }
        fileCount.setText(Messages.bind(Messages.BuildReportPage_FILE_COUNT, Integer
                        .valueOf(fSuccessBuildFiles), Integer.valueOf(displayInt)));
        // Only the filter text grows horizontally; the labels keep their preferred widths.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fFilterText);

        //Create BuildReportContentFilter here.
        ArrayList<Integer> filterColumn = new ArrayList<Integer>();
        // 0 - source, 2 - language definition, 3 - output
        filterColumn.add(0);

        // The filtered column indices match the tree columns built in the tab creators: 0 source,
        // 2 language definition, 3 output.
        filterColumn.add(2);

        filterColumn.add(3);

        // The filter starts with the match-all pattern "*", the same pattern restored when the
        // filter text is blank.
        this.fFilter = new BuildReportContentFilter(new String("*"), //$NON-NLS-1$
                filterColumn, fResourcePrefix);

        // Add Modify listener for Filtering
        this.fFilterText.addModifyListener(new ModifyListener() {
            // A blank or whitespace-only entry resets the pattern to "*". The current page number
            // is kept, so the filtered query runs against the same page index.
            public void modifyText(ModifyEvent e) {
                String pattern = ((Text)e.widget).getText();
                if(pattern != null && pattern.trim().length() > 0) {
                    fFilter.setPattern(pattern);
                } else {
                    fFilter.setPattern("*"); //$NON-NLS-1$
                }

                // We toggle the status of a button
                toggleButtonStatus();

                updateTreeNodes(fCurrentPageNum.get());
            }
        });

        // Empty cell in the search and navigation grid, laid out with five columns and aligned to
        // the end.
        subsetComp = new Composite(searchNaviComp, SWT.NONE);
        subsetComp.setVisible(true);

        GridLayoutFactory.fillDefaults().numColumns(5).applyTo(subsetComp);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(subsetComp);

        //Create a Navigation composite with buttons and label.
        navigatorComp = new Composite(searchNaviComp, SWT.NONE);
        // Five columns hold the bookmark label followed by the four navigation buttons in one row.
        GridLayoutFactory.fillDefaults().numColumns(5).applyTo(navigatorComp);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(navigatorComp);

        // Book Mark Navigator
        fBookMarkLabel = new Label(navigatorComp, SWT.PUSH);

        //Book Mark Buttons |<, <<, >>, >|
        fPageHeadBtn = new Button(navigatorComp, SWT.PUSH);
        // The buttons start disabled and are enabled only by toggleButtonStatus once a page count
        // is known.
        fPageHeadBtn.setText(PAGE_HEAD_LABEL);
        fPageHeadBtn.setSize(100, 50);
        fPageHeadBtn.setEnabled(false);

        //|< button
        fPageHeadBtn.addSelectionListener(new SelectionListener() {

            // Pages are numbered from 1, so the first page is 1, not 0.
            public void widgetSelected(SelectionEvent e) {
                fCurrentPageNum.set(1);

                //Toggle buttons
                toggleButtonStatus();

                //Change the view
                updateTreeNodes(fCurrentPageNum.get());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        fPagePreviousBtn = new Button(navigatorComp, SWT.PUSH);
        fPagePreviousBtn.setText(PAGE_PREVIOUS_LABEL);
        fPagePreviousBtn.setSize(100, 50);
        fPagePreviousBtn.setEnabled(false);

        //<< button
        fPagePreviousBtn.addSelectionListener(new SelectionListener() {

            // The guard keeps the counter from going below 1; on page 1, a click does nothing.
            public void widgetSelected(SelectionEvent e) {
                if((fCurrentPageNum.get() - 1) >= 1) {
                    fCurrentPageNum.decrementAndGet();
                    //Toggle buttons
                    toggleButtonStatus();

                    //Change the view
                    updateTreeNodes(fCurrentPageNum.get());
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        fPageNextBtn = new Button(navigatorComp, SWT.PUSH);
        fPageNextBtn.setText(PAGE_NEXT_LABEL);
        fPageNextBtn.setSize(100, 50);
        fPageNextBtn.setEnabled(false);

        //>> button
        fPageNextBtn.addSelectionListener(new SelectionListener() {

            // The guard keeps the counter within the page count. For example, with capacity 4 and
            // page 4, a click does nothing.
            public void widgetSelected(SelectionEvent e) {
                if((fCurrentPageNum.get() + 1) <= fPageCapacity.get()) {
                    fCurrentPageNum.incrementAndGet();
                    //Toggle buttons
                    toggleButtonStatus();

                    //Change the view
                    updateTreeNodes(fCurrentPageNum.get());
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        fPageTailBtn = new Button(navigatorComp, SWT.PUSH);
        fPageTailBtn.setText(PAGE_TAIL_LABEL);
        fPageTailBtn.setSize(100, 50);
        fPageTailBtn.setEnabled(false);

        //>| button
        fPageTailBtn.addSelectionListener(new SelectionListener() {

            // Jumps to the last page by copying the capacity into the tab's counter, which
            // persists for that tab through fCurrentPageMap.
            public void widgetSelected(SelectionEvent e) {
                fCurrentPageNum.set(fPageCapacity.get());
                //Toggle buttons
                toggleButtonStatus();

                //Change the view
                updateTreeNodes(fCurrentPageNum.get());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * Adds newLines times cols empty labels as spacers. For example, 1 line in a two-column grid
     * adds 2 labels, one full row.
     */
    private void addNewLines(Composite searchComp, int newLines, int cols) {
        for(int j = 0; j < (newLines * cols); j++) {
            new Label(searchComp, SWT.NONE);
        }
    }

    /**
     * Queued with asyncExec, so the counters are read when the runnable runs on the UI thread, not
     * when this method is called. Checks run in order: one page disables all buttons; page 1
     * disables first and previous; the last page disables next and last; any other page enables
     * all. Example: capacity 5 and page 3 enables all four buttons. Capacity 0 with page 0 matches
     * the third case, enabling only first and previous.
     */
    private void toggleButtonStatus() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if(1 == fPageCapacity.get()) {
                    // Disable all the buttons
                    fPageHeadBtn.setEnabled(false);
                    fPagePreviousBtn.setEnabled(false);
                    fPageNextBtn.setEnabled(false);
                    fPageTailBtn.setEnabled(false);
                } else if((1 == fCurrentPageNum.get())) {
                    fPageHeadBtn.setEnabled(false);
                    fPagePreviousBtn.setEnabled(false);
                    fPageNextBtn.setEnabled(true);
                    fPageTailBtn.setEnabled(true);
                } else if(fPageCapacity.get() == fCurrentPageNum.get()) {
                    fPageHeadBtn.setEnabled(true);
                    fPagePreviousBtn.setEnabled(true);
                    fPageNextBtn.setEnabled(false);
                    fPageTailBtn.setEnabled(false);
                } else {
                    fPageHeadBtn.setEnabled(true);
                    fPagePreviousBtn.setEnabled(true);
                    fPageNextBtn.setEnabled(true);
                    fPageTailBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Builds the tab folder and its tabs, schedules the background fetch of root nodes, and wires
     * up paging and subset menu listeners.
     */
    private void createBuildReportTabs(Composite parent) {

        fTabFolder = new CTabFolder(parent, SWT.FLAT | SWT.TOP);

        //create tab header
        fToolkit.adapt(fTabFolder, true, true);

        //extract selected tab background color and set it
        Color selectedColor = fToolkit.getColors().getColor(IFormColors.TB_BG);
        // Gradient from the forms title-bar background to the toolkit background at 100 percent;
        // the following call then sets the system widget background as the selection colour.
        fTabFolder
                .setSelectionBackground(new Color[] { selectedColor, fToolkit.getColors().getBackground() },
                        new int[] { 100 }, true);
        fTabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

        fTabFolder.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                // The item's data says which result type the tab shows. Only
                // BuildableFileBuildResult values switch the view.
                CTabItem item = fTabFolder.getSelection();
                Object result = item.getData();

                if(result instanceof BuildableFileBuildResult) {
                    BuildableFileBuildResult tempResult = (BuildableFileBuildResult)result;

                    // Switches the shown result type before reading its page book, so the later
                    // refresh targets the new tab.
                    fBuildResult = tempResult;
                    Map<Integer, Integer> pageBook = null;
                    if(null != fPageBookMap) {
                        pageBook = fPageBookMap.get(tempResult);
                    }
                    // Without a page book (not fetched yet), capacity and the counter reference
                    // stay as they were for the previously shown tab.
                    if(null != pageBook) {
                        fPageCapacity.set(pageBook.size());
                        // Re-points the shared counter at this tab's own entry, so it resumes on
                        // the page it was last on.
                        fCurrentPageNum = fCurrentPageMap.get(tempResult);
                    }
                    //update status of button
                    toggleButtonStatus();

                    //Change the view
                    updateTreeNodes(fCurrentPageNum.get());
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection runs the same handling as a normal selection.
                widgetSelected(e);
            }
        });

        // Size hint of 300 by 150 pixels gives the folder a minimum preferred size while it still
        // grabs all free space.
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 150).applyTo(fTabFolder);

        GridLayoutFactory.fillDefaults().applyTo(fTabFolder);

        //Create a successful tab first only if any buildable file has been built successfully
        if(0 < fSuccessBuildFiles) {
            // Tab order is success, failed, unbuilt. A tab is skipped when its count is zero or
            // negative, which leaves its viewer and label provider null.
            createSuccessBuildReportTab(fTabFolder);
        }
        // next create failed tab if any buildable file failed to build
        if(0 < fFailedBuildFiles) {
            createFailedBuildReportTab(fTabFolder);
        }
        // create unbuilt tab
        createUnBuildReportTab(fTabFolder);

        // Selects the tab matching the initially chosen result type.
        BuildReportUtil.setTabSelection(fTabFolder, fBuildResult);
        // Asynchronous job to fetch the root nodes and update viewer
        TeamBuildJob fetchJob = new FetchBuildReportRootNodesJob(Messages.BuildReportPage_FETCH_BUILDREPORT_JOB_TITLE,
                true, fEditor,
                fTabFolder, fSuccessViewer,
                fFailedViewer,
                fUnbuiltViewer,
                fCache,
                fTeamRepository,
                fBuildReportContent,
                fFailedBuildReportContent,
                fBookMarkLabel,
                fPageNextBtn,
                fPageTailBtn,
                fNeedInputs,
                fResourcePrefix,
                fPageBookMap,
                fCurrentPageMap,
                navigatorComp,
                fPersonal,
                fIsZos,
                fLabelProvider,
                fFailedLabelProvider,
                fUnbuiltLabelProvider,
                fFilter,
                fBuildResult,
                this
         );
        // The job is given the viewers, cache, filter, page maps, navigation widgets, label
        // providers (null for skipped tabs) and this page. schedule returns at once, so the
        // navigator below is first drawn from counters as they stand, with capacity at 0 after the
        // reset.
        fetchJob.schedule();

        // The page book is normally absent at this point, so the navigator stays visible with the
        // label built from current counters.
        updateBookMarkNavigator(fBuildResult);
        // Added after the paging selection listener above, so the subset listeners come later in
        // the tab folder's listener order.
        enableSubsetFromBuildReportViaLeftClick();
        enableSubsetFromBuildReportViaRightClick();
   }

    /**
     * Set by tab selection and cleared on every mouse-up, so the mouse-up that ends a
     * tab-switching click opens no menu.
     */
    private boolean selectionisChanging= false;
    /**
     * Left clicks on the already selected tab open the subset menu when they land on the dropdown
     * part of the tab label.
     */
    private void enableSubsetFromBuildReportViaLeftClick(){
       // below snippet deals with subset menu display on mouse up
        fTabFolder.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                selectionisChanging = true;
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                System.out.println();
            }
        });

        fTabFolder.addMouseListener(new MouseListener(){
            public void mouseUp(MouseEvent event) {

                    // ignore left mouse button single-click that causes change in tab selection;
                    // a tab change is known if the selection listener has been triggered
                    if (!selectionisChanging && event.button == 1){
                        // Button 1 is the primary mouse button. Only left clicks that did not
                        // change the selected tab get this far.
                        CTabFolder curFolder = (CTabFolder) event.widget;
                        Point eventLocation = new Point (event.x, event.y);
                        CTabItem item = curFolder.getItem(eventLocation);
                        // Clicks outside any tab header have no item and are ignored, though the
                        // flag is still cleared below.
                        if (item == null) return;

                        BuildableFileBuildResult resultType = (BuildableFileBuildResult) item.getData();

                        if ( isSubsetContextMenutrigger(item,event.display, eventLocation.x,eventLocation.y) ) {
                             // Maps the folder's origin to display coordinates. Adding the click
                             // offset gives the menu's screen position; for example, origin
                             // (200,300) and click (50,10) place the menu at (250,310).
                             Point loc = event.display.map(fTabFolder, null, 0,0);
                             displaySubsetMenu(event,resultType,loc.x+ event.x,loc.y+event.y);
                        }

                    }
                    // resetting value to take control back to mouse click
                    selectionisChanging = false;
            }

            public void mouseDoubleClick(MouseEvent e) {
                // do nothing
            }

            public void mouseDown(MouseEvent e) {
                // do nothing
            }

        });
    }
    private void enableSubsetFromBuildReportViaRightClick(){

        // Right-click or context-key handling for the tab headers.
        fTabFolder.addMenuDetectListener(new MenuDetectListener() {

            public void menuDetected(MenuDetectEvent event) {
                // Suppressed by default so no context menu appears unless a subset trigger is
                // confirmed below.
                event.doit = false;

                Point eventLocation = new Point (event.x, event.y);
                // The event position arrives in display coordinates and is converted to folder
                // coordinates so getItem can find the tab under it.
                eventLocation = ((Control)event.widget).toControl(eventLocation);
                CTabFolder tabFolder = (CTabFolder)event.getSource();

                CTabItem item = tabFolder.getItem(eventLocation);
                if (item != null) {
                    // Returns before enabling the event, so right-clicking an unselected tab shows
                    // nothing.
                    if (tabFolder.getSelection() != item) { // event was over an unselected item. No menu displayed
                        return;
                    }
                    // item is the active tab

                    if(1==event.detail ||  isSubsetContextMenutrigger(item,event.display, eventLocation.x,eventLocation.y)){
                        // When event.detail equals 1 the menu opens regardless of pointer
                        // position; otherwise the pointer must be over the dropdown part. The
                        // original display coordinates are used to place the menu.
                        event.doit = true;
                        BuildableFileBuildResult resultType = (BuildableFileBuildResult) item.getData();
                        displaySubsetMenu(event,resultType,event.x,event.y);
                    }

                }
            }
        });
    }

    // helper method to display subset dropdown menu
    private void displaySubsetMenu(TypedEvent event, BuildableFileBuildResult resultType, int x, int y) {
        // Builds a popup on the active shell with the create entry first and the add entry second,
        // placed at the given display coordinates.
        Display display = event.display;
        Menu menu = new Menu (display.getActiveShell (),SWT.POP_UP);
        addSubsetAction(resultType,menu,true);
        addSubsetAction(resultType,menu,false);
        menu.setLocation(x, y);
        menu.setVisible(true);
        // Runs a nested event loop until the menu is hidden or disposed, blocking this listener
        // until the user picks an item or dismisses the menu.
        while (!menu.isDisposed() && menu.isVisible()) {
             if (!display.readAndDispatch ()) display.sleep ();
     }
        while (display.readAndDispatch ()) {
            // flush out any more pending events for dispatch before disposing the menu
        }
        // The menu is disposed after each use, so every click builds a fresh menu and fresh
        // actions.
        menu.dispose();
    }

    // helper method to determine if subset menu should be presented for a particular selected tab
    private boolean isSubsetContextMenutrigger(CTabItem item, Display display, int x, int y){
        // Decides whether x lies right of the tab's bare caption. The caption width is measured
        // without the dropdown suffix that NLS.bind appends in the tab creators.
        boolean result= false;
        BuildableFileBuildResult resultType = (BuildableFileBuildResult) item.getData();

        String title = null;
        if (BuildableFileBuildResult.SUCCESS == resultType){
            title = Messages.BuildReportPage_SUCCESS_TAB_LABEL;
        }
        else if(BuildableFileBuildResult.FAILED == resultType){
            title = Messages.BuildReportPage_FAILED_TAB_LABEL;
        }
        else if(BuildableFileBuildResult.UNBUILD == resultType){
            title = Messages.BuildReportPage_UNBUILT_TAB_LABEL;
        }

        // Measures with a GC on the active shell, disposed right after because a GC holds native
        // resources. Example: tab bounds x 120, margin 4, caption width 60 means x of 184 or more
        // counts as the dropdown.
        GC gc = new GC(Display.getCurrent().getActiveShell());
        Point tabTextExtent = gc.textExtent(title);
        gc.dispose();

        // left margin before the tab text
        final int ITEM_LEFT_MARGIN= 4;
        // check if cordinate is over the dropdown part of selected item
        if(x>=item.getBounds().x+ITEM_LEFT_MARGIN+ tabTextExtent.x){
            result = true;
        }
        return result;
    }

    /**
     * Appends one subset menu item for the given result type: the create variant when
     * isCreateAction is true, the add variant otherwise.
     */
    private void addSubsetAction(BuildableFileBuildResult resultType, Menu menu,boolean isCreateAction) {
        // add menu item for subset based on selected tab
        SubsetFromBuildReportAction subsetAction = new SubsetFromBuildReportAction(resultType,fTeamRepository,isCreateAction);
        // The editor is set as the action's active part, and the page cache is its selection, so
        // the action works on the cached report entries.
        subsetAction.setActivePart(subsetAction, fEditor);
        subsetAction.setText(isCreateAction ? Messages.BuildReportPage_Action_CreateSubset : Messages.BuildReportPage_Action_AddToSubset);
        subsetAction.selectionChanged(subsetAction, new StructuredSelection(fCache));

        ActionContributionItem aci = new ActionContributionItem(subsetAction);

        // An index of -1 appends the item after any already in the menu, keeping create above add.
        aci.fill(menu, -1);
    }

    /**
     * Builds the unbuilt tab with three columns: source, reason to build and language definition.
     * Its mouse and key listeners always pass true where the success tab passes fNeedInputs.
     */
    private void createUnBuildReportTab(CTabFolder parent) {
        CTabItem unBuildTab = new CTabItem(parent, SWT.NONE);
        unBuildTab.setData(BuildableFileBuildResult.UNBUILD);
        String title = Messages.BuildReportPage_UNBUILT_TAB_LABEL;
        String titleWithDropdown = NLS.bind(Messages.BuildReportPage_Subsection_TabTitle_With_Dropdown,title);
        unBuildTab.setText(titleWithDropdown);
        unBuildTab.setImage(null);

        Composite composite = fToolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(
                true, true).applyTo(composite);
        // The composite becomes the tab's control and is shown when this tab is selected.
        unBuildTab.setControl(composite);

        Composite treeComposite = fToolkit.createComposite(composite);
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 150)
                        .applyTo(treeComposite);

        // SWT.VIRTUAL lets the tree create items lazily as they scroll into view, which suits
        // large reports.
        Tree fBuildReportTree = fToolkit.createTree(treeComposite, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
        fBuildReportTree.setLinesVisible(true);
        fBuildReportTree.setHeaderVisible(true);

        // Create TreeColumnlayout
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        // Create tree viewer
        fUnbuiltViewer = new TreeViewer(fBuildReportTree);

        // Column 0: Source Column
        BuildReportUtil.createTreeColumn(fBuildReportTree, fUnbuiltViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_SOURCE, 20, SWT.LEFT,
                0, Messages.BuildReportPage_TABLE_COLUMN_SOURCE, SWT.NONE);

        // Column 1: Reason To Build Column
        BuildReportUtil.createTreeColumn(fBuildReportTree, fUnbuiltViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_REASON_TO_BUILD, 6, SWT.LEFT,
                1, Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_OVERVIEW, SWT.NONE);

        // Column 2: Language Definiton Column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fUnbuiltViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_LANGUAGE_DEFINITION, 15, SWT.LEFT,
                2, Messages.BuildReportPage_TABLE_COLUMN_LANGUAGE_DEFINITION, SWT.NONE);

        // TreeColumnLayout must be the layout of the composite that holds only the tree, so it is
        // set on the tree's own parent once the columns exist.
        treeComposite.setLayout(treeColumnLayout);

        // Add tooltipsupport for a viewer
        BuildReportViewerToolTipSupport.enableFor(fUnbuiltViewer);

        // Set LabelProvider with styled language definition and source columns
        Set<Integer> underlineSet = new HashSet<Integer>();
        //language definition column
        underlineSet.add(2);
        //source column
        underlineSet.add(0);

        // Source column values are also passed as the qualifier set; language definition and
        // source are underlined.
        Set<Integer> qualifierSet = new HashSet<Integer>();
        qualifierSet.add(0); //source column

        // unbuilt table
        fUnbuiltLabelProvider = new BuildReportStyledLabelProvider(underlineSet, qualifierSet,
                fPersonal, fIsPreview, fIsZos, false, fTeamRepository,  fSystemDefMap, fResourcePrefix);
        // The false argument marks this provider as not the failed one; the failed tab passes true
        // in this position.
        fUnbuiltViewer.setLabelProvider(fUnbuiltLabelProvider);

        // Set ContentProvider
        fUnbuiltViewer.setContentProvider(new BuildReportTreeContentProvider(fUnbuiltViewer));

        // A single focus cell manager is shared by the mouse and key listeners below, so both act
        // on the same focused cell.
        TreeViewerFocusCellManager cellManagers = new TreeViewerFocusCellManager(fUnbuiltViewer, new FocusCellOwnerDrawHighlighter(
                fUnbuiltViewer) {
        });
        // Add content mouse listener
        BuildReportTreeMouseListener mouseListener = new BuildReportTreeMouseListener(cellManagers, fTeamRepository,
                fBuildDefUUID, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSystemDefMap, true,
                fResourcePrefix, fPersonal, fIsZos, false);
        // The tree listeners share the page's lookup maps, so caches filled on one tab serve the
        // others.
        fBuildReportTree.addMouseListener(mouseListener);

        // Add content key listener
        BuildReportTreeKeyListener keyListener = new BuildReportTreeKeyListener(cellManagers, fTeamRepository,
                fBuildDefUUID, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSystemDefMap, true,
                fResourcePrefix, fPersonal, fIsZos, false);
        fBuildReportTree.addKeyListener(keyListener);
        // The false flag matches the label provider; only the failed tab passes true.
        fBuildReportTree.addMouseTrackListener(new BuildReportTreeMouseTrackListener(fUnbuiltViewer, false));
    }

    /**
     * Builds the failed tab with five columns: source, reason to build, language definition,
     * expected output and maximum return code. Its providers and listeners get the failure flag
     * set to true.
     */
    private void createFailedBuildReportTab(CTabFolder parent) {
        CTabItem failedTab = new CTabItem(parent, SWT.NONE);
        failedTab.setData(BuildableFileBuildResult.FAILED);
        String title = Messages.BuildReportPage_FAILED_TAB_LABEL;
        String titleWithDropdown = NLS.bind(Messages.BuildReportPage_Subsection_TabTitle_With_Dropdown,title);
        failedTab.setText(titleWithDropdown);

        Composite composite = fToolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(
                true, true).applyTo(composite);
        failedTab.setControl(composite);

        Composite treeComposite = fToolkit.createComposite(composite);
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 150)
                        .applyTo(treeComposite);

        Tree fBuildReportTree = fToolkit.createTree(treeComposite, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
        fBuildReportTree.setLinesVisible(true);
        fBuildReportTree.setHeaderVisible(true);

        // Create TreeColumnlayout
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        // Create tree viewer
        fFailedViewer = new TreeViewer(fBuildReportTree);

        // Column 0: Source Column
        BuildReportUtil.createTreeColumn(fBuildReportTree, fFailedViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_SOURCE, 20, SWT.LEFT,
                0, Messages.BuildReportPage_TABLE_COLUMN_SOURCE, SWT.NONE);

        // Column 1: Reason To Build Column
        BuildReportUtil.createTreeColumn(fBuildReportTree, fFailedViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_REASON_TO_BUILD, 6, SWT.LEFT,
                1, Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_OVERVIEW, SWT.NONE);

        // Column 2: Language Definition Column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fFailedViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_LANGUAGE_DEFINITION, 15, SWT.LEFT,
                2, Messages.BuildReportPage_TABLE_COLUMN_LANGUAGE_DEFINITION, SWT.NONE);

          // Column 3: Expected Output Column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fFailedViewer, treeColumnLayout,
                  Messages.BuildReportPage_FAILEDTABLE_COLUMN_EXPECTED_OUTPUT, 20, SWT.LEFT,
                  3, Messages.BuildReportPage_TABLE_COLUMN_OUTPUT , SWT.NONE);

          // Column 4: Max return code column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fFailedViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_MAX_RETURN_CODE, 6, SWT.LEFT,
                4, Messages.BuildReportPage_TABLE_COLUMN_MAX_RETURN_CODE, SWT.NONE);

        // Set after all five columns are created through the shared column layout.
        treeComposite.setLayout(treeColumnLayout);

        // Add tooltipsupport for a viewer
        BuildReportViewerToolTipSupport.enableFor(fFailedViewer);

        // Set LabelProvider with styled language definition and source columns
        Set<Integer> underlineSet = new HashSet<Integer>();
        // language definition column
        underlineSet.add(2);
        //source column
        underlineSet.add(0);

        Set<Integer> qualifierSet = new HashSet<Integer>();
        qualifierSet.add(0); //source column

        // failedViewer
        fFailedLabelProvider = new BuildReportStyledLabelProvider(underlineSet, qualifierSet, fPersonal, fIsPreview,
                fIsZos, true, fTeamRepository, fSystemDefMap, fResourcePrefix);
        // The true argument selects the failed-build variant of the label provider.
        fFailedViewer.setLabelProvider(fFailedLabelProvider);

        // Set ContentProvider
        fFailedViewer.setContentProvider(new BuildReportTreeContentProvider(fFailedViewer));

        TreeViewerFocusCellManager cellManagers = new TreeViewerFocusCellManager(fFailedViewer, new FocusCellOwnerDrawHighlighter(
                fFailedViewer) {
        });
        // Add content mouse listener
        BuildReportTreeMouseListener mouseListener = new BuildReportTreeMouseListener(cellManagers, fTeamRepository,
                fBuildDefUUID, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSystemDefMap, true,
                fResourcePrefix, fPersonal, fIsZos, true);
        // Like the unbuilt tab, these listeners pass true where the success tab passes
        // fNeedInputs.
        fBuildReportTree.addMouseListener(mouseListener);

        // Add content key listener
        BuildReportTreeKeyListener keyListener = new BuildReportTreeKeyListener(cellManagers, fTeamRepository,
                fBuildDefUUID, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSystemDefMap, true,
                fResourcePrefix, fPersonal, fIsZos, true);
        fBuildReportTree.addKeyListener(keyListener);
        fBuildReportTree.addMouseTrackListener(new BuildReportTreeMouseTrackListener(fFailedViewer, true));

        // Relayouts the folder after the failed tab is added.
        parent.layout(true);
    }

    /**
     * Set in createControlSection as an empty cell in the search and navigation row.
     */
    private Composite subsetComp;

    private void createSubsetMenu(Composite composite, BuildableFileBuildResult bfBuildResult) {

        Composite subsetComposite = fToolkit.createComposite(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(subsetComposite);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(
                subsetComposite);

        SubsetFromBuildReportAction subsetAction = new SubsetFromBuildReportAction(bfBuildResult,fTeamRepository,true);
        subsetAction.setActivePart(subsetAction, fEditor);
        subsetAction.selectionChanged(subsetAction, new StructuredSelection(fCache));
        ActionContributionItem aci = new ActionContributionItem(subsetAction);

        aci.fill(subsetComposite);
        Button b = (Button)aci.getWidget();
        b.setText("[nls]Create subset"); //$NON-NLS-1$
        b.setSize(150,30);
        b.setEnabled(true);
        subsetAction = new SubsetFromBuildReportAction(bfBuildResult,fTeamRepository,false);
        subsetAction.setActivePart(subsetAction, fEditor);
        subsetAction.selectionChanged(subsetAction, new StructuredSelection(fCache));
        aci = new ActionContributionItem(subsetAction);

        aci.fill(subsetComposite);
        b = (Button)aci.getWidget();
        b.setText("[nls]Add to subset"); //$NON-NLS-1$
        b.setSize(150,30);
        b.setEnabled(true);


    }

    /**
     * Builds the success tab with seven columns: source, reason, language definition, output,
     * build map, output timestamp and maximum return code.
     */
    private void createSuccessBuildReportTab(CTabFolder parent) {
        CTabItem successTab = new CTabItem(parent, SWT.NONE);
        successTab.setData(BuildableFileBuildResult.SUCCESS);
        String title = Messages.BuildReportPage_SUCCESS_TAB_LABEL;
        String titleWithDropdown = NLS.bind(Messages.BuildReportPage_Subsection_TabTitle_With_Dropdown,title);
        successTab.setText(titleWithDropdown);

        Composite composite = fToolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(
                true, true).applyTo(composite);
        successTab.setControl(composite);

        Composite treeComposite = fToolkit.createComposite(composite);
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 150)
                        .applyTo(treeComposite);

        // Same virtual, full-row-selection tree style as the other tabs.
        Tree fBuildReportTree = fToolkit.createTree(treeComposite, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
        fBuildReportTree.setLinesVisible(true);
        fBuildReportTree.setHeaderVisible(true);

        // Create TreeColumnlayout
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        // Create tree viewer
        fSuccessViewer = new TreeViewer(fBuildReportTree);

        // Column 0: Source Column
        BuildReportUtil.createTreeColumn(fBuildReportTree, fSuccessViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_SOURCE, 20, SWT.LEFT,
                0, Messages.BuildReportPage_TABLE_COLUMN_SOURCE, SWT.NONE);

        // Column 1: Reason To Build Column
        BuildReportUtil.createTreeColumn(fBuildReportTree, fSuccessViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_REASON_TO_BUILD, 6, SWT.LEFT,
                1, Messages.BuildReportPage_REASON_TO_BUILD_TOOLTIP_OVERVIEW, SWT.NONE);

        // Column 2: Language Definition Column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fSuccessViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_LANGUAGE_DEFINITION, 15, SWT.LEFT,
                2, Messages.BuildReportPage_TABLE_COLUMN_LANGUAGE_DEFINITION, SWT.NONE);

          // Column 3: Output column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fSuccessViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_OUTPUT, 20, SWT.LEFT,
                3, Messages.BuildReportPage_TABLE_COLUMN_OUTPUT , SWT.NONE);

          // Column 4: Buildmap Column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fSuccessViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_BUILDMAP, 5, SWT.CENTER,
                4, Messages.BuildReportPage_TABLE_COLUMN_BUILDMAP, SWT.NONE);

          // Column 5: Output timestamp Column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fSuccessViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_OUTPUT_TIMESTAMP, 15, SWT.LEFT,
                5, Messages.BuildReportPage_TABLE_COLUMN_OUTPUT_TIMESTAMP , SWT.NONE);

          // Column 6: Max return code column
          BuildReportUtil.createTreeColumn(fBuildReportTree, fSuccessViewer, treeColumnLayout,
                Messages.BuildReportPage_TABLE_COLUMN_MAX_RETURN_CODE, 6, SWT.LEFT,
                6, Messages.BuildReportPage_TABLE_COLUMN_MAX_RETURN_CODE, SWT.NONE);

        // Column index 3 is the output column that the filter also matches.
        treeComposite.setLayout(treeColumnLayout);

        // Add tooltipsupport for a viewer
        BuildReportViewerToolTipSupport.enableFor(fSuccessViewer);

        // Set LabelProvider with styled language definition and source columns
        Set<Integer> underlineSet = new HashSet<Integer>();
        // language definition column
        underlineSet.add(2);
        //source column
        underlineSet.add(0);

        Set<Integer> qualifierSet = new HashSet<Integer>();
        qualifierSet.add(0); //source column

        // successViewer
        fLabelProvider = new BuildReportStyledLabelProvider(underlineSet, qualifierSet, fPersonal, fIsPreview,
                fIsZos, false, fTeamRepository, fSystemDefMap, fResourcePrefix);
        // The false argument marks the non-failed variant, as on the unbuilt tab.
        fSuccessViewer.setLabelProvider(fLabelProvider);

        // Set ContentProvider
        fSuccessViewer.setContentProvider(new BuildReportTreeContentProvider(fSuccessViewer));

        // The focus cell manager wraps a subclass of the owner-draw highlighter and is shared by
        // the mouse and key listeners.
        TreeViewerFocusCellManager cellManagers = new TreeViewerFocusCellManager(fSuccessViewer, new FocusCellOwnerDrawHighlighter(
                fSuccessViewer) {
        });
        // Add content mouse listener
        BuildReportTreeMouseListener mouseListener = new BuildReportTreeMouseListener(cellManagers, fTeamRepository,
                fBuildDefUUID, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSystemDefMap, fNeedInputs,
                fResourcePrefix, fPersonal, fIsZos, false);
        // Only this tab passes fNeedInputs, so its listeners depend on whether the build is
        // personal or preview.
        fBuildReportTree.addMouseListener(mouseListener);

        // Add content key listener
        BuildReportTreeKeyListener keyListener = new BuildReportTreeKeyListener(cellManagers, fTeamRepository,
                fBuildDefUUID, fBuildmapMap, fUuidStateIDVersionIDMap, fComponentUUIDNameMap, fSystemDefMap, fNeedInputs,
                fResourcePrefix, fPersonal, fIsZos, false);
        fBuildReportTree.addKeyListener(keyListener);
        fBuildReportTree.addMouseTrackListener(new BuildReportTreeMouseTrackListener(fSuccessViewer, false));
    }

    /**
     * Refreshes the page label and hides the navigator when the given result type has at most one
     * page.
     */
    private void updateBookMarkNavigator(BuildableFileBuildResult buildResult) {
        // fCurrentPageNum is bound as the AtomicInteger itself, so its string form (the current
        // value) appears. Example: page 3 of 7 binds "3" and 7.
        fBookMarkLabel.setText(NLS.bind(Messages.BuildReportPage_Navigator_Label, fCurrentPageNum, fPageCapacity.get()));
        // Lays out the parent and grandparent so a wider label, such as one going from 9 to 10
        // pages, is not clipped.
        fBookMarkLabel.getParent().layout();
        fBookMarkLabel.getParent().getParent().layout();

        Map<Integer, Integer> pageBook = null;
        if(null != fPageBookMap) {
            pageBook = fPageBookMap.get(buildResult);
        }
        // Hidden for page books with 0 or 1 entries. The navigator stays visible when no page book
        // exists yet, as right after the fetch job is scheduled.
        if((null != pageBook) && (1 >= pageBook.size())) {
            navigatorComp.setVisible(false);
        } else {
            navigatorComp.setVisible(true);
        }
    }

    /**
     * Refreshes the shown tab for the given page. The cache is queried with the filter, page
     * number and page book of the current result type.
     */
    private void updateTreeNodes(int pageNum) {

       Map<Integer, Integer> pageBook = null;
       if(null != fPageBookMap) {
           pageBook = fPageBookMap.get(fBuildResult);
       }
       // A null page book is passed through unchanged when the current type has no paging data
       // yet.
       BuildReportTreeNode[] result = BuildReportUtil.getCurrentRootNodes(fCache, fFilter, pageNum, pageBook, fBuildResult);
       // The navigator label is updated before the new input is set, so both reflect the same page
       // number.
       updateBookMarkNavigator(fBuildResult);

       // All three viewers are passed, and the utility picks the one for the current result type,
       // which may be null for skipped tabs.
       BuildReportUtil.setTreeViewInput(result, fSuccessViewer,fFailedViewer,fUnbuiltViewer, fBuildResult);
   }

    @Override
    protected Viewer getViewer() {
        // Returns the viewer for the shown result type and falls back to the success viewer when
        // the type is null. This is null when the matching tab was never created, or when the type
        // is none of the three.
        TreeViewer viewer = null;
        if(null != fBuildResult) {
            if(BuildableFileBuildResult.SUCCESS.equals(fBuildResult)) {
                viewer = fSuccessViewer;
            } else if(BuildableFileBuildResult.FAILED.equals(fBuildResult)) {
                viewer = fFailedViewer;
            } else if(BuildableFileBuildResult.UNBUILD.equals(fBuildResult)) {
                viewer = fUnbuiltViewer;
            }
        }else {
            viewer = fSuccessViewer;
        }
        return viewer;
    }

    @Override
    public AbstractBuildResultPage.PageGroup getPageGroup() {
        // Places this page in the downloads group of the build result editor.
        return AbstractBuildResultPage.PageGroup.DOWNLOADS;
    }

    @Override
    public void disposeContents() {
        // The superclass disposal runs first, then the shared caches are emptied so a later
        // doCreatePageContent starts from empty maps.
        super.disposeContents();
        // The maps are cleared rather than replaced, because the label providers, listeners and
        // fetch job hold these same instances.
        if(fCache != null) {
            fCache.reset();
        }
        if(fPageCapacity != null) {
            fPageCapacity.set(0);
        }
        if(fUuidStateIDVersionIDMap != null) {
            fUuidStateIDVersionIDMap.clear();
        }
        if(fPageBookMap != null) {
            fPageBookMap.clear();
        }
        if(fBuildmapMap != null) {
            fBuildmapMap.clear();
        }
        if(fComponentUUIDNameMap != null) {
            fComponentUUIDNameMap.clear();
        }
        if(fSystemDefMap != null) {
            fSystemDefMap.clear();
        }

    }

    /**
     * Only stores the result type. No viewer, navigator or button refresh follows from this call.
     */
    public void setBuidResult(BuildableFileBuildResult buildResult) {
        this.fBuildResult = buildResult;
    }

    /**
     * Updates the shared counter in place, so button listeners and the async toggler see the new
     * page count.
     */
    public void setPageCapacity(int newValue) {
        this.fPageCapacity.set(newValue);
    }

    /**
     * @param currentPage the current page counter of the selected tab
     */
    public void setCurrentPage(AtomicInteger currentPage) {

        // Replaces the reference rather than its value. Later button clicks advance the supplied
        // counter, such as a tab's entry from fCurrentPageMap, and the previous counter is no
        // longer touched.
        this.fCurrentPageNum = currentPage;
    }
}
