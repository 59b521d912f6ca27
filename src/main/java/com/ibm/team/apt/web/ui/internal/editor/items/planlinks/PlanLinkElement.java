/*
 * Models one link row in the plan links tree. It holds the link's display data (label, URL, icon,
 * identifier), its owning link type and the repository reference, and it relays child events to
 * registered listeners. Row gadgets subscribe through the add...Listener methods;
 * setChildrenVisibility and addChild then call each listener synchronously, in the order they were
 * added. isEqual decides whether two elements denote the same link, checking the link type first
 * and then the URL.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.workitem.web.client.internal.ConfigurationManagementUtil;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class PlanLinkElement extends DojoObject implements IMappable {
	private PlanLinkTypeElement fLinkType;
	private final IReference fReference;

	private final String fLabel;
	private final String fLinkUrl;
	/**
	 * Identifier returned by getIdentifier: for a reference-based element it is the link's item
	 * id, and for a related plan it is the plan id with a "relatedPlan_" prefix.
	 */
	private final String fId;
	private final String fIconUrl;
	/**
	 * Set only for related-plan elements, where it holds the plan's item id; elements created from
	 * references receive null.
	 */
	private final String fLocalItemId;
	private final JSArray<IChildrenVisibilityListener> fChildrenVisibilityListeners;
	private final JSArray<IChildAddedEventListener> fChildAddedEventListeners;

	/**
	 * Holds the latest placeholder made by createLoadingElementForChildren; each call replaces it.
	 */
	private PlanLinksGadgets.MessageElement fLoadingElement;

	public PlanLinkElement(PlanLinkTypeElement linkType, String label, String linkUrl, String id, String iconUrl, IReference reference, String localItemId) {
		fLinkType = linkType;
		fLabel = label;
		fLinkUrl = linkUrl;
		fId = id;
		fIconUrl = iconUrl;
		fReference = reference;
		fLocalItemId = localItemId;
		fChildrenVisibilityListeners = JSArray.<IChildrenVisibilityListener> create();
		fChildAddedEventListeners = JSArray.<IChildAddedEventListener> create();
	}

	public String getLabel() {
		return fLabel;
	}
	
	public PlanLinkTypeElement getLinkType() {
		return fLinkType;
	}

	public String getLinkURL() {
		return fLinkUrl;
	}
	
	@Override
	public String getIdentifier() {
		return fId;
	}
	
	public String getIconURL() {
		return fIconUrl;
	}

	public IReference getReference() {
		return fReference;
	}
	
	public String getLocalItemId() {
		return fLocalItemId;
	}
	
	public void loadChildren(ILoadChildrenCallback[] loadCallbacks, ILoadChildrenErrCallback[] errCallbacks) {
	}

	public void stopLoading() {

	}

	public void setChildrenVisibility(boolean visibility) {
		for(IChildrenVisibilityListener listener : fChildrenVisibilityListeners.toArray()) {
			listener.onVisibilityChange(visibility);
		}
	}
	
	/**
	 * The child is not stored here; listeners are only told about it, so an element with no
	 * listeners drops the child.
	 */
	public void addChild(IMappable child) {
		for(IChildAddedEventListener listener : fChildAddedEventListeners.toArray()) {
			listener.onChildAdded(child);
		}		
	}

	public PlanLinkElement[] getChildren() {
		return null;
	}

	public void addChildrenVisibilityListener(IChildrenVisibilityListener listener) {
		fChildrenVisibilityListeners.push(listener);
	}
	
	public void addChildAddedEventListener(IChildAddedEventListener listener) {
		fChildAddedEventListeners.push(listener);		
	}
	
	public PlanLinksGadgets.MessageElement createLoadingElementForChildren() {
		fLoadingElement = new PlanLinksGadgets.MessageElement("Loading..."); //$NON-NLS-1$
		return fLoadingElement;
	}
	
	/**
	 * Links of different type never compare equal, whatever their URLs. An exact URL match returns
	 * true without the normalizing call; otherwise two links of equal type whose URLs differ only
	 * in what removeConfigurationParameter strips still count as equal.
	 */
	public boolean isEqual(PlanLinkElement planLinkElement) {
		if(!fLinkType.isEquals(planLinkElement.getLinkType())) {
			return false;
		}

		if(getLinkURL().equals(planLinkElement.getLinkURL())) {
			return true;
		}
		
		return (ConfigurationManagementUtil.removeConfigurationParameter(getLinkURL()).equals(ConfigurationManagementUtil.removeConfigurationParameter(planLinkElement.getLinkURL()))); 
	}
	
	public interface ILoadChildrenCallback extends IJSFunction {
		void onLoadChildrenCompleted(PlanLinkElement childElement);
	}

	public interface ILoadChildrenErrCallback extends IJSFunction {
		void onError(TeamRepositoryException err);
	}

	public interface IChildrenVisibilityListener extends IJSFunction {
		void onVisibilityChange(boolean visibility);
	}

	public interface IChildAddedEventListener extends IJSFunction {
		void onChildAdded(IMappable child);
	}
}
