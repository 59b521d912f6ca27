package com.ibm.team.repotools.commands.local.internal;

import java.io.File;

/**
 * Apply a patch to all deployed applications from the local filesystem.
 * 
 */
public class PatchApplyGlobalCommand extends PatchApplyAppCommand {

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repotools.commands.local.internal.PatchApplyAppCommand#getPatchDir()
     */
    @Override
    protected File getPatchDir() {
        // The global patch directory sits beside the per-application config directories. Unlike
        // the application variant, it does not check that any directory exists.
        File teamDir = getServerConfDir().getParentFile();
        return new File(teamDir, DIR_patch);
    }

}
