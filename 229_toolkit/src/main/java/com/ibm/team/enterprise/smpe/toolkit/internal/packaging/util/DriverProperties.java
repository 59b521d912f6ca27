/*
 * Flattens the driver task's component list, content list and FMID map into semicolon-separated
 * strings and stores them as project properties so that later build tasks can read them. The
 * constructor keeps the task and the debugger. setProperties then reads the three collections from
 * the task, walks each one once and writes five properties. FMID entries flagged ignore are left
 * out of every FMID property, and FMID names are upper-cased.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingFmidItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.util.List;
import java.util.Map;

/**
 * This class sets the driver properties
 * for use across build tasks.
 *
 */
public class DriverProperties {

    private final IDebugger dbg;
    private final String     simpleName;
    private final AbstractDriverTask task;


    /**
     * The simple name is kept even when debug is off, because the trace calls in setProperties use
     * it too.
     */
    public DriverProperties(AbstractDriverTask task, IDebugger dbg) {
    	this.task = task;
        this.dbg = dbg;
        simpleName = getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }


    /**
     * This method sets the driver properties.
     *
     */
    public final void setProperties() throws TeamRepositoryException {
    	if (dbg.isTrace()) {
    		Debug.enter(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
    	List<IComponent> componentList = task.getComponentList();
    	List<IVersionable> contentList = task.getContentList();
    	Map<String, IPackagingFmidItem> packagingFmidItemMap = task.getPackagingFmidItemMap();
    	// Each delimiter starts empty and becomes ";" after the first append, so no separator
    	// leads the string. For components A and B the result is "A;B", and an empty list gives an
    	// empty string.
    	String componentsDelimiter = ""; //$NON-NLS-1$
    	String contentsDelimiter = ""; //$NON-NLS-1$
    	String fmidAllDelimiter = ""; //$NON-NLS-1$
    	String fmidReferencedDelimiter = ""; //$NON-NLS-1$
    	// Stays empty unless an FMID that is not ignored is flagged base. If several are flagged,
    	// the last one met in key order wins.
    	String fmidBase = ""; //$NON-NLS-1$
    	StringBuilder components = new StringBuilder();
    	StringBuilder contents = new StringBuilder();
    	StringBuilder fmidAll = new StringBuilder();
    	StringBuilder fmidReferenced = new StringBuilder();
    	for (IComponent component : componentList) {
    		components.append(componentsDelimiter);
    		components.append(component.getName());
    		componentsDelimiter = ";"; //$NON-NLS-1$
    	}
    	// The property is set even when the string is empty, so readers always find it defined.
    	task.getProject().setProperty("team.enterprise.smpe.packaging.driver.components", //$NON-NLS-1$
									components.toString());
    	for (IVersionable content : contentList) {
    		contents.append(contentsDelimiter);
    		contents.append(content.getName());
    		contentsDelimiter = ";"; //$NON-NLS-1$
    	}
    	task.getProject().setProperty("team.enterprise.smpe.packaging.driver.contents", //$NON-NLS-1$
									contents.toString());
    	// The order of the map's key set decides the order of names in fmidAll and fmidReferenced.
    	for (String fmidKey : packagingFmidItemMap.keySet()) {
    		if (!packagingFmidItemMap.get(fmidKey).isIgnore()) {
    			fmidAll.append(fmidAllDelimiter);
    			fmidAll.append(packagingFmidItemMap.get(fmidKey).getName().toUpperCase());
    			fmidAllDelimiter = ";"; //$NON-NLS-1$
    			if (packagingFmidItemMap.get(fmidKey).isBase()) {
        			fmidBase = packagingFmidItemMap.get(fmidKey).getName().toUpperCase();
    			}
    			// A referenced FMID has already been appended to fmidAll above, so fmidReferenced
    			// only ever holds names that fmidAll also holds.
    			if (packagingFmidItemMap.get(fmidKey).isReferenced()) {
        			fmidReferenced.append(fmidReferencedDelimiter);
        			fmidReferenced.append(packagingFmidItemMap.get(fmidKey).getName().toUpperCase());
        			fmidReferencedDelimiter = ";"; //$NON-NLS-1$
    			}
    		}
    	}
		task.getProject().setProperty("team.enterprise.smpe.packaging.driver.fmidAll", //$NON-NLS-1$
				fmidAll.toString());
		task.getProject().setProperty("team.enterprise.smpe.packaging.driver.fmidBase", //$NON-NLS-1$
				fmidBase);
		task.getProject().setProperty("team.enterprise.smpe.packaging.driver.fmidReferenced", //$NON-NLS-1$
				fmidReferenced.toString());
    	if (dbg.isTrace()) {
    		Debug.lvmth(dbg, simpleName, new MethodName() {}.getName());  // $NON-NLS-1$
    	}
    }

}
