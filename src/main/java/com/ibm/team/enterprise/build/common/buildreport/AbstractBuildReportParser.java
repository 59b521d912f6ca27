/*
 * Streams a build report XML with StAX and fills a caller-supplied BuildReportCache with one
 * report build file per bf:file found inside a bf:component and bf:project. Each file collects its
 * inputs:file dependencies, and each outputs:file gives the file its own cache entry. When the
 * caller asks for a failed-results parse, a second report of failed outputs is read first, so the
 * cache already holds those outputs by file UUID before the main report is read. Parsing is flat:
 * start elements set flags and read text into locals, and end elements build objects and reset
 * those locals. Subclasses supply the language definition lookup, and isNeedPrefix exposes a flag
 * that parsing sets.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;
import com.ibm.team.enterprise.build.common.Messages;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.impl.BuildFile;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Parser for a build report
 *
 */

public abstract class AbstractBuildReportParser {

	/**
	 * One factory is shared by all parser instances and is configured once in the static block
	 * below, before any reader is created from it.
	 */
	private static XMLInputFactory inputFactory = XMLInputFactory.newInstance();
	
	static {
		// build reports need neither DTDs nor external entities
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	}
	
	/** The cache filled from the build report */
	private BuildReportCache fBuildReportCache = null;
	
	/** The versionable handles of all input dependencies, referenced from the build report */
	private List<IVersionableHandle> fVersionableList = null;
	
	/** indicates whether a correct processing of the build report info needs the inputs info, or not */
	private boolean fNeedInputs = false;
	
	/**
	 * Passed into every ReportBuildFile and compared against build paths to decide whether
	 * fNeedPrefix must be set.
	 */
	private String fResourcePrefix = null;
	
	/** Cached data mapping from LANGDEF name to LANGDEF UUID */
	private HashMap<String, String> langDefMappingCache;
	
	/** Indicate if this build session is for mainframe build */
	private boolean fIsZos = true;
	

	/** Indicate if this build session is personal build */
	private boolean fIsPersonal = false;
	
	/**
	 * Becomes true only for z/OS personal builds, once a build path that does not start with
	 * fResourcePrefix is seen. Nothing resets it, so it stays true for the life of the parser.
	 */
	private boolean fNeedPrefix = false;
	
	/**
	 * Holds the flag from the latest parse call. generateBuildFile reads it to decide whether the
	 * bf:buildResult attribute is used.
	 */
	private boolean isParseFailed = false;
	
	/**
	 * Set by generateBuildFile when a file's result is not SUCCESS, and cleared when a FAILED
	 * bf:file closes. Together with isParseFailed, it lets dependency sets be read even when
	 * fNeedInputs is false.
	 */
	private boolean isFailedOrNotBuilt = false;

	/**
	 * The cache and the language definition map stay null until a parse call or a lookup creates
	 * them, so getters that rely on them only make sense after parsing.
	 */
	public AbstractBuildReportParser(boolean needInputs, String resourcePrefix, boolean isPersonalBuild, boolean isZosBuild) {
		fVersionableList = new ArrayList<IVersionableHandle>();
		fNeedInputs = needInputs;
		fResourcePrefix = resourcePrefix;
		fIsPersonal = isPersonalBuild;
		fIsZos = isZosBuild;
	}

