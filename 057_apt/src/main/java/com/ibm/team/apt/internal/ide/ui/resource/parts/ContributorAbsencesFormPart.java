/*
 * Shows a contributor's absences in a filterable, sortable table inside a form editor page, lets
 * the user add, edit and remove them, and writes the changes back on save. setInput starts a
 * background job that loads the absences and the write permission, then sets an ItemHashSet as the
 * viewer's input on the UI thread. Every later add, edit, remove, refresh or save replaces that
 * input with a new collection rather than changing it in place. Two date fields feed a date filter
 * that hides absences outside the chosen bounds, and a comparator orders rows by the table's sort
 * column and direction. save compares the viewer's collection with the stored absences: it saves
 * new items and working copies, and deletes stored items that are no longer listed.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.icu.text.Collator;
import com.ibm.icu.util.Calendar;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.OperationStatus;
import com.ibm.team.apt.internal.common.resource.model.ContributorAbsence;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.XMLStrings;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceFormPage;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceInput;
import com.ibm.team.apt.internal.ide.ui.resource.ContributorAbsencesFormPage;
import com.ibm.team.apt.internal.ide.ui.resource.widgets.ContributorAbsenceDialog;
import com.ibm.team.apt.internal.ide.ui.resource.widgets.DatePickerWidget;
import com.ibm.team.apt.internal.ide.ui.util.PixelConverter;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.internal.ide.ui.editors.contributor.ContributorEditor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.CollatorCache;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A form part for administration of contributor absences. The form part solicits lower-
 * and upper-bounds from the user and uses this information to show absences with end
 * dates within the bounds. In addition, the current user may add new absences and delete
 * or edit existing ones. Those attributes are then associated with instances of
 * {@link IContributorAbsence}.
 */
public final class ContributorAbsencesFormPart extends AbstractContributorResourceFormPart {

    /**
     * A content provider for the absences table viewer. The provider assumes that the
     * input to the viewer, {@link TableViewer#setInput(Object)}, is an instance of
     * {@link ItemCollection} of {@link IContributorAbsence}.
     */
    private final class ContributorAbsencesContentProvider implements IStructuredContentProvider {

        /**
         * Nothing to release, because the provider keeps no state of its own.
         */
        @Override
        public void dispose() {
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object[] getElements(Object input) {
            // Any input that is not an ItemCollection yields an empty table instead of failing.
            // This includes null, which the viewer holds until the load job in setInput has
            // finished.
            if (input instanceof ItemCollection<?> == false)
                return new Object[0];
            // The unchecked cast holds because every setInput call in this part passes a
            // collection of absences. toArray hands the viewer a snapshot, which the viewer then
            // filters and sorts.
            ItemCollection<IContributorAbsence> absences = (ItemCollection<IContributorAbsence>) input;
            return absences.toArray();
        }

        /**
         * Also empty: getElements reads the input again on every call, so nothing has to be reset
         * when the input changes.
         */
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

    }

    /**
     * A viewer filter to honor date bounds when displaying absence information.
     */
    private final class ContributorAbsencesDateFilter extends ViewerFilter {

        /**
         * The upper bound on filtered absence start dates, or <code>null</code> if no
         * upper bound exists.
         */
        private Date fEndDate;

        /**
         * The lower bound on filtered absence end dates, or <code>null</code> if no lower
         * bound exists.
         */
        private Date fStartDate;

        /**
         * Creates a viewer filter with default bounds (lower bound set to today, and
         * upper bound unspecified).
         */
        public ContributorAbsencesDateFilter() {
            // The default lower bound is the current moment, normalized through
            // Dates.setGMTHighNoon. handleStartDateChanged normalizes typed dates the same way, so
            // a default bound and a typed bound compare alike.
            fStartDate = new Date(System.currentTimeMillis());
            fStartDate = Dates.setGMTHighNoon(fStartDate);
        }

        /**
         * Returns the upper date bound. Absences with a start date after the returned
         * date are not seen.
         * 
         * @return The upper bound, or <code>null</code> if unbounded.
         */
        public Date getEndDate() {
            return fEndDate;
        }

        /**
         * Returns the lower date bound. Absences with an end date before the returned
         * date are not seen.
         * 
         * @return The lower bound, or <code>null</code> if unbounded.
         */
        public Date getStartDate() {
            return fStartDate;
        }

        /**
         * Checks the validity of the filtered bounds.
         * 
         * @return <code>true</code> if the filter is valid, or <code>false</code> if the
         *         upper bound is before the lower bound.
         */
        public boolean isValid() {
            // A missing bound can never conflict with the other bound, so either null makes the
            // filter valid.
            if (fStartDate == null)
                return true;
            if (fEndDate == null)
                return true;
            // Equal bounds pass, because only a lower bound strictly after the upper bound is
            // invalid. For example, 5 March to 5 March is valid, while 6 March to 5 March is not.
            if (!fStartDate.after(fEndDate))
                return true;
            return false;
        }

        /**
         * Keeps an absence when its span overlaps the bounds, so partly covered absences stay
         * visible.
         */
        @Override
        public boolean select(Viewer viewer, Object parent, Object element) {
            if (element instanceof IContributorAbsence) {
                IContributorAbsence absence = (IContributorAbsence) element;
                // Drops an absence only if it ends before the lower bound or starts after the
                // upper bound. With bounds 10 to 20, an absence from 5 to 12 stays, one from 1 to
                // 9 is dropped, and one from 21 to 25 is dropped.
                if (fStartDate != null && absence.getEndDate().before(fStartDate))
                    return false;
                if (fEndDate != null && absence.getStartDate().after(fEndDate))
                    return false;
                return true;
            }
            // Elements other than absences are never shown.
            return false;
        }

        /**
         * Sets the upper date bound. Absences with a start date after the given date are
         * not seen.
         * 
         * @param endDate
         *            The upper bound, or <code>null</code> if unbounded.
         */
        public void setEndDate(Date endDate) {
            fEndDate = endDate;
        }

        /**
         * Sets the lower date bound. Absences with an end date before the given date are
         * not seen.
         * 
         * @param startDate
         *            The lower bound, or <code>null</code> if unbounded.
         */
        public void setStartDate(Date startDate) {
            fStartDate = startDate;
        }

    }

    /**
     * A label provider for the absences viewer. This provider generates labels based on
     * left (summary) or right (start and end date) column IDs in the label provider cell.
     * The provider assumes that the input to the viewer,
     * {@link TableViewer#setInput(Object)}, is an instance of {@link ItemCollection} of
     * {@link IContributorAbsence}.
     */
    private final class ContributorAbsencesLabelProvider extends CellLabelProvider {

