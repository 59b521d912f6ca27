/*
 * Declares no members; only the implicit default constructor exists.
 */
package com.ibm.team.server.monitoring.resources.links;

public class LinkFactory {
}
