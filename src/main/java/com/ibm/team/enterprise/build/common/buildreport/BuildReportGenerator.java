/*
 * Streams a buildable-files XML list through a SAX parser and copies it into a build report file,
 * dropping some sections and adding data to each buildable file entry. run opens the report writer
 * and parses with this object as the handler, so startDocument, startElement, characters and
 * endElement write output as events arrive. Inside a file element, attributes are held in
 * currentAttributes and child markup is buffered in fileContent, so finishedInputFile,
 * finishedOutputFile and addReturnCodes can still add attributes and children. endElement then
 * writes the file start tag, the buffered content and the close tag, while the echo flag decides
 * which input markup is copied.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Acts as its own SAX content handler; per-file flags, buffers and the prefix map are instance
 * state that run never resets, so one instance produces one report.
 */
public class BuildReportGenerator extends BuildFileDefaultHandler implements IStaticReset{
	
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Elements and attributes are recognised by namespace URI plus local name, so the input may
	 * use any prefixes; output names are rebuilt with getQName from the prefixes the input
	 * declared.
	 */
	private static final String BUILD_FILE_NAME_SPACE="http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/"; //$NON-NLS-1$
	private static final String DEPENDENCY_SET_NAME_SPACE="http://www.ibm.com/team/enterprise/build/dependencyset/1.0/"; //$NON-NLS-1$
	private static final String BUILDABLE_ELEMENT = "buildable"; //$NON-NLS-1$
	private static final String FILE_ELEMENT = "file"; //$NON-NLS-1$
	private static final String PROJECT_ELEMENT = "project"; //$NON-NLS-1$
	private static final String COMPONENT_ELEMENT = "component"; //$NON-NLS-1$
	private static final String WORKITEMS_ELEMENT = "workItems"; //$NON-NLS-1$
	private static final String RETURN_CODE_ELEMENT = "returnCode"; //$NON-NLS-1$
	private static final char SLASH_CHAR = '/'; //$NON-NLS-1$
	/**
	 * Used by getBuildReportURI after the repository location and followed directly by the build
	 * result UUID.
	 */
	private static final String BUILDREPORT_PATH = "enterprise_buildmap/buildReport/_buildResultUUID="; //$NON-NLS-1$
	
	
	// ---------------- Compare Dependencies Output Constants  ------------
	private static final String DEPENDENCY_SET_ELEMENT = "dependency-set"; //$NON-NLS-1$
    private static final String REBUILD_ATTRIBUITE = "rebuild"; //$NON-NLS-1$
    private static final String REASON_ATTRIBUITE = "reason"; //$NON-NLS-1$
    /**
     * Public and mutable; written as the reason attribute when a file is flagged for rebuild
     * because one of its outputs is listed in generatedOutputsProperties, and restored to 6 by
     * staticMemoryReset.
     */
    public static int REASON_OUTPUT_FILE_CHANGED = 6;
    
    
	//---------------- Compare Outputs Output Constants ---------------
	private static final String OUTPUTS_ELEMENT = "outputs"; //$NON-NLS-1$
    private static final String PROMOTION_BUILD_PATH_ELEMENT = "promotionBuildPath"; //$NON-NLS-1$
    
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String BUILD_FILE_ATTRIBUTE = "buildFile"; //$NON-NLS-1$
	private static final String BUILD_PATH_ATTRIBUTE = "buildPath"; //$NON-NLS-1$
	private static final String REPORT_TYPE_ATTRIBUTE = "report"; //$NON-NLS-1$
	private static final String MAX_RC_ATTRIBUTE = "maxRc"; //$NON-NLS-1$
	private static final String BUILD_MAP_ATTRIBUTE = "buildMap"; //$NON-NLS-1$
	
	private static final String BUILD_RESULT_ATTRIBUTE = "buildResult"; //$NON-NLS-1$
	private static final String RC_ATTRIBUTE = "rc"; //$NON-NLS-1$
	private static final String BUILD_REPORT_ATTRIBUTE_VALUE = "buildReport"; //$NON-NLS-1$

