/*
 * Supplies a fixed array of build definitions to a JFace structured viewer. getElements ignores
 * the viewer's input and returns the array passed to the constructor. The array is returned
 * itself, not a copy, and dispose and inputChanged do nothing.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.common.model.IBuildDefinition;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for build definitions.
 */
public class BuildDefinitionsContentProvider implements IStructuredContentProvider {

    private IBuildDefinition[] fBuildDefinitions;

    /**
     * Create a new build definitions content provider
     * @param buildDefinitions
     */
    public BuildDefinitionsContentProvider(IBuildDefinition[] buildDefinitions) {
        fBuildDefinitions= buildDefinitions;
    }

    public Object[] getElements(Object inputElement) {
        return fBuildDefinitions;        
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}
