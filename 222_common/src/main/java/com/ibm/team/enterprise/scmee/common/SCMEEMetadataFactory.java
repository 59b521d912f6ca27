package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.enterprise.scmee.common.nls.SCMEEMessages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.api.storage.AbstractSharingMetadata;
import com.ibm.team.filesystem.client.internal.api.storage.AbstractSharingMetadataFactory;
import com.ibm.team.filesystem.client.internal.core.SharingMetadataFactory;
import com.ibm.team.filesystem.client.internal.operations.RebuildCFAOperation;
import com.ibm.team.filesystem.client.operations.IMetadataRepairOperation;
import com.ibm.team.filesystem.client.operations.MetadataRepairDilemmaHandler;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * This class contains methods to check for or get information about the
 * metadata on a repository workspace. A repair operation is provided to
 * try and fix problems with repository workspace metadata.<p>
 * 
 * <b>This is a sub-class must implement {@link #getSharingMetadata(ILocation)}</b>.
 * 
 * TODO - does this file storage/metadata set up SCM_WORK correctly?
 */
public abstract class SCMEEMetadataFactory extends AbstractSharingMetadataFactory {

    /**
     * The SCM_WORK location is resolved once and shared by every instance for the life of the JVM.
     * It is never re-read once set.
     */
    private static String scmHome = null;

    private static final String SCM_PRIVATE_QUALIFIER = "SCM";
    private static final String SCM_WORK_ENVIRONMENT_VARIABLE = "SCM_WORK";

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractSharingMetadataFactory#hasInterumSharingMetadata(com.ibm.team.filesystem.client.ILocation)
     */
    @Override
    public boolean hasInterumSharingMetadata(ILocation root) {
        return false; // TOOD: Find out what this means and if our context supports it
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractSharingMetadataFactory#hasOldSharingMetadata(com.ibm.team.filesystem.client.ILocation)
     */
    @Override
    public boolean hasOldSharingMetadata(ILocation root) {
        return false;
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractSharingMetadataFactory#hasAnySharingMetadata(com.ibm.team.filesystem.client.ILocation)
     */
    @Override
    public boolean hasAnySharingMetadata(ILocation root) {
        // Old and interim metadata are always reported absent, so "any" reduces to the current
        // format.
        return hasSharingMetadata(root);
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractSharingMetadataFactory#hasSharingMetadata(com.ibm.team.filesystem.client.ILocation)
     */
    @Override
    public boolean hasSharingMetadata(ILocation root) {
        // Only the existence of the metadata root is checked. Its contents are not examined.
        File metadataRoot = new File(getSharingMetadataRoot(root).toOSString());
        return metadataRoot.exists();
    }

    /*
     * @see com.ibm.team.filesystem.client.internal.api.storage.AbstractSharingMetadataFactory#getMetadataRepairOperation(com.ibm.team.filesystem.client.ILocation,
     * com.ibm.team.filesystem.client.operations.MetadataRepairDilemmaHandler, com.ibm.team.filesystem.client.internal.IRepositoryResolver)
     */
    @Override
    public IMetadataRepairOperation getMetadataRepairOperation(ILocation root, MetadataRepairDilemmaHandler dilemmaHandler, IRepositoryResolver resolver) {
        // The repair rebuilds into the same root that hasSharingMetadata checks.
        return new RebuildCFAOperation(root, getSharingMetadataRoot(root), dilemmaHandler, resolver);
    }

    /**
     * Use the SCM_WORK value as the root to the sharing metadata. If it is not set, the following VM arg can be specified to cause the metadata to be written to the temp directory.
     * <code>-Dscmee.simulate=true</code>
     */
    protected ILocation getSharingMetadataRoot(ILocation root) {

        // Resolution order is SCM_WORK first, with a blank value counting as unset, then the
        // simulation fallback. If neither applies, the method fails.
        if (scmHome == null) {
            scmHome = System.getenv(SCM_WORK_ENVIRONMENT_VARIABLE);

            // If not found, then check if there is a simulation
            if (scmHome == null || scmHome.trim().length() < 1) {

                // Mere presence of scmee.simulate counts here, whatever its value. Until a
                // location is resolved, every call throws again, because scmHome stays null.
                if (System.getProperty("scmee.simulate") == null) {
                    throw new MissingEnvironmentVariableException(
                            NLS.bind(SCMEEMessages.ZSharingMetadataFactory_1,
                                    SCM_WORK_ENVIRONMENT_VARIABLE));

                } else {
                    // Place the metadata into tmpdir/.scm-work
                    scmHome = new File(SCMEEFileStorage.SIMULER_AREA, ".scm-work").toString();
                }
            }
        }

        // The working-area root is nested under SCM. For example, SCM_WORK=/u/work and root /a/b
        // give /u/work/SCM/a/b before getMetadataRoot is applied.
        return SharingMetadataFactory.getMetadataRoot(new PathLocation(new Path(scmHome).append(SCM_PRIVATE_QUALIFIER).append(root.toOSString())));
    }

    /**
     * This is the SCMEE sharing metadata access. Use
     * the SCMEESharingMetadata class to get at those
     * files.
     * 
     * @param root
     *            The root of the working area
     * @returns the AbstractSharingMetadata subclass for the configuration
     */
    @Override
    public AbstractSharingMetadata getSharingMetadata(final ILocation root) throws FileSystemException {
        // Case sensitivity is taken from the working-area root.
        return new SCMEESharingMetadata(root, root.isCaseSensitive(), getSharingMetadataRoot(root));
    }

} // SCMEEMetadataFactory
