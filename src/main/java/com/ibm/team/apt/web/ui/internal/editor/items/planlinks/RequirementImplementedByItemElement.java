/*
 * One "implemented by" link of a requirement, built either from a loaded plan item or from the raw
 * link data of the requirement. Label and URL come from the plan item when one is present.
 * Otherwise they come from the link data, and the URL stands in for a missing or empty label. A
 * later onPlanItemLoaded marks the element as loaded and, if a plan item was found, replaces the
 * label and URL with the plan item's values.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.web.client.internal.util.Location;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader;

public class RequirementImplementedByItemElement extends DojoObject implements IMappable
{

    /**
     * One counter is shared by all instances, so each element gets its own identifier in creation
     * order, for example "0", "1", "2".
     */
    private static int fRunningId = 0;
    private static final String BLANK_STRING = ""; //$NON-NLS-1$

    private final String fId;
    private String fLabel;
    private String fLinkUrl;
    private final RequirementsCollectionLoader.RequirementInfo.ImplementedByItem fItem;
    private final RequirementElement fImplementsReq;
    private IPlanItem fPlanItem;
    private boolean fPlanItemLoaded = false;


    public RequirementImplementedByItemElement(RequirementElement requirement,
        RequirementsCollectionLoader.RequirementInfo.ImplementedByItem implementedByItem, IPlanItem planItem)
    {
        this.fPlanItem = planItem;
        this.fItem = implementedByItem;
        this.fImplementsReq = requirement;
        this.fId = "" + (fRunningId++);

        // At least one source must be given, because the attribute setup reads from whichever one
        // is present.
        assert fPlanItem != null || fItem != null;

        initializeAttributes();
    }


    private void initializeAttributes()
    {
        // A plan item given at construction counts as already loaded, so no later plan-model load
        // is needed for this element.
        if (fPlanItem != null)
        {
            fPlanItemLoaded = true;
            setAttributesFromPlanItem();
        }
        else
        {
            setAttributesFromItem();
        }
    }


    private void setAttributesFromPlanItem()
    {
        this.fLabel = this.fPlanItem.getSummary();
        this.fLinkUrl = Location.getItemURI(this.fPlanItem.getWorkItem());
    }


    private void setAttributesFromItem()
    {
        this.fLabel = this.fItem.label;
        this.fLinkUrl = this.fItem.url;

        // Falls back to the URL so the link never shows an empty label. A missing label with URL U
        // makes the label U.
        if (this.fLabel == null || this.fLabel.length() == 0)
        {
            this.fLabel = this.fLinkUrl;
        }
    }


    public String getLinkUrl()
    {
        return this.fLinkUrl;
    }


    public String getLabel()
    {
        return this.fLabel;
    }


    public RequirementElement getImplementsRequirement()
    {
        return this.fImplementsReq;
    }


    @Override
    public String getIdentifier()
    {
        return this.fId;
    }


    public boolean hasPlanItemLoaded()
    {
        return this.fPlanItemLoaded;
    }


    public IPlanItem getPlanItem()
    {
        return this.fPlanItem;
    }


    /**
     * True only when the plan item is known, the given plan has an element with the same UUID, and
     * that element's inclusion attribute reports it as included. An unknown plan item or a missing
     * element gives false.
     */
    public boolean isPlannedFor(IPlanModel plan)
    {
        if (this.fPlanItem != null)
        {
            IPlanElement planElement = plan.getPlanElement(this.fPlanItem.getUuid());
            if (planElement != null)
            {
                IPlanInclusion inclusion = (IPlanInclusion) planElement.getAttributeValue(IPlanItem.INCLUSION);
                return inclusion.isIncluded();
            }
        }
        return false;
    }


    /**
     * Marks the element loaded even when the lookup found nothing, so the load is not repeated. In
     * that case the label and URL from the link data stay in place.
     */
    public void onPlanItemLoaded(IPlanItem planItem)
    {
        this.fPlanItem = planItem;
        this.fPlanItemLoaded = true;
        if (this.fPlanItem != null)
        {
            setAttributesFromPlanItem();
        }
    }


    /**
     * These are the attributes the plan model is initialized with before items are matched. They
     * include the inclusion attribute that isPlannedFor reads.
     */
    public static IPlanningAttributeIdentifier[] getPlanItemDependentAttributes()
    {
        return new IPlanningAttributeIdentifier[] {
            IPlanItem.ID, IPlanItem.SUMMARY,
            IPlanItem.INCLUSION
        };
    }
}
