package com.ibm.team.enterprise.build.ant.agent;

import java.lang.instrument.Instrumentation;

/**
 *  This is a "java agent" for use in instrumentation. It takes the
 *  Instrumentation object handed to premain and keeps it, so that
 *  all loaded classes can be retrieved statically.
 */
public class StaticResetAgent {
    private static volatile Instrumentation instrument;

    // get all classes currently loaded by the JVM
    public static Class[] getClasses(){
        // Throws NullPointerException unless the JVM ran premain first, which only happens when
        // this class is attached with -javaagent.
        return instrument.getAllLoadedClasses();
    }

    // save the instrument, so it can be used statically
    public static void premain(String agentArgs, Instrumentation inst) {
        StaticResetAgent.instrument = inst;
    }
}
