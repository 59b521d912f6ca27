/*
 * Keeps the stored record of one input file of a build map as an EMF object with nineteen
 * single-valued features, each with a bit that records whether it has been set. Every feature
 * setter writes the value, raises its set bit and, when listeners are attached, sends a SET
 * notification. Every unset restores the default, clears the bit and sends UNSET. The reflective
 * eGet, eSet, eUnset and eIsSet methods subtract a shared offset from a numeric feature ID to
 * reach those typed methods, and pass unknown IDs to the superclass. Long build paths are
 * compressed on the way in and can be read back either in stored or expanded form.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.InputBuildFileHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class InputBuildFileImpl extends AuditableImpl implements InputBuildFile {

	/**
	 * Bit set that holds the set bits of the first seventeen features plus the value bit of
	 * archived. Each constant below names one bit, starting at 1024 << 4 = 16384 for type.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * Each feature follows the same triple: an EDEFAULT constant that unset restores, a field
	 * holding the value, and an ESETFLAG bit that is on only between a set call and the next unset
	 * call.
	 */
	protected static final String TYPE_EDEFAULT = null;
	protected String type = TYPE_EDEFAULT;
	protected static final int TYPE_ESETFLAG = 1024 << 4;
	protected static final String INPUT_TYPE_EDEFAULT = null;
	protected String inputType = INPUT_TYPE_EDEFAULT;
	protected static final int INPUT_TYPE_ESETFLAG = 1024 << 5;
	protected static final String BUILD_FILE_EDEFAULT = null;
	protected String buildFile = BUILD_FILE_EDEFAULT;
	protected static final int BUILD_FILE_ESETFLAG = 1024 << 6;
	protected static final String BUILD_PATH_EDEFAULT = null;
	protected String buildPath = BUILD_PATH_EDEFAULT;
	protected static final int BUILD_PATH_ESETFLAG = 1024 << 7;
	/**
	 * Component and file have no EDEFAULT constant, so their unset methods write null directly.
	 * The stored reference may be an unresolved proxy until its getter resolves it.
	 */
	protected IComponentHandle component;
	protected static final int COMPONENT_ESETFLAG = 1024 << 8;
	protected IVersionableHandle file;
	protected static final int FILE_ESETFLAG = 1024 << 9;
	protected static final UUID FILE_STATE_UUID_EDEFAULT = null;
	protected UUID fileStateUUID = FILE_STATE_UUID_EDEFAULT;
	protected static final int FILE_STATE_UUID_ESETFLAG = 1024 << 10;
	protected static final String MODULE_EDEFAULT = null;
	protected String module = MODULE_EDEFAULT;
	protected static final int MODULE_ESETFLAG = 1024 << 11;
	protected static final String PATH_NAME_EDEFAULT = null;
	protected String pathName = PATH_NAME_EDEFAULT;
	protected static final int PATH_NAME_ESETFLAG = 1024 << 12;
	protected static final UUID RESOURCE_DEFINITION_UUID_EDEFAULT = null;
	protected UUID resourceDefinitionUUID = RESOURCE_DEFINITION_UUID_EDEFAULT;
	protected static final int RESOURCE_DEFINITION_UUID_ESETFLAG = 1024 << 13;
	protected static final UUID RESOURCE_DEFINITION_STATE_UUID_EDEFAULT = null;
	protected UUID resourceDefinitionStateUUID = RESOURCE_DEFINITION_STATE_UUID_EDEFAULT;
	protected static final int RESOURCE_DEFINITION_STATE_UUID_ESETFLAG = 1024 << 14;
	protected static final String SCM_LOCATION_EDEFAULT = null;
	protected String scmLocation = SCM_LOCATION_EDEFAULT;
	protected static final int SCM_LOCATION_ESETFLAG = 1024 << 15;
	protected static final String SERVICE_PROGRAM_EDEFAULT = null;
	protected String serviceProgram = SERVICE_PROGRAM_EDEFAULT;
	protected static final int SERVICE_PROGRAM_ESETFLAG = 1024 << 16;
	protected static final Timestamp TIMESTAMP_EDEFAULT = null;
	protected Timestamp timestamp = TIMESTAMP_EDEFAULT;
	protected static final int TIMESTAMP_ESETFLAG = 1024 << 17;
	protected static final String PROMOTION_BUILD_PATH_EDEFAULT = null;
	protected String promotionBuildPath = PROMOTION_BUILD_PATH_EDEFAULT;
	protected static final int PROMOTION_BUILD_PATH_ESETFLAG = 1024 << 18;
	/**
	 * Archived has no field. Its value lives in ARCHIVED_EFLAG and its set state in
	 * ARCHIVED_ESETFLAG, so setting it to false still marks it as set.
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;
	protected static final int ARCHIVED_EFLAG = 1024 << 19;
	protected static final int ARCHIVED_ESETFLAG = 1024 << 20;
	protected static final String RESERVED_EDEFAULT = null;
	protected String reserved = RESERVED_EDEFAULT;
	/**
	 * 1024 << 21 equals 2^31, the int sign bit. The & and |= tests treat it like any other bit.
	 */
	protected static final int RESERVED_ESETFLAG = 1024 << 21;
	protected static final boolean HFS_EDEFAULT = false;
	/**
	 * Second bit set, used once ALL_FLAGS has reached its top bit. Its lowest three bits hold the
	 * HFS value bit, the HFS set bit and the resolvedTo set bit.
	 */
	protected int ALL_FLAGS1 = 0;
	protected static final int HFS_EFLAG = 1 << 0;
	protected static final int HFS_ESETFLAG = 1 << 1;
	protected static final String RESOLVED_TO_EDEFAULT = null;
	protected String resolvedTo = RESOLVED_TO_EDEFAULT;
	protected static final int RESOLVED_TO_ESETFLAG = 1 << 2;
	/**
	 * Plain field outside the EMF features. It has no set bit, sends no notification, and is not
	 * reached by eGet, eSet, eIsSet or toString.
	 */
	private String parserOutputBuildPath;

	/**
	 * Offset between the numbers used in the switch statements and the feature IDs the package
	 * assigns. It is the real ID of type minus 21, so 21 + EOFFSET_CORRECTION is always the ID of
	 * type. If the package gave type ID 23, the offset would be 2, and a reflective call with ID
	 * 26 would land on case 24, buildPath.
	 */
	private static final int EOFFSET_CORRECTION = BuildmapPackage.Literals.INPUT_BUILD_FILE.getFeatureID(BuildmapPackage.Literals.INPUT_BUILD_FILE__TYPE) - 21;
	
	/**
	 * Starts with every feature at its default and every set bit clear, since both flag words
	 * start at zero.
	 */
	protected InputBuildFileImpl() {
		super();
	}

	/**
	 * Names the class metadata that EMF's reflective calls consult; the feature ID behind
	 * EOFFSET_CORRECTION is read from the same metadata.
	 */
	protected EClass eStaticClass() {
		return BuildmapPackage.Literals.INPUT_BUILD_FILE;
	}


	public String getType() {
		return type;
	}

	/**
	 * The old value and old set state are captured before writing, so the notification can report
	 * both. Its last argument is true only when this call turned the set bit on, that is, on the
	 * first set after construction or after an unset.
	 */
	public void setType(String newType) {
		String oldType = type;
		type = newType;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
	}

	/**
	 * The set state is read before it is cleared, so the UNSET notification reports a change only
	 * when the feature was set beforehand. Unsetting a feature that is already unset still
	 * notifies, but with that flag false.
	 */
	public void unsetType() {
		String oldType = type;
		boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
		type = TYPE_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
	}

	/**
	 * Tests only the set bit, so a feature explicitly set to null still counts as set.
	 */
	public boolean isSetType() {
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getInputType() {
		return inputType;
	}

	/**
	 * Same pattern as setType, notifying with feature number 22 plus the offset.
	 */
	public void setInputType(String newInputType) {
		String oldInputType = inputType;
		inputType = newInputType;
		boolean oldInputTypeESet = (ALL_FLAGS & INPUT_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= INPUT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22+ EOFFSET_CORRECTION, oldInputType, inputType, !oldInputTypeESet));
	}

	public void unsetInputType() {
		String oldInputType = inputType;
		boolean oldInputTypeESet = (ALL_FLAGS & INPUT_TYPE_ESETFLAG) != 0;
		inputType = INPUT_TYPE_EDEFAULT;
		ALL_FLAGS &= ~INPUT_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22+ EOFFSET_CORRECTION, oldInputType, INPUT_TYPE_EDEFAULT, oldInputTypeESet));
	}

	public boolean isSetInputType() {
		if ((ALL_FLAGS & INPUT_TYPE_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getBuildFile() {
		return buildFile;
	}

	/**
	 * Same pattern as setType, under feature number 23.
	 */
	public void setBuildFile(String newBuildFile) {
		String oldBuildFile = buildFile;
		buildFile = newBuildFile;
		boolean oldBuildFileESet = (ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_FILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldBuildFile, buildFile, !oldBuildFileESet));
	}

	public void unsetBuildFile() {
		String oldBuildFile = buildFile;
		boolean oldBuildFileESet = (ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0;
		buildFile = BUILD_FILE_EDEFAULT;
		ALL_FLAGS &= ~BUILD_FILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldBuildFile, BUILD_FILE_EDEFAULT, oldBuildFileESet));
	}

	public boolean isSetBuildFile() {
		if ((ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0)
			return true;
		return false;
	}


	/**
	 * Returns the stored form, which for a path longer than 1000 characters is the marked,
	 * compressed text written by setBuildPath.
	 */
	public String getBuildPath() {
		return buildPath;
	}

	/**
	 * Undoes what setBuildPath does to long values. A value starting with 0#GzIp# has those 7
	 * characters removed and one starting with 0#0 has 3 removed; the rest is Base64-decoded and
	 * gunzipped. Any other value is returned as stored.
	 */
	public String getExpandedBuildPath() {
		String bPath;
		// The 0#0 form is only read here; setBuildPath writes only the 0#GzIp# marker.
		if (buildPath.startsWith("0#GzIp#") || buildPath.startsWith("0#0")) {
			// The ternary picks the prefix length to drop: 3 for 0#0, otherwise 7 for 0#GzIp#.
			byte[] bArray = Base64.getDecoder().decode((buildPath.startsWith("0#0") ? buildPath.substring(3) : buildPath.substring(7)));
			ByteArrayInputStream bis = new ByteArrayInputStream(bArray);
			try {
				GZIPInputStream gis = new GZIPInputStream(bis);
				// InputStreamReader uses the platform default charset, the same one setBuildPath
				// uses when it turns the path into bytes.
				BufferedReader br = new BufferedReader(new InputStreamReader(gis));
				StringBuilder sb = new StringBuilder();
	            String line;
	            // readLine strips line terminators, so any line breaks in the decompressed text do
	            // not appear in the result.
	            while ((line = br.readLine()) != null) {
	               sb.append(line);
	            }
	            // Closing the reader also closes the gzip and byte streams it wraps.
	            br.close();
	            gis.close();
	            bis.close();
	            bPath = sb.toString();
				return bPath;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buildPath;
	}
	
	/**
	 * The notification and getBuildPath carry the stored form, so listeners see the compressed
	 * text when the input was long; only getExpandedBuildPath returns the original.
	 */
	public void setBuildPath(String newBuildPath) {
		String oldBuildPath = buildPath;
		// Long paths are stored gzip-compressed and Base64-encoded behind a marker prefix
		if(newBuildPath != null && newBuildPath.length() > 1000) {
			// The buffer starts at the input length and grows if the compressed output needs more.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(newBuildPath.length());
			String bp = newBuildPath;
			// bp first holds the first 999 characters and is replaced by the encoded form only
			// when compression succeeds, so an exception leaves that 999-character prefix as the
			// stored value.
			bp = bp.substring(0, 999);
			try {
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				// getBytes uses the platform default charset, which matches the reader in
				// getExpandedBuildPath.
				gzip.write(newBuildPath.getBytes());
				// close finishes the gzip stream and writes its trailer. Reading bos before this
				// would give an incomplete stream.
				gzip.close();
				bp = "0#GzIp#" + Base64.getEncoder().encodeToString(bos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}	
			buildPath = bp;
		} else {
			buildPath = newBuildPath;
		}
		boolean oldBuildPathESet = (ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldBuildPath, buildPath, !oldBuildPathESet));
	}
	 
	/**
	 * Restores null with no compression step; the set bit is cleared whatever form the old value
	 * had.
	 */
	public void unsetBuildPath() {
		String oldBuildPath = buildPath;
		boolean oldBuildPathESet = (ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0;
		buildPath = BUILD_PATH_EDEFAULT;
		ALL_FLAGS &= ~BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldBuildPath, BUILD_PATH_EDEFAULT, oldBuildPathESet));
	}

	public boolean isSetBuildPath() {
		if ((ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0)
			return true;
		return false;
	}


	/**
	 * Resolves a proxy reference on access. The resolved object replaces the field, and a RESOLVE
	 * notification goes out only when resolution returned a different object. The set bit is not
	 * touched.
	 */
	public IComponentHandle getComponent() {
		if (component != null && ((EObject)component).eIsProxy()) {
			InternalEObject oldComponent = (InternalEObject)component;
			component = (IComponentHandle)eResolveProxy(oldComponent);
			if (component != oldComponent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 25 + EOFFSET_CORRECTION, oldComponent, component));
			}
		}
		return component;
	}

	/**
	 * Returns the stored reference without resolving it, possibly a proxy. eGet uses this when
	 * called with resolve false.
	 */
	public IComponentHandle basicGetComponent() {
		return component;
	}

	public void setComponent(IComponentHandle newComponent) {
		IComponentHandle oldComponent = component;
		component = newComponent;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldComponent, component, !oldComponentESet));
	}

	/**
	 * Writes null directly because component has no EDEFAULT constant.
	 */
	public void unsetComponent() {
		IComponentHandle oldComponent = component;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		component = null;
		ALL_FLAGS &= ~COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldComponent, null, oldComponentESet));
	}

	public boolean isSetComponent() {
		if ((ALL_FLAGS & COMPONENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Same proxy resolution as getComponent, for the file reference under feature number 26.
	 */
	public IVersionableHandle getFile() {
		if (file != null && ((EObject)file).eIsProxy()) {
			InternalEObject oldFile = (InternalEObject)file;
			file = (IVersionableHandle)eResolveProxy(oldFile);
			if (file != oldFile) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 26 + EOFFSET_CORRECTION, oldFile, file));
			}
		}
		return file;
	}

	/**
	 * Unresolved counterpart of getFile, used by eGet when resolve is false.
	 */
	public IVersionableHandle basicGetFile() {
		return file;
	}

	public void setFile(IVersionableHandle newFile) {
		IVersionableHandle oldFile = file;
		file = newFile;
		boolean oldFileESet = (ALL_FLAGS & FILE_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldFile, file, !oldFileESet));
	}

	public void unsetFile() {
		IVersionableHandle oldFile = file;
		boolean oldFileESet = (ALL_FLAGS & FILE_ESETFLAG) != 0;
		file = null;
		ALL_FLAGS &= ~FILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldFile, null, oldFileESet));
	}

	public boolean isSetFile() {
		if ((ALL_FLAGS & FILE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public UUID getFileStateUUID() {
		return fileStateUUID;
	}

	/**
	 * Stores the given UUID reference as passed, under feature number 27.
	 */
	public void setFileStateUUID(UUID newFileStateUUID) {
		UUID oldFileStateUUID = fileStateUUID;
		fileStateUUID = newFileStateUUID;
		boolean oldFileStateUUIDESet = (ALL_FLAGS & FILE_STATE_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldFileStateUUID, fileStateUUID, !oldFileStateUUIDESet));
	}

	public void unsetFileStateUUID() {
		UUID oldFileStateUUID = fileStateUUID;
		boolean oldFileStateUUIDESet = (ALL_FLAGS & FILE_STATE_UUID_ESETFLAG) != 0;
		fileStateUUID = FILE_STATE_UUID_EDEFAULT;
		ALL_FLAGS &= ~FILE_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldFileStateUUID, FILE_STATE_UUID_EDEFAULT, oldFileStateUUIDESet));
	}

	public boolean isSetFileStateUUID() {
		if ((ALL_FLAGS & FILE_STATE_UUID_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getModule() {
		return module;
	}

	/**
	 * Same pattern as setType, under feature number 28.
	 */
	public void setModule(String newModule) {
		String oldModule = module;
		module = newModule;
		boolean oldModuleESet = (ALL_FLAGS & MODULE_ESETFLAG) != 0;
		ALL_FLAGS |= MODULE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldModule, module, !oldModuleESet));
	}

	public void unsetModule() {
		String oldModule = module;
		boolean oldModuleESet = (ALL_FLAGS & MODULE_ESETFLAG) != 0;
		module = MODULE_EDEFAULT;
		ALL_FLAGS &= ~MODULE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldModule, MODULE_EDEFAULT, oldModuleESet));
	}

	public boolean isSetModule() {
		if ((ALL_FLAGS & MODULE_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getPathName() {
		return pathName;
	}

	/**
	 * Same pattern as setType, under feature number 29.
	 */
	public void setPathName(String newPathName) {
		String oldPathName = pathName;
		pathName = newPathName;
		boolean oldPathNameESet = (ALL_FLAGS & PATH_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PATH_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldPathName, pathName, !oldPathNameESet));
	}

	public void unsetPathName() {
		String oldPathName = pathName;
		boolean oldPathNameESet = (ALL_FLAGS & PATH_NAME_ESETFLAG) != 0;
		pathName = PATH_NAME_EDEFAULT;
		ALL_FLAGS &= ~PATH_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldPathName, PATH_NAME_EDEFAULT, oldPathNameESet));
	}

	public boolean isSetPathName() {
		if ((ALL_FLAGS & PATH_NAME_ESETFLAG) != 0)
			return true;
		return false;
	}


	public UUID getResourceDefinitionUUID() {
		return resourceDefinitionUUID;
	}

	/**
	 * Same pattern as setType, under feature number 30.
	 */
	public void setResourceDefinitionUUID(UUID newResourceDefinitionUUID) {
		UUID oldResourceDefinitionUUID = resourceDefinitionUUID;
		resourceDefinitionUUID = newResourceDefinitionUUID;
		boolean oldResourceDefinitionUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= RESOURCE_DEFINITION_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 30 + EOFFSET_CORRECTION, oldResourceDefinitionUUID, resourceDefinitionUUID, !oldResourceDefinitionUUIDESet));
	}

	public void unsetResourceDefinitionUUID() {
		UUID oldResourceDefinitionUUID = resourceDefinitionUUID;
		boolean oldResourceDefinitionUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0;
		resourceDefinitionUUID = RESOURCE_DEFINITION_UUID_EDEFAULT;
		ALL_FLAGS &= ~RESOURCE_DEFINITION_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 30 + EOFFSET_CORRECTION, oldResourceDefinitionUUID, RESOURCE_DEFINITION_UUID_EDEFAULT, oldResourceDefinitionUUIDESet));
	}

	public boolean isSetResourceDefinitionUUID() {
		if ((ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0)
			return true;
		return false;
	}


	public UUID getResourceDefinitionStateUUID() {
		return resourceDefinitionStateUUID;
	}

	/**
	 * Same pattern as setType, under feature number 31.
	 */
	public void setResourceDefinitionStateUUID(UUID newResourceDefinitionStateUUID) {
		UUID oldResourceDefinitionStateUUID = resourceDefinitionStateUUID;
		resourceDefinitionStateUUID = newResourceDefinitionStateUUID;
		boolean oldResourceDefinitionStateUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
		ALL_FLAGS |= RESOURCE_DEFINITION_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 31 + EOFFSET_CORRECTION, oldResourceDefinitionStateUUID, resourceDefinitionStateUUID, !oldResourceDefinitionStateUUIDESet));
	}

	public void unsetResourceDefinitionStateUUID() {
		UUID oldResourceDefinitionStateUUID = resourceDefinitionStateUUID;
		boolean oldResourceDefinitionStateUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
		resourceDefinitionStateUUID = RESOURCE_DEFINITION_STATE_UUID_EDEFAULT;
		ALL_FLAGS &= ~RESOURCE_DEFINITION_STATE_UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 31 + EOFFSET_CORRECTION, oldResourceDefinitionStateUUID, RESOURCE_DEFINITION_STATE_UUID_EDEFAULT, oldResourceDefinitionStateUUIDESet));
	}

	public boolean isSetResourceDefinitionStateUUID() {
		if ((ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getSCMLocation() {
		return scmLocation;
	}

	/**
	 * Same pattern as setType, under feature number 32. Note that the feature name in toString is
	 * SCMLocation while the field is scmLocation.
	 */
	public void setSCMLocation(String newSCMLocation) {
		String oldSCMLocation = scmLocation;
		scmLocation = newSCMLocation;
		boolean oldSCMLocationESet = (ALL_FLAGS & SCM_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= SCM_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 32 + EOFFSET_CORRECTION, oldSCMLocation, scmLocation, !oldSCMLocationESet));
	}

	public void unsetSCMLocation() {
		String oldSCMLocation = scmLocation;
		boolean oldSCMLocationESet = (ALL_FLAGS & SCM_LOCATION_ESETFLAG) != 0;
		scmLocation = SCM_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~SCM_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 32 + EOFFSET_CORRECTION, oldSCMLocation, SCM_LOCATION_EDEFAULT, oldSCMLocationESet));
	}

	public boolean isSetSCMLocation() {
		if ((ALL_FLAGS & SCM_LOCATION_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getServiceProgram() {
		return serviceProgram;
	}

	/**
	 * Same pattern as setType, under feature number 33.
	 */
	public void setServiceProgram(String newServiceProgram) {
		String oldServiceProgram = serviceProgram;
		serviceProgram = newServiceProgram;
		boolean oldServiceProgramESet = (ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0;
		ALL_FLAGS |= SERVICE_PROGRAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 33 + EOFFSET_CORRECTION, oldServiceProgram, serviceProgram, !oldServiceProgramESet));
	}

	public void unsetServiceProgram() {
		String oldServiceProgram = serviceProgram;
		boolean oldServiceProgramESet = (ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0;
		serviceProgram = SERVICE_PROGRAM_EDEFAULT;
		ALL_FLAGS &= ~SERVICE_PROGRAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 33 + EOFFSET_CORRECTION, oldServiceProgram, SERVICE_PROGRAM_EDEFAULT, oldServiceProgramESet));
	}

	public boolean isSetServiceProgram() {
		if ((ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0)
			return true;
		return false;
	}


	/**
	 * Returns the stored Timestamp object itself, so a caller that changes it alters this record
	 * without any notification.
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * Stores the given Timestamp without copying it, under feature number 34.
	 */
	public void setTimestamp(Timestamp newTimestamp) {
		Timestamp oldTimestamp = timestamp;
		timestamp = newTimestamp;
		boolean oldTimestampESet = (ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 34 + EOFFSET_CORRECTION, oldTimestamp, timestamp, !oldTimestampESet));
	}

	public void unsetTimestamp() {
		Timestamp oldTimestamp = timestamp;
		boolean oldTimestampESet = (ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
		timestamp = TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 34 + EOFFSET_CORRECTION, oldTimestamp, TIMESTAMP_EDEFAULT, oldTimestampESet));
	}

	public boolean isSetTimestamp() {
		if ((ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getPromotionBuildPath() {
		return promotionBuildPath;
	}

	/**
	 * Same pattern as setType, under feature number 35. No compression is applied here, unlike
	 * setBuildPath.
	 */
	public void setPromotionBuildPath(String newPromotionBuildPath) {
		String oldPromotionBuildPath = promotionBuildPath;
		promotionBuildPath = newPromotionBuildPath;
		boolean oldPromotionBuildPathESet = (ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0;
		ALL_FLAGS |= PROMOTION_BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 35 + EOFFSET_CORRECTION, oldPromotionBuildPath, promotionBuildPath, !oldPromotionBuildPathESet));
	}

	public void unsetPromotionBuildPath() {
		String oldPromotionBuildPath = promotionBuildPath;
		boolean oldPromotionBuildPathESet = (ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0;
		promotionBuildPath = PROMOTION_BUILD_PATH_EDEFAULT;
		ALL_FLAGS &= ~PROMOTION_BUILD_PATH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 35 + EOFFSET_CORRECTION, oldPromotionBuildPath, PROMOTION_BUILD_PATH_EDEFAULT, oldPromotionBuildPathESet));
	}

	public boolean isSetPromotionBuildPath() {
		if ((ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0)
			return true;
		return false;
	}


	/**
	 * Reads the value bit only. After unsetArchived the bit is cleared, so the result is false,
	 * matching ARCHIVED_EDEFAULT.
	 */
	public boolean isArchived() {
		if ((ALL_FLAGS & ARCHIVED_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * The value bit is written first and the set bit second. Setting false on a fresh object still
	 * turns isSetArchived true, and the notification reports the old and new boolean values.
	 */
	public void setArchived(boolean newArchived) {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG; else ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 36 + EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
	}

	/**
	 * Clears both bits so the value and the set state return to the default together.
	 */
	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 36 + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	public boolean isSetArchived() {
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getReserved() {
		return reserved;
	}
	

	/**
	 * Same pattern as setType, under feature number 37, the last feature whose bit is in
	 * ALL_FLAGS.
	 */
	public void setReserved(String newReserved) {
		String oldReserved = reserved;
		reserved = newReserved;
		boolean oldReservedESet = (ALL_FLAGS & RESERVED_ESETFLAG) != 0;
		ALL_FLAGS |= RESERVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 37 + EOFFSET_CORRECTION, oldReserved, reserved, !oldReservedESet));
	}

	public void unsetReserved() {
		String oldReserved = reserved;
		boolean oldReservedESet = (ALL_FLAGS & RESERVED_ESETFLAG) != 0;
		reserved = RESERVED_EDEFAULT;
		ALL_FLAGS &= ~RESERVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 37 + EOFFSET_CORRECTION, oldReserved, RESERVED_EDEFAULT, oldReservedESet));
	}

	public boolean isSetReserved() {
		if ((ALL_FLAGS & RESERVED_ESETFLAG) != 0)
			return true;
		return false;
	}


	/**
	 * Same two-bit layout as archived, but in ALL_FLAGS1 bits 0 and 1.
	 */
	public boolean isHFS() {
		if ((ALL_FLAGS1 & HFS_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Value bit first, then set bit, as in setArchived, notifying under feature number 38.
	 */
	public void setHFS(boolean newHFS) {
		boolean oldHFS = (ALL_FLAGS1 & HFS_EFLAG) != 0;
		if (newHFS) ALL_FLAGS1 |= HFS_EFLAG; else ALL_FLAGS1 &= ~HFS_EFLAG;
		boolean oldHFSESet = (ALL_FLAGS1 & HFS_ESETFLAG) != 0;
		ALL_FLAGS1 |= HFS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 38 + EOFFSET_CORRECTION, oldHFS, newHFS, !oldHFSESet));
	}

	/**
	 * Clears value and set bit together, so isHFS returns false afterwards.
	 */
	public void unsetHFS() {
		boolean oldHFS = (ALL_FLAGS1 & HFS_EFLAG) != 0;
		boolean oldHFSESet = (ALL_FLAGS1 & HFS_ESETFLAG) != 0;
		ALL_FLAGS1 &= ~HFS_EFLAG;
		ALL_FLAGS1 &= ~HFS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 38 + EOFFSET_CORRECTION, oldHFS, HFS_EDEFAULT, oldHFSESet));
	}

	public boolean isSetHFS() {
		if ((ALL_FLAGS1 & HFS_ESETFLAG) != 0)
			return true;
		return false;
	}


	public String getResolvedTo() {
		return resolvedTo;
	}
	

	/**
	 * The only String feature whose set bit lives in ALL_FLAGS1, at bit 2.
	 */
	public void setResolvedTo(String newResolvedTo) {
		String oldResolvedTo = resolvedTo;
		resolvedTo = newResolvedTo;
		boolean oldResolvedToESet = (ALL_FLAGS1 & RESOLVED_TO_ESETFLAG) != 0;
		ALL_FLAGS1 |= RESOLVED_TO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 39 + EOFFSET_CORRECTION, oldResolvedTo, resolvedTo, !oldResolvedToESet));
	}

	public void unsetResolvedTo() {
		String oldResolvedTo = resolvedTo;
		boolean oldResolvedToESet = (ALL_FLAGS1 & RESOLVED_TO_ESETFLAG) != 0;
		resolvedTo = RESOLVED_TO_EDEFAULT;
		ALL_FLAGS1 &= ~RESOLVED_TO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 39 + EOFFSET_CORRECTION, oldResolvedTo, RESOLVED_TO_EDEFAULT, oldResolvedToESet));
	}

	public boolean isSetResolvedTo() {
		if ((ALL_FLAGS1 & RESOLVED_TO_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Subtracts the offset first, so IDs 21 through 39 plus the offset are handled here and every
	 * other ID goes to the superclass. Case 24 returns the stored build path, compressed when it
	 * was long, and the booleans come back as Boolean.TRUE or Boolean.FALSE.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return getType();
			case 22:
				return getInputType();
			case 23:
				return getBuildFile();
			case 24:
				return getBuildPath();
			case 25:
				// resolve decides whether a proxy reference is resolved and replaced, or returned
				// as it is.
				if (resolve) return getComponent();
				return basicGetComponent();
			case 26:
				if (resolve) return getFile();
				return basicGetFile();
			case 27:
				return getFileStateUUID();
			case 28:
				return getModule();
			case 29:
				return getPathName();
			case 30:
				return getResourceDefinitionUUID();
			case 31:
				return getResourceDefinitionStateUUID();
			case 32:
				return getSCMLocation();
			case 33:
				return getServiceProgram();
			case 34:
				return getTimestamp();
			case 35:
				return getPromotionBuildPath();
			case 36:
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case 37:
				return getReserved();
			case 38:
				return isHFS() ? Boolean.TRUE : Boolean.FALSE;
			case 39:
				return getResolvedTo();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts the value to the feature's type before calling the typed setter, so a value of the
	 * wrong type throws ClassCastException, and a null for 36 or 38 throws NullPointerException on
	 * unboxing. Build path values go through setBuildPath and so are compressed when long.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				setType((String)newValue);
				return;
			case 22:
				setInputType((String)newValue);
				return;
			case 23:
				setBuildFile((String)newValue);
				return;
			case 24:
				setBuildPath((String)newValue);
				return;
			case 25:
				setComponent((IComponentHandle)newValue);
				return;
			case 26:
				setFile((IVersionableHandle)newValue);
				return;
			case 27:
				setFileStateUUID((UUID)newValue);
				return;
			case 28:
				setModule((String)newValue);
				return;
			case 29:
				setPathName((String)newValue);
				return;
			case 30:
				setResourceDefinitionUUID((UUID)newValue);
				return;
			case 31:
				setResourceDefinitionStateUUID((UUID)newValue);
				return;
			case 32:
				setSCMLocation((String)newValue);
				return;
			case 33:
				setServiceProgram((String)newValue);
				return;
			case 34:
				setTimestamp((Timestamp)newValue);
				return;
			case 35:
				setPromotionBuildPath((String)newValue);
				return;
			case 36:
				setArchived(((Boolean)newValue).booleanValue());
				return;
			case 37:
				setReserved((String)newValue);
				return;
			case 38:
				setHFS(((Boolean)newValue).booleanValue());
				return;
			case 39:
				setResolvedTo((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Routes to the typed unset methods, each of which restores the default, clears the set bit
	 * and notifies.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetType();
				return;
			case 22:
				unsetInputType();
				return;
			case 23:
				unsetBuildFile();
				return;
			case 24:
				unsetBuildPath();
				return;
			case 25:
				unsetComponent();
				return;
			case 26:
				unsetFile();
				return;
			case 27:
				unsetFileStateUUID();
				return;
			case 28:
				unsetModule();
				return;
			case 29:
				unsetPathName();
				return;
			case 30:
				unsetResourceDefinitionUUID();
				return;
			case 31:
				unsetResourceDefinitionStateUUID();
				return;
			case 32:
				unsetSCMLocation();
				return;
			case 33:
				unsetServiceProgram();
				return;
			case 34:
				unsetTimestamp();
				return;
			case 35:
				unsetPromotionBuildPath();
				return;
			case 36:
				unsetArchived();
				return;
			case 37:
				unsetReserved();
				return;
			case 38:
				unsetHFS();
				return;
			case 39:
				unsetResolvedTo();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits rather than by comparing with the default, so a feature explicitly
	 * set to its default value still reports true.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetType();
			case 22:
				return isSetInputType();
			case 23:
				return isSetBuildFile();
			case 24:
				return isSetBuildPath();
			case 25:
				return isSetComponent();
			case 26:
				return isSetFile();
			case 27:
				return isSetFileStateUUID();
			case 28:
				return isSetModule();
			case 29:
				return isSetPathName();
			case 30:
				return isSetResourceDefinitionUUID();
			case 31:
				return isSetResourceDefinitionStateUUID();
			case 32:
				return isSetSCMLocation();
			case 33:
				return isSetServiceProgram();
			case 34:
				return isSetTimestamp();
			case 35:
				return isSetPromotionBuildPath();
			case 36:
				return isSetArchived();
			case 37:
				return isSetReserved();
			case 38:
				return isSetHFS();
			case 39:
				return isSetResolvedTo();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Translates a feature ID declared by one of the model's interfaces into this class's ID. The
	 * first three types listed yield -1 for every ID, meaning they add no features here. For
	 * InputBuildFile each ID in the handled range maps to itself, for example 25 plus the offset
	 * returns 25 plus the offset, and any other ID gives -1. Other classes go to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == IInputBuildFileHandle.class) {
			return -1;
		}
		if (baseClass == InputBuildFileHandle.class) {
			return -1;
		}
		if (baseClass == IInputBuildFile.class) {
			return -1;
		}
		if (baseClass == InputBuildFile.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				case 30: return 30 + EOFFSET_CORRECTION;
				case 31: return 31 + EOFFSET_CORRECTION;
				case 32: return 32 + EOFFSET_CORRECTION;
				case 33: return 33 + EOFFSET_CORRECTION;
				case 34: return 34 + EOFFSET_CORRECTION;
				case 35: return 35 + EOFFSET_CORRECTION;
				case 36: return 36 + EOFFSET_CORRECTION;
				case 37: return 37 + EOFFSET_CORRECTION;
				case 38: return 38 + EOFFSET_CORRECTION;
				case 39: return 39 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		// A proxy prints only the superclass text, without any feature values.
		if (eIsProxy()) return super.toString();

		// Each feature prints its value when its set bit is on and <unset> otherwise. Component,
		// file and parserOutputBuildPath are not printed.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (type: ");
		if ((ALL_FLAGS & TYPE_ESETFLAG) != 0)
			result.append(type);
		else
			result.append("<unset>");
		result.append(", inputType: ");
		if ((ALL_FLAGS & INPUT_TYPE_ESETFLAG) != 0)
			result.append(inputType);
		else
			result.append("<unset>");
		result.append(", buildFile: ");
		if ((ALL_FLAGS & BUILD_FILE_ESETFLAG) != 0)
			result.append(buildFile);
		else
			result.append("<unset>");
		// The build path appears in its stored form, so a long path shows as the marker followed
		// by Base64 text.
		result.append(", buildPath: ");
		if ((ALL_FLAGS & BUILD_PATH_ESETFLAG) != 0)
			result.append(buildPath);
		else
			result.append("<unset>");
		result.append(", fileStateUUID: ");
		if ((ALL_FLAGS & FILE_STATE_UUID_ESETFLAG) != 0)
			result.append(fileStateUUID);
		else
			result.append("<unset>");
		result.append(", module: ");
		if ((ALL_FLAGS & MODULE_ESETFLAG) != 0)
			result.append(module);
		else
			result.append("<unset>");
		result.append(", pathName: ");
		if ((ALL_FLAGS & PATH_NAME_ESETFLAG) != 0)
			result.append(pathName);
		else
			result.append("<unset>");
		result.append(", resourceDefinitionUUID: ");
		if ((ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0)
			result.append(resourceDefinitionUUID);
		else
			result.append("<unset>");
		result.append(", resourceDefinitionStateUUID: ");
		if ((ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0)
			result.append(resourceDefinitionStateUUID);
		else
			result.append("<unset>");
		result.append(", SCMLocation: ");
		if ((ALL_FLAGS & SCM_LOCATION_ESETFLAG) != 0)
			result.append(scmLocation);
		else
			result.append("<unset>");
		result.append(", serviceProgram: ");
		if ((ALL_FLAGS & SERVICE_PROGRAM_ESETFLAG) != 0)
			result.append(serviceProgram);
		else
			result.append("<unset>");
		result.append(", timestamp: ");
		if ((ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0)
			result.append(timestamp);
		else
			result.append("<unset>");
		result.append(", promotionBuildPath: ");
		if ((ALL_FLAGS & PROMOTION_BUILD_PATH_ESETFLAG) != 0)
			result.append(promotionBuildPath);
		else
			result.append("<unset>");
		// Boolean features print their value bit as true or false once set.
		result.append(", archived: ");
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0)
			result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", reserved: ");
		if ((ALL_FLAGS & RESERVED_ESETFLAG) != 0)
			result.append(reserved);
		else
			result.append("<unset>");
		result.append(", HFS: ");
		// HFS is read from ALL_FLAGS1, unlike archived above.
		if ((ALL_FLAGS1 & HFS_ESETFLAG) != 0)
			result.append((ALL_FLAGS1 & HFS_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", resolvedTo: ");
		if ((ALL_FLAGS1 & RESOLVED_TO_ESETFLAG) != 0)
			result.append(resolvedTo);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * Plain setter for the field outside the model. It neither notifies nor marks anything as set.
	 */
	public void setParserOutputBuildPath(String parserOutputBuildPath) {
		this.parserOutputBuildPath = parserOutputBuildPath;
	}

	/**
	 * Returns null until setParserOutputBuildPath is called. The value is independent of buildPath
	 * and its compression.
	 */
	public String getParserOutputBuildPath() {
		return parserOutputBuildPath;
	}
}
