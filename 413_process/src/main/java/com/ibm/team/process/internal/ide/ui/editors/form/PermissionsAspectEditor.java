/*
 * Edits which operations each process role may perform, offering two pages in a page book: a "by
 * role" page with a role table, a checkbox tree of categories, operations and actions, a final
 * checkbox, an optional clear-override button and an explanation field, and an "all roles" tree
 * with one column per role. Both pages read and write one PermissionsModel that init builds from
 * the aspect, so init must run before createControl. Role and model loading runs in a background
 * Job, and the UI is filled in later on the display thread. Each edit changes the model, calls
 * setDirty, refreshes the affected rows, and then the update methods rebuild the detail widgets
 * from the current selection.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.common.util.AbstractProcess;
import com.ibm.team.process.internal.ide.ui.editors.form.util.ICellSelectionChangedListener;
import com.ibm.team.process.internal.ide.ui.editors.form.util.SelectableCellTreeViewer;
import com.ibm.team.process.internal.ide.ui.editors.form.util.SingleCellSelection;
import com.ibm.team.process.internal.ide.ui.editors.form.util.Util;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.OperationExtension;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class PermissionsAspectEditor extends ProcessAspectEditor  {

	/**
	 * Static, so it is shared by every instance of this editor and remembers which page was shown
	 * last.
	 */
	private static boolean fgShowByRole= true;
	
	private Composite fContainer;
	private PageBook fPageBook;
	
	private PermissionsModel fModel;
	
	private TableViewer fByRoleRolesViewer;
	private ListeningCheckboxTreeViewer fByRoleActionViewer;
	
	private SelectableCellTreeViewer fAllRolesViewer;
	
	/**
	 * Assigned only in handleRoleSelected and null until a role is selected in the role table;
	 * handlers that read it skip their work while it is null.
	 */
	private IRole fSelectedRole;
	
	/**
	 * Stays null unless the model inherits configuration, which is why updateEnablement checks it
	 * for null.
	 */
	private Button fClearOverrideButton;
	private Button fFinalCheckbox;
	private DescriptionControl fDescriptionControl;
	
	private Button fByRoleButton;
	private Button fAllRolesButton;
	
	private Text fExplanationText;
	private Label fExplanationLabel;
	
	/**
	 * Assigned in init by casting the input aspect; createControl reads it to reach the process
	 * item and the defined roles.
	 */
	private AbstractPermissionsAspect fAspect;
	
	@Override
	public void createControl(Composite parent, FormToolkit toolkit) {
		parent.setLayout(new FillLayout());
		
		fContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(fContainer);
		
		Composite radios = new Composite(fContainer, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(radios);
		
		fByRoleButton= toolkit.createButton(radios, Messages.PermissionsAspectEditor2_0, SWT.RADIO);
		fAllRolesButton= toolkit.createButton(radios, Messages.PermissionsAspectEditor2_1, SWT.RADIO);
		
		// The initial radio state and the page come from the static flag, so a newly opened editor
		// reopens on the page that was last used.
		boolean showByRole= fgShowByRole;
		fByRoleButton.setSelection(showByRole);
		fAllRolesButton.setSelection(! showByRole);
		
		fPageBook= new PageBook(fContainer, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fPageBook);
		
		
		// Both pages are built before the update calls below, because those calls read
		// fByRoleActionViewer, fExplanationText and fAllRolesViewer.
		final Composite byRolePage= createByRolePage(fPageBook, toolkit);
		final Composite allRolesPage= createAllRolesPage(fPageBook, toolkit);
		
		fPageBook.showPage(showByRole ? byRolePage : allRolesPage);
		
		// Both radio buttons share this listener, and it reads fByRoleButton rather than the event
		// source, so a call from either button gives the same result. The description depends on
		// which page is visible, so it is rebuilt here along with the other detail widgets.
		SelectionListener radioListener= new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean showByRole= fByRoleButton.getSelection();
				fgShowByRole= showByRole;
				fPageBook.showPage(showByRole ? byRolePage : allRolesPage);
				
				updateDescription();
				updateFinalCheckbox();
				updateExplanation();
			}
		};
		fByRoleButton.addSelectionListener(radioListener);
		fAllRolesButton.addSelectionListener(radioListener);
		
		fDescriptionControl= new DescriptionControl(fContainer);
		// Reserves three text lines of height for the description area.
		int h= fDescriptionControl.getLineHeight() * 3;
		GridDataFactory.fillDefaults().grab(true, false).hint(100, h).applyTo(fDescriptionControl.getControl());
		fDescriptionControl.setDefaultContent(Messages.PermissionsAspectEditor_defaultDesc);
		
		// Nothing is selected yet, so these leave the clear button disabled, the final checkbox
		// unchecked and disabled, and the explanation field showing its fixed message.
		updateEnablement();
		updateDescription();
		updateFinalCheckbox();
		updateExplanation();
		
		// A pending placeholder is shown while the job runs; it is not an IRole, so the
		// role-selection listener ignores it.
		fByRoleRolesViewer.setInput(new Object[] { new PendingUpdateAdapter() });
		
		// The model, display and process item are captured on the UI thread before the job is
		// scheduled, so the job body reads only these locals.
		final PermissionsModel model= fModel;
		final Display display= fContainer.getDisplay();
		final IProcessItem processItem= fAspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		Job job= new Job(Messages.PermissionsAspectEditor2_2) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				try {
					// Progress is split 50/50 between model initialization and role lookup; when
					// the item is not a process area, the second half is never claimed.
					SubMonitor progress= SubMonitor.convert(monitor, 100);
					
					model.initialize(progress.newChild(50));
					IRole[] tempAllRoles= null;
					if (processItem instanceof IProcessArea) {
						tempAllRoles = Util.getAllRoles((IProcessArea)processItem, progress.newChild(50));
					}
					final IRole[] allRoles= tempAllRoles;
					
					// Widgets may only be touched on the display thread, so the viewers are filled
					// in through asyncExec.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							// The editor may be disposed while the job runs; dispose sets
							// fContainer to null, so this check drops the late update.
							if (fContainer == null || fContainer.isDisposed())
								return;
							
							List rolesList= new ArrayList();
							rolesList.addAll(Arrays.asList(fAspect.getRootAspect().getDefinedRoles()));
							
							// Roles from the process area whose id is not already listed are
							// appended, and then the last entry is moved to the front. Example:
							// defined [A, B] and area roles [B, C, D] give [A, B, C, D], which
							// becomes [D, A, B, C].
							if (allRoles != null) {
								for (int i= 0; i < allRoles.length; i++) {
									if (! containsRole(rolesList, allRoles[i]))
										rolesList.add(allRoles[i]);
								}
								
								if (! rolesList.isEmpty())
									rolesList.add(0, rolesList.remove(rolesList.size() - 1));
							}
							
							else {
								// When the item is not a process area, only the defined roles are
								// shown, with the default role put first.
								rolesList.add(0, AbstractProcess.fgDefaultRole);
							}
							
							IRole[] roles= (IRole[])rolesList.toArray(new IRole[rolesList.size()]);
							
							fByRoleRolesViewer.setInput(roles);
							
							// Selecting the first role fires the role table's selection listener,
							// which calls handleRoleSelected and gives the action tree its input.
							if (roles.length > 0)
								fByRoleRolesViewer.setSelection(new StructuredSelection(roles[0]));
							
							// The role columns can only be built once the role list is known, so
							// the all-roles tree gets its columns and input only here.
							createAllRolesColumns(roles);
							fAllRolesViewer.setAutoExpandLevel(2);
							fAllRolesViewer.setInput(model);
							// Lays out the tree's parent again so that TreeColumnLayout sizes the
							// columns that were just added.
							fAllRolesViewer.getTree().getParent().layout();
						}
						
						// Matches roles by getId rather than by identity, so a role from the area
						// that shares an id with a defined role counts as present.
						private boolean containsRole(List roles, IRole role) {
							Iterator iter= roles.iterator();
							while (iter.hasNext()) {
								IRole existingRole= (IRole) iter.next();
								if (role.getId().equals(existingRole.getId()))
									return true;
							}
							return false;
						}
					});
					
				} catch (TeamRepositoryException e) {
					// On failure the asyncExec is never queued, so the role table keeps its
					// placeholder and the all-roles tree gets no columns or input.
					return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", Messages.PermissionsAspectEditor2_2, e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * The checkbox applies to the selected role and the selected operation on the by-role page.
	 */
	private void createFinalCheckbox(Composite parent, FormToolkit toolkit) {
		fFinalCheckbox= toolkit.createButton(parent, Messages.PermissionsAspectEditor_1, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fFinalCheckbox);
		
		fFinalCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleFinalToggle();
			}
		});
	}
	
	private void createExplanationArea(Composite parent, FormToolkit toolkit) {
		Composite composite= toolkit.createComposite(parent);
		// Spans both columns of the by-role page's two-column grid.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		fExplanationLabel= toolkit.createLabel(composite, Messages.PermissionsAspectEditor_0);
		GridDataFactory.fillDefaults().applyTo(fExplanationLabel);
		fExplanationLabel.setFont(getBoldFont());
		
		fExplanationText= toolkit.createText(composite, "", SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL); //$NON-NLS-1$
		// Three line heights plus the border and scrollbar trim set the field's height hint.
		int h= fExplanationText.getLineHeight() * 3;
		h= fExplanationText.computeTrim(0, 0, 100, h).height;
		GridDataFactory.fillDefaults().grab(true, false).hint(100, h).applyTo(fExplanationText);
		// updateExplanation detaches this listener while it sets the text, so only typing by the
		// user reaches the model.
		fExplanationText.addModifyListener(fExplanationTextListener);
	}
	
	/**
	 * Acts only when a role is selected and the single selected tree element is an operation;
	 * categories and actions are ignored.
	 */
	private void handleFinalToggle() {
		IRole role= fSelectedRole;
		OperationExtension operation= getByRoleSelectedOperation();
		
		if (role != null && operation != null) {
			fModel.setFinal(role, operation, fFinalCheckbox.getSelection());
			updateViewers(role, operation);
			setDirty();
		}
	}

	/**
	 * Gets the selected operation from the "by role" action viewer.  This will be
	 * null if there is no selection, or if the selected element is not an operation.
	 * 
	 * @return the selected operation, or null
	 */
	private OperationExtension getByRoleSelectedOperation() {
		// A selection of more than one element, or a selected ActionElement, also yields null
		// here, whereas getOperation maps an action to its operation.
		IStructuredSelection sel= (IStructuredSelection) fByRoleActionViewer.getSelection();
		if (sel.size() == 1) {
			Object selected= sel.getFirstElement();
			if (selected instanceof OperationExtension)
				return (OperationExtension) selected;
		}
		
		return null;
	}

	/**
	 * The all-roles page holds one tree whose column widths are managed by a TreeColumnLayout on
	 * its own container.
	 */
	private Composite createAllRolesPage(Composite parent, FormToolkit toolkit) {
		Composite container= new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(container);
		
		Composite treeContainer= new Composite(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeContainer);
		TreeColumnLayout treeColumnLayout= new TreeColumnLayout();
		treeContainer.setLayout(treeColumnLayout);
		
		// SWT rejects widget subclasses unless checkSubclass is overridden. A fixed 100x100
		// preferred size keeps the tree's content from enlarging the layout; the grabbing grid
		// data makes it fill the space.
		Tree tree= new Tree(treeContainer, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected void checkSubclass() {
			}
			@Override
			public Point computeSize(int wHint, int hHint) {
				return new Point(100, 100);
			}
		};
		fAllRolesViewer= new SelectableCellTreeViewer(tree);
		fAllRolesViewer.setContentProvider(new PermissionsContentProvider(fModel));
		fAllRolesViewer.setComparator(new RegistryInfoComparator());
		// Selecting a cell toggles the permission of that column's role for that row's element.
		fAllRolesViewer.addCellSelectionChangedListener(new ICellSelectionChangedListener() {
			@Override
			public void selectedCellChanged(SingleCellSelection selection) {
				handleSelectedCellChanged(selection);
			}
		});
		
		// Row selection drives only the description; the final checkbox and explanation follow the
		// by-role tree.
		fAllRolesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateDescription();
			}
		});
		
		// Sets only the tree control's own accessible name, not the names of its items.
		fAllRolesViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(org.eclipse.swt.accessibility.AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF)
					e.result= Messages.PermissionsAspectEditor2_8;
			}
		});
		
		tree.setFont(parent.getFont());
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		
		return container;
	}
	
	/**
	 * Called once, from the job's asyncExec. It relies on createAllRolesPage having installed a
	 * TreeColumnLayout on the tree's parent.
	 */
	private void createAllRolesColumns(IRole[] roles) {
		TreeColumnLayout treeColumnLayout= (TreeColumnLayout) fAllRolesViewer.getTree().getParent().getLayout();
		
		TreeViewerColumn operationsColumn= new TreeViewerColumn(fAllRolesViewer, SWT.LEFT);
		operationsColumn.setLabelProvider(new PermissionsLabelProvider(fModel));
		operationsColumn.getColumn().setText(Messages.PermissionsAspectEditor2_3);
		// Weights are relative: with four roles the total is 60 + 4 × 13 = 112, so the operations
		// column gets about 60/112 of the width, and each column is at least 60 pixels wide.
		treeColumnLayout.setColumnData(operationsColumn.getColumn(), new ColumnWeightData(60, 60, true));
		
		PermissionsCellLabelProvider permissionsCellLabelProvider= new PermissionsCellLabelProvider(fModel);
		for (int i= 0; i < roles.length; i++) {
			IRole role= roles[i];
			TreeViewerColumn roleColumn= new TreeViewerColumn(fAllRolesViewer, SWT.CENTER);
			// The role stored on the column identifies it; the operations column stores none.
			roleColumn.getColumn().setData(role);
			roleColumn.setLabelProvider(permissionsCellLabelProvider);
			roleColumn.getColumn().setText(Util.getText(role));
			treeColumnLayout.setColumnData(roleColumn.getColumn(), new ColumnWeightData(13, 60, true));
		}
	}

	private void handleSelectedCellChanged(SingleCellSelection selection) {
		// Only cells in role columns toggle a permission; selections in other columns are ignored.
		if (selection.columnElement instanceof IRole) {
			IRole role= (IRole) selection.columnElement;
			Object element= selection.rowElement;
			
			togglePermission(role, element);
		}
	}

	/**
	 * Two-column grid: the role table on the left, the action tree on the right, and the details
	 * row and explanation area spanning both columns below them.
	 */
	private Composite createByRolePage(Composite parent, FormToolkit toolkit) {
		Composite container= new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 5).applyTo(container);

		Label rolesLabel= toolkit.createLabel(container, Messages.PermissionsAspectEditor2_5);
		rolesLabel.setFont(getBoldFont());
		Label actionsLabel= toolkit.createLabel(container, Messages.PermissionsAspectEditor2_6);
		actionsLabel.setFont(getBoldFont());
		
		fByRoleRolesViewer= new TableViewer(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Hash lookup lets update(role, null) in updateViewers find the role's row directly.
		fByRoleRolesViewer.setUseHashlookup(true);
		fByRoleRolesViewer.setContentProvider(new ArrayContentProvider());
		fByRoleRolesViewer.setLabelProvider(new PermissionsLabelProvider(fModel));
		fByRoleRolesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel= (IStructuredSelection) event.getSelection();
				
				// Selections that are not roles, such as the pending placeholder or an empty
				// selection, are ignored, so fSelectedRole keeps the last role.
				if (sel.getFirstElement() instanceof IRole)
					handleRoleSelected((IRole)sel.getFirstElement());
			}
		});
		
		fByRoleRolesViewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF)
					e.result= Messages.PermissionsAspectEditor2_5;
			}
		});
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fByRoleRolesViewer.getTable());
		
		MenuManager mgr = createContextMenu();
		Menu menu = mgr.createContextMenu(fByRoleRolesViewer.getTable());
		fByRoleRolesViewer.getTable().setMenu(menu);
		
		Composite actionComposite= new Composite(container, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(actionComposite);
		GridLayoutFactory.fillDefaults().applyTo(actionComposite);
		fByRoleActionViewer= new ListeningCheckboxTreeViewer(actionComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fByRoleActionViewer.getTree());
		fByRoleActionViewer.setContentProvider(new PermissionsContentProvider(fModel));
		fByRoleActionViewer.setLabelProvider(new PermissionsLabelProvider(fModel));
		fByRoleActionViewer.setComparator(new RegistryInfoComparator());
		// Clicking a checkbox first makes the element the selection, so the detail widgets follow
		// the element that was toggled.
		fByRoleActionViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				handleActionChecked(event.getElement());
			}
		});
		// The clear button, description, final checkbox and explanation all depend on this
		// selection.
		fByRoleActionViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
				updateDescription();
				updateFinalCheckbox();
				updateExplanation();
			}
		});
		// Double-clicking a node expands or collapses it.
		fByRoleActionViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection= (IStructuredSelection) fByRoleActionViewer.getSelection();
				if (selection != null)
					handleDoubleClick((IStructuredSelection) fByRoleActionViewer.getSelection());
			}
		});
		
		fByRoleActionViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF)
					e.result= Messages.PermissionsAspectEditor2_6;
			}
		});
		
		
		Composite detailsComposite= toolkit.createComposite(container);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(detailsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(detailsComposite);
		createFinalCheckbox(detailsComposite, toolkit);
		
		createClearOverrideButton(detailsComposite, toolkit);
		
		createExplanationArea(container, toolkit);
		
		return container;
	}
	
	private void handleDoubleClick(IStructuredSelection selection) {
		Object element= selection.getFirstElement();
		// Only the first selected element is used; leaf nodes are left as they are.
		if (fByRoleActionViewer.isExpandable(element))
			fByRoleActionViewer.setExpandedState(element, ! fByRoleActionViewer.getExpandedState(element));	
	}

	private MenuManager createContextMenu() {
		MenuManager result = new MenuManager();
		// The menu is emptied each time it opens, so the actions are rebuilt every time and act on
		// the role that is selected at that moment.
		result.setRemoveAllWhenShown(true);
		result.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				Action action;
				
				action= new Action(Messages.PermissionsAspectEditor_2) {
					public void run() {
						fModel.grantAllPermissions(fModel.getRoleAspect(fSelectedRole.getId()));
						setDirty();
						
						// reselect the role so the action viewer is refreshed
						fByRoleRolesViewer.setSelection(StructuredSelection.EMPTY);
						fByRoleRolesViewer.setSelection(new StructuredSelection(fSelectedRole));
					}
				};
				
				manager.add(action);
				
				action= new Action(Messages.PermissionsAspectEditor_3) {
					public void run() {
						ExplanationInputDialog input= new ExplanationInputDialog(fContainer.getShell(), Messages.PermissionsAspectEditor_4, Messages.PermissionsAspectEditor_5);
						if (input.open() == Window.OK) {
							String explanation= input.getValue();
							// A blank or whitespace-only explanation is stored as null instead of
							// an empty string.
							if (explanation != null && explanation.trim().length() == 0)
								explanation= null;
							fModel.revokeAllPermisions(fModel.getRoleAspect(fSelectedRole.getId()), explanation);
							setDirty();
							
							// reselect the role so the action viewer is refreshed
							fByRoleRolesViewer.setSelection(StructuredSelection.EMPTY);
							fByRoleRolesViewer.setSelection(new StructuredSelection(fSelectedRole));
						}
					}
				};
				
				manager.add(action);
			}
		});
		
		return result;
	}
	
	/**
	 * Create the clear override button - only if configuration inheritance is used
	 * 
	 * @param parent The parent composite
	 * @param toolkit The toolkit to use when creating the button
	 */
	private void createClearOverrideButton(Composite parent, FormToolkit toolkit) {
		// When the model does not inherit configuration, no button is created, and
		// updateEnablement skips it because it stays null.
		if (fModel.inheritsConfiguration()) {
			fClearOverrideButton= toolkit.createButton(parent, Messages.PermissionsAspectEditor2_7, SWT.PUSH);
			fClearOverrideButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleClearOverride();
				}
			});
		}
	}
	
	/**
	 * Update the checked state of the final checkbox
	 */
	private void updateFinalCheckbox() {
		// The checkbox is unchecked and disabled unless a role and a single operation are
		// selected; even then, the model's canChange decides whether it can be edited.
		if (fFinalCheckbox != null) {
			boolean isFinal= false;
			boolean canChange= false;
			
			OperationExtension operation= getByRoleSelectedOperation();
			IRole role= fSelectedRole;
			
			if (role != null && operation != null) {
				isFinal= fModel.isFinal(role, operation);
				canChange= fModel.canChange(role, operation);
			}
			
			fFinalCheckbox.setSelection(isFinal);
			fFinalCheckbox.setEnabled(canChange);
		}
	}
	
	/**
	 * Clear overrides 
	 */
	private void handleClearOverride() {
		// Uses the first selected element, even when more than one is selected; nothing is done
		// for categories or actions.
		IStructuredSelection sel= (IStructuredSelection) fByRoleActionViewer.getSelection();
		Object selected= sel.getFirstElement();
		if (selected instanceof OperationExtension) {
			OperationExtension operation= (OperationExtension) selected;
			IRole role= fSelectedRole;
			
			if (role != null) {
				fModel.clearOverride(role.getId(), operation.getIdentifier());
				setDirty();
				
				updateViewers(role, operation);
				updateEnablement();
				updateFinalCheckbox();
				updateExplanation();
			}
		}
	}

	/**
	 * A role has been selected - show the permisions for the selected role
	 * @param role The selected role
	 */
	private void handleRoleSelected(IRole role) {
		// The label provider is told the role so the check states reflect it. The model is set as
		// input only on first use, and clearing the selection resets the details before updateAll
		// refreshes every check state.
		fSelectedRole= role;
		((PermissionsLabelProvider)fByRoleActionViewer.getLabelProvider()).setSelectedRole(role);
		if (fByRoleActionViewer.getInput() != fModel) {
			fByRoleActionViewer.setAutoExpandLevel(2);
			fByRoleActionViewer.setInput(fModel);
		}
		
		fByRoleActionViewer.setSelection(StructuredSelection.EMPTY);
		fByRoleActionViewer.updateAll();
		updateEnablement();
		updateDescription();
	}
	
	/**
	 * Set the displayed description
	 */
	private void updateDescription() {
		fDescriptionControl.setContent(getDescriptionToShow());
	}
	
	/**
	 * On the by-role page, the selected element's description is used first, then the role's own
	 * description, then a fixed message for a role without one. On the all-roles page only the
	 * selected row's description is used, and the result may be null.
	 */
	private String getDescriptionToShow() {
		String description= null;
		
		if (fByRoleButton.getSelection()) {
			IStructuredSelection sel= (IStructuredSelection) fByRoleActionViewer.getSelection();
			Object selected= sel.getFirstElement();
			if (selected != null)
				description= Util.getDescription(selected);
			
			if (description == null && fSelectedRole != null) {
				description= fSelectedRole.getDescription();
				if (description == null)
					description= Messages.PermissionsAspectEditor_noRoleDesc;
			}
		}
		
		else {
			IStructuredSelection sel= (IStructuredSelection) fAllRolesViewer.getSelection();
			Object selected= sel.getFirstElement();
			if (selected != null)
				description= Util.getDescription(selected);
		}
		
		return description;
	}
	
	/**
	 * When the pair cannot be changed, or no role or operation is selected, the field shows a
	 * fixed explanatory message and it and its label are disabled.
	 */
	private void updateExplanation() {
		String explanation= null;
		boolean canChange= false;
		
		IRole role= fSelectedRole;
		if (role != null) {
			OperationExtension operation= getByRoleSelectedOperation();
			if (operation != null) {
				explanation= fModel.getExplanation(role, operation);
				canChange= fModel.canChange(role, operation);
			}
		}
		
		if (! canChange)
			explanation= Messages.PermissionsAspectEditor_explanationExplanation;
		
		// The listener is removed while the text is set in code, so refreshing the field does not
		// write back into the model or mark the editor dirty.
		fExplanationText.removeModifyListener(fExplanationTextListener);
		fExplanationText.setText(explanation == null ? "" : explanation); //$NON-NLS-1$
		fExplanationText.addModifyListener(fExplanationTextListener);
		fExplanationText.setEnabled(canChange);
		fExplanationLabel.setEnabled(canChange);
	}
	
	/**
	 * Maps an ActionElement to the operation that owns it; any other type yields null.
	 */
	private OperationExtension getOperation(Object element) {
		if (element instanceof OperationExtension) {
			return (OperationExtension) element;
		}
		
		else if (element instanceof OperationExtension.ActionElement) {
			OperationExtension.ActionElement action= (OperationExtension.ActionElement) element;
			return action.getOperation();
		}
		
		return null;
	}
	
	private void handleExplanationModified(String explanation) {
		IRole role= fSelectedRole;
		
		if (role != null) {
			IStructuredSelection sel= (IStructuredSelection) fByRoleActionViewer.getSelection();
			if (sel.size() == 1) {
				OperationExtension operation= getOperation(sel.getFirstElement());
				if (operation != null) {
					// Whitespace-only text clears the stored explanation by passing null; any
					// other text is stored as typed, untrimmed.
					fModel.setExplanation(role, operation, explanation.trim().length() == 0 ? null : explanation);
					setDirty();
				}
			}
		}
	}
	
	/**
	 * Update the enabled state of the clear override button
	 */
	private void updateEnablement() {
		// The clear button is enabled only when a role is selected, the first selected element is
		// an operation, and the model reports an override for that role and operation.
		IStructuredSelection sel= (IStructuredSelection) fByRoleActionViewer.getSelection();
		Object selected= sel.getFirstElement();
		
		if (fClearOverrideButton != null) {
			boolean enableClear= false;
			if (selected instanceof OperationExtension) {
				OperationExtension operation= (OperationExtension) selected;
				if (fSelectedRole != null)
					enableClear= fModel.hasOverride(fSelectedRole.getId(), operation.getIdentifier());
			}
			
			fClearOverrideButton.setEnabled(enableClear);
		}
	}
	
	private void handleActionChecked(Object element) {
		fByRoleActionViewer.setSelection(new StructuredSelection(element));
		
		IRole role= getSelectedRole();
		if (role != null)
			togglePermission(role, element);
	}
	
	/**
	 * A category is toggled as a whole, an operation is toggled with an empty action path, and an
	 * action is toggled on its operation using its own path. Elements of other types change
	 * nothing and do not mark the editor dirty.
	 */
	private void togglePermission(IRole role, Object element) {
		if (element instanceof CategoryExtension) {
			CategoryExtension category= (CategoryExtension) element;
			fModel.togglePermission(role, category);
			setDirty();
			
			updateViewers(role, category);
			updateEnablement();
			updateFinalCheckbox();
			updateExplanation();
		}
		
		else {
			OperationExtension operation= null;
			String actionPath= ""; //$NON-NLS-1$
			
			if (element instanceof OperationExtension)
				operation= (OperationExtension)element;
			else if (element instanceof OperationExtension.ActionElement) {
				OperationExtension.ActionElement action= (OperationExtension.ActionElement)element;
				operation= action.getOperation();
				actionPath= action.getActionPath();
			}
			
			if (operation != null) {
				fModel.togglePermission(role, operation, actionPath);
				setDirty();
				
				updateViewers(role, operation);
				updateEnablement();
				updateFinalCheckbox();
				updateExplanation();
			}
		}
	}
	
	/**
	 * Refresh the viewers after the permissions of a role for an operation changed.
	 * @param role The changed role
	 * @param operation The changed operation
	 */
	private void updateViewers(IRole role, OperationExtension operation) {
		// Besides the operation row, its category row is refreshed, so a category display that
		// depends on its operations stays current. The role's row in the role table is updated as
		// well.
		fAllRolesViewer.refresh(operation);
		CategoryExtension category= fModel.getCategoryExtension(operation.getCategoryId());
		if (category != null)
			fAllRolesViewer.refresh(category);
		
		fByRoleActionViewer.updateHierarchy(operation);
		fByRoleRolesViewer.update(role, null);
	}
	
	private void updateViewers(IRole role, CategoryExtension category) {
		fAllRolesViewer.refresh(category);
		fByRoleActionViewer.updateHierarchy(category);
		fByRoleRolesViewer.update(role, null);
	}
	
	private IRole getSelectedRole() {
		return fSelectedRole;
	}
	
	/**
	 * Setting fContainer to null also tells a pending asyncExec from the loading job to do
	 * nothing.
	 */
	public void dispose() {
		if (fContainer != null && ! fContainer.isDisposed()) {
			fContainer.dispose();
			fContainer= null;
		}
	}
	
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// Must run before createControl, which reads fAspect and fModel while building both pages.
		fAspect= (AbstractPermissionsAspect) inputAspect;
		fModel= new PermissionsModel(fAspect);
	}
	
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}
	
	public boolean needsApplyAndRevertButtons() {
		return false;
	}
	
	/**
	 * Saves the model's permission changes into the memento.
	 * 
	 * @param memento the memento to save into
	 * @return true if anything was saved, false otherwise
	 */
	protected boolean saveState(IMemento memento) {
		// Returns true only if the model added at least one child to the memento.
		fModel.saveState(memento);
		if (memento.getChildren().length > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Built during construction, before fExplanationText is assigned; the field is read only when
	 * a modify event arrives, after createExplanationArea has run.
	 */
	private ModifyListener fExplanationTextListener= new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			handleExplanationModified(fExplanationText.getText());
		}
	};

	@Override
	public void revert() {
		// After the model is reverted, both trees are redrawn and every detail widget is rebuilt
		// from the current selection.
		fModel.revert();
		fAllRolesViewer.refresh();
		fByRoleActionViewer.updateAll();
		updateEnablement();
		updateDescription();
		updateFinalCheckbox();
		updateExplanation();
	}
}