	private static final String TYPE_SELF_CONSTANT = "SELF"; //$NON-NLS-1$
	private static final String XML_STYLESHEET = "xml-stylesheet"; //$NON-NLS-1$
	private static final String TYPE_TEXT_XSL_HREF_BUILDREPORT_XSL = "type=\"text/xsl\" href=\"buildReport.xsl\""; //$NON-NLS-1$
	
	private static final String YES = "yes"; //$NON-NLS-1$
    /**
     * Output property key read by the Xalan-based transformer for the indentation width; transform
     * sets it to THREE.
     */
    private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
	private static final String THREE = "3"; //$NON-NLS-1$
	
	
	// ---------------------------------------------------------------
	
	private final File buildableFilesList;
	private final File buildReport;
	/**
	 * Created by run; startDocument, characters, startElement and endElement all write to it, so
	 * parse events must not arrive before run has opened it.
	 */
	private PrintWriter writer;
	/**
	 * Set by finishedOutputFile when an output of the current file is in
	 * generatedOutputsProperties; cleared at each file start and read in endElement to add the
	 * rebuild attributes.
	 */
	private boolean built=false;
	/**
	 * When false, start tags, end tags and text are not copied; the file element itself is still
	 * collected and written.
	 */
	private boolean echo=true;
	/**
	 * xmlns declarations queued by startPrefixMapping and emitted on the next echoed start tag,
	 * then cleared.
	 */
	private String currentPrefixMappings="";
		
	private LinkedHashMap<String, String> currentAttributes; // linked to preserve iteration order
	/**
	 * Buffer for everything inside the current file element; written after the file start tag in
	 * endElement and then replaced by a new builder.
	 */
	private StringBuilder fileContent = new StringBuilder();
	// map of names spaces mapped on to their prefixes
	private final Map<String, String> uriMap = new HashMap<String, String>();
	
	/**
	 * Keyed by output paths in the format built by buildFileFullPathNameForProperties; only key
	 * presence is checked.
	 */
	private Properties generatedOutputsProperties;
	/**
	 * Component name, then project name, to that project's build map links; read only on
	 * non-preview paths.
	 */
	private Map<String, ? extends Map<String, List<BuildMapLinkResource>>> buildMapLinkResourceHashMap;	
	/**
	 * Same component-then-project layout holding return codes; read by addReturnCodes.
	 */
	private Map<String, ? extends Map<String, List<ReturnCodeResource>>> returnCodeResourceHashMap;

	/**
	 * Both sets must be non-null for a buildResult attribute to be added and for
	 * isFailedorNotBuilt to be updated.
	 */
	private Set<String> fFailedUUIDSet = null;
	private Set<String> fSuccessUUIDSet = null;
	
	private boolean isPreview;
	
	/**
	 * False after finishedInputFile wrote outputs from the build map, so the next build-file
	 * outputs element from the input is skipped; set back to true when that element ends.
	 */
	private boolean echoNextOutputs = true;
	/**
	 * Set when a dependency-set element opens inside the current file; cleared after the file is
	 * written.
	 */
	private boolean hadDependencySet = false;
	/**
	 * Taken from the name attribute of the latest component and project elements; used to look up
	 * build map links and return codes.
	 */
	private String component;
	private String project;
	private final boolean indent_xml = false;
	private boolean isPersonal = false;
	/**
	 * True for the current file unless its UUID is in the success set; decides whether its
	 * dependency set is dropped, or copied and closed early.
	 */
	private boolean isFailedorNotBuilt = false;

	/**
	 *  Constructor for a buildReport that is only for 
	 *  dependency set preview. And will not have
	 *  an output result.
	 *  It will not contain the dependency 
	 *  set nor 'finishedInputFile' attributes in
	 *  buildableFiles 
	 * @param buildableFilesList
	 * @param buildReport
	 * @param prefix
	 */
	public BuildReportGenerator(File buildableFilesList, File buildReport, String prefix) {
		// Preview mode leaves the maps and UUID sets null; each path that reads them is guarded by
		// !isPreview or a null check.
		this.buildableFilesList = buildableFilesList;
		this.buildReport = buildReport;
		this.isPreview = true;
		this.isPersonal = false;
	}
	
