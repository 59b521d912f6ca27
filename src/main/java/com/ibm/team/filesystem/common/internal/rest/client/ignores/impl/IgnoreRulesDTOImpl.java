/*
 * Holds an ordered collection of ignore rules, exposed through one getter over the EMF rules
 * reference.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores.impl;

import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresPackage;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRulesDTO;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOignoresPackage.getIgnoreRulesDTO()).
 */
public class IgnoreRulesDTOImpl extends DynamicEObjectImpl implements IgnoreRulesDTO {

	public IgnoreRulesDTOImpl() {
		this(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoreRulesDTO());
	}

	protected IgnoreRulesDTOImpl(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	public List<IgnoreRuleDTO> getRules() {
		// Returns the object's own EMF list rather than a copy, so callers add rules by changing
		// it, and there is no setter; the true argument asks EMF to resolve proxies.
		return (List<IgnoreRuleDTO>) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoreRulesDTO_Rules(), true);
	}
}
