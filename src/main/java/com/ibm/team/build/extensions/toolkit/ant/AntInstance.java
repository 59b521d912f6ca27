/*
 * Process-wide holder, created lazily, for the current Ant Project and a list of StatisticsBlock
 * entries. Code without a Task reference, such as DebugTask's constructor, can reach them through
 * it.
 */
package com.ibm.team.build.extensions.toolkit.ant;

import com.ibm.team.build.extensions.common.debug.StatisticsBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.Project;

public class AntInstance {

    private static AntInstance instance;

    private Project project;
    
    /**
     * Collections.synchronizedList makes single calls thread-safe, but iterating still needs a
     * lock on the list.
     */
    private final List<StatisticsBlock> statisticsBlocks = Collections.synchronizedList(new ArrayList<>());


    private AntInstance() {

    }


    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized AntInstance getInstance() {

        if (instance == null) {
            instance = new AntInstance();
        }

        return instance;
    }


    public final Project getProject() {
        return project;
    }


    /**
     * getProject returns null until this is called.
     */
    public final void setProject(Project project) {
        this.project = project;
    }

    public List<StatisticsBlock> getStatisticsBlocks() {
        return statisticsBlocks;
    }

    
}
