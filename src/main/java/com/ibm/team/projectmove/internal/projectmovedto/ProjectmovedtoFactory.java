/*
 * Declares the model's object factory, with one create method per model class, a shared instance
 * taken from the implementation's init(), and access to its package.
 */
package com.ibm.team.projectmove.internal.projectmovedto;

import com.ibm.team.projectmove.internal.projectmovedto.impl.ProjectmovedtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ProjectmovedtoFactory extends EFactory {
    ProjectmovedtoFactory eINSTANCE = ProjectmovedtoFactoryImpl.init();
    ItemCopyStatus createItemCopyStatus();
    ProjectMoveStatusDTO createProjectMoveStatusDTO();
    LinkCopyStatus createLinkCopyStatus();
    ProjectmovedtoPackage getProjectmovedtoPackage();
}
