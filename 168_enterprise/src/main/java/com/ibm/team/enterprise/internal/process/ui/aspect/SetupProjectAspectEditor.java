/*
 * Provides the form editor for a project setup process aspect, holding a team area name and
 * development line, a list of component names, numbered stages, and work item categories. The
 * fields live in one Model that init creates, so init must run before restoreState. restoreState
 * fills the Model from an IMemento, updateUI rebuilds the widgets from it, and each widget
 * listener writes edits straight back into the same Model and calls setDirty. saveState writes the
 * Model out again. Stage and category rows are form objects kept in lists that run parallel to the
 * Model's lists. A listener on the aspect's iteration structure refreshes the development line
 * combo and is removed in dispose.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.internal.process.ui.nls.Messages;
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

public class SetupProjectAspectEditor extends CreateWorkItemsAspectEditor {
	/**
	 * Memento tag and attribute names shared by restoreState and saveState. A name changed here
	 * changes the persisted format in both directions.
	 */
	private static final String TAG_TEAM_AREA = "team-area"; //$NON-NLS-1$

	private static final String TAG_COMPONENTS = "components"; //$NON-NLS-1$
	private static final String TAG_COMPONENT = "component"; //$NON-NLS-1$
	private static final String TAG_WORKSPACE = "workspace"; //$NON-NLS-1$
	
	private static final String TAG_CATEGORY = "category"; //$NON-NLS-1$

	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
	
	/**
	 * The development line id is stored under "timeline". ATTR_STAGE_NAME and ATTR_NAME hold the
	 * same key.
	 */
	private static final String ATTR_DEVELOPMENT_LINE = "timeline"; //$NON-NLS-1$
	private static final String ATTR_STAGE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_PATH = "path"; //$NON-NLS-1$
	
	/**
	 * A check box with a separate bold label. When the box is checked, the label shows the text
	 * run through a format message; when unchecked, it shows the plain text.
	 */
	static class SectionCheckbox {
		private final String fText;
		private final Button fButton;
		private final Label fLabel;
		
		SectionCheckbox(Composite parent, FormToolkit toolkit, String text) {
			fText = text;
			Composite composite = toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
			GridLayoutFactory.fillDefaults().numColumns(2).spacing(3, 0).applyTo(composite);
			
			// The button gets empty text, so the adjacent label carries the visible text and can
			// be restyled and reformatted on its own.
			fButton = toolkit.createButton(composite, "", SWT.CHECK); //$NON-NLS-1$
			// Keeps the label in step when the user toggles the box. setSelection calls
			// updateLabel itself, because setting the selection programmatically does not raise
			// this widget event.
			fButton.addSelectionListener(new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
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
		
		public void setSelection(boolean selection) {
			fButton.setSelection(selection);
			updateLabel();
		}
		
		final void updateLabel() {
			// With the box checked and text "Stages", the label becomes the format message bound
			// with "Stages"; unchecking restores plain "Stages".
			fLabel.setText(fButton.getSelection() ? NLS.bind(Messages.SetupProjectAspectEditor_checkBoxSectionFmt, fText) : fText);
		}
		
	}
	
	/**
	 * Editable state for the whole aspect, mutated in place by the widget listeners. Strings start
	 * as "" rather than null, so comparisons and setText calls need no null checks.
	 */
	static class Model {
		/**
		 * Defaults to true and is forced to true by restoreState. It is the only flag that drives
		 * section visibility through updateVisibility.
		 */
		protected boolean createTeamArea = true;
		String teamAreaName = ""; //$NON-NLS-1$
		String developmentLineId = ""; //$NON-NLS-1$
		List<String> componentNames = new ArrayList<String>();
		/**
		 * Set from whether a workspace child exists in the memento.
		 */
		boolean createWorkspace = true;
		String workspaceName = ""; //$NON-NLS-1$
		String workspaceDescription = ""; //$NON-NLS-1$
		List<Stage> stages = new ArrayList<Stage>();
		List<Category> categories = new ArrayList<Category>();
	}
	
	/**
	 * One stage row. The name is edited through the path text of a StageForm and saved under
	 * ATTR_STAGE_NAME.
	 */
	static class Stage {
		String name = ""; //$NON-NLS-1$
		String description = ""; //$NON-NLS-1$
	}
	
	/**
	 * One work item category. htmlDescription is saved under the literal key "htmlDescription"
	 * after its line separators are converted.
	 */
	static class Category {
		String path = ""; //$NON-NLS-1$
		String htmlDescription = ""; //$NON-NLS-1$
	}
	
	/**
	 * Widgets for one Stage, bound directly to that Stage object, so typing changes the model
	 * without a separate apply step.
	 */
	class StageForm {
		private final Stage fStage;
		private final Composite fComposite;
		private final Label fPathLabel;
		private final Text fPathText;
		private final Text fDescriptionText;

		StageForm(final Stage stage, Composite parent, FormToolkit toolkit, int index) {
			fStage = stage;
			
			fComposite = toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fComposite);
			GridLayoutFactory.fillDefaults().applyTo(fComposite);
			
			// Rows after the first are preceded by a horizontal separator. The first row, index 0,
			// has none, and a row keeps the separator choice it was built with even after later
			// renumbering.
			if (index != 0) {
				Label separator = toolkit.createLabel(fComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
				GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
			}
			
			Composite pathComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(pathComposite);
			// Four columns: the number label, the name text, the variables button, and the delete
			// toolbar.
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(pathComposite);
			
			fPathLabel = toolkit.createLabel(pathComposite, ""); //$NON-NLS-1$
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fPathLabel);

			fPathText = toolkit.createText(pathComposite, stage.name, SWT.SINGLE | SWT.SEARCH | SWT.BORDER);
			fPathText.setMessage(Messages.SetupProjectAspectEditor_0);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).applyTo(fPathText);
			
			// Offers the category path variables for inserting into the stage name.
			createVarsButton(pathComposite, fPathText, toolkit, CATEGORY_PATH_VARS);

			ToolBar toolbar = new ToolBar(pathComposite, SWT.NONE);
			toolkit.adapt(toolbar, true, false);
			ToolItem deleteItem = new ToolItem(toolbar, SWT.NONE);
			deleteItem.setImage(JazzResources.getImageWithDefault(fResourceManager, DELETE_IMAGE_DESCRIPTOR));
			deleteItem.setToolTipText(Messages.SetupProjectAspectEditor_1);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);			
			
			// Deleting goes through doDeleteStage, which asks for confirmation and keeps the model
			// list, the form list and the numbering in step.
			deleteItem.addSelectionListener(new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					doDeleteStage(stage, StageForm.this);
				}
			});

			Composite descriptionComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
			GridLayoutFactory.fillDefaults().applyTo(descriptionComposite);
			
			Label descriptionLabel = toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);

			fDescriptionText = toolkit.createText(descriptionComposite, stage.description, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			// Sizes the description box to about three text lines, plus the widget's border and
			// scroll-bar trim from computeTrim, so the hint height covers the whole widget.
			int h = fDescriptionText.getLineHeight() * 3;
			h = fDescriptionText.computeTrim(0, 0, 100, h).height;
			GridDataFactory.fillDefaults().grab(true, false).hint(150, h).applyTo(fDescriptionText);
			
			// One listener serves both texts and tells them apart by the event widget. Each
			// keystroke copies the full text into the bound Stage and marks the editor dirty.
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
			
			setIndex(index);
		}
		
		/**
		 * Labels are one-based. Index 0 shows "1" and index 2 shows "3" in the format message.
		 */
		void setIndex(int index) {
			fPathLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_2, Integer.toString(index + 1)));
		}
		
		void dispose() {
			fComposite.dispose();
		}

		/**
		 * Ends with focus in the name text and all of its text selected, so a freshly added
		 * stage's default name is overwritten by typing.
		 */
		public void activate() {
			fDescriptionText.setFocus();
			fPathText.setFocus();
			fPathText.selectAll();
		}
	}

	/**
	 * Same structure as StageForm, but bound to a Category: the path text edits category.path and
	 * the description edits htmlDescription.
	 */
	class CategoryForm {
		private final Category fCategory;
		private final Composite fComposite;
		private final Label fPathLabel;
		private final Text fPathText;
		private final Text fDescriptionText;

		CategoryForm(final Category category, Composite parent, FormToolkit toolkit, int index) {
			fCategory = category;
			
			fComposite = toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fComposite);
			GridLayoutFactory.fillDefaults().applyTo(fComposite);
			
			// As for stages, only rows after the first get a separator.
			if (index != 0) {
				Label separator = toolkit.createLabel(fComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
				GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
			}
			
			Composite pathComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(pathComposite);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(pathComposite);
			
			fPathLabel = toolkit.createLabel(pathComposite, ""); //$NON-NLS-1$
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fPathLabel);

			fPathText = toolkit.createText(pathComposite, category.path, SWT.SINGLE | SWT.SEARCH | SWT.BORDER);
			fPathText.setMessage(Messages.SetupProjectAspectEditor_0);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).applyTo(fPathText);
			
			createVarsButton(pathComposite, fPathText, toolkit, CATEGORY_PATH_VARS);
			
			ToolBar toolbar = new ToolBar(pathComposite, SWT.NONE);
			toolkit.adapt(toolbar, true, false);
			ToolItem deleteItem = new ToolItem(toolbar, SWT.NONE);
			deleteItem.setImage(JazzResources.getImageWithDefault(fResourceManager, DELETE_IMAGE_DESCRIPTOR));
			deleteItem.setToolTipText(Messages.SetupProjectAspectEditor_1);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);			
			
			deleteItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					doDeleteCategory(category, CategoryForm.this);
				}
			});
			
			Composite descriptionComposite = toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
			GridLayoutFactory.fillDefaults().applyTo(descriptionComposite);
			
			Label descriptionLabel = toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);

			fDescriptionText = toolkit.createText(descriptionComposite, category.htmlDescription, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			int h = fDescriptionText.getLineHeight() * 3;
			h = fDescriptionText.computeTrim(0, 0, 100, h).height;
			GridDataFactory.fillDefaults().grab(true, false).hint(150, h).applyTo(fDescriptionText);
			
			// Writes each edit straight into the bound Category and calls setDirty. There is no
			// separate save step for a single row.
			ModifyListener modifyListener = new ModifyListener() {
				@Override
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

			setIndex(index);
		}

		void setIndex(int index) {
			fPathLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_2, Integer.toString(index + 1)));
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
	 * A label and placeholder pair. The second element, ${stream-name}, is the token the variables
	 * button can insert.
	 */
	private static final String[] VAR_STREAM_NAME = new String[] { Messages.SetupProjectAspectEditor_streamName, "${stream-name}" }; //$NON-NLS-1$

	/**
	 * Only the project area name variable is offered for the team area name.
	 */
	private static final String[][] TEAM_AREA_NAME_VARS = new String[][] {
		VAR_PROJECT_AREA_NAME,
	};
	
	/**
	 * Also passed to the add-component dialog, so component names can contain the project area,
	 * team area or stream name variables.
	 */
	private static final String[][] WORKSPACE_NAME_VARS = new String[][] {
		VAR_PROJECT_AREA_NAME,
		VAR_TEAM_AREA_NAME,
		VAR_STREAM_NAME,
	};
	
	private Model fModel;
	
	private ListViewer fComponentsViewer;
	private Button fAddComponentButton;
	private Button fRemoveComponentButton;

	private Composite fComponentsComposite;
	/**
	 * Attached only to the team area name text. It copies that text into the Model, and setDirty
	 * runs for any widget it is attached to. updateUI detaches it while setting text
	 * programmatically.
	 */
	private final ModifyListener fModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (e.widget == fTeamAreaNameText) {
				fModel.teamAreaName = fTeamAreaNameText.getText();
			}
			setDirty();
		}
	};
	private Composite fTeamAreaDetailsComposite;
	private Text fTeamAreaNameText;
	
	/**
	 * Obtained in init and observed through fIterationStructureChangeListener to keep the
	 * development line combo current.
	 */
	private IIterationStructureProxy fIterationStructure;
	private ComboViewer fDevelopmentLineComboViewer;
	private IPropertyChangeListener fIterationStructureChangeListener;
	
	/**
	 * Parallel to fModel.stages. Entry i is the form for stage i, and each add or delete path
	 * updates both lists together.
	 */
	private final List<StageForm> fStageForms = new ArrayList<StageForm>();
	private Label fStageCountLabel;
	
	private final List<CategoryForm> fCategoryForms = new ArrayList<CategoryForm>();
	private Label fCategoryCountLabel;
	private Composite fCategoriesComposite;
	private Composite fStagesComposite;

	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		
		fModel = new Model();
		// The aspect is cast through Object to AbstractProcessAspect to reach its iteration
		// structure. This throws ClassCastException if the aspect is another type.
		fIterationStructure = ((AbstractProcessAspect) (Object) getAspect()).getIterationStructure();
	}
	
	@Override
	public void restoreState(IMemento memento) {
	    // Rebuilds the Model from scratch. Every list is cleared before it is read, so restoring
	    // twice does not duplicate entries. Absent list children simply leave their lists empty.
	    IMemento teamAreaMemento = memento.getChild(TAG_TEAM_AREA);
	    // Forced to true whatever the memento holds, so the team area details section stays
	    // visible.
	    fModel.createTeamArea = true;
	    fModel.teamAreaName = getAttrib(teamAreaMemento, ATTR_NAME, ""); //$NON-NLS-1$
		fModel.developmentLineId = getAttrib(teamAreaMemento, ATTR_DEVELOPMENT_LINE, ""); //$NON-NLS-1$

		IMemento componentsMemento = memento.getChild(TAG_COMPONENTS);
		fModel.componentNames.clear();
		if (componentsMemento != null) {
			IMemento[] componentMementos = componentsMemento.getChildren(TAG_COMPONENT);
			for (int i = 0; i < componentMementos.length; i++) {
				fModel.componentNames.add(getAttrib(componentMementos[i], ATTR_NAME, "")); //$NON-NLS-1$
			}
		}
		
		IMemento workspaceMemento = memento.getChild(TAG_WORKSPACE);
	    // The workspace flag depends only on whether the child exists, not on its attributes.
	    fModel.createWorkspace = workspaceMemento != null;
	    fModel.workspaceName = getAttrib(workspaceMemento, ATTR_NAME, ""); //$NON-NLS-1$
	    fModel.workspaceDescription = getAttrib(workspaceMemento, ATTR_DESCRIPTION, ""); //$NON-NLS-1$
	    
		fModel.stages.clear();

		// The "stages" and "workitems" tag names are inline literals. They must match those used
		// in saveState.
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

		fModel.categories.clear();
		
		IMemento workitemsMemento = memento.getChild("workitems"); //$NON-NLS-1$
		if (workitemsMemento != null) {
			IMemento[] categoryMementos = workitemsMemento.getChildren(TAG_CATEGORY);
			for (int i = 0; i < categoryMementos.length; i++) {
				IMemento categoryMemento = categoryMementos[i];
				Category category = new Category();
				category.path = getAttrib(categoryMemento, ATTR_PATH, ""); //$NON-NLS-1$
				// Categories are read from "workitems" children tagged TAG_CATEGORY. A missing
				// path or description becomes "".
				category.htmlDescription = getAttrib(categoryMemento, "htmlDescription", ""); //$NON-NLS-1$ //$NON-NLS-2$
				fModel.categories.add(category);
			}
		}
		
		// The superclass restore runs after this editor's Model is filled.
		super.restoreState(memento);
	}

	@Override
	public boolean saveState(IMemento memento) {
	    // The team area and components children are always written, even when empty. Stages and
	    // work items are written only when their lists are non-empty, which restoreState treats
	    // the same as empty lists.
	    IMemento teamAreaMemento = memento.createChild(TAG_TEAM_AREA);
	    teamAreaMemento.putString(ATTR_NAME, fModel.teamAreaName);
		teamAreaMemento.putString(ATTR_DEVELOPMENT_LINE, fModel.developmentLineId);
		
		IMemento componentsMemento = memento.createChild(TAG_COMPONENTS);
		// Writes components in Model insertion order, not the sorted order the list viewer shows.
		for (Iterator<String> i = fModel.componentNames.iterator(); i.hasNext(); ) {
			String componentName = i.next();
			IMemento workitemMemento = componentsMemento.createChild(TAG_COMPONENT);
			workitemMemento.putString(ATTR_NAME, componentName);
		}
		
		if (!fModel.stages.isEmpty()) {
			IMemento workitemsMemento = memento.createChild("stages"); //$NON-NLS-1$
			for (Iterator<Stage> i = fModel.stages.iterator(); i.hasNext(); ) {
				Stage stage = i.next();
				IMemento stageMemento = workitemsMemento.createChild("stage"); //$NON-NLS-1$
				stageMemento.putString(ATTR_STAGE_NAME, stage.name);
				// Descriptions pass through convertLineSeparators before storage. Names and paths
				// are written as typed.
				stageMemento.putString(ATTR_DESCRIPTION, convertLineSeparators(stage.description));
			}
		}
		
		if (!fModel.categories.isEmpty()) {
			IMemento workitemsMemento = memento.createChild("workitems"); //$NON-NLS-1$
			for (Iterator<Category> i = fModel.categories.iterator(); i.hasNext(); ) {
				Category category = i.next();
				IMemento categoryMemento = workitemsMemento.createChild(TAG_CATEGORY);
				categoryMemento.putString(ATTR_PATH, category.path);
				categoryMemento.putString("htmlDescription", convertLineSeparators(category.htmlDescription)); //$NON-NLS-1$
			}
		}
		
		return super.saveState(memento);
	}

	@Override
	protected void createContents(Composite parent, FormToolkit toolkit) {
		// Sections stack top to bottom in call order. hookModifyListeners must come after
		// createTeamAreaSection, because it needs fTeamAreaNameText.
		Composite contentArea = createContentArea(parent, toolkit);
	    
	    createTeamAreaSection(contentArea, toolkit);
	    
	    createStreamAndWorkspaceSection(contentArea, toolkit);
	    
	    createStagesSection(contentArea, toolkit);
	    
	    createCategoriesSection(contentArea, toolkit);
	    
	    createTemplatesHeader(contentArea, toolkit);
		
	    hookModifyListeners();
	}
	
	private void createCategoriesSection(Composite parent, FormToolkit toolkit) {
		// Grabs extra vertical space. The 10-pixel vertical spacing separates the header from each
		// CategoryForm that is added to this composite later.
		fCategoriesComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fCategoriesComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(fCategoriesComposite);
		
		createCategoriesHeader(fCategoriesComposite, toolkit);
	}
	
	private void createStagesSection(Composite parent, FormToolkit toolkit) {
		fStagesComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fStagesComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(fStagesComposite);
		
		createStagesHeader(fStagesComposite, toolkit);
	}
	
	/**
	 * The header has two columns: a bold count label, which updateStageCount fills, and a button
	 * that appends a new stage.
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
			@Override public void widgetSelected(SelectionEvent e) {
				doNewStage();
			}
		});
	}

	private void createCategoriesHeader(Composite parent, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		fCategoryCountLabel = toolkit.createLabel(composite, ""); //$NON-NLS-1$
		fCategoryCountLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fCategoryCountLabel);
		
		
		Button newButton = toolkit.createButton(composite, Messages.SetupProjectAspectEditor_3, SWT.PUSH);
		newButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				doNewCategory();
			}
		});
	}

	/**
	 * Returns nothing, but reflows the site only when a composite actually changed visibility and
	 * the caller asked for it. updateUI passes false.
	 */
	private void updateVisibility(boolean reflowIfNeeded) {
		boolean reflowNeeded = false;
		reflowNeeded |= updateVisibility(fModel.createTeamArea, fTeamAreaDetailsComposite);
		
		if (reflowNeeded && reflowIfNeeded)
			getSite().reflow();
	}

	/**
	 * Returns true only on a real change. Setting exclude keeps a hidden composite from reserving
	 * grid space. The cast requires GridData layout data, which createTeamAreaSection sets for
	 * fTeamAreaDetailsComposite.
	 */
	private boolean updateVisibility(boolean makeVisible, Composite composite) {
		if (makeVisible != composite.getVisible()) {
			composite.setVisible(makeVisible);
			((GridData) composite.getLayoutData()).exclude = !makeVisible;
			return true;
		}
		return false;
	}
	
	protected void createTeamAreaSection(final Composite parent, FormToolkit toolkit) {
		Label sectionLabel = toolkit.createLabel(parent, Messages.SetupProjectAspectEditor_teamArea_section);
		sectionLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(sectionLabel);
		fTeamAreaDetailsComposite = toolkit.createComposite(parent);
		// The details composite spans two columns and is indented by a 10-pixel left margin under
		// the bold section label.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fTeamAreaDetailsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 5).spacing(10, 5).applyTo(fTeamAreaDetailsComposite);

		fTeamAreaNameText = createSingleLineText(fTeamAreaDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_teamArea_label, Messages.SetupProjectAspectEditor_teamArea_message, TEAM_AREA_NAME_VARS);

		fDevelopmentLineComboViewer = createComboViewer(fTeamAreaDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_devLine_label);
		fDevelopmentLineComboViewer.setContentProvider(new ArrayContentProvider());
		// Development lines are shown by name. Other element types fall back to the default
		// LabelProvider text.
		fDevelopmentLineComboViewer.setLabelProvider(new LabelProvider() {
			@Override public String getText(Object element) {
				if (element instanceof IDevelopmentLineProxy) {
					IDevelopmentLineProxy line = (IDevelopmentLineProxy) element;
					return line.getName();
				} else
					return super.getText(element);
			}
		});
		final Display display = parent.getDisplay();
		// Property changes may arrive off the UI thread, so the refresh is posted with asyncExec.
		// The disposal check skips it if the form is gone by the time it runs.
		fIterationStructureChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				display.asyncExec(new Runnable() {
					public void run() {
						if (!parent.isDisposed()) {
							updateDevelopmentLines();
						}
					}
				});
			}
		};
		fIterationStructure.addPropertyChangeListener(fIterationStructureChangeListener);

		// The first fill happens before the selection listener is attached, so the initial
		// selection does not mark the editor dirty.
		updateDevelopmentLines();
		
		fDevelopmentLineComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				String lineId = null;
				// Only a single selected line yields an id. An empty or multiple selection, or a
				// line returning a null id, is stored as "". setDirty runs only when the id
				// actually changes.
				if (sel.size() == 1) {
					IDevelopmentLineProxy line = (IDevelopmentLineProxy) sel.getFirstElement();
					lineId = line.getId();
				}
				if (lineId == null) {
					lineId = ""; //$NON-NLS-1$
				}
				if (!lineId.equals(fModel.developmentLineId)) {
					fModel.developmentLineId = lineId;
					setDirty();
				}
			}
		});
	}

	/**
	 * Selects the line whose id equals fModel.developmentLineId and stops at the first match. If
	 * none matches, the selection is cleared. With the selection listener attached, a cleared
	 * selection stores "" as the line id.
	 */
	private void updateDevelopmentLines() {
		IDevelopmentLineProxy[] developmentLines = fIterationStructure.getDevelopmentLines();
		fDevelopmentLineComboViewer.setInput(developmentLines);
		for (int i = 0; i < developmentLines.length; i++) {
			IDevelopmentLineProxy line = developmentLines[i];
			if (line.getId().equals(fModel.developmentLineId)) {
				fDevelopmentLineComboViewer.setSelection(new StructuredSelection(line));
				return;
			}
		}
		
		fDevelopmentLineComboViewer.setSelection(StructuredSelection.EMPTY);
	}

	/**
	 * Detaches the iteration structure listener and nulls the field, so a second dispose call
	 * skips the removal.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (fIterationStructureChangeListener != null) {
			fIterationStructure.removePropertyChangeListener(fIterationStructureChangeListener);
			fIterationStructureChangeListener = null;
		}
	}
	
	protected void createStreamAndWorkspaceSection(Composite parent, FormToolkit toolkit) {
		fComponentsComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fComponentsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 5).applyTo(fComponentsComposite);
		
		Composite innerDetailsComposite = toolkit.createComposite(fComponentsComposite);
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
		// The default ViewerSorter orders the displayed names, while fModel.componentNames keeps
		// insertion order.
		fComponentsViewer.setSorter(new ViewerSorter());
		// Gives the list about three rows of height, plus trim, as its size hint.
		int h = fComponentsViewer.getList().getItemHeight() * 3;
		h = fComponentsViewer.getList().computeTrim(0, 0, 100, h).height;
		GridDataFactory.fillDefaults().grab(true, false).hint(100, h).applyTo(fComponentsViewer.getList());
		fComponentsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleComponentSelection((IStructuredSelection) event.getSelection());
			}
		});
		
		Composite buttonsComposite = toolkit.createComposite(componentsComposite);
		GridDataFactory.fillDefaults().applyTo(buttonsComposite);
		GridLayoutFactory.fillDefaults().applyTo(buttonsComposite);
		
		fAddComponentButton = toolkit.createButton(buttonsComposite, Messages.SetupProjectAspectEditor_components_add, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fAddComponentButton);
		fAddComponentButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				doAddComponent();
			}
		});
		
		fRemoveComponentButton = toolkit.createButton(buttonsComposite, Messages.SetupProjectAspectEditor_components_remove, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemoveComponentButton);
		fRemoveComponentButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				doRemoveComponents();
			}
		});
		
		// Starts with Remove disabled, since nothing is selected yet.
		updateComponentButtonsEnablement(StructuredSelection.EMPTY);
	}
	
	protected void doAddComponent() {
		IInputValidator validator = new IInputValidator() {
			// A non-null result marks the input invalid. Returning "" blocks OK on empty text
			// without showing an error message, and any non-empty text is accepted.
			@Override public String isValid(String newText) {
				if (newText.length() == 0)
					return ""; //$NON-NLS-1$
				return null;
			}
		};
		InputDialogWithVars inputDialog = new InputDialogWithVars(fComponentsViewer.getList().getShell(),
				Messages.SetupProjectAspectEditor_add_component_title,
				Messages.SetupProjectAspectEditor_add_component_message,
				Messages.SetupProjectAspectEditor_add_component_default,
				validator,
				VARS_TOOLTIP,
				WORKSPACE_NAME_VARS);
		if (inputDialog.open() == Window.OK) {
			String componentName = inputDialog.getValue();
			
			// Names are not checked for duplicates, so the same name can appear twice in the
			// Model.
			fModel.componentNames.add(componentName);
			fComponentsViewer.refresh();
			// Selects the new name. This also routes through handleComponentSelection and enables
			// Remove.
			fComponentsViewer.setSelection(new StructuredSelection(componentName));
			
			setDirty();
		}
	}
	
	protected void doRemoveComponents() {
		IStructuredSelection selection = (IStructuredSelection) fComponentsViewer.getSelection();
		// removeAll drops every equal entry. If "core" was added twice and one copy is selected,
		// both copies are removed.
		fModel.componentNames.removeAll(selection.toList());
		fComponentsViewer.refresh();
		setDirty();
	}
	
	private void handleComponentSelection(IStructuredSelection selection) {
		updateComponentButtonsEnablement(selection);
	}
	
	/**
	 * Only Remove depends on the selection. Add is always enabled.
	 */
	private void updateComponentButtonsEnablement(IStructuredSelection selection) {
		fRemoveComponentButton.setEnabled(!selection.isEmpty());
	}
	
	private Text createSingleLineText(Composite parent, FormToolkit toolkit, String labelText, String message, String[][] vars) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		// A third column is reserved for the variables button only when vars are given.
		GridLayoutFactory.fillDefaults().numColumns(vars == null ? 2 : 3).applyTo(composite);
		
		Label label = toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(label);
		
		// A message hint switches the style to SWT.SEARCH, so the text shows the hint while it is
		// empty.
		Text text = toolkit.createText(composite, "", (message == null ? SWT.SINGLE : SWT.SEARCH) | SWT.BORDER); //$NON-NLS-1$
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(100, -1).applyTo(text);
		if (message != null) {
			text.setMessage(message);
		}
		
		if (vars != null) {
			createVarsButton(composite, text, toolkit, vars);
		}
		
		return text;
	}	
	
	private ComboViewer createComboViewer(Composite parent, FormToolkit toolkit, String labelText) {
		Composite composite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		Label label = toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(label);
		
		ComboViewer comboViewer = new ComboViewer(composite);
		toolkit.adapt(comboViewer.getCombo(), true, false);
		GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).applyTo(comboViewer.getCombo());
		
		return comboViewer;
	}
	
	private void hookModifyListeners() {
		fTeamAreaNameText.addModifyListener(fModifyListener);
	}
	
	private void unhookModifyListeners() {
		fTeamAreaNameText.removeModifyListener(fModifyListener);
	}

	/**
	 * Pushes the Model into the widgets after a restore. Stage and category forms are thrown away
	 * and rebuilt because the Model lists were replaced wholesale.
	 */
	@Override
	protected void updateUI() {
		fComponentsViewer.setInput(fModel.componentNames);
		
		// Detaching around setText stops the programmatic update from marking the editor dirty and
		// from writing back into the Model.
		unhookModifyListeners();
		
		fTeamAreaNameText.setText(fModel.teamAreaName);
		
		hookModifyListeners();
		
		updateVisibility(false);

		disposeStageForms();
		createStageForms();
		updateStageCount();
		
		disposeCategoryForms();
		createCategoryForms();
		updateCategoryCount();
		
		super.updateUI();
	}

	private void updateStageCount() {
		fStageCountLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_8, Integer.toString(fModel.stages.size())));
	}

	/**
	 * Numbers forms from 0 in Model order, matching the list positions that setIndex and
	 * updateStageIndices rely on.
	 */
	private void createStageForms() {
		int index = 0;
		for (Iterator<Stage> i = fModel.stages.iterator(); i.hasNext(); ) {
			Stage stage = i.next();
			fStageForms.add(new StageForm(stage, fStagesComposite, fToolkit, index++));
		}
	}

	/**
	 * Disposes each form's composite before clearing the list, so no widgets remain orphaned in
	 * fStagesComposite.
	 */
	private void disposeStageForms() {
		for (Iterator<StageForm> i = fStageForms.iterator(); i.hasNext(); ) {
			StageForm form = i.next();
			form.dispose();
		}
		fStageForms.clear();
	}
	
	private void doNewStage() {
		Stage stage = new Stage();
		stage.name = Messages.SetupProjectAspectEditor_9;
		stage.description = Messages.AcceptTeamInvitationAspectEditor_8;
		// The form is created with the current size as its index before the stage is appended. For
		// example, with two existing stages it becomes index 2 and is labelled "3", and it gets a
		// separator.
		StageForm form = new StageForm(stage, fStagesComposite, fToolkit, fModel.stages.size());
		fModel.stages.add(stage);
		fStageForms.add(form);
		updateStageCount();
		setDirty();
		// The parent is laid out so the new composite gets its size, then the site reflows so the
		// scrolled form grows before focus moves into the new row.
		getContentArea().layout();
		getSite().reflow();
		form.activate();
	}
	
	/**
	 * Runs only if the user confirms. List.remove matches the exact Stage object, because Stage
	 * does not override equals, so a second stage with the same text is left alone.
	 */
	private void doDeleteStage(Stage stage, StageForm form) {
		if (MessageDialog.openQuestion(getShell(), Messages.AcceptTeamInvitationAspectEditor_9, NLS.bind(Messages.SetupProjectAspectEditor_10, stage.name))) {
			form.dispose();
			fModel.stages.remove(stage);
			fStageForms.remove(form);

			updateStageCount();
			// Renumbers the surviving forms. Deleting the second of three stages relabels the
			// remaining rows as "1" and "2".
			updateStageIndices();
			setDirty();
			getSite().reflow();
		}
	}
	
	private void updateStageIndices() {
		int index = 0;
		for (Iterator<StageForm> i = fStageForms.iterator(); i.hasNext(); ) {
			StageForm form = i.next();
			form.setIndex(index++);
		}
	}

	/**
	 * Mirrors createStageForms for categories, giving each CategoryForm its zero-based position in
	 * fModel.categories.
	 */
	private void createCategoryForms() {
		int index = 0;
		for (Iterator<Category> i = fModel.categories.iterator(); i.hasNext(); ) {
			Category category = i.next();
			fCategoryForms.add(new CategoryForm(category, fCategoriesComposite, fToolkit, index++));	
		}
	}

	private void updateCategoryCount() {
		fCategoryCountLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_4, Integer.toString(fModel.categories.size())));
	}

	private void disposeCategoryForms() {
		for (Iterator<CategoryForm> i = fCategoryForms.iterator(); i.hasNext(); ) {
			CategoryForm form = i.next();
			form.dispose();
		}
		fCategoryForms.clear();
	}
	
	/**
	 * As in doNewStage, the index equals the list size before the append, so the new row's label
	 * is one past the last existing row.
	 */
	private void doNewCategory() {
		Category category = new Category();
		category.path = Messages.SetupProjectAspectEditor_5;
		category.htmlDescription = Messages.AcceptTeamInvitationAspectEditor_8;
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
	 * Requires the same confirmation as stage deletion. Removal matches the exact Category
	 * instance, and later rows are renumbered afterwards.
	 */
	private void doDeleteCategory(Category category, CategoryForm form) {
		if (MessageDialog.openQuestion(getShell(), Messages.AcceptTeamInvitationAspectEditor_9, NLS.bind(Messages.SetupProjectAspectEditor_6, category.path))) {
			form.dispose();
			fModel.categories.remove(category);
			fCategoryForms.remove(form);

			updateCategoryCount();
			updateCategoryIndices();
			setDirty();
			getSite().reflow();
		}
	}
	
	/**
	 * Reassigns labels from 0 in the current form list order, which stays aligned with
	 * fModel.categories because adds append to both lists and deletes remove the same item from
	 * each.
	 */
	private void updateCategoryIndices() {
		int index = 0;
		for (Iterator<CategoryForm> i = fCategoryForms.iterator(); i.hasNext(); ) {
			CategoryForm form = i.next();
			form.setIndex(index++);
		}
	}

}
