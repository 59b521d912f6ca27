/*
 * Holds the state of one file considered for a build as a mutable bean. It keeps SCM objects
 * (change, component, versionable and its identifier), language definition details, several name,
 * path, resource and UUID strings, a timestamp and two flags. Callers fill it through the setters
 * in any order and read it back through the getters. Nothing is derived or validated, and unset
 * fields stay null, or false for the flags. When the injected debugger reports debug mode, the
 * constructor registers the class name with Debug and each setter logs its new value.
 */
package com.ibm.team.enterprise.build.extensions.internal.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.build.extensions.common.IBuildFileItem;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.Date;
import java.util.List;

/**
 * {@link IBuildFileItem} implementation
 * 
 */
public class BuildFileItem implements IBuildFileItem {
	
	/** Debugger */
	private final IDebugger dbg;
	
	/** Simple class name */
	private final String simpleName;
	
	// fields
	/** File of the file item. */
	private String file;
	/** Build reason of the file item. */
	private String fileBuildReason;
	/** Change of the file item. */
	private IChange fileChange;
	/** Component of the file item. */
	private IComponent fileComponent;
	/** Language definition of the file item. */
	private ILanguageDefinition fileLanguage;
	/** Language code of the file item. */
	private String fileLanguageCode;
	/** Language name of the file item. */
	private String fileLanguageName;
	/** List of output resource definitions of the file item. */
	private List<IResourceDefinition> fileLanguageOutputList;
	/** Language UUID of the file item. */
	private String fileLanguageUuid;
	/** Name of the file item. */
	private String fileName;
	/** Path of the file item. */
	private String filePath;
	/** Inner path of the file item. */
	private String filePathInner;
	/** Project containing the file item. */
	private String fileProject;
	/** Content resource (physical file) ID. */
	private String fileResourceId;
	/** Name of the file item resource. */
	private String fileResourceName;
	/** Path of the file item resource. */
	private String fileResourcePath;
	/** Content resource (physical file) state ID. */
	private String fileResourceStateId;
	/** State UUID of the file item. */
	private String fileStateUuid;
	/** Timestamp of the file item. */
	private Date fileTimestamp;
	/** Type of the file item. */
	private String fileType;
	/** UUID of the file item. */
	private String fileUuid;
	/** Versionable of the file item. */
	private IVersionable fileVersionable;
	/** Versionable identifier of the file item. */
	private IVersionableIdentifier fileVersionableIdentifier;
	/** Flag of the file item has any change */
	private boolean fileChanged;
	/** Flag of the file item has processed. */
	private boolean processed;
	
	/**
	 * Default constructor.
	 */
	public BuildFileItem() {
		// Delegates to the other constructor with a new Debugger made for BuildFileItem.class, so
		// callers without a debugger of their own still get one, and all tracing for this instance
		// goes through it.
		this(new Debugger(BuildFileItem.class));
	}
	
	/**
	 * Constructor.
	 * @param dbg the Debugger
	 */
	public BuildFileItem(final IDebugger dbg) {
		super();
		
		// The debugger must not be null: isDebug is called on it just below and again in every
		// setter, so a null here fails with a NullPointerException during construction.
		this.dbg = dbg;
		// getClass() gives the runtime class, so for a subclass the logged name is the subclass's
		// simple name, not BuildFileItem. The name is cached once here because every setter log
		// entry starts with it.
		this.simpleName = getClass().getSimpleName();
		
		// Setup runs once per instance, and only if debug is on at construction time. The setters
		// check isDebug again on each call, so they follow the debugger's current state.
		if (dbg.isDebug()) {
		    // set up the debug
			Debug.setup(dbg, new String[] { simpleName });
		}
	}

	/**
	 * Getters are final and return each field exactly as last set, or null (false for the two
	 * flags) if its setter was never called. Being final, no subclass can change what they return.
	 */
	@Override
	public final String getFile() {
		return this.file;
	}

	@Override
	public final String getFileBuildReason() {
		return this.fileBuildReason;
	}

	@Override
	public final IChange getFileChange() {
		return this.fileChange;
	}

	@Override
	public final IComponent getFileComponent() {
		return this.fileComponent;
	}

	@Override
	public final ILanguageDefinition getFileLanguage() {
		return this.fileLanguage;
	}

	@Override
	public final String getFileLanguageCode() {
		return this.fileLanguageCode;
	}

	@Override
	public final String getFileLanguageName() {
		return this.fileLanguageName;
	}

	/**
	 * Returns the same list object the setter received, not a copy, so changes made through either
	 * reference are seen by every holder of this item.
	 */
	@Override
	public final List<IResourceDefinition> getFileLanguageOutputList() {
		return this.fileLanguageOutputList;
	}

	@Override
	public final String getFileLanguageUuid() {
		return this.fileLanguageUuid;
	}

	@Override
	public final String getFileName() {
		return this.fileName;
	}

	@Override
	public final String getFilePath() {
		return this.filePath;
	}

	@Override
	public final String getFilePathInner() {
		return this.filePathInner;
	}

	@Override
	public final String getFileProject() {
		return this.fileProject;
	}

	@Override
	public final String getFileResourceId() {
		return this.fileResourceId;
	}

	@Override
	public final String getFileResourceName() {
		return this.fileResourceName;
	}

	@Override
	public final String getFileResourcePath() {
		return this.fileResourcePath;
	}

	@Override
	public final String getFileResourceStateId() {
		return this.fileResourceStateId;
	}

	@Override
	public final String getFileStateUuid() {
		return this.fileStateUuid;
	}

