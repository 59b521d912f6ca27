package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ILocalSynchronizationManager;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetails;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentDetailsFunction;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.client.IReadScopeDescriber;
import com.ibm.team.scm.common.dto.IPublicScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.dto.AccessGroupScope;
import com.ibm.team.scm.common.internal.dto.TeamAreaPrivateScope;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * Computes the label for components, decorated with the component's owner
 * or visibility, and refreshes it when the loaded components change.
 */
public class ComponentWrapperLabelProvider extends SharedItemLabelProvider {

    private ConvertingLabelProvider ownerLabelProvider;
    
    /**
     * Any "loadedComponents" event relabels every known element, not only the ones named in the
     * event. The refresh is posted through greedyExec on the display.
     */
    private IListener sharedComponentsListener = new IListener() {
        public void handleEvents(List eventStack) {
            SWTUtil.greedyExec(getDisplay(), new Runnable() {
                public void run() {
                    fireChangeEvent(getKnownElements().toCollection());
                }
            });
        }
    };
    
    /**
     * Owner label changes are forwarded for the same elements, so a component's label updates when
     * its owner details arrive.
     */
    private ILabelProviderListener ownerListener = new ILabelProviderListener() {
        public void labelProviderChanged(LabelProviderChangedEvent event) {
            fireChangeEvent(event.getElements());
        }
    };

	private ComponentDetailsFunction componentsToOwnersFunction;

	private boolean showOwnerHint;
    
    public ComponentWrapperLabelProvider() {
        // Null known elements are passed to the superclass, along with a new JobRunner for
        // background work.
        this(null, new JobRunner(false));
    }
    
    public ComponentWrapperLabelProvider(ISetWithListeners knownElements, IOperationRunner runner) {
        super(knownElements, runner);
        
        
        // This must follow the super call because it reads getKnownElements(), and it must precede
        // ownerLabelProvider, which converts through this function.
        componentsToOwnersFunction = new ComponentDetailsFunction(getKnownElements(), runner);

        ownerLabelProvider = new ConvertingLabelProvider(LabelProviders.create(componentsToOwnersFunction.getRange()), componentsToOwnersFunction);
        
        ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        
        // Registered under the "loadedComponents" key; dispose must remove it with the same key
        // and listener.
        mgr.addGenericListener("loadedComponents", sharedComponentsListener); //$NON-NLS-1$
        
        ownerLabelProvider.addListener(ownerListener);
    }
    
    public void setShowOwnerHint(boolean showOwnerHint) {
		this.showOwnerHint = showOwnerHint;
	}
    
    public void dispose() {
        ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
        // Both listeners are removed before the owner provider is disposed, so no refresh fires
        // against disposed providers.
        mgr.removeGenericListener("loadedComponents", sharedComponentsListener); //$NON-NLS-1$
        
        ownerLabelProvider.removeListener(ownerListener);
        
        ownerLabelProvider.dispose();
        
        super.dispose();
    }

    protected void doUpdateLabel(ViewerLabel label, Object element) {
        String ownerText = null;
        String vizText = null;
        ImageDescriptor image = null;
        String componentLabel = null;
        
        // Elements that are not ComponentWrappers leave the label untouched.
        if (element instanceof ComponentWrapper) {
            ComponentWrapper wrapper = (ComponentWrapper)element;
            componentLabel = computeShortLabel(wrapper);
            ownerText = getOwnerText(wrapper);
            image = computeDynImage(wrapper);
            vizText = getVisibility(wrapper);
        }
        if (componentLabel != null) {
            String text = componentLabel;
            // Owner text wins over visibility, and only one is shown. With neither, the label is
            // the plain component name.
            if (ownerText != null || vizText!=null) {
            	text = NLS.bind(Messages.ComponentWrapperLabelProvider_0, text, ownerText==null? vizText : ownerText);
            }
            label.setText(text);
            if (image != null) {
                label.setImage((Image)getResources().get(image));
            }
        }
    }

    /**
     * Compute the label for the component (no fancy badging happens here).
     * @param element the component of interest
     * @return the label for the component.
     */
    public static String computeShortLabel(ComponentWrapper element) {
        // This assumes the wrapper holds a component.
        return element.getComponent().getName();
    }
    
    /**
     * Computes the icon for this label provider
     * @return icon to be used for the component
     */
    public static ImageDescriptor computeImage(ComponentWrapper element) {
        // The result is always the plain component icon. computeDynImage is the owner-aware
        // variant.
        return ImagePool.COMPONENT;
    }
    
