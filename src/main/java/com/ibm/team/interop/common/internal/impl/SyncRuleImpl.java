package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.PropertyMapping;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.SyncRuleHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An implementation of the model object '<em><b>Sync Rule</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link SyncRuleImpl#getName <em>Name</em>}</li>
 *   <li>{@link SyncRuleImpl#getExternalTypeName <em>External Type Name</em>}</li>
 *   <li>{@link SyncRuleImpl#getPropertyMappings <em>Property Mappings</em>}</li>
 *   <li>{@link SyncRuleImpl#getMaxCycleCount <em>Max Cycle Count</em>}</li>
 *   <li>{@link SyncRuleImpl#isOutgoingDisabled <em>Outgoing Disabled</em>}</li>
 *   <li>{@link SyncRuleImpl#isSyncAllItemStates <em>Sync All Item States</em>}</li>
 *   <li>{@link SyncRuleImpl#getSyncInfo <em>Sync Info</em>}</li>
 *   <li>{@link SyncRuleImpl#getSyncItemTypeName <em>Sync Item Type Name</em>}</li>
 *   <li>{@link SyncRuleImpl#getSyncItemTypeNsURI <em>Sync Item Type Ns URI</em>}</li>
 *   <li>{@link SyncRuleImpl#getSyncItemTypeQualifier <em>Sync Item Type Qualifier</em>}</li>
 *   <li>{@link SyncRuleImpl#getExternalManager <em>External Manager</em>}</li>
 *   <li>{@link SyncRuleImpl#getExternalRepository <em>External Repository</em>}</li>
 *   <li>{@link SyncRuleImpl#getItemManager <em>Item Manager</em>}</li>
 *   <li>{@link SyncRuleImpl#getProjectArea <em>Project Area</em>}</li>
 *   <li>{@link SyncRuleImpl#getEnabledTeamAreas <em>Enabled Team Areas</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class SyncRuleImpl extends AuditableImpl implements SyncRule {
    // Using an int for allFlags in order to track more than 8 flags
    protected int ALL_FLAGS = 0;
    // Bit masks within ALL_FLAGS
    protected static final int NAME_ESETFLAG = 16384;
	/**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * @generated
     * @ordered
     * @see #getName()
     */
    protected String name = NAME_EDEFAULT;
	protected static final int EXTERNAL_TYPE_NAME_ESETFLAG = 32768;
	/**
     * The default value of the '{@link #getExternalTypeName() <em>External Type Name</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final String EXTERNAL_TYPE_NAME_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getExternalTypeName() <em>External Type Name</em>}' attribute.
     * @generated
     * @ordered
     * @see #getExternalTypeName()
     */
    protected String externalTypeName = EXTERNAL_TYPE_NAME_EDEFAULT;
	protected static final int SYNC_ITEM_TYPE_NAME_ESETFLAG = 65536;
	/**
     * The default value of the '{@link #getSyncItemTypeName() <em>Sync Item Type Name</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final String SYNC_ITEM_TYPE_NAME_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getSyncItemTypeName() <em>Sync Item Type Name</em>}' attribute.
     * @generated
     * @ordered
     * @see #getSyncItemTypeName()
     */
    protected String syncItemTypeName = SYNC_ITEM_TYPE_NAME_EDEFAULT;
	protected static final int SYNC_ITEM_TYPE_NS_URI_ESETFLAG = 131072;
	/**
     * The default value of the '{@link #getSyncItemTypeNsURI() <em>Sync Item Type Ns URI</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final String SYNC_ITEM_TYPE_NS_URI_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getSyncItemTypeNsURI() <em>Sync Item Type Ns URI</em>}' attribute.
     * @generated
     * @ordered
     * @see #getSyncItemTypeNsURI()
     */
    protected String syncItemTypeNsURI = SYNC_ITEM_TYPE_NS_URI_EDEFAULT;
	protected static final int SYNC_ITEM_TYPE_QUALIFIER_ESETFLAG = 262144;
	/**
     * The default value of the '{@link #getSyncItemTypeQualifier() <em>Sync Item Type Qualifier</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final String SYNC_ITEM_TYPE_QUALIFIER_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getSyncItemTypeQualifier() <em>Sync Item Type Qualifier</em>}' attribute.
     * @generated
     * @ordered
     * @see #getSyncItemTypeQualifier()
     */
    protected String syncItemTypeQualifier = SYNC_ITEM_TYPE_QUALIFIER_EDEFAULT;
	protected static final int EXTERNAL_MANAGER_ESETFLAG = 524288;
	/**
     * The default value of the '{@link #getExternalManager() <em>External Manager</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final String EXTERNAL_MANAGER_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getExternalManager() <em>External Manager</em>}' attribute.
     * @generated
     * @ordered
     * @see #getExternalManager()
     */
    protected String externalManager = EXTERNAL_MANAGER_EDEFAULT;
	protected static final int EXTERNAL_REPOSITORY_ESETFLAG = 1048576;
	/**
     * The cached value of the '{@link #getExternalRepository() <em>External Repository</em>}' reference.
     * @generated
     * @ordered
     * @see #getExternalRepository()
     */
    protected IExternalRepositoryConnectionHandle externalRepository;
	protected static final int ITEM_MANAGER_ESETFLAG = 2097152;
	/**
     * The default value of the '{@link #getItemManager() <em>Item Manager</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final String ITEM_MANAGER_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getItemManager() <em>Item Manager</em>}' attribute.
     * @generated
     * @ordered
     * @see #getItemManager()
     */
    protected String itemManager = ITEM_MANAGER_EDEFAULT;
	protected static final int PROJECT_AREA_ESETFLAG = 4194304;
	/**
     * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
     * @generated
     * @ordered
     * @see #getProjectArea()
     */
    protected IProjectAreaHandle projectArea;
	/**
     * The cached value of the '{@link #getEnabledTeamAreas() <em>Enabled Team Areas</em>}' reference list.
     * @generated_NOT
     * @ordered
     * @see #getEnabledTeamAreas()
     */
    protected EList enabledTeamAreas;
	/**
     * The cached value of the '{@link #getPropertyMappings() <em>Property Mappings</em>}' containment reference list.
     * @generated_NOT
     * @ordered
     * @see #getPropertyMappings()
     */
    protected EList propertyMappings;
	/**
     * The default value of the '{@link #getMaxCycleCount() <em>Max Cycle Count</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final int MAX_CYCLE_COUNT_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getMaxCycleCount() <em>Max Cycle Count</em>}' attribute.
     * @generated
     * @ordered
     * @see #getMaxCycleCount()
     */
    protected int maxCycleCount = MAX_CYCLE_COUNT_EDEFAULT;
	protected static final int MAX_CYCLE_COUNT_ESETFLAG = 8388608;
	/**
     * The default value of the '{@link #isOutgoingDisabled() <em>Outgoing Disabled</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final boolean OUTGOING_DISABLED_EDEFAULT = false;

    protected static final int OUTGOING_DISABLED_EFLAG = 1 << 24;
	protected static final int OUTGOING_DISABLED_ESETFLAG = 33554432;
	/**
     * The default value of the '{@link #isSyncAllItemStates() <em>Sync All Item States</em>}' attribute.
     * @generated
     * @ordered
     */
    protected static final boolean SYNC_ALL_ITEM_STATES_EDEFAULT = false;

    protected static final int SYNC_ALL_ITEM_STATES_EFLAG = 1 << 26;
	protected static final int SYNC_ALL_ITEM_STATES_ESETFLAG = 134217728;
	/**
     * The cached value of the '{@link #getSyncInfo() <em>Sync Info</em>}' reference.
     * @generated
     * @ordered
     * @see #getSyncInfo()
     */
    protected SyncInfoHandle syncInfo;
	protected static final int SYNC_INFO_ESETFLAG = 268435456;
	/**
     * A correction factor used to convert EMF's flattened feature indices into the logical structured feature indices required in some cases, and translate exported feature indices to the internal adjusted values.
     * @generated
     */
	private static final int EOFFSET_CORRECTION = InteropPackage.Literals.SYNC_RULE.getFeatureID( InteropPackage.Literals.SYNC_RULE__NAME ) - 20;
	private static final String DEFAULT_EXTERNAL_VALUE_TAG = "defaultExternalValue";
	private static final String DEFAULT_ITEM_VALUE_TAG = "defaultItemValue";
	private static final String EXTERNAL_IDENTIFIER_TAG = "externalIdentifier";
	private static final String EXTERNAL_MANAGER_TAG = "externalManager";
	private static final String EXTERNAL_MODIFIER_TAG = "externalModifier";
	private static final String EXTERNAL_PROPERTY_NAME_TAG = "externalPropertyName";
	private static final String EXTERNAL_TYPE_NAME_TAG = "externalTypeName";
	private static final String EXTERNAL_VALUE_TAG = "externalValue";
	private static final String INCOMING_TAG = "incoming";
	private static final String ITEM_IDENTIFIER_TAG = "itemIdentifier";
	private static final String ITEM_MANAGER_TAG = "itemManager";
	private static final String ITEM_PROPERTY_NAME_TAG = "itemPropertyName";
	private static final String ITEM_VALUE_TAG = "itemValue";
	private static final String MAX_CYCLE_COUNT_TAG = "maxCycleCount";
	private static final String NAME_TAG = "name";
	private static final String OUTGOING_TAG = "outgoing";
	private static final String PROPERTY_MAPPING_TAG = "propertyMapping";
	private static final String PROPERTY_MAPPINGS_TAG = "propertyMappings";
	private static final String REFERENCE_SYNC_RULE_TAG = "referenceSyncRule";
	private static final String REQUIRED_ITEM_PROPERTIES_TAG = "requiredItemProperties";
	private static final String REQUIRED_EXTERNAL_PROPERTIES_TAG = "requiredExternalProperties";
	private static final String SYNC_ALL_ITEM_STATES_TAG = "syncAllItemStates";
	private static final String SYNC_ITEM_TYPE_NAME_TAG = "syncItemTypeName";
	private static final String SYNC_ITEM_TYPE_NS_URI_TAG = "syncItemTypeNsURI";
	private static final String SYNC_ITEM_TYPE_QUALIFIER_TAG = "syncItemTypeQualifier";
	private static final String SYNCRULE_TAG = "syncRule";
	private static final String TRANSFORM_EXTENSION_TAG = "transformExtension";
	private static final String VALUE_MAPPING_TAG = "valueMapping";
	private static final String VALUE_MAPPINGS_TAG = "valueMappings";

	/**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	protected SyncRuleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated_NOT
     */
	protected EClass eStaticClass() {
        return InteropPackage.Literals.SYNC_RULE;
    }

    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(String)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_Name()
     * @generated
     */
	public String getName() {
        return name;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getName <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newName the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     * @generated
     */
	public void setName( String newName ) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = ( ALL_FLAGS & NAME_ESETFLAG ) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getName <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
	public void unsetName() {
        String oldName = name;
        boolean oldNameESet = ( ALL_FLAGS & NAME_ESETFLAG ) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getName <em>Name</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
	public boolean isSetName() {
        if ( ( ALL_FLAGS & NAME_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>External Type Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The name associated with the external type representing the items on the repository.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>External Type Name</em>' attribute.
     * @see #isSetExternalTypeName()
     * @see #unsetExternalTypeName()
     * @see #setExternalTypeName(String)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_ExternalTypeName()
     * @generated
     */
	public String getExternalTypeName() {
        return externalTypeName;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalTypeName <em>External Type Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newExternalTypeName the new value of the '<em>External Type Name</em>' attribute.
     * @see #isSetExternalTypeName()
     * @see #unsetExternalTypeName()
     * @see #getExternalTypeName()
     * @generated
     */
	public void setExternalTypeName( String newExternalTypeName ) {
        String oldExternalTypeName = externalTypeName;
        externalTypeName = newExternalTypeName;
        boolean oldExternalTypeNameESet = ( ALL_FLAGS & EXTERNAL_TYPE_NAME_ESETFLAG ) != 0;
        ALL_FLAGS |= EXTERNAL_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldExternalTypeName, externalTypeName, !oldExternalTypeNameESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalTypeName <em>External Type Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetExternalTypeName()
     * @see #getExternalTypeName()
     * @see #setExternalTypeName(String)
     * @generated
     */
	public void unsetExternalTypeName() {
        String oldExternalTypeName = externalTypeName;
        boolean oldExternalTypeNameESet = ( ALL_FLAGS & EXTERNAL_TYPE_NAME_ESETFLAG ) != 0;
        externalTypeName = EXTERNAL_TYPE_NAME_EDEFAULT;
        ALL_FLAGS &= ~EXTERNAL_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldExternalTypeName, EXTERNAL_TYPE_NAME_EDEFAULT, oldExternalTypeNameESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalTypeName <em>External Type Name</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>External Type Name</em>' attribute is set.
     * @see #unsetExternalTypeName()
     * @see #getExternalTypeName()
     * @see #setExternalTypeName(String)
     * @generated
     */
	public boolean isSetExternalTypeName() {
        if ( ( ALL_FLAGS & EXTERNAL_TYPE_NAME_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Sync Item Type Name</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The name of the item type representing the items on the external repository in Jazz. The type instance is resolved using this name together with the {@link #getSyncItemTypeNsURI <em>Sync Item Type NS URI</em>}.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Sync Item Type Name</em>' attribute.
     * @see #isSetSyncItemTypeName()
     * @see #unsetSyncItemTypeName()
     * @see #setSyncItemTypeName(String)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_SyncItemTypeName()
     * @generated
     */
	public String getSyncItemTypeName() {
        return syncItemTypeName;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeName <em>Sync Item Type Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newSyncItemTypeName the new value of the '<em>Sync Item Type Name</em>' attribute.
     * @see #isSetSyncItemTypeName()
     * @see #unsetSyncItemTypeName()
     * @see #getSyncItemTypeName()
     * @generated
     */
	public void setSyncItemTypeName( String newSyncItemTypeName ) {
        String oldSyncItemTypeName = syncItemTypeName;
        syncItemTypeName = newSyncItemTypeName;
        boolean oldSyncItemTypeNameESet = ( ALL_FLAGS & SYNC_ITEM_TYPE_NAME_ESETFLAG ) != 0;
        ALL_FLAGS |= SYNC_ITEM_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldSyncItemTypeName, syncItemTypeName, !oldSyncItemTypeNameESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeName <em>Sync Item Type Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetSyncItemTypeName()
     * @see #getSyncItemTypeName()
     * @see #setSyncItemTypeName(String)
     * @generated
     */
	public void unsetSyncItemTypeName() {
        String oldSyncItemTypeName = syncItemTypeName;
        boolean oldSyncItemTypeNameESet = ( ALL_FLAGS & SYNC_ITEM_TYPE_NAME_ESETFLAG ) != 0;
        syncItemTypeName = SYNC_ITEM_TYPE_NAME_EDEFAULT;
        ALL_FLAGS &= ~SYNC_ITEM_TYPE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldSyncItemTypeName, SYNC_ITEM_TYPE_NAME_EDEFAULT, oldSyncItemTypeNameESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeName <em>Sync Item Type Name</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Sync Item Type Name</em>' attribute is set.
     * @see #unsetSyncItemTypeName()
     * @see #getSyncItemTypeName()
     * @see #setSyncItemTypeName(String)
     * @generated
     */
	public boolean isSetSyncItemTypeName() {
        if ( ( ALL_FLAGS & SYNC_ITEM_TYPE_NAME_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Sync Item Type Ns URI</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The namespace URI of the item type representing the items on the external repository in Jazz. The type instance is resolved using this URI together with the {@link #getSyncItemTypeName <em>Sync Item Type Name</em>}.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Sync Item Type Ns URI</em>' attribute.
     * @see #isSetSyncItemTypeNsURI()
     * @see #unsetSyncItemTypeNsURI()
     * @see #setSyncItemTypeNsURI(String)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_SyncItemTypeNsURI()
     * @generated
     */
	public String getSyncItemTypeNsURI() {
        return syncItemTypeNsURI;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeNsURI <em>Sync Item Type Ns URI</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newSyncItemTypeNsURI the new value of the '<em>Sync Item Type Ns URI</em>' attribute.
     * @see #isSetSyncItemTypeNsURI()
     * @see #unsetSyncItemTypeNsURI()
     * @see #getSyncItemTypeNsURI()
     * @generated
     */
	public void setSyncItemTypeNsURI( String newSyncItemTypeNsURI ) {
        String oldSyncItemTypeNsURI = syncItemTypeNsURI;
        syncItemTypeNsURI = newSyncItemTypeNsURI;
        boolean oldSyncItemTypeNsURIESet = ( ALL_FLAGS & SYNC_ITEM_TYPE_NS_URI_ESETFLAG ) != 0;
        ALL_FLAGS |= SYNC_ITEM_TYPE_NS_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldSyncItemTypeNsURI, syncItemTypeNsURI, !oldSyncItemTypeNsURIESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeNsURI <em>Sync Item Type Ns URI</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetSyncItemTypeNsURI()
     * @see #getSyncItemTypeNsURI()
     * @see #setSyncItemTypeNsURI(String)
     * @generated
     */
	public void unsetSyncItemTypeNsURI() {
        String oldSyncItemTypeNsURI = syncItemTypeNsURI;
        boolean oldSyncItemTypeNsURIESet = ( ALL_FLAGS & SYNC_ITEM_TYPE_NS_URI_ESETFLAG ) != 0;
        syncItemTypeNsURI = SYNC_ITEM_TYPE_NS_URI_EDEFAULT;
        ALL_FLAGS &= ~SYNC_ITEM_TYPE_NS_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldSyncItemTypeNsURI, SYNC_ITEM_TYPE_NS_URI_EDEFAULT, oldSyncItemTypeNsURIESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeNsURI <em>Sync Item Type Ns URI</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Sync Item Type Ns URI</em>' attribute is set.
     * @see #unsetSyncItemTypeNsURI()
     * @see #getSyncItemTypeNsURI()
     * @see #setSyncItemTypeNsURI(String)
     * @generated
     */
	public boolean isSetSyncItemTypeNsURI() {
        if ( ( ALL_FLAGS & SYNC_ITEM_TYPE_NS_URI_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Sync Item Type Qualifier</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * A optional string value used to distinguish work items created by this sync rule from work items created by other sync rules.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Sync Item Type Qualifier</em>' attribute.
     * @see #isSetSyncItemTypeQualifier()
     * @see #unsetSyncItemTypeQualifier()
     * @see #setSyncItemTypeQualifier(String)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_SyncItemTypeQualifier()
     * @generated
     */
	public String getSyncItemTypeQualifier() {
        return syncItemTypeQualifier;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeQualifier <em>Sync Item Type Qualifier</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newSyncItemTypeQualifier the new value of the '<em>Sync Item Type Qualifier</em>' attribute.
     * @see #isSetSyncItemTypeQualifier()
     * @see #unsetSyncItemTypeQualifier()
     * @see #getSyncItemTypeQualifier()
     * @generated
     */
	public void setSyncItemTypeQualifier( String newSyncItemTypeQualifier ) {
        String oldSyncItemTypeQualifier = syncItemTypeQualifier;
        syncItemTypeQualifier = newSyncItemTypeQualifier;
        boolean oldSyncItemTypeQualifierESet = ( ALL_FLAGS & SYNC_ITEM_TYPE_QUALIFIER_ESETFLAG ) != 0;
        ALL_FLAGS |= SYNC_ITEM_TYPE_QUALIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldSyncItemTypeQualifier, syncItemTypeQualifier, !oldSyncItemTypeQualifierESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeQualifier <em>Sync Item Type Qualifier</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetSyncItemTypeQualifier()
     * @see #getSyncItemTypeQualifier()
     * @see #setSyncItemTypeQualifier(String)
     * @generated
     */
	public void unsetSyncItemTypeQualifier() {
        String oldSyncItemTypeQualifier = syncItemTypeQualifier;
        boolean oldSyncItemTypeQualifierESet = ( ALL_FLAGS & SYNC_ITEM_TYPE_QUALIFIER_ESETFLAG ) != 0;
        syncItemTypeQualifier = SYNC_ITEM_TYPE_QUALIFIER_EDEFAULT;
        ALL_FLAGS &= ~SYNC_ITEM_TYPE_QUALIFIER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldSyncItemTypeQualifier, SYNC_ITEM_TYPE_QUALIFIER_EDEFAULT, oldSyncItemTypeQualifierESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncItemTypeQualifier <em>Sync Item Type Qualifier</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Sync Item Type Qualifier</em>' attribute is set.
     * @see #unsetSyncItemTypeQualifier()
     * @see #getSyncItemTypeQualifier()
     * @see #setSyncItemTypeQualifier(String)
     * @generated
     */
	public boolean isSetSyncItemTypeQualifier() {
        if ( ( ALL_FLAGS & SYNC_ITEM_TYPE_QUALIFIER_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>External Manager</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The {@link IItemManager#getId item manager ID} of the manager assigned to the external artifacts managed by this rule.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>External Manager</em>' attribute.
     * @see #isSetExternalManager()
     * @see #unsetExternalManager()
     * @see #setExternalManager(String)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_ExternalManager()
     * @generated
     */
	public String getExternalManager() {
        return externalManager;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalManager <em>External Manager</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newExternalManager the new value of the '<em>External Manager</em>' attribute.
     * @see #isSetExternalManager()
     * @see #unsetExternalManager()
     * @see #getExternalManager()
     * @generated
     */
	public void setExternalManager( String newExternalManager ) {
        String oldExternalManager = externalManager;
        externalManager = newExternalManager;
        boolean oldExternalManagerESet = ( ALL_FLAGS & EXTERNAL_MANAGER_ESETFLAG ) != 0;
        ALL_FLAGS |= EXTERNAL_MANAGER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldExternalManager, externalManager, !oldExternalManagerESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalManager <em>External Manager</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetExternalManager()
     * @see #getExternalManager()
     * @see #setExternalManager(String)
     * @generated
     */
	public void unsetExternalManager() {
        String oldExternalManager = externalManager;
        boolean oldExternalManagerESet = ( ALL_FLAGS & EXTERNAL_MANAGER_ESETFLAG ) != 0;
        externalManager = EXTERNAL_MANAGER_EDEFAULT;
        ALL_FLAGS &= ~EXTERNAL_MANAGER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldExternalManager, EXTERNAL_MANAGER_EDEFAULT, oldExternalManagerESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalManager <em>External Manager</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>External Manager</em>' attribute is set.
     * @see #unsetExternalManager()
     * @see #getExternalManager()
     * @see #setExternalManager(String)
     * @generated
     */
	public boolean isSetExternalManager() {
        if ( ( ALL_FLAGS & EXTERNAL_MANAGER_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>External Repository</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>External Repository</em>' reference.
     * @see #isSetExternalRepository()
     * @see #unsetExternalRepository()
     * @see #setExternalRepository(IExternalRepositoryConnectionHandle)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_ExternalRepository()
     * @generated
     */
	public IExternalRepositoryConnectionHandle getExternalRepository() {
        if (externalRepository != null && ((EObject) externalRepository).eIsProxy()) {
            InternalEObject oldExternalRepository = (InternalEObject) externalRepository;
            externalRepository = (IExternalRepositoryConnectionHandle) eResolveProxy(oldExternalRepository);
            if (externalRepository != oldExternalRepository) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 26 + EOFFSET_CORRECTION, oldExternalRepository, externalRepository));
            }
        }
        return externalRepository;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the handle for the '<em>External Repository</em>' reference.
     * @generated
     */
	public IExternalRepositoryConnectionHandle basicGetExternalRepository() {
        return externalRepository;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalRepository <em>External Repository</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newExternalRepository the new value of the '<em>External Repository</em>' reference.
     * @see #isSetExternalRepository()
     * @see #unsetExternalRepository()
     * @see #getExternalRepository()
     * @generated
     */
	public void setExternalRepository( IExternalRepositoryConnectionHandle newExternalRepository ) {
        IExternalRepositoryConnectionHandle oldExternalRepository = externalRepository;
        externalRepository = newExternalRepository;
        boolean oldExternalRepositoryESet = ( ALL_FLAGS & EXTERNAL_REPOSITORY_ESETFLAG ) != 0;
        ALL_FLAGS |= EXTERNAL_REPOSITORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldExternalRepository, externalRepository, !oldExternalRepositoryESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalRepository <em>External Repository</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetExternalRepository()
     * @see #getExternalRepository()
     * @see #setExternalRepository(IExternalRepositoryConnectionHandle)
     * @generated
     */
	public void unsetExternalRepository() {
        IExternalRepositoryConnectionHandle oldExternalRepository = externalRepository;
        boolean oldExternalRepositoryESet = ( ALL_FLAGS & EXTERNAL_REPOSITORY_ESETFLAG ) != 0;
        externalRepository = null;
        ALL_FLAGS &= ~EXTERNAL_REPOSITORY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldExternalRepository, null, oldExternalRepositoryESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getExternalRepository <em>External Repository</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>External Repository</em>' reference is set.
     * @see #unsetExternalRepository()
     * @see #getExternalRepository()
     * @see #setExternalRepository(IExternalRepositoryConnectionHandle)
     * @generated
     */
	public boolean isSetExternalRepository() {
        if ( ( ALL_FLAGS & EXTERNAL_REPOSITORY_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Item Manager</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The {@link IItemManager#getId item manager ID} of the manager assigned to the work items managed by this rule.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Item Manager</em>' attribute.
     * @see #isSetItemManager()
     * @see #unsetItemManager()
     * @see #setItemManager(String)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_ItemManager()
     * @generated
     */
	public String getItemManager() {
        return itemManager;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getItemManager <em>Item Manager</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newItemManager the new value of the '<em>Item Manager</em>' attribute.
     * @see #isSetItemManager()
     * @see #unsetItemManager()
     * @see #getItemManager()
     * @generated
     */
	public void setItemManager( String newItemManager ) {
        String oldItemManager = itemManager;
        itemManager = newItemManager;
        boolean oldItemManagerESet = ( ALL_FLAGS & ITEM_MANAGER_ESETFLAG ) != 0;
        ALL_FLAGS |= ITEM_MANAGER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldItemManager, itemManager, !oldItemManagerESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getItemManager <em>Item Manager</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetItemManager()
     * @see #getItemManager()
     * @see #setItemManager(String)
     * @generated
     */
	public void unsetItemManager() {
        String oldItemManager = itemManager;
        boolean oldItemManagerESet = ( ALL_FLAGS & ITEM_MANAGER_ESETFLAG ) != 0;
        itemManager = ITEM_MANAGER_EDEFAULT;
        ALL_FLAGS &= ~ITEM_MANAGER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldItemManager, ITEM_MANAGER_EDEFAULT, oldItemManagerESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getItemManager <em>Item Manager</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Item Manager</em>' attribute is set.
     * @see #unsetItemManager()
     * @see #getItemManager()
     * @see #setItemManager(String)
     * @generated
     */
	public boolean isSetItemManager() {
        if ( ( ALL_FLAGS & ITEM_MANAGER_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Project Area</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Project Area</em>' reference.
     * @see #isSetProjectArea()
     * @see #unsetProjectArea()
     * @see #setProjectArea(IProjectAreaHandle)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_ProjectArea()
     * @generated
     */
	public IProjectAreaHandle getProjectArea() {
        if (projectArea != null && ((EObject) projectArea).eIsProxy()) {
            InternalEObject oldProjectArea = (InternalEObject) projectArea;
            projectArea = (IProjectAreaHandle) eResolveProxy(oldProjectArea);
            if (projectArea != oldProjectArea) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 28 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
            }
        }
        return projectArea;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the handle for the '<em>Project Area</em>' reference.
     * @generated
     */
	public IProjectAreaHandle basicGetProjectArea() {
        return projectArea;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getProjectArea <em>Project Area</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newProjectArea the new value of the '<em>Project Area</em>' reference.
     * @see #isSetProjectArea()
     * @see #unsetProjectArea()
     * @see #getProjectArea()
     * @generated
     */
	public void setProjectArea( IProjectAreaHandle newProjectArea ) {
        IProjectAreaHandle oldProjectArea = projectArea;
        projectArea = newProjectArea;
        boolean oldProjectAreaESet = ( ALL_FLAGS & PROJECT_AREA_ESETFLAG ) != 0;
        ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 28 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getProjectArea <em>Project Area</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetProjectArea()
     * @see #getProjectArea()
     * @see #setProjectArea(IProjectAreaHandle)
     * @generated
     */
	public void unsetProjectArea() {
        IProjectAreaHandle oldProjectArea = projectArea;
        boolean oldProjectAreaESet = ( ALL_FLAGS & PROJECT_AREA_ESETFLAG ) != 0;
        projectArea = null;
        ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 28 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getProjectArea <em>Project Area</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Project Area</em>' reference is set.
     * @see #unsetProjectArea()
     * @see #getProjectArea()
     * @see #setProjectArea(IProjectAreaHandle)
     * @generated
     */
	public boolean isSetProjectArea() {
        if ( ( ALL_FLAGS & PROJECT_AREA_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Enabled Team Areas</b></em>' reference list.
     * <!-- begin-user-doc -->
     * <p>
     * The collection of team areas within the project area specified by {@link #getProjectArea <em>Project Area</em>} for which the sync rule is enabled.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Enabled Team Areas</em>' reference list.
     * @see #isSetEnabledTeamAreas()
     * @see #unsetEnabledTeamAreas()
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_EnabledTeamAreas()
     * @generated_NOT
     */
	public List getEnabledTeamAreas() {
        if (enabledTeamAreas == null) {
        	enabledTeamAreas = new EObjectResolvingEList.Unsettable(ITeamAreaHandle.class, this, 29 + EOFFSET_CORRECTION);
        }
		return enabledTeamAreas;
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getEnabledTeamAreas <em>Enabled Team Areas</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetEnabledTeamAreas()
     * @see #getEnabledTeamAreas()
     * @generated
     */
	public void unsetEnabledTeamAreas() {
       if (enabledTeamAreas != null) ((InternalEList.Unsettable)enabledTeamAreas).unset();
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getEnabledTeamAreas <em>Enabled Team Areas</em>}' reference list is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Enabled Team Areas</em>' reference list is set.
     * @see #unsetEnabledTeamAreas()
     * @see #getEnabledTeamAreas()
     * @generated
     */
	public boolean isSetEnabledTeamAreas() {
       return enabledTeamAreas != null && ((InternalEList.Unsettable)enabledTeamAreas).isSet();
    }

    /**
     * Returns the value of the '<em><b>Property Mappings</b></em>' containment reference list.
     * <!-- begin-user-doc -->
     * <p>
     * The collection of mappings for fields or properties between the external repository objects and Jazz work items.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Property Mappings</em>' containment reference list.
     * @see #isSetPropertyMappings()
     * @see #unsetPropertyMappings()
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_PropertyMappings()
     * @generated_NOT
     */
	public List getPropertyMappings() {
        if (propertyMappings == null) {
        	propertyMappings = new EObjectContainmentEList.Unsettable(IPropertyMapping.class, this, 30 + EOFFSET_CORRECTION);
        }
		return propertyMappings;
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getPropertyMappings <em>Property Mappings</em>}' containment reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetPropertyMappings()
     * @see #getPropertyMappings()
     * @generated
     */
	public void unsetPropertyMappings() {
       if (propertyMappings != null) ((InternalEList.Unsettable)propertyMappings).unset();
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getPropertyMappings <em>Property Mappings</em>}' containment reference list is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Property Mappings</em>' containment reference list is set.
     * @see #unsetPropertyMappings()
     * @see #getPropertyMappings()
     * @generated
     */
	public boolean isSetPropertyMappings() {
       return propertyMappings != null && ((InternalEList.Unsettable)propertyMappings).isSet();
    }

    /**
     * Returns the value of the '<em><b>Max Cycle Count</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * The number of synchronization passes through a work item before the work item is halted due to endless cycling.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Max Cycle Count</em>' attribute.
     * @see #isSetMaxCycleCount()
     * @see #unsetMaxCycleCount()
     * @see #setMaxCycleCount(int)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_MaxCycleCount()
     * @generated
     */
	public int getMaxCycleCount() {
        return maxCycleCount;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getMaxCycleCount <em>Max Cycle Count</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newMaxCycleCount the new value of the '<em>Max Cycle Count</em>' attribute.
     * @see #isSetMaxCycleCount()
     * @see #unsetMaxCycleCount()
     * @see #getMaxCycleCount()
     * @generated
     */
	public void setMaxCycleCount( int newMaxCycleCount ) {
        int oldMaxCycleCount = maxCycleCount;
        maxCycleCount = newMaxCycleCount;
        boolean oldMaxCycleCountESet = ( ALL_FLAGS & MAX_CYCLE_COUNT_ESETFLAG ) != 0;
        ALL_FLAGS |= MAX_CYCLE_COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 31 + EOFFSET_CORRECTION, oldMaxCycleCount, maxCycleCount, !oldMaxCycleCountESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getMaxCycleCount <em>Max Cycle Count</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetMaxCycleCount()
     * @see #getMaxCycleCount()
     * @see #setMaxCycleCount(int)
     * @generated
     */
	public void unsetMaxCycleCount() {
        int oldMaxCycleCount = maxCycleCount;
        boolean oldMaxCycleCountESet = ( ALL_FLAGS & MAX_CYCLE_COUNT_ESETFLAG ) != 0;
        maxCycleCount = MAX_CYCLE_COUNT_EDEFAULT;
        ALL_FLAGS &= ~MAX_CYCLE_COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 31 + EOFFSET_CORRECTION, oldMaxCycleCount, MAX_CYCLE_COUNT_EDEFAULT, oldMaxCycleCountESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getMaxCycleCount <em>Max Cycle Count</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Max Cycle Count</em>' attribute is set.
     * @see #unsetMaxCycleCount()
     * @see #getMaxCycleCount()
     * @see #setMaxCycleCount(int)
     * @generated
     */
	public boolean isSetMaxCycleCount() {
        if ( ( ALL_FLAGS & MAX_CYCLE_COUNT_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Outgoing Disabled</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * An optional indication of whether outgoing synchronization is disabled or not. The default value is <b>false</b>.
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Outgoing Disabled</em>' attribute.
     * @see #isSetOutgoingDisabled()
     * @see #unsetOutgoingDisabled()
     * @see #setOutgoingDisabled(boolean)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_OutgoingDisabled()
     * @generated
     */
	public boolean isOutgoingDisabled() {
        if ( ( ALL_FLAGS & OUTGOING_DISABLED_EFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#isOutgoingDisabled <em>Outgoing Disabled</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newOutgoingDisabled the new value of the '<em>Outgoing Disabled</em>' attribute.
     * @see #isSetOutgoingDisabled()
     * @see #unsetOutgoingDisabled()
     * @see #isOutgoingDisabled()
     * @generated
     */
	public void setOutgoingDisabled( boolean newOutgoingDisabled ) {
        boolean oldOutgoingDisabled = ( ALL_FLAGS & OUTGOING_DISABLED_EFLAG ) != 0;
        if ( newOutgoingDisabled )
            ALL_FLAGS |= OUTGOING_DISABLED_EFLAG;
        else
            ALL_FLAGS &= ~OUTGOING_DISABLED_EFLAG;
        boolean oldOutgoingDisabledESet = ( ALL_FLAGS & OUTGOING_DISABLED_ESETFLAG ) != 0;
        ALL_FLAGS |= OUTGOING_DISABLED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 32 + EOFFSET_CORRECTION, oldOutgoingDisabled, newOutgoingDisabled, !oldOutgoingDisabledESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#isOutgoingDisabled <em>Outgoing Disabled</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetOutgoingDisabled()
     * @see #isOutgoingDisabled()
     * @see #setOutgoingDisabled(boolean)
     * @generated
     */
	public void unsetOutgoingDisabled() {
        boolean oldOutgoingDisabled = ( ALL_FLAGS & OUTGOING_DISABLED_EFLAG ) != 0;
        boolean oldOutgoingDisabledESet = ( ALL_FLAGS & OUTGOING_DISABLED_ESETFLAG ) != 0;
        ALL_FLAGS &= ~OUTGOING_DISABLED_EFLAG;
        ALL_FLAGS &= ~OUTGOING_DISABLED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 32 + EOFFSET_CORRECTION, oldOutgoingDisabled, OUTGOING_DISABLED_EDEFAULT, oldOutgoingDisabledESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#isOutgoingDisabled <em>Outgoing Disabled</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Outgoing Disabled</em>' attribute is set.
     * @see #unsetOutgoingDisabled()
     * @see #isOutgoingDisabled()
     * @see #setOutgoingDisabled(boolean)
     * @generated
     */
	public boolean isSetOutgoingDisabled() {
        if ( ( ALL_FLAGS & OUTGOING_DISABLED_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Sync All Item States</b></em>' attribute.
     * <!-- begin-user-doc -->
     * <p>
     * An optional indication of whether to synchronize all item states, or only the basic "open" and "closed" states on outgoing items.
     * <p>
     * The default value is <b>false</b>(i.e., don't synchronize all states).
     * </p>
     * <!-- end-user-doc -->
     * @return the value of the '<em>Sync All Item States</em>' attribute.
     * @see #isSetSyncAllItemStates()
     * @see #unsetSyncAllItemStates()
     * @see #setSyncAllItemStates(boolean)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_SyncAllItemStates()
     * @generated
     */
	public boolean isSyncAllItemStates() {
        if ( ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_EFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#isSyncAllItemStates <em>Sync All Item States</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newSyncAllItemStates the new value of the '<em>Sync All Item States</em>' attribute.
     * @see #isSetSyncAllItemStates()
     * @see #unsetSyncAllItemStates()
     * @see #isSyncAllItemStates()
     * @generated
     */
	public void setSyncAllItemStates( boolean newSyncAllItemStates ) {
        boolean oldSyncAllItemStates = ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_EFLAG ) != 0;
        if ( newSyncAllItemStates )
            ALL_FLAGS |= SYNC_ALL_ITEM_STATES_EFLAG;
        else
            ALL_FLAGS &= ~SYNC_ALL_ITEM_STATES_EFLAG;
        boolean oldSyncAllItemStatesESet = ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_ESETFLAG ) != 0;
        ALL_FLAGS |= SYNC_ALL_ITEM_STATES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 33 + EOFFSET_CORRECTION, oldSyncAllItemStates, newSyncAllItemStates, !oldSyncAllItemStatesESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#isSyncAllItemStates <em>Sync All Item States</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetSyncAllItemStates()
     * @see #isSyncAllItemStates()
     * @see #setSyncAllItemStates(boolean)
     * @generated
     */
	public void unsetSyncAllItemStates() {
        boolean oldSyncAllItemStates = ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_EFLAG ) != 0;
        boolean oldSyncAllItemStatesESet = ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_ESETFLAG ) != 0;
        ALL_FLAGS &= ~SYNC_ALL_ITEM_STATES_EFLAG;
        ALL_FLAGS &= ~SYNC_ALL_ITEM_STATES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 33 + EOFFSET_CORRECTION, oldSyncAllItemStates, SYNC_ALL_ITEM_STATES_EDEFAULT, oldSyncAllItemStatesESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#isSyncAllItemStates <em>Sync All Item States</em>}' attribute is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Sync All Item States</em>' attribute is set.
     * @see #unsetSyncAllItemStates()
     * @see #isSyncAllItemStates()
     * @see #setSyncAllItemStates(boolean)
     * @generated
     */
	public boolean isSetSyncAllItemStates() {
        if ( ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Returns the value of the '<em><b>Sync Info</b></em>' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the value of the '<em>Sync Info</em>' reference.
     * @see #isSetSyncInfo()
     * @see #unsetSyncInfo()
     * @see #setSyncInfo(SyncInfoHandle)
     * @see com.ibm.team.interop.common.internal.InteropPackage#getSyncRule_SyncInfo()
     * @generated
     */
	public SyncInfoHandle getSyncInfo() {
        if (syncInfo != null && ((EObject) syncInfo).eIsProxy()) {
            InternalEObject oldSyncInfo = (InternalEObject) syncInfo;
            syncInfo = (SyncInfoHandle) eResolveProxy(oldSyncInfo);
            if (syncInfo != oldSyncInfo) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 34 + EOFFSET_CORRECTION, oldSyncInfo, syncInfo));
            }
        }
        return syncInfo;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the handle for the '<em>Sync Info</em>' reference.
     * @generated
     */
	public SyncInfoHandle basicGetSyncInfo() {
        return syncInfo;
    }

    /**
     * Sets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncInfo <em>Sync Info</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @param newSyncInfo the new value of the '<em>Sync Info</em>' reference.
     * @see #isSetSyncInfo()
     * @see #unsetSyncInfo()
     * @see #getSyncInfo()
     * @generated
     */
	public void setSyncInfo( SyncInfoHandle newSyncInfo ) {
        SyncInfoHandle oldSyncInfo = syncInfo;
        syncInfo = newSyncInfo;
        boolean oldSyncInfoESet = ( ALL_FLAGS & SYNC_INFO_ESETFLAG ) != 0;
        ALL_FLAGS |= SYNC_INFO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 34 + EOFFSET_CORRECTION, oldSyncInfo, syncInfo, !oldSyncInfoESet));
    }

    /**
     * Unsets the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncInfo <em>Sync Info</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSetSyncInfo()
     * @see #getSyncInfo()
     * @see #setSyncInfo(SyncInfoHandle)
     * @generated
     */
	public void unsetSyncInfo() {
        SyncInfoHandle oldSyncInfo = syncInfo;
        boolean oldSyncInfoESet = ( ALL_FLAGS & SYNC_INFO_ESETFLAG ) != 0;
        syncInfo = null;
        ALL_FLAGS &= ~SYNC_INFO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 34 + EOFFSET_CORRECTION, oldSyncInfo, null, oldSyncInfoESet));
    }

    /**
     * Returns whether the value of the '{@link com.ibm.team.interop.common.internal.SyncRule#getSyncInfo <em>Sync Info</em>}' reference is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return whether the value of the '<em>Sync Info</em>' reference is set.
     * @see #unsetSyncInfo()
     * @see #getSyncInfo()
     * @see #setSyncInfo(SyncInfoHandle)
     * @generated
     */
	public boolean isSetSyncInfo() {
        if ( ( ALL_FLAGS & SYNC_INFO_ESETFLAG ) != 0 )
            return true;
        return false;
    }

    /**
     * Removes the specified associations.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated_NOT
     */
	public NotificationChain eInverseRemove( InternalEObject otherEnd, int featureID, NotificationChain msgs ) {
        switch ( featureID - EOFFSET_CORRECTION ) {
        case 30:
            return ( (InternalEList) getPropertyMappings() ).basicRemove(otherEnd, msgs);
        default:
            return super.eInverseRemove(otherEnd, featureID, msgs);
        }
    }

    /**
     * Returns the value of the specified feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated_NOT
     */
	public Object eGet( int featureID, boolean resolve, boolean coreType ) {
        switch ( featureID - EOFFSET_CORRECTION ) {
        case 20:
            return getName();
        case 21:
            return getExternalTypeName();
        case 22:
            return getSyncItemTypeName();
        case 23:
            return getSyncItemTypeNsURI();
        case 24:
            return getSyncItemTypeQualifier();
        case 25:
            return getExternalManager();
        case 26:
            if (resolve)
                return getExternalRepository();
            return basicGetExternalRepository();
        case 27:
            return getItemManager();
        case 28:
            if (resolve)
                return getProjectArea();
            return basicGetProjectArea();
        case 29:
            return getEnabledTeamAreas();
        case 30:
            return getPropertyMappings();
        case 31:
            return new Integer(getMaxCycleCount());
        case 32:
            return isOutgoingDisabled() ? Boolean.TRUE : Boolean.FALSE;
        case 33:
            return isSyncAllItemStates() ? Boolean.TRUE : Boolean.FALSE;
        case 34:
            if (resolve)
                return getSyncInfo();
            return basicGetSyncInfo();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Sets the value of the specified feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated_NOT
     */
	public void eSet( int featureID, Object newValue ) {
        switch ( featureID - EOFFSET_CORRECTION ) {
        case 20:
            setName((String) newValue);
            return;
        case 21:
            setExternalTypeName((String) newValue);
            return;
        case 22:
            setSyncItemTypeName((String) newValue);
            return;
        case 23:
            setSyncItemTypeNsURI((String) newValue);
            return;
        case 24:
            setSyncItemTypeQualifier((String) newValue);
            return;
        case 25:
            setExternalManager((String) newValue);
            return;
        case 26:
            setExternalRepository((IExternalRepositoryConnectionHandle) newValue);
            return;
        case 27:
            setItemManager((String) newValue);
            return;
        case 28:
            setProjectArea((IProjectAreaHandle) newValue);
            return;
        case 29:
            getEnabledTeamAreas().clear();
            getEnabledTeamAreas().addAll((Collection) newValue);
            return;
        case 30:
            getPropertyMappings().clear();
            getPropertyMappings().addAll((Collection) newValue);
            return;
        case 31:
            setMaxCycleCount(((Integer) newValue).intValue());
            return;
        case 32:
            setOutgoingDisabled(((Boolean) newValue).booleanValue());
            return;
        case 33:
            setSyncAllItemStates(((Boolean) newValue).booleanValue());
            return;
        case 34:
            setSyncInfo((SyncInfoHandle) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Unsets the value of the specified feature.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated_NOT
     */
	public void eUnset( int featureID ) {
        switch ( featureID - EOFFSET_CORRECTION ) {
        case 20:
            unsetName();
            return;
        case 21:
            unsetExternalTypeName();
            return;
        case 22:
            unsetSyncItemTypeName();
            return;
        case 23:
            unsetSyncItemTypeNsURI();
            return;
        case 24:
            unsetSyncItemTypeQualifier();
            return;
        case 25:
            unsetExternalManager();
            return;
        case 26:
            unsetExternalRepository();
            return;
        case 27:
            unsetItemManager();
            return;
        case 28:
            unsetProjectArea();
            return;
        case 29:
            unsetEnabledTeamAreas();
            return;
        case 30:
            unsetPropertyMappings();
            return;
        case 31:
            unsetMaxCycleCount();
            return;
        case 32:
            unsetOutgoingDisabled();
            return;
        case 33:
            unsetSyncAllItemStates();
            return;
        case 34:
            unsetSyncInfo();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Returns whether the value of the specified feature is set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated_NOT
     */
	public boolean eIsSet( int featureID ) {
        switch ( featureID - EOFFSET_CORRECTION ) {
        case 20:
            return isSetName();
        case 21:
            return isSetExternalTypeName();
        case 22:
            return isSetSyncItemTypeName();
        case 23:
            return isSetSyncItemTypeNsURI();
        case 24:
            return isSetSyncItemTypeQualifier();
        case 25:
            return isSetExternalManager();
        case 26:
            return isSetExternalRepository();
        case 27:
            return isSetItemManager();
        case 28:
            return isSetProjectArea();
        case 29:
            return isSetEnabledTeamAreas();
        case 30:
            return isSetPropertyMappings();
        case 31:
            return isSetMaxCycleCount();
        case 32:
            return isSetOutgoingDisabled();
        case 33:
            return isSetSyncAllItemStates();
        case 34:
            return isSetSyncInfo();
        }
        return super.eIsSet(featureID);
    }

    /**
     * @generated
     */
	public int eDerivedStructuralFeatureID( int baseFeatureID, Class baseClass ) {
        if (baseClass == ISyncRuleHandle.class) {
            switch (baseFeatureID) {
            default:
                return -1;
            }
        }
        if (baseClass == SyncRuleHandle.class) {
            switch (baseFeatureID) {
            default:
                return -1;
            }
        }
        if (baseClass == ISyncRule.class) {
            switch (baseFeatureID) {
            default:
                return -1;
            }
        }
        if (baseClass == SyncRule.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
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
            case 30:
                return 30 + EOFFSET_CORRECTION;
            case 31:
                return 31 + EOFFSET_CORRECTION;
            case 32:
                return 32 + EOFFSET_CORRECTION;
            case 33:
                return 33 + EOFFSET_CORRECTION;
            case 34:
                return 34 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a string representation of the value of this object.
     * @generated
     */
	public String toString() {
        if ( eIsProxy() )
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (name: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & NAME_ESETFLAG ) != 0 )
            result.append(name);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", externalTypeName: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & EXTERNAL_TYPE_NAME_ESETFLAG ) != 0 )
            result.append(externalTypeName);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", syncItemTypeName: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & SYNC_ITEM_TYPE_NAME_ESETFLAG ) != 0 )
            result.append(syncItemTypeName);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", syncItemTypeNsURI: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & SYNC_ITEM_TYPE_NS_URI_ESETFLAG ) != 0 )
            result.append(syncItemTypeNsURI);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", syncItemTypeQualifier: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & SYNC_ITEM_TYPE_QUALIFIER_ESETFLAG ) != 0 )
            result.append(syncItemTypeQualifier);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", externalManager: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & EXTERNAL_MANAGER_ESETFLAG ) != 0 )
            result.append(externalManager);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", itemManager: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & ITEM_MANAGER_ESETFLAG ) != 0 )
            result.append(itemManager);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", maxCycleCount: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & MAX_CYCLE_COUNT_ESETFLAG ) != 0 )
            result.append(maxCycleCount);
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", outgoingDisabled: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & OUTGOING_DISABLED_ESETFLAG ) != 0 )
            result.append( ( ALL_FLAGS & OUTGOING_DISABLED_EFLAG ) != 0 );
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(", syncAllItemStates: "); //$NON-NLS-1$
        if ( ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_ESETFLAG ) != 0 )
            result.append( ( ALL_FLAGS & SYNC_ALL_ITEM_STATES_EFLAG ) != 0 );
        else
            result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

    /* ********************************************************************
     Helper implementation methods.
     ******************************************************************** */
    public IPropertyMapping getExternalPropertyMapping(String externalPropertyName )
		   {
		if( externalPropertyName== null || externalPropertyName.length() == 0 ) {
			throw new IllegalArgumentException( "externalPropertyName must not be null or empty" );
		}
		List list = getPropertyMappings();
		for( Iterator i = list.iterator(); i.hasNext(); )
		{
			IPropertyMapping fm = (IPropertyMapping) i.next();
			if( externalPropertyName.equals( fm.getExternalPropertyName() ) )
				return fm;
		}
		return null;
	}

    public IPropertyMapping getItemPropertyMapping(String itemPropertyName )
    {
    	if( itemPropertyName == null || itemPropertyName.length() == 0 ) {
    		throw new IllegalArgumentException( "itemPropertyName must not be null or empty" );
    	}
		List list = getPropertyMappings();
		for( Iterator i = list.iterator(); i.hasNext(); )
		{
			IPropertyMapping fm = (IPropertyMapping) i.next();
			if( itemPropertyName.equals( fm.getItemPropertyName() ) )
				return fm;
		}
		return null;
	}

	public IPropertyMapping getItemIdentifierPropertyMapping()
	{
		List list = getPropertyMappings();
		for( Iterator i = list.iterator(); i.hasNext(); ) {
			IPropertyMapping fm = (IPropertyMapping) i.next();
			if( fm.isItemIdentifier() )
				return fm;
		}
		return null;
	}

	public IPropertyMapping getExternalIdentifierPropertyMapping()
	{
		List list = getPropertyMappings();
		for( Iterator i = list.iterator(); i.hasNext(); )
		{
			IPropertyMapping fm = (IPropertyMapping) i.next();
			if( fm.isExternalIdentifier() )
				return fm;
		}
		return null;
	}

	public IPropertyMapping getExternalModifierPropertyMapping()
	{
		List list = getPropertyMappings();
		for( Iterator i = list.iterator(); i.hasNext(); )
		{
			IPropertyMapping fm = (IPropertyMapping) i.next();
			if( fm.isExternalModifier() )
				return fm;
		}
		return null;
	}

	/**
	 * Adds the given mappings to the property mappings of this sync rule.
	 * A new mapping replaces an existing mapping that has the same item
	 * property name or external property name.
	 */
	public void addPropertyMappings(IPropertyMapping[] newMappings)
    {
    	/*
    	 * The mapping array must not be null.
    	 */
    	if ( newMappings == null ) {
    		throw new IllegalArgumentException();
    	}
    	/*
    	 * Index the existing mappings and then the new mappings by item
    	 * property name and by external property name. A new mapping
    	 * replaces any mapping already stored under the same name.
    	 * Mappings without any property name are dropped.
    	 */
    	Map<String, IPropertyMapping> itemNameMap = new HashMap<String, IPropertyMapping>();
    	Map<String, IPropertyMapping> externalNameMap = new HashMap<String, IPropertyMapping>();
    	List<IPropertyMapping> currentMappings = getPropertyMappings();
    	for (IPropertyMapping m : currentMappings) {
    		if (m.getItemPropertyName() != null && m.getItemPropertyName().length() != 0) {
    			itemNameMap.put(m.getItemPropertyName(), m);
    		}
   			if (m.getExternalPropertyName() != null && m.getExternalPropertyName().length() != 0) {
    			externalNameMap.put(m.getExternalPropertyName(), m);
    		}
    	}
    	for (IPropertyMapping m : newMappings) {
    		if (m.getItemPropertyName() != null && m.getItemPropertyName().length() != 0) {
    			itemNameMap.put(m.getItemPropertyName(), m);
    		}
   			if (m.getExternalPropertyName() != null && m.getExternalPropertyName().length() != 0) {
    			externalNameMap.put(m.getExternalPropertyName(), m);
    		}
    	}
    	/*
    	 * Collect the distinct mappings left in both maps.
    	 */
    	HashSet<IPropertyMapping> mappingSet = new HashSet<IPropertyMapping>(itemNameMap.values());
    	mappingSet.addAll(externalNameMap.values());
    	
    	/*
    	 * Replace the set of mappings with the new set.
    	 */
    	currentMappings.clear();
   		currentMappings.addAll(mappingSet);
   }

	/**
	 * Removes the existing mappings and adds the newly-specified mappings.
	 */
	public void setPropertyMappings(IPropertyMapping[] mappings)
    {
    	/*
    	 * The mapping array must not be null.
    	 */
    	if (mappings == null)
    	{
    		throw new IllegalArgumentException();
    	}
    	
    	/*
    	 * Clear the current list of mappings and simply add
    	 * the new ones.
    	 */
    	List<IPropertyMapping> currentMappings = getPropertyMappings();

    	currentMappings.clear();
    	currentMappings.addAll(Arrays.asList(mappings));
    }
   
	public IPropertyMapping[] addCandidatePropertyMappings(
            ITypeInfoDTO itemTypeInfo,
            ITypeInfoDTO externalTypeInfo,
            boolean mappedOnly)
    {
    	/*
    	 * Add candidate mappings to the sync rule based on the specified
    	 * item and external type information. If only mapped pairs of properties
    	 * are needed, will only add internal properties that have a mapping
    	 * to an external property. Otherwise, the method will add mappings
    	 * for all of the unmapped properties in the item type.
    	 */
    	Set<String> existingItemProperties = new HashSet<String>();
    	Set<String> existingExternalProperties = new HashSet<String>();
    	List<IPropertyMapping> currentMappings = getPropertyMappings();
    	List<IPropertyMapping> newMappings = null;
    	
    	for (IPropertyMapping mapping : currentMappings) {
    		if (mapping.getItemPropertyName() != null && mapping.getItemPropertyName().length() != 0) {
    			existingItemProperties.add(mapping.getItemPropertyName());
    		}
    		if (mapping.getExternalPropertyName() != null && mapping.getExternalPropertyName().length() != 0) {
    			existingExternalProperties.add(mapping.getExternalPropertyName());
    		}
    	}
    	
    	/*
    	 * Scan the item properties if an item type info was specified. Otherwise
    	 * add one-to-one mappings for all of the unmapped external properties.
    	 */
    	if (itemTypeInfo != null) {
    		newMappings = addItemPropertyMappings(itemTypeInfo, existingItemProperties, externalTypeInfo, existingExternalProperties, mappedOnly);
    	} else {
    		newMappings = addExternalPropertyMappings(externalTypeInfo, existingExternalProperties);
    	}
    	
    	return newMappings.toArray(new IPropertyMapping[newMappings.size()]);
    }
   
    private List<IPropertyMapping> addItemPropertyMappings(
    		ITypeInfoDTO itemTypeInfo,
    		Set<String> existingItemProperties,
    		ITypeInfoDTO externalTypeInfo,
    		Set<String> existingExternalProperties,
    		boolean mappedOnly)
    {
    	List<IPropertyMapping> currentMappings = getPropertyMappings();
    	List<IPropertyMapping> newMappings = new ArrayList<IPropertyMapping>();
    	
    	for (IPropertyInfoDTO itemPropInfo : itemTypeInfo.getProperties()) {
    		String itemPropName = itemPropInfo.getName();
    		if (existingItemProperties.contains(itemPropName)) {
    			continue;
    		}
    		
    		IPropertyInfoDTO externalPropInfo = findMatchingExternalPropertyInfo(itemPropInfo, externalTypeInfo, existingExternalProperties);
    		
    		if (externalPropInfo == null && mappedOnly) {
    			/*
    			 * The mapped-only flag indicates that we should only add one-to-one mappings.
    			 * The lack of an external property name indicates that this is a Jazz-only
    			 * property, so we don't need to create a mapping for it.
    			 */
    			continue;
    		}
    		
			IPropertyMapping mapping = InteropFactory.INSTANCE.createPropertyMapping();
			mapping.setIncoming(externalPropInfo != null);
			mapping.setItemPropertyName(itemPropName);
			mapping.setItemIdentifier(itemPropInfo.isIdentifier());
			mapping.setRequiredItemPropertiesList(itemPropInfo.getRequiredProperties());

			// Copy item property transform extension (if any)
			if (itemPropInfo.getTransformer() != null && itemPropInfo.getTransformer().length() != 0) {
				mapping.setTransformExtension(itemPropInfo.getTransformer());
			}
			if (externalPropInfo != null) {
				// Create a bidirectional mapping
				mapping.setOutgoing(true);
				mapping.setExternalPropertyName(externalPropInfo.getName());
				mapping.setExternalIdentifier(externalPropInfo.isIdentifier());
				mapping.setExternalModifier(externalPropInfo.isModifier());
				mapping.setRequiredExternalPropertiesList(externalPropInfo.getRequiredProperties());
				
				// override transform existing transformer with external property transform extension (if any)
				if (externalPropInfo.getTransformer() != null && externalPropInfo.getTransformer().length() != 0) {
					mapping.setTransformExtension(externalPropInfo.getTransformer());
				}

				// Keep track of the external properties that are mapped
				// in this call to 'addCandidatePropertyMappings()'.
				existingExternalProperties.add(externalPropInfo.getName());
			}
			
			// Add candidate value mappings for this property pair.
			addCandidateValueMappings(mapping, itemPropInfo, externalPropInfo, mappedOnly);

			// Add the new mapping to the sync rule's list of mappings
			// and return it as part of the new property mappings.
			currentMappings.add(mapping);
			newMappings.add(mapping);
    	}
    	
    	return newMappings;
    }

    private List<IPropertyMapping> addExternalPropertyMappings(
    		ITypeInfoDTO externalTypeInfo,
    		Set<String> existingExternalProperties)
    {
    	List<IPropertyMapping> currentMappings = getPropertyMappings();
    	List<IPropertyMapping> newMappings = new ArrayList<IPropertyMapping>();
    	
    	for (IPropertyInfoDTO externalPropInfo : externalTypeInfo.getProperties()) {
    		String externalPropName = externalPropInfo.getName();
    		if (existingExternalProperties.contains(externalPropName)) {
    			continue;
    		}
    		
   			/*
   			 * We get here only if the external property isn't mapped to an existing property.
   			 * Add a new mapping for it to the sync rule.
   			 */
			IPropertyMapping mapping = InteropFactory.INSTANCE.createPropertyMapping();
			mapping.setExternalPropertyName(externalPropInfo.getName());
			mapping.setExternalIdentifier(externalPropInfo.isIdentifier());
			mapping.setExternalModifier(externalPropInfo.isModifier());
			mapping.setTransformExtension(externalPropInfo.getTransformer());
			mapping.setRequiredExternalPropertiesList(externalPropInfo.getRequiredProperties());

			existingExternalProperties.add(externalPropInfo.getName());
			// Add candidate value mappings for this property.
			addCandidateValueMappings(mapping, null, externalPropInfo, false);
			
			currentMappings.add(mapping);
			newMappings.add(mapping);
    	}    	
    	return newMappings;
    }
    
    public IValueMapping[] addCandidateValueMappings(IPropertyMapping propertyMapping, IPropertyInfoDTO itemPropertyInfo, IPropertyInfoDTO externalPropertyInfo, boolean mappedOnly) {
    	/*
    	 * Add candidate value mappings to an existing property mapping.
    	 */
    	Set<String> existingItemValues = new HashSet<String>();
    	Set<String> existingExternalValues = new HashSet<String>();
    	List<IValueMapping> currentMappings = propertyMapping.getValueMappings();
    	List<IValueMapping> newMappings = null;
    	
    	for (IValueMapping valueMapping : currentMappings) {
    		if (valueMapping.getItemValue() != null && valueMapping.getItemValue().length() != 0) {
    			existingItemValues.add(valueMapping.getItemValue());
    		}
    		if (valueMapping.getExternalValue() != null && valueMapping.getExternalValue().length() != 0) {
    			existingExternalValues.add(valueMapping.getExternalValue());
    		}
    	}
    	
    	/*
    	 * Scan the item values if an item property info was specified. Otherwise
    	 * add one-to-one mappings for all of the unmapped external values.
    	 */
    	if (itemPropertyInfo != null) {
    		newMappings = addItemPropertyValues(propertyMapping, itemPropertyInfo, existingItemValues, externalPropertyInfo, existingExternalValues, mappedOnly);
    	} else {
    		newMappings = addExternalPropertyValues(propertyMapping, externalPropertyInfo, existingExternalValues);
    	}
    	
    	return newMappings.toArray(new IValueMapping[newMappings.size()]);
    }
    
    private List<IValueMapping> addItemPropertyValues(
    		IPropertyMapping mapping,
    		IPropertyInfoDTO itemPropertyInfo,
    		Set<String> existingItemValues,
    		IPropertyInfoDTO externalPropertyInfo,
    		Set<String> existingExternalValues,
    		boolean mappedOnly)
    {
    	List<IValueMapping> currentMappings = mapping.getValueMappings();
    	List<IValueMapping> newMappings = new ArrayList<IValueMapping>();
    	
		for (String itemValue : itemPropertyInfo.getAllowedValues()) {
			if (existingItemValues.contains(itemValue)) {
				continue;
			}
			
			String externalValue = findMatchingExternalValue(itemValue, externalPropertyInfo, existingExternalValues);
			
	    	if (externalValue == null && mappedOnly) {
	    		/*
	    		 * Only add one-to-one mappings. If no external value was found that matched the 
	    		 * item value, go on to the next one in the item property's allowed values list.
	    		 */
	    		continue;
	    	}

			IValueMapping valueMapping = InteropFactory.INSTANCE.createValueMapping();
			valueMapping.setItemValue(itemValue);

			if (externalValue != null) {
				valueMapping.setExternalValue(externalValue);

				// Keep track of the external values that are mapped
				// in this call to 'addCandidateValueMappings()'.
				existingExternalValues.add(externalValue);
			}
			
			currentMappings.add(valueMapping);
			newMappings.add(valueMapping);			
		}

		return newMappings;
    }
   
	private List<IValueMapping> addExternalPropertyValues(
			IPropertyMapping mapping,
			IPropertyInfoDTO externalPropertyInfo,
			Set<String> existingExternalValues)
	{
		List<IValueMapping> currentMappings = mapping.getValueMappings();
    	List<IValueMapping> newMappings = new ArrayList<IValueMapping>();

    	for (String externalValue : externalPropertyInfo.getAllowedValues()) {
    		if (existingExternalValues.contains(externalValue)) {
    			continue;
    		}
    		
   			/*
   			 * We get here only if the external value isn't mapped to an existing value.
   			 * Add the new mapping to the property mapping.
   			 */
    		IValueMapping valueMapping = InteropFactory.INSTANCE.createValueMapping();
   			valueMapping.setExternalValue(externalValue);

   			currentMappings.add(valueMapping);
   			newMappings.add(valueMapping);
    	}    	
    	return newMappings;
	}

    /**
     * Scans the specified external type info for an external property
     * that "matches" the item property. The match is based on the
     * canonicalized name or display name of one property containing
     * the name or display name of the other.
     * If multiple external properties match the item property,
     * choose the property with the shortest name.
     * If nothing matches and the item property is an identifier,
     * the last unmapped external identifier property is chosen.
     * 
     * @param itemPropInfo the item property to match
     * @param externalTypeInfo the external type to scan, may be null
     * @param alreadyMappedExternalPropNames external properties that must not be matched
     * @return the matching external property, or null if none matches
     */
	private IPropertyInfoDTO findMatchingExternalPropertyInfo(IPropertyInfoDTO itemPropInfo,
			ITypeInfoDTO externalTypeInfo, Set<String> alreadyMappedExternalPropNames) {
		
		if (externalTypeInfo == null) {
			return null;
		}
		
		String itemPropNameText = canonicalizeText(itemPropInfo.getName());
		String itemDisplayNameText = canonicalizeText(itemPropInfo.getDisplayname());
		
		IPropertyInfoDTO externalPropInfo = null;
		
		for (IPropertyInfoDTO propInfo : externalTypeInfo.getProperties()) {
			if (alreadyMappedExternalPropNames.contains(propInfo.getName())) {
				continue;
			}
			
			// Canonicalize the displayname and name strings for the external property
			String externalPropNameText = canonicalizeText(propInfo.getName());
			String externalDisplayNameText = canonicalizeText(propInfo.getDisplayname());
			
			/*
			 * Generate matches based on the following 'contains' relationships between the item property
			 * name/displayname and the external property name/displayname:
			 * - externalName.contains(itemName)
			 * - itemName.contains(externalName)
			 * - externalName.contains(itemDisplayName)
			 * - itemDisplayName.contains(externalName)
			 * - itemName.contains(externalDisplayName)
			 * - externalDisplayName.contains(itemName)
			 * - itemDisplayName.contains(externalDisplayName)
			 * - externalDisplayName.contains(itemDisplayName)
			 */
			if ((itemPropNameText.contains(externalPropNameText) || externalPropNameText.contains(itemPropNameText)) ||
					(itemDisplayNameText != null && (itemDisplayNameText.contains(externalPropNameText) || externalPropNameText.contains(itemDisplayNameText))) ||
					(externalDisplayNameText != null && (itemPropNameText.contains(externalDisplayNameText) || externalDisplayNameText.contains(itemPropNameText))) ||
					(itemDisplayNameText != null && (externalDisplayNameText != null && (itemDisplayNameText.contains(externalDisplayNameText) || externalDisplayNameText.contains(itemDisplayNameText))))) {
				if (externalPropInfo == null || propInfo.getName().length() < externalPropInfo.getName().length()) {
					externalPropInfo = propInfo;
				}
			}
		}
		
		if (externalPropInfo == null && itemPropInfo.isIdentifier()) {
			/*
			 * No match. If this is an identifier property, look for an external identifier
			 * property that hasn't been mapped yet.
			 */
			for (IPropertyInfoDTO propInfo : externalTypeInfo.getProperties()) {
				if (alreadyMappedExternalPropNames.contains(propInfo.getName())) {
					continue;
				}
				if (propInfo.isIdentifier()) {
					externalPropInfo = propInfo;
				}
			}
		}

		return externalPropInfo;
	}

	private String findMatchingExternalValue(String itemValue, IPropertyInfoDTO externalPropertyInfo, Set<String> alreadyMappedExternalValues) {

		if (externalPropertyInfo == null) {
			return null;
		}
		
		String itemText = canonicalizeText(itemValue);
		
		String externalValue = null;
		
		for (String value : externalPropertyInfo.getAllowedValues()) {
			if (alreadyMappedExternalValues.contains(value)) {
				continue;
			}
			
			// Canonicalize the external value string
			String externalText = canonicalizeText(value);
			
			/*
			 * Generate matches based on the 'contains' relationship between the item
			 * value and the external value. The shortest matching value wins.
			 */
			if ((itemText.contains(externalText) || externalText.contains(itemText))) {
				if (externalValue == null || value.length() < externalValue.length()) {
					externalValue = value;
				}
			}
		}
		
		return externalValue;
	}

	/**
	 * Return a canonical version of the input text by converting it to 
	 * lower-case and stripping out characters that can be ignored, namely
	 * underscores and spaces. If the input text is null, the method
	 * returns null.
	 * 
	 * @param text the text to canonicalize
	 * @return the canonical text, or null
	 */
	private String canonicalizeText(String text) {
		if (text == null) {
			return null;
		}
		
		return text.replaceAll(IGNORED_REGEXP, EMPTY_STRING).toLowerCase();
	}
   
	/**
	 * Return the work item type specified by the {@link #getSyncItemTypeName() name}
	 * and {@link #getSyncItemTypeNsURI() namespace URI}.
	 * 
	 * @return the work item type object
	 */
	public IItemType getSyncItemType() {
		if (	getSyncItemTypeName() == null ||
				getSyncItemTypeName().length() == 0 ||
				getSyncItemTypeNsURI() == null ||
				getSyncItemTypeNsURI().length() == 0) {
			return null;
		}
		
		return IItemType.IRegistry.INSTANCE.getItemType(getSyncItemTypeName(), getSyncItemTypeNsURI());
	}
   
	/**
	 * If the item type can be resolved using the internal {@link #getSyncItemTypeName() name}
	 * and {@link #getSyncItemTypeNsURI() namespace URI}, returns a qualified form of
	 * the item type name. Otherwise, return null.
	 * 
	 * @return the qualified type name, or null if the type can't be resolved
	 */
	public String getQualifiedSyncItemTypeName() {
		IItemType itemType = getSyncItemType();
		if (itemType == null) {
			return null;
		}
		
		return new StringBuilder(String.valueOf(itemType.getNamespaceURI())).append(DOT).append(itemType.getName()).toString();
	}
	
	/**
	 * Set the item type attributes of the sync rule. If the item 
	 * type is null, the internal attributes are set to null.
	 */
	public void setSyncItemType(IItemType itemType) {
		if (itemType == null) {
			setSyncItemTypeName(null);
			setSyncItemTypeNsURI(null);
		} else {
			setSyncItemTypeName(itemType.getName());
			setSyncItemTypeNsURI(itemType.getNamespaceURI());
		}
	}
		
   	/**
   	 * Set the qualified type name attribute. If the qualified name
   	 * is null or empty, the internal attributes are set to null.
   	 */   
	public void setQualifiedSyncItemTypeName(String qualifiedName) {
		if (qualifiedName == null || qualifiedName.length() == 0) {
   			setSyncItemType(null);
   			return;
   		}
		
	    int sepIndex = qualifiedName.lastIndexOf('.');
	    if (sepIndex <= 0) {
	    	throw new IllegalArgumentException("qualifiedName must be in the form 'namespace.name'");
	    }
	    String itemTypeName = qualifiedName.substring(sepIndex + 1);
	    String itemTypeNamespace = qualifiedName.substring(0, sepIndex);
	    
	    setSyncItemType(itemTypeNamespace, itemTypeName);
	}
   
	/**
	 * Set the item type attributes of the sync rule. If both the 
	 * name and namespace are null, the internal attributes are set to null.
	 */
	public void setSyncItemType(String namespace, String name) {
		if ((namespace == null && name != null) ||
				(namespace != null && name == null)) {
			throw new IllegalArgumentException("The name and namespace arguments must both be either null or non-null");
		}
		if (name == null) {
			setSyncItemTypeName(null);
			setSyncItemTypeNsURI(null);
		} else {
			setSyncItemTypeName(name);
			setSyncItemTypeNsURI(namespace);
		}
	}
   
	/**
	 * Orders property mappings so that each mapping comes after the mappings
	 * of the properties it requires, and rejects cyclic requirements.
	 */
	private static class PropertyMappingTree {
		PropertyMappingTree(List mappings, boolean incoming)
		{
			fIncoming = incoming;
			/*
			 * Index the mappings by the property name used in the requested direction.
			 */
			for( Iterator i = mappings.iterator(); i.hasNext(); ) {
				IPropertyMapping mapping = (IPropertyMapping) i.next();
				String name = (fIncoming ? mapping.getItemPropertyName() : mapping.getExternalPropertyName());
				if (name != null && name.length() != 0) {
					fNameToMappingMap.put(name, mapping);
				}
			}
			Set<Node> parents = new HashSet<Node>();
			for( Iterator i = mappings.iterator(); i.hasNext(); ) {
				IPropertyMapping mapping = (IPropertyMapping) i.next();
				String name = (fIncoming ? mapping.getItemPropertyName() : mapping.getExternalPropertyName());
				if (name != null && name.length() != 0) {
					addNode(name, parents);
				}
			}
		}
		List getMappings()
		{
			List<IPropertyMapping> mappings = new ArrayList<IPropertyMapping>();
			for( Node node : fRoots) {
				addMappings( node, mappings );
			}
			return mappings;
		}
		private Node addNode(String name, Set<Node> parents) {
			Node node = fNameToNodeMap.get(name);
			if (node == null) {
				/*
				 * No node exists for the requested property yet. Find the mapping
				 * for the named property and create a node for it; a property
				 * without a mapping is an error.
				 */
				IPropertyMapping mapping = fNameToMappingMap.get(name);
				if (mapping == null) {
					throw new IllegalArgumentException(NLS.bind("No mapping defined for property {0}", name));
				} else {
					node = new Node(mapping);
					fNameToNodeMap.put( name, node );
					// We haven't seen this node before so add it to set of roots. We
					// might remove it while processing 'required properties' if the node
					// appears somewhere in the tree as a required node.
					fRoots.add(node);
				}
			} else if (parents.contains(node)) {
				// We're following a cycle in the graph.
				throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("SyncRuleImpl_ERROR_REQUIRED_PROPERTY_CAUSES_CYCLE"), name));	 //$NON-NLS-1$
			}

			parents.add( node );

			List requiredProps = (fIncoming ? node.mapping.getRequiredItemPropertiesList() : node.mapping.getRequiredExternalPropertiesList());
			for (Iterator iterator = requiredProps.iterator(); iterator.hasNext();) {
				String requiredName = (String) iterator.next();
				Node child = addNode( requiredName, parents);
				node.children.add( child );
				fRoots.remove( child );
			}
			
			parents.remove(node);
			
			return node;
		}
		private void addMappings( Node node, List<IPropertyMapping> mappings ) {
			for (Node child : node.children) {
				addMappings( child, mappings );
			}
			mappings.add( node.mapping );
		}
		private class Node {
			IPropertyMapping mapping;
			Set<Node> children;
			Node(IPropertyMapping _mapping) {
				mapping = _mapping;
				children = new HashSet<Node>();
			}
		}
		private final boolean fIncoming;
		private final Set<Node> fRoots = new HashSet<Node>();
		private final Map<String, IPropertyMapping> fNameToMappingMap = new HashMap<String, IPropertyMapping>();		
		private final Map<String, Node> fNameToNodeMap = new HashMap<String, Node>();		
	}

	public List getOrderedPropertyMappings(boolean incoming)
	{	
		List mappings = getPropertyMappings();
		if ( mappings.size() == 0 ) {
			return mappings;
		}
		PropertyMappingTree mappingTree = new PropertyMappingTree( mappings, incoming );
		return mappingTree.getMappings();	
	}

	/**
	 * Validates the sync rule to determine whether the definition is sufficient for
	 * the work item synchronization to be successful.
	 * 
	 * @throws IllegalArgumentException if the sync rule is missing required definition or if
	 * the property mappings contain errors
	 */
	public void validate() {
		/*
		 * Check for internal attributes. The name is required unless the item
		 * is not new and the name was never set; the other attributes are all optional.
		 */

		if ((isNewItem() || isSetName()) && ((getName() == null) || (getName().length() == 0))) {
			throw new IllegalArgumentException(Messages.getCommonString("SyncRuleImpl_ERROR_INVALID_SYNCRULE_NAME")); //$NON-NLS-1$
		}
		
		/*
		 * Maximum cycle must not be negative.
		 */
		if (getMaxCycleCount() < 0) {
			throw new IllegalArgumentException(Messages.getCommonString("SyncRuleImpl_ERROR_INVALID_CYCLE_COUNT")); //$NON-NLS-1$
		}
		
		/*
		 * Validate each property mapping and make sure there is at most one
		 * item identifier and one external identifier mapping.
		 */
		PropertyMapping itemIdMapping = null;
		PropertyMapping externalIdMapping = null;
		for( Iterator i = getPropertyMappings().iterator(); i.hasNext(); )
		{
			PropertyMapping pm = (PropertyMapping) i.next();
			pm.validate();
			if( pm.isItemIdentifier() )
			{
				if( itemIdMapping != null ) {
					throw new IllegalArgumentException(Messages.getCommonString("SyncRuleImpl_ERROR_TOO_MANY_ITEM_IDENTIFIER_PROPERTIES")); //$NON-NLS-1$
				}
				itemIdMapping = pm;
			}
			if( pm.isExternalIdentifier() )
			{
				if( externalIdMapping != null ) {
					throw new IllegalArgumentException(Messages.getCommonString("SyncRuleImpl_ERROR_TOO_MANY_EXTERNAL_IDENTIFIER_PROPERTIES")); //$NON-NLS-1$
				}
				externalIdMapping = pm;
			}
		}

		/*
		 * Validate the property mappings to ensure that the property mappings contain no cycles.
		 */
		List mappings = getPropertyMappings();
		if (mappings.size() != 0) {
			new PropertyMappingTree( mappings, true );
			new PropertyMappingTree( mappings, false );
		}
		
		return;
	}
	
    public void importDefinition(Reader input) throws TeamRepositoryException {
    	try {
 		   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
 		   factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
 		   // Do not resolve external entities or DTDs
 		   factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
 		   factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 		   factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
 		   DocumentBuilder builder = factory.newDocumentBuilder();
 		   InputSource source = new InputSource(input);
 		   Document doc = builder.parse(source);
 		   Element root = doc.getDocumentElement();
 		   if (!root.getTagName().equals(SYNCRULE_TAG)) {
 			   unexpectedNodeError(SYNCRULE_TAG, root);
 		   }
 		   
 		   org.w3c.dom.Node child = root.getFirstChild();
 		   while (child != null) {
 			   String nodeName = child.getNodeName();
 			   if (nodeName.equals(NAME_TAG)) {
 			       setName(getTextContent(child, true));
 			   }
 			   else if (nodeName.equals(EXTERNAL_TYPE_NAME_TAG)) {
 			       setExternalTypeName(getTextContent(child, false));
 			   }
 			   else if (nodeName.equals(SYNC_ITEM_TYPE_NAME_TAG)) {
 			       setSyncItemTypeName(getTextContent(child, false));
 			   }
 			   else if (nodeName.equals(SYNC_ITEM_TYPE_NS_URI_TAG)) {
 			       setSyncItemTypeNsURI(getTextContent(child, false));
 			   }
                  else if (nodeName.equals(SYNC_ITEM_TYPE_QUALIFIER_TAG)) {
                      setSyncItemTypeQualifier(getTextContent(child, false));
                  }
 			   else if (nodeName.equals(ITEM_MANAGER_TAG)) {
 			       setItemManager(getTextContent(child, false));
 			   }
 			   else if (nodeName.equals(EXTERNAL_MANAGER_TAG)) {
 			       setExternalManager(getTextContent(child, false));
 			   }
 			   else if (nodeName.equals(MAX_CYCLE_COUNT_TAG)) {
 			       int value = Integer.parseInt(getTextContent(child, false));
 			       setMaxCycleCount(value);
 			   }
 			   else if (nodeName.equals(SYNC_ALL_ITEM_STATES_TAG)) {
 			       setSyncAllItemStates(getBooleanValue(child));
 			   }
 			   else if (nodeName.equals(PROPERTY_MAPPINGS_TAG)) {
 			       List<IPropertyMapping> mappings = getPropertyMappings();
 			       mappings.clear();
 			       org.w3c.dom.Node mappingChild = child.getFirstChild();
 			       while (mappingChild != null) {
 			    	   if(mappingChild.getNodeType() != org.w3c.dom.Node.TEXT_NODE && mappingChild.getNodeType() != org.w3c.dom.Node.COMMENT_NODE) {
 			    	       if (!mappingChild.getNodeName().equals(PROPERTY_MAPPING_TAG)) {
 			    		       unexpectedNodeError(PROPERTY_MAPPING_TAG, mappingChild);
 			    	       }
 			    	       mappings.add(processPropertyMapping(mappingChild));
 			    	   }
 			    	   mappingChild = mappingChild.getNextSibling();
 			       }
 			   }
 			   else if ((child.getNodeType() != org.w3c.dom.Node.TEXT_NODE) && (child.getNodeType() != org.w3c.dom.Node.COMMENT_NODE)) {
 	 			   unexpectedNodeError(null, child);
 			   }
               child = child.getNextSibling(); 			       
 		   }
    	}
    	catch (SAXException e) {
    		throw new TeamRepositoryException(Messages.getCommonString("SyncRuleImpl_ERROR_INVALID_SYNCRULE_IMPORT_FORMAT"), e); //$NON-NLS-1$
    	} 
    	catch (ParserConfigurationException e) {
    		throw new TeamRepositoryException("Error configuring XML parser for sync rule", e);
    	}
    	catch (IOException e) {
    		throw new TeamRepositoryException("Error reading rule definition", e);
    	}
   }
 
   public void exportDefinition(Writer output) throws TeamRepositoryException {
	   try {
		   DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		   factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		   DocumentBuilder builder = factory.newDocumentBuilder();
	       Document doc = builder.newDocument();
	       Element root = doc.createElement(SYNCRULE_TAG);
	       doc.appendChild(root);
	       Element child = doc.createElement(NAME_TAG);
	       addTextContent(doc, child, getName());
	       root.appendChild(child);
	       child = doc.createElement(EXTERNAL_TYPE_NAME_TAG);
	       addTextContent(doc, child, getExternalTypeName());
	       root.appendChild(child);
	       child = doc.createElement(SYNC_ITEM_TYPE_NAME_TAG);
	       addTextContent(doc, child, getSyncItemTypeName());
	       root.appendChild(child);
	       child = doc.createElement(SYNC_ITEM_TYPE_NS_URI_TAG);
	       addTextContent(doc, child, getSyncItemTypeNsURI());
	       root.appendChild(child);
	       child = doc.createElement(SYNC_ITEM_TYPE_QUALIFIER_TAG);
	       addTextContent(doc, child, getSyncItemTypeQualifier());
	       root.appendChild(child);
	       child = doc.createElement(ITEM_MANAGER_TAG);
	       addTextContent(doc, child, getItemManager());
	       root.appendChild(child);
	       child = doc.createElement(EXTERNAL_MANAGER_TAG);
	       addTextContent(doc, child, getExternalManager());
	       root.appendChild(child);
	       child = doc.createElement(MAX_CYCLE_COUNT_TAG);
	       addTextContent(doc, child, Integer.toString(getMaxCycleCount()));
	       root.appendChild(child);
	       child = doc.createElement(SYNC_ALL_ITEM_STATES_TAG);
	       addBooleanContent(doc, child, isSyncAllItemStates());
	       root.appendChild(child);
 
	       child = doc.createElement(PROPERTY_MAPPINGS_TAG);
	       root.appendChild(child);
	       List mappings = getPropertyMappings();
	       Iterator i = mappings.iterator();
	       while (i.hasNext()) {
	    	   IPropertyMapping fm = (IPropertyMapping) i.next();
	    	   addPropertyMappingElement(doc, child, fm);
	       }

		   TransformerFactory transformerFactory = TransformerFactory.newInstance();
	       Transformer transformer = transformerFactory.newTransformer();
	       transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
	       transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
	       transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8"); //$NON-NLS-1$
	       
	       try {
	    	   transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
	    	   transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
	       }
	       catch (IllegalArgumentException e) {
	    	   // Not every transformer supports these properties
	       }
 
	       Source source = new DOMSource(doc);
	       Result result = new StreamResult(output);
	       transformer.transform(source, result);
	   }
	    catch (ParserConfigurationException e) {
	    	throw new TeamRepositoryException("Error configuring XML generator for sync rule", e);
	    }
	    catch (TransformerConfigurationException e) {
	    	throw new TeamRepositoryException("Error configuring XML transformer for sync rule", e);
	    }
	    catch (TransformerException e) {
	    	throw new TeamRepositoryException("Error generating XML for sync rule", e);
	    }
   }
 
   private IPropertyMapping processPropertyMapping(org.w3c.dom.Node root) throws TeamRepositoryException {
	   IPropertyMapping fm = InteropFactory.INSTANCE.createPropertyMapping();
	   org.w3c.dom.Node child = root.getFirstChild();
	   while (child != null) {
		   String nodeName = child.getNodeName();
		   if (nodeName.equals(EXTERNAL_PROPERTY_NAME_TAG)) {
		       fm.setExternalPropertyName(getTextContent(child, false));
		   } 
		   else if (nodeName.equals(ITEM_PROPERTY_NAME_TAG)) {
		       fm.setItemPropertyName(getTextContent(child, false));
		   } 
		   else if (nodeName.equals(INCOMING_TAG)) {
		       fm.setIncoming(getBooleanValue(child));
		   } 
		   else if (nodeName.equals(OUTGOING_TAG)) {
		       fm.setOutgoing(getBooleanValue(child));
		   } 
		   else if (nodeName.equals(ITEM_IDENTIFIER_TAG)) {
		       fm.setItemIdentifier(getBooleanValue(child));
		   } 
		   else if (nodeName.equals(EXTERNAL_IDENTIFIER_TAG)) {
		       fm.setExternalIdentifier(getBooleanValue(child));
		   } 
		   else if (nodeName.equals(EXTERNAL_MODIFIER_TAG)) {
		       fm.setExternalModifier(getBooleanValue(child));
		   } 
		   else if (nodeName.equals(REQUIRED_ITEM_PROPERTIES_TAG)) {
			   List propList = new ArrayList();
			   org.w3c.dom.Node propChild = child.getFirstChild();
			   while (propChild != null) {
				   if(propChild.getNodeType() != org.w3c.dom.Node.TEXT_NODE && propChild.getNodeType() != org.w3c.dom.Node.COMMENT_NODE) {
					   if (!propChild.getNodeName().equals(ITEM_PROPERTY_NAME_TAG)) {
						   unexpectedNodeError(ITEM_PROPERTY_NAME_TAG, propChild);
					   }
					   propList.add(getTextContent(propChild, true));
				   }
				   propChild = propChild.getNextSibling();
			   }
		       fm.setRequiredItemPropertiesList(propList);		       
		   } 
		   else if (nodeName.equals(REQUIRED_EXTERNAL_PROPERTIES_TAG)) {
			   List propList = new ArrayList();
			   org.w3c.dom.Node propChild = child.getFirstChild();
			   while (propChild != null) {
				   if(propChild.getNodeType() != org.w3c.dom.Node.TEXT_NODE && propChild.getNodeType() != org.w3c.dom.Node.COMMENT_NODE) {
					   if (!propChild.getNodeName().equals(EXTERNAL_PROPERTY_NAME_TAG)) {
						   unexpectedNodeError(EXTERNAL_PROPERTY_NAME_TAG, propChild);
					   }
					   propList.add(getTextContent(propChild, true));					   
				   }
				   propChild = propChild.getNextSibling();
			   }
		       fm.setRequiredExternalPropertiesList(propList);		       
		   } 
		   else if (nodeName.equals(REFERENCE_SYNC_RULE_TAG)) {
		       fm.setReferenceSyncRule(getTextContent(child,false));
		   } 
		   else if (nodeName.equals(TRANSFORM_EXTENSION_TAG)) {
		       fm.setTransformExtension(getTextContent(child,false));
		   } 
		   else if (nodeName.equals(VALUE_MAPPINGS_TAG)) {
			   List<IValueMapping> mappings = fm.getValueMappings();
			   mappings.clear();
		       org.w3c.dom.Node mappingChild = child.getFirstChild();
			   while (mappingChild != null) {
				   if(mappingChild.getNodeType() != org.w3c.dom.Node.TEXT_NODE && mappingChild.getNodeType() != org.w3c.dom.Node.COMMENT_NODE) {
		    		   if (!mappingChild.getNodeName().equals(VALUE_MAPPING_TAG)) {
		    			   unexpectedNodeError(VALUE_MAPPING_TAG, mappingChild);
		    		   }
		    		   mappings.add(processValueMapping(mappingChild));
				   }
		    	   mappingChild = mappingChild.getNextSibling();
		    	}		   
		   }
		   else if ((child.getNodeType() != org.w3c.dom.Node.TEXT_NODE) && (child.getNodeType() != org.w3c.dom.Node.COMMENT_NODE)) {
 			   unexpectedNodeError(null, child);
		   }
  	   	   child = child.getNextSibling();
	   }
	   return fm;
   }

   private IValueMapping processValueMapping(org.w3c.dom.Node root) throws TeamRepositoryException {
	   IValueMapping vm = InteropFactory.INSTANCE.createValueMapping();
	   org.w3c.dom.Node child = root.getFirstChild();
	   while (child != null) {
		   String nodeName = child.getNodeName();
		   if (nodeName.equals(EXTERNAL_VALUE_TAG)) {
		       vm.setExternalValue(getTextContent(child,false));
		   } 
		   else if (nodeName.equals(ITEM_VALUE_TAG)) {
		       vm.setItemValue(getTextContent(child,false));
		   } 
		   else if (nodeName.equals(DEFAULT_EXTERNAL_VALUE_TAG)) {
		       vm.setDefaultExternalValue(getBooleanValue(child));
		   } 
		   else if (nodeName.equals(DEFAULT_ITEM_VALUE_TAG)) {
		       vm.setDefaultItemValue(getBooleanValue(child));
		   } 
 		   else if ((child.getNodeType() != org.w3c.dom.Node.TEXT_NODE) && (child.getNodeType() != org.w3c.dom.Node.COMMENT_NODE)) {
 			   unexpectedNodeError(null, child);
		   }
	  	   child = child.getNextSibling();
	   }
	   return vm;
   }

   private void addPropertyMappingElement(Document doc, Element root, IPropertyMapping fm) {
	   Element mappingElement = doc.createElement(PROPERTY_MAPPING_TAG);
	   root.appendChild(mappingElement);
	   Element child = doc.createElement(EXTERNAL_PROPERTY_NAME_TAG);
       addTextContent(doc, child, fm.getExternalPropertyName());
	   mappingElement.appendChild(child);
	   child = doc.createElement(ITEM_PROPERTY_NAME_TAG);
       addTextContent(doc, child, fm.getItemPropertyName());
	   mappingElement.appendChild(child);
	   child = doc.createElement(INCOMING_TAG);
       addBooleanContent(doc, child, fm.isIncoming());
	   mappingElement.appendChild(child);
	   child = doc.createElement(OUTGOING_TAG);
       addBooleanContent(doc, child, fm.isOutgoing());
	   mappingElement.appendChild(child);
	   child = doc.createElement(ITEM_IDENTIFIER_TAG);
       addBooleanContent(doc, child, fm.isItemIdentifier());
	   mappingElement.appendChild(child);
	   child = doc.createElement(EXTERNAL_IDENTIFIER_TAG);
       addBooleanContent(doc, child, fm.isExternalIdentifier());
	   mappingElement.appendChild(child);
	   child = doc.createElement(EXTERNAL_MODIFIER_TAG);
       addBooleanContent(doc, child, fm.isExternalModifier());
	   mappingElement.appendChild(child);
	   child = doc.createElement(REQUIRED_ITEM_PROPERTIES_TAG);
	   mappingElement.appendChild(child);
	   for (Iterator iterator = fm.getRequiredItemPropertiesList().iterator(); iterator.hasNext();) {
		String propName = (String) iterator.next();
    	Element propChild = doc.createElement(ITEM_PROPERTY_NAME_TAG);
    	addTextContent(doc, propChild, propName);
    	child.appendChild(propChild);
	   }
	   child = doc.createElement(REQUIRED_EXTERNAL_PROPERTIES_TAG);
	   mappingElement.appendChild(child);
	   for (Iterator iterator = fm.getRequiredExternalPropertiesList().iterator(); iterator.hasNext();) {
		String propName = (String) iterator.next();
    	Element propChild = doc.createElement(EXTERNAL_PROPERTY_NAME_TAG);
    	addTextContent(doc, propChild, propName);
    	child.appendChild(propChild);
	   }
	   if (fm.getTransformExtension() != null && fm.getTransformExtension().length() != 0) {
		   child = doc.createElement(TRANSFORM_EXTENSION_TAG);
	       addTextContent(doc, child, fm.getTransformExtension());
		   mappingElement.appendChild(child);
	   }
	   if (fm.getReferenceSyncRule() != null && fm.getReferenceSyncRule().length() != 0) {
		   child = doc.createElement(REFERENCE_SYNC_RULE_TAG);
	       addTextContent(doc, child, fm.getReferenceSyncRule());
		   mappingElement.appendChild(child);
	   }
	   if (fm.getValueMappings() != null && fm.getValueMappings().size() != 0) {
		   child = doc.createElement(VALUE_MAPPINGS_TAG);
		   mappingElement.appendChild(child);
		   List mappings = fm.getValueMappings();
		   Iterator i = mappings.iterator();
		   while (i.hasNext()) {
			   IValueMapping vm = (IValueMapping) i.next();
			   addValueMappingElement(doc, child, vm);
		   }
	   }
}

   private void addValueMappingElement(Document doc, Element root, IValueMapping vm) {
	   Element mappingElement = doc.createElement(VALUE_MAPPING_TAG);
	   root.appendChild(mappingElement);
	   Element child = doc.createElement(EXTERNAL_VALUE_TAG);
       addTextContent(doc, child, vm.getExternalValue());
	   mappingElement.appendChild(child);
	   child = doc.createElement(ITEM_VALUE_TAG);
       addTextContent(doc, child, vm.getItemValue());
	   mappingElement.appendChild(child);
	   child = doc.createElement(DEFAULT_EXTERNAL_VALUE_TAG);
       addBooleanContent(doc, child, vm.isDefaultExternalValue());
	   mappingElement.appendChild(child);
	   child = doc.createElement(DEFAULT_ITEM_VALUE_TAG);
       addBooleanContent(doc, child, vm.isDefaultItemValue());
	   mappingElement.appendChild(child);
   }

   private void addTextContent(Document doc, org.w3c.dom.Node node, String content) {
	   if (content != null) {
		   node.appendChild(doc.createTextNode(content));
	   }
   }

   private void addBooleanContent(Document doc, org.w3c.dom.Node node, boolean value) {
	   node.appendChild(doc.createTextNode(Boolean.toString(value)));
   }
   
    private void unexpectedNodeError(String expectedTagName, org.w3c.dom.Node actualNode) throws TeamRepositoryException {
        String message;
        if (expectedTagName == null) {
        	message = NLS.bind("unexpected node \"{0}\"", actualNode.getNodeName());
        } else {
        	message = NLS.bind("unexpected node \"{0}\"; expected \"{1}\"", actualNode.getNodeName(), new Object[]{expectedTagName});
        }
        throw new TeamRepositoryException(NLS.bind("Error in sync rule definition: {0}", message));
    }
    
    private String getTextContent(org.w3c.dom.Node node, boolean errorIfNone) throws TeamRepositoryException {
    	org.w3c.dom.Node child = node.getFirstChild();
    	if (child == null || child.getNodeValue() == null || child.getNodeValue().length() == 0) {
    		if (!errorIfNone) {
    			return EMPTY_STRING;
    		}
    		if (node.getNodeName().equals(NAME_TAG)) {
    			throw new TeamRepositoryException(Messages.getCommonString("SyncRuleImpl_ERROR_INVALID_SYNCRULE_NAME")); //$NON-NLS-1$
    		} else {
    			throw new TeamRepositoryException(NLS.bind("The \"{0}\" node cannot be empty", node.getNodeName()));
    		}
    	}
		return child.getNodeValue();
    }    
    
    private boolean getBooleanValue(org.w3c.dom.Node node) throws TeamRepositoryException {
    	String nodeContent = getTextContent(node, false);
    	if (nodeContent == null || nodeContent.length() == 0) {
    		return false;
    	}
    	if (nodeContent.equals(ZERO) || nodeContent.equals(FALSE)) {
    		return false;
    	} else if (nodeContent.equals(ONE) || nodeContent.equals(TRUE)) {
    		return true;
    	} else {
    		throw new TeamRepositoryException(NLS.bind("Expected boolean value instead of \"{0}\"", nodeContent));
    	}
    }

    private static final String EMPTY_STRING = new String();
    private static final String FALSE = Boolean.FALSE.toString();
    private static final String TRUE = Boolean.TRUE.toString();
    private static final String ZERO = "0"; //$NON-NLS-1$
    private static final String ONE = "1"; //$NON-NLS-1$
 
    private static final String IGNORED_REGEXP = "[ _]+";
    private static final String DOT = ".";
}