	/**
	 * The Date is likewise shared, not copied, so calling setTime on the returned value changes
	 * this item's timestamp.
	 */
	@Override
	public final Date getFileTimestamp() {
		return this.fileTimestamp;
	}

	@Override
	public final String getFileType() {
		return this.fileType;
	}

	@Override
	public final String getFileUuid() {
		return this.fileUuid;
	}

	@Override
	public final IVersionable getFileVersionable() {
		return this.fileVersionable;
	}

	@Override
	public final IVersionableIdentifier getFileVersionableIdentifier() {
		return this.fileVersionableIdentifier;
	}

	/**
	 * Reports only the flag stored by setFileChanged. It is not computed from the change,
	 * versionable or timestamp fields, so it can disagree with them if callers set them
	 * inconsistently.
	 */
	@Override
	public final boolean isFileChanged() {
		return this.fileChanged;
	}

	/**
	 * Starts false and changes only through setProcessed; this class never sets it on its own.
	 */
	@Override
	public final boolean isProcessed() {
		return this.processed;
	}

	@Override
	public final void setFile(final String file) {
		// Each setter stores the value first and then, only in debug mode, logs the class name,
		// the setter's name taken from the MethodName anonymous subclass, and the value rendered
		// by LogString. Because the log call sits inside the isDebug check, the anonymous object
		// and the string conversion are skipped when debug is off.
		this.file = file;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.file) });
		}
	}

	@Override
	public final void setFileBuildReason(final String fileBuildReason) {
		this.fileBuildReason = fileBuildReason;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileBuildReason) });
		}
	}

	@Override
	public final void setFileChange(final IChange fileChange) {
		this.fileChange = fileChange;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileChange) });
		}
	}

	@Override
	public final void setFileChanged(boolean fileChanged) {
		this.fileChanged = fileChanged;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileChanged) });
		}
	}

	@Override
	public final void setFileComponent(final IComponent fileComponent) {
		// The component object is stored as given, and no component handle is kept here, unlike in
		// BuildFileItemContentItem.
		this.fileComponent = fileComponent;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileComponent) });
		}
	}

	@Override
	public final void setFileLanguage(final ILanguageDefinition fileLanguage) {
		this.fileLanguage = fileLanguage;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileLanguage) });
		}
	}

	@Override
	public final void setFileLanguageCode(final String fileLanguageCode) {
		this.fileLanguageCode = fileLanguageCode;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileLanguageCode) });
		}
	}

	@Override
	public final void setFileLanguageName(final String fileLanguageName) {
		this.fileLanguageName = fileLanguageName;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileLanguageName) });
		}
	}

	@Override
	public final void setFileLanguageOutputList(final List<IResourceDefinition> fileLanguageOutputList) {
		// Stores the caller's list reference. An empty list and null are both accepted and kept as
		// given, so readers of getFileLanguageOutputList must handle both.
		this.fileLanguageOutputList = fileLanguageOutputList;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileLanguageOutputList) });
		}
	}

	@Override
	public final void setFileLanguageUuid(final String fileLanguageUuid) {
		this.fileLanguageUuid = fileLanguageUuid;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileLanguageUuid) });
		}
	}

	@Override
	public final void setFileName(final String fileName) {
		this.fileName = fileName;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileName) });
		}
	}

	@Override
	public final void setFilePath(final String filePath) {
		this.filePath = filePath;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.filePath) });
		}
	}

	@Override
	public final void setFilePathInner(final String filePathInner) {
		this.filePathInner = filePathInner;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.filePathInner) });
		}
	}

	@Override
	public final void setFileProject(final String fileProject) {
		this.fileProject = fileProject;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileProject) });
		}
	}

	@Override
	public final void setFileResourceId(final String fileResourceId) {
		this.fileResourceId = fileResourceId;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileResourceId) });
		}
	}

	@Override
	public final void setFileResourceName(final String fileResourceName) {
		this.fileResourceName = fileResourceName;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileResourceName) });
		}
	}

	@Override
	public final void setFileResourcePath(final String fileResourcePath) {
		this.fileResourcePath = fileResourcePath;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileResourcePath) });
		}
	}

	@Override
	public final void setFileResourceStateId(final String fileResourceStateId) {
		this.fileResourceStateId = fileResourceStateId;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileResourceStateId) });
		}
	}

	@Override
	public final void setFileStateUuid(final String fileStateUuid) {
		this.fileStateUuid = fileStateUuid;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileStateUuid) });
		}
	}

	@Override
	public final void setFileTimestamp(final Date fileTimestamp) {
		// Null is accepted and later returned unchanged by getFileTimestamp.
		this.fileTimestamp = fileTimestamp;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileTimestamp) });
		}
	}

	@Override
	public final void setFileType(final String fileType) {
		this.fileType = fileType;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileType) });
		}
	}

	@Override
	public final void setFileUuid(final String fileUuid) {
		this.fileUuid = fileUuid;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileUuid) });
		}
	}

	@Override
	public final void setFileVersionable(final IVersionable fileVersionable) {
		// The versionable and its identifier are set separately, and nothing here checks that they
		// describe the same item.
		this.fileVersionable = fileVersionable;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileVersionable) });
		}
	}

	@Override
	public final void setFileVersionableIdentifier(final IVersionableIdentifier fileVersionableIdentifier) {
		this.fileVersionableIdentifier = fileVersionableIdentifier;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileVersionableIdentifier) });
		}
	}

	@Override
	public final void setProcessed(final boolean processed) {
		// Setting processed to true does not clear or freeze any other field, so callers can still
		// change the item afterwards.
		this.processed = processed;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.processed) });
		}
	}
}
