/*
 * Copies a configured directory into another during an upgrade, resolving both paths through the
 * execution context and reporting the copy to its progress monitor. The paths and the optional
 * failure property are fixed at construction. If the copy throws an IOException, handleFailure
 * records the failure property in the context, and the error is rethrown wrapped in an
 * UpgradeException.
 */
package com.ibm.team.repotools.commands.upgrade.steps.fileutils;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.AbstractUpgradeStep;
import com.ibm.team.repotools.commands.upgrade.IUpgradeExecutionContext;
import com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor;
import com.ibm.team.repotools.commands.upgrade.UpgradeException;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DirectoryCopyUpgradeStep extends AbstractUpgradeStep {
    
    private final String sourcePath;
    private final String targetPath;
    private final String propertyToSetOnFailure;

    public DirectoryCopyUpgradeStep(String source, String target, String propertyToSetOnFailure) {
        this.sourcePath = source;
        this.targetPath = target;
        this.propertyToSetOnFailure = propertyToSetOnFailure;
    }

    @Override
    protected int doExecute(IUpgradeExecutionContext context) throws UpgradeException {
        IUpgradeProgressMonitor monitor = context.getProgressMonitor();
        File sourceDir = new File(context.resolve(sourcePath));
        File targetDir = new File(context.resolve(targetPath));
        monitor.message(NLS.bind(Messages.getClientString("DirectoryCopyUpgradeStep.copyMessage"), sourceDir.getAbsolutePath(), targetDir.getAbsolutePath()));
        try {
            // The source directory itself is placed inside the target, so copying a/conf into b
            // yields b/conf rather than putting the contents of conf directly under b.
            FileUtils.copyDirectoryToDirectory(sourceDir, targetDir);
        } catch (IOException ex) {
            throw handleFailure(ex, context);
        }
        
        return 0;
    }

    // Records the configured "name=value" property in the context before wrapping the failure.
    private UpgradeException handleFailure(Exception ex, IUpgradeExecutionContext context) {
        if (propertyToSetOnFailure != null && propertyToSetOnFailure.length() > 0) {
            // Only a value that splits into exactly two parts is applied: "copyFailed=true" sets
            // copyFailed to true, while "a=b=c" gives three parts and "a=" gives one, so both are
            // skipped.
            String[] nameValue = propertyToSetOnFailure.split("=");  //$NON-NLS-1$
            if (nameValue.length == 2) {
                context.addProperty(nameValue[0], nameValue[1]);
            }
        }
        return new UpgradeException(ex);
    }

}
