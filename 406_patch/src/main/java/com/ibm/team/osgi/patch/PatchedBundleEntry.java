package com.ibm.team.osgi.patch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleEntry;

/**
 * Special class that provides access to an extracted bundle
 * entry from a zip file
 *
 */
public class PatchedBundleEntry extends BundleEntry {

    private final ZipFile zipFile;
    private final ZipEntry zipEntry;
    private final String name;
    private final BaseData baseData;
    private File extractedFile;

    /**
     * Construct a new BundleEntry.
     * @param baseData The data object to which the bundle entry is associated.
     * @param zipFile The zip file backing bundle content
     * @param zipEntry The zip entry corresponding to the requested bundle entry
     * @param name The name of the entry
     */
    public PatchedBundleEntry(BaseData baseData, ZipFile zipFile, ZipEntry zipEntry, String name) {
        this.baseData = baseData;
        this.zipFile = zipFile;
        this.zipEntry = zipEntry;
        this.name = name;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return zipFile.getInputStream(zipEntry);
    }

    @Override
    public long getSize() {
        // ZipEntry reports -1 when the size is unknown.
        return zipEntry.getSize();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getTime() {
        return zipEntry.getTime();
    }

    @Override
    public URL getLocalURL() {
        return getFileURL();
    }

    /**
     * Returns the cached copy without locking once one extraction has finished; the entry is
     * extracted at most once per instance after that.
     */
    protected File getFile() throws IOException {
        if(extractedFile != null) {
            return extractedFile;
        }
        synchronized (this) {
            final File f = baseData.getExtractFile(name);
            // A file already at the extract path is reused as it is and is not cached, so later
            // calls check the disk again.
            if (f.exists()) {
                return f;
            }
            final File pf = f.getParentFile();
            if (!pf.exists() && !pf.mkdirs()) {
                throw new IOException("Could not create directory '" + pf.getAbsolutePath() + "'");
            }
            InputStream is = zipFile.getInputStream(zipEntry);
            try {
                // The same 1024-byte size serves as the read buffer and the output buffer.
                final byte data[] = new byte[1024];
                final FileOutputStream fos = new FileOutputStream(f);
                final BufferedOutputStream dest = new BufferedOutputStream(fos, data.length);
                try {
                    int count;
                    // Only the bytes actually read are written, since the last read is usually
                    // shorter than the buffer.
                    while ((count = is.read(data, 0, data.length)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                } finally {
                    dest.close();
                }
            } finally {
                is.close();
            }
            // The copy is cached only after it has been written completely.
            extractedFile = f;
            return f;
        }
    }

    @Override
    public URL getFileURL() {
        return null;
    }

}
