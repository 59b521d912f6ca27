/*
 * Shows a plan element's progress as a text label followed by an info icon, first loading the
 * progress attribute through the plan model when it is not yet defined. The label provider gets
 * the complexity label and unit by calling back getLabelProviderParameter on this cell. Hovering
 * the icon builds a tooltip that lists the work items the progress is computed from, loaded
 * asynchronously from the planning client's item store. That tooltip relies on
 * fProgressInformation and fInfoIcon, which createProgressContent sets.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.shared.client.internal.model.attributes.ComplexityAttribute;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItem;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ITooltipListener;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class ProgressCell extends CellGadget implements ITooltipListener {
    private static final String INFO_ICON_CLASS_NAME = "info-icon";

    /**
     * The options hold a function bound to this cell, so while building progress text the provider
     * asks the cell for named values such as the complexity label.
     */
    private final ProgressLabelProvider2 fLabelProvider = new ProgressLabelProvider2(new AbstractProgressLabelProvider.LabelProviderOptions(
        (AbstractProgressLabelProvider.IParamaterProvider) Functions.getFunction(this, "getLabelProviderParameter"))); //$NON-NLS-1$
    /**
     * Both fields stay null until createProgressContent runs, which may be after an asynchronous
     * initialize.
     */
    private IProgressInformationDetailed fProgressInformation;
    private HTMLElement fInfoIcon;

    public ProgressCell(IPlanningAttribute<?> attribute, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
        super(column, (IViewEntry) rowEntry, viewer);
    }

    @Override
    protected void doCreateCellContent(final HTMLElement cellContainer) {
        cellContainer.title = ""; //$NON-NLS-1$
        dojo.addClass(cellContainer, "ProgressCell"); //$NON-NLS-1$

        final IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
        // With progress already defined, the content is built at once; otherwise it is built in
        // the future's callback after the plan model has initialized PROGRESS for this one element
        // with no flags.
        if (planElement.isDefined(IPlanItem.PROGRESS)) {
            createProgressContent(cellContainer, planElement);
        } else {
        	IFuture<Void, Object> deferred = new Future();
            deferred.setCallback(new IFuture.IResultCallback<Void>() {
                @Override
                public void call(Void value) {
                    createProgressContent(cellContainer, planElement);
                }
            });
            // initialize progress and then fill in the details
            planElement.getPlanModel().initialize(new IPlanningAttributeIdentifier[] { IPlanItem.PROGRESS }, new IPlanElement[] { planElement }, deferred, new Flag[0]);
                
        }
    }

    /**
     * Fills a label span with the provider's progress text and appends the info icon after it; the
     * icon node is kept so onTooltip can recognise it.
     */
    private void createProgressContent(final HTMLElement cellContainer, final IPlanElement planElement) {
        fProgressInformation = (IProgressInformationDetailed) planElement.getAttributeValue(IPlanItem.PROGRESS);

        HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), cellContainer);
        labelContainer.innerHTML = fLabelProvider.getProgressText(fProgressInformation);

        fInfoIcon = Sprites.create(CommonPlanImagePool.INFO_ICON_URL, new HTMLElement.HTMLElementAttrs().className(INFO_ICON_CLASS_NAME), cellContainer);
    }

    /**
     * "complexityLabel" and "complexityUnit" return the label and abbreviation from the
     * presentation options of the plan model's complexity attribute; any other name returns null.
     */
    private String getLabelProviderParameter(String name) {
        if ("complexityLabel" == name) { //$NON-NLS-1$
            IPlanningAttribute<?> complexity = ((IPlanElement) fRowEntry.getElement()).getPlanModel().findAttribute(IPlanItem.COMPLEXITY);
            return ((ComplexityAttribute) complexity).getPresentationOptions().label;
        } else if ("complexityUnit" == name) { //$NON-NLS-1$
            IPlanningAttribute<?> complexity = ((IPlanElement) fRowEntry.getElement()).getPlanModel().findAttribute(IPlanItem.COMPLEXITY);
            return ((ComplexityAttribute) complexity).getPresentationOptions().abbreviation;
        } else {
            return null;
        }
    }

    /**
     * Only the info icon gets a tooltip; any other node returns null. The contents are built
     * lazily and anchored around the icon.
     */
    public ITooltipListener.TooltipParameters onTooltip(HTMLElement node) {
        if (node != fInfoIcon) {
            return null;
        }
        ITooltipListener.TooltipParameters result = new ITooltipListener.TooltipParameters();
        result.around = fInfoIcon;
        result.createContents = new ITooltipListener.TooltipParameters.ICreateContentsCallback() {
            // Each descendant item id becomes a work-item handle. For example, two ids give two
            // handles, a "Loading..." text, and later a list of two links. With no ids, the
            // tooltip says that progress uses only the item's own information.
            public Node invoke() {
                final HTMLElement tooltipDomNode = (HTMLElement) dojo.create(HTMLTags.DIV, null);
                IUIItemHandle[] handles = (IUIItemHandle[]) JSArrays.create();
                for (String itemId : fProgressInformation.getDescendantsItemIds()) {
                    JSArrays.push(handles, UIItemHandle.itemHandleFrom(ItemType.WorkItem, itemId));
                }

                if (handles.length > 0) {
                    dojo.place(dojo.doc.createTextNode("Loading..."), tooltipDomNode);

                    Future<WorkItem[], Object> onWorkItemsLoaded = new Future<WorkItem[], Object>();
                    onWorkItemsLoaded.setCallback(new IFuture.IResultCallback<WorkItem[]>() {
                        public void call(WorkItem[] result) {
                            // Clears the loading text and writes the heading and list into the
                            // node that was already returned.
                            dojo.empty(tooltipDomNode);
                            dojo.place(dojo.doc.createTextNode("The progress for this work item is computed using the following work items:"), //$NON-NLS-1$
                                tooltipDomNode);
                            HTMLElement ul = (HTMLElement) dojo.create(HTMLTags.UL, null, tooltipDomNode);
                            for (WorkItem wi : result) {
                                HTMLElement li = (HTMLElement) dojo.create(HTMLTags.LI, new HTMLElement.HTMLElementAttrs().className("ProgressCell-hover-item"), ul); //$NON-NLS-1$
                                // Each list entry becomes a link label whose href is the work
                                // item's named URI.
                                FutureLabel.FutureLabelParameters<WorkItem> flp = new FutureLabel.FutureLabelParameters<WorkItem>(UIItemHandle.itemHandleFor(wi));
                                flp.fDomNode = li;
                                flp.fHref = Location.getNamedURI(wi);
                                flp.fStyles = new FutureLabel.Style[] { FutureLabel.Style.Link };
                                new FutureLabel(flp);
                            }
                        }
                    });
                    // Loads all handles in one request; the callback above fills the tooltip when
                    // the items arrive.
                    PlanningClient2.getInstance().getItemStore().withItems(handles, onWorkItemsLoaded, new Flag[0]);
                } else {
                    dojo.place(dojo.doc.createTextNode("The progress for this work item is computed using only its own information."), //$NON-NLS-1$
                        tooltipDomNode);
                }

                return tooltipDomNode;
            }
        };
        return result;
    }
}
