/*
 * Runs the archive-creation step of an import: it asks the factory for an IChangeSetArchiveCreator
 * and hands it the import data along with the whole progress budget.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class CreateArchiveOperation extends AbstractImportOperation {
    
    public CreateArchiveOperation(IMigrationFactory factory, IImportData importData) {
        super(factory, importData);
    }

    public void run(IProgressMonitor monitor) throws TeamRepositoryException {
        
        // The task label includes the factory's name, and all 100 units go to the creator's child
        // monitor.
        SubMonitor progress = SubMonitor.convert(monitor, NLS.bind(SCMImportMessages.CreateArchiveOperation_0, getFactory().getName()), 100);
        
        try {
            IChangeSetArchiveCreator scmImproter = getFactory().createChangeSetArchiveCreator();
            scmImproter.createChangeSetArchive(getImportData(), progress.newChild(100));
        } finally {
            monitor.done();
        }
    }
}
