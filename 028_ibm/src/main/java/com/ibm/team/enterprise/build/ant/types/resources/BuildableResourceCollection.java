/*
 * Exposes the buildable files listed in an XML buildable list as an Ant resource collection of
 * BuildableResource objects. The list file is set through setBuildableList. iterator and size call
 * initialize, which SAX-parses the file with the inner handler and fills fResources, so later
 * calls reuse the loaded list. While parsing, the handler tracks the enclosing component and
 * project and builds one resource per file element. It attaches variables, output sets, parser
 * output sets, work items and dependency-set input files to that resource, and adds the resource
 * when the file element closes. The two static updateDependencySet methods add input files to an
 * existing resource, either from repository handles or from a dependency-set XML fragment.
 */
package com.ibm.team.enterprise.build.ant.types.resources;

import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildFileUtil;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileDefaultHandler;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.repository.client.IItemManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BuildableResourceCollection extends DataType implements ResourceCollection {

	/**
	 * Prefix removed from variable names before they are stored in a resource's variable map; for
	 * example a name of team.enterprise.build.var.HLQ is stored under HLQ.
	 */
	private static final String VARIABLE_PROPERTY_PREFIX = "team.enterprise.build.var.";
	private static final String VALUE_ELEMENT = "value";
	private static final String NAME_ELEMENT = "name";
	private static final String VARIABLE_ELEMENT = "variable";
	private static final String VARIABLES_ELEMENT = "variables";
	private static final String UTF_8 = "UTF-8";

	/**
	 * The XML buildable list; it must be set and exist before the first iterator or size call, or
	 * a BuildException is thrown.
	 */
	private File fBuildableList;

	private final static String BUILD_FILE_NAME_SPACE = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/";
	private final static String DEPENDENCY_SET_NAME_SPACE = "http://www.ibm.com/team/enterprise/build/dependencyset/1.0/";
	private final static String BUILD_PATH_ATTRIBUTE = "buildPath";
	private final static String BUILD_FILE_ATTRIBUTE = "buildFile";
	private final static String MACRO_ATTRIBUTE = "buildMacro";	          
	private final static String FILE_ELEMENT = "file";
	private final static String PROJECT_ELEMENT = "project";
	private final static String COMPONENT_ELEMENT = "component";
	private final static String NAME_ATTRIBUTE = "name";	
	private final static String LANGDEFNAME_ATTRIBUTE = "langDefName";
	private final static String UUID_ATTRIBUTE = "uuid";
	private final static String LANGUAGE_CODE_ATTRIBUTE = "languageCode";
	private final static String LANGDEFSTATEID_ATTRIBUTE = "langDefStateId";
	private final static String INPUT_TYPE_ATTRIBUTE = "inputType";
	private final static String SRC_LIB_ATTRIBUTE = "srcLib";
	private final static String OBJ_LIB_ATTRIBUTE = "objLib";
	private final static String VERSION_ID_ATTRIBUTE = "versionId";
	private final static String REASON_ATTRIBUTE = "reason";
	private final static String HFS_ATTRIBUTE = "hfs";	
	private final static String DEPENDENCY_SET_ELEMENT = "dependency-set";
	private final static String REBUILD_ATTRIBUITE = "rebuild";
	
    private final static String OUTPUTS_ELEMENT = "outputs";
    private final static String PARSER_OUTPUTS_ELEMENT = "parserOutputs";
    private final static String WORK_ITEMS_ELEMENT = "workItems";
    private final static String WORK_ITEM_ELEMENT = "workItem";
    
    private static final int DEFAULT_SIZE = 8 ;
    /**
     * Raw list of BuildableResource items in the order their file elements close in the document.
     */
    private final List fResources = new ArrayList( DEFAULT_SIZE ) ;
	    
	/**
	 * SAX handler whose current* fields hold the state of the element being parsed; startElement
	 * sets them and endElement consumes and resets them. The variables, outputs, parserOutputs and
	 * workItems elements are expected inside a file element, because their end handlers write to
	 * currentResource.
	 */
	private class BuildableResourceCollectionParser extends com.ibm.team.enterprise.build.common.buildreport.BuildFileDefaultHandler {

		protected String currentComponentName = null;
		protected String currentProjectName = null;
		protected BuildableResource currentResource = null;
		protected HashMap<String, String> currentVariablesMap = null;
		protected boolean inDependencySet = false;
		protected String currentVarName = null;
		protected String currentVarValue = null;
		protected HashSet<BuildFileXMLModel> currentOutputFiles = null;
		protected HashSet<BuildFileXMLModel> currentParserOutputFiles = null;
		protected HashSet<String> currentWorkItems = null;
				
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		public void endDocument() throws SAXException {
			super.endDocument();
		}

		/**
		 * Only elements in the build-file and dependency-set namespaces change local state; every
		 * element is still forwarded to the base handler after that state is updated.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (BUILD_FILE_NAME_SPACE.equals(uri)) {
				if (COMPONENT_ELEMENT.equals(localName)) {
					// Attributes are looked up by the build-file namespace URI, so an attribute
					// written without that namespace yields null.
					currentComponentName = attributes.getValue(BUILD_FILE_NAME_SPACE, NAME_ATTRIBUTE);
				} else if (PROJECT_ELEMENT.equals(localName)) {
					currentProjectName = attributes.getValue(BUILD_FILE_NAME_SPACE, NAME_ATTRIBUTE);
				} else if (FILE_ELEMENT.equals(localName)) {
					// file
					String buildPath = attributes.getValue(BUILD_FILE_NAME_SPACE, BUILD_PATH_ATTRIBUTE);
					String buildFile = attributes.getValue(BUILD_FILE_NAME_SPACE, BUILD_FILE_ATTRIBUTE);
					String buildMacro = attributes.getValue(BUILD_FILE_NAME_SPACE, MACRO_ATTRIBUTE);
					String langDefName = attributes.getValue(BUILD_FILE_NAME_SPACE, LANGDEFNAME_ATTRIBUTE);
					String languageCode = attributes.getValue(BUILD_FILE_NAME_SPACE, LANGUAGE_CODE_ATTRIBUTE);
					String langDefStateId = attributes.getValue(BUILD_FILE_NAME_SPACE, LANGDEFSTATEID_ATTRIBUTE);
					String uuid = attributes.getValue(BUILD_FILE_NAME_SPACE, UUID_ATTRIBUTE);
					String inputType = attributes.getValue(BUILD_FILE_NAME_SPACE, INPUT_TYPE_ATTRIBUTE);
					String srcLib = attributes.getValue(BUILD_FILE_NAME_SPACE, SRC_LIB_ATTRIBUTE);
					String objLib = attributes.getValue(BUILD_FILE_NAME_SPACE, OBJ_LIB_ATTRIBUTE);
					String versionId = attributes.getValue(BUILD_FILE_NAME_SPACE, VERSION_ID_ATTRIBUTE);
					String reason = attributes.getValue(BUILD_FILE_NAME_SPACE, REASON_ATTRIBUTE);
					// Boolean.parseBoolean gives false for a missing attribute or for any text
					// other than a case-insensitive true, so hfs and rebuild default to false.
					boolean hfs = Boolean.parseBoolean(attributes.getValue(BUILD_FILE_NAME_SPACE, HFS_ATTRIBUTE));
					boolean rebuild = Boolean.parseBoolean(attributes.getValue(BUILD_FILE_NAME_SPACE, REBUILD_ATTRIBUITE));
					// The component and project names captured from the enclosing elements are
					// copied into the resource here; a file outside any component or project gets
					// null for them.
					currentResource = new BuildableResource(buildPath, buildFile, currentComponentName, currentProjectName,
							buildMacro, langDefName, uuid, languageCode, inputType, srcLib, objLib, rebuild, langDefStateId, versionId, hfs, reason);
				} else if (VARIABLES_ELEMENT.equals(localName)) {
					// setup variables map
					currentVariablesMap = new HashMap<String, String>();
				}
                else if (OUTPUTS_ELEMENT.equals(localName)) {
                    currentOutputFiles = new HashSet<BuildFileXMLModel>();
                }
                else if (PARSER_OUTPUTS_ELEMENT.equals(localName)) {
                    currentParserOutputFiles = new HashSet<BuildFileXMLModel>();
                }   
                else if (WORK_ITEMS_ELEMENT.equals(localName)) {
                    currentWorkItems = new HashSet<String>();
                }                
			}
			else if (DEPENDENCY_SET_NAME_SPACE.equals(uri)) {
				if (DEPENDENCY_SET_ELEMENT.equals(localName)) {
					// While this flag is set, input files reported through finishedInputFile are
					// attached to the current resource.
					inDependencySet = true;
				}
			}
			super.startElement(uri, localName, qName, attributes);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (BUILD_FILE_NAME_SPACE.equals(uri)) {
				if (COMPONENT_ELEMENT.equals(localName)) {
					currentComponentName = null;
				} else if (PROJECT_ELEMENT.equals(localName)) {
					currentProjectName = null;
				} else if (FILE_ELEMENT.equals(localName)) {
					// A resource joins the collection only when its file element closes, after its
					// variables, outputs and work items have been attached.
					BuildableResourceCollection.this.log(NLS.bind(Messages.BUILDABLE_RESOURCE_ADDED, currentResource.toString()), Project.MSG_DEBUG);
					fResources.add(currentResource);
					currentResource = null;
				} else if (VARIABLES_ELEMENT.equals(localName)) {
					currentResource.setVariables(currentVariablesMap);
					currentVariablesMap = null;
				} else if (VARIABLE_ELEMENT.equals(localName)) {
					// A variable is stored only if it has a non-empty name and a non-null value,
					// both taken from the name and value child elements that closed before it.
					if (currentVarName != null && currentVarName.length() > 0 && currentVarValue != null) {
						if (currentVarName.startsWith(VARIABLE_PROPERTY_PREFIX)) {
							currentVarName = currentVarName.substring(VARIABLE_PROPERTY_PREFIX.length());
						}
						currentVariablesMap.put(currentVarName, currentVarValue);
					}
				} else if (NAME_ELEMENT.equals(localName)) {
					// currentContent is the text of the element just closed, inherited from the
					// base handler.
					currentVarName = currentContent;
				} else if (VALUE_ELEMENT.equals(localName)) {
					currentVarValue = currentContent;
				}
                else if (OUTPUTS_ELEMENT.equals(localName)) {
                    currentResource.setOutputFiles(currentOutputFiles);
                    currentOutputFiles = null;
                }
                else if (PARSER_OUTPUTS_ELEMENT.equals(localName)) {
                    currentResource.setParserOutputFiles(currentParserOutputFiles);
                    currentParserOutputFiles = null;
                }
                else if (WORK_ITEMS_ELEMENT.equals(localName)) {
                    currentResource.setWorkItems(currentWorkItems);
                    currentWorkItems = null;
                }   
                else if (WORK_ITEM_ELEMENT.equals(localName)) {
                    // Each workItem element's text goes into a HashSet, so repeated work item IDs
                    // are kept once.
                    currentWorkItems.add(currentContent);
                }                
			}
			else if (DEPENDENCY_SET_NAME_SPACE.equals(uri)) {
				if (DEPENDENCY_SET_ELEMENT.equals(localName)) { 
					inDependencySet = false;
				}
			}
			super.endElement(uri, localName, qName);
		}
		
		public void finishedInputFile(BuildFileXMLModel buildFile) {
			// Input files reported outside a dependency-set element are ignored.
			if (inDependencySet) {
				currentResource.addInputFile(buildFile);
			}
		}
        
        public void finishedOutputFile(BuildFileXMLModel buildFile) {
            // Output files reported outside an outputs element are dropped, because the set is
            // null at that point.
            if (currentOutputFiles != null) {
                currentOutputFiles.add(buildFile);
            }
        }
        
        public void finishedParserOutputFile(BuildFileXMLModel buildFile) {
            if (currentParserOutputFiles != null) {
                currentParserOutputFiles.add(buildFile);
            }
        }
	}

	/**
	 * Reports that the collection may hold resources that are not plain file-system files.
	 */
	public boolean isFilesystemOnly() {
		return false;
	}

	public Iterator<Resource> iterator() {
		// A reference delegates to the referenced collection; otherwise the list file must exist,
		// and initialize loads it.
		if ( isReference() ) {
			return ( ( BuildableResourceCollection ) getCheckedRef( getProject() ) ).iterator() ;
		}
		if (fBuildableList == null || ! fBuildableList.exists()) {
			throw new BuildException(NLS.bind(Messages.BUILDABLE_FILE_NOT_FOUND, fBuildableList));
		}
		initialize();
		return fResources.iterator() ;
	}

	public int size() {
		if ( isReference() ) {
			// Unlike iterator, this resolves the reference without a project argument and checks
			// for circular references before loading.
			return ( ( BuildableResourceCollection ) getCheckedRef() ).size() ;
		}
		dieOnCircularReference() ;
		initialize();
		return fResources.size() ;
	}

	public File getBuildableList() {
		return fBuildableList;
	}

	public void setBuildableList(File buildableList) {
		fBuildableList = buildableList;
	}

	/**
	 * Joins entries of the form buildPath(buildFile) with " : "; for example, resources a/b with
	 * member X and c/d without one give a/b(X) : c/d. Calling it triggers loading through iterator
	 * and throws if the list file is missing.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = iterator();
		while (iterator.hasNext()) {
			BuildableResource resource = (BuildableResource) iterator.next();
			buffer.append(resource.getBuildPath());
			String memberName = resource.getBuildFile();
			if (memberName != null) {
				buffer.append("(" + memberName + ")");
			}
			if (iterator.hasNext()) {
				buffer.append(" : "); //$NON-NLS-1$
			}
		}
		return buffer.toString();
	}
 	
	/**
	 * Parses the buildable list into resources, unless resources are already loaded.
	 */
	private void initialize() {
		// Parsing is skipped once any resource is loaded; a list that parsed to no resources is
		// parsed again on each call.
		if (fResources != null && fResources.size() > 0) {
			return;
		}
		if (fBuildableList != null && fBuildableList.exists()) {
			log("beginning parse of buildableFiles", Project.MSG_DEBUG);
			parseBuildableList();
			log("done parsing of buildableFiles", Project.MSG_DEBUG);
		} else {
			throw new BuildException(NLS.bind(Messages.BUILDABLE_FILE_READ_ERROR, fBuildableList)); 		
		}
	}
	
	private void parseBuildableList() {
		SAXParserFactory fac = SAXParserFactory.newInstance();
        // Namespace awareness is required because the handler matches on namespace URI and local
        // name; without it those would be empty and no element would match.
        fac.setNamespaceAware(true);	
        SAXParser parser = null;
        try {
            // External general and parameter entities are switched off, so the parser does not
            // load content from outside the list file.
            fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = fac.newSAXParser();
            parser.parse(fBuildableList, new BuildableResourceCollectionParser());
        } catch (ParserConfigurationException e) {
            log(e.getMessage(), Project.MSG_VERBOSE);
            throw new BuildException(NLS.bind(Messages.BUILDABLE_PARSE_EXCEPTION, fBuildableList)); 		
        } catch (SAXException e) {
            log(e.getMessage(), Project.MSG_VERBOSE);
            throw new BuildException(NLS.bind(Messages.BUILDABLE_PARSE_EXCEPTION, fBuildableList)); 		
        } catch (IOException e) {
            log(e.getMessage(), Project.MSG_VERBOSE);
            throw new BuildException(NLS.bind(Messages.BUILDABLE_FILE_READ_ERROR, fBuildableList)); 		
        }
	}
	
	/**
	 * Log a message to the Ant output. If the project is not
	 * available (eg if running with the command line), we log to System.err.
	 * @param msg
	 * @param msgLevel
	 */
	public void log(final String msg, final int msgLevel) {
		// Every message gets a fixed prefix. Without a project, only messages at info level or
		// more severe reach System.err, since lower Ant level numbers mean higher severity.
		final String msg2 = "[antz:buildableset] " + msg;
		if (getProject() != null) {
			getProject().log(msg2, msgLevel);
		} else {
			if (msgLevel <= Project.MSG_INFO) {
				System.err.println(msg2);
			}
		}
	}
	
    /**
     * Sets the rebuild flag, then fully fetches each non-null handle through the repository held
     * by the InitTask instance and adds its XML model as an input file. Null entries are skipped,
     * and any fetch failure propagates to the caller.
     */
    public static void updateDependencySet(BuildableResource resource, boolean rebuild, List<IInputBuildFileHandle> inputList) throws Exception {

        resource.setRebuild(rebuild);
        
        IItemManager itemManager = InitTask.getInstance().getTeamRepository().itemManager();   

        for (IInputBuildFileHandle input : inputList) {
            if (input == null)
                continue;
            IInputBuildFile bf = (IInputBuildFile)itemManager.fetchCompleteItem(input, IItemManager.DEFAULT, null);    
            resource.addInputFile(BuildFileUtil.getXMLModelFromInputBuildFile(bf));
        }
    }
	
	/**
	 * Parses a dependency-set XML fragment and adds every input file reported by the anonymous
	 * handler to the resource, without the dependency-set check used by the inner handler. A null
	 * resource is ignored, the string is encoded as UTF-8 before parsing, and the elapsed time is
	 * logged at debug level.
	 */
	public static void updateDependencySet(final BuildableResource resource, String dependencySetElementXML) throws ParserConfigurationException, SAXException, IOException{
        if(resource == null){
           return;            
        }
        long start = System.currentTimeMillis();
        SAXParserFactory fac = SAXParserFactory.newInstance();
        fac.setNamespaceAware(true);    
        fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser = fac.newSAXParser();
        InputStream ins = new ByteArrayInputStream(dependencySetElementXML.getBytes(UTF_8));
        parser.parse(ins, new BuildFileDefaultHandler(){
            public void finishedInputFile(BuildFileXMLModel buildFile) {
                resource.addInputFile(buildFile);
            }        
        });
        long end = System.currentTimeMillis();
        resource.log("Updating Dependency Set for " + resource.getBuildPath() + "/"+resource.getBuildFile() + " took " + (end-start) + "ms", Project.MSG_DEBUG);
    }
}
