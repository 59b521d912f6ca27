/*
 * Base class for TDB index providers that checks stored index properties against current values
 * and writes index metadata back through the index property manager. For the public URL, TDB type,
 * index version and file mode, a check on an empty store writes the current value and reports no
 * change, so the first run never counts as a change. writeTripleIndexMetaData persists the
 * counters held in the fields, along with the owning service's current JPI root and repository
 * root id. Subclasses must assign indexPropertyManager and owningService before calling any of
 * these methods, since both start out null.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager.IndexProperty;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager.IndexPropertyException;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.rdf.api.IRDFService;
import com.ibm.team.jfs.rdf.api.IRDFService.JenaProviderType;
import com.ibm.team.jfs.rdf.internal.jena.ICallbackService;
import com.ibm.team.repository.common.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractJenaTdbProvider {
    
    protected IIndexPropertyManager indexPropertyManager = null;
    protected ICallbackService owningService = null;
    
    /**
     * Returns the stored public URL only when it differs from the owning service's current JPI
     * root. It returns null when the two match, and also when nothing was stored, after first
     * writing the current root. Example: stored "a" and current "b" gives "a", which the caller
     * can treat as the old URL.
     */
    protected String publicUrlChanged() throws IndexPropertyException {
	String previousPublicUrl = indexPropertyManager.readPropertyValue(IndexProperty.PUBLIC_URL);
	if(previousPublicUrl == null) {
	    indexPropertyManager.writePropertyValue(IndexProperty.PUBLIC_URL, owningService.getJtsJPIUriRoot());
	    return null;
	}
	if(previousPublicUrl.equals(owningService.getJtsJPIUriRoot())) {
	    return null;
	} else {
	    return previousPublicUrl;
	}
    }
    
    public enum ActionType {NORMAL, BACKUP}
    
    /**
     * This value is stored under TDB_TYPE and compared by tdbStoreTypeChanged.
     */
    public abstract IRDFService.JenaProviderType getProviderType();
    
    /**
     * Remembers the size of the triple index.
     */
    protected long tripleIndexSize = 0L;
    
    protected boolean tdbStoreTypeChanged() throws IndexPropertyException {		
    	String storedProviderType = indexPropertyManager.readPropertyValue(IndexProperty.TDB_TYPE);
    	if (storedProviderType == null) {
    		indexPropertyManager.writePropertyValue(IndexProperty.TDB_TYPE, getProviderType().toString());
    		// No stored type yet, so store the current one and report no change
    		return false;
    	}
    		
    	// Compare case-insensitively to tolerate capitalization differences
    	String storedProviderTypeLowerCase = storedProviderType.toLowerCase(Locale.ENGLISH);
    	JenaProviderType currentProviderType = getProviderType();    	
    	String currentProviderTypeLowerCase = currentProviderType.toString().toLowerCase(Locale.ENGLISH);    	
    
    	// getProviderType is called twice on this path, so it must return the same constant each
    	// time. Example: a stored "Foo" against a current type printing "FOO" counts as no change.
    	return !storedProviderTypeLowerCase.equals(currentProviderTypeLowerCase);
    }

    /**
     * Returns true only when the stored version is greater than AbstractIndexAgent.INDEX_VERSION,
     * meaning a newer version wrote the index. A stored value that is equal or lower returns
     * false. A non-numeric stored value throws NumberFormatException.
     */
    protected boolean indexVersionAhead() throws IndexPropertyException, NumberFormatException {
    	final String previousIndexVersion = indexPropertyManager.readPropertyValue(IndexProperty.INDEX_VERSION);
    	if (previousIndexVersion == null) {
    		// No stored version yet, so store the current one
    		indexPropertyManager.writePropertyValue(IndexProperty.INDEX_VERSION, String.valueOf(AbstractIndexAgent.INDEX_VERSION));
    		return false;
    	}
    	final float previous = Float.parseFloat(previousIndexVersion);
    	// Example: a stored "3.0" against a running version of 2.5 returns true, and a stored
    	// "2.0" returns false.
    	if (AbstractIndexAgent.INDEX_VERSION < previous) {
    		return true;
    	}
    	return false;
    }
    
    protected boolean fileModeChanged(String jenaTdbMode) throws IndexPropertyException {
    	// Check if the file mode has changed since it was last stored
    	String previousFileMode = indexPropertyManager.readPropertyValue(IndexProperty.JENA_FILE_MODE);    	
    	if (previousFileMode == null) {
    		// File mode has not been persisted, so just persist it and report no change
    		indexPropertyManager.writePropertyValue(IndexProperty.JENA_FILE_MODE, jenaTdbMode);
    		return false;
    	}    	
    	// This compares exactly, with case mattering, unlike tdbStoreTypeChanged. jenaTdbMode must
    	// not be null.
    	return !jenaTdbMode.equals(previousFileMode);
    }
    
  /**
   * Returns null when no size was stored, unlike readGCLastRun, which returns 0. A non-numeric
   * stored value throws NumberFormatException.
   */
  protected Long readIndexSize() throws IndexPropertyException {
        
    String indexSizeAsString = indexPropertyManager.readPropertyValue(IndexProperty.INDEX_SIZE);
    
    if (indexSizeAsString == null) {
        return null;
    } else {
        return Long.parseLong(indexSizeAsString);
    }    
}
 
    public static final String INDEX_LOCATION_NAME = "jfs-rdfindex";
    public static final String HISTORY_LOCATION_NAME = "jfs-rdfhistory";

    /*
     * GC related properties
     */
    long vvcGCLastStartTime = 0L;
    long vvcGCLastDuration = 0L;
    long vvcGCDeletedResourceIndexes = 0L;
    
    /**
     * Milliseconds since the epoch, written as INDEX_LAST_PERSISTED. If it is still 0, the epoch
     * itself is written.
     */
    protected long lastPersistedTimestamp = 0L;

    /**
     * Returns the last GC run time in milliseconds since the epoch, or 0 when it was never stored.
     * A value that is not RFC 3339 becomes an IndexPropertyException.
     */
    protected long readGCLastRun() throws IndexPropertyException {
	String indexSizeAsString = indexPropertyManager.readPropertyValue(IndexProperty.VVCGC_LAST_RUN);
	if (indexSizeAsString == null) {
	    return 0L;
	}
	try {
	    return DateUtils.parseTimeRFC3339(indexSizeAsString).getTime();
	} catch (ParseException e) {
	   throw new IndexPropertyException();
	}
    }
    
    /**
     * Gets the size of the triple index.
     * @return The size of the triple index
     */
    public long getTripleIndexSize() {
        return tripleIndexSize;
    }
    
    /**
     * Writes triple index metadata (such as last persisted date, index version, and size) through the index property
     * manager.  Any index property manager exceptions are ignored.
     */  
    
protected void writeTripleIndexMetaData() {
        
    	try {
			// The property array and the value array are parallel, so the value at each position
			// is written to the property at the same position. Reordering one without the other
			// stores values under the wrong keys.
			indexPropertyManager.writePropertyValues(
					new IndexProperty[]{IndexProperty.INDEX_LAST_PERSISTED, IndexProperty.INDEX_VERSION, IndexProperty.INDEX_SIZE, 
	        				IndexProperty.PUBLIC_URL,IndexProperty.VVCGC_LAST_RUN,IndexProperty.INDEX_REPOSITORY_ROOT_ID},
					new String[]{DateUtils.formatTimeRFC3339(new Date(lastPersistedTimestamp)),String.valueOf(AbstractIndexAgent.INDEX_VERSION), String.valueOf(tripleIndexSize)
							,owningService.getJtsJPIUriRoot(),DateUtils.formatTimeRFC3339(new Date(vvcGCLastStartTime)), owningService.getResourceServiceInternal().getRepositoryRootId()});
		} catch (IndexPropertyException e) {
			
			
		}
        
    }

}
