package com.ibm.team.repository.service.internal.startup.linux.util;

import java.io.File;

/**
 * Only these fixed /bin paths are checked. The results decide which shells UnixCommand tries.
 */
public class AbstractUnixCommand {
    /**
     * @return true if '/bin/sh' exists
     */
    public static boolean shExist() {
        return new File("/bin/sh").exists(); //$NON-NLS-1$
    }
	
    /**
     * @return true if '/bin/bash' exists
     */
	public static boolean bashExist() {
		return new File("/bin/bash").exists(); //$NON-NLS-1$
	}
	
	/**
     * @return true if '/bin/csh' exists
     */
	public static boolean cshExist() {
		return new File("/bin/csh").exists(); //$NON-NLS-1$
	}
	
	/**
     * @return true if '/bin/ksh' exists
     */
	public static boolean kshExist() {
	   return new File("/bin/ksh").exists(); //$NON-NLS-1$
	}
}
