/*
 * Packaging wizard for the BND item type: a single link page from the packaging page factory, with
 * languages built by the packaging factory.
 */
package com.ibm.team.enterprise.systemdefinition.ui.services;

import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterLanguage;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageWizard;
import com.ibm.team.enterprise.systemdefinition.ui.elements.PackagingPageFactory;

public class PackagingLanguageWizardBnd extends AbstractLanguageWizard {
	
	/**
	 * There is no cache constructor; datasetCache stays null unless setCache is called.
	 */
	public PackagingLanguageWizardBnd() {
		super();
	}
	
	/**
	 * The new instance starts with no cache and no pages.
	 */
	@Override
	public final ILanguageWizard newInstance() {
		return new PackagingLanguageWizardBnd();
	}

	/**
	 * One link page, so the built language holds one step unless a defaults file supplies the
	 * steps.
	 */
	@Override
	public final void addDefaultPages(boolean defaultsBuiltin) throws Exception {
		
		// BND LNK
		pages.add(PackagingPageFactory.createPackagingLanguagePageLnk(getId(), defaultsBuiltin));

	}

	@Override
	public IImporterLanguage createLanguage() {
		return PackagingFactory.createLanguage();
	}
	
	@Override
	public final String getId() {
		return Itemtype.BND_LITERAL.getName();
	}

	@Override
	public final Itemtype getKey() {
		return Itemtype.BND_LITERAL;
	}

	/**
	 * Gives a folder made of the item-type name followed by .SYSIN.
	 */
	@Override
	public final String getZFolderPattern() {
		return "%s.SYSIN"; //$NON-NLS-1$
	}
}
