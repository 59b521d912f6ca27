/*
 * Labels a component wrapper with its name, an owner or visibility hint, and an icon chosen by
 * owner kind. Owner and visibility come from ComponentDetailsFunction results read through
 * computeResult, which may be null until they are computed. A ConvertingLabelProvider built on
 * that function relays its change events as refreshes of the affected elements. A
 * "loadedComponents" listener on the local synchronization manager refreshes every known element.
 * dispose unregisters both listeners and disposes the owner label provider.
 */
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

public class ComponentWrapperLabelProvider extends SharedItemLabelProvider {
	
	/**
	 * Here it is only listened to and disposed. Its change events report when component details
	 * become available, so labels can be refreshed.
	 */
	private ConvertingLabelProvider ownerLabelProvider;
	
	private IListener sharedComponentsListener = new IListener() {
		
		public void handleEvents(List events) {
			// The event contents are ignored. Work is passed to the display through
			// SWTUtil.greedyExec and fires a change for every known element.
			SWTUtil.greedyExec(getDisplay(), new Runnable() {
				public void run() {
					fireChangeEvent(getKnownElements().toCollection());
				}
			});
		}
	};
	private ILabelProviderListener ownerListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			// Forwards exactly the elements whose details changed, so only their labels are
			// refreshed.
			fireChangeEvent(event.getElements());
		}
	};
	private ComponentDetailsFunction componentsToOwnersFunction;
	private boolean showOwnerHint;

	public ComponentWrapperLabelProvider() {
		// No known-element set, and a JobRunner created with false.
		this(null, new JobRunner(false));
	}

	public ComponentWrapperLabelProvider(ISetWithListeners knownElements, IOperationRunner runner) {
		super(knownElements, runner);
		// The function must exist before the converting provider, which wraps it and its range.
		componentsToOwnersFunction= new ComponentDetailsFunction(getKnownElements(), runner);
		ownerLabelProvider = new ConvertingLabelProvider(LabelProviders.create(componentsToOwnersFunction.getRange()), componentsToOwnersFunction);
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		mgr.addGenericListener("loadedComponents", sharedComponentsListener);
		ownerLabelProvider.addListener(ownerListener);

	}
	
	/**
	 * Affects only getOwnerText and is false by default. Without it, process-area owners show
	 * visibility text instead of their name.
	 */
	public void setShowOwnerHint(boolean showOwnerHint) {
		this.showOwnerHint = showOwnerHint;
	}
	
	/**
	 * Unregisters in reverse of the constructor's setup before disposing the owner provider and
	 * the base class.
	 */
	public void dispose() {
		ILocalSynchronizationManager mgr = FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager();
		mgr.removeGenericListener("loadedComponents", sharedComponentsListener);
		ownerLabelProvider.removeListener(ownerListener);
		ownerLabelProvider.dispose();
		super.dispose();
	}

	protected void doUpdateLabel(ViewerLabel label, Object element) {
		String ownerText = null;
		String vizText = null;
		ImageDescriptor image = null;
		String componentLabel = null;
		// Only ComponentWrapper elements get a label; any other element leaves the label
		// unchanged.
		if (element instanceof ComponentWrapper) {
			ComponentWrapper wrapper = (ComponentWrapper) element;
			componentLabel = computeShortLabel(wrapper);
			ownerText = getOwnerText(wrapper);
			image = computeDynImage(wrapper);
			vizText = getVisibility(wrapper);
		}
		if (componentLabel != null) {
			String text= componentLabel;
			if (ownerText != null || vizText != null)
				text= NLS.bind(Messages.ComponentWrapperLabelProvider_0, componentLabel, ownerText == null ? vizText : ownerText); 
			label.setText(text);
			if (image != null)
				label.setImage((Image) getResources().get(image));
		}
	}

	public static String computeShortLabel(ComponentWrapper element) {
		return element.getComponent().getName();
	}

	public static ImageDescriptor computeImage(ComponentWrapper element) {
		return ImagePool.COMPONENT;
	}
	
	/**
	 * A contributor owner gives the self icon when it is the logged-in user and the private icon
	 * otherwise. A team area gives the team icon and a project area the project icon. No owner, or
	 * details not yet computed, gives the plain component image.
	 */
	public ImageDescriptor  computeDynImage(ComponentWrapper element) {
		IItem owner= getOwner(element);
		if (owner instanceof IContributorHandle) {
			IContributor loggedInContributor = element.getRepository().loggedInContributor();
			if (owner.sameItemId(loggedInContributor)) {
				return ImagePool.SELF_COMPONENT;
			} 
			return ImagePool.PRIVATE_COMPONENT;
		} 
		else if (owner instanceof ITeamAreaHandle) {
			return ImagePool.TEAM_COMPONENT;
		}
		else if (owner instanceof IProjectAreaHandle) {
			return ImagePool.PROJECT_COMPONENT;
		}
		return computeImage(element);
	}

	/**
	 * The description is hidden only for a contributor-owned component with public scope that is
	 * neither team-private nor access-group scoped. For example, a team-owned public component
	 * still shows its visibility.
	 */
	private String getVisibility(ComponentWrapper wrapper) {
		ComponentDetails details= (ComponentDetails) componentsToOwnersFunction.computeResult(wrapper);
		if (details != null) {
			IReadScope viz= details.getVisibility();
			boolean personalPublic= isPersonal(wrapper) && (viz instanceof IPublicScope);
			if (!personalPublic || isTeamPrivate(wrapper) || isAccessGroupScoped(wrapper)) {
				return IReadScopeDescriber.FACTORY.shortDescription(viz);
			}
		}
		return null;
	}
	
	/**
	 * A component is personal when its owner item is a contributor handle. Missing details or a
	 * missing owner count as not personal.
	 */
	private boolean isPersonal(ComponentWrapper wrapper) {
		ComponentDetails details= (ComponentDetails) componentsToOwnersFunction.computeResult(wrapper);
		if (details != null) {
			AbstractWrapper owner= details.getOwner();
			if (owner != null && owner.getItem() instanceof IContributorHandle) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True only when a team area owns the component and its visibility is a TeamAreaPrivateScope.
	 */
	private boolean isTeamPrivate(ComponentWrapper wrapper) {
		ComponentDetails details= (ComponentDetails) componentsToOwnersFunction.computeResult(wrapper);
		if (details != null) {
			AbstractWrapper owner= details.getOwner();
			IReadScope viz= details.getVisibility();
			boolean restrictToTeam= viz instanceof TeamAreaPrivateScope;
			if (owner != null && owner.getItem() instanceof ITeamArea && restrictToTeam) {
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean isAccessGroupScoped(ComponentWrapper wrapper) {
		ComponentDetails details= (ComponentDetails) componentsToOwnersFunction.computeResult(wrapper);
		if (details != null) {
			return details.getVisibility() instanceof AccessGroupScope;
		}
		return false;
	}

	/**
	 * Null when details are not computed or the component has no owner.
	 */
	private IItem getOwner(ComponentWrapper wrapper) {
		ComponentDetails details= (ComponentDetails) componentsToOwnersFunction.computeResult(wrapper);
		if (details != null) {
			AbstractWrapper owner= details.getOwner();
			if (owner != null) {
				return owner.getItem();
			}
		}
		return null;
	}

	/**
	 * Returns the name only for process-area owners with showOwnerHint set. Contributor owners
	 * never produce owner text, so their label falls back to visibility.
	 */
	private String getOwnerText(ComponentWrapper wrapper) {
		ComponentDetails details= (ComponentDetails) componentsToOwnersFunction.computeResult(wrapper);
		if (details != null) {
			IItem owner= details.getOwner() == null ? null: details.getOwner().getItem();
			if (owner instanceof IProcessArea && showOwnerHint) {
				return ((IProcessArea)owner).getName();
			}
		}
		return null;
	}
	
	public IItem getSharedItemFor(Object element) {
		// The element must be an AbstractWrapper; any other type fails on this cast.
		return ((AbstractWrapper) element).getItem();
	}

}