    /**
     * A contributor owner who is the logged-in user gives the self icon, and any other contributor
     * gives the private icon. Team and project area owners get their own icons. Owner details that
     * are unknown or not yet computed fall back to the plain icon.
     */
    public ImageDescriptor computeDynImage(ComponentWrapper element) {
        IItem owner = getOwner(element);
        if (owner instanceof IContributorHandle) {
        	IContributor loggedInContributor = element.getRepository().loggedInContributor();
        	if (owner.sameItemId(loggedInContributor)) {
        		return ImagePool.SELF_COMPONENT;
        	}
            return ImagePool.PRIVATE_COMPONENT;
        } else if (owner instanceof ITeamAreaHandle) {
            return ImagePool.TEAM_COMPONENT;
        } else if (owner instanceof IProjectAreaHandle) {
            return ImagePool.PROJECT_COMPONENT;
        } else {
            return ImagePool.COMPONENT;
        }
     }

    
    private String getVisibility(ComponentWrapper wrapper) {
    	// Null details, which every helper here must tolerate, mean no visibility text.
    	ComponentDetails deets = (ComponentDetails)componentsToOwnersFunction.computeResult(wrapper);
    	
    	if (deets == null) return null;
    	
    	//suspended change set children are labelled by their owner
    	if (wrapper.shouldAllowSuspendedChangeSetChildren()) {
    		// Components that allow suspended change set children are labelled with their owner
    		// text instead of a visibility.
    		return deets.getOwnerText();
    	}

    	//otherwise, we're using the visibility as normal
    	IReadScope viz = deets.getVisibility();
    	boolean personalPublic = isPersonal(wrapper) && viz instanceof IPublicScope;
    	
    	
    	// Visibility is hidden only for a contributor-owned component whose scope is public,
    	// unless it is also team-private or access-group scoped. For example, a personal public
    	// component shows nothing, while a team-owned public one shows its scope.
    	if (!personalPublic || isTeamPrivate(wrapper) || isAccessGroupScoped(wrapper)) {
    		String displayViz = IReadScopeDescriber.FACTORY.shortDescription(viz);
    		return displayViz;
    	} 
    	return null;
    }
    
    /**
     * Tests if this wrapper is private to its contributor
     * @param wrapper the wrapper to test
     * @return true if it is, false otherwise
     */
    private boolean isPersonal(ComponentWrapper wrapper) {
    	ComponentDetails deets = (ComponentDetails)componentsToOwnersFunction.computeResult(wrapper);
    	
    	if (deets == null) return false;
    	
    	AbstractWrapper owner = deets.getOwner();
    	// Personal means the owner exists and is a contributor.
    	if (owner == null || !(owner.getItem() instanceof IContributorHandle)) return false;
    	return true;
    }
    
    /**
     * Tests if this wrapper is private to its team
     * @param wrapper the wrapper to test
     * @return true if it is, false otherwise
     */
    private boolean isTeamPrivate(ComponentWrapper wrapper) {

    	ComponentDetails deets = (ComponentDetails)componentsToOwnersFunction.computeResult(wrapper);
    	
    	if (deets == null) return false;

    	
    	AbstractWrapper owner = deets.getOwner();
		IReadScope viz = deets.getVisibility();
		
		boolean restrictToTeam = viz instanceof TeamAreaPrivateScope;
		
		// The owner must be an ITeamArea item, not just a handle, and the scope must be
		// team-private; both are required.
		if (owner == null || !(owner.getItem() instanceof ITeamArea) || !restrictToTeam) {
			return false;
		}
    	
    	return true;
    }

    /**
     * Tests if this wrapper is scoped to an access group
     * @param wrapper the wrapper to test
     * @return true if it is, false otherwise
     */
    private boolean isAccessGroupScoped(ComponentWrapper wrapper) {
    	ComponentDetails deets = (ComponentDetails)componentsToOwnersFunction.computeResult(wrapper);
    	
    	if (deets == null) return false;
    	
    	return deets.getVisibility() instanceof AccessGroupScope;
    }
    

    /**
     * Gets the owner of the component
     * @param wrapper the wrapper to determine the owner for
     * @return the item handle corresponding to this owner
     */
    private IItem getOwner(ComponentWrapper wrapper) {
    	ComponentDetails deets = (ComponentDetails)componentsToOwnersFunction.computeResult(wrapper);
    	
    	if (deets == null) return null;
    	
    	AbstractWrapper owner = deets.getOwner();
    	if (owner == null) return null;
    	return owner.getItem();
    }
    
    /**
     * Returns the description text for the owner
     * @param wrapper the wrapper to determine owner text for
     * @return the text, or null if there is none
     */
    private String getOwnerText(ComponentWrapper wrapper) {
    	ComponentDetails deets = (ComponentDetails)componentsToOwnersFunction.computeResult(wrapper);
    	
    	if (deets == null) return null;
    	
    	IItem item = deets.getOwner() == null ? null : deets.getOwner().getItem();
    	// An owner name is returned only when showOwnerHint is set and the owner is a process
    	// area; contributor owners give null.
    	return item instanceof IProcessArea && showOwnerHint ? ((IProcessArea)item).getName() : null;
    }
    

    /**
     * Returns the shared item of the wrapped element
     */
    public IItem getSharedItemFor(Object element) {
        return ((AbstractWrapper)element).getItem();
    }
}
