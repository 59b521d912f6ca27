/*
 * Contract for a resolver that looks up what refers to the given system definitions in a
 * repository and returns tree nodes. reReference takes the chosen nodes with an old and a new
 * definition and returns strings, and getLoglabel supplies a label.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

public interface IReferenceResolver {

	public String getLoglabel();
	
	public List<ReferenceTreeNode> referencesTo(List<ISystemDefinition> sysDefs, ITeamRepository repository) throws Exception;

	public List<String>  reReference(ArrayList<ReferenceTreeNode> revTargets, ISystemDefinition oldSD, ISystemDefinition newSD, ITeamRepository repository);

}
