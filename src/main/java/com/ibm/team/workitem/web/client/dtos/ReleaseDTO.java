package com.ibm.team.workitem.web.client.dtos;

public class ReleaseDTO extends ParameterDTO {

    /**
     * Held as a long, so values beyond the int range fit.
     */
    public long creationDate;

    public String itemId;

    public boolean isArchived;

    public boolean isFiltered;

    public boolean isModified;

    public boolean isMoved;

    public String name;

    public String description;

    public String artifactUri;

    public boolean isSelected;

    public int sequenceValue;

    /**
     * The iteration the release is associated with, or null when it has none.
     */
    public IterationDTO iteration;

}
