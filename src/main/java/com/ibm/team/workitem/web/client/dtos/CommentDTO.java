package com.ibm.team.workitem.web.client.dtos;

/**
 * Strongly typed wrapper of comment DTO used for server - client exchanges
 */
public class CommentDTO extends ContentDTO {

    /**
     * Adds an author and a creation time to ContentDTO's text and inline links.
     */
    public CommentDTO() {
    }

    public ContributorDTO creator;

    public String creationDate;

    /**
     * @LEVEL=3
     */
    public boolean isNew;
}
