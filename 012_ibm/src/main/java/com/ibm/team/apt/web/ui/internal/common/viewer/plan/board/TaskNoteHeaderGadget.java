/*
 * Builds the header of a board card: a type icon, an ID link (or a "New Item" link for unsaved
 * items), an optional outplaced marker, a card menu, a dirty indicator and plan tags. Child
 * gadgets are created on the first refresh and afterwards refreshed in place, while the ID link is
 * destroyed and rebuilt on every refresh. postCreate triggers the first build. Each refresh
 * empties the root node and re-appends all parts in a fixed order, so that order is the visual
 * layout. uninitialize destroys the ID link, dirty gadget and menu gadget.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanCellUtils;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.CardMenuGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.DirtyGadget;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.PlanTagsGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.IRefreshable;

public class TaskNoteHeaderGadget extends AbstractWidgetHTMLGadget implements IRefreshable {
	/**
	 * Must be set before refreshGadget runs, since refreshGadget adapts it to IPlanItem without a
	 * null check.
	 */
	private IPlanElement fWorkItem;
    private CustomMarkerTag[] fCustomTags = null;
	private ResourceLink fIdResourceLink;
	private DirtyGadget fDirtyGadget;
	private PlanTagsGadget fPlanCheckGadget;
	private CardMenuGadget fCardMenuGadget;
	private CardMenuCreator fCardMenuCreator;
	/**
	 * Optional: when null, no marker is refreshed or appended.
	 */
	public CardOutplacedMarker fCardOutplacedMarker;

	public static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-TaskNoteHeaderGadget";
	
	public static class TaskNoteHeaderGadgetParameters extends _Widget._WidgetParameters {
        public IPlanElement fWorkItem;
        private CustomMarkerTag[] fCustomTags = null;
        public CardMenuCreator fCardMenuCreator;
        public CardOutplacedMarker fCardOutplacedMarker;
        
        /**
         * Native fluent setters; each returns the parameters object so calls can be chained.
         */
        public native TaskNoteHeaderGadgetParameters
        fWorkItem(IPlanElement planElement);
        public native TaskNoteHeaderGadgetParameters fCustomTags(CustomMarkerTag[] iCustomTags);
        public native TaskNoteHeaderGadgetParameters fCardMenuCreator(CardMenuCreator iCreator);
        public native TaskNoteHeaderGadgetParameters fCardOutplacedMarker(CardOutplacedMarker iCardOutplacedMarker);
    }
	
	public TaskNoteHeaderGadget(TaskNoteHeaderGadgetParameters args) {
		super(args);
	}

	public void postCreate() { 
		dojo.addClass(this.domNode, "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-TaskNoteHeaderGadget");
		refreshGadget();
	}

	/**
	 * The dirty gadget is destroyed with true passed, the ID link and menu with false.
	 */
	public void uninitialize()
	{	
		if(fIdResourceLink !=null)
			fIdResourceLink.destroyRecursive(false);
		if(fDirtyGadget!=null)
			fDirtyGadget.destroyRecursive(true);
		if(fCardMenuGadget!=null)
			fCardMenuGadget.destroyRecursive(false);
	}	
	
	/**
	 * Only valid after refreshGadget has run once, because fDirtyGadget is created there.
	 */
	public void setDirty(DirtyAttribute.DirtyAttributes isDirty){
		fDirtyGadget.setGadgetValue(isDirty);
	}
	
	public void refreshGadget()  {
		// The previous link is destroyed first so each refresh holds at most one live ID link.
		if(fIdResourceLink !=null)
			fIdResourceLink.destroyRecursive(false);
		if(fDirtyGadget==null)
			fDirtyGadget = new DirtyGadget(new DirtyGadget.DirtyGadgetParameters().fElement(fWorkItem));
		else
			fDirtyGadget.refreshGadget();
		
		if(fPlanCheckGadget == null)
			fPlanCheckGadget = new PlanTagsGadget(new PlanTagsGadget.PlanTagsGadgetParameters().fElement(fWorkItem).fCustomTags(fCustomTags));
		else
			fPlanCheckGadget.refreshGadget();
	
		// The menu gadget is built once and never refreshed here; later refreshes only re-append
		// its existing node.
		if(fCardMenuGadget==null) {
			fCardMenuGadget = new CardMenuGadget(new CardMenuGadget.CardMenuGadgetParameters().fCardMenuCreator(fCardMenuCreator));
		}
		if(fCardOutplacedMarker != null) {
			fCardOutplacedMarker.refreshGadget();
		}
		// Emptying detaches every child, so the appends below set both content and order.
		this.emptyDomNode();
        this.domNode.appendChild(PlanCellUtils.getWorkItemTypeIcon((IPlanItem)fWorkItem.getAdapter(IPlanItem.class)));
        // Saved items get their ID link from PlanCellUtils; new items get a hand-built link
        // labelled "New Item".
        if (!PlanCellUtils.isPlanItemNew((IPlanItem)fWorkItem.getAdapter(IPlanItem.class))) {
            fIdResourceLink = PlanCellUtils.getWorkItemIdResourceLink(fWorkItem);
            this.domNode.appendChild(fIdResourceLink.domNode);
        } else {
            IPlanItem planItem = (IPlanItem) fWorkItem.getAdapter(IPlanItem.class);
            // When the element has no IPlanItem adapter, no ID link is appended for a new item.
            if (planItem != null) {
                String contextRoot = PlanCellUtils.getContextRoot(fWorkItem);
                String uri = PlanCellUtils.getWorkItemUri(planItem);
                // The context root is prefixed when known, e.g. "/ctx" and "/item" give
                // "/ctx/item".
                if (contextRoot != null) {
                    uri = contextRoot + uri;
                }
                HTMLAnchorElement anchorELement = (HTMLAnchorElement) dojo.create(HTMLTags.A,
                        new HTMLAnchorElement.HTMLAnchorElementAttrs().href(uri));

                ResourceLink.ResourceLinkParameters resourceLinkParams = new ResourceLink.ResourceLinkParameters();
                // Reading href back from the anchor gives the browser-resolved absolute URL rather
                // than the raw string.
                resourceLinkParams.presentationUri = anchorELement.href;
                resourceLinkParams.lazyFetch = true;
                resourceLinkParams.uri = Location.getItemURI(planItem.getWorkItem());
                resourceLinkParams.label = "New Item";
                // retainLinkText is true so the "New Item" label stays as the link text.
                resourceLinkParams.retainLinkText = true;
                resourceLinkParams.isExternalContent = false;
                this.fIdResourceLink = new ResourceLink(resourceLinkParams, anchorELement);
                this.domNode.appendChild(fIdResourceLink.domNode);
            }
        }
        // Order after the ID link: outplaced marker (if it has an element), menu, dirty indicator,
        // plan tags.
        if(fCardOutplacedMarker != null && fCardOutplacedMarker.getHTMLElement() != null)
			this.domNode.appendChild(fCardOutplacedMarker.getHTMLElement());
		this.domNode.appendChild(fCardMenuGadget.domNode);
		this.domNode.appendChild(fDirtyGadget.domNode);
		this.domNode.appendChild(fPlanCheckGadget.domNode);
	}

    /**
     * Refreshes only the tags gadget; does nothing before the first refreshGadget.
     */
    public void refreshPlanChecks() {
        if(fPlanCheckGadget != null) {
            fPlanCheckGadget.refreshGadget();
        }
    }
}
