/*
 * Edits a project-setup step: an optional team area with a name and development line, a list of
 * component names, numbered stages and work-item categories. The state lives in one Model
 * instance. restoreState fills it from a memento, updateUI copies it into the widgets, widget
 * listeners write edits straight back into it and call setDirty, and saveState writes it out
 * again. Stage and category rows are StageForm and CategoryForm objects that wrap the very Stage
 * and Category objects held in the model lists. init must run before restoreState, since
 * restoreState writes into the model that init creates.
 */
package com.ibm.team.enterprise.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.AbstractProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.IDevelopmentLineProxy;
import com.ibm.team.process.internal.ide.ui.editors.form.IIterationStructureProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Builds on the work-item editor it extends, reusing its content area, variable buttons,
 * resources, toolkit and memento helpers, and adds the team area, component, stage and category
 * sections around them.
 */
public class SetupProjectAspectEditor extends CreateWorkItemsAspectEditor {

	/**
	 * Memento element and attribute names; the team area, component, workspace and stage entries
	 * all store their name under the same "name" attribute.
	 */
	private static final String TAG_TEAM_AREA = "team-area";
	private static final String TAG_COMPONENTS = "components";
	private static final String TAG_COMPONENT = "component";
	private static final String TAG_WORKSPACE = "workspace";
	private static final String TAG_CATEGORY = "category";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_DESCRIPTION = "description";
	/**
	 * The development line id is stored in the team-area element under the attribute "timeline".
	 */
	private static final String ATTR_DEVELOPMENT_LINE = "timeline"; //$NON-NLS-1$

	/**
	 * Same attribute string as ATTR_NAME, kept as its own constant for stage elements.
	 */
	private static final String ATTR_STAGE_NAME = "name"; //$NON-NLS-1$

	private static final String ATTR_PATH = "path"; //$NON-NLS-1$

