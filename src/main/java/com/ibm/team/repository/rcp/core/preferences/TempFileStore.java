package com.ibm.team.repository.rcp.core.preferences;

import com.ibm.team.internal.repository.rcp.streams.InputStreamUtil;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.FileInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StreamReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.Bundle;

/**
 * This class implements a stream store that stores files in a subdirectory of
 * the state location of an RCP bundle.  Completely unknown streams are copied into the
 * directory.  Streams that are already inputStreamproviders for files in the temp directory
 * are just kept where they are.  Unreferenced files should be reclaimed from the temp cache
 * when the state refers to data that will not be kept around.  The deleteUnreferenced()
 * and clearReferences() methods are provided for this purpose.
 */
public final class TempFileStore extends StreamStore {

    /**
     * Directory holding every stored file; the names handed out are file names directly inside it.
     */
    private IPath location;
    /**
     * Names loaded or saved since the last clearReferences; deleteUnreferenced keeps only these.
     */
    private Set<String> requestedFiles = new HashSet<String>();

    public TempFileStore(Bundle bundle, String storeName) {
        this.location = Platform.getStateLocation(bundle).append(storeName);
    }

    public TempFileStore(IPath storeLocation) {
        this.location = storeLocation;
    }
    
    private File getFile(String relativeName) {
        return location.append(relativeName).toFile();
    }

    /**
     * Only the last segment is kept, so a name is valid only for a file directly in location.
     */
    private String getRelativeName(File theFile) {
        return theFile.getName();
    }

    /**
     * Chooses a UUID name not yet present, creates the directory if needed, then creates the empty
     * file.
     */
    private File createFile() throws IOException {
        //generate a random filename to use
        File theFile;
        do {
            String randomFilename = UUID.generate().getUuidValue();
            theFile = location.append(randomFilename).toFile();
        } while (theFile.exists());
        location.toFile().mkdirs();
        theFile.createNewFile();
        return theFile;
    }

    /**
     * Deletes the files directly inside; the directory itself goes only if it is then empty.
     */
    public void clearStore() {
        File[] files = location.toFile().listFiles();
        // listFiles gives null when the directory does not exist.
        if (files == null) return;
    	for (int i = 0; i < files.length; i++) {
			File file = files[i];
			file.delete();
		}
        location.toFile().delete();
    }

    @Override
    public IInputStreamProvider loadStream(String relativeName, IProgressMonitor monitor) throws IOException {
        // get the file without blocking
        File theFile = getFile(relativeName);
        FileInputStreamProvider inputStream = new FileInputStreamProvider(theFile);
        // Recording the name keeps this file from being removed by deleteUnreferenced.
        requestedFiles.add(relativeName);
        return inputStream;
    }
    
    @Override
    public String saveStream(IInputStreamProvider sourceRef, IProgressMonitor monitor) throws IOException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Unwraps a StreamReference so a file already in this store can be recognized behind the
        // wrapper.
        if (sourceRef instanceof StreamReference) {
            StreamReference ref = (StreamReference) sourceRef;
            sourceRef = ref.getOriginal();
        }
        if (sourceRef instanceof FileInputStreamProvider) {
            // if the stream reference lives in the right place, then just reuse the file
            FileInputStreamProvider fisp = (FileInputStreamProvider) sourceRef;
            File theFile = fisp.getFile();
            IPath path = new Path(theFile.getAbsolutePath());
            // Reused only if the file sits directly in location; files anywhere else are copied.
            if (path.removeLastSegments(1).equals(location)) {
				String relativeName = getRelativeName(theFile);
                requestedFiles.add(relativeName);
            	return relativeName;
			}
        } 
        //finally, we must copy the stream into a new temp file
        File newFile = createFile();
        // Progress is split evenly between opening the source and copying it. The output is closed
        // even if opening the source throws.
        FileOutputStream fos = new FileOutputStream(newFile);
        try {
            InputStream is = sourceRef.getInputStream(progress.newChild(50));
            try {
                InputStreamUtil.copyStream(fos, is, progress.newChild(50));
            } finally {
                is.close();
            }
        } finally {
            fos.close();
        }
		String result = getRelativeName(newFile);
		requestedFiles.add(result);
		return result;
    }
    
    /**
     * Only plain files are candidates; subdirectories are kept. Every name still needed must have
     * gone through loadStream or saveStream since clearReferences.
     */
    public void deleteUnreferenced() {
    	File[] children = location.toFile().listFiles();
    	if (children == null) return;
    	for (int i = 0; i < children.length; i++) {
			File child = children[i];
			if (child.isFile()) {
				String name = getRelativeName(child);
				if (!requestedFiles.contains(name)) {
					child.delete();
				}
        }
    }
    }

    /**
     * Until names are requested again, a following deleteUnreferenced removes every file.
     */
    public void clearReferences() {
        requestedFiles.clear();
    }
}
