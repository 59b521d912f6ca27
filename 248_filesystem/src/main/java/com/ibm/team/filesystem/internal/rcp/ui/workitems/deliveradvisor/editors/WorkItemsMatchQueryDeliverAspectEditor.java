/*
 * Lets a user configure a deliver advisor that requires work items to match a chosen work item
 * query, and saves that choice to a memento. restoreState reads the saved data into fields and,
 * when a new query id appears, starts a background job that fetches the full query. createControl
 * then builds the form from those fields, so restoreState must run first. saveState reads the
 * widgets back into a data object and serializes it. The query handle, the fetched descriptor and
 * the fetch state are shared between the UI thread and the fetch job, and are read and written
 * only while holding queryLock.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.common.internal.process.ComponentMatchBlock;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.ForeignQueryPolicy;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.OtherProjectAreaPolicy;
import com.ibm.team.filesystem.common.workitems.internal.process.WorkItemsMatchQueryDeliverAdvisorData.RequiredMatchMode;
import com.ibm.team.filesystem.ide.ui.process.ComponentMatchBlockPart;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.process.IFauxXmlNode;
import com.ibm.team.scm.common.internal.process.MementoFauxXmlNode;
import com.ibm.team.scm.common.internal.process.ProcessConfigDeserializer;
import com.ibm.team.scm.common.internal.process.ProcessConfigSerializer;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.queries.QuerySelectionDialog;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Aspect editor for the deliver advisor that requires work items to match a query.
 */
public class WorkItemsMatchQueryDeliverAspectEditor extends OperationDetailsAspectEditor {

    /** Guard for all query-related fields */
    private final Object queryLock = new Object();
    
    /**
     * Created fresh in each restoreState call and drawn in createControl; saveState takes its
     * result only when it is non-null.
     */
    private ComponentMatchBlockPart componentPicker;
    /**
     * Component matcher from the restored config, replaced by a new empty block when none was
     * saved, so createControl always has one to pass to the picker.
     */
    private ComponentMatchBlock compMatcher;
    /**
     * The three restored policies below only set the initial radio selections in createControl;
     * saveState reads the buttons, not these fields.
     */
    private OtherProjectAreaPolicy otherProjectAreaPolicy;
    private RequiredMatchMode requiredMatchMode;
    private ForeignQueryPolicy foreignQueryPolicy;
    /**
     * Handle of the selected query, or null when none is set; it is replaced by restoreState or by
     * the query selection dialog.
     */
    private IQueryDescriptorHandle query;
    /**
     * Complete descriptor for query once a fetch finishes; it can still hold an earlier query
     * until runFetchQuery stores the new one, which is why the fetch compares item ids.
     */
    private IQueryDescriptor fetchedQuery;
    
    /**
     * Volatile because the fetch job reads it from a background thread in
     * updateUiAfterQueryResolved, while the UI thread assigns it in createControl.
     */
    private volatile Link queryLink;
    /**
     * The radio buttons stay null until createControl runs, which is why saveState null-checks
     * each one.
     */
    private Button allMustMatch;
    private Button atLeastOneMustMatch;
    
    /**
     * Drives the link text: NONE when no query is set, RUNNING while a fetch is in progress, FOUND
     * after a successful fetch, and MISSING when the server reports that the item does not exist.
     */
    private enum QueryState {
        NONE, MISSING, RUNNING, FOUND
    }
    /**
     * Guarded by queryLock like the other query fields.
     */
    private QueryState queryState = QueryState.NONE;
    
    /**
     * The maximum width, in pixels, of the link pointing to a selected query.
     */
    private static final int QUERY_NAME_MAX_FIELD_WIDTH = 300;
    
    /**
     * Radio pairs for the other-project-area policy and the foreign query policy, filled from the
     * restored fields in createControl.
     */
    private Button otherProjectAllowed;
    private Button otherProjectProhibited;
    private Button runQueryNormally;
    private Button runQueryInThisProjectArea;
    
