package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.IBuildDefinition;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Abstract class to sort build items based on the project area and id attribute.
 *
 */
public abstract class AbstractBuildItemViewerComparator extends ViewerComparator {

    private int compare(String s1, String s2){
        return getComparator().compare(s1, s2);
    }    
    
    /**
     * get the id of the object, whether the object is an id or a build definition it will return the id attribute value.
     * @param o the object to get the id of
     * @return the id
     */
    private String getId(Object o) {
        // An element may be a plain id, a build definition, or anything else, which falls back to
        // toString.
        if(o instanceof String)
            return (String)o;
        
        if (o instanceof IBuildDefinition){
            IBuildDefinition buildDefinition = (IBuildDefinition)o;
            return buildDefinition.getId();
        }

        return o.toString();
    }

    /**
     * Compares by project area first, then by id.
     * Entries without a project area sort after those with one,
     * and the top project area is always sorted first.
     *
     * @param e1 - Object
     * @param e2 - Object
     * @return the result of the comparison
     */
    private int compareEntry(Object e1, Object e2){
        String projectArea1 = getProject(e1);
        String projectArea2 = getProject(e2);
        // Entries with no project area sort after all others. Two such entries are ordered by id
        // alone.
        if(projectArea1 == null){
            if(projectArea2 != null)
                return 1;
            else {
                return compare(getId(e1), getId(e2));
            }
        }
        if (projectArea2 == null)
            return -1;
        int projectAreaCompareValue = compare(projectArea1, projectArea2);
        // Within one project area, entries are ordered by id. The top project is checked only when
        // the areas differ, so it sorts first even against areas that would compare lower.
        if(projectAreaCompareValue == 0)
            return compare(getId(e1), getId(e2));
        // always show the top project area first
        if(projectArea1.equals(getTopProject()))
            return -1;
        if(projectArea2.equals(getTopProject()))
            return 1;
        
        return projectAreaCompareValue;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        return compareEntry(e1,e2);
    }

	/**
	 * Returns null for an element that has no project area.
	 */
	protected abstract String getProject(Object elementOrPath);
	
	protected abstract String getTopProject();

}
