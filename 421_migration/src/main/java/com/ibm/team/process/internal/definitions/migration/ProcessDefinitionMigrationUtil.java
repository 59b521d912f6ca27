/*
 * Converts an exported process template archive into a new archive in the newer template format.
 * The input zip is unpacked into a temporary directory and its single top-level folder is located.
 * Each recognized file in that folder is then copied unchanged, rewritten in place, or handed to
 * the content URL helper. The output zip is filled in three passes that must run in this order:
 * migrated top-level files and attachments, then the files the helper builds from the data it
 * collected during the first pass, then a components.txt copied from the plugin's resources.
 * Errors and warnings for discarded entries all go to the one error handler, and the extraction
 * directory is deleted once the new zip is closed.
 */
package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.process.internal.service.migration.ProcessSettingsMigrationUtil;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Utility class will migrate a team process template/definition
 * from a prior product version (1.0.1.1/1.0) to version 2.0.
 */

public class ProcessDefinitionMigrationUtil {
    /**
     * Optional; when null, getTemporaryDirectory falls back to the JVM's java.io.tmpdir instead of
     * the content service's temporary path.
     */
    IContentService fContentService;  
    /**
     * Shared with the content URL helper in the constructor, so both report errors and warnings to
     * the same place.
     */
    IMigrationErrorHandler fErrorHandler;
    /**
     * Accumulates state over a whole migration: migrateFile feeds it attachments.txt and
     * contentURL.txt, the attachments loop feeds it translation files, and addSkippedFiles later
     * asks it for the files it produced.
     */
    ContentURLFileMigrationUtil fContentURLMigrater;
    
    /**
     * Compared with the entire content of version.txt, so a file holding "1" followed by a newline
     * does not match.
     */
    private static final String VERSION_ONE = "1";   //$NON-NLS-1$
    /**
     * Passed to FileWriter.write(int), which writes this single character, so the migrated
     * version.txt holds just "2".
     */
    private static final char VERSION_TWO = '2';
    private static final String MESSAGES_SUFFIX = ".messages"; //$NON-NLS-1$
    private static final String PROPERTIES_SUFFIX =".properties"; //$NON-NLS-1$
    private static final String ATTACHMENTS_FOLDER = "attachments"; //$NON-NLS-1$
    private static final String COMPONENTS_FILE = "components.txt";  //$NON-NLS-1$
    private static final String ZIP_SUFFIX = ".zip"; //$NON-NLS-1$
    
    /**
     * Constructor for ProcessDefinitionMigrationUtil.
     * Not thread safe, one util should be instantiated
     * for each migration task.
     */
    public ProcessDefinitionMigrationUtil() {
        // With no content service, temporary directories are created under java.io.tmpdir.
        this(null, new DefaultMigrationErrorHandler());
    }
    
    /**
     * Constructor for ProcessDefinitionMigrationUtil.
     * Not thread safe, one util should be instantiated
     * for each migration task.
     */
    public ProcessDefinitionMigrationUtil(IContentService contentService) {
        this(contentService, new DefaultMigrationErrorHandler());
    }
    
    /**
     * Constructor for ProcessDefinitionMigrationUtil.
     * Not thread safe, one util should be instantiated
     * for each migration task.
     */
    public ProcessDefinitionMigrationUtil(IMigrationErrorHandler errorUtil) {
        this(null, errorUtil);
    }
    
    /**
     * Constructor for ProcessDefinitionMigrationUtil.
     * Not thread safe, one util should be instantiated
     * for each migration task.
     */
    public ProcessDefinitionMigrationUtil(IContentService contentService, IMigrationErrorHandler errorUtil) {
        fContentService = contentService;
        fErrorHandler = errorUtil;
        fContentURLMigrater = new ContentURLFileMigrationUtil(fErrorHandler);
    }
    
