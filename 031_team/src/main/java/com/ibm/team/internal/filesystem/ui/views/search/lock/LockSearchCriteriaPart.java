/*
 * Supplies the form where a user sets up a lock search and turns the widget state into a
 * LockSearchCriteria. Input carries the starting values. The constructor lays out label and
 * control rows in a two-column grid, then preselects the first element of each starting
 * collection. getResult reads the widgets back, leaving unselected filters null. The repository
 * choice and the result limit share a preferences node in configuration scope, and
 * getLockSearchMaxResults reads the limit from that node outside the form.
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

public class LockSearchCriteriaPart extends AbstractSearchCriteriaPart<LockSearchCriteria> {

	/**
	 * Starting values for the form. The setters return this so calls can be chained. Every field
	 * but the repository may stay null, and the constructor treats null or empty as no
	 * preselection.
	 */
	public static class Input {
		private ITeamRepository repo;
		private Collection<IComponentHandle> components;
		private Collection<IWorkspaceHandle> streams;
		private ItemId<? extends IAuditable> ownedBy;
		private Collection<SiloedItemId<IVersionable>> versionables;
		public Input(ITeamRepository repo) {
			this.repo = repo;
		}
		public ITeamRepository getRepository() {
			return repo;
		}
		public Collection<IComponentHandle> getComponents() {
			return components;
		}
		public Input setComponents(Collection<IComponentHandle> components) {
			this.components = components;
			return this;
		}
		public Collection<IWorkspaceHandle> getStreams() {
			return streams;
		}
		public Input setStreams(Collection<IWorkspaceHandle> workspaces) {
			this.streams = workspaces;
			return this;
		}
		public ItemId<? extends IAuditable> getContributor() {
			return ownedBy;
		}
		public Input setContributor(ItemId<? extends IAuditable> owner) {
			this.ownedBy = owner;
			return this;
		}
		public Collection<SiloedItemId<IVersionable>> getVersionables() {
			return versionables;
		}
		public Input setVersionables(Collection<SiloedItemId<IVersionable>> versionables) {
			this.versionables = versionables;
			return this;
		}
	}
	
    public LockSearchCriteriaPart(IControlSite site, Input input) {
        super(site, input);
        WidgetFactoryContext context = site.getContext();
        Composite parent = site.getParent();

        // In the two-column grid, each label and its control fill one row, so the order of these
        // calls sets the row order.
        createRepoLabel(parent, context);
        createRepositoryCombo(parent, getConfigPrefs(), context);
        createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
        createOwnerCombo(parent, context, 5);
        createComponentLabel(parent, context);
        createComponentCombo(parent, context);
        createLocationLabel(parent, context);
        createLocationCombo(parent, context, 1);
        
        context.getToolkit().createLabel(parent, Messages.LockSearchCriteriaPart_0);
        // The versionable picker is built in a nested composite so that all its controls share a
        // single cell of the outer grid.
        Composite vComposite = new Composite(parent, SWT.NONE);       
        createVersionablePicker(vComposite, context);
        Control textControl = getVersionablePicker().getTextControl();
        // Asks for a 200-pixel-wide text field with default height (-1) that grabs spare
        // horizontal space.
        GridDataFactory.defaultsFor(textControl).hint(200, -1).grab(true, false).applyTo(textControl);
        
        Dialog.applyDialogFont(vComposite);
        // The inner composite gets its own two-column grid, in which the picker's text control and
        // its other control sit side by side.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(vComposite);
        GridDataFactory.defaultsFor(vComposite).grab(true, false).applyTo(vComposite);
        
        createMaxResultLabel(parent, context);
        createMaxResultText(parent, getConfigPrefs(), context);
        
        // The dialog font is applied before the layout is generated, so the sizes computed for the
        // controls use that font.
        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);

        // Only the first element of each collection is preselected. For example, two streams in
        // the input preselect just the first, and the versionable is reduced to a plain handle.
        initialize(
        		input.getRepository(),
        		(input.getComponents() == null || input.getComponents().size() == 0) ? null : input.getComponents().iterator().next(),
        		(input.getStreams() == null || input.getStreams().size() == 0) ? null : input.getStreams().iterator().next(),
        		input.getContributor(),
        		(input.getVersionables() == null || input.getVersionables().size() == 0) ? null : input.getVersionables().iterator().next().toHandle()
        		);
    }
    
    @Override
    public void updateRepository(ITeamRepository repository) {
        super.updateRepository(repository);
        
        OwnerSelectionField owner = getOwnerCombo();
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
    
    public static IEclipsePreferences getConfigPrefs() {
        // The node path is the plugin id, a slash and the criteria class name; it is passed to the
        // repository combo and to the max-results field.
        IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + LockSearchCriteria.class.getName()); //$NON-NLS-1$
        return result;
    }
    
    public static int getLockSearchMaxResults() {
        // Falls back to 100 when the key is missing, the text is not a number or the value is
        // below 1. For example "250" gives 250, while "0" and "abc" both give 100.
        String string = getConfigPrefs().get("maxResults", "100");
        int maxResults = 100;
        try {
             maxResults = Integer.parseInt(string);
             if (maxResults < 1) maxResults = 100;
        } catch (NumberFormatException e) {
        }
        return maxResults;
    }

    @Override
    public LockSearchCriteria getResult() {
        Collection<IWorkspaceHandle> workspaceHandles = null;
        Collection<IComponentHandle> componentHandles = null;
        IContributorHandle contributorHandle = null;
        Collection<SiloedItemId<IVersionable>> versionableHandles = null;
        
        // The cast below assumes the selected owner is a contributor.
        ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
        if (selectedOwner != null) {
            contributorHandle = (IContributorHandle) selectedOwner.toHandle();
        }

        ComponentWrapper componentWrapper = getComponentCombo().getComponent();
        if (componentWrapper != null) {
        	IComponentHandle componentHandle = (IComponentHandle) componentWrapper.getLocator().toHandle();
            componentHandles = Collections.singleton(componentHandle);
        }

        ContextWrapper location = getLocationCombo().getSelectedLocation();
        if (location != null) {
            IContextHandle contextHandle = (IContextHandle) location.getContextHandle();
            // A location that is not a workspace handle adds no stream filter.
            if (contextHandle instanceof IWorkspaceHandle) {
                IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) contextHandle;
                workspaceHandles = Collections.singleton(workspaceHandle);
            }
        }
        
        SiloedItemId<IVersionable> versionable = getVersionablePicker().getSelection();
        // A picker selection whose id is null counts as no versionable filter.
        if (versionable != null && !versionable.isNull()) {
        	versionableHandles = Collections.singleton(versionable);
        }
        
        // Text that is not a number falls back to 100. Unlike getLockSearchMaxResults, a value of
        // zero or below is passed on as typed.
        int maxResults = 100;
        String text = getMaxResultsText().getText();
        try {
             maxResults = Integer.parseInt(text);
        } catch (NumberFormatException e) {
        }
        
        LockSearchCriteria criteria = new LockSearchCriteria(getRepository(), workspaceHandles, componentHandles, contributorHandle, versionableHandles, maxResults);
        return criteria;
    }

}
