/*
 * Lets the user either create a new stream or reuse an existing workspace or stream picked from a
 * tree of process areas. Each time the page becomes visible, it builds a repository through the
 * supplied factory and logs in inside the wizard container's progress runner. It then hands that
 * repository to the tree picker on the UI thread. The radio value and the picker selection drive
 * each other: choosing create clears the selection, and selecting a tree item switches to reuse.
 * Both paths end in updateArea, which enables the picker and sets page completion. The picker is
 * assigned only in createBody, so setRepo and setVisible need that to have run first.
 */
package com.ibm.team.internal.filesystem.ui.wizards;

import com.ibm.team.filesystem.ui.queries.WorkspaceComponentsQuery;
import com.ibm.team.filesystem.ui.views.StreamsInTeamAreaTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.ITeamRepositoryFactory;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.TeamAreaSelection;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.TeamAreaSelectionPart;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TeamAreaSelectionPage extends BaseWizardPage {

    /**
     * Shared by the tree provider and every WorkspaceComponentsQuery it creates, so all tree
     * loading for this page goes through one runner.
     */
    private JobRunner operationRunner = new JobRunner(false);
    private ITeamRepository repo;

    /**
     * Each constant is built with new String so it has its own identity; radioValue is compared
     * with ==, so only these exact instances match.
     */
    public static final Object RADIO_CREATE = new String("Create");
    public static final Object RADIO_REUSE = new String("Reuse");

    /**
     * Starts at create, so the first updateArea in createBody leaves the page complete and the
     * picker disabled.
     */
    private WritableValue radioValue = new WritableValue(RADIO_CREATE);
    private ITeamRepositoryFactory factory = null;
    private TeamAreaSelectionPart picker;
    private Control radio1;

    /**
     * The page starts incomplete; completion is only recomputed once createBody calls updateArea.
     */
    public TeamAreaSelectionPage(ITeamRepositoryFactory repo) {
        super("Select Stream", Messages.TeamAreaPickerPage_selectStreamPageTitle, null); //$NON-NLS-1$
        setDescription(Messages.TeamAreaPickerPage_selectStreamPageDescription);
        setPageComplete(false);
        this.factory = repo;
    }

    /**
     * Passing the same factory instance keeps the current tree. A different one clears the picker
     * input so entries from the old repository are not shown; the new repository is only created
     * and loaded the next time the page becomes visible.
     */
    public void setRepo(ITeamRepositoryFactory repo) {
        if (repo == factory) {
            return;
        }
        
        this.factory = repo;
        picker.setInput(null);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {

            radio1.setFocus();

            // login to the selected repo
            try {
                // Captured here on the UI thread, because the forked runnable runs on another
                // thread where Display.getCurrent() would return null.
                final Display display = Display.getCurrent();

                getContainer().run(true, true, new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // The 100 ticks are split evenly: 50 for creating the repository and 50
                        // for logging in.
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        try {
                            // Overwrites repo on every showing. If the factory returns null, the
                            // picker keeps its old input and getRepository returns null.
                            repo = factory.createRepository(progress.newChild(50));
                            if (repo != null) {
                                repo.login(progress.newChild(50));
                                // Widgets may only be touched on the display thread, so the picker
                                // update is passed to the display captured before forking.
                                SWTUtil.greedyExec(display, new Runnable() {
                                    @Override
                                    public void run() {
                                        picker.setInput(repo);
                                    }
                                });
                            }

                        } catch (TeamRepositoryException e) {
                            // Wrapped because run may only throw InvocationTargetException or
                            // InterruptedException; it is unwrapped and logged below.
                            throw new InvocationTargetException(e);
                        }

                    }
                });
            } catch (InvocationTargetException e) {
                // A failed create or login is only logged, and the picker keeps whatever input it
                // had; cancellation is ignored silently.
                StatusUtil.log(this, e.getTargetException());
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * Holds the repository from the most recent showing, or null before the page was first shown.
     */
    public ITeamRepository getRepository() {
        return repo;

    }

    @Override
    protected void createBody(Composite composite) {

        WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
        radio1 = ToolkitUtil.createRadio(context, composite, Messages.TeamAreaPickerPage_dontShareRadio, RADIO_CREATE,
                radioValue);
        GridDataFactory.generate(radio1, 2, 1);

        Control radio2 = ToolkitUtil.createRadio(context, composite, Messages.TeamAreaPickerPage_shareWithStreamRadio,
                RADIO_REUSE, radioValue);
        GridDataFactory.generate(radio2, 2, 1);

        radioValue.addListener(new IChangeListener() {
            @Override
            public void changed(Object source, Object property) {
                // Clearing the selection fires the picker's selection listener with an empty
                // selection. That listener leaves the radio unchanged on empty input, so the two
                // listeners do not loop.
                if (radioValue.getValue() == RADIO_CREATE) {
                    picker.setSelection(StructuredSelection.EMPTY);
                }
                updateArea();
            }
        });

        picker = new TeamAreaSelectionPart(composite, context, new StreamsInTeamAreaTreeProvider(operationRunner) {

            @Override
            public ISetWithListeners getChildren(Object element) {
                // traverse downward from a workspace; in
                // this case, by components contained in that
                // workspace
                if (element instanceof AbstractPlaceWrapper) {
                    // Workspace and stream wrappers expand into their components rather than into
                    // further process areas.
                    AbstractPlaceWrapper apw = (AbstractPlaceWrapper) element;
                    return new WorkspaceComponentsQuery(apw.getRepository(), apw.getWorkspace(), operationRunner);
                }
                // otherwise
                // traverse down process areas as normal
                else {
                    return super.getChildren(element);
                }
            }

        }, true, false);

        // keep process areas expanded
        picker.expandMatching(new IFilter() {
            @Override
            public boolean select(Object toTest) {
                // Only process area handles are auto-expanded, so the workspaces and streams under
                // them are visible without clicking.
                return (toTest instanceof IProcessAreaHandle);
            }
        });

        // order by name; process areas come before workspaces and streams
        picker.setSorter(new Comparator() {
            @Override
            public int compare(Object e1, Object e2) {
                // Two wrappers sort by workspace name ignoring case, so "alpha" precedes "Beta".
                // Two IProcessArea instances sort by name the same way.
                if (e1 instanceof AbstractPlaceWrapper && e2 instanceof AbstractPlaceWrapper) {
                    AbstractPlaceWrapper apw1 = (AbstractPlaceWrapper) e1;
                    AbstractPlaceWrapper apw2 = (AbstractPlaceWrapper) e2;

                    return apw1.getWorkspace().getName().compareToIgnoreCase(apw2.getWorkspace().getName());

                } else if (e1 instanceof IProcessArea && e2 instanceof IProcessArea) {
                    IProcessArea ta1 = (IProcessArea) e1;
                    IProcessArea ta2 = (IProcessArea) e2;
                    return ta1.getName().compareToIgnoreCase(ta2.getName());

                } else if (e1 instanceof AbstractPlaceWrapper) {
                    // A wrapper paired with any other element sorts after it, which puts process
                    // areas ahead of workspaces and streams. Any other mixed pair compares as
                    // equal.
                    return 1;
                } else if (e2 instanceof AbstractPlaceWrapper) {
                    return -1;
                } else {
                    return 0;
                }

            }
        });

        // on double-click, advance if applicable, otherwise toggle expansion
        picker.setDoubleClickHandler(new ITreePathRunnable() {
            @Override
            public void run(TreePath selectedObject, Shell targetShell) {
            	// A non-null selection means a usable workspace or stream is chosen, so the wizard
            	// moves on; otherwise the double-click only expands or collapses the node.
            	if (picker.getSelection() != null) {
            		AdvanceableWizard.advance(getWizard());
            	} else {
            		picker.toggleExpandedState(selectedObject);
            	}
            }
        });

        // on selection, switch to reuse and update the page state
        picker.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Choosing a tree item implies reuse; this also covers selection made while create
                // was active.
                if (!event.getSelection().isEmpty()) {
                    radioValue.setValue(RADIO_REUSE);
                }
                updateArea();
            }
        });

        // Runs after all children exist, since the generated layout is derived from the
        // composite's current children.
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
        updateArea();
        
        Dialog.applyDialogFont(composite);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.filesystem.ide.ui.wizard_share_selectteamarea"); //$NON-NLS-1$

    }

    /**
     * Worked cases: create gives a disabled picker and a complete page. Reuse with a null picker
     * selection gives an enabled picker and an incomplete page. Reuse with a selection completes
     * the page.
     */
    protected void updateArea() {
        boolean dontCollborate = dontCollaborate();
        picker.setEnabled(!dontCollborate);
        setPageComplete(dontCollborate || picker.getSelection() != null);
    }

    public boolean dontCollaborate() {
        // True only while radioValue holds the RADIO_CREATE instance itself.
        if (radioValue.getValue() == RADIO_CREATE) {
            return true;
        }
        return false;
    }


    public TeamAreaSelection getTeamAreaSelection() {
        return picker.getTeamAreaSelection();
    }

}
