/*
 * Makes the ignores DTOs in two ways: through the typed creators, or, for EMF's reflective create,
 * by matching the requested EClass against the package's five classes. init() supplies the shared
 * factory and reuses one found in the global EPackage registry under the package's namespace URI.
 * Each creator returns a new DTO whose no-argument constructor takes its EClass from the package
 * singleton.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores.impl;

import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresFactory;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresPackage;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRulesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoredResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.JazzIgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.UnknownIgnoreRuleDTO;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class FilesystemRestClientDTOignoresFactoryImpl extends EFactoryImpl implements FilesystemRestClientDTOignoresFactory {

	/**
	 * The factory registered for the package's namespace URI, else a new one.
	 */
	public static FilesystemRestClientDTOignoresFactory init() {
		// getEFactory gives null when nothing is registered for the URI; null fails the instanceof
		// test, so a new factory is made.
		Object registered = EPackage.Registry.INSTANCE.getEFactory(FilesystemRestClientDTOignoresPackage.eNS_URI);
		if (registered instanceof FilesystemRestClientDTOignoresFactory) {
			return (FilesystemRestClientDTOignoresFactory) registered;
		}
		return new FilesystemRestClientDTOignoresFactoryImpl();
	}

	public FilesystemRestClientDTOignoresFactoryImpl() {
		super();
	}

	/**
	 * Used by EMF's reflective copy and load: each EClass of the package makes its DTO.
	 */
	@Override
	public EObject create(EClass eClass) {
		FilesystemRestClientDTOignoresPackage pkg = getFilesystemRestClientDTOignoresPackage();
		// Classes are matched by identity, so only the EClass objects of this package instance
		// match, and a class with the same name from elsewhere does not. Example: passing
		// getJazzIgnoreRuleDTO() fails the first three tests and returns a new
		// JazzIgnoreRuleDTOImpl.
		if (eClass == pkg.getIgnoreRuleDTO()) {
			return createIgnoreRuleDTO();
		}
		if (eClass == pkg.getIgnoreRulesDTO()) {
			return createIgnoreRulesDTO();
		}
		if (eClass == pkg.getIgnoredResourcesDTO()) {
			return createIgnoredResourcesDTO();
		}
		if (eClass == pkg.getJazzIgnoreRuleDTO()) {
			return createJazzIgnoreRuleDTO();
		}
		if (eClass == pkg.getUnknownIgnoreRuleDTO()) {
			return createUnknownIgnoreRuleDTO();
		}
		// Any other EClass ends here, including one from a different package.
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IgnoreRuleDTO createIgnoreRuleDTO() {
		return new IgnoreRuleDTOImpl();
	}

	public IgnoreRulesDTO createIgnoreRulesDTO() {
		return new IgnoreRulesDTOImpl();
	}

	public IgnoredResourcesDTO createIgnoredResourcesDTO() {
		return new IgnoredResourcesDTOImpl();
	}

	public JazzIgnoreRuleDTO createJazzIgnoreRuleDTO() {
		return new JazzIgnoreRuleDTOImpl();
	}

	public UnknownIgnoreRuleDTO createUnknownIgnoreRuleDTO() {
		return new UnknownIgnoreRuleDTOImpl();
	}

	public FilesystemRestClientDTOignoresPackage getFilesystemRestClientDTOignoresPackage() {
		// create relies on this cast to reach the ignores package's EClasses.
		return (FilesystemRestClientDTOignoresPackage) getEPackage();
	}
}
