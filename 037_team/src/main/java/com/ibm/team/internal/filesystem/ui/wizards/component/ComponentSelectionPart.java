/*
 * A reusable UI part that lets the user search a repository for components and pick them. A filter
 * text field feeds a search pattern to a ComponentSelector after a short delay. A Filter button
 * opens a criteria dialog whose result can switch the repository, restrict the owner and rerun the
 * search. A label shows the name of the active criteria, computed on the operation runner and set
 * back on the UI thread. Errors from the selector go to the supplied status collector.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForComponentsAction;
import com.ibm.team.filesystem.ui.ComponentSelector;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteriaPart;
import com.ibm.team.jface.internal.IElementSelectorStatusListener;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ComponentSelectionPart {
    
    private ITeamRepository repo;
    private final boolean fMultipleSelection;
    private ComponentSelector viewer;
    private Text filter;
    private CLabel filterLabel;
    /**
     * Created on the first text change and reused, so repeated timerExec calls reschedule a single
     * pending search instead of queueing several.
     */
    private Runnable timerRunnable;
    /**
     * Replaced wholesale by each dialog result; its repository and owner seed the next dialog.
     */
    private ComponentSearchCriteria searchCriteria;
    private IOperationRunner runner;
    private Composite filterComposite;
    private IStatusCollector statusCollector;

    /**
     * Builds all widgets into the parent at once, so it must be called on the UI thread.
     */
    protected ComponentSelectionPart(ITeamRepository repo, Composite parent, boolean multi, IOperationRunner runner, IStatusCollector statusCollector) {
        this.repo = repo;
        this.fMultipleSelection = multi;
        this.runner = runner;
        this.statusCollector = statusCollector;
        createControls(parent);
    }
    
    private void createControls(Composite parent) {
        filterComposite= new Composite(parent, SWT.NONE);
        Label label= new Label(filterComposite, SWT.NONE);
        label.setText(Messages.ComponentSelectionPart_0);
        filter= new Text(filterComposite, SWT.BORDER);
        filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        filter.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                patternChanged((Text) e.widget);
            }
        });

        filter.addKeyListener(new KeyListener(){
            public void keyReleased(KeyEvent e) {
            }

            // Down arrow moves focus from the filter field into the result list.
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_DOWN)
                    viewer.setFocus();
            }
        });
        DialogUtil.setFocusControl(label, filter);
        
        filterLabel = new CLabel(filterComposite, SWT.NONE);

        Composite viewerComposite = new Composite(parent, SWT.NONE);
        // Multiple selection only when the part was created with multi set.
        int viewerStyle = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (fMultipleSelection ? SWT.MULTI : SWT.SINGLE);
        viewer = new ComponentSelector(repo, viewerComposite, viewerStyle, ""); //$NON-NLS-1$
        // Reset and table selection report OK, which updateStatus drops, so only errors from the
        // selector reach the collector.
        viewer.addStatusListener(new IElementSelectorStatusListener() {
            public void stopped() {
            }
            public void started(String description) {
            }
            public void reset() {
                updateStatus(Status.OK_STATUS);
            }
            public void progress(String description, double percent, int iterations) {
            }
            public void error(CoreException ex) {
                updateStatus(ex.getStatus());
            }
        });
        viewer.getTable().addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                updateStatus(Status.OK_STATUS);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        Composite buttonComposite = new Composite(viewerComposite, SWT.NONE);
        Button filterButton = new Button(buttonComposite, SWT.PUSH);
        filterButton.setText(Messages.ComponentSelectionPart_Filter); 
        searchCriteria = new ComponentSearchCriteria(repo);
        filterButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The repository is locked in the dialog except in the distributed UI.
                boolean lockRepository = !UiPlugin.isDistributedUI();
                ComponentSearchCriteriaPart.Input componentSearchCriteriaPartInput = new ComponentSearchCriteriaPart.Input(
                        searchCriteria.getRepository(), lockRepository, null, searchCriteria.getOwnedBy());
                final IPartResult<ComponentSearchCriteria> partResult = new IPartResult<ComponentSearchCriteria>() {
                    public void setResult(ComponentSearchCriteria result) {
                        searchCriteria = result;
                        // After the repository switch, the owner filter and label refresh,
                        // forceSearch reruns the query with the new criteria.
                        changeRepository(searchCriteria.getRepository());
                        filterOwner((IAuditableHandle)searchCriteria.getOwnedBy().toHandle());
                        updateFilterLabel();
                        viewer.forceSearch();
                    }
                };
                AbstractSearchAction.promptAndSearch(filterComposite.getShell(), 
                        SearchForComponentsAction.ARGS, componentSearchCriteriaPartInput, partResult);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        
        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(filterComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(viewerComposite);
        GridLayoutFactory.fillDefaults().generateLayout(buttonComposite);
        // The viewer area takes two columns of the parent's grid and grows both ways; the filter
        // row spans the same but grows only horizontally.
        GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(viewerComposite);
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(filterComposite);
            
        // searchCriteria was already created above, so the first label refresh can read it.
        updateFilterLabel();
    }
    
    /**
     * Display.getCurrent is read on the UI thread, since the name is computed in a queued
     * operation and then posted back with asyncExec.
     */
    private void updateFilterLabel() {
        final Display display = Display.getCurrent();
        runner.enqueue(Messages.BaselineSelectionPart_computingFilterProgress, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                final String filterName = searchCriteria.getSearchName(monitor);
                display.asyncExec(new Runnable() {
                    public void run() {
                        // The part may have been disposed while the name was being computed.
                        if(filterLabel.isDisposed())
                            return;
                        filterLabel.setText(filterName);
                    }
                });
            }
        });
    }
    
    /**
     * @return the entries selected in the viewer
     */
    public ComponentSelector.Entry[] getItems() {
        return viewer.getWrapperSelection();
    }
    
    /**
     * Debounces typing: timerExec with the same runnable reschedules it, so keys at 0, 200 and 400
     * ms give one search at about 900 ms. The runnable reads the text when it fires, not when it
     * was scheduled.
     */
    private void patternChanged(final Text text) {
        if (timerRunnable == null) {
            timerRunnable= new Runnable() {
                public void run() {
                    if (!text.isDisposed())
                        viewer.setSearchPattern(text.getText());
                }
            };
        }

        // Emptying the field clears the selection at once, without waiting for the timer.
        if (text.getText().length() == 0) {
            viewer.setSelection(null);
        }
        text.getDisplay().timerExec(500, timerRunnable);
    }
    
    /**
     * OK statuses are ignored, so a later success never clears a problem reported earlier.
     */
    private void updateStatus(IStatus status) {
        if (status.isOK())
            return;
        statusCollector.reportProblem(status);
    }
    
    public ISelectionProvider getSelectionProvider() {
        return viewer.getSelectionProvider();
    }

    /**
     * Unchanged repositories are ignored; otherwise the viewer switches, and patternChanged
     * schedules the current text to be searched again.
     */
    public void changeRepository(ITeamRepository repo) {
        if(this.repo.equals(repo))
            return;
        this.repo = repo;
        viewer.setRepository(repo);
        patternChanged(filter);
    }
    
    public ITeamRepository getRepository() {
        return this.repo;
    }

    /**
     * Accepts null, a contributor or a process area handle; any other handle throws
     * IllegalArgumentException before the viewer is touched.
     */
    public void filterOwner(IAuditableHandle owner) {
        if (!(owner instanceof IContributorHandle) && !(owner instanceof IProcessAreaHandle) && owner != null)
            throw new IllegalArgumentException(Messages.ComponentSelectionPart_filterOwnerIllegalArg);
        viewer.filterOwner(owner);
    }

    public void addMouseSelectionListener(MouseListener mouseListener) {
        viewer.getTable().addMouseListener(mouseListener);
    }

    public void grabFocus() {
        filter.setFocus();
    }

    /**
     * Stop all jobs in the viewer.
     */
    public void stopAllJobs() {
        // Passes true to the selector's stop; safe to call before the viewer exists.
        if (viewer != null)
            viewer.stop(true);
    }
}
