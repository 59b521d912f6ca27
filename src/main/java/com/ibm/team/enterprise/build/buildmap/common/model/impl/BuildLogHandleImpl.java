/*
 * Models a build-log handle as an EMF object that inherits its handle behaviour from
 * SimpleItemHandleImpl and reports the package's build-log-handle class as its metaclass;
 * BuildmapFactoryImpl creates it through the protected constructor.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Build Log Handle</b></em>'.
 */
public class BuildLogHandleImpl extends SimpleItemHandleImpl implements BuildLogHandle {

    protected int ALL_FLAGS = 0;

    protected BuildLogHandleImpl() {

    }

    /**
     * EMF calls this to find the object's metaclass, so feature lookups resolve against the
     * BUILD_LOG_HANDLE literal.
     */
    protected EClass eStaticClass() {

        return BuildmapPackage.Literals.BUILD_LOG_HANDLE;

    }

}
