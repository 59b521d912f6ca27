/*
 * Shows the wiki pages of the plan being duplicated in a checkbox table, so the user can pick
 * which pages to copy and, in a Yes/No combo column, whether each copy keeps its content. The
 * table is filled the first time the page becomes visible, from the plan data of the previous
 * wizard page; every row starts checked and the page is then marked complete. A check-state
 * listener keeps fResult equal to the set of checked rows. shouldCreateCopy and shouldCopyContent
 * answer later queries by matching item ids against fResult.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.repository.common.util.CollatorCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DuplicatePagesFoldersPage extends WizardPage {
  /**
   * The plugin id and the simple class name are joined with no separator.
   */
  private static final String PAGE_NAME = PlanningUIPlugin.getPluginId() + DuplicatePagesFoldersPage.class.getSimpleName();

  /**
   * Created in createControl; setVisible dereferences it, so the control must exist before the
   * page is shown.
   */
  private CheckboxTableViewer fViewer;
  
  /**
   * Column 0 shows the page label, except that the page whose wiki ID is "overview" shows
   * IterationPlanData.OVERVIEW_PAGE_NAME; column 1 shows Yes or No from the copy flag. Other
   * elements or column indexes get null text, and no column has an image.
   */
  private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }
    public String getColumnText(Object element, int columnIndex) {
      if (!(element instanceof CopyContentWikiPage)) {
        return null;
      }
      CopyContentWikiPage page = (CopyContentWikiPage)element;
      switch (columnIndex) {
      case 0:
        if ("overview".equals(page.getPage().getWikiID())) { //$NON-NLS-1$
          // the overview page name 
          return IterationPlanData.OVERVIEW_PAGE_NAME;
        }
        return page.getPage().getLabel();
      case 1:
        return page.isCopyContent() ?
            Messages.DuplicatePagesFoldersPage_OPTION_YES : Messages.DuplicatePagesFoldersPage_OPTION_NO;
      }
      return null;
    }
  }
  
  /**
   * NAME and COPY are the viewer's column properties in column order, and only the COPY column can
   * be edited. The value passed to and from the combo editor is the item index, where 0 means Yes
   * and 1 means No.
   */
  private static class TableCellModifier implements ICellModifier {
    
    public final static String NAME = "__name"; //$NON-NLS-1$
    public final static String COPY = "__copy__content"; //$NON-NLS-1$
    private TableViewer fViewer;
    
    public TableCellModifier(TableViewer viewer) {
      fViewer = viewer;
    }
    
    public boolean canModify(Object element, String property) {
      return COPY.equals(property);
    }

    public Object getValue(Object element, String property) {
      if (!COPY.equals(property)) {
        return null;
      }
      if (!(element instanceof CopyContentWikiPage)) {
        return null;
      }
      return ((CopyContentWikiPage)element).isCopyContent() ? Integer.valueOf(0) : Integer.valueOf(1); // index 0 in combo is 'yes', 1 is 'no'.
    }
    
    public void modify(Object element, String property, Object value) {
      if (!COPY.equals(property)) {
        return;
      }
      // The viewer hands modify the table item rather than the element, so the row's data is
      // unwrapped from it.
      if (!(element instanceof TableItem)) {
        return;
      }
      if (!(value instanceof Integer)) {
        return;
      }
      boolean copyContent = ((Integer)value).equals(Integer.valueOf(0)); // index 0 in combo is 'yes'
      CopyContentWikiPage page = (CopyContentWikiPage)((TableItem)element).getData();
      page.setCopyContent(copyContent);
      
      // Passing null properties relabels the whole row, so column 1 switches between Yes and No
      // right away.
      fViewer.update(page, null);
    }
   
  }
  
  /**
   * Pairs a wiki page with the user's copy-content choice. The flag starts false, so content is
   * copied only after the user picks Yes.
   */
  private class CopyContentWikiPage {
    
    private final IWikiPage fPage;
    private boolean fCopyContent;
    
    public CopyContentWikiPage(IWikiPage page) {
      fPage = page;
      fCopyContent = false;
    }
    
    public IWikiPage getPage() {
      return fPage;
    }
    
    public boolean isCopyContent() {
      return fCopyContent;
    }
    
    public void setCopyContent(boolean copyContent) {
      fCopyContent = copyContent;
    }
  }
  
  /**
   * Holds the rows that are currently checked. It is empty until setVisible fills the table, so
   * both query methods return false before then.
   */
  private List<CopyContentWikiPage> fResult = new ArrayList<CopyContentWikiPage>(5);

  protected DuplicatePagesFoldersPage() {
    super(PAGE_NAME);
    setTitle(Messages.DuplicatePagesFoldersPage_DUPLICATE_PLAN);
    setMessage(Messages.DuplicatePagesFoldersPage_DSC_DUPLICATE_ADDITIONAL_DATA);
    setImageDescriptor(ImagePool.WIZBAN_DUP_ITERATION_PLAN);
    setPageComplete(false);
  }
  
  /**
   * Does a linear scan with sameItemId; a page counts as selected only if its row is checked.
   */
  public boolean shouldCreateCopy(IWikiPage page) {
    for (CopyContentWikiPage wikiPage : fResult) {
      if (wikiPage.getPage().sameItemId(page)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns the combo choice of the matching checked row, or false when the page is unchecked or
   * not listed.
   */
  public boolean shouldCopyContent(IWikiPage page) {
    for (CopyContentWikiPage wikiPage : fResult) {
      if (wikiPage.getPage().sameItemId(page)) {
        return wikiPage.isCopyContent();
      }
    }
    return false;
  }

  /**
   * Builds a checkbox table of two columns: page name (read-only) and copy content (Yes/No combo).
   * Sorting, check tracking, accessibility and column weights are set here, but the rows are added
   * later in setVisible.
   */
  public void createControl(Composite composite) {
    Composite parent = new Composite(composite, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(parent);
    
    fViewer = CheckboxTableViewer.newCheckList(parent, SWT.FULL_SELECTION|SWT.BORDER);
    fViewer.setLabelProvider(new TableLabelProvider());
    fViewer.setContentProvider(new ArrayContentProvider());
    // Properties, cell editors and columns are matched by index: NAME goes with the null editor in
    // column 0, and COPY goes with the combo in column 1.
    String[] columnProperties = new String[]{TableCellModifier.NAME, TableCellModifier.COPY};
    fViewer.setColumnProperties(columnProperties);
    // The item order Yes then No must match the 0 = Yes and 1 = No mapping in getValue and modify.
    ComboBoxCellEditor cellEditor = new ComboBoxCellEditor(
        fViewer.getTable(),
        new String[]{
            Messages.DuplicatePagesFoldersPage_OPTION_YES,
            Messages.DuplicatePagesFoldersPage_OPTION_NO},
      SWT.READ_ONLY);
    
    fViewer.setCellEditors(new CellEditor[] {
        null,
        cellEditor});
    fViewer.setCellModifier(new TableCellModifier(fViewer));
    // Rows are ordered by the raw page label through the shared collator, not by the overview name
    // the label provider shows.
    fViewer.setSorter(new ViewerSorter() {
      private final Collator fCollator = CollatorCache.getInstance();
      
      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {
        return fCollator.compare(
            ((CopyContentWikiPage)e1).getPage().getLabel(), 
            ((CopyContentWikiPage)e2).getPage().getLabel());
      }
      
    });
    // Each check change rebuilds fResult from all checked elements, not just the one that changed.
    fViewer.addCheckStateListener(new ICheckStateListener() {
      public void checkStateChanged(CheckStateChangedEvent event) {
        Object[] elements = fViewer.getCheckedElements();
        fResult.clear();
        for (Object object : elements) {
          fResult.add((CopyContentWikiPage)object);
        }
      }
    });
    
    Table table = fViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
   
    // Provide accessible name
    table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
      public void getName(AccessibleEvent e) {
        // Only the table itself gets the accessible name, not its rows.
        if (e.childID == ACC.CHILDID_SELF) {
          e.result = Messages.DuplicatePagesFoldersPage_ASSOCIATED_DATA_LABEL;
        }
      }
    });
    
    GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
    
    // Weights 20 and 10 split the table width 2:1; in a 300-pixel table the page column gets about
    // 200 and the copy column about 100.
    TableLayout layout = new TableLayout();
    table.setLayout(layout);
    layout.addColumnData(new ColumnWeightData (20, true));
    TableColumn column = new TableColumn(table, SWT.LEFT);
    column.setText(Messages.DuplicatePagesFoldersPage_COLUMN_PAGE);

    layout.addColumnData(new ColumnWeightData (10, true));
    column = new TableColumn(table, SWT.LEFT);
    column.setText(Messages.DuplicatePagesFoldersPage_COLUMN_COPY_CONTENT);
    
    setControl(parent);
    
    // Add context-sensitive help ID
    UI.hookHelpListener(parent, "com.ibm.team.apt.ide.ui.dialog_duplicateIterationPlan"); //$NON-NLS-1$
  }

  /**
   * The null-input test means the table is filled only on the first show, so going Back and then
   * Next again keeps the user's checks and combo choices.
   */
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible && fViewer.getInput() == null) {
      // The previous page is cast to DuplicateIterationPlanWizardPage, and the wiki pages are read
      // from the original plan data in its future's result.
      DuplicateIterationPlanWizardPage page =
        (DuplicateIterationPlanWizardPage)getWizard().getPreviousPage(this);
      ItemList<IWikiPage> wikiPages = page.getTeamFuture().getResult().getOrginalIterationPlanData().getWikiPages();
      List<CopyContentWikiPage> input = new ArrayList<CopyContentWikiPage>(wikiPages.size());
      for (Iterator<IWikiPage> iter = wikiPages.iterator(); iter.hasNext(); ) {
        IWikiPage next = iter.next();
        CopyContentWikiPage element = new CopyContentWikiPage(next);
        input.add(element);
      }
      fViewer.setInput(input);
      // Checking rows from code does not notify check-state listeners, so fResult is filled
      // directly from the same input further down.
      fViewer.setAllChecked(true);
      // If the user unchecks the overview page, this listener checks it again at once.
      fViewer.addCheckStateListener(new ICheckStateListener(){

        public void checkStateChanged(CheckStateChangedEvent event) {
          Object element = event.getElement();
          if (element instanceof CopyContentWikiPage) {
            CopyContentWikiPage page = (CopyContentWikiPage)element;
            if ("overview".equals(page.getPage().getWikiID())) { //$NON-NLS-1$
              // the overview page must always be on
              fViewer.setChecked(element, true);
            }
          }
        }
        
      });
      fResult.addAll(input);
      // Completion waits until the rows exist, since the constructor set the page incomplete.
      setPageComplete(true);
    }
  }
}
