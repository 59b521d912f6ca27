/*
 * Implements a lock on an index directory through a file named jfs.lock inside it, whose content
 * is the owner's token. lock first checks for an existing lock file and only compares its trimmed
 * content with the token. Otherwise it writes the token to a uniquely named file under a jfs-lock
 * folder in the system temp directory and moves that file into place. release deletes the lock
 * file only when its content matches the token. Both methods reject null or empty arguments with
 * IOException.
 */
package com.ibm.team.jfs.indexing.common;

import com.ibm.team.jfs.indexing.common.nls.Messages;
import com.ibm.team.jfs.indexing.common.utils.FileUtils;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.IOException;

public class JFSIndexLock {
   

   
    public static final String JFS_LOCK_NAME = "jfs.lock"; //$NON-NLS-1$


    /**
     * Places a lock on the index directory, or checks that the existing lock is ours.
     * 
     * @throws IOException
     */
    public static boolean lock(String lockToken, String indexDirectory) throws IOException {

        if (lockToken == null || lockToken.isEmpty()) {
            throw new IOException(Messages.getString("JFSIndexLock.0")); //$NON-NLS-1$
        }

        if (indexDirectory == null || indexDirectory.isEmpty()) {
            throw new IOException(Messages.getString("JFSIndexLock.1")); //$NON-NLS-1$
        }

        // if the lock already exist
        File lockFile = new File(indexDirectory, JFS_LOCK_NAME);

        if (lockFile.exists()) {
            // Trimming lets a trailing newline in the file still match. A caller that already
            // holds the lock gets true again.
            String fileContent = FileUtils.getFileContents(lockFile).trim();
            if (!fileContent.equals(lockToken)) {
                return false;// we are not owner of the lock
            }
            return true;
        }

        String tmp = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
        String sep = System.getProperty("file.separator"); //$NON-NLS-1$
        File jfsLockTemplocation = new File(tmp + sep + "jfs-lock"); //$NON-NLS-1$

        // The staging folder is shared by all callers and is created on first use. If the path
        // exists but is a plain file, mkdir fails and the else branch throws.
        if ( (jfsLockTemplocation.exists() && jfsLockTemplocation.isDirectory()) || jfsLockTemplocation.mkdir()) {
            // The generated UUID suffix keeps concurrent callers from writing to the same staging
            // file.
            File tempLockFile = new File(jfsLockTemplocation, JFS_LOCK_NAME + UUID.generate().getUuidValue());
            
            FileUtils.writeToFile(lockToken,tempLockFile);
            FileUtils.move(tempLockFile, lockFile);
           
        } else {
            throw new IOException(NLS.bind(Messages.getString("JFSIndexLock.2"), jfsLockTemplocation.getAbsolutePath())); //$NON-NLS-1$
        }

        return true;
    }
    
    
    public static boolean release(String lockToken, String indexDirectory)throws IOException {

        if (lockToken == null || lockToken.isEmpty()) {
            throw new IOException(Messages.getString("JFSIndexLock.0")); //$NON-NLS-1$
        }

        if (indexDirectory == null || indexDirectory.isEmpty()) {
            throw new IOException(Messages.getString("JFSIndexLock.1")); //$NON-NLS-1$
        }

        // if the lock already exist
        File lockFile = new File(indexDirectory, JFS_LOCK_NAME);

        if (lockFile.exists()) {
            String fileContent = FileUtils.getFileContents(lockFile).trim();
            // An empty lock file never counts as owned, even by a caller.
            if (fileContent.isEmpty() || !fileContent.equals(lockToken)) {
                return false;// we are not owner of the lock
            }
            // Returns false if the file exists and matches but cannot be deleted.
            return lockFile.delete();
        }
        
        // With no lock file there is nothing to release, so the result is false rather than an
        // error.
        return false;

    }

}
