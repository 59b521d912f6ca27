/*
 * Adapts a project move data handler to an HTTP ContentProducer: writeTo runs the handler's export
 * for the moved project areas, starting from the start marker, and keeps the marker it returns.
 * getEndMarker returns null until writeTo has completed.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.entity.ContentProducer;

public class DataHandlerContentProducer implements ContentProducer {

    private List<IItemHandle> projectAreasMoved;
    private IProjectMoveDataHandler dataHandler;
    private String startMarker;
    private String endMarker;

    public DataHandlerContentProducer(IProjectMoveDataHandler dataHandler, List<IItemHandle> projectAreasMoved, String startMarker) {
        this.projectAreasMoved = projectAreasMoved;
        this.dataHandler = dataHandler;
        this.startMarker = startMarker;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        try {
            // A TeamRepositoryException is rethrown as an IOException carrying only its message,
            // because writeTo may only throw IOException.
            endMarker = dataHandler.exportData(projectAreasMoved, outputStream, startMarker);
        } catch (TeamRepositoryException e) {
            throw new IOException(e.getMessage());
        }
    }

    public String getEndMarker() {
        return endMarker;
    }

}
