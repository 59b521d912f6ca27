/*
 * Shows the development lines and iterations of a process state model in a tree, with buttons, a
 * section toolbar and a context menu that run edit actions on the selection. On input it takes the
 * state and specification model handles from two pages of the owning editor and listens to both.
 * Each model change recomputes which iterations are current, completed or ancestors of the current
 * one, then refreshes the tree asynchronously on the display thread. The three iteration sets are
 * cleared and refilled in place because the label provider and the move action hold the same set
 * objects. Actions reach the models only through a provider that returns the cached handles, so
 * they see null until the input is set and again after dispose.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.state.DevelopmentLineStateElement;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinition;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;
import com.ibm.team.process.internal.ide.ui.editors.form.ProcessConfigurationPage;
import com.ibm.team.process.internal.ide.ui.editors.util.SectionHelper;
import com.ibm.team.process.internal.ide.ui.settings.ProcessSpecificationEditor;
import com.ibm.team.process.internal.ide.ui.settings.ProcessStateEditor;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.model.StateElementComparer;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessDefinitionIterationsPart extends TeamFormPart {

	/**
	 * Null until createContent runs; the model listener and update() check for that because input
	 * can arrive before the widgets exist.
	 */
	private TreeViewer fIterationsViewer;
	/**
	 * First set to the first development line, then replaced by each current iteration found;
	 * selected once, when the tree is first filled.
	 */
	private Object fInitialSelection;
	/**
	 * Iterations that come before the current one on their level, plus all their descendants; also
	 * used to keep those items collapsed on expand.
	 */
	private Set fCompletedIterations = new HashSet(); 
	/**
	 * Every iteration on a current path, from the top-level ancestor down to the iteration flagged
	 * current.
	 */
	private Set fCurrentIterations = new HashSet();
	/**
	 * Iterations on a current path whose child, not themselves, is the current one.
	 */
	private Set fCurrentAsChildIsCurrentIteration = new HashSet();
	private final AbstractProcessItemEditor fProcessItemEditor;
	private final String fConfigurationPageId;
	private final int fSpecificationPageIndex;
	private final int fStatePageIndex;
	/**
	 * Both handles stay null until initializeModelCaches finds matching pages, and are set back to
	 * null in dispose.
	 */
	private ProcessStateModelHandle fCachedProcessStateModelHandle;
	private ProcessSpecificationEditorModel fCachedProcessSettingsModelHandle;
	/**
	 * A single listener instance is added to both handles so dispose can remove it from each.
	 */
	private IProcessModelChangeListener fModelChangeListener = new ProcessModelChangeListner();;
	/**
	 * Reads the cached fields at call time, so actions created before setInput still see handles
	 * loaded later.
	 */
	private IProcessModelProvider fProcessEditorModelProvider = new ProcessEditorModelProvider();;

	private SetCurrentIterationStateAction fSetCurrentIterationAction;
	private SetProjectDevelopmentLineStateAction fSetProjectDevelopmentLineAction;
	private RemoveProjectDevelopmentLineStateAction fRemoveProjectDevelopmentLineAction;
	private EditIterationOrDevelopmentLineStateAction fEditIterationAction;
	private DuplicateIterationStateAction fDuplicateIterationAction;
	private CreateNewDevelopmentLineStateAction fCreateDevelopmentLineAction;
	private CreateNewIterationStateAction fCreateIterationAction;
	private MoveIterationStateAction fMoveIterationAction;
	private DeleteIterationStateAction fDeleteIterationAction;
	private ShowProcessConfigurationStateAction fShowProcessConfigurationAction;
	private EditIterationOrDevelopmentLineStateSpecificationAction fEditProcessSpecificationSourceAction;
	private CreateIterationOrDevelopmentLineStateSpecificationAction fCreateProcessSpecificationSourceAction;
	private ShowIterationSourceAction fShowIterationSourceAction;
	
    private Button fEditButton;
    private Button fDuplicateButton;
    private Button fCreateDevelopmentLineButton;
    private Button fCreateIterationButton;
    private Button fDeleteButton;

    /**
     * Refreshes the tree when the current-iteration colour or the theme changes, so labels repaint
     * with the new colours.
     */
    private IPropertyChangeListener fPreferenceListener = new IPropertyChangeListener() {
        
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("com.ibm.team.process.ide.ui.currentIterationColor") ||  //$NON-NLS-1$
            		event.getProperty().equals("CHANGE_CURRENT_THEME")) { //$NON-NLS-1$
            	fIterationsViewer.refresh();
            }
        }       
    };

	
	/**
	 * Only stores the editor and page locators; widgets and actions are built later in
	 * createContent.
	 */
	public ProcessDefinitionIterationsPart(AbstractProcessItemEditor editor, String configurationPageId, int specificationPageIndex, int statePageIndex) {
		fProcessItemEditor= editor;
		fConfigurationPageId= configurationPageId;
		fSpecificationPageIndex= specificationPageIndex;
		fStatePageIndex= statePageIndex;
	}
	
	@SuppressWarnings("unchecked")
	private class IterationsTreeViewer extends TreeViewer {

		public IterationsTreeViewer(Tree tree) {
			super(tree);
			// Makes the viewer match elements with StateElementComparer instead of their own
			// equals.
			setComparer(new StateElementComparer());
		}

		/**
		 * Keeps completed iterations collapsed when expanding the tree.
		 */
		protected void internalExpandToLevel(Widget widget, int level) {
			// Returning early skips the superclass recursion, so the descendants of a completed
			// iteration are not expanded either, including during expandAll.
			if (widget instanceof Item) {
				Item i = (Item) widget;
				if (fCompletedIterations.contains(i.getData())) {
					setExpanded(i, false);
					return;
				}
			}
			super.internalExpandToLevel(widget, level);
		}
	};
	
	private class ProcessEditorModelProvider implements IProcessModelProvider {

		public ProcessSpecificationEditorModel getProcessSettingsEditorModel() {
			return fCachedProcessSettingsModelHandle;
		}

		public ProcessStateModelHandle getProcessStateEditorModel() {
			return fCachedProcessStateModelHandle;
		}
	}

	/**
	 * Switches the editor to the configuration page and reveals the given path there; a null path
	 * does nothing.
	 */
	private class ProcessConfigurationEditSupport implements
			IProcessConfigurationEditSupport {
		public void selectAndReveal(List iterationStructureProxyElementPath) {		
			if (iterationStructureProxyElementPath != null) {
				ProcessConfigurationPage configurationPage = (ProcessConfigurationPage) fProcessItemEditor.setActivePage(fConfigurationPageId);
				configurationPage.selectAndReveal(iterationStructureProxyElementPath);
			}		
		}
	}

	private class ProcessModelChangeListner implements IProcessModelChangeListener {
		public void modelChanged(ProcessModelChangeEvent event) {
			// The iteration sets are recomputed on the thread that fires the event; only the tree
			// work is posted to the display.
			computeIterationsInfo();
			if (fIterationsViewer != null) {
				Control control= fIterationsViewer.getControl();
				if (control != null && !control.isDisposed()) {
					fIterationsViewer.getControl().getDisplay().asyncExec(new Runnable() {
						public void run() {
							Tree tree= (Tree) fIterationsViewer.getControl();
							// Checked again inside the runnable because the tree can be disposed
							// between posting and running.
							if (tree != null && !tree.isDisposed()) {
								// An empty tree means this is the first fill, so everything is
								// expanded and the initial selection applied; otherwise the user's
								// expansion is kept.
								boolean expandAll= tree.getItemCount() == 0;
								fIterationsViewer.refresh();
								if (expandAll) {
									fIterationsViewer.expandAll();
									if (fInitialSelection != null)
										fIterationsViewer.setSelection(new StructuredSelection(fInitialSelection), true);
								} else {
									// Update a few presentation attributes ...
									fIterationsViewer.setSelection(fIterationsViewer.getSelection());
								}
							}
						}
					});
				}
			}
		}
	}
	
	// TeamFormPart api

	public String getSummary() {
		return ""; //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	public void createContent(Composite parent) {
		FormToolkit toolkit= getSite().getToolkit();
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.verticalSpacing= 5;
		parent.setLayout(layout);
		
        // SWT.MULTI allows several items to be selected; the context menu then offers only delete.
        Tree treeControl= toolkit.createTree(parent, SWT.MULTI | SWT.BORDER);
        treeControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        fIterationsViewer= new IterationsTreeViewer(treeControl);
		fIterationsViewer.setContentProvider(new IterationsStateContentProvider());
		// The label provider receives the same set objects that computeIterationsInfo refills, so
		// no re-wiring is needed after a recompute.
		IterationsStateLabelProvider labelProvider = new IterationsStateLabelProvider(fCompletedIterations, fCurrentIterations, fCurrentAsChildIsCurrentIteration);
		fIterationsViewer.setLabelProvider(labelProvider);
		fIterationsViewer.setComparator(new DevelopmentLineStateComparator());
		
		fIterationsViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.ProcessDefinitionIterationsPart_6;
			}
		});
        
        // Removed again in dispose.
        PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(fPreferenceListener);
		
		new TooltipSupport(fIterationsViewer.getTree(), true, false) {
			// Markup is built only for iteration states; returning null gives other elements no
			// tooltip.
			protected String getMarkup(Object element, boolean isFocus) {
				StringBuffer content =  new StringBuffer();
				
				if (element instanceof IIterationState) {
					String iterationTypeLabel = Messages.ProcessDefinitionIterationsPart_0;
					IIterationState iterationState = (IIterationState)element;
					String iterationTypeId = ((IIterationState)element).getIterationTypeId();
					ProcessStateModel processStateModel = fCachedProcessStateModelHandle.getProcessStateModel();
					IterationTypeDefinition[] iterationTypeDefinitions = processStateModel.getIterationTypeDefinitions();
					
					// Linear search by type id; if none matches, the default label message is
					// kept, and only a matched type name is escaped with XMLString before it
					// enters the markup.
					for (int i=0;i < iterationTypeDefinitions.length; i++) {
						IterationTypeDefinition iterationTypeDefinition = iterationTypeDefinitions[i];
						if (iterationTypeDefinition.getTypeId().equals(iterationTypeId)) {
							iterationTypeLabel = iterationTypeDefinition.getTypeName();
							iterationTypeLabel = XMLString.createFromPlainText(iterationTypeLabel).getXMLText();
							break;
						}
					}
					
					content.append("<b>");
					content.append(Messages.ProcessDefinitionIterationsPart_1); //$NON-NLS-1$
					content.append("</b><br>");
					content.append(iterationTypeLabel);
					
					// The date block appears only when at least one date is set; for example a
					// start date with no end date shows the start text and the placeholder message
					// for the end.
					if (iterationState.getStartDateData() != null ||
					    iterationState.getEndDateData() != null) {
						
						String startDate = Messages.ProcessDefinitionIterationsPart_2; //$NON-NLS-1$
						if (iterationState.getStartDateData() != null)
							startDate = iterationState.getStartDateData();
						
						String endDate = Messages.ProcessDefinitionIterationsPart_3; //$NON-NLS-1$
						if (iterationState.getEndDateData() != null)
							endDate = iterationState.getEndDateData();
						
						content.append("<br><br><b>");
						content.append(Messages.ProcessDefinitionIterationsPart_4); //$NON-NLS-1$
						content.append("</b><br>");					
						content.append(startDate);
						
						content.append("<br><br><b>");
						content.append(Messages.ProcessDefinitionIterationsPart_5); //$NON-NLS-1$
						content.append("</b><br>");					
						content.append(endDate);
					}

					return content.toString();
				}
				
				return null;
			}
		};
		
		// Must run before the buttons below, which read each action's text and tooltip.
		createActions(fIterationsViewer);
		hookContextMenu(getSite(), fIterationsViewer);

		// Create the buttons
		Composite toolbar= toolkit.createComposite(parent);
		toolbar.setLayoutData(new GridData(SWT.END, SWT.TOP, false, true, 1, 1));
		layout= new GridLayout();
		layout.marginWidth= 0;
		layout.marginLeft = 5;
		toolbar.setLayout(layout);
		// Each button mirrors one action: a click runs the action, and any property change on the
		// action copies its enabled state to the button, which starts disabled until then.
		fEditButton= toolkit.createButton(toolbar, fEditIterationAction.getText(), SWT.FLAT);
		fEditButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fEditIterationAction.run();
			}
		});
		fEditIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fEditButton.setEnabled(fEditIterationAction.isEnabled());
			}				
		});
		fEditButton.setToolTipText(fEditIterationAction.getToolTipText());
		fEditButton.setEnabled(false);

		fDuplicateButton= toolkit.createButton(toolbar, fDuplicateIterationAction.getText(), SWT.FLAT);
		fDuplicateButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fDuplicateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fDuplicateIterationAction.run();
			}
		});
		fDuplicateIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fDuplicateButton.setEnabled(fDuplicateIterationAction.isEnabled());
			}				
		});
		fDuplicateButton.setToolTipText(fDuplicateIterationAction.getToolTipText());
		fDuplicateButton.setEnabled(false);

		fCreateDevelopmentLineButton= toolkit.createButton(toolbar, fCreateDevelopmentLineAction.getText(), SWT.FLAT);
		fCreateDevelopmentLineButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fCreateDevelopmentLineButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCreateDevelopmentLineAction.run();
			}
		});
		fCreateDevelopmentLineAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fCreateDevelopmentLineButton.setEnabled(fCreateDevelopmentLineAction.isEnabled());
			}				
		});
		fCreateDevelopmentLineButton.setToolTipText(fCreateDevelopmentLineAction.getToolTipText());
		fCreateDevelopmentLineButton.setEnabled(false);

		fCreateIterationButton= toolkit.createButton(toolbar, fCreateIterationAction.getText(), SWT.FLAT);
		fCreateIterationButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fCreateIterationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fCreateIterationAction.run();
			}
		});
		fCreateIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fCreateIterationButton.setEnabled(fCreateIterationAction.isEnabled());
			}				
		});
		fCreateIterationButton.setToolTipText(fCreateIterationAction.getToolTipText());
		fCreateIterationButton.setEnabled(false);

		fDeleteButton= toolkit.createButton(toolbar, fDeleteIterationAction.getText(), SWT.FLAT);
		fDeleteButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fDeleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fDeleteIterationAction.run();
			}
		});
		fDeleteIterationAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fDeleteButton.setEnabled(fDeleteIterationAction.isEnabled());
			}				
		});
		fDeleteButton.setToolTipText(fDeleteIterationAction.getToolTipText());
		fDeleteButton.setEnabled(false);

		// The section header toolbar holds the actions for current iteration, project line, move
		// and configuration.
		ToolBarManager toolBarManager= SectionHelper.createSectionHeader(parent, toolkit);
		updateToolBar(toolBarManager);	
		// Applies any input already loaded by setInput before the widgets existed.
		update();
	}
	
	/**
	 * A future input loads nothing, leaving the handles and viewer input as they were.
	 */
	public void setInput(Object input) {
		fCompletedIterations.clear();
		if (input instanceof AbstractItemEditorInput) {
			AbstractItemEditorInput itemInput= (AbstractItemEditorInput) input;
			if (!itemInput.isFuture()) {
				initializeModelCaches();
				computeIterationsInfo();
				update();
			}
		}
	}

	private void initializeModelCaches() {
		// Pages are looked up by the indexes given to the constructor; a page of another type
		// leaves that handle unset.
		IEditorPart editorPart= fProcessItemEditor.getEditor(fStatePageIndex);
		if (editorPart instanceof ProcessStateEditor) {
			ProcessStateEditor processStateEditor= (ProcessStateEditor) editorPart;
			fCachedProcessStateModelHandle= processStateEditor.getStateModelHandle();
			fCachedProcessStateModelHandle.addModelChangeListener(fModelChangeListener);
		}
		editorPart= fProcessItemEditor.getEditor(fSpecificationPageIndex);
		if (editorPart instanceof ProcessSpecificationEditor) {
			ProcessSpecificationEditor processSpecificationEditor= (ProcessSpecificationEditor) editorPart;
			fCachedProcessSettingsModelHandle= processSpecificationEditor.getSpecificationModelHandle();
			fCachedProcessSettingsModelHandle.addModelChangeListener(fModelChangeListener);
		}
	}

	private void update() {
		if (fIterationsViewer != null) {
			// The state handle itself is the viewer input and may be null; creating a development
			// line is enabled only when a handle exists.
			fIterationsViewer.setInput(fCachedProcessStateModelHandle);
			if (fCreateDevelopmentLineButton != null)
				fCreateDevelopmentLineButton.setEnabled(fCachedProcessStateModelHandle != null);
		}
	}


	public boolean stretchHorizontally() {
		return true;
	}

	public boolean stretchVertically() {
		return true;
	}

	// Helper api

	private void computeIterationsInfo() {
		// All three sets are cleared first because they are shared and refilled in place.
		fCompletedIterations.clear();
		fCurrentIterations.clear();
		fCurrentAsChildIsCurrentIteration.clear();
		if (fCachedProcessStateModelHandle != null) {
			ProcessStateModel stateModel= fCachedProcessStateModelHandle.getProcessStateModel();
			if (stateModel != null) {
				IDevelopmentLineState[] lines= stateModel.getDevelopmentLineStates();
				for (int i= 0; i < lines.length; i++) {
					IDevelopmentLineState line= lines[i];
					// Only the first line seeds the selection; any current iteration found in this
					// or a later line overwrites it, so the last one found wins.
					if (i == 0)
						fInitialSelection= line;
					markCompletedIterations(line);				
				}
			}
		}
	}

	/**
	 * Returns the current path ordered top level first. For example, with top-level A and B, B
	 * having children B1 and B2, and B2 current: the search pushes B2 then B, popping gives [B,
	 * B2], and B goes into the ancestor set.
	 */
	private List getCurrentIterations(IDevelopmentLineState state) {
		
		Stack stack = new Stack(); //Holds the iteration path which is current.
		Stack childIsCurrent = new Stack(); //Holds the iteration which has child which is current.
		
		computeCurrentIterations(state.getIterations(), stack, childIsCurrent);
		List currents= new ArrayList();
		while (!stack.isEmpty()) {
			currents.add(stack.pop());
		}
		while (!childIsCurrent.isEmpty()) {
			fCurrentAsChildIsCurrentIteration.add(childIsCurrent.pop());
		}
		return currents;
	}

	/**
	 * Depth-first in array order, stopping at the first current iteration; an iteration flagged
	 * current is taken before its children are searched. Ancestors are pushed while the recursion
	 * unwinds, so the deepest element ends at the bottom of the stack.
	 */
	private boolean computeCurrentIterations(IIterationState[] states, Stack stack, Stack childIsCurrent) {
		for (int i= 0; i < states.length; i++) {
			IIterationState state= states[i];
			if (state.isCurrent()) {
				stack.push(state);
				return true;
			}
			if (computeCurrentIterations(state.getChildIterations(), stack, childIsCurrent)) {
				stack.push(state);
				childIsCurrent.push(state);
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the path search first so the ancestor set is filled before the marking pass reads it.
	 */
	private void markCompletedIterations(IDevelopmentLineState line) {
		List currentIterations= getCurrentIterations(line);
		markCompletedIterations(line.getIterations(), currentIterations);
	}

	/**
	 * Walks siblings in array order and marks each one before the match completed, with its
	 * subtree; siblings after the match are untouched, and a level with no match is marked
	 * completed entirely. Continuing the example: A is completed, B is current and an ancestor, so
	 * B1 is completed and B2 current. Matching is by id, and the list is consumed by remove(0).
	 */
	private void markCompletedIterations(IIterationState[] iterations, List currentIterations) {
		if (currentIterations.size() > 0) {
			String currentIterationId = ((IIterationState)currentIterations.remove(0)).getId();
			// A path element without an id ends the pass with nothing on this level marked.
			if (currentIterationId == null)
				return;
			for (int i= 0; i < iterations.length; i++) {
				IIterationState iteration= iterations[i];
				if (iteration != null && iteration.getId() != null && iteration.getId().equals(currentIterationId)) {
					fCurrentIterations.add(iteration);
					fInitialSelection= iteration;
					if (fCurrentAsChildIsCurrentIteration.contains(iteration))
						markCompletedIterations(iteration.getChildIterations(), currentIterations);
					return;
				}
				markAllCompleted(iteration);
			}
		}
	}
	
	/**
	 * Any iteration off the current path can be set current, as can an ancestor on it; only the
	 * iteration flagged current cannot. In the example A, B and B1 qualify and B2 does not.
	 */
	private boolean canBeSetAsCurrentIteration(IIterationState iterationState) {
		if (fCurrentIterations.contains(iterationState)) {
			return fCurrentAsChildIsCurrentIteration.contains(iterationState);
		}
		return true;
	}

	/**
	 * Recursive; null entries are skipped along with their subtree.
	 */
	private void markAllCompleted(IIterationState iteration) {
		if (iteration != null) {
			fCompletedIterations.add(iteration);
			IIterationState[] children= iteration.getChildIterations();
			for (int i= 0; i < children.length; i++) {
				markAllCompleted(children[i]);
			}
		}
	}
	
	/**
	 * Nulling the handles makes the provider return null to the actions from here on.
	 */
	public void dispose() {
		if (fCachedProcessSettingsModelHandle != null) {
			fCachedProcessSettingsModelHandle.removeModelChangeListener(fModelChangeListener);
			fCachedProcessSettingsModelHandle= null;
		}
		if (fCachedProcessStateModelHandle != null) {
			fCachedProcessStateModelHandle.removeModelChangeListener(fModelChangeListener);
			fCachedProcessStateModelHandle= null;
		}
        PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(fPreferenceListener);
		super.dispose();
	}

	private void hookContextMenu(final ITeamFormPartSite site, final TreeViewer treeViewer) {
		MenuManager menuMgr= new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied and rebuilt on every show so its items follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The "additions" group lets contributions registered through the site below
				// insert their items.
				manager.add(new Separator("additions")); //$NON-NLS-1$
				ITreeSelection selection= (ITreeSelection) treeViewer.getSelection();
				// No selection offers only development line creation; a multiple selection, in the
				// last branch, offers only delete.
				if (selection.size() == 0) {
					manager.add(fCreateDevelopmentLineAction);
				} else if (selection.size() == 1) {
					// The selected element is the last segment of the first tree path.
					Object selected= selection.getPaths()[0].getLastSegment();
					
					if (selected instanceof IIterationState) {
						IIterationState iteration= (IIterationState) selected;					
						if (canBeSetAsCurrentIteration(iteration)) {
							manager.add(fSetCurrentIterationAction);
							manager.add(new Separator());
						}
					} else if (selected instanceof DevelopmentLineStateElement) {
						// Project lines get the remove action and other lines the set action, so
						// exactly one of the two is shown.
						if (! ((DevelopmentLineStateElement) selected).isProjectDevelopmentLine()) {
							manager.add(fSetProjectDevelopmentLineAction);
							manager.add(new Separator());
						}
						else {
							manager.add(fRemoveProjectDevelopmentLineAction);
							manager.add(new Separator());
						}
					}
					manager.add(fEditIterationAction);
					manager.add(fDuplicateIterationAction);
					manager.add(fCreateDevelopmentLineAction);
					manager.add(fCreateIterationAction);

					manager.add(fDeleteIterationAction);
					manager.add(fMoveIterationAction);
					manager.add(new Separator());
					manager.add(fShowProcessConfigurationAction);
					manager.add(new Separator());

					manager.add(fEditProcessSpecificationSourceAction);
					manager.add(fCreateProcessSpecificationSourceAction);
					manager.add(fShowIterationSourceAction);
					
				} else {
					manager.add(fDeleteIterationAction);
				}
			}
		});
		Menu menu= menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		// Registers the menu under the site's id with this viewer as selection provider.
		site.registerContextMenu(site.getId(null), menuMgr, fIterationsViewer);
	}
	
	/**
	 * Every action shares the viewer and the model provider; the move action also gets the three
	 * live iteration sets.
	 */
	private void createActions(TreeViewer treeViewer) {
		fSetCurrentIterationAction= new SetCurrentIterationStateAction(treeViewer, fProcessEditorModelProvider);
		fSetProjectDevelopmentLineAction = new SetProjectDevelopmentLineStateAction(treeViewer, fProcessEditorModelProvider);
		fRemoveProjectDevelopmentLineAction = new RemoveProjectDevelopmentLineStateAction(treeViewer, fProcessEditorModelProvider);
		fEditIterationAction= new EditIterationOrDevelopmentLineStateAction(treeViewer, fProcessEditorModelProvider);
		fDuplicateIterationAction= new DuplicateIterationStateAction(treeViewer, fProcessEditorModelProvider);
		fCreateDevelopmentLineAction = new CreateNewDevelopmentLineStateAction(treeViewer, fProcessEditorModelProvider);
		fCreateIterationAction= new CreateNewIterationStateAction(treeViewer, fProcessEditorModelProvider);
		fMoveIterationAction= new MoveIterationStateAction(treeViewer, fProcessEditorModelProvider, fCompletedIterations, fCurrentIterations, fCurrentAsChildIsCurrentIteration);
		fDeleteIterationAction= new DeleteIterationStateAction(treeViewer, fProcessEditorModelProvider);
		fShowProcessConfigurationAction= new ShowProcessConfigurationStateAction(treeViewer, fProcessEditorModelProvider, new ProcessConfigurationEditSupport());
		fEditProcessSpecificationSourceAction= new EditIterationOrDevelopmentLineStateSpecificationAction(fProcessItemEditor, treeViewer, fProcessEditorModelProvider);
		fCreateProcessSpecificationSourceAction= new CreateIterationOrDevelopmentLineStateSpecificationAction(fProcessItemEditor, treeViewer, fProcessEditorModelProvider);
		fShowIterationSourceAction= new ShowIterationSourceAction(fProcessItemEditor, treeViewer, fProcessEditorModelProvider);
	}

	private void updateToolBar(ToolBarManager toolBarManager) {
		toolBarManager.add(fSetCurrentIterationAction);
		toolBarManager.add(fSetProjectDevelopmentLineAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(fMoveIterationAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(fShowProcessConfigurationAction);
		// Passing true forces the toolbar to rebuild its items.
		toolBarManager.update(true);		
	}
	
}
