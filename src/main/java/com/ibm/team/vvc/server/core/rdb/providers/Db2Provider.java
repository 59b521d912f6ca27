/*
 * Db2 dialect: default types, except for a BLOB limited to 1G.
 */
package com.ibm.team.vvc.server.core.rdb.providers;

public class Db2Provider extends DefaultProvider {

	@Override
	public String getBlobDataType() {
		return "BLOB(1G)";
	}

}
