/*
 * A work location, reduced to its time zone offset as an int.
 */
package com.ibm.team.apt.api.common.rm;

public interface IWorkLocationDefinition
{
	public int getZoneOffset();
}
