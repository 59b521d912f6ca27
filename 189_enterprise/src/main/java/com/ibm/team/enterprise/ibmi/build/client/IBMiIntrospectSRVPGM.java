package com.ibm.team.enterprise.ibmi.build.client;

import com.ibm.as400.access.AS400;

/**
 * IBMiIntrospectSRVPGM is a subclass of IBMiIntrospectionAbstract which uses the
 * QBNLSPGM API to obtain entity introspection for a module. 
 * <p>
 * Specifically, it populates the parameters for the introspection of 
 * objects of type *SRVPGM
 *
 */
public class IBMiIntrospectSRVPGM extends IBMiIntrospectionAbstract {
	
	/**
	 * The superclass constructor calls initialize(), so the QBNLSPGM API and the SPGL formats are
	 * in place before runAPI can be called.
	 */
	public IBMiIntrospectSRVPGM(AS400 conn, String library, String pgmName, String tempLib) {
        super(conn, library, pgmName, tempLib);
	}

	/**
	 * Sets the QBNLSPGM (List service program information) API and its list
	 * formats: SPGL0100 lists the modules, SPGL0200 lists the service programs.
	 */
	@Override
	protected void initialize() {
		API = "QSYS.LIB/QSYS.LIB/QBNLSPGM.PGM"; //$NON-NLS-1$
		MODULES_ONLY = "SPGL0100";  //$NON-NLS-1$
		SRVPGM_ONLY = "SPGL0200";   //$NON-NLS-1$
		PREFIX = "ILE_SRVPGM"; //$NON-NLS-1$
		TYPE = ".SRVPGM"; //$NON-NLS-1$
	}
	
	/**
	 * Every message is dropped, including the missing-parameter error and API failure messages, so
	 * a failed run here only shows as empty lists.
	 */
	@Override
	protected void log(Object task, String messageText, int messageLevel) {
		// Logging not supported here
		return;
	}

}
