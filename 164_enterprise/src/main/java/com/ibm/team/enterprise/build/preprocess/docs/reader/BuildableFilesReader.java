/*
 * Reads the buildable files document of a build result with a StAX event reader, grouping each
 * buildable file by component name and then by project name in fResult. parse scans the stream
 * until it peeks a component start tag. It then hands off to a chain of methods for component,
 * project and file elements, then the file's workItems, dependency-set, parserOutputs, outputs and
 * variables blocks. Each method reads its own start tag, handles the children and returns at its
 * end tag. A file's attributes are turned into a component handle, a language definition and a
 * versionable as soon as its start tag is read. Work item numbers and output lists are gathered in
 * maps keyed by the BuildableFile instance.
 */
package com.ibm.team.enterprise.build.preprocess.docs.reader;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils;
import com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils.BFile_Attribute;
import com.ibm.team.enterprise.dependencyset.common.impl.DependencySet;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Parses the 'buildableFiles.xml' file.  The parse method builds a map
    of components to projects to files. 
 *
 */
public class BuildableFilesReader extends EntepriseBuildDocsReader {

	
	/**
	 * Component name to project name to that project's files in document order. A component or
	 * project name seen again reuses the existing inner map or list, so their files merge.
	 */
	private Map<String, Map<String, List<BuildableFile>>> fResult = new HashMap<String, Map<String, List<BuildableFile>>>();
	/**
	 * Work item numbers per buildable file, filled by manageWIsInfo. Keys are the BuildableFile
	 * objects themselves, so lookups rely on BuildableFile's equals and hashCode.
	 */
	private Map<BuildableFile, List<Integer>> fBFilesToWorkItems = new HashMap<BuildableFile, List<Integer>>();
	/**
	 * Output records from a file's parserOutputs block, stored when that block's end tag is
	 * reached.
	 */
	private Map<BuildableFile, List<IOutputBuildFile>> fBfileParserOutputs = new HashMap<BuildableFile, List<IOutputBuildFile>>();
	/**
	 * Output records from a file's outputs block, kept apart from the parser outputs.
	 */
	private Map<BuildableFile, List<IOutputBuildFile>> fBfileOutputs = new HashMap<BuildableFile, List<IOutputBuildFile>>();

	
	BuildableFilesReader(IBuildResultHandle resultHandle) {
	    super(resultHandle);
    }
	

	/**
	 * Replaces the inherited per-event parsing. Events are peeked rather than consumed, so when a
	 * component start tag is found, manageComponentElement can read that tag itself. Any other
	 * event is consumed and dropped. IO and stream errors are wrapped in TeamRepositoryException.
	 */
	public Object parse() throws TeamRepositoryException {
		try {
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// External entity references are not resolved while this document is read.
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			InputStream input = new FileInputStream(this.getDocumentFileFromBuild(getFileName()));
			XMLEventReader eventReader = inputFactory.createXMLEventReader(input);
			while (eventReader.hasNext()) {
				XMLEvent nextEvent = eventReader.peek();
				if (nextEvent.isStartElement()) {
					StartElement startElement = nextEvent.asStartElement();
					
					if(startElement.getName().getLocalPart().equals("component")){
						
						manageComponentElement(eventReader);
						// Skips the consume step below, because manageComponentElement has already
						// read through the component's end tag.
						continue;
					}
				}
				 
				// increment the cursor until begin of component element
				if (eventReader.hasNext()) {
					eventReader.nextEvent();
				}
				
			}

			//
			// return the result
			//
			return this.fParseResult;

		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (XMLStreamException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	protected void doParse(XMLEvent nextEvent) {
		// unused - we override the parse method 
	}

	/**
	 * Copies the file element's attributes onto the buildable file. Each attribute read here must
	 * be present, since getValue is called on every lookup result without a null check. The reason
	 * must parse as an int: "3" gives 3, while "x" throws NumberFormatException. Rebuild becomes
	 * true only for "true" in any letter case.
	 */
	private void addInfoToBFile(BuildableFile bf, StartElement element) throws TeamRepositoryException{
		String value = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.SOURCE_LIB.getQName())).getValue();
		bf.setSourceLib(value);
		
		value = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.OBJECT_LIB.getQName()))
				.getValue();
		bf.setObjectLib(value);
		