    /**
     * Create a new migrated process template zip file from the
     * exported process zip file of the old version.
     */
    public File createMigratedZipFile(File oldZip) throws TeamRepositoryException {
        // Yields the one folder inside the archive, or null when the archive's top level is not
        // exactly one directory.
        File oldZipContents = extractZipFile(oldZip);
        File newZipFile = null;

        if (oldZipContents != null) {   
            try {
                // The path is relative, so the zip is created in the process's working directory;
                // a content folder named "Scrum" gives "migrated-Scrum.zip".
                newZipFile = new File("migrated-" + validateAsFilename(oldZipContents.getName()) + ZIP_SUFFIX); //$NON-NLS-1$
                ZipOutputStream newZipStream = new ZipOutputStream(new FileOutputStream(newZipFile));
                try {
                    // Must run first: it both writes the migrated files and loads the helper with
                    // the data that addSkippedFiles reads next.
                    migrateExistingFiles(oldZipContents, newZipStream);
                    addSkippedFiles(oldZipContents, newZipStream);  
                    
                    //components.txt
                    addComponentFile(oldZipContents, newZipStream);
                }
                finally {
                    // The stream is closed before cleanup so the archive is finished; the parent
                    // of the content folder is the whole extraction directory, including the files
                    // the migrators rewrote in place.
                    newZipStream.close();
                    File oldZipContainer = new File(oldZipContents.getParent());
                    deleteFolder(oldZipContainer); 
                }
            }
            catch (IOException e) {
                // Wraps IOExceptions from creating or writing the output archive, embedding their
                // full stack trace text in the message.
                throwException(NLS.bind("Error generating new process definition zip file: {0}", stackToString(e)));  //$NON-NLS-1$
            }
        }
        else {
            // Reached when findContentDir did not find exactly one folder at the archive's top
            // level.
            throwException("Invalid content. Archive must contain a single directory which contains the exported template."); //$NON-NLS-1$
        }

        return newZipFile;
    }
    
    private void addComponentFile(File oldZipContents, ZipOutputStream newZipStream) throws TeamRepositoryException {
        File components = null;
        try {
            components = getComponentsFile(); 
            // Every entry is prefixed with the content folder name, so the new archive keeps the
            // single top-level directory layout that findContentDir requires when it is read back.
            String filepath = oldZipContents.getName() + "/" + COMPONENTS_FILE;  //$NON-NLS-1$
            addToZipStream(components, newZipStream, filepath);
        }
        catch (IOException e) {
            throwException(NLS.bind("Unable to write components.txt file to migrated process template zip file: {0}", stackToString(e))); //$NON-NLS-1$
        }
        finally {
            // The temporary copy is removed once its bytes are in the zip.
            components.delete();
        }
    }

    private void addSkippedFiles(File oldZipContents, ZipOutputStream newZipStream) throws TeamRepositoryException {
        try {
            // Only meaningful after migrateExistingFiles has passed attachments.txt,
            // contentURL.txt and the translation files to the helper.
            File[] skippedFiles = fContentURLMigrater.getMigratedFiles();
            for(File file : skippedFiles) {
                String filepath = oldZipContents.getName() + "/" + file.getName();  //$NON-NLS-1$
                addToZipStream(file, newZipStream, filepath);
            }
        }
        catch (IOException e) {
            throwException(NLS.bind("Error migrating contentURL and attachment files: {0}", stackToString(e))); //$NON-NLS-1$
        }
    }

    private void migrateExistingFiles(File oldZipContents, ZipOutputStream newZipStream)
    throws TeamRepositoryException {
        // Scans one level; among subfolders only "attachments" is kept, its plain files are copied
        // and its own subfolders are dropped with a warning.
        File[] files = oldZipContents.listFiles();
        String filepath = new String();

        try {
            for (File file : files) {
                filepath = oldZipContents.getName() + "/" + file.getName();  //$NON-NLS-1$
                if (!file.isDirectory()) { 
                    // A null result means the file was either consumed by the helper
                    // (attachments.txt, contentURL.txt) or unrecognized, so it gets no entry of
                    // its own.
                    File migratedFile = migrateFile(file);
                    if (migratedFile != null) {
                        addToZipStream(migratedFile, newZipStream, filepath);
                    }
                }
                else if (ATTACHMENTS_FOLDER.equals(file.getName())) {
                    File[] subFiles = file.listFiles();
                    String subFilepath = new String();
                    for (File subFile: subFiles) {
                        if(!subFile.isDirectory()) {
                            String subFilename = subFile.getName();
                            // A .properties file is stored under a .messages name, e.g.
                            // "strings.properties" becomes "strings.messages", and is also
                            // registered with the helper; renameSuffix cannot return null here
                            // because a period was already found.
                            if (isTranslationTemplate(subFile)) {
                                subFilename = renameSuffix(subFilename, MESSAGES_SUFFIX);
                                fContentURLMigrater.addTranslationFile(subFile);
                            }
                            subFilepath = filepath + "/" + subFilename; //$NON-NLS-1$
                            addToZipStream(subFile, newZipStream, subFilepath);
                        }
                        else {
                            writeWarning(NLS.bind("{0} was discarded as an unrecognized process template content folder.", abbreviatedName(subFile.getName()))); //$NON-NLS-1$
                        }
                    }
                }
                else {
                    writeWarning(NLS.bind("{0} was discarded as an unrecognized process template content folder.", abbreviatedName(file.getName()))); //$NON-NLS-1$
                }
            }        
        }
        catch (IOException e) {
            throwException(NLS.bind("Unable to write migrated files to new process template zip file: {0}", stackToString(e))); //$NON-NLS-1$
        }
    } 

