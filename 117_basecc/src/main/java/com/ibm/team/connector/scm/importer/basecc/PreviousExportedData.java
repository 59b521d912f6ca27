/*
 * Remembers what earlier exports wrote, so that a new export can tell which elements and versions
 * it has seen before. setup reads each previous data folder's export info, then the configuration
 * files and file-metadata files that info names. From them it fills three things: a map from
 * element selector to the time and view-relative path of its newest export, a set of version
 * selectors already exported, and a list of version filters. The query methods only read this
 * state, so setup must run first. recentlyChanged combines the stored time with a history query
 * made through the provider.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.rational.wvcm.ct.CTProvider;
import com.ibm.rational.wvcm.ct.CTResource;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.common.utils.UTF8InputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PreviousExportedData {
    /**
     * Holds the previous export's start time, in milliseconds since the epoch, and the element's
     * path relative to the view, built from the export root plus the entry's relative path.
     */
    class ElementInfo {
        final long exportTime;
        final IPath viewRelativePath;

        public ElementInfo(long exportTime, IPath viewRelativePath) {
            this.exportTime = exportTime;
            this.viewRelativePath = viewRelativePath;
        }
    }

    /**
     * Set only at the end of setup; when true, recentlyChanged reports every element as changed
     * without asking for history.
     */
    private boolean ignoreTimestamp = false;
    /**
     * Keyed by element selector, with one entry per element holding the data from the newest
     * previous export that contained it.
     */
    private USelMap<ElementInfo> elementInfos = new USelMap<ElementInfo>();
    /**
     * Version selectors seen in any previous export, taken from both the root versions in
     * configuration files and the file-metadata lists.
     */
    private USelSet versions = new USelSet();
    /**
     * Pattern of day, abbreviated month name and four-digit year, then the time of day after a
     * dot; it builds the since argument for the history query.
     */
    private static final SimpleDateFormat SINCE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy.HH:mm:ss");

    private List<VersionFilters> versionFiltersList = new ArrayList<VersionFilters>();

    /**
     * Returns false only when the element has a recorded time and the history since then is empty.
     * An element absent from previous exports, or one whose time is not positive, gets no
     * timestamp and counts as changed.
     */
    public boolean recentlyChanged(CTProvider ctp, String elementUSel, Feedback f) throws WvcmException {
        if(ignoreTimestamp) {
            // asked to ignore anything found in previous runs
            return true;
        }

        String timestamp = getTimestamp(elementUSel);
        if(timestamp != null) {
            List<String> results = ctp.getCCaseLib().getHistorySince(elementUSel, timestamp, ctp.srvcFeedback(f));
            if(results.isEmpty()) {
                // no history elements found since the previous export of this element,
                // thus it has not changed
                return false;
            }
        }

        return true;
    }

    /**
     * A null prevDirs loads nothing but still stores the flag. Folders are read in list order. A
     * failure in one folder aborts the rest, but data loaded from earlier folders stays in the map
     * and set.
     */
    public void setup(List<String> prevDirs, boolean ignoreTimestamp, Feedback f) throws WvcmException {
        if(prevDirs!=null) {
            for (String dataFolder : prevDirs) {
                ExportInfo exportInfo = BaseCcVersionImporter.deserializeExportInfo(dataFolder, f);
                if(exportInfo.versionFilters!=null) {
                    versionFiltersList.add(exportInfo.versionFilters);
                }
                long time = 0;
                try {
                    // The start timestamp is parsed with the long date format, and a
                    // ParseException is rethrown wrapped, so a folder with an unreadable time
                    // loads no elements.
                    Date date = CTResource.CCLongDateFormat.parse(exportInfo.startTimestamp);
                    time = date.getTime();
                } catch (ParseException e) {
                    throw JzProvider.wrapException(e);
                }

                IPath exportRootPath = Path.fromPortableString(exportInfo.exportRootRelativePathname);
                // Each configuration export has one configuration file and any number of metadata
                // files, both resolved against the data folder.
                for (ExportInfo.ExportConfigInfo context : exportInfo.configExports) {
                    File configurationFile = new File(dataFolder, context.configurationFile);
                    loadElementInfosAndMainZeroVersions(time, exportRootPath, configurationFile);
                    for (String fileName: context.metadataForFilesNames) {
                        File metadataForFilesFile = new File(dataFolder, fileName);
                        loadVersions(metadataForFilesFile);
                    }
                }
            }
        }
        // Stored after loading, so previous data is read even when timestamps are ignored, and
        // hasElement, getViewRelativePath and hasVersion keep working.
        this.ignoreTimestamp = ignoreTimestamp;
    }

    /**
     * Each line is one JSON ChildMap. Entries with creation parameters record the element, and
     * entries with root version parameters record a version. The reader closes in finally even
     * when parsing fails, and an IOException is wrapped.
     */
    private void loadElementInfosAndMainZeroVersions(long time, IPath exportRootRelativePath, File configurationFile) throws WvcmException {
        try {
            BufferedReader input = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(configurationFile));
            Gson gson = new Gson();
            try {
                String line;
                while ((line = input.readLine()) != null) {
                    ChildMap childMap = gson.fromJson(line, ChildMap.class);
                    for (Map.Entry<String, FileSystemEntry> entry : childMap.data.entrySet()) {
                        if (entry.getValue().creationParameters != null) {
                            String elementUSel = entry.getValue().creationParameters.elementUSel;
                            ElementInfo elementInfo = elementInfos.get(elementUSel);
                            // keep the info of the most recent export
                            if (elementInfo == null || elementInfo.exportTime < time) {
                                IPath viewRelativePath = exportRootRelativePath.append(Path.fromPortableString(entry.getValue().creationParameters.relativePortablePathString));
                                elementInfos.put(elementUSel, new ElementInfo(time, viewRelativePath));
                            }
                        }
                        if (entry.getValue().rootVersionParameters != null) {
                            versions.add(entry.getValue().rootVersionParameters.versionUSel);
                        }
                    }
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            throw JzProvider.wrapException(e);
        }
    }
    
    /**
     * Each line is a JSON array of UpdateFileVersion; the TypeToken gives Gson the generic list
     * type, and only each versionUSel is kept.
     */
    private void loadVersions(File metadataForFilesFile) throws WvcmException {
        try {
            BufferedReader input = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(metadataForFilesFile));
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ImportParameters.UpdateFileVersion>>(){}.getType();
            try {
                String line;
                while ((line = input.readLine()) != null) {
                    List<ImportParameters.UpdateFileVersion> updateOps = gson.fromJson(line, listType);
                    for (ImportParameters.UpdateFileVersion u: updateOps) {
                        versions.add(u.versionUSel);
                    }
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            throw JzProvider.wrapException(e);
        }
        
    }
    
    /**
     * Formats with SINCE_FORMAT in the default time zone and locale. Returns null for an unknown
     * element or a time that is not positive.
     */
    public String getTimestamp(String elementUSel) {
        ElementInfo elementInfo = elementInfos.get(elementUSel);
        if(elementInfo!=null) {
            long time = elementInfo.exportTime;
            if(time>0) {
                return SINCE_FORMAT.format(new Date(time));
            }
        }
        return null;
    }

    public boolean hasElement(String elementUSel) {
        return elementInfos.containsKey(elementUSel);
    }

    /**
     * Null when the element appeared in no previous export.
     */
    public IPath getViewRelativePath(String elementUSel) {
        ElementInfo elementInfo =  elementInfos.get(elementUSel);
        if(elementInfo != null) {
            return elementInfo.viewRelativePath;
        }
        return null;
    }

    public boolean hasVersion(String versionUSel) {
        return versions.contains(versionUSel);
    }

    /**
     * A read-only view in prevDirs order that skips exports without filters; it reflects any later
     * setup call.
     */
    public List<VersionFilters> getVersionFilters() {
        return Collections.unmodifiableList(versionFiltersList);
    }

}
