/*
 * Shows a collection of items in a markup browser viewer, with a timeline to pick a date range, a
 * quick-search box, and a side bar of sorters and filters. Subclasses supply the timeline, content
 * and label providers that createFormContent wires together. The page keeps its display state
 * (full contents shown, side bar hidden, and the global sorter and filter ids) as an XML memento
 * in the plug-in's dialog settings. It reads that memento when constructed and writes it back on
 * dispose. Quick-search and timeline changes are debounced through UI jobs that cancel any job
 * still pending and then refresh the viewer.
 */
package com.ibm.team.jface.itemview;

import com.ibm.team.feed.core.TempChannel;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.jface.internal.HelpContextIds;
import com.ibm.team.jface.internal.ItemViewAdvisorManager;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.internal.util.LoggingUIJob;
import com.ibm.team.jface.timeline.ITimelineContentProvider;
import com.ibm.team.jface.timeline.Range;
import com.ibm.team.jface.timeline.TimelineUtils;
import com.ibm.team.ui.editor.TeamFormPage;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.UIJob;

/**
 * An abstract implementation of a form page that displays items in a markup text browser widget.
 */
public abstract class AbstractMarkupItemViewPage extends TeamFormPage {

    /**
     * Keys used inside the stored memento; the filter ids are written as repeated child nodes
     * under PREF_GLOBAL_FILTER_MEMENTO, each holding one PREF_GLOBAL_FILTER_ID value.
     */
    static final String PREF_SIDE_BAR_HIDDEN = "fSideBarHidden"; //$NON-NLS-1$
    private static final String PREF_SHOW_FULL_CONTENTS = "fShowFullContents"; //$NON-NLS-1$
    private static final String PREF_GLOBAL_SORTER_ID = "globalSorterId"; //$NON-NLS-1$
    private static final String PREF_GLOBAL_FILTER_MEMENTO = "globalFilters"; //$NON-NLS-1$
    private static final String PREF_GLOBAL_FILTER_ID = "globalFilterId"; //$NON-NLS-1$

    /**
     * Serves both as this page's id and as the name of the dialog-settings section where the
     * memento string is kept.
     */
    public static final String PAGE_ID = "com.ibm.team.workitem.query.editor.page.details";//$NON-NLS-1$
    /**
     * Debounce delays in milliseconds before a scheduled filter job runs.
     */
    private static final int QUICKSEARCH_DELAY = 500;
    private static final int TIMELINE_FILTER_DELAY = 300;
    static final String EDITOR_SETTINGS = "MarkupItemViewSettings"; //$NON-NLS-1$

    /**
     * The most recently scheduled job of each kind, kept so that the next request can cancel it.
     */
    private UIJob fFilterJob;
    private UIJob fTimelineFilterJob;

    private IStructuredContentProvider fContentProvider;
    private Object fViewerInput;

    private ItemViewer fViewer;
    private FullTextSearchFilter fItemViewFilter;
    /**
     * Set only by loadSettings, which reads the stored values from it.
     */
    private IMemento fMemento;
    private ItemViewControl fItemViewControl;
    private TimelineFilter fTimelineFilter;
    private ItemViewUIConfigurer fUIConfigurer;
    /**
     * Filter ids taken from the editor input; filtered() changes the viewer only while this is
     * non-null.
     */
    private Set<String> fSelectedFilterIds;

    /**
     * Starts empty rather than null, so the loops and add/remove calls on it need no null check.
     */
    private Set<String> fGlobalFilterIds = new HashSet<String>();
    private String fGlobalSorterId;

    private boolean fShowFullContents;
    private boolean fSideBarHidden;
    private String fHelpContextId;

    /**
     * Settings are loaded here, before any widgets exist, so that createFormContent can pass the
     * stored side-bar state, sorter and filters to the control it builds.
     */
    public AbstractMarkupItemViewPage(FormEditor editor, String helpContextId) {
        super(editor, PAGE_ID, Messages.AbstractMarkupItemViewPage_NEWS_ITEMS);
        fHelpContextId = helpContextId;

        loadContributions();
        loadSettings();
    }

