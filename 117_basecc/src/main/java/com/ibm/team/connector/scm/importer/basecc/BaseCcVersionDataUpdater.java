package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.UTF8InputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Path;

/**
 * Updates data with more contents.
 * 
 *
 */
public class BaseCcVersionDataUpdater {

    private final CTProvider ctp;
    private final ExportImportFiles files;
    private final ExportInfo exportInfo;

    public BaseCcVersionDataUpdater(CTProvider ctp, ExportImportFiles files, ExportInfo exportInfo) {
        this.ctp = ctp;
        this.files = files;
        this.exportInfo = exportInfo;
    }

    /**
     * Builds an updater for an existing export folder. The export info is read first because the
     * file names used by ExportImportFiles come from its first export configuration.
     */
    public static BaseCcVersionDataUpdater initializeUpdater(CTProvider ctp, String dataFolderPathname, Feedback f)
            throws WvcmException {

        ExportInfo exportInfo = BaseCcVersionImporter.deserializeExportInfo(dataFolderPathname, f);

        ExportImportFiles files = new ExportImportFiles(dataFolderPathname, exportInfo);

        BaseCcVersionDataUpdater result = new BaseCcVersionDataUpdater(ctp, files, exportInfo);
        return result;
    }

    /**
     * Updates data with version text encoded by user provided charset. Backs up the original metadataForVersions file, then updates the versions.
     * 
     * @param charset
     * @param versions
     *            version data sources
     * @param f
     */
    public Statistics updateTextEncodingInData(Charset charset, List<String> versions, Feedback f)
            throws WvcmException {

        // Rewrites the metadata file one line at a time. The original is moved to a backup, and a
        // new file with the original name is written from it. Versions matched by data source or
        // path get the new charset when their whole content decodes with it.
        Statistics stats = new Statistics(files.dataFolderPathname);

        WarningWriter warningWriter = new WarningWriter(files);

        // back up the metadataForVersions file.
        File backup = ExportImportFiles.newBackupFile(files.metadataForFilesFile);
        // After this rename, the original content exists only in the backup, which becomes the
        // input. If the rename fails, nothing has been changed yet.
        if (!files.metadataForFilesFile.renameTo(backup)) {
            throw new WvcmException(
                NLS.bind(Messages.BaseCcVersionDataUpdater_ERROR_FAILED_TO_CREATE_BACKUP, backup.getAbsolutePath()),
                WvcmException.ReasonCode.FORBIDDEN);
        }
        f.notifyActive(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_CREATED_BACKUP_FILE, backup.getAbsolutePath()));
        f.notifyPercentComplete(10);

        // Enum valueOf throws when the init argument is missing or is not exactly a constant name.
        InteropUtilities.LineSeparator ls = InteropUtilities.LineSeparator
                .valueOf((String) ctp.initArgs().get("com.ibm.team.connector.scm.LINE_DELIMITER_WORKSPACE")); //$NON-NLS-1$

