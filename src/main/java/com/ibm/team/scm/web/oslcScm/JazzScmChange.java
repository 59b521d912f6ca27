package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.annotations.Inline;

// JAZZ_SCM:Change
public class JazzScmChange {

	/**
	 * Each field reads the property named by its JazzScmConstants key, so changing a key value
	 * changes what the field reads.
	 */
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_CHANGE_KIND]")
	public long changeKind;
	
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_ITEM_TYPE]")
	public String itemType;
	
	// the id of the changed item
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_ITEM_ID]")
	public String itemId;
	
	/**
	 * Location of the after state, a separate property from afterPath.
	 */
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_AFTER_LOCATION]")
	public String afterLocation;
	
    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_AFTER_PATH]")	
	public String afterPath;
	
	// UUID of the after state
    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_AFTER_STATE_ID]")		
	public String afterStateId;
	
	// string representing the before location
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_BEFORE_LOCATION]")
	public String beforeLocation;
	
	// UUID of the before state
    @Inline("#{expression}[JazzScmConstants.JAZZ_SCM_BEFORE_STATE_ID]")
	public String beforeStateId;
	
	// string representing the path name
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_PATH]")
	public String path;
	
	// the UDiff representation of the file modification
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_DIFF_IF_CHANGE_IS_MODIFY]")	
	public String diff;
}