    /**
     * Creates a content provider for the timeline.
     * 
     * @return a content provider for the timeline
     */
    protected abstract ITimelineContentProvider createTimelineContentProvider();

    /**
     * Creates a content provider for the item viewer.
     * 
     * @return a content provider for the item viewer
     */
    protected abstract IStructuredContentProvider createItemViewerContentProvider();

    /**
     * Creates a label provider for the item viewer.
     * 
     * @return a label provider for the item viewer
     */
    protected abstract IItemViewerLabelProvider createItemViewerLabelProvider();

    /**
     * Reads the memento from the PAGE_ID section. Absent keys yield false, because
     * Boolean.valueOf(null) is false. A parse failure leaves the defaults in place, and a memento
     * with no filter children leaves the global filter set empty.
     */
    private void loadSettings() {
        IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection(PAGE_ID);

        if (section != null) {
            String settings = section.get(EDITOR_SETTINGS);
            if (settings != null) {
                try {
                    fMemento = XMLMemento.createReadRoot(new StringReader(settings));
                    fShowFullContents = Boolean.valueOf(fMemento.getString(PREF_SHOW_FULL_CONTENTS));
                    fSideBarHidden = Boolean.valueOf(fMemento.getString(PREF_SIDE_BAR_HIDDEN));
                    fGlobalSorterId = fMemento.getString(PREF_GLOBAL_SORTER_ID);

                    IMemento[] filters = fMemento.getChildren(PREF_GLOBAL_FILTER_MEMENTO);
                    if (filters == null) {
                        return;
                    }
                    for (IMemento filtermemento : filters) {
                        String filterId = filtermemento.getString(PREF_GLOBAL_FILTER_ID);
                        if (filterId != null) {
                            fGlobalFilterIds.add(filterId);
                        }
                    }
                } catch (WorkbenchException e) {
                    ;
                }

            }
        }
    }

    /**
     * Rereads only the global sorter and filter ids, clearing them first so that nothing from the
     * current session survives. The two display flags are not touched.
     */
    private void reloadGlobalSettings() {
        fGlobalFilterIds.clear();
        fGlobalSorterId = null;

        IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection(PAGE_ID);

        if (section != null) {
            String settings = section.get(EDITOR_SETTINGS);
            if (settings != null) {
                try {
                    IMemento memento = XMLMemento.createReadRoot(new StringReader(settings));
                    fGlobalSorterId = memento.getString(PREF_GLOBAL_SORTER_ID);

                    IMemento[] filters = memento.getChildren(PREF_GLOBAL_FILTER_MEMENTO);
                    if (filters == null) {
                        return;
                    }
                    for (IMemento filtermemento : filters) {
                        String filterId = filtermemento.getString(PREF_GLOBAL_FILTER_ID);
                        if (filterId != null) {
                            fGlobalFilterIds.add(filterId);
                        }
                    }
                } catch (WorkbenchException e) {
                    ;
                }
            }
        }
    }

    /**
     * Builds a fresh memento and stores it as one string under EDITOR_SETTINGS, creating the
     * section on first save. If writing the memento throws an IOException, the section is not
     * updated.
     */
    private void saveSettings() {
        XMLMemento memento = XMLMemento.createWriteRoot(EDITOR_SETTINGS);
        StringWriter writer = new StringWriter();
        try {
            memento.putString(PREF_SHOW_FULL_CONTENTS, String.valueOf(fShowFullContents));
            memento.putString(PREF_SIDE_BAR_HIDDEN, String.valueOf(fSideBarHidden));

            // In local mode, sorted() and filtered() never touch the global fields, but they may
            // still hold values loaded at construction. Rereading them from storage writes back
            // exactly what is stored.
            if (getEditorInput() instanceof MarkupItemViewInput && !((MarkupItemViewInput) getEditorInput()).useGlobalSettings()) {
                //If we use local settings, we must not overwrite the global settings, so first reload them
                reloadGlobalSettings();
            }

            if (fGlobalSorterId != null) {
                memento.putString(PREF_GLOBAL_SORTER_ID, fGlobalSorterId);
            }
            // Writes one child per id, so an empty set leaves no filter children and the next load
            // keeps the global filters empty.
            for (String filterid : fGlobalFilterIds) {
                IMemento filtermemento = memento.createChild(PREF_GLOBAL_FILTER_MEMENTO);
                filtermemento.putString(PREF_GLOBAL_FILTER_ID, filterid);
            }
            memento.save(writer);

            String sectionName = PAGE_ID;
            IDialogSettings section = JFacePlugin.getDefault().getDialogSettings().getSection(sectionName);
            if (section == null) {
                section = JFacePlugin.getDefault().getDialogSettings().addNewSection(sectionName);
            }

            section.put(EDITOR_SETTINGS, writer.getBuffer().toString());
        } catch (IOException e) {
            ;
        }

    }

