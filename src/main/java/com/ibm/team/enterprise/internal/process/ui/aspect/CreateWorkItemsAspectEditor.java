/*
 * Edits a list of work item templates for a process aspect. Each template has a type, a category
 * path, a summary, and a description flagged as plain text or HTML. init loads the available work
 * item types from the site's configuration data. restoreState turns memento children into
 * WorkItemTemplate objects, and createControl builds one WorkItemTemplateForm per template. Edits
 * in a form write straight back to its template and mark the editor dirty, and saveState writes
 * every template out as a child memento.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
import com.ibm.team.enterprise.process.ui.ProcessUIActivator;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses inherit the whole editing workflow; init must run before restoreState, because
 * template reading resolves type ids against fWorkItemTypes, which init fills.
 */
public abstract class CreateWorkItemsAspectEditor extends OperationDetailsAspectEditor {

  // the XML tags used by the aspect
  final static String TAG_WORKITEMS = "workitems"; //$NON-NLS-1$

  final static String TAG_WORKITEM = "workitem"; //$NON-NLS-1$

  final static String TAG_STAGES = "stages"; //$NON-NLS-1$

  final static String TAG_STAGE = "stage"; //$NON-NLS-1$

  final static String ATTR_TYPE = "type"; //$NON-NLS-1$

  final static String ATTR_CATEGORY_PATH = "categoryPath"; //$NON-NLS-1$

  final static String ATTR_SUMMARY = "summary"; //$NON-NLS-1$

  final static String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$

  final static String ATTR_STAGE_DESCRIPTION = "description"; //$NON-NLS-1$

  final static String ATTR_HTML_DESCRIPTION = "htmlDescription"; //$NON-NLS-1$

  static final String VARS_TOOLTIP = Messages.SetupProjectAspectEditor_insertVar;

  /**
   * Each variable entry pairs a localized message with the literal token it stands for, such as
   * the project area name placeholder.
   */
  static final String[] VAR_PROJECT_AREA_NAME = { Messages.SetupProjectAspectEditor_projectAreaName, "${project-area-name}" }; //$NON-NLS-1$

  static final String[] VAR_TEAM_AREA_NAME = { Messages.SetupProjectAspectEditor_teamAreaName, "${team-area-name}" }; //$NON-NLS-1$

  static final String[] VAR_PATH_SEPARATOR = { Messages.CreateWorkItemsAspectEditor_pathSeparator, "/" }; //$NON-NLS-1$

  /**
   * Offered on the category path field only, so a path can be assembled from area names joined
   * with the separator entry.
   */
  static final String[][] CATEGORY_PATH_VARS = { VAR_PROJECT_AREA_NAME, VAR_TEAM_AREA_NAME, VAR_PATH_SEPARATOR };

  /**
   * Key passed to getConfigurationData to find the element whose "type" children list the
   * selectable work item types.
   */
  static final String WORK_ITEM_TYPES_DATA_ID = "com.ibm.team.workitem.configuration.workItemTypes"; //$NON-NLS-1$

  static final String TAG_WORKITEM_TYPE = "type"; //$NON-NLS-1$

  static final String ATTR_WORKITEM_TYPE_ID = "id"; //$NON-NLS-1$

  static final String ATTR_WORKITEM_TYPE_NAME = "name"; //$NON-NLS-1$

  /**
   * Resolved through fResourceManager when a form is built, so the image's lifetime follows the
   * editor's top composite.
   */
  static final ImageDescriptor DELETE_IMAGE_DESCRIPTOR = ProcessUIActivator.getImageDescriptor("icons/copied/elcl16/rem_co.gif"); //$NON-NLS-1$


  /**
   * A selectable type; typeId is always set, while typeName may stay null when the configuration
   * gives no name.
   */
  static class WorkItemType {
    String typeId;

    String typeName;

    /**
     * Falls back to the id so the combo shows something readable for unnamed types, e.g. id "task"
     * with no name displays as "task".
     */
    public String toString() {
      if (typeName != null) return typeName;
      return typeId;
    }
  }
  
  /**
   * Inner rather than static because readFrom needs the enclosing editor's fWorkItemTypes to turn
   * a stored id back into a shared WorkItemType.
   */
  class WorkItemTemplate {
    WorkItemType type;

    String categoryPath;

    String summary;

    String description;

    boolean isHTML;

