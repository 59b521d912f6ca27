/*
 * Provides the shared editing UI for a list of work item templates, each holding a type, category
 * path, summary, description and an HTML flag. init loads the configured work item types.
 * restoreState then parses templates from the stages memento, and createControl builds one form
 * per template; saveState writes the templates back. fTemplates and fTemplateForms are kept in the
 * same order. Each form writes edits straight into its template and marks the editor dirty, while
 * adding or deleting a template updates both lists, the count label and the 1-based numbering
 * shown in each form.
 */
package com.ibm.team.enterprise.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.enterprise.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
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
 * Base class for aspect editors for work item creation.
 */
public abstract class CreateWorkItemsAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * Memento tag and attribute names for the saved templates; ATTR_STAGE_DESCRIPTION shares the
	 * "description" key with ATTR_DESCRIPTION. Each VAR_ entry pairs a display label with the
	 * literal text it inserts, and CATEGORY_PATH_VARS groups the three offered for the category
	 * path field.
	 */
	static final String TAG_WORKITEMS = "workitems",
		TAG_WORKITEM = "workitem",
		TAG_STAGES = "stages",
		TAG_STAGE = "stage",

		ATTR_TYPE = "type",
		ATTR_CATEGORY_PATH = "categoryPath",
		ATTR_SUMMARY = "summary",
		ATTR_DESCRIPTION = "description",
		ATTR_STAGE_DESCRIPTION = "description",

        ATTR_HTML_DESCRIPTION = "htmlDescription",
        
        VARS_TOOLTIP = Messages.SetupProjectAspectEditor_insertVar,
		VAR_PROJECT_AREA_NAME[] = new String[] { Messages.SetupProjectAspectEditor_projectAreaName, "${project-area-name}" }, //$NON-NLS-1$ //$NON-NLS-2$
		VAR_TEAM_AREA_NAME[] = new String[] { Messages.SetupProjectAspectEditor_teamAreaName, "${team-area-name}" }, //$NON-NLS-1$ //$NON-NLS-2$
		VAR_PATH_SEPARATOR[] = new String[] { Messages.CreateWorkItemsAspectEditor_pathSeparator, "/" }, //$NON-NLS-1$

		CATEGORY_PATH_VARS[][] =
		{
			VAR_PROJECT_AREA_NAME, VAR_TEAM_AREA_NAME, VAR_PATH_SEPARATOR };
	
	/**
	 * Configuration data id and the element and attribute names that getWorkItemTypes reads to
	 * build the type list.
	 */
	static final String WORK_ITEM_TYPES_DATA_ID = "com.ibm.team.workitem.configuration.workItemTypes", //$NON-NLS-1$
		TAG_WORKITEM_TYPE = "type", ATTR_WORKITEM_TYPE_ID = "id", //$NON-NLS-1$ //$NON-NLS-2$
		ATTR_WORKITEM_TYPE_NAME = "name"; //$NON-NLS-1$
	
	/**
	 * Icon for each form's delete tool item, turned into an image through the editor's
	 * fResourceManager.
	 */
	static final ImageDescriptor DELETE_IMAGE_DESCRIPTOR =
		DefinitionsIdeUIPlugin.getImageDescriptor("icons/copied/elcl16/rem_co.gif"); //$NON-NLS-1$

	/**
	 * One selectable work item type; toString supplies the label the type combo shows.
	 */
	static class WorkItemType {
		String typeId, typeName;

		/**
		 * Falls back to the id when the configuration gave no name, so the combo has text for
		 * every configured type.
		 */
		public String toString() {
			if (typeName != null)
				return typeName;
			else
				return typeId;
		}
	}

	/**
	 * In-memory model of one template, read from and written to a workitem memento child.
	 */
	class WorkItemTemplate {
		WorkItemType type;

		String
			categoryPath,
			summary,
			description;

		boolean isHTML;

		/**
		 * Requires init to have filled fWorkItemTypes. The stored id is matched against the
		 * configured types; if none matches, a new type whose name equals the id is made so the
		 * template keeps that id. A missing type attribute gives id "", which createMemento later
		 * leaves out.
		 */
		public void readFrom(IMemento memento) {
			String typeId = getAttrib(memento, ATTR_TYPE, ""); //$NON-NLS-1$
			for (Iterator it = fWorkItemTypes.iterator(); it.hasNext();) {
				WorkItemType type = (WorkItemType) it.next();
				if (typeId.equals(type.typeId)) {
					this.type = type;
					break;
				}
			}
			if (type == null) {
				WorkItemType type = new WorkItemType();
				type.typeId = typeId;
				type.typeName = typeId;
				this.type = type;
			}
			// Missing attributes read as empty strings, so the form fields never receive null.
			categoryPath = getAttrib(memento, ATTR_CATEGORY_PATH, ""); //$NON-NLS-1$
			summary = getAttrib(memento, ATTR_SUMMARY, ""); //$NON-NLS-1$
			
            // A present description attribute is taken as plain text; with no such attribute the
            // description is empty and plain text.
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
		 * Type and category path are written only when non-empty, so a template with type id "" or
		 * a type cleared in the combo is saved without a type attribute; the summary is written in
		 * every case.
		 */
		public void createMemento(IMemento parentMemento) {
			IMemento memento = parentMemento.createChild(TAG_WORKITEM);
			if (type != null && type.typeId.length() > 0)
				memento.putString(ATTR_TYPE, type.typeId);
			if (categoryPath != null && categoryPath.length() > 0)
				memento.putString(ATTR_CATEGORY_PATH, categoryPath);
			memento.putString(ATTR_SUMMARY, summary);
			// HTML and plain text descriptions are both stored under the description attribute
			memento.putString(isHTML ? ATTR_DESCRIPTION : ATTR_DESCRIPTION, convertLineSeparators(description));
		}
	}

	/**
	 * UI for one template: an optional separator, a numbered summary row with a delete button, a
	 * type and category path row, and a description row with format radio buttons.
	 */
	class WorkItemTemplateForm {

		private WorkItemTemplate fTemplate;
		private Composite fComposite;
		private Text fCategoryPathText;
		private Label fSummaryLabel;
		private Text fSummaryText, fDescriptionText;

		/**
		 * index decides both whether a separator is drawn and the number shown in the summary
		 * label.
		 */
		WorkItemTemplateForm(final WorkItemTemplate template, Composite parent, FormToolkit toolkit, int index) {
			fTemplate = template;
			fComposite = toolkit.createComposite(parent);

			GridDataFactory.fillDefaults().grab(true, false).applyTo(fComposite);
			GridLayoutFactory.fillDefaults().applyTo(fComposite);

			// The first form gets no separator, so lines appear only between forms.
			if (index != 0) {
				Label separator = toolkit.createLabel(fComposite, "", SWT.HORIZONTAL | SWT.SEPARATOR); //$NON-NLS-1$
				GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
			}

			// Three columns: number label, summary text and the delete toolbar.
			Composite summaryComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(summaryComposite);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(summaryComposite);

			fSummaryLabel = toolkit.createLabel(summaryComposite, ""); //$NON-NLS-1$
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fSummaryLabel);

			fSummaryText = toolkit.createText(summaryComposite, template.summary, SWT.BORDER | SWT.SINGLE | SWT.SEARCH);
			fSummaryText.setMessage(Messages.CreateWorkItemsAspectEditor_summary_message);
			
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).applyTo(
				fSummaryText);

			ToolBar toolbar = new ToolBar(summaryComposite, SWT.NONE);
			toolkit.adapt(toolbar, false, false);

			ToolItem deleteItem = new ToolItem(toolbar, SWT.NONE);
			
			deleteItem.setImage(JazzResources.getImageWithDefault(fResourceManager, DELETE_IMAGE_DESCRIPTOR));
			deleteItem.setToolTipText(Messages.AcceptTeamInvitationAspectEditor_0);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);
			// Deletion goes through the editor, which asks for confirmation and removes both this
			// form and its template.
			deleteItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doDeleteTemplate(template, WorkItemTemplateForm.this);
				}
			});

			// Five columns: type label, type combo, category label, category text and the
			// variables button added by createVarsButton.
			Composite typeComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(typeComposite);
			GridLayoutFactory.fillDefaults().numColumns(5).applyTo(typeComposite);

			Label typeLabel = toolkit.createLabel(typeComposite, Messages.CreateWorkItemsAspectEditor_0);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(typeLabel);

			// The combo is not read-only, so typed text that matches no entry leaves the viewer
			// selection empty.
			final ComboViewer typeViewer = new ComboViewer(typeComposite, SWT.BORDER);
			toolkit.adapt(typeViewer.getControl(), true, false);
			typeViewer.setContentProvider(new ArrayContentProvider());
			typeViewer.setLabelProvider(new LabelProvider());
			typeViewer.setInput(fWorkItemTypes);
			// The text is preset before the modify listener is attached, so opening the form does
			// not mark the editor dirty; a type missing from the list still shows its name.
			if (fTemplate.type != null)
				typeViewer.getCombo().setText(fTemplate.type.toString());
			
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(75, -1).applyTo(
				typeViewer.getControl());


			Label categoryPathLabel = toolkit.createLabel(typeComposite, Messages.CreateWorkItemsAspectEditor_1);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(categoryPathLabel);

			fCategoryPathText = toolkit.createText(typeComposite, template.categoryPath, SWT.BORDER | SWT.SINGLE);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).applyTo(
				fCategoryPathText);

			// Offers CATEGORY_PATH_VARS for the category path field.
			createVarsButton(typeComposite, fCategoryPathText, toolkit, CATEGORY_PATH_VARS);

			// Three columns: label and the two radio buttons, with the description text below
			// spanning all three.
			Composite descriptionComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(descriptionComposite);

			Label descriptionLabel = toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);

			// create html/plain text radio buttons
			createRadioButton(descriptionComposite, toolkit, Messages.AcceptTeamInvitationAspectEditor_2, false);
			// The first button sets isHTML false and the second true; only the one matching the
			// template starts selected.
			createRadioButton(descriptionComposite, toolkit, Messages.AcceptTeamInvitationAspectEditor_3, true);

			fDescriptionText = toolkit.createText(descriptionComposite, template.description, SWT.BORDER | SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);

			// Height of eight text lines, then computeTrim adds border and scroll bar so eight
			// lines stay visible; a 15-pixel line height gives 120 pixels of content before trim.
			int h = fDescriptionText.getLineHeight() * 8;
			h = fDescriptionText.computeTrim(0, 0, 100, h).height;
			GridDataFactory.fillDefaults().grab(true, false).span(3, 1).hint(150, h).applyTo(fDescriptionText);

			// One listener serves all four fields and routes by source widget; each change goes
			// straight into fTemplate and marks the editor dirty.
			ModifyListener modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (e.widget == fSummaryText) {
						fTemplate.summary = fSummaryText.getText();
						setDirty();
					} else if (e.widget == typeViewer.getCombo()) {
						IStructuredSelection selection = (IStructuredSelection) typeViewer.getSelection();
						// With no matching entry getFirstElement returns null, so the template's
						// type becomes null and is not saved.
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

			// Sets the number shown in the summary label.
			setIndex(index);
		}

        /**
         * SWT also sends a selection event to the radio button being deselected, so only the newly
         * selected one updates the flag.
         */
        private void createRadioButton(Composite parent, FormToolkit toolkit, String text, final boolean isHTML) {
            Button button = toolkit.createButton(parent, text, SWT.RADIO);
            button.setSelection(fTemplate.isHTML == isHTML);
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (((Button)e.widget).getSelection()) {
                        fTemplate.isHTML = isHTML;
                        setDirty();
                    }
                }
            });
        }

		/**
		 * Shows the 1-based position: index 0 is labelled with "1".
		 */
		void setIndex(int index) {
			fSummaryLabel.setText(NLS.bind(Messages.AcceptTeamInvitationAspectEditor_4, Integer.toString(index + 1)));
		}

		/**
		 * Disposing the outer composite removes every widget of this form.
		 */
		void dispose() {
			fComposite.dispose();
		}

		/**
		 * Leaves focus in the summary field with its text selected, so a new template's default
		 * summary can be typed over.
		 */
		public void activate() {
			fDescriptionText.setFocus();
			fSummaryText.setFocus();
			fSummaryText.selectAll();
		}

	}

	/**
	 * Parallel lists in the same order: template i is shown by form i, which updateIndices relies
	 * on for numbering.
	 */
	private List
		fTemplates = new ArrayList(),
		fTemplateForms = new ArrayList();

	private Label fCountLabel;

	protected FormToolkit fToolkit;

	/**
	 * Holds images for this editor and is tied to the top composite, so its resources are released
	 * when that composite is disposed.
	 */
	protected LocalResourceManager fResourceManager;

	/**
	 * Parent of all template forms; also the source of getShell's shell.
	 */
	private Composite fContentArea;

    /**
     * Configured work item types, loaded in init and used by readFrom and every type combo.
     */
    private List fWorkItemTypes;

	/**
	 * Turns the platform line separator into "\n" before saving; where it is "\r\n", "a\r\nb"
	 * becomes "a\nb". The separator is used as a regular expression.
	 */
	static String convertLineSeparators(String text) {
		String lineSep = System.getProperty("line.separator");
		if (lineSep != null)
			return text.replaceAll(lineSep, "\n"); //$NON-NLS-1$
		else
			return text;
	}
    
   	/**
   	 * Returns defaultValue when the memento is null or lacks the attribute.
   	 */
   	static String getAttrib(IMemento memento, String attr, String defaultValue) {
		String val = null;
		if (memento != null) {
			val = memento.getString(attr);
		}
		return val != null ? val : defaultValue;
	}

	/**
	 * Collects each "type" child that has an id, adding its name when present; other children and
	 * entries without an id are skipped. With no configuration data the list is empty.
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
    
    /**
     * Types are loaded here so they are ready before restoreState reads templates.
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect input) {
        super.init(site, input);

        fWorkItemTypes = getWorkItemTypes();
    }

	/**
	 * Rebuilds fTemplates from the workitem children of the stages child; without that child the
	 * list becomes empty. Forms are not rebuilt here; createControl builds them through updateUI.
	 */
	public void restoreState(IMemento memento) {
		List templates = new ArrayList();
		
		IMemento workitemsMemento = memento.getChild(TAG_STAGES);
		if (workitemsMemento != null) {
			IMemento[] children = workitemsMemento.getChildren(TAG_WORKITEM);
			for (int i = 0; i < children.length; i++) {
				WorkItemTemplate template = new WorkItemTemplate();
				template.readFrom(children[i]);
				templates.add(template);
			}
		}
		fTemplates = templates;
	}
    
	/**
	 * Reuses an existing stages child or creates one, then adds one workitem child per template in
	 * list order, and reports success.
	 */
	public boolean saveState(IMemento memento) {
		IMemento workitemsMemento = memento.getChild(TAG_STAGES);
		if (workitemsMemento == null)
			workitemsMemento = memento.createChild(TAG_STAGES);
		
		for (Iterator i = fTemplates.iterator(); i.hasNext();) {
			WorkItemTemplate template = (WorkItemTemplate) i.next();
			template.createMemento(workitemsMemento);
		}
		return true;
	}
    
	/**
	 * fToolkit and fResourceManager must be set before createContents and updateUI run, because
	 * every form uses both.
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		fToolkit = toolkit;

		parent.setLayout(new FillLayout());
		Composite composite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(composite);

		fResourceManager = new LocalResourceManager(JFaceResources.getResources(), composite);

		createContents(composite, toolkit);

		// Builds forms for templates restored earlier and sets the count label.
		updateUI();
	}
	
	/**
	 * Header first, then the content area, so forms appear below the count and New button.
	 */
	protected void createContents(Composite parent, FormToolkit toolkit) {
		createTemplatesHeader(parent, toolkit);

		createContentArea(parent, toolkit);
	}

	/**
	 * Two columns: bold count label and the New button.
	 */
	protected void createTemplatesHeader(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

		fCountLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$
		fCountLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fCountLabel);

		Button newButton = toolkit.createButton(composite, Messages.AcceptTeamInvitationAspectEditor_5, SWT.PUSH);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewTemplate();
			}
		});
	}

	/**
	 * Create the area where the content goes.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param toolkit
	 *            the FormToolkit
	 */
	protected Composite createContentArea(Composite parent, FormToolkit toolkit) {
		// 10 pixels of vertical spacing separate the stacked template forms.
		fContentArea = toolkit.createComposite(parent);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fContentArea);
		GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(fContentArea);
		return fContentArea;
	}

	protected static Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	/**
	 * Discards all existing forms and rebuilds them from fTemplates.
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
	 * Appends forms in template order with indices from 0; getContentArea must already exist.
	 */
	private void createForms() {
		int index = 0;
		for (Iterator i = fTemplates.iterator(); i.hasNext();) {
			WorkItemTemplate template = (WorkItemTemplate) i.next();
			fTemplateForms.add(new WorkItemTemplateForm(template, getContentArea(), fToolkit, index++));
		}
	}


	/**
	 * Clearing the list keeps disposed forms out of later appends and renumbering.
	 */
	private void disposeForms() {
		for (Iterator i = fTemplateForms.iterator(); i.hasNext();) {
			WorkItemTemplateForm form = (WorkItemTemplateForm) i.next();
			form.dispose();
		}
		fTemplateForms.clear();
	}

	/**
	 * The form gets index fTemplates.size() before the template is added, so with two templates
	 * the new one has index 2 and is labelled "3". Layout and reflow size the new widgets before
	 * focus moves to its summary.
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
		getContentArea().layout();
		getSite().reflow();
		form.activate();
	}

	protected Composite getContentArea() {
		return fContentArea;
	}

	/**
	 * Acts only on confirmation: the form is disposed, it and its template leave both lists, and
	 * the rest are renumbered; deleting the first of three relabels the others "1" and "2".
	 */
	private void doDeleteTemplate(WorkItemTemplate template, WorkItemTemplateForm form) {
		if (MessageDialog.openQuestion(getShell(), Messages.AcceptTeamInvitationAspectEditor_9,
			NLS.bind(Messages.AcceptTeamInvitationAspectEditor_10, template.summary))) {
			form.dispose();
			fTemplates.remove(template);
			fTemplateForms.remove(form);
			updateCount();
			updateIndices();
			setDirty();
			getSite().reflow();
		}
	}

	/**
	 * Works only after createContentArea has run.
	 */
	protected Shell getShell() {
		return getContentArea().getShell();
	}

	/**
	 * Renumbers forms by their position in fTemplateForms.
	 */
	private void updateIndices() {
		int index = 0;
		for (Iterator i = fTemplateForms.iterator(); i.hasNext();) {
			WorkItemTemplateForm form = (WorkItemTemplateForm) i.next();
			form.setIndex(index++);
		}
	}

	public void dispose() {
		// do nothing
	}

	/**
	 * Aligns the button top-left in its grid cell and links it to the given text field through
	 * setText.
	 */
	protected VarsButton createVarsButton(Composite composite, Text text, FormToolkit toolkit, String[][] vars) {
		VarsButton varsButton = new VarsButton(composite, VARS_TOOLTIP, vars);
		toolkit.adapt(varsButton.getButton(), true, false);
		
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(varsButton.getButton());
		varsButton.setText(text);
		return varsButton;
	}

}
