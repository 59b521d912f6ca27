/*
 * Shows a tree dialog for choosing version definitions from the System Definition of a project
 * area, built on SystemDefinitionSelectionDialog with a deferred content provider for the zos
 * platform. The shorter constructors chain down to the full one, which fixes the item type and
 * label provider, sets its own title and message, and keeps the repository and project area. A
 * refresh button added to the button bar uses that pair to clear the version caches before
 * reloading the tree, and selections are returned through getters that cast or wrap the superclass
 * results.
 */
package com.ibm.team.enterprise.smpe.ui.dialogs;

import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.elements.SystemDefinitionHandleDeferredContentProvider;
import com.ibm.team.enterprise.smpe.ui.elements.VersionDefinitionLabelProvider;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Selection dialog that allows selection of version definitions from the
 * System Definition.
 */
public class PackagingVersionSelectionDialog extends
        SystemDefinitionSelectionDialog {

    /**
     * Kept only for the refresh button, which clears the version caches for this repository and
     * project area pair.
     */
    private final ITeamRepository repository;
    private final IProjectArea projectArea;

    public PackagingVersionSelectionDialog(Shell parent,
            ITeamRepository repository, IProjectArea projectArea)
            throws TeamRepositoryException {

        // Uses no item filter and no extra help text.
        this(parent, repository, projectArea, null, null);
    }

    public PackagingVersionSelectionDialog(Shell parent,
            ITeamRepository repository, IProjectArea projectArea,
            ViewerFilter itemFilter,
            String extraHelp) throws TeamRepositoryException {
        // Null usage types, no full resolution and a null cache are passed on to the content
        // provider.
        this(parent, repository, projectArea, itemFilter, extraHelp,
                null,
                false, null);
    }

    public PackagingVersionSelectionDialog(
            Shell parent,
            ITeamRepository repository,
            IProjectArea projectArea,
            ViewerFilter itemFilter,
            String extraHelp,
            List<Integer> usageTypes,
            boolean fullResolution,
            ISystemDefinitionCache cache)
            throws TeamRepositoryException {

        // The same item type goes to both the superclass and the content provider, so the tree is
        // filled with version definitions for the zos platform.
        super(
                parent,
                repository,
                projectArea,
                IVersionDefinition.ITEM_TYPE,
                itemFilter,
                false,
                new VersionDefinitionLabelProvider(),
                new SystemDefinitionHandleDeferredContentProvider(
                        repository,
                        ISystemDefinition.Platform.zos,
                        IVersionDefinition.ITEM_TYPE, usageTypes, fullResolution,
                        cache));

        this.repository = repository;
        this.projectArea = projectArea;

        setHelpAvailable(false);

        setTitle(Messages.PackagingVersionSelectionDialog_Title);
        if (extraHelp != null) {
            // Extra help is placed after a blank line; the separator falls back to a carriage
            // return when the property is unset.
            String lineSeparator = System.getProperty("line.separator", "\r"); //$NON-NLS-1$ //$NON-NLS-2$
            setMessage(Messages.PackagingVersionSelectionDialog_Description
                    + lineSeparator
                    + lineSeparator + extraHelp);
        } else {
            setMessage(Messages.PackagingVersionSelectionDialog_Description);
        }

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // The layout is replaced before the superclass adds its buttons, so the standard buttons
        // and the refresh button share this grid with no side or right margin.
        GridLayout layout = new GridLayout(3, false);
        layout.marginRight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);

        super.createButtonsForButtonBar(parent);

        // Created after the superclass buttons, so it sits after them in the bar.
        Button refresh = new Button(parent, SWT.PUSH | SWT.FLAT);
        refresh.setImage(SmpeUIPlugin.getImage("icons/gen/refresh.gif")); //$NON-NLS-1$
        refresh.setToolTipText(Messages.PackagingVersionSelectionDialog_Tooltip_Refresh);
        refresh.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {

                IContentProvider provider = getTreeViewer()
                        .getContentProvider();
                // Caches are cleared only when the tree uses the deferred provider; the viewer is
                // refreshed in either case.
                if (provider instanceof SystemDefinitionHandleDeferredContentProvider) {
                    // Both the version and version-handle caches are cleared first, so the
                    // provider's refresh starts from emptied caches.
                    ItemCacheFactory.clearVersion(repository, projectArea);
                    ItemCacheFactory.clearVersionHandle(repository,
                            projectArea);
                    ((SystemDefinitionHandleDeferredContentProvider) provider)
                            .refresh();
                }
                getTreeViewer().refresh();
            }
        });

    }

    protected void setTitleMessage(IItemType itemType) {
        // Preserve new title and message set in constructor
    }

    /**
     * Casts the superclass single selection; the dialog was set up for the version definition item
     * type.
     */
    public IVersionDefinition getSelectedDefinition() {
        return (IVersionDefinition) super.getSelectedSystemDefinition();
    }

    /**
     * Wraps the superclass selection array as a list, which is fixed in size.
     */
    public List<?> getSelectedDefinitions() {
        return Arrays.asList(super.getSelectedSystemDefinitions());
    }

}
