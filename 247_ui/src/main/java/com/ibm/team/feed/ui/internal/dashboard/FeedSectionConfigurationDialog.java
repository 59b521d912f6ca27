/*
 * Lets the user edit a dashboard feed section's settings in a three-page preference dialog: which
 * feeds are selected, which filters and sort order apply, and whether articles are marked read on
 * slideout. show copies the live FeedSectionState into a temporary one, and every page reads and
 * writes only that copy. The original is changed only when OK runs save, which compares the copy
 * with the original and pushes over the differences. While the dialog is open, channel selection
 * changes made to the original are forwarded into the copy, and that forwarding listener is
 * removed on save or when the shell is disposed. The feeds table uses a content provider and label
 * provider that follow FeedManager events, so channels that are added, removed, renamed or
 * recolored show up while the dialog is open.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.icu.text.Collator;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IChannelListener;
import com.ibm.team.feed.core.INewsManagerListener;
import com.ibm.team.feed.core.internal.ChannelManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsArticle;
import com.ibm.team.feed.ui.internal.AddSubscriptionAction;
import com.ibm.team.feed.ui.internal.ColorDefinitions;
import com.ibm.team.feed.ui.internal.DeleteSubscriptionAction;
import com.ibm.team.feed.ui.internal.EditFeedAction;
import com.ibm.team.feed.ui.internal.HelpContextIds;
import com.ibm.team.foundation.common.IEventGroup;
import com.ibm.team.foundation.rcp.core.ClientEventTypeManager;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class FeedSectionConfigurationDialog extends PreferenceDialog {

    private static final String FILTERID_ALL = "all"; //$NON-NLS-1$
    /**
     * Shared scope filter in group 2 with id all. getFilter adds this single instance to every
     * scope list, and the filters page finds its radio button through this same instance when no
     * scope filter is preferred.
     */
    private static final ItemViewerFilter ALL_FILTER = new ItemViewerFilter(null, FILTERID_ALL,
            Messages.FeedSectionConfigurationDialog_ALL, 2);
    /**
     * The section's live state; outside the forwarding listener, the dialog writes to it only in
     * save.
     */
    FeedSectionState fOrigState;
    /**
     * Working copy shared by all three pages. Cancel discards it, because only okPressed calls
     * save.
     */
    FeedSectionState fTempState;
    /**
     * Forwards channel selection changes made on fOrigState into fTempState, so the copy keeps
     * step with changes to the original while the dialog is open.
     */
    private FeedSectionState.FeedSectionStateListener fFeedSectionStateListener;
    private final String fSectionName;

    /**
     * Only show creates the dialog. The listener registered here is removed either in save or by
     * the dispose listener that configureShell attaches.
     */
    private FeedSectionConfigurationDialog(Shell parentShell, String sectionName, PreferenceManager manager,
            FeedSectionState state, FeedSectionState tmpState) {
        super(parentShell, manager);
        fSectionName = sectionName;
        fOrigState = state;
        fTempState = tmpState;
        fFeedSectionStateListener = new FeedSectionState.FeedSectionStateListener() {
            public void channelSelectionChanged(Channel channel, boolean selected) {
                fTempState.changeChannelSelection(channel, selected);
            }
        };
        fOrigState.addFeedSectionStateListener(fFeedSectionStateListener);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(NLS.bind(Messages.FeedSectionConfigurationDialog_FEED_SECTION_CONFIGURATION, fSectionName));
        // Removing the listener on dispose covers Cancel and window close, where save never runs.
        // Without it, the original state would keep a listener writing into a closed dialog's
        // copy.
        newShell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (fOrigState != null) {
                    fOrigState.removeFeedSectionStateListener(fFeedSectionStateListener);
                }
            }
        });
        HelpContextIds.hookHelpListener(newShell, "com.ibm.team.feed.ui.feed_section_configuration_dialog"); //$NON-NLS-1$
    }

    /**
     * Builds the page tree and opens the dialog. The three pages are root nodes in the order they
     * are added, and all receive the same tmpState, so a change on one page is seen by the others
     * and by save.
     */
    public static void show(Shell parentShell, FeedSectionState state, String sectionName) {

        final PreferenceManager manager = new PreferenceManager();
        // Working copy edited by the pages; state itself is changed only through save.
        FeedSectionState tmpState = new FeedSectionState(state);
        manager.addToRoot(new PreferenceNode("feeds_id", new FeedsPreferencePage(tmpState))); //$NON-NLS-1$
        manager.addToRoot(new PreferenceNode("filters_id", new FiltersPreferencePage(tmpState))); //$NON-NLS-1$
        manager.addToRoot(new PreferenceNode("markread_id", new MarkReadPreferencePage(tmpState))); //$NON-NLS-1$

        new FeedSectionConfigurationDialog(parentShell, sectionName, manager, state, tmpState).open();
    }

    @Override
    protected void okPressed() {
        // Settings are applied before super.okPressed closes the dialog. The pages write only to
        // fTempState, so skipping this call would drop every edit.
        save();
        super.okPressed();
    }

    private void save() {
        // Detached first, so the selection changes that saveSelectedFeeds makes on the original
        // are not forwarded back into fTempState while its selection is being read.
        fOrigState.removeFeedSectionStateListener(fFeedSectionStateListener);
        saveSelectedFeeds();
        saveSelectedFilters();
        if (fOrigState.getPreferredSorterId() != fTempState.getPreferredSorterId()) {
            fOrigState.setPreferredSorterId(fTempState.getPreferredSorterId());
        }
        // The mark-read settings are copied one at a time, and each setter runs only when the
        // value differs between the two states.
        if (fOrigState.isEnableMarkReadOnFocus() != fTempState.isEnableMarkReadOnFocus()) {
            fOrigState.setEnableMarkReadOnFocus(fTempState.isEnableMarkReadOnFocus());
        }
        if (fOrigState.isEnableMarkReadOnHover() != fTempState.isEnableMarkReadOnHover()) {
            fOrigState.setEnableMarkReadOnHover(fTempState.isEnableMarkReadOnHover());
        }
        if (fOrigState.getMarkReadAfter() != fTempState.getMarkReadAfter()) {
            fOrigState.setMarkReadAfter(fTempState.getMarkReadAfter());
        }
        if (fOrigState.isEnableMarkReadOnSlideout() != fTempState.isEnableMarkReadOnSlideout()) {
            fOrigState.setEnableMarkReadOnSlideout(fTempState.isEnableMarkReadOnSlideout());
        }
    }

    /**
     * Makes the original's preferred filter ids match the copy's by editing the returned sets in
     * place: ids missing from the copy are removed, then new ids are added. For example, orig {a,
     * b} and temp {b, c} first remove a and then add c, leaving {b, c}.
     */
    private void saveSelectedFilters() {
        Set<String> tempFilterIds = fTempState.getPreferredFilterIds();
        Set<String> origFilterIds = fOrigState.getPreferredFilterIds();

        // Ids to drop are gathered into a separate list before any removal, so the set being
        // iterated is not modified inside the loop.
        List<String> toremove = new ArrayList<String>();
        for (String id : origFilterIds) {
            if (!tempFilterIds.contains(id)) {
                toremove.add(id);
            }
        }
        fOrigState.getPreferredFilterIds().removeAll(toremove);

        for (String id : tempFilterIds) {
            if (!origFilterIds.contains(id)) {
                origFilterIds.add(id);
            }
        }
    }

    /**
     * Brings the original's channel selection in line with the copy by comparing URL sets. Each
     * difference goes through changeChannelSelection with the matching Channel. For example, orig
     * {u1, u2} and temp {u2, u3} deselect u1, select u3 and leave u2 alone.
     */
    private void saveSelectedFeeds() {
        HashSet<String> tempChannels = fTempState.getChannelManager().getSelectedChannelUrls();
        ChannelManager origChannelManager = fOrigState.getChannelManager();
        HashSet<String> origChannels = origChannelManager.getSelectedChannelUrls();

        Channel[] channels = FeedManager.getDefault().getChannels();
        // changeChannelSelection takes a Channel, not a URL, so the current FeedManager channels
        // are indexed by URL to turn each differing URL back into its Channel.
        HashMap<String, Channel> urlToChannel = new HashMap<String, Channel>();
        for (Channel channel : channels) {
            urlToChannel.put(channel.getUrl(), channel);
        }

        // Deselections are collected first and applied afterwards, so origChannels is not iterated
        // while selections are changing.
        List<String> toremove = new ArrayList<String>();
        for (String url : origChannels) {
            if (!tempChannels.contains(url)) {
                toremove.add(url);
            }
        }
        for (String url : toremove) {
            fOrigState.changeChannelSelection(urlToChannel.get(url), false);
        }

        for (String url : tempChannels) {
            if (!origChannels.contains(url)) {
                fOrigState.changeChannelSelection(urlToChannel.get(url), true);
            }
        }
    }

    /**
     * Base page that remembers the control built by doCreateContents so its preferred size can be
     * measured. Subclasses build their UI in doCreateContents instead of overriding
     * createContents.
     */
    private static abstract class MyPreferencePage extends PreferencePage {

        private Control fControl;

        public Point computeSize() {
            return doComputeSize();
        }

        @Override
        protected Point doComputeSize() {
            // Measures the contents at their preferred size and stores that with setSize before
            // the superclass computes its result. When the control is missing or disposed, the
            // superclass result is returned without this step.
            if (fControl != null && !fControl.isDisposed()) {
                Point size = fControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                setSize(size);
            }
            return super.doComputeSize();
        }

        @Override
        protected Control createContents(Composite parent) {
            Control contents = doCreateContents(parent);
            // Kept for doComputeSize; this is the only place fControl is set.
            fControl = contents;
            return contents;
        }

        protected abstract Control doCreateContents(Composite parent);
    }

    /**
     * Page listing every FeedManager channel with a checkbox for whether the section shows it.
     * Checks change only fTempState, while Add, Edit and Delete run subscription actions on the
     * feeds themselves.
     */
    static class FeedsPreferencePage extends MyPreferencePage {

        CheckboxTableViewer fFeedsTable;
        FeedSectionState fTempState;

        public FeedsPreferencePage(FeedSectionState tmpState) {
            super();
            this.fTempState = tmpState;

        }

        public String getTitle() {
            return Messages.FeedSectionConfigurationDialog_FEEDS;
        }

        @Override
        protected Control doCreateContents(Composite parent) {
            // The Defaults and Apply buttons are hidden, so edits take effect only through the
            // dialog's OK.
            noDefaultAndApplyButton();
            Composite area = new Composite(parent, SWT.NONE);
            // Two columns: the table on the left and the button column on the right.
            GridLayout areaLayout = new GridLayout(2, false);
            areaLayout.marginHeight = 0;
            areaLayout.marginWidth = 0;
            area.setLayout(areaLayout);
            area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            fFeedsTable = CheckboxTableViewer.newCheckList(area, SWT.BORDER);
            fFeedsTable.getTable().setLayout(new GridLayout());
            GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
            fFeedsTable.getTable().setLayoutData(data);
            fFeedsTable.setContentProvider(new FeedsTableContentProvider(fTempState));
            fFeedsTable.setLabelProvider(new FeedLabelProvider());
            fFeedsTable.addDoubleClickListener(new IDoubleClickListener() {
                public void doubleClick(DoubleClickEvent event) {
                    onEdit();
                }
            });
            // The content provider ignores the input and reads channels from FeedManager. Setting
            // any input is what makes the viewer call inputChanged and fetch elements, and
            // inputChanged also registers the provider's FeedManager listener.
            fFeedsTable.setInput(""); //$NON-NLS-1$

            //Checked initial selection
            ChannelManager channelManager = fTempState.getChannelManager();
            // Initial checks come from the working copy's channel manager, so the table reflects
            // fTempState.
            List<Channel> checked = new ArrayList<Channel>();
            for (Channel channel : FeedManager.getDefault().getChannels()) {
                if (channelManager.isChannelSelected(channel)) {
                    checked.add(channel);
                }
            }
            fFeedsTable.setCheckedElements(checked.toArray());

            // Toggling a check updates only the working copy; the original sees the change when
            // save compares the two selections.
            fFeedsTable.addCheckStateListener(new ICheckStateListener() {
                public void checkStateChanged(CheckStateChangedEvent event) {
                    Channel channel = (Channel) event.getElement();
                    fTempState.changeChannelSelection(channel, event.getChecked());
                }
            });

            //Buttons
            Composite buttonComposite = new Composite(area, SWT.NONE);
            GridLayout buttonLayout = new GridLayout();
            buttonLayout.marginHeight = 0;
            buttonLayout.marginWidth = 0;
            buttonComposite.setLayout(buttonLayout);
            buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            Button add = new Button(buttonComposite, SWT.PUSH);
            add.setText(Messages.FeedSectionConfigurationDialog_ADD);
            setButtonLayoutData(add);
            add.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    onAdd();
                }
            });

            Button edit = new Button(buttonComposite, SWT.PUSH);
            edit.setText(Messages.FeedSectionConfigurationDialog_EDIT);
            setButtonLayoutData(edit);
            // The table has just been filled and has no selection, so Edit and Delete start
            // disabled and then follow the selection listener below.
            edit.setEnabled(!fFeedsTable.getSelection().isEmpty());
            edit.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    onEdit();
                }
            });

            Button delete = new Button(buttonComposite, SWT.PUSH);
            delete.setText(Messages.FeedSectionConfigurationDialog_DELETE);
            setButtonLayoutData(delete);
            delete.setEnabled(!fFeedsTable.getSelection().isEmpty());
            delete.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    onDelete();
                }
            });

            fFeedsTable.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    if (event.getSelection().isEmpty()) {
                        edit.setEnabled(false);
                        delete.setEnabled(false);
                    } else {
                        edit.setEnabled(true);
                        delete.setEnabled(true);
                    }
                }
            });

            Dialog.applyDialogFont(area);
            return area;
        }

        /**
         * The action runs with no event. The table is not refreshed here; a new channel appears
         * when FeedManager reports channelAdded to the content provider's listener.
         */
        final void onAdd() {
            AddSubscriptionAction action = new AddSubscriptionAction();
            action.run(null);
        }

        /**
         * Acts on whatever is selected in the table, which may be empty when reached by
         * double-click on blank space.
         */
        final void onEdit() {
            IStructuredSelection selection = (IStructuredSelection) fFeedsTable.getSelection();
            EditFeedAction action = new EditFeedAction(selection, getShell());
            action.run(null);
        }

        /**
         * The row is not removed here; the table drops it when the content provider's
         * channelRemoved listener fires.
         */
        final void onDelete() {
            IStructuredSelection selection = (IStructuredSelection) fFeedsTable.getSelection();
            DeleteSubscriptionAction action = new DeleteSubscriptionAction(getShell(), selection);
            action.run(null);
        }
    }

    /**
     * Page for the section's filters and sort order. getFilter splits the filters into group 2,
     * shown as radio buttons, group 0, shown as Show checkboxes, and group 1, shown as Exclude
     * checkboxes. Every button edits the working copy's preferred filter id set, and a combo
     * chooses the preferred sorter id.
     */
    static class FiltersPreferencePage extends MyPreferencePage {

        FeedSectionState fTempState;

        public FiltersPreferencePage(FeedSectionState tmpState) {
            super();
            this.fTempState = tmpState;
        }

        public String getTitle() {
            return Messages.FeedSectionConfigurationDialog_FILTERS;
        }

        @Override
        protected Control doCreateContents(Composite parent) {
            // Tied to parent, so the event-group images created below are released when parent is
            // disposed.
            ResourceManager resources = new LocalResourceManager(JFaceResources.getResources(), parent);
            noDefaultAndApplyButton();
            Composite area = new Composite(parent, SWT.NONE);
            GridLayout areaLayout = new GridLayout();
            areaLayout.marginHeight = 0;
            areaLayout.marginWidth = 0;
            area.setLayout(areaLayout);
            area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            Map<Integer, List<ItemViewerFilter>> filters = getFilter();
            // The listeners below add and remove ids directly on the set this getter returns, and
            // saveSelectedFilters later compares that set with the original's.
            Set preferredFilterIds = fTempState.getPreferredFilterIds();
            // Collects every button with its filter so that a single loop can attach the listeners
            // after all groups are built.
            Map<ItemViewerFilter, Button> mapFilterToButton = new HashMap<ItemViewerFilter, Button>();

            List<ItemViewerFilter> scopeFilter = filters.get(2);
            if (scopeFilter != null && !scopeFilter.isEmpty()) {
                Label label = new Label(area, SWT.NONE);
                label.setText(Messages.FeedSectionConfigurationDialog_SCOPE);
                label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));

                Composite c = new Composite(area, SWT.NONE);
                c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
                // One column per scope filter puts all the radio buttons in a single row.
                c.setLayout(new GridLayout(scopeFilter.size(), false));
                ((GridLayout) c.getLayout()).marginBottom = 10;

                // Tracks whether any scope filter is already preferred. If none is, the All choice
                // is selected, so the radio group never starts with nothing selected.
                boolean selection = false;
                for (ItemViewerFilter filter : scopeFilter) {
                    Button b = new Button(c, SWT.RADIO);
                    mapFilterToButton.put(filter, b);
                    b.setText(filter.getName());
                    if (preferredFilterIds.contains(filter.getId())) {
                        b.setSelection(true);
                        selection = true;
                    }
                }

                if (!selection) {
                    // getFilter adds ALL_FILTER to group 2 whenever that group exists, so this
                    // lookup finds its button inside this branch.
                    mapFilterToButton.get(ALL_FILTER).setSelection(true);
                }
            }

            Composite container = new Composite(area, SWT.NONE);
            container.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            container.setLayout(new GridLayout(2, false));
            ((GridLayout) container.getLayout()).marginHeight = 0;
            ((GridLayout) container.getLayout()).marginWidth = 0;

            List<ItemViewerFilter> displayFilter = filters.get(0);
            Collection<IEventGroup> eventGroups = ClientEventTypeManager.getDefault().getEventGroups();
            // Maps each event group id to its icon; a Show filter whose id equals an event group
            // id gets that icon on its checkbox.
            Map<String, ImageDescriptor> filterIdToImage = new HashMap<String, ImageDescriptor>();
            for (IEventGroup group : eventGroups) {
                filterIdToImage.put(group.getId(), ImageDescriptor.createFromURL(group.getIconUrl()));
            }
            if (!displayFilter.isEmpty()) {
                Composite c = new Composite(container, SWT.NONE);
                c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
                c.setLayout(new GridLayout());
                ((GridLayout) c.getLayout()).marginHeight = 0;
                ((GridLayout) c.getLayout()).marginWidth = 0;
                Label label = new Label(c, SWT.NONE);
                label.setText(Messages.FeedSectionConfigurationDialog_SHOW);
                label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));

                c = new Composite(c, SWT.NONE);
                c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
                c.setLayout(new GridLayout());
                for (ItemViewerFilter filter : displayFilter) {
                    Button b = new Button(c, SWT.CHECK);
                    mapFilterToButton.put(filter, b);
                    b.setText(filter.getName());
                    if (filterIdToImage.containsKey(filter.getId())) {
                        b.setImage(resources.createImage(filterIdToImage.get(filter.getId())));
                    }
                    // For example, with preferred ids {x}, Show filters x and y start unchecked
                    // and checked respectively.
                    b.setSelection(!preferredFilterIds.contains(filter.getId()));
                }
            }

            List<ItemViewerFilter> excludeFilter = filters.get(1);
            if (!excludeFilter.isEmpty()) {
                Composite c = new Composite(container, SWT.NONE);
                c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
                c.setLayout(new GridLayout());
                ((GridLayout) c.getLayout()).marginHeight = 0;
                ((GridLayout) c.getLayout()).marginWidth = 0;
                Label label = new Label(c, SWT.NONE);
                label.setText(Messages.FeedSectionConfigurationDialog_EXCLUDE);
                label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));

                c = new Composite(c, SWT.NONE);
                c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
                c.setLayout(new GridLayout());
                for (ItemViewerFilter filter : excludeFilter) {
                    Button b = new Button(c, SWT.CHECK);
                    mapFilterToButton.put(filter, b);
                    b.setText(filter.getName());
                    // Exclude filters use the set directly: a checked box means the id is
                    // preferred.
                    b.setSelection(preferredFilterIds.contains(filter.getId()));
                }
            }

            // One listener per button follows the same rules as the initial state. Groups 2 and 1
            // add the id when the button is selected and remove it when the button is cleared;
            // group 0 does the opposite.
            Set<Map.Entry<ItemViewerFilter, Button>> entries = mapFilterToButton.entrySet();
            for (Map.Entry<ItemViewerFilter, Button> entry : entries) {
                final ItemViewerFilter filter = entry.getKey();
                final Button button = entry.getValue();
                button.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Display filters are checked when shown, so a checked one is not preferred
                        if (button.getSelection()) {
                            // For radio buttons, SWT sends a selection event both to the button
                            // losing selection and to the one gaining it. Moving from scope A to
                            // scope B therefore removes A's id in the else branch and adds B's id
                            // here.
                            switch (filter.getGroup()) {
                            case 2:
                                preferredFilterIds.add(filter.getId());
                                break;
                            case 0:
                                preferredFilterIds.remove(filter.getId());
                                break;
                            case 1:
                                preferredFilterIds.add(filter.getId());
                                break;
                            }
                        } else {
                            //Deselected
                            switch (filter.getGroup()) {
                            case 2:
                                preferredFilterIds.remove(filter.getId());
                                break;
                            case 0:
                                preferredFilterIds.add(filter.getId());
                                break;
                            case 1:
                                preferredFilterIds.remove(filter.getId());
                                break;
                            }
                        }
                    }
                });
            }

            // A TreeSet orders the sorters by their natural ordering and drops any that compare as
            // equal.
            Set<ItemViewerSorter> sortedSorters = new TreeSet<ItemViewerSorter>();
            sortedSorters.addAll(fTempState.getConfigurer().getSorters());
            if (!sortedSorters.isEmpty()) {
                Composite c = new Composite(container, SWT.NONE);
                c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
                c.setLayout(new GridLayout());
                ((GridLayout) c.getLayout()).marginHeight = 10;
                ((GridLayout) c.getLayout()).marginWidth = 0;
                Label label = new Label(c, SWT.NONE);
                label.setText(Messages.FeedSectionConfigurationDialog_SORT_BY);
                label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));

                c = new Composite(c, SWT.NONE);
                c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
                c.setLayout(new GridLayout());
                ComboViewer viewer = new ComboViewer(c, SWT.BORDER | SWT.READ_ONLY);
                viewer.getCombo().setVisibleItemCount(10);
                viewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
                viewer.setContentProvider(new ArrayContentProvider());

                viewer.setLabelProvider(new LabelProvider() {
                    @Override
                    public String getText(Object element) {
                        return ((ItemViewerSorter) element).getName();
                    }
                });

                viewer.setInput(sortedSorters);
                // Preselects the sorter whose id equals the copy's preferred id. If none matches,
                // the combo starts empty and the preference is left as it was until the user picks
                // a sorter.
                for (ItemViewerSorter sorter : sortedSorters) {
                    if (sorter.getId().equals(fTempState.getPreferredSorterId())) {
                        viewer.setSelection(new StructuredSelection(sorter));
                        break;
                    }
                }

                // Attached after the preselection, so setting the initial selection does not write
                // back into fTempState.
                viewer.addSelectionChangedListener(new ISelectionChangedListener() {
                    public void selectionChanged(SelectionChangedEvent event) {
                        ItemViewerSorter sorter = (ItemViewerSorter) ((IStructuredSelection) event.getSelection())
                                .getFirstElement();
                        fTempState.setPreferredSorterId(sorter.getId());
                    }
                });
            }

            Dialog.applyDialogFont(area);
            return area;
        }

        /**
         * Sorts the configurer's filters into groups 0, 1 and 2. Filters in any other group are
         * dropped, and a group with no filters gets no map entry. For example, groups [2, 0, 2, 5]
         * give {0: [f2], 2: [f1, f3, ALL]} before sorting, with the group-5 filter left out.
         */
        private Map<Integer, List<ItemViewerFilter>> getFilter() {
            int[] groups = { 0, 1, 2 };

            Map<Integer, List<ItemViewerFilter>> map = new HashMap<Integer, List<ItemViewerFilter>>(groups.length);
            List<ItemViewerFilter> filters = fTempState.getConfigurer().getFilters();
            for (ItemViewerFilter filter : filters) {
                int filterGroup = filter.getGroup();
                for (int group : groups) {
                    if (filterGroup == group) {
                        List<ItemViewerFilter> list = map.get(group);
                        if (list == null) {
                            list = new ArrayList<ItemViewerFilter>();
                            map.put(group, list);
                        }
                        list.add(filter);
                        break;
                    }
                }
            }

            //Offer an "all" choice among the scope filters
            if (map.containsKey(2)) {
                // Each list is sorted after this step, so the position of All among the scope
                // radios comes from the filters' ordering, not from being added last.
                map.get(2).add(ALL_FILTER);
            }

            //Sort
            for (int group : groups) {
                if (map.containsKey(group)) {
                    Collections.sort(map.get(group));
                }
            }

            return map;
        }
    }

    /**
     * Page holding only the slideout mark-read checkbox. The focus, hover and delay settings that
     * save also compares have no control here, so they keep the values copied into fTempState.
     */
    static class MarkReadPreferencePage extends MyPreferencePage {

        FeedSectionState fTempState;

        public MarkReadPreferencePage(FeedSectionState tmpState) {
            super();
            this.fTempState = tmpState;
        }

        public String getTitle() {
            return Messages.FeedSectionConfigurationDialog_MARK_READ_OPTIONS;
        }

        @Override
        protected Control doCreateContents(Composite parent) {
            noDefaultAndApplyButton();
            Composite area = new Composite(parent, SWT.NONE);
            GridLayout areaLayout = new GridLayout();
            areaLayout.marginHeight = 0;
            areaLayout.marginWidth = 0;
            area.setLayout(areaLayout);

            Button markReadOnSlideoutButton = new Button(area, SWT.CHECK);
            markReadOnSlideoutButton.setText(Messages.FeedSectionConfigurationDialog_MARK_READ_SLIDEOUT);
            markReadOnSlideoutButton.setSelection(fTempState.isEnableMarkReadOnSlideout());
            markReadOnSlideoutButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Writes to the working copy only; save copies the value to the original if it
                    // differs.
                    fTempState.setEnableMarkReadOnSlideout(markReadOnSlideoutButton.getSelection());
                }
            });

            Dialog.applyDialogFont(area);
            return area;
        }

    }

    /**
     * Supplies the feeds table with all FeedManager channels sorted by name. It keeps the table in
     * step with channels added to or removed from FeedManager while its listener is registered.
     */
    static class FeedsTableContentProvider implements IStructuredContentProvider {
        /**
         * channelAdded and channelRemoved trigger a refresh; article events are ignored because
         * the table lists channels only.
         */
        INewsManagerListener fNewsManagerListener = new INewsManagerListener() {
            public void channelAdded(final Channel channel) {
                refresh(channel, true);
            }

            public void channelRemoved(final Channel channel) {
                refresh(channel, false);
            }

            public void itemAdded(Channel channel, NewsArticle item) {
                //Do Nothing
            }

            public void itemRemoved(Channel channel, NewsArticle item) {
                //Do Nothing
            }
        };
        /**
         * Set in inputChanged. refresh casts it to CheckboxTableViewer, so this provider expects
         * to serve that kind of viewer.
         */
        Viewer fViewer;
        /**
         * The ICU Collator gives a locale-aware name order rather than plain String comparison.
         */
        Collator fCollator = Collator.getInstance();

        final FeedSectionState fTempState;

        public FeedsTableContentProvider(FeedSectionState tempState) {
            this.fTempState = tempState;
        }

        /**
         * The input is ignored; every call returns the current channels from FeedManager, sorted.
         */
        public Object[] getElements(Object inputElement) {
            Channel[] channels = FeedManager.getDefault().getChannels();

            /*
             * Sort
             */
            Arrays.sort(channels, new Comparator<Channel>() {

                public int compare(Channel o1, Channel o2) {
                    // When o1 has no name the pair counts as equal, leaving that channel's
                    // position arbitrary.
                    if (o1.getName() != null) {
                        return fCollator.compare(o1.getName(), o2.getName());
                    }
                    return 0; //Arbitrary
                }
            });

            return channels;
        }

        public void dispose() {
            FeedManager.getDefault().removeNewsManagerListener(fNewsManagerListener);
        }

        /**
         * Registers the FeedManager listener whenever the input changes; dispose removes it.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            this.fViewer = viewer;
            FeedManager.getDefault().addNewsManagerListener(fNewsManagerListener);
        }

        /**
         * Updates the viewer inside a UIJob, which runs runInUIThread on the display thread, so
         * refresh can be called from whichever thread reports the FeedManager event. An added
         * channel is inserted and checked according to the copy's channel manager; a removed
         * channel is dropped from the viewer.
         */
        void refresh(final Channel channel, final boolean feedAdded) {
            UIJob job = new UIJob(Messages.FeedSectionConfigurationDialog_REFRESHING) {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    CheckboxTableViewer viewer = (CheckboxTableViewer) fViewer;
                    if (feedAdded) {
                        viewer.add(channel);
                        viewer.setChecked(channel, fTempState.getChannelManager().isChannelSelected(channel));
                    } else {
                        viewer.remove(channel);
                    }
                    return Status.OK_STATUS;
                }
            };
            // A system job is not shown to the user as progress.
            job.setSystem(true);
            job.schedule();
        }
    }

    /**
     * Labels each channel with the standard label provider's text and image, then colors the text
     * with the channel's own color. It listens to FeedManager for name and color changes so the
     * table can relabel the affected channel.
     */
    static class FeedLabelProvider extends LabelProvider implements IViewerLabelProvider {
        /**
         * Owns the colors created in updateLabel; with no owning control, it releases them only in
         * dispose.
         */
        private ResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());
        private StandardLabelProvider fStdLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        private IChannelListener fChannelListener = new IChannelListener() {

            public void displayUnreadCountChanged(Channel channel) {
            }

            public void displayNameChanged(String name, Channel channel) {
                // An event that names the channel lets the viewer update just that element's
                // label.
                fireLabelProviderChanged(new LabelProviderChangedEvent(FeedLabelProvider.this, channel));
            }

            public void imageChanged(Image image, Channel channel) {
            }

            public void colorChanged(Color color, Channel channel) {
                fireLabelProviderChanged(new LabelProviderChangedEvent(FeedLabelProvider.this, channel));
            }
        };

        public FeedLabelProvider() {
            // Registered on construction and removed in dispose, so each instance must be disposed
            // to stop receiving channel events.
            FeedManager.getDefault().addChannelListener(fChannelListener);
        }

        public void updateLabel(ViewerLabel label, Object element) {
            fStdLabelProvider.updateLabel(label, element);
            //Treat parentheses as delimiters when processing bidi text
            label.setText(TextProcessor.process(label.getText(), "()")); //$NON-NLS-1$
            // The channel's stored color is converted to RGB and turned into an SWT Color by
            // fResources, which holds it until dispose.
            label.setForeground(fResources.createColor(ColorDefinitions.convertToRGB(((Channel) element).getColor())));
        }

        @Override
        public void addListener(ILabelProviderListener listener) {
            // Listeners are registered with both providers, so they also hear change events fired
            // by the standard provider.
            fStdLabelProvider.addListener(listener);
            super.addListener(listener);
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
            fStdLabelProvider.removeListener(listener);
            super.removeListener(listener);
        }

        @Override
        public void dispose() {
            // Releases the colors from updateLabel, then the standard provider, then the
            // FeedManager registration made in the constructor.
            fResources.dispose();
            fStdLabelProvider.dispose();
            FeedManager.getDefault().removeChannelListener(fChannelListener);
            super.dispose();
        }
    }
}
