package com.ibm.team.workitem.web.client.dtos;

/**
 * One contributor's entry in an approval; its state travels as a plain string.
 */
public class ApprovalDTO extends ParameterDTO {

    public ApprovalDTO() {
    }

    /**
     * Who is the approver for this approval?
     */
    public ContributorDTO approver;

    /**
     * What is the current state for the given contributor on this approval?
     */
    public String state;
}
