package com.ibm.team.process.internal.ide.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Builds the initial layout of the administration perspective, with explorers on the left,
 * operation advice below the editor and the outline on the right.
 */
public class JazzAdministrationPerspectiveFactory implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        
        // begin left folder
        // Place folder left of the editor area, taking 20% of its width.
        // Name projectAreaExplorer and position it first, followed by processTemplateExplorer and the team artifacts navigator.
        IFolderLayout topLeftFolder = layout.createFolder("explorers", IPageLayout.LEFT, 0.20f, editorArea); //$NON-NLS-1$
        topLeftFolder.addView("com.ibm.team.process.projectAreaExplorer"); //$NON-NLS-1$
        topLeftFolder.addView("com.ibm.team.process.processTemplateExplorer"); //$NON-NLS-1$
        topLeftFolder.addView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
        // Placeholders reserve a spot, so the Package Explorer or Resource Navigator opens in this
        // folder if the user shows it.
        topLeftFolder.addPlaceholder("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$
        topLeftFolder.addPlaceholder("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$
        // end left folder

        // Operation advice view below the editor area, with a
        // placeholder for the problems view to its right.
        layout.addView("com.ibm.team.process.operationAdviceView", IPageLayout.BOTTOM, 0.70f, editorArea); //$NON-NLS-1$
        // The reference id must name a part already in the layout, so this line has to stay after
        // the operation advice view is added. The ratio gives each side half of that view's area.
        layout.addPlaceholder(IPageLayout.ID_PROBLEM_VIEW, IPageLayout.RIGHT, 0.5f, "com.ibm.team.process.operationAdviceView"); //$NON-NLS-1$
        
        // Perspective shortcuts -- Allow user to switch to Java perspective or Magnolia.
        layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective"); //$NON-NLS-1$
        layout.addPerspectiveShortcut("com.ibm.magnolia.ui.workItemPerspective"); //$NON-NLS-1$
        
        // These wizards are listed in the File > New menu while this perspective is active.
        layout.addNewWizardShortcut("com.ibm.team.process.ProjectAreaCreationWizard"); //$NON-NLS-1$
        layout.addNewWizardShortcut("com.ibm.team.process.TeamAreaCreationWizard"); //$NON-NLS-1$
        layout.addNewWizardShortcut("com.ibm.team.process.ProcessTemplateCreationWizard"); //$NON-NLS-1$
        layout.addNewWizardShortcut("com.ibm.team.process.ContributorCreationWizard"); //$NON-NLS-1$
        
        layout.addShowViewShortcut("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
        layout.addShowViewShortcut("com.ibm.team.process.operationAdviceView"); //$NON-NLS-1$
        layout.addShowViewShortcut("com.ibm.team.process.processTemplateExplorer"); //$NON-NLS-1$
        layout.addShowViewShortcut("com.ibm.team.process.projectAreaExplorer"); //$NON-NLS-1$
        
        // Overview folder with the outline view, right of the editor area.
        IFolderLayout overviewFolder = layout.createFolder("overviews", IPageLayout.RIGHT, 0.8f, editorArea); //$NON-NLS-1$
        overviewFolder.addView(IPageLayout.ID_OUTLINE);

        layout.setEditorAreaVisible(true);
    }

}
