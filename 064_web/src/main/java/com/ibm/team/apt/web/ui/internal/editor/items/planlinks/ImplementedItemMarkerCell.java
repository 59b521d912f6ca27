package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ITooltipListener;

/**
 * Custom cell to display an icon if the item is planned for the plan
 */
public class ImplementedItemMarkerCell extends CellGadget implements ITooltipListener {

    /**
     * Set only when the item is planned for this plan. onTooltip compares nodes with it, so while
     * it is null no tooltip is shown.
     */
    private HTMLElement fIconDiv;

    public ImplementedItemMarkerCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, final PlanEditor planEditor) {
        super(column, rowEntry, viewer);
        // Only implemented-item rows are expected here; doCreateCellContent casts the element
        // without a check.
        assert rowEntry.getElement() instanceof RequirementImplementedByItemElement;
    }

    @Override
    protected void doCreateCellContent(final HTMLElement /* @Nullable @ */cellContainer) {
        dojo.addClass(cellContainer, "marker"); //$NON-NLS-1$

        // Check if the element if loaded and display the icon if needed.
        final RequirementImplementedByItemElement implementedItem = (RequirementImplementedByItemElement) fRowEntry.getElement();
        // If the plan item is already loaded the icon is decided now; otherwise the decision waits
        // until it is loaded.
        if (implementedItem.hasPlanItemLoaded()) {
            onPlanItemLoaded(implementedItem, cellContainer);
        } else {
            // The condition id ends in ForMarker while PlanLinkActionCell uses ForAction, so both
            // cells can wait on the same item without clashing. For item 42 this gives
            // _loadPlanItemFor42ForMarker.
            Await.ICondition condition = new Await.ICondition() {
                public boolean evaluate() {
                    return implementedItem.hasPlanItemLoaded();
                }
            };
            Window.IDeferredRunnable runnable = new Window.IDeferredRunnable() {
                public void run() {
                    onPlanItemLoaded(implementedItem, cellContainer);
                }
            };
            // Create a condition to deferred a runnable.  The deferred runnable gets called when the link is loaded.
            // At that point we can process to know if we should render the icon.
            // The string passed in parameter of the method is the identifier for the condition.  It must be unique for each deferred
            // runnable.  For this use case, we use the implemented item identifier with a constant.
            Await.condition(condition,  new StringBuilder("_loadPlanItemFor").append(implementedItem.getIdentifier()).append("ForMarker").toString(), runnable); //$NON-NLS-2$ //$NON-NLS-1$
        }
    }

    private void onPlanItemLoaded(RequirementImplementedByItemElement implementedItem, HTMLElement /* @Nullable @ */cellContainer) {
        // The viewer input must be a PlanLinksRootElement, or this cast fails.
        IPlanModel plan = ((PlanLinksRootElement) fViewer.getViewModel().getInput()).getPlanModel();
        if (implementedItem.isPlannedFor(plan)) {
            fIconDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("iconDiv"), cellContainer); //$NON-NLS-1$
            dojo.addClass(fIconDiv, "belongsToPlan"); //$NON-NLS-1$
        }
    }

    public TooltipParameters onTooltip(HTMLElement onNode) {
        String html = null;
        if (onNode == fIconDiv) {
            // Only the message text is escaped; the surrounding markup is fixed.
            html = "<li><div class=\"iconDiv belongsToPlan\"></div>" //$NON-NLS-1$
                    + Html.escape(Messages.BELONGS_TO_PLAN) + "</li>"; //$NON-NLS-1$
        }
        if (html != null) {
            html = "<ul class=\"com-ibm-team-apt-web-ui-internal-common-viewer-plan-implementedByLink-marker\">" + html + "</ul>"; //$NON-NLS-1$ //$NON-NLS-2$
            TooltipParameters result = new TooltipParameters();
            result.around = onNode;
            result.html = html;
            return result;
        }
        // No tooltip for any node other than the icon.
        return null;
    }
}
