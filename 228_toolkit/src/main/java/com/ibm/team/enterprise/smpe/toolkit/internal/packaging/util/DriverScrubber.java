/*
 * Returns a working copy of a z/OS language definition with missing packaging values filled in
 * from defaults. A lone empty default pattern is cleared. When the language has an SMP/E packaging
 * item with full state, that item's null deleted, transform, updated and vpl flags are set from
 * IPackagingElements defaults. Each packaging detail is replaced by a working copy whose null
 * binary flag gets its default, and the edited item is set back on the result. Each change is
 * logged at debug level.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task.AbstractDriverTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingElements;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingDetailDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DriverScrubber.
 */
public class DriverScrubber implements IDriverScrubber 
{

    private final IDebugger     dbg;
    private final String        simpleName;
    @SuppressWarnings("unused")
    private final AbstractDriverTask  task;

    /**
     * Instantiates a new driver scrubber.
     * 
     * @param task
     *            the driver task
     * @param dbg
     *            the dbg
     */
    public DriverScrubber(AbstractDriverTask task, IDebugger dbg) 
    {
        this.task = task;
        this.dbg = dbg;
        this.simpleName = this.getClass().getSimpleName();
        if (this.dbg.isDebug()) 
        {
            Debug.setup(this.dbg, simpleName);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util.IDriverScrubber
     * #scrubLanguage
     * (com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition)
     */
    @Override
    public final IZosLanguageDefinition scrubLanguage(IZosLanguageDefinition language) throws TeamRepositoryException 
    {
        String method = new MethodName() {}.getName();
        if (dbg.isDebug()) 
        {
            Debug.enter(dbg, simpleName, method);
        }

        // All edits go to this working copy, which is the object the method returns.
        IZosLanguageDefinition result = (IZosLanguageDefinition) language.getWorkingCopy();

        // Clear a single empty default language pattern
        if (result.getDefaultPatterns().size() == 1 &&
            ((IStringHelper) result.getDefaultPatterns().get(0)).getValue().isEmpty()) 
        {
            result.getDefaultPatterns().clear();
            if (dbg.isDebug()) 
            {
                Debug.debug(dbg, simpleName, method, "scrub", NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_PATTERN, result.getName()));
            }
        }
        
        // Packaging defaults are applied only when an SMP/E packaging item exists and reports full
        // state. Otherwise only the pattern step above applies.
        if (result.hasSmpePackagingItem() && result.getSmpePackaging().hasFullState())
        {
            IPackagingItemDefinition packagingItem = (IPackagingItemDefinition) ((IPackagingItemDefinition) result.getSmpePackaging()).getWorkingCopy();

            // Only null flags are replaced, so an explicit false or true set by the user is kept.
            // The same rule holds for the three flags below and for binary.
            if (packagingItem.getDeleted() == null) 
            {
                packagingItem.setDeleted(IPackagingElements.EDEFAULT_LANGUAGE_DELETED);
                if (dbg.isDebug())
                {
                    Debug.debug(dbg, simpleName, method, "scrub", 
                            NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN, result.getName(), "deleted"));
                }
            }

            if (packagingItem.getTransform() == null) 
            {
                packagingItem.setTransform(IPackagingElements.EDEFAULT_LANGUAGE_TRANSFORM);
                if (dbg.isDebug()) 
                {
                    Debug.debug(dbg, simpleName, method, "scrub", 
                            NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN, result.getName(), "transform"));
                }
            }

            if (packagingItem.getUpdated() == null) 
            {
                packagingItem.setUpdated(IPackagingElements.EDEFAULT_LANGUAGE_UPDATED);
                if (dbg.isDebug()) 
                {
                    Debug.debug(dbg, simpleName, method, "scrub", 
                            NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN, result.getName(), "updated"));
                }
            }

            if (packagingItem.getVpl() == null) 
            {
                packagingItem.setVpl(IPackagingElements.EDEFAULT_LANGUAGE_VPL);
                if (dbg.isDebug())
                {
                    Debug.debug(dbg, simpleName, method, "scrub", 
                            NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN, result.getName(), "vpl"));
                }
            }
            
            // New detail working copies are collected first. The loop reads getDetails(), and the
            // results are written into getPackagingDetails().
            List<IPackagingDetailDefinition> newDetails = new ArrayList<IPackagingDetailDefinition>(packagingItem.getDetails().size());
            for (IPackagingDetailDefinition packagingDetail: packagingItem.getDetails())
            {
                packagingDetail = (IPackagingDetailDefinition) packagingDetail.getWorkingCopy();
                if (packagingDetail.getBinary() == null)
                {
                    packagingDetail.setBinary(IPackagingElements.EDEFAULT_PACKAGING_BINARY);
                    if (dbg.isDebug())
                    {
                        Debug.debug(dbg, simpleName, method, "scrub", 
                            NLS.bind(Messages.PKG_SCRUBBER_LANGUAGE_BOOLEAN, result.getName(), packagingDetail.getName()+".binary"));
                    }
                }
                newDetails.add(packagingDetail);
            }
            // The detail list is replaced only after the loop has finished reading, so the
            // iteration never runs over a list being modified.
            packagingItem.getPackagingDetails().clear();
            packagingItem.getPackagingDetails().addAll(newDetails);
            
            // Puts the edited packaging item back on the result so that the filled-in defaults
            // become part of the returned language.
            result.setSmpePackaging(packagingItem);
        }

        if (dbg.isDebug()) 
        {
            Debug.leave(dbg, simpleName, method);
        }
        return result;
    }
}
