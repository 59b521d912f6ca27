package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.repository.common.util.NLS;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * The Pre-build configuration page for the build definition creation and edit dialogs.
 */
public class PreBuildPage extends ConfigurationPage {

    public PreBuildPage(String pageTitle, WizardContext wizardContext) {
        super(pageTitle, wizardContext, true);
    }

    /**
     * The text displayed at the top of the page that explains what is being done. The description is based on the name of the build
     * definition template.
     * 
     * @param template
     *            The selected build definition template
     * @return The page description
     */
    public String getPageDescription(IBuildDefinitionTemplate template) {
        return NLS.bind(Messages.PreBuildPage_DESCRIPTION, template.getName());
    }

    /**
     * Makes the list of available pre-build configuration items wider.
     * {@inheritDoc}
     */
    public void createControl(Composite parent) {
        super.createControl(parent);
        if (getControl() instanceof Composite) {
            Composite listComposite = (Composite) getControl();
            Control[] controls = listComposite.getChildren();
            // Widening depends on the table being the first child with GridData layout data; if
            // the layout differs, the list keeps its default width.
            if (controls.length > 0 && controls[0] instanceof Table) {
                Table availableElemList = (Table) controls[0];
                if (availableElemList.getLayoutData() instanceof GridData) {
                    GridData listLayoutData = (GridData) availableElemList.getLayoutData();
                    String tempString = NLS.bind(Messages.PreBuildPage_DESCRIPTION, "XXXXXXXXXXXXXXXXXXXXX"); //$NON-NLS-1$
                    GC tempGC = new GC(availableElemList);

                    Point stringSize = tempGC.textExtent(tempString);
                    // The GC holds a native graphics resource, so it is disposed as soon as the
                    // text is measured.
                    tempGC.dispose();
                    // The width hint is half the pixel width of the description built with a fixed
                    // 21-character name, so it tracks the current font; a 600-pixel string gives a
                    // 300-pixel list.
                    listLayoutData.widthHint = stringSize.x / 2;
                }
            }
        }
    }

    /** {@inheritDoc} */
    public IWizardPage getNextPage() {
        IWizardPage nextPage = null;

        // Post-build configuration comes before additional configuration; returning null means
        // this page has no next page.
        if (fWizardContext.getPostBuildElementIds().size() > 0) {
            nextPage = fWizardContext.getWizard().getPostBuildConfigPage();
        } else if (fWizardContext.getUnspecifiedBuildElementIds().size() > 0) {
            nextPage = fWizardContext.getWizard().getAdditionalConfigPage();
        }
        return nextPage;
    }

    /** {@inheritDoc} */
    public String getHelpId() {
        return "com.ibm.team.build.ui.wizard_prebuild"; //$NON-NLS-1$
    }

    /** {@inheritDoc} */
    protected List<String> getAvailableElementIds() {
        return fWizardContext.getPreBuildElementIds();
    }

    /** {@inheritDoc} */
    protected List<String> getSelectedElementIds() {
        return fWizardContext.getSelectedPreBuildElementIds();
    }


}
