/*
 * An EMF model object typed as an output build file handle; it adds no accessors of its own,
 * inherits its behaviour from AuditableHandleImpl and only supplies its EClass.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.OutputBuildFileHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class OutputBuildFileHandleImpl extends AuditableHandleImpl implements OutputBuildFileHandle {
    /**
     * A bit field recording, per feature, whether that feature has been explicitly set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Protected, so only subclasses and code in this package can construct it directly.
     */
    protected OutputBuildFileHandleImpl() {
        super();
    }

    /**
     * EMF reflection calls this for the object's static type, so returning this BuildmapPackage
     * literal ties each instance to its model metadata.
     */
    protected EClass eStaticClass() {
        return BuildmapPackage.Literals.OUTPUT_BUILD_FILE_HANDLE;
    }

} // OutputBuildFileHandleImpl
