/*
 * Renders the "implemented by" cell of the plan-links grid for two row kinds. A requirement row
 * shows a tree twistie and a count text. A listener keeps that count current, removes the empty
 * styling and expands the row as implementing items are added. An implementing-item row shows a
 * resource link. If that row's plan item has not been loaded yet, the cell first initializes the
 * plan model under a progress service, matches the plan item by URI and only then builds the link.
 * Destroying the cell releases the link and the twistie it created.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.GadgetUtility;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanCellUtils;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeTwistie;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class RequirementLinkImplementedByCell extends CellGadget implements IKeyboardHandler
{
    private ResourceLink fResourceLink;
    private TreeTwistie fTreeTwistie;
    private final PlanEditor fPlanEditor;
    private final IPlanModel fPlanModel;
    private HTMLElement fImplementedByItemsDiv;
    private PlanLinkElement.IChildAddedEventListener fChildAddedListener;


    public RequirementLinkImplementedByCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,
        GridViewer viewer, final PlanEditor planEditor)
    {
        // We need to upcast as the super-class API isn't generic
        super(column, (IViewEntry) rowEntry, viewer);

        // Both the twistie and the child listener are created only for requirement rows, so they
        // stay null for implementing-item rows.
        if (this.fRowEntry.getElement() instanceof RequirementElement)
        {
            // The tree level is computed relative to the implementing-item element class, which
            // places the twistie at the level of the requirement's children.
            this.fTreeTwistie = new TreeTwistie(GadgetUtility.getTreeLevel(rowEntry,
                RequirementImplementedByItemElement.class), (IViewEntry) rowEntry, (GridViewer) this.fViewer);

            final RequirementElement requirementLinkElement = (RequirementElement) this.fRowEntry.getElement();
            this.fChildAddedListener = new PlanLinkElement.IChildAddedEventListener()
            {
                @Override
                public void onChildAdded(IMappable child)
                {
                    // Children of other types leave the count text and expansion state untouched.
                    if (child instanceof RequirementImplementedByItemElement)
                    {
                        String implementedBy;
                        RequirementImplementedByItemElement[] implementedByLinks =
                            requirementLinkElement.getImplementedByLinks();
                        // Uses the singular wording for exactly one link; otherwise, for example
                        // with 3 links, the label reads "Implemented by 3 plan items".
                        if (implementedByLinks.length == 1)
                        {
                            implementedBy = "Implemented by 1 plan item";
                        }
                        else
                        {
                            implementedBy = JSStrings.substitute(
                                "Implemented by ${0} plan items", Integer.valueOf(implementedByLinks.length));
                        }
                        // Relies on the span being created in doCreateCellContent before this
                        // listener is registered, which the order of steps there guarantees.
                        RequirementLinkImplementedByCell.this.fImplementedByItemsDiv.innerHTML = implementedBy;
                        if (dojo.hasClass(RequirementLinkImplementedByCell.this.fImplementedByItemsDiv, "noItems")) //$NON-NLS-1$
                        {
                            dojo.removeClass(RequirementLinkImplementedByCell.this.fImplementedByItemsDiv, "noItems"); //$NON-NLS-1$
                        }
                        // The row is expanded only when it is collapsed, so a new child becomes
                        // visible without resetting an already expanded row.
                        if (!RequirementLinkImplementedByCell.this.fViewer.getExpansionState(RequirementLinkImplementedByCell.this.fRowEntry))
                        {
                            RequirementLinkImplementedByCell.this.fViewer.setExpandedState(
                                RequirementLinkImplementedByCell.this.fRowEntry, true);
                        }
                    }
                }
            };
        }
        fPlanEditor = planEditor;
        // The plan model is taken from the viewer's root input, so the input must be a plan-links
        // root element.
        fPlanModel = ((PlanLinksRootElement) viewer.getViewModel().getInput()).getPlanModel();
    }


    @Override
    protected void doCreateCellContent(final HTMLElement cellContainer)
    {
        final IMappable element = (IMappable) this.fRowEntry.getElement();
        final String implementedBy;
        if (element instanceof RequirementImplementedByItemElement)
        {
            final RequirementImplementedByItemElement linkElement = (RequirementImplementedByItemElement) element;

            // The already loaded case builds the link at once. The other case defers it until the
            // plan model has been initialized.
            if (linkElement.hasPlanItemLoaded())
            {
                createResourceLink(cellContainer, linkElement);
            }
            else
            {
                loadPlanItem(cellContainer, linkElement);
            }
        }
        else if (element instanceof RequirementElement)
        {
            // The twistie is placed first, so it appears before the count text in the cell.
            dojo.place(this.fTreeTwistie.createGadget(), cellContainer);
            final RequirementElement requirement = (RequirementElement) element;
            final RequirementImplementedByItemElement[] linkedElements = requirement.getImplementedByLinks();
            // Zero links get the "noItems" class. The child listener removes that class when the
            // first link arrives.
            if (linkedElements == null || linkedElements.length <= 0)
            {
                implementedBy = "Implemented by none";
                this.fImplementedByItemsDiv = (HTMLElement) dojo.create(HTMLTags.SPAN,
                    new HTMLElement.HTMLElementAttrs().className("noItems").innerHTML(implementedBy), cellContainer); //$NON-NLS-1$
            }
            else
            {
                if (linkedElements.length == 1)
                {
                    implementedBy = "Implemented by 1 plan item";
                }
                else
                {
                    implementedBy = JSStrings.substitute("Implemented by ${0} plan items",
                        Integer.valueOf(linkedElements.length));
                }
                this.fImplementedByItemsDiv = (HTMLElement) dojo.create(HTMLTags.SPAN,
                    new HTMLElement.HTMLElementAttrs().innerHTML(implementedBy).className("implementedByItems"), cellContainer); //$NON-NLS-1$
            }
            // The listener is registered only after the span exists, because it writes into that
            // span.
            requirement.addChildAddedEventListener(this.fChildAddedListener);
        }

        // No title tooltip for this cell.
        cellContainer.removeAttribute("title"); //$NON-NLS-1$
    }


    @Override
    protected void doDestroy()
    {
        // The link and twistie exist only for some row kinds, so each is released only if it was
        // created, and then cleared so a repeated destroy does nothing.
        if (fResourceLink != null)
        {
            fResourceLink.destroy(false);
            fResourceLink = null;
        }

        if (fTreeTwistie != null)
        {
            fTreeTwistie.destroy();
            fTreeTwistie = null;
        }

        super.doDestroy();
    }


    /**
     * Initializes the plan model with the attributes implementing items depend on, across all
     * current plan elements, inside a progress-service run. Success builds the link; failure shows
     * an error message through the editor's message service.
     */
    private void loadPlanItem(final HTMLElement cellContainer, final RequirementImplementedByItemElement item)
    {
        IProgressService service = fPlanEditor.getService(IProgressService.class);

        IProgressRunnable<Void, RuntimeException> progressRunnable = new IProgressRunnable<Void, RuntimeException>()
        {

            @Override
            public Void run(IProgressMonitor monitor) throws RuntimeException
            {
                IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>()
                {
                    @Override
                    public void call(Void result)
                    {
                        onPlanItemsLoaded(cellContainer, item);
                    }
                };
                IFuture.IResultCallback<Object> errCallback = new IFuture.IResultCallback<Object>()
                {

                    @Override
                    public void call(Object result)
                    {
                        handleError("Problems initializing plan model.", result);
                    }
                };
                // The future joins the success and error callbacks to the progress monitor, so the
                // result of the initialization arrives through these callbacks after run returns.
                IFuture<Void, Object> future = Future.newInstance(callback, errCallback, monitor);
                fPlanModel.initialize(RequirementImplementedByItemElement.getPlanItemDependentAttributes(),
                    fPlanModel.getAllPlanElements(), future, new Flag[0]);
                return null;
            }
        };

        service.runWithProgress(progressRunnable);
    }


    private void onPlanItemsLoaded(HTMLElement cellContainer, RequirementImplementedByItemElement item)
    {
        // The lookup may find no plan item. In that case the element keeps the label and URL it
        // got from the requirement data, and the link is still built from them.
        item.onPlanItemLoaded(getPlanItem(item));
        createResourceLink(cellContainer, item);
    }


    /**
     * Builds a resource link whose label, URI and presentation URI come from the element. An empty
     * icon is created in the cell and passed as the link's icon node. The link is placed in a
     * "link" div appended after that icon.
     */
    private void createResourceLink(HTMLElement cellContainer,
        RequirementImplementedByItemElement linkElement)
    {
        Document doc = dojo.doc;
        HTMLElement img = Sprites.create(CommonPlanImagePool.EMPTY,
            new HTMLElement.HTMLElementAttrs().className("icon"), cellContainer); //$NON-NLS-1$
        // The anchor's text and href are both the link URL, and it is handed to the resource link
        // together with the parameters.
        HTMLAnchorElement anchor = (HTMLAnchorElement) doc.createElement(HTMLTags.A);
        anchor.appendChild(doc.createTextNode(linkElement.getLinkUrl()));
        anchor.href = linkElement.getLinkUrl();
        ResourceLink.ResourceLinkParameters args = new ResourceLink.ResourceLinkParameters();
        args.label = linkElement.getLabel();
        args.uri = linkElement.getLinkUrl();
        args.presentationUri = linkElement.getLinkUrl();
        args.iconNode = img;
        this.fResourceLink = new ResourceLink(args, anchor);
        HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV,
            new HTMLElement.HTMLElementAttrs().className("link"), cellContainer); //$NON-NLS-1$
        dojo.place(this.fResourceLink.domNode, container);
    }


    /**
     * Scans all plan elements for a plan item whose work item URI matches the element's link URL.
     * It first compares the item URI form, then the named URI form. A link URL in the named form
     * therefore fails the first comparison and matches on the second.
     */
    private IPlanItem getPlanItem(RequirementImplementedByItemElement element)
    {
        IPlanElement[] planElements = fPlanModel.getAllPlanElements();
        if (planElements != null && planElements.length > 0)
        {
            for (IPlanElement planElement : planElements)
            {
                // Plan elements that do not adapt to a plan item are skipped.
                IPlanItem planItem = (IPlanItem) planElement.getAdapter(IPlanItem.class);
                if (planItem != null)
                {
                    String itemUri = element.getLinkUrl();

                    IUIItem item = planItem.getWorkItem();
                    String elementUri = Location.getItemURI(item);
                    if (itemUri.equals(elementUri))
                    {
                        return planItem;
                    }
                    else
                    {
                        elementUri = Location.getNamedURI(item);
                        if (itemUri.equals(elementUri))
                        {
                            return planItem;
                        }
                    }
                }
            }
        }
        // Reached when the plan has no elements or no plan item matches either URI form.
        return null;
    }


    protected void handleError(String message, Object exception)
    {
        IMessageService service = fPlanEditor.getService(IMessageService.class);
        service.showMessage(new Status(Severity.ERROR, message, exception));
    }


    @Override
    public boolean onKeyDown(KeyboardEvent event)
    {
        // Only implementing-item rows that already have a resource link react to keys. Every other
        // case returns false so the event goes on to other handlers.
        if (fRowEntry.getElement() instanceof RequirementImplementedByItemElement && fResourceLink != null)
        {
            switch (event.keyCode)
            {
                case 13:
                    RequirementImplementedByItemElement implementedItem =
                        (RequirementImplementedByItemElement) this.fRowEntry.getElement();
                    String linkRef = implementedItem.getLinkUrl();
                    // Prefers the work item URI of the matched plan item and falls back to the raw
                    // link URL when no plan item was found.
                    if (implementedItem.getPlanItem() != null)
                    {
                        linkRef = PlanCellUtils.getWorkItemUri(implementedItem.getPlanItem());
                    }
                    // Replaces the current page with the target, so the plan page is not kept in
                    // the browser history.
                    BrowserEnvironment.window.location.replace(linkRef);
                    event.preventDefault();
                    return true;
            }
        }
        return false;
    }
}