    /**
     * Keeps warning messages short: a name longer than 50 characters becomes its first 50 plus
     * "...", at most 53 characters.
     */
    private String abbreviatedName(String name) {
        if (name.length() > 50) {
            name = name.substring(0, 50) + "...";  //$NON-NLS-1$
        }
        return name;
    }

    /**
     * Replaces everything from the last period on: "a.b.properties" with ".messages" gives
     * "a.b.messages"; a name without any period yields null.
     */
    private String renameSuffix(String filename, String newSuffix) {
        int indexOfPeriod = filename.lastIndexOf("."); //$NON-NLS-1$
        
        if (indexOfPeriod != -1) {
            String prefix = filename.substring(0, indexOfPeriod);
            filename = prefix + newSuffix;
        }
        else {
            filename = null;
        }
        
        return filename;
    }
    
    /**
     * Opens one entry, copies the file into it and closes the entry even on failure; writing the
     * same path twice makes ZipOutputStream throw a ZipException, which is an IOException.
     */
    private void addToZipStream(File file, ZipOutputStream zipStream, String filepath) throws IOException {
        FileInputStream in = new FileInputStream(file);
        zipStream.putNextEntry(new ZipEntry(filepath));
        try {
            transferStreams(in, zipStream);
        }
        finally {
            zipStream.closeEntry();
            in.close();
        }
    }
    
    /**
     * Filtered name minus as many trailing characters as ZIP_SUFFIX has, e.g. "Scrum Template.zip"
     * gives the directory "Scrum Template".
     */
    private File extractZipFile(File zipFile) throws TeamRepositoryException {
        String zipFilename = validateAsFilename(zipFile.getName());
        String extractDirName =  zipFilename.substring(0, zipFilename.length() - ZIP_SUFFIX.length()); 
        File extractDir = getTemporaryDirectory(extractDirName);
        extractDir.mkdir();
        // Registered for removal at JVM exit in case the explicit deleteFolder cleanup never runs.
        extractDir.deleteOnExit();
        try {
            unzip(zipFile, extractDir, null);
            return findContentDir(extractDir);
        }
        catch (IOException e) {
            throwException("Unable to extract zip file from request. Is the archive a valid zip file?"); //$NON-NLS-1$
        }
        finally {
            // The input zip is deleted whether extraction succeeded or not, so the caller must not
            // need it afterwards.
            zipFile.delete();
        }
        return null;
    }

    /**
     * Depth-first: children are removed before their directory because File.delete only removes
     * empty directories.
     */
    private void deleteFolder(File dir) {
        for(File file: dir.listFiles()) {
            if(file.isDirectory()) {
                deleteFolder(file);
                file.delete();
            }
            else {
                file.delete();
            }   
        }
        dir.delete();
    }
    
