package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetSubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.ICriteriaProcessor;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Fills a subset criteria from the stored subset that its slug names. process() handles the
 * original model and process2() the dto model.
 */
public class SubsetCriteriaProcessor implements ICriteriaProcessor{

	private IInternalBuildableSubsetService internalBuildableSubsetService;
	
	public SubsetCriteriaProcessor(IInternalBuildableSubsetService internalBuildableSubsetService) {
		this.internalBuildableSubsetService = internalBuildableSubsetService;
	}

	public boolean supports(Object criteria) {
		// process() and process2() cast without checking, so callers must use this first.
		if ( ((criteria instanceof IBuildableSubsetSubsetCriteria) || (criteria instanceof IBuildableSubsetSubsetCriteria2))) {
			return true;
		}
		return false;
	}

	public void process(IBuildableSubsetCriteria criteria)
			throws TeamRepositoryException {
		IBuildableSubsetSubsetCriteria c = (IBuildableSubsetSubsetCriteria) criteria;
		// A missing subset fails with the criteria's label and slug in the message.
		IBuildableSubset subset = internalBuildableSubsetService.getBuildableSubset(c.getSlug(), true);
		
		if (subset == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.SubsetCriteriaProcessor_SUBSET_NOT_FOUND, c.getLabel(), c.getSlug() ));
        }

		try {
			// make sure buildable file descs is initialized
            if (criteria.getSubset().getBuildableFileDescs() == null) {
                criteria.getSubset().setBuildableFileDescs(new ArrayList<IBuildableFileDesc>());
            }
			
            //add the referenced subset's criteria to this one.
            for (IBuildableSubsetCriteria referencedCriteria : subset.getCriteria()) {
            	
            	if(referencedCriteria.isDynamic()) {
		            //if it is a leaf of the referenced subset's criteria *and has files*, then it is finished and should be set finished here
            		if(!referencedCriteria.getBuildableFileDescs().isEmpty()) {
            			((IBuildableSubsetCriteria)referencedCriteria).setDynamic(false);
            			//and merged into this one
            			BuildableSubsetUtil.merge(c.getChildCriteria(), Arrays.asList(new IBuildableSubsetCriteria[] { (IBuildableSubsetCriteria)referencedCriteria }));
            		}
            	} else {
            		//this is a parent, and is completed so we can merge it
            		BuildableSubsetUtil.merge(c.getChildCriteria(), Arrays.asList(new IBuildableSubsetCriteria[] { referencedCriteria }));
            	}
            }
			
			//add all the referenced subset's files to this one as well
			if(subset.getBuildableFileDescs() != null) {
				//if this is a criteria with some uuid, we will add this uuid to the descriptors so they can be associated to
				//this criteria, e.g. somehow remember to look at this criteria when looking for the details/files assocaited with
				//this criteria.
				if(criteria.getUUID() != null) {
					// Example: criteria UUID A and a file with references [B, C] end up with [A/B,
					// A/C, A]. The lists of the loaded subset's file descriptors are changed in
					// place.
					String favoredUUID = criteria.getUUID().getUuidValue();
					for(IBuildableFileDesc fileDesc : subset.getBuildableFileDescs()) {
						
						List<String> criteriaRefs = fileDesc.getCriteriaReferences();
						for(int i = 0; i < criteriaRefs.size(); i++) {
							String crRef = criteriaRefs.get(i);
							crRef = favoredUUID + "/" + crRef;
							criteriaRefs.set(i, crRef);
						}
						
						criteriaRefs.add(favoredUUID);
						
					}
				}
				
				// Files are merged into the target subset's list rather than appended.
				BuildableSubsetUtil.merge(criteria.getSubset().getBuildableFileDescs(), subset.getBuildableFileDescs(), false);
			}
		} catch (Exception e) {
			// Runtime exceptions are wrapped too, so callers see only TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
		
	}

	public void process2(IBuildableSubsetCriteria2 criteria)
			throws TeamRepositoryException {
		IBuildableSubsetSubsetCriteria2 c = (IBuildableSubsetSubsetCriteria2) criteria;
		IBuildableSubset2 subset = internalBuildableSubsetService.getBuildableSubset2(c.getSlug(), true);
		
		if (subset == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.SubsetCriteriaProcessor_SUBSET_NOT_FOUND, c.getLabel(), c.getSlug() ));
        }
        
		try {
				
			//copy all the files to the new criteria
			if(subset.getBuildableFileDescs() != null) {
				
				// Descriptors are appended as they are, with no merge, so a file reached through
				// two entries is added twice.
				for(IBuildableFileDesc2 fileDesc : subset.getBuildableFileDescs()) {
					
					//if this is a criteria with some uuid, we will add this uuid to the descriptors so they can be associated to
					//this criteria, e.g. somehow remember to look at this criteria when looking for the details/files assocaited with
					//this criteria.
					if(criteria.getUUID() != null) {
						
						// Unlike process(), this criteria's UUID is only prefixed and not
						// appended. [B] becomes [A/B], and a file with no references stays empty.
						List<String> criteriaRefs = (List<String>) fileDesc.getCriteriaReferences();
						for(int i = 0; i < criteriaRefs.size(); i++) {
							String crRef = criteriaRefs.get(i);
							crRef = criteria.getUUID().getUuidValue() + "/" + crRef;
							criteriaRefs.set(i, crRef);
						}
						
					}
					
					//add this existing file to the new criteria
					criteria.getSubset().getBuildableFileDescs().add(fileDesc);
				}
			}
			
			//copy over all the children
			c.getChildCriteria().addAll(subset.getCriteria());
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	
		
	}

	

}
