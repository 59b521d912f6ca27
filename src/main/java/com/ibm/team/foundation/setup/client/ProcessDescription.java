package com.ibm.team.foundation.setup.client;

import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;

/**
 * Holds the process specification and state as parsed DOM documents. Edits made to them are what
 * the getSpecification methods later serialize and store.
 */
public class ProcessDescription {
    
    /**
     * "UTF8" is a Java charset alias. It encodes the input strings for parsing and is also the
     * encoding label given to stored content.
     */
    public static final String DEFAULT_ENCODING = "UTF8"; //$NON-NLS-1$
    
    private Document fProcessSpecification;
    
    private Document fProcessState;

    /**
     * Construct a new process description based on the XML strings provided.
     * 
     * @param processSpec
     * @param processState
     * @throws TeamRepositoryException
     */
    public ProcessDescription(String processSpec, String processState) throws TeamRepositoryException {
        // If either string fails to parse, the constructor throws TeamRepositoryException. A null
        // string also fails this way.
        fProcessSpecification = createDOMFromString(processSpec);
        fProcessState = createDOMFromString(processState);
    }
    
    public Document getProcessSpecification() {
        return fProcessSpecification;
    }
    
    public Document getProcessState() {
        return fProcessState;
    }
    
    /**
     * Each call serializes the current DOM and stores it again; nothing is cached.
     */
    public IContent getSpecificationContent(ISetupContext projectSetupContext, IProgressMonitor monitor) throws TeamRepositoryException {
        return createXMLContentFromDOM(projectSetupContext, fProcessSpecification, monitor);
    }
    
    public IContent getSpecificationState(ISetupContext projectSetupContext, IProgressMonitor monitor) throws TeamRepositoryException {
        return createXMLContentFromDOM(projectSetupContext, fProcessState, monitor);
    }

    private Document createDOMFromString(String xmlText) throws TeamRepositoryException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            factory.setXIncludeAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
    
            Document doc = builder.parse(new ByteArrayInputStream(xmlText.getBytes(DEFAULT_ENCODING)));
            return doc;
        } catch (Exception e) {
            // Every failure is rethrown as TeamRepositoryException, including an unsupported
            // feature name and the null pointer from a null input.
            throw new TeamRepositoryException(e);
        }
    }

    private IContent createXMLContentFromDOM(ISetupContext projectSetupContext, Document dom, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            IContentManager contentManager = projectSetupContext.getTeamRepository().contentManager();
            
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(dom), new StreamResult(buffer));
            
            byte[] byteArray = buffer.toByteArray();
            // The transformer's default output encoding is UTF-8, which matches the label passed
            // here.
            IContent result = contentManager.storeContent("text/xml", DEFAULT_ENCODING, new ByteArrayInputStream(byteArray), monitor); //$NON-NLS-1$
            return result;
        } catch (TransformerException e) {
            // Only transform errors are wrapped here; storeContent failures propagate as thrown.
            throw new TeamRepositoryException(e);
        }
    }

}