    /**
     * Drops each rejected character rather than replacing it, e.g. "a:b/c.zip" gives "abc.zip".
     */
    private String validateAsFilename(String name) {
        StringBuffer validName = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char ch;
            if (isValidFilenameChar(ch = name.charAt(i))) {
                validName.append(ch);
            }
        }
        return validName.toString();   
    }
    
    /**
     * Rejects ten characters: path separators, the characters reserved on common file systems, and
     * the semicolon.
     */
    private boolean isValidFilenameChar(char c) {
        boolean isValid = true;
        switch(c) {
        case '/':
        case '*':
        case '|':
        case ':':
        case '\"':
        case '<':
        case '>':
        case '?':
        case '\\': 
        case ';':
            isValid = false;
        }
        return isValid;
    }
    
    /**
     * An empty dirName, as createTempFile passes, yields the base temporary directory itself.
     */
    private File getTemporaryDirectory(String dirName) {
        File dir = null;
        if (fContentService != null) {
            dir = new File(fContentService.getTemporaryDirectoryPath(), dirName);
        }
        else {
            dir = new File(System.getProperty("java.io.tmpdir"), dirName);  //$NON-NLS-1$
        }
        
        return dir;
    }
    
    private void unzip(File zipFileLocation, File destination, IProgressMonitor monitor) throws IOException {
         IProgressMonitor progress = monitor;
         if (progress == null) {
             progress = new NullProgressMonitor();
         }
         destination.mkdirs();
         // The trailing separator makes the prefix test match whole path components, so a sibling
         // such as "/tmp/Scrum2" is not taken as inside "/tmp/Scrum".
         String destinationPath = destination.getCanonicalPath() + File.separator;
         ZipFile zip = new ZipFile(zipFileLocation);
         progress.beginTask(NLS.bind("Extracting archive: ''{0}''", zip.getName()), zip.size()); //$NON-NLS-1$
         try {
             for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                 progress.worked(1);
                 ZipEntry current = e.nextElement();
                 File entryFile = new File(destination, current.getName());
                 // skip entries that would resolve outside the destination directory
                 if (!entryFile.getCanonicalPath().startsWith(destinationPath)) {
                     continue;
                 }
                 // Registered before creation; deleteOnExit removes files in reverse order of
                 // registration, so entries go before the directories that hold them.
                 entryFile.deleteOnExit();
                 if (current.isDirectory()) {
                     entryFile.mkdirs();
                 } 
                 else if (!entryFile.exists()) {
                     // Parent folders are created here because an archive may list files without
                     // separate directory entries.
                     entryFile.getParentFile().mkdirs();
                     FileOutputStream output = new FileOutputStream(entryFile);
                     InputStream input = zip.getInputStream(current);
                     try {
                         transferStreams(input, output);
                     }
                     finally {
                         output.close();
                         input.close();
                     }
                 }
             }
         }
         finally {
             progress.done();
             zip.close();
             destination.deleteOnExit();
         }
    }
      
    /**
     * Requires exactly one child and that it be a directory; loose files or several folders at the
     * top level give null.
     */
    private File findContentDir(File extractDir) {
          if (extractDir.isDirectory()) {
               String[] children = extractDir.list();
               if (children.length == 1) {
                   File child = new File(extractDir, children[0]);
                   if(child.isDirectory()) {
                       return child;
                   }
               }
          }
          return null;
    } 
    
    /**
     * Matches the text from the last period, case-sensitively, so "x.properties" counts but
     * "x.PROPERTIES" and "properties" do not.
     */
    private boolean isTranslationTemplate(File subFile) {
        boolean isTemplate = false;
        String filename = subFile.getName();
        int indexOfPeriod = filename.lastIndexOf("."); //$NON-NLS-1$
        
        if (indexOfPeriod != -1) {
            String suffix = filename.substring(indexOfPeriod, filename.length());
            isTemplate = (PROPERTIES_SUFFIX.equals(suffix)); 
        }
        return isTemplate;
    }
    
    /**
     * Copies the bundled resources/components.txt into a fresh temporary file that
     * addComponentFile adds to the zip and then deletes.
     */
    private File getComponentsFile() throws TeamRepositoryException {
        File components = null;
        try {
            InputStream standardComponentsStream = getFileStreamFromThisPlugin("resources/" + COMPONENTS_FILE); //$NON-NLS-1$
            components = createTempFile("components", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
            components.deleteOnExit();
            FileOutputStream newComponentsStream = new FileOutputStream(components);
            transferStreams(standardComponentsStream, newComponentsStream);
            newComponentsStream.close();
            standardComponentsStream.close();
        }
        catch (IOException e) {
            throwException(NLS.bind("Unable to generate a components.txt file: {0}", stackToString(e))); //$NON-NLS-1$
        }
        catch (TeamRepositoryException e) {
            throwException(NLS.bind("Unable to generate a components.txt file: {0}", stackToString(e))); //$NON-NLS-1$
        }

        return components;
    }
    
    private InputStream getFileStreamFromThisPlugin(String queryFilepath) throws TeamRepositoryException, IOException {
        // The file is looked up inside the named plugin bundle, not on the file system.
        URL fileURL = FileLocator.find("com.ibm.team.process.definitions.migration.service", new Path(queryFilepath));  //$NON-NLS-1$
         if (fileURL == null || fileURL.equals("")) { //$NON-NLS-1$
             throwException(NLS.bind("Unable to locate file: {0} in plugin folder. ", queryFilepath)); //$NON-NLS-1$
         } 
        return fileURL.openStream();
    }

    /**
     * Migrates each file and returns the new/migrated File object
     * 
     * @throws TeamRepositoryException
     */
    private File migrateFile(File oldFile) throws TeamRepositoryException {
        // Dispatches on the exact file name: name.txt, processId.txt and summary.txt pass through
        // unchanged, specification.txt, state.txt and version.txt are rewritten at their own path,
        // and the two helper inputs return null.
        File updatedFile = null;
        if ("attachments.txt".equals(oldFile.getName())) { //$NON-NLS-1$
            fContentURLMigrater.setAttachments(oldFile);
        }
        else if ("contentURL.txt".equals(oldFile.getName())) { //$NON-NLS-1$
            fContentURLMigrater.setContentURL(oldFile);
        }
        else if ("name.txt".equals(oldFile.getName())) { //$NON-NLS-1$
            updatedFile = oldFile; //there is no changes needed in this file.
        }
        else if ("processId.txt".equals(oldFile.getName())) { //$NON-NLS-1$
            updatedFile = oldFile; //there is no changes needed in this file. 
        }
        else if ("specification.txt".equals(oldFile.getName())) { //$NON-NLS-1$
            try {
                updatedFile = migrateSpecificationFile(oldFile);
            }
            catch(TeamRepositoryException e) {
               throwException(NLS.bind("Error migrating specification.txt document: {0}", stackToString(e))); //$NON-NLS-1$
            }
        }
        else if ("state.txt".equals(oldFile.getName())) { //$NON-NLS-1$
            updatedFile = migrateStateFile(oldFile);
        }
        else if ("summary.txt".equals(oldFile.getName())) { //$NON-NLS-1$
            updatedFile = oldFile; //there is no changes needed in this file. 
        }
        else if ("version.txt".equals(oldFile.getName()))  { //$NON-NLS-1$
            updatedFile = migrateVersionFile(oldFile);
        }
        else {
            writeWarning(NLS.bind("{0} was discarded as an unrecognized process template content file.", abbreviatedName(oldFile.getName()))); //$NON-NLS-1$
        }
        return updatedFile;
    }

    /**
     * Only a version.txt whose whole content is "1" is accepted; anything else is reported as an
     * unsupported template.
     */
    private File migrateVersionFile(File oldFile) throws TeamRepositoryException {
        File updatedFile = null;
        try {     
            if (VERSION_ONE.equals(getFileContentsAsString(oldFile))) {
                // A new File for the same path, so the original version.txt is truncated and
                // overwritten in the extraction directory.
                updatedFile = new File(oldFile.getPath());
                FileWriter output = new FileWriter(updatedFile);
                try {
                    output.write(VERSION_TWO);
                }
                finally {
                    output.close();
                }
            }
            else {
                throwException("Did not find version 1.0/1.0.1.1 process template, this migration service only supports conversion from 1.0/1.0.1.1 templates to 2.0 templates."); //$NON-NLS-1$
            }    
        }
        catch (IOException e) {
            throwException(NLS.bind("Unable to migrate version.txt file: {0}", stackToString(e))); //$NON-NLS-1$
        }
        return updatedFile;
    }

    private File migrateStateFile(File oldFile) throws TeamRepositoryException {
        ProcessSettingsMigrationUtil migrationUtil = createProcessSettingsMigrationUtil();
        File migratedState = null;
        try {
            String fileContents = getFileContentsAsString(oldFile);
            // The whole state text is migrated in memory and written back over the original file
            // at the same path.
            fileContents = migrationUtil.migrateProcessState(fileContents);     
            migratedState = createFileWithContent(oldFile.getPath(), fileContents);
        }
        catch (IOException e) {
            throwException(NLS.bind("Unable to migrate specifications.txt file: {0}", stackToString(e))); //$NON-NLS-1$
        }
        return migratedState;
    }

    private File migrateSpecificationFile(File oldFile) throws TeamRepositoryException {    
        ProcessSettingsMigrationUtil migrationUtil = createProcessSettingsMigrationUtil();
        File migratedSpecFile = null;
        try {
            // The whole specification is read into memory, migrated, and the result overwrites the
            // original file at the same path.
            String migratedContent = migrationUtil.migrateProcessSettings(null, getFileContentsAsString(oldFile), true);
            migratedSpecFile = createFileWithContent(oldFile.getPath(), migratedContent);
        }
        catch (IOException e) {
            throwException(NLS.bind("Unable to migrate specifications.txt file: {0}", stackToString(e))); //$NON-NLS-1$
        }
 
        return migratedSpecFile;
     }

    private ProcessSettingsMigrationUtil createProcessSettingsMigrationUtil() {
        // A new instance per file, so nothing held by the settings migrator carries over between
        // state.txt and specification.txt.
        ProcessSettingsMigrationUtil migrationUtil = new ProcessSettingsMigrationUtil(new DummyMigrationDataStore(), new MigrationInfoServiceOverride10To20());
        return migrationUtil;
    }
    
    /**
     * FileWriter truncates an existing file and uses the platform default encoding, matching how
     * getFileContentsAsString reads it.
     */
    private File createFileWithContent(String filepath, String fileContents) throws IOException {
        File file = new File(filepath);
        FileWriter writer = new FileWriter(file);
        try {
            writer.append(fileContents);
        }
        finally {
            writer.close();
        }
        return file;
    }
    
    private File createTempFile(String namePrefix, String nameSuffix) throws TeamRepositoryException {
        File tempDir = getTemporaryDirectory("");  //$NON-NLS-1$
        File tempFile = null;
        try {
            // File.createTempFile inserts a generated part between prefix and suffix, so repeated
            // calls in the same directory do not collide.
            tempFile = File.createTempFile(namePrefix, nameSuffix, tempDir);
        }
        catch (IOException e) {
            throwException(NLS.bind("Failed to create a temporary file on the server. Could the disk be full: {0}", stackToString(e)));  //$NON-NLS-1$
        }
        tempFile.deleteOnExit();
        return tempFile;
    }
    
    private void transferStreams(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here, which is
        // left to each caller.
        byte[] buf = new byte[8192]; 
        int bytesRead = -1;
        while((bytesRead = in.read(buf)) != -1) {
            out.write(buf, 0, bytesRead);
        }
    }

    /**
     * Reads one character at a time through FileReader, so decoding uses the platform default
     * charset.
     */
    private String getFileContentsAsString(File file) throws IOException {
        FileReader in = new FileReader(file);
        StringBuffer buf = new StringBuffer();
        try {
            int ch;
            while((ch = in.read()) != -1) {
                buf.append((char)ch);
            }
         }
         finally {
            in.close();
        }
        
        return buf.toString();
    }
   
    /**
     * Renders the full stack trace, which is embedded in the messages sent to the error handler.
     */
    private String stackToString(Throwable e) {
        StringWriter sWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(sWriter);
        e.printStackTrace(writer);
        return sWriter.toString();
    }
    
    /**
     * Every error path in the class goes through this method, so the IMigrationErrorHandler passed
     * to the constructor decides how all failures surface.
     */
    private void throwException(String message) throws TeamRepositoryException {
        fErrorHandler.throwException(message);
    }
    
    /**
     * Warnings do not stop the migration; the entry concerned is simply left out of the new
     * archive.
     */
    private void writeWarning(String message) {
        fErrorHandler.writeWarning(message); 
    }
}
