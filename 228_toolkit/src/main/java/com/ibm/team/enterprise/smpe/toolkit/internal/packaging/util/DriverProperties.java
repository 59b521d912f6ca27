/*
 * Publishes the driver's components, contents and FMIDs to the Ant project as semicolon-joined
 * property strings. setProperties reads the component list, content list and FMID item map from
 * the task at call time, so the properties reflect whatever the task holds at that moment. FMID
 * names are upper-cased, and FMIDs marked ignore are left out of every FMID property. The debugger
 * gates the flow tracing around the work.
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
 * The Class DriverProperties.
 */
public class DriverProperties {

    private final IDebugger     dbg;
    private final String        simpleName;
    private final AbstractDriverTask  task;

    /**
     * New instance.
     * 
     * @param task
     *            the driver task
     * @param dbg
     *            the dbg
     */
    public DriverProperties(AbstractDriverTask task, 
                            IDebugger dbg) 
    {
        this.task = task;
        this.dbg = dbg;
        // The runtime class name is the label passed to every Debug call, so a subclass traces
        // under its own name.
        this.simpleName = this.getClass().getSimpleName();
        if (this.dbg.isFlow()) 
        {
            Debug.setup(this.dbg, simpleName);
        }
    }

    /**
     * Sets the properties.
     * 
     * @throws TeamRepositoryException
     *             the team repository exception
     */
    public final void setProperties() throws TeamRepositoryException 
    {
        if (dbg.isFlow()) 
        {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // load the lists & set properties
        List<IComponent> componentList = task.getComponentList();
        List<IVersionable> contentList = task.getContentList();
        Map<String, IPackagingFmidItem> packagingFmidItemMap = task.getPackagingFmidItemMap();
        
        // Each delimiter starts empty and becomes ";" after the first append, so there is no
        // leading or trailing separator: names A and B give "A;B", and an empty list gives "".
        String componentsDelimiter = "";
        String contentsDelimiter = "";
        String fmidAllDelimiter = "";
        String fmidReferencedDelimiter = "";
        // Stays "" when no non-ignored FMID is a base. If several are, the last one in the map's
        // key order wins.
        String fmidBase = "";

        StringBuilder components = new StringBuilder();
        StringBuilder contents = new StringBuilder();
        StringBuilder fmidAll = new StringBuilder();
        StringBuilder fmidReferenced = new StringBuilder();

        for (IComponent component : componentList) 
        {
            components.append(componentsDelimiter).append(component.getName());
            componentsDelimiter = ";";
        }
        // Any existing value for these property names is overwritten with the new string, which
        // may be empty.
        task.getProject().setProperty("team.enterprise.smpe.packaging.driver.components", components.toString());
        
        for (IVersionable content : contentList) 
        {
            contents.append(contentsDelimiter).append(content.getName());
            contentsDelimiter = ";";
        }
        task.getProject().setProperty("team.enterprise.smpe.packaging.driver.contents", contents.toString());
        
        // Output order follows the map's key iteration order. A referenced FMID also appears in
        // fmidAll, so fmidReferenced is always a subset of it.
        for (String fmidKey : packagingFmidItemMap.keySet()) 
        {
            if (!packagingFmidItemMap.get(fmidKey).isIgnore())
            {
                fmidAll.append(fmidAllDelimiter).append(packagingFmidItemMap.get(fmidKey).getName().toUpperCase());
                fmidAllDelimiter = ";";
                
                if (packagingFmidItemMap.get(fmidKey).isBase())
                {
                    fmidBase = packagingFmidItemMap.get(fmidKey).getName().toUpperCase();
                }
                
                if (packagingFmidItemMap.get(fmidKey).isReferenced())
                {
                    fmidReferenced.append(fmidReferencedDelimiter).append(packagingFmidItemMap.get(fmidKey).getName().toUpperCase());
                    fmidReferencedDelimiter = ";";
                }
            }
        }
        task.getProject().setProperty("team.enterprise.smpe.packaging.driver.fmidAll", fmidAll.toString());
        task.getProject().setProperty("team.enterprise.smpe.packaging.driver.fmidBase", fmidBase);
        task.getProject().setProperty("team.enterprise.smpe.packaging.driver.fmidReferenced", fmidReferenced.toString());
        
        if (dbg.isFlow()) 
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }
}
