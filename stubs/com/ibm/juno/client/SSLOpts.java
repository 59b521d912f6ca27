// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.client;

/**
 * How a REST client makes SSL connections. The callers only hand on the default options, in which
 * the server's certificate and host name are checked.
 */
public class SSLOpts {

	public static final SSLOpts DEFAULT = new SSLOpts();

	private SSLOpts() {
	}
}