        @Override
        public void update(ViewerCell cell) {
            Assert.isNotNull(cell);
            // The cast relies on the content provider, which only ever returns absences.
            IContributorAbsence absence = (IContributorAbsence) cell.getElement();
            int columnIndex = cell.getColumnIndex();
            // Column 0 is the summary column created first in createAbsencesViewer; it shows the
            // date icon from the shared resource manager next to the summary text.
            if (columnIndex == 0) {
                cell.setImage(fResourceManager.createImage(ImagePool.DATE));
                cell.setText(absence.getSummary());
            } else if (columnIndex == 1) {
                Date startDate = absence.getStartDate();
                Date endDate = absence.getEndDate();
                // A single-day absence shows one formatted date. Otherwise both dates are put into
                // the start-end message pattern, as start first and end second.
                if (coversSingleDay(absence))
                    cell.setText(fDateFormat.format(startDate));
                else
                    cell.setText(MessageFormat.format(Messages.ContributorAbsencesFormPart_START_END_DATE_PATTERN,
                            fDateFormat.format(startDate), fDateFormat.format(endDate)));
            }

        }

    }

    /**
     * A viewer comparator for absence resources. This comparator bases its sort primarily
     * on resource summary if summary sort is enabled. Absence start dates are only
     * considered if summary sorts are not.
     */
    private final class ContributorAbsencesViewerComparator extends ViewerComparator {

        /**
         * The collator to compare static text field of resources.
         */
        Collator collator;

        /**
         * Creates a comparator.
         */
        ContributorAbsencesViewerComparator() {
            // Summaries are compared with a locale-aware collator rather than String.compareTo, so
            // accents and case are ordered by the rules of the user's language.
            collator = CollatorCache.getInstance();
        }

        @Override
        public int compare(Viewer viewer, Object elt1, Object elt2) {
            // The sort column and direction are read from the table on every compare. The column
            // header listeners only change them and then call refresh.
            TableViewer tableViewer = (TableViewer) viewer;
            IContributorAbsence absence1 = (IContributorAbsence) elt1;
            IContributorAbsence absence2 = (IContributorAbsence) elt2;
            int comparison = 0;
            Table table = tableViewer.getTable();
            TableColumn sortColumn = table.getSortColumn();
            boolean up = table.getSortDirection() == SWT.UP;
            // When the summary column is the sort key, only the collated summaries decide the
            // order.
            if (sortColumn == fSummaryColumn) {
                comparison = collator.compare(absence1.getSummary(), absence2.getSummary());
            } else {
                // Any other sort column, including none, sorts by start date, then by end date,
                // then by summary. For example, two absences both starting on 1 May, ending on 3
                // May and 2 May, are ordered with the 2 May one first.
                Date start1 = absence1.getStartDate();
                Date start2 = absence2.getStartDate();
                if (start1.before(start2))
                    comparison = -1;
                else if (start1.after(start2))
                    comparison = 1;
                else {
                    Date end1 = absence1.getEndDate();
                    Date end2 = absence2.getEndDate();
                    if (end1.before(end2))
                        comparison = -1;
                    else if (end1.after(end2))
                        comparison = 1;
                }
                // The summary tie-breaker gives absences with identical spans a stable, readable
                // order.
                if (comparison == 0)
                    comparison = collator.compare(absence1.getSummary(), absence2.getSummary());
            }
            // SWT.UP keeps the natural order, and any other direction reverses it. A comparison of
            // -1 with SWT.DOWN therefore returns 1.
            if (comparison != 0)
                return up ? comparison : -1 * comparison;
            return 0;
        }

    }

    /**
     * Returns <code>true</code> if the start and due dates of the given absence occur on
     * the same day (although not necessarily at the same time). Assumes local time zone
     * and daylight saving times for date computations.
     * 
     * @param absence
     *            A non-<code>null</code> absence.
     * @return <code>true</code> if the absence start and due dates are on the same day.
     */
    private static boolean coversSingleDay(IContributorAbsence absence) {
        Assert.isNotNull(absence);
        // Both dates are mapped to their day-of-year number in the default time zone, and equal
        // numbers count as one day. For example, start day 45 at 09:00 and end day 45 at 17:00
        // gives true.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(absence.getStartDate());
        int startDate = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(absence.getEndDate());
        int endDate = calendar.get(Calendar.DAY_OF_YEAR);
        if (startDate == endDate)
            return true;
        return false;
    }

    /**
     * Sets the width of the given button to be the minimum width.
     * 
     * @param button
     *            A non-<code>null</code> button widget.
     */
    private static void setButtonWidth(Button button) {
        Assert.isNotNull(button);
        Object data = button.getLayoutData();
        // Only GridData layouts are adjusted. createButton sets GridData before calling this
        // method for exactly that reason.
        if (data instanceof GridData) {
            GridData gridData = (GridData) data;
            PixelConverter converter = new PixelConverter(button);
            // The width hint is the larger of 61 dialog units in pixels and the button's preferred
            // width, so long labels are not clipped. If 61 DLUs come to 92 pixels and the label
            // needs 110, the hint becomes 110.
            gridData.widthHint = Math.max(converter.convertHorizontalDLUsToPixels(61), button.computeSize(
                    SWT.DEFAULT, SWT.DEFAULT, true).x);
            // FILL stretches narrower buttons to the width of the widest one in the single-column
            // button stack.
            gridData.horizontalAlignment = SWT.FILL;
        }
    }

    /**
     * The identifier for this part.
     */
    public static final String PART_ID = "com.ibm.team.apt.resource.contributor.absences.part.name"; //$NON-NLS-1$

    /**
     * The filter for ensuring the user's date bounds are honored.
     */
    private final ContributorAbsencesDateFilter fAbsencesFilter = new ContributorAbsencesDateFilter();

    /**
     * The viewer onto the underlying set of absence resources.
     */
    private TableViewer fAbsencesViewer;

    /**
     * The "Add" button, which must be enabled or disabled as the input changes from
     * valid, to invalid, and back to valid.
     */
    private Button fAddButton;

    /**
     * The table column holding dates and/or date ranges.
     */
    private TableColumn fDateColumn;

    /**
     * The format for all dates, specified as medium-form.
     */
    private final DateFormat fDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * The "Deselect All" button.
     */
    private Button fDeselectAllButton;

    /**
     * The "Edit" button.
     */
    private Button fEditButton;

    /**
     * The widget holding the upper bound of the shown absences.
     */
    private DatePickerWidget fEndDateWidget;

    /**
     * The progress monitor powering background updating of the underlying model.
     */
    private IProgressMonitor fMonitor = null;

    /**
     * The "Remove" button.
     */
    private Button fRemoveButton;

    /**
     * The resource manager providing images, fonts, and colors.
     */
    private final ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());

    /**
     * The "Select All" button.
     */
    private Button fSelectAllButton;

