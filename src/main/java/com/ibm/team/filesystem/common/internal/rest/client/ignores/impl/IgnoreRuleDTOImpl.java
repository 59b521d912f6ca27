/*
 * Base dynamic EMF object for ignore rules; the Jazz and Unknown rule classes extend it and hand
 * their own EClass to the protected constructor.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores.impl;

import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresPackage;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRuleDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOignoresPackage.getIgnoreRuleDTO()).
 */
public class IgnoreRuleDTOImpl extends DynamicEObjectImpl implements IgnoreRuleDTO {

	public IgnoreRuleDTOImpl() {
		this(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoreRuleDTO());
	}

	protected IgnoreRuleDTOImpl(EClass eClass) {
		// Example: new JazzIgnoreRuleDTOImpl() arrives here with the Jazz EClass, so eClass()
		// reports the subclass's class and that class's extra features can be set.
		super(eClass);
	}

	public void setRuleType(String value) {
		eSet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getIgnoreRuleDTO_RuleType(), value);
	}
}
