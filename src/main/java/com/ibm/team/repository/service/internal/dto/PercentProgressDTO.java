/*
 * Reports progress as an int percent and a ProgressState. This interface does not limit the
 * percent to 0 through 100.
 */
package com.ibm.team.repository.service.internal.dto;

public interface PercentProgressDTO {

    int getPercentComplete();

    void setPercentComplete(int value);

    void unsetPercentComplete();

    boolean isSetPercentComplete();

    ProgressState getState();

    void setState(ProgressState value);

    void unsetState();

    boolean isSetState();

}
