package com.ibm.team.performance.rtc.tasks.utils;

import com.ibm.team.performance.rtc.tasks.sequences.RTCSequence;
import com.ibm.team.performance.rtc.tasks.sequences.RepoInitFilesSequence;

public class DataPop {

    public static void main(String[] args) throws Exception {
        //create the projects, streams
        CreateProject.doOperation(args);
        
        //now populate the projects with files
        RTCSequence.driver(RepoInitFilesSequence.class, args);
    }

}
