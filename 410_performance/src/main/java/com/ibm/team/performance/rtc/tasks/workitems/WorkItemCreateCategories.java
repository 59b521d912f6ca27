/*
 * Creates a fixed set of work item categories, with slash-separated paths making sub-categories,
 * optionally nesting all of them under one parent category given as the only argument.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;

public class WorkItemCreateCategories extends WorkItemUtils {

    private String[] categories = {
            "API", "API/RTC", "API/RTC/Doc",
            "Database", "Database/DB2", "Database/Oracle",
            "Foundation", "Foundation/Database",
            "Installation", "Installation/Linux", "Installation/Windows",
            "Repository", "Repository/Integerations",
            "Reporting",
            "UserInterface", "UserInterface/Documentation"
    };
    
    private String categoryParent = null;
    
    private void setCategoryParent(String parent) {
    	categoryParent = parent;
    }
    
    /**
     * With a parent set, a prefixed copy is returned and the field array stays unchanged, e.g.
     * parent "Perf" turns "API/RTC" into "Perf/API/RTC".
     */
    private String[] getCategories() {
    	if (categoryParent == null) {
    		return categories;
    	}
    	String[] cc = (String[]) categories.clone();
    	for (int i = 0; i < cc.length; i++) {
    		cc[i] = categoryParent + "/" + cc[i];
    	}
    	return cc;
    }
    
    @Override
    protected String run(String[] args) throws Exception {
    	// Only exactly one argument sets the parent; none or several create the categories
    	// unprefixed.
    	if (args != null && args.length == 1) {
    		setCategoryParent(args[0]);
    	}
        createCategories(getCategories());
        return null;
    }
}
