/*
 * Holds shared error message strings; interface fields are implicitly public, static and final, so
 * each is a compile-time constant usable in annotations and switch cases.
 */
package com.ibm.team.jrs;

public interface IJRSExceptionMessages {
    public String AN_ERROR_OCCURRED_DURING = "An error occurred during ";
    /**
     * Each HTTP method message is the common prefix joined with the method name, giving "An error
     * occurred during GET."
     */
    public String AN_ERROR_OCCURRED_DURING_GET = AN_ERROR_OCCURRED_DURING + "GET.";
    public String AN_ERROR_OCCURRED_DURING_PUT = AN_ERROR_OCCURRED_DURING + "PUT.";
    public String AN_ERROR_OCCURRED_DURING_POST = AN_ERROR_OCCURRED_DURING + "POST.";
    public String AN_ERROR_OCCURRED_DURING_DELETE = AN_ERROR_OCCURRED_DURING + "DELETE.";

    public String TEAM_DOES_NOT_EXIST = "Team does not exist.";
    public String FOUND_MULTIPLE_TEAMS_WITH_THE_SAME_NAME = "Found multiple teams with the same name"; //$NON-NLS-1$
    public String MALFORMED_X_OWNING_TEAM_HEADER = "Received a X-Owning-Team header that wasn't a well-formed URI."; //$NON-NLS-1$
    public String FORBIDDEN_MOVE_MSG = "Insufficent Permission to Move Resource"; //$NON-NLS-1$
}
