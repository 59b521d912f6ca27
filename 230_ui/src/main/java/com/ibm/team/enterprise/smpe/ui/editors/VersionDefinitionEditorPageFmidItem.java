/*
 * Builds one form page of the version definition editor, where the user edits a single FMID item
 * of a packaging version, and checks that item's values. The host must call initialize,
 * setWorkingCopy and setWorkingCopyFmidItem before createContent, because building the page reads
 * the editor, the version and the item without null checks. createContent puts a general section
 * on the left and a chain of detail sections on the right. Each widget listener writes its value
 * straight into the FMID item working copy, clears that widget's error and marks the page dirty.
 * Data set references are chosen in a selection dialog and shown by name through getDatasetName's
 * cache lookups. validate then checks the whole item against its sibling items in the version,
 * sets per-widget errors and sets the page error flag.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.build.extensions.common.util.Numerics;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.elements.DialogButtonItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemBandC;
import com.ibm.team.enterprise.common.ui.util.GridTools;
import com.ibm.team.enterprise.common.ui.util.TableWrapTools;
import com.ibm.team.enterprise.smpe.ui.TableTextProvider;
import com.ibm.team.enterprise.smpe.ui.dialogs.DataSetDefinitionSelectionDialog;
import com.ibm.team.enterprise.smpe.ui.elements.NumberListLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICacheItem;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IFmidItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.OsPlatform;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingFmidItem;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingVersion;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.util.ListContentProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The page keeps no separate copy of the values it edits. Every widget takes its first value from
 * packagingFmidItemWorkingCopy and writes back to that same object. The one exception is the
 * initial revision text, which validate parses and stores. The working copy is therefore the state
 * shared by the field listeners, the REL file table and validate.
 */
public class VersionDefinitionEditorPageFmidItem extends AbstractVersionDefinitionEditorPageItem
{

  /**
   * Set by initialize from the generic editor it receives. The cast ties this page to
   * VersionDefinitionEditor, and every setErrorMessage call made by listeners, setJclinEnablement
   * and validate goes through this reference.
   */
  private VersionDefinitionEditor editor;
  /**
   * Stored by createContent so the data set selection dialogs can take their shell from it. The
   * buttons that open those dialogs exist only after createContent, so it is always set when they
   * are pressed.
   */
  private Composite               parent;
  private FormToolkit             toolkit;

  /**
   * The FMID item being edited, set through setWorkingCopyFmidItem. Content creation, the
   * listeners, setJclinEnablement and validate all read it without a null check, so it must be set
   * before createContent runs.
   */
  private IPackagingFmidItem           packagingFmidItemWorkingCopy;
  /**
   * The enclosing packaging version, set through setWorkingCopy. Its archived flag disables every
   * section. Its project area handle scopes the data set lookups. Its list of FMID items is what
   * the name, alias and base checks compare this item against.
   */
  private IPackagingVersion            packagingVersionWorkingCopy;
  /**
   * Fully fetched in createContent from the version's project area handle. It is passed to every
   * selection dialog and every ItemCacheFactory lookup. If the fetch throws, it keeps whatever
   * value it had before (null on first build), and those calls receive that value.
   */
  private IProjectArea            projectArea;
  private IProjectAreaHandle      projectAreaHandle;

  protected Section               detailsSection;
  protected Section               detailsSectionRelFls;
  protected Section               detailsSectionMcsDel;
  protected Section               detailsSectionMcsNpr;
  protected Section               detailsSectionMcsPre;
  protected Section               detailsSectionMcsReq;
  protected Section               detailsSectionMcsSup;
  protected Section               detailsSectionMcsVer;
  protected Section               generalSection;

  /**
   * Upper bound in pixels on the platform combo's width. It keeps the read-only drop-down from
   * stretching across the whole details section even though its layout data grabs extra space.
   */
  private final static int        comboboxMaxWidth    = 240;

  protected final DialogComboItem platformItem        = new DialogComboItem();
  protected final DialogTextItem  initialRevision     = new DialogTextItem();
  protected final DialogTextItem  mcsDelFileItem      = new DialogTextItem();
  protected final DialogTextItem  mcsDelTextItem      = new DialogTextItem();
  protected final DialogTextItem  mcsNprFileItem      = new DialogTextItem();
  protected final DialogTextItem  mcsNprTextItem      = new DialogTextItem();
  protected final DialogTextItem  mcsPreFileItem      = new DialogTextItem();
  protected final DialogTextItem  mcsPreTextItem      = new DialogTextItem();
  protected final DialogTextItem  mcsReqFileItem      = new DialogTextItem();
  protected final DialogTextItem  mcsReqTextItem      = new DialogTextItem();
  protected final DialogTextItem  mcsSupFileItem      = new DialogTextItem();
  protected final DialogTextItem  mcsSupTextItem      = new DialogTextItem();
  protected final DialogTextItem  mcsVerFileItem      = new DialogTextItem();
  protected final DialogTextItem  mcsVerTextItem      = new DialogTextItem();
  protected final DialogTextItem  rfdsnpfxItem        = new DialogTextItem();

  protected Table                 table;
  protected TableViewer           tableViewer;
  /**
   * Kept as a field because every change to the REL file list must pass the list to it through
   * setLabelList before the viewer is given its input again and refreshed.
   */
  protected NumberListLabelProvider labelProvider;

  /**
   * Number of table rows to reserve. It is multiplied by the table's row height to give the height
   * hint. With 20-pixel rows the table asks for Math.round(12.5 × 20) = 250 pixels, so about
   * twelve and a half rows show before it scrolls.
   */
  private final static double tableItemMinimum = 12.5;
  protected Button addButton;
  protected Button editButton;
  protected Button removeButton;
  protected Button upButton;
  protected Button downButton;

  /**
   * Data set fields that come with browse and clear buttons. Their text widgets are made
   * non-editable, so they only ever show the name that getDatasetName resolves from the stored
   * handle, not text typed by the user.
   */
  protected final DialogTextItemBandC jclinDistlibItem   = new DialogTextItemBandC();
  protected final DialogTextItemBandC jclinLocationItem  = new DialogTextItemBandC();
  protected final DialogTextItemBandC mcscpyrtLocationItem = new DialogTextItemBandC();

  /**
   * Check boxes that each mirror one boolean flag of the FMID item. jclinInSourceItem also calls
   * setJclinEnablement, which can rewrite and lock the three JCLIN fields.
   */
  protected final DialogButtonItem baseItem          = new DialogButtonItem();
  protected final DialogButtonItem ignoreItem        = new DialogButtonItem();
  protected final DialogButtonItem jclinCalllibsItem = new DialogButtonItem();
  protected final DialogButtonItem jclinInSourceItem = new DialogButtonItem();
  protected final DialogButtonItem nonImpactingItem  = new DialogButtonItem();
  protected final DialogButtonItem scpItem           = new DialogButtonItem();

  /**
   * Single-line and multi-line fields of the general section. The name, alias, Fesn and both id
   * fields upper-case what is typed, while the description and MCSCPYRT text keep case and are
   * only trimmed.
   */
  protected final DialogTextItem  aliasItem           = new DialogTextItem();
  protected final DialogTextItem  descriptionItem     = new DialogTextItem();
  protected final DialogTextItem  fesnItem            = new DialogTextItem();
  protected final DialogTextItem  functionIdItem      = new DialogTextItem();
  protected final DialogTextItem  functionNameItem    = new DialogTextItem();
  protected final DialogTextItem  jclinIdItem         = new DialogTextItem();
  protected final DialogTextItem  mcscpyrtIdItem      = new DialogTextItem();
  protected final DialogTextItem  mcscpyrtTextItem    = new DialogTextItem();
  protected final DialogTextItem  nameItem            = new DialogTextItem();

  /**
   * Uses the tab id and title from the message bundle.
   */
  public VersionDefinitionEditorPageFmidItem()
  {
    super(Messages.VersionDefinition_EditorFmidItemPage_TabId, Messages.VersionDefinition_EditorFmidItemPage_Title);
  }

  /**
   * Passes the given element id and title to the base page unchanged; nothing else is set up until
   * initialize and createContent run.
   */
  public VersionDefinitionEditorPageFmidItem(String elementId, String title)
  {
    super(elementId, title);
  }

  /**
   * Lets the base class store the editor first, then keeps a typed copy of it. The cast throws
   * ClassCastException if this page is hosted by any other editor type.
   */
  @Override
  public void initialize(AbstractSystemDefinitionEditor editor)
  {
    super.initialize(editor);
    this.editor = (VersionDefinitionEditor)editor;
  }

  /**
   * Builds the whole page inside the given parent using a FormLayout, so each section is placed by
   * attaching its edges to the form or to sections created earlier. The toolkit is kept so the
   * section builders and the later table and button code use the same widget factory.
   */
  @Override
  public void createContent(Composite parent, FormToolkit toolkit)
  {
    this.parent = parent;
    this.toolkit = toolkit;
    FormLayout formLayout = new FormLayout();
    parent.setLayout(formLayout);
    try
    {
      // The full project area is fetched here, before any section exists, because the dialogs and
      // cache lookups take an IProjectArea, and getDatasetName already needs it while the general
      // section fills its data set fields. On a TeamRepositoryException the stack trace is printed
      // and the page is still built.
      projectAreaHandle = packagingVersionWorkingCopy.getProjectArea();
      projectArea = (IProjectArea)getTeamRepository().itemManager().fetchCompleteItem(projectAreaHandle, IItemManager.DEFAULT, new NullProgressMonitor());
    }
    catch (TeamRepositoryException e)
    {
      e.printStackTrace();
    }
    // The order matters because each section's FormData refers to sections that must already
    // exist. The general section comes first, since every detail section attaches its left edge to
    // it. Then come the details section and the REL file section, and then each MCS section, each
    // one attached below the one before it.
    createContentGeneralSection(parent);
    createContentDetailsSection(parent);
    createContentDetailsSectionRelFls(parent);
    createContentDetailsSectionMcsDel(parent);
    createContentDetailsSectionMcsNpr(parent);
    createContentDetailsSectionMcsPre(parent);
    createContentDetailsSectionMcsReq(parent);
    createContentDetailsSectionMcsSup(parent);
    createContentDetailsSectionMcsVer(parent);
  }

