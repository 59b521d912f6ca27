/*
 * Builds the lock search form and reads the chosen values back as a LockSearchCriteria. The form
 * has fields for repository, owner, component, location, versionable and maximum results. The
 * repository and max-results fields use a configuration-scope preferences node keyed by
 * LockSearchCriteria's class name, which getLockSearchMaxResults also reads. Changing the
 * repository resets the owner, component and location pickers to their "any" entry, so no
 * selection from the previous repository remains. getResult leaves every filter left unset as
 * null, and LockSearchCriteria treats null as "no filter".
 */
package com.ibm.team.internal.filesystem.ui.views.search.lock;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ComponentCombo;
import com.ibm.team.internal.filesystem.ui.picker.LocationCombo;
import com.ibm.team.internal.filesystem.ui.picker.OwnerSelectionField;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Allows users to choose criteria to put on a search
 */
public class LockSearchCriteriaPart extends AbstractSearchCriteriaPart<LockSearchCriteria> {
    
    /**
     * Carries the repository the form starts with; the constructor passes it to initialize.
     */
    static public class Input {
        private ITeamRepository repo;
        public Input(ITeamRepository repo) {
            this.repo = repo;
        }
        public ITeamRepository getRepository() {
            return this.repo;
        }
    }

    /*
     * Create the widget
     */
    public LockSearchCriteriaPart(IControlSite site, Input input) {
        super(site, input);
        WidgetFactoryContext context = site.getContext();
        Composite parent = site.getParent();
        
        // Controls are created in label, field order because the parent gets a two-column grid
        // layout at the end, which places children left to right, row by row.
        createRepoLabel(parent, context);
        createRepositoryCombo(parent, getConfigPrefs(), context);
        createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
        createOwnerCombo(parent, context, 5);
        createComponentLabel(parent, context);
        createComponentCombo(parent, context);
        
        createLocationLabel(parent, context);
        createLocationCombo(parent, context, 1);
        context.getToolkit().createLabel(parent, Messages.LockSearchCriteriaPart_0);
        // The versionable picker gets its own composite with a two-column layout, so its controls
        // share one cell of the parent grid next to its label.
        Composite vComposite = new Composite(parent, SWT.NONE);
        createVersionablePicker(vComposite, context);
        Control textControl = getVersionablePicker().getTextControl();
        // Width hint 200 with -1 (SWT.DEFAULT) keeps the default height; the text grabs extra
        // width but not height.
        GridDataFactory.defaultsFor(textControl).hint(200, -1).grab(true, false).applyTo(textControl);
        Dialog.applyDialogFont(vComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(vComposite);
        GridDataFactory.defaultsFor(vComposite).grab(true, false).applyTo(vComposite);
        createMaxResultLabel(parent, context);
        createMaxResultText(parent, getConfigPrefs(), context);
        Dialog.applyDialogFont(parent);
        // The parent layout is generated only after all children exist, since generateLayout lays
        // out the children present at that moment.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
        // The form starts on the given repository with no owner, component, location or
        // versionable preselected.
        initialize(input.getRepository(), null, null, null, null);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart#updateRepository(com.ibm.team.repository.client.ITeamRepository)
     */
    @Override
    public void updateRepository(ITeamRepository repository) {
        // The base class switches the repository first; the pickers are reset afterwards.
        super.updateRepository(repository);
        OwnerSelectionField owner = getOwnerCombo();
        // Each combo is checked for null before it is reset.
        if (owner != null) {
            owner.selectTheAnyNode();
        }
        ComponentCombo component = getComponentCombo();
        if (component != null) {
            component.selectTheAnyNode();
        }
        LocationCombo location = getLocationCombo();
        if (location != null) {
            location.selectTheAnyNode();
        }
    }
    
    /**
     * The preferences for saving user configuration.
     * @return a well-known node
     */
    public static IEclipsePreferences getConfigPrefs() {
        // The same node serves the repository combo, the max-results text and
        // getLockSearchMaxResults, so a value saved by the form is what that method reads.
        IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + LockSearchCriteria.class.getName()); //$NON-NLS-1$
        return result;        
    }
    
    /**
     * Get the max result to be used when no User Preference is set.
     * @return int constant
     */
    public static int getLockSearchMaxResults() {
        // A missing key yields "100". For example, "250" gives 250, while "0" or "-5" gives 100
        // through the check below and "abc" gives 100 through the catch.
        String maxResultsText = getConfigPrefs().get("maxResults", "100");//$NON-NLS-1$
        int maxResults = 100;
        try {
            maxResults = Integer.parseInt(maxResultsText);
            if (maxResults < 1) maxResults = 100;
        } catch (NumberFormatException e) {
            //we set the Max Result to 100 if preference returns invalid result
            maxResults = 100;
        }
        return maxResults;
    }
    
    /**
     * Return the created criteria
     */
    @Override
    public LockSearchCriteria getResult() {
        // Each filter stays null unless chosen; LockSearchCriteria getters turn null into an empty
        // list, meaning no filter on that field.
        Collection<IWorkspaceHandle> workspaceHandles = null;
        Collection<IComponentHandle> componentHandles = null;
        IContributorHandle contributorHandle = null;
        Collection<SiloedItemId<IVersionable>> versionableHandles = null;
        ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
        if (selectedOwner != null) {
            contributorHandle = (IContributorHandle) selectedOwner.toHandle();
        }
        ComponentWrapper componentWrapper = getComponentCombo().getComponent();
        if (componentWrapper != null) {
            IComponentHandle componentHandle = (IComponentHandle) componentWrapper.getLocator().toHandle();
            // Only one component can be picked, so the filter holds a single handle.
            componentHandles = Collections.singleton(componentHandle);
        }
        ContextWrapper location = getLocationCombo().getSelectedLocation();
        if (location != null) {
            IContextHandle contextHandle = location.getContextHandle();
            // Only workspace handles are kept. A location of another context kind leaves the
            // stream filter empty.
            if (contextHandle instanceof IWorkspaceHandle) {
                IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) contextHandle;
                workspaceHandles = Collections.singleton(workspaceHandle);
            }
        }
        SiloedItemId<IVersionable> versionable = getVersionablePicker().getSelection();
        // A picker selection that reports isNull counts as no versionable.
        if (versionable != null && !versionable.isNull()) {
            versionableHandles = Collections.singleton(versionable);
        }
        // Text that fails to parse, such as an empty field, leaves 100. A parsed number is used as
        // is.
        int maxResults = 100;
        String text = getMaxResultsText().getText();
        try {
            maxResults = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // just use the default
        }
        LockSearchCriteria criteria = new LockSearchCriteria(getRepository(), workspaceHandles, componentHandles, contributorHandle, versionableHandles, maxResults);
        return criteria;
    }
    
}
