package com.ibm.team.repository.service.internal.license.shared;

public class LicenseCheckOverride {
    /**
     * Each thread starts with null, so an unset thread reads null, not FALSE. Pooled threads keep
     * whatever was last set, so callers should restore the returned value in a finally block.
     */
    private static ThreadLocal<Boolean> adminCheckOverride = new ThreadLocal<Boolean>();
    
	/**
	 * Sets the value of the flag that tells whether admin license checks are skipped.
	 * It sets the property per thread. It returns previous value of the property. To reset the property       
     * to original value pass the returned value back to setSkipAdminLicenseChecks before the end of the thread.
	 * 
	 * @param allowed new value 
	 * @return old value 
	 */
	public static Boolean setSkipAdminLicenseChecks(Boolean allowed) {
	    Boolean oldValue = adminCheckOverride.get();
        adminCheckOverride.set(allowed);
	    return oldValue;
	}
	
	/**
	 * Returns the value of the flag that tells whether admin license checks are skipped.
	 * The changes of the property are remembered per thread.
	 * 
	 * @return value of property. Boolean.TRUE if admin license checks should be skipped for the current calling thread.
	 *         Boolean.FALSE if admin license checks should not be skipped for the current calling thread.
	 *         null if the value was never set.
	 */
	public static Boolean getSkipAdminLicenseChecks() {
	    return adminCheckOverride.get();
	}

}