    /**
     * Reuses the configured WorkItemType with the same id so the combo can match it; a missing
     * type attribute becomes the empty id.
     */
    public void readFrom(IMemento memento) {
      String typeId = getAttrib(memento, ATTR_TYPE, ""); //$NON-NLS-1$
      for (Iterator iterator = fWorkItemTypes.iterator(); iterator.hasNext();) {
        WorkItemType type = (WorkItemType) iterator.next();
        if (typeId.equals(type.typeId)) {
          this.type = type;
          break;
        }
      }
      // An id not in the configured list is kept rather than dropped, e.g. "defect" with no match
      // becomes a new type whose id and name are both "defect", so it still round-trips on save.
      if (this.type == null) {
        WorkItemType type = new WorkItemType();
        type.typeId = typeId;
        type.typeName = typeId;
        this.type = type;
      }
      // Category path and summary default to empty strings, so later length checks and text
      // widgets never see null.
      categoryPath = getAttrib(memento, ATTR_CATEGORY_PATH, ""); //$NON-NLS-1$
      summary = getAttrib(memento, ATTR_SUMMARY, ""); //$NON-NLS-1$
      description = memento.getString(ATTR_DESCRIPTION);
      if (description != null) {
        isHTML = false;
      } else {
        description = memento.getString(ATTR_DESCRIPTION);
        if (description != null) {
          isHTML = true;
        } else {
          description = ""; //$NON-NLS-1$
          isHTML = false;
        }
      }
    }

    /**
     * Appends a new child under parentMemento, so calling it once per template yields one workitem
     * element each, in list order.
     */
    public void createMemento(IMemento parentMemento) {
      IMemento memento = parentMemento.createChild(TAG_WORKITEM);
      // Type and category path are written only when non-empty, so a blank field leaves the
      // attribute out instead of storing "".
      if (type != null && type.typeId.length() > 0) {
          memento.putString(ATTR_TYPE, type.typeId);
      }
      if (categoryPath != null && categoryPath.length() > 0) {
          memento.putString(ATTR_CATEGORY_PATH, categoryPath);
      }
      memento.putString(ATTR_SUMMARY, summary);
      // The description is normalized to "\n" line endings before being stored; description must
      // not be null here, as convertLineSeparators calls replaceAll on it.
      memento.putString(isHTML ? ATTR_DESCRIPTION : ATTR_DESCRIPTION,
              convertLineSeparators(description));
    }
    
  }

  /**
   * One editable block of widgets bound to a single template; its constructor reads the template
   * into the widgets and its listeners copy edits back.
   */
  class WorkItemTemplateForm {

    private final WorkItemTemplate fTemplate;

    private final Composite fComposite;

    private final Text fCategoryPathText;

    private final Label fSummaryLabel;

    private final Text fSummaryText;

    private final Text fDescriptionText;