  /**
   * Builds the top-right section with the platform combo, the initial revision and the data set
   * prefix in a two-column grid of labels and fields. Its top is 10 pixels below the form's top
   * edge, its left is 10 pixels past the general section's right edge, and its right edge is 10
   * pixels in from the form's edge.
   */
  private void createContentDetailsSection(Composite parent)
  {
    detailsSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
    // An archived version is shown read-only. Disabling the section also disables every widget
    // inside it. Every other section repeats this check for its own widgets.
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived())
    {
      detailsSection.setEnabled(false);
    }
    FormData formData = new FormData();
    formData.top = new FormAttachment(0, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSection.setLayoutData(formData);
    detailsSection.setLayout(new GridLayout(1, false));
    detailsSection.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Header);
    detailsSection.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Description);
    Composite composite = toolkit.createComposite(detailsSection);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    detailsSection.setClient(composite);

    // Platform
    platformItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Label_Platform);
    platformItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Tooltip_Platform);
    platformItem.item = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    // The combo lists the OsPlatform labels. The stored platform is shown by selecting its index
    // among them, found through OsPlatform.getIndex.
    platformItem.item.setItems(OsPlatform.getLabels());
    platformItem.item.select(OsPlatform.getIndex(packagingFmidItemWorkingCopy.getOsPlatform()));
    platformItem.wrap = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1);
    platformItem.wrap.maxWidth = comboboxMaxWidth;
    platformItem.item.setLayoutData(platformItem.wrap);
    platformItem.item.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // The selected index is used directly as an index into OsPlatform.getArray, so getLabels
        // and getArray must list the platforms in the same order. Because the combo is read-only,
        // only an index that exists in the label list can be selected.
        packagingFmidItemWorkingCopy.setOsPlatform(OsPlatform.getArray()[platformItem.item.getSelectionIndex()]);
        // The widget's error is cleared as soon as its value changes, so a stale validation
        // message does not stay shown until the next validate run. The page is then marked dirty
        // so the editor treats it as changed.
        removeErrorMessage(platformItem.item, platformItem.item);
        setDirty(true);
      }
    });
    platformItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        // Pressing the help key on the field opens a modal question box whose title and text come
        // from the message bundle. Every field on the page uses this same pattern.
        MessageBox helpDialog = new MessageBox(platformItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_HelpLbl_Platform);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_HelpTxt_Platform);
        helpDialog.open();
      }
    });
    // Initial Revision
    initialRevision.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Label_InitialRevision);
    initialRevision.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Tooltip_InitialRevision);
    // toPlainString shows the revision without exponent notation, so a BigDecimal of 1E+1 appears
    // as 10. Calling it on a null revision would throw, so the item must carry an initial revision
    // before the page is built.
    initialRevision.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getInitialRevision().toPlainString());
    initialRevision.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    initialRevision.item.addModifyListener(new ModifyListener()
    {
      // Unlike the other text fields, this listener does not write into the working copy. The text
      // may be half-typed or not a number, so validate parses it and stores it as a BigDecimal
      // only once it passes the numeric check.
      public void modifyText(ModifyEvent e)
      {
        removeErrorMessage(initialRevision.item, initialRevision.item);
        setDirty(true);
      }
    });
    initialRevision.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(initialRevision.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_HelpLbl_InitialRevision);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_HelpTxt_InitialRevision);
        helpDialog.open();
      }
    });

    // RfDsnPfx
    rfdsnpfxItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Label_RfDsnPfx);
    rfdsnpfxItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_Tooltip_RfDsnPfx);
    // The data set prefix starts from the stored value and is kept upper-case by the two listeners
    // below; validate later requires it to be present and to pass Verification.isDatasetName.
    rfdsnpfxItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getRfdsnpfx());
    rfdsnpfxItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    rfdsnpfxItem.item.addVerifyListener(new VerifyListener()
    {
      public void verifyText(VerifyEvent event)
      {
        // Typed or pasted text is upper-cased before SWT inserts it, so the field shows the same
        // case that will be stored. Typing abc.def inserts ABC.DEF.
        event.text = event.text.toUpperCase();
      }
    });
    rfdsnpfxItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        // The value is stored trimmed, so blanks at either end of the field never reach the
        // working copy. The check for a missing prefix in validate therefore sees an all-blank
        // entry as whatever the trimmed result is.
        packagingFmidItemWorkingCopy.setRfdsnpfx(rfdsnpfxItem.item.getText().trim().toUpperCase());
        removeErrorMessage(rfdsnpfxItem.item, rfdsnpfxItem.item);
        setDirty(true);
      }
    });
    rfdsnpfxItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(rfdsnpfxItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_HelpLbl_RfDsnPfx);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSection_HelpTxt_RfDsnPfx);
        helpDialog.open();
      }
    });
  }

  /**
   * Builds the expandable section that shows the REL file data sets as an ordered table, with Add,
   * Edit, Remove, Up and Down buttons beside it. It is attached 10 pixels below the details
   * section. It is the only expandable section created open; the MCS sections after it start
   * collapsed.
   */
  private void createContentDetailsSectionRelFls(Composite parent)
  {
    detailsSectionRelFls = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived())
    {
      detailsSectionRelFls.setEnabled(false);
    }
    FormData formData = new FormData();
    formData.top = new FormAttachment(detailsSection, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSectionRelFls.setLayoutData(formData);
    detailsSectionRelFls.setLayout(new GridLayout(1, false));
    detailsSectionRelFls.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Header);
    detailsSectionRelFls.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Description);
    Composite composite = toolkit.createComposite(detailsSectionRelFls);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    GridLayout layout = new GridLayout(2, false);
    composite.setLayout(layout);

    GridTools.createSpacer(toolkit,composite,2,2);
    Composite tableComposite = toolkit.createComposite(composite);
    GridData tableGrid = new GridData(SWT.FILL, SWT.FILL, true, false);
    // The table is created without SWT.MULTI, so it allows a single selection. The remove, move
    // and edit handlers rely on this by acting only on the first selected element.
    table = toolkit.createTable(tableComposite, SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    toolkit.setBorderStyle(SWT.BORDER);
    tableGrid.widthHint = 1; // don't try to resize to preferred size in case there isn't room
    // The height hint is computed once, from the row height the table reports right after it is
    // created.
    tableGrid.heightHint = (int)Math.round(tableItemMinimum * table.getItemHeight());
    tableComposite.setLayoutData(tableGrid);
    tableComposite.setLayout(new FillLayout());
    // TableColumnLayout shares the table width by weight. With weights 90 and 10, a 500-pixel
    // table gives about 450 pixels to the DLIB column and about 50 to the ID column, and the true
    // flag lets the user resize both.
    TableColumnLayout tableLayout = new TableColumnLayout();
    TableColumn tableColumn;
    tableColumn = new TableColumn(table, SWT.NONE);
    tableLayout.setColumnData(tableColumn, new ColumnWeightData(90, true) );
    tableColumn.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Column_DLIB);
    tableColumn.setMoveable(true);
    tableColumn = new TableColumn(table, SWT.CENTER);
    tableLayout.setColumnData(tableColumn, new ColumnWeightData(10, true) );
    tableColumn.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Column_ID);
    tableColumn.setMoveable(true);
    // Display order is swapped so the ID column, created second with index 1, appears left of the
    // DLIB column, which has index 0. The indexes seen by label providers do not change.
    table.setColumnOrder(new int[] { 1, 0 });
    // This column layout replaces the FillLayout set just above. TableColumnLayout expects the
    // table to be the only child of its composite, which holds for tableComposite.
    tableComposite.setLayout(tableLayout);

    tableViewer = new TableViewer(table);
    tableViewer.setContentProvider(new ListContentProvider());
    // The label provider is given the live REL file list and a name provider backed by
    // getDatasetName, so each handle is shown as a data set name rather than an id.
    labelProvider = new NumberListLabelProvider(packagingFmidItemWorkingCopy.getRelfiles(),true,getDatasetNameProvider());
    tableViewer.setLabelProvider(labelProvider);
    // The viewer's input is the working copy's REL file list itself, so table order is list order.
    // Each handler below changes the list in place and then sets the input again and refreshes.
    tableViewer.setInput(packagingFmidItemWorkingCopy.getRelfiles());

    // Button states depend on the selection, so Edit, Remove, Up and Down are recomputed on every
    // selection change.
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      public void selectionChanged(SelectionChangedEvent event)
      {
        updateEnablement();
      }
    });
    // An open event on a row (double-click or the default-selection key) runs the same edit dialog
    // as the Edit button.
    tableViewer.addOpenListener(new IOpenListener()
    {
      public void open(OpenEvent event)
      {
        editRelfile();
      }
    });
    Composite buttonComposite = toolkit.createComposite(composite);
    buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
    buttonComposite.setLayout(new GridLayout(1, false));

    final int buttonStyle = SWT.PUSH;
    addButton = toolkit.createButton(buttonComposite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Add, buttonStyle);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).applyTo(addButton);
    addButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // The table's error is cleared right after the dialog, whether or not a data set was
        // chosen, so the required-REL-files message disappears until the next validate run.
        addRelfile();
        editor.setErrorMessage(table, null);
      }
    });
    editButton = toolkit.createButton(buttonComposite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Edit, buttonStyle);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).applyTo(editButton);
    editButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        editRelfile();
        editor.setErrorMessage(table, null);
      }
    });
    removeButton = toolkit.createButton(buttonComposite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Remove, buttonStyle);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).applyTo(removeButton);
    removeButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Remove, Up and Down do not clear the table error, so after removing the last row the
        // required message from an earlier validate may still be shown.
        removeRelfile();
      }
    });
    upButton = toolkit.createButton(buttonComposite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Up, buttonStyle);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).applyTo(upButton);
    upButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        moveUpRelfile();
      }
    });
    downButton = toolkit.createButton(buttonComposite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionRelFls_Table_Button_Down, buttonStyle);
    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).applyTo(downButton);
    downButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        moveDownRelfile();
      }
    });
    // Sets the first button states. With no row selected, only Add is enabled: Edit needs exactly
    // one selected row, Remove needs a non-empty selection, and Up and Down are switched off.
    updateEnablement();

    detailsSectionRelFls.setClient(composite);
  }

  /**
   * Builds the first collapsed MCS section, a one-line file field above a multi-line text area,
   * attached 10 pixels below the REL file section. The five sections after it repeat this layout
   * for their own pair of working-copy values, each one attached below the section before it.
   */
  private void createContentDetailsSectionMcsDel(Composite parent)
  {
    detailsSectionMcsDel = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived())
    {
      detailsSectionMcsDel.setEnabled(false);
    }
    FormData formData = new FormData();
    // Attaching the top to the REL file section means that when that section is collapsed or
    // expanded and the form lays out again, this section and every section chained below it move
    // up or down with it.
    formData.top = new FormAttachment(detailsSectionRelFls, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSectionMcsDel.setLayoutData(formData);
    detailsSectionMcsDel.setLayout(new GridLayout(1, false));
    detailsSectionMcsDel.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Header);
    detailsSectionMcsDel.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Description);
    Composite composite = toolkit.createComposite(detailsSectionMcsDel);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    detailsSectionMcsDel.setClient(composite);

    createSpacer(toolkit, composite, 5, 2);

    // File
    mcsDelFileItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Label_McsDelFile);
    mcsDelFileItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Tooltip_McsDelFile);
    mcsDelFileItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsDelFile());
    mcsDelFileItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    mcsDelFileItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        // The file name is stored trimmed but not upper-cased, unlike the name and id fields in
        // the general section.
        packagingFmidItemWorkingCopy.setMcsDelFile(mcsDelFileItem.item.getText().trim());
        removeErrorMessage(mcsDelFileItem.item, mcsDelFileItem.item);
        setDirty(true);
      }
    });
    mcsDelFileItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsDelFileItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpLbl_McsDelFile);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpTxt_McsDelFile);
        helpDialog.open();
      }
    });
    // Text
    mcsDelTextItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Label_McsDelText);
    mcsDelTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_Tooltip_McsDelText);
    // FILL without GRAB and a 120-pixel height hint give the text area a fixed height. Longer text
    // scrolls vertically instead of growing the section.
    mcsDelTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
    mcsDelTextItem.wrap.heightHint = 120;
    mcsDelTextItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsDel(), SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    mcsDelTextItem.item.setLayoutData(mcsDelTextItem.wrap);
    mcsDelTextItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        // Trimming applies to the whole text, so blank lines at the start and end are dropped
        // while inner line breaks are kept.
        packagingFmidItemWorkingCopy.setMcsDel(mcsDelTextItem.item.getText().trim());
        removeErrorMessage(mcsDelTextItem.item, mcsDelTextItem.item);
        setDirty(true);
      }
    });
    mcsDelTextItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsDelTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpLbl_McsDelText);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsDel_HelpTxt_McsDelText);
        helpDialog.open();
      }
    });
  }

  /**
   * Same file-and-text layout as the section above, storing the McsNprFile and McsNpr values of
   * the FMID item.
   */
  private void createContentDetailsSectionMcsNpr(Composite parent)
  {
    detailsSectionMcsNpr = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);

    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
      detailsSectionMcsNpr.setEnabled(false);
    }
    FormData formData = new FormData();
    // Chained below detailsSectionMcsDel, which must therefore be created first.
    formData.top = new FormAttachment(detailsSectionMcsDel, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSectionMcsNpr.setLayoutData(formData);
    detailsSectionMcsNpr.setLayout(new GridLayout(1, false));
    detailsSectionMcsNpr.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Header);
    detailsSectionMcsNpr.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Description);
    Composite composite = toolkit.createComposite(detailsSectionMcsNpr);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    detailsSectionMcsNpr.setClient(composite);

    createSpacer(toolkit, composite, 5, 2);

    // File
    mcsNprFileItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Label_McsNprFile);
    mcsNprFileItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Tooltip_McsNprFile);
    mcsNprFileItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsNprFile());
    mcsNprFileItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    mcsNprFileItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsNprFile(mcsNprFileItem.item.getText().trim());
        removeErrorMessage(mcsNprFileItem.item, mcsNprFileItem.item);
        setDirty(true);
      }
    });
    mcsNprFileItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsNprFileItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpLbl_McsNprFile);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpTxt_McsNprFile);
        helpDialog.open();
      }
    });
    // Text
    mcsNprTextItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Label_McsNprText);
    mcsNprTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_Tooltip_McsNprText);
    mcsNprTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
    mcsNprTextItem.wrap.heightHint = 120;
    mcsNprTextItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsNpr(), SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    mcsNprTextItem.item.setLayoutData(mcsNprTextItem.wrap);
    mcsNprTextItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsNpr(mcsNprTextItem.item.getText().trim());
        removeErrorMessage(mcsNprTextItem.item, mcsNprTextItem.item);
        setDirty(true);
      }
    });
    mcsNprTextItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsNprTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpLbl_McsNprText);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsNpr_HelpTxt_McsNprText);
        helpDialog.open();
      }
    });
  }

  /**
   * Same file-and-text layout, storing the McsPreFile and McsPre values of the FMID item.
   */
  private void createContentDetailsSectionMcsPre(Composite parent)
  {
    detailsSectionMcsPre = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
      detailsSectionMcsPre.setEnabled(false);
    }
    FormData formData = new FormData();
    // Chained below detailsSectionMcsNpr.
    formData.top = new FormAttachment(detailsSectionMcsNpr, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSectionMcsPre.setLayoutData(formData);
    detailsSectionMcsPre.setLayout(new GridLayout(1, false));
    detailsSectionMcsPre.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Header);
    detailsSectionMcsPre.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Description);
    Composite composite = toolkit.createComposite(detailsSectionMcsPre);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    detailsSectionMcsPre.setClient(composite);

    createSpacer(toolkit, composite, 5, 2);

    // File
    mcsPreFileItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Label_McsPreFile);
    mcsPreFileItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Tooltip_McsPreFile);
    mcsPreFileItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsPreFile());
    mcsPreFileItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    mcsPreFileItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsPreFile(mcsPreFileItem.item.getText().trim());
        removeErrorMessage(mcsPreFileItem.item, mcsPreFileItem.item);
        setDirty(true);
      }
    });
    mcsPreFileItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsPreFileItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpLbl_McsPreFile);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpTxt_McsPreFile);
        helpDialog.open();
      }
    });
    // Text
    mcsPreTextItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Label_McsPreText);
    mcsPreTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_Tooltip_McsPreText);
    mcsPreTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
    mcsPreTextItem.wrap.heightHint = 120;
    mcsPreTextItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsPre(), SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    mcsPreTextItem.item.setLayoutData(mcsPreTextItem.wrap);
    mcsPreTextItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsPre(mcsPreTextItem.item.getText().trim());
        removeErrorMessage(mcsPreTextItem.item, mcsPreTextItem.item);
        setDirty(true);
      }
    });
    mcsPreTextItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsPreTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpLbl_McsPreText);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsPre_HelpTxt_McsPreText);
        helpDialog.open();
      }
    });
  }

  /**
   * Same file-and-text layout, storing the McsReqFile and McsReq values of the FMID item.
   */
  private void createContentDetailsSectionMcsReq(Composite parent)
  {
    detailsSectionMcsReq = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
      detailsSectionMcsReq.setEnabled(false);
    }
    FormData formData = new FormData();
    // Chained below detailsSectionMcsPre.
    formData.top = new FormAttachment(detailsSectionMcsPre, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSectionMcsReq.setLayoutData(formData);
    detailsSectionMcsReq.setLayout(new GridLayout(1, false));
    detailsSectionMcsReq.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Header);
    detailsSectionMcsReq.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Description);
    Composite composite = toolkit.createComposite(detailsSectionMcsReq);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    detailsSectionMcsReq.setClient(composite);

    createSpacer(toolkit, composite, 5, 2);

    // File
    mcsReqFileItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Label_McsReqFile);
    mcsReqFileItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Tooltip_McsReqFile);
    mcsReqFileItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsReqFile());
    mcsReqFileItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    mcsReqFileItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsReqFile(mcsReqFileItem.item.getText().trim());
        removeErrorMessage(mcsReqFileItem.item, mcsReqFileItem.item);
        setDirty(true);
      }
    });
    mcsReqFileItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsReqFileItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpLbl_McsReqFile);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpTxt_McsReqFile);
        helpDialog.open();
      }
    });
    // Text
    mcsReqTextItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Label_McsReqText);
    mcsReqTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_Tooltip_McsReqText);
    mcsReqTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
    mcsReqTextItem.wrap.heightHint = 120;
    mcsReqTextItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsReq(), SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    mcsReqTextItem.item.setLayoutData(mcsReqTextItem.wrap);
    mcsReqTextItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsReq(mcsReqTextItem.item.getText().trim());
        removeErrorMessage(mcsReqTextItem.item, mcsReqTextItem.item);
        setDirty(true);
      }
    });
    mcsReqTextItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsReqTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpLbl_McsReqText);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsReq_HelpTxt_McsReqText);
        helpDialog.open();
      }
    });
  }

  /**
   * Same file-and-text layout, storing the McsSupFile and McsSup values of the FMID item.
   */
  private void createContentDetailsSectionMcsSup(Composite parent)
  {
    detailsSectionMcsSup = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
      detailsSectionMcsSup.setEnabled(false);
    }
    FormData formData = new FormData();
    // Chained below detailsSectionMcsReq.
    formData.top = new FormAttachment(detailsSectionMcsReq, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSectionMcsSup.setLayoutData(formData);
    detailsSectionMcsSup.setLayout(new GridLayout(1, false));
    detailsSectionMcsSup.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Header);
    detailsSectionMcsSup.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Description);
    Composite composite = toolkit.createComposite(detailsSectionMcsSup);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    detailsSectionMcsSup.setClient(composite);

    createSpacer(toolkit, composite, 5, 2);

    // File
    mcsSupFileItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Label_McsSupFile);
    mcsSupFileItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Tooltip_McsSupFile);
    mcsSupFileItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsSupFile());
    mcsSupFileItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    mcsSupFileItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsSupFile(mcsSupFileItem.item.getText().trim());
        removeErrorMessage(mcsSupFileItem.item, mcsSupFileItem.item);
        setDirty(true);
      }
    });
    mcsSupFileItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsSupFileItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpLbl_McsSupFile);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpTxt_McsSupFile);
        helpDialog.open();
      }
    });
    // Text
    mcsSupTextItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Label_McsSupText);
    mcsSupTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_Tooltip_McsSupText);
    mcsSupTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
    mcsSupTextItem.wrap.heightHint = 120;
    mcsSupTextItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsSup(), SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    mcsSupTextItem.item.setLayoutData(mcsSupTextItem.wrap);
    mcsSupTextItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsSup(mcsSupTextItem.item.getText().trim());
        removeErrorMessage(mcsSupTextItem.item, mcsSupTextItem.item);
        setDirty(true);
      }
    });
    mcsSupTextItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsSupTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpLbl_McsSupText);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsSup_HelpTxt_McsSupText);
        helpDialog.open();
      }
    });
  }

  /**
   * Last section of the right-hand chain, storing the McsVerFile and McsVer values. No other
   * section attaches to its bottom edge.
   */
  private void createContentDetailsSectionMcsVer(Composite parent)
  {
    detailsSectionMcsVer = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR | Section.TWISTIE);
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived()) {
      detailsSectionMcsVer.setEnabled(false);
    }
    FormData formData = new FormData();
    // Chained below detailsSectionMcsSup; expanding any section above it pushes it further down.
    formData.top = new FormAttachment(detailsSectionMcsSup, 10);
    formData.left = new FormAttachment(generalSection, 10);
    formData.right = new FormAttachment(100, -10);
    detailsSectionMcsVer.setLayoutData(formData);
    detailsSectionMcsVer.setLayout(new GridLayout(1, false));
    detailsSectionMcsVer.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Header);
    detailsSectionMcsVer.setDescription(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Description);
    Composite composite = toolkit.createComposite(detailsSectionMcsVer);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    layout.numColumns = 2;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    detailsSectionMcsVer.setClient(composite);

    createSpacer(toolkit, composite, 5, 2);

    // File
    mcsVerFileItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Label_McsVerFile);
    mcsVerFileItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Tooltip_McsVerFile);
    mcsVerFileItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsVerFile());
    mcsVerFileItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    mcsVerFileItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsVerFile(mcsVerFileItem.item.getText().trim());
        removeErrorMessage(mcsVerFileItem.item, mcsVerFileItem.item);
        setDirty(true);
      }
    });
    mcsVerFileItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsVerFileItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpLbl_McsVerFile);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpTxt_McsVerFile);
        helpDialog.open();
      }
    });
    // Text
    mcsVerTextItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Label_McsVerText);
    mcsVerTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_Tooltip_McsVerText);
    mcsVerTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
    mcsVerTextItem.wrap.heightHint = 120;
    mcsVerTextItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcsVer(),  SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    mcsVerTextItem.item.setLayoutData(mcsVerTextItem.wrap);
    mcsVerTextItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcsVer(mcsVerTextItem.item.getText().trim());
        removeErrorMessage(mcsVerTextItem.item, mcsVerTextItem.item);
        setDirty(true);
      }
    });
    mcsVerTextItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcsVerTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpLbl_McsVerText);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_DetailsSectionMcsVer_HelpTxt_McsVerText);
        helpDialog.open();
      }
    });
  }

  /**
   * Builds the left half of the form. It holds the read-only function id and name, the editable
   * name, alias, Fesn and description, the MCSCPYRT and JCLIN fields, and the flag check boxes.
   * setJclinEnablement runs at the end, after every JCLIN widget it touches exists.
   */
  private void createContentGeneralSection(Composite parent)
  {
    generalSection = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
    if (packagingVersionWorkingCopy != null && packagingVersionWorkingCopy.isArchived())
    {
      generalSection.setEnabled(false);
    }
    FormData formData;
    formData = new FormData();
    formData.top = new FormAttachment(0, 10);
    formData.left = new FormAttachment(0, 10);
    // The section runs from 10 pixels in from the left edge to the middle of the form; the
    // right-hand sections start 10 pixels past this edge.
    formData.right = new FormAttachment(50);
    generalSection.setLayoutData(formData);
    generalSection.setLayout(new GridLayout(1, false));
    generalSection.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Header);
    generalSection.setDescription(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Description);
    Composite composite = toolkit.createComposite(generalSection);
    composite.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
    TableWrapLayout layout = new TableWrapLayout();
    // Four columns let different row shapes share one grid. A text field takes one label column
    // plus a field spanning three. A data set row uses one column each for the label, the field,
    // Browse and Clear. A check box spans two columns and is followed by two spacers.
    layout.numColumns = 4;
    layout.horizontalSpacing = 10;
    composite.setLayout(layout);
    generalSection.setClient(composite);

    createSpacer(toolkit, composite, 2, 4);

    // Function Id
    functionIdItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_FunctionId);
    functionIdItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_FunctionId);
    // Function id and name are plain read-only Text widgets with a black foreground. No modify
    // listener is attached, so this page never writes them back.
    functionIdItem.item = new Text(composite, SWT.SINGLE | SWT.READ_ONLY);
    // SWT's setText rejects null, so the item must have a function id, and on the next row a
    // function name, before the page is built.
    functionIdItem.item.setText(packagingFmidItemWorkingCopy.getFunctionId());
    functionIdItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    functionIdItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    functionIdItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(functionIdItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_FunctionId);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_FunctionId);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);

    // Function Name
    functionNameItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_FunctionName);
    functionNameItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_FunctionName);
    functionNameItem.item = new Text(composite, SWT.SINGLE | SWT.READ_ONLY);
    functionNameItem.item.setText(packagingFmidItemWorkingCopy.getFunctionName());
    functionNameItem.item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    functionNameItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 1));
    functionNameItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(functionNameItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_FunctionName);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_FunctionName);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);

    createSpacer(toolkit, composite, 5, 4);

    // Name
    nameItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Name);
    nameItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Name);
    nameItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getName());
    nameItem.item.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 3));
    // Input is capped at 7 characters. Together with the upper-casing verify listener, the stored
    // name is at most seven upper-case characters, which validate then checks with isAlphaNumeric
    // and for uniqueness.
    nameItem.item.setTextLimit(7);
    // Whenever the layout resizes the field, it is set back to the size computed for an 80-pixel
    // width hint. That keeps the LEFT-aligned short field from stretching across the three columns
    // it spans. The same listener is used on alias, Fesn and both id fields.
    nameItem.item.addControlListener(new ControlListener()
    {
      public void controlMoved(ControlEvent event)
      {
      }

      public void controlResized(ControlEvent event)
      {
        nameItem.item.setSize(nameItem.item.computeSize(80, SWT.DEFAULT));
      }
    });
    nameItem.item.addVerifyListener(new VerifyListener()
    {
      public void verifyText(VerifyEvent event)
      {
        event.text = event.text.toUpperCase();
      }
    });
    nameItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        // Upper-casing again on store means the working copy holds upper-case text even if text
        // reached the widget some other way than typing.
        packagingFmidItemWorkingCopy.setName(nameItem.item.getText().trim().toUpperCase());
        removeErrorMessage(nameItem.item, nameItem.item);
        setDirty(true);
      }
    });
    nameItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(nameItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Name);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Name);
        helpDialog.open();
      }
    });

    // Alias
    aliasItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Alias);
    aliasItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Alias);
    aliasItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getAlias());
    aliasItem.item.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 3));
    // The alias has the same 7-character cap as the name; validate also checks that it does not
    // match any name or any other item's alias in the version.
    aliasItem.item.setTextLimit(7);
    aliasItem.item.addControlListener(new ControlListener()
    {
      public void controlMoved(ControlEvent event)
      {
      }

      public void controlResized(ControlEvent event)
      {
        aliasItem.item.setSize(aliasItem.item.computeSize(80, SWT.DEFAULT));
      }
    });
    aliasItem.item.addVerifyListener(new VerifyListener()
    {
      public void verifyText(VerifyEvent event)
      {
        event.text = event.text.toUpperCase();
      }
    });
    aliasItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setAlias(aliasItem.item.getText().trim().toUpperCase());
        removeErrorMessage(aliasItem.item, aliasItem.item);
        setDirty(true);
      }
    });
    aliasItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(aliasItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Alias);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Alias);
        helpDialog.open();
      }
    });
    // Fesn
    fesnItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Fesn);
    fesnItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Fesn);
    fesnItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getFesn());
    fesnItem.item.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 3));
    // The 7-character cap equals the exact length validate demands. The cap only stops longer
    // input, so a shorter value such as ABC12 is accepted here and rejected by validate's length
    // check.
    fesnItem.item.setTextLimit(7);
    fesnItem.item.addControlListener(new ControlListener()
    {
      public void controlMoved(ControlEvent event)
      {
      }

      public void controlResized(ControlEvent event)
      {
        fesnItem.item.setSize(fesnItem.item.computeSize(80, SWT.DEFAULT));
      }
    });
    fesnItem.item.addVerifyListener(new VerifyListener()
    {
      public void verifyText(VerifyEvent event)
      {
        event.text = event.text.toUpperCase();
      }
    });
    fesnItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setFesn(fesnItem.item.getText().trim().toUpperCase());
        removeErrorMessage(fesnItem.item, fesnItem.item);
        setDirty(true);
      }
    });
    fesnItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(fesnItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Fesn);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Fesn);
        helpDialog.open();
      }
    });
    // Description
    descriptionItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Description);
    descriptionItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Description);
    // The description area is 100 pixels high and spans the three field columns; its text keeps
    // case and is only trimmed.
    descriptionItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 3);
    descriptionItem.wrap.heightHint = 100;
    descriptionItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getDescription(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    descriptionItem.item.setLayoutData(descriptionItem.wrap);
    descriptionItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setDescription(descriptionItem.item.getText().trim());
        removeErrorMessage(descriptionItem.item, descriptionItem.item);
        setDirty(true);
      }
    });
    descriptionItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(descriptionItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Description);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Description);
        helpDialog.open();
      }
    });

    // MCSCPYRT Text
    mcscpyrtTextItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_McscpyrtText);
    mcscpyrtTextItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_McscpyrtText);
    mcscpyrtTextItem.wrap = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 3);
    mcscpyrtTextItem.wrap.heightHint = 120;
    mcscpyrtTextItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcscpyrt(), SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    mcscpyrtTextItem.item.setLayoutData(mcscpyrtTextItem.wrap);
    mcscpyrtTextItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcscpyrt(mcscpyrtTextItem.item.getText().trim());
        removeErrorMessage(mcscpyrtTextItem.item, mcscpyrtTextItem.item);
        setDirty(true);
      }
    });
    mcscpyrtTextItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcscpyrtTextItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_McscpyrtText);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_McscpyrtText);
        helpDialog.open();
      }
    });
    // MCSCPYRT Id
    mcscpyrtIdItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_McscpyrtId);
    mcscpyrtIdItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_McscpyrtId);
    mcscpyrtIdItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getMcscpyrtId());
    mcscpyrtIdItem.item.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 3));
    // MCSCPYRT id is capped at 8 characters, one more than the name fields, and validate checks it
    // with Verification.isMemberName.
    mcscpyrtIdItem.item.setTextLimit(8);
    mcscpyrtIdItem.item.addControlListener(new ControlListener()
    {
      public void controlMoved(ControlEvent event)
      {
      }

      public void controlResized(ControlEvent event)
      {
        mcscpyrtIdItem.item.setSize(mcscpyrtIdItem.item.computeSize(80, SWT.DEFAULT));
      }
    });
    mcscpyrtIdItem.item.addVerifyListener(new VerifyListener()
    {
      public void verifyText(VerifyEvent event)
      {
        event.text = event.text.toUpperCase();
      }
    });
    mcscpyrtIdItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setMcscpyrtId(mcscpyrtIdItem.item.getText().trim().toUpperCase());
        removeErrorMessage(mcscpyrtIdItem.item, mcscpyrtIdItem.item);
        setDirty(true);
      }
    });
    mcscpyrtIdItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcscpyrtIdItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_McscpyrtId);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_McscpyrtId);
        helpDialog.open();
      }
    });
    // MCSCPYRT Location
    mcscpyrtLocationItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_McscpyrtLocation);
    mcscpyrtLocationItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_McscpyrtLocation);
    // The field shows the data set name resolved from the stored handle. When
    // Verification.isNonNull rejects the handle, getDatasetName returns an empty string, so an
    // unset location shows a blank field.
    mcscpyrtLocationItem.item = toolkit.createText(composite, getDatasetName(packagingFmidItemWorkingCopy.getMcscpyrtLocation()));
    mcscpyrtLocationItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
    mcscpyrtLocationItem.item.setEditable(false);
    mcscpyrtLocationItem.browse = new Button(composite, SWT.PUSH | SWT.FLAT);
    mcscpyrtLocationItem.browse.setText(DialogTextItemBandC.BrowseLabel);
    mcscpyrtLocationItem.browse.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    mcscpyrtLocationItem.browse.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
    // Browse goes through editMcscpyrtLocation, which updates both the working copy and this
    // field. The error is cleared afterwards even if the dialog was cancelled.
    mcscpyrtLocationItem.browse.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        editMcscpyrtLocation();
        removeErrorMessage(mcscpyrtLocationItem.item, mcscpyrtLocationItem.item);
      }
    });
    mcscpyrtLocationItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
    mcscpyrtLocationItem.clear.setText(DialogTextItemBandC.ClearLabel);
    mcscpyrtLocationItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    mcscpyrtLocationItem.clear.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
    // Clear sets the reference to null and then refreshes the text from the working copy instead
    // of blanking it directly, so field and model always show the same state.
    mcscpyrtLocationItem.clear.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setMcscpyrtLocation(null);
        mcscpyrtLocationItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getMcscpyrtLocation()));
        removeErrorMessage(mcscpyrtLocationItem.item, mcscpyrtLocationItem.item);
      }
    });
    mcscpyrtLocationItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(mcscpyrtLocationItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_McscpyrtLocation);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_McscpyrtLocation);
        helpDialog.open();
      }
    });
    // JCLIN Id
    jclinIdItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinId);
    jclinIdItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinId);
    jclinIdItem.item = toolkit.createText(composite, packagingFmidItemWorkingCopy.getJclinId());
    jclinIdItem.item.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.FILL_GRAB, 1, 3));
    // JCLIN id is capped at 8 characters and checked by isMemberName in validate;
    // setJclinEnablement empties it and disables it while the in-source flag is set.
    jclinIdItem.item.setTextLimit(8);
    jclinIdItem.item.addControlListener(new ControlListener()
    {
      public void controlMoved(ControlEvent event)
      {
      }

      public void controlResized(ControlEvent event)
      {
        jclinIdItem.item.setSize(jclinIdItem.item.computeSize(80, SWT.DEFAULT));
      }
    });
    jclinIdItem.item.addVerifyListener(new VerifyListener()
    {
      public void verifyText(VerifyEvent event)
      {
        event.text = event.text.toUpperCase();
      }
    });
    jclinIdItem.item.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        packagingFmidItemWorkingCopy.setJclinId(jclinIdItem.item.getText().trim().toUpperCase());
        removeErrorMessage(jclinIdItem.item, jclinIdItem.item);
        setDirty(true);
      }
    });
    jclinIdItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(jclinIdItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinId);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinId);
        helpDialog.open();
      }
    });

    // JCLIN Location
    jclinLocationItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinLocation);
    jclinLocationItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinLocation);
    jclinLocationItem.item = toolkit.createText(composite, getDatasetName(packagingFmidItemWorkingCopy.getJclinLocation()));
    jclinLocationItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
    jclinLocationItem.item.setEditable(false);
    jclinLocationItem.browse = new Button(composite, SWT.PUSH | SWT.FLAT);
    jclinLocationItem.browse.setText(DialogTextItemBandC.BrowseLabel);
    jclinLocationItem.browse.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    jclinLocationItem.browse.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
    jclinLocationItem.browse.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        editJclinLocation();
        removeErrorMessage(jclinLocationItem.item, jclinLocationItem.item);
      }
    });
    jclinLocationItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
    jclinLocationItem.clear.setText(DialogTextItemBandC.ClearLabel);
    jclinLocationItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    jclinLocationItem.clear.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
    jclinLocationItem.clear.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setJclinLocation(null);
        jclinLocationItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getJclinLocation()));
        removeErrorMessage(jclinLocationItem.item, jclinLocationItem.item);
      }
    });
    jclinLocationItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(jclinLocationItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinLocation);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinLocation);
        helpDialog.open();
      }
    });
    // JCLIN Distlib
    jclinDistlibItem.label = toolkit.createLabel(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinDistlib);
    jclinDistlibItem.label.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinDistlib);
    jclinDistlibItem.item = toolkit.createText(composite, getDatasetName(packagingFmidItemWorkingCopy.getJclinDistlib()));
    jclinDistlibItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
    jclinDistlibItem.item.setEditable(false);
    jclinDistlibItem.browse = new Button(composite, SWT.PUSH | SWT.FLAT);
    jclinDistlibItem.browse.setText(DialogTextItemBandC.BrowseLabel);
    jclinDistlibItem.browse.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    jclinDistlibItem.browse.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
    jclinDistlibItem.browse.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        editJclinDistlib();
        removeErrorMessage(jclinDistlibItem.item, jclinDistlibItem.item);
      }
    });
    jclinDistlibItem.clear = new Button(composite, SWT.PUSH | SWT.FLAT);
    jclinDistlibItem.clear.setText(DialogTextItemBandC.ClearLabel);
    jclinDistlibItem.clear.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    jclinDistlibItem.clear.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.MIDDLE, 1, 1));
    jclinDistlibItem.clear.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setJclinDistlib(null);
        jclinDistlibItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getJclinDistlib()));
        removeErrorMessage(jclinDistlibItem.item, jclinDistlibItem.item);
      }
    });
    jclinDistlibItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(jclinDistlibItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinDistlib);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinDistlib);
        helpDialog.open();
      }
    });

    // Spacer rows separate the text fields from the block of check boxes below.
    createSpacer(toolkit, composite, 2, 4);

    // Is Base Function
    baseItem.item = toolkit.createButton(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Base, SWT.CHECK);
    baseItem.item.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Base);
    baseItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
    baseItem.item.setSelection(packagingFmidItemWorkingCopy.isBase());
    baseItem.item.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setBase(baseItem.item.getSelection());
        removeErrorMessage(baseItem.item, baseItem.item);
        setDirty(true);
      }
    });
    baseItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(baseItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Base);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Base);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);

    // Ignore Function
    ignoreItem.item = toolkit.createButton(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Ignore, SWT.CHECK);
    ignoreItem.item.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Ignore);
    ignoreItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
    ignoreItem.item.setSelection(packagingFmidItemWorkingCopy.isIgnore());
    ignoreItem.item.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setIgnore(ignoreItem.item.getSelection());
        removeErrorMessage(ignoreItem.item, ignoreItem.item);
        setDirty(true);
      }
    });
    ignoreItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(ignoreItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Ignore);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Ignore);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);

    // Instruction SCP
    scpItem.item = toolkit.createButton(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_Scp, SWT.CHECK);
    scpItem.item.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_Scp);
    scpItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
    scpItem.item.setSelection(packagingFmidItemWorkingCopy.isScp());
    scpItem.item.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setScp(scpItem.item.getSelection());
        removeErrorMessage(scpItem.item, scpItem.item);
        setDirty(true);
      }
    });
    scpItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(scpItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_Scp);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_Scp);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);

    // In Source JCLIN
    jclinInSourceItem.item = toolkit.createButton(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinInSource, SWT.CHECK);
    jclinInSourceItem.item.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinInSource);
    jclinInSourceItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
    jclinInSourceItem.item.setSelection(packagingFmidItemWorkingCopy.isJclinInSource());
    jclinInSourceItem.item.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setJclinInSource(jclinInSourceItem.item.getSelection());
        removeErrorMessage(jclinInSourceItem.item, jclinInSourceItem.item);
        // setJclinEnablement runs before setDirty, so ticking the box resets the JCLIN id,
        // location and distlib in the working copy as part of the same change.
        setJclinEnablement();
        setDirty(true);
      }
    });
    jclinInSourceItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(jclinInSourceItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinInSource);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinInSource);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);

    // Call Libs JCLIN
    jclinCalllibsItem.item = toolkit.createButton(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_JclinCalllibs, SWT.CHECK);
    jclinCalllibsItem.item.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_JclinCalllibs);
    jclinCalllibsItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
    jclinCalllibsItem.item.setSelection(packagingFmidItemWorkingCopy.isJclinCalllibs());
    jclinCalllibsItem.item.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setJclinCalllibs(jclinCalllibsItem.item.getSelection());
        removeErrorMessage(jclinCalllibsItem.item, jclinCalllibsItem.item);
        setDirty(true);
      }
    });
    jclinCalllibsItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(jclinCalllibsItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_JclinCalllibs);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_JclinCalllibs);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);

    // Is Non-Impacting Function
    nonImpactingItem.item = toolkit.createButton(composite, Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Label_NonImpacting, SWT.CHECK);
    nonImpactingItem.item.setToolTipText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_Tooltip_NonImpacting);
    nonImpactingItem.item.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
    nonImpactingItem.item.setSelection(packagingFmidItemWorkingCopy.isNonImpacting());
    nonImpactingItem.item.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        packagingFmidItemWorkingCopy.setNonImpacting(nonImpactingItem.item.getSelection());
        removeErrorMessage(nonImpactingItem.item, nonImpactingItem.item);
        setDirty(true);
      }
    });
    nonImpactingItem.item.addHelpListener(new HelpListener()
    {
      public void helpRequested(HelpEvent event)
      {
        MessageBox helpDialog = new MessageBox(nonImpactingItem.item.getShell(), SWT.ICON_QUESTION | SWT.OK);
        helpDialog.setText(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpLbl_NonImpacting);
        helpDialog.setMessage(Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpTxt_NonImpacting);
        helpDialog.open();
      }
    });
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    TableWrapTools.createSpacer(toolkit, composite, 8, 32, -1, 1);
    // Run once after every JCLIN widget exists, so their values and enabled state match the stored
    // flag on first display. When the flag is set, this rewrites the three JCLIN values in the
    // working copy.
    setJclinEnablement();
  }

  /**
   * Opens the data set picker, filtered by getDatasetFilter, to choose the JCLIN distlib. On OK
   * with a selection, the handle is stored. On OK the field is refreshed from the working copy, so
   * an OK with nothing selected just shows the current value again. A TeamRepositoryException from
   * building the dialog is caught and nothing changes.
   */
  private void editJclinDistlib()
  {
    try
    {
      DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), getTeamRepository(), projectArea, getDatasetFilter(),
          Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_JclinDistlib, new ArrayList<Integer>(2)
          {
            // ArrayList is Serializable, so this anonymous subclass declares a serialVersionUID.
            // Its instance initializer fills the list with 0 and 1, the same two values every
            // picker on this page passes.
            private static final long serialVersionUID = 1L;
            {
              add(Integer.valueOf(0));
              add(Integer.valueOf(1));
            }
          }, true, getSystemDefinitionCache());
      // Only the OK result is handled; Cancel or closing the dialog leaves both the working copy
      // and the field untouched.
      if (dialog.open() == Window.OK)
      {
        IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();
        if (dsdef != null)
        {
          // The dialog returns a resource definition handle, which is narrowed to a data set
          // definition handle for the setter.
          packagingFmidItemWorkingCopy.setJclinDistlib((IDataSetDefinitionHandle) dsdef);
        }
        jclinDistlibItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getJclinDistlib()));
      }

    }
    catch (TeamRepositoryException e1)
    {
    }
  }

  /**
   * Same picker flow as editJclinDistlib, storing the choice as the JCLIN location and
   * redisplaying that field from the working copy after OK.
   */
  private void editJclinLocation()
  {
    try
    {
      DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), getTeamRepository(), projectArea, getDatasetFilter(),
          Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_JclinLocation, new ArrayList<Integer>(2)
          {
            private static final long serialVersionUID = 1L;
            {
              add(Integer.valueOf(0));
              add(Integer.valueOf(1));
            }
          }, true, getSystemDefinitionCache());
      if (dialog.open() == Window.OK)
      {
        IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();
        if (dsdef != null)
        {
          packagingFmidItemWorkingCopy.setJclinLocation((IDataSetDefinitionHandle) dsdef);
        }
        jclinLocationItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getJclinLocation()));
      }

    }
    catch (TeamRepositoryException e1)
    {
    }
  }

  /**
   * Same picker flow, storing the choice as the MCSCPYRT location, which validate pairs with the
   * MCSCPYRT id.
   */
  private void editMcscpyrtLocation()
  {
    try
    {
      DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), getTeamRepository(), projectArea, getDatasetFilter(),
          Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_McscpyrtLocation, new ArrayList<Integer>(2)
          {
            private static final long serialVersionUID = 1L;
            {
              add(Integer.valueOf(0));
              add(Integer.valueOf(1));
            }
          }, true, getSystemDefinitionCache());
      if (dialog.open() == Window.OK)
      {
        IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();
        if (dsdef != null)
        {
          packagingFmidItemWorkingCopy.setMcscpyrtLocation((IDataSetDefinitionHandle) dsdef);
        }
        mcscpyrtLocationItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getMcscpyrtLocation()));
      }

    }
    catch (TeamRepositoryException e1)
    {
    }
  }

  /**
   * Appends one chosen data set to the end of the REL file list after the picker returns OK with a
   * selection. It then rebuilds the table, selects the row for the new entry and marks the page
   * dirty. Cancel or an empty selection changes nothing.
   */
  private void addRelfile()
  {
    try
    {
      DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), getTeamRepository(), projectArea, getDatasetFilter(),
          Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_JclinLocation, new ArrayList<Integer>(2)
          {
            private static final long serialVersionUID = 1L;
            {
              add(Integer.valueOf(0));
              add(Integer.valueOf(1));
            }
          }, true, getSystemDefinitionCache());
      if (dialog.open() == Window.OK)
      {
        IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();
        if (dsdef != null)
        {
          if (!packagingFmidItemWorkingCopy.getRelfiles().contains(dsdef.getItemId().getUuidValue()))
          {
            packagingFmidItemWorkingCopy.getRelfiles().add((IDataSetDefinitionHandle) dsdef);
            // The label provider gets the list before the viewer input is reset and refreshed, so
            // the new rows are labelled from the current list.
            labelProvider.setLabelList(packagingFmidItemWorkingCopy.getRelfiles());
            tableViewer.setInput(packagingFmidItemWorkingCopy.getRelfiles());
            tableViewer.refresh();
            tableViewer.getTable().setSelection(packagingFmidItemWorkingCopy.getRelfiles().indexOf(dsdef.getItemId().getUuidValue()));
            // Button states are recomputed after the selection is set programmatically, because
            // setting a Table selection directly does not go through the viewer's selection
            // listener.
            updateEnablement();
            setDirty(true);
          }
        }
      }
    }
    catch (TeamRepositoryException e1)
    {
    }
  }

  /**
   * Replaces the selected REL file with the chosen data set at the same position. The position is
   * read from the table selection before the dialog opens.
   */
  private void editRelfile()
  {
    IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
    IDataSetDefinitionHandle relfile = (IDataSetDefinitionHandle) selection.getFirstElement();
    // The index is found by list position of the selected handle, so replacing B in [A, B, C] with
    // D gives [A, D, C] and keeps the neighbours in place.
    int relfileIndex = packagingFmidItemWorkingCopy.getRelfiles().indexOf(relfile);
    try
    {
      DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(parent.getShell(), getTeamRepository(), projectArea, getDatasetFilter(),
          Messages.VersionDefinition_EditorFmidItemPage_GeneralSection_HelpDlg_JclinLocation, new ArrayList<Integer>(2)
          {
            private static final long serialVersionUID = 1L;
            {
              add(Integer.valueOf(0));
              add(Integer.valueOf(1));
            }
          }, true, getSystemDefinitionCache());
      if (dialog.open() == Window.OK)
      {
        IResourceDefinitionHandle dsdef = dialog.getSelectedDataDefinition();
        if (dsdef != null)
        {
          if (packagingFmidItemWorkingCopy.getRelfiles().contains(dsdef.getItemId().getUuidValue()))
          {
            // Removing by index and then inserting at the same index replaces the entry without
            // moving any other row.
            packagingFmidItemWorkingCopy.getRelfiles().remove(relfileIndex);
            packagingFmidItemWorkingCopy.getRelfiles().add(relfileIndex,(IDataSetDefinitionHandle) dsdef);
            labelProvider.setLabelList(packagingFmidItemWorkingCopy.getRelfiles());
            tableViewer.setInput(packagingFmidItemWorkingCopy.getRelfiles());
            tableViewer.refresh();
            tableViewer.getTable().setSelection(packagingFmidItemWorkingCopy.getRelfiles().indexOf(dsdef.getItemId().getUuidValue()));
            updateEnablement();
            setDirty(true);
          }
        }
      }
    }
    catch (TeamRepositoryException e1)
    {
    }
  }

  /**
   * Moves the selected REL file one place down. Down is enabled only when the row is not last, so
   * the insert index stays in range. For [A, B, C] with A selected: index 0, removing gives [B,
   * C], and inserting at 1 gives [B, A, C].
   */
  private void moveDownRelfile()
  {
    IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
    IDataSetDefinitionHandle relfile = (IDataSetDefinitionHandle) selection.getFirstElement();
    int index = packagingFmidItemWorkingCopy.getRelfiles().indexOf(relfile);
    packagingFmidItemWorkingCopy.getRelfiles().remove(relfile);
    packagingFmidItemWorkingCopy.getRelfiles().add(index+1,relfile);
    labelProvider.setLabelList(packagingFmidItemWorkingCopy.getRelfiles());
    tableViewer.setInput(packagingFmidItemWorkingCopy.getRelfiles());
    tableViewer.refresh();
    // The earlier selection holds the moved handle, so applying it again makes the highlight
    // follow the row to its new position.
    tableViewer.setSelection(selection);
    updateEnablement();
    setDirty(true);
  }

  /**
   * Moves the selected REL file one place up. Up is enabled only when the row is not first, so
   * index − 1 is at least 0. For [A, B, C] with C selected: index 2, removing gives [A, B], and
   * inserting at 1 gives [A, C, B].
   */
  private void moveUpRelfile()
  {
    IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
    IDataSetDefinitionHandle relfile = (IDataSetDefinitionHandle) selection.getFirstElement();
    int index = packagingFmidItemWorkingCopy.getRelfiles().indexOf(relfile);
    packagingFmidItemWorkingCopy.getRelfiles().remove(relfile);
    packagingFmidItemWorkingCopy.getRelfiles().add(index-1,relfile);
    labelProvider.setLabelList(packagingFmidItemWorkingCopy.getRelfiles());
    tableViewer.setInput(packagingFmidItemWorkingCopy.getRelfiles());
    tableViewer.refresh();
    tableViewer.setSelection(selection);
    updateEnablement();
    setDirty(true);
  }

  /**
   * Removes the selected REL file and rebuilds the table. With single selection only, the first
   * element is the whole selection.
   */
  private void removeRelfile()
  {
    IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
    IDataSetDefinitionHandle relfile = (IDataSetDefinitionHandle) selection.getFirstElement();
    // remove(Object) drops the first element equal to the handle, so if the same data set appears
    // twice, only its first occurrence goes.
    packagingFmidItemWorkingCopy.getRelfiles().remove(relfile);
    labelProvider.setLabelList(packagingFmidItemWorkingCopy.getRelfiles());
    tableViewer.setInput(packagingFmidItemWorkingCopy.getRelfiles());
    tableViewer.refresh();
    updateEnablement();
    setDirty(true);
  }
  /**
   * Sets the button states from the current selection and list. Add is always on. Edit needs
   * exactly one selected row, Remove needs any selected row, and Up and Down depend on the row's
   * position.
   */
  private void updateEnablement()
  {
    IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
    boolean haveData = !packagingFmidItemWorkingCopy.getRelfiles().isEmpty();
    addButton.setEnabled(true);
    // haveData guards Edit and Remove so they stay off when the list is empty, even if the viewer
    // still reports a selection.
    editButton.setEnabled(haveData && selection.size() == 1);
    removeButton.setEnabled(haveData && !selection.isEmpty());
    if (selection.isEmpty())
    {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
    }
    else
    {
      Object first = selection.getFirstElement();

      int size = packagingFmidItemWorkingCopy.getRelfiles().size();
      int index = packagingFmidItemWorkingCopy.getRelfiles().indexOf(first);

      // Example with three rows: row 0 has Up off and Down on; row 1 has both on; row 2 has Up on
      // and Down off. With a single row, both are off because index 0 is also size − 1.
      if (size==0 || index==0)
      {
        upButton.setEnabled(false);
      }
      else
      {
        upButton.setEnabled(true);
      }

      if (size==0 || index==size-1)
      {
        downButton.setEnabled(false);
      }
      else
      {
        downButton.setEnabled(true);
      }
    }
  }

  /**
   * Supplies this page's context help id to the base page.
   */
  @Override
  protected String getContextHelpId()
  {
    return "com.ibm.team.enterprise.smpe.ui.editor_versiondefinitionfmiditem"; //$NON-NLS-1$
  }

  /**
   * Builds a new filter for each picker. It hides data set definitions whose usage type is 2 or 3.
   * Every other element is shown, including objects that are not data set definitions.
   */
  private ViewerFilter getDatasetFilter()
  {
    return new ViewerFilter()
    {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element)
      {
        if (!(element instanceof IDataSetDefinition))
        {
          return true;
        }
        IDataSetDefinition dsd = (IDataSetDefinition) element;
        // Only these two numeric usage types are filtered out; any other usage value is shown
        // unless it is added here.
        if (dsd.getUsageType() == 2)
        {
          return false;
        }
        else if (dsd.getUsageType() == 3)
        {
          return false;
        }
        return true;
      }
    };
  }

  /**
   * Turns a data set handle into a display name. It tries two caches, then checks the UUID, then
   * asks the repository. An empty string is returned for a handle that Verification.isNonNull
   * rejects. The invalid-UUID message is returned for a malformed id. The raw UUID text is
   * returned when no definition is found or the fetch fails.
   */
  private String getDatasetName(IDataSetDefinitionHandle dataSetDefinitionHandle)
  {
    if (!Verification.isNonNull(dataSetDefinitionHandle))
    {
      return ""; //$NON-NLS-1$
    }
    String uuid = dataSetDefinitionHandle.getItemId().getUuidValue();
    ICacheItem<ISystemDefinitionHandle> datasetHandleCacheItem = ItemCacheFactory.getDatasetHandle(getTeamRepository(),
        projectArea);
    // The handle cache is tried first; a hit is cast to ISystemDefinition to read its name.
    if (datasetHandleCacheItem != null && datasetHandleCacheItem.containsUuid(uuid))
    {
      return ((ISystemDefinition) datasetHandleCacheItem.getUuid(uuid)).getName();
    }
    // Then the full dataset cache, again keyed by the UUID string.
    ICacheItem<IResourceDefinition> datasetCacheItem = ItemCacheFactory.getDataset(getTeamRepository(), projectArea);
    if (datasetCacheItem != null && datasetCacheItem.containsUuid(uuid))
    {
      return ((IResourceDefinition) datasetCacheItem.getUuid(uuid)).getName();
    }
    try
    {
      // The string must parse as a UUID before any repository call. A malformed value is shown as
      // the invalid-UUID message instead of being fetched.
      UUID.valueOf(uuid);
    }
    catch (Exception e)
    {
      return Messages.VersionDefinition_EditorFmidItemPage_Miscellaneous_InvalidUuid;
    }
    try
    {
      // The last step asks ItemCacheFactory.addDataset for the definition. A null result shows the
      // UUID itself. A TeamRepositoryException is printed and also falls through to the UUID.
      IResourceDefinition resourceDefinition = ItemCacheFactory.addDataset(
          getTeamRepository(), projectArea, uuid);
      if (resourceDefinition == null)
      {
        return uuid;
      }
      return resourceDefinition.getName();
    }
    catch (TeamRepositoryException e)
    {
      e.printStackTrace();
    }
    return uuid;
  }
  /**
   * Wraps getDatasetName as a TableTextProvider so the REL file label provider shows names. The
   * element is cast, so the table's input must contain only data set handles.
   */
  private TableTextProvider getDatasetNameProvider()
  {
    return new TableTextProvider()
    {
      @Override
      public String getText(Object element)
      {
        return getDatasetName((IDataSetDefinitionHandle) element);
      }
    };
  }
  /**
   * Exposes the item being edited so the host can read the changes this page has written into it.
   */
  public IPackagingFmidItem getWorkingCopyFmidItem()
  {
    return packagingFmidItemWorkingCopy;
  }

  /**
   * Keeps the JCLIN widgets in line with the in-source flag. When the flag is set, the JCLIN id is
   * emptied, the location and distlib are reset to the model's defaults, their errors are cleared
   * and all their widgets are disabled. When the flag is cleared, the widgets are only enabled
   * again.
   */
  private void setJclinEnablement()
  {
    if (packagingFmidItemWorkingCopy.isJclinInSource())
    {
      // The working copy is reset first and the fields are then refreshed from it, so the display
      // shows exactly the stored defaults, resolved through getDatasetName.
      packagingFmidItemWorkingCopy.setJclinId(""); //$NON-NLS-1$
      packagingFmidItemWorkingCopy.setJclinLocation(IPackagingElements.EDEFAULT_FMIDITEM_JCLIN_LOCATION);
      packagingFmidItemWorkingCopy.setJclinDistlib(IPackagingElements.EDEFAULT_FMIDITEM_JCLIN_DISTLIB);
      jclinIdItem.item.setText(packagingFmidItemWorkingCopy.getJclinId());
      jclinLocationItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getJclinLocation()));
      jclinDistlibItem.item.setText(getDatasetName(packagingFmidItemWorkingCopy.getJclinDistlib()));
      // Errors are cleared here because validate skips the JCLIN checks while the flag is set.
      // Without this, an earlier message would stay on the disabled fields.
      editor.setErrorMessage(jclinIdItem.item, null);
      editor.setErrorMessage(jclinLocationItem.item, null);
      editor.setErrorMessage(jclinDistlibItem.item, null);
      jclinIdItem.item.setEnabled(false);
      jclinLocationItem.item.setEnabled(false);
      jclinDistlibItem.item.setEnabled(false);
      jclinLocationItem.browse.setEnabled(false);
      jclinDistlibItem.browse.setEnabled(false);
      jclinLocationItem.clear.setEnabled(false);
      jclinDistlibItem.clear.setEnabled(false);
    }
    else
    {
      // Unticking does not restore earlier values: the emptied id and default locations stay until
      // the user changes them, and validate then applies the all-or-none rule to them.
      jclinIdItem.item.setEnabled(true);
      jclinLocationItem.item.setEnabled(true);
      jclinDistlibItem.item.setEnabled(true);
      jclinLocationItem.browse.setEnabled(true);
      jclinDistlibItem.browse.setEnabled(true);
      jclinLocationItem.clear.setEnabled(true);
      jclinDistlibItem.clear.setEnabled(true);
    }
  }

  /**
   * Stores the version this item belongs to. The cast throws ClassCastException for any other
   * ISystemDefinition.
   */
  @Override
  public void setWorkingCopy(ISystemDefinition item)
  {
    packagingVersionWorkingCopy = (IPackagingVersion) item;
  }

  /**
   * Stores the FMID item to edit. It must be called before createContent, which reads it to fill
   * every field.
   */
  public void setWorkingCopyFmidItem(IFmidItemDefinition fmidItemDefinition)
  {
    packagingFmidItemWorkingCopy = (IPackagingFmidItem) fmidItemDefinition;
  }

  /**
   * Checks each group of fields in a fixed order, setting or clearing errors on that group's
   * widgets. Each group touches only its own widgets, so a later check never clears an error set
   * by an earlier one. ok starts true and is changed only by taking the result of setErrorMessage
   * in error branches. Its final value drives the page error indicator and is returned.
   */
  @Override
  public boolean validate()
  {
    boolean ok = true;

    // Name
    if (!packagingFmidItemWorkingCopy.hasName())
    {
      // The name is required, must pass isAlphaNumeric, and must differ from every other FMID
      // item's name in the version. The checks run in that order, so only the first failure is
      // shown.
      ok = editor.setErrorMessage(nameItem.item, Messages.FmidItemDefinition_Validation_Required_Name);
    }
    else if (!Verification.isAlphaNumeric(packagingFmidItemWorkingCopy.getName()))
    {
      ok = editor.setErrorMessage(nameItem.item, Messages.FmidItemDefinition_Validation_Alphanum_Name);
    }
    else if (!validateName())
    {
      ok = editor.setErrorMessage(nameItem.item, Messages.FmidItemDefinition_Validation_Original_Name);
    }
    else
    {
      editor.setErrorMessage(nameItem.item, null);
    }
    // Alias
    if (packagingFmidItemWorkingCopy.hasAlias())
    {
      // An empty alias is allowed. When one is given, it must pass isAlphaNumeric and must not
      // clash with validateAlias's list of names and aliases.
      if (!Verification.isAlphaNumeric(packagingFmidItemWorkingCopy.getAlias()))
      {
        ok = editor.setErrorMessage(aliasItem.item, Messages.FmidItemDefinition_Validation_Alphanum_Alias);
      }
      else if (!validateAlias())
      {
        ok = editor.setErrorMessage(aliasItem.item, Messages.FmidItemDefinition_Validation_Original_Alias);
      }
      else
      {
        editor.setErrorMessage(aliasItem.item, null);
      }
    }
    else
    {
      editor.setErrorMessage(aliasItem.item, null);
    }
    // Fesn
    if (packagingFmidItemWorkingCopy.hasFesn())
    {
      if (!Verification.isAlphaNumeric(packagingFmidItemWorkingCopy.getFesn()))
      {
        // A Fesn, when given, must be alphanumeric and exactly 7 characters long: ABC1234 passes,
        // while ABC123 gets the length error.
        ok = editor.setErrorMessage(fesnItem.item, Messages.FmidItemDefinition_Validation_Alphanum_Fesn);
      }
      else if (packagingFmidItemWorkingCopy.getFesn().length()!=7)
      {
        ok = editor.setErrorMessage(fesnItem.item, Messages.FmidItemDefinition_Validation_LengthIs_Fesn);
      }
      else
      {
        editor.setErrorMessage(fesnItem.item, null);
      }
    }
    else
    {
      editor.setErrorMessage(fesnItem.item, null);
    }
    // McscpyrtText
    if (!packagingFmidItemWorkingCopy.hasMcscpyrt()
        && !packagingFmidItemWorkingCopy.hasMcscpyrtId()
        && !packagingVersionWorkingCopy.hasCopyright())
    {
      ok = editor.setErrorMessage(mcscpyrtTextItem.item, Messages.FmidItemDefinition_Validation_Required_McscpyrtText);
    }
    else
    {
      editor.setErrorMessage(mcscpyrtTextItem.item, null);
    }

    // McscpyrtId, McscpyrtLocation
    if (packagingFmidItemWorkingCopy.hasMcscpyrtId()
        && !Verification.isMemberName(packagingFmidItemWorkingCopy.getMcscpyrtId()))
    {
      // The MCSCPYRT id and location go together. An id must pass isMemberName. A location without
      // an id marks the id field, and, in the check below, an id without a location marks the
      // location field.
      ok = editor.setErrorMessage(mcscpyrtIdItem.item, Messages.FmidItemDefinition_Validation_MemberNm_McscpyrtId);
    }
    else if (!packagingFmidItemWorkingCopy.hasMcscpyrtId()
        && packagingFmidItemWorkingCopy.hasMcscpyrtLocation())
    {
      ok = editor.setErrorMessage(mcscpyrtIdItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_McscpyrtId);
    }
    else
    {
      editor.setErrorMessage(mcscpyrtIdItem.item, null);
    }
    if (!packagingFmidItemWorkingCopy.hasMcscpyrtLocation()
        && packagingFmidItemWorkingCopy.hasMcscpyrtId())
    {
      // With an id set and no location, only the location field gets this error; with neither set,
      // both fields are cleared.
      ok = editor.setErrorMessage(mcscpyrtLocationItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_McscpyrtLocation);
    }
    else
    {
      editor.setErrorMessage(mcscpyrtLocationItem.item, null);
    }

    // JclinId, JclinLocation
    if (!packagingFmidItemWorkingCopy.isJclinInSource())
    {
      // Unless the in-source flag is set, the JCLIN id, location and distlib must be all set or
      // all empty. For example, with an id and distlib but no location, only the location field
      // gets an error, while the id and distlib fields are cleared.
      if (packagingFmidItemWorkingCopy.hasJclinId()
          && !Verification.isMemberName(packagingFmidItemWorkingCopy.getJclinId()))
      {
        ok = editor.setErrorMessage(jclinIdItem.item, Messages.FmidItemDefinition_Validation_MemberNm_JclinId);
      }
      else if (!packagingFmidItemWorkingCopy.hasJclinId()
          && packagingFmidItemWorkingCopy.hasJclinLocation())
      {
        ok = editor.setErrorMessage(jclinIdItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_JclinId);
      }
      else if (!packagingFmidItemWorkingCopy.hasJclinId()
          && packagingFmidItemWorkingCopy.hasJclinDistlib())
      {
        ok = editor.setErrorMessage(jclinIdItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_JclinId);
      }
      else
      {
        editor.setErrorMessage(jclinIdItem.item, null);
      }
      if (!packagingFmidItemWorkingCopy.hasJclinLocation()
          && packagingFmidItemWorkingCopy.hasJclinId())
      {
        // The location is flagged when either of its two partners is set; the distlib check below
        // follows the same rule for its partners.
        ok = editor.setErrorMessage(jclinLocationItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_JclinLocation);
      }
      else if (!packagingFmidItemWorkingCopy.hasJclinLocation()
          && packagingFmidItemWorkingCopy.hasJclinDistlib())
      {
        ok = editor.setErrorMessage(jclinLocationItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_JclinLocation);
      }
      else
      {
        editor.setErrorMessage(jclinLocationItem.item, null);
      }
      if (!packagingFmidItemWorkingCopy.hasJclinDistlib()
          && packagingFmidItemWorkingCopy.hasJclinId())
      {
        ok = editor.setErrorMessage(jclinDistlibItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_JclinDistlib);
      }
      else if (!packagingFmidItemWorkingCopy.hasJclinDistlib()
          && packagingFmidItemWorkingCopy.hasJclinLocation())
      {
        ok = editor.setErrorMessage(jclinDistlibItem.item, Messages.FmidItemDefinition_Validation_OneOfSet_JclinDistlib);
      }
      else
      {
        editor.setErrorMessage(jclinDistlibItem.item, null);
      }
    }
    else
    {
      // With the in-source flag set, setJclinEnablement has already reset these values, so only
      // their errors are cleared.
      editor.setErrorMessage(jclinIdItem.item, null);
      editor.setErrorMessage(jclinLocationItem.item, null);
      editor.setErrorMessage(jclinDistlibItem.item, null);
    }
    // Base
    if (!validateBase())
    {
      // Only one FMID item in a version may be flagged as base. validateBase checks the other
      // items' flags.
      ok = editor.setErrorMessage(baseItem.item, Messages.FmidItemDefinition_Validation_AllowOne_Base);
    }
    else if (packagingFmidItemWorkingCopy.isBase()
          && packagingVersionWorkingCopy.hasBaseFunction()
          && !packagingVersionWorkingCopy.getBaseFunction().sameItemId(packagingFmidItemWorkingCopy.getFunction()))
    {
      // Even when no other item is flagged, a version whose base function is a different function
      // from this item's also rejects this item as base.
      ok = editor.setErrorMessage(baseItem.item, Messages.FmidItemDefinition_Validation_AllowOne_Base);
    }
    else
    {
      editor.setErrorMessage(baseItem.item, null);
    }

    // OS Platform
    if (!packagingFmidItemWorkingCopy.hasOsPlatform())
    {
      // The platform combo always shows a selection, but the stored platform can still be missing;
      // that case gets the required error.
      ok = editor.setErrorMessage(platformItem.item, Messages.FmidItemDefinition_Validation_Required_Platform);
    }
    else
    {
      editor.setErrorMessage(platformItem.item, null);
    }
    // Initial Revision
    if (initialRevision.item != null)
    {
      // The text field is checked, not the stored value. It must be non-blank and numeric. Only
      // then is it parsed into the working copy, so entering 2.5 stores BigDecimal 2.5 when
      // validate runs.
      if (!Verification.isNonBlank(initialRevision.item.getText().trim()))
      {
        ok = editor.setErrorMessage(initialRevision.item, Messages.FmidItemDefinition_Validation_Required_InitialRevision);
      }
      else if (!Numerics.isNumeric(initialRevision.item.getText().trim()))
      {
        ok = editor.setErrorMessage(initialRevision.item, Messages.FmidItemDefinition_Validation_NotValid_InitialRevision);
      }
      else
      {
        packagingFmidItemWorkingCopy.setInitialRevision(new BigDecimal(initialRevision.item.getText().trim()));
        editor.setErrorMessage(initialRevision.item, null);
      }
    }
    else if (!packagingFmidItemWorkingCopy.hasInitialRevision())
    {
      // Before createContent builds the text widget, the stored revision is checked instead.
      ok = editor.setErrorMessage(initialRevision.item, Messages.FmidItemDefinition_Validation_Required_InitialRevision);
    }
    else
    {
      editor.setErrorMessage(initialRevision.item, null);
    }
    // RfDsnPfx
    if (!packagingFmidItemWorkingCopy.hasRfdsnpfx())
    {
      // The data set prefix is required and must pass isDatasetName after being stored trimmed and
      // upper-cased by its listener.
      ok = editor.setErrorMessage(rfdsnpfxItem.item, Messages.FmidItemDefinition_Validation_Required_RfDsnPfx);
    }
    else if (!Verification.isDatasetName(packagingFmidItemWorkingCopy.getRfdsnpfx()))
    {
      ok = editor.setErrorMessage(rfdsnpfxItem.item, Messages.FmidItemDefinition_Validation_NotValid_RfDsnPfx);
    }
    else
    {
      editor.setErrorMessage(rfdsnpfxItem.item, null);
    }
    // REL Files
    if (!packagingFmidItemWorkingCopy.hasRelfiles())
    {
      // At least one REL file is required; the error is shown against the table as a whole.
      ok = editor.setErrorMessage(table, Messages.FmidItemDefinition_Validation_Required_Relfiles);
    }
    else
    {
      editor.setErrorMessage(table, null);
    }

    if (ok)
    {
      // The page error indicator follows the final ok, so one failing group marks the page even if
      // later groups pass.
      setPageErrorIndicator(false);
    }
    else
    {
      setPageErrorIndicator(true);
    }
    return ok;
  }

  /**
   * Returns false when this item's alias matches the name of any FMID item in the version, or the
   * alias of any other item.
   */
  private boolean validateAlias()
  {
    List<String> duplicates = new ArrayList<String>();

    for (IPackagingFmidItem fmid : packagingVersionWorkingCopy.getFmidItems())
    {
      // The name is added before the self-check, so an alias equal to this item's own name is also
      // rejected, while aliases come only from the other items. Example: with another item named
      // F1 with alias X, and this item named F2, the alias F2 or X is rejected and Y is accepted.
      duplicates.add(fmid.getName());
      if (fmid.sameItemId(packagingFmidItemWorkingCopy))
      {
        continue;
      }
      if (!fmid.hasAlias())
      {
        continue;
      }
      else
      {
        duplicates.add(fmid.getAlias());
      }
    }
    // contains uses String.equals, so the match is exact and case-sensitive; the listeners
    // upper-case input, so in practice the stored values compare in upper case.
    if (duplicates.contains(packagingFmidItemWorkingCopy.getAlias()))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Returns true when this item is not flagged as base. Otherwise it returns false if any other
   * item in the version is also flagged as base.
   */
  private boolean validateBase()
  {
    if (!packagingFmidItemWorkingCopy.isBase())
    {
      return true;
    }
    for (IFmidItemDefinition fmid : packagingVersionWorkingCopy.getFmidItems())
    {
      // Items are matched by item id rather than by equals, so this item's own entry in the
      // version's list, if present, is skipped.
      if (!fmid.sameItemId(packagingFmidItemWorkingCopy))
      {
        if (fmid.isBase())
        {
          return false;
        }
      }
    }
    return true;
  }
  /**
   * Returns false when any other FMID item in the version has exactly the same name.
   */
  private boolean validateName()
  {
    List<String> duplicates = new ArrayList<String>();

    for (IFmidItemDefinition fmid : packagingVersionWorkingCopy.getFmidItems())
    {
      if (fmid.sameItemId(packagingFmidItemWorkingCopy))
      {
        continue;
      }
      // Only the other items' names are collected; this item is skipped by item id, so keeping its
      // own name is always allowed.
      duplicates.add(fmid.getName());
    }
    if (duplicates.contains(packagingFmidItemWorkingCopy.getName()))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

}
