/*
 * Defines the ignores model at run time. One package object holds five EClasses, and two overrides
 * of DTOPackageSupport declare their attributes and references by name. The feature getters look
 * those features up by the same names. init() hands out that one object, taking a package already
 * registered for the namespace URI before it builds a new one. The DTO classes read their EClasses
 * and features from eINSTANCE on every access, so the names given here are the contract between
 * the model and the accessors.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresFactory;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresPackage;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRulesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoredResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.JazzIgnoreRuleDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.UnknownIgnoreRuleDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the ignores DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOignoresPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOignoresPackage {

	/**
	 * Filled by createPackageContents; until then it is null, and so is what the matching getter
	 * returns.
	 */
	private EClass ignoreRuleDTOEClass;

	private EClass ignoreRulesDTOEClass;

	private EClass ignoredResourcesDTOEClass;

	private EClass jazzIgnoreRuleDTOEClass;

	private EClass unknownIgnoreRuleDTOEClass;

	private FilesystemRestClientDTOignoresPackageImpl() {
		// Reading the factory constant here initialises the ignores factory before the package is
		// built.
		super(eNS_URI, FilesystemRestClientDTOignoresFactory.eINSTANCE);
	}

	/**
	 * Set once and never cleared; the synchronized init guards it with the class lock.
	 */
	private static FilesystemRestClientDTOignoresPackage instance;

	public static synchronized FilesystemRestClientDTOignoresPackage init() {
		if (instance != null) {
			return instance;
		}
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOignoresPackage) {
			instance = (FilesystemRestClientDTOignoresPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOignoresPackageImpl thePackage = new FilesystemRestClientDTOignoresPackageImpl();
		// Stored before build() so that a call to init() made during the build on the same thread
		// gets this package back instead of building a second one; a call from another thread
		// waits on the lock until the build ends.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		ignoreRuleDTOEClass = newClass("IgnoreRuleDTO", IgnoreRuleDTO.class, false); //$NON-NLS-1$
		ignoreRulesDTOEClass = newClass("IgnoreRulesDTO", IgnoreRulesDTO.class, false); //$NON-NLS-1$
		ignoredResourcesDTOEClass = newClass("IgnoredResourcesDTO", IgnoredResourcesDTO.class, false); //$NON-NLS-1$
		jazzIgnoreRuleDTOEClass = newClass("JazzIgnoreRuleDTO", JazzIgnoreRuleDTO.class, false); //$NON-NLS-1$
		unknownIgnoreRuleDTOEClass = newClass("UnknownIgnoreRuleDTO", UnknownIgnoreRuleDTO.class, false); //$NON-NLS-1$
		// Each feature name must match the string its getter below looks up; if it does not, that
		// getter returns null and the DTO accessor using it has no feature to work on. The last
		// argument is true exactly for the features the DTO interfaces expose as lists (rules,
		// unknownPaths and the three ignored lists) and false for single values such as ruleType.
		newAttribute(ignoreRuleDTOEClass, "ruleType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(ignoreRulesDTOEClass, "rules", ignoreRuleDTOEClass, true); //$NON-NLS-1$
		newAttribute(ignoredResourcesDTOEClass, "unknownPaths", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		// Making IgnoreRuleDTO the supertype gives this class the ruleType feature, so the
		// setRuleType inherited from IgnoreRuleDTOImpl applies to Jazz rules, and a lookup of
		// ruleType on this class finds it.
		jazzIgnoreRuleDTOEClass.getESuperTypes().add(ignoreRuleDTOEClass);
		newAttribute(jazzIgnoreRuleDTOEClass, "pattern", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(jazzIgnoreRuleDTOEClass, "scope", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		unknownIgnoreRuleDTOEClass.getESuperTypes().add(ignoreRuleDTOEClass);
		newAttribute(unknownIgnoreRuleDTOEClass, "providerType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(unknownIgnoreRuleDTOEClass, "description", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
	}

	@Override
	protected void createReferencesToOtherPackages() {
		// These four references point at the core package's PathDTO EClass, fetched through that
		// package's init() on each call; three of them are lists, while path holds one value.
		newReference(ignoredResourcesDTOEClass, "ignoredFiles", FilesystemRestClientDTOcorePackageImpl.init().getPathDTO(), true); //$NON-NLS-1$
		newReference(ignoredResourcesDTOEClass, "ignoredFolders", FilesystemRestClientDTOcorePackageImpl.init().getPathDTO(), true); //$NON-NLS-1$
		newReference(ignoredResourcesDTOEClass, "ignoredSymbolicLinks", FilesystemRestClientDTOcorePackageImpl.init().getPathDTO(), true); //$NON-NLS-1$
		newReference(jazzIgnoreRuleDTOEClass, "path", FilesystemRestClientDTOcorePackageImpl.init().getPathDTO(), false); //$NON-NLS-1$
	}

	public EClass getIgnoreRuleDTO() {
		return ignoreRuleDTOEClass;
	}

	public EAttribute getIgnoreRuleDTO_RuleType() {
		// The feature is looked up by name on every call rather than cached; getEStructuralFeature
		// also searches supertypes, so this name resolves on the Jazz and Unknown classes as well.
		return (EAttribute) ignoreRuleDTOEClass.getEStructuralFeature("ruleType"); //$NON-NLS-1$
	}

	public EClass getIgnoreRulesDTO() {
		return ignoreRulesDTOEClass;
	}

	public EReference getIgnoreRulesDTO_Rules() {
		return (EReference) ignoreRulesDTOEClass.getEStructuralFeature("rules"); //$NON-NLS-1$
	}

	public EClass getIgnoredResourcesDTO() {
		return ignoredResourcesDTOEClass;
	}

	public EReference getIgnoredResourcesDTO_IgnoredFiles() {
		return (EReference) ignoredResourcesDTOEClass.getEStructuralFeature("ignoredFiles"); //$NON-NLS-1$
	}

	public EReference getIgnoredResourcesDTO_IgnoredFolders() {
		return (EReference) ignoredResourcesDTOEClass.getEStructuralFeature("ignoredFolders"); //$NON-NLS-1$
	}

	public EReference getIgnoredResourcesDTO_IgnoredSymbolicLinks() {
		return (EReference) ignoredResourcesDTOEClass.getEStructuralFeature("ignoredSymbolicLinks"); //$NON-NLS-1$
	}

	public EAttribute getIgnoredResourcesDTO_UnknownPaths() {
		return (EAttribute) ignoredResourcesDTOEClass.getEStructuralFeature("unknownPaths"); //$NON-NLS-1$
	}

	public EClass getJazzIgnoreRuleDTO() {
		return jazzIgnoreRuleDTOEClass;
	}

	public EReference getJazzIgnoreRuleDTO_Path() {
		// path exists only after createReferencesToOtherPackages has run; before that, this
		// returns null.
		return (EReference) jazzIgnoreRuleDTOEClass.getEStructuralFeature("path"); //$NON-NLS-1$
	}

	public EAttribute getJazzIgnoreRuleDTO_Pattern() {
		return (EAttribute) jazzIgnoreRuleDTOEClass.getEStructuralFeature("pattern"); //$NON-NLS-1$
	}

	public EAttribute getJazzIgnoreRuleDTO_Scope() {
		return (EAttribute) jazzIgnoreRuleDTOEClass.getEStructuralFeature("scope"); //$NON-NLS-1$
	}

	public EClass getUnknownIgnoreRuleDTO() {
		return unknownIgnoreRuleDTOEClass;
	}

	public EAttribute getUnknownIgnoreRuleDTO_ProviderType() {
		return (EAttribute) unknownIgnoreRuleDTOEClass.getEStructuralFeature("providerType"); //$NON-NLS-1$
	}

	public EAttribute getUnknownIgnoreRuleDTO_Description() {
		return (EAttribute) unknownIgnoreRuleDTOEClass.getEStructuralFeature("description"); //$NON-NLS-1$
	}
}
