/*
 * Shows a tree of buildable subsets and lets the user pick one or several, with a read-only box
 * that shows the description of the single subset selected. The constructor sets the tree input to
 * either a build definition entry or the whole repository. The superclass then builds the message
 * area, where an optional scope combo lives, and the filtered tree; this class adds the
 * description box after both. Each selection change runs the validator, which sets the status and
 * refreshes the description. Descriptions are fetched by a background job and cached in
 * descriptionMap, and on OK computeResult keeps only the ISubset entries for the getters to read.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.common.ui.util.BuildSubsetTreeItemTooltipSupport;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.progress.PendingUpdateAdapter;
import org.eclipse.ui.progress.UIJob;

/**
 * Dialog for choosing a subset
 */
@SuppressWarnings("restriction")
public class BuildSubsetSelectionDialog extends ElementTreeSelectionDialog
{
    /** Reused status object to avoid allocation of new object all the time */
    private IStatus ERROR_STATUS;

    /** Reused status object to avoid allocation of new object all the time */
    private IStatus OK_STATUS;

    /**
     * Map used to avoid asking the server more than once for the description for a given subset
     */
    private final ItemHandleAwareHashMap descriptionMap = new ItemHandleAwareHashMap();

    /**
     * Repository that supplies the subset client, the known project areas and the tree input for
     * the repository-wide scopes.
     */
    protected final ITeamRepository repository;
    /**
     * Created in createAdditionalDialogContents, so it is null until the dialog area exists;
     * updateDescription checks for that and for disposal before writing to it.
     */
    protected Text descriptionText;
    protected Button displayOnlyForBuildCheckbox;
    private final IBuildDefinition buildDefinition;
    /**
     * When false, the scope combo is never built and a build definition is mandatory.
     */
    private final boolean allowShowAllSubsets;
    /**
     * Kept for the filtered tree built in doCreateTreeViewer, which runs after the constructor has
     * stored it.
     */
    private final ViewerFilter filter;
    protected FilteredBuildSubsetTree tree;
    /**
     * Stays null unless at least two scope choices exist, which createDialogArea relies on to pick
     * the initial display type.
     */
    protected Combo combo;

    /**
     * Constructor
     * 
     * @param parentShell
     * @param repository where to find subsets
     * @param buildDefinition the build definition to find subsets for, or null to indicate that any
     *            subset is valid (in combination with allowShowAllSubsets=true)
     * @param allowShowAllProjectAreas true if the user is allowed to see all valid subsets across
     *            all project area (irrespective of the build definition)
     * @param allowMultiple to allow selection of more than one subset
     */
    public BuildSubsetSelectionDialog(Shell parentShell, ITeamRepository repository, IBuildDefinition buildDefinition, boolean allowShowAllProjectAreas,
            boolean allowMultiple)
    {
        this(parentShell, repository, buildDefinition, allowShowAllProjectAreas, allowMultiple, null);
    }

    /**
     * Constructor
     * 
     * @param parentShell
     * @param repository where to find subsets
     * @param buildDefinition the build definition to find subsets for, or null to indicate that any
     *            subset is valid (in combination with allowShowAllSubsets=true)
     * @param allowShowAllSubsets true if the user is allowed to see all valid subsets across all
     *            project areas (irrespective of the build definition)
     * @param allowMultiple true to allow selection of more than one subset
     * @param filter viewer filter to hide/display objects of a certain kind
     */
    public BuildSubsetSelectionDialog(Shell parentShell, ITeamRepository repository, IBuildDefinition buildDefinition, boolean allowShowAllSubsets,
            boolean allowMultiple, ViewerFilter filter)
    {
        // The label and content providers must be handed to the superclass here, so the argument
        // check can only come afterwards.
        super(parentShell, new BuildSubsetLabelProvider(), new BuildSubsetDeferredContentProvider(repository, buildDefinition));
        
        // With no build definition the only possible scope is the repository-wide one, so
        // forbidding it would leave nothing to show.
        if (buildDefinition == null && !allowShowAllSubsets)
        {
            throw new IllegalArgumentException();
        }

        setTitle(Messages.BuildsubsetSelectionDialog_TITLE);
        setMessage(Messages.BuildsubsetSelectionDialog_DESCRIPTION);
        setAllowMultiple(allowMultiple);
        setValidator(getSelectionValidator());
        if (filter != null)
        {
            addFilter(filter);
        }
        this.repository = repository;
        this.buildDefinition = buildDefinition;
        this.allowShowAllSubsets = allowShowAllSubsets;
        this.filter = filter;
        // The tree starts scoped to the single build definition when one is given; otherwise the
        // repository is the root and createDialogArea chooses the display type.
        if (buildDefinition == null)
        {
            setInput(repository);
        }
        else
        {
            setInput(new BuildDefinitionEntry(buildDefinition, null));
        }
    }

