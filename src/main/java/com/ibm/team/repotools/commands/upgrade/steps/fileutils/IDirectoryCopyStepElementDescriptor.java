/*
 * Descriptor contract for the directory copy step: the source and target paths, plus an optional
 * "name=value" property to set on failure.
 */
package com.ibm.team.repotools.commands.upgrade.steps.fileutils;

import com.ibm.team.repotools.commands.upgrade.steps.IUpgradeStepElementDescriptor;

public interface IDirectoryCopyStepElementDescriptor extends IUpgradeStepElementDescriptor {
    String ELEMENT = "copyDirectoryStep"; //$NON-NLS-1$

    public String getSource();
    public String getTarget();
    public String getPropertyToSetOnFailure();
}
