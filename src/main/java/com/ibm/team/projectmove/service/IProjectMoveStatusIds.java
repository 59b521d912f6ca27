package com.ibm.team.projectmove.service;

/**
 * contains the ids for project move status.
 */
public interface IProjectMoveStatusIds {
    /** the attribute's id used when the status of a status type is not requested */
    public static final int NOT_REQUESTED = 0;

    /** the attribute's id used when the status of a status type is in_progress */
    public static final int IN_PROGRESS = 1;

    /** the attribute's id used when the status of a status type is cancelled */
    public static final int CANCELLED = 2;

    /** the attribute's id used when the status of a status type is suspended */
    public static final int SUSPENDED = 3;

    /** the attribute's id used when the status of a status type is completed */
    public static final int COMPLETED = 4;

}