	/**
	 * Parse the build report from the input stream
	 * @param inStream
	 * @throws XMLStreamException
	 * @throws CloneNotSupportedException 
	 * @throws TeamRepositoryException 
	 */
	public void parseXMLFromInputStream(InputStream inStream, BuildReportCache cache, boolean isParseFailed, InputStream failedOutpusInStream) throws XMLStreamException, CloneNotSupportedException, TeamRepositoryException {
		// Both streams are consumed to the end. The caller keeps ownership and closes them.
		if (inStream == null) {
			throw new IllegalArgumentException("Input stream can not be empty.");
		}
		
		if (cache == null) {
			throw new IllegalArgumentException("Input stream can not be empty.");
		}
		

		// The cache must be stored before parseFailedBuildReport runs, because that method writes
		// failed outputs into it.
		fBuildReportCache = cache;
		this.isParseFailed = isParseFailed;
		
		// The failed-outputs stream is read completely before the main report. Without a stream, a
		// failed-results parse proceeds with no failed outputs recorded.
		if (isParseFailed && failedOutpusInStream != null) {
			parseFailedBuildReport(failedOutpusInStream);
		}

		XMLEventReader reader = inputFactory.createXMLEventReader(inStream);

		// These names are scoped by the enclosing bf:component and bf:project elements and cleared
		// at their end tags. A bf:file outside either one therefore gets a null build file.
		String componentName = null;
		String projectName = null;
		IReportBuildFile buildFile = null;
		
		// State for the current inputs:file. The values live in locals until its end tag, where
		// they become one BuildFile.
		boolean isInDependency = false;
		boolean isInInput = false;
		String inBuildFile = null;
		String inBuildPath = null;
		String inType = null;
		String inComponentName = null;
		String inComponentUUID = null;
		String inProjectName = null;
		String inUUID = null;
		String inStateUUID = null;
		String inResourceUUID = null;
		String inResourceStateUUID = null;
		String inScmLocation = null;
		String inTimestamp = null;
		boolean inHFS = false;
		
		boolean isInOutput = false;
		// The first output of a build file is written onto the file itself. Each later output gets
		// a clone, so one source file can yield several cache entries.
		boolean isFirst = true;
		String outBuildFile = null;
		String outBuildPath = null;
		String outSequential = null;
		String outputType = null;
		String outTimestamp = null;
		boolean outHFS = false;

		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement()) {
				StartElement element = event.asStartElement();
				if (element == null) {
					continue;
				}
				String qualifiedName = null;
				if (element != null) {
					qualifiedName = getQualifiedName(element.getName());
				}
				if (qualifiedName == null || qualifiedName.isEmpty()) {
					continue;
				}
					
				// The bf:name attribute is read, not the element text.
				if ("bf:component".equals(qualifiedName)) {
					componentName = getNameAttributeFromElement(element, reader);
				} else if ("bf:project".equals(qualifiedName)) {
					projectName = getNameAttributeFromElement(element, reader);
				} else if ("bf:file".equals(qualifiedName)) {
					// generateBuildFile may return null. The inputs and outputs of that file are
					// then dropped at their end tags, because those branches require a non-null
					// build file.
					buildFile = generateBuildFile(componentName, projectName, element, reader);
				} else if ((fNeedInputs || (isParseFailed && isFailedOrNotBuilt)) && "ds:dependency-set".equals(qualifiedName)) {
					isInDependency = true;
				} else if (isInDependency == true && "inputs:file".equals(qualifiedName)) {
					isInInput = true;
				} else if (isInInput == true) {
					if ("inputs:buildFile".equals(qualifiedName)) {
						// getElementText reads through the matching end tag, so that end event
						// never reaches this loop. It throws if the element contains child
						// elements.
						inBuildFile = reader.getElementText().trim();
					} else if ("inputs:buildPath".equals(qualifiedName)) {
						inBuildPath = reader.getElementText().trim();
					} else if ("inputs:componentName".equals(qualifiedName)) {
						inComponentName = reader.getElementText().trim();
					} else if ("inputs:componentUUID".equals(qualifiedName)) {
						inComponentUUID = reader.getElementText().trim();
					} else if ("inputs:projectName".equals(qualifiedName)) {
						inProjectName = reader.getElementText().trim();
					} else if ("inputs:uuid".equals(qualifiedName)) {
						inUUID = reader.getElementText().trim();
					} else if ("inputs:stateUuid".equals(qualifiedName)) {
						inStateUUID = reader.getElementText().trim();
					} else if ("inputs:resourceDefinitionID".equals(qualifiedName)) {
						inResourceUUID = reader.getElementText().trim();
					} else if ("inputs:resourceDefinitionStateID".equals(qualifiedName)) {
						inResourceStateUUID = reader.getElementText().trim();
					} else if ("inputs:type".equals(qualifiedName)) {
						inType = reader.getElementText().trim();
					} else if ("inputs:scmLocation".equals(qualifiedName)) {
						inScmLocation = reader.getElementText().trim();
					} else if ("inputs:timestamp".equals(qualifiedName)) {
						inTimestamp = reader.getElementText().trim();
					} else if ("inputs:hfs".equals(qualifiedName)) {
						// parseBoolean yields true only for "true" in any letter case. Any other
						// text, including an empty element, gives false.
						inHFS = Boolean.parseBoolean(reader.getElementText().trim());
					}
				} else if ("outputs:file".equals(qualifiedName)) {
					// Output elements are recognised whether or not a dependency set is open.
					// Their values are only kept when a build file exists at the outputs:file end
					// tag.
					isInOutput = true;
				} else if (isInOutput == true) {
					if ("outputs:buildFile".equals(qualifiedName)) {
						outBuildFile = reader.getElementText().trim();
					} else if ("outputs:buildPath".equals(qualifiedName)) {
						outBuildPath = reader.getElementText().trim();
					} else if ("outputs:sequential".equals(qualifiedName)) {
						outSequential = reader.getElementText().trim();
					} else if ("outputs:hfs".equals(qualifiedName)) {
						outHFS = Boolean.parseBoolean(reader.getElementText().trim());
					} else if ("outputs:timestamp".equals(qualifiedName)) {
						outTimestamp = reader.getElementText().trim();
					} else if ("outputs:outputType".equals(qualifiedName)) {
						outputType = reader.getElementText().trim();
					}
				}

			} else if (event.isEndElement()) {
				EndElement element = event.asEndElement();
				if (element == null) {
					continue;
				}
				String qualifiedName = null;
				if (element != null) {
					qualifiedName = getQualifiedName(element.getName());
				}
				if (qualifiedName == null || qualifiedName.isEmpty()) {
					continue;
				}
				
				if ("bf:component".equals(qualifiedName)) {
					componentName = null;
				} else if ("bf:project".equals(qualifiedName)) {
					projectName = null;
				} else if ("bf:file".equals(qualifiedName)) {
					if (buildFile != null) {
						// FAILED files go into the failed store. Every other result, including a
						// missing one that defaulted to SUCCESS, goes into the normal store along
						// with the parse mode.
						if (BuildableFileBuildResult.FAILED.equals(buildFile.getBuildResult())) {
							isFailedOrNotBuilt = false;
							fBuildReportCache.putFailedReportBuildFile(buildFile);
						} else {
							fBuildReportCache.putReportBuildFile(buildFile, isParseFailed);
						}
						buildFile = null;	
						// Resetting isFirst lets the next build file's first output be written
						// onto that file itself rather than onto a clone.
						isFirst = true;
					}
				} else if ("inputs:file".equals(qualifiedName)) {
					// isInInput is only cleared here. If no build file exists, later child
					// elements keep being read into the input locals.
					if (buildFile != null) {
						isInInput = false;
						IBuildFile inFile = new BuildFile();
						inFile.setBuildFile(inBuildFile);
						inFile.setBuildPath(inBuildPath);
						inFile.setType(inType);
						// A missing timestamp becomes -1. Non-numeric text makes Long.valueOf
						// throw NumberFormatException, which aborts the whole parse.
						inFile.setTimestamp(inTimestamp == null ? -1 : Long.valueOf(inTimestamp));
						inFile.setComponentName(inComponentName);
						inFile.setProjectName(inProjectName);
						
						inFile.setResourceDefinitionID(inResourceUUID);
						inFile.setResourceDefinitionStateID(inResourceStateUUID);
						
						inFile.setComponentUUID(inComponentUUID);
						inFile.setFileUUID(inUUID);
						inFile.setFileStateUUID(inStateUUID);
						inFile.setSCMLocation(inScmLocation);
						inFile.setHFS((inHFS));
						
						// The input is added to the list returned by getInputs, so the build
						// file's own input list is modified directly.
						List<IBuildFile> inList = buildFile.getInputs();
						String isChanged = null;
						// The changed flag compares this input's file UUID against the
						// changedDependencyUUIDs attribute handed to the build file. It is stored
						// as a localized yes/no string under the "changed" user property.
						if (buildFile.isChangedDependency(inFile.getFileUUID())) {
							isChanged = Messages.BuildReportParser_YES;
						} else {
							isChanged = Messages.BuildReportParser_NO;
						}
						inFile.getUserProperties().put("changed", isChanged);
						
						// Duplicate inputs are detected with List.contains, so the rule for a
						// duplicate is whatever BuildFile.equals decides. A versionable handle is
						// only recorded for a new input that has a file UUID; the state UUID may
						// be absent.
						if (!inList.contains(inFile)) {
							if (inUUID != null) {
								IVersionableHandle handle = (IVersionableHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(inUUID), (inStateUUID ==null ? null : UUID.valueOf(inStateUUID)));
								// fVersionableList is never cleared, so it gathers distinct
								// handles across every file and every parse call on this parser.
								if (!fVersionableList.contains(handle)) {
									fVersionableList.add(handle);
								}
							}
							inList.add(inFile);
						}
						
						//set all input file variables to null
						inBuildFile = null;
						inBuildPath = null;
						inType = null;
						inTimestamp = null;
						inComponentName = null;
						inProjectName = null;
						inResourceUUID = null;
						inResourceStateUUID = null;
						inComponentUUID = null;
						inUUID = null; 
						inStateUUID = null;
						inScmLocation = null;
						inHFS = false;
					}
				} else if ("ds:dependency-set".equals(qualifiedName)) {
					// isInDependency is only cleared while a build file is open, matching how it
					// is read for that file's inputs.
					if (buildFile != null) {
						isInDependency = false;
					}
				} else if (buildFile != null && isInOutput == true && "outputs:file".equals(qualifiedName)) {
					isInOutput = false;
					// The full output path is derived from all five output values at once, which
					// is why they are gathered first and only combined here.
					String fullOutput = CommonBuildReportUtil.generateBuildFileFullPath(outBuildPath, outBuildFile, outputType, outSequential, outHFS);
					
					IReportBuildFile bf = null;
					
					// Example: a file with outputs A, B and C. A is set on the original, which is
					// cached when bf:file closes. B and C each go on a clone that is cached at
					// once. That gives three cache entries, each with its own output path and
					// timestamp.
					if (isFirst) {
						isFirst = false;
						bf = buildFile;
					} else {
						bf = buildFile.clone();
						// The clone is put into the cache before its output path and timestamp are
						// set on the next lines.
						fBuildReportCache.putReportBuildFile((IReportBuildFile)bf, isParseFailed);
					}
					bf.setOutputFullPath(fullOutput);	
					// As with input timestamps, an absent value becomes -1, and non-numeric text
					// throws.
					bf.setOutputTimestamp(outTimestamp == null ? -1 : Long.parseLong(outTimestamp));
					outTimestamp = null;
					outBuildPath = null;
					outBuildFile = null;
					outputType = null;
					outSequential = null;
					outHFS = false;
				}
			}
		}	
		
		// markEnd is only reached when the whole stream parsed without an exception.
		fBuildReportCache.markEnd();
	}
	
	/**
	 * Collects, for each bf:file, a set of output items keyed by the file's bf:uuid. Each set is
	 * handed to the cache when that bf:file closes.
	 */
	private void parseFailedBuildReport(InputStream failedOutpusInStream) throws XMLStreamException {

		XMLEventReader reader = inputFactory.createXMLEventReader(failedOutpusInStream);
		
		boolean isInFile = false;
		String uuid = null;
		Set<IOutputBuildFile> outputs = null;
		
		boolean isInOutput = false;
		IOutputBuildFile output = null;

		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement()) {
				StartElement element = event.asStartElement();
				if (element == null) {
					continue;
				}
				String qualifiedName = null;
				if (element != null) {
					qualifiedName = getQualifiedName(element.getName());
				}
				if (qualifiedName == null || qualifiedName.isEmpty()) {
					continue;
				}
					
				if ("bf:file".equals(qualifiedName)) {
					// The UUID stays null when the element has no bf:uuid attribute. The outputs
					// are still stored under that null key.
					uuid = getUUIDAttributeFromElement(element, reader);
					outputs = new HashSet<IOutputBuildFile>();
					isInFile = true;
				} else if (isInFile == true && "outputs:file".equals(qualifiedName)) {
					isInOutput = true;
					// Each output element gets a fresh item. Its fields are filled from child
					// elements until the outputs:file end tag adds it to the set.
					output = (IOutputBuildFile)IOutputBuildFile.ITEM_TYPE.createItem();
				} else if (isInOutput == true && output != null) {
					if ("outputs:buildFile".equals(qualifiedName)) {
						output.setBuildFile(reader.getElementText().trim());
					} else if ("outputs:buildPath".equals(qualifiedName)) {
						output.setBuildPath(reader.getElementText().trim());
					} else if ("outputs:sequential".equals(qualifiedName)) {
						// Boolean.valueOf treats anything other than "true", in any letter case,
						// as false.
						output.setSequential(Boolean.valueOf(reader.getElementText().trim()));
					} else if ("outputs:hfs".equals(qualifiedName)) {
						output.setHFS(Boolean.valueOf(reader.getElementText().trim()));
					} else if ("outputs:outputType".equals(qualifiedName)) {
						output.setOutputType(reader.getElementText().trim());
					} else if ("outputs:deployType".equals(qualifiedName)) {
						output.setDeployType(reader.getElementText().trim());
					} 
					else if ("outputs:resourceDefinitionID".equals(qualifiedName)) {
						String resourceDefinitionUUIDStr = reader.getElementText().trim();
						// Empty text is skipped, so UUID.valueOf is never called on an empty
						// string and the field keeps its default.
						if (resourceDefinitionUUIDStr!=null && resourceDefinitionUUIDStr.length() > 0){
							output.setResourceDefinitionUUID(UUID.valueOf(resourceDefinitionUUIDStr));
						}
					} else if ("outputs:resourceDefinitionStateID".equals(qualifiedName)) {
						String resourceDefinitionStateUUIDStr = reader.getElementText().trim();
						if (resourceDefinitionStateUUIDStr!=null && resourceDefinitionStateUUIDStr.length() > 0){
							output.setResourceDefinitionStateUUID(UUID.valueOf(resourceDefinitionStateUUIDStr));
						}
					}
				}
			} else if (event.isEndElement()) {
				EndElement element = event.asEndElement();
				if (element == null) {
					continue;
				}
				String qualifiedName = null;
				if (element != null) {
					qualifiedName = getQualifiedName(element.getName());
				}
				if (qualifiedName == null || qualifiedName.isEmpty()) {
					continue;
				}
					
				if (isInFile == true && "bf:file".equals(qualifiedName)){
					fBuildReportCache.putFailedOutput(uuid, outputs);
					outputs = null;
					isInFile = false;
					uuid = null;
				} else if (isInFile == true && "outputs:file".equals(qualifiedName)){
					if (outputs != null && output != null) {
						isInOutput = false;
						// The outputs form a HashSet, so outputs that are equal by the item's
						// equals collapse into one entry.
						outputs.add(output);
						output = null;
					}
				} 
			}
		}
	}

	

	/**
	 * Generate build file according to the specified properties
	 * @param componentName
	 * @param projectName
	 * @param element
	 * @param reader
	 * @return the generated build file
	 * @throws TeamRepositoryException 
	 */
	private ReportBuildFile generateBuildFile(String componentName,
			String projectName, StartElement element, XMLEventReader reader) throws TeamRepositoryException {
		
		// Returns null when the component or project name is missing or empty. Callers then ignore
		// the whole bf:file subtree.
		ReportBuildFile result = null;
		if (componentName == null || componentName.isEmpty() || projectName == null || projectName.isEmpty() ) {
			return result;
		}
		Iterator<?> it = element.getAttributes();
		String fileName = null;
		String buildPath = null;
		String fileUUID = null;
		String stateUUID = null;
		String buildMacro = null;
		String languageDefUUID = null;
		String languageDefStateUUID = null;
		// Defaults: -1 when bf:maxRc is absent, and -2 for the reason. Because the reason default
		// is not 0, a file without a reason attribute still counts as one to build.
		int buildType = -1;
		int reason = -2;
		URI buildMap = null;
		String outputType = null;
		String sequential = null;
		boolean hfs = false;
		String changedDependencyUUIDs = null;
		String componentUUID = null;
 
		String buildResult = null;
		
		while (it.hasNext()) {
			Object temp = it.next();
			if (temp instanceof Attribute) {
				Attribute attr = (Attribute)temp;
				String qualifiedName = getQualifiedName(attr.getName());
				
				String value = attr.getValue();
				// A null attribute value is skipped. Every other value is trimmed before matching.
				if (value == null) {
					continue;
				}
				value = value.trim();
				if ("bf:buildFile".equals(qualifiedName)) {
					fileName = value;
				} else if ("bf:buildPath".equals(qualifiedName)) {
					buildPath = value;
				} else if ("bf:uuid".equals(qualifiedName)) {
					fileUUID = value;
				} else if ("bf:stateID".equals(qualifiedName)) {
					stateUUID = value;
				} else if ("bf:langDefName".equals(qualifiedName)) {
					buildMacro = value;
				} else if ("bf:buildMacro".equals(qualifiedName)) {
					languageDefUUID = value;
				} else if ("bf:langDefStateId".equals(qualifiedName)) {
					languageDefStateUUID  = value;
				} else if ("bf:maxRc".equals(qualifiedName)) {
					// Integer.parseInt throws NumberFormatException on non-numeric text, and that
					// ends the parse.
					buildType = Integer.parseInt(value);
				} else if ("bf:reason".equals(qualifiedName)) {
					reason = Integer.parseInt(value);
				} else if ("bf:buildMap".equals(qualifiedName)) {
					buildMap = URI.create(value);
				} else if ("bf:sequential".equals(qualifiedName)) {
					sequential = value;
				} else if ("bf:hfs".equals(qualifiedName)) {
					hfs = Boolean.parseBoolean(value);
				} else if (isParseFailed && "bf:buildResult".equals(qualifiedName)) {
					buildResult = value;
				} else if ("bf:outputType".equals(qualifiedName)) {
					outputType = (value);
				} else if ("bf:changedDependencyUUIDs".equals(qualifiedName)) {
					changedDependencyUUIDs = value;
				} else if ("bf:componentUUID".equals(qualifiedName)) {
					componentUUID = value;
				}
			}
		}
		// acquire language definition UUID for summary report
		if (languageDefUUID == null && buildMacro != null && reason != 0) {
			// initialize the cache if not initialized
			if (langDefMappingCache == null) {
				// The map is created lazily and lives as long as the parser, so each alias is
				// resolved at most once across parse calls while the lookup returns non-null.
				langDefMappingCache = new HashMap<String, String>();
			}
			// check the mapping in the data cache
			languageDefUUID = langDefMappingCache.get(buildMacro);
			// A null result is stored too, but it still reads as a miss, so that alias is looked
			// up again next time.
			if (languageDefUUID == null) {
				// acquire the UUID of the language definition
				languageDefUUID = getLangDefUUID(buildMacro);
				// cache the data
				langDefMappingCache.put(buildMacro, languageDefUUID);
			}
		}
		
		// create a new instance if the build file name and path are set and the reason code is not 0
		if (fileName != null && buildPath != null && reason != 0) {
			// This check can only set the flag, and it stops running once the flag is true.
			if (fNeedPrefix == false && fIsZos == true && fIsPersonal == true) {
				if (fResourcePrefix != null && buildPath != null && ! buildPath.startsWith(fResourcePrefix)) {
					fNeedPrefix = true;
				}
			}
			
			// The second-to-last argument is true for HFS files and for every non-personal z/OS
			// build. The raw hfs value is passed separately as the last argument.
			result = new ReportBuildFile(componentName, componentUUID, projectName, buildType, fileName, buildPath, fileUUID, buildMacro, languageDefUUID,
					languageDefStateUUID, buildMap, outputType, sequential, changedDependencyUUIDs, fResourcePrefix, hfs || (fIsZos && !fIsPersonal ), hfs); 
			
			if (buildResult != null) {
				// Any result other than SUCCESS marks that a non-successful file has been seen,
				// which opens dependency sets for reading in failed-results mode.
				result.setBuildResult(BuildableFileBuildResult.valueOf(buildResult));
				if (!result.getBuildResult().equals(BuildableFileBuildResult.SUCCESS)) {
					isFailedOrNotBuilt = true;
				}
			} else {
				// default value
				result.setBuildResult((BuildableFileBuildResult.SUCCESS));
			}
			
			result.setStateID(stateUUID);
			// The reason code is stored as parsed. Files with a reason of 0 never get this far,
			// because no object is created for them.
			result.setReasonCode(reason);
		}
		
		return result;
	}

	/**
	 * Get UUID (appears also as buildMacro attribute value) of the language definition by alias name
	 * 
	 * @param buildMacro language definition alias name
	 * @return language definition UUID value
	 * @throws TeamRepositoryException
	 */
	protected abstract String getLangDefUUID (String buildMacro) throws TeamRepositoryException;
	
	

	/**
	 * Returns the untrimmed value of the first bf:name attribute, or null when there is none.
	 */
	private String getNameAttributeFromElement(StartElement element, XMLEventReader reader) {
		String result = null;
		Iterator<?> it = element.getAttributes();

		while (it.hasNext()) {
			Object temp = it.next();
			if (temp instanceof Attribute) {
				Attribute attr = (Attribute)temp;
				
				String qualifiedName = getQualifiedName(attr.getName());
				if (qualifiedName == null || qualifiedName.isEmpty()) {
					continue;
				}
				if ("bf:name".equals(qualifiedName)) {
					result = attr.getValue();
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the untrimmed value of the first bf:uuid attribute, or null when there is none.
	 */
	private String getUUIDAttributeFromElement(StartElement element, XMLEventReader reader) {
		String result = null;
		Iterator<?> it = element.getAttributes();

		while (it.hasNext()) {
			Object temp = it.next();
			if (temp instanceof Attribute) {
				Attribute attr = (Attribute)temp;
				
				String qualifiedName = getQualifiedName(attr.getName());
				if (qualifiedName == null || qualifiedName.isEmpty()) {
					continue;
				}
				if ("bf:uuid".equals(qualifiedName)) {
					result = attr.getValue();
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Joins prefix and local part: prefix "bf" with local part "file" gives "bf:file", and no
	 * prefix gives just the local part. Matching is on prefix text, not the namespace URI, so
	 * reports must use these exact prefixes.
	 */
	private String getQualifiedName(QName name) {
		String qualifiedName = null;
		
		if (name == null) {
			return qualifiedName;
		}
		
		StringBuilder builder = new StringBuilder();
		String prefix = name.getPrefix();
		
		if (prefix != null && prefix.length() > 0) {
			builder.append(name.getPrefix()).append(":");
		} 
		
		builder.append(name.getLocalPart());
		qualifiedName = builder.toString();
		
		builder = null;
		
		return qualifiedName;
	}

	/**
	 * Only meaningful after parsing, because the flag is set while build files are generated.
	 */
	public boolean isNeedPrefix() {
		return fNeedPrefix;
	}

}
