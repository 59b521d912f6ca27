package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.workitem;

import com.ibm.jdojo.base.Color;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.tpt.web.ui.internal.TPTImagePool;
import com.ibm.team.workitem.web.client.WorkItemUtil;

/**
 * Plan cell utility functions.
 */
public class PlanCellUtils extends DojoObject {

    private static Color BLACK = new Color(Color.named.black);
    private static Color WHITE = new Color(Color.named.white);

    /**
     * Gets a contrast to the tag color to display the tag text such that it will be readable.
     */
    public static String getTextColor(String color) {
        Color tagColor = new Color(color);
        // Weighted gray with weights 11, 16 and 5 out of 32 for red, green and blue. Pure red
        // (255,0,0) gives about 87, so white text. Yellow (255,255,0) gives about 215, so black
        // text.
        int grayValue = ((11 * tagColor.r + 16 * tagColor.g + 5 * tagColor.b) / 32);
        // A value of exactly 128 counts as dark and gets white text.
        Color textColor = grayValue > 128 ? BLACK : WHITE;

        return textColor.toHex();
    }

    /**
     * Gets the work item type icon. If the development plan element is resolved, then we put a decoration to the type icon.
     * 
     * @param planItem The development plan element whose work item icon we want.
     */
    public static HTMLElement getWorkItemTypeIcon(IPlanItem planItem) {
        HTMLElement typeIcon = Sprites.create(ImageSource.fromIconUri(planItem.getWorkItem().getIconUri()));

        // Unresolved items return the bare icon. Resolved items get it wrapped in a container with
        // a completion decoration.
        if (!planItem.isResolved()) {
            dojo.addClass(typeIcon, "icon typeIcon"); //$NON-NLS-1$
            return typeIcon;
        }

        // we need to add the completed decoration
        HTMLElement typeContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("typeContainer")); //$NON-NLS-1$

        // The decoration is created inside the container before the icon is placed, so it comes
        // first among the children.
        Sprites.create(TPTImagePool.COMPLETE_OVR, new HTMLElement.HTMLElementAttrs().className("typeDecoration"), typeContainer); //$NON-NLS-1$
        dojo.place(typeIcon, typeContainer);
        dojo.addClass(typeContainer, "icon typeIcon"); //$NON-NLS-1$

        return typeContainer;
    }

    /**
     * Get the work item summary link with the summary text.
     */
    public static HTMLElement getWorkItemSummaryLink(IPlanItem planItem) {
        Integer value = planItem.getId();
        // Ids of zero or less link to "#" because there is no work item page to open.
        String href = (value > 0 ? WorkItemUtil.getViewWorkItemUri(value) : "#"); //$NON-NLS-1$
        // A null summary becomes the empty string, so the title and the text node both get a
        // string.
        String summary = (planItem.getSummary() == null ? "" : planItem.getSummary()); //$NON-NLS-1$
        HTMLElement result = (HTMLElement) dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href(href).title(summary).className("label summaryText")); //$NON-NLS-1$
        result.appendChild(dojo.doc.createTextNode(summary));
        return result;
    }
}
