/*
 * Builds the overview page of an external proxy editor. A status section shows the external URI,
 * the linked item, the sync status, blocking proxies, details of the last attempt, the sync rule
 * and the cycle count. A state section holds a sortable four-column table that compares mapped
 * item values with external values. createFormContent creates every widget empty, and
 * fChangeListener fills them each time the working copy reports PROP_VALID. Action buttons call
 * into the working copy and disable themselves until the next valid notification. A page-owned
 * StandardLabelProvider renders item labels, and its change events rewrite the blocking hyperlinks
 * in place.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.ide.ui.internal.ConstrainedTableViewer;
import com.ibm.team.interop.ide.ui.internal.TableColumnInfo;
import com.ibm.team.interop.rcp.ui.internal.ExternalProxyWorkingCopy;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.ui.editor.TeamFormPage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form page bound to one ExternalProxyWorkingCopy for its whole life. The working copy is final,
 * and every widget field stays null until createFormContent runs.
 */
public class ExternalProxyOverviewPage extends TeamFormPage {
    /**
     * Instance field initializers run before this constructor body, so fLabelProviderListener
     * already exists when it is registered here. Each page owns its label provider and disposes it
     * in dispose.
     */
    public ExternalProxyOverviewPage(FormEditor editor, ExternalProxyWorkingCopy workingCopy,
            ResourceManager resourceManager) {
        super(editor, PAGE_ID, PAGE_TITLE);
        fWorkingCopy = workingCopy;
        fResourceManager = resourceManager;
        fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        fLabelProvider.addListener(fLabelProviderListener);
    }

