/*
 * Static helpers that the plan grid cells use to render work item data. One helper picks black or
 * white text to contrast with a given background color. Another wraps the work item type icon in a
 * styled div. The link builders turn a plan element into a ResourceLink anchor for its summary or
 * its id. Both link builders share one href path: getWorkItemUri chooses between a new-item URI
 * and a view URI, and getContextRoot adds an optional project prefix taken from the plan model.
 * Each link builder returns null when the element does not adapt to IPlanItem.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.Color;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.WorkItemUtil;

public class PlanCellUtils extends DojoObject {
    
    private static Color BLACK = new Color(Color.named.black);
    private static Color WHITE = new Color(Color.named.white);
    
    /**
     * Cached hex form of white, so isWhiteTextColor can match the string that getTextColor returns
     * for dark backgrounds.
     */
    private static String WHITE_HEX = WHITE.toHex();

    private static String PROJECT_PREFIX = "/web/projects/";
    private static String DEBUG_PREFIX = "?debug=true";
    
    public static String getTextColor(String color) {
        Color tagColor = new Color(color);
        // Weighted gray value with weights 11, 16 and 5 out of 32. For red (255,0,0) this gives
        // 2805/32, which truncates to 87, so the text is white. For yellow (255,255,0) it gives
        // 6885/32, which truncates to 215, so the text is black.
        int grayValue = (int) ((tagColor.r * 11 + tagColor.g * 16 + tagColor.b * 5) / 32);
        Color textColor = (grayValue > 128) ? BLACK : WHITE;        
        return textColor.toHex();
    }
    
    public static boolean isWhiteTextColor(String hexColor) {
        if(WHITE_HEX == hexColor) {
            return true;
        }
        return false;
    }

    
    public static HTMLElement getWorkItemTypeIcon(IPlanItem planItem) {
        // The icon sprite comes from the work item's icon URI and is placed inside a div with the
        // class typeContainer.
        HTMLElement typeIcon = Sprites.create(ImageSource.fromIconUri(planItem.getWorkItem().getIconUri()));
        HTMLElement typeContainer = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("typeContainer"));
        dojo.place(typeIcon, typeContainer);
        
        //style type icon
        dojo.addClass(typeContainer, "icon typeIcon");
        
        return typeContainer;
    }

    public static ResourceLink getWorkItemSummaryResourceLink(IPlanElement planElement) {
        // Passing no icon makes the link fetch its presentation lazily.
        return getWorkItemSummaryResourceLinkWithIcon(planElement, null);
    }
    
    public static ResourceLink getWorkItemSummaryResourceLinkWithIcon(IPlanElement planElement, HTMLImageElement icon) {
        // Elements that are not plan items, such as non-item rows, produce no link.
        IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
        if (planItem != null) {
            String contextRoot = getContextRoot(planElement);
            
            String href = getWorkItemUri(planItem);
            // Without a context root the href stays the bare work item URI.
            if (contextRoot != null) { //append project prefix
                href = contextRoot + href;
            }
            
            // A null summary is rendered as empty text rather than failing in createTextNode.
            String summary = (planItem.getSummary() == null) ? "" : planItem.getSummary();
            
            HTMLAnchorElement anchor = dojo.create(HTMLTags.A,
                    new HTMLAnchorElement.HTMLAnchorElementAttrs().href(href).className("label summaryText"));

            anchor.appendChild(dojo.doc.createTextNode(summary));
            
            if (dojo.isIE == 8.0) {
                //IE8 only: append an empty span element
                String spanElement = "<span />";
                anchor.appendChild(dojo.doc.createElement(spanElement));
            }
            
            ResourceLink.ResourceLinkParameters resourceLinkParams = new ResourceLink.ResourceLinkParameters();
            // The anchor's href property gives the browser-resolved, absolute form of the href set
            // above.
            resourceLinkParams.presentationUri = anchor.href;
           	// An explicit icon is used directly; only when none is given does the link fall back
           	// to lazy fetching.
           	if (icon != null) {
          		resourceLinkParams.iconNode = icon;
           	} else {
          		resourceLinkParams.lazyFetch = true;
           	}
           	
            // The link's item URI comes from the work item itself, separate from the presentation
            // href.
            resourceLinkParams.uri = Location.getItemURI(planItem.getWorkItem());
            
            return new ResourceLink(resourceLinkParams, anchor);
        }
        return null;
    }
    
    public static ResourceLink getWorkItemIdResourceLink(IPlanElement planElement) {
        IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
        if (planItem != null) {
            
            String contextRoot = getContextRoot(planElement);

            String href = getWorkItemUri(planItem);
            if (contextRoot != null) { //append project prefix
                href = contextRoot + href;
            }
            
            HTMLAnchorElement anchor = dojo.create(HTMLTags.A,
                    new HTMLAnchorElement.HTMLAnchorElementAttrs().href(href));
            
            
            ResourceLink.ResourceLinkParameters resourceLinkParams = new ResourceLink.ResourceLinkParameters();
            resourceLinkParams.presentationUri = anchor.href;
            // Unlike the summary link, the id link never takes an icon, so it always fetches
            // lazily.
            resourceLinkParams.lazyFetch = true;
            
            resourceLinkParams.uri = Location.getItemURI(planItem.getWorkItem());            
            
            // The visible label is the numeric id as text, and retainLinkText is set on it.
            resourceLinkParams.label = JSNumbers.toString(planItem.getId());
            resourceLinkParams.retainLinkText = true;
            
            return new ResourceLink(resourceLinkParams, anchor);
        }
        return null;
    }
    
    public static String getWorkItemUri(IPlanItem planItem) {
        
        // New items have no server id yet, so their URI is built from the temporary id and the
        // work item type identifier.
        if (isPlanItemNew(planItem)) {
            WorkItemUtil.GetNewWorkItemUri2Parameters params = new WorkItemUtil.GetNewWorkItemUri2Parameters();
            params.tempId = String.valueOf(planItem.getId());
            params.typeId = planItem.getWorkItemType().getIdentifier();
            return WorkItemUtil.getNewWorkItemUri2(params);
        } else {
            return WorkItemUtil.getViewWorkItemUri(planItem.getId());
        }  
    }
    
    public static boolean isPlanItemNew(IPlanItem planItem) {
        // An item counts as new when its work item reports isNew or when its id is negative.
        if (planItem.getWorkItem().isNew() || planItem.getId() < 0) {
            return true;
        }
        return false;
    }
    
    public static String getContextRoot(IPlanElement planElement) {
        // Returns null when the plan model does not define a context root. When it is defined but
        // null, that null is returned as it is.
        if(planElement.getPlanModel().isDefined(IPlanItem.CONTEXT_ROOT)) {
            String contextRoot = (String) planElement.getPlanModel().getAttributeValue(IPlanItem.CONTEXT_ROOT);
            if(contextRoot != null) {
                IProjectArea projectArea = (IProjectArea) planElement.getAttributeValue(IPlanItem.PROJECT_AREA);
                //append the project prefix
                contextRoot += PROJECT_PREFIX + BrowserEnvironment.encodeURIComponent(projectArea.getLabel());
                if(PlanningUtil.isDebugMode()) {
                    contextRoot += DEBUG_PREFIX;
                }
            }
            return contextRoot;
        }
        return null;
    }
}