        String cmsg = NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_START_UPDATE,
            System.getProperty("ccc_log_path")); //$NON-NLS-1$
        if (LoggingFeedback.getConsoleLog().isInfoEnabled()) {
            LoggingFeedback.getConsoleLog().info(cmsg);
        } else {
            f.notifyActive(cmsg);
        }

        // Without export statistics the line count is unknown, and -1 turns off per-line progress.
        int totalLines = exportInfo.statistics != null ? exportInfo.statistics.files : -1;

        try {
            BufferedReader input = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(backup));
            PrintWriter metadataVersionsWriter = new PrintWriter(files.metadataForFilesFile, "UTF-8"); //$NON-NLS-1$

            Gson gson = new Gson();

            Type listType = new TypeToken<List<ImportParameters.UpdateFileVersion>>() {
            }.getType();

            try {
                String line = null;
                int i = 0;
                // Each line holds one JSON array of UpdateFileVersion entries.
                while ((line = input.readLine()) != null) {
                    List<ImportParameters.UpdateFileVersion> updateOps = gson.fromJson(line, listType);
                    List<ImportParameters.UpdateFileVersion> newUpdateOps = new ArrayList<ImportParameters.UpdateFileVersion>();

                    // check update fileversion:
                    boolean updated = false;
                    for (ImportParameters.UpdateFileVersion u : updateOps) {
                        ImportParameters.UpdateFileVersion newU = u;
                        // A version is selected when either its data source or its portable path
                        // is in the list.
                        if (versions.contains(u.versionDataSource)
                                || versions.contains(u.relativePortablePathString)) {

                            long startTime = System.nanoTime();

                            final ZipFile zipFile = new ZipFile(new File(files.dataFolderPathname,
                                u.dataFileRelativePathname));

                            // Only versions that decode fully get the charset and workspace line
                            // separator. Others are left as they were and reported as unencodable.
                            if (BaseCcVersionDataUpdater.this.isEncodableBy(u.versionDataSource, zipFile, charset)) {
                                // update the encoding:
                                newU = new ImportParameters.UpdateFileVersion(
                                        new ImportParameters.FileVersionParameters(u, u.versionUSel,
                                                u.branchName, u.versionName, u.isExecutable, u.contentType,
                                                charset.name(), ls, u.selectedByView,
                                                u.versionDataSource, u.dataFileRelativePathname,
                                                u.attributes),
                                        u.predVerUSelectors);
                                updated = true;

                                f.notifyActive(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_VER_UPDATED,
                                    u.versionDataSource));
                            } else {
                                String msg = NLS.bind(Messages.BaseCcVersionExporter_WARN_VER_MARKED_AS_BIN,
                                    u.versionName);
                                f.notifyWarning(msg);
                                warningWriter.printWarningLn(WarningWriter.WarningKind.UNENCODABLE_TEXT,
                                    u.versionDataSource);
                            }

                            stats.fileVersions++;
                            stats.fileVersionsDuration += (System.nanoTime() - startTime);
                        }
                        newUpdateOps.add(newU);
                    }
                    // Untouched lines are copied byte for byte instead of being written again
                    // through Gson.
                    if (updated) {
                        metadataVersionsWriter.println(gson.toJson(newUpdateOps));
                    } else {
                        // just write out the original line:
                        metadataVersionsWriter.println(line);
                    }
                    if (totalLines > 0) {
                        i++;
                        // Progress runs from 10 to 100. For example, 50 of 200 lines gives 10 +
                        // 4500 / 200 = 32. The multiplication comes first so the integer division
                        // does not drop to 0.
                        f.notifyPercentComplete(10 + 90 * i / totalLines);
                    }
                }

                f.notifyCompleted(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_NUM_VERSIONS,
                    String.valueOf(stats.fileVersions)));
                f.notifyPercentComplete(100);
            } finally {
                input.close();
                metadataVersionsWriter.close();
                warningWriter.close();
            }
        } catch (IOException e) {
            throw JzProvider.wrapException(e);
        }

        return stats;
    }

    /**
     * Removes the listed files from both the metadata file and the configuration entries. Each
     * file is first moved to a backup and then written again from it.
     */
    public Statistics skipFilesInData(List<String> filePaths, Feedback f) throws WvcmException {

        Statistics stats = new Statistics(files.dataFolderPathname);

        // back up the metadataForVersions file.
        File backupMetadata = ExportImportFiles.newBackupFile(files.metadataForFilesFile);
        if (!files.metadataForFilesFile.renameTo(backupMetadata)) {
            throw new WvcmException(
                NLS.bind(Messages.BaseCcVersionDataUpdater_ERROR_FAILED_TO_CREATE_BACKUP,
                    backupMetadata.getAbsolutePath()), WvcmException.ReasonCode.FORBIDDEN);
        }
        f.notifyActive(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_CREATED_BACKUP_FILE,
            backupMetadata.getAbsolutePath()));
        f.notifyPercentComplete(5);

        File backupConfig = ExportImportFiles.newBackupFile(files.configurationFile);
        // If this rename fails, the metadata file has already been moved to its backup and no new
        // one has been written.
        if (!files.configurationFile.renameTo(backupConfig)) {
            throw new WvcmException(
                NLS.bind(Messages.BaseCcVersionDataUpdater_ERROR_FAILED_TO_CREATE_BACKUP,
                    backupConfig.getAbsolutePath()), WvcmException.ReasonCode.FORBIDDEN);
        }
        f.notifyActive(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_CREATED_BACKUP_FILE,
            backupConfig.getAbsolutePath()));
        f.notifyPercentComplete(10);

        String cmsg = NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_START_UPDATE,
            System.getProperty("ccc_log_path")); //$NON-NLS-1$
        if (LoggingFeedback.getConsoleLog().isInfoEnabled()) {
            LoggingFeedback.getConsoleLog().info(cmsg);
        } else {
            f.notifyActive(cmsg);
        }

        int totalLines = exportInfo.statistics != null ? exportInfo.statistics.files : -1;

        // A "@@" version suffix is cut off and the path is converted to portable form, so
        // "src/a.c@@/main/2" matches "src/a.c".
        List<String> skipPaths = new ArrayList<String>();
        for (String filePath : filePaths) {
            String[] tokens = filePath.split("@@"); //$NON-NLS-1$
            skipPaths.add((new Path(tokens[0])).toPortableString());
        }

        try {
            BufferedReader metadataVersionInput = UTF8InputStream
                    .getUTF8BufferedReader(new FileInputStream(backupMetadata));
            PrintWriter metadataVersionsWriter = new PrintWriter(files.metadataForFilesFile, "UTF-8"); //$NON-NLS-1$

            Gson gson = new Gson();

            Type listType = new TypeToken<List<ImportParameters.UpdateFileVersion>>() {
            }.getType();

            try {
                String line = null;
                int i = 0;
                while ((line = metadataVersionInput.readLine()) != null) {
                    List<ImportParameters.UpdateFileVersion> updateOps = gson.fromJson(line, listType);
                    // Only the first entry decides whether the whole line is dropped. An empty
                    // array here would throw.
                    ImportParameters.UpdateFileVersion u = updateOps.get(0);

                    // check update fileversion:
                    boolean skip = false;
                    if (skipPaths.contains(u.relativePortablePathString)) {
                        long startTime = System.nanoTime();
                        skip = true;
                        stats.files++;
                        stats.filesDuration += (System.nanoTime() - startTime);
                    }

                    if (skip) {
                        f.notifyActive(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_FILE_SKIPPED,
                            u.relativePortablePathString));
                    } else {
                        metadataVersionsWriter.println(line);
                    }
                    if (totalLines > 0) {
                        i++;
                        // The metadata pass covers 10 to 55 percent and the configuration pass
                        // covers 55 to 100. With 100 lines, line 50 gives 10 + 45 * 50 / 100 = 32.
                        f.notifyPercentComplete(10 + 45 * i / totalLines);
                    }
                }
            } finally {
                metadataVersionInput.close();
                metadataVersionsWriter.close();
            }

            BufferedReader configInput = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(backupConfig));
            PrintWriter configWriter = new PrintWriter(files.configurationFile, "UTF-8"); //$NON-NLS-1$

            try {
                String line = null;
                int i = 0;
                while ((line = configInput.readLine()) != null) {
                    // Each line is one directory's ChildMap. Entries whose creation path is
                    // skipped are removed from it.
                    ChildMap importMap = gson.fromJson(line, ChildMap.class);

                    // Keys are collected first so the map is not changed while its entry set is
                    // being iterated.
                    List<String> skippedKey = new ArrayList<String>();
                    // collect the entries of skipped files:
                    for (Map.Entry<String, FileSystemEntry> entry : importMap.data.entrySet()) {
                        if (skipPaths.contains(entry.getValue().creationParameters.relativePortablePathString)) {
                            skippedKey.add(entry.getKey());
                        }
                    }

                    if (!skippedKey.isEmpty()) {
                        long startTime = System.nanoTime();
                        for (String key : skippedKey) {
                            importMap.data.remove(key);
                        }
                        stats.filesDuration += (System.nanoTime() - startTime);

                        // Only directories that lost entries are serialized again. Every other
                        // line is copied unchanged.
                        configWriter.println(gson.toJson(importMap));
                        f.notifyActive(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_FOLDER_UPDATED,
                            importMap.relativePortablePathname));
                        stats.directories++;
                        stats.directoriesDuration += (System.nanoTime() - startTime);
                    } else {
                        configWriter.println(line);
                    }
                    if (totalLines > 0) {
                        i++;
                        f.notifyPercentComplete(55 + 45 * i / totalLines);
                    }
                }
            } finally {
                configInput.close();
                configWriter.close();
            }

            f.notifyCompleted(NLS.bind(Messages.BaseCcVersionDataUpdater_INFO_NUM_FILES_SKIPPED,
                String.valueOf(stats.files), String.valueOf(stats.directories)));
            f.notifyPercentComplete(100);

            return stats;
        } catch (IOException e) {
            throw JzProvider.wrapException(e);
        }
    }

    /**
     * Decodes the whole entry and throws the characters away. Only whether decoding succeeds
     * matters.
     */
    private boolean isEncodableBy(String versionDataSource, ZipFile dataZip, Charset charset) throws WvcmException {

        InputStreamReader reader = null;
        try {
            ZipEntry zipEntry = dataZip.getEntry(versionDataSource);

            InputStream inputStream = new BufferedInputStream(dataZip.getInputStream(zipEntry));

            // REPORT makes bad input throw instead of being replaced silently. With replacement,
            // every entry would seem encodable.
            CodingErrorAction errorAction = CodingErrorAction.REPORT;
            reader = new InputStreamReader(inputStream, charset.newDecoder().onUnmappableCharacter(errorAction)
                    .onMalformedInput(errorAction));

            char[] cbuf = new char[8192];
            try {
                int read;
                do {
                    read = reader.read(cbuf);
                } while (read != -1);
            } catch (IOException e) {
                // any failure while decoding means the text is not representable in the charset
                return false;
            }

            return true;
        } catch (IOException ioe) {
            // IO failures outside the decode loop, such as opening the entry, are errors and not a
            // "no" answer.
            throw JzProvider.wrapException(ioe);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
