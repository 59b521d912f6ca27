/*
 * Creates PlanLinkElement instances from three sources: an existing repository reference, a
 * related plan found by a search, or a link the user is adding. A new link is wrapped in an
 * in-memory NewLink and a Reference, then takes the same path as a stored reference. Every
 * reference-based element is therefore built by createPlanLinkElement, which picks the requirement
 * collection subclass for that one link type.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.web.client.internal.items.repository.Reference;
import com.ibm.team.apt.web.client.internal.query.SearchResult;

public class PlanLinkElementsManager extends DojoObject {
	/**
	 * Shared by every caller and never reset, so each new link gets a distinct temporary id while
	 * the class stays loaded: the first is "newlink_0", the next "newlink_1".
	 */
	private static int fgNewLinkCounter = 0;
	
	public static PlanLinkElement createFromReference(PlanLinkTypeElement linkType, IReference reference) {
		// The reference's comment becomes the label and the link's item id becomes the element id;
		// no local item id is set.
		return createPlanLinkElement(linkType, 
									 reference.getComment(), 
									 reference.getUri(), 
									 reference.getLink().getItemId(), 
									 reference.getIconUri(), 
									 reference,
									 null);
	}


	public static PlanLinkElement createFromRelatedPlan(PlanLinkTypeElement linkType, SearchResult.ResultEntry resultEntry) {
		IPlanRecord planRecord = resultEntry.fPlan;
		// Builds an absolute plan URL from the current browser location: the protocol (which
		// already ends in a colon), "//", the host, the context root, the IterationPlanRecord
		// resource path and the plan's item id.
		String planUri = "" + BrowserEnvironment.window.location.protocol +
						 "//" + 
						 BrowserEnvironment.window.location.host + 
						 Ajax.contextRoot() + 
						 "/resource/itemOid/com.ibm.team.apt.IterationPlanRecord/" + //$NON-NLS-1$
						 planRecord.getItemId();
		String linkId = "relatedPlan_" + planRecord.getItemId();  //$NON-NLS-1$
		// A related plan has no reference, so null is passed and the plan id goes in as the local
		// item id; the search result travels with the element for use by its progress cell.
		return new RelatedPlanLinkElement(linkType, planRecord.getLabel(), planUri, linkId, planRecord.getIconUri(), null, planRecord.getItemId(), resultEntry);
	}
	
	public static PlanLinkElement createNew(PlanLinkTypeElement linkType, IUIItem sourceItem, String targetURL, String targetComment) {
		String newLinkItemId = "newlink_" + (fgNewLinkCounter++); //$NON-NLS-1$
		NewLink newLink = new NewLink(
				newLinkItemId,
				linkType.getServiceProvider().getLinkType(),
				UIItemHandle.itemHandleFor(sourceItem),
				linkType.getIconURL(),
				targetURL,
				targetComment
		);
		// NewLink answers comment, icon and URL only for the target side, so the reference is
		// built on Endpoint.Target.
		Reference ref = new Reference(newLink, Endpoint.Target);
		return createFromReference(linkType, ref);
	}
	
	private static PlanLinkElement createPlanLinkElement(PlanLinkTypeElement linkType, String label, String linkUrl, String id, String iconUrl, IReference reference, String localItemId) {
		// Only the implementsRequirementCollection link type gets the requirement collection
		// subclass; every other type gets a plain PlanLinkElement.
		if(linkType.getIdentifier() == "com.ibm.team.apt.linktype.implementsRequirementCollection") { //$NON-NLS-1$
			return new RequirementCollectionElement(linkType, label, linkUrl, id, iconUrl, reference, localItemId);
		}
		return new PlanLinkElement(linkType, label, linkUrl, id, iconUrl, reference, localItemId);
	}

	/**
	 * Minimal ILink for a link that has not been saved: isNew is true and it has no state id or
	 * label. It answers per endpoint, giving the source item handle for Source and the target URI,
	 * comment and icon for any other endpoint.
	 */
	private static class NewLink extends DojoObject implements ILink {
		public NewLink(String newId, IUIItemHandle<ILinkType> linkType, IUIItemHandle<IUIItem> sourceItem, String iconURL, String targetURI, String targetComment) {
			fNewId = newId;
			fLinkType = linkType;
			fSourceItem = sourceItem;

			fIconURL = iconURL;
			fTargetURI = targetURI;
			fTargetComment = targetComment;
		}
		
		private final String fNewId;
		private final IUIItemHandle<ILinkType> fLinkType;
		private final IUIItemHandle<IUIItem> fSourceItem;
		private final String fTargetURI;
		private final String fTargetComment;
		private final String fIconURL;


		@Override
		public String getItemId() {
			return fNewId;
		}


		public ItemType getItemType() {
			return ItemType.LinkType;
		}


		public String getStateId() {
			return null;
		}


		public String getLabel() {
			return null;
		}


		public String getIconUri() {
			return fIconURL;
		}


		public boolean isNew() {
			return true;
		}


		public boolean isArchived() {
			return false;
		}


		@Override
		public IUIItemHandle<ILinkType> getLinkType() {
			return fLinkType;
		}


		@Override
		public String getComment(Endpoint endpoint) {
			return (endpoint == Endpoint.Source) ? null : fTargetComment;
		}


		@Override
		public String getIconUrl(Endpoint endpoint) {
			return (endpoint == Endpoint.Source) ? null : fIconURL;
		}


		public String getUri(Endpoint endpoint) {
			return (endpoint == Endpoint.Source) ? null : fTargetURI;
		}

		public IUIItemHandle<IUIItem> getItemHandle(Endpoint endpoint) {
			return (endpoint == Endpoint.Source) ? fSourceItem : null;
		}

		public IEndpointDescriptor getEndpointDescriptor(Endpoint endpoint) {
			return null;
		}
	}
}