    /**
     * index is the template's zero-based position; it decides whether a separator is drawn and
     * what number the summary label shows.
     */
    WorkItemTemplateForm(final WorkItemTemplate template, Composite parent, FormToolkit toolkit,
        int index) {
      fTemplate = template;
      fComposite = toolkit.createComposite(parent);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(fComposite);
      GridLayoutFactory.fillDefaults().applyTo(fComposite);
      // Only blocks after the first get a separator line, so the list starts without a leading
      // rule.
      if (index != 0) {
        Label separator= toolkit.createLabel(fComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
      }
      Composite summaryComposite = toolkit.createComposite(fComposite);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(summaryComposite);
      // Three columns: number label, summary text, and the delete toolbar.
      GridLayoutFactory.fillDefaults().numColumns(3).applyTo(summaryComposite);
      fSummaryLabel = toolkit.createLabel(summaryComposite, ""); //$NON-NLS-1$
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fSummaryLabel);
      fSummaryText = toolkit.createText(summaryComposite, template.summary, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);
      fSummaryText.setMessage(Messages.CreateWorkItemsAspectEditor_summary_message);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, SWT.DEFAULT).applyTo(fSummaryText);
      ToolBar toolbar = new ToolBar(summaryComposite, SWT.NONE);
      toolkit.adapt(toolbar, false, false);
      ToolItem deleteItem = new ToolItem(toolbar, SWT.NONE);
      deleteItem.setImage(JazzResources.getImageWithDefault(fResourceManager, DELETE_IMAGE_DESCRIPTOR));
      deleteItem.setToolTipText(Messages.AcceptTeamInvitationAspectEditor_0);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);
      deleteItem.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // Deletion is delegated to the editor because it owns both lists and must keep them
          // aligned.
          doDeleteTemplate(template, WorkItemTemplateForm.this);
        }
      });

      Composite typeComposite = toolkit.createComposite(fComposite);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(typeComposite);
      // Five columns: type label, type combo, category path label, category path text, and the
      // variables button.
      GridLayoutFactory.fillDefaults().numColumns(5).applyTo(typeComposite);
      Label typeLabel = toolkit.createLabel(typeComposite, Messages.CreateWorkItemsAspectEditor_0);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(typeLabel);
      final ComboViewer typeViewer= new ComboViewer(typeComposite, SWT.BORDER);
      toolkit.adapt(typeViewer.getControl(), true, false);

      typeViewer.setContentProvider(new ArrayContentProvider());
      typeViewer.setLabelProvider(new LabelProvider());
      typeViewer.setInput(fWorkItemTypes);
      
      // Sets the combo text directly from toString, which also shows an unconfigured type read
      // from the memento.
      if (fTemplate.type != null) {
        typeViewer.getCombo().setText(fTemplate.type.toString());
      }

      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(75, SWT.DEFAULT).applyTo(typeViewer.getControl());

      Label categoryPathLabel = toolkit.createLabel(typeComposite, Messages.CreateWorkItemsAspectEditor_1);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(categoryPathLabel);
      fCategoryPathText = toolkit.createText(typeComposite, template.categoryPath, SWT.SINGLE | SWT.BORDER);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, SWT.DEFAULT).applyTo(fCategoryPathText);
      createVarsButton(typeComposite, fCategoryPathText, toolkit, CATEGORY_PATH_VARS);

      Composite descriptionComposite = toolkit.createComposite(fComposite);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
      // Three columns hold the description label and two radio buttons; the description text below
      // spans all three.
      GridLayoutFactory.fillDefaults().numColumns(3).applyTo(descriptionComposite);
      Label descriptionLabel = toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
      GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);
      // The first radio button stands for plain text (isHTML false), the second for HTML (isHTML
      // true).
      createRadioButton(descriptionComposite, toolkit, Messages.AcceptTeamInvitationAspectEditor_2, false);
      createRadioButton(descriptionComposite, toolkit, Messages.AcceptTeamInvitationAspectEditor_3, true);
      fDescriptionText = toolkit.createText(descriptionComposite, template.description, SWT.MULTI
          | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
      // Sizes the box to about eight lines, e.g. a 15-pixel line height gives 120, and computeTrim
      // then adds border and scroll bar space.
      int h = fDescriptionText.getLineHeight() * 8;
      h = fDescriptionText.computeTrim(0, 0, 100, h).height;
      GridDataFactory.fillDefaults().grab(true, false).span(3, 1).hint(150, h)
          .applyTo(fDescriptionText);

      {
        // One listener serves all four fields and tells them apart by event widget, writing only
        // the changed field back to the template before marking dirty.
        ModifyListener modifyListener = new ModifyListener() {
          public void modifyText(ModifyEvent e) {
            if (e.widget == fSummaryText) {
              fTemplate.summary = fSummaryText.getText();
              setDirty();
            } else if (e.widget == typeViewer.getCombo()) {
              // The combo's type comes from the viewer's selection, taking its first element as
              // the template's type.
              IStructuredSelection selection= (IStructuredSelection) typeViewer.getSelection();
              fTemplate.type = (WorkItemType) selection.getFirstElement();
              setDirty();
            } else if (e.widget == fCategoryPathText) {
              fTemplate.categoryPath = fCategoryPathText.getText();
              setDirty();
            } else if (e.widget == fDescriptionText) {
              fTemplate.description = fDescriptionText.getText();
              setDirty();
            }
          }
        };
        typeViewer.getCombo().addModifyListener(modifyListener);
        fCategoryPathText.addModifyListener(modifyListener);
        fSummaryText.addModifyListener(modifyListener);
        fDescriptionText.addModifyListener(modifyListener);
      }

      // Called last because the summary label is created empty and only gets its number here.
      setIndex(index);
    }

    /**
     * Builds a radio button for one description format, checked when the template's current format
     * matches.
     */
    private void createRadioButton(Composite parent, FormToolkit toolkit, String text,
        final boolean isHTML) {
      Button button = toolkit.createButton(parent, text, SWT.RADIO);
      button.setSelection(fTemplate.isHTML == isHTML);
      button.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // SWT sends selection events to the button being unchecked too, so only the newly
          // checked one updates the template.
          if (((Button) e.widget).getSelection()) {
            fTemplate.isHTML = isHTML;
            setDirty();
          }
        }
      });
    }

    /**
     * Shows a 1-based number, so index 0 is labelled with "1"; called again after deletions to
     * renumber.
     */
    void setIndex(int index) {
      fSummaryLabel.setText(NLS.bind(Messages.AcceptTeamInvitationAspectEditor_4,
          Integer.toString(index + 1)));
    }

    /**
     * Disposing the top composite disposes every child widget of the form with it.
     */
    void dispose() {
      fComposite.dispose();
    }

    /**
     * Focus ends on the summary with all its text selected, so typing replaces the default summary
     * of a new template.
     */
    public void activate() {
      fDescriptionText.setFocus();
      fSummaryText.setFocus();
      fSummaryText.selectAll();
    }

  }

  /**
   * The model list; replaced wholesale by restoreState and edited in place by the add and delete
   * actions.
   */
  private List fTemplates= new ArrayList();
  /**
   * Forms in the same order as fTemplates, so a form's position equals its template's index.
   */
  private final List fTemplateForms= new ArrayList();
  private Label fCountLabel;
  protected FormToolkit fToolkit;
  protected LocalResourceManager fResourceManager;
  private Composite fContentArea;
  private List fWorkItemTypes;
  

  /**
   * Replaces the platform line separator with "\n", e.g. on Windows "a\r\nb" becomes "a\nb"; the
   * separator is used as a regex, and str must be non-null.
   */
  static String convertLineSeparators(String str) {
    String value = System.getProperty("line.separator"); //$NON-NLS-1$
    if (value != null) {
      return str.replaceAll(value, "\n"); //$NON-NLS-1$
    }
    return str;
  }

  /**
   * Returns defaultValue when the memento is null or lacks the attribute, so callers passing ""
   * always get a non-null string.
   */
  static String getAttrib(IMemento memento, String attr, String defaultValue) {
    String val = null;
    if (memento != null) {
      val= memento.getString(attr);
    }
    return val != null ? val : defaultValue;
  }

  /**
   * Keeps only "type" children that have an id; the name is optional. Returns an empty list when
   * the site has no such configuration data.
   */
  private List getWorkItemTypes() {
    List types= new ArrayList();
    ModelElement typesElement = getSite().getConfigurationData(WORK_ITEM_TYPES_DATA_ID);
    if (typesElement != null) {
      List children = typesElement.getChildElements();
      for (Iterator i = children.iterator(); i.hasNext();) {
        final ModelElement element = (ModelElement) i.next();
        if (TAG_WORKITEM_TYPE.equals(element.getName())) {
          String id = element.getAttribute(ATTR_WORKITEM_TYPE_ID);
          if (id != null) {
            WorkItemType type = new WorkItemType();
            type.typeId = id;
            String name = element.getAttribute(ATTR_WORKITEM_TYPE_NAME);
            if (name != null) {
              type.typeName = name;
            }
            types.add(type);
          }
        }
      }
      return types;
    }
    return types;
  }

  public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
    super.init(site, inputAspect);
    fWorkItemTypes = getWorkItemTypes();
  }

  /**
   * Builds a fresh list and assigns it only at the end, so the previous templates are replaced
   * rather than merged.
   */
  public void restoreState(IMemento memento) {
    List templates= new ArrayList();
    IMemento workitemsMemento= memento.getChild(TAG_STAGES);
    if (workitemsMemento != null) {
      IMemento[] children= workitemsMemento.getChildren(TAG_WORKITEM);
      for (int i = 0; i < children.length; i++) {
        WorkItemTemplate template= new WorkItemTemplate();
        template.readFrom(children[i]);
        templates.add(template);
      }
    }
    fTemplates= templates;
  }

  /**
   * Reuses an existing stages child if present, otherwise creates one, then appends one child per
   * template; always reports success.
   */
  public boolean saveState(IMemento memento) {
    IMemento workitemsMemento= memento.getChild(TAG_STAGES);
    if (workitemsMemento == null) {
      workitemsMemento= memento.createChild(TAG_STAGES);
    }
    for (Iterator i = fTemplates.iterator(); i.hasNext();) {
      WorkItemTemplate template = (WorkItemTemplate) i.next();
      template.createMemento(workitemsMemento);
    }
    return true;
  }

  /**
   * The top composite's grid layout stacks the header above the content area.
   */
  public void createControl(Composite parent, FormToolkit toolkit) {
    fToolkit= toolkit;
    parent.setLayout(new FillLayout());
    Composite composite= toolkit.createComposite(parent);
    GridLayoutFactory.fillDefaults().applyTo(composite);
    // Tying the resource manager to the composite releases its images when that composite is
    // disposed.
    fResourceManager= new LocalResourceManager(JFaceResources.getResources(), composite);
    createContents(composite, toolkit);

    // Must follow createContents, because updateUI needs fCountLabel and fContentArea to exist.
    updateUI();
  }

  protected void createContents(Composite parent, FormToolkit toolkit) {
    createTemplatesHeader(parent, toolkit);
    createContentArea(parent, toolkit);
  }

  protected void createTemplatesHeader(Composite parent, FormToolkit toolkit) {
    Composite composite = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
    // Starts empty and is filled by updateCount with the number of templates.
    fCountLabel= toolkit.createLabel(composite, ""); //$NON-NLS-1$
    fCountLabel.setFont(getBoldFont());
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fCountLabel);
    Button newButton= toolkit.createButton(composite, Messages.AcceptTeamInvitationAspectEditor_5, SWT.PUSH);
    newButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        doNewTemplate();
      }
    });
  }

  protected Composite createContentArea(Composite parent, FormToolkit toolkit) {
    fContentArea= toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(fContentArea);
    // Ten pixels of vertical spacing separate the stacked template forms.
    GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(fContentArea);
    return fContentArea;
  }

  protected static Font getBoldFont() {
    return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
  }
  
  /**
   * Rebuilds every form from fTemplates; disposing first avoids duplicate widgets when called more
   * than once.
   */
  protected void updateUI() {
    disposeForms();
    createForms();
    updateCount();
  }

  private void updateCount() {
    fCountLabel.setText(NLS.bind(Messages.AcceptTeamInvitationAspectEditor_6, Integer.toString(fTemplates.size())));
  }

  /**
   * Numbers forms from 0 in list order, matching the index each template has in fTemplates.
   */
  private void createForms() {
    int index= 0;
    for (Iterator i = fTemplates.iterator(); i.hasNext();) {
      WorkItemTemplate template = (WorkItemTemplate) i.next();
      fTemplateForms.add(new WorkItemTemplateForm(template, getContentArea(), fToolkit, index++));
    }
  }

  private void disposeForms() {
    for (Iterator i = fTemplateForms.iterator(); i.hasNext();) {
      WorkItemTemplateForm form = (WorkItemTemplateForm) i.next();
      form.dispose();
    }
    fTemplateForms.clear();
  }

  /**
   * The form is created with fTemplates.size() before the template is added, which is exactly the
   * index the template then takes, e.g. with two templates the new one is index 2 and labelled
   * "3".
   */
  private void doNewTemplate() {
    WorkItemTemplate template = new WorkItemTemplate();
    template.summary = Messages.AcceptTeamInvitationAspectEditor_7;
    template.description = Messages.AcceptTeamInvitationAspectEditor_8;
    template.isHTML = false;
    WorkItemTemplateForm form = new WorkItemTemplateForm(template, getContentArea(), fToolkit, fTemplates.size());
    fTemplates.add(template);
    fTemplateForms.add(form);
    updateCount();
    setDirty();
    // Lays out the content area and reflows the site so the new form gets space and is visible
    // before focus moves to it.
    getContentArea().layout();
    getSite().reflow();
    form.activate();
  }

  protected Composite getContentArea() {
    return fContentArea;
  }

  /**
   * Nothing changes unless the user confirms; the question names the template by its summary.
   */
  private void doDeleteTemplate(WorkItemTemplate template, WorkItemTemplateForm form) {
    if (MessageDialog.openQuestion(getShell(), Messages.AcceptTeamInvitationAspectEditor_9, NLS.bind(Messages.AcceptTeamInvitationAspectEditor_10, template.summary))) {
      form.dispose();
      fTemplates.remove(template);
      fTemplateForms.remove(form);
      updateCount();
      // Renumbers the remaining forms so the labels stay consecutive after a removal from the
      // middle.
      updateIndices();
      setDirty();
      getSite().reflow();
    }
  }

  protected Shell getShell() {
    return getContentArea().getShell();
  }

  private void updateIndices() {
    int index= 0;
    for (Iterator i = fTemplateForms.iterator(); i.hasNext();) {
      WorkItemTemplateForm form = (WorkItemTemplateForm) i.next();
      form.setIndex(index++);
    }
  }

  public void dispose() {
    // do nothing
  }
  
  /**
   * Creates a VarsButton for the given variable table, adapts it to the toolkit, pins it to the
   * top-left of its grid cell and binds it to the text field.
   */
  protected VarsButton createVarsButton(Composite composite, Text text, FormToolkit toolkit, String[][] vars) {
    VarsButton varsButton = new VarsButton(composite, VARS_TOOLTIP, vars);
    toolkit.adapt(varsButton.getButton(), true, false);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(varsButton.getButton());
    varsButton.setText(text);
    return varsButton;
  }
}
