/*
 * Names the sample work items by their summary text. A repository work item matches when the
 * plain-text form of its HTML summary equals the stored summary exactly.
 */
package com.ibm.team.workitem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.workitem.common.model.IWorkItem;

public enum JUnitWorkItems implements IPredefinedArtifact<IWorkItem> {
    
	JavaDocIgnoreUpdate("javadoc updates for @Ignore in 4.3"),
    TestRunnerDoc("[Docs] Cookbook TestRunner section incorrect"),
    CookbookTypo("Typo in cookbook: wrong package for JUnitCore");
	
	private final String fSummary;
    
    private JUnitWorkItems(String name) {
        fSummary = name;
    }
    
    public String getName() {
        return fSummary;
    }
    
    public Class<IWorkItem> getResolvedType() {
        return IWorkItem.class;
    }
    
    public boolean isInstance(IWorkItem item) {
        return item.getHTMLSummary().getPlainText().equals((fSummary));
    }
}
