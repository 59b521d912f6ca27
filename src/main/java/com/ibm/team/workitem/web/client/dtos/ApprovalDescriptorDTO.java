package com.ibm.team.workitem.web.client.dtos;

/**
 * Holds the per-contributor ApprovalDTO entries; id is an int, while the states and the due date
 * travel as strings.
 */
public class ApprovalDescriptorDTO extends ParameterDTO {

    public ApprovalDescriptorDTO() {
    }

    /**
     * What is the ID of this descriptor? 
     */
    public int id;

    /**
     * What is the user-defined name of the approval?
     */
    public String name;
    
    /**
     * What is the type of the approval?
     */
    public String approvalType;

    /**
     * What is the cumulative state of all user approvals?
     */
    public String cumulativeState;
    
    /**
     * What is the due date of the approval, if any?
     */
    public String dueDate;
    
    /**
     * What are the individual approvals that must be made?
     */
    public ApprovalDTO[] approvals;
}
