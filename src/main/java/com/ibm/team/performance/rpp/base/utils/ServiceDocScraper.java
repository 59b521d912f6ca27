package com.ibm.team.performance.rpp.base.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class parses service unit/boundary tests to arrive at descriptions
 * of calls represented as enhanced services.
 *   
 * TODO: Extract Relevant Comments (e.g., @title or last comment block above method)
 * TODO: Use name of caller as a property series to establish more detailed method names (e.g.
 *       createDefectByBuilder; createDefectByModel; createDefectByDoc to distinguish)
 * TODO: Add the UAT? Hidden options?
 */
public class ServiceDocScraper {

	private static StringUtils su = StringUtils.factory();
	
	//Source path of the service tests
	public static String sourcePath = "../com.ibm.rqm.server.proxy.test.performance/src/com/ibm/rqm/server/proxy/test/performance/inDev";
	
    
	//Following are the output properties for creating the outputDirectory and packages with the parsed outputs.
	public String outputDir = "c:/temp/ServiceParser/output";
	
	//Paths are relative to the root! Optional ../
	public String workspaceDir = "../";
	
	public String dirServerProxyProject = "com.ibm.rqm.server.proxy.test.performance";
	public String pkgServiceJunit = "com.ibm.rqm.server.proxy.test.performance.services";
	public String pkgUseCaseJunit = "com.ibm.rqm.server.proxy.test.performance.inDevJunit";  //Not currently used
	
	
	public String dirRPPtasksProject = "com.ibm.team.performance.rqm.tasks";
	public String sequenceServices = "WebServiceSequence";
	public String sequenceUseCases = "UseCaseSequence";
	public String pkgServiceRPP = "com.ibm.team.performance.rqm.tasks.services";
	public String pkgSequencesRPP = "com.ibm.team.performance.rqm.tasks.sequences";
	public String pkgUseCaseRPP = "com.ibm.team.performance.rqm.tasks.useCases";
	
	
	public String dirArtifactsProject = "com.ibm.team.performance.rqm.artifacts";
	
	//Static tables
	public TreeMap<String, ArrayList<String>> harFiles = new TreeMap<String, ArrayList<String>>(); // Maps each har file name to its lines, used for lookup of URLs 

	
	public ServiceDocScraper(String[] args) throws Exception {
		
		// Must run before processDir(), because processFile() looks up URLs in harFiles through
		// findInHars().
		loadHars(new String[] { 
				"BrowseTERs11",
				"BrowseTestScripts8", 	//Includes BTL scripts
				"BrowseTPsTCs3",
				}); 
		
		
		StringBuilder dirName = new StringBuilder(workspaceDir).append(dirServerProxyProject)
										.append("/src/")
										.append(pkgServiceJunit.replace(".","/"))
										.append(""); 
		processDir(dirName.toString());
	}
	

	/**
	 * Processes all of the java files in a directory, or a single file.
	 * Results are printed to the console.
	 * 
	 * @param name directory or file to be processed
	 * @throws Exception
	 *
	 */
	public void processDir(String name) throws Exception {
		
		File file = new File(name);
		
	      //Loop over all files in the directory.
	      if (file.isDirectory()) //If variable represents a directory
	      {
	    	  String args[] = file.list();
	    	  
	    	  logOutput("processDir", ":Processing " + name + "\n");
			  // Only .java files directly inside the directory are processed. Subdirectories are
			  // not entered.
			  for (int j = 0; j < args.length; j++) {
				  if (args[j].endsWith(".java")) 
					{
						String fileName = name + "/" + args[j];
						processFile(fileName);
					}
			  }

	      }
	      else
	      {
  			logOutput("processDir", ":Processing " + name + "\n");
			  processFile(name);
	      }
	}
	/**
	 * Single java file is provided, parses the classname/methodName from the file name, extracts some relevant data. 
	 * 
	 * @param name the filepath of the file in the local file system.
	 * @throws Exception
	 *
	 */
	public void processFile(String name) throws Exception {
		//Ignore error prone files temporarily
		if(name.contains("IAutoIntegrationRestService") || name.contains("IInfoRestService") || name.contains("IReqProProjectRestService"))
			return;
		
		//TODO OPTIMIZE: Most of this can be re-implemented using FileSystemUtils methods to make the code cleaner
		File file = new File(name);
		//A filepath is given using the name of the class and API method: Class_API_Parameters.. + .java 
		//Using the filepath we extract the name of the class and API name to find the corresponding task in the scraped data 
		String javaName = file.getName();

		//Creating the data for the output, e.g. VerifyTestPlan_Task
		//Parse the file name for class and API
		String classMethodAPI = javaName.replace(".java", "");
		
		// The file name must contain "_". Without it, c is -1 and the substring below throws;
		// parts[1] would also be missing.
		int c = classMethodAPI.indexOf("_");
		
		//Extract the API format value to use it for finding the package name of the respective REST service.
		//Example: TestCaseRestService --> TestCaseAPI.java 
		String classApi = classMethodAPI.substring(0,c) + "API"; //If this is the name of Junit test input
		
		//Extracting the class and its API method e.g. VerifyTestPlan
		String classMethod = classMethodAPI.replace("API","");
		String[] parts = classMethod.split("_"); //Breaking the name into two parts for further use
		String className = parts[0];
		String methodName = parts[1];
		
		//TODO: Worry about double parameters later. I could be re-directed by a parsing of the boundary code
		classMethod = className + "." + methodName;
		
		String taskname = classMethodAPI + "_Task" ;
		
		//Using ReadFile method to read the data from the filepath for each method 
		ArrayList<String> s = FileSystemUtils.readFile(name);
		
		//Holds the groups of an import match
		ArrayList<String> tk = new ArrayList<String>();
		
		//Start of data parsing
		
		//Helper variables
		String pkg = null;
		
		//Reading through the file to get the data 
		for(int i = 0; i< s.size(); i++) {
			//On each line check if it has goodies
			String line = s.get(i);

			//NOTE the package of the last matching import is kept.
			if((tk = su.match(line, "import\\s*(\\S*)\\."+classApi, "import")) != null)
					pkg = tk.get(1);
		}
		
		//Finally print the parsed information and properties to the console
		output("::!" + taskname);
		output("* URL Example: " + findInHars(className,methodName));
		output("* REST Service Class: " + pkg + "." + className);
		output("* Test Source: " + dirRPPtasksProject + "/src/" + pkgServiceRPP.replace(".","/") + "/" + taskname + ".java"); 
		//TODO - Consider doing a file open and if not found display message!
		output("* Test Description: ");
	}
	
