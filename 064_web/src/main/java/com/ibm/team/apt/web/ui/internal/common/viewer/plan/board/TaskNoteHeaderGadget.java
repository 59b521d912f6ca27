/*
 * Builds the header strip of a plan card: a work item type icon, an id link, an optional outplaced
 * marker, the card menu, the dirty indicator and the plan tags. postCreate tags the root node with
 * CLASS_NAME and runs refreshGadget, which does all the rendering. The dirty, tags and menu child
 * gadgets are created on the first refresh and reused after that. Each refresh rebuilds the id
 * link, empties the root node and appends every part again in a fixed order. uninitialize destroys
 * the link, the dirty gadget and the menu.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.CSS2Properties;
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

public class TaskNoteHeaderGadget extends AbstractWidgetHTMLGadget implements IRefreshable{
    /**
     * Chainable parameter object: each native setter returns the parameters, as the child gadget
     * constructions in refreshGadget show.
     */
    public static class TaskNoteHeaderGadgetParameters extends _Widget._WidgetParameters{
        public IPlanElement fWorkItem;
        public native TaskNoteHeaderGadgetParameters fWorkItem(IPlanElement workItem);
        public native TaskNoteHeaderGadgetParameters fCustomTags(CustomMarkerTag[] customTags);
        private final CustomMarkerTag[] fCustomTags = null;
        public CardMenuCreator fCardMenuCreator;
        public native TaskNoteHeaderGadgetParameters fCardMenuCreator(CardMenuCreator cardMenuCreator);
        public CardOutplacedMarker fCardOutplacedMarker;
        public native TaskNoteHeaderGadgetParameters fCardOutplacedMarker(CardOutplacedMarker marker);
        public CardColorizer fCardColorizer;
        public native TaskNoteHeaderGadgetParameters fCardColorizer(CardColorizer cardColorizer);
    }

    public TaskNoteHeaderGadget(TaskNoteHeaderGadgetParameters args){
        super(args);
    }

    /**
     * The element shown in the header. refreshGadget calls getAdapter on it without a null check,
     * so it must be set before the first refresh.
     */
    private IPlanElement fWorkItem;
    private final CustomMarkerTag[] fCustomTags = null;
    /**
     * Replaced on every refresh; the previous link is destroyed first.
     */
    private ResourceLink fIdResourceLink;
    private DirtyGadget fDirtyGadget;
    private PlanTagsGadget fPlanCheckGadget;
    private CardMenuGadget fCardMenuGadget;
    private CardMenuCreator fCardMenuCreator;
    /**
     * Optional: every use checks it for null.
     */
    public CardOutplacedMarker fCardOutplacedMarker;
    /**
     * Dereferenced in refreshGadget without a null check, so it must be set before the first
     * refresh.
     */
    private CardColorizer fCardColorizer;
    
    public void postCreate(){
        // The class is added before the first render so that styles keyed on CLASS_NAME already
        // apply.
        dojo.addClass(domNode, CLASS_NAME);
        
        refreshGadget();
    }
    
    @Override
    public void uninitialize(){
        if(fIdResourceLink != null){
            fIdResourceLink.destroyRecursive(false);
        }
        
        if(fDirtyGadget != null){
            // Unlike the link and the menu, the dirty gadget is destroyed with preserveDom set to
            // true.
            fDirtyGadget.destroyRecursive(true);
        }
        if(fCardMenuGadget != null){
            fCardMenuGadget.destroyRecursive(false);
        }
    }
    
    /**
     * Passes the dirty state on to the dirty gadget.
     * @param isDirty
     */
    public void setDirty(DirtyAttribute.DirtyAttributes isDirty){
        // fDirtyGadget is created by refreshGadget, so this must not be called before postCreate
        // has run.
        fDirtyGadget.setGadgetValue(isDirty);
    }
  
    @Override
    public void refreshGadget() {
       if (fIdResourceLink != null) {
           fIdResourceLink.destroyRecursive(false);
       }

       if (fDirtyGadget == null) {
       	fDirtyGadget = new DirtyGadget(
           new DirtyGadget.DirtyGadgetParameters()
               .fElement(fWorkItem));
       } else {
       	// On later refreshes the existing gadget is kept and only refreshed, so its node can be
       	// appended again below.
       	fDirtyGadget.refreshGadget();
       }

       if (fPlanCheckGadget == null) {
       	fPlanCheckGadget = new PlanTagsGadget(
                 new PlanTagsGadget.PlanTagsGadgetParameters().
                      fElement(fWorkItem).
                      fCustomTags(fCustomTags));
       } else {
       	fPlanCheckGadget.refreshGadget();
       }
       
       // The menu gadget is created once and is not refreshed here, so later changes to
       // fCardMenuCreator do not reach it.
       if(fCardMenuGadget == null){
           fCardMenuGadget = new CardMenuGadget(
                  new CardMenuGadget.CardMenuGadgetParameters().
                       fCardMenuCreator(fCardMenuCreator));
       }

       if(fCardOutplacedMarker != null){
           // The marker is refreshed before its element is read further down.
           fCardOutplacedMarker.refreshGadget();
       }
       
       // Detaches every child, so the appends below set the final order; the kept child gadgets
       // are only reattached.
       emptyDomNode();
       
       domNode.appendChild(PlanCellUtils.getWorkItemTypeIcon((IPlanItem)fWorkItem.getAdapter(IPlanItem.class)));
       
       // Items that are not new get the usual id link. New items have no id to show, so they get a
       // link labelled "New Item".
       if (!PlanCellUtils.isPlanItemNew((IPlanItem)fWorkItem.getAdapter(IPlanItem.class))) {
           fIdResourceLink = PlanCellUtils.getWorkItemIdResourceLink(fWorkItem);
           domNode.appendChild(fIdResourceLink.domNode);
       } else {
           IPlanItem planItem = (IPlanItem)fWorkItem.getAdapter(IPlanItem.class);
           if(planItem != null){
               String contextRoot = PlanCellUtils.getContextRoot(fWorkItem);
               String href = PlanCellUtils.getWorkItemUri(planItem);
            
               // Plain concatenation: no separator is inserted between the context root and the
               // work item URI.
               if(contextRoot != null) href = contextRoot + href;
           
            
               // The anchor is created so that reading anchor.href back gives the browser-resolved
               // absolute form of href.
               HTMLAnchorElement anchor = (HTMLAnchorElement)dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs()
                   .href(href)
               );
            
               ResourceLink.ResourceLinkParameters resourceLinkParams = new ResourceLink.ResourceLinkParameters();
               resourceLinkParams.presentationUri = anchor.href;
               resourceLinkParams.lazyFetch = true;
               resourceLinkParams.uri = Location.getItemURI(planItem.getWorkItem());
               resourceLinkParams.label = "New Item"; //$NLS-String-$
               resourceLinkParams.retainLinkText = true;
               fIdResourceLink = new ResourceLink(resourceLinkParams, anchor);
               domNode.appendChild(fIdResourceLink.domNode);
           }
       }
       
       String textColor = fCardColorizer.getTextColor();
       // The color is set on the link node as well as on the header, so the link text follows the
       // card's text color.
       dojo.style(fIdResourceLink.domNode, new CSS2Properties.CSS2Attrs().color(textColor));
       dojo.style(domNode, new CSS2Properties.CSS2Attrs().color(textColor));

       
       if(fCardOutplacedMarker != null && fCardOutplacedMarker.getHTMLElement() != null)
           domNode.appendChild(fCardOutplacedMarker.getHTMLElement());
       
       // The append order sets the layout: menu, then dirty indicator, then plan tags last.
       domNode.appendChild(fCardMenuGadget.domNode);
       domNode.appendChild(fDirtyGadget.domNode);
       domNode.appendChild(fPlanCheckGadget.domNode);
    
    }
    
    
    /**
     * Refreshes only the tags. It does nothing before the first refreshGadget.
     */
    public void refreshPlanChecks(){
        if (fPlanCheckGadget != null) {
       	fPlanCheckGadget.refreshGadget();
       }

    }
    
   /**
    * The class's fully qualified name with dots replaced by dashes.
    */
   public static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-TaskNoteHeaderGadget";
}
