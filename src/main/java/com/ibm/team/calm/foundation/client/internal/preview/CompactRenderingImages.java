/*
 * Caches remote image content as files in a local folder so that later previews can load the image
 * from disk. resolveImageContent writes incoming content to a uniquely named temp file and then
 * renames it to a name derived from the image URI. getCachedImageContentServiceURL checks for that
 * same name, so both rely on getLocalFile producing it the same way. The folder sits in the
 * Eclipse configuration area when the platform is running and in the JVM temp directory otherwise.
 */
package com.ibm.team.calm.foundation.client.internal.preview;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;

public class CompactRenderingImages {
    /**
     * Returns null when the image has not been cached yet, which tells callers to fetch it.
     */
    public static URL getCachedImageContentServiceURL(URI uri) throws MalformedURLException {
        File file = getLocalFile(uri);
        if (file.exists()) {
            return file.toURI().toURL();
        } else
            return null;
    }

    /**
     * The content is read and closed only when no cached file exists; otherwise the stream is left
     * untouched and the existing file's URL is returned.
     */
    public static URL resolveImageContent(InputStream content, URI uri) throws TeamRepositoryException, MalformedURLException {
        
        File localFile = getLocalFile(uri);
        if (!localFile.exists()) {
            // Writing to a temp file first means the final name never holds a partly written
            // image.
            File tempFile = createTempFile("compactRemoteImage");
            try {
                OutputStream out = null; 
                try {
                    out = new FileOutputStream(tempFile); 
                    copyStream(content, out);
                } finally {
                    if (out != null)
                        out.close();
                    if (content != null)
                        content.close();
                }
            } catch (IOException e) {
                tempFile.delete();
                throw new TeamRepositoryException("Could not stream image", e); 
            }
            // The class lock and the second existence check settle races on the same URI within
            // this JVM: the first rename wins and later temp files are deleted.
            synchronized (CompactRenderingImages.class) {
                if (!localFile.exists()) {
                    if (!tempFile.renameTo(localFile)) {
                        throw new TeamRepositoryException(NLS.bind("Could not create {0}", localFile.getPath())); 
                    }
                } else {
                    tempFile.delete();
                }
            }
        }

        return localFile.toURI().toURL();
    }
    
    private static File createTempFile(String prefix) {
        IPath tempPath = getRootURL().append(prefix + UUID.generate().getUuidValue() + ".tmp"); 
        return new File(tempPath.toOSString()); 
    }
    
    /**
     * The name joins the host, the hash of the full path and the sanitized last segment. Host h
     * and path /a/icon one.png give h, then the hash, then _icon_one.png; the hash keeps
     * same-named images from different paths apart.
     */
    private static File getLocalFile(URI uri) {
        Path path = new Path(uri.getPath());

        String scope = uri.getHost()+Integer.toString(uri.getPath().hashCode());
        String identifier = path.lastSegment().replaceAll("[^\\w\\.]", "_"); 
        
        return new File(getFilePathFromConfigArea(scope, identifier).toOSString());
    }
    
    private static IPath getFilePathFromConfigArea(String scope, String identifier) {
        return getRootURL().append(scope+"_"+identifier); 
    }

    /**
     * Creates the cache folder on first use; mkdir creates only this last level, so the root path
     * must already exist.
     */
    private static IPath getRootURL() {
        IPath path = getRootPath();
        path = path.append("com.ibm.team.rtc.client.compactRemoteImages"); 
        File root = new File(path.toOSString());
        if (!root.exists())
            root.mkdir();
        return path;
    }

    private static IPath getRootPath() {
        if (Platform.isRunning()) {
            ConfigurationScope configurationScope = new ConfigurationScope();
            return configurationScope.getLocation();
        } else {
            final String tempDir = System.getProperty("java.io.tmpdir"); 
            return Path.fromOSString(tempDir);
        }
    }
    
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1 KB chunks until the end of the stream; closing both streams is left to the
        // caller.
        final byte[] buffer = new byte[1024];
        int readBytes = 0; 
        while ((readBytes = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readBytes);
        }
    }
}
