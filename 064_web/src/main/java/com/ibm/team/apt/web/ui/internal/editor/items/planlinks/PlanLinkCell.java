/*
 * Renders one grid cell of a plan link row, choosing by column label between a name cell and a
 * comment cell. A name cell holds an optional tree twistie, an icon and a resource link, and a
 * comment cell shows the raw link URL. Text direction is read from the viewer and reapplied to the
 * link anchor whenever the viewer publishes a new direction or the resource link applies its
 * title. Enter in a name cell opens the link, other keys go to the row gadget, and doDestroy
 * releases the link, the twistie and the direction listener.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.web.client.BidiUtil;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GadgetUtility;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;

/**
 * Cell gadget for Plan Link name.
 */
public class PlanLinkCell extends CellGadget implements IKeyboardHandler {

    /**
     * Column label, compared with the name and comment column labels to choose what the cell
     * renders and whether Enter opens the link.
     */
    protected final String /* @final@ */fAttribute;
    private ResourceLink fResourceLink;
    private TreeTwistie fTreeTwistie;
    private PlanLinkElement fPlanLinkElement;
    /**
     * Base text direction last read from the viewer: ltr, rtl, auto, or any other value, which
     * clears direction styling.
     */
    private String fTextDir;
    /**
     * Made in the constructor so that direction changes later published by the viewer restyle the
     * anchor; released in doDestroy.
     */
    private ConnectHandle fOnDirectionChangeHandle;
    private ConnectHandle fOnLabelChangeHandle;
    private HTMLElement fTextContainer;

