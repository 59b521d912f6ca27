package com.ibm.team.enterprise.systemdefinition.toolkit.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugInstance;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.PropertyResolverItems;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Purpose:
 * This implementation resolves technical IDs with display names for a function.
 * The UUID value of a function is replaced by the function name.
 * The function name is replaced by the UUID value.
 * </p>
 */
public class PropertyResolverFunction implements IPropertyResolver {
    
	private final IDebugger dbg;
    private final String simpleName;
    
    /**
	 * Caching for resolver
	 * A true value avoids that the value is forwarded to the Resolver.
	 * A false value causes that the value is forwarded to the Resolver.
	 */
	private final boolean valueOnly = true;
    
	/*
	 * static list with all supported property names.
	 */
	private static List<String> propertyNames	= new ArrayList<String>() {
		/** Generated serial version UID */
		private static final long serialVersionUID = 1L;
		{
			// Anonymous ArrayList subclass, hence the serial version field. It is filled once at
			// class load and shared by every instance.
			add("team.enterprise.smpe.packaging.file.fmid");
			add("team.enterprise.smpe.packaging.file.originalfmid");
			add("team.enterprise.smpe.packaging.folder.fmid");
			add("team.enterprise.smpe.packaging.folder.originalfmid");
		}
	};

	/**
	 * Constructor 
	 */
	public PropertyResolverFunction() {
		dbg = DebugInstance.getInstance().getDbg();
		simpleName = this.getClass().getSimpleName();
		
		// Debug setup is done only when debugging is on.
		if(dbg.isDebug()) {
			Debug.setup(dbg,  simpleName);
		}
	}

	/**
	 * Returns the shared static list itself, so a change made through it is seen by every
	 * resolver.
	 */
	public final List<String> getPropertyNames() {
		return propertyNames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver#
	 * getValueAsis
	 * (java.lang.String)
	 */
	@Override
    public final String getValueAsis(final String name) {
        // The method name is computed only when the debugger is on. Otherwise it is null.
        final String mnm = (dbg.isOn() ? new Mnm() {}.get() : null);
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, mnm);
        }
 
        String result = null;
        // Maps a display name to its UUID by scanning all functions on each call. The first match
        // wins, and null is returned when nothing matches.
        for (IFunctionDefinition function : PropertyResolverItems.getInstance().getFunctions()) {
            
            if (function.getName().equals(name))
            {
                result = function.getItemId().getUuidValue();
                break;
            }
        }
        if (dbg.isTrace()) {
            Debug.leave(dbg, simpleName, mnm, result);
        }
        return result;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver#
	 * getValueText (java.lang.String)
	 */
	@Override
    public final String getValueText(final String uuid) {
        final String mnm = (dbg.isOn() ? new Mnm() {}.get() : null);
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, mnm);
        }
 
        String result = null;
        for (IFunctionDefinition function : PropertyResolverItems.getInstance().getFunctions()) {
            
            // Reverse of getValueAsis: maps a UUID to its name, first match, null if none. A null
            // uuid never matches.
            if (function.getItemId().getUuidValue().equals(uuid))
            {
                result = function.getName();
                break;
            }
        }
        if (dbg.isTrace()) {
            Debug.leave(dbg, simpleName, mnm, result);
        }
        return result;
    }

	/**
	 * Always true, since the field is final and initialised to true.
	 */
	public final boolean isValueOnly() {
		return valueOnly;
	}
}
