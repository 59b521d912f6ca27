/*
 * Reads back change sets written by SVNChangeSetFileWriter: the first line holds "Revision: <n>",
 * the base reader parses the rest, and the result is wrapped with that revision number.
 */
package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.spi.ChangeSetFileReader;
import com.ibm.team.scm.client.importz.spi.ImportChangeSet;

import java.io.BufferedReader;
import java.io.IOException;

public class SVNChangeSetFileReader extends ChangeSetFileReader {

    @Override
    protected ImportChangeSet readChangeSetProperties(String line, BufferedReader reader) throws IOException {
        String revisionStr = getValue("Revision: ", line); //$NON-NLS-1$
        // The revision line is already consumed, so the base reader starts at the next line; a
        // malformed number makes Long.parseLong throw NumberFormatException.
        ImportChangeSet icf = super.readChangeSetProperties(reader.readLine(), reader);
        return new SVNImportChangeSet(Long.parseLong(revisionStr), icf);
    }

}
