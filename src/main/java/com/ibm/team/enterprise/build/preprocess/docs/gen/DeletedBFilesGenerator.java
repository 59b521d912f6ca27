/*
 * Builds an XML document listing the deleted buildable files and deleted outputs recorded in the
 * analysis report, then writes it to a temporary file. generateDocument must run first, because
 * createFile serializes the fDocument it stores. The inherited createAndPublishDoc calls the two
 * in that order, then clears the document and publishes the file under the name and label passed
 * to the base constructor.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.dependencyset.service.DependencySetUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class generates the deletedBuildableFiles.xml file. The document generated contains an xml file of
 * the deleted buildables as well as any deleted outputs referenced
 */

public class DeletedBFilesGenerator extends EntepriseBuildDocGenerator {

    /**
     * Used as the temporary file's name prefix in createFile; the published name is this plus
     * ".xml".
     */
    public static final String DELETED_BFILES_PREFIX = "deletedBuildableFiles";
    public static final String DELETED_BFILES_FILE = DELETED_BFILES_PREFIX + ".xml"; //$NON-NLS-1$

    /**
     * Constructor, initializes the file and its description
     * 
     * @param fAnalysisReport
     */
    public DeletedBFilesGenerator(IEnterpriseBuildAnalysisReport fAnalysisReport) {
        // The file name and localized label are kept by the base class and used later by
        // publishDoc.
        super(fAnalysisReport, DELETED_BFILES_FILE, Messages.BuildableFilesGenerator_DELETED_BUILDABLE_FILES_FILE_LABEL);
    }

    @Override
    public Document generateDocument() throws TeamRepositoryException {

        enter("generateDocument"); //$NON-NLS-1$

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the createElementNS and setAttributeNS calls below produce
        // qualified, prefixed names bound to their namespace URIs.
        docFactory.setNamespaceAware(true);

        DocumentBuilder builder;

        try {
            builder = docFactory.newDocumentBuilder();
            // Stored in the shared field so that createFile can later serialize this same
            // document.
            fDocument = builder.newDocument();
        } catch (ParserConfigurationException e) {
            throw new TeamRepositoryException(Messages.DeletedBFilesGenerator_1, e);
        }

        Element bfRoot = fDocument.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
                "bf:buildable"); //$NON-NLS-1$

        // Declares the outputs namespace on the root element as an xmlns attribute, taking its
        // prefix and URI from DependencySetUtil, so the declaration appears once at the top of the
        // file.
        Attr bfNamespace = fDocument.createAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE
                + ":" + DependencySetUtil.OUTPUTS_NAMESPACE.getPrefix()); //$NON-NLS-1$

        bfNamespace.setValue(DependencySetUtil.OUTPUTS_NAMESPACE.getNamespace());

        bfNamespace = bfRoot.setAttributeNodeNS(bfNamespace);

        fDocument.appendChild(bfRoot);

        // Write out the deleted buildables
        if (fAnalysisReport.getDeletedBuildables() != null && fAnalysisReport.getDeletedBuildables().size() > 0) {
            // Writes one bf:file element per map value, carrying that file's UUID and name, in the
            // map's iteration order; a null or empty map adds no file elements.
            for (IDeletedBuildableFile dBf : fAnalysisReport.getDeletedBuildables().values()) {
                Element bfElem = fDocument.createElementNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
                        "bf:file"); //$NON-NLS-1$
                bfElem.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
                        "bf:uuid", //$NON-NLS-1$
                        dBf.getFileUUID());

                bfElem.setAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", //$NON-NLS-1$
                        "bf:name", //$NON-NLS-1$
                        dBf.getFileName());
                bfRoot.appendChild(bfElem);
            }
        }

        // Spool over the deleted outputs
        if (fAnalysisReport.getDeletedOuputs() != null && fAnalysisReport.getDeletedOuputs().size() > 0) {
            // Holds the namespace URI, not a prefix, and it is used for every outputs element and
            // attribute below.
            String prefix = DependencySetUtil.OUTPUTS_NAMESPACE.getNamespace();
            for (IDeletedOutputFile outF : fAnalysisReport.getDeletedOuputs()) {
                // Null entries in the list are skipped rather than written.
                if (outF == null) {
                    continue;
                }
                Element bfOutputElem = fDocument.createElementNS(prefix, "outputs:file"); //$NON-NLS-1$

                bfOutputElem.setAttributeNS(prefix, "outputs:buildFile", outF.getBuildFile()); //$NON-NLS-1$
                bfOutputElem.setAttributeNS(prefix, "outputs:buildPath", outF.getBuildPath()); //$NON-NLS-1$
                // The sequential and requireBuiltUUID attributes are written only when non-null
                // and non-empty. outputType is checked only for null, so an empty value still
                // yields an empty attribute, while buildFile and buildPath are always set.
                if (outF.getSequential() != null && !outF.getSequential().isEmpty()) {
                    bfOutputElem.setAttributeNS(prefix, "outputs:sequential", outF.getSequential()); //$NON-NLS-1$
                }
                if (outF.getOutputType() != null) {
                    bfOutputElem.setAttributeNS(prefix, "outputs:outputType", outF.getOutputType()); //$NON-NLS-1$
                }
                if (outF.getRequireBuiltUUID() != null && !outF.getRequireBuiltUUID().isEmpty()) {
                    bfOutputElem.setAttributeNS(prefix, "outputs:requireBuiltUUID", outF.getRequireBuiltUUID()); //$NON-NLS-1$
                }
                // The timestamp is always written, as the decimal text of the value returned by
                // getTimestamp.
                bfOutputElem.setAttributeNS(prefix, "outputs:timestamp", String.valueOf(outF.getTimestamp())); //$NON-NLS-1$

                bfRoot.appendChild(bfOutputElem);
            }
        }
        exit("generateDocument"); //$NON-NLS-1$
        return fDocument;
    }

    /**
     * Manages saving of the output dependencies and of the buildable files into the one file
     */
    @Override
    public File createFile() throws TeamRepositoryException {

        enter("createFile"); //$NON-NLS-1$
        try {
            // Writes the fDocument built by generateDocument through the base helper, which
            // indents by three spaces.
            fFile = createTemporaryFileOnServer(fDocument, DELETED_BFILES_PREFIX);
        } catch (TransformerConfigurationException e) {
            // Transformer and I/O failures are wrapped as TeamRepositoryException so callers
            // handle a single exception type.
            throw new TeamRepositoryException(Messages.DeletedBFilesGenerator_6, e);
        } catch (TransformerException e) {
            throw new TeamRepositoryException(Messages.DeletedBFilesGenerator_7, e);
        } catch (IOException e) {
            throw new TeamRepositoryException(Messages.DeletedBFilesGenerator_7, e);
        }

        exit("createFile"); //$NON-NLS-1$
        return fFile;
    }

}
