/*
 * Derby dialect that uses every DefaultProvider type unchanged; it is registered for "derby" and
 * "derby_net".
 */
package com.ibm.team.vvc.server.core.rdb.providers;

public class DerbyProvider extends DefaultProvider {

}
