package com.ibm.team.jis.lqe.maintenance;

/**
 * MaintenanceScheduler hands this to every BackupTask. The expected order is
 * prepareForMaintenance, then the maintenance work, then maintenanceDone.
 */
public interface IMaintainable {

    /**
     * Notifies the maintainable that a maintenance action is going to happen. 
     * The maintainable should wait (for some appropriate interval) until the 
     * inflight activity is complete and then return.
     * 
     * @param reason the reason for the maintenance, may be null.
     */
	public void prepareForMaintenance(String reason);
	
	/**
	 * Returns true when the indexer is prepared for maintenance
	 */
	public boolean isPrepared();
	
	/**
	 * Notifies the maintainable that the maintenance action is complete.
	 */
	public void maintenanceDone();
	
	/**
	 * Returns true if the maintainable is busy preparing for maintenance.
	 * May be useful to display a progress bar while prepareForMaintenance is
	 * running.
	 */
	public boolean isPreparingForMaintenance();

	/**
	 * Returns the maintenance description given by prepareForMaintenance.
	 */
	public String getMaintenanceDescription();
	
}
