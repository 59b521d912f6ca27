/*
 * Writes a sanity report to a log, with message texts taken from the bundle through Messages and
 * values filled in by NLS.bind. A report with no problems gets one info line. Otherwise three
 * warning header lines follow, then a warning for each dangling handle of each corrupt
 * configuration, each corrupt versionable and each corrupt content claim hash, then a footer.
 */
package com.ibm.team.scm.admin.server;

import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.admin.common.ICorruptConfigurationReport;
import com.ibm.team.scm.admin.common.IScmSanityReport;

import org.apache.commons.logging.Log;

public class SanityUtil {
    public static void report(IScmSanityReport sanity, Log log) {
        if (sanity.getCorruptConfigurations().isEmpty() && sanity.getCorruptVersionables().isEmpty() && sanity.getCorruptContentClaims().isEmpty()) {
            log.info(Messages.getString("SanityUtil.0")); //$NON-NLS-1$
            // Returning here leaves out the headers and the footer when all three lists are empty.
            return;
        }

        log.warn(Messages.getString("SanityUtil.1")); //$NON-NLS-1$

        log.warn(Messages.getString("SanityUtil.2")); //$NON-NLS-1$
        log.warn(Messages.getString("SanityUtil.3")); //$NON-NLS-1$
        // A corrupt configuration with no dangling handles adds no lines, though it still keeps
        // the report off the all-clear path.
        for (ICorruptConfigurationReport corrupt : sanity.getCorruptConfigurations()) {
            UUID configId = corrupt.getConfigurationId();
            for (IUnmanagedItemHandle handle : corrupt.getDanglingHandles()) {
                log.warn(NLS.bind(Messages.getString("SanityUtil.4"), new Object[] { configId.getUuidValue(), handle.getItemType().getName(), handle.getItemId().getUuidValue() })); //$NON-NLS-1$
            }
        }

        for (IUnmanagedItemHandle versionable : sanity.getCorruptVersionables()) {
            log.warn(NLS.bind(Messages.getString("SanityUtil.5"), new Object[] { versionable.getItemType().getName(), versionable.getItemId().getUuidValue() })); //$NON-NLS-1$
        }

        for (String hash : sanity.getCorruptContentClaims()) {
            log.warn(NLS.bind(Messages.getString("SanityUtil.6"), hash, new Object[] { })); //$NON-NLS-1$
        }

        log.warn(Messages.getString("SanityUtil.7")); //$NON-NLS-1$
    }
}