    /**
     * The configurer supplies the sorters, filters and default sorter that are matched by id
     * throughout this page.
     */
    private void loadContributions() {
        fUIConfigurer = ItemViewAdvisorManager.getConfigurer();
    }

    @Override
    public void setInput(IEditorInput input) {
        // The tooltip, viewer input and selected filter ids are taken only from a
        // MarkupItemViewInput; any other input is only passed to the superclass.
        super.setInputWithNotify(input);
        if (input instanceof MarkupItemViewInput) {
            MarkupItemViewInput in = (MarkupItemViewInput) input;
            setTitleToolTip(in.getToolTipText());
            setViewerInput(in.getInput());
            fSelectedFilterIds = in.getFilterIds();
        }
    }

    /**
     * Before createFormContent runs, fViewer is null and the input is only stored;
     * createFormContent applies it once the viewers exist.
     */
    private void setViewerInput(Object input) {
        fViewerInput = input;
        if (fViewer != null) {
            fViewer.setInput(fViewerInput);
            fItemViewControl.getTimelineViewer().setInput(fViewerInput);
            performRefresh(true);
            fItemViewControl.getTimelineViewer().refresh();
        }
    }

    @Override
    public void setFocus() {
        // Assumes createFormContent has already created fViewer.
        fViewer.getControl().setFocus();
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {

        // Builds the widget tree, then picks the preset sorter and filters, then creates the
        // viewer and its filters and providers, and finally applies any input that arrived
        // earlier.
        IEditorInput editorInput = getEditorInput();
        FormToolkit toolkit = managedForm.getToolkit();
        Composite body = managedForm.getForm().getBody();

        // Zero margins and spacing let the item view control fill the form body edge to edge.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        body.setLayout(layout);
        body.setBackground(body.getDisplay().getSystemColor(9));

        final Composite composite = toolkit.createComposite(body);
        GridLayout complayout = new GridLayout();
        complayout.marginWidth = 0;
        complayout.marginHeight = 0;
        complayout.verticalSpacing = 0;
        composite.setLayout(complayout);

        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setBackground(body.getDisplay().getSystemColor(5));

        ITimelineContentProvider timelineContentProvider = createTimelineContentProvider();

        Set presetFilterIds = null;
        String presetSorterId = null;

        // With global settings, presetFilterIds is the fGlobalFilterIds set itself, so later
        // changes made by filtered() land in the same set. With a non-MarkupItemViewInput input,
        // both presets stay null.
        if (editorInput instanceof MarkupItemViewInput && ((MarkupItemViewInput) editorInput).useGlobalSettings()) {
            // We have the global page. Filter the viewer with the global settings.
            presetFilterIds = fGlobalFilterIds;
            presetSorterId = fGlobalSorterId;
        } else if (editorInput instanceof MarkupItemViewInput) {
            // The page is part of an editor with specific settings. Filter the viewer with these settings.
            presetFilterIds = ((MarkupItemViewInput) editorInput).getFilterIds();
            presetSorterId = ((MarkupItemViewInput) editorInput).getSorterId();
        }

        // The stored side-bar state is applied when the control is built, so a hidden side bar
        // stays hidden on reopen.
        fItemViewControl = new ItemViewControl(fUIConfigurer, timelineContentProvider, presetSorterId, presetFilterIds, fSideBarHidden);
        fItemViewControl.create(composite, toolkit);

        fItemViewControl.addItemViewListener(new IItemViewListener() {
            // Each keystroke reschedules the search 500 ms out. Cancelling uses delay 0 and an
            // empty string, so the unfiltered list comes back at once.
            public void quickSearched(String search) {
                performQuicksearch(search, QUICKSEARCH_DELAY);
            }

            public void quickSearchCanceld() {
                performQuicksearch("", 0); //$NON-NLS-1$
            }

            // Records the expand state so that saveSettings persists it and the next page starts
            // with the same full-content setting.
            public void expandedAll() {
                fShowFullContents = true;
                fViewer.expandAll();
            }

            public void collapsedAll() {
                fShowFullContents = false;
                fViewer.collapseAll();
            }

            // Toggles both layout exclusion and visibility. When the side bar sits inside a
            // ScrolledComposite, the scroller is hidden too and the grid one level up is relaid
            // out, switching between one column (hidden) and two (shown).
            public void sideBarToggled(boolean visible) {
                Composite sideBar = fItemViewControl.getSideBarContainer();
                Composite parent = sideBar.getParent();
                GridData gd = (GridData) sideBar.getLayoutData();
                gd.exclude = !gd.exclude;
                sideBar.setVisible(!sideBar.getVisible());
                if (parent instanceof ScrolledComposite) {
                    parent.setVisible(sideBar.getVisible());
                    parent = parent.getParent();
                }
                ((GridLayout) parent.getLayout()).numColumns = gd.exclude ? 1 : 2;
                parent.layout();

                // The persisted flag follows the visible argument, not the widget state flipped
                // above.
                fSideBarHidden = !visible;
            }

            // The global sorter id is recorded only on the global page. The viewer's sorter is
            // updated from the first configured sorter with this id; an unknown id leaves the
            // viewer unchanged.
            public void sorted(String id) {
                if (getEditorInput() instanceof MarkupItemViewInput && ((MarkupItemViewInput) getEditorInput()).useGlobalSettings()) {
                    fGlobalSorterId = id;
                }

                List<ItemViewerSorter> sorters = fUIConfigurer.getSorters();
                Iterator<ItemViewerSorter> iter = sorters.iterator();
                while (iter.hasNext()) {
                    ItemViewerSorter sorter = iter.next();
                    if (id.equals(sorter.getId())) {
                        if (!sorter.equals(fViewer.getSorter())) {
                            fViewer.setSorter(sorter.getViewerSorter());
                            fViewer.getControl().setFocus();
                        }
                        return;
                    }
                }

            }

            // On the global page, the global filter set is updated first. The viewer itself
            // changes only when the input supplied filter ids, and every configured filter with a
            // matching id is added or removed, not just the first.
            public void filtered(String id, boolean enabled) {
                if (getEditorInput() instanceof MarkupItemViewInput && ((MarkupItemViewInput) getEditorInput()).useGlobalSettings()) {
                    if (enabled) {
                        fGlobalFilterIds.add(id);
                    } else {
                        fGlobalFilterIds.remove(id);
                    }
                }

                List<ItemViewerFilter> filters = fUIConfigurer.getFilters();
                if (fSelectedFilterIds == null) {
                    return;
                }
                Iterator<ItemViewerFilter> iter = filters.iterator();
                while (iter.hasNext()) {
                    ItemViewerFilter filter = iter.next();
                    if (id.equals(filter.getId())) {
                        if (enabled) {
                            fSelectedFilterIds.add(filter.getId());
                            fViewer.addFilter(filter.getViewerFilter());
                        } else {
                            fSelectedFilterIds.remove(filter.getId());
                            fViewer.removeFilter(filter.getViewerFilter());
                        }
                    }
                }
            }

        });

        // Only the first selected element is used, and it must be a Range. Each change restarts
        // the 300 ms timeline debounce.
        fItemViewControl.getTimelineViewer().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Range range = (Range) selection.getFirstElement();
                performTimelineFilter(range, TIMELINE_FILTER_DELAY);
            }
        });

        // The 64-pixel hints set a small preferred size, while FILL with grab lets the browser
        // take whatever space the container has.
        fViewer = new ItemViewer(fItemViewControl.getBrowserContainer(), 8388608, 3);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 64;
        data.heightHint = 64;
        fViewer.getControl().setLayoutData(data);
        fViewer.setShowFullContent(fShowFullContents);

        // The full-text and timeline filters are always installed. The timeline filter starts on
        // the provider's default range, so the initial view is limited to it.
        fItemViewFilter = new FullTextSearchFilter();
        fViewer.addFilter(fItemViewFilter, false);
        fTimelineFilter = new TimelineFilter(timelineContentProvider.getDefaultRange());
        fViewer.addFilter(fTimelineFilter, false);
        // Adds every configured filter whose id appears among the presets; with null presets, none
        // is added.
        if (editorInput instanceof MarkupItemViewInput) {
            List<ItemViewerFilter> filters = fUIConfigurer.getFilters();
            Iterator<ItemViewerFilter> iter = filters.iterator();
            while (iter.hasNext()) {
                ItemViewerFilter filter = iter.next();
                if (presetFilterIds != null && presetFilterIds.contains(filter.getId())) {
                    fViewer.addFilter(filter.getViewerFilter());
                }
            }
        }
        // Uses the first sorter matching the preset id. If none matches, or the preset is null, it
        // falls back to the configurer's default sorter when one exists.
        if (editorInput instanceof MarkupItemViewInput) {
            List<ItemViewerSorter> sorters = fUIConfigurer.getSorters();
            Iterator<ItemViewerSorter> iter = sorters.iterator();
            while (iter.hasNext()) {
                ItemViewerSorter sorter = iter.next();
                if (presetSorterId != null && presetSorterId.equals(sorter.getId())) {
                    fViewer.setSorter(sorter.getViewerSorter());
                    break;
                }
            }
            if (fViewer.getSorter() == null && fUIConfigurer.getDefaultSorter() != null) {
                fViewer.setSorter(fUIConfigurer.getDefaultSorter().getViewerSorter());
            }
        }
        // The providers are set only after the filters and sorter, so the first refresh below
        // already applies them.
        fContentProvider = createItemViewerContentProvider();
        fViewer.setContentProvider(fContentProvider);
        fViewer.setLabelProvider(createItemViewerLabelProvider());

        // Sets the input for any items view during create
        if (fViewerInput != null) {
            fViewer.setInput(fViewerInput);
            performRefresh(true);
            fItemViewControl.getTimelineViewer().setInput(fViewerInput);
            fItemViewControl.getTimelineViewer().refresh();
        }

        if (fHelpContextId != null) {
            HelpContextIds.hookHelpListener(managedForm.getForm(), fHelpContextId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Settings are saved after the widgets are disposed; saveSettings reads only fields and
        // the editor input, not widgets.
        super.dispose();
        fContentProvider.dispose();
        saveSettings();
        IEditorInput input = getEditorInput();
        if (input instanceof MarkupItemViewInput) {
            MarkupItemViewInput itemviewInput = (MarkupItemViewInput) input;
            // Temporary channels are disposed only when the input asks for it and is a Channel
            // array; other channel types in the array are left alone.
            if (itemviewInput.getDisposeTempChannelsOnClose()) {
                Object in = itemviewInput.getInput();
                if (in instanceof Channel[]) {
                    Channel[] channels = (Channel[]) in;
                    for (Channel channel : channels) {
                        if (channel instanceof TempChannel) {
                            ((TempChannel) channel).dispose();
                        }
                    }
                }
            }
        }

    }

    /**
     * Cancelling the pending job makes rapid typing coalesce. For keystrokes 100 ms apart, only
     * the job from the last keystroke survives, and it runs 500 ms after that keystroke.
     */
    void performQuicksearch(final String search, int delay) {
        if (fFilterJob != null) {
            fFilterJob.cancel();
        }

        fFilterJob = new LoggingUIJob(Messages.AbstractMarkupItemViewPage_FILTER_ITEMS) {
            public IStatus runProtectedInUI(IProgressMonitor monitor) {
                // A job cancelled after it had already started still skips applying the search.
                if (!monitor.isCanceled()) {
                    fItemViewFilter.setSearchFilter(search);
                    performRefresh(true);
                }
                return Status.OK_STATUS;
            }
        };
        // Marked as a system job so the filtering does not show up as a user-visible operation.
        fFilterJob.setSystem(true);

        fFilterJob.schedule(delay);
    }

    /**
     * Keeps the timeline range as it is; only the two-argument form can reset it.
     */
    void performRefresh(boolean clearMessage) {
        performRefresh(clearMessage, false);
    }

    void performRefresh(boolean clearMessage, boolean resetRange) {
        // Passing a null message with 0 clears the message shown by a MarkupItemView editor; other
        // editors are skipped.
        if (clearMessage && getEditor() instanceof MarkupItemView) {
            ((MarkupItemView) getEditor()).showMessage(null, 0);
        }
        // Puts the timeline filter, the visible range and the selection back on the provider's
        // default range, so the list and the timeline agree before the refresh.
        if (resetRange) {
            Range defaultRange = ((ITimelineContentProvider) fItemViewControl.getTimelineViewer().getContentProvider()).getDefaultRange();
            fTimelineFilter.setSelectedRange(defaultRange);
            fItemViewControl.getTimelineViewer().setVisibleRange(defaultRange);
            fItemViewControl.getTimelineViewer().setSelection(new StructuredSelection(defaultRange));
        }

        fViewer.refresh();
    }

    /**
     * Debounced like the quick search: the pending job is cancelled and replaced, so only the last
     * range chosen within 300 ms is applied.
     */
    void performTimelineFilter(final Range range, int delay) {
        if (fTimelineFilterJob != null) {
            fTimelineFilterJob.cancel();
        }

        fTimelineFilterJob = new LoggingUIJob(Messages.AbstractMarkupItemViewPage_FILTER_TIMELINE_ITEMS) {
            public IStatus runProtectedInUI(IProgressMonitor monitor) {
                if (!monitor.isCanceled()) {
                    // With no previous range, the comparison is skipped and the new range is
                    // always applied.
                    if (fTimelineFilter.getSelectedRange() != null) {
                        // Skip the refresh if the range covers the same days as before
                        Range oldRange = fTimelineFilter.getSelectedRange();
                        Range newRange = range;
                        // Each bound is trimmed to its day before comparison. A move from 10:00
                        // Monday–18:00 Friday to 11:30 Monday–09:00 Friday yields equal dates on
                        // both ends, so the job returns without refreshing.
                        Date oldDateFrom = new Date(TimelineUtils.trimToDay(oldRange.getStart()));
                        Date oldDateTo = new Date(TimelineUtils.trimToDay(oldRange.getEnd()));
                        Date newDateFrom = new Date(TimelineUtils.trimToDay(newRange.getStart()));
                        Date newDateTo = new Date(TimelineUtils.trimToDay(newRange.getEnd()));

                        if (oldDateFrom.equals(newDateFrom) && oldDateTo.equals(newDateTo)) {
                            return Status.OK_STATUS;
                        }
                    }

                    // Refreshing with a cleared message re-runs every viewer filter against the
                    // new range.
                    fTimelineFilter.setSelectedRange(range);
                    performRefresh(true);
                }
                return Status.OK_STATUS;
            }
        };
        fTimelineFilterJob.setSystem(true);

        fTimelineFilterJob.schedule(delay);
    }

    void toggleExpandAll() {
        // Unlike the listener's expandedAll and collapsedAll, this does not update
        // fShowFullContents.
        fViewer.toggleExpandAll();
    }

    void toggleSideBar(boolean show) {
        // Goes through the control's notification instead of changing the layout here.
        fItemViewControl.notifySideBarToggled(show);
    }
}
