/*
 * Configures the shared introspection for service programs, using the QBNLSPGM API with SPGL0100
 * for bound modules and SPGL0200 for bound service programs; log discards every message.
 */
package com.ibm.team.enterprise.ibmi.build.common;

import com.ibm.as400.access.AS400;

public class IBMiIntrospectSRVPGM extends IBMiIntrospectionAbstract {


	public IBMiIntrospectSRVPGM(AS400 conn, String library, String pgmName, String tempLib) {
		super(conn, library, pgmName, tempLib);
	}
	@Override
	protected void initialize() {
		API = "QSYS.LIB/QSYS.LIB/QBNLSPGM.PGM";
		MODULES_ONLY = "SPGL0100";
		SRVPGM_ONLY = "SPGL0200";
		PREFIX = "ILE_SRVPGM";
		TYPE = ".SRVPGM";
		
	}

	@Override
	protected void log(Object task, String message, int level) {
		
	}

}
