/*
 * Turns iteration plans and wiki pages into full-text index artifacts; any other item, or one
 * failing shouldIndex, yields null. Both kinds get a URI reference built from the item's
 * repository location, plus their context id and, when set, the owner's item id. A plan's name
 * also carries its iteration's name or id, and its owning process area's name becomes the artifact
 * content. Both lookups use only items already cached by the repository's item manager.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.client.IInformationArtifactFactory;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.fulltext.common.model.InformationArtifactAdapter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.NLS;

import java.io.StringReader;

import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class PlanningInformationArtifactFactory implements IInformationArtifactFactory {

	/**
	 * Reference type string: the item type's namespace URI, a dot, then the type name. It is used
	 * to tag plan references in the index.
	 */
	private static final String PLAN_TYPE = IIterationPlanRecord.ITEM_TYPE.getNamespaceURI() + "." + IIterationPlanRecord.ITEM_TYPE.getName();  //$NON-NLS-1$
	private static final String WIKI_TYPE = IWikiPage.ITEM_TYPE.getNamespaceURI() + "." + IWikiPage.ITEM_TYPE.getName();  //$NON-NLS-1$
	
	public PlanningInformationArtifactFactory() {

	}

    @Override
	public IInformationArtifact create(IItem item, boolean isDelete, IProgressMonitor monitor) {
        
        // Each shouldIndex overload requires a non-empty name and an origin before the matching
        // handler casts that origin to a repository.
        if(item instanceof IIterationPlanRecord && shouldIndex((IIterationPlanRecord)item))
            return handlePlan((IIterationPlanRecord)item);
        else if(item instanceof IWikiPage && shouldIndex((IWikiPage)item))
            return handleWikiPage((IWikiPage)item);
        
        return null;
    }
    
    /**
     * Convert an iteration plan to an indexable artifact
     * @param plan
     */
    private IInformationArtifact handlePlan(IIterationPlanRecord plan) {

        Location location = Location.itemLocation(plan, ((ITeamRepository) plan.getOrigin()).getRepositoryURI());
    	InformationArtifactAdapter artifact;
		String iterationName = null;
		String ownerName = null;
		if (plan.getOrigin() instanceof ITeamRepository) {
			ITeamRepository teamRepo = (ITeamRepository) plan.getOrigin();
			if (plan.isPropertySet(IIterationPlanRecord.ITERATION_PROPERTY)) {
				IIterationHandle iterHandle = plan.getIteration();
				if (iterHandle != null) {
					// getSharedItemIfKnown only consults items the client already holds. An
					// uncached iteration leaves iterationName null, and the plan keeps its bare
					// name.
					IItem iterationItem = teamRepo.itemManager().getSharedItemIfKnown(iterHandle);
					if (iterationItem instanceof IIteration && iterationItem.isPropertySet("name")) { //$NON-NLS-1$
						iterationName = ((IIteration) iterationItem).getName();
						// An iteration with an empty name falls back to its id, if that property
						// was fetched.
						if ((iterationName == null || iterationName.length() == 0) && iterationItem.isPropertySet("id")) { //$NON-NLS-1$
							iterationName = ((IIteration) iterationItem).getId();
						}
					}
				}
			}
			if (plan.isPropertySet(IIterationPlanRecord.OWNER_PROPERTY)) {
				IProcessAreaHandle owner = plan.getOwner();
				if (owner != null) {
					IItem processAreaItem = teamRepo.itemManager().getSharedItemIfKnown(owner);
					if (processAreaItem instanceof IProcessArea && processAreaItem.isPropertySet("name")) { //$NON-NLS-1$
						ownerName = ((IProcessArea) processAreaItem).getName();
					}
				}
			}
		}
    	String name;
    	// When an iteration label was found, plan name and iteration are bound into a localized
    	// message; otherwise the plan name alone is used.
    	if (iterationName != null && iterationName.length() > 0) {
    		name = NLS.bind(Messages.PlanningInformationArtifactFactory_PLAN_ITERATION,plan.getName(),new Object[] {iterationName});
    	} else {
    		name = plan.getName();
    	}
        URIReference reference = new URIReference(name, 
                "", PLAN_TYPE, location.toAbsoluteUri());
    	// The owner's process area name is the only indexed content. Without it, the artifact
    	// carries just its name.
    	if (ownerName != null) {
    		artifact = new InformationArtifactAdapter(reference, name, new StringReader(ownerName));
    	} else {
    		artifact = new InformationArtifactAdapter(reference, name);
    	}
        artifact.setContext(plan.getContextId());
        // Owner id comes from the handle itself, so it is set even when the process area was not
        // cached.
        if (plan.isPropertySet(IIterationPlanRecord.OWNER_PROPERTY) && plan.getOwner() != null) {
            artifact.setOwner(plan.getOwner().getItemId());
        }
        return artifact;
    }
    
    private boolean shouldIndex(IIterationPlanRecord plan) {
    	
        // Name must be fetched, non-null and non-empty, and the plan must have an origin for the
        // repository URI lookup.
        if(plan.isPropertySet(IIterationPlanRecord.NAME_PROPERTY) 
                && plan.getName() != null
                && plan.getName().length() > 0
                && plan.getOrigin() != null) 
            return true;
        
        return false;
    }
    
    private IInformationArtifact handleWikiPage(IWikiPage page) {
        
        // Same reference shape as plans, but with no cache lookups: the page name is both
        // reference name and artifact name.
        Location location = Location.itemLocation(page, ((ITeamRepository) page.getOrigin()).getRepositoryURI());        
        URIReference reference = new URIReference(page.getName(), "",    //$NON-NLS-1$
                WIKI_TYPE, location.toAbsoluteUri());
        InformationArtifactAdapter artifact = new InformationArtifactAdapter(reference, page.getName());
        artifact.setContext(page.getContextId());
        if (page.isPropertySet(IWikiPage.OWNER_PROPERTY) && page.getOwner() != null) {
            artifact.setOwner(page.getOwner().getItemId());
        }
        return artifact;
    }
    
    private boolean shouldIndex(IWikiPage page) {
        
        if(page.isPropertySet(IWikiPage.NAME_PROPERTY) 
                && page.getName() != null 
                && page.getName().length() > 0
                && page.getOrigin() != null)
            return true;
        
        return false;
    }
}
