package com.ibm.team.repotools.commands.local.internal;

import java.io.File;

/**
 * Reverts a patch from all deployed applications.
 */
public class PatchRevertGlobalCommand extends PatchRevertAppCommand {

    /**
     * @return <code>teamDir/patch</code>, where <code>teamDir</code> is the parent directory of the server conf directory.
     */
    @Override
    protected File getPatchDir() {
        // This must resolve to the same directory as PatchApplyGlobalCommand.getPatchDir(), or
        // revert will not find the "previous" directory that apply wrote.
        File teamDir = getServerConfDir().getParentFile();
        return new File(teamDir, DIR_patch);
    }

}
