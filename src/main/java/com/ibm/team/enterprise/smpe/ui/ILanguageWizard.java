/*
 * Declares what a language packaging wizard must offer: a new instance of itself, pages added to a
 * JFace wizard, and its id, language, item type, folder pattern and build-option tree nodes.
 */
package com.ibm.team.enterprise.smpe.ui;

import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.ui.elements.PackagingBuildOptionsTreeNode;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;

public interface ILanguageWizard {
    ILanguageWizard newInstance();

    /**
     * Declared to throw Exception, so any caller must handle a failure while pages are added.
     */
    void addPages(Wizard wizard, WizardPage nextPage,
            boolean asBuildDefinitionWizard, String languageId,
            String contextId) throws Exception;

    String getId();

    PackagingBuildOptionsTreeNode getPackagingBuildOptionsTreeNode(
            IPackagingBuildOptions buildOptions);

    PackagingBuildOptionsTreeNode getPackagingBuildOptionsTreeNodes();

    IPackagingLanguage getPackagingLangugage();

    Itemtype getType();

    String getZFolderPattern();

    /**
     * Takes the same language id and context id pair as addPages.
     */
    void readDefaults(String languageId, String contextId);
}
