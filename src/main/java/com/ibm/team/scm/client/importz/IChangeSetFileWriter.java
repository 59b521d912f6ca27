/*
 * Output side of the change set format: startWrite targets a file or a stream, writeElement emits
 * one change set with an optional list of rename changes, and closeWrite ends the output.
 */
package com.ibm.team.scm.client.importz;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface IChangeSetFileWriter {
    public void startWrite(File file) throws IOException; 
    
    public void startWrite(OutputStream output) throws IOException; 
    
    public void writeElement(IImportChangeSet changeSet) throws IOException;
    	
    public void writeElement(IImportChangeSet changeSet, List<IImportChange> renames) throws IOException;

    public void closeWrite() throws IOException;
}
