/*
 * Collects counts and elapsed times for an export run, covering directories, symbolic links,
 * files, file versions, merges, configurations and work items, with error and warning tallies
 * where they are tracked. The counters are package-visible fields that code in the same package
 * updates directly, while callers read them through accessors or the summed errors and warnings
 * methods. The copy constructor takes a snapshot, and accumulate adds one instance into another,
 * so partial tallies can be combined into a total. toString builds a localized multi-line summary
 * from message templates and turns the nanosecond durations into milliseconds, seconds and a
 * per-entry average.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.repository.common.util.NLS;

public class Statistics {
    /**
     * Copied by the copy constructor but never touched by accumulate, so a total keeps its own
     * folder name.
     */
    public final String dataFolderPathname;
    
    /**
     * Each duration field holds the summed elapsed nanoseconds for the count beside it and is
     * reported only through computeLine together with that count.
     */
    int directories = 0;
    long directoriesDuration = 0;
    int directoriesWithError = 0;
    int directoriesWithWarning = 0;
    int symbolicLinks = 0;
    long symbolicLinksDuration = 0;
    int symbolicLinksWithError = 0;
    int symbolicLinksWithWarning = 0;
    int symbolicLinksConverted = 0;
    int files = 0;
    int filesSkipped = 0;
    int filesFailed = 0;
    long filesDuration = 0;
    int filesWithError = 0;
    int filesWithWarning = 0;
    /**
     * incrementFileVersions raises both this and fileVersionsEvaluated; toString splits them into
     * two lines only when the evaluated count is larger.
     */
    int fileVersions = 0;
    int fileVersionsSkipped = 0;
    int fileVersionsReused = 0;
    long fileVersionsDuration = 0;
    int fileVersionsEvaluated = 0;
    int fileVersionsWithError = 0;
    int fileVersionsWithWarning = 0;
    int merges = 0;
    long mergesDuration = 0;
    int configurations = 0;
    long configurationsDuration = 0;
    int workItems = 0;
    
    public Statistics(String dataFolderPathname) {
        this.dataFolderPathname = dataFolderPathname;        
    }
    
    /**
     * Copies every counter and duration. A counter added to the class must also be added here and
     * in accumulate, or snapshots and totals will drop it.
     */
    public Statistics(Statistics origin) {
        this.dataFolderPathname = origin.dataFolderPathname;
        this.directories = origin.directories;
        this.directoriesDuration = origin.directoriesDuration;
        this.directoriesWithError = origin.directoriesWithError;
        this.directoriesWithWarning = origin.directoriesWithWarning;
        this.symbolicLinks = origin.symbolicLinks;
        this.symbolicLinksDuration = origin.symbolicLinksDuration;
        this.symbolicLinksWithError = origin.symbolicLinksWithError;
        this.symbolicLinksWithWarning = origin.symbolicLinksWithWarning;
        this.symbolicLinksConverted = origin.symbolicLinksConverted;
        this.files = origin.files;
        this.filesSkipped = origin.filesSkipped;
        this.filesFailed = origin.filesFailed;
        this.filesDuration = origin.filesDuration;
        this.filesWithError = origin.filesWithError;
        this.filesWithWarning = origin.filesWithWarning;
        this.fileVersions = origin.fileVersions;
        this.fileVersionsSkipped = origin.fileVersionsSkipped;
        this.fileVersionsReused = origin.fileVersionsReused;
        this.fileVersionsDuration = origin.fileVersionsDuration;
        this.fileVersionsEvaluated = origin.fileVersionsEvaluated;
        this.fileVersionsWithError = origin.fileVersionsWithError;
        this.fileVersionsWithWarning = origin.fileVersionsWithWarning;
        this.merges = origin.merges;
        this.mergesDuration = origin.mergesDuration;
        this.configurations = origin.configurations;
        this.configurationsDuration = origin.configurationsDuration;
        this.workItems = origin.workItems;
    }

    public int directories() {
        return directories;
    }

    public int symbolicLinks() {
        return symbolicLinks;
    }

    public int files() {
        return files;
    }

    public int fileVersions() {
        return fileVersions;
    }
    
    public int fileVersionsEvaluated() {
        return fileVersionsEvaluated;
    }
    
    public int fileVersionsReused() {
        return fileVersionsReused;
    }

    public int merges() {
        return merges;
    }

    public int configurations() {
        return configurations;
    }

    public int workItems() {
        return workItems;
    }

    public int directoriesWithError() {
        return directoriesWithError;
    }

    public int directoriesWithWarning() {
        return directoriesWithWarning;
    }

    public int symbolicLinksWithError() {
        return symbolicLinksWithError;
    }

    public int symbolicLinksWithWarning() {
        return symbolicLinksWithWarning;
    }

    public int symbolicLinksConverted() {
        return symbolicLinksConverted;
    }

    public int filesWithError() {
        return filesWithError;
    }

    public int filesWithWarning() {
        return filesWithWarning;
    }

    public int fileVersionsWithError() {
        return fileVersionsWithError;
    }

    public int fileVersionsWithWarning() {
        return fileVersionsWithWarning;
    }

    /**
     * Excludes file-version errors, which errorsWithVers adds. Example: 1 directory error, 2 file
     * errors and 3 version errors give 3 here and 6 there.
     */
    public int errors() { 
        return directoriesWithError+symbolicLinksWithError+filesWithError;
    }

    public int errorsWithVers() { 
        return directoriesWithError+symbolicLinksWithError+filesWithError+fileVersionsWithError;
    }

    /**
     * Uses the same split as errors: file-version warnings are counted only by warningsWithVers.
     */
    public int warnings() { 
        return directoriesWithWarning+symbolicLinksWithWarning+filesWithWarning;
    }

    public int warningsWithVers() { 
        return directoriesWithWarning+symbolicLinksWithWarning+filesWithWarning+fileVersionsWithWarning;
    }

    @Override
    public String toString() {
        // The directory, symbolic-link, file and file-version lines always appear. Every later
        // line is appended only for a nonzero count, so a run with no errors or warnings shows no
        // error or warning lines.
        StringBuffer result = new StringBuffer();
        result.append(computeLine(Messages.Statistics_LABEL_DIR, directories, directoriesDuration));
        result.append(computeLine(Messages.Statistics_LABEL_SYMLINK, symbolicLinks, symbolicLinksDuration));
        result.append(computeLine(Messages.Statistics_LABEL_FILE, files, filesDuration));
        // When more versions were evaluated than counted, one line gives the evaluated count and
        // the version line is labeled as exported; otherwise a single plain version line is
        // written.
        if (fileVersionsEvaluated > fileVersions) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_FILE_VER_EVALUATED, fileVersionsEvaluated));
            result.append(computeLine(Messages.Statistics_LABEL_FILE_VER_EXPORTED, fileVersions, fileVersionsDuration));
        } else {
            result.append(computeLine(Messages.Statistics_LABEL_FILE_VER, fileVersions, fileVersionsDuration));
        }
        if (merges > 0) {
            result.append(computeLine(Messages.Statistics_VERSION_MERGES, merges, mergesDuration));
        }
        if (fileVersionsReused > 0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_FILE_VER_REUSED, fileVersionsReused));
        }
        if (configurations > 0) {
            result.append(computeLine(Messages.Statistics_LABEL_CONFIGURATIONS, configurations, configurationsDuration));
        }
        if(workItems > 0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_WORKITEMS, workItems));
        }
        if(directoriesWithError>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_DIR_WITH_ERROR, directoriesWithError));
        }
        if(directoriesWithWarning>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_DIR_WITH_WARNING, directoriesWithWarning));
        }
        if(symbolicLinksWithError>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_SYMLINK_WITH_ERROR, symbolicLinksWithError));
        }
        if(symbolicLinksWithWarning>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_SYMLINK_WITH_WARNING, symbolicLinksWithWarning));
        }
        if(symbolicLinksConverted>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_SYMLINK_CONVERTED, symbolicLinksConverted));
        }
        if(filesWithError>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_FILE_WITH_ERROR, filesWithError));
        }
        if(filesWithWarning>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_FILE_WITH_WARNING, filesWithWarning));
        }
        if(fileVersionsWithError>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_FILE_VER_WITH_ERROR, fileVersionsWithError));
        }
        if(fileVersionsWithWarning>0) {
            result.append(NLS.bind(Messages.Statistics_INFO_STATS_FILE_VER_WITH_WARNING, fileVersionsWithWarning));
        }
        return result.toString();
    }

    // duration is in nanoseconds
    private static String computeLine(String label, int count, long duration) {
        // Each step uses integer division and truncates. Example: 2,500,000,000 ns over a count of
        // 3 gives 2500 millis and 2 sec. The average is 833.0, because the division happens on
        // longs before widening to double.
        long millis = duration/1000000;
        long sec = millis/1000;
        // A zero count yields a 0 average instead of dividing by zero.
        double avg = (count==0) ? 0 : millis/Long.valueOf(count);
        String result = NLS.bind(Messages.Statistics_INFO_STATS_DURATION_AND_AVERAGE_PER_ENTRY, label, count, millis, sec, avg);
        return result;
    }

    /**
     * Adds every counter and duration of that into this in place and leaves that unchanged;
     * dataFolderPathname is not merged.
     */
    public void accumulate(Statistics that) {
        this.directories += that.directories;
        this.directoriesDuration += that.directoriesDuration;
        this.directoriesWithError += that.directoriesWithError;
        this.directoriesWithWarning += that.directoriesWithWarning;
        this.symbolicLinks += that.symbolicLinks;
        this.symbolicLinksDuration += that.symbolicLinksDuration;
        this.symbolicLinksWithError += that.symbolicLinksWithError;
        this.symbolicLinksWithWarning += that.symbolicLinksWithWarning;
        this.symbolicLinksConverted += that.symbolicLinksConverted;
        this.files += that.files;
        this.filesSkipped += that.filesSkipped;
        this.filesFailed += that.filesFailed;
        this.filesDuration += that.filesDuration;
        this.filesWithError += that.filesWithError;
        this.filesWithWarning += that.filesWithWarning;
        this.fileVersions += that.fileVersions;
        this.fileVersionsSkipped += that.fileVersionsSkipped;
        this.fileVersionsReused += that.fileVersionsReused;
        this.fileVersionsDuration += that.fileVersionsDuration;
        this.fileVersionsEvaluated += that.fileVersionsEvaluated;
        this.fileVersionsWithError += that.fileVersionsWithError;
        this.fileVersionsWithWarning += that.fileVersionsWithWarning;
        this.merges += that.merges;
        this.mergesDuration += that.mergesDuration;
        this.configurations += that.configurations;
        this.configurationsDuration += that.configurationsDuration;
        this.workItems += that.workItems;
    }

    /**
     * Counts one file version as both exported and evaluated, so versions counted this way keep
     * fileVersionsEvaluated at least as large as fileVersions.
     */
    public void incrementFileVersions() {
        fileVersions++;
        fileVersionsEvaluated++;
    }

}
