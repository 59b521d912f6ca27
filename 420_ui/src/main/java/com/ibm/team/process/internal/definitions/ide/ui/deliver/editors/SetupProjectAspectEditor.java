/*
 * Edits a project-setup process aspect: a team area with a development line, an optional stream
 * with a component list, an optional workspace nested under the stream, and a list of work item
 * categories. Data moves in a loop: restoreState reads a memento into a Model, updateUI pushes the
 * Model into the widgets, listeners write each edit back into the Model and call setDirty, and
 * saveState writes the Model back out. init must run before restoreState because it creates the
 * Model and fetches the iteration structure. A property listener on the iteration structure keeps
 * the development line combo current and is removed in dispose.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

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
import org.eclipse.jface.dialogs.InputDialog;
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
 * Relies on inherited members such as the variable pairs, createVarsButton, fResourceManager,
 * fToolkit and setDirty, so the parent's setup must be complete before this form is built.
 */
public class SetupProjectAspectEditor extends CreateWorkItemsAspectEditor {
	/**
	 * A check box paired with a separate bold label, so the section title can use a bold font
	 * while the button itself carries no text.
	 */
	static class SectionCheckbox {
		private String fText;
		private Button fButton;
		private Label fLabel;
		
		SectionCheckbox(Composite parent, FormToolkit toolkit, String text) {
			fText= text;
			Composite composite= toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
			// Two columns hold the button and the label, with 3 pixels between them horizontally.
			GridLayoutFactory.fillDefaults().numColumns(2).spacing(3, 0).applyTo(composite);
			
			fButton= toolkit.createButton(composite, "", SWT.CHECK); //$NON-NLS-1$
			// Registered first, so the label is reformatted before any listener added later
			// through addSelectionListener runs.
			fButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					updateLabel();
				}
			});
			
			fLabel= toolkit.createLabel(composite, text);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fLabel);
			fLabel.setFont(getBoldFont());
		}

		public boolean getSelection() {
			return fButton.getSelection();
		}
		
		/**
		 * Listeners go straight to the underlying button and fire only on user clicks, because SWT
		 * does not send selection events for setSelection.
		 */
		public void addSelectionListener(SelectionListener listener) {
			fButton.addSelectionListener(listener);
		}

		/**
		 * SWT sends no selection event for a programmatic change, so the label must be refreshed
		 * here by hand.
		 */
		public void setSelection(boolean selection) {
			fButton.setSelection(selection);
			updateLabel();
		}
		
		final void updateLabel() {
			// When checked, the raw text is bound into the section format message; when unchecked,
			// the raw text is shown as is.
			fLabel.setText(fButton.getSelection() ? NLS.bind(Messages.SetupProjectAspectEditor_checkBoxSectionFmt, fText) : fText);
		}
	}

	/**
	 * Plain state shared by the widgets and the memento code; the create flags start as true and
	 * all strings start empty, so a fresh editor shows every section expanded.
	 */
	static class Model {
		/**
		 * Read only by updateVisibility to decide whether the team area details are shown;
		 * restoreState always sets it back to true.
		 */
		protected boolean createTeamArea= true;
		String teamAreaName= ""; //$NON-NLS-1$
		String developmentLineId= ""; //$NON-NLS-1$
		
		boolean createStream= true;
		String streamName= ""; //$NON-NLS-1$
		String streamDescription= ""; //$NON-NLS-1$
		/**
		 * Holds Strings in insertion order and is passed as the components viewer's input, so
		 * additions and removals change this list directly and the viewer is then refreshed.
		 */
		List componentNames= new ArrayList();
		
		boolean createWorkspace= true;
		String workspaceName= ""; //$NON-NLS-1$
		String workspaceDescription= ""; //$NON-NLS-1$
		
		/**
		 * Kept in the same order as fCategoryForms, so a category's position is its displayed
		 * number minus one.
		 */
		List/*<Category>*/ categories= new ArrayList();
	}

	/**
	 * One work item category, saved as a category element with its path and htmlDescription
	 * attributes.
	 */
	static class Category {
		// human readable category path
		String path= ""; //$NON-NLS-1$
		String htmlDescription= ""; //$NON-NLS-1$
	}
	
	/**
	 * Not static because it calls the editor's setDirty, createVarsButton, doDeleteCategory and
	 * resource manager; every edit is written straight into the Category it was given.
	 */
	class CategoryForm {
		private Category fCategory;
		private Composite fComposite;
		private Label fPathLabel;
		private Text fPathText;
		private Text fDescriptionText;
		
		/**
		 * @param index zero-indexed
		 */
		CategoryForm(final Category category, Composite parent, FormToolkit toolkit, int index) {
			fCategory= category;
			
			fComposite= toolkit.createComposite(parent);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fComposite);
			GridLayoutFactory.fillDefaults().applyTo(fComposite);
			
			// The separator goes above each form after the first, giving a line between
			// neighbouring categories.
			if (index != 0) {
				Label separator= toolkit.createLabel(fComposite, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
				GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
			}
			
			// path
			Composite pathComposite= toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(pathComposite);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(pathComposite);
			
			fPathLabel= toolkit.createLabel(pathComposite, ""); //$NON-NLS-1$
			// label will be filled in setIndex()
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fPathLabel);
			
			// Starts with the category's current path; the modify listener is attached later, so
			// this initial text does not mark the editor dirty.
			fPathText= toolkit.createText(pathComposite, category.path, SWT.SINGLE | SWT.SEARCH | SWT.BORDER);
			fPathText.setMessage(Messages.SetupProjectAspectEditor_0);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).applyTo(fPathText);
			
			createVarsButton(pathComposite, fPathText, toolkit, CATEGORY_PATH_VARS);
			
			ToolBar toolbar= new ToolBar(pathComposite, SWT.NONE);
			toolkit.adapt(toolbar, true, false);
			ToolItem deleteItem= new ToolItem(toolbar, SWT.NONE);
			deleteItem.setImage(JazzResources.getImageWithDefault(fResourceManager, DELETE_IMAGE_DESCRIPTOR));
			deleteItem.setToolTipText(Messages.SetupProjectAspectEditor_1);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(toolbar);
			// The delete action passes its own form along so the editor can dispose it and remove
			// it from the form list.
			deleteItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doDeleteCategory(category, CategoryForm.this);
				}
			});
			
			// description
			Composite descriptionComposite= toolkit.createComposite(fComposite);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(descriptionComposite);
			GridLayoutFactory.fillDefaults().applyTo(descriptionComposite);
			
			Label descriptionLabel= toolkit.createLabel(descriptionComposite, Messages.AcceptTeamInvitationAspectEditor_1);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descriptionLabel);
			
			fDescriptionText= toolkit.createText(descriptionComposite, category.htmlDescription, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			// Sizes the box for three lines, e.g. a 15 pixel line height gives 45 pixels, and
			// computeTrim then adds the border and scroll bar height.
			int h= fDescriptionText.getLineHeight() * 3;
			h= fDescriptionText.computeTrim(0, 0, 100, h).height;
			GridDataFactory.fillDefaults().grab(true, false).hint(150, h).applyTo(fDescriptionText);
			
			// One listener serves both text fields and tells them apart by the source widget.
			ModifyListener modifyListener= new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (e.widget == fPathText) {
						fCategory.path= fPathText.getText();
						setDirty();
					} else if (e.widget == fDescriptionText) {
						fCategory.htmlDescription= fDescriptionText.getText();
						setDirty();
					}
				}
			};
				
			// Attached only after the initial text is set, so building a form never marks the
			// editor dirty.
			fPathText.addModifyListener(modifyListener);
			fDescriptionText.addModifyListener(modifyListener);
			
			// The label shows a 1-based number, so index 0 displays as "1".
			setIndex(index);
		}
		
		/**
		 * Called again after a deletion so the remaining forms stay numbered without gaps.
		 */
		void setIndex(int index) {
			fPathLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_2, Integer.toString(index + 1)));
		}
		
		/**
		 * Disposing the composite also disposes every child widget; the caller must remove the
		 * form and its Category from their lists.
		 */
		void dispose() {
			fComposite.dispose();
		}

		/**
		 * Used right after a new category is created so the user can type over the default path,
		 * which selectAll highlights.
		 */
		public void activate() {
			fDescriptionText.setFocus();
			fPathText.setFocus(); // note: it looks like the description text still has focus, but this seems to activate the path text
			fPathText.selectAll();
		}
	}
	
	/**
	 * A display label and placeholder token pair, in the same String[] shape as the inherited
	 * variables it sits beside in the arrays below.
	 */
	private static final String[] VAR_STREAM_NAME= { Messages.SetupProjectAspectEditor_streamName, "${stream-name}" }; //$NON-NLS-1$
	
	/**
	 * The allowed variables grow along the chain: the team area name may use the project area
	 * name, the stream also the team area name, and the workspace also the stream name.
	 */
	private static final String[][] TEAM_AREA_NAME_VARS= { VAR_PROJECT_AREA_NAME };
	private static final String[][] STREAM_NAME_VARS= { VAR_PROJECT_AREA_NAME, VAR_TEAM_AREA_NAME };
	private static final String[][] WORKSPACE_NAME_VARS= { VAR_PROJECT_AREA_NAME, VAR_TEAM_AREA_NAME, VAR_STREAM_NAME };
	
	/**
	 * Element names in the saved memento; "workitems" and "htmlDescription" are written as
	 * literals in both restoreState and saveState and must stay identical there.
	 */
	private static final String TAG_TEAM_AREA= "team-area"; //$NON-NLS-1$
	private static final String TAG_STREAM= "stream"; //$NON-NLS-1$
	private static final String TAG_COMPONENT= "component"; //$NON-NLS-1$
	private static final String TAG_WORKSPACE= "workspace"; //$NON-NLS-1$
	private static final String TAG_CATEGORY= "category"; //$NON-NLS-1$
	
	private static final String ATTR_NAME= "name"; //$NON-NLS-1$
	private static final String ATTR_DESCRIPTION= "description"; //$NON-NLS-1$
	/**
	 * Holds the selected development line's id.
	 */
	private static final String ATTR_DEVELOPMENT_LINE= "timeline"; //$NON-NLS-1$
	private static final String ATTR_PATH= "path"; //$NON-NLS-1$
	
	private Model fModel;
	
	private SectionCheckbox fCreateStreamButton;
	private Text fStreamNameText;
	private Text fStreamDescText;
	private ListViewer fComponentsViewer;
	private Button fAddComponentButton;
	private Button fRemoveComponentButton;

	private SectionCheckbox fCreateWorkspaceButton;
	private Text fWorkspaceNameText;
	private Text fWorkspaceDescText;

	private Composite fStreamDetailsComposite;
	/**
	 * Copies whichever of the five text fields changed into the matching Model field; setDirty
	 * runs for every event, even from a widget not matched here.
	 */
	private ModifyListener fModifyListener= new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (e.widget == fTeamAreaNameText) {
				fModel.teamAreaName= fTeamAreaNameText.getText();
			} else if (e.widget == fStreamNameText) {
				fModel.streamName= fStreamNameText.getText();
			} else if (e.widget == fStreamDescText) {
				fModel.streamDescription= fStreamDescText.getText();
			} else if (e.widget == fWorkspaceNameText) {
				fModel.workspaceName= fWorkspaceNameText.getText();
			} else if (e.widget == fWorkspaceDescText) {
				fModel.workspaceDescription= fWorkspaceDescText.getText();
			}
			
			setDirty();
		}
	};
	private Composite fTeamAreaDetailsComposite;
	private Text fTeamAreaNameText;
	private Composite fWorkspaceDetailsComposite;
	/**
	 * Taken from the aspect in init; its development lines fill the combo.
	 */
	private IIterationStructureProxy fIterationStructure;
	private ComboViewer fDevelopmentLineComboViewer;
	private IPropertyChangeListener fIterationStructureChangeListener;

	/**
	 * Parallel to fModel.categories: each form's position matches its Category's position.
	 */
	private List fCategoryForms= new ArrayList();
	private Label fCategoryCountLabel;
	private Composite fCategoriesComposite;
	
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		
		// A new Model on every init, so nothing carries over from an earlier input.
		fModel= new Model();
		fIterationStructure= ((AbstractProcessAspect) getAspect()).getIterationStructure();
	}

	/**
	 * Missing stream or workspace elements turn their create flags off, while the team area flag
	 * is forced on whether or not a team-area element exists.
	 */
	public void restoreState(IMemento memento) {
		IMemento teamAreaMemento= memento.getChild(TAG_TEAM_AREA);
		fModel.createTeamArea= true;
		fModel.teamAreaName= getAttrib(teamAreaMemento, ATTR_NAME, ""); //$NON-NLS-1$
		fModel.developmentLineId= getAttrib(teamAreaMemento, ATTR_DEVELOPMENT_LINE, ""); //$NON-NLS-1$
		
		IMemento streamMemento= memento.getChild(TAG_STREAM);
		fModel.createStream= streamMemento != null;
		fModel.streamName= getAttrib(streamMemento, ATTR_NAME, ""); //$NON-NLS-1$
		fModel.streamDescription= getAttrib(streamMemento, ATTR_DESCRIPTION, ""); //$NON-NLS-1$
		// Both lists are cleared before refilling so a repeated restore does not duplicate
		// entries.
		fModel.componentNames.clear();
		if (streamMemento != null) {
			IMemento[] componentMementos= streamMemento.getChildren(TAG_COMPONENT);
			for (int i= 0; i < componentMementos.length; i++) {
				fModel.componentNames.add(getAttrib(componentMementos[i], ATTR_NAME, "")); //$NON-NLS-1$
			}
		}
		
		IMemento workspaceMemento= memento.getChild(TAG_WORKSPACE);
		fModel.createWorkspace= workspaceMemento != null;
		fModel.workspaceName= getAttrib(workspaceMemento, ATTR_NAME, ""); //$NON-NLS-1$
		fModel.workspaceDescription= getAttrib(workspaceMemento, ATTR_DESCRIPTION, ""); //$NON-NLS-1$

		fModel.categories.clear();
		// Categories sit as category children under a single "workitems" element.
		IMemento workitemsMemento= memento.getChild("workitems"); //$NON-NLS-1$
		if (workitemsMemento != null) {
			IMemento[] categoryMementos= workitemsMemento.getChildren(TAG_CATEGORY);
			for (int i= 0; i < categoryMementos.length; i++) {
				IMemento categoryMemento= categoryMementos[i];
				Category category= new Category();
				category.path= getAttrib(categoryMemento, ATTR_PATH, ""); //$NON-NLS-1$
				category.htmlDescription= getAttrib(categoryMemento, "htmlDescription", ""); //$NON-NLS-1$ //$NON-NLS-2$
				fModel.categories.add(category);
			}
		}
		
		// Runs after the Model is filled, so any work the parent does here can already see the
		// restored values.
		super.restoreState(memento);
	}
	
	public boolean saveState(IMemento memento) {
		// A team-area element is written only for a non-empty name; with an empty name nothing is
		// saved, and restoreState then falls back to empty name and line id.
		if (fModel.teamAreaName != null && fModel.teamAreaName.length() > 0) {
			IMemento teamAreaMemento= memento.createChild(TAG_TEAM_AREA);
			teamAreaMemento.putString(ATTR_NAME, fModel.teamAreaName);
			teamAreaMemento.putString(ATTR_DEVELOPMENT_LINE, fModel.developmentLineId);
		}
		
		if (fModel.createStream) {
			IMemento streamMemento= memento.createChild(TAG_STREAM);
			streamMemento.putString(ATTR_NAME, fModel.streamName);
			// Descriptions go through convertLineSeparators while names are written unchanged.
			streamMemento.putString(ATTR_DESCRIPTION, convertLineSeparators(fModel.streamDescription));
			
			for (Iterator i= fModel.componentNames.iterator(); i.hasNext();) {
				String componentName= (String)i.next();
				IMemento componentMemento= streamMemento.createChild(TAG_COMPONENT);
				componentMemento.putString(ATTR_NAME, componentName);
			}
			
			// Nested in the stream check because the workspace controls live inside the stream
			// details; with createStream false and createWorkspace true, neither element is saved,
			// and a later restore turns both flags off.
			if (fModel.createWorkspace) {
				IMemento workspaceMemento= memento.createChild(TAG_WORKSPACE);
				workspaceMemento.putString(ATTR_NAME, fModel.workspaceName);
				workspaceMemento.putString(ATTR_DESCRIPTION, convertLineSeparators(fModel.workspaceDescription));
			}
	    }
		
		// The workitems element is left out entirely when there are no categories; restoreState
		// then yields an empty list.
		if (!fModel.categories.isEmpty()) {
			IMemento workitemsMemento= memento.createChild("workitems"); //$NON-NLS-1$
			for (Iterator i= fModel.categories.iterator(); i.hasNext();) {
				Category category= (Category)i.next();
				IMemento categoryMemento= workitemsMemento.createChild(TAG_CATEGORY);
				categoryMemento.putString(ATTR_PATH, category.path);
				categoryMemento.putString("htmlDescription", convertLineSeparators(category.htmlDescription)); //$NON-NLS-1$
			}
		}
		
		// The parent saves its own part after this class's elements, and its return value becomes
		// the result.
		return super.saveState(memento);
	}
	
	/**
	 * Sections are built top to bottom in display order; hookModifyListeners comes last because it
	 * needs all five text fields to exist.
	 */
	protected void createContents(Composite parent, FormToolkit toolkit) {
		Composite contentArea= createContentArea(parent, toolkit);

		createTeamAreaSection(contentArea, toolkit);
		createStreamAndWorkspaceSection(contentArea, toolkit);
		createCategoriesSection(contentArea, toolkit);

		createTemplatesHeader(contentArea, toolkit);
		
		hookModifyListeners();
	}

	/**
	 * Grabs vertical space; category forms are added as children below the header, with 10 pixels
	 * between rows.
	 */
	private void createCategoriesSection(Composite parent, FormToolkit toolkit) {
		fCategoriesComposite= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fCategoriesComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 10).applyTo(fCategoriesComposite);
		
		createCategoriesHeader(fCategoriesComposite, toolkit);
	}

	/**
	 * The header holds the category count label and the button that adds a new category.
	 */
	private void createCategoriesHeader(Composite parent, FormToolkit toolkit) {
		Composite composite= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		fCategoryCountLabel= toolkit.createLabel(composite, ""); //$NON-NLS-1$
		fCategoryCountLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fCategoryCountLabel);
		
		Button newButton= toolkit.createButton(composite, Messages.SetupProjectAspectEditor_3, SWT.PUSH);
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doNewCategory();
			}
		});
	}

	/**
	 * Shows or hides the three detail areas from the Model flags; checkbox handlers pass true to
	 * reflow the form on a change, while updateUI passes false.
	 */
	private void updateVisibility(boolean reflowIfNeeded) {
		boolean reflowNeeded= updateVisibility(fModel.createTeamArea, fTeamAreaDetailsComposite);
		// Workspace details are a child of the stream details, so hiding the stream also hides the
		// workspace whatever createWorkspace holds.
		reflowNeeded |= updateVisibility(fModel.createWorkspace, fWorkspaceDetailsComposite);
		reflowNeeded |= updateVisibility(fModel.createStream, fStreamDetailsComposite);
		
		if (reflowNeeded && reflowIfNeeded) {
			getSite().reflow();
		}
	}

	/**
	 * Returns true only when visibility actually changed, which is what tells the caller a reflow
	 * is needed.
	 */
	private boolean updateVisibility(boolean makeVisible, Composite composite) {
		if (makeVisible != composite.getVisible()) {
			composite.setVisible(makeVisible);
			((GridData)composite.getLayoutData()).exclude= !makeVisible;
			return true;
		}
		return false;
	}

	protected void createTeamAreaSection(Composite parent, FormToolkit toolkit) {
		Label sectionLabel= toolkit.createLabel(parent, Messages.SetupProjectAspectEditor_teamArea_section);
		sectionLabel.setFont(getBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(sectionLabel);

		fTeamAreaDetailsComposite= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fTeamAreaDetailsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 5).spacing(10, 5).applyTo(fTeamAreaDetailsComposite);
		
		fTeamAreaNameText= createSingleLineText(fTeamAreaDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_teamArea_label, Messages.SetupProjectAspectEditor_teamArea_message, TEAM_AREA_NAME_VARS);
		
		fDevelopmentLineComboViewer= createComboViewer(fTeamAreaDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_devLine_label);
		fDevelopmentLineComboViewer.setContentProvider(new ArrayContentProvider());
		fDevelopmentLineComboViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IDevelopmentLineProxy) {
					IDevelopmentLineProxy line= (IDevelopmentLineProxy)element;
					return line.getName();
				}
				return super.getText(element);
			}
		});
		
		// Each structure change posts the refresh to the display thread with asyncExec and skips
		// it if the parent has been disposed by the time it runs.
		final Display display= parent.getDisplay();
		fIterationStructureChangeListener= new IPropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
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
		// Fills the combo once now; later refreshes come from the listener.
		updateDevelopmentLines();
		
		// An empty or multiple selection maps to the empty id; setDirty runs only when the id
		// really changes, so updateDevelopmentLines reselecting the stored line does not mark the
		// editor dirty.
		fDevelopmentLineComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel= (IStructuredSelection)event.getSelection();
				String lineId= null;
				if (sel.size() == 1) {
					IDevelopmentLineProxy line= (IDevelopmentLineProxy)sel.getFirstElement();
					lineId= line.getId();
				}
				if (lineId == null) {
					lineId= ""; //$NON-NLS-1$
				}
				
				if (!lineId.equals(fModel.developmentLineId)) {
					fModel.developmentLineId= lineId;
					setDirty();
				}
			}
		});
	}

	/**
	 * Replaces the combo's input with the current lines and selects the one whose id matches the
	 * Model, or clears the selection when none match.
	 */
	private void updateDevelopmentLines() {
		IDevelopmentLineProxy[] developmentLines= fIterationStructure.getDevelopmentLines();
		fDevelopmentLineComboViewer.setInput(developmentLines);
		for (int i= 0; i < developmentLines.length; i++) {
			IDevelopmentLineProxy line= developmentLines[i];
			if (line.getId().equals(fModel.developmentLineId)) {
				fDevelopmentLineComboViewer.setSelection(new StructuredSelection(line));
				return;
			}
		}
		fDevelopmentLineComboViewer.setSelection(StructuredSelection.EMPTY);
	}

	/**
	 * The null check lets dispose run twice, or before the team area section was built, without
	 * touching the iteration structure.
	 */
	public void dispose() {
		super.dispose();
		
		if (fIterationStructureChangeListener != null) {
			fIterationStructure.removePropertyChangeListener(fIterationStructureChangeListener);
			fIterationStructureChangeListener= null;
		}
	}

	/**
	 * The workspace checkbox and its details are built inside fStreamDetailsComposite, so they
	 * appear only while the stream section is shown.
	 */
	protected void createStreamAndWorkspaceSection(Composite parent, FormToolkit toolkit) {
		// stream
		fCreateStreamButton= createSectionCheckbox(parent, toolkit, Messages.SetupProjectAspectEditor_stream_section);
		fCreateStreamButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fModel.createStream= fCreateStreamButton.getSelection();
				updateVisibility(true);
			}
		});
		
		fStreamDetailsComposite= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fStreamDetailsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 5).applyTo(fStreamDetailsComposite);
		
		Composite innerDetailsComposite= toolkit.createComposite(fStreamDetailsComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(innerDetailsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 5).applyTo(innerDetailsComposite);
		
		fStreamNameText= createSingleLineText(innerDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_stream_label, Messages.SetupProjectAspectEditor_stream_message, STREAM_NAME_VARS);
		fStreamDescText= createMultiLineText(innerDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_stream_desc_label, 3, STREAM_NAME_VARS);
		
		Label componentsLabel= toolkit.createLabel(innerDetailsComposite, Messages.SetupProjectAspectEditor_components_label);
		GridDataFactory.fillDefaults().applyTo(componentsLabel);
		
		Composite componentsComposite= toolkit.createComposite(innerDetailsComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(componentsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(componentsComposite);
		
		fComponentsViewer= new ListViewer(componentsComposite);
		fComponentsViewer.setContentProvider(new ArrayContentProvider());
		fComponentsViewer.setLabelProvider(new LabelProvider());
		// The sorter orders only the display alphabetically; the Model keeps insertion order, and
		// that is the order saveState writes.
		fComponentsViewer.setSorter(new ViewerSorter());
		// Three item heights plus the list's trim set the preferred height.
		int h= fComponentsViewer.getList().getItemHeight() * 3;
		h= fComponentsViewer.getList().computeTrim(0, 0, 100, h).height;
		GridDataFactory.fillDefaults().grab(true, false).hint(100, h).applyTo(fComponentsViewer.getList());
		fComponentsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleComponentSelection((IStructuredSelection)event.getSelection());
			}
		});
		
		Composite buttonsComposite= toolkit.createComposite(componentsComposite);
		GridDataFactory.fillDefaults().applyTo(buttonsComposite);
		GridLayoutFactory.fillDefaults().applyTo(buttonsComposite);
		
		fAddComponentButton= toolkit.createButton(buttonsComposite, Messages.SetupProjectAspectEditor_components_add, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fAddComponentButton);
		fAddComponentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doAddComponent();
			}
		});
		
		fRemoveComponentButton= toolkit.createButton(buttonsComposite, Messages.SetupProjectAspectEditor_components_remove, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRemoveComponentButton);
		fRemoveComponentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doRemoveComponents();
			}
		});
		
		// workspace
		fCreateWorkspaceButton= createSectionCheckbox(fStreamDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_workspace_section);
		fCreateWorkspaceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fModel.createWorkspace= fCreateWorkspaceButton.getSelection();
				updateVisibility(true);
			}
		});

		fWorkspaceDetailsComposite= toolkit.createComposite(fStreamDetailsComposite);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fWorkspaceDetailsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(10, 0, 0, 0).applyTo(fWorkspaceDetailsComposite);
		
		fWorkspaceNameText= createSingleLineText(fWorkspaceDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_workspace_label, Messages.SetupProjectAspectEditor_workspace_message, WORKSPACE_NAME_VARS);
		fWorkspaceDescText= createMultiLineText(fWorkspaceDetailsComposite, toolkit, Messages.SetupProjectAspectEditor_workspace_desc, 3, WORKSPACE_NAME_VARS);
		
		// The remove button starts disabled until a component is selected.
		updateComponentButtonsEnablement(StructuredSelection.EMPTY);
	}

	protected void doAddComponent() {
		IInputValidator validator= new IInputValidator() {
			public String isValid(String newText) {
				// A non-null result marks input invalid, so an empty name disables OK while
				// showing an empty error message.
				if (newText.length() == 0) {
					return ""; //$NON-NLS-1$
				}
				return null;
			}
		};
		
		InputDialogWithVars inputDialog= new InputDialogWithVars(
				fComponentsViewer.getList().getShell(), 
				Messages.SetupProjectAspectEditor_add_component_title,
				Messages.SetupProjectAspectEditor_add_component_message, 
				Messages.SetupProjectAspectEditor_add_component_default, 
				validator, 
				VARS_TOOLTIP, WORKSPACE_NAME_VARS);
		
		// Duplicate names are accepted; the list simply gains another equal entry.
		if (inputDialog.open() == InputDialog.OK) {
			String componentName= inputDialog.getValue();
			fModel.componentNames.add(componentName);
			// Refresh is needed because the viewer's input is this same list, changed in place.
			fComponentsViewer.refresh();
			fComponentsViewer.setSelection(new StructuredSelection(componentName));
			
			setDirty();
		}
	}

	protected void doRemoveComponents() {
		IStructuredSelection selection= (IStructuredSelection)fComponentsViewer.getSelection();
		// removeAll drops every entry equal to a selected name, so all duplicates of it go at
		// once.
		fModel.componentNames.removeAll(selection.toList());
		fComponentsViewer.refresh();
		
		setDirty();
	}

	private void handleComponentSelection(IStructuredSelection selection) {
		updateComponentButtonsEnablement(selection);
	}
	
	/**
	 * Remove is enabled only while at least one component is selected.
	 */
	private void updateComponentButtonsEnablement(IStructuredSelection selection) {
		fRemoveComponentButton.setEnabled(!selection.isEmpty());
	}
	
	private SectionCheckbox createSectionCheckbox(Composite parent, FormToolkit toolkit, String text) {
		return new SectionCheckbox(parent, toolkit, text);
	}
	
	/**
	 * The text spans both columns when there are no variables, or one column with the variables
	 * button beside it; its height is numLines lines plus trim.
	 */
	private Text createMultiLineText(Composite parent, FormToolkit toolkit, String labelText, int numLines, String[][] vars) {
		Composite composite= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		Label label= toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(label);
		
		Text text= toolkit.createText(composite, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER); //$NON-NLS-1$
		int h= text.getLineHeight() * numLines;
		h= text.computeTrim(0, 0, 150, h).height;
		GridDataFactory.fillDefaults().grab(true, false).span(vars == null ? 2 : 1, 1).hint(100, h).applyTo(text);
		
		if (vars != null) {
			createVarsButton(composite, text, toolkit, vars);
		}
		
		return text;
	}
	
	private Text createSingleLineText(Composite parent, FormToolkit toolkit, String labelText, String message, String[][] vars) {
		Composite composite= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		// Three columns when a variables button follows the text, otherwise two.
		GridLayoutFactory.fillDefaults().numColumns(vars == null ? 2 : 3).applyTo(composite);
		
		Label label= toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(label);
		
		// SWT.SEARCH is used when a hint message is given because setMessage shows that hint in
		// the empty field.
		Text text= toolkit.createText(composite, "", (message == null ? SWT.SINGLE : SWT.SEARCH) | SWT.BORDER); //$NON-NLS-1$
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
		Composite composite= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		Label label= toolkit.createLabel(composite, labelText);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(label);
		
		ComboViewer comboViewer= new ComboViewer(composite);
		// Adapting the combo gives it the form toolkit's colours and border handling.
		toolkit.adapt(comboViewer.getCombo(), true, false);

		GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).applyTo(comboViewer.getCombo());
		
		return comboViewer;
	}

	private void hookModifyListeners() {
		fTeamAreaNameText.addModifyListener(fModifyListener);
		
		fStreamNameText.addModifyListener(fModifyListener);
		fStreamDescText.addModifyListener(fModifyListener);
		
		fWorkspaceNameText.addModifyListener(fModifyListener);
		fWorkspaceDescText.addModifyListener(fModifyListener);
	}
	
	/**
	 * Must remove exactly the listeners hookModifyListeners adds, so updateUI can set text without
	 * triggering them.
	 */
	private void unhookModifyListeners() {
		fTeamAreaNameText.removeModifyListener(fModifyListener);
		
		fStreamNameText.removeModifyListener(fModifyListener);
		fStreamDescText.removeModifyListener(fModifyListener);
		
		fWorkspaceNameText.removeModifyListener(fModifyListener);
		fWorkspaceDescText.removeModifyListener(fModifyListener);
	}
	
	protected void updateUI() {
		// setSelection also reformats each section label, since SWT sends no event for it.
		fCreateStreamButton.setSelection(fModel.createStream);
		fCreateWorkspaceButton.setSelection(fModel.createWorkspace);
		
		// The Model list itself becomes the input, so later component edits only need a refresh.
		fComponentsViewer.setInput(fModel.componentNames);
		
		// With listeners detached, filling the fields from the Model does not call setDirty.
		unhookModifyListeners();
		
		fTeamAreaNameText.setText(fModel.teamAreaName);
		
		fStreamDescText.setText(fModel.streamDescription);
		fStreamNameText.setText(fModel.streamName);
		fStreamDescText.setText(fModel.streamDescription);
		
		fWorkspaceNameText.setText(fModel.workspaceName);
		fWorkspaceDescText.setText(fModel.workspaceDescription);
		
		hookModifyListeners();
		
		// No reflow here; only visibility and grid exclusion are updated.
		updateVisibility(false);
		
		// Existing forms are disposed first so repeated updates do not stack duplicate category
		// forms.
		disposeCategoryForms();
		createCategoryForms();
		updateCategoryCount();
		
		super.updateUI();
	}

	private void updateCategoryCount() {
		// The count is the Model's list size, recomputed after every add, delete and update.
		fCategoryCountLabel.setText(NLS.bind(Messages.SetupProjectAspectEditor_4, Integer.toString(fModel.categories.size())));
	}

	/**
	 * Forms are numbered from 0 in Model order, which keeps the two lists aligned.
	 */
	private void createCategoryForms() {
		int index= 0;
		for (Iterator i= fModel.categories.iterator(); i.hasNext();) {
			Category category= (Category) i.next();
			fCategoryForms.add(new CategoryForm(category, fCategoriesComposite, fToolkit, index++));
		}
	}

	private void disposeCategoryForms() {
		for (Iterator i= fCategoryForms.iterator(); i.hasNext();) {
			CategoryForm form= (CategoryForm) i.next();
			form.dispose();
		}
		fCategoryForms.clear();
	}
	
	/**
	 * Builds the form with the current size as its index before adding, e.g. with two categories
	 * the new form gets index 2 and shows "3".
	 */
	private void doNewCategory() {
		Category category= new Category();
		category.path= Messages.SetupProjectAspectEditor_5;
		category.htmlDescription= Messages.AcceptTeamInvitationAspectEditor_8;
		
		CategoryForm form= new CategoryForm(category, fCategoriesComposite, fToolkit, fModel.categories.size());
		
		fModel.categories.add(category);
		fCategoryForms.add(form);
		
		updateCategoryCount();
		setDirty();
		
		// The content area is laid out again and reflowed so the new form gets space before it
		// takes focus.
		getContentArea().layout();
		getSite().reflow();
		
		form.activate();
	}

	/**
	 * After confirmation the form is disposed and removed from both lists; Category does not
	 * override equals, so remove matches this exact instance.
	 */
	private void doDeleteCategory(Category category, CategoryForm form) {
		if (MessageDialog.openQuestion(getShell(), Messages.AcceptTeamInvitationAspectEditor_9, NLS.bind(Messages.SetupProjectAspectEditor_6, category.path))) {
			form.dispose();
			fModel.categories.remove(category);
			fCategoryForms.remove(form);
			
			updateCategoryCount();
			// Renumbers the remaining forms so labels stay consecutive after a middle entry is
			// removed.
			updateCategoryIndices();
			setDirty();
			
			getSite().reflow();
		}
	}
	
	/**
	 * Gives each form its position in fCategoryForms, starting at 0.
	 */
	private void updateCategoryIndices() {
		int index= 0;
		for (Iterator i= fCategoryForms.iterator(); i.hasNext();) {
			CategoryForm form= (CategoryForm)i.next();
			form.setIndex(index++);
		}
	}
}
