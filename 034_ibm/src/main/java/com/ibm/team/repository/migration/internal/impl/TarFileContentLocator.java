/*
 * Serves repository content blobs out of a tar archive. The constructor opens the archive once,
 * keeping only entries under core/Content, and reports the open through begin, error and end read
 * events. Both lookups map a content id to the entry name core/Content/<id>.bin. getInputStream
 * returns that entry's data through a gzip decompressor, while contentExists only checks that the
 * entry is present.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarFile;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.service.internal.AbstractContentLocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class TarFileContentLocator extends AbstractContentLocator {

    protected final static String CONTENTS_DIR_PATH = "core/Content"; //$NON-NLS-1$
    protected final static String CONTENT_FILE_EXTENSION = "bin"; //$NON-NLS-1$

    /**
     * Set once by initialize and holds only the entries the filter kept; if the open fails with an
     * IOException, it is left unassigned.
     */
    private TarFile tarFile;

    public TarFileContentLocator(String tarFilePath) {
        initialize(tarFilePath);
    }

    private void initialize(String tarFilePath) {
        try {
            // The end event is fired in the finally block, so every begin event is paired with an
            // end event, even when opening fails.
            MigrationEventDispatcher.INSTANCE.fireBeginReadTarEvent(tarFilePath);
            TarFile.EntryFilter filter = new TarFile.EntryFilter() {
                public boolean skipEntry(TarEntry entry) {
                    String name = entry.getName();
                    // This is a plain prefix match on the entry name, so getEntry can only ever
                    // find entries under the content directory.
                    if(name.startsWith(CONTENTS_DIR_PATH)) {
                        return false; // don't skip
                    }
                    return true; // skip
                }
            };
            this.tarFile = new TarFile(tarFilePath, filter);
        } catch(IOException e ) {
            // The IOException is not rethrown: it is reported only through the error event, and
            // the constructor returns normally.
            MigrationEventDispatcher.INSTANCE.fireReadTarErrorEvent(tarFilePath, e);
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndReadTarEvent(tarFilePath);
        }
    }

    @Override
    public InputStream getInputStream(String contentId) throws IOException {
        String tarContentEntry = constructTarEntryName(contentId);      
        InputStream inputStream = tarFile.getInputStream(tarContentEntry);
        // A null stream means no kept entry has this name, and the caller gets null rather than an
        // exception.
        if(inputStream == null) {
            return null;
        }
        // Entry data is read as gzip-compressed and decompressed here, with an 8192-byte buffer.
        return new GZIPInputStream(inputStream, 8192);
    }

    /**
     * For example, content id "abc" becomes "core/Content/abc.bin", the same name used by both
     * lookup methods.
     */
    private String constructTarEntryName(String contentId) {
        StringBuffer contentFileName = new StringBuffer(100);
        contentFileName.append(CONTENTS_DIR_PATH);
        contentFileName.append("/"); //$NON-NLS-1$
        contentFileName.append(contentId);
        contentFileName.append("."); //$NON-NLS-1$
        contentFileName.append(CONTENT_FILE_EXTENSION);
        return contentFileName.toString();
    }

    @Override
    public boolean contentExists(String contentId) throws IOException {
        // Only the entry's presence is checked; no stream is opened or decompressed.
        TarEntry tarEntry = getContent(contentId);
        if(tarEntry != null) {
            return true;
        }

        return false;
    }

    private TarEntry getContent(String contentId) throws IOException {
        String contentTarEntryName = constructTarEntryName(contentId);
        TarEntry tarEntry = tarFile.getEntry(contentTarEntryName);
        return tarEntry;
    }
}