    /**
     * Builds the validator that decides when OK is allowed and also drives the description box on
     * every selection change.
     */
    protected ISelectionStatusValidator getSelectionValidator()
    {
        return new ISelectionStatusValidator()
        {

            public IStatus validate(Object[] selection)
            {
                // A mixed selection passes as soon as one element is a subset; for example, a
                // build definition entry plus one subset gives OK, and computeResult later drops
                // the entry.
                boolean isAnySubsetSelected = false;
                if (selection != null)
                {
                    for (Object o : selection)
                    {
                        if (o instanceof ISubset)
                        {
                            isAnySubsetSelected = true;
                            break;
                        }
                    }
                }

                IStatus status = null;
                if (!isAnySubsetSelected)
                {
                    // The two status objects are created lazily once and then shared across calls;
                    // the empty message leaves the dialog's status line blank while an ERROR
                    // status still disables OK.
                    if (ERROR_STATUS == null)
                    {
                        ERROR_STATUS = new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    status = ERROR_STATUS;
                }
                else
                {
                    if (OK_STATUS == null)
                    {
                        OK_STATUS = new Status(IStatus.OK, "com.ibm.team.enterprise.build.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    status = OK_STATUS;
                }
                // The description is updated here because the validator is the hook that runs on
                // each selection change.
                updateDescription(selection, status);
                return status;
            }
        };
    }

    @Override
    protected void computeResult()
    {
        List<Object> subsetHandles = new ArrayList<Object>();

        // Reads the viewer's live selection, not a cached one, so whatever is highlighted when OK
        // is pressed becomes the result.
        Iterator<?> it = ((IStructuredSelection) getTreeViewer().getSelection()).iterator();
        while (it.hasNext())
        {
            Object next = it.next();

            // could be a (deferred) pending update adapter?
            if (next instanceof ISubset)
            {
                subsetHandles.add(next);
            }
        }
        // The result may be empty if only non-subset nodes were selected, though the validator's
        // ERROR status keeps OK disabled in that case.
        setResult(subsetHandles);
    }

    @Override
    public boolean close()
    {
        // Disposing the text first makes later updateDescription calls and pending UI jobs see it
        // as disposed and skip their writes.
        descriptionText.dispose();
        return super.close();
    }

    public String getResultSlug()
    {
        return getSelectedSubset().getLabel();
    }

    /**
     * Reads the first result entry without checks, so it may only be called after the dialog
     * closed with OK and a subset chosen.
     */
    public ISubset getSelectedSubset()
    {
        Object[] result = getResult();
        return (ISubset) result[0];
    }
    
    public ISubset[] getSelectedSubsets() {
        Object[] result = getResult();
        ISubset[] subsets = new ISubset[result.length];
        // The copy cannot fail on type because computeResult adds only ISubset objects to the
        // result.
        System.arraycopy(result, 0, subsets, 0, result.length);
        return subsets;
    }

    /**
     * Picks the description text in order: nothing selected gives an empty box, several give a
     * fixed message, an exception gives its stack trace, and a subset gives its cached or fetched
     * description.
     */
    protected void updateDescription(Object[] selection, IStatus status)
    {
        if (descriptionText == null || descriptionText.isDisposed())
        {
            return;
        }

        if (selection == null || selection.length == 0)
        {
            descriptionText.setText(""); //$NON-NLS-1$
            return;
        }

        if (selection.length > 1)
        {
            descriptionText.setText(Messages.BuildsubsetSelectionDialog_MULTIPLE_SELECTED);
            return;
        }

        // does the result correspond to an error ?
        if (selection[0] instanceof Exception)
        {
            // Exceptions shown as tree nodes share the description cache, so each one's stack
            // trace is rendered only once.
            String desc = (String) descriptionMap.get(selection[0]);
            if (desc == null)
            {
                StringWriter writer = new StringWriter();
                ((Exception) selection[0]).printStackTrace(new PrintWriter(writer));
                desc = writer.toString();
                descriptionMap.put(selection[0], desc);
            }
            descriptionText.setText(desc);
            return;
        }

        // The status check is redundant for a single subset, since the validator returns OK
        // whenever a subset is present.
        if (status.isOK() && selection[0] instanceof ISubset)
        {
            final ISubset handle = (ISubset) selection[0];
            final String desc = (String) descriptionMap.get(handle);
            if (desc != null)
            {
                descriptionText.setText(desc);
                return;
            }

            // The subset item is fetched off the UI thread so the dialog stays responsive while
            // the server answers.
            Job job = new Job("") //$NON-NLS-1$
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {

                    IBuildableSubsetClient client = (IBuildableSubsetClient) repository.getClientLibrary(IBuildableSubsetClient.class);
                    try
                    {
                        ISubset variable = client.getSubsetItem(handle, repository);
                        String description;
                        // A missing item, a null description and a whitespace-only description all
                        // fall back to the no-description message.
                        if (variable != null && variable.getDescription() != null && !variable.getDescription().trim().isEmpty())
                        {
                            description = variable.getDescription();
                        }
                        else
                        {
                            description = Messages.BuildSubsetDialog_NO_DESCRIPTION;
                        }

                        // The fallback is cached too, so a subset without a description is asked
                        // for only once; after a TeamRepositoryException nothing is cached and the
                        // next selection retries.
                        descriptionMap.put(handle, description);

                        // SWT widgets may only be touched on the UI thread, so the text is set
                        // from a UIJob rather than from this worker job.
                        UIJob uiJob = new UIJob("") //$NON-NLS-1$
                        {
                            @Override
                            public IStatus runInUIThread(IProgressMonitor progressMonitor)
                            {
                                // The dialog may have closed while the fetch ran, and writing to a
                                // disposed widget would throw.
                                if (descriptionText.isDisposed())
                                {
                                    return Status.OK_STATUS;
                                }
                                descriptionText.setText(description);
                                return Status.OK_STATUS;
                            }
                        };
                        uiJob.schedule();
                    }
                    catch (TeamRepositoryException e)
                    {
                        Activator.log(e);
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
        else
        {
            descriptionText.setText(""); //$NON-NLS-1$
        }

    }

    /**
     * Besides the message label, builds an optional combo that switches the tree between one build
     * definition (display type 0), the filtered builds (1) and all builds (2).
     */
    protected Label createMessageArea(Composite composite)
    {
        Label label = new Label(composite, SWT.WRAP);
        if (getMessage() != null)
        {
            label.setText(getMessage());
        }
        label.setFont(composite.getFont());
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        label.setLayoutData(data);
        if (allowShowAllSubsets)
        {
            int nextIndex = 0;
            
            // Indexes start as sentinels; -1 and -2 differ, so a missing option can never match a
            // real combo index or be confused with the other missing option.
            int buildDefIndex = -1;
            List<String> items = new ArrayList<String>();
            if (buildDefinition != null)
            {
                buildDefIndex = nextIndex++;
                items.add(NLS.bind(Messages.BuildsubsetSelectionDialog_SHOW_FOR_SINGLE_BUILD, buildDefinition.getId()));
            }
            boolean displayFilteredOption = false;
            final int filteredIndex;
            // The filtered option appears only if at least one known project area has its per-area
            // preference, keyed by the area's UUID, set to true.
            List<?> rawProjectAreas = repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE);
            for (Object pa : rawProjectAreas)
            {
            	if (pa instanceof IProjectAreaHandle && 
            		Activator.getDefault().getPreferenceStore().getBoolean("team.enterprise.build.subsets.filtered.enabled." + ((IProjectAreaHandle) pa).getItemId().getUuidValue())) {
            		displayFilteredOption = true;
                    break;
            	}
            }
            if (displayFilteredOption) {
                filteredIndex = nextIndex++;
                items.add(Messages.BuildsubsetSelectionDialog_SHOW_FOR_FILTERED_BUILDS);
            } else {
                filteredIndex = -2;
            }
            items.add(Messages.BuildsubsetSelectionDialog_SHOW_FOR_ALL_BUILDS);
            // A single item, which can only be the all-builds entry, leaves nothing to choose, so
            // no combo is built; for example, with no build definition and no filtering enabled
            // the list is just that one entry.
            if (items.size() > 1)
            {
                combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
                combo.setItems(items.toArray(new String[items.size()]));
                // Choices are ordered single, filtered, all; with a build definition and filtering
                // enabled the indexes are 0, 1 and 2, and the first present choice matches the
                // initial tree input.
                combo.select(0);
                final int fBuildDefIndex = buildDefIndex;
                combo.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        int index = combo.getSelectionIndex();
                        // Each branch sets the display type before changing the input, so the
                        // content provider already knows the scope when the viewer asks for
                        // children of the new input.
                        if (index == fBuildDefIndex)
                        {
                            ((BuildSubsetDeferredContentProvider) getTreeViewer().getContentProvider())
                                    .setDisplayType(0);
                            getTreeViewer().setInput(new BuildDefinitionEntry(buildDefinition, null));
                        }
                        else if (index == filteredIndex)
                        {
                            ((BuildSubsetDeferredContentProvider) getTreeViewer().getContentProvider())
                                    .setDisplayType(1);
                            getTreeViewer().setInput(repository);

                        }
                        else
                        {
                            ((BuildSubsetDeferredContentProvider) getTreeViewer().getContentProvider())
                                    .setDisplayType(2);
                            getTreeViewer().setInput(repository);
                        }
                    }
                });
                combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            }
        }
        return label;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The superclass creates the tree viewer here, so the tree field and the content provider
        // are only usable after this call.
        Composite composite = (Composite) super.createDialogArea(parent);
        /*
         * From ElementTreeSelectionDialog createDialogArea also creates the TreeViewer so no work
         * with it can be done earlier than here.
         */
        createAdditionalDialogContents(composite);
        // With no build definition the combo's first entry is the filtered option when a combo
        // exists, otherwise everything is shown, so the display type is set to match.
        if (buildDefinition == null)
        {
            if (combo == null || combo.getItemCount() == 1)
            {
                /* Display for all subsets */
                ((BuildSubsetDeferredContentProvider) getTreeViewer().getContentProvider())
                        .setDisplayType(2);
            }
            else
            {
                /* Display for filtered builds */
                ((BuildSubsetDeferredContentProvider) getTreeViewer().getContentProvider())
                        .setDisplayType(1);
            }
        }
        // Focus goes to the tree's filter field so the user can start typing to narrow the list at
        // once.
        tree.getFilterControl().setFocus();
        return composite;
    }

    protected void createAdditionalDialogContents(Composite composite)
    {
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.BuildableSubsetSelectionDialog_DESCRIPTION);
        descriptionText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // Sizes the box to two lines of text; longer descriptions scroll, and the tooltip shows
        // the full text.
        data.heightHint = descriptionText.getLineHeight() * 2;
        descriptionText.setLayoutData(data);
        new TooltipSupport(descriptionText, false, false)
        {
            @Override
            protected String getMarkup(Object element, boolean isFocus)
            {
                // The plain text is converted to XML markup so any markup characters in a
                // description are shown literally in the tooltip.
                return XMLString.createFromPlainText(descriptionText.getText()).getXMLText();
            }

            public Object getElement(Control control, int x, int y)
            {
                return descriptionText;
            }
        };
    }

    @Override
    protected TreeViewer doCreateTreeViewer(Composite parent, int style)
    {
    	// The tree gets the same viewer filter that the constructor also added through addFilter.
    	tree = new FilteredBuildSubsetTree(parent, style, true, filter);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));
        applyDialogFont(tree);
        new BuildSubsetTreeItemTooltipSupport(tree.getViewer());
        return tree.getViewer();
    }

    /**
     * Labels subsets by their label, build definition entries by the definition's label plus an
     * optional project area suffix, and pending or failed loads by their own text.
     */
    private static class BuildSubsetLabelProvider extends LabelProvider
    {

        private final BuildDefinitionLabelProvider buildDefProvider;

        public BuildSubsetLabelProvider()
        {
            super();
            buildDefProvider = new BuildDefinitionLabelProvider(false);
        }

        @Override
        public String getText(Object element)
        {
            if (!(element instanceof ISubset))
            {
                if (element instanceof BuildDefinitionEntry)
                {
                    BuildDefinitionEntry entry = (BuildDefinitionEntry) element;
                    String label = buildDefProvider.getText(entry.buildDefinition);
                    if (entry.projectArea != null)
                    {
                        // For example, a definition labelled "nightly" with project area "Core"
                        // shows as "nightly [Core]".
                        label = label + " [" + entry.projectArea.getName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    return label;
                }
                if(element instanceof PendingUpdateAdapter) {
                	return ((PendingUpdateAdapter) element).getLabel(element);
                }
                if (element instanceof Exception)
                {
                    return NLS.bind(Messages.BuildSubsetFiltersDialog_ERROR_OCCURRED, ((Exception) element).toString());
                }
                // Any other element falls back to its toString, and null yields an empty label.
                return element == null ? "" : element.toString(); //$NON-NLS-1$
            }

            ISubset handle = (ISubset) element;
            return handle.getLabel();
        }

        @Override
        public Image getImage(Object element)
        {

            // Returns no image for elements other than subsets and build definition entries,
            // including pending-update and error nodes.
            if (element instanceof ISubset)
            {
                return Activator.getImage("icons/obj16/buildsubset.gif"); //$NON-NLS-1$
            }
            else if (element instanceof BuildDefinitionEntry)
            {
                return buildDefProvider.getImage(((BuildDefinitionEntry) element).buildDefinition);
            }

            return null;
        }
    }

    /**
     * Tree input and node pairing a build definition with an optional project area; a null area
     * means no area suffix in its label, as in every entry this dialog builds.
     */
    public static class BuildDefinitionEntry
    {
        IBuildDefinition buildDefinition;
        IProjectArea projectArea;

        public BuildDefinitionEntry(IBuildDefinition buildDefinition, IProjectArea projectArea)
        {
            this.buildDefinition = buildDefinition;
            this.projectArea = projectArea;
        }
    }
}
