/*
 * Draws the marker cell of a plan grid row and builds the tooltip that explains it. The cell holds
 * a dirty asterisk and an icon whose CSS classes show whether the row is outside its primary
 * location, read-only in the plan, or carries messages. doCreateCellContent collects custom marker
 * tags and plan check problems into fMessages, sorts them and styles fIconDiv from the first one.
 * onTooltip later reads fMessages and the same outplace and read-only sources to build an HTML
 * list. setReadOnly re-applies the read-only class once the icon exists.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IMessage;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.planning.IReadOnlyInPlan;
import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.api.ui.structure.IOutplaceMessageProvider;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.model.attributes.PlanCheckAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ITooltipListener;

public class MarkerCell extends CellGadget implements ITooltipListener {

    /**
     * Filled during doCreateCellContent and read by onTooltip, so messages appear in a tooltip
     * only after the content has been created.
     */
    private JSArray<IMessage> fMessages;
    /**
     * Null until doCreateCellContent runs; the tooltip and read-only updates depend on it.
     */
    private HTMLElement fIconDiv;
    
    public MarkerCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,
            GridViewer viewer) {
        super(column, rowEntry, viewer);
        fMessages = new JSArray<IMessage>();
        
        assert rowEntry.getElement() instanceof IPlanElement;
    }
    
    @Override
    public TooltipParameters onTooltip(HTMLElement eventNode) {
        String html = null;
        // Only hovering the icon gives a tooltip; for any other node html stays null and null is
        // returned.
        if (eventNode == fIconDiv) {
            if (!fRowEntry.hasTag(PrimaryLocationTag.INSTANCE)) {
                IViewModelTransformer modelTransformer = fRowEntry.getModel().getModelTransformer();
                if (modelTransformer instanceof IOutplaceMessageProvider) {
                    IOutplaceMessageProvider.Reason[] reasons = 
                        ((IOutplaceMessageProvider) modelTransformer).getOutplaceReason(fRowEntry);
                    // A later section that applies replaces this text rather than appending:
                    // read-only reasons override outplace reasons, and messages override both.
                    html = "";
                    for (int i = 0; i < reasons.length; i++) {
                        // Each reason becomes a list item with an icon class: NotInGroup scope
                        // uses outplace-group, any other scope outplace-plan, and the message text
                        // is HTML-escaped.
                        html += NLS.bind("<li><div class=\"iconDiv ${0}\"></div>${1}</li>", 
                                         (reasons[i].scope == IOutplaceMessageProvider.Scope.NotInGroup) ? "outplace-group" : "outplace-plan",
                                         Html.escape(reasons[i].message));
                    }                    
                }
            }
            IReadOnlyInPlan readOnlyInPlan = getReadOnlyInPlanAttribute();
            if (readOnlyInPlan != null && readOnlyInPlan.isReadOnly()) {
                String[] reasons = readOnlyInPlan.getReasons();
                html = "";
                for (int i = 0; i < reasons.length; i++) {
                    html += NLS.bind("<li><div class=\"iconDiv ${0}\"></div>${1}</li>", 
                                    "outplace-plan",
                                    Html.escape(reasons[i]));
                    
                }

            }
            if (fMessages.length > 0) {
                html = "";
                for (IMessage message : fMessages.toArray()) {
                    html += "<li><div class=\"iconDiv " + classForSeverity(message.getSeverity()) + "\"></div>" + Html.escape(message.getMessage()) + "</li>";
                }
            }
        }
        // A null html means no section applied, so no tooltip; zero reasons still give an empty
        // string and therefore an empty list.
        if (html != null) {
            html = "<ul class=\"com-ibm-team-apt-web-ui-internal-common-viewer-plan-marker\">" + html + "</ul>";
            TooltipParameters result = new ITooltipListener.TooltipParameters();
            result.around = eventNode;
            result.html = html;
            return result;
        }
        return null;
    }
    
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        dojo.addClass(cellContainer, "marker");
        HTMLElement dirtyDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("dirtyDiv"));
        // The asterisk div is added for every row; only rows whose DIRTY attribute reports dirty
        // get the dirty class.
        dirtyDiv.appendChild(dojo.doc.createTextNode("*"));
        cellContainer.appendChild(dirtyDiv);
        IMappable element = fRowEntry.getElement();
        final IPlanElement planElement = (element instanceof IPlanElement) ? (IPlanElement) element : null;
        if (planElement != null && planElement.isDefined(IPlanItem.DIRTY)) {
            DirtyAttribute.DirtyAttributes value = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
            if (value.isDirty()) {
                dojo.addClass(dirtyDiv, "dirty");
            }
        }
        boolean includeProblemsForOutplaceItems = false;
        fIconDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("iconDiv"), cellContainer);
        // For a row outside its primary location, the icon gets outplace-plan if any reason has
        // NotInPlan scope, else outplace-group; e.g. reasons [NotInGroup, NotInPlan] give
        // outplace-plan, and the loop stops at the first NotInPlan reason.
        if (! fRowEntry.hasTag(PrimaryLocationTag.INSTANCE)) {
            IViewModelTransformer modelTransformer = fRowEntry.getModel().getModelTransformer();
            boolean outplacePlan = false;
            if (modelTransformer instanceof IOutplaceMessageProvider) {
                IOutplaceMessageProvider.Reason[] reasons = 
                    ((IOutplaceMessageProvider) modelTransformer).getOutplaceReason(fRowEntry);
                for (int i = 0; !outplacePlan && i < reasons.length; i++) {
                    outplacePlan = (reasons[i].scope == IOutplaceMessageProvider.Scope.NotInPlan);
                }                    
            }
            dojo.addClass(fIconDiv, (outplacePlan) ? "outplace-plan" : "outplace-group");
            includeProblemsForOutplaceItems = showProblemsForOutplaceItems(planElement);
        }
        // Primary-location rows always collect tags and problems; other rows do so only when
        // showProblemsForOutplaceItems found a problem with ignoreOutplaceProblems set.
        if (fRowEntry.hasTag(PrimaryLocationTag.INSTANCE) || includeProblemsForOutplaceItems) {
            for (CustomMarkerTag markerTag : fRowEntry.getTags(CustomMarkerTag.class)) {
                fMessages.push(markerTag);
            }
            if (isReadOnlyInPlan()) {
                dojo.addClass(fIconDiv, "outplace-plan");
            }
            if (planElement != null && planElement.isDefined(IPlanItem.STATUS_REPORT)) {
                PlanCheckAttribute.Problems value = (PlanCheckAttribute.Problems) planElement.getAttributeValue(IPlanItem.STATUS_REPORT);
                for (PlanCheckAttribute.Problem problem : value.getProblems().toArray()) {
                    fMessages.push(problem);
                }
            } 
            // The comparator negates Severity's compareTo, so messages run in reverse natural
            // order and the first one sets the icon's severity class.
            fMessages.sort(new JSArray.IComparator<IMessage>() {
                public int compare(IMessage left, IMessage right) {
                    return -(left.getSeverity().compareTo(right.getSeverity()));
                }
            });
            if (fMessages.length > 0) {
                dojo.addClass(fIconDiv, classForSeverity(((IMessage) fMessages.get(0)).getSeverity()));
            }
        }
    }
    /**
     * Maps INFO, WARNING and both error levels to icon classes; any other severity gives null.
     */
    private String classForSeverity(Severity severity) {
        switch (severity) {
        case INFO:
            return "info";
        case WARNING:
            return "warning";
        case ERROR:
        case FATAL_ERROR:
            return "error";
        default:
            return null;
        }
    }
    /**
     * True as soon as one plan check problem reports ignoreOutplaceProblems; false with no plan
     * element, no STATUS_REPORT or no such problem.
     */
    private boolean showProblemsForOutplaceItems(IPlanElement planElement) {
        if (planElement != null && planElement.isDefined(IPlanItem.STATUS_REPORT)) {
            PlanCheckAttribute.Problems value = (PlanCheckAttribute.Problems) planElement.getAttributeValue(IPlanItem.STATUS_REPORT);
            for (PlanCheckAttribute.Problem problem : value.getProblems().toArray()) {
                if (problem.ignoreOutplaceProblems()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
    
    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // Read-only state can change after creation, so the class is added again here; this class
        // only ever adds it and never removes it.
        updateMarkerForReadOnlyInPlan();
    }
    
    private void updateMarkerForReadOnlyInPlan() {
        // Skipped before doCreateCellContent has created the icon.
        if (isReadOnlyInPlan() && fIconDiv != null) {
            dojo.addClass(fIconDiv, "outplace-plan");
        }
    }
    
    private boolean isReadOnlyInPlan() {
        IReadOnlyInPlan readOnlyInPlan = getReadOnlyInPlanAttribute();
        if (readOnlyInPlan != null) {
            return readOnlyInPlan.isReadOnly();
        } else {
            return false;
        }
    }

    /**
     * Returns null when the row element is not a plan element or lacks READ_ONLY_IN_PLAN, which
     * callers treat as not read-only.
     */
    private IReadOnlyInPlan getReadOnlyInPlanAttribute() {
        IMappable element = fRowEntry.getElement();
        final IPlanElement planElement = (element instanceof IPlanElement) ? (IPlanElement) element : null;
        if (planElement != null && planElement.isDefined(IPlanItem.READ_ONLY_IN_PLAN)) {
            return (IReadOnlyInPlan) planElement.getAttributeValue(IPlanItem.READ_ONLY_IN_PLAN);
        } else {
            return null;
        }
    }
    
}
