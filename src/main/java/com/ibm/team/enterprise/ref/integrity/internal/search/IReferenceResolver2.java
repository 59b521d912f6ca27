/*
 * Extends the resolver contract with a lookup that also takes a build definition alongside the
 * system definitions and repository, returning tree nodes as referencesTo does.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.List;

public interface IReferenceResolver2 extends IReferenceResolver{

	public List<ReferenceTreeNode> extendedReferencesTo(
			List<ISystemDefinition> sysDefs, ITeamRepository repository,
			IBuildDefinition buildDefinition) throws Exception;

}
