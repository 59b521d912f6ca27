package com.ibm.team.projectmove.analysisreport;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;

/**
 * This object represents portion of the project move report related to a
 * specific component.
 * 
 */
public interface IComponentAnalysisReport {

    /**
     * sets the name of the component associated with this report
     * 
     * @param componentName
     *            the name of the component
     */
    public void setName(String componentName);

    /**
     * gets the name of the component associated with this report
     * 
     * @return the name of the component
     */
    public String getName();

    /**
     * get the move status
     * 
     * @return returns the move status of the associated component report
     */
    public IProjectMoveStatusHandle getMoveStatus();

    /**
     * sets the move status
     * 
     * @param moveStatus
     *            the move status of the component report
     */
    public void setMoveStatus(IProjectMoveStatusHandle moveStatus);

}
