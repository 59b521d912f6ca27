/*
 * Configures the shared introspection for ILE programs: initialize points it at the QBNLPGMI API
 * with the PGML0100 and PGML0200 formats, and log discards every message.
 */
package com.ibm.team.enterprise.ibmi.build.common;

import com.ibm.as400.access.AS400;

public class IBMiIntrospectPGM extends IBMiIntrospectionAbstract {

	public IBMiIntrospectPGM(AS400 conn, String library, String pgmName, String tempLib) {
		super(conn, library, pgmName, tempLib);

	}
	@Override
	protected void initialize() {
		API = "QSYS.LIB/QSYS.LIB/QBNLPGMI.PGM";
		MODULES_ONLY = "PGML0100";
		SRVPGM_ONLY = "PGML0200";
		PREFIX = "ILE_PGM";
		TYPE = ".PGM";
		
		
	}

	@Override
	protected void log(Object task, String message, int level) {
	}

}
