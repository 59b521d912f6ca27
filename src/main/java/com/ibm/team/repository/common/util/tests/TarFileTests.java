/*
 * Opens a tar archive stored beside the test class and checks that TarFile finds one named entry
 * at a known offset and size. The first test supplies an EntryFilter that keeps only entries under
 * core/Content. The second passes no filter and true as the third constructor argument, and both
 * must report identical offset and size. getTarFile turns the class-relative resource into the
 * File both tests use.
 */
package com.ibm.team.repository.common.util.tests;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import junit.framework.TestCase;

import org.eclipse.core.runtime.FileLocator;

public class TarFileTests extends TestCase {
    private static final String TAR_FILE_NAME = "export.tar";
    private static final String TAR_ENTRY_NAME = "";
    /**
     * Expected values for the entry looked up by TAR_ENTRY_NAME in export.tar; they must be
     * updated if that archive is rebuilt.
     */
    private static final long TAR_ENTRY_OFFSET = 25088L;
    private static final long TAR_ENTRY_SIZE = 64L;
    private static final String CONTENTS_DIR_PATH = "core/Content";
    
    public void testTarFile() throws IOException {
        File f = getTarFile();
        
        // Filter irrelevant contents
        TarFile.EntryFilter filter = new TarFile.EntryFilter() {
            @Override
            public boolean skipEntry(TarEntry entry) {
                // Returning true drops the entry, so only names beginning with CONTENTS_DIR_PATH
                // survive; for example "core/Content/x" returns false and is kept.
                String name = entry.getName();
                if (name.startsWith(CONTENTS_DIR_PATH)) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        
        TarFile tf = new TarFile(f, filter, false); 
        TarEntry entry = tf.getEntry(TAR_ENTRY_NAME);
        assertNotNull("Could not find entry", entry);
        long entryOffset = entry.getOffset();
        assertEquals("Unexpected offset", TAR_ENTRY_OFFSET, entryOffset);
        long entrySize = entry.getSize();
        assertEquals("Unexpected size", TAR_ENTRY_SIZE, entrySize);
    }
    
    public void testContentOnlyTarFile() throws IOException {
        File f = getTarFile();
        TarFile tf = new TarFile(f, null, true);
        TarEntry entry = tf.getEntry(TAR_ENTRY_NAME);
        assertNotNull("Could not find entry", entry);
        long entryOffset = entry.getOffset();
        assertEquals("Unexpected offset", TAR_ENTRY_OFFSET, entryOffset);
        long entrySize = entry.getSize();
        assertEquals("Unexpected size", TAR_ENTRY_SIZE, entrySize);
    }
    
    private File getTarFile() throws IOException {
        URL tarUrl = this.getClass().getResource(TAR_FILE_NAME);
        // FileLocator.toFileURL resolves a bundle or jar resource to a file: URL so that getFile
        // yields a path java.io.File can open.
        URL tarFileUrl = FileLocator.toFileURL(tarUrl);
        String fn = tarFileUrl.getFile();
        return new File(fn);
    }
}
