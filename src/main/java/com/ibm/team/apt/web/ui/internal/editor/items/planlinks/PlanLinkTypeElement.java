package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;

/**
 * Represents a plan link type.
 * 
 */
public class PlanLinkTypeElement extends DojoObject implements IMappable {

	/**
	 * All fields are final and set only in the constructor, so an element never changes after
	 * creation.
	 */
	private final String fLabel;
	private final String fId;
	private final String fIconUrl;
	/**
	 * May be null. The Related Plans link type built by PlanLinksRootElement has no service
	 * provider.
	 */
	private final ICALMServiceProvider fServiceProvider;
	
	/**
	 * @param label	Text displayed on the link type header.
	 * @param id Link type ID.
	 * @param iconUrl URL for the plan link type icon.
	 * @param serviceProvider The service provider associated with this link type.
	 */
	public PlanLinkTypeElement(String label, String id, String iconUrl, ICALMServiceProvider serviceProvider) {
		fLabel = label;
		fId = id;
		fIconUrl = iconUrl;
		fServiceProvider = serviceProvider;
	}
	
	/**
	 * @return associated ICALMServiceProvider instance
	 */
	public ICALMServiceProvider getServiceProvider() {
		return fServiceProvider;
	}
	
	/**
	 * @return Text to display on the link type header.
	 */
	public String getLabel() {
		return fLabel;
	}
	
	/**
	 * @return Icon URL for the given link type.
	 */
	public String getIconURL() {
		return fIconUrl;
	}

	/**
	 * Defined by parent interface.
	 */
	@Override
	public String getIdentifier() {
		return fId;
	}
	
	/**
	 * @param linkType - Target object to compare
	 * @return <b>true</b> if the current object is equal to the target object
	 */
	public boolean isEquals(PlanLinkTypeElement linkType) {
		// Compares identifiers only; label, icon and provider are ignored. Both identifiers must
		// be non-null.
		return this.getIdentifier().equals(linkType.getIdentifier());
	}
	
	/**
	 * Helper method to create a PlanLinkTypeElement based on an instance of ICALMServiceProvider
	 * @param serviceProvider
	 * @return link type element
	 */
	public static PlanLinkTypeElement createFromServiceProvider(ICALMServiceProvider serviceProvider) {
		// The identifier is the item ID of the provider's link type, so two providers sharing a
		// link type give equal elements under isEquals.
		return new PlanLinkTypeElement(serviceProvider.getLinkName(), serviceProvider.getLinkType().getItemId(), serviceProvider.getIconUri(), serviceProvider);
	}
}
