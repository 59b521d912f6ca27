/*
 * Turns the XML events of a deleted-files document into deleted buildable file and deleted output
 * file records, acting as the per-event callback of the base reader's parse loop. Only start
 * elements whose local name is `file` are used, and the namespace prefix decides which kind of
 * record is built. One kind is built from the uuid and name attributes. The other is built from
 * the build file, build path, output type, sequential, requireBuiltUUID and timestamp attributes.
 * Both kinds go into sets kept for the life of the reader, so records that are equal under equals
 * are stored once.
 */
package com.ibm.team.enterprise.build.preprocess.docs.reader;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.enterprise.build.preprocess.docs.BuildableFilesDocUtils;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

@SuppressWarnings("nls")
public class DeletedBFilesReader extends EntepriseBuildDocsReader {
             
    /**
     * Filled by doParse with one record per matching `file` element; a record equal to one already
     * held is dropped by the HashSet.
     */
    private Set<IDeletedBuildableFile> fDelBFiles = new HashSet<IDeletedBuildableFile>();
    /**
     * Output-file records gathered the same way; the set starts empty and only grows while
     * parsing.
     */
    private Set<IDeletedOutputFile> fDelOutputs = new HashSet<IDeletedOutputFile>();
    
    /* package */ DeletedBFilesReader(IBuildResultHandle handle) {
        // The base class keeps only the handle; both sets start empty and fill while the document
        // is parsed.
        super(handle);
    }

    @Override
    protected void doParse(XMLEvent nextEvent) {
               
        // Only START_ELEMENT is handled; text, end elements and every other event type fall
        // through the switch and change nothing.
        switch (nextEvent.getEventType())
        {
        case XMLStreamConstants.START_ELEMENT:
            StartElement startElement = nextEvent.asStartElement();
            // The match uses the local part only, so the prefix checks below choose the record
            // type, and a `file` element with any other prefix is skipped.
            if(startElement.getName().getLocalPart().equals("file"))
            {
                if(startElement.getName().getPrefix().equals("bf:"))
                {
                    // read for <bf:file>
                    String uuid = startElement.getAttributeByName(QName.valueOf("bf:uuid")).getValue();
                    // Both uuid and name are required: when an attribute is absent,
                    // getAttributeByName returns null and getValue throws NullPointerException,
                    // which ends the parse.
                    String name = startElement.getAttributeByName(QName.valueOf("bf:name")).getValue();
                    
                    IDeletedBuildableFile delBF = DeleteFilesUtils.createDeletedBuildableFile(uuid, name);
                    fDelBFiles.add(delBF);                   
                }
                else if(startElement.getName().getPrefix().equals("outputs"))
                {
                    // read for <outputs:file> and attributes                    
                    String bFile = startElement.getAttributeByName(QName.valueOf("outputs"+BuildableFilesDocUtils.OutputFile_Element.BUILDFILE.getSimpleName())).getValue();
                    String buildPath = startElement.getAttributeByName(QName.valueOf("outputs"+BuildableFilesDocUtils.OutputFile_Element.BUILDPATH.getSimpleName())).getValue();
                    // Output type, sequential and requireBuiltUUID are optional; each is looked up
                    // once to test for null and again to read it, and becomes "" when absent.
                    String outputType = startElement.getAttributeByName(QName.valueOf("outputs"+BuildableFilesDocUtils.OutputFile_Element.OUTPUT_TYPE.getSimpleName()))!=null?
                            startElement.getAttributeByName(QName.valueOf("outputs"+BuildableFilesDocUtils.OutputFile_Element.OUTPUT_TYPE.getSimpleName())).getValue():"";
                    String sequential = startElement.getAttributeByName(QName.valueOf("outputs"+BuildableFilesDocUtils.OutputFile_Element.SEQUENTIAL.getSimpleName()))!=null?
                            startElement.getAttributeByName(QName.valueOf("outputs"+BuildableFilesDocUtils.OutputFile_Element.SEQUENTIAL.getSimpleName())).getValue():"";                        
                    // Unlike its neighbours, this attribute name is a literal rather than built
                    // from the OutputFile_Element enum.
                    String requireBuiltUUID = startElement.getAttributeByName(QName.valueOf("outputsrequireBuiltUUID"))!=null?
                            startElement.getAttributeByName(QName.valueOf("outputsrequireBuiltUUID")).getValue():"";
                    // Timestamp is required and must be decimal text; a missing attribute throws
                    // NullPointerException and text such as "abc" throws NumberFormatException
                    // from Long.valueOf.
                    Long timestamp = Long.valueOf(startElement.getAttributeByName(QName.valueOf("outputs"+BuildableFilesDocUtils.OutputFile_Element.TIMESTAMP.getSimpleName())).getValue());
                    
                    IDeletedOutputFile outFile = DeleteFilesUtils.createDeletedOuputFile(bFile, buildPath, outputType, sequential, requireBuiltUUID, timestamp);
                    fDelOutputs.add(outFile);
                }
            }
            break;
        }
        
    }

	@Override
    protected String getFileName() {
        // Supplies no document name; parse passes this value to getDocumentFileFromBuild as the
        // contribution name to match.
        return null;
    }

	
}