    /**
     * The widget holding the lower bound of the shown absences.
     */
    private DatePickerWidget fStartDateWidget;

    /**
     * The table column holding absence summaries and/or titles.
     */
    private TableColumn fSummaryColumn;

    /**
     * Creates a new absences form part targeting the given absences form page.
     * 
     * @param page
     *            The absences form page.
     */
    public ContributorAbsencesFormPart(ContributorAbsencesFormPage page) {
        // The page passed in is the one returned later by getFormPage, which is used to mark the
        // page dirty and to reach the editor.
        super(page);
        // The part id lets the managed form and page find this part.
        setId(PART_ID);
    }

    /**
     * Creates a viewer for absence items.
     * 
     * @param parent
     *            The parent composite.
     */
    private void createAbsencesViewer(Composite parent) {
        Assert.isNotNull(parent);
        FormToolkit toolkit = getToolkit();
        // MULTI enables multi-row selection for Remove and Select All, and FULL_SELECTION
        // highlights the whole row.
        int tableStyle = SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI;
        final Table table = toolkit.createTable(parent, tableStyle);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // The summary column must be assigned before the comparator runs, because the comparator
        // decides its sort key by comparing the sort column with fSummaryColumn.
        fSummaryColumn = new TableColumn(table, SWT.LEFT, 0);
        fSummaryColumn.setWidth(280);
        fSummaryColumn.setResizable(true);
        fSummaryColumn.setText(Messages.ContributorAbsencesFormPart_SUMMARY_COLUMN);
        // Clicking another column makes it the sort key and keeps the current direction. Clicking
        // the current sort column flips between UP and DOWN.
        fSummaryColumn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                TableColumn sortColumn = table.getSortColumn();
                if (sortColumn != fSummaryColumn)
                    table.setSortColumn(fSummaryColumn);
                else {
                    int direction = table.getSortDirection();
                    if (direction == SWT.UP)
                        table.setSortDirection(SWT.DOWN);
                    else if (direction == SWT.DOWN)
                        table.setSortDirection(SWT.UP);
                }
                // refresh(false) re-sorts and re-filters the rows without updating the labels of
                // existing rows.
                fAbsencesViewer.refresh(false);
            }
        });
        // The date column follows the same header click rules as the summary column.
        fDateColumn = new TableColumn(table, SWT.LEFT, 1);
        fDateColumn.setWidth(160);
        fDateColumn.setResizable(true);
        fDateColumn.setText(Messages.ContributorAbsencesFormPart_DATE_COLUMN);
        fDateColumn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                TableColumn sortColumn = table.getSortColumn();
                if (sortColumn != fDateColumn)
                    table.setSortColumn(fDateColumn);
                else {
                    int direction = table.getSortDirection();
                    if (direction == SWT.UP)
                        table.setSortDirection(SWT.DOWN);
                    else if (direction == SWT.DOWN)
                        table.setSortDirection(SWT.UP);
                }
                fAbsencesViewer.refresh(false);
            }
        });
        // The table opens sorted by date, ascending.
        table.setSortColumn(fDateColumn);
        table.setSortDirection(SWT.UP);

        fAbsencesViewer = new TableViewer(table);
        // The filter instance is the one the date fields change, so every refresh applies the
        // latest bounds.
        fAbsencesViewer.addFilter(fAbsencesFilter);
        fAbsencesViewer.setLabelProvider(new ContributorAbsencesLabelProvider());
        fAbsencesViewer.setContentProvider(new ContributorAbsencesContentProvider());
        fAbsencesViewer.setComparator(new ContributorAbsencesViewerComparator());
        fAbsencesViewer.setColumnProperties(new String[] {
                Messages.ContributorAbsencesFormPart_SUMMARY_PROPERTY,
                Messages.ContributorAbsencesFormPart_DATE_PROPERTY });
        // Keeps the buttons in step with the selection. size counts the whole input, including
        // rows the date filter hides. With 3 absences and 1 selected, Remove, Edit, Deselect All
        // and Select All are enabled. With all 3 selected, Edit and Select All are disabled.
        fAbsencesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                Assert.isNotNull(event);
                int size = 0;
                @SuppressWarnings("unchecked")
                ItemCollection<IContributorAbsence> ref = (ItemCollection<IContributorAbsence>) fAbsencesViewer
                        .getInput();
                if (ref != null)
                    size = ref.size();
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                fRemoveButton.setEnabled(!selection.isEmpty());
                int selectionSize = selection.size();
                fEditButton.setEnabled(selectionSize == 1);
                fDeselectAllButton.setEnabled(selectionSize > 0);
                fSelectAllButton.setEnabled(selectionSize != size);
            }
        });
        // A double-click edits only when exactly one row is selected. Multi-row double-clicks are
        // ignored.
        fAbsencesViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                if (selection.size() == 1)
                    editSelection(selection);
            }
        });
        // Gives screen readers a name for the table itself. Items are named by the widget, since
        // childID is not CHILDID_SELF for them.
        fAbsencesViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent event) {
                if (event.childID == ACC.CHILDID_SELF)
                    event.result = Messages.ContributorAbsencesFormPart_ABSENCES_VIEWER_TITLE;
            }
        });

        MenuManager manager = new MenuManager();
        // The menu is emptied before each showing, and the listener rebuilds it from the current
        // selection.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                final IStructuredSelection selection = (IStructuredSelection) fAbsencesViewer.getSelection();
                // Edit is offered only for exactly one selected row. Remove is offered for one or
                // more. An empty selection gives an empty menu.
                if (selection.size() == 1) {
                    Action editAction = new Action(Messages.ContributorAbsencesFormPart_EDIT_CONTEXT_ACTION) {
                        @Override
                        public void run() {
                            // The action captures the selection that existed when the menu opened,
                            // not the selection at the time it runs.
                            editSelection(selection);
                        }

                    };
                    manager.add(editAction);
                    manager.add(new Separator());
                }
                if (selection.size() >= 1) {
                    Action removeAction = new Action(Messages.ContributorAbsencesFormPart_REMOVE_CONTEXT_ACTION) {
                        @Override
                        public void run() {
                            removeSelection(selection);
                        }
                    };
                    manager.add(removeAction);
                }
            }
        });
        Menu menu = manager.createContextMenu(table);
        table.setMenu(menu);

        // The tooltip shows absence details on hover. Opening the tooltip edits that absence.
        TooltipSupport tooltips = new TooltipSupport(table, true, true) {
            @Override
            protected String getMarkup(Object element, boolean focus) {
                if (element instanceof IContributorAbsence) {
                    IContributorAbsence absence = (IContributorAbsence) element;
                    StringBuilder sb = new StringBuilder(256);

                    sb.append("<b>"); //$NON-NLS-1$
                    // The user's summary is escaped before it goes inside bold markup, so
                    // characters such as < in the text cannot break the markup.
                    sb.append(XMLStrings.escape(absence.getSummary()));
                    sb.append("</b><br/>"); //$NON-NLS-1$
                    // Mirrors the label provider: one due line for a single-day absence, otherwise
                    // separate start and end lines.
                    if (coversSingleDay(absence))
                        sb.append(MessageFormat.format(Messages.ContributorAbsencesFormPart_DUE_PATTERN,
                                fDateFormat.format(absence.getStartDate())));
                    else {
                        sb.append(MessageFormat.format(Messages.ContributorAbsencesFormPart_START_PATTERN,
                                fDateFormat.format(absence.getStartDate())));
                        sb.append("<br/>"); //$NON-NLS-1$
                        sb.append(MessageFormat.format(Messages.ContributorAbsencesFormPart_END_PATTERN,
                                fDateFormat.format(absence.getEndDate())));
                    }
                    appendMailLinks(sb, focus);
                    return sb.toString();
                }
                // Elements that are not absences fall back to the default markup.
                return super.getMarkup(element, focus);
            }

            @Override
            protected void openRequested(Object element) {
                // The hovered element is wrapped as a one-element selection so that it goes
                // through the same editSelection path as the Edit button.
                if (element != null)
                    editSelection(new StructuredSelection(element));
            }
        };

        // Publishing the viewer as the site's selection provider lets workbench parts see which
        // absences are selected.
        getSite().registerSelectionProvider(fAbsencesViewer, fAbsencesViewer.getControl());
    }

    /**
     * Creates a set of widgets for refining the lower- and upper-bounds on date ranges
     * used to prune out irrelevant absences.
     * 
     * @param parent
     *            The parent composite.
     */
    private void createAbsencesWidgets(Composite parent) {
        // createContent calls this before createAbsencesViewer, so fAbsencesViewer is still null
        // while this method runs.
        Assert.isNotNull(parent);
        FormToolkit toolkit = getToolkit();
        Composite container = toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        // The five columns are, in order: the show label, the start picker, the "to" label, the
        // end picker, and the refresh link.
        layout.numColumns = 5;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        container.setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The row spans both columns of the container created in createContent, so it sits above
        // the table and the button stack.
        data.horizontalSpan = 2;
        data.verticalIndent = 10;
        container.setLayoutData(data);

        Label label = toolkit.createLabel(container, Messages.ContributorAbsencesFormPart_SHOW_ABSENCES_LABEL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fStartDateWidget = new DatePickerWidget(container, fDateFormat, fResourceManager, toolkit);
        fStartDateWidget.getDecoration().setDescriptionText(Messages.ContributorAbsencesFormPart_ENTER_VALID_START_DATE);
        data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        data.horizontalIndent = 4;
        fStartDateWidget.setLayoutData(data);

        Text text = fStartDateWidget.getText();
        // The fields are filled from the filter's defaults: today for the start and empty for the
        // end. This happens before the modify listeners are added, so no handler calls refresh on
        // the not-yet-created viewer.
        Date startDate = fAbsencesFilter.getStartDate();
        if (startDate != null)
            text.setText(fDateFormat.format(startDate));
        text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // The end handler also runs after a start change, because the filter's validity
                // depends on both bounds. A fixed start date can then clear the end field's error
                // mark. For example, changing a start of 10 March to 1 March against an end of 5
                // March hides the mark on both fields.
                handleStartDateChanged();
                handleEndDateChanged();
            }
        });

        label = toolkit.createLabel(container, Messages.ContributorAbsencesFormPart_TO_LABEL);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        fEndDateWidget = new DatePickerWidget(container, fDateFormat, fResourceManager, toolkit);
        fEndDateWidget.getDecoration().setDescriptionText(Messages.ContributorAbsencesFormPart_ENTER_VALID_END_DATE);
        data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        data.horizontalIndent = 4;
        fEndDateWidget.setLayoutData(data);

        text = fEndDateWidget.getText();
        Date endDate = fAbsencesFilter.getEndDate();
        if (endDate != null)
            text.setText(fDateFormat.format(endDate));
        text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // An end change re-evaluates only the end field, but the end handler still checks
                // both bounds through isValid.
                handleEndDateChanged();
            }
        });

        // The refresh link fills the fifth column.
        createRefreshLink(container);
    }

    /**
     * Creates a button for this part inside the given parent composite.
     * 
     * @param parent
     *            The parent composite.
     * @param buttonLabel
     *            The label to show inside the button.
     * @return A button having the given label with size of at least the default minimum
     *         width of 61 dialog units.
     */
    private Button createButton(Composite parent, String buttonLabel) {
        Assert.isNotNull(parent);
        Assert.isNotNull(buttonLabel);
        FormToolkit toolkit = getToolkit();
        Button button = toolkit.createButton(parent, buttonLabel, SWT.PUSH);
        // GridData must be set first, because setButtonWidth only adjusts GridData.
        button.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL));
        setButtonWidth(button);
        return button;
    }

    /**
     * Creates the buttons for this part inside the given parent composite.
     * 
     * @param parent
     *            The parent composite.
     */
    private void createButtons(Composite parent) {
        Assert.isNotNull(parent);
        FormToolkit toolkit = getToolkit();
        Composite buttonParent = toolkit.createComposite(parent);
        // One equal-width column stacks the buttons vertically.
        GridLayout parentLayout = new GridLayout(1, true);
        parentLayout.marginHeight = 0;
        parentLayout.marginWidth = 0;
        buttonParent.setLayout(parentLayout);
        // The stack sits at the trailing edge of the second container column, beside the table.
        buttonParent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_FILL));

        fAddButton = createButton(buttonParent, Messages.ContributorAbsencesFormPart_NEW_BUTTON_LABEL);
        fAddButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Without an input there is no contributor to own a new absence, so the button
                // does nothing.
                AbstractContributorResourceInput input = getInput();
                if (input != null) {
                    // The current input is copied, so the viewer's collection stays unchanged if
                    // the dialog is cancelled.
                    @SuppressWarnings("unchecked")
                    ItemCollection<IContributorAbsence> absences = new ItemHashSet<IContributorAbsence>(
                            (ItemCollection<IContributorAbsence>) fAbsencesViewer.getInput());
                    // A null absence tells the dialog it is creating an absence. The copied set of
                    // current absences is passed along with it.
                    ContributorAbsenceDialog dialog = new ContributorAbsenceDialog(getShell(),
                            Messages.ContributorAbsencesFormPart_NEW_ABSENCE_DIALOG_CAPTION,
                            Messages.ContributorAbsencesFormPart_NEW_ABSENCE_DIALOG_DESCRIPTION, null, absences);
                    if (dialog.open() == Window.OK) {
                        @SuppressWarnings("unchecked")
                        ContributorAbsence absence = (ContributorAbsence) IContributorAbsence.ITEM_TYPE.createItem();
                        absence.setContributor(input.getContributor());
                        absence.setSummary(dialog.getSummary());
                        Date startDate = dialog.getStartDate();
                        // The filter is widened so that the new absence is not hidden right away.
                        // A lower bound of 10 June and a new start of 3 June moves the bound to 3
                        // June. Setting the field text also fires its modify listener, which
                        // re-parses and refreshes the table. A null bound is left alone, since it
                        // is already unbounded.
                        if (startDate != null && fAbsencesFilter.getStartDate() != null
                                && startDate.before(fAbsencesFilter.getStartDate())) {
                            fAbsencesFilter.setStartDate(Dates.setGMTHighNoon(startDate));
                            fStartDateWidget.getText().setText(fDateFormat.format(startDate));
                        }
                        Date endDate = dialog.getEndDate();
                        // The upper bound is widened by the same rule, but only when the new end
                        // falls after it.
                        if (endDate != null && fAbsencesFilter.getEndDate() != null
                                && endDate.after(fAbsencesFilter.getEndDate())) {
                            fAbsencesFilter.setEndDate(Dates.setGMTHighNoon(endDate));
                            fEndDateWidget.getText().setText(fDateFormat.format(endDate));
                        }
                        // The model stores Timestamps, so the dialog's dates are converted by
                        // their millisecond value.
                        absence.setStartDate(new Timestamp(startDate.getTime()));
                        absence.setEndDate(new Timestamp(endDate.getTime()));
                        absences.add(absence);
                        // The new collection becomes the input, and the page is marked dirty, so
                        // save later persists the addition.
                        fAbsencesViewer.setInput(absences);
                        getFormPage().setDirty(true);
                    }
                }
            }
        });

        fEditButton = createButton(buttonParent, Messages.ContributorAbsencesFormPart_EDIT_BUTTON_LABEL);
        fEditButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                IStructuredSelection selection = (IStructuredSelection) fAbsencesViewer.getSelection();
                // The size check repeats the button's enablement rule in case the selection
                // changed between the last update and the click.
                if (selection.size() == 1)
                    editSelection(selection);
            }
        });
        // The Edit, Remove and Deselect All buttons start disabled. They are enabled only by the
        // selection listener or by the load and refresh jobs.
        fEditButton.setEnabled(false);

        fRemoveButton = createButton(buttonParent, Messages.ContributorAbsencesFormPart_REMOVE_BUTTON_LABEL);
        fRemoveButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                removeSelection((IStructuredSelection) fAbsencesViewer.getSelection());
            }
        });
        fRemoveButton.setEnabled(false);

        // An empty label separates the editing buttons from the selection buttons. Its height is
        // set at the end of this method.
        Label label = toolkit.createLabel(buttonParent, ""); //$NON-NLS-1$

        fSelectAllButton = createButton(buttonParent, Messages.ContributorAbsencesFormPart_SELECT_ALL_BUTTON_LABEL);
        fSelectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                selectAll();
            }
        });

        fDeselectAllButton = createButton(buttonParent, Messages.ContributorAbsencesFormPart_DESELECT_ALL_BUTTON_LABEL);
        fDeselectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Setting an empty selection fires the viewer's selection listener, which disables
                // the selection-dependent buttons again.
                fAbsencesViewer.setSelection(StructuredSelection.EMPTY);
            }
        });
        fDeselectAllButton.setEnabled(false);

        GridData data = new GridData();
        // The spacer is half a character line high.
        data.heightHint = new PixelConverter(parent).convertHeightInCharsToPixels(1) / 2;
        label.setLayoutData(data);
    }

    @Override
    public void createContent(Composite parent) {
        Assert.isNotNull(parent);
        FormToolkit toolkit = getToolkit();
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);

        // When the part's composite is disposed, a load job that is still running is cancelled
        // through the monitor that setInput's job stores in fMonitor.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                synchronized (this) {
                    if (fMonitor != null && !fMonitor.isCanceled())
                        fMonitor.setCanceled(true);
                }
            }
        });

        // The description comes first. Below it, a two-column container holds the filter row
        // across both columns, then the table on the left and the buttons on the right.
        createDescription(parent);
        Composite container = toolkit.createComposite(parent);
        layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginBottom = 10;
        container.setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        container.setLayoutData(data);

        createAbsencesWidgets(container);
        createAbsencesViewer(container);
        createButtons(container);
        // Global actions are hooked last, because they need fAbsencesViewer to exist.
        hookGlobalActions();
    }

    /**
     * Adds a brief description of the underlying absences to the given parent composite.
     * 
     * @param parent
     *            The parent composite.
     */
    private void createDescription(Composite parent) {
        Assert.isNotNull(parent);
        FormToolkit toolkit = getToolkit();
        // The header text is a read-only Text placed at the top of the part.
        Text label = toolkit.createText(parent, Messages.ContributorAbsencesFormPart_ABSENCE_PART_HEADER, SWT.READ_ONLY);
        label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
    }

    /**
     * Creates the refresh link shown at the right-hand side of the widget row.
     * 
     * @param parent
     *            The parent composite in which to put the hyperlink.
     */
    private void createRefreshLink(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // The icon label and the link sit side by side with no spacing between them.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        container.setLayout(layout);
        // This container grabs the spare horizontal space in the filter row.
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        CLabel label = new CLabel(container, SWT.RIGHT);
        label.setToolTipText(Messages.ContributorAbsencesFormPart_REFRESH_ABSENCES_TOOLTIP);
        ImageDescriptor descriptor = PlanningUIPlugin
                .getImageDescriptor("icons/elcl16/refresh.gif"); //$NON-NLS-1$
        // The image comes from the part's resource manager, so it is released in dispose.
        label.setImage(fResourceManager.createImage(descriptor));

        Hyperlink link = getToolkit().createHyperlink(container,
                Messages.ContributorAbsencesFormPart_REFRESH_ABSENCES_LABEL, SWT.WRAP);
        link.setToolTipText(Messages.ContributorAbsencesFormPart_REFRESH_ABSENCES_TOOLTIP);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent event) {
                Assert.isNotNull(event);
                // Without an input there is no contributor to fetch absences for, so the link does
                // nothing.
                AbstractContributorResourceInput input = getInput();
                if (input != null) {
                    final Control control = fAbsencesViewer.getControl();
                    final Display display = control.getDisplay();
                    // The current lower bound becomes the fetch timestamp. When the start is
                    // unbounded, timestamp 0 is used, so every absence is requested.
                    Date ref = fAbsencesFilter.getStartDate();
                    final Timestamp stamp;
                    if (ref != null)
                        stamp = new Timestamp(ref.getTime());
                    else
                        stamp = new Timestamp(0L);
                    final IContributorHandle contributor = input.getContributor();
                    // The current input is copied on the UI thread before the job starts, so the
                    // job never reads the viewer from a background thread.
                    @SuppressWarnings("unchecked")
                    final ItemCollection<IContributorAbsence> predecessors = new ItemHashSet<IContributorAbsence>(
                            (ItemCollection<IContributorAbsence>) fAbsencesViewer.getInput());
                    Job job = new FoundationJob(Messages.ContributorAbsencesFormPart_REFRESH_ABSENCES_JOB_NAME) {
                        @Override
                        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                            // Fetches the contributor's absences from the planning manager for the
                            // timestamp, and reports progress to the job's monitor.
                            ItemCollection<IContributorAbsence> successors = PlanningClientPlugin
                                    .getResourcePlanningManager(contributor).getContributorInfo(
                                            ItemCollections.singleton(contributor), stamp, null, true, true, monitor)
                                    .getAbsences(contributor);
                            // Removing before adding makes each fetched absence take the place of
                            // any matching entry already held, instead of being kept beside it.
                            predecessors.removeAll(successors);
                            predecessors.addAll(successors);
                            ItemCollection<IContributorAbsence> obsolete = new ItemArrayList<IContributorAbsence>(
                                    predecessors.size());
                            // Old absences are pruned: an absence that ended before the timestamp
                            // is dropped unless it is a working copy or a new item. With a
                            // timestamp of 1 June, a saved absence that ended on 20 May is
                            // removed, while an unsaved one is kept.
                            for (IContributorAbsence absence : predecessors) {
                                if (absence.getEndDate().before(stamp) && !absence.isWorkingCopy()
                                        && !absence.isNewItem())
                                    obsolete.add(absence);
                            }
                            predecessors.removeAll(obsolete);
                            // UI work goes back to the display thread, and only if the display and
                            // the table still exist.
                            if (!display.isDisposed()) {
                                display.asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!control.isDisposed()) {
                                            // The new input clears the selection, so the buttons
                                            // are reset to match. Select All is enabled only when
                                            // something is listed.
                                            fAbsencesViewer.setInput(predecessors);
                                            fAddButton.setEnabled(true);
                                            fEditButton.setEnabled(false);
                                            fRemoveButton.setEnabled(false);
                                            fSelectAllButton.setEnabled(!predecessors.isEmpty());
                                            fDeselectAllButton.setEnabled(false);
                                        }
                                    }
                                });
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // A user job shows progress in the workbench. INTERACTIVE priority lets it run
                    // ahead of longer background jobs.
                    job.setSystem(false);
                    job.setUser(true);
                    job.setPriority(Job.INTERACTIVE);
                    job.schedule();
                }
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases every image this part created through the resource manager, such as the cell
        // date icon and the refresh icon.
        fResourceManager.dispose();
    }

    /**
     * Opens a dialog for editing the given absence.
     * 
     * @param selection
     *            A non-<code>null</code> structured selection.
     */
    private void editSelection(IStructuredSelection selection) {
        // An empty selection does nothing. With several rows selected, only the first is edited.
        if (!selection.isEmpty()) {
            IContributorAbsence absence = (IContributorAbsence) selection.getFirstElement();
            // absences is the copy that will become the new input. predecessors is a second copy
            // without the edited absence, passed to the dialog as the other existing absences.
            @SuppressWarnings("unchecked")
            ItemCollection<IContributorAbsence> absences = new ItemHashSet<IContributorAbsence>(
                    (ItemCollection<IContributorAbsence>) fAbsencesViewer.getInput());
            ItemCollection<IContributorAbsence> predecessors = new ItemHashSet<IContributorAbsence>(
                    absences);
            predecessors.remove(absence);
            ContributorAbsenceDialog dialog = new ContributorAbsenceDialog(getShell(),
                    Messages.ContributorAbsencesFormPart_EDIT_ABSENCE_DIALOG_CAPTION,
                    Messages.ContributorAbsencesFormPart_EDIT_ABSENCE_DIALOG_DESCRIPTION, absence,
                    predecessors);
            if (dialog.open() == Window.OK) {
                // Changes go to a working copy, so save recognizes the item through isWorkingCopy
                // and persists it.
                ContributorAbsence workingCopy = (ContributorAbsence) absence.getWorkingCopy();
                Date startDate = dialog.getStartDate();
                // Widens the filter bounds exactly as the Add button does, so the edited absence
                // stays visible.
                if (startDate != null && fAbsencesFilter.getStartDate() != null
                        && startDate.before(fAbsencesFilter.getStartDate())) {
                    fAbsencesFilter.setStartDate(Dates.setGMTHighNoon(startDate));
                    fStartDateWidget.getText().setText(fDateFormat.format(startDate));
                }
                Date endDate = dialog.getEndDate();
                if (endDate != null && fAbsencesFilter.getEndDate() != null
                        && endDate.after(fAbsencesFilter.getEndDate())) {
                    fAbsencesFilter.setEndDate(Dates.setGMTHighNoon(endDate));
                    fEndDateWidget.getText().setText(fDateFormat.format(endDate));
                }
                workingCopy.setSummary(dialog.getSummary());
                workingCopy.setStartDate(new Timestamp(startDate.getTime()));
                workingCopy.setEndDate(new Timestamp(endDate.getTime()));
                // The original is replaced by its working copy in the new input, so the table and
                // save both see the edited version.
                absences.remove(absence);
                absences.add(workingCopy);
                fAbsencesViewer.setInput(absences);
                getFormPage().setDirty(true);
            }
        }
    }

    /**
     * Handles the newly entered date in the end date field. Programmatically changes any
     * error decorations and attempts to reset the underlying absences filter for
     * filtering output.
     */
    void handleEndDateChanged() {
        boolean valid = true;
        try {
            String text = fEndDateWidget.getText().getText();
            // An empty field removes the upper bound. Text that fails to parse also removes it,
            // but marks the field invalid. Typing "abc", for example, shows the error mark while
            // the table is listed with no upper bound.
            if (!"".equals(text)) //$NON-NLS-1$
                fAbsencesFilter.setEndDate(Dates.setGMTHighNoon(fDateFormat.parse(text)));
            else
                fAbsencesFilter.setEndDate(null);
        } catch (ParseException exception) {
            valid = false;
            fAbsencesFilter.setEndDate(null);
        }
        ControlDecoration decoration = fEndDateWidget.getDecoration();
        // The error mark shows for a parse failure and also when the start bound falls after the
        // end bound.
        if (valid && fAbsencesFilter.isValid())
            decoration.hide();
        else
            decoration.show();
        // The refresh re-applies the filter right away, so the table follows each keystroke.
        fAbsencesViewer.refresh(false);
    }

    /**
     * Handles the newly entered date in the start date field. Programmatically changes
     * any error decorations and attempts to reset the underlying absences filter for
     * filtering output.
     */
    void handleStartDateChanged() {
        // Follows the same rules as handleEndDateChanged, but for the lower bound. Clearing the
        // field lists absences however long ago they ended.
        boolean valid = true;
        try {
            String text = fStartDateWidget.getText().getText();
            if (!"".equals(text)) //$NON-NLS-1$
                fAbsencesFilter.setStartDate(Dates.setGMTHighNoon(fDateFormat.parse(text)));
            else
                fAbsencesFilter.setStartDate(null);
        } catch (ParseException exception) {
            valid = false;
            fAbsencesFilter.setStartDate(null);
        }
        ControlDecoration decoration = fStartDateWidget.getDecoration();
        // Only the start field's mark is updated here. The start field's modify listener then
        // calls handleEndDateChanged, which updates the end field's mark.
        if (valid && fAbsencesFilter.isValid())
            decoration.hide();
        else
            decoration.show();
        // Re-filters with the new lower bound without updating the labels of existing rows.
        fAbsencesViewer.refresh(false);
    }

    /**
     * Hooks global actions for select all and remove. Or, in other words, makes the
     * keyboard do something.
     */
    private void hookGlobalActions() {
        // The editor's Select All and Delete commands are retargeted to this part's actions
        // through the editor site's action bars.
        IActionBars bars = getFormPage().getEditorSite().getActionBars();
        bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), new Action(
                Messages.ContributorAbsencesFormPart_SELECT_ALL_GLOBAL_ACTION_LABEL) {
            @Override
            public void run() {
                selectAll();
            }
        });
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), new Action(
                Messages.ContributorAbsencesFormPart_REMOVE_GLOBAL_ACTION_LABEL) {
            @Override
            public void run() {
                removeSelection((IStructuredSelection) fAbsencesViewer.getSelection());
            }
        });
        // The Del key also removes the selection, but only with no modifier pressed. Shift+Del,
        // for example, is ignored.
        fAbsencesViewer.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.character == SWT.DEL && event.stateMask == 0)
                    removeSelection((IStructuredSelection) fAbsencesViewer.getSelection());
            }
        });
    }

    /**
     * Removes the selected absences from the underlying model.
     * 
     * @param selection
     *            A non-<code>null</code> structured selection.
     */
    private void removeSelection(IStructuredSelection selection) {
        Assert.isNotNull(selection);
        // The current input is copied, and the selected absences are removed from the copy.
        // Nothing is deleted from the repository until save, which deletes stored absences that
        // are missing from the input.
        @SuppressWarnings("unchecked")
        ItemCollection<IContributorAbsence> absences = new ItemHashSet<IContributorAbsence>(
                (ItemCollection<IContributorAbsence>) fAbsencesViewer.getInput());
        // The selection list is wrapped in an ItemArrayList so that it can be passed to the
        // collection's removeAll.
        absences.removeAll(new ItemArrayList<IContributorAbsence>(selection.toList()));
        fAbsencesViewer.setInput(absences);
        getFormPage().setDirty(true);
    }

    @Override
    public synchronized boolean save(IProgressMonitor monitor) {
        AbstractContributorResourceInput input = getInput();
        if (input != null) {
            FormEditor editor = getFormPage().getEditor();
            // Saving needs a ContributorEditor to report status. Any other editor makes save
            // return false without doing anything.
            if (editor instanceof ContributorEditor) {
                final ContributorEditor contributorEditor = (ContributorEditor) editor;
                final Control control = fAbsencesViewer.getControl();
                final Display display = control.getDisplay();
                try {
                    // The stored absences are read from the input, to be compared with what the
                    // viewer now holds.
                    IContributorAbsence[] existing = input.getAbsences(monitor).getElements();
                    @SuppressWarnings("unchecked")
                    ItemCollection<IContributorAbsence> viewerContent = (ItemCollection<IContributorAbsence>) fAbsencesViewer
                            .getInput();
                    ItemCollection<IContributorAbsence> predecessors = new ItemHashSet<IContributorAbsence>(
                            Arrays.asList(existing));
                    final ItemCollection<IContributorAbsence> successors = new ItemArrayList<IContributorAbsence>(
                            viewerContent.size());
                    Collection<IStatus> statuses = new ArrayList<IStatus>(viewerContent.size());
                    Collection<IContributorAbsence> save = new ArrayList<IContributorAbsence>(
                            viewerContent.size());
                    // New items and working copies are queued for saving, and untouched items
                    // carry over to successors. Each viewer item is taken out of predecessors, so
                    // only stored absences the user removed remain there. For example, with stored
                    // A and C and a viewer holding A and a new D: D is saved, A carries over, and
                    // C is deleted.
                    for (IContributorAbsence workingCopy : viewerContent) {
                        if (workingCopy.isNewItem() || workingCopy.isWorkingCopy())
                            save.add(workingCopy);
                        else
                            successors.add(workingCopy);
                        predecessors.remove(workingCopy);
                    }
                    try {
                        OperationStatus<IContributorAbsence> savedStatus = input.saveAbsences(
                                save.toArray(new IContributorAbsence[save.size()]), monitor);
                        // Saved elements join successors only when the save fully succeeded.
                        // Otherwise its status is kept for reporting.
                        if (!savedStatus.isOK())
                            statuses.add(savedStatus);
                        else
                            successors.addAll(Arrays.asList(savedStatus.getElements()));
                    } catch (TeamRepositoryException exception) {
                        statuses.add(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(),
                                Messages.ContributorAbsencesFormPart_EXCEPTION_SAVING_ABSENCES, exception));
                    }
                    try {
                        // The deletion runs whether or not the save succeeded, and each step adds
                        // its own status.
                        IStatus deletedStatus = input.deleteAbsences(predecessors
                                .toArray(new IContributorAbsence[predecessors.size()]), monitor);
                        if (!deletedStatus.isOK())
                            statuses.add(deletedStatus);
                    } catch (TeamRepositoryException exception) {
                        statuses.add(new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(),
                                Messages.ContributorAbsencesFormPart_EXCEPTION_DELETING_ABSENCES, exception));
                    }
                    // The MultiStatus takes the most severe child severity. With no children it
                    // stays OK.
                    final MultiStatus status = new MultiStatus(PlanningUIPlugin.getPluginId(),
                            IStatus.OK, statuses.toArray(new IStatus[statuses.size()]),
                            Messages.ContributorAbsencesFormPart_CANNOT_SAVE_ABSENCES, null);
                    if (!display.isDisposed()) {
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (!control.isDisposed()) {
                                    // On failure the editor shows the combined status. On success
                                    // the editor status is cleared and the viewer is reset to
                                    // successors.
                                    if (!status.isOK())
                                        contributorEditor.setStatus(
                                                Messages.ContributorAbsencesFormPart_SAVE_PROBLEM, status);
                                    else {
                                        try {
                                            contributorEditor.setStatus(null, null);
                                            // Redraw is turned off while the input is replaced and
                                            // turned back on in finally, even if setInput throws.
                                            control.setRedraw(false);
                                            fAbsencesViewer.setInput(successors);
                                        } finally {
                                            control.setRedraw(true);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // Only ERROR severity counts as a failed save. Warnings still return true.
                    return !status.matches(IStatus.ERROR);
                } catch (TeamRepositoryException exception) {
                    if (!display.isDisposed()) {
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (!control.isDisposed())
                                    contributorEditor
                                            .setStatus(
                                                    Messages.ContributorAbsencesFormPart_SAVE_PROBLEM,
                                                    new Status(
                                                            IStatus.ERROR,
                                                            PlanningUIPlugin.getPluginId(),
                                                            Messages.ContributorAbsencesFormPart_EXCEPTION_FETCHING_ABSENCES));
                            }
                        });
                    }
                    return false;
                }
            }
        }
        // This is reached when there is no input or when the editor is not a ContributorEditor.
        return false;
    }

    /**
     * Selects all absences in the underlying viewer.
     */
    private void selectAll() {
        @SuppressWarnings("unchecked")
        ItemCollection<IContributorAbsence> ref = (ItemCollection<IContributorAbsence>) fAbsencesViewer
                .getInput();
        // Selects every element of the input and reveals the selection. The selection listener
        // then updates the buttons.
        fAbsencesViewer.setSelection(new StructuredSelection(ref.toArray()), true);
        // Focus moves to the table, so that keyboard commands such as Del act on the new
        // selection.
        fAbsencesViewer.getTable().setFocus();
    }

    @Override
    public synchronized void setInput(Object input) {
        AbstractContributorResourceInput oldInput = getInput();
        // Setting the same input object again neither reloads nor touches the viewer.
        if (oldInput == input)
            return;
        super.setInput(input);
        // The input is read back through getInput, so the job uses the value as the superclass
        // stored it.
        final AbstractContributorResourceInput newInput = getInput();
        final Control control = fAbsencesViewer.getControl();
        final Display display = control.getDisplay();
        Job job = new FoundationJob(Messages.ContributorAbsencesFormPart_FETCHING_ABSENCES_JOB_NAME) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) {
                Assert.isNotNull(monitor);
                boolean writable;
                synchronized (this) {
                    // The job's monitor is published through fMonitor, so that the dispose
                    // listener in createContent can cancel the load.
                    fMonitor = monitor;
                }
                try {
                    // 200 work units are split evenly: 100 for fetching the absences and 100 for
                    // checking write permission.
                    monitor.beginTask(Messages.ContributorAbsencesFormPart_FETCHING_ABSENCES_TASK_NAME, 200);
                    final OperationStatus<IContributorAbsence> status;
                    synchronized (this) {
                        if (newInput != null) {
                            status = newInput.getAbsences(new SubProgressMonitor(monitor, 100));
                            writable = newInput.checkWritePermissions(new SubProgressMonitor(monitor, 100));
                        } else {
                            writable = true;
                            status = null;
                        }
                    }
                    if (!display.isDisposed()) {
                        // Copied into a final local so that the UI runnable can read it.
                        final boolean finalWritable = writable;
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (!control.isDisposed()) {
                                    AbstractContributorResourceFormPage page = getFormPage();
                                    if (status != null) {
                                        // Without write permission, the page shows a permanent
                                        // information message. The absences are still loaded and
                                        // shown.
                                        if (!finalWritable)
                                            page.setPermanentMessage(
                                                    Messages.ContributorAbsencesFormPart_NO_PERMISSION_HINT,
                                                    IMessageProvider.INFORMATION);
                                        Collection<IContributorAbsence> elements = Arrays.asList(status
                                                .getElements());
                                        // The loaded elements are wrapped in a fresh ItemHashSet.
                                        // That set is the collection every later edit copies from.
                                        fAbsencesViewer.setInput(new ItemHashSet<IContributorAbsence>(elements));
                                        fAddButton.setEnabled(true);
                                        fSelectAllButton.setEnabled(!elements.isEmpty());
                                    } else {
                                        fAddButton.setEnabled(false);
                                        fSelectAllButton.setEnabled(false);
                                    }
                                    // The new input has no selection, so the selection-dependent
                                    // buttons start disabled.
                                    fEditButton.setEnabled(false);
                                    fRemoveButton.setEnabled(false);
                                    fDeselectAllButton.setEnabled(false);
                                    // The whole form is laid out again, including its children,
                                    // after the message and the table content change.
                                    page.getManagedForm().getForm().layout(true, true);
                                }
                            }
                        });
                    }
                } catch (TeamRepositoryException exception) {
                    if (!display.isDisposed()) {
                        display.asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (!control.isDisposed()) {
                                    AbstractContributorResourceFormPage page = getFormPage();
                                    if (page != null) {
                                        FormEditor editor = page.getEditor();
                                        if (editor instanceof ContributorEditor) {
                                            ContributorEditor contributorEditor = (ContributorEditor) editor;
                                            contributorEditor.setStatus(
                                                    Messages.ContributorAbsencesFormPart_LOAD_PROBLEM,
                                                    new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), exception
                                                            .getLocalizedMessage()));
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                // fMonitor is cleared after both the success and the repository-failure paths, so
                // a later dispose does not cancel a finished job's monitor.
                synchronized (this) {
                    fMonitor = null;
                }
                // OK is returned even after a failure, because the problem is already shown
                // through the editor status.
                return Status.OK_STATUS;
            }
        };
        // A system job with LONG priority loads the absences without appearing in the progress
        // view.
        job.setPriority(Job.LONG);
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Returns <code>true</code> if this form part should consume horizontal space given
     * to it by a containing parent, or <code>false</code> if no horizontal space should
     * be consumed.
     * 
     * @return <code>true</code> if this form part should consume horizontal space.
     * @see #stretchVertically()
     */
    @Override
    public boolean stretchHorizontally() {
        // Together with stretchVertically, lets the table take all the space the page gives this
        // part.
        return true;
    }

    /**
     * Returns <code>true</code> if this form part should consume vertical space given to
     * it by a containing parent, or <code>false</code> if no vertical space should be
     * consumed.
     * 
     * @return <code>true</code> if this form part should consume vertical space.
     * @see #stretchHorizontally()
     */
    @Override
    public boolean stretchVertically() {
        // Vertical stretching lets the table grow with the page height instead of keeping a fixed
        // number of rows.
        return true;
    }

}