		value = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.REBUILD.getQName()))
				.getValue();
		bf.setRebuild(Boolean.valueOf(value));
		
		value = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.REASON.getQName()))
				.getValue();
		bf.setReason(Integer.valueOf(value));
		
		value = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.SEQUENTIAL.getQName()))
				.getValue();
		bf.setSequential(value);
		
		//
		// Add Component Handle to Buildable file
		//
		value = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.COMPONENT_UUID.getQName()))
				.getValue();
		// The component is referenced by a handle built from its UUID alone, with no state.
		IComponentHandle ch = (IComponentHandle) IComponent.ITEM_TYPE
				.createItemHandle(UUID.valueOf(value), null);
		bf.setComponentHandle(ch);
		
		//
		// Add Language definition to Buildable file
		//
		String langDefMacro = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.BUILD_MACRO.getQName()))
				.getValue();
		String langDefState = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.LANG_DEF_STATE_ID.getQName()))
				.getValue();
		
		// The build macro attribute is parsed as the language definition's UUID and paired with
		// its state id to fetch that revision. A null result leaves the file without a language
		// definition.
		ILanguageDefinition langDef = getSysDefsService()
				.getLanguageDefinitionWithRevision(UUID.valueOf(langDefMacro),
						langDefState);
		
		if (langDef != null){
			bf.setLanguageDefinition(langDef);
		}
		
		
		//
		// Add the versionable item to the buildable file
		//
		value = element.getAttributeByName(
				QName.valueOf(BFile_Attribute.STATE_ID.getQName()))
				.getValue();
		// Looks up the versionable from the file's UUID and the state id attribute.
		// manageVariables later writes user properties onto it, which is why this runs before the
		// file's children are read.
		IVersionable v = getVersionable(UUID.valueOf(bf.getBuildableFileUUID()), UUID.valueOf(value));
		if (v != null) {
			bf.setVersionable(v);
		}
		

	}

	/**
	 * Parse a component element
	 * @param eventReader
	 * @throws XMLStreamException
	 * @throws TeamRepositoryException 
	 */
	private void manageComponentElement(XMLEventReader eventReader)
			throws XMLStreamException, TeamRepositoryException {
		// Consumes the component start tag that parse only peeked.
		StartElement startElement = eventReader.nextEvent().asStartElement(); // component
																				// element
		// get the component name
		String compName = startElement.getAttributeByName(
				QName.valueOf("bf::name")).getValue();
		// A component name already seen reuses its project map, so repeated component elements
		// merge.
		Map<String, List<BuildableFile>> subMap = fResult.get(compName);
		if (subMap == null) {
			subMap = new HashMap<String, List<BuildableFile>>();
			fResult.put(compName, subMap);
		}

		// Peeks each event so that manageProjectElement can read a project start tag itself.
		// Whitespace, comments and other non-element events are skipped. Any other start tag, or
		// any end tag other than component, throws XMLStreamException. If the stream ends early,
		// the method simply returns.
		while (true) {
			if (!eventReader.hasNext()) {
				return;
			}
			XMLEvent event = eventReader.peek();
			switch (event.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				startElement = eventReader.peek().asStartElement();
				if(startElement.getName().getLocalPart().equals("project")){
					manageProjectElement(eventReader,subMap);
					continue;
				}
				throw new XMLStreamException(Messages.BuildableFilesReader_0);
			case XMLStreamConstants.END_ELEMENT:
				EndElement endElement = eventReader.peek().asEndElement();
				// The end tag was only peeked, so it is consumed here before returning.
				if (endElement.getName().getLocalPart().equals("component")) {
					eventReader.nextEvent();
					return;
				}
				throw new XMLStreamException(Messages.BuildableFilesReader_1);
			default:
				eventReader.next();

			}
		}
	}

	/**
	 * Same pattern one level down. It consumes the project start tag and finds or creates the file
	 * list for that project name. It then passes each file start tag to manageBFileElement until
	 * the project end tag.
	 */
	private void manageProjectElement(XMLEventReader eventReader, Map<String, List<BuildableFile>> projectInfo) throws XMLStreamException, TeamRepositoryException{
		StartElement startElement = eventReader.nextEvent().asStartElement(); // project
																				// element
		// get the project name
		String projName = startElement.getAttributeByName(
				QName.valueOf("bf::name")).getValue();

		List<BuildableFile> bFiles = projectInfo.get(projName);
		if (bFiles == null) {
			bFiles = new ArrayList<BuildableFile>();
			projectInfo.put(projName, bFiles);
		}
		
		while(true){
			if (!eventReader.hasNext()){
				return;
			}
			XMLEvent event = eventReader.peek();
			switch (event.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				startElement = eventReader.peek().asStartElement();
				if (startElement.getName().getLocalPart().equals("file")){
					manageBFileElement(eventReader, bFiles);
					continue;
				}
				throw new XMLStreamException(Messages.BuildableFilesReader_2);
			case XMLStreamConstants.END_ELEMENT:
				EndElement endElement = eventReader.peek().asEndElement();
				if (endElement.getName().getLocalPart().equals("project")) {
					eventReader.nextEvent();
					return;
				}
				throw new XMLStreamException(Messages.BuildableFilesReader_0);
			default:
				eventReader.next();

			}
		}
	}
	
	/**
	 * Builds one BuildableFile from a file element. Attributes are applied first. The loop then
	 * sends each child element, by local name, to its handler, always with that child's start tag
	 * still unread. An unknown child element throws.
	 */
	private void manageBFileElement(XMLEventReader eventReader,
			List<BuildableFile> bFiles) throws XMLStreamException, TeamRepositoryException{
		StartElement startElement = eventReader.nextEvent().asStartElement(); // File
																				// element
		String fileName = startElement.getAttributeByName(
				QName.valueOf(BFile_Attribute.NAME.getQName())).getValue();

		String uuid = startElement
				.getAttributeByName(
						QName.valueOf(BFile_Attribute.UUID.getQName()))
				.getValue();

		BuildableFile currBF = new BuildableFile(fileName, uuid, "", "");
		addInfoToBFile(currBF, startElement);
		//
		// loop over rest of buildable file info
		//
		while(true){
			if (!eventReader.hasNext()){
				return;
			}
			XMLEvent event = eventReader.peek();
			switch (event.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				//
				// get the work items associated with the buildable file, if any
				//
				startElement = eventReader.peek().asStartElement();
				// Each handler returns after reading its block's end tag, and continue re-peeks,
				// so the children may appear in any order.
				if (startElement.getName().getLocalPart().equals("workItems")){
					manageWIsInfo(eventReader, currBF);
					continue;
				}
				
				//
				// get the dependency set info
				//
				if (startElement.getName().getLocalPart().equals("dependency-set")){
					manageDepSetInfo(eventReader, currBF);
					continue;
				}
				
				//
				// get the parserOutputs info
				//
				if (startElement.getName().getLocalPart().equals("parserOutputs")){
					manageOutputsInfo(eventReader, currBF, "parserOutputs");
					continue;
				}
				
				//
				// get the outputs info
				//
				if (startElement.getName().getLocalPart().equals("outputs")){
					manageOutputsInfo(eventReader, currBF,"outputs"); 
					continue;
				}
				
				//
				// get the buildProperties (variables) info
				//
				if (startElement.getName().getLocalPart().equals("variables")){
					manageVariables(eventReader, currBF); 
					continue;
				}
				
				throw new XMLStreamException(Messages.BuildableFilesReader_4);
				
			case XMLStreamConstants.END_ELEMENT:
				EndElement endElement = eventReader.peek().asEndElement();
				// A project end tag returns without adding the file. Only a file end tag adds
				// currBF to the project's list.
				if (endElement.getName().getLocalPart().equals("project")) {
					eventReader.nextEvent();
					return;
				}
				
				if (endElement.getName().getLocalPart().equals("file")){
					bFiles.add(currBF);
					eventReader.nextEvent();
					return;
				}
				
				throw new XMLStreamException(Messages.BuildableFilesReader_5);
			default:
				eventReader.next();

			}
		}
		
	}

	/**
	 * Consumes events up to the variables end tag, reading name and value text from variable
	 * elements along the way and writing user properties onto the file's versionable.
	 */
	private void manageVariables(XMLEventReader eventReader,
			BuildableFile currBF) throws XMLStreamException {
		
			//
			// loop over rest of buildable file info
			//
			while (eventReader.hasNext()) {
				XMLEvent event = eventReader.nextEvent();
				if (event.isStartElement()) {
					
					StartElement startElement = event.asStartElement();
					if (startElement.getName().getLocalPart()
							.equals("variable")) {
						//
						// get the variable name and value
						//
						String name = "";
						String value = "";
						event = eventReader.nextEvent();
						if (event.isStartElement()) {
							startElement = event.asStartElement();
							if (startElement.getName().getLocalPart()
									.equals("name")) {
								name = eventReader.getElementText();
							}
							if (startElement.getName().getLocalPart().equals("value")) {
								value = eventReader.getElementText();
							}
						}

						if (event.isEndElement()) {
							EndElement endtElement = event.asEndElement();
							if (endtElement.getName().getLocalPart().equals("variable")) {
								// The property name is the variable name with this prefix, so a
								// variable named opt gives team.enterprise.build.var.opt.
								String propertyName = new StringBuilder("team.enterprise.build.var.").append(name).toString();
								currBF.getVersionable().setUserProperty(propertyName, value);
							}
						}
					}
							
				}
				// nextEvent has already consumed this closing tag, so the extra call below also
				// consumes the event that follows it.
				if (event.isEndElement()) {
					EndElement endElement = event.asEndElement();
					if (endElement.getName().getLocalPart().equals("variables")) {
						eventReader.nextEvent();
						return;
					}
				}
			}
	}

	/**
	 * Collects the output records of either a parserOutputs or an outputs block. The element
	 * argument sets both the closing tag to stop at and the prefix that file tags must carry, and
	 * any other value throws. Each file tag's rdf:parseType attribute becomes the record's type.
	 * Its child elements go by local name, with their text, to
	 * BuildableFilesDocUtils.addOutputInfo.
	 */
	private void manageOutputsInfo(XMLEventReader eventReader, BuildableFile currBF, String element) throws XMLStreamException{
		String elemName = "";
		String prefix = "";
		if (element.equals("parserOutputs")){
			elemName = "parserOutputs";
			prefix = "parserOutputs";
		} else if (element.equals("outputs")){
			elemName = "outputs";
			prefix = "outputs";
		} else {
			throw new XMLStreamException(Messages.BuildableFilesReader_6);
		}
		
		List<IOutputBuildFile> outputs = new ArrayList<IOutputBuildFile>();
		IOutputBuildFile outBF = null;
		//
		// loop over rest of buildable file info
		//
		while(eventReader.hasNext()){
			XMLEvent event = eventReader.nextEvent();

			if (event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				if (startElement.getName().getLocalPart().equals("file")
						&& startElement.getName().getPrefix().equals(prefix)) {
					//
					// get the parse type, and create the output buildable file
					//
					
					String parseType = startElement.getAttributeByName(QName.valueOf("rdf:parseType")).getValue();
					
					outBF = (IOutputBuildFile) IOutputBuildFile.ITEM_TYPE.createItem();
					outBF.setType(parseType);
					
					
					// Reads the children of one output file until a file end tag is peeked. That
					// end tag is left unread for the outer loop, which consumes it and adds the
					// record.
					while(true){
						XMLEvent nextEvent = eventReader.peek();
						if (nextEvent.isStartElement()){
							StartElement nextStart = nextEvent.asStartElement();
							BuildableFilesDocUtils.addOutputInfo(nextStart.getName().getLocalPart(),eventReader.getElementText(), outBF);
						}
						if (nextEvent.isEndElement()) {
							EndElement nextEnd = nextEvent.asEndElement();
							if (nextEnd.getName().getLocalPart().equals("file")) {
								break;
							}
						}
						nextEvent = eventReader.nextEvent();
					}
				}
			}
			
			// A record is added only when a prefixed file end tag follows a started record.
			// Resetting outBF to null keeps a second end tag from adding it again.
			if (event.isEndElement()) {
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("file") && endElement.getName().getPrefix().equals(prefix)) {
					if (outBF != null){
						//
						// we got one, add it to the list, and reset to null
						//
						outputs.add(outBF);
						outBF = null;
					}
				}
				// The list is stored even when empty, replacing any list already stored for this
				// file.
				if (endElement.getName().getLocalPart().equals(elemName)) {
					if (element.equals("parserOutputs")){
						fBfileParserOutputs.put(currBF, outputs);
					} else if (element.equals("outputs")){
						fBfileOutputs.put(currBF, outputs);
					} else {
						throw new XMLStreamException(Messages.BuildableFilesReader_6);
					}
					eventReader.nextEvent();
					return;
				}
			}
		} 
	}

	
	/**
	 * Same scheme as manageOutputsInfo for the dependency-set block. Each inputs-prefixed file tag
	 * becomes an input record filled through BuildableFilesDocUtils.addInputInfo. At the block's
	 * end tag the list, possibly empty, is wrapped in a DependencySet on the file.
	 */
	private void manageDepSetInfo(XMLEventReader eventReader,
			BuildableFile currBF) throws XMLStreamException{
		
		List<IInputBuildFile> inputs = new ArrayList<IInputBuildFile>();
		IInputBuildFile inputBF = null;
		//
		// loop over rest of buildable file info
		//
		while(eventReader.hasNext()){
			XMLEvent event = eventReader.nextEvent();

			if (event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				if (startElement.getName().getLocalPart().equals("file")
						&& startElement.getName().getPrefix().equals("inputs")) {
					//
					// get the parse type, and create the input buildable file
					//
					
					String parseType = startElement.getAttributeByName(QName.valueOf("rdf:parseType")).getValue();
					
					inputBF = (IInputBuildFile) IInputBuildFile.ITEM_TYPE.createItem();
					inputBF.setType(parseType);
					
					
					while(true){
						XMLEvent nextEvent = eventReader.peek();
						if (nextEvent.isStartElement()){
							StartElement nextStart = nextEvent.asStartElement();
							BuildableFilesDocUtils.addInputInfo(nextStart.getName().getLocalPart(),eventReader.getElementText(), inputBF);
						}
						if (nextEvent.isEndElement()) {
							EndElement nextEnd = nextEvent.asEndElement();
							if (nextEnd.getName().getLocalPart().equals("file")) {
								break;
							}
						}
						nextEvent = eventReader.nextEvent();
					}
				}
			}
			
			if (event.isEndElement()) {
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("file") && endElement.getName().getPrefix().equals("inputs")) {
					if (inputBF != null){
						//
						// we got one, add it to the list, and reset to null
						//
						inputs.add(inputBF);
						inputBF = null;
					}
				}
				if (endElement.getName().getLocalPart()
						.equals("dependency-set")) {
					currBF.setDependencySet(new DependencySet(inputs));
					eventReader.nextEvent();
					return;
				}
			}
		} 
	}

	/**
	 * Entered with the workItems start tag unread, so the first event consumed is that tag, which
	 * is skipped. Each workItem's text must parse as an int. The numbers are appended in document
	 * order to the file's list, which is created with the first one.
	 */
	private void manageWIsInfo(XMLEventReader eventReader,
			BuildableFile currBF) throws XMLStreamException{
		
		//
		// loop over rest of buildable file info
		//
		while(eventReader.hasNext()){
			XMLEvent event = eventReader.nextEvent();
			if (event.isStartElement()) {
				StartElement startElement = event.asStartElement();
				if (startElement.getName().getLocalPart().equals("workItems")) {
					continue;
				}

				if (startElement.getName().getLocalPart().equals("workItem")) {
					List<Integer> wis = fBFilesToWorkItems.get(currBF);
					if (wis == null) {
						wis = new ArrayList<Integer>();
						fBFilesToWorkItems.put(currBF, wis);
					}
					wis.add(Integer.valueOf(eventReader.getElementText()));
				}
							
			}
			if (event.isEndElement()) {
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("workItems")) {
					eventReader.nextEvent();
					return;
				}
			}
		} 
	}


	/**
	 * Names the build document that parse opens through getDocumentFileFromBuild.
	 */
	protected String getFileName() {
		return "buildableFiles.xml"; //$NON-NLS-1$
	}
}
