/*
 * Internal model contract for a helper value holding a scan's counters: files processed, scanned,
 * skipped and deleted as longs, and components processed as an int. Each counter has get, set,
 * unset and is-set methods, and ScanResult holds one through getScanSummary.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.repository.common.model.Helper;

public interface ScanSummary extends Helper, IScanSummary {

    @Override
    public long getNumberFilesProcessed();

    @Override
    public void setNumberFilesProcessed(long numberFilesProcessed);

    /**
     * The unset and is-set pair lets a reader tell a recorded count of 0 from a counter never
     * filled in.
     */
    public void unsetNumberFilesProcessed();

    public boolean isSetNumberFilesProcessed();

    @Override
    public long getNumberFilesScanned();

    @Override
    public void setNumberFilesScanned(long numberFilesScanned);

    public void unsetNumberFilesScanned();

    public boolean isSetNumberFilesScanned();

    @Override
    public long getNumberFilesSkipped();

    @Override
    public void setNumberFilesSkipped(long numberFilesSkipped);

    public void unsetNumberFilesSkipped();

    public boolean isSetNumberFilesSkipped();

    @Override
    public long getNumberFilesDeleted();

    @Override
    public void setNumberFilesDeleted(long numberFilesDeleted);

    public void unsetNumberFilesDeleted();

    public boolean isSetNumberFilesDeleted();

    /**
     * The component count is an int while the file counts are long, so code mixing them must not
     * assume one width.
     */
    @Override
    public int getNumberComponentsProcessed();

    @Override
    public void setNumberComponentsProcessed(int numberComponentsProcessed);

    public void unsetNumberComponentsProcessed();

    public boolean isSetNumberComponentsProcessed();



}
