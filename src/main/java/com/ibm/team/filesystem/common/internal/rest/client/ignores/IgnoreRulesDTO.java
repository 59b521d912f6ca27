package com.ibm.team.filesystem.common.internal.rest.client.ignores;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The ignore rules data the filesystem REST client exchanges with the daemon (ignores).
 */
public interface IgnoreRulesDTO extends EObject {

	public List<IgnoreRuleDTO> getRules();
}
