/*
 * Supplies the x64 architecture label and the uninstall registry key names used to detect each
 * Visual C++ runtime.
 */
package com.ibm.team.concert.winshell.im.selector;

class X64 implements OsArch {

	public String GetArch() {
		return "x64";
	}

	public String Get2008RuntimeKey() {
		return "{350AA351-21FA-3270-8B7A-835434E766AD}";
	}

	public String Get2010RuntimeKey() {
		return "{DA5E371C-6333-3D8A-93A4-6FD5B20BCC6E}";
	}

	public String Get2008SP1RuntimeKey() {
		return "{8220EEFE-38CD-377E-8595-13398D740ACE}";
	}
	
}
