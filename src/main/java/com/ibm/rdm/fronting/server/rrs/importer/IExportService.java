package com.ibm.rdm.fronting.server.rrs.importer;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Exposes the RRS 'export to CSV' OSGI service.
 *
 */
public interface IExportService extends ITeamRestService {

    /**
     * Return the page size to be used for paging results on CSV exports
     */
    public int getCsvExportPageSize(); 
	
    /**
     * Query the amount of time to sleep (in milliseconds) between consecutive paging requests
     * for CSV export.
     */
    public long getCsvExportSleepDuration(); 
}
