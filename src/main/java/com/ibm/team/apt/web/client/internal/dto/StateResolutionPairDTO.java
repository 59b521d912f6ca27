package com.ibm.team.apt.web.client.internal.dto;

/**
 * Holds one state string together with one resolution string.
 */
public class StateResolutionPairDTO {
	public String state;
	public String resolution;
}
