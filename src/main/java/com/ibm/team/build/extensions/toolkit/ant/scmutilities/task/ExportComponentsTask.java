package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.common.TransformerKeys;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.internal.utilities.util.IItemExportConstants;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Exports the components of a process area as an Ant build file that
 * creates them again.
 */
public class ExportComponentsTask extends AbstractExtensionsTeamTask {
    
	/**
	 * Both are set afresh from createDocument on each doProcess run, and the component elements
	 * are appended under taskNode.
	 */
	private Document							document;
	private Node								taskNode;

	//  User input properties
	private String								exportFile;                 //  Export file name
	private String                              exportFolder;               //  User export folder where the XML file should be written
	private String								processAreaName;            //  User defined process area
	private boolean								exportFormat;               //  Format the export file
	private boolean								exportLog;                  //  Log the exported XML file

	/**************************************************************************
	 * Export XML to be used to create definitions in another environment.
	 * 
	 * @throws  TeamRepositoryException
	 **************************************************************************/
	@Override
	protected void doProcess() throws TeamRepositoryException {
		if(dbg.isFlow()) Debug.enter(dbg, simpleName);

		//  Validate - Input properties
		if(!Verification.isNonBlank(processAreaName)) 	    throw new TeamRepositoryException(Common.COMMON_REQUIRED_PROCESSAREANAME);
		// All three inputs are checked before the repository is contacted, so a blank file or
		// folder fails here rather than while writing.
		if(!Verification.isNonBlank(exportFile)) 			throw new TeamRepositoryException(Common.COMMON_REQUIRED_EXPORT_FILE);
		if(!Verification.isNonBlank(exportFolder)) 			throw new TeamRepositoryException(Common.COMMON_REQUIRED_EXPORT_FOLDER);

		//  Step - Gather information
		ITeamRepository	repos				= getTeamRepository();
		IProcessAreaHandle handle           = CCMProcessArea.getProcessAreaHandle(repos, processAreaName, monitor, dbg);
		// The components of the named process area, in the order they are returned, become the
		// component entries of the generated file.
		List<IComponent> components         = SCMComponent.getComponents(repos, handle, monitor, dbg);
				
        //  Step - Create XML document
        XMLDocument xmlDocument = createDocument();         //  Create XML document

        // Step - Define export variables
        document                    = xmlDocument.document;
        taskNode                    = xmlDocument.taskElement;
        
        //  Step - Export the components
        for(IComponent component : components) {
        	// Each component becomes one xt:component child of the createComponents task. An empty
        	// list leaves the task with no children. The URI matches the xmlns:xt declaration on
        	// the project element, so the prefix binds to that single declaration.
        	Element element = document.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "component");
        	// Without the prefix the element would be written in the default namespace instead of
        	// as xt:component.
        	element.setPrefix("xt");
        	element.setAttribute("name", component.getName());
        	taskNode.appendChild(element);
        }
        
        //  Step - Finish the document
        finishDocument(document, xmlDocument.projectElement);

