package com.ibm.team.integration.lqe.lib.backup.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers only; backups use it to pack a directory tree into a single zip file.
 */
class ZipUtils
{
    private static final Log logger =
        LogFactory.getLog(ZipUtils.class);

    /**
     * Utility for recursively zipping a directory to a zip file.  Will
     * recursively walk the input directory and copy the full contents into a
     * zip file with the given path within the archive.  All parent directories
     * of the input directory will be neglected.
     * 
     * @param inFolder the input directory -- all subdirs and files will be
     * zipped
     * @param outFile the output zip file.  This file must not currently exist.
     * @param name relative path within the zip file when the archive is
     * "unzipped", must not be null.
     * 
     * @throws ZipException if anything goes wrong reading/writing the zip.
     */
    static void zip(File inFolder, File outFile, String name) throws ZipException
    {
        // verify input
        if(inFolder == null)
        {
            throw new IllegalArgumentException("inFolder can not be null");
        }
        if(outFile == null)
        {
            throw new IllegalArgumentException("outFolder can not be null");
        }
        if(name == null)
        {
            throw new IllegalArgumentException("name can not be null");
        }
        if(!inFolder.isDirectory())
        {
            throw new IllegalArgumentException("inFolder must be a directory");
        }
        // Refuses to overwrite, so an existing archive is never truncated.
        if(outFile.exists())
        {
            throw new IllegalArgumentException("outFile can not exist");
        }

        // get zip stream
        ZipOutputStream zos;
        try
        {
            // Creating the stream creates outFile on disk; a missing parent directory or
            // unwritable path fails here as FileNotFoundException.
            zos =
                new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(outFile)));
        }
        catch (FileNotFoundException e1)
        {
            logger.debug(e1);
            throw new ZipException(e1.getMessage());
        }

        try
        {
            // The input path is canonicalised before the walk; an IOException from that is
            // reported the same way as a copy failure.
            zipDir(inFolder.getCanonicalPath(), name, zos);
        }
        catch (IOException e)
        {
            // Only the message is carried into the ZipException, so the original stack trace
            // appears only in this debug log.
            logger.debug(e);
            throw new ZipException(e.getMessage());
        }
        finally
        {

            try
            {
                // Closing finishes the last entry and writes the zip directory, so it runs even
                // after a failed walk. An input tree with no files gives no entries, which
                // ZipOutputStream rejects when it finishes, so that case surfaces here as a
                // ZipException.
                zos.close();
            }
            catch (IOException e1)
            {
                logger.debug(e1);
                throw new ZipException(e1.getMessage());
            }

        }
    }

    /**
     * Utility method for recursively walking a directory structure and
     * copying of its contents to a {@link ZipOutputStream}, note that files at
     * the top level of the given directory will be zipped, but the directory
     * itself will not.  The archive relative path given must be terminated
     * without a slash.  For example, if there is a file /a/b/c.txt, and this
     * method is invoked with ("/a/b", "d", zos), then the file c.txt will be
     * zipped to an archive entry {@code d/c.txt}
     * 
     * @param dir2zip directory to recursively walk and zip
     * @param archiveRelativePath relative path within the zip (not terminated
     * with a slash) into which zipped objects from this call should be
     * copied.
     * @param zos zip stream
     * @throws IOException if there is a file IO problem or some problem copying
     *            to the zip stream.
     */
    private static void zipDir(String dir2zip, String archiveRelativePath, ZipOutputStream zos)
        throws IOException
    {
        if(dir2zip == null)
        {
            throw new IllegalArgumentException("dir2zip can not be null");
        }
        if(archiveRelativePath == null)
        {
            throw new IllegalArgumentException("archiveRelativePath can not be null");
        }
        if(zos == null)
        {
            throw new IllegalArgumentException("zos can not be null");
        }
        
        //create a new File object based on the directory
        File zipDir = new File(dir2zip);
        //get a listing of the directory content
        String[] dirList = zipDir.list();

        //loop through dirList, and zip the files
        for(int i=0; i < dirList.length; i++)
        {
            String fileName = dirList[i];
            // Zip entry names always use '/' regardless of the platform separator. For example,
            // with name "d", the file inFolder/e/f.txt becomes entry "d/e/f.txt".
            String relativePath = archiveRelativePath + "/" + fileName;
            
            //create files
            File f = new File(zipDir, fileName);
            //check if the file is a directory
            if(f.isDirectory())
            {
                //if it is a directory, call zipDir recursively
                String filePath = f.getPath();
                // No entry is written for a directory itself, so empty subdirectories do not
                // appear in the archive.
                zipDir(filePath, relativePath, zos);
            }
            else
            {
                //if it is a file, compress
                FileInputStream fis = new FileInputStream(f);
                ZipEntry anEntry = new ZipEntry(relativePath);
                try
                {
                    // Opening the next entry closes the previous one, so entries are written
                    // strictly one after another.
                    zos.putNextEntry(anEntry);
                    //use commons apache utils to copy streams
                    IOUtils.copyLarge(fis, zos);
                }
                catch(IOException e)
                {
                    logger.debug(e);
                    throw e;
                }
                finally
                {
                    // Each input file is closed before the next is opened, so open handles do not
                    // pile up across a large tree.
                    fis.close();
                }
            }
        }
    }
}
