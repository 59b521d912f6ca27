package com.ibm.team.filesystem.common.internal.rest.client.ignores;

import com.ibm.team.filesystem.common.internal.rest.client.ignores.impl.FilesystemRestClientDTOignoresPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The model of the ignores DTOs of the filesystem REST client: one EClass per DTO, its features
 * named after the DTO's properties (these names are what the DTOs are marshalled under).
 */
public interface FilesystemRestClientDTOignoresPackage extends EPackage {

	public static final String eNAME = "ignores"; //$NON-NLS-1$

	public static final String eNS_URI = "com.ibm.team.filesystem.rest.client.ignores.dto"; //$NON-NLS-1$

	public static final String eNS_PREFIX = "filesystemRestClientDTOignores"; //$NON-NLS-1$

	public static final FilesystemRestClientDTOignoresPackage eINSTANCE = FilesystemRestClientDTOignoresPackageImpl.init();

	public EClass getIgnoreRuleDTO();

	public EAttribute getIgnoreRuleDTO_RuleType();

	public EClass getIgnoreRulesDTO();

	public EReference getIgnoreRulesDTO_Rules();

	public EClass getIgnoredResourcesDTO();

	public EReference getIgnoredResourcesDTO_IgnoredFiles();

	public EReference getIgnoredResourcesDTO_IgnoredFolders();

	public EReference getIgnoredResourcesDTO_IgnoredSymbolicLinks();

	public EAttribute getIgnoredResourcesDTO_UnknownPaths();

	public EClass getJazzIgnoreRuleDTO();

	public EReference getJazzIgnoreRuleDTO_Path();

	public EAttribute getJazzIgnoreRuleDTO_Pattern();

	public EAttribute getJazzIgnoreRuleDTO_Scope();

	public EClass getUnknownIgnoreRuleDTO();

	public EAttribute getUnknownIgnoreRuleDTO_ProviderType();

	public EAttribute getUnknownIgnoreRuleDTO_Description();
}