	/**
	 * A check box followed by a bold label whose text changes with the check state, laid out side
	 * by side in a two-column composite of its own.
	 */
	static class SectionCheckbox {
		private String fText;
		private Button fButton;
		private Label fLabel;
		/**
		 * The label is a separate widget rather than the button's own text so that it can carry
		 * the bold font and be reformatted.
		 */
		SectionCheckbox(Composite parent, FormToolkit toolkit, String text) {
			fText = text;
			Composite composite = toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
			GridLayoutFactory.fillDefaults().numColumns(2).spacing(3, 0).applyTo(composite);
			fButton = toolkit.createButton(composite, "", SWT.CHECK);  //$NON-NLS-1$
			// Keeps the label in step when the user clicks; clicking the box runs this listener
			// before any listener added later through addSelectionListener.
			fButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updateLabel();
				}
			});
			fLabel = toolkit.createLabel(composite, text);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fLabel);
			fLabel.setFont(getBoldFont());			
		}
		public boolean getSelection() {
			return fButton.getSelection();
		}
		public void addSelectionListener(SelectionListener listener) {
			fButton.addSelectionListener(listener);
		}
		/**
		 * A programmatic setSelection on an SWT button sends no selection event, so the label is
		 * refreshed here by hand.
		 */
		public void setSelection(boolean selection) {
			fButton.setSelection(selection);
			updateLabel();
		}
		/**
		 * When checked, the label is the section text passed through the checkBoxSectionFmt
		 * message; when unchecked, it is the plain text.
		 */
		final void updateLabel() {
			fLabel.setText(fButton.getSelection() ? NLS.bind(Messages.SetupProjectAspectEditor_checkBoxSectionFmt, fText) : fText);
		}
	}
	
	/**
	 * Holds the editor's state between restoreState, the widgets and saveState. The lists hold raw
	 * elements: Strings in componentNames, Stage in stages and Category in categories.
	 */
	static class Model {
		/**
		 * restoreState always sets this to true, and updateVisibility shows or hides the team area
		 * details according to it.
		 */
		protected boolean createTeamArea = true;
		String teamAreaName = ""; //$NON-NLS-1$
		String developmentLineId = ""; //$NON-NLS-1$
		List componentNames = new ArrayList();
		/**
		 * restoreState sets this from whether a workspace element exists in the memento.
		 */
		boolean createWorkspace = true;
		String workspaceName = ""; //$NON-NLS-1$
		String workspaceDescription = ""; //$NON-NLS-1$
		/**
		 * Stage objects in display order; each StageForm edits one of them in place.
		 */
		List stages = new ArrayList();
		/**
		 * Category objects in display order; each CategoryForm edits one of them in place.
		 */
		List categories= new ArrayList();
	}

	/**
	 * One stage entry. It keeps Object identity equality, so List.remove finds the exact instance
	 * a form holds.
	 */
	static class Stage {
		String name = ""; //$NON-NLS-1$
		String description = ""; //$NON-NLS-1$
	}
	
	/**
	 * One work-item category entry: a path and a description kept as entered.
	 */
	static class Category
	{
		String path = ""; //$NON-NLS-1$
		String htmlDescription = ""; //$NON-NLS-1$
	}
	
	/**
	 * Widget row for a single Stage: a numbered label, a name field with a variables button, a
	 * delete tool item and a three-line description box.
	 */
	class StageForm {
		private Stage fStage;
		private Composite fComposite;
		private Label fPathLabel;
		private Text fPathText;
		private Text fDescriptionText;

		/**
		 * The index sets the displayed number and decides whether a separator is drawn above the
		 * row. The stage is final because the delete listener below uses it.
		 */
		StageForm(final Stage stage, Composite parent, FormToolkit toolkit, int index) {
			fStage = stage;
			fComposite = toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fComposite);
			GridLayoutFactory.fillDefaults().applyTo(fComposite);
			// Only rows after the first get a separator line; the check runs once at creation and
			// is not repeated when the rows are renumbered later.
			if (index != 0) {
				Label separator = toolkit.createLabel(fComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
				GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
			}
			Composite pathComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(pathComposite);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(pathComposite);				
			fPathLabel = toolkit.createLabel(pathComposite, ""); //$NON-NLS-1$
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fPathLabel);
			// The name field starts from the stage's current name. The SEARCH style lets
			// setMessage show a hint while the field is empty.
			fPathText = toolkit.createText(pathComposite, stage.name, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);	
			fPathText.setMessage(Messages.SetupProjectAspectEditor_0);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).applyTo(fPathText);
			// The variables button takes the third of the four columns, and the delete toolbar
			// takes the fourth.
			createVarsButton(pathComposite, fPathText, toolkit, CATEGORY_PATH_VARS);
			ToolBar toolbar = new ToolBar(pathComposite, SWT.NONE);
			toolkit.adapt(toolbar, true, false);
			ToolItem deleteItem = new ToolItem(toolbar, SWT.NONE);
			deleteItem.setImage(JazzResources.getImageWithDefault(
					fResourceManager, DELETE_IMAGE_DESCRIPTOR));
			deleteItem.setToolTipText(Messages.SetupProjectAspectEditor_1);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);
			// Deleting goes through the editor's doDeleteStage, which asks for confirmation and
			// then disposes this form.
			deleteItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doDeleteStage(stage, StageForm.this);
				}
			});
			Composite descriptionComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
			GridLayoutFactory.fillDefaults().applyTo(descriptionComposite);				
			Label descriptionLabel = toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);
			fDescriptionText = toolkit.createText(descriptionComposite, stage.description,  SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			// Height hint for three text lines plus the border and scrollbar trim that computeTrim
			// adds, so the box opens three lines tall.
			int h = fDescriptionText.getLineHeight()*3;
			h = fDescriptionText.computeTrim(0, 0, 100, h).height;
			GridDataFactory.fillDefaults().grab(true, false).hint(150, h).applyTo(fDescriptionText);
			// One listener serves both fields and uses the event's widget to pick which Stage
			// field to update. Each keystroke writes straight into the shared Stage and marks the
			// editor dirty.
			ModifyListener modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (e.widget == fPathText) {
						fStage.name = fPathText.getText();
						setDirty();
					} else if (e.widget == fDescriptionText) {
						fStage.description = fDescriptionText.getText();
						setDirty();
					}
				}
			};
			fPathText.addModifyListener(modifyListener);
			fDescriptionText.addModifyListener(modifyListener);
			// Runs last so that fPathLabel exists before it is given its text.
			setIndex(index);
		}
		/**
		 * The number shown is one-based: index 0 is shown as 1 and index 2 as 3.
		 */
		void setIndex(int index) {
			fPathLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_2, Integer.toString(index+1)));
		}
		void dispose() {
			fComposite.dispose();
		}
		/**
		 * Ends with the name field focused and all of its text selected, so typing replaces the
		 * default name that doNewStage filled in.
		 */
		public void activate() {
			fDescriptionText.setFocus();
			fPathText.setFocus();
			fPathText.selectAll();
		}
	}

	/**
	 * Same layout and behaviour as StageForm, but editing a Category's path and description and
	 * deleting through doDeleteCategory.
	 */
	class CategoryForm
	{
		private Category fCategory;
		private Composite fComposite;
		private Label fPathLabel;
		private Text fPathText;
		private Text fDescriptionText;

		/**
		 * The index sets the displayed number and decides whether a separator is drawn; the
		 * category is final because the delete listener uses it.
		 */
		CategoryForm(final Category category, Composite parent, FormToolkit toolkit, int index) {
			fCategory = category;
			fComposite = toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fComposite);
			GridLayoutFactory.fillDefaults().applyTo(fComposite);
			if (index != 0) {
				Label separator = toolkit.createLabel(fComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
				GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
			}
			Composite pathComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(pathComposite);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(pathComposite);				
			fPathLabel = toolkit.createLabel(pathComposite, ""); //$NON-NLS-1$
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fPathLabel);
			// The path field starts from the category's current path and shows the same hint
			// message as the stage name field.
			fPathText = toolkit.createText(pathComposite, category.path, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);	
			fPathText.setMessage(Messages.SetupProjectAspectEditor_0);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).applyTo(fPathText);
			createVarsButton(pathComposite, fPathText, toolkit, CATEGORY_PATH_VARS);
			ToolBar toolbar = new ToolBar(pathComposite, SWT.NONE);
			toolkit.adapt(toolbar, true, false);
			ToolItem deleteItem = new ToolItem(toolbar, SWT.NONE);
			deleteItem.setImage(JazzResources.getImageWithDefault(
					fResourceManager, DELETE_IMAGE_DESCRIPTOR));
			deleteItem.setToolTipText(Messages.SetupProjectAspectEditor_1);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);
			// Removal is delegated to the editor so that the model list, the form list, the count
			// and the numbering are all updated together.
			deleteItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doDeleteCategory(category, CategoryForm.this);
				}
			});
			Composite descriptionComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
			GridLayoutFactory.fillDefaults().applyTo(descriptionComposite);				
			Label descriptionLabel = toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);
			// The description box starts from the category's htmlDescription, shown as plain
			// editable text.
			fDescriptionText = toolkit.createText(descriptionComposite, category.htmlDescription,  SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			int h = fDescriptionText.getLineHeight()*3;
			h = fDescriptionText.computeTrim(0, 0, 100, h).height;
			GridDataFactory.fillDefaults().grab(true, false).hint(150, h).applyTo(fDescriptionText);
			// Writes edits directly into the shared Category, choosing the field by the event's
			// widget, and marks the editor dirty.
			ModifyListener modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (e.widget == fPathText) {
						fCategory.path = fPathText.getText();
						setDirty();
					} else if (e.widget == fDescriptionText) {
						fCategory.htmlDescription = fDescriptionText.getText();
						setDirty();
					}
				}
			};
			fPathText.addModifyListener(modifyListener);
			fDescriptionText.addModifyListener(modifyListener);
			// Gives the label its one-based number once all the widgets exist.
			setIndex(index);
		}
		void setIndex(int index) {
			fPathLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_2, Integer.toString(index+1)));
		}
		void dispose() {
			fComposite.dispose();
		}
		public void activate() {
			fDescriptionText.setFocus();
			fPathText.setFocus();
			fPathText.selectAll();
		}
	}
	
	/**
	 * Each variable is a pair of a display label and the token inserted into the text, here
	 * "${stream-name}".
	 */
	private static final String[] VAR_STREAM_NAME = new String[] { Messages.SetupProjectAspectEditor_streamName, "${stream-name}" }; //$NON-NLS-1$
	/**
	 * Variable sets offered by each field. Later sets add the team area and stream names to the
	 * project area name.
	 */
	private static final String[][] TEAM_AREA_NAME_VARS = new String[][] { VAR_PROJECT_AREA_NAME };
	private static final String[][] STREAM_NAME_VARS = new String[][] { VAR_PROJECT_AREA_NAME, VAR_TEAM_AREA_NAME };
	private static final String[][] WORKSPACE_NAME_VARS = new String[][] { VAR_PROJECT_AREA_NAME, VAR_TEAM_AREA_NAME, VAR_STREAM_NAME };

	/**
	 * Created in init and replaced there only; every section reads and writes this one instance.
	 */
	private Model fModel;

	/**
	 * Shows fModel.componentNames directly as its input list, so a refresh after the list changes
	 * is enough to update it.
	 */
	private ListViewer fComponentsViewer;
	private Button fAddComponentButton;
	private Button fRemoveComponentButton;
	private Composite fComponentsComposite;
	
	/**
	 * Any modify event on a text it is attached to marks the editor dirty. Only the team area name
	 * text also copies its value into the model.
	 */
	private ModifyListener fModifyListener= new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (e.widget == fTeamAreaNameText) {
				fModel.teamAreaName = fTeamAreaNameText.getText();
			}
			setDirty();
		}
	};

	/**
	 * Composite whose visibility and grid exclusion follow fModel.createTeamArea.
	 */
	private Composite fTeamAreaDetailsComposite;
	private Text fTeamAreaNameText;
	/**
	 * Source of the development lines offered in the combo. Its change listener must be removed in
	 * dispose.
	 */
	private IIterationStructureProxy fIterationStructure;
	private ComboViewer fDevelopmentLineComboViewer;
	private IPropertyChangeListener fIterationStructureChangeListener;
	
	/**
	 * StageForm objects in the same order as fModel.stages; they are rebuilt by updateUI and kept
	 * in step by the new and delete actions.
	 */
	private List fStageForms = new ArrayList();
	private Label fStageCountLabel;
	
	/**
	 * CategoryForm objects kept parallel to fModel.categories in the same way.
	 */
	private List fCategoryForms = new ArrayList();
	private Label fCategoryCountLabel;

	private Composite fCategoriesComposite;

	private Composite fStagesComposite;
	
	/**
	 * Runs before restoreState and createContents. It gives them a fresh model and the iteration
	 * structure, which assumes the aspect is an AbstractProcessAspect.
	 */
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// A new model on each init, so no earlier editor state carries over.
		fModel = new Model();
		fIterationStructure = ((AbstractProcessAspect) getAspect()).getIterationStructure();
	}

	/**
	 * Fills the model from the memento and hands the same memento to the superclass last. The
	 * lists are cleared first, so repeated calls replace entries instead of appending.
	 */
	public void restoreState(IMemento memento) {
		IMemento teamAreaMemento = memento.getChild(TAG_TEAM_AREA);
		// The team area is always enabled on restore, whatever the memento holds.
		fModel.createTeamArea = true;
		fModel.teamAreaName = getAttrib(teamAreaMemento, ATTR_NAME, "");
		fModel.developmentLineId = getAttrib(teamAreaMemento, ATTR_DEVELOPMENT_LINE, "");
		
		// With no components element, the component list is left empty.
		IMemento componentsMemento = memento.getChild(TAG_COMPONENTS);
		fModel.componentNames.clear();
		if (componentsMemento != null) {
			IMemento[] componentMementos = componentsMemento.getChildren(TAG_COMPONENT);
			for (int i = 0; i < componentMementos.length; i++) {
				fModel.componentNames.add(getAttrib(componentMementos[i], ATTR_NAME, "")); //$NON-NLS-1$
			}
		}
		IMemento workspaceMemento = memento.getChild(TAG_WORKSPACE);
		// The presence of a workspace element alone decides createWorkspace; its name and
		// description are read even when it is absent.
		fModel.createWorkspace = workspaceMemento != null;
		fModel.workspaceName = getAttrib(workspaceMemento, ATTR_NAME, ""); //$NON-NLS-1$
		fModel.workspaceDescription = getAttrib(workspaceMemento, ATTR_DESCRIPTION, ""); //$NON-NLS-1$
		
		// Stages come from "stage" children of a "stages" element, each with a name and a
		// description.
		fModel.stages.clear();
		IMemento stagesMemento = memento.getChild("stages"); //$NON-NLS-1$
		if (stagesMemento != null) {
			IMemento[] stageMementos = stagesMemento.getChildren("stage"); //$NON-NLS-1$
			for (int i = 0; i < stageMementos.length; i++) {
				IMemento stageMemento = stageMementos[i];
				Stage stage = new Stage();
				stage.name = getAttrib(stageMemento, ATTR_STAGE_NAME, ""); //$NON-NLS-1$
				stage.description = getAttrib(stageMemento, ATTR_DESCRIPTION, ""); //$NON-NLS-1$
				fModel.stages.add(stage);
			}
		}

		// Categories are read from "category" children of a "workitems" element.
		fModel.categories.clear();
		IMemento workitemsMemento = memento.getChild("workitems"); //$NON-NLS-1$
		if (workitemsMemento != null)		{
			IMemento[] categoryMementos = workitemsMemento.getChildren(TAG_CATEGORY);
			for (int i = 0; i < categoryMementos.length; i++) {
				IMemento categoryMemento = categoryMementos[i];
				Category category = new Category();
				category.path = getAttrib(categoryMemento, ATTR_PATH, ""); //$NON-NLS-1$
				// The description attribute is "htmlDescription", the same key that saveState
				// writes.
				category.htmlDescription = getAttrib(categoryMemento, "htmlDescription", ""); //$NON-NLS-1$ //$NON-NLS-2$
				fModel.categories.add(category);
			}
		}
		
		// Runs after this class's fields are restored, so the superclass reads the same memento
		// second.
		super.restoreState(memento);
	}

	/**
	 * Writes the team area and components unconditionally, then stages and categories only when
	 * they are present, and returns the superclass's result.
	 */
	public boolean saveState(IMemento memento) {
		IMemento teamAreaMemento = memento.createChild(TAG_TEAM_AREA);
		teamAreaMemento.putString(ATTR_NAME, fModel.teamAreaName);
		teamAreaMemento.putString(ATTR_DEVELOPMENT_LINE, fModel.developmentLineId);
		// The components element is always created, even when the list is empty; each name becomes
		// its own component child.
		IMemento componentsMemento = memento.createChild(TAG_COMPONENTS);
		for (Iterator i = fModel.componentNames.iterator(); i.hasNext();) {
			String componentName = (String) i.next();
			componentsMemento.createChild(TAG_COMPONENT).putString(ATTR_NAME, componentName);
		}
		// An empty stage list writes no "stages" element, and restoreState then reads that back as
		// an empty list.
		IMemento stagesMemento;
		if (!fModel.stages.isEmpty()) {
			stagesMemento = memento.createChild("stages"); //$NON-NLS-1$
			for (Iterator i = fModel.stages.iterator(); i.hasNext();) {
				Stage stage = (Stage) i.next();
				IMemento stageMemento = stagesMemento.createChild("stage"); //$NON-NLS-1$
				stageMemento.putString(ATTR_STAGE_NAME, stage.name);
				// Only the descriptions go through convertLineSeparators; names and paths are
				// written as they are.
				stageMemento.putString(ATTR_DESCRIPTION, convertLineSeparators(stage.description)); 
			}
		}
		// The categories are saved under "workitems" to match restoreState, and the element is
		// skipped when there are none.
		if (!fModel.categories.isEmpty()) {
			IMemento workitemsMemento = memento.createChild("workitems"); //$NON-NLS-1$
			for (Iterator i = fModel.categories.iterator(); i.hasNext();) {
				Category category = (Category) i.next();
				IMemento categoryMemento = workitemsMemento.createChild(TAG_CATEGORY);
				categoryMemento.putString(ATTR_PATH, category.path);
				categoryMemento.putString("htmlDescription", convertLineSeparators(category.htmlDescription)); //$NON-NLS-1$
			}
		}
		
		// The superclass appends its own state to the same memento and decides the returned value.
		return super.saveState(memento);
	}
	
	/**
	 * Sections are created in display order inside the content area. The modify listener is hooked
	 * last because the team area name text must exist first.
	 */
	protected void createContents(Composite parent, FormToolkit toolkit) {
		Composite contentArea = createContentArea(parent, toolkit);
		
		createTeamAreaSection(contentArea, toolkit);
		createStreamAndWorkspaceSection(contentArea, toolkit);
		createStagesSection(contentArea, toolkit);
		createCategoriesSection(contentArea, toolkit);
		createTemplatesHeader(contentArea, toolkit);
		
		// Only the team area name text uses the shared listener. Stage, category and combo edits
		// use listeners of their own.
		hookModifyListeners();
	}
	
	/**
	 * The composite takes spare vertical space and spaces rows 10 pixels apart; category forms are
	 * later added to it under the header.
	 */
	private void createCategoriesSection(Composite parent, FormToolkit toolkit)	{
		fCategoriesComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fCategoriesComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(fCategoriesComposite);
		
		createCategoriesHeader(fCategoriesComposite, toolkit);
	}

	/**
	 * The container for the stage count header and, below it, one StageForm per stage.
	 */
	private void createStagesSection(Composite parent, FormToolkit toolkit) {
		fStagesComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fStagesComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(fStagesComposite);
		
		createStagesHeader(fStagesComposite, toolkit);
	}

	/**
	 * The header is a bold count label, filled in by updateStageCount, and a button that adds a
	 * new stage.
	 */
	private void createStagesHeader(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		fStageCountLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$
		fStageCountLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fStageCountLabel);
		Button newButton = toolkit.createButton(composite, Messages.SetupProjectAspectEditor_7, SWT.PUSH);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewStage();
			}
		});
	}
	
	/**
	 * The same header layout for categories; updateCategoryCount fills the label.
	 */
	private void createCategoriesHeader(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		fCategoryCountLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$
		fCategoryCountLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fCategoryCountLabel);
		Button newButton = toolkit.createButton(composite, Messages.SetupProjectAspectEditor_3, SWT.PUSH);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewCategory();
			}
		});
	}
	
	/**
	 * Reflow is asked for only when the visibility really changed and the caller allows it.
	 * updateUI passes false because the superclass's updateUI comes after it.
	 */
	private void updateVisibility(boolean reflowIfNeeded) {
		boolean reflowNeeded = updateVisibility(fModel.createTeamArea, fTeamAreaDetailsComposite);
		if (reflowNeeded && reflowIfNeeded) {
			getSite().reflow();
		}
	}
	
	/**
	 * Returns true only when the visibility flipped, for example from shown to hidden, telling the
	 * caller that a reflow is worth doing.
	 */
	private boolean updateVisibility(boolean makeVisible, Composite composite) {
		if (makeVisible != composite.getVisible()) {
			composite.setVisible(makeVisible);
			((GridData)composite.getLayoutData()).exclude = !makeVisible;
			return true;
		}
		return false;
	}

	/**
	 * Builds the team area name field and the development line combo, and ties the combo to
	 * changes in the iteration structure.
	 */
	protected void createTeamAreaSection(Composite parent, FormToolkit toolkit) {
		Label sectionLabel = toolkit.createLabel(parent, Messages.SetupProjectAspectEditor_teamArea_section);
		sectionLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(sectionLabel);

		fTeamAreaDetailsComposite = toolkit.createComposite(parent);
		// GridDataFactory sets GridData here, which the cast in updateVisibility relies on.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fTeamAreaDetailsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 5).spacing(10, 5).applyTo(fTeamAreaDetailsComposite);

		fTeamAreaNameText = createSingleLineText(fTeamAreaDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_teamArea_label, Messages.SetupProjectAspectEditor_teamArea_message, TEAM_AREA_NAME_VARS);
		
		fDevelopmentLineComboViewer = createComboViewer(fTeamAreaDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_devLine_label);
		fDevelopmentLineComboViewer.setContentProvider(new ArrayContentProvider());
		fDevelopmentLineComboViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IDevelopmentLineProxy) {
					IDevelopmentLineProxy line = (IDevelopmentLineProxy) element;
					return line.getName();
				}
				return super.getText(element);
			}
		});
		
		// The display is taken here because the listener below uses it to hand work to the UI
		// thread.
		final Display display = parent.getDisplay();
		fIterationStructureChangeListener= new IPropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				// Change events may arrive on any thread, so the combo is refreshed later on the
				// display's thread through asyncExec.
				display.asyncExec(new Runnable() {
					public void run() {
						// By the time the runnable runs, the editor's widgets may already be
						// disposed, and then the refresh is skipped.
						if (!parent.isDisposed()) {
							updateDevelopmentLines();
						}
					}
				});
			}
		};
		// Registered before the first fill, so changes made after this point reach the combo.
		fIterationStructure.addPropertyChangeListener(fIterationStructureChangeListener);
		// This first fill runs before the selection listener is added, so it cannot change the
		// model or mark it dirty.
		updateDevelopmentLines(); // init
		// Turns the combo selection into a line id. An empty or multiple selection counts as no
		// line and is stored as the empty string.
		fDevelopmentLineComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				String lineId= null;
				if (sel.size() == 1) {
					IDevelopmentLineProxy line = (IDevelopmentLineProxy) sel.getFirstElement();
					lineId = line.getId();
				}
				// A null id becomes the empty string, so the equality test below and saveState
				// never see null.
				if (lineId == null) {
					lineId= ""; //$NON-NLS-1$
				}
				// The model and dirty state change only for a different id, so reselecting the
				// current line does nothing.
				if (!lineId.equals(fModel.developmentLineId)) {
					fModel.developmentLineId= lineId;
					setDirty();
				}
			}
		});
	}

	/**
	 * Reloads the combo from the iteration structure and reselects the line whose id matches the
	 * model.
	 */
	private void updateDevelopmentLines() {
		IDevelopmentLineProxy[] developmentLines = fIterationStructure.getDevelopmentLines();
		fDevelopmentLineComboViewer.setInput(developmentLines);
		for (int i = 0; i < developmentLines.length; i++) {
			IDevelopmentLineProxy line = developmentLines[i];
			if (line.getId().equals(fModel.developmentLineId)) {
				// A match ends the method at once, so the empty selection below is applied only
				// when no line matches.
				fDevelopmentLineComboViewer.setSelection(new StructuredSelection(line));
				return;
			}
		}
		// The empty selection also reaches the selection listener. If the model held an id that
		// has since gone, it is reset to "" and the editor marked dirty.
		fDevelopmentLineComboViewer.setSelection(StructuredSelection.EMPTY);
	}
	
	/**
	 * Removes the iteration structure listener after the superclass has disposed.
	 */
	public void dispose() {
		super.dispose();
		// The listener is null when the team area section was never built or dispose already ran,
		// so removal happens at most once.
		if (fIterationStructureChangeListener != null) {
			fIterationStructure.removePropertyChangeListener(fIterationStructureChangeListener);
			fIterationStructureChangeListener= null;
		}
	}

	/**
	 * Builds the components list with add and remove buttons inside a margined inner composite.
	 */
	protected void createStreamAndWorkspaceSection(Composite parent, FormToolkit toolkit) {
		fComponentsComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fComponentsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 5).applyTo(fComponentsComposite);

		final Composite innerDetailsComposite = toolkit.createComposite(fComponentsComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(innerDetailsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 5).applyTo(innerDetailsComposite);
		
		Label componentsLabel = toolkit.createLabel(innerDetailsComposite, Messages.SetupProjectAspectEditor_components_label);
		GridDataFactory.fillDefaults().applyTo(componentsLabel);

		Composite componentsComposite = toolkit.createComposite(innerDetailsComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(componentsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(componentsComposite);

		fComponentsViewer = new ListViewer(componentsComposite);
		fComponentsViewer.setContentProvider(new ArrayContentProvider());
		fComponentsViewer.setLabelProvider(new LabelProvider());
		// The default ViewerSorter orders components by label, so the list shows them sorted
		// whatever order the model holds.
		fComponentsViewer.setSorter(new ViewerSorter());
		// Three item heights plus trim, so about three components are visible before scrolling.
		int h = fComponentsViewer.getList().getItemHeight()*3;
		h = fComponentsViewer.getList().computeTrim(0, 0, 100, h).height;		
		GridDataFactory.fillDefaults().grab(true, false).hint(100, h).applyTo(fComponentsViewer.getList());
		fComponentsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleComponentSelection((IStructuredSelection)event.getSelection());
			}
		});

		Composite buttonsComposite = toolkit.createComposite(componentsComposite);
		GridDataFactory.fillDefaults().applyTo(buttonsComposite);
		GridLayoutFactory.fillDefaults().applyTo(buttonsComposite);

		fAddComponentButton = toolkit.createButton(buttonsComposite, Messages.SetupProjectAspectEditor_components_add, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fAddComponentButton);
		fAddComponentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doAddComponent();
			}
		});
		
		fRemoveComponentButton = toolkit.createButton(buttonsComposite, Messages.SetupProjectAspectEditor_components_remove, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemoveComponentButton);
		fRemoveComponentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doRemoveComponents();
			}
		});
		
		// Remove starts disabled because nothing is selected yet; Add is always enabled.
		updateComponentButtonsEnablement(StructuredSelection.EMPTY);
	}
	
	/**
	 * Asks for a component name in a dialog offering the project area, team area and stream name
	 * variables, then appends it, selects it and marks the editor dirty.
	 */
	protected void doAddComponent() {
		IInputValidator validator = new IInputValidator() {
			public String isValid(String newText) {
				// Returns "" for an empty name to mark it invalid, and null, meaning valid, for
				// any other text.
				if (newText.length() == 0) {
					return ""; //$NON-NLS-1$
				}
				return null;
			}
		};
		InputDialogWithVars inputDialog = new InputDialogWithVars(fComponentsViewer.getList().getShell(), 
				Messages.SetupProjectAspectEditor_add_component_title, 
				Messages.SetupProjectAspectEditor_add_component_message, 
				Messages.SetupProjectAspectEditor_add_component_default, 
				validator, VARS_TOOLTIP, WORKSPACE_NAME_VARS);
		if (inputDialog.open() == Window.OK) {
			String componentName = inputDialog.getValue();
			// Duplicates are allowed. Adding the same name twice stores two equal strings in the
			// model list.
			fModel.componentNames.add(componentName);
			fComponentsViewer.refresh();
			// The selection is set by value, so the new name shows as selected after the refresh.
			fComponentsViewer.setSelection(new StructuredSelection(componentName));
			setDirty();
		}
	}
	
	/**
	 * Removes the selected names from the model, refreshes the list and marks the editor dirty.
	 */
	protected void doRemoveComponents() {
		IStructuredSelection selection = (IStructuredSelection) fComponentsViewer.getSelection();
		// removeAll drops every equal entry, so if a name was added twice, both copies go.
		fModel.componentNames.removeAll(selection.toList());
		fComponentsViewer.refresh();
		setDirty();
	}

	/**
	 * Called for each list selection change; its only effect is to update the buttons.
	 */
	private void handleComponentSelection(IStructuredSelection selection) {
		updateComponentButtonsEnablement(selection);
	}

	/**
	 * Remove is enabled exactly when at least one component is selected.
	 */
	private void updateComponentButtonsEnablement(IStructuredSelection selection) {
		fRemoveComponentButton.setEnabled(!selection.isEmpty());
	}
	
	/**
	 * Creates a SectionCheckbox in the given parent.
	 */
	private SectionCheckbox createSectionCheckbox(Composite parent, FormToolkit toolkit, String text) {
		return new SectionCheckbox(parent, toolkit, text);
	}
	
	/**
	 * Creates a labelled multi-line text that starts empty and is numLines tall. Without variables
	 * the text spans both columns; with them, a variables button takes the second column.
	 */
	private Text createMultiLineText(Composite parent, FormToolkit toolkit, String labelText, int numLines, String[][] vars) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		Label label = toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(label);

		Text text = toolkit.createText(composite, "", SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		int h = text.getLineHeight()*numLines;
		h = text.computeTrim(0, 0, 150, h).height;
		// A width hint of 100 and a height hint of numLines line heights plus trim.
		GridDataFactory.fillDefaults().grab(true, false).span(vars == null ? 2 : 1, 1).hint(100, h).applyTo(text);

		if (vars != null) {
			createVarsButton(composite, text, toolkit, vars);
		}
		
		return text;
	}
	
	/**
	 * Creates a labelled single-line text, with a third column for the variables button when vars
	 * is given.
	 */
	private Text createSingleLineText(Composite parent, FormToolkit toolkit, String labelText, String message, String[][] vars) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(vars == null ? 2 : 3).applyTo(composite);
		
		Label label = toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(label);

		// A non-null message switches the style to SEARCH, which is what lets setMessage show the
		// hint text in the empty field.
		Text text = toolkit.createText(composite, "", (message == null ? SWT.SINGLE : SWT.SEARCH) | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(100, -1).applyTo(text);
		if (message != null) {
			text.setMessage(message);
		}
		
		if (vars != null) {
			createVarsButton(composite, text, toolkit, vars);
		}
		
		return text;
	}
	
	/**
	 * Creates a labelled combo viewer in a two-column composite; the caller supplies the content
	 * and label providers.
	 */
	private ComboViewer createComboViewer(Composite parent, FormToolkit toolkit, String labelText) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		Label label = toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(label);

		ComboViewer comboViewer = new ComboViewer(composite);
		// Adapting gives the combo the form toolkit's colours and lets it track focus like the
		// other form widgets.
		toolkit.adapt(comboViewer.getCombo(), true, false);
		GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).applyTo(comboViewer.getCombo());

		return comboViewer;
	}
	
	/**
	 * Attaches the shared modify listener to the team area name text; it is paired with
	 * unhookModifyListeners below.
	 */
	private void hookModifyListeners() {
		fTeamAreaNameText.addModifyListener(fModifyListener);
	}
	
	/**
	 * Detaching lets updateUI set the text without the modify event marking the editor dirty.
	 */
	private void unhookModifyListeners() {
		fTeamAreaNameText.removeModifyListener(fModifyListener);
	}
	
	/**
	 * Pushes the model into every widget: the components list, the team area name, visibility, and
	 * freshly built stage and category forms. The superclass's updateUI runs last.
	 */
	protected void updateUI() {
		fComponentsViewer.setInput(fModel.componentNames);
		// setText on an SWT Text sends a modify event, so the listener is removed around it and
		// added back afterwards.
		unhookModifyListeners();
		fTeamAreaNameText.setText(fModel.teamAreaName);
		hookModifyListeners();

		// Passes false so that no reflow is asked for here.
		updateVisibility(false); // don't reflow by itself
		
		// The old forms are disposed before new ones are built, so the form lists match the model
		// lists one for one.
		disposeStageForms();
		createStageForms();
		updateStageCount();

		disposeCategoryForms();
		createCategoryForms();
		updateCategoryCount();
		
		// The superclass refreshes its own part after this class's widgets are set.
		super.updateUI();
	}

	/**
	 * Sets the stage header from the size of the model list, for example "2" after two stages are
	 * added.
	 */
	private void updateStageCount() {
		fStageCountLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_8, Integer.toString(fModel.stages.size())));
	}
	
	/**
	 * Numbers new forms from 0 in the model's order and adds them to the end of fStageForms.
	 */
	private void createStageForms() {
		int index = 0;
		for (Iterator i = fModel.stages.iterator(); i.hasNext();) {
			Stage stage = (Stage) i.next();
			fStageForms.add(new StageForm(stage, fStagesComposite, fToolkit, index++));
		}
	}

	/**
	 * Disposes each form's widgets and then clears the list, so a later createStageForms starts
	 * from an empty list.
	 */
	private void disposeStageForms() {
		for (Iterator i = fStageForms.iterator(); i.hasNext();) {
			StageForm form = (StageForm) i.next();
			form.dispose();
		}
		// Clearing the list is needed because createStageForms only appends.
		fStageForms.clear();
	}

	/**
	 * Adds a stage with default name and description texts, builds its form, updates the count,
	 * relayouts, and focuses the new name field.
	 */
	private void doNewStage() {
		Stage stage = new Stage();
		stage.name = Messages.SetupProjectAspectEditor_9;
		stage.description = Messages.AcceptTeamInvitationAspectEditor_8;
		// The index is taken before the add, so it equals the new stage's position: with two
		// stages it is 2, shown as 3, with a separator.
		StageForm form = new StageForm(stage, fStagesComposite, fToolkit, fModel.stages.size());
		fModel.stages.add(stage);
		fStageForms.add(form);
		updateStageCount();
		setDirty();
		// The content area is laid out and the site reflowed so that the new widgets get space and
		// the scrolled form adjusts.
		getContentArea().layout();
		getSite().reflow();
		// Runs after the relayout, when the new fields are in place to take focus.
		form.activate();
	}
	
	/**
	 * Asks for confirmation with the stage's name in the message. Only on yes does it drop the
	 * form and the stage and renumber the rest.
	 */
	private void doDeleteStage(Stage stage, StageForm form) {
		if (MessageDialog.openQuestion(getShell(), Messages.AcceptTeamInvitationAspectEditor_9, NLS.bind(Messages.SetupProjectAspectEditor_10, stage.name))) {
			form.dispose();
			// Removes the Stage by identity, so a stage whose name and description equal another's
			// is not mistaken for it.
			fModel.stages.remove(stage);
			fStageForms.remove(form);
			updateStageCount();
			// Renumbers the rows that remain: deleting the second of three leaves indices 0 and 1,
			// shown as 1 and 2.
			updateStageIndices();
			setDirty();
			getSite().reflow();
		}
	}

	/**
	 * Assigns consecutive indices in fStageForms order, which matches fModel.stages because adds
	 * and removes touch both lists together.
	 */
	private void updateStageIndices() {
		int index = 0;
		for (Iterator i = fStageForms.iterator(); i.hasNext();) {
			StageForm form = (StageForm) i.next();
			form.setIndex(index++);
		}
	}
	
	/**
	 * Builds one CategoryForm per model category in order, numbering them from 0.
	 */
	private void createCategoryForms() {
		int index = 0;
		for (Iterator i = fModel.categories.iterator(); i.hasNext();) {
			Category category = (Category) i.next();
			fCategoryForms.add(new CategoryForm(category, fCategoriesComposite, fToolkit, index++));
		}
	}

	/**
	 * Sets the category header from the number of categories in the model.
	 */
	private void updateCategoryCount() {
		fCategoryCountLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_4, Integer.toString(fModel.categories.size())));
	}
	
	/**
	 * Disposes all category forms and empties the list before they are rebuilt.
	 */
	private void disposeCategoryForms() {
		for (Iterator i = fCategoryForms.iterator(); i.hasNext();) {
			CategoryForm form = (CategoryForm) i.next();
			form.dispose();
		}
		fCategoryForms.clear();
	}
	
	/**
	 * Adds a category with a default path and description, then lays out, reflows and focuses it
	 * in the same way as doNewStage.
	 */
	private void doNewCategory() {
		Category category = new Category();
		category.path = Messages.SetupProjectAspectEditor_5;
		category.htmlDescription = Messages.AcceptTeamInvitationAspectEditor_8;
		// As with stages, the index is read before adding, so it matches the category's final
		// position.
		CategoryForm form = new CategoryForm(category, fCategoriesComposite, fToolkit, fModel.categories.size());
		fModel.categories.add(category);
		fCategoryForms.add(form);
		updateCategoryCount();
		setDirty();
		getContentArea().layout();
		getSite().reflow();
		form.activate();
	}
	
	/**
	 * Confirms the deletion with the category's path in the message, then removes the category
	 * from the model and the form list and renumbers the rest.
	 */
	private void doDeleteCategory(Category category, CategoryForm form) {
		if (MessageDialog.openQuestion(getShell(), Messages.AcceptTeamInvitationAspectEditor_9, NLS.bind(Messages.SetupProjectAspectEditor_6, category.path))) {
			form.dispose();
			// Category keeps identity equality, so only this instance is removed.
			fModel.categories.remove(category);
			fCategoryForms.remove(form);
			updateCategoryCount();
			updateCategoryIndices();
			setDirty();
			getSite().reflow();
		}
	}
	
	/**
	 * Renumbers the category forms from 0 in list order after a deletion.
	 */
	private void updateCategoryIndices() {
		int index = 0;
		for (Iterator i = fCategoryForms.iterator(); i.hasNext();) {
			CategoryForm form = (CategoryForm) i.next();
			form.setIndex(index++);
		}
	}
	
}
