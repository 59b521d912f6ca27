/*
 * Chains registered migrators to bring a document from its current version up to
 * FirstMigrator.TARGET_VERSION, and backs IMigrator.INSTANCE. A static registry maps each source
 * version to migrator instances. migrate picks a migrator for the document's version and runs it.
 * It then looks up the next migrator for that migrator's target version, repeating until none is
 * found. From the second step on, each step works on a document rebuilt from the previous step's
 * XML text.
 */
package com.ibm.team.process.internal.authoring.common.migration;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.XMLHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

/**
 * Migrator provides the general class for migration of past versions of the
 * process model DOM up to the most recent version. 
 * 
 */
class Migrator extends AbstractMigrator {
    /**
     * Shared across instances and filled once by the static block, keyed by source version; with
     * only FirstMigrator registered, only "0" has an entry.
     */
    static final Map<String, Set<IMigrator>>            versionToMigratorsMap = new HashMap<String, Set<IMigrator>>();

    // Statically register Migrators
    static {
        registerMigrator(FirstMigrator.class);
    }
    /**
     * A class that cannot be instantiated is skipped silently and gets no entry.
     */
    private static final void registerMigrator(Class<? extends AbstractMigrator> clazz) {
        AbstractMigrator migrator;
        try {
            migrator = clazz.newInstance();
        } catch (IllegalAccessException e) {
            return;
        } catch (InstantiationException e) {
            return;
        }
        // The same instance is added under every version the class declares.
        String[] migratableVersions = migrator.getMigratableVersions();
        for (String version : migratableVersions) {
            Set<IMigrator> migrators = versionToMigratorsMap.get(version);
            if (migrators == null) {
                migrators = new HashSet<IMigrator>();
                versionToMigratorsMap.put(version, migrators);
            }
            migrators.add(migrator);
        }
    }
    
    /**
     * Returns a fresh instance of the first registered migrator that accepts the version; HashSet
     * iteration order decides which one wins if several accept it.
     */
    private IMigrator getMigrator(String version) {
        Set<IMigrator> migrators = versionToMigratorsMap.get(version);
        if (migrators != null) {
            for (IMigrator migrator : migrators) {
                if (migrator.canMigrate(version)) {
                    try {
                        return migrator.getClass().newInstance();
                    } catch (IllegalAccessException e) {
                    } catch (InstantiationException e) {
                    }
                }
            }
            return null;
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#migrate(org.w3c.dom.Document)
     */
    public String migrate(Document doc) throws ProcessAuthoringException {
        String version = getVersion(doc);
        if (getTargetVersion().equals(version)) {
            // A document already at "1" is rejected here, so callers can tell this case apart from
            // failure.
            throw new MigrationNotRequiredException();
        }
        String migratedXml = null;
        IMigrator migrator = getMigrator(version);
        // Example: a version "0" document runs FirstMigrator, which yields version "1" XML. No
        // migrator is registered for "1", so the loop ends and that XML is returned.
        while (migrator != null) {
            if (migratedXml != null) {
                doc = XMLHelper.constructDocument(migratedXml);
            }
            migratedXml = migrator.migrate(doc);
            migrator = getMigrator(migrator.getTargetVersion());
        }
        if (migratedXml != null) {
            return migratedXml;
        }
        // Reached only when no migrator was found for the starting version, so no step ran.
        throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("Migrator.0"), version)); //$NON-NLS-1$
    }

    /**
     * The Migrator class always migrates to the latest targetVersion
     */
    public String getTargetVersion() {
        return FirstMigrator.TARGET_VERSION;
    }



    /**
     * A Migrator can be used if there is a Migrator that has been registered to 
     * migrate the specified version to the FirstMigrator.TARGET_VERSION.
     */
    public boolean canMigrate(String version) {
        // True only when a registered migrator accepts the version; "1" itself gives false.
        if (getMigrator(version) != null) {
            return true;
        }
        return false;
    }
}
