/*
 * Adds the name of the archive entry that holds a file's contents to the generic import change,
 * available to subclasses and same-package code through getArchivePath.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.IFileProperties;
import com.ibm.team.scm.client.importz.spi.ImportChange;

public class SVNImportChange extends ImportChange {

    /**
     * May be null, as IgnoreFileChange passes null for generated content.
     */
    private final String archivePath;

    public SVNImportChange(int status, String revision, String beforePath, String location,
            String archiveFileName, IFileProperties fileProperties) {
        super(status, revision, beforePath, location, fileProperties);
        this.archivePath = archiveFileName;
    }

    protected String getArchivePath() {
        return new String(archivePath.getBytes());
    }

}
