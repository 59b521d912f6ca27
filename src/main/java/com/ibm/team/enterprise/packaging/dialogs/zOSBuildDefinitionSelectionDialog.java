/*
 * Narrows a build definition selection dialog to definitions that carry a z/OS dependency build
 * configuration element under either of two ids. setListElements scans the given elements, keeps
 * every IBuildDefinition for which at least one id lookup returns non-null, and hands the kept
 * ones to the superclass; an array holding no build definition at all reaches the superclass as
 * given.
 */
package com.ibm.team.enterprise.packaging.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.dialogs.EnterpriseBuildDefinitionSelectionDialog;
import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

public class zOSBuildDefinitionSelectionDialog extends EnterpriseBuildDefinitionSelectionDialog {

    /**
     * First of two configuration element ids checked; a definition matching either one is kept.
     */
    private static final String zOSdependencyBuildId ="com.ibm.teamz.build.dependency";
    private static final String zOSNewdependencyBuildId ="com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement";
   
    public zOSBuildDefinitionSelectionDialog(Shell parent) {
        this(parent, null);
    }
    
    public zOSBuildDefinitionSelectionDialog(Shell parent, IProcessAreaHandle processArea) {
        super(parent, false, processArea);
    }
    @Override
    public void setListElements(Object[] elements) {
        // A null array goes to the superclass untouched, so the loop below never iterates over
        // null.
        if (elements == null) {
            super.setListElements(elements);
            return;
        }

        ArrayList<IBuildDefinition> buildDefinitions = new ArrayList<IBuildDefinition>();

        // Records whether any element was a build definition, matching or not; it decides between
        // the last two branches.
        boolean isAtLeastOneBuildDefinition = false;
        for (Object currentElement : elements) {
            if (currentElement instanceof IBuildDefinition) {
                if (!isAtLeastOneBuildDefinition) {
                    isAtLeastOneBuildDefinition = true;
                }

                IBuildDefinition buildDefinition = (IBuildDefinition) currentElement;
                // The second lookup runs only when the first returns null, so a definition with
                // both elements is added once.
                if (buildDefinition.getConfigurationElement(zOSdependencyBuildId) != null
                        || buildDefinition.getConfigurationElement(zOSNewdependencyBuildId) != null) {
                    buildDefinitions.add(buildDefinition);
                }
            }
        }

        // show only the matching build definitions;
        // if the elements contain no build definition at all, show them unchanged
        if (!buildDefinitions.isEmpty()) {
            super.setListElements(buildDefinitions.toArray());
        } else if (isAtLeastOneBuildDefinition) {
            // Reached when build definitions were present but none matched, so an empty array is
            // passed; for example, three definitions lacking both elements yield an empty list.
            super.setListElements(buildDefinitions.toArray());
        } else {
            super.setListElements(elements);
        }
    }

}
