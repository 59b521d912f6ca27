package com.ibm.team.internal.filesystem.ui.streams;

import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility method for dealing with input streams
 */
public class InputStreamUtil {
    private InputStreamUtil() {
        // no instances
    }

    /**
     * Count the number of lines represented by the contents of the
     * input stream.
     * 
     * @param provider
     * @param charset
     * @param monitor
     * @return the number of lines
     * @throws IOException
     */
    public static int countLines(IInputStreamProvider provider, 
            String charset, IProgressMonitor monitor) throws IOException {
        int count = 0;
        
        // An unsupported charset throws inside the try, so the stream still gets closed.
        InputStream stream = provider.getInputStream(monitor);
        try {
            BufferedReader streamReader = 
                new BufferedReader( new InputStreamReader(stream, charset));
            String next;
            
            // A final line without a terminator still counts. For example, "a\nb" and "a\nb\n"
            // both give 2, and an empty stream gives 0.
            while ((next = streamReader.readLine()) != null) {
                count++;
            }
        } finally {
            // Only the underlying stream is closed; the reader wraps nothing else that needs
            // closing.
            stream.close();        
        }
        
        return count;
    }
    
    /**
     * Return true if the contents of the input stream are empty.
     * This implementation will attempt to avoid actually reading from
     * the stream or reading only a limited amount.
     * @param provider
     * @param monitor
     * @return true if the file has zero length
     * @throws IOException
     */
    public static boolean isEmpty(IInputStreamProvider provider, IProgressMonitor monitor) throws IOException {
        InputStream fileContents = provider.getInputStream(monitor);
        boolean isEmpty = false;
        try {
            // Reads at most one byte, and the stream is closed either way.
            isEmpty = (fileContents.read() == -1);
        } finally {
            fileContents.close();
        }
        return isEmpty;
    }
    
    /**
     * Wrap the contents of a file location as an input stream provider.
     * If the contents are extremely large, this may throw an OutOfMemoryError.
     * @param loc the location whose contents should be turned into an input stream provider.
     * @return the new input stream provider.
     * @throws CoreException
     */
    public static DisposableInputStreamProvider getCurrentFileContents(IPath loc) throws CoreException {
        try {
            IFile theFile = ResourceUtil.getFile(loc);
            // A path that maps to no file yields empty contents instead of an error. The caller
            // owns this new instance.
            if (theFile == null) {
                return new EmptyInputStreamProvider();
            }
            
            // find out how big it is 
            long estimatedLength = 1 * 1024 * 1024;
            try {
                IFileStore theStore = EFS.getStore(theFile.getLocationURI());
                IFileInfo info = theStore.fetchInfo();
                // If the size lookup fails, the 1 MiB guess stands. It only sizes the temporary
                // stream and does not limit how much is copied.
                estimatedLength = info.getLength();
            } catch(CoreException ce) {
                // check canceled or otherwise couldn't read
            }
            
            // wrap in a temporary output stream so the contents
            // will not all be in memory at once unless they need to
            TemporaryOutputStream outputStream = TemporaryOutputStream.getTemporaryOutputStream(estimatedLength);
            
            InputStream currentInputStream = null;
            boolean success = false;
            try {
                currentInputStream = theFile.getContents();
                byte [] buffer = new byte[4096];
                int read;
                do {
                    read = currentInputStream.read(buffer);
                    // read may return 0 without ending the input. Only positive counts are
                    // written, and the loop stops on -1.
                    if (read > 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } while (read != -1);
                currentInputStream.close();
                // Nulling the stream after a successful close keeps the finally block from closing
                // it twice. A failed close here still counts as failure.
                currentInputStream = null;
                success = true;
            } finally {
                if (currentInputStream != null) {
                    try {
                        currentInputStream.close();
                    } catch(IOException ioe) {
                    }
                }
                // On any failure, including a CoreException from getContents, the temporary output
                // is disposed. Cleanup errors are swallowed so the original exception surfaces.
                if (!success) {
                    try {
                        outputStream.dispose();
                    } catch(IOException ioe) {
                    }
                }
            }
            
            // can read back again and again
            return outputStream;
        } catch(IOException ioe) {
            // On success the caller owns the returned provider and is the one to dispose it.
            throw new CoreException(StatusUtil.newStatus(InputStreamUtil.class, ioe));
        }
    }
}
