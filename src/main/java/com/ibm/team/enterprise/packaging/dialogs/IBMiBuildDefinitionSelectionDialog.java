/*
 * Narrows a build definition selection dialog to definitions that carry an IBM i dependency build
 * configuration element. setListElements scans the given elements, keeps every IBuildDefinition
 * whose configuration element lookup by that id is non-null, and hands the kept ones to the
 * superclass; an array holding no build definition at all reaches the superclass as given.
 */
package com.ibm.team.enterprise.packaging.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.ui.dialogs.EnterpriseBuildDefinitionSelectionDialog;
import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

public class IBMiBuildDefinitionSelectionDialog extends EnterpriseBuildDefinitionSelectionDialog {

    /**
     * Configuration element id looked up on each build definition; a non-null result marks the
     * definition as a match.
     */
    private static final String IBMidependencyBuildId ="com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement";
   
    public IBMiBuildDefinitionSelectionDialog(Shell parent) {
        this(parent, null);
    }
    
    public IBMiBuildDefinitionSelectionDialog(Shell parent, IProcessAreaHandle processArea) {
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
                // Elements that are not build definitions are dropped here whenever at least one
                // build definition is present.
                if (buildDefinition.getConfigurationElement(IBMidependencyBuildId) != null
                        ) {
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
            // passed; for example, two definitions lacking the element yield an empty list rather
            // than the original two.
            super.setListElements(buildDefinitions.toArray());
        } else {
            super.setListElements(elements);
        }
    }

}