    /**
     * Creates the widgets in grid order. The status composite has four columns, so each label
     * takes one cell and its value spans the other three. The sync status row is the exception:
     * the status label and the two retry buttons fill the remaining three cells. Every value
     * widget starts empty, and the last steps register the change listener and set the table
     * input.
     */
    protected void createFormContent(final IManagedForm managedForm) {
        fToolkit = getManagedForm().getToolkit();
        fForm = managedForm.getForm();

        final Composite formComposite = fForm.getBody();
        GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(LayoutConstants2.getFormBodyMargins())
                .spacing(LayoutConstants2.getFormBodySpacing()).applyTo(formComposite);

        // Synchronization Status section
        final Section section = createSection(fToolkit, formComposite, ExpandableComposite.TWISTIE
                | ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR | Section.DESCRIPTION,
                Messages.ExternalProxyOverviewPage_STATUS_SECTION_TITLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(section);
        fStatusComposite = fToolkit.createComposite(section);
        section.setClient(fStatusComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fStatusComposite);
        // Four columns give one label cell plus three value cells, which matches the span(3, 1)
        // used by most value widgets below.
        GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 0).spacing(LayoutConstants.getSpacing())
                .applyTo(fStatusComposite);

        // external uri
        fToolkit.createLabel(fStatusComposite, Messages.ExternalProxyOverviewPage_EXTERNAL_URI_LABEL);
        fUriText = fToolkit.createLabel(fStatusComposite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(fUriText);

        // item link
        fToolkit.createLabel(fStatusComposite, Messages.ExternalProxyOverviewPage_LINKED_ITEM_LABEL);
        fItemLink = fToolkit.createHyperlink(fStatusComposite, "", SWT.NONE); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(fItemLink);
        fItemLink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // Opens the linked item only when its handle carries full state. A missing or
                // unresolved handle makes the link do nothing, which matches the plain error text
                // that fChangeListener sets in that case.
                if (fWorkingCopy.getLinkedItemHandle() != null && fWorkingCopy.getLinkedItemHandle().hasFullState()) {
                    // Combines the item handle with the repository URI so that Hyperlinks.open
                    // receives an absolute URI.
                    Location location = Location.itemLocation(fWorkingCopy.getLinkedItemHandle(), fWorkingCopy
                            .getRepository().getRepositoryURI());
                    Hyperlinks.open(location.toAbsoluteUri(), null);
                }
            }
        });

        // sync status
        fToolkit.createLabel(fStatusComposite, Messages.ExternalProxyOverviewPage_SYNC_STATUS_LABEL);
        fStatusText = fToolkit.createLabel(fStatusComposite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(fStatusText);

        // action buttons
        fRetryIncomingSyncButton = fToolkit.createButton(fStatusComposite,
                Messages.ExternalProxyOverviewPage_RETRY_INCOMING_BUTTON_LABEL, SWT.PUSH);
        // Retry buttons start disabled. fChangeListener enables each one once it knows whether
        // external state or item state exists.
        fRetryIncomingSyncButton.setEnabled(false);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER)
                .applyTo(fRetryIncomingSyncButton);
        fRetryIncomingSyncButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Disabling every action button first stops a second click from starting another
                // request before the working copy reports back. The next PROP_VALID notification
                // recomputes which buttons are enabled.
                disableActionButtons();
                fWorkingCopy.synchronizeIncoming();
            }
        });
        fRetryOutgoingSyncButton = fToolkit.createButton(fStatusComposite,
                Messages.ExternalProxyOverviewPage_RETRY_OUTGOING_BUTTON_LABEL, SWT.PUSH);
        fRetryOutgoingSyncButton.setEnabled(false);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER)
                .applyTo(fRetryOutgoingSyncButton);
        fRetryOutgoingSyncButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                disableActionButtons();
                fWorkingCopy.synchronizeOutgoing();

            }
        });

        // blocking data
        Label label = fToolkit.createLabel(fStatusComposite, Messages.ExternalProxyOverviewPage_BLOCKED_LABEL);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
        // Holds exactly one child composite at a time. fChangeListener disposes it and rebuilds it
        // with one hyperlink per blocking proxy, or with a not-blocked label.
        fBlockedByComposite = fToolkit.createComposite(fStatusComposite);
        fBlockedByComposite.setLayout(new FillLayout());
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(fBlockedByComposite);

        // last synchronization timestamp and status/error
        label = fToolkit.createLabel(fStatusComposite, Messages.ExternalProxyOverviewPage_LAST_SYNC_ATTEMPT_LABEL);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
        // Multi-line, read-only, wrapping text, so long error strings wrap and scroll instead of
        // stretching the row. fChangeListener caps its height hint at MAX_TEXT_LINES.
        fLastSyncAttemptText = fToolkit.createText(fStatusComposite, "", SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.LEFT); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(fLastSyncAttemptText);

        // synchronization rule
        fToolkit.createLabel(fStatusComposite, Messages.ExternalProxyOverviewPage_SYNC_RULE_LABEL);
        fSyncRuleLink = fToolkit.createHyperlink(fStatusComposite, "", SWT.NONE); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(fSyncRuleLink);
        fSyncRuleLink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // The sync rule is read at click time, so the link opens whatever rule the working
                // copy holds now. With no rule, a click does nothing.
                ISyncRule syncRule = fWorkingCopy.getSyncRule();
                if (syncRule != null) {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    SyncRuleEditor.openEditor(page, syncRule, fWorkingCopy.getRepository(), null);
                }
            }
        });

        // cycleCount
        fToolkit.createLabel(fStatusComposite, Messages.ExternalProxyOverviewPage_CYCLE_COUNT_LABEL);
        fCycleCountText = fToolkit.createLabel(fStatusComposite, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(fCycleCountText);

        // Current State section
        final Section stateSection = createSection(fToolkit, formComposite, ExpandableComposite.TWISTIE
                | ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR | Section.DESCRIPTION,
                Messages.ExternalProxyOverviewPage_CURRENT_STATE_SECTION_TITLE);
        // Unlike the status section, this section grabs vertical space, so the state table takes
        // the rest of the form's height.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(stateSection);
        stateSection.marginHeight = 0;
        stateSection.marginWidth = 0;
        stateSection.setDescription(Messages.ExternalProxyOverviewPage_CURRENT_STATE_SECTION_DESCRIPTION);
        final Composite stateComposite = fToolkit.createComposite(stateSection);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(stateComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 0).spacing(LayoutConstants.getSpacing())
                .applyTo(stateComposite);
        stateSection.setClient(stateComposite);
        final Composite stateDataComposite = fToolkit.createComposite(stateComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(stateDataComposite);
        GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).spacing(LayoutConstants.getSpacing())
                .applyTo(stateDataComposite);

        // state data table
        fShowRawDataButton = fToolkit.createButton(stateDataComposite, Messages.ExternalProxyOverviewPage_RAW_DATA_BUTTON_LABEL, SWT.CHECK);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(fShowRawDataButton);
        // Toggling the checkbox only refreshes the viewer. getElements then reads the selection
        // and asks the working copy for raw or non-raw state maps.
        fShowRawDataButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fStateTableViewer.refresh();
            }
        });

        fStateTableViewer = new ConstrainedTableViewer(fToolkit, stateDataComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI
                | SWT.BORDER | SWT.LEFT | SWT.FULL_SELECTION, false);
        fStateTable = fStateTableViewer.getTable();
        fStateTable.setHeaderVisible(true);
        fStateTable.setLinesVisible(true);
        fStateTable.setEnabled(true);
        // Columns are built from COLUMN_INFO, so their indexes match the column constants used by
        // the label provider and the comparator.
        TableColumnInfo.createColumns(fStateTable, COLUMN_INFO, fResourceManager);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(fStateTable);
        fStateTableViewer.setContentProvider(new StateTableContentProvider());
        fStateTableViewer.setLabelProvider(new StateTableLabelProvider(fLabelProvider));
        fStateTableViewer.setComparator(fStateTableViewerComparator);
        // Only the two property-name columns get the sort listener. The comparator treats every
        // other column as unsorted.
        fStateTable.getColumn(ITEM_PROPERTY_COLUMN).addSelectionListener(fColumnSortListener);
        fStateTable.getColumn(EXTERNAL_PROPERTY_COLUMN).addSelectionListener(fColumnSortListener);
        // The initial sort is ascending by item property name. The comparator reads the sort
        // column and direction from the table on every comparison.
        fStateTable.setSortColumn(fStateTable.getColumn(ITEM_PROPERTY_COLUMN));
        fStateTable.setSortDirection(SWT.UP);
        ConstrainedTableViewer.hookResizeHandler(section, fStateTable, COLUMN_INFO);

        // state action buttons
        Composite buttonComposite = fToolkit.createComposite(stateComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(buttonComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 0).spacing(LayoutConstants.getSpacing())
                .applyTo(buttonComposite);
        fAcceptExternalStateButton = fToolkit.createButton(buttonComposite,
                Messages.ExternalProxyOverviewPage_ACCEPT_EXTERNAL_STATE_BUTTON_LABEL, SWT.PUSH);
        fAcceptExternalStateButton.setEnabled(false);
        // Accept buttons stay hidden and disabled until fChangeListener sees a CONFLICT status.
        fAcceptExternalStateButton.setVisible(false);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
                .applyTo(fAcceptExternalStateButton);
        fAcceptExternalStateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                disableActionButtons();
                // The working copy takes the external state as the merged result. The button
                // states update only when it next reports PROP_VALID.
                fWorkingCopy.acceptExternalStateAsMerged();
            }
        });
        fAcceptItemStateButton = fToolkit.createButton(buttonComposite,
                Messages.ExternalProxyOverviewPage_ACCEPT_ITEM_STATE_BUTTON_LABEL, SWT.PUSH);
        fAcceptItemStateButton.setEnabled(false);
        fAcceptItemStateButton.setVisible(false);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false)
                .applyTo(fAcceptItemStateButton);
        fAcceptItemStateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                disableActionButtons();
                // Mirror of the external-state action, taking the linked item's state as the
                // merged result instead.
                fWorkingCopy.acceptItemStateAsMerged();
            }
        });

        // add the change listener and populate the page
        fWorkingCopy.addListener(fChangeListener);
        // setInput calls the content provider's inputChanged, which stores this working copy, and
        // then getElements builds the initial rows.
        fStateTableViewer.setInput(fWorkingCopy);

        // Binds the help context id to the form body, so context help from anywhere on the page
        // resolves to it.
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(formComposite, "com.ibm.team.interop.ide.ui.syncStatusDisplayOverview");
    }

    /**
     * Removes the change listener first, so no notification reaches widgets that are being
     * disposed. It then disposes the page's own label provider. The working copy itself is not
     * disposed here.
     */
    public void dispose() {
        fWorkingCopy.removeListener(fChangeListener);
        fLabelProvider.dispose();
        super.dispose();
    }

    private Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
        // Every section gets LEFT_TEXT_CLIENT_ALIGNMENT on top of the style bits the caller
        // passes.
        Section section = toolkit.createSection(parent, style | ExpandableComposite.LEFT_TEXT_CLIENT_ALIGNMENT);
        section.setText(title);
        return section;
    }

    /**
     * Disables all four action buttons without hiding any. Only fChangeListener changes the accept
     * buttons' visibility and turns buttons back on.
     */
    private void disableActionButtons() {
        fRetryIncomingSyncButton.setEnabled(false);
        fRetryOutgoingSyncButton.setEnabled(false);
        fAcceptExternalStateButton.setEnabled(false);
        fAcceptItemStateButton.setEnabled(false);
    }

    /**
     * Immutable row of the state table. Either side's name or value may be null. That happens when
     * a mapping leaves one side unnamed, when a state map is missing, or for an unmapped external
     * property, which has no item side.
     */
    private static class StateTableElement extends PlatformObject {
        public StateTableElement(String externalPropertyName, Object externalPropertyValue, String itemPropertyName,
                Object itemPropertyValue) {
            fExternalPropertyName = externalPropertyName;
            fExternalPropertyValue = externalPropertyValue;
            fItemPropertyName = itemPropertyName;
            fItemPropertyValue = itemPropertyValue;
        }

        final String fExternalPropertyName;
        final Object fExternalPropertyValue;
        final String fItemPropertyName;
        final Object fItemPropertyValue;
    }

    /**
     * Builds rows from the sync rule's property mappings, plus one row for each external property
     * that has no mapping. It returns no rows when there is no working copy or no sync rule.
     */
    private class StateTableContentProvider implements IStructuredContentProvider {
        public void dispose() {
        }

        /**
         * Mapped rows come first in mapping order, followed by unmapped rows in the map's
         * iteration order. The viewer comparator then reorders them all for display.
         */
        public Object[] getElements(Object inputElement) {
            if (fWorkingCopy == null) {
                return new Object[0];
            }
            ISyncRule syncRule = fWorkingCopy.getSyncRule();
            if (syncRule == null) {
                return new Object[0];
            }
            // The raw flag is read from the checkbox on every call, so a refresh after a toggle
            // picks up the other representation of both states.
            final boolean raw = fShowRawDataButton.getSelection();
            Map<String, Object> externalState = fWorkingCopy.getExternalState(raw);
            Map<String, Object> itemState = fWorkingCopy.getLinkedItemState(raw);
            Map<String, String> itemDisplayNames = fWorkingCopy.getLinkedItemPropertyDisplayNamesMap();
            List<IPropertyMapping> mappings = syncRule.getPropertyMappings();
            List<StateTableElement> elements = new ArrayList<StateTableElement>(mappings.size());
            for (IPropertyMapping mapping : mappings) {
                String externalPropertyName = mapping.getExternalPropertyName();
                String itemPropertyName = mapping.getItemPropertyName();
                // A null name or a null state map gives a null value instead of a lookup, so
                // missing data shows as an empty cell.
                Object externalPropertyValue = externalPropertyName == null || externalState == null ? null
                        : externalState.get(externalPropertyName);
                Object itemPropertyValue = itemPropertyName == null || itemState == null ? null
                        : itemState.get(itemPropertyName);
                // translate property name to display name
                if ((itemDisplayNames != null) && (itemDisplayNames.get(itemPropertyName) != null)) {
                    itemPropertyName = itemDisplayNames.get(itemPropertyName);
                }
                elements.add(new StateTableElement(externalPropertyName, externalPropertyValue, itemPropertyName, itemPropertyValue));
            }
            // Unmapped external properties are appended with a null item name and value, so every
            // external property appears at least once. Item properties without a mapping never get
            // a row.
            if (externalState != null) {
                for (Map.Entry<String,Object> stateEntry : externalState.entrySet()) {
                    // Determine if this external property is mapped.
                    // If not then add a new row.
                    IPropertyMapping externalPropertyMapping = syncRule.getExternalPropertyMapping(stateEntry.getKey());
                    if (externalPropertyMapping == null) {
                        elements.add(new StateTableElement(stateEntry.getKey(), stateEntry.getValue(), null, null));
                    }
                }
            }
            return elements.toArray();
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Input that is not a working copy, null included, leaves the previous reference in
            // place.
            if (newInput instanceof ExternalProxyWorkingCopy) {
                fWorkingCopy = (ExternalProxyWorkingCopy) newInput;
            }
        }

        /**
         * Shadows the page's fWorkingCopy inside this class, so getElements reads whatever the
         * viewer input last set.
         */
        private ExternalProxyWorkingCopy fWorkingCopy;
    }

    /**
     * Text-only label provider; no column has an image. Reference values are formatted through the
     * page's StandardLabelProvider.
     */
    private static class StateTableLabelProvider extends LabelProvider implements ITableLabelProvider {
        public StateTableLabelProvider(StandardLabelProvider stdLabelProvider) {
            fStdLabelProvider = stdLabelProvider;
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Non-row elements and unknown column indexes yield null. The two value columns format a
         * Collection by joining its item texts and a single IItem by its item text, both wrapped
         * in the REFERENCE_VALUE message. Any other value uses toString.
         */
        public String getColumnText(Object element, int columnIndex) {
            if (!(element instanceof StateTableElement)) {
                return null;
            }
            StateTableElement tableElement = (StateTableElement) element;
            Object value = null;
            switch (columnIndex) {
            case ITEM_PROPERTY_COLUMN:
                return tableElement.fItemPropertyName;

            case ITEM_VALUE_COLUMN:
                value = tableElement.fItemPropertyValue;
                if (value == null) {
                    return null;
                } else if (value instanceof Collection) {
                    // For example, a Collection of two items labelled A and B is bound into
                    // REFERENCE_VALUE as the text A B.
                    return NLS.bind(Messages.ExternalProxyOverviewPage_REFERENCE_VALUE, getItemCollectionText((Collection) value, fStdLabelProvider));
                } else if (value instanceof IItem) {
                    return NLS.bind(Messages.ExternalProxyOverviewPage_REFERENCE_VALUE, getItemText((IItem) value, fStdLabelProvider));
                } else {
                    return value.toString();
                }

            case EXTERNAL_PROPERTY_COLUMN:
                return tableElement.fExternalPropertyName;

            case EXTERNAL_VALUE_COLUMN:
                value = tableElement.fExternalPropertyValue;
                if (value == null) {
                    return null;
                }
                if (value instanceof Collection) {
                    return NLS.bind(Messages.ExternalProxyOverviewPage_REFERENCE_VALUE, getItemCollectionText((Collection) value, fStdLabelProvider));
                }
                else if (value instanceof IItem) {
                    return NLS.bind(Messages.ExternalProxyOverviewPage_REFERENCE_VALUE, getItemText((IItem) value, fStdLabelProvider));
                } else {
                    return value.toString();
                }
            }
            return null;
        }

        /**
         * An external proxy uses its external id hint, and any other item uses the standard label.
         * When that text is null, the item type name is used instead.
         */
        static String getItemText(IItem item, StandardLabelProvider stdLabelProvider) {
            String itemText;
            if (item instanceof IExternalProxy) {
                itemText = ((IExternalProxy)item).getExternalIdHint();
            }
            else {
                itemText = stdLabelProvider.getText(item);
            }
            if (itemText == null) {
                itemText = item.getItemType().getName();
            }
            return itemText;
        }

        /**
         * Joins element texts with single spaces: a space goes before every element after the
         * first. Non-item elements use toString, and an empty collection gives an empty string.
         */
        static String getItemCollectionText(Collection items, StandardLabelProvider stdLabelProvider) {
            StringBuilder s = new StringBuilder();
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                if (s.length() > 0) {
                    s.append(' ');
                }
                Object item = iterator.next();
                if (item instanceof IItem) {
                    s.append(getItemText((IItem)item, stdLabelProvider));
                }
                else {
                    s.append(item.toString());
                }
            }
            return s.toString();
        }

        private final StandardLabelProvider fStdLabelProvider;
    }

    /**
     * Reads the sort column and direction from the table on every comparison, so changing them and
     * refreshing is enough to re-sort. A missing sort column counts as index 0. Columns other than
     * the two property-name columns compare as equal.
     */
    private ViewerComparator fStateTableViewerComparator = new ViewerComparator() {
        public int compare(Viewer viewer, Object e1, Object e2) {
            Table table = ((TableViewer) viewer).getTable();
            TableColumn sortColumn = table.getSortColumn();
            int columnIndex = (sortColumn == null) ? 0 : table.indexOf(sortColumn);
            int direction = table.getSortDirection();
            // These casts hold because getElements is the only source of rows and builds nothing
            // but StateTableElement.
            StateTableElement element1 = (StateTableElement) e1;
            StateTableElement element2 = (StateTableElement) e2;
            String s1, s2;
            switch (columnIndex) {
            case ITEM_PROPERTY_COLUMN:
                s1 = element1.fItemPropertyName;
                s2 = element2.fItemPropertyName;
                break;
            case EXTERNAL_PROPERTY_COLUMN:
                s1 = element1.fExternalPropertyName;
                s2 = element2.fExternalPropertyName;
                break;
            default:
                return 0;
            }
            // Null names are replaced, so compareToIgnoreCase never receives null.
            if (s1 == null) {
                s1 = EMPTY;
            }
            if (s2 == null) {
                s2 = EMPTY;
            }
            int result = s1.compareToIgnoreCase(s2);
            // Ascending for SWT.UP, and negated for any other direction. For example, status
            // against priority compares positive, so priority sorts first when ascending and last
            // when descending.
            return (direction == SWT.UP) ? (result) : (-result);
        }
    };

    /**
     * Clicking the current sort column flips the direction between UP and DOWN. Clicking the other
     * column makes it the sort column and keeps the current direction. Either way the refresh
     * makes the comparator re-sort.
     */
    private SelectionListener fColumnSortListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
            TableColumn column = (TableColumn) e.getSource();
            TableColumn sortColumn = fStateTable.getSortColumn();
            if (column == sortColumn) {
                int currentDirection = fStateTable.getSortDirection();
                fStateTable.setSortDirection((currentDirection == SWT.UP) ? (SWT.DOWN) : (SWT.UP));
            } else {
                fStateTable.setSortColumn(column);
            }
            fStateTableViewer.refresh();
        }
    };

    /**
     * Refreshes the whole page on PROP_VALID and ignores every other property. An invalid working
     * copy leaves the widgets as they are. A missing proxy shows an information dialog and updates
     * nothing.
     */
    private IChangeListener fChangeListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            if (property == IWorkingCopy.PROP_VALID) {
                if (!fWorkingCopy.isValid()) {
                    return;
                }
                IExternalProxy proxy = fWorkingCopy.getExternalProxy();
                if (proxy == null) {
                    MessageDialog.openInformation(getSite().getShell(),
                            Messages.ExternalProxyOverviewPage_SYNC_STATUS_NOT_FOUND_TITLE,
                            Messages.ExternalProxyOverviewPage_SYNC_STATUS_NOT_FOUND_MESSAGE);
                    return;
                }
                String uri = fWorkingCopy.getExternalUri();
                // A null URI becomes empty text because SWT's Label.setText does not accept null.
                if (uri == null) {
                    fUriText.setText(""); //$NON-NLS-1$
                } else {
                    fUriText.setText(uri);
                }
                fStatusText.setText(fWorkingCopy.getSyncStatusText());
                // The following section clears and rebuilds the blocking links.
                Control[] blockedByCompositeChildren = fBlockedByComposite.getChildren();
                if (blockedByCompositeChildren.length != 0) {
                    blockedByCompositeChildren[0].dispose();
                    fItemIdToHyperlinkMap.clear();
                }
                Composite blockingLinksComposite = fToolkit.createComposite(fBlockedByComposite);
                blockingLinksComposite.setLayout(new RowLayout(SWT.VERTICAL));
                // Incoming blockers are listed before outgoing ones. Each link opens its blocking
                // proxy in its own editor on the page of this editor's site.
                if (fWorkingCopy.isIncomingBlocked()) {
                    for (final IExternalProxy blockingProxy : fWorkingCopy.getIncomingBlocking()) {
                        Hyperlink link = fToolkit.createHyperlink(blockingLinksComposite,
                                getProxyLinkText(blockingProxy), SWT.NONE);
                        link.addHyperlinkListener(new HyperlinkAdapter() {
                            public void linkActivated(HyperlinkEvent e) {
                                IWorkbenchPage page = getEditorSite().getPage();
                                ExternalProxyEditor.openEditor(page, blockingProxy);
                            }
                        });
                        // remember the item id so we can update the link in labelProviderChanged
                        fItemIdToHyperlinkMap.put(blockingProxy.getItemId(), link);
                    }
                }
                if (fWorkingCopy.isOutgoingBlocked()) {
                    for (final IExternalProxy blockingProxy : fWorkingCopy.getOutgoingBlocking()) {
                        Hyperlink link = fToolkit.createHyperlink(blockingLinksComposite,
                                getProxyLinkText(blockingProxy), SWT.NONE);
                        link.addHyperlinkListener(new HyperlinkAdapter() {
                            public void linkActivated(HyperlinkEvent e) {
                                IWorkbenchPage page = getEditorSite().getPage();
                                ExternalProxyEditor.openEditor(page, blockingProxy);
                            }
                        });
                        // remember the item id so we can update the link in labelProviderChanged
                        fItemIdToHyperlinkMap.put(blockingProxy.getItemId(), link);
                    }
                }
                // With no blocking links, a not-blocked label is added instead, so the composite
                // is never left empty.
                if (blockingLinksComposite.getChildren().length == 0) {
                    fToolkit.createLabel(blockingLinksComposite, Messages.ExternalProxyOverviewPage_NOT_BLOCKED_STATUS);
                }
                // layout(true, true) is needed because the new children were created after the
                // last layout pass.
                fBlockedByComposite.layout(true, true);
                String syncDirectionText;
                // Any direction other than INCOMING or OUTGOING falls through to the none text.
                switch (proxy.getLastSynchronizationDirection()) {
                case INCOMING:
                    syncDirectionText = Messages.ExternalProxyOverviewPage_SYNC_DIRECTION_INCOMING;
                    break;
                case OUTGOING:
                    syncDirectionText = Messages.ExternalProxyOverviewPage_SYNC_DIRECTION_OUTGOING;
                    break;
                default:
                    syncDirectionText = Messages.ExternalProxyOverviewPage_SYNC_DIRECTION_NONE;
                    break;
                }
                String syncTimeText;
                // The proxy's modification time is shown as the attempt time, formatted as a short
                // date with a long time in the default locale.
                if (proxy.modified() == null) {
                    syncTimeText = Messages.ExternalProxyOverviewPage_UNKNOWN_MOD_TIME;
                } else {
                    syncTimeText = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(
                            proxy.modified());
                }
                String lastSyncInfo;
                // A null or empty error string selects the two-argument message. Otherwise the
                // error is bound as a third argument.
                if (proxy.getLastErrorString() == null || proxy.getLastErrorString().length() == 0) {
                    lastSyncInfo = NLS.bind(Messages.ExternalProxyOverviewPage_LAST_SYNC_INFO_NO_ERROR, syncDirectionText, syncTimeText);
                } else {
                    lastSyncInfo = NLS.bind(Messages.ExternalProxyOverviewPage_LAST_SYNC_INFO_WITH_ERROR, syncDirectionText, syncTimeText, proxy
                            .getLastErrorString());
                }

                // now - set the text presentation and size based on restrictions
                fLastSyncAttemptText.setText(lastSyncInfo);
                // The layout data was set as GridData in createFormContent. Height stays natural
                // up to MAX_TEXT_LINES. For example, 14 wrapped lines at a 15-pixel line height
                // get a 150-pixel hint and scroll, while 4 lines keep SWT.DEFAULT.
                GridData gridData = (GridData) fLastSyncAttemptText.getLayoutData();
                int lineCount = fLastSyncAttemptText.getLineCount();
                if (lineCount <= MAX_TEXT_LINES) {
                    gridData.heightHint = SWT.DEFAULT;
                } else {
                    gridData.heightHint = fLastSyncAttemptText.getLineHeight() * MAX_TEXT_LINES;
                }
                Composite textParent = fLastSyncAttemptText.getParent();
                Rectangle clientArea = textParent.getClientArea();
                Rectangle textBounds = fLastSyncAttemptText.getBounds();
                // The width hint is the parent's client width minus the text's x position and a
                // further 100 pixels. These bounds come from the layout before the reflow at the
                // end of this method.
                gridData.widthHint = clientArea.width - textBounds.x - 100;
                // Set the sync rule
                ISyncRule syncRule = fWorkingCopy.getSyncRule();
                if (syncRule == null) {
                    fSyncRuleLink.setText(""); //$NON-NLS-1$
                } else {
                    fSyncRuleLink.setText(syncRule.getName());
                }
                // Three cases: with no handle the link text is empty; a resolved handle gives an
                // underlined link with type name and label; an unresolved handle gives plain error
                // text showing the item's UUID.
                if (fWorkingCopy.getLinkedItemHandle() == null) {
                    fItemLink.setText(""); //$NON-NLS-1$
                } else if (fWorkingCopy.getLinkedItemHandle().hasFullState()) {
                    IItem item = (IItem) fWorkingCopy.getLinkedItemHandle().getFullState();
                    // If the standard label is null, the label falls back to the value of the item
                    // type's id property, and then to empty text.
                    String label = fLabelProvider.getText(item);
                    if (label == null) {
                        String idPropName = ((ItemType) item.getItemType()).idPropertyName();
                        if (idPropName != null) {
                            Object value = ((Item) item).getPropertyValue(idPropName);
                            if (value != null) {
                                label = value.toString();
                            }
                        }
                    }
                    if (label == null) {
                        label = ""; //$NON-NLS-1$
                    }
                    fItemLink.setText(NLS.bind(Messages.ExternalProxyOverviewPage_ITEM_LINK_TEXT,
                            item.getItemType().getName(), label));
                    fItemLink.setUnderlined(true);
                } else {
                    String errorMessage;
                    // ItemNotFoundException gets its own message. Any other error shows the
                    // resolving message with the error's toString, and no error at all shows it
                    // with empty text.
                    if (fWorkingCopy.getLinkedItemError() instanceof ItemNotFoundException) {
                        errorMessage = NLS.bind(Messages.ExternalProxyOverviewPage_ERROR_ITEM_NOT_FOUND, fWorkingCopy
                                .getLinkedItemHandle().getItemId().getUuidValue());
                    } else {
                        errorMessage = NLS.bind(Messages.ExternalProxyOverviewPage_ERROR_RESOLVING_ITEM, fWorkingCopy
                                .getLinkedItemHandle().getItemId().getUuidValue(), fWorkingCopy.getLinkedItemError() == null ? "" : fWorkingCopy.getLinkedItemError()  //$NON-NLS-1$
                                .toString());
                    }
                    fItemLink.setText(errorMessage);
                    fItemLink.setUnderlined(false);
                }
                fCycleCountText.setText(Integer.toString(proxy.getCycleCount()));
                // Rereads the rows, because the sync rule and both state maps may have changed
                // along with the working copy.
                fStateTableViewer.refresh();
                // The accept buttons are shown and enabled together only when the status is
                // CONFLICT, and hidden otherwise.
                boolean isConflict = (proxy.getSynchronizationStatus() == IExternalProxy.SynchronizationStatus.CONFLICT);
                fAcceptExternalStateButton.setVisible(isConflict);
                fAcceptExternalStateButton.setEnabled(isConflict);
                fAcceptItemStateButton.setVisible(isConflict);
                fAcceptItemStateButton.setEnabled(isConflict);

                // Only enable the synchronization retry buttons if there's data to sync
                boolean raw = fShowRawDataButton.getSelection();
                Map<String, Object> externalState = fWorkingCopy.getExternalState(raw);
                Map<String, Object> itemState = fWorkingCopy.getLinkedItemState(raw);
                boolean enableIncomingRetry = externalState != null;
                boolean enableOutgoingRetry = itemState != null;
                fRetryIncomingSyncButton.setEnabled(enableIncomingRetry);
                fRetryOutgoingSyncButton.setEnabled(enableOutgoingRetry);
                // reflow(true) recomputes the scrolled form's size after text, links and size
                // hints have changed.
                fForm.reflow(true);
            }
        }
    };

    /**
     * The proxy link text displayed in the blocking links
     */
    private String getProxyLinkText(final IExternalProxy blockingProxy) {
        // The text comes from the page's label provider and may change later.
        // fLabelProviderListener then writes the new text into the existing link.
        return fLabelProvider.getText(blockingProxy);
    }

    /**
     * Update the page's blocker text when its label changes.
     */
    private final ILabelProviderListener fLabelProviderListener = new ILabelProviderListener() {
        /**
         * {@inheritDoc}
         */
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            // An event with a null element array leaves the links untouched.
            Object[] elements = event.getElements();
            if (elements != null) {
                // Iterate through any of the blocking elements and update the hyperlinks display text.
                for (Object element : elements) {
                    if (element instanceof IExternalProxy) {
                        IExternalProxy proxy = (IExternalProxy) element;
                        // Only proxies currently shown as blocking links have an entry; every
                        // other element is skipped. The new text is also used as the tooltip.
                        Hyperlink link = fItemIdToHyperlinkMap.get(proxy.getItemId());
                        if (link != null) {
                            String text = getProxyLinkText(proxy);
                            link.setText(text);
                            link.setToolTipText(text);
                        }
                    }
                }
                // Lays out again because the new text can change the link widths.
                fBlockedByComposite.layout(true, true);
            }
        }
    };

    // constants
    private static final String PAGE_ID = "com.ibm.team.interop.ide.ui.ExternalProxyEditor.Overview"; //$NON-NLS-1$
    private static final String PAGE_TITLE = Messages.ExternalProxyOverviewPage_OVERVIEW_PAGE_TITLE;
    /**
     * Line count after which the last-sync text stops growing and scrolls instead.
     */
    private static final int MAX_TEXT_LINES = 10;
    private static final String EMPTY = new String();

    // column constraints
    private static final int ITEM_PROPERTY_COLUMN = 0;
    private static final String ITEM_PROPERTY_COLUMN_NAME = Messages.ExternalProxyOverviewPage_ITEM_PROPERTY_COLUMN_HEADER;
    private static final int ITEM_VALUE_COLUMN = 1;
    private static final String ITEM_VALUE_COLUMN_NAME = Messages.ExternalProxyOverviewPage_ITEM_VALUE_COLUMN_HEADER;
    private static final int EXTERNAL_PROPERTY_COLUMN = 2;
    private static final String EXTERNAL_PROPERTY_COLUMN_NAME = Messages.ExternalProxyOverviewPage_EXTERNAL_PROPERTY_COLUMN_HEADER;
    private static final int EXTERNAL_VALUE_COLUMN = 3;
    private static final String EXTERNAL_VALUE_COLUMN_NAME = Messages.ExternalProxyOverviewPage_EXTERNAL_VALUE_COLUMN_HEADER;
    /**
     * Weights of 15 for each name column and 35 for each value column add up to 100, so each value
     * column gets more than twice the share of a name column.
     */
    private static final TableColumnInfo[] COLUMN_INFO = new TableColumnInfo[] {
            new TableColumnInfo(ITEM_PROPERTY_COLUMN, SWT.LEFT, new ColumnWeightData(15, true), ITEM_PROPERTY_COLUMN_NAME, null),
            new TableColumnInfo(ITEM_VALUE_COLUMN, SWT.LEFT, new ColumnWeightData(35, true), ITEM_VALUE_COLUMN_NAME, null),
            new TableColumnInfo(EXTERNAL_PROPERTY_COLUMN, SWT.LEFT, new ColumnWeightData(15, true), EXTERNAL_PROPERTY_COLUMN_NAME, null),
            new TableColumnInfo(EXTERNAL_VALUE_COLUMN, SWT.LEFT, new ColumnWeightData(35, true), EXTERNAL_VALUE_COLUMN_NAME, null),
            };

    // instance variables
    private final ExternalProxyWorkingCopy fWorkingCopy;
    private final ResourceManager fResourceManager;
    private final StandardLabelProvider fLabelProvider;
    /**
     * Maps each blocking proxy's item id to its current hyperlink. It is cleared and refilled
     * whenever the blocking links are rebuilt, and fLabelProviderListener reads it.
     */
    private final Map<UUID, Hyperlink> fItemIdToHyperlinkMap = new HashMap<UUID, Hyperlink>();

    // UI elements
    private FormToolkit fToolkit;
    /**
     * Like the other widget fields, this is assigned in createFormContent before the change
     * listener is added, so every notification finds it set.
     */
    private ScrolledForm fForm;
    private Composite fStatusComposite;
    private Label fUriText;
    private Label fStatusText;
    private Composite fBlockedByComposite;
    private Text fLastSyncAttemptText;
    private Label fCycleCountText;
    private Table fStateTable;
    private TableViewer fStateTableViewer;
    private Hyperlink fItemLink;
    private Hyperlink fSyncRuleLink;
    private Button fRetryIncomingSyncButton;
    private Button fRetryOutgoingSyncButton;
    private Button fAcceptExternalStateButton;
    private Button fAcceptItemStateButton;
    private Button fShowRawDataButton;
}
