/*
 * A Jazz ignore rule as a dynamic EMF object: it inherits setRuleType and adds get and set pairs
 * for a PathDTO reference and for pattern and scope strings, all stored under features looked up
 * from the package singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores.impl;

import com.ibm.team.filesystem.common.internal.rest.client.core.PathDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresPackage;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.JazzIgnoreRuleDTO;
import org.eclipse.emf.ecore.EClass;

/**
 * Keeps its values in the EMF settings of its EClass (FilesystemRestClientDTOignoresPackage.getJazzIgnoreRuleDTO()).
 */
public class JazzIgnoreRuleDTOImpl extends IgnoreRuleDTOImpl implements JazzIgnoreRuleDTO {

	public JazzIgnoreRuleDTOImpl() {
		this(FilesystemRestClientDTOignoresPackage.eINSTANCE.getJazzIgnoreRuleDTO());
	}

	protected JazzIgnoreRuleDTOImpl(EClass eClass) {
		// Passes the EClass up to IgnoreRuleDTOImpl, so the object's class is the Jazz one, which
		// has ruleType through its supertype.
		super(eClass);
	}

	public PathDTO getPath() {
		// As a single-valued EMF reference, this returns null until a path has been set.
		return (PathDTO) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getJazzIgnoreRuleDTO_Path(), true);
	}

	public void setPath(PathDTO value) {
		eSet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getJazzIgnoreRuleDTO_Path(), value);
	}

	public String getPattern() {
		return (String) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getJazzIgnoreRuleDTO_Pattern(), true);
	}

	public void setPattern(String value) {
		eSet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getJazzIgnoreRuleDTO_Pattern(), value);
	}

	public String getScope() {
		return (String) eGet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getJazzIgnoreRuleDTO_Scope(), true);
	}

	public void setScope(String value) {
		eSet(FilesystemRestClientDTOignoresPackage.eINSTANCE.getJazzIgnoreRuleDTO_Scope(), value);
	}
}
