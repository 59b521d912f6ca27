/*
 * Exposes the agent version string as a shared interface constant.
 */
package com.ibm.java.diagnostics.healthcenter.agent;

public interface Version
{
	String AGENT_VERSION = "162.435.967.103";
}
