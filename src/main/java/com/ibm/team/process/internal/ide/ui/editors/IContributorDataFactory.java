package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IWorkingCopy;
import com.ibm.team.repository.common.IContributor;

import java.util.List;

/**
 * A contributor data factory is implemented by clients to fill and 
 * update the columns of a contributor section
 */
public interface IContributorDataFactory {
    /**
     * Returns the name of the column with the given index
     * @param columnNumber the index of the column, starting with 0
     * @return the column name
     */
    public String getContributorDataColumnName(int columnNumber);
    
    /**
     * Creates the list of contributor data objects for the given list
     * @param contributorData
     * @param workingCopy
     * @return the list of contributor data objects
     */
    public List createContributorData(List contributorData, IWorkingCopy workingCopy);
    
    /**
     * Get the {@link IContributor} which corresponds to the given contributor data object
     * @param contributorData
     * @return the corresponding contributor
     */
    public IContributor getContributor(Object contributorData);

    /**
     * Get the text shown for the column with the columnNumber for this object
     * @param contributorData
     * @param columnNumber
     * @return the column text
     */
    public String getContributorDataColumn(Object contributorData, int columnNumber);
}
