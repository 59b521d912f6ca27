package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverComponent;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.DriverContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;

/**
 * Creates a System Modification Program/Extended (SMP/E) product driver from the files of the selected components. The files of a
 * component can be filtered with include and exclude project lists.
 */
public class CreateProductDriverTask extends AbstractDriverTask {

    /**
     * No additional attributes are verified for this task.
     * 
     * @throws TeamRepositoryException
     *             throws if there are any exceptions or error from the build
     */
    protected void doAttributes() throws TeamRepositoryException {
        // No attributes beyond those of the parent task are checked; the method only traces entry
        // and exit.
        if (dbg.isTrace()) { Debug.enter(dbg, simpleName, new MethodName(){}.getName()); }
        

        if (dbg.isTrace()) { Debug.lvmth(dbg, simpleName, new MethodName(){}.getName()); }
    }

    /**
     * Collects the content for the product driver file.
     * 
     * @throws TeamRepositoryException
     *             throws if there are any exceptions or error from the build
     */
    protected void doGetContent() throws TeamRepositoryException {
        if (dbg.isTrace()) { Debug.enter(dbg, simpleName, new MethodName(){}.getName()); }
      
        // The CREATE00 to CREATE06 timing marks bracket each phase of content collection.
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE00, dbg);

        /**
         * Interrogate the source control management system to determine what has been delivered to the stream
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE01, dbg);
        // This runs before the loop below, which iterates getComponentList().
        DriverComponent driverComponent = new DriverComponent(this, dbg);
        driverComponent.getComponentList();

        /**
         * Interrogate the source control management system to determine the content for the product driver file.
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE02, dbg);
        DriverContent driverContent = new DriverContent(this, dbg);
        // The packaging folder map is built and logged here. It must exist before
        // getPackagingFileList runs, because that call filters the content list through it.
        driverContent.getPackagingFolderMap();
        driverContent.logPackagingFolderMap();

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE03, dbg);
        /** 
         *  for each component in the componentList load all the versioned files having  
         *  relations to the component  into the contentList.
         */
        for (IComponent component : getComponentList()) {
            /**
             * Accept all the files for the component if no exclude project list and include project list are specified for the component.
             */
            if (!hasExcludeProjectList(component.getName()) && !hasIncludeProjectList(component.getName())) {
                // This branch runs when neither filter list names the component, so every file is
                // added unfiltered. Otherwise, null is passed for whichever project map is absent,
                // and only the lists that exist filter the files.
                getContentList().addAll(SCMComponent.getComponentFiles(repository, wsConnection, component, monitor, dbg));
            } else {
                /** 
                 *  load all the versioned files for the component with filtering 
                 *  of the projects into the contentList.
                 */
                getContentList().addAll(SCMComponent.getComponentFiles(repository, wsConnection, component, 
                                                                       hasExcludeProject() ?   getExcludeProject().get(component.getName()) : null, 
                                                                       hasIncludeProject() ?   getIncludeProject().get(component.getName()) : null, 
                                                                       monitor, dbg));
            }
        }
        /** 
         *  utilize the packaging folder map to filter the contentList into 
         *  a packaging file list.
         */
        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE05, dbg);
        // This runs only after every selected component's files have been added to the content
        // list.
        driverContent.getPackagingFileList();
        driverContent.logPackagingFileList();

        Statistics.logTiming(Messages.PKG_STATISTICS_CREATE06, dbg);
        
        if (dbg.isTrace()) { Debug.lvmth(dbg, simpleName, new MethodName(){}.getName()); }
    }

}
