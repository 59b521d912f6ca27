/*
 * Shows a contributor's work days in a sortable three-column table of weekday, working time and
 * end time, and lets the user edit one or more selected days through a dialog. setInput starts a
 * background job that loads the work location, a working copy and the write permission from the
 * input. It then fills the table on the UI thread through Display.asyncExec. Edits change the
 * WorkDayDefinition objects in the viewer input directly, mark the page dirty and re-run validate.
 * save re-reads the working copy and resets the table. fMonitor is set while the load job runs so
 * the dispose listener can cancel it, and fLocale is set by loading and by localeChanged.
 */
package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.ResourcePlanningUtils;
import com.ibm.team.apt.internal.common.resource.model.WorkDayDefinition;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceFormPage;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceInput;
import com.ibm.team.apt.internal.ide.ui.resource.widgets.WorkDayDefinitionDialog;
import com.ibm.team.apt.internal.ide.ui.util.PixelConverter;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.internal.ide.ui.editors.contributor.ContributorEditor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

import java.util.Collection;
import java.util.Locale;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class WorkDaysDefinitionFormPart extends AbstractContributorResourceFormPart implements IWorkLocationListener {

  /**
   * Fills the three cells of a row by column index, in creation order: 0 is the weekday, 1 is the
   * working time and 2 is the end time. A working time or end time of zero or less is shown with
   * the NONE label instead of a value.
   */
  private final class WorkDaysLabelProvider extends CellLabelProvider {

    @Override
    public void update(ViewerCell cell) {
      Assert.isNotNull(cell);
      IWorkDayDefinition day = (IWorkDayDefinition)cell.getElement();
      int columnIndex = cell.getColumnIndex();
      if (columnIndex == 0) {
        cell.setImage(fResourceManager.createImage(ImagePool.DUE_DATE));
        Calendar calendar = Calendar.getInstance();
        // The day value is used directly as a Calendar DAY_OF_WEEK on a calendar for the current
        // date, so only the weekday name of the resulting date matters for the "EEEE" format.
        calendar.set(Calendar.DAY_OF_WEEK, day.getDay().getValue());
        cell.setText(fWeekDayFormat.format(calendar.getTime()));    
      } else if (columnIndex == 1) {
        long workTime = day.getWorkingTime();
        if (workTime > 0L) {
          cell.setText(fgDurationFormat.format(new Duration(workTime)));
        } else {
          cell.setText(Messages.WorkDaysDefinitionFormPart_NONE_LABEL);
        }
      } else if (columnIndex == 2) {
        long workEnd = day.getEndTime();
        if (workEnd > 0L) {
          // fWorkEndFormat was given the GMT zone in the constructor, so the stored millis are
          // shown as a time of day with no local offset: 61,200,000 ms (17 hours) renders as a
          // short time such as 17:00 or 5:00 PM, depending on the format's locale.
          Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), fLocale);  //$NON-NLS-1$
          endCalendar.setTimeInMillis(workEnd);
          cell.setText(fWorkEndFormat.format(endCalendar.getTime()));
        } else {
          cell.setText(Messages.WorkDaysDefinitionFormPart_NONE_LABEL);
        }
      }
    }
 
  }
 
  /**
   * Orders rows by whichever column the table currently marks as its sort column, then flips the
   * sign when the table's sort direction is not SWT.UP. If the values are equal, or the sort
   * column is none of the three, the comparator returns 0.
   */
  private final class WorkDaysViewerComparator extends ViewerComparator {

    public int compare(Viewer viewer, Object element1, Object element2) {
      TableViewer tableViewer = (TableViewer)viewer;
      IWorkDayDefinition workDay1 = (IWorkDayDefinition)element1;
      IWorkDayDefinition workDay2 = (IWorkDayDefinition)element2;
      Table table = tableViewer.getTable();
      TableColumn sortColumn = table.getSortColumn();
      boolean ascending = table.getSortDirection() == SWT.UP;
      int result = 0;
      if (sortColumn == fDayColumn) {
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        int day1 = workDay1.getDay().getValue();
        // Days that fall before the calendar's first day of the week are moved one week later, so
        // the list starts on that first day. With Monday (2) as the first day, Sunday (1) becomes
        // 8 and sorts after Saturday (7).
        if (firstDay >= 0 && (firstDay - day1) > 0) {
          day1 += 7;
        }
        int day2 = workDay2.getDay().getValue();
        if (firstDay >= 0 && (firstDay - day2) > 0) {
          day2 += 7;
        }
        // Plain subtraction is enough here because both values stay within 1 to 14 after the
        // shift.
        result = (day1 - day2);
      } else if (sortColumn == fWorkTimeColumn) {
        long workTime1 = workDay1.getWorkingTime();
        long workTime2 = workDay2.getWorkingTime();
        // The longs are compared rather than subtracted, because casting a long difference to int
        // could overflow or lose its sign.
        if (workTime1 < workTime2) {
          result = -1;
        } else if (workTime1 > workTime2) {
          result = 1;
        }
      } else if (sortColumn == fWorkEndColumn) {
        long workEnd1 = workDay1.getEndTime();
        long workEnd2 = workDay2.getEndTime();
        if (workEnd1 < workEnd2) {
          result = -1;
        } else if (workEnd1 > workEnd2) {
          result = 1;
        }
      }
      if (result != 0) {
        // Only a nonzero result is negated for descending order, so equal rows still compare as 0.
        return ascending ? result : -1 * result;
      } else {
        return 0;
      }
    }
    
  }

  /**
   * Sets the width of the given button to at least 61 dialog units, or wider if its label needs it.
   * 
   * @param button the button
   */
  private static void setButtonWidth(Button button) {
    Assert.isNotNull(button);
    Object layoutData = button.getLayoutData();
    // The width is only changed when the button already has GridData, which is why createButton
    // sets the layout data before calling this method.
    if (layoutData instanceof GridData) {
      GridData data = (GridData)layoutData;
      PixelConverter converter = new PixelConverter(button);
      int width = converter.convertHorizontalDLUsToPixels(61);
      int computedWidth = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
      // Taking the larger of the two widths keeps long translated labels from being clipped while
      // short labels still get the minimum width.
      data.widthHint = Math.max(width, computedWidth); 
      data.horizontalAlignment = GridData.FILL;
    }
  }
  
  /**
   * Shared by every instance for both the working time column and the tooltip. The static block
   * sets a 24-hour day of 86,400,000 ms and a 7-day week for converting durations into larger
   * units.
   */
  final static DurationFormat fgDurationFormat = new DurationFormat(2);
  static {
    fgDurationFormat.setMillisPerDay(24 * 60 * 60 * 1000);
    fgDurationFormat.setDaysPerWeek(7);
  }

  /**
   * Passed to setId in the constructor to identify this part.
   */
  public final static String PART_ID = "com.ibm.team.apt.resource.work.days.definition.part.name"; //$NON-NLS-1$

  private TableColumn fDayColumn;
  private Button fDeselectAllButton;
  private Button fEditButton;
  /**
   * Stays null until a load succeeds or localeChanged supplies a value. It is passed to the edit
   * dialog and to the calendar used for the end time column.
   */
  private Locale fLocale = null;
  /**
   * Holds the progress monitor of the running load job, so that disposing the part can cancel it.
   * It is null when no job is running.
   */
  private IProgressMonitor fMonitor = null;
  /**
   * Owns the images created by the label provider. They are released in dispose.
   */
  private final ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
  private Button fSelectAllButton;
  /**
   * Formats the full weekday name in the default locale. It is replaced each time a load succeeds.
   */
  private DateFormat fWeekDayFormat = new SimpleDateFormat("EEEE"); //$NON-NLS-1$
  private TableViewer fWorkDayViewer;
  private TableColumn fWorkEndColumn;
  /**
   * Short time format whose zone is set to GMT in the constructor, so end times are shown as a
   * time of day.
   */
  private final DateFormat fWorkEndFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
  private TableColumn fWorkTimeColumn;
  
  public WorkDaysDefinitionFormPart(AbstractContributorResourceFormPage page) {
    super(page);
    setId(PART_ID);
    // End times are formatted in GMT so that the millisecond value shows as a fixed time of day on
    // any machine.
    fWorkEndFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
  }

  /**
   * Creates a push button that fills its grid cell horizontally. The layout data must be set
   * before setButtonWidth runs, because that method only widens buttons that already have
   * GridData.
   */
  private Button createButton(Composite parent, String label) {
    Assert.isNotNull(parent);
    Assert.isNotNull(label);
    FormToolkit toolkit = getToolkit();
    Button button = toolkit.createButton(parent, label, SWT.PUSH);
    button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
    setButtonWidth(button);
    return button;
  }
  
  /**
   * Builds a one-column button stack that sits at the right of the table: Edit, a spacer, Select
   * All and Deselect All. The viewer's selection listener later keeps the enabled state of these
   * buttons in line with the selection.
   */
  private void createButtons(Composite parent) {
    Assert.isNotNull(parent);
    FormToolkit toolkit = getToolkit();
    Composite buttons = toolkit.createComposite(parent);
    GridLayout buttonsLayout = new GridLayout(1, true);
    buttonsLayout.marginHeight = 0;
    buttonsLayout.marginWidth = 0;
    buttons.setLayout(buttonsLayout);
    buttons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_FILL));
    
    // edit button
    fEditButton = createButton(buttons, Messages.WorkDaysDefinitionFormPart_EDIT_BUTTON_LABEL); 
    fEditButton.addSelectionListener(new SelectionAdapter() {      
      public void widgetSelected(SelectionEvent e) {
        editSelection((IStructuredSelection)fWorkDayViewer.getSelection());
      }
    });
    // Edit starts disabled because nothing is selected yet.
    fEditButton.setEnabled(false);
    
    // separator
    Label separator = toolkit.createLabel(buttons, ""); //$NON-NLS-1$
    
    // select all button
    fSelectAllButton = createButton(buttons, Messages.WorkDaysDefinitionFormPart_SELECT_ALL_BUTTON_LABEL); 
    fSelectAllButton.addSelectionListener(new SelectionAdapter() {      
      public void widgetSelected(SelectionEvent e) {
        selectAll();
      }
    });
    
    // deselect all button
    fDeselectAllButton = createButton(buttons, Messages.WorkDaysDefinitionFormPart_DESELECT_ALL_BUTTON_LABEL); 
    fDeselectAllButton.addSelectionListener(new SelectionAdapter() {      
      public void widgetSelected(SelectionEvent e) {
        fWorkDayViewer.setSelection(StructuredSelection.EMPTY);
      }
    });
    // Deselect All starts disabled because the initial selection is empty.
    fDeselectAllButton.setEnabled(false);
        
    GridData separatorLayout = new GridData();
    PixelConverter pixelConverter = new PixelConverter(parent);
    // The empty label acts as a gap half a text line high between the Edit button and the
    // selection buttons.
    separatorLayout.heightHint = pixelConverter.convertHeightInCharsToPixels(1) / 2;
    separator.setLayoutData(separatorLayout);
  }
  
  /**
   * {@inheritDoc}
   */
  public void createContent(Composite parent) {
    // Lays out the part in order: a read-only description, then a two-column area with the table
    // on the left and the buttons on the right, and finally the global Select All handler. The
    // table must be created before setInput's load job runs, because that job reads
    // fWorkDayViewer.
    Assert.isNotNull(parent);
    FormToolkit toolkit = getToolkit();
        
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    parent.setLayout(layout);

    parent.addDisposeListener(new DisposeListener() {
      
      public void widgetDisposed(DisposeEvent e) {
        synchronized (this) {
          // Cancelling the load job's monitor lets the input calls that received sub-monitors of
          // it notice cancellation once the widgets are gone.
          if (fMonitor != null && !fMonitor.isCanceled()) {
            fMonitor.setCanceled(true);
          }
        }
      }
      
    });
        
    createDescription(parent);
    
    Composite content = toolkit.createComposite(parent);
    // Two columns hold the table, which grabs the extra space, and the button stack.
    layout = new GridLayout(2, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    content.setLayout(layout);
    content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    createWorkDayViewer(content);
    createButtons(content);
    
    hookGlobalActions();    
  }

  private void createDescription(Composite parent) {
    Assert.isNotNull(parent);
    FormToolkit toolkit = getToolkit();
    Text text = toolkit.createText(parent, Messages.WorkDaysDefinitionFormPart_DEFINE_WORK_DAYS_LABEL, SWT.READ_ONLY);
    text.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
  }

  /**
   * Creates the table with three sortable columns, a context menu, the viewer with its label
   * provider, comparator and selection handling, tooltips, and the selection provider
   * registration. The columns are created at indices 0 to 2 because the label provider picks what
   * to show by those indices.
   */
  private void createWorkDayViewer(Composite parent) {
    Assert.isNotNull(parent);
    FormToolkit toolkit = getToolkit();
        
    final Table table = toolkit.createTable(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    table.setHeaderVisible( true );
    table.setLinesVisible( true );
              
    // create columns and register sorting listeners
    fDayColumn = new TableColumn(table, SWT.LEFT, 0);
    fDayColumn.setWidth(140);
    fDayColumn.setResizable(true);
    fDayColumn.setText(Messages.WorkDaysDefinitionFormPart_DAY_COLUMN); 
    fDayColumn.addSelectionListener(new SelectionAdapter() {      
      public void widgetSelected(SelectionEvent e) {
        TableColumn sortColumn = table.getSortColumn();
        // Clicking a different column makes it the sort column and keeps the current direction.
        // Clicking the current sort column toggles between up and down.
        if (sortColumn != fDayColumn) {
          table.setSortColumn(fDayColumn);
        } else {
          int sortDirection = table.getSortDirection();
          if (sortDirection == SWT.UP) {
            table.setSortDirection(SWT.DOWN);
          } else if (sortDirection == SWT.DOWN) {
            table.setSortDirection(SWT.UP);
          }
        }
        // refresh(false) re-runs the comparator without recomputing cell labels, which have not
        // changed.
        fWorkDayViewer.refresh(false);
      }
    });
    fWorkTimeColumn = new TableColumn(table, SWT.LEFT, 1);
    fWorkTimeColumn.setWidth(180);
    fWorkTimeColumn.setResizable(true);
    fWorkTimeColumn.setText(Messages.WorkDaysDefinitionFormPart_WORK_TIME_COLUMN);
    fWorkTimeColumn.addSelectionListener(new SelectionAdapter() {      
      public void widgetSelected(SelectionEvent e) {
        TableColumn sortColumn = table.getSortColumn();
        if (sortColumn != fWorkTimeColumn) {
          table.setSortColumn(fWorkTimeColumn);
        } else {
          int sortDirection = table.getSortDirection();
          if (sortDirection == SWT.UP) {
            table.setSortDirection(SWT.DOWN);
          } else if (sortDirection == SWT.DOWN) {
            table.setSortDirection(SWT.UP);
          }
        }
        fWorkDayViewer.refresh(false);
      }
    });
    fWorkEndColumn = new TableColumn(table, SWT.LEFT, 2);
    fWorkEndColumn.setWidth(180);
    fWorkEndColumn.setResizable(true);
    fWorkEndColumn.setText(Messages.WorkDaysDefinitionFormPart_END_TIME_COLUMN);
    fWorkEndColumn.addSelectionListener(new SelectionAdapter() {      
      public void widgetSelected(SelectionEvent e) {
        TableColumn sortColumn = table.getSortColumn();
        if (sortColumn != fWorkEndColumn) {
          table.setSortColumn(fWorkEndColumn);
        } else {
          int sortDirection = table.getSortDirection();
          if (sortDirection == SWT.UP) {
            table.setSortDirection(SWT.DOWN);
          } else if (sortDirection == SWT.DOWN) {
            table.setSortDirection(SWT.UP);
          }
        }
        fWorkDayViewer.refresh(false);
      }
    });
    // The table initially sorts by weekday, ascending, starting from the calendar's first day of
    // the week.
    table.setSortColumn(fDayColumn);
    table.setSortDirection(SWT.UP);
    
    table.getAccessible().addAccessibleListener(
      new AccessibleAdapter(){                             
        public void getName(AccessibleEvent e) {
          e.result = "Work time"; //$NON-NLS-1$
        }  
    });
    
    MenuManager menuManager = new MenuManager();
    // The menu is cleared and rebuilt each time it opens, so the Edit entry appears only when rows
    // are selected. The entry acts on the selection as it was when the menu opened.
    menuManager.setRemoveAllWhenShown(true);
    menuManager.addMenuListener(new IMenuListener() {      
      public void menuAboutToShow(IMenuManager manager) {
        final IStructuredSelection selection = (IStructuredSelection)fWorkDayViewer.getSelection();
        if (!selection.isEmpty()) {
          manager.add(new Action(Messages.WorkDaysDefinitionFormPart_EDIT_CONTEXT_ACTION) {
            public void run() {
              editSelection(selection);
            }
          });
        }
      }
    });
    Menu contextMenu = menuManager.createContextMenu(table);
    table.setMenu(contextMenu);
            
    fWorkDayViewer = new TableViewer(table);
    fWorkDayViewer.setLabelProvider(new WorkDaysLabelProvider());
    // The input is the collection of work days taken from the working copy. ArrayContentProvider
    // shows each element as one row.
    fWorkDayViewer.setContentProvider(new ArrayContentProvider());    
    fWorkDayViewer.setComparator(new WorkDaysViewerComparator());
    fWorkDayViewer.setColumnProperties(new String[] {
      Messages.WorkDaysDefinitionFormPart_DAY_PROPERTY,
      Messages.WorkDaysDefinitionFormPart_WORK_TIME_PROPERTY,
      Messages.WorkDaysDefinitionFormPart_END_TIME_PROPERTY      
    });
    fWorkDayViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        Assert.isNotNull(event);
        int count = 0;
        // count is the number of rows, and 0 when there is no input yet. It is used to decide
        // whether Select All still has anything to add.
        Collection<IWorkDayDefinition> workDays = (Collection<IWorkDayDefinition>)fWorkDayViewer.getInput();
        if (workDays != null) {
          count = workDays.size();
        }
        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        int selectionSize = selection.size();
        fEditButton.setEnabled(selectionSize >= 1);
        fDeselectAllButton.setEnabled(selectionSize > 0);
        // With 7 rows and all 7 selected, Select All is disabled. With 3 of 7 selected, it stays
        // enabled.
        fSelectAllButton.setEnabled(selectionSize != count);
      }
    });
    fWorkDayViewer.addDoubleClickListener(new IDoubleClickListener() {      
      public void doubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        // A double-click opens the editor only for a single row. A multi-row edit goes through the
        // button or the context menu.
        if (selection.size() == 1) {
          editSelection(selection);
        }
      }
    });
    
    // Adds hover tooltips for work-day rows that show the weekday in bold, then the working time
    // or the no-work label, and then the end time only when it is greater than zero. openRequested
    // opens the same edit dialog for the hovered element.
    new TooltipSupport(table, true, true) {

      protected String getMarkup(Object element, boolean quickFix) {
        if (element instanceof IWorkDayDefinition) {
          IWorkDayDefinition day = (IWorkDayDefinition)element;
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(System.currentTimeMillis());
          calendar.set(Calendar.DAY_OF_WEEK, day.getDay().getValue());
          
          StringBuilder builder = new StringBuilder(256);
          builder.append("<b>"); //$NON-NLS-1$
          builder.append(fWeekDayFormat.format(calendar.getTime()));
          builder.append("</b><br/>"); //$NON-NLS-1$
          
          long workTime = day.getWorkingTime();
          if (workTime > 0L) {
            String durationLabel = fgDurationFormat.format(new Duration(workTime));
            builder.append(MessageFormat.format(Messages.WorkDaysDefinitionFormPart_WORK_TIME_PATTERN, new String[] { durationLabel }));
          } else {
            builder.append(Messages.WorkDaysDefinitionFormPart_NO_WORK_TIME_LABEL);
          }
          
          long workEnd = day.getEndTime();
          if (workEnd > 0L) {
            // The calendar switches to GMT before the end millis are applied, matching the GMT
            // zone of fWorkEndFormat, so the tooltip shows the same time of day as the table.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
            calendar.setTimeInMillis(workEnd);
            builder.append("<br/>"); //$NON-NLS-1$
            builder.append(MessageFormat.format(Messages.WorkDaysDefinitionFormPart_END_TIME_PATTERN, new String[] { fWorkEndFormat.format(calendar.getTime()) }));
          }
          
          appendMailLinks(builder, quickFix);
          
          return builder.toString();
        }
        // Elements that are not work days fall back to the inherited markup.
        return super.getMarkup(element, quickFix);
      }
      
      protected void openRequested(Object element) {
        if (element != null) {
          IStructuredSelection selection = new StructuredSelection(element);
          editSelection(selection);
        }
      }
      
    };
    
    // Exposes the viewer's selection to the editor site through the table control.
    getSite().registerSelectionProvider(fWorkDayViewer, fWorkDayViewer.getControl());
  }

  
  /**
   * {@inheritDoc}
   */
  public void dispose() {
    // The local resource manager is disposed after the superclass so the row images it created are
    // released.
    super.dispose();
    fResourceManager.dispose();
  }

  /**
   * Opens the work-day dialog for all selected days at once and, on OK, writes the same values
   * into each of them. A working day receives the dialog's working time and end time, while a
   * non-working day has both set to 0. Only WorkDayDefinition instances can be changed, so other
   * implementations are left untouched. The table is then relabelled, the page is marked dirty and
   * validation runs again.
   */
  private void editSelection(IStructuredSelection selection) {
    Collection<IWorkDayDefinition> workDays = selection.toList();
    if (workDays.isEmpty()) {
      return;
    }
    WorkDayDefinitionDialog dialog = new WorkDayDefinitionDialog(getShell(), Messages.WorkDaysDefinitionFormPart_EDIT_WORK_DAY_DIALOG_CAPTION, workDays, fLocale);
    if (dialog.open() == Window.OK) {
      boolean isWorking = dialog.isWorkDay();
      for (IWorkDayDefinition workDay : workDays) {
        if (workDay instanceof WorkDayDefinition) {
          WorkDayDefinition workDefinition = (WorkDayDefinition)workDay;
          if (isWorking) {
            workDefinition.setWorkingTime(dialog.getWorkingTime());
            workDefinition.setEndTime(dialog.getEndTime());
          } else {
            workDefinition.setWorkingTime(0L);
            workDefinition.setEndTime(0L);
          }
        }
      }
      // refresh(true) recomputes the labels, because the day objects were changed in place rather
      // than replaced.
      fWorkDayViewer.refresh(true);
      getFormPage().setDirty(true);
      validate();
    }
  }
  
  private void hookGlobalActions() {
    // Routes the editor's global Select All command to this table's selectAll while the editor is
    // active.
    IEditorSite editorSite = getFormPage().getEditorSite();
    IActionBars actionBars = editorSite.getActionBars();
    actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), new Action(Messages.WorkDaysDefinitionFormPart_SELECT_ALL_GLOBAL_ACTION_LABEL) {      
      public void run() {
        selectAll();
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  public void localeChanged(Locale locale) {
    fLocale = locale;
    // A locale can arrive before createContent has built the viewer, hence the null check. The
    // refresh relabels the rows so end times use the new locale's calendar.
    if (fLocale != null && fWorkDayViewer != null) {
      fWorkDayViewer.refresh();
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public void timeZoneChanged(TimeZone timezone) {
    // ignore
  }
  
  /**
   * {@inheritDoc}
   */
  public synchronized boolean save(final IProgressMonitor monitor) {
    // Re-reads the working copy from the input with a 100-tick sub-monitor and puts its work days
    // back into the table. A repository failure instead shows a save problem status in the
    // contributor editor. The method returns true in every case.
    AbstractContributorResourceInput input = getInput();
    if (input != null) {
      final Control control = fWorkDayViewer.getControl();
      if (!control.isDisposed()) {
        final Display display = control.getDisplay();
        try {
          final IWorkLocationDefinition workingCopy = input.getWorkLocationWorkingCopy(new SubProgressMonitor(monitor, 100));
          if (!display.isDisposed()) {
            // Widgets may only be touched on the UI thread. asyncExec queues the update there, and
            // the runnable checks again whether the control was disposed in the meantime.
            display.asyncExec(new Runnable() {
              
              public void run() {
                if (!control.isDisposed()) {
                  fWorkDayViewer.setInput(workingCopy.getWorkDays());
                }
              }
              
            });
          }
        } catch (final TeamRepositoryException e) {
          if (!display.isDisposed()) {
            display.asyncExec(new Runnable() {
              
              public void run() {
                if (!control.isDisposed()) {
                  AbstractContributorResourceFormPage page = getFormPage();
                  if (page != null) {
                    FormEditor editor = page.getEditor();
                    if (editor instanceof ContributorEditor) {
                      ContributorEditor contributorEditor = (ContributorEditor)editor;
                      contributorEditor.setStatus(Messages.WorkDaysDefinitionFormPart_SAVE_PROBLEM, 
                        new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), e.getLocalizedMessage()));
                    }
                  }
                }
              }
              
            });
          }
        }
      }
    }
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean stretchHorizontally() {
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean stretchVertically() {
    return true;
  }
 
  /**
   * Does nothing until input is loaded. Otherwise it selects every row, revealing the selection,
   * and moves focus to the table so keyboard work continues there.
   */
  private void selectAll() {
    Collection<IWorkDayDefinition> workDays = (Collection<IWorkDayDefinition>)fWorkDayViewer.getInput();
    if (workDays == null) {
      return;
    }
    // setSelection fires the selection listener, which then disables Select All and enables Edit
    // and Deselect All.
    fWorkDayViewer.setSelection(new StructuredSelection(workDays.toArray()), true);
    fWorkDayViewer.getTable().setFocus();
  }
  
  /**
   * {@inheritDoc}
   */
  public synchronized void setInput(Object input) {
    // Setting the same input again is ignored, so no second load job is started for it.
    AbstractContributorResourceInput resourceInput = getInput();
    if (resourceInput ==  input) {
      return;
    }
    super.setInput(input);
    resourceInput = getInput();
    final AbstractContributorResourceInput finput = resourceInput;
    // The job splits 300 ticks into three 100-tick steps: reading the work location status,
    // getting the working copy, and checking write permission. It then hands the results to the UI
    // thread.
    Job job = new FoundationJob(Messages.WorkDaysDefinitionFormPart_FETCHING_WORK_INFORMATION_JOB_NAME) {

      protected IStatus runProtected(IProgressMonitor monitor) {
        Assert.isNotNull(monitor);

        synchronized (this) {
          fMonitor = monitor;
        }
        
        final Control control = fWorkDayViewer.getControl();
        // The part was disposed before the job started, so there is nothing left to fill.
        if (control.isDisposed()) {
          return Status.OK_STATUS;  
        }
        final Display display = control.getDisplay();
        try {
          monitor.beginTask(Messages.WorkDaysDefinitionFormPart_FETCHING_WORK_INFORMATION_TASK_NAME, 300);
          final IWorkLocationDefinition workingCopy;
          final IStatus status;
          boolean havePermissions = true;
          synchronized (this) {
            if (finput != null) {
              status = finput.getWorkLocation(new SubProgressMonitor(monitor, 100));
              workingCopy = finput.getWorkLocationWorkingCopy(new SubProgressMonitor(monitor, 100));
              havePermissions = finput.checkWritePermissions(new SubProgressMonitor(monitor, 100));   
            } else {
              status = null;
              workingCopy = null;
            }
          }
          // When there is no input the working copy is null, so nothing is shown and the buttons
          // keep their current state.
          if (workingCopy != null && !display.isDisposed()) {
            final boolean permissions = havePermissions;
            display.asyncExec(new Runnable() {
              
              public void run() {
                if (!control.isDisposed()) {
                  // A non-null status makes the table show the loaded days with a locale taken
                  // from the working copy. Select All is enabled and the other two buttons are
                  // disabled, because the new input starts with no selection. A null status
                  // disables every button.
                  fLocale = null;
                  AbstractContributorResourceFormPage page = getFormPage();
                  if (status != null) {
                    // When write permission is missing, an information message stays on the page.
                    if (!permissions) {
                      page.setPermanentMessage(Messages.WorkDaysDefinitionFormPart_NO_PERMISSION_HINT, IMessageProvider.INFORMATION);
                    }
                    fLocale = ResourcePlanningUtils.getLocale(workingCopy);
                    fWeekDayFormat = new SimpleDateFormat("EEEE"); //$NON-NLS-1$
                    fWorkDayViewer.setInput(workingCopy.getWorkDays());
                    fEditButton.setEnabled(false);
                    fSelectAllButton.setEnabled(true);
                    fDeselectAllButton.setEnabled(false);
                  } else {
                    fEditButton.setEnabled(false);
                    fSelectAllButton.setEnabled(false);
                    fDeselectAllButton.setEnabled(false);
                  }
                  // The whole form is laid out again because the permanent message and the new
                  // rows can change its size. validate then checks the loaded days.
                  page.getManagedForm().getForm().layout(true, true);
                  validate();
                }
              }
              
            });
          }
        } catch (final TeamRepositoryException e) {
          if (!display.isDisposed()) {
            display.asyncExec(new Runnable() {
              
              public void run() {
                if (!control.isDisposed()) {
                  AbstractContributorResourceFormPage page = getFormPage();
                  if (page != null) {
                    FormEditor editor = page.getEditor();
                    if (editor instanceof ContributorEditor) {
                      ContributorEditor contributorEditor = (ContributorEditor)editor;
                      contributorEditor.setStatus(Messages.WorkDaysDefinitionFormPart_LOAD_PROBLEM, 
                        new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), e.getLocalizedMessage()));
                    }
                  }
                }
              }
              
            });
          }
        }
        
        // Clearing the monitor means a later dispose does not try to cancel a job that has already
        // finished.
        synchronized (this) {
          fMonitor = null;
        }
        
        return Status.OK_STATUS;
      }
      
    };
    job.setPriority(Job.LONG);
    // As a system job, the load runs in the background without appearing as a user task. Job.LONG
    // gives it a lower scheduling priority than short jobs.
    job.setSystem(true);
    job.schedule();
  }
  
  /**
   * Sets the page's validation message. If none of the days has both a working time and an end
   * time above zero, it reports the no-work-days error. Otherwise it clears the message and then
   * reports the first day whose working time is greater than its end time.
   */
  private void validate() {
    Collection<IWorkDayDefinition> workDays = (Collection<IWorkDayDefinition>)fWorkDayViewer.getInput();
    
    boolean valid = true;
    if (workDays != null) {
      valid = false;
      for(IWorkDayDefinition workDay : workDays) {
        // The OR accumulates across all days, so a single fully defined day is enough: six days at
        // 0 and one day at 8 h with a 17:00 end counts as valid.
        valid |= (workDay.getWorkingTime() > 0L && workDay.getEndTime() > 0L); 
      }
    }
    AbstractContributorResourceFormPage page = getFormPage();
    if (valid) {
      page.setValidationMessage(null, IStatus.OK);      
      for (IWorkDayDefinition workDay : workDays) {
        // Both values are milliseconds, and the end time is a time of day from midnight GMT. A
        // 9-hour day (32,400,000 ms) ending at 8:00 (28,800,000 ms) fails because it would have to
        // start before midnight. A day with both values at 0 passes this check.
        if (workDay.getWorkingTime() > workDay.getEndTime()) {
          Calendar calendar = Calendar.getInstance();
          calendar.set(Calendar.DAY_OF_WEEK, workDay.getDay().getValue());
          page.setValidationMessage(NLS.bind(Messages.WorkDaysDefinitionFormPart_WORKING_TIME_EXCEEDS_QUITTING_TIME_ERROR, 
            fWeekDayFormat.format(calendar.getTime())), IMessageProvider.ERROR);
          return;
        }
      }
    } else {
      // No day has both a working time and an end time, so the whole definition is flagged as an
      // error.
      page.setValidationMessage(Messages.WorkDaysDefinitionFormPart_NO_WORK_DAYS_ERROR, IMessageProvider.ERROR);
    }    
  }
  
}