	//TODO - Put in search of UAT here to find real tests...
	private String findInUseCases(String methodName){
		StringBuilder dirUseCases = new StringBuilder("../").append(dirServerProxyProject)
										.append("/src/")
										.append(pkgUseCaseJunit.replace(".","/"))
										.append("");
		//TODO - For each UAT java file (open and close but don't store) See if method present with .methodname( use ".methodname\\s*\\("

		return "";
	}
	
	private String findInHars(String className, String methodName) {
		//JSON signature goes like (especially for the GET type methods)
		// "url": "https://server.example:9443/lm/reportableREST/folders/GET/lm:toplevel:folder?folder.itemId=18"
		
		//Removing the prefix "get" to match the GET syntax used in the har files
		if(methodName.startsWith("get")) {
			// "getBar" becomes "bar" to match the lower-case resource names in har URLs. A method
			// named exactly "get" makes substring(3,4) throw.
			methodName = methodName.substring(3,4).toLowerCase() + methodName.substring(4);
		} else if (methodName.equals("GET")) {
			// An empty methodName is contained in every line, so a "GET" method matches on the
			// class name alone.
			methodName = "";
		}
		
		StringBuffer harUsage = new StringBuffer();
		
		ArrayList<String> s;
		// harFiles is a TreeMap, so files are searched in file-name order and the first matching
		// line in that order is returned.
		for (Iterator<String> iterator = harFiles.keySet().iterator(); iterator.hasNext();) { //Iterator over single har file
			String path = iterator.next(); //Returns the filename as the key for a har file
			s = harFiles.get(path); //File string
			//For each line check if the line has the class name, method name, and the class name and URI url
			for (int i = 0; i < s.size(); i++) {
				//Each har file has multiple url paths, we need to parse it 
				String line = s.get(i);
				
				//Find a possible URL as a permutation of class family and method family string tokens (class and method names)	 
				if(line.contains("\"url\":") && line.contains(className) && line.contains(className) && line.contains(methodName)) {
					// A matching url line without ":9443" gives c = -1, and the substring below
					// then throws. The port is kept in the result after the "<host>" placeholder.
					int c = line.indexOf(":9443"); //Position of the initial part of string containing 9443; should be configurable 
					int e = line.lastIndexOf("\"");
					String modifiedLine = "<host>" + line.substring(c,e);  // Creating a dummy URI
					harUsage.append(modifiedLine);
					return harUsage.toString();  //Bail early for now
				}
			}
		}
		
		return harUsage.toString();
	}
	
	/**
	 * Loads the har files from all the given tools or test categories and stores them in local memory for the scraper to lookup for each API
	 * NOTE: The har files are read from the UseCases folder of the artifacts project (dirArtifactsProject)
	 *   
	 * @param toolNames list of tools used
	 * @throws Exception
	 * 
	 */
	private void loadHars(String[] toolNames) throws Exception {
		
		//com.ibm.team.performance.rqm.artifacts/UseCases/BrowseTERs11
		//Using StringBuilder to iteratively modify path name for different category folder names
		StringBuilder dirName = new StringBuilder().append("../").append(dirArtifactsProject).append("/UseCases");
		
		//Looping over all "tool/folder" names in a list provided as an argument
		for (int i = 0; i < toolNames.length; i++) {
			// Names that are not directories are skipped without any message.
			File f = new File(dirName.toString() + '/' + toolNames[i]);
			
			//Running the har file parsing only for directories
			if (f.isDirectory()) {
				String[] args = f.list();
				for (int j = 0; j < args.length; j++) {
					
					//Create a new har file using subtool name to read over the files in the memory
					String path = args[j];
					File har = new File(f.getPath() + '/' + path);

					if(path.endsWith(".har")) {
						//Storing the name of har file and its lines
						harFiles.put(path, FileSystemUtils.readFile(har.getPath()));
					}
				}	
			}
		}
	}
	
	/**
	 * Display output (currently is sysout).
	 * 
	 * @param message
	 * @throws Exception
	 *
	 */
	private void output(String message) throws Exception {
		System.out.println(message);
	}
	
	private void logOutput(String header, String message) throws Exception {
		//TODO - Turn on/off logging using SharedLogWriter
		System.out.println(message);
	}
	
	
	public static void main(String[] args) {
		try {
			new ServiceDocScraper(args);
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
