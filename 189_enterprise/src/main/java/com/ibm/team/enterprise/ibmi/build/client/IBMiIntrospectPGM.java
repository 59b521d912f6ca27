package com.ibm.team.enterprise.ibmi.build.client;

import com.ibm.as400.access.AS400;

/**
 * IBMiIntrospectPGM is a subclass of IBMiIntrospectionAbstract which uses the
 * QBNLPGMI API to obtain entity introspection for a module. 
 * <p>
 * Specifically, it populates the parameters for the introspection of 
 * objects of type *PGM
 *
 */

public class IBMiIntrospectPGM extends IBMiIntrospectionAbstract {
	
	/**
	 * The superclass constructor calls initialize(), so the QBNLPGMI API and the PGML formats are
	 * in place before runAPI can be called.
	 */
	public IBMiIntrospectPGM(AS400 conn, String library, String pgmName, String tempLib) {
        super(conn, library, pgmName, tempLib);
	}

	/**
	 * Sets the QBNLPGMI (List ILE program information) API and its list
	 * formats: PGML0100 lists the modules, PGML0200 lists the service programs.
	 */
	@Override
	protected void initialize() {
		API = "QSYS.LIB/QSYS.LIB/QBNLPGMI.PGM"; //$NON-NLS-1$
		MODULES_ONLY = "PGML0100";  //$NON-NLS-1$
		SRVPGM_ONLY = "PGML0200";   //$NON-NLS-1$
		PREFIX = "ILE_PGM";  //$NON-NLS-1$
		TYPE = ".PGM"; //$NON-NLS-1$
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
