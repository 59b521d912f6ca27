/*
 * A rule from another ignore provider as a dynamic EMF object: it inherits setRuleType and stores
 * a provider type and a description as string features of its own EClass.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores.impl;

import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresPackage;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.UnknownIgnoreRuleDTO;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOignoresPackage.getUnknownIgnoreRuleDTO()).
 */
public class UnknownIgnoreRuleDTOImpl extends IgnoreRuleDTOImpl implements UnknownIgnoreRuleDTO {

	public UnknownIgnoreRuleDTOImpl() {
		this(FilesystemRestClientDTOignoresPackage.eINSTANCE.getUnknownIgnoreRuleDTO());
	}

	protected UnknownIgnoreRuleDTOImpl(EClass eClass) {
		// Like the Jazz subclass, this forwards its EClass so that providerType and description
		// are valid features of this object.
		super(eClass);
	}

	public void setProviderType(String value) {
		// Only a setter exists for the provider type; reading it back needs eGet with
		// getUnknownIgnoreRuleDTO_ProviderType().
		eSet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getUnknownIgnoreRuleDTO_ProviderType(), value);
	}

	public String getDescription() {
		return (String) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getUnknownIgnoreRuleDTO_Description(), true);
	}

	public void setDescription(String value) {
		eSet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getUnknownIgnoreRuleDTO_Description(), value);
	}
}
