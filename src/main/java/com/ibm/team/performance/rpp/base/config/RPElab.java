/*
 * Registers the lab's hosts and host groups, and seeds the shared-directory settings that later
 * configuration relies on. defineMachines builds each Machine and MachineGroup and keeps none of
 * them, so whatever their constructors do is the whole result. LocalConfiguration calls it first
 * and calls initCommonConfig only after its own run settings, so machines exist before the
 * directory values are written. Groups refer to machines by the same name strings used when the
 * machines were built, and one machine can sit in more than one group.
 */
package com.ibm.team.performance.rpp.base.config;

import com.ibm.team.performance.rpp.base.utils.Machine;
import com.ibm.team.performance.rpp.base.utils.MachineGroup;

public class RPElab {

    public String networkSharedDirLinux        ;
    public String networkSharedDirWindows      ;
    
    public static final String domain        = "";
    /**
     * Each Machine takes a name, a network address, an operating system label, a free-text
     * hardware description and two location strings. The Windows hosts pass drive letters for
     * those two strings, while most Linux hosts pass empty strings. Calling this method twice
     * would construct every machine and group a second time.
     */
    public static void defineMachines() {
        // Define Workbench Machines used for Driving Workload
        new Machine( "qwin272",  "203.0.113.104",     "Windows 2003",     "MEM=3.68Gb CPU=2.4Gz(x1)",         "c:",    "c:" );  
        new Machine( "qwin206",  "203.0.113.90",      "Windows 2003",     "MEM=2Gb CPU=3.4Ghz(x2)",           "c:",    "c:" );  
        new Machine( "qlnx202",  "203.0.113.41",      "Linux",            "",                                 "",      "" );  
        new Machine( "qwin301",  "203.0.113.115",     "Windows 2003",     "MEM=4.00Gb CPU=XEON 3.60Gz(x4)",   "c:",    "c:" );  
        // Each workbench group wraps exactly one of the four machines above, so each workbench has
        // a group name of its own.
        new MachineGroup( "Workbench1",     new String[] { "qwin272" } );   
        new MachineGroup( "Workbench2",     new String[] { "qwin206" } );   
        new MachineGroup( "Workbench3",     new String[] { "qlnx202" } );   
        new MachineGroup( "Workbench4",     new String[] { "qwin301" } );   
 
        
        // The description is built from two literals joined with + into one string.
        new Machine( "qesx202", "203.0.113.28",  "Linux RHEL 5.3",   
                "Intel Tylersburg 64-bit 2 CPU 4 Cores 2.4GHz Hyper-Threading enabled (16 virtual CPU) " +
                "MEM=12Gb CPU=2.4Ghz(x8)", "", "");
        new Machine( "qlnx253", "203.0.113.47",  "Linux RHEL 5.3",   
                "Intel Tylersburg 64-bit 2 CPU 4 Cores 2.4GHz Hyper-Threading enabled (16 virtual CPU) " +
                "MEM=12Gb CPU=2.4Ghz(x8)", "", "");
        new Machine( "qwin203", "203.0.113.87",  "Windows 2008",     "-", "c:", "c:");
        new Machine( "qlnx305", "203.0.113.116", "Linux RHEL 5.3",   "CPU=3.6Ghz(x4) MEM=4GB", "", "");
        new Machine( "qwin205", "203.0.113.89",  "Windows 2008 Server R2 x64",   "IBM xSeries 366 MT-M 8863-CTO CPU=(x8) MEM=8Gb", "c:",    "c:" );  
        new Machine( "qwin291", "203.0.113.111", "Linux",            "MEM=?.00Gb CPU=??(x2)",            "",      ""  );  
        
        // Only three of the six machines in this block get a group here; the other three belong to
        // no group in this method.
        new MachineGroup( "Nehalem1",     new String[] { "qesx202" } );
        new MachineGroup( "Nehalem2",     new String[] { "qlnx253" } );   // Red Hat
        new MachineGroup( "Nehalem3",     new String[] { "qwin203" } );   // Windows
        
        
        new Machine( "qvlnx240", "203.0.113.160", "Linux",          "-", "", "");
        new Machine( "qvlnx241", "203.0.113.161", "Linux",          "-", "", "");
        new Machine( "qvlnx242", "203.0.113.162", "Linux",          "-", "", "");
        new Machine( "qvlnx243", "203.0.113.163", "Linux",          "-", "", "");
        new Machine( "qvlnx244", "203.0.113.164", "Linux",          "-", "", "");
        new Machine( "qwin417",  "203.0.113.132", "Windows 2000",   "MEM=8Gb CPU=3.06Ghz(x4)",              "c:",    "c:" );    
        new Machine( "qwin421",  "203.0.113.135", "Windows 2003",   "MEM=4Gb CPU=3.4Ghz(x2)",               "c:",    "c:" ); 
        new Machine( "qwin210",  "203.0.113.94",  "Windows 2003",   "MEM=2Gb CPU=3.4Ghz(x2)",               "c:",    "c:" ); 
        new Machine( "qwin207",  "203.0.113.91",  "Windows 2003",   "MEM=8Gb CPU=3.66Ghz(x4)",              "d:",    "d:" ); 
         
        // These five Linux hosts are the only ones given real paths for the two location
        // arguments, instead of empty strings or drive letters.
        new Machine( "qvlnx245", "203.0.113.165", "Linux", "CPU=Dual-Core AMD Opteron 3.0GHz MEM=3Gb", "/var/tmp", "/opt");
        new Machine( "qvlnx246", "203.0.113.166", "Linux", "CPU=Dual-Core AMD Opteron 3.0GHz MEM=3Gb", "/var/tmp", "/opt");
        new Machine( "qvlnx247", "203.0.113.167", "Linux", "CPU=Dual-Core AMD Opteron 3.0GHz MEM=3Gb", "/var/tmp", "/opt");
        new Machine( "qvlnx248", "203.0.113.168", "Linux", "CPU=Dual-Core AMD Opteron 3.0GHz MEM=3Gb", "/var/tmp", "/opt");
        new Machine( "qvlnx249", "203.0.113.169", "Linux", "CPU=Dual-Core AMD Opteron 3.0GHz MEM=3Gb", "/var/tmp", "/opt");
        new Machine( "qwin420",  "203.0.113.134", "Windows 2003",  "MEM=2Gb CPU=3.4Ghz(x2)",               "c:",    "c:" ); 
        new Machine( "qwin209",  "203.0.113.93",  "Windows 2003",  "MEM=2Gb CPU=3.4Ghz(x2)",               "e:",    "e:" ); 
        new Machine( "qwin277",  "203.0.113.105", "Windows 2003",  "MEM=4Gb CPU=3.06Ghz(x2)",              "c:",    "c:" ); 
        new Machine( "qvwin220", "203.0.113.170", "Windows 2003",  "MEM=3.75Gb CPU=3.66Ghz(x4)",           "c:",    "c:" ); 
        new Machine( "qvwin221", "203.0.113.171", "Windows 2003",  "MEM=3.75Gb CPU=3.66Ghz(x2)",           "c:",    "c:" ); 
                 
        // Define Machine groups that share same resource 
        new MachineGroup( "Cluster1",   new String[] { "qvlnx240", "qvlnx241", "qvlnx242", "qvlnx243", "qvlnx244","qwin417", "qwin421", "qwin210", "qwin207" } ); 
        // Cluster2 lists ten machines and Cluster2b reuses three of them, so those hosts belong to
        // both groups.
        new MachineGroup( "Cluster2",   new String[] { "qvlnx245", "qvlnx246", "qvlnx247", "qvlnx248", "qvlnx249", "qwin420", "qwin209" , "qwin277", "qvwin220", "qvwin221" } ); 
        new MachineGroup( "Cluster2b",   new String[] { "qvlnx246", "qvlnx247", "qvlnx245" } ); 
  
    }
	/**
	 * Writes its settings through Configuration's static setters, so it needs no instance.
	 * LocalConfiguration calls it at the end of its constructor, after the run settings have been
	 * set.
	 */
	public static void initCommonConfig()
	throws Exception
	{
		// Shared network directories
        Configuration.setString ( "ROOT_NETWORK_SHARED_DIR_LINUX",     
        		                  "/net/203.0.113.49/vol/perfshare/mixed1/RTC_TestRuns/RtcGatherData"  );
        // Java escaping turns the leading four backslashes into two, giving a Windows UNC path
        // that names the same host and folder chain as the Linux entry.
        Configuration.setString ( "ROOT_NETWORK_SHARED_DIR_WINDOWS",   
        		                  "\\\\203.0.113.49\\mixed1\\RTC_TestRuns\\RtcGatherData" );
        
        // The ${ROOT_TEMP_DIR} token is stored exactly as written; this method does not expand it.
        Configuration.setString  ( "PARM_COPYFOLDERSHARE_SOURCEDIR",
        		                  "${ROOT_TEMP_DIR}/SourceProjects/Large_983_10Mb" );
        
	}
}
