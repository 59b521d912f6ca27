package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    
    private static final String NLS_FILE_ALREADY_EXISTS = "FileUtil.FileAlreadyExists"; //$NON-NLS-1$
    private static final String NLS_DIRECTORY_WITH_SAME_NAME_EXISTS = "FileUtil.DirectoryWithSameNameExists"; //$NON-NLS-1$
    private static final String NLS_FILE_MUST_NOT_BE_NULL = "FileUtil.FileMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_CANNOT_FIND_FILE = "FileUtil.CannotFindFile"; //$NON-NLS-1$

    /**
     * Create a new directory if it does not exists, return the created File
     */
    public static File createDirectory(String fileUri, boolean forceOverwrite) {
        // The result of mkdirs is ignored, so the returned File may not exist.
        File file= new File(fileUri);
        if (!file.exists()) {
        	file.mkdirs();
        }
        return file;
    }

    /**
     * Create a new directory if it does not exists, return the created File
     */
    public static File createDirectory(File parentDirectory, String fileUri) {
        File file= new File(parentDirectory, fileUri);
        if (!file.exists()) {
        	file.mkdirs();
        }
        return file;
    }

    
    /**
     * Remove the file, and any contained children  
     * @param file
     */
    public static void removeFile(File file) {
        // Null is rejected. A path that does not exist is a no-op.
        if (file == null) {
        	throw new IllegalArgumentException(Messages.getServerString(NLS_FILE_MUST_NOT_BE_NULL));
        }

        boolean exists= file.exists();
        if (!exists) {
        	return;
        }
        
        // listFiles gives null for a plain file. For a directory, children are removed depth-first
        // so the directory is empty when its own delete runs. Delete failures are ignored.
        File[] children= file.listFiles();
        if (children != null) {
        	for (File child : children) {
        		FileUtil.removeFile(child);
        	}
        }
        file.delete();
    }
    
    /**
     * Gets the specified file
     * @param filePath
     * @return
     * @throws IOException
     */
    public static File getFile(String filePath) throws IOException {
        // This creates any missing parent directories as a side effect. The file itself is not
        // created. It throws IOException if the path is an existing directory or a parent cannot
        // be made.
        if (ensureFilePath(filePath)) {
        	return new File(filePath);
        }
        String message= NLS.bind(Messages.getServerString(NLS_CANNOT_FIND_FILE), new Object[] { filePath });
        throw new IOException(message);
    }
    
    /**
     * Gets the specified file
     * @param parentDirectory
     * @param fileUri
     * @return
     */
    public static File getFile(File parentDirectory, String fileUri) {
        return new File(parentDirectory, fileUri);
    }
    
    /**
     * Ensures that the file path exists. The last element of the path is assumed
     * to be a file whereas all previous elements are assumed to be directories.
     * 
     * @param filePath
     * @return <code>true</code> if the file path exists, <code>false</code> if the file path cannot be found
     * @throws IOException 
     */
    private static boolean ensureFilePath(String filePath) throws IOException {
        File file= new File(filePath);
        if (file.exists() && file.isDirectory()) {
            String message= NLS.bind(Messages.getServerString(NLS_DIRECTORY_WITH_SAME_NAME_EXISTS), new Object[] { filePath });
            throw new IOException(message);
        }
        String parent= file.getParent();
        // A bare name has no parent, so there is nothing to create.
        if (parent == null) {
        	return true;
        }
        return ensureDirExists(parent);
    }

    /**
     * Ensures that the given directory exists.
     * 
     * @param dirPath
     * @return <code>true</code> if the directory exists, <code>false</code> if the directory cannot be created
     */
    private static boolean ensureDirExists(String dirPath) {
        // Returns false when the path exists as a plain file. Ancestors are created top-down: for
        // a/b/c with only a present, b is made, then c.
        File file= new File(dirPath);
        if (file.exists()) {
            if (file.isDirectory()) {
            	return true;
            }
            return false;
        }
        String parent= file.getParent();
        if (parent != null && !ensureDirExists(parent)) {
        	return false;
        }
        return new File(dirPath).mkdir();
    }
    
    /** 
     * Create a new empty zip file 
     * @param fileUri
     * @return 
     * @throws IOException
     */

    public static ZipOutputStream createNewZipFile(String fileUri) throws IOException {
        // Buffered, so the caller must close the returned stream to flush the last bytes.
        BufferedOutputStream bufferedOutputStream= new BufferedOutputStream(new FileOutputStream(fileUri));
        return new ZipOutputStream(bufferedOutputStream);
    }
    
    /** 
     * Create a new empty tar file 
     * @param fileUri
     * @return 
     * @throws IOException
     */

    public static TarOutputStream  createNewTarFile(String fileUri) throws IOException {
        return new TarOutputStream(fileUri);
    }


    /** 
     * Create a new empty zip file 
     * @param exportDirectory
     * @param fileUri
     * @param forceOverwrite
     * @return 
     */
    
    public static ZipOutputStream createNewZipFile(String exportDirectory, String fileUri, boolean forceOverwrite) throws IOException {
        // The export directory is made first. An existing file is deleted when forceOverwrite is
        // set; otherwise IOException is thrown. This overload writes unbuffered.
        FileUtil.createDirectory(exportDirectory, forceOverwrite);
        File file= new File(exportDirectory, fileUri);
        if(file.exists()) {
        	if (forceOverwrite) {
        		// delete file first
        		file.delete();
        	}
        	else {
        		String message= NLS.bind(Messages.getServerString(NLS_FILE_ALREADY_EXISTS), new Object[] { fileUri });
        		throw new IOException(message);
        	}
        }
        file.createNewFile();
        FileOutputStream fileOutputStream= new FileOutputStream(file);
        ZipOutputStream zipOutputStream= new ZipOutputStream(fileOutputStream);
        return zipOutputStream;
    }
    
    /**
     * Add the given input stream to the tar file
     * @param tarOutputStream
     * @param fileName, name of file to be added in tar
     * @param inputStream
     * @throws IOException
     */
    public static void addTarEntry(TarOutputStream tarOutputStream, String fileName, InputStream inputStream) throws IOException {
    	// Header with mode 0644 (owner read/write, others read), zero owner, size and time, and
    	// link flag '0', the tar code for a regular file. The entry data comes from the stream
    	// given to putNextEntry.
    	TarEntry tarEntry = new TarEntry(
    	        fileName, // name  
    	        0644, // mode
    	        0L, // userId
    	        0L, // groupId
    	        0L, // size
    	        0L, // lastModTimeInSeconds
    	        (byte)'0', //  	linkflag
    	        "", // link name
    	        "", // magic
    	        "", // user 
    	        0L, // devMajor, 
    	        0L, //devMinor,
    	        0L, // realSize,
    	        0L // headerOffset 
    	        );
    	// closeEntry runs even if putNextEntry throws. An exception from closeEntry would then
    	// replace the earlier one.
    	try {
    		tarOutputStream.putNextEntry(tarEntry, inputStream, TarOutputStream.gzipFilter);
    		
    	} finally {
    		tarOutputStream.closeEntry();
    	}
    }

    /**
     * Add an empty entry with the given name to the tar file
     * @param tarOutputStream
     * @param fileName name of the entry to be added in tar
     * @throws IOException
     */
    public static void addTarEntry(TarOutputStream tarOutputStream, String fileName) throws IOException {
    	// Same header as above, but with no data written.
    	TarEntry tarEntry = new TarEntry(
    	        fileName, // name  
    	        0644, // mode
    	        0L, // userId
    	        0L, // groupId
    	        0L, // size
    	        0L, // lastModTimeInSeconds
    	        (byte)'0', //  	linkflag
    	        "", // link name
    	        "", // magic
    	        "", // user 
    	        0L, // devMajor, 
    	        0L, //devMinor,
    	        0L, // realSize,
    	        0L // headerOffset 
    	        );
    	tarOutputStream.putNextEntry(tarEntry);
		tarOutputStream.closeEntry();
    }

    
    /** Copy bytes from the input stream to the output stream, updating the checksum */
    public static void writeBytes(InputStream inputStream, OutputStream outputStream, CRC32 checksum, boolean closeInputStreamAfterWrite) throws IOException {
        // The checksum is updated with exactly the bytes written. The output stream is never
        // closed here. The input is closed only on request and only if copying finished without an
        // exception.
        int count= -1;
        byte[] buffer= new byte[1024];
        while ((count= inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
            checksum.update(buffer, 0, count);
        }
        if (closeInputStreamAfterWrite) {
        	inputStream.close();
        }
    }

    /** Copy bytes from the input stream to the output stream */
    public static void writeBytes(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Neither stream is closed here.
        int count= -1;
        byte[] buffer= new byte[1024];
        while ((count= inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }

}