	/**
	 * @param buildableFilesList
	 * @param buildReport
	 * @param prefix
	 * @param generatedOutputsProperties
	 * @param buildMapLinkResourceHashMap
	 * @param returnCodeResourceHashMap
	 * @param isPreview flag to indicate whether the build report 
	 *                  being generated is for a preview
	 * @param isPersonal flag to indicate whether the build is part of 
	 *                   a personal build
	 */	
	public BuildReportGenerator(File buildableFilesList, File buildReport, String prefix, Properties generatedOutputsProperties,
			Map<String, ? extends Map<String, List<BuildMapLinkResource>>> buildMapLinkResourceHashMap,
			Map<String, ? extends Map<String, List<ReturnCodeResource>>> returnCodeResourceHashMap,
			Set<String> fSuccessUUIDSet,Set<String> fFailedUUIDSet, boolean isPreview, boolean isPersonal) {
		
		// Runs the preview constructor first, so isPreview is then overwritten by the argument.
		this(buildableFilesList, buildReport, prefix);
		this.generatedOutputsProperties=generatedOutputsProperties;
		this.buildMapLinkResourceHashMap=buildMapLinkResourceHashMap;
		this.returnCodeResourceHashMap=returnCodeResourceHashMap;
		this.fFailedUUIDSet=fFailedUUIDSet;
		this.fSuccessUUIDSet=fSuccessUUIDSet;
		this.isPreview=isPreview;
		this.isPersonal=isPersonal;
		
	}
	
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// Queues the declaration for the next echoed start tag and records the prefix for
		// getQName; a URI declared twice keeps its latest prefix.
		currentPrefixMappings+= " xmlns:" + prefix + "=\""+uri+"\""; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		uriMap.put(uri,prefix);
		super.startPrefixMapping(prefix, uri);
	}
	
	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		super.endPrefixMapping(prefix);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		// Only delegates, so processing instructions from the input are not copied; the report
		// carries just the stylesheet instruction from startDocument.
		super.processingInstruction(target, data);
	}	
	
	/**
	 * called when there are character between two tags 
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {		
		// Text is escaped first; while a file element is open it goes to the buffer so it lands
		// after the file start tag that endElement writes later.
		if(echo){
			String s = XMLEncode(new String(ch,start,length));
			if(currentAttributes==null){
				writer.append(s);	
			}
			else{
				fileContent.append(s);
			}
		}
		super.characters(ch, start, length);
	}
	
	/**
	 * called at the start of the document
	 */
	@Override
	public void startDocument() throws SAXException {
		// Writes the XML declaration and a stylesheet instruction naming buildReport.xsl before
		// any element, matching the UTF-8 charset run opens the writer with.
		writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?").append(XML_STYLESHEET).append(" ") //$NON-NLS-1$ //$NON-NLS-2$
		.append(TYPE_TEXT_XSL_HREF_BUILDREPORT_XSL) //$NON-NLS-1$
		.append("?>"); //$NON-NLS-1$
		super.startDocument();
	}
	
	/**
	 * called at the end of the document
	 */
	@Override
	public void endDocument() throws SAXException {
		// Flushes and closes the report here; run closes it again in its finally block.
		writer.flush();
		writer.close();
		super.endDocument();
	}
	
	/**
	 * called when error occurs
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Closes the report on a recoverable parse error before delegating, so later writes no
		// longer reach the file.
		writer.flush();
		writer.close();
		super.error(exception);
	}
	
	
	/**
	 * called when tag is opened
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// The name attribute is looked up by its prefixed qualified name built with getQName.
		if(BUILD_FILE_NAME_SPACE.equals(uri)){
			
			if(COMPONENT_ELEMENT.equals(localName)){
				component=attributes.getValue(getQName(BUILD_FILE_NAME_SPACE,NAME_ATTRIBUTE));
			} else if(PROJECT_ELEMENT.equals(localName)){
				project=attributes.getValue(getQName(BUILD_FILE_NAME_SPACE,NAME_ATTRIBUTE));
			}
			
		} 
		if (DEPENDENCY_SET_NAME_SPACE.equals(uri) && DEPENDENCY_SET_ELEMENT.equals(localName)){
			hadDependencySet = true;
		}
		
		// Branches are tried in order and only the first match applies; a suppressed element is
		// neither written nor buffered.
		if (BUILD_FILE_NAME_SPACE.equals(uri) && OUTPUTS_ELEMENT.equals(localName) && !echoNextOutputs){
			//supress outputs that were already written from the build map
				  echo = false;
		} else if (!isPreview && DEPENDENCY_SET_NAME_SPACE.equals(uri) && WORKITEMS_ELEMENT.equals(localName)){
			echo = false; // work items are not copied from the buildable files list for a non-preview report
		}  else if (!isPreview && !isPersonal && !isFailedorNotBuilt && DEPENDENCY_SET_NAME_SPACE.equals(uri) && DEPENDENCY_SET_ELEMENT.equals(localName)){
					echo = false; // dependency sets of successfully built files are not copied from the buildable files list
		} else if ( !isPreview && "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/".equals(uri) && PROMOTION_BUILD_PATH_ELEMENT.equals(localName)){ //$NON-NLS-1$
			echo = false; // promotion build paths are not copied from the buildable files list for a non-preview report
		} else if(BUILD_FILE_NAME_SPACE.equals(uri) &&  FILE_ELEMENT.equals(localName)){			
			// Opening a file element starts buffering: attributes are copied keyed by qualified
			// name and no tag is written until endElement; pending prefix declarations stay queued
			// for the next echoed start tag.
			currentAttributes = new LinkedHashMap<String, String>();
			for(int i = 0; i< attributes.getLength(); i ++){
				currentAttributes.put(attributes.getQName(i),attributes.getValue(i));				
			}
			// The failed set wins over the success set and a UUID in neither yields UNBUILD; e.g.
			// a UUID in both sets gives FAILED with isFailedorNotBuilt true.
			if (fFailedUUIDSet != null && fSuccessUUIDSet != null ) {
				BuildableFileBuildResult buildResult = BuildableFileBuildResult.UNBUILD;
				String uuid = currentAttributes.get(getQName(BUILD_FILE_NAME_SPACE, "uuid")); //$NON-NLS-1$
				isFailedorNotBuilt = true;				
				if (fFailedUUIDSet.contains(uuid)) {
					buildResult = BuildableFileBuildResult.FAILED;
				} else if (fSuccessUUIDSet.contains(uuid)){
					buildResult = BuildableFileBuildResult.SUCCESS;
					isFailedorNotBuilt = false;
				} 
				// put the build result info in the file's attributes
				currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, BUILD_RESULT_ATTRIBUTE), buildResult.toString());
			}
			// Each file starts as not built until finishedOutputFile finds one of its outputs.
			built = false;
		} else {
			if(echo){ // always print if no suppression is in force
				// Rebuilds the start tag with queued prefix declarations and escaped attribute
				// values.
				StringBuilder temp = new StringBuilder("<") //$NON-NLS-1$
				.append(qName);
				temp.append(currentPrefixMappings);
				currentPrefixMappings="";	 //$NON-NLS-1$
				for(int i = 0; i< attributes.getLength(); i ++){
					temp.append(" ") //$NON-NLS-1$
					.append(attributes.getQName(i))
					.append("=\"") //$NON-NLS-1$
					.append(XMLEncode(attributes.getValue(i)))
					.append("\"");  //$NON-NLS-1$
				}
				// Non-preview reports mark the buildable root with the report attribute so the
				// output identifies itself as a build report.
				if (!isPreview && BUILD_FILE_NAME_SPACE.equals(uri) & BUILDABLE_ELEMENT.equals(localName)){
					temp.append(" ") //$NON-NLS-1$
					.append(getQName(BUILD_FILE_NAME_SPACE, REPORT_TYPE_ATTRIBUTE))
					.append("=\"") //$NON-NLS-1$
					.append(BUILD_REPORT_ATTRIBUTE_VALUE) 
					.append("\"");  //$NON-NLS-1$
				}
				temp.append(">"); //$NON-NLS-1$
				// A null currentAttributes means no file element is open, so markup goes straight
				// to the writer.
				if(currentAttributes==null){
					writer.append(temp);	
				}
				else{
					fileContent.append(temp);
				}
			}
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	/**
	 * called when an output file of a buildable file has been parsed
	 */
	@Override
	public void finishedOutputFile(BuildFileXMLModel buildFile) {
		// Builds a key in the properties' path format and marks the current file as built on a
		// match; it never clears built.
		if(generatedOutputsProperties!=null && generatedOutputsProperties.containsKey(buildFileFullPathNameForProperties(buildFile))){
			built = true;
		}
	}
	
	/**
	 * called when all input files the buildable file has been parsed
	 */
	@Override
	public void finishedInputFile(BuildFileXMLModel buildFile) {
		// Only SELF-type inputs in non-preview reports add build map data here.
		if (!isPreview && TYPE_SELF_CONSTANT.equals(buildFile.getType())){
			/** Possible input possibilities
			 * Output of two buildable files from the same promotion: buildfile=xxx,bp=zzz,seq=0 ==> buildfile=yyy,bp=zzz,seq=0
			 * output of buildable file is used in other promotions: buildfile=xxx,bp=zzz --> buildfile=yyy,bp=yyy,seq=0
			 * The Output of a buildable file is used by itself(?)  buildfile=xxx,bp=zzz,seq=0 --> buildfile=xxx,bp=zzz
			 */
			if (isPersonal || isFailedorNotBuilt ) {
				// For personal or failed files the dependency set is being copied; this writes its
				// end tag into the buffer and stops echoing, so the rest of the input dependency
				// set and its own end tag are skipped, because endElement checks echo before
				// turning it back on.
				fileContent.append("</").append(getQName(DEPENDENCY_SET_NAME_SPACE, DEPENDENCY_SET_ELEMENT)).append(">");
				echo = false;			
			}	
			
			
			// Looks up links by the input's component and the current project, then takes the
			// first link whose SCM location matches, ignoring case and surrounding spaces; its
			// link becomes the buildMap attribute.
			Map<String, List<BuildMapLinkResource>> projectsBuildMapLinkResources = buildMapLinkResourceHashMap.get(buildFile.getComponentName());
			if(projectsBuildMapLinkResources != null){
				List<BuildMapLinkResource> buildMapLinks = projectsBuildMapLinkResources.get(project);
				if(buildMapLinks != null){
					assert(buildFile.getBuildFile()!=null &&  buildFile.getBuildPath() != null);
					for(BuildMapLinkResource linkResource:buildMapLinks){						
						if(linkResource.getScmLocation().trim().equalsIgnoreCase(buildFile.getScmLocation().trim())){
							currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, BUILD_MAP_ATTRIBUTE), linkResource.getBuildMapLink());
							Set<BuildFileXMLModel> outputs = linkResource.getOutputs();
							
							// Outputs are written from the build map, with hfs only when true, and
							// echoNextOutputs is cleared so the input's own outputs element is
							// skipped; an empty output set writes nothing and the input copy is
							// kept.
							if(outputs.size()>0){
								fileContent.append("<").append(getQName(BUILD_FILE_NAME_SPACE, OUTPUTS_ELEMENT)).append(">");
																
								for(BuildFileXMLModel output : outputs){
									
									fileContent.append("<").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", FILE_ELEMENT)).append(">"); //$NON-NLS-1$
										fileContent.append("<").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", BUILD_FILE_ATTRIBUTE)).append(">"); //$NON-NLS-1$
										fileContent.append(XMLEncode(output.getBuildFile()));
										fileContent.append("</").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", BUILD_FILE_ATTRIBUTE)).append(">"); //$NON-NLS-1$
										
										fileContent.append("<").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", BUILD_PATH_ATTRIBUTE)).append(">"); //$NON-NLS-1$
										fileContent.append(XMLEncode(output.getBuildPath()));
										fileContent.append("</").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", BUILD_PATH_ATTRIBUTE)).append(">"); //$NON-NLS-1$
										
										fileContent.append("<").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "sequential")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										fileContent.append(XMLEncode(output.getSequential()));
										fileContent.append("</").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "sequential")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										
										if(output.isHFS()){
										  fileContent.append("<").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "hfs")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										  fileContent.append(XMLEncode(Boolean.toString(output.isHFS())));
										  fileContent.append("</").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "hfs")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										}
										
										fileContent.append("<").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "timestamp")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										fileContent.append(XMLEncode(Long.toString(output.getTimestamp())));
										fileContent.append("</").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "timestamp")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										
										fileContent.append("<").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "deployType")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										fileContent.append(XMLEncode(output.getDeployType()));
										fileContent.append("</").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "deployType")).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
										
									fileContent.append("</").append(getQName("http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", FILE_ELEMENT)).append(">"); //$NON-NLS-1$
																		
								}
								
								fileContent.append("</").append(getQName(BUILD_FILE_NAME_SPACE, OUTPUTS_ELEMENT)).append(">");
								echoNextOutputs = false;
							}
							// Stops at the first matching link even when it had no outputs.
							break;
						}
					}
				}
			}
			// Return codes are matched by this input's build path and file name.
			addReturnCodes(buildFile.getComponentName(),project, buildFile.getBuildPath(), buildFile.getBuildFile());			
		}
	}

	/**
	 * called when tag is closed
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		 
		// first print the current File tag
		if(BUILD_FILE_NAME_SPACE.equals(uri) &&  FILE_ELEMENT.equals(localName)){
			// The file start tag is written only now, after all children were buffered, so
			// attributes added during the element are included.
			this.writer.append("<").append(getQName(BUILD_FILE_NAME_SPACE, FILE_ELEMENT)); //$NON-NLS-1$
			
			// dependency set build
			String rebuildkey = getQName(BUILD_FILE_NAME_SPACE, REBUILD_ATTRIBUITE);
			// Boolean.valueOf treats a missing or non-true value as false; e.g. a file with no
			// rebuild attribute whose output was found gets rebuild true and reason 6.
			if(!Boolean.valueOf(currentAttributes.get(rebuildkey))&&built){
				currentAttributes.put(rebuildkey, Boolean.TRUE.toString());
				currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE,REASON_ATTRIBUITE), String.valueOf(REASON_OUTPUT_FILE_CHANGED) );
			}
			// A built file without a dependency set gets an empty one in preview, personal or
			// failed cases, written with a default namespace declaration rather than a prefix.
			if(!hadDependencySet && (isPreview || isPersonal || isFailedorNotBuilt )){
				if ( built) {
					// a rebuilt file without a dependency set gets an empty one
					fileContent.append("<").append(DEPENDENCY_SET_ELEMENT).append(" xmlns=\"").append(DEPENDENCY_SET_NAME_SPACE).append("\"").append("/>");
				}
			}
			
			// non-preview build of a file without a dependency set
			if (!hadDependencySet && !isPreview){				
				// Files without a dependency set are matched by their buildFile and buildPath
				// attributes, ignoring case, instead of by SCM location; the first match sets
				// buildMap, and return codes are added as well.
				Map<String, List<BuildMapLinkResource>> projectsBuildMapLinkResources = buildMapLinkResourceHashMap.get(component);
				String buildFile = currentAttributes.get(getQName(BUILD_FILE_NAME_SPACE,BUILD_FILE_ATTRIBUTE));
				String buildPath = currentAttributes.get(getQName(BUILD_FILE_NAME_SPACE,BUILD_PATH_ATTRIBUTE));
				if(projectsBuildMapLinkResources != null){
					List<BuildMapLinkResource> buildMapLinks = projectsBuildMapLinkResources.get(project);
					if(buildMapLinks != null){
						assert(buildFile!=null &&  buildPath != null);
						for(BuildMapLinkResource linkResource:buildMapLinks){
							
							if(buildFile.equalsIgnoreCase(linkResource.getBuildFile()) && buildPath.equalsIgnoreCase(linkResource.getBuildPath())){
								currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, BUILD_MAP_ATTRIBUTE), linkResource.getBuildMapLink());	
								break;
							}
						}
					}
				}
				addReturnCodes(component,project,buildPath,buildFile);
			}
			
			// Attributes come out in insertion order: the input's first, then buildResult,
			// rebuild, reason, buildMap and maxRc as they were added, each value escaped.
			for(String key : currentAttributes.keySet()){
				this.writer.append(" ").append(key).append("=\"").append(XMLEncode(currentAttributes.get(key))).append("\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			
			// Clearing currentAttributes before the end tag below sends that tag and all later
			// markup straight to the writer.
			currentAttributes = null; // reset the attributes
			this.writer.append(">").append(fileContent); //$NON-NLS-1$
			fileContent = new StringBuilder();
			hadDependencySet = false;
		}
		
		// The close tag reuses the input's qualified name, while the start tag was rebuilt with
		// getQName.
		if(echo){
			String temp  = new StringBuilder("</").append(qName).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			if(currentAttributes==null){
				this.writer.append(temp);	
			}
			else{
				fileContent.append(temp);
			}
		}
		
		// echo is restored only after the end tag above was skipped, so a suppressed element loses
		// both its tags.
		if (!isPreview &&DEPENDENCY_SET_NAME_SPACE.equals(uri) && DEPENDENCY_SET_ELEMENT.equals(localName)){
					echo = true; // resume copying after the dependency set
		} else if (!isPreview &&DEPENDENCY_SET_NAME_SPACE.equals(uri) && WORKITEMS_ELEMENT.equals(localName)){
			echo = true; // resume copying after the work items
		} else if (!isPreview && "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/".equals(uri) && PROMOTION_BUILD_PATH_ELEMENT.equals(localName)  && echoNextOutputs){ //$NON-NLS-1$
			echo = true;//only turn printing back on if printing was suppressed for the matching start event
		} else if(BUILD_FILE_NAME_SPACE.equals(uri) && OUTPUTS_ELEMENT.equals(localName) && !echoNextOutputs){
			echo = true;//only turn printing back on if printing was suppressed for the matching start event
			echoNextOutputs = true;
		}
		super.endElement(uri, localName, qName);
	}
	
	/**
	 * Appends one returnCode element for each resource whose build path and file match, ignoring
	 * case, and records maxRc on the open file. Codes are parsed as decimal integers, so a
	 * non-numeric one throws NumberFormatException. Non-negative codes combine by maximum, but
	 * once a negative code appears the minimum wins: 4, 8, -2, 12 gives 4, 8, -2, -2.
	 */
	protected void addReturnCodes(String component, String project,
			String buildPath, String buildFile) {
		int maxRc=-1;
		Map<String, List<ReturnCodeResource>> projectsReturnCodeResources = returnCodeResourceHashMap.get(component);
		if(projectsReturnCodeResources != null){
			List<ReturnCodeResource> rcResources = projectsReturnCodeResources.get(project);
			if(rcResources != null){
				for(ReturnCodeResource rcResource : rcResources){
					if(	rcResource.getBuildPath().equalsIgnoreCase(buildPath) && 
						rcResource.getBuildFile().equalsIgnoreCase(buildFile))
					{
						fileContent.append("<").append(getQName(BUILD_FILE_NAME_SPACE, RETURN_CODE_ELEMENT)); //$NON-NLS-1$
						fileContent.append(" ").append(RC_ATTRIBUTE).append("=\"").append(XMLEncode(rcResource.getReturnCode())).append("\"");
						fileContent.append("/>");
						Integer rc = new Integer(rcResource.getReturnCode());
						if(maxRc == -1){
							maxRc = rc;
						} else {
							if(maxRc >= 0 && rc >= 0){
								maxRc = Math.max(maxRc, rc);
							} else {
								maxRc = Math.min(maxRc, rc);								
							}
						}
					}
				}
			}
		}
		// -1 means no matching code; outside a file element the returnCode elements are still
		// appended but no attribute is set.
		if(maxRc!=-1 && currentAttributes!=null){
			currentAttributes.put(getQName(BUILD_FILE_NAME_SPACE, MAX_RC_ATTRIBUTE), maxRc+"");
		}
	}

	/**
	 * Opens the report for UTF-8 writing, then parses the list with this handler; parse or I/O
	 * errors reach the caller after the finally block closes the writer.
	 */
	public void run() throws SAXException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException {
				
		new ByteArrayOutputStream();
		try {
			this.writer = new PrintWriter(this.buildReport,UTF_8); 
			
			SAXParserFactory fac = SAXParserFactory.newInstance();
			// Namespace awareness fills the uri and localName arguments that every handler method
			// matches on.
			fac.setNamespaceAware(true); 
			SAXParser parser = fac.newSAXParser();
			parser.parse(this.buildableFilesList, this);
			writer.flush();
		} finally {
			if(writer != null) {
				writer.close();
			}
		}
    }
    
	//source is the stream source of this object
	//buildReport is the destination file
	//result is the streamresult of the file
	public void saveBuildReport(Source source) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException, ParserConfigurationException, IOException {
		
		// Writes any XML source to the report file through an identity transformer with
		// three-space indentation, replacing its contents; the parse state of this handler is not
		// used.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(this.buildReport));
	    
	    // Prepare the output file
	    Result result = new StreamResult(os);
	    
	    transform(result, source);
	    os.close();
		
	}
    
    private static void transform(Result result, Source source) throws TransformerConfigurationException, TransformerFactoryConfigurationError, TransformerException {
		// A transformer created without a stylesheet copies the source unchanged apart from the
		// indentation output properties.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, YES);
		transformer.setOutputProperty(INDENT_AMOUNT, THREE);
	    transformer.transform(source, result);
	}
	
    /**
     * Joins build path, file, optional sequential and a type suffix with slashes and a dot; e.g.
     * path P, file F, sequential 01 and type XYZ give P/F/01.YZ. A null file gives an empty
     * string.
     */
    public static String buildFileFullPathNameForProperties(BuildFileXMLModel file){
    	StringBuilder s=new StringBuilder();
    	
    	if(file!=null){
    		s.append(file.getBuildPath())
    		.append(SLASH_CHAR)
    		.append(file.getBuildFile());

    		String sequential=file.getSequential();

    		// Sequential values of one character or fewer are left out.
    		if((sequential!=null)&&(sequential.length()>1)){
    			s.append(SLASH_CHAR)
    			.append(sequential);
    		}
    		
    		
			String type = file.getOutputType();
    		
    		// The type's first character is dropped, so a one-character type adds nothing.
    		if((type!=null)&&(type.length()>1)){
    			s.append('.').append(type.substring(1));
    		}
    	}
    	return s.toString();
    	
    }
    
	/**
	 * Joins the repository location, one slash, the report path and the UUID; e.g. repo and u1
	 * give repo/enterprise_buildmap/buildReport/_buildResultUUID=u1. A null location starts the
	 * result at the path constant; a non-null one must not be empty, since its last character is
	 * read.
	 */
	public static String getBuildReportURI(String repositoryLocation, String buildResultUUID){

		StringBuffer buildMapURI = new StringBuffer();
		
		if(repositoryLocation != null){
			buildMapURI.append(repositoryLocation);

			if(buildMapURI.charAt(buildMapURI.length()-1) != SLASH_CHAR){
				buildMapURI.append(SLASH_CHAR);
			}
		}
		buildMapURI.append(BUILDREPORT_PATH);
		buildMapURI.append(buildResultUUID);
		return buildMapURI.toString();		
		
	}
	
	/**
	 * Escapes the five XML special characters, ampersand first so the entities produced afterwards
	 * are not escaped again; null becomes an empty string, so missing attribute values come out
	 * empty.
	 */
	private static String XMLEncode(String unencoded) {
		
		if (unencoded == null) {
			return ""; //$NON-NLS-1$
		}
		return unencoded.replace("&", "&amp;") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$
				.replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("\"", "&quot;") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("'", "&apos;"); //$NON-NLS-1$ //$NON-NLS-2$
				
	}
	
	
	/**
	 * Builds the name as the input spells it: prefix:local when a prefix was declared for the URI,
	 * else URI and local name run together, which no input attribute name equals. E.g. prefix bf
	 * on the buildable-files namespace turns uuid into bf:uuid.
	 */
	protected String getQName(String uri, String localName) {
		String prefix = uriMap.get(uri);
		if(prefix == null){
			return uri+localName;
		} else{
			return prefix+":"+localName; //$NON-NLS-1$
		}
	}

	/**
	 * Restores the mutable public reason code to its initial value of 6 for the IStaticReset
	 * contract.
	 */
	public static void staticMemoryReset(){
		REASON_OUTPUT_FILE_CHANGED = 6;
	}
}
