/*
 * Pairs an integer count with contributor records; nothing here keeps them equal.
 */
package com.ibm.team.tpt.web.dtos;

public class ContributorResultDTO
{
    public int count;
    public ContributorDTO[] elements;
}
