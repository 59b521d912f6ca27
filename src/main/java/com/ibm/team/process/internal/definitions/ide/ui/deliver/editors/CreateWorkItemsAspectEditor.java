/*
 * Edits a list of work item templates, each with a type, category path, summary and a plain or
 * HTML description, stored as workitem children of one workitems memento element. init reads the
 * configured work item types from the site, and restoreState turns each workitem memento into a
 * WorkItemTemplate; readFrom looks types up in fWorkItemTypes, so init must run before
 * restoreState. createControl then builds a header holding a count and a New button, plus one
 * WorkItemTemplateForm per template. Each form writes widget edits straight back into its template
 * and marks the editor dirty, and saveState writes the templates out again. fTemplates and
 * fTemplateForms are kept in the same order, so a form's position gives its displayed number.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;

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

public class CreateWorkItemsAspectEditor extends OperationDetailsAspectEditor {

    /**
     * Memento element names: one workitems element holds one workitem child per template.
     */
    static final String TAG_WORKITEMS = "workitems"; //$NON-NLS-1$
    static final String TAG_WORKITEM = "workitem"; //$NON-NLS-1$
    
    /**
     * Attribute names on a workitem element; which of the two description attributes is present
     * records whether the description is plain or HTML.
     */
    static final String ATTR_TYPE = "type"; //$NON-NLS-1$
    static final String ATTR_CATEGORY_PATH = "categoryPath"; //$NON-NLS-1$
    static final String ATTR_SUMMARY = "summary"; //$NON-NLS-1$
    static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
    static final String ATTR_HTML_DESCRIPTION = "htmlDescription"; //$NON-NLS-1$
	
	static final String VARS_TOOLTIP = Messages.SetupProjectAspectEditor_insertVar;
	/**
	 * Each pair holds a display message and the literal token text; CATEGORY_PATH_VARS is handed
	 * to the vars button beside every category path field.
	 */
	static final String[] VAR_PROJECT_AREA_NAME = new String[] { Messages.SetupProjectAspectEditor_projectAreaName, "${project-area-name}" }; //$NON-NLS-1$
	static final String[] VAR_TEAM_AREA_NAME = new String[] { Messages.SetupProjectAspectEditor_teamAreaName, "${team-area-name}" }; //$NON-NLS-1$
	static final String[] VAR_PATH_SEPARATOR = new String[] { Messages.CreateWorkItemsAspectEditor_pathSeparator, "/" }; //$NON-NLS-1$
	static final String[][] CATEGORY_PATH_VARS = new String[][] { VAR_PROJECT_AREA_NAME, VAR_TEAM_AREA_NAME, VAR_PATH_SEPARATOR };

    /**
     * ID under which getWorkItemTypes asks the site for configuration data; the three constants
     * below name the child elements and attributes read from it.
     */
    static final String WORK_ITEM_TYPES_DATA_ID = "com.ibm.team.workitem.configuration.workItemTypes"; //$NON-NLS-1$
    static final String TAG_WORKITEM_TYPE = "type"; //$NON-NLS-1$
    static final String ATTR_WORKITEM_TYPE_ID = "id"; //$NON-NLS-1$
    static final String ATTR_WORKITEM_TYPE_NAME = "name"; //$NON-NLS-1$
	
    /**
     * Resolved through getImageWithDefault for each form's delete tool item.
     */
    static final ImageDescriptor DELETE_IMAGE_DESCRIPTOR = DefinitionsIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/rem_co.gif"); //$NON-NLS-1$
	
    /**
     * Replaces each platform line separator with \n before a description is stored, so text typed
     * where the separator is \r\n is saved with \n only. The separator is used as a replaceAll
     * regular expression, and when the property is unset the text is returned unchanged.
     */
    static String convertLineSeparators(String text) {
        String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
        if (lineSep != null) {
            return text.replaceAll(lineSep, "\n"); //$NON-NLS-1$
        }
        return text;
    }
    
    /**
     * Returns the attribute's value, or defaultValue when the memento is null or lacks the
     * attribute; a workitem with no categoryPath, for example, yields the empty default passed by
     * readFrom.
     */
    static String getAttrib(IMemento memento, String attr, String defaultValue)
    {
        String val = null;
        if (memento != null) {
            val = memento.getString(attr);
        }
        return (val != null) ? val : defaultValue;
    }
    
    /**
     * One selectable type; toString supplies the type combo's text through the plain LabelProvider
     * and falls back to the id when no name was configured.
     */
    static class WorkItemType {
        String typeId;
        String typeName;
        @Override
        public String toString() {
            return (typeName != null) ? typeName : typeId;
        }
    }
    
    /**
     * Mutable model of one work item, edited in place by its form and written out by
     * createMemento. It is an inner class so readFrom can reach the editor's fWorkItemTypes.
     */
    class WorkItemTemplate {
        WorkItemType type;
        String       categoryPath;
        String       summary;
        String       description;
        boolean      isHTML;

        public void readFrom(IMemento memento) {
            // A missing type attribute reads as an empty id. An id that matches no configured type
            // gets a synthetic type named after the id, so it still shows in the combo and is
            // written back unchanged.
            String typeId = getAttrib(memento, ATTR_TYPE, ""); //$NON-NLS-1$
            for (Iterator iterator = fWorkItemTypes.iterator(); iterator.hasNext();) {
                WorkItemType type = (WorkItemType) iterator.next();
                if (typeId.equals(type.typeId)) {
                    this.type = type;
                    break;
                }
            }
            if (this.type == null) {
                WorkItemType type = new WorkItemType();
                type.typeId = typeId;
                type.typeName = typeId;
                this.type = type;
            }
            this.categoryPath = getAttrib(memento, ATTR_CATEGORY_PATH, ""); //$NON-NLS-1$
            this.summary = getAttrib(memento, ATTR_SUMMARY, ""); //$NON-NLS-1$
            // A plain description takes precedence: if both attributes exist, htmlDescription is
            // ignored; if neither exists, the description is empty and treated as plain.
            this.description = memento.getString(ATTR_DESCRIPTION);
            if (this.description != null) {
                this.isHTML = false;
            } else {
                this.description = memento.getString(ATTR_HTML_DESCRIPTION);
                if (this.description != null) {
                    this.isHTML = true;
                } else {
                    this.description = ""; //$NON-NLS-1$
                    isHTML = false;
                }
            }
        }

        /**
         * Type and categoryPath are left out when empty, which readFrom reads back as empty
         * strings, while summary and description are always written. The description must be
         * non-null here; readFrom and doNewTemplate both set it. It goes under htmlDescription or
         * description according to isHTML.
         */
        public void createMemento(IMemento parentMemento) {
            IMemento memento = parentMemento.createChild(TAG_WORKITEM);
            if (this.type != null && this.type.typeId.length() > 0) {
                memento.putString(ATTR_TYPE, this.type.typeId);
            }
            if (this.categoryPath != null && this.categoryPath.length() > 0) {
                memento.putString(ATTR_CATEGORY_PATH, this.categoryPath);
            }
            memento.putString(ATTR_SUMMARY, this.summary);
            memento.putString(isHTML ? ATTR_HTML_DESCRIPTION : ATTR_DESCRIPTION, convertLineSeparators(this.description));
        }
    }
    
    /**
     * Widgets for one template: a summary row with a delete button, a type and category path row,
     * and a description with plain and HTML radio buttons. Every widget sits under fComposite, so
     * dispose removes the whole form at once.
     */
    class WorkItemTemplateForm
    {
        private WorkItemTemplate          fTemplate;
        private Composite                 fComposite;
        private Text                      fCategoryPathText;
        private Label                     fSummaryLabel;
        private Text                      fSummaryText;
        private Text                      fDescriptionText;

        /**
         * index is the form's zero-based position in fTemplateForms; it drives the separator and
         * the summary label's number.
         */
        WorkItemTemplateForm(final WorkItemTemplate template, Composite parent, FormToolkit toolkit, int index) {
            this.fTemplate = template;
            this.fComposite = toolkit.createComposite(parent);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(this.fComposite);
            GridLayoutFactory.fillDefaults().applyTo(this.fComposite);

            // A separator appears only above forms built at a non-zero index, so the first form
            // has none.
            if (index != 0) {
                Label separator = toolkit.createLabel(this.fComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
                GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
            }

            // Summary -----------------------------

            Composite summaryComposite = toolkit.createComposite(this.fComposite);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(summaryComposite);
            GridLayoutFactory.fillDefaults().numColumns(3).applyTo(summaryComposite);

            // Left empty here; setIndex fills it at the end of the constructor and again whenever
            // the forms are renumbered.
            this.fSummaryLabel = toolkit.createLabel(summaryComposite, ""); //$NON-NLS-1$
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(this.fSummaryLabel);

            this.fSummaryText = toolkit.createText(summaryComposite, template.summary, SWT.BORDER | SWT.SEARCH | SWT.SINGLE);
            this.fSummaryText.setMessage(Messages.CreateWorkItemsAspectEditor_summary_message);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, SWT.DEFAULT).applyTo(this.fSummaryText);

            ToolBar toolbar = new ToolBar(summaryComposite, SWT.NONE);
            toolkit.adapt(toolbar, false, false);
            ToolItem deleteItem = new ToolItem(toolbar, SWT.NONE);
            // The image comes through the editor's fResourceManager, which createControl creates
            // before any form is built.
            deleteItem.setImage(JazzResources.getImageWithDefault(fResourceManager, DELETE_IMAGE_DESCRIPTOR));
            deleteItem.setToolTipText(Messages.AcceptTeamInvitationAspectEditor_0);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);
            deleteItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    doDeleteTemplate(template, WorkItemTemplateForm.this);
                }
            });

            // Type, Category Path ---------------------

            Composite typeComposite = toolkit.createComposite(this.fComposite);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(typeComposite);
            GridLayoutFactory.fillDefaults().numColumns(5).applyTo(typeComposite);

            Label typeLabel = toolkit.createLabel(typeComposite, Messages.CreateWorkItemsAspectEditor_0);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(typeLabel);
            final ComboViewer typeViewer = new ComboViewer(typeComposite, SWT.BORDER);
            toolkit.adapt(typeViewer.getControl(), true, false);
            typeViewer.setContentProvider(new ArrayContentProvider());
            typeViewer.setLabelProvider(new LabelProvider());
            typeViewer.setInput(fWorkItemTypes);
            // Sets the combo text rather than a selection, so a synthetic type from readFrom that
            // is not among fWorkItemTypes still shows its id.
            if (this.fTemplate.type != null) {
                typeViewer.getCombo().setText(this.fTemplate.type.toString());
            }
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(75, SWT.DEFAULT).applyTo(typeViewer.getControl());

            Label categoryPathLabel = toolkit.createLabel(typeComposite, Messages.CreateWorkItemsAspectEditor_1);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(categoryPathLabel);

            this.fCategoryPathText = toolkit.createText(typeComposite, template.categoryPath, SWT.BORDER | SWT.SINGLE);
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, SWT.DEFAULT).applyTo(this.fCategoryPathText);
            // Attaches a VarsButton for CATEGORY_PATH_VARS to the category path field, in the
            // row's fifth column.
            createVarsButton(typeComposite, this.fCategoryPathText, toolkit, CATEGORY_PATH_VARS);

            // Description ------------------------------

            Composite descriptionComposite = toolkit.createComposite(this.fComposite);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
            GridLayoutFactory.fillDefaults().numColumns(3).applyTo(descriptionComposite);

            Label descriptionLabel = toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
            GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);

            // Both radio buttons share one composite, so SWT keeps them mutually exclusive; the
            // first stands for plain text (false) and the second for HTML (true).
            createRadioButton(descriptionComposite, toolkit, Messages.AcceptTeamInvitationAspectEditor_2, false);
            createRadioButton(descriptionComposite, toolkit, Messages.AcceptTeamInvitationAspectEditor_3, true);
            
            this.fDescriptionText = toolkit.createText(descriptionComposite, template.description, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
            // Height hint for eight lines of text: with a line height of 15 px that is 120, and
            // computeTrim then adds the border and scrollbar trim so all eight lines fit inside
            // the control.
            int h = this.fDescriptionText.getLineHeight() * 8;
            h = this.fDescriptionText.computeTrim(0, 0, 100, h).height;
            // Spans all three columns, below the label and the radio buttons.
            GridDataFactory.fillDefaults().grab(true, false).span(3, 1).hint(150, h).applyTo(this.fDescriptionText);

            // One listener serves all four fields and dispatches on the event's widget; each
            // branch copies the new value into the template and marks the editor dirty.
            ModifyListener modifyListener = new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    if (e.widget == WorkItemTemplateForm.this.fSummaryText) {
                        WorkItemTemplateForm.this.fTemplate.summary = WorkItemTemplateForm.this.fSummaryText.getText();
                        setDirty();
                    } else if (e.widget == typeViewer.getCombo()) {
                        IStructuredSelection selection = (IStructuredSelection) typeViewer.getSelection();
                        WorkItemTemplateForm.this.fTemplate.type = (WorkItemType) selection.getFirstElement();
                        setDirty();
                    } else if (e.widget == WorkItemTemplateForm.this.fCategoryPathText) {
                        WorkItemTemplateForm.this.fTemplate.categoryPath = WorkItemTemplateForm.this.fCategoryPathText.getText();
                        setDirty();
                    } else if (e.widget == WorkItemTemplateForm.this.fDescriptionText) {
                        WorkItemTemplateForm.this.fTemplate.description = WorkItemTemplateForm.this.fDescriptionText.getText();
                        setDirty();
                    }
                }
            };
            // Listeners are added only after the initial texts are set, so building a form does
            // not mark the editor dirty.
            typeViewer.getCombo().addModifyListener(modifyListener);
            this.fCategoryPathText.addModifyListener(modifyListener);
            this.fSummaryText.addModifyListener(modifyListener);
            this.fDescriptionText.addModifyListener(modifyListener);

            setIndex(index);
        }

        /**
         * SWT sends selection events to both the newly selected and the deselected radio button;
         * only the button becoming selected updates isHTML.
         */
        private void createRadioButton(Composite parent, FormToolkit toolkit, String text, final boolean isHTML) {
            Button button = toolkit.createButton(parent, text, SWT.RADIO);
            button.setSelection(this.fTemplate.isHTML == isHTML);
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (((Button) e.widget).getSelection()) {
                        WorkItemTemplateForm.this.fTemplate.isHTML = isHTML;
                        setDirty();
                    }
                }
            });
        }

        /**
         * Shows a one-based number, so index 0 is displayed as 1.
         */
        void setIndex(int index) {
            this.fSummaryLabel.setText(NLS.bind(Messages.AcceptTeamInvitationAspectEditor_4, Integer.toString(index + 1)));
        }

        void dispose() {
            this.fComposite.dispose();
        }

        /**
         * Leaves the summary focused with its text selected, so typing replaces the default
         * summary of a new template.
         */
        public void activate()
        {
            this.fDescriptionText.setFocus();
            this.fSummaryText.setFocus();
            this.fSummaryText.selectAll();
        }
        
    }

    // fields -----------------------------------------

    private List fTemplates = new ArrayList();
    /**
     * Forms in the same order as fTemplates; updateIndices relies on that order for numbering.
     */
    private List fTemplateForms = new ArrayList();
    private Label fCountLabel;
    
    protected FormToolkit           fToolkit;
    protected LocalResourceManager  fResourceManager;
    private Composite               fContentArea;
    /**
     * Configured types, filled by init and shared by readFrom and every type combo.
     */
    private List                    fWorkItemTypes;

    /**
     * Keeps only type children that have an id; the name is optional, and toString falls back to
     * the id without one. When the site has no such configuration data the list is empty, the
     * combos offer nothing, and readFrom gives every template a synthetic type.
     */
    private List getWorkItemTypes() {
        List types = new ArrayList();
        ModelElement typesElement = getSite().getConfigurationData(WORK_ITEM_TYPES_DATA_ID);
        if (typesElement != null) {
            List children = typesElement.getChildElements();
            for (Iterator i = children.iterator(); i.hasNext();) {
                ModelElement element = (ModelElement) i.next();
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
        } else {
            return types;
        }
    }

    @Override
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
        super.init(site, inputAspect);
        fWorkItemTypes = getWorkItemTypes();
    }
    
    /**
     * Replaces the template list with one template per workitem child, in memento order; with no
     * workitems child the list becomes empty. Forms are not rebuilt here; updateUI does that.
     */
    public void restoreState(IMemento memento) {
        List templates = new ArrayList();
        IMemento workitemsMemento = memento.getChild(TAG_WORKITEMS);
        if (workitemsMemento != null) {
            IMemento[] children = workitemsMemento.getChildren(TAG_WORKITEM);
            for(int i=0;i<children.length;i++) {
                WorkItemTemplate template = new WorkItemTemplate();
                template.readFrom(children[i]);
                templates.add(template);
            }
        }
        fTemplates = templates;
    }

	/**
	 * Reuses an existing workitems child or creates one, then appends one workitem per template in
	 * list order.
	 */
	public boolean saveState(IMemento memento) {
        IMemento workitemsMemento = memento.getChild(TAG_WORKITEMS);
		if (workitemsMemento == null) {
			workitemsMemento = memento.createChild(TAG_WORKITEMS);
		}
		for (Iterator i = fTemplates.iterator(); i.hasNext();)
		{
		    WorkItemTemplate template = (WorkItemTemplate) i.next();
		    template.createMemento(workitemsMemento);
		}
		return true;
	}

	/**
	 * fToolkit and fResourceManager are set before createContents and updateUI because every form
	 * uses both; the resource manager is tied to the composite and is disposed along with it.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
        this.fToolkit = toolkit;

        parent.setLayout(new FillLayout());
        Composite composite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), composite);

        createContents(composite, toolkit);
        
        updateUI();
	}

    protected void createContents(Composite parent, FormToolkit toolkit)
    {
        // The header must come first: it creates fCountLabel, which updateUI's updateCount writes
        // to.
        createTemplatesHeader(parent, toolkit);
        createContentArea(parent, toolkit);
    }
    
    protected void createTemplatesHeader(Composite parent, FormToolkit toolkit)
    {
        // Title & New Button
        Composite composite = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        this.fCountLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$
        this.fCountLabel.setFont(getBoldFont());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(this.fCountLabel);

        Button newButton = toolkit.createButton(composite, Messages.AcceptTeamInvitationAspectEditor_5, SWT.PUSH);
        newButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doNewTemplate();
            }
        });        
    }

    protected Composite createContentArea(Composite parent, FormToolkit toolkit)
    {
        this.fContentArea = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(this.fContentArea);
        // Ten pixels of vertical spacing separate consecutive forms.
        GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(this.fContentArea);
        
        return this.fContentArea;
    }
    
    protected static Font getBoldFont() {
        return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
    }

	/**
	 * Rebuilds every form from fTemplates, discarding the old ones first, then refreshes the
	 * count; numbering restarts at zero.
	 */
	protected void updateUI() {
        disposeForms();
        createForms();
        updateCount();
    }

    private void updateCount() {
        this.fCountLabel.setText(NLS.bind(Messages.AcceptTeamInvitationAspectEditor_6, Integer.toString(this.fTemplates.size())));
    }

    /**
     * Appends to fTemplateForms, so it relies on disposeForms having cleared the list.
     */
    private void createForms() {
        int index = 0;
        for (Iterator i = this.fTemplates.iterator(); i.hasNext();) {
            WorkItemTemplate template = (WorkItemTemplate) i.next();
            this.fTemplateForms.add(new WorkItemTemplateForm(template, getContentArea(), this.fToolkit, index++));
        }
    }

    private void disposeForms() {
        for (Iterator i = this.fTemplateForms.iterator(); i.hasNext();) {
            WorkItemTemplateForm form = (WorkItemTemplateForm) i.next();
            form.dispose();
        }
        this.fTemplateForms.clear();
    }

    /**
     * The form is built before the template is added, so fTemplates.size() is the new index: with
     * two templates, the new form gets index 2 and shows number 3. Only this one form is added
     * instead of calling updateUI, so existing forms keep their widgets; layout and reflow make
     * room for it before it takes focus.
     */
    private void doNewTemplate() {
       	WorkItemTemplate template = new WorkItemTemplate();
        template.summary = Messages.AcceptTeamInvitationAspectEditor_7;
        template.description = Messages.AcceptTeamInvitationAspectEditor_8;
        template.isHTML = false;
        WorkItemTemplateForm form = new WorkItemTemplateForm(template, getContentArea(), this.fToolkit, this.fTemplates.size());
        this.fTemplates.add(template);
        this.fTemplateForms.add(form);
        updateCount();
		setDirty();
        getContentArea().layout();
        getSite().reflow();
        form.activate();
    }

    protected Composite getContentArea() {
        return this.fContentArea;
    }

    /**
     * Runs only if the user confirms the question. It removes the form and the template from both
     * lists, then renumbers the remaining forms so numbers stay contiguous: deleting number 2 of 3
     * turns number 3 into 2.
     */
    private void doDeleteTemplate(WorkItemTemplate template, WorkItemTemplateForm form) {
        if (MessageDialog.openQuestion(getShell(),
        		Messages.AcceptTeamInvitationAspectEditor_9,
                NLS.bind(Messages.AcceptTeamInvitationAspectEditor_10, template.summary))) {
            form.dispose();
            this.fTemplates.remove(template);
            this.fTemplateForms.remove(form);
            updateCount();
            updateIndices();
    		setDirty();
            getSite().reflow();
        }
    }
    
    /**
     * Depends on fContentArea, so it is valid only after createControl.
     */
    protected Shell getShell() {
        return getContentArea().getShell();
    }

    /**
     * Gives each remaining form its position in fTemplateForms as its new index.
     */
    private void updateIndices() {
        int index = 0;
        for (Iterator i = this.fTemplateForms.iterator(); i.hasNext();) {
            WorkItemTemplateForm form = (WorkItemTemplateForm) i.next();
            form.setIndex(index++);
        }
    }

    public void dispose() {
    }

    /**
     * Adapts the button to the toolkit, aligns it top-left in the next grid cell and binds it to
     * the given text field.
     */
    protected VarsButton createVarsButton(Composite composite, Text text, FormToolkit toolkit, String[][] vars) {
        VarsButton varsButton = new VarsButton(composite, VARS_TOOLTIP, vars);
        toolkit.adapt(varsButton.getButton(), true, false);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(varsButton.getButton());
        varsButton.setText(text);
        return varsButton;
    }

}