    /**
     * @param column column
     * @param rowEntry the element
     * @param viewer the grid viewer
     * @param planEditor the plan editor
     */
    public PlanLinkCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, final PlanEditor planEditor) {
        super(column, rowEntry, viewer);
        fAttribute = column.getLabel();
        // The row element must be a plan link or this cast fails; only requirement collections get
        // a tree twistie, placed at the row's depth among plan link entries.
        fPlanLinkElement = (PlanLinkElement) fRowEntry.getElement();
        if (fPlanLinkElement instanceof RequirementCollectionElement) {
            fTreeTwistie = new RequirementCollectionLinkTreeTwisite(GadgetUtility.getTreeLevel(rowEntry, PlanLinkElement.class), rowEntry, viewer, planEditor);
        }
        if (fTextDir == null) {
            fTextDir = viewer.getBaseTextDir();
        }
        // When the viewer has no direction at construction time, no listener is connected, so
        // later directions published by the viewer are not followed.
        if (fTextDir != null) {
            fOnDirectionChangeHandle = dojo.connect(fViewer, "publishTextDir", this, "_setBaseTextDir"); //$NON-NLS-2
        }
    }

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {

        Document doc = dojo.doc;
        if (fAttribute.compareTo(PlanLinkColumns.NAME.getLabel()) == 0) {

            // Links to local plans point to the plan view URL
            String linkRef = fPlanLinkElement.getLinkURL();
            // A link to a local item targets the plan view, so with a local id the anchor href
            // becomes the plan view URI while args.uri below keeps the original link URL.
            if (fPlanLinkElement.getLocalItemId() != null) {
                linkRef = PlanningUtil.getPlanViewURI(fPlanLinkElement.getLocalItemId(), null);
            }

            HTMLElement linkContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("linkContainer"), cellContainer); //$NON-NLS-1$
            // Kept so _setBaseTextDir can find the anchor; it must be set before the direction is
            // applied at the end of this branch.
            fTextContainer = linkContainer;
            // Create a tree twistie, if needed
            if (fTreeTwistie != null) {
                dojo.place(fTreeTwistie.createGadget(), linkContainer);
            }

            HTMLAnchorElement anchor = (HTMLAnchorElement) doc.createElement(HTMLTags.A);
            // The raw label goes into a text node, which is not parsed as HTML, while the resource
            // link label below is escaped first.
            anchor.appendChild(doc.createTextNode(fPlanLinkElement.getLabel()));
            anchor.href = linkRef;
            ResourceLink.ResourceLinkParameters args = new ResourceLink.ResourceLinkParameters();
            args.uri = fPlanLinkElement.getLinkURL();
            args.presentationUri = linkRef;
            args.label = Html.escape(fPlanLinkElement.getLabel());

            String imageUrl = fPlanLinkElement.getIconURL();

            // Fall back to the requirement icon when no icon URL is set, so that no empty src is rendered
            if (imageUrl == null || imageUrl.length() == 0) {
                imageUrl = PlanLinksImagePool.REQUIREMENT.toUri();
            }

            HTMLImageElement img = (HTMLImageElement) dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(imageUrl).className("icon"), linkContainer); //$NON-NLS
            args.iconNode = img;
            fResourceLink = new ResourceLink(args, anchor);
            // Reruns the direction styling each time the resource link applies its title, so the
            // anchor's direction follows title updates.
            dojo.connect(fResourceLink, "_applyTitle", this, "_setBaseTextDir"); //$NON-NLS
            HTMLElement linkNode = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("link"), linkContainer); //$NON-NLS
            dojo.place(fResourceLink.domNode, linkNode);
            // Applied only now, after the resource link is placed in the container, because the
            // styling looks up the first anchor inside the container.
            _setBaseTextDir();
        } else if (fAttribute.compareTo(PlanLinkColumns.COMMENTS.getLabel()) == 0) {
            String linkURL = fPlanLinkElement.getLinkURL();
            // The comment column shows the link URL as plain text; any other column stays empty.
            dojo.place(doc.createTextNode(linkURL), cellContainer);
        }
        // Clears any title on the cell container, whichever column this is.
        cellContainer.removeAttribute("title"); //$NON-NLS
    }

    public boolean onKeyDown(KeyboardEvent event) {
        if (fAttribute.compareTo(PlanLinkColumns.NAME.getLabel()) == 0) {
            switch (event.keyCode) {
            case dojo.keys.ENTER:
                PlanLinkElement planLinkElement = (PlanLinkElement) fRowEntry.getElement();
                String linkRef = planLinkElement.getLinkURL();
                if (planLinkElement.getLocalItemId() != null) {
                    linkRef = PlanningUtil.getPlanViewURI(planLinkElement.getLocalItemId(), null);
                }
                // replace navigates without keeping the current page in the browser history.
                BrowserEnvironment.window.location.replace(linkRef);
                event.preventDefault();
                return true;
            }
        }

        // Keys not handled here, including Enter outside the name column, go to the row gadget
        // when it handles keyboard input.
        ViewEntryGadget viewEntryGadget = fViewer.getViewEntryGadget(fRowEntry);
        if (viewEntryGadget instanceof IKeyboardHandler) {
            return ((IKeyboardHandler) viewEntryGadget).onKeyDown(event);
        }
        return false;
    }

    @Override
    protected void doDestroy() {
        // Releases the resource link and the twistie this cell created, then the direction
        // listener, before the base class cleanup.
        if (fResourceLink != null) {
            if (fOnLabelChangeHandle != null) {
                dojo.disconnect(fOnLabelChangeHandle);
            }
            fResourceLink.destroy(false);
            fResourceLink = null;
        }
        if (fTreeTwistie != null) {
            fTreeTwistie.destroy();
            fTreeTwistie = null;
        }
        if (fOnDirectionChangeHandle != null) {
            dojo.disconnect(fOnDirectionChangeHandle);
        }
        super.doDestroy();
    }

    private void _setBaseTextDir() {
        fTextDir = fViewer.getBaseTextDir();
        Node anchor = dojo.query("a", fTextContainer).get(0); //$NON-NLS
        // Explicit ltr or rtl is applied as given with embedded bidi; auto derives the direction
        // from the anchor's content; any other value, including null, clears both styles.
        if (fTextDir == "ltr" || fTextDir == "rtl") { //$NON-NLS
            dojo.style(anchor, "direction", fTextDir); //$NON-NLS
            dojo.style(anchor, "unicodeBidi", "embed"); //$NON-NLS
        } else if (fTextDir == "auto") { //$NON-NLS
            String textDir = BidiUtil.getElementBaseTextDir(anchor);
            dojo.style(anchor, "direction", textDir); //$NON-NLS
            dojo.style(anchor, "unicodeBidi", "embed"); //$NON-NLS
        } else {
            dojo.style(anchor, "direction", ""); //$NON-NLS
            dojo.style(anchor, "unicodeBidi", ""); //$NON-NLS
        }
    }
}
