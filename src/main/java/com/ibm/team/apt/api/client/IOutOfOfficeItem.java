package com.ibm.team.apt.api.client;

/**
 * Represents out-of-office time in a Schedule view.
 * 
 */
public interface IOutOfOfficeItem extends IScheduleItem
{
}
