/*
 * Internal model contract for a helper value holding one scan interval as a long, with get, set,
 * unset and is-set methods; ScanConfiguration holds one as its schedule entry.
 */
package com.ibm.team.enterprise.scd.internal.common.model;

import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.repository.common.model.Helper;

public interface ScanScheduleEntry extends Helper, IScanScheduleEntry {

    @Override
    public long getScanInterval();

    @Override
    public void setScanInterval(long scanInterval);

    public void unsetScanInterval();

    public boolean isSetScanInterval();



}