    @Override
    public boolean saveState(IMemento memento) {
        
        // Fields that no selected button sets keep the values this new data object starts with.
        WorkItemsMatchQueryDeliverAdvisorData config = new WorkItemsMatchQueryDeliverAdvisorData();
        
        // Serialize the query
        synchronized(queryLock) {
            // Only the item id is stored; the query is rebuilt from it as a handle in
            // restoreState.
            if (query != null)
                config.queryId = query.getItemId();
               else
                config.queryId = null;
        }
        
        // Serialize the required match mode
        if (allMustMatch != null && allMustMatch.getSelection())
            config.matchMode = RequiredMatchMode.ALL;
        // Radios are checked independently, so if neither button is selected matchMode keeps its
        // initial value.
        if (atLeastOneMustMatch != null && atLeastOneMustMatch.getSelection())
            config.matchMode = RequiredMatchMode.AT_LEAST_ONE;
            
        // Serialize the "other project area" policy
        if (otherProjectAllowed != null && otherProjectAllowed.getSelection())
            config.otherProjectAreaPolicy = OtherProjectAreaPolicy.ALLOWED;
        // Same pattern as the match mode: with no selection the policy keeps its initial value.
        if (otherProjectProhibited != null && otherProjectProhibited.getSelection())
            config.otherProjectAreaPolicy = OtherProjectAreaPolicy.PROHIBITED;
            
        // Serialize the foreign query policy
        if (runQueryInThisProjectArea != null && runQueryInThisProjectArea.getSelection())
            config.foreignQueryPolicy = ForeignQueryPolicy.RUN_IN_THIS_PROJECT_AREA;
        else
            config.foreignQueryPolicy = ForeignQueryPolicy.RUN_NORMALLY;

        // Serialize the component matcher
        if (componentPicker != null)
            config.compMatcher = componentPicker.getResult();
        
        // Serialize the config to the memento
        IFauxXmlNode node = new MementoFauxXmlNode(memento);
        // Writes the data object through a memento-backed node, so the memento holds the
        // serialized config when this returns true.
        ProcessConfigSerializer serializer = new ProcessConfigSerializer();
        // A serialization failure is logged and reported as false, and nothing is thrown to the
        // caller.
        try {
            serializer.serialize(node, config);
            return true;
        } catch (ProcessConfigSerializer.SerializationException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e); //$NON-NLS-1$
            return false;
        }
    }

    @Override
    public void restoreState(IMemento memento) {
        
        // A new picker is created on every restore, so createControl always draws against the
        // latest restored state.
        componentPicker = new ComponentMatchBlockPart(this);
        
        // Deserialize the configuration values
        ProcessConfigDeserializer deserializer = new ProcessConfigDeserializer();
        // Stays null if deserialization fails; the failure is only logged, and the null then
        // clears the query below.
        WorkItemsMatchQueryDeliverAdvisorData config = null;
        try {
            config = (WorkItemsMatchQueryDeliverAdvisorData) deserializer.deserialize(new MementoFauxXmlNode(memento), WorkItemsMatchQueryDeliverAdvisorData.class);
        } catch (ProcessConfigDeserializer.DeserializationException e) {
            StatusUtil.log("com.ibm.team.filesystem.rcp.ui.workitems", e); //$NON-NLS-1$
        }
        
        // If there was a query, fetch it
        synchronized(queryLock) {
            // On a failed read the query is dropped and the link shows the unset prompt, while the
            // policy fields keep whatever values they held before.
            if (config == null) {
                query = null;
                queryState = QueryState.NONE;
            } else if (config.queryId != null) {
                // A fetch starts only when the id differs from the current handle; restoring the
                // same id keeps the already fetched descriptor and skips the server round trip.
                if (query == null || ! query.getItemId().equals(config.queryId)) {
                    // Builds a handle for the saved id in the repository that owns the process
                    // item, and clears fetchedQuery so the old descriptor is not shown for the new
                    // id.
                    query = (IQueryDescriptorHandle) IQueryDescriptor.ITEM_TYPE.createItemHandle(getRepository(), config.queryId, null);
                    fetchedQuery = null;
                    fetchQuery();
                }
            } // else no query selected
        }
        
        if (config != null) {
            requiredMatchMode = config.matchMode;
            otherProjectAreaPolicy = config.otherProjectAreaPolicy;
            foreignQueryPolicy = config.foreignQueryPolicy;
            compMatcher = config.compMatcher;
        }
        
        // Covers both a failed read and a config that carries no matcher.
        if (compMatcher == null) {
            compMatcher = new ComponentMatchBlock();
        }
    }
    
    /**
     * Runs the fetch in an Eclipse job so the server call stays off the UI thread; the job returns
     * whatever status runFetchQuery returns.
     */
    private void fetchQuery() {
        Job job = new Job(Messages.WorkItemsMatchQueryDeliverAspectEditor_LOAD_QUERY_PROGRESS_MESSAGE) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                return runFetchQuery(monitor);
            }
        };
        job.schedule();
    }
    
    /**
     * Returns early without touching the UI when there is no query or the current query was
     * already fetched, for example when two fetches are queued for the same selection.
     */
    private IStatus runFetchQuery(IProgressMonitor monitor) {
        IQueryDescriptorHandle toFetch;
        synchronized(queryLock) {
            if (query == null || query.sameItemId(fetchedQuery))
                return Status.OK_STATUS;
            // The handle is copied while holding the lock, so the server call runs outside the
            // lock and does not block the UI thread from reading the fields.
            queryState = QueryState.RUNNING;
            toFetch = query;
        }
        
        ITeamRepository repo = getRepository();
        
        try
        {
            try {
                // Fetches the complete item with no extra flags (0), reporting progress to the
                // job's monitor.
                IItem completeItem = repo.itemManager().fetchCompleteItem(toFetch, 0, monitor);
                synchronized(queryLock) {
                    queryState = QueryState.FOUND;
                    // The result is stored only if it still matches the current selection, so a
                    // fetch that finishes after the user picked another query does not overwrite
                    // fetchedQuery with the old one.
                    if (query != null && completeItem.sameItemId(query))
                        fetchedQuery = (IQueryDescriptor) completeItem;
                }
            } catch (ItemNotFoundException e) {
                // A missing query still ends in an OK status; the UI then shows the not-found
                // prompt and its tool tip.
                synchronized(queryLock) {
                    queryState = QueryState.MISSING;
                }
            } catch (TeamRepositoryException e) {
                // Other repository errors are returned as the job status, and the finally block
                // still refreshes the link.
                return StatusUtil.newStatus("com.ibm.team.filesystem.rcp.ui.workitems", e); //$NON-NLS-1$
            }
            return Status.OK_STATUS;
        }
        finally {
            // Runs on every path after the fetch starts, including errors, so the link never stays
            // on the in-progress text because of a failed fetch.
            updateUiAfterQueryResolved();
        }
    }
    
    /**
     * Assumes the origin of the process item being edited is a team repository; the cast fails if
     * it is not.
     */
    protected ITeamRepository getRepository() {
        Object origin = getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
        ITeamRepository repo = (ITeamRepository)origin;
        return repo;
    }
    
    /**
     * Nothing to update when the controls have not been created yet or the display has been
     * disposed.
     */
    private void updateUiAfterQueryResolved() {
        if (queryLink == null)
            return;
        
        Display display = queryLink.getDisplay();
        if (display.isDisposed())
            return;
        // syncExec blocks the job thread until the UI thread has redrawn the link, so the job
        // finishes only after the update.
        display.syncExec(new Runnable() {
            public void run() {
                updateLinkText();
            }
        });
    }

    /**
     * Must be called on the UI thread.
     */
    private void updateLinkText() {
        if (queryLink == null)
            return;
        
        // The whole switch holds the lock so the state and fetchedQuery read here stay consistent
        // with each other.
        synchronized(queryLock) {
            switch (queryState) {
                case NONE :
                    queryLink.setText(Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_UNSET);
                    queryLink.setToolTipText(""); //$NON-NLS-1$
                    break;
                case MISSING :
                    queryLink.setText(Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_NOT_FOUND);
                    queryLink.setToolTipText(Messages.WorkItemsMatchQueryDeliverAspectEditor_MISSING_QUERY_TOOL_TIP);
                    break;
                case RUNNING :
                    queryLink.setText(Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_IN_PROGRESS);
                    queryLink.setToolTipText(""); //$NON-NLS-1$
                    break;
                case FOUND :
                {
                    // Long names are shortened by scaling the character count to the pixel limit.
                    // Example: a link text of 80 characters measuring 400 pixels gives maxLength =
                    // (int)(80 * 300 / 400) - 5 = 55, so a 70-character name becomes its first 54
                    // characters inside the ellipsis message.
                    String queryName = fetchedQuery.getName();
                    String description = ""; //$NON-NLS-1$
                    
                    String linkText;
                    linkText = NLS.bind(Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_LINK, fetchedQuery.getName());
                    // A temporary GC measures the rendered width in the link's font and is
                    // disposed right after, because GC holds a native resource.
                    GC queryLinkGC = new GC(queryLink);
                    float linkTextWidth = queryLinkGC.textExtent(linkText).x;
                    queryLinkGC.dispose();
                    
                    int maxLength = linkText.length();
                    // The division is done in float because linkTextWidth is a float; text at or
                    // under 300 pixels keeps maxLength equal to the whole link length, so the name
                    // is never cut.
                    if (linkTextWidth > QUERY_NAME_MAX_FIELD_WIDTH)
                        maxLength = (int)(linkText.length() * (QUERY_NAME_MAX_FIELD_WIDTH/linkTextWidth)) - 5;
                    
                    if (queryName.length() > maxLength) {
                        queryName = NLS.bind(Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_LONG_NAME_ELLIPSIS, queryName.substring(0, maxLength - 1));
                        // When the name is cut, the full name is put at the start of the tool tip,
                        // followed by the query description.
                        description = NLS.bind(Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_LONG_NAME_DESCRIPTION, fetchedQuery.getName());
                    }
                    
                    description += fetchedQuery.getDescription();
                    queryLink.setText(NLS.bind(Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_PROMPT_LINK, queryName));
                    queryLink.setToolTipText(description);
                    break;
                }
            }
        }
        // Lays out the parent again for the link only, since its text width may have changed.
        queryLink.getParent().layout(new Control[] { queryLink });
    }
    
    /**
     * Requires restoreState to have run, because componentPicker and compMatcher are created
     * there.
     */
    @Override
    public void createControl(Composite parent, FormToolkit toolkit) {

        // Add the component picker
        Composite matcherRoot = toolkit.createComposite(parent);
        componentPicker.createControl(compMatcher, matcherRoot, toolkit);
        GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(matcherRoot);
        
        // Bold heading spanning the row above the query link.
        Label label = toolkit.createLabel(parent, Messages.WorkItemsMatchQueryDeliverAspectEditor_MATCH_HEADING);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(label);

        // Add the query link
        queryLink = new Link(parent, SWT.NONE);
        // Sets the first text from the current state, which can be the in-progress prompt if a
        // fetch started in restoreState is still running.
        updateLinkText();
        // Both plain and default selection of the link open the query editor.
        queryLink.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                handleQueryLinkClick(e);
            }
        });
        
        // Add the "select query" button
        Button button = toolkit.createButton(parent, Messages.WorkItemsMatchQueryDeliverAspectEditor_QUERY_BUTTON_TEXT, SWT.PUSH);
        // The push button sits beside the link in the two-column grid that is set on parent at the
        // end.
        button.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                ITeamRepository repo = (ITeamRepository) getAspect().getProcessContainerWorkingCopy().getUnderlyingProcessItem().getOrigin();
                QuerySelectionDialog dialog = new QuerySelectionDialog(e.display.getActiveShell());
                dialog.setTitle(Messages.WorkItemsMatchQueryDeliverAspectEditor_SELECTION_DIALOG_TITLE);
                dialog.setMessage(Messages.WorkItemsMatchQueryDeliverAspectEditor_SELECTION_DIALOG_TEXT);
                dialog.setAllowMultiple(false);
                // The dialog offers queries from the project areas connected to this repository,
                // with single selection.
                dialog.configureProjectAreas(ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(repo));
                
                int r = dialog.open();
                if (r != Window.OK)
                    return;
                
                List<IQueryDescriptorHandle> queries = dialog.getSelectedQueries();
                
                // Only the first selected query is used; an empty selection changes nothing and
                // leaves the editor clean.
                if (queries.size() >= 1) {
                    synchronized(queryLock) {
                        query = queries.get(0);
                    }
                    // fetchedQuery is not cleared here; runFetchQuery sees that its id differs
                    // from the new handle and fetches the new query.
                    fetchQuery();
                    setDirty();
                }
            }
        });
        
        // Lay out the above two controls
        GridDataFactory.fillDefaults().grab(true, false).applyTo(queryLink);

        // One shared listener marks the editor dirty on any radio change, so saveState is
        // triggered to read the buttons.
        SelectionListener dirtyMaker = new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                setDirty();
            }
        };
                
        Composite radioComp = toolkit.createComposite(parent);
        toolkit.createLabel(radioComp, Messages.WorkItemsMatchQueryDeliverAspectEditor_LIST_TITLE);
        allMustMatch = toolkit.createButton(radioComp, Messages.WorkItemsMatchQueryDeliverAspectEditor_ALL, SWT.RADIO);
        atLeastOneMustMatch = toolkit.createButton(radioComp, Messages.WorkItemsMatchQueryDeliverAspectEditor_ONE_OR_MORE, SWT.RADIO);
        
        // Load persistent state
        if (requiredMatchMode == null || requiredMatchMode == WorkItemsMatchQueryDeliverAdvisorData.RequiredMatchMode.ALL) {
            allMustMatch.setSelection(true);
        } else if (requiredMatchMode == WorkItemsMatchQueryDeliverAdvisorData.RequiredMatchMode.AT_LEAST_ONE) {
            atLeastOneMustMatch.setSelection(true);
        }

        // Configure GUI listeners and layout
        allMustMatch.addSelectionListener(dirtyMaker);
        atLeastOneMustMatch.addSelectionListener(dirtyMaker);
        GridLayoutFactory.fillDefaults().applyTo(radioComp);
        GridDataFactory f = GridDataFactory.fillDefaults().indent(30, 0);
        f.applyTo(allMustMatch);
        f.applyTo(atLeastOneMustMatch);
        GridDataFactory.fillDefaults().span(2,1).applyTo(radioComp);

        Composite radioComp1 = toolkit.createComposite(parent);
        toolkit.createLabel(radioComp1, Messages.WorkItemsMatchQueryDeliverAspectEditor_OTHER_PROJECT_AREA_TITLE);
        otherProjectAllowed = toolkit.createButton(radioComp1, Messages.WorkItemsMatchQueryDeliverAspectEditor_OTHER_PROJECT_AREA_ALLOWED, SWT.RADIO);
        otherProjectProhibited = toolkit.createButton(radioComp1, Messages.WorkItemsMatchQueryDeliverAspectEditor_OTHER_PROJECT_AREA_DENIED, SWT.RADIO);
        
        // Load persistent state
        if (otherProjectAreaPolicy == null || otherProjectAreaPolicy == WorkItemsMatchQueryDeliverAdvisorData.OtherProjectAreaPolicy.ALLOWED) {
            otherProjectAllowed.setSelection(true);
        } else if (otherProjectAreaPolicy == WorkItemsMatchQueryDeliverAdvisorData.OtherProjectAreaPolicy.PROHIBITED) {
            otherProjectProhibited.setSelection(true);
        }

        // Configure GUI listeners and layout
        otherProjectAllowed.addSelectionListener(dirtyMaker);
        otherProjectProhibited.addSelectionListener(dirtyMaker);
        GridLayoutFactory.fillDefaults().applyTo(radioComp1);
        GridDataFactory f1 = GridDataFactory.fillDefaults().indent(30, 0);
        f1.applyTo(otherProjectAllowed);
        f1.applyTo(otherProjectProhibited);
        GridDataFactory.fillDefaults().span(2,1).applyTo(radioComp1);

        Composite radioComp2 = toolkit.createComposite(parent);
        toolkit.createLabel(radioComp2, Messages.WorkItemsMatchQueryDeliverAspectEditor_FOREIGN_QUERY_TITLE);
        runQueryNormally = toolkit.createButton(radioComp2, Messages.WorkItemsMatchQueryDeliverAspectEditor_FOREIGN_QUERY_RUN_NORMALLY, SWT.RADIO);
        runQueryInThisProjectArea = toolkit.createButton(radioComp2, Messages.WorkItemsMatchQueryDeliverAspectEditor_FOREIGN_QUERY_RUN_IN_THIS_PROJECT_AREA, SWT.RADIO);
        
        // Load persistent state
        if (foreignQueryPolicy != null && foreignQueryPolicy != WorkItemsMatchQueryDeliverAdvisorData.ForeignQueryPolicy.RUN_NORMALLY)
            runQueryInThisProjectArea.setSelection(true);
        else
            runQueryNormally.setSelection(true);

        // Configure GUI listeners and layout
        runQueryNormally.addSelectionListener(dirtyMaker);
        runQueryInThisProjectArea.addSelectionListener(dirtyMaker);
        GridLayoutFactory.fillDefaults().applyTo(radioComp2);
        GridDataFactory f2 = GridDataFactory.fillDefaults().indent(30, 0);
        f2.applyTo(runQueryNormally);
        f2.applyTo(runQueryInThisProjectArea);
        GridDataFactory.fillDefaults().span(2,1).applyTo(radioComp2);

        // Two columns: the link and the select button share a row, and the radio groups each span
        // both columns.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
    }

    /**
     * Does nothing when no workbench window is active; otherwise opens the current query in the
     * query editor while holding the lock, so the handle cannot change during the call.
     */
    protected void handleQueryLinkClick(SelectionEvent e) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null)
            return;
        IWorkbenchPage page = window.getActivePage();
        synchronized(queryLock) {
            QueriesUI.editQuery(page, query);
        }
    }

    /**
     * Releases nothing here; the only native resource made in this code, the GC in updateLinkText,
     * is disposed where it is created.
     */
    @Override
    public void dispose() {
    }

}
