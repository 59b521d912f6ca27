package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildLogHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLog;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildLogHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class BuildLogImpl extends SimpleItemImpl implements BuildLog {
    /**
     * The cached value of the '{@link #getLogFile() <em>Log File</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLogFile()
     * @generated
     * @ordered
     */
    protected String logFile = LOG_FILE_EDEFAULT;

    /**
     * The default value of the '{@link #getLogPath() <em>Log Path</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLogPath()
     * @generated
     * @ordered
     */
    protected static final String LOG_PATH_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getLogPath() <em>Log Path</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLogPath()
     * @generated
     * @ordered
     */
    protected String logPath = LOG_PATH_EDEFAULT;

    /**
     * This is true if the Log Path attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int LOG_PATH_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getResourceDefinitionUUID() <em>Resource Definition UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResourceDefinitionUUID()
     * @generated
     * @ordered
     */
    protected static final UUID RESOURCE_DEFINITION_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResourceDefinitionUUID() <em>Resource Definition UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResourceDefinitionUUID()
     * @generated
     * @ordered
     */
    protected UUID resourceDefinitionUUID = RESOURCE_DEFINITION_UUID_EDEFAULT;

    /**
     * This is true if the Resource Definition UUID attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RESOURCE_DEFINITION_UUID_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #getResourceDefinitionStateUUID() <em>Resource Definition State UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResourceDefinitionStateUUID()
     * @generated
     * @ordered
     */
    protected static final UUID RESOURCE_DEFINITION_STATE_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResourceDefinitionStateUUID() <em>Resource Definition State UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getResourceDefinitionStateUUID()
     * @generated
     * @ordered
     */
    protected UUID resourceDefinitionStateUUID = RESOURCE_DEFINITION_STATE_UUID_EDEFAULT;

    /**
     * This is true if the Resource Definition State UUID attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RESOURCE_DEFINITION_STATE_UUID_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getTranslatorUUID() <em>Translator UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTranslatorUUID()
     * @generated
     * @ordered
     */
    protected static final UUID TRANSLATOR_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTranslatorUUID() <em>Translator UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTranslatorUUID()
     * @generated
     * @ordered
     */
    protected UUID translatorUUID = TRANSLATOR_UUID_EDEFAULT;

    /**
     * This is true if the Translator UUID attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TRANSLATOR_UUID_ESETFLAG = 1 << 15;

    /**
     * The default value of the '{@link #getTranslatorStateUUID() <em>Translator State UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTranslatorStateUUID()
     * @generated
     * @ordered
     */
    protected static final UUID TRANSLATOR_STATE_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTranslatorStateUUID() <em>Translator State UUID</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTranslatorStateUUID()
     * @generated
     * @ordered
     */
    protected UUID translatorStateUUID = TRANSLATOR_STATE_UUID_EDEFAULT;

    /**
     * This is true if the Translator State UUID attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TRANSLATOR_STATE_UUID_ESETFLAG = 1 << 16;

    /**
     * The default value of the '{@link #getDdIndex() <em>Dd Index</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getDdIndex()
     * @generated not
     * @ordered
     */
    protected static final int DD_INDEX_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getDdIndex() <em>Dd Index</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getDdIndex()
     * @generated not
     * @ordered
     */
    protected int ddIndex = DD_INDEX_EDEFAULT;

    /**
     * This is true if the Dd Index attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int DD_INDEX_ESETFLAG = 1 << 17;

    /**
     * The default value of the '{@link #getType() <em>Type</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getType()
     * @generated
     * @ordered
     */
    protected static final String TYPE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getType()
     * @generated
     * @ordered
     */
    protected String type = TYPE_EDEFAULT;

    /**
     * This is true if the Type attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TYPE_ESETFLAG = 1 << 18;

    /**
     * The default value of the '{@link #getHost() <em>Host</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getHost()
     * @generated
     * @ordered
     */
    protected static final String HOST_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getHost() <em>Host</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getHost()
     * @generated
     * @ordered
     */
    protected String host = HOST_EDEFAULT;

    /**
     * This is true if the Host attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int HOST_ESETFLAG = 1 << 19;

    /**
     * The default value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTimestamp()
     * @generated
     * @ordered
     */
    protected static final Timestamp TIMESTAMP_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTimestamp() <em>Timestamp</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getTimestamp()
     * @generated
     * @ordered
     */
    protected Timestamp timestamp = TIMESTAMP_EDEFAULT;

    /**
     * This is true if the Timestamp attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TIMESTAMP_ESETFLAG = 1 << 20;

    /**
     * The default value of the '{@link #isSequential() <em>Sequential</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isSequential()
     * @generated
     * @ordered
     */
    protected static final boolean SEQUENTIAL_EDEFAULT = false;

    /**
     * The flag holding the value of the Sequential attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int SEQUENTIAL_EFLAG = 1 << 21;

    /**
     * This is true if the Sequential attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SEQUENTIAL_ESETFLAG = 1 << 22;

    /**
     * The default value of the '{@link #isCompacted() <em>Compacted</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isCompacted()
     * @generated
     * @ordered
     */
    protected static final boolean COMPACTED_EDEFAULT = false;

    /**
     * The flag holding the value of the Compacted attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     * @ordered
     */
    protected static final int COMPACTED_EFLAG = 1 << 23;

    /**
     * This is true if the Compacted attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int COMPACTED_ESETFLAG = 1 << 24;

    /**
     * <!-- begin-user-doc -->
     * An array of bit flags to represent the values of boolean attributes.
     * <!-- end-user-doc -->
     * @generated not
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc -->
     * Offset between the feature IDs of this class and the local numbering used below.
     * <!-- end-user-doc -->
     * @generated not
     * @ordered
     */
    private static final int EOFFSET_CORRECTION = BuildmapPackage.Literals.BUILD_LOG.getFeatureID(BuildmapPackage.Literals.BUILD_LOG__LOG_FILE) - 18;

    /**
     * The default value of the '{@link #getLogFile() <em>Log File</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #getLogFile()
     * @generated
     * @ordered
     */
    protected static final String LOG_FILE_EDEFAULT = null;

    /**
     * This is true if the Log File attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int LOG_FILE_ESETFLAG = 1 << 11;

    protected BuildLogImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BuildmapPackage.Literals.BUILD_LOG;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String newLogFile) {
        String oldLogFile = logFile;
        logFile = newLogFile;
        boolean oldLogFileESet = (ALL_FLAGS & LOG_FILE_ESETFLAG) != 0;
        ALL_FLAGS |= LOG_FILE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldLogFile, logFile, !oldLogFileESet));
    }

    public void unsetLogFile() {
        String oldLogFile = logFile;
        boolean oldLogFileESet = (ALL_FLAGS & LOG_FILE_ESETFLAG) != 0;
        logFile = LOG_FILE_EDEFAULT;
        ALL_FLAGS &= ~LOG_FILE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldLogFile, LOG_FILE_EDEFAULT, oldLogFileESet));
    }

    public boolean isSetLogFile() {
        if ((ALL_FLAGS & LOG_FILE_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String newLogPath) {
        String oldLogPath = logPath;
        logPath = newLogPath;
        boolean oldLogPathESet = (ALL_FLAGS & LOG_PATH_ESETFLAG) != 0;
        ALL_FLAGS |= LOG_PATH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldLogPath, logPath, !oldLogPathESet));
    }

    public void unsetLogPath() {
        String oldLogPath = logPath;
        boolean oldLogPathESet = (ALL_FLAGS & LOG_PATH_ESETFLAG) != 0;
        logPath = LOG_PATH_EDEFAULT;
        ALL_FLAGS &= ~LOG_PATH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldLogPath, LOG_PATH_EDEFAULT, oldLogPathESet));
    }

    public boolean isSetLogPath() {
        if ((ALL_FLAGS & LOG_PATH_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public UUID getResourceDefinitionUUID() {
        return resourceDefinitionUUID;
    }

    public void setResourceDefinitionUUID(UUID newResourceDefinitionUUID) {
        UUID oldResourceDefinitionUUID = resourceDefinitionUUID;
        resourceDefinitionUUID = newResourceDefinitionUUID;
        boolean oldResourceDefinitionUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= RESOURCE_DEFINITION_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldResourceDefinitionUUID, resourceDefinitionUUID, !oldResourceDefinitionUUIDESet));
    }

    public void unsetResourceDefinitionUUID() {
        UUID oldResourceDefinitionUUID = resourceDefinitionUUID;
        boolean oldResourceDefinitionUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0;
        resourceDefinitionUUID = RESOURCE_DEFINITION_UUID_EDEFAULT;
        ALL_FLAGS &= ~RESOURCE_DEFINITION_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldResourceDefinitionUUID, RESOURCE_DEFINITION_UUID_EDEFAULT, oldResourceDefinitionUUIDESet));
    }

    public boolean isSetResourceDefinitionUUID() {
        if ((ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public UUID getResourceDefinitionStateUUID() {
        return resourceDefinitionStateUUID;
    }

    public void setResourceDefinitionStateUUID(UUID newResourceDefinitionStateUUID) {
        UUID oldResourceDefinitionStateUUID = resourceDefinitionStateUUID;
        resourceDefinitionStateUUID = newResourceDefinitionStateUUID;
        boolean oldResourceDefinitionStateUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= RESOURCE_DEFINITION_STATE_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldResourceDefinitionStateUUID, resourceDefinitionStateUUID, !oldResourceDefinitionStateUUIDESet));
    }

    public void unsetResourceDefinitionStateUUID() {
        UUID oldResourceDefinitionStateUUID = resourceDefinitionStateUUID;
        boolean oldResourceDefinitionStateUUIDESet = (ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0;
        resourceDefinitionStateUUID = RESOURCE_DEFINITION_STATE_UUID_EDEFAULT;
        ALL_FLAGS &= ~RESOURCE_DEFINITION_STATE_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldResourceDefinitionStateUUID, RESOURCE_DEFINITION_STATE_UUID_EDEFAULT, oldResourceDefinitionStateUUIDESet));
    }

    public boolean isSetResourceDefinitionStateUUID() {
        if ((ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public UUID getTranslatorUUID() {
        return translatorUUID;
    }

    public void setTranslatorUUID(UUID newTranslatorUUID) {
        UUID oldTranslatorUUID = translatorUUID;
        translatorUUID = newTranslatorUUID;
        boolean oldTranslatorUUIDESet = (ALL_FLAGS & TRANSLATOR_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= TRANSLATOR_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldTranslatorUUID, translatorUUID, !oldTranslatorUUIDESet));
    }

    public void unsetTranslatorUUID() {
        UUID oldTranslatorUUID = translatorUUID;
        boolean oldTranslatorUUIDESet = (ALL_FLAGS & TRANSLATOR_UUID_ESETFLAG) != 0;
        translatorUUID = TRANSLATOR_UUID_EDEFAULT;
        ALL_FLAGS &= ~TRANSLATOR_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldTranslatorUUID, TRANSLATOR_UUID_EDEFAULT, oldTranslatorUUIDESet));
    }

    public boolean isSetTranslatorUUID() {
        if ((ALL_FLAGS & TRANSLATOR_UUID_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public UUID getTranslatorStateUUID() {
        return translatorStateUUID;
    }

    public void setTranslatorStateUUID(UUID newTranslatorStateUUID) {
        UUID oldTranslatorStateUUID = translatorStateUUID;
        translatorStateUUID = newTranslatorStateUUID;
        boolean oldTranslatorStateUUIDESet = (ALL_FLAGS & TRANSLATOR_STATE_UUID_ESETFLAG) != 0;
        ALL_FLAGS |= TRANSLATOR_STATE_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldTranslatorStateUUID, translatorStateUUID, !oldTranslatorStateUUIDESet));
    }

    public void unsetTranslatorStateUUID() {
        UUID oldTranslatorStateUUID = translatorStateUUID;
        boolean oldTranslatorStateUUIDESet = (ALL_FLAGS & TRANSLATOR_STATE_UUID_ESETFLAG) != 0;
        translatorStateUUID = TRANSLATOR_STATE_UUID_EDEFAULT;
        ALL_FLAGS &= ~TRANSLATOR_STATE_UUID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldTranslatorStateUUID, TRANSLATOR_STATE_UUID_EDEFAULT, oldTranslatorStateUUIDESet));
    }

    public boolean isSetTranslatorStateUUID() {
        if ((ALL_FLAGS & TRANSLATOR_STATE_UUID_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public int getDdIndex() {
        return ddIndex;
    }

    public void setDdIndex(int newDdIndex) {
        int oldDdIndex = ddIndex;
        ddIndex = newDdIndex;
        boolean oldDdIndexESet = (ALL_FLAGS & DD_INDEX_ESETFLAG) != 0;
        ALL_FLAGS |= DD_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldDdIndex, ddIndex, !oldDdIndexESet));
    }

    public void unsetDdIndex() {
        int oldDdIndex = ddIndex;
        boolean oldDdIndexESet = (ALL_FLAGS & DD_INDEX_ESETFLAG) != 0;
        ddIndex = DD_INDEX_EDEFAULT;
        ALL_FLAGS &= ~DD_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldDdIndex, DD_INDEX_EDEFAULT, oldDdIndexESet));
    }

    public boolean isSetDdIndex() {
        if ((ALL_FLAGS & DD_INDEX_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String newType) {
        String oldType = type;
        type = newType;
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldType, type, !oldTypeESet));
    }

    public void unsetType() {
        String oldType = type;
        boolean oldTypeESet = (ALL_FLAGS & TYPE_ESETFLAG) != 0;
        type = TYPE_EDEFAULT;
        ALL_FLAGS &= ~TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldType, TYPE_EDEFAULT, oldTypeESet));
    }

    public boolean isSetType() {
        if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String newHost) {
        String oldHost = host;
        host = newHost;
        boolean oldHostESet = (ALL_FLAGS & HOST_ESETFLAG) != 0;
        ALL_FLAGS |= HOST_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldHost, host, !oldHostESet));
    }

    public void unsetHost() {
        String oldHost = host;
        boolean oldHostESet = (ALL_FLAGS & HOST_ESETFLAG) != 0;
        host = HOST_EDEFAULT;
        ALL_FLAGS &= ~HOST_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldHost, HOST_EDEFAULT, oldHostESet));
    }

    public boolean isSetHost() {
        if ((ALL_FLAGS & HOST_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp newTimestamp) {
        Timestamp oldTimestamp = timestamp;
        timestamp = newTimestamp;
        boolean oldTimestampESet = (ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
        ALL_FLAGS |= TIMESTAMP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldTimestamp, timestamp, !oldTimestampESet));
    }

    public void unsetTimestamp() {
        Timestamp oldTimestamp = timestamp;
        boolean oldTimestampESet = (ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0;
        timestamp = TIMESTAMP_EDEFAULT;
        ALL_FLAGS &= ~TIMESTAMP_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldTimestamp, TIMESTAMP_EDEFAULT, oldTimestampESet));
    }

    public boolean isSetTimestamp() {
        if ((ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSequential() {
        if ((ALL_FLAGS & SEQUENTIAL_EFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setSequential(boolean newSequential) {
        boolean oldSequential = (ALL_FLAGS & SEQUENTIAL_EFLAG) != 0;
        if (newSequential) {
            ALL_FLAGS |= SEQUENTIAL_EFLAG;
        } else {
            ALL_FLAGS &= ~SEQUENTIAL_EFLAG;
        }
        boolean oldSequentialESet = (ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0;
        ALL_FLAGS |= SEQUENTIAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldSequential, newSequential, !oldSequentialESet));
    }

    public void unsetSequential() {
        boolean oldSequential = (ALL_FLAGS & SEQUENTIAL_EFLAG) != 0;
        boolean oldSequentialESet = (ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~SEQUENTIAL_EFLAG;
        ALL_FLAGS &= ~SEQUENTIAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldSequential, SEQUENTIAL_EDEFAULT, oldSequentialESet));
    }

    public boolean isSetSequential() {
        if ((ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCompacted() {
        if ((ALL_FLAGS & COMPACTED_EFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setCompacted(boolean newCompacted) {
        boolean oldCompacted = (ALL_FLAGS & COMPACTED_EFLAG) != 0;
        if (newCompacted) {
            ALL_FLAGS |= COMPACTED_EFLAG;
        } else {
            ALL_FLAGS &= ~COMPACTED_EFLAG;
        }
        boolean oldCompactedESet = (ALL_FLAGS & COMPACTED_ESETFLAG) != 0;
        ALL_FLAGS |= COMPACTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldCompacted, newCompacted, !oldCompactedESet));
    }

    public void unsetCompacted() {
        boolean oldCompacted = (ALL_FLAGS & COMPACTED_EFLAG) != 0;
        boolean oldCompactedESet = (ALL_FLAGS & COMPACTED_ESETFLAG) != 0;
        ALL_FLAGS &= ~COMPACTED_EFLAG;
        ALL_FLAGS &= ~COMPACTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldCompacted, COMPACTED_EDEFAULT, oldCompactedESet));
    }

    public boolean isSetCompacted() {
        if ((ALL_FLAGS & COMPACTED_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return getLogFile();
            case 19:
                return getLogPath();
            case 20:
                return getResourceDefinitionUUID();
            case 21:
                return getResourceDefinitionStateUUID();
            case 22:
                return getTranslatorUUID();
            case 23:
                return getTranslatorStateUUID();
            case 24:
                return new Integer(getDdIndex());
            case 25:
                return getType();
            case 26:
                return getHost();
            case 27:
                return getTimestamp();
            case 28:
                return isSequential() ? Boolean.TRUE : Boolean.FALSE;
            case 29:
                return isCompacted() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                setLogFile((String)newValue);
                return;
            case 19:
                setLogPath((String)newValue);
                return;
            case 20:
                setResourceDefinitionUUID((UUID)newValue);
                return;
            case 21:
                setResourceDefinitionStateUUID((UUID)newValue);
                return;
            case 22:
                setTranslatorUUID((UUID)newValue);
                return;
            case 23:
                setTranslatorStateUUID((UUID)newValue);
                return;
            case 24:
                setDdIndex(((Integer)newValue).intValue());
                return;
            case 25:
                setType((String)newValue);
                return;
            case 26:
                setHost((String)newValue);
                return;
            case 27:
                setTimestamp((Timestamp)newValue);
                return;
            case 28:
                setSequential(((Boolean)newValue).booleanValue());
                return;
            case 29:
                setCompacted(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                unsetLogFile();
                return;
            case 19:
                unsetLogPath();
                return;
            case 20:
                unsetResourceDefinitionUUID();
                return;
            case 21:
                unsetResourceDefinitionStateUUID();
                return;
            case 22:
                unsetTranslatorUUID();
                return;
            case 23:
                unsetTranslatorStateUUID();
                return;
            case 24:
                unsetDdIndex();
                return;
            case 25:
                unsetType();
                return;
            case 26:
                unsetHost();
                return;
            case 27:
                unsetTimestamp();
                return;
            case 28:
                unsetSequential();
                return;
            case 29:
                unsetCompacted();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return isSetLogFile();
            case 19:
                return isSetLogPath();
            case 20:
                return isSetResourceDefinitionUUID();
            case 21:
                return isSetResourceDefinitionStateUUID();
            case 22:
                return isSetTranslatorUUID();
            case 23:
                return isSetTranslatorStateUUID();
            case 24:
                return isSetDdIndex();
            case 25:
                return isSetType();
            case 26:
                return isSetHost();
            case 27:
                return isSetTimestamp();
            case 28:
                return isSetSequential();
            case 29:
                return isSetCompacted();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps feature IDs of the log interfaces onto this class; the handle and
     * item interfaces contribute no features of their own.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IBuildLogHandle.class) {
            return -1;
        }
        if (baseClass == BuildLogHandle.class) {
            return -1;
        }
        if (baseClass == IBuildLog.class) {
            return -1;
        }
        if (baseClass == BuildLog.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 18:
                    return 18 + EOFFSET_CORRECTION;
                case 19:
                    return 19 + EOFFSET_CORRECTION;
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                case 24:
                    return 24 + EOFFSET_CORRECTION;
                case 25:
                    return 25 + EOFFSET_CORRECTION;
                case 26:
                    return 26 + EOFFSET_CORRECTION;
                case 27:
                    return 27 + EOFFSET_CORRECTION;
                case 28:
                    return 28 + EOFFSET_CORRECTION;
                case 29:
                    return 29 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (logFile: ");
        if ((ALL_FLAGS & LOG_FILE_ESETFLAG) != 0) {
            result.append(logFile);
        } else {
            result.append("<unset>");
        }
        result.append(", logPath: ");
        if ((ALL_FLAGS & LOG_PATH_ESETFLAG) != 0) {
            result.append(logPath);
        } else {
            result.append("<unset>");
        }
        result.append(", resourceDefinitionUUID: ");
        if ((ALL_FLAGS & RESOURCE_DEFINITION_UUID_ESETFLAG) != 0) {
            result.append(resourceDefinitionUUID);
        } else {
            result.append("<unset>");
        }
        result.append(", resourceDefinitionStateUUID: ");
        if ((ALL_FLAGS & RESOURCE_DEFINITION_STATE_UUID_ESETFLAG) != 0) {
            result.append(resourceDefinitionStateUUID);
        } else {
            result.append("<unset>");
        }
        result.append(", translatorUUID: ");
        if ((ALL_FLAGS & TRANSLATOR_UUID_ESETFLAG) != 0) {
            result.append(translatorUUID);
        } else {
            result.append("<unset>");
        }
        result.append(", translatorStateUUID: ");
        if ((ALL_FLAGS & TRANSLATOR_STATE_UUID_ESETFLAG) != 0) {
            result.append(translatorStateUUID);
        } else {
            result.append("<unset>");
        }
        result.append(", ddIndex: ");
        if ((ALL_FLAGS & DD_INDEX_ESETFLAG) != 0) {
            result.append(ddIndex);
        } else {
            result.append("<unset>");
        }
        result.append(", type: ");
        if ((ALL_FLAGS & TYPE_ESETFLAG) != 0) {
            result.append(type);
        } else {
            result.append("<unset>");
        }
        result.append(", host: ");
        if ((ALL_FLAGS & HOST_ESETFLAG) != 0) {
            result.append(host);
        } else {
            result.append("<unset>");
        }
        result.append(", timestamp: ");
        if ((ALL_FLAGS & TIMESTAMP_ESETFLAG) != 0) {
            result.append(timestamp);
        } else {
            result.append("<unset>");
        }
        result.append(", sequential: ");
        if ((ALL_FLAGS & SEQUENTIAL_ESETFLAG) != 0) {
            result.append((ALL_FLAGS & SEQUENTIAL_EFLAG) != 0);
        } else {
            result.append("<unset>");
        }
        result.append(", compacted: ");
        if ((ALL_FLAGS & COMPACTED_ESETFLAG) != 0) {
            result.append((ALL_FLAGS & COMPACTED_EFLAG) != 0);
        } else {
            result.append("<unset>");
        }
        result.append(')');
        return result.toString();
    }
}
