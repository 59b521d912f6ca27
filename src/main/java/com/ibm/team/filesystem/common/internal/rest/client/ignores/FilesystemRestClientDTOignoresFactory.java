/*
 * Declares one creator per ignores DTO, plus access to the package whose EClasses those DTOs are
 * built from.
 */
package com.ibm.team.filesystem.common.internal.rest.client.ignores;

import com.ibm.team.filesystem.common.internal.rest.client.ignores.impl.FilesystemRestClientDTOignoresFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the ignores DTOs.
 */
public interface FilesystemRestClientDTOignoresFactory extends EFactory {

	/**
	 * Initialised when the interface is first used, by
	 * FilesystemRestClientDTOignoresFactoryImpl.init(), which prefers a factory already registered
	 * for the package's namespace URI.
	 */
	public static final FilesystemRestClientDTOignoresFactory eINSTANCE = FilesystemRestClientDTOignoresFactoryImpl.init();

	public IgnoreRuleDTO createIgnoreRuleDTO();

	public IgnoreRulesDTO createIgnoreRulesDTO();

	public IgnoredResourcesDTO createIgnoredResourcesDTO();

	public JazzIgnoreRuleDTO createJazzIgnoreRuleDTO();

	public UnknownIgnoreRuleDTO createUnknownIgnoreRuleDTO();

	public FilesystemRestClientDTOignoresPackage getFilesystemRestClientDTOignoresPackage();
}
