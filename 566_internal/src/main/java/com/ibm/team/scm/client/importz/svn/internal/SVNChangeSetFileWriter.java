/*
 * Writes a "Revision: <n>" line before the base properties of each change set, which is the line
 * SVNChangeSetFileReader expects first.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.spi.ChangeSetFileWriter;

import java.io.IOException;

public class SVNChangeSetFileWriter extends ChangeSetFileWriter {

    static final String REVISION_PREFIX = "Revision: "; //$NON-NLS-1$

    @Override
    protected void writeProperties(IImportChangeSet cs) throws IOException {
        getWriter().write(REVISION_PREFIX);
        // The cast requires an SVNImportChangeSet; any other change set throws ClassCastException
        // here.
        getWriter().write(Long.toString(((SVNImportChangeSet)cs).getRevision()));
        getWriter().newLine();
        super.writeProperties(cs);
    }

}
