/*
 * Builds a combo box for choosing an owner from one repository: a contributor, a team or project
 * area, or an optional special "any" entry. The flags given to the constructor decide which menu
 * actions appear and whether the special entry exists. Each menu action first makes sure the
 * repository is logged in, then either takes the logged-in user or opens a picker dialog. A picked
 * item is fetched on the background runner, and the combo selection is then set back on the UI
 * thread through asyncExec. getSelection and setSelection translate between combo elements and
 * ItemIds.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.TeamAreaHierarchyException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComboWithActions;
import com.ibm.team.repository.rcp.ui.internal.viewers.DelegatingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.EmptySetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OwnerSelectionField {
	/**
	 * Each flag is a distinct bit, so they are combined with |. For example
	 * FLAG_USER|FLAG_INCLUDE_ANY_NODE = 0x05 gives the two user actions and the special entry, but
	 * no area action.
	 */
	public static final int FLAG_USER = 0x01;
	public static final int FLAG_TEAM_AREA = 0x02;
	/**
	 * Only affects the area action added by FLAG_TEAM_AREA: when this bit is set, the picker may
	 * also return project areas instead of team areas only.
	 */
	public static final int FLAG_PROJECT_AREA = 0x08;
	public static final int FLAG_INCLUDE_ANY_NODE = 0x04;
	
	private int flags;
	private IOperationRunner runner;
	private ComboWithActions<Object, Object> combo;
	private ITeamRepository repo;
	/**
	 * The same string object is used as the special value in the combo, for selectTheAnyNode, and
	 * as the selection for a null owner.
	 */
	private static String ANY_NODE = Messages.OwnerSelectionField_0;
	
	public OwnerSelectionField(Composite parent, WidgetFactoryContext context, ITeamRepository repo, int flags) {
		this.flags = flags;
		IActionExt otherUserAction = new PushAction(Messages.OwnerSelectionField_1, new Runnable() {
            public void run() {
            	otherUserPressed();
            }
		});
		IActionExt meAction = new PushAction(Messages.OwnerSelectionField_2, new Runnable() {
            public void run() {
            	meButtonPressed();
            }
		});
		IActionExt teamAreaAction = new PushAction(Messages.OwnerSelectionField_3, new Runnable() {
            public void run() {
            	otherTeamAreaButtonPressed();
            }
		});
		// Background runner used by selectArea and selectContributor to fetch items off the UI
		// thread.
		runner = context.getBackgroundOperationRunner();
		combo = new ComboWithActions<Object, Object>(parent);
		MenuExt menu = new MenuExt();
		// Both user actions share one flag, so they always appear together.
		if ((flags & FLAG_USER) != 0) {
			menu.add(meAction);
			menu.add(otherUserAction);
		}
		if ((flags & FLAG_TEAM_AREA) != 0)
			menu.add(teamAreaAction);
		combo.setMenu(menu);
		if ((flags & FLAG_INCLUDE_ANY_NODE) != 0)
			combo.addSpecialValue(ANY_NODE);
		// Team areas get the name of their development line added to the label. Every other
		// element keeps the label from the default provider.
		combo.setLabelProvider(new DelegatingLabelProvider(LabelProviders.create(combo.getKnownElements())) {

		    public void updateLabel(ViewerLabel label, Object element) {
		    	super.updateLabel(label, element);
		    	if (element instanceof ITeamArea) {
		    		ITeamArea ta = (ITeamArea)element;
		    		String name = ta.getName();
		    		String developmentLineName= getDevelopmentLineName(ta);
		    		// With no development line name, the default label set by super.updateLabel
		    		// stays.
		    		if (developmentLineName != null) {
		    			label.setText(NLS.bind(Messages.OwnerSelectionField_8, name, developmentLineName));
		    		}
		    	}
		    }
		    
			private String getDevelopmentLineName(ITeamArea teamArea) {
		    	IProjectAreaHandle projectAreaHandle= teamArea.getProjectArea();
				ITeamRepository repo = (ITeamRepository) teamArea.getOrigin();
				// only look at repositories that are logged in and have no error state
				if (repo == null || !repo.loggedIn() || repo.getErrorState() != 0) {
					return null;
				}
				// If the project area is not returned here, the method gives up and the default
				// label remains.
				IProjectArea projectArea= (IProjectArea) repo.itemManager().getSharedItemIfKnown(projectAreaHandle);
				if (projectArea == null) {
					return null;
				}
				ITeamAreaHierarchy hierarchy= projectArea.getTeamAreaHierarchy();
				ITeamAreaHandle parentTeamAreaHandle= null;
				try {
					// A hierarchy error is swallowed, which leaves the parent null and so skips
					// the development line lookup.
					parentTeamAreaHandle= hierarchy.getParent((ITeamAreaHandle) teamArea.getItemHandle());
				} catch (TeamAreaHierarchyException e) {
					// ignore
				}
				// Only team areas that have a parent team area get the development line suffix; a
				// top-level team area keeps its plain name.
				if (parentTeamAreaHandle != null) {
					IDevelopmentLineHandle devLineHandle= hierarchy.getDevelopmentLine(teamArea);
					if (devLineHandle != null) {
						IDevelopmentLine devLine= (IDevelopmentLine) repo.itemManager().getSharedItemIfKnown(devLineHandle);
						if (devLine != null)
							return devLine.getLabel();
					}
					
				}
				return null;
			}
		});
        // On entry this.repo is still null. A null repo therefore disables the combo and returns
        // before any input is set, while a non-null repo enables it and gives it an empty input.
        setRepository(repo);
	}	
	
	public void setRepository(ITeamRepository repo) {
		// Enablement is updated even when the repository is unchanged, before the early return.
		combo.setEnabled(repo != null);
		if (this.repo == repo)
			return;
		this.repo = repo;
		// A new repository drops the previous repository's elements by replacing the input with an
		// empty set.
		combo.setInput(EmptySetWithListeners.<Object>createInstance());
	}
	
    protected void otherTeamAreaButtonPressed() {
        final ITeamRepository repository = getRepository();
		runLoggedIn(new Runnable() {
           
			public void run() {
				// teamAreasOnly stays true unless FLAG_PROJECT_AREA was passed, for example flags
				// 0x02 gives true and 0x0A gives false.
				boolean teamAreasOnly = (flags & FLAG_PROJECT_AREA) == 0;
				IProcessArea result = TeamAreaPicker.selectProcessArea(getShell(), repository, teamAreasOnly, false);
				// A null result from the picker leaves the current selection as it is.
				if (result != null) {
					selectArea(new ItemId<IProcessArea>(result));
				}
			}
		});
	}

	protected void meButtonPressed() {
        final ITeamRepository repository = getRepository();
		runLoggedIn(new Runnable() {
			
			public void run() {
				// Users are put into the combo as ContributorWrapper objects, the form that
				// getSelection unwraps.
				ContributorWrapper cw = new ContributorWrapper(repository, repository.loggedInContributor());
        		combo.setSelectedElement(cw);
			}
			
		});
	}

	protected void otherUserPressed() {
		// Captured here, on the calling thread, because selectContributor later needs this Display
		// to get back to the UI thread from the background fetch. Display.getCurrent returns null
		// off the UI thread.
		final Display display = Display.getCurrent();
        final ITeamRepository repository = getRepository();
		runLoggedIn(new Runnable() {
			public void run() {
				try {
					UIContext uiContext= UIContext.createShellContext(getShell());
					String shellTitle= Messages.OwnerSelectionField_4;
					String dialogTitle= Messages.OwnerSelectionField_9;
					String dialogMessage= Messages.OwnerSelectionField_5;
		        	ItemId<IContributor> contributor= ContributorPicker.pickContributor(uiContext, shellTitle, dialogTitle, dialogMessage, repository, Collections.EMPTY_LIST);
		        	selectContributor(display, repository, contributor);
		        } catch (OperationCanceledException e) {
		        	// ignore
		        }
			}
		});
	}
	
	/**
	 * Areas are put into the combo as the fetched item itself, unlike users, which are wrapped.
	 * The selection changes only after the background fetch completes.
	 */
	private void selectArea(final ItemId<? extends IProcessArea> result) {
		final ITeamRepository repo = getRepository();
		if (repo == null)
			return;
        final Display display = Display.getCurrent();
		runner.enqueue(Messages.OwnerSelectionField_6, 
	            new RepositoryOperation() {
	
	                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
	                        throws TeamRepositoryException, FileSystemException, OperationFailedException {
	                	// The fetch runs on the runner's thread, and SWT widgets may only be
	                	// touched on the UI thread, so the selection is handed to
	                	// display.asyncExec.
	                	final IProcessArea fetched= RepoFetcher.fetchCurrent(repo, result, monitor);
	            		display.asyncExec(new Runnable() {
	            			public void run() {
	                    		combo.setSelectedElement(fetched);
	            			}
	            		});
	
	                }
	            });
	}
	
	private void selectContributor(final Display display, final ITeamRepository repo, final ItemId<IContributor> contributor) {
    	// With no repository there is nothing to fetch, so the selection is left unchanged.
    	if (repo == null)
    		return;
        runner.enqueue(Messages.OwnerSelectionField_7, 
                new RepositoryOperation() {
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                            throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        final IContributor fetched= RepoFetcher.fetchCurrent(repo, contributor, monitor);
                		display.asyncExec(new Runnable() {
                			public void run() {
	                    		ContributorWrapper cw = new ContributorWrapper(repo, fetched);
	                    		combo.setSelectedElement(cw);
                			}
                		});
                    }
                });
	}

	protected Shell getShell() {
		return combo.getControl().getShell();
	}
	
	/**
	 * Does nothing when no repository is set. Otherwise RepositoryUtils.loggedInDo is given the
	 * runnable together with a context for this field's shell.
	 */
	private void runLoggedIn(final Runnable runnable) {
            final UIContext context = UIContext.createShellContext(getShell());
            final ITeamRepository repository = getRepository();
            if (repository == null)
            	return;
            RepositoryUtils.loggedInDo(context, repository, runnable);	    
	}
		
	private ITeamRepository getRepository() {
		return repo;
	}

	/**
	 * A ContributorWrapper yields its contributor's id, and an auditable handle yields its own id.
	 * The special "any" string, an empty selection or any other element yields null.
	 */
	public ItemId<? extends IAuditable> getSelection() {
		Object selectedElement = combo.getSelectedElement();
		if (selectedElement instanceof ContributorWrapper) {
			return ItemId.create(((ContributorWrapper)selectedElement).getContributor());
		} else if (selectedElement instanceof IAuditableHandle) {
			return ItemId.create((IAuditableHandle)selectedElement);
		}
		return null;
	}
	
	public Control getControl() {
		return combo.getControl();
	}
	
	public void selectTheAnyNode() {
		combo.selectSpecialValue(ANY_NODE);
	}
	
	@SuppressWarnings("unchecked")
	public void setSelection(ItemId<? extends IAuditable> ownedBy) {
		// A null id selects the special entry only if it was enabled by FLAG_INCLUDE_ANY_NODE;
		// otherwise the combo is cleared.
		if (ownedBy.isNull()) {
			if ((flags & FLAG_INCLUDE_ANY_NODE) != 0)
				combo.setSelectedElement(ANY_NODE);
			else
				combo.setSelectedElement(null);
		} else if (ownedBy.getItemType() == IContributor.ITEM_TYPE) {
			ItemId<IContributor> castType = (ItemId<IContributor>) ownedBy;
			selectContributor(Display.getCurrent(), getRepository(), castType);
		} else {
			selectArea((ItemId<? extends IProcessArea>) ownedBy);
		}
	}
	
	public ISelectionProvider getSelectionProvider() {
		return combo.getSelectionProvider();
	}

}