		if(dbg.isFlow()) Debug.leave(dbg, simpleName);
	}

	/**************************************************************************
	 * Creates initial XML Document form
	 * @return	XMLDocument
	 **************************************************************************/
	private final XMLDocument createDocument() throws TeamRepositoryException {
		
		//  Logging
		String mnm = (dbg.isOn() ? new Mnm() {}.get() : null);
		if(dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
		
		Document				doc					= null;         //  Document
		XMLDocument             xmlDocument = new XMLDocument();    //  Return object
		
        try {
    		DocumentBuilderFactory  docFactory      = DocumentBuilderFactory.newInstance();
    		docFactory.setNamespaceAware(true);	
    		DocumentBuilder         docBuilder      = docFactory.newDocumentBuilder();
    		doc = docBuilder.newDocument();
            
            //  Build up the document
            Comment copyRight = doc.createComment("\n\tLicensed Materials - Property of Acme Tools\n\t(c) Copyright Acme Tools 2021. All Rights Reserved.\n\n\tNote to U.S. Government Users Restricted Rights:\n\tUse, duplication or disclosure restricted by GSA ADP Schedule\n\tContract with Acme Tools.\n");
            // Appended before the project element so the notice precedes the root element in the
            // output.
            doc.appendChild(copyRight);
    
            //  Build the Project task (outermost task)
            Element project = doc.createElement("project");
            // "all" is the target that finishDocument adds; the two names must stay in step.
            project.setAttribute("default", "all");
            project.setAttribute("name", "ItemDefinitions");
            // A namespace declaration has to be created in the XMLNS namespace. Declaring xt once
            // on the root lets every xt: element below use it.
            Attr projectPrefix = doc.createAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xt");
            projectPrefix.setValue("antlib:com.ibm.team.build.extensions.toolkit");
            project.setAttributeNode(projectPrefix);
            doc.appendChild(project);
            
            //  Add the description
            Element description = doc.createElement("description");
            description.setTextContent("Item Definitions");
            project.appendChild(description);
            
            //  Add a comment for the definitions
            Comment definition = doc.createComment(" Item Definitions ");
            project.appendChild(definition);
            
            //  Add the target for the definitions
            Element target = doc.createElement("target");
            target.setAttribute("description", "Create item definitions");
            // The default target built in finishDocument depends on this name.
            target.setAttribute("name", "Item.Definitions");
            project.appendChild(target);
            
            //  Add a comment for the task
            Comment taskComment = doc.createComment(" Create Items ");
            target.appendChild(taskComment);

            //  Add the task to provide the user credentials and process area name
            Element task = doc.createElementNS("antlib:com.ibm.team.build.extensions.toolkit", "createComponents");
            task.setPrefix("xt");
            // These are literal Ant property references, expanded only when the generated file
            // runs, so no credential values are written into the export.
            task.setAttribute("repositoryAddress", "${repositoryAddress}");
            task.setAttribute("userId", "${userId}");
            task.setAttribute("password", "${password}");
            task.setAttribute("processAreaName", "${processAreaName}");
            target.appendChild(task);
            
            // The holder is filled only after the whole tree is built. On a configuration failure
            // nothing is set and the exception propagates.
            xmlDocument.document = doc;
            xmlDocument.projectElement = project;
            xmlDocument.targetElement = target;
            xmlDocument.taskElement = task;
            
        } catch (ParserConfigurationException e) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_SAX_PARSE, exportFile), e);
        }
		
		//  Logging
		if(dbg.isFlow()) Debug.leave(dbg, simpleName, mnm);
		return xmlDocument;
		
	}           // End "{}" createDocument ()
	
	/**************************************************************************
	 * Retrieve, format, and write the document
	 * 
	 * @param   doc			Document
	 * @param   rootNode	Project element receiving the default target
	 **************************************************************************/
	private void finishDocument(Document doc, Node rootNode) throws TeamRepositoryException {
		
		//  Logging
		String mnm = (dbg.isOn() ? new Mnm() {}.get() : null);
		if(dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
		
		try {
		
	        //  Write default target
	        Comment defaultTarget = doc.createComment(" Default Target ");
	        // Called after the component loop, so the default target comes last in the project,
	        // after Item.Definitions.
	        rootNode.appendChild(defaultTarget);
	        Element target = doc.createElement("target");
	        target.setAttribute("description", "Default.Target");
	        target.setAttribute("depends", "Item.Definitions");
	        target.setAttribute("name", "all");
	        rootNode.appendChild(target);
	        
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer = tf.newTransformer();
	        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	        // This output key belongs to the Apache serializer. Under JAXP, a transformer that
	        // does not know a namespaced property ignores it.
	        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	
	        StreamResult                result = new StreamResult(new StringWriter());
	        DOMSource                   source = new DOMSource(doc);
	        BufferedWriter              bw;
	        
	        // The result is serialized to a string first so that the optional formatting, the log
	        // and the file all use the same text.
	        transformer.transform(source, result);
	        String xmlString = result.getWriter().toString();
	        
	        //  Format the XML create complete with empty tags
	        if(this.exportFormat) {
	        	// The format steps run in this order, each on the previous step's output.
	        	// formatTask receives the namespaced createComponents name.
	        	xmlString = TransformerKeys.TransformerUtil.formatHeader(xmlString);
	        	xmlString = TransformerKeys.TransformerUtil.formatTask(xmlString, IItemExportConstants.SdcUtil.addNs("createComponents"));
	        	xmlString = TransformerKeys.TransformerUtil.formatComment1Task(xmlString);
	        	xmlString = TransformerKeys.TransformerUtil.formatComment2Task(xmlString);
	        	xmlString = TransformerKeys.TransformerUtil.formatComment3Task(xmlString);
	        }
	        // This goes to standard output, not to the Ant log, so Ant's log level does not
	        // suppress it.
	        if(this.exportLog) System.out.println(xmlString);
	        
	        if(exportFile != null) {
	        	File xmlFolder = new File(this.exportFolder);
	        	File xmlFile = new File(this.exportFolder, this.exportFile);
	        	
	        	// mkdirs also creates any missing parent folders.
	        	if(!xmlFolder.exists()) {
		        	if(!xmlFolder.mkdirs()) {
		        		throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_MKDIRS, this.exportFolder));
		        	}
	        	}
	        	if(!xmlFile.exists()) {
		        	if(!xmlFile.createNewFile()) {
		        		throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_CREATE, xmlFile.toString()));
		        	}
	        	}
	        	if(!xmlFile.canWrite()) {
	        		throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_WRITE, xmlFile.toString()));
	        	}
	        		
	        	// FileOutputStream truncates an existing file, so an earlier export is replaced,
	        	// not appended to. UTF-8 matches the encoding declared in the XML header.
	        	bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"));
	        	bw.write(xmlString);
	        	bw.close();        	
	        }
	        
		} catch(Exception e) {
			// Every failure is wrapped here with the export file name, including the
			// TeamRepositoryExceptions thrown above in this block.
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, exportFile), e);
		}
		
		//  Logging
		if(dbg.isFlow()) Debug.leave(dbg, simpleName, mnm);
		
	}           // End "{}" finishDocument ()
	
    /**************************************************************************
     * Private class to hold document and node for the task (XML) 
     **************************************************************************/
    private class XMLDocument {
    	
    	Document document;
    	Element  projectElement;
    	Element  targetElement;
    	Element  taskElement;
    	
    }           // End "class" XMLDocument
    
    /**************************************************************************
     * Get the name of the file to contain the exported XML.
     * 
     * @return  exportFile
     **************************************************************************/
    public final String getExportFile() {
        return this.exportFile;
    }

    /**************************************************************************
     * Set the name of the file to contain the exported XML.
     * 
     * @param   exportFile
     **************************************************************************/
    public final void setExportFile(String exportFile) {
        // Ant calls this setter for the exportFile attribute. The other public setters map to
        // their attributes in the same way.
        this.exportFile = exportFile;
        if(dbg.isFlow()) Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportFile));
    }
    
    /**************************************************************************
     * Get the folder where the export file is written.
     * 
     * @return  exportFolder
     **************************************************************************/
	public final String getExportFolder() {
		return exportFolder;
	}

    /**************************************************************************
     * Set the folder where the export file is written.
     * 
     * @param   exportFolder
     **************************************************************************/
	public final void setExportFolder(String exportFolder) {
		this.exportFolder = exportFolder;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportFolder));
	}

    /**************************************************************************
     * Get the export format.
     * 
     * @return  exportFormat
     **************************************************************************/
	public final boolean getExportFormat() {
		return exportFormat;
	}

    /**************************************************************************
     * Get the export format.
     * 
     * @return  exportFormat
     **************************************************************************/
	public final boolean isExportFormat() {
		return exportFormat;
	}
	
    /**************************************************************************
     * Set the export format.
     * 
     * @param   exportFormat
     **************************************************************************/
	public final void setExportFormat(boolean exportFormat) {
		this.exportFormat = exportFormat;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportFormat));
	}

    /**************************************************************************
     * Get the export log.
     * 
     * @return  exportLog
     **************************************************************************/
	public final boolean getExportLog() {
		return exportLog;
	}

	/**************************************************************************
     * Get the export log.
     * 
     * @return  exportLog
     **************************************************************************/
	public final boolean isExportLog() {
		return exportLog;
	}
	
    /**************************************************************************
     * Set the export log.
     * 
     * @param   exportLog
     **************************************************************************/
	public final void setExportLog(boolean exportLog) {
		this.exportLog = exportLog;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new Mnm() {}.get(), LogString.valueOf(exportLog));
	}

    /**************************************************************************
     * Get the short name of the process area for the user.
     * 
     * @return  processAreaName
     **************************************************************************/
	protected final String getProcessAreaName() {
		return processAreaName;
	}

    /**************************************************************************
     * Set the short name of the process area for the user.
     * 
     * @param   processAreaName
     **************************************************************************/
	public final void setProcessAreaName(String processAreaName) {
		this.processAreaName = processAreaName;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(processAreaName));
	}

}           // End "class" ExportComponentsTask
