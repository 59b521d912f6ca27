/*
 * Serves the IBM i library storage id: it creates locations and picks load mutators, update
 * mutators and file storage for that storage. Each factory method picks a test implementation when
 * any of its mode flags is set, and the production one otherwise. The flags are read from system
 * properties once, at class load. Load and file-storage resolution reject any other storage id
 * with IllegalStateException.
 */
package com.ibm.team.enterprise.scmee.ibmi;

import com.ibm.team.enterprise.scmee.common.SCMEEStorageManager;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiFileStorage;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiLoadMutator;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiUpdateMutator;
import com.ibm.team.enterprise.scmee.ibmi.internal.messages.Messages;
import com.ibm.team.enterprise.scmee.ibmi.internal.test.IBMiTestStorage;
import com.ibm.team.enterprise.scmee.ibmi.internal.test.TestIBMiLoadMutator;
import com.ibm.team.enterprise.scmee.ibmi.internal.test.TestIBMiUpdateMutator;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileStorage;
import com.ibm.team.filesystem.client.internal.FileStorageWrapper;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.operations.ILoadMutator;
import com.ibm.team.filesystem.client.internal.operations.IUpdateMutator;
import com.ibm.team.filesystem.client.operations.IDownloadListener;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemUpdateReport;

import java.util.Collection;

import org.eclipse.osgi.util.NLS;

/**
 * IBMi library storage manager
 * 
 */
public class IBMiStorageManager extends SCMEEStorageManager {

    /**
     * Only the presence of the property matters, not its value; since these are static finals,
     * changing the properties later has no effect.
     */
    static public final boolean IBMI_TESTING_ENABLED = System.getProperty("rtci.test.mode") != null; //$NON-NLS-1$
    /**
     * IBMiLibraryLocation's static initializer also reads this flag to decide how it connects.
     */
    static public final boolean REMOTE_IBMI_TESTING_ENABLED = System.getProperty("rtci.remote.test.mode") != null; //$NON-NLS-1$

    public IBMiStorageManager() {
    }

    /**
     * The whole string becomes the prefix level, and library, file and member stay null.
     */
    public ILocation createLocation(String locationStr) {
        return new IBMiLibraryLocation(locationStr, null, null, null);
    }

    /**
     * The else binds to the inner mode check, so a matching storage id always returns a mutator
     * and any other id falls through to the throw.
     */
    public ILoadMutator getLoadMutator(ISandbox sandbox, LoadDilemmaHandler loadProblemHandler) {
        if (sandbox.getRoot().getStorageId().equals(IBMiLibraryLocation.STORAGE_ID))
            if (SIMULATION_ENABLED || IBMI_TESTING_ENABLED || REMOTE_IBMI_TESTING_ENABLED) {
                return new TestIBMiLoadMutator(sandbox, loadProblemHandler, loadTracing);
            } else {
                return new IBMiLoadMutator(sandbox, loadProblemHandler, loadTracing);
            }
        throw new IllegalStateException(NLS.bind(Messages.UNSUPPORTED_STORAGE_TYPE, sandbox
                .getRoot().getStorageId()));
    }

    public IUpdateMutator getUpdateMutator(IConnection connection,
            Collection<IComponentStateSummary> componentStatesBefore,
            Collection<IComponentStateSummary> componentStatesAfter, FileAreaUpdateReport2 updates,
            Collection<IItemUpdateReport> rawUpdates,
            Collection<ICopyFileArea> copyFileAreasToUpdate,
            UpdateDilemmaHandler dilemmaHandler, IDownloadListener downloadMonitor)
    {
        // Unlike getLoadMutator, there is no storage id check here; the mode flags alone pick the
        // implementation.
        if (SIMULATION_ENABLED || IBMI_TESTING_ENABLED || REMOTE_IBMI_TESTING_ENABLED){
            return new TestIBMiUpdateMutator(connection, componentStatesBefore,
                    componentStatesAfter, updates, rawUpdates, copyFileAreasToUpdate, dilemmaHandler, downloadMonitor);
        }
        return new IBMiUpdateMutator(connection, componentStatesBefore,
                componentStatesAfter, updates, rawUpdates, copyFileAreasToUpdate, dilemmaHandler, downloadMonitor);
    }

    public void resolveFileStorage(FileStorageWrapper storage, ResourceType resourceTypeHint) {
        // The storage id comes from the full path of the shareable the wrapper holds.
        String storageID = storage.getShareable().getFullPath().getStorageId();
        if (IBMiLibraryLocation.STORAGE_ID.equals(storageID)){
            FileStorage newStorage;
            // Only the two testing flags pick test storage; simulation mode alone gets
            // IBMiFileStorage, although it gets test mutators.
            if(IBMI_TESTING_ENABLED || REMOTE_IBMI_TESTING_ENABLED){
                newStorage = new IBMiTestStorage(storage, loadTracing);
            } else {
                newStorage = new IBMiFileStorage(storage, loadTracing);
            }
            // The new storage is attached to the wrapper passed in, so callers see it through the
            // wrapper and nothing is returned.
            storage.setUnderlyingStorage(newStorage);
        } else {
            throw new IllegalStateException(NLS.bind(Messages.UNSUPPORTED_STORAGE_TYPE, storageID));
        }
    }

}
