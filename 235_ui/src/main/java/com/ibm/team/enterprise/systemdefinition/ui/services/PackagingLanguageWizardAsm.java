/*
 * Packaging wizard for the ASM item type. Its default pages are an assembler page followed by a
 * link page, both from the packaging page factory, and languages come from the packaging factory.
 */
package com.ibm.team.enterprise.systemdefinition.ui.services;

import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.elements.PackagingPageFactory;

public class PackagingLanguageWizardAsm extends AbstractLanguageWizard {
	
	/**
	 * No constructor takes a cache, so datasetCache stays null unless setCache is called; the
	 * packaging page calls here receive no cache.
	 */
	public PackagingLanguageWizardAsm() {
		super();
	}
	
	/**
	 * The new instance has no cache, even when this one has one.
	 */
	@Override
	public final ILanguageWizard newInstance() {
		return new PackagingLanguageWizardAsm();
	}

	/**
	 * The assembler step comes before the link step in the built language.
	 */
	@Override
	public final void addDefaultPages(boolean defaultsBuiltin) throws Exception {

		// ASM
		pages.add(PackagingPageFactory.createPackagingLanguagePageAsm(getId(), defaultsBuiltin));
		
		// ASM LNK
		pages.add(PackagingPageFactory.createPackagingLanguagePageLnk(getId(), defaultsBuiltin));
	}

	@Override
	public IImporterLanguage createLanguage() {
		return PackagingFactory.createLanguage();
	}
	
	@Override
	public final String getId() {
		return Itemtype.ASM_LITERAL.getName();
	}

	@Override
	public final Itemtype getKey() {
		return Itemtype.ASM_LITERAL;
	}

	/**
	 * Gives a folder made of the item-type name followed by .SYSIN.
	 */
	@Override
	public final String getZFolderPattern() {
		return "%s.SYSIN"; //$NON-NLS-1$
	}
}
