package com.ibm.team.filesystem.common.internal.rest.client.resource;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRuleDTO;
import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The ignore reason data the filesystem REST client exchanges with the daemon (resource).
 */
public interface IgnoreReasonDTO extends EObject {

	public void setInheritsFrom(PathDTO value);

	public List<IgnoreRuleDTO> getRules();
}
