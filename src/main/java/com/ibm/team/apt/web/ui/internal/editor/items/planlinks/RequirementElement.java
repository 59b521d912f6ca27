/*
 * Models one requirement of a requirement collection as a plan-link element that also tracks the
 * plan items implementing it. The constructor copies title, URL and link type from the requirement
 * data and the collection, and builds one implementing-item element for each implemented-by entry
 * in that data. Implementing items added later through addChild are appended to the same array,
 * flag the requirement data and are passed on to the base element.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.web.ui.internal.calm.RequirementsCollectionLoader;

public class RequirementElement extends PlanLinkElement implements IMappable
{
    /**
     * One counter is shared by all instances, so identifiers keep growing across every collection.
     */
    private static int fRunningId = 0;

    private final RequirementsCollectionLoader.RequirementInfo fRequirementInfo;
    private final PlanLinkElement fRequirementCollection;

    private JSArray<RequirementImplementedByItemElement> fImplementedByLinks;


    public RequirementElement(PlanLinkElement requirementCollection,
        RequirementsCollectionLoader.RequirementInfo requirementInfo)
    {
        // The identifier joins the collection's identifier with the running counter. A collection
        // "C" therefore yields "C0", "C1" and so on, which keeps requirements of the same
        // collection distinct.
        super(requirementCollection.getLinkType(), requirementInfo.title, requirementInfo.resourceURL,
            requirementCollection.getIdentifier() + fRunningId++, null, null, null);

        fRequirementCollection = requirementCollection;

        this.fRequirementInfo = requirementInfo;
        // With no implemented-by links in the data, the array stays unset until addChild creates
        // it.
        if (fRequirementInfo.hasImplementedByLinks)
        {
            this.fImplementedByLinks = JSArray.create();
            for (RequirementsCollectionLoader.RequirementInfo.ImplementedByItem implementedByItem : fRequirementInfo.implementedByItems)
            {
                this.fImplementedByLinks.push(new RequirementImplementedByItemElement(this, implementedByItem, null));
            }
        }
    }


    public PlanLinkElement getCollection()
    {
        return fRequirementCollection;
    }


    public RequirementsCollectionLoader.RequirementInfo getRequirementInfo()
    {
        return fRequirementInfo;
    }


    public RequirementImplementedByItemElement[] getImplementedByLinks()
    {
        return (RequirementImplementedByItemElement[]) this.fImplementedByLinks.toArray();
    }


    @Override
    public void addChild(IMappable child)
    {
        // Children of any other type are ignored and are not passed to the base element.
        if (child instanceof RequirementImplementedByItemElement)
        {
            // Sets the flag on the shared requirement data, so anything reading that data also
            // sees that links now exist.
            fRequirementInfo.hasImplementedByLinks = true;
            if (this.fImplementedByLinks == null)
            {
                this.fImplementedByLinks = JSArray.create();
            }
            fImplementedByLinks.push((RequirementImplementedByItemElement) child);
            super.addChild(child);
        }
    }

}
