/*
 * Domain for streams that creates a StreamsDomainTreeProvider with its operation runner, accepts
 * only process-area categories and sorts its tree with a TeamPlaceViewSorter wrapped in a
 * ComparatorSorter.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.views.TeamPlaceViewSorter;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.IProcessAreaCategory;
import com.ibm.team.repository.rcp.ui.internal.TreeProviderDomain;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComparatorSorter;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;

import org.eclipse.jface.viewers.ViewerSorter;

public class StreamsDomain extends TreeProviderDomain {
    
    @Override
    protected ITreeProvider createTreeProvider() {
        return new StreamsDomainTreeProvider(getOperationRunner());
    }
    
    public boolean supportsCategory(Category category) {        
        // A null category fails the instanceof test and is rejected.
        if (category instanceof IProcessAreaCategory)
            return true;        
        return false;
    }
    
    public ViewerSorter getSorter() {
        return new ComparatorSorter(new TeamPlaceViewSorter());
    }

}
