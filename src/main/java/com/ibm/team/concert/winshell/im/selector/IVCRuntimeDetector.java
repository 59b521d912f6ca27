package com.ibm.team.concert.winshell.im.selector;

/**
 * Interface for computing what runtimes an O/S architecture has.
 * 
 */
public interface IVCRuntimeDetector {

    /**
     * Get the runtimes that are required.
     * @return Runtime names in a comma separated list.
     */
    public abstract String GetVCRuntimeRequirements();

    /**
     * Check if all required runtimes are installed.
     * @return True if all required runtimes are installed, false otherwise.
     */
    public abstract boolean AreAllRuntimesInstalled();

    /**
     * Get all the available supported runtimes.
     * @return Runtime names in a comma separated list.
     */
    public abstract String GetAvailableVCRuntimes();
}
