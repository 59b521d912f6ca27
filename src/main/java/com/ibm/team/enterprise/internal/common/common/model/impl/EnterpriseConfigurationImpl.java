/*
 * Stores an enterprise configuration item as an EMF object: name, description, project area
 * handle, code page, national characters, a string-to-string property map and a default-item flag.
 * Each single-valued feature keeps its value in a field (the default-item flag in a bit) plus a
 * set bit in ALL_FLAGS, so the set, unset and isSet calls stay consistent and send SET or UNSET
 * events to listeners. The reflective eGet, eSet, eUnset and eIsSet methods shift EMF feature IDs
 * by EOFFSET_CORRECTION and dispatch to the typed accessors. The code page drives
 * getNationalCharacters, which toCommonCodePage and toNationalCharacters use to translate strings
 * between '@', '#', '$' and that code page's characters.
 */
package com.ibm.team.enterprise.internal.common.common.model.impl;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationHandle;
import com.ibm.team.enterprise.internal.common.common.model.CodePage;
import com.ibm.team.enterprise.internal.common.common.model.EnterpriseConfiguration;
import com.ibm.team.enterprise.internal.common.common.model.EnterpriseConfigurationHandle;
import com.ibm.team.enterprise.internal.common.common.model.ModelPackage;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Enterprise Configuration Item Implementation
 */
public class EnterpriseConfigurationImpl extends AuditableImpl implements
		EnterpriseConfiguration {
	/**
	 * Bit flags holding the set state of the features and the value of the
	 * Default Item attribute.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}'
	 * attribute.
	 */
	protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}'
	 * attribute.
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getDescription()
	 * <em>Description</em>}' attribute.
	 */
	protected static final String DESCRIPTION_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getDescription()
	 * <em>Description</em>}' attribute.
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * This is true if the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
	 */
	protected IProjectAreaHandle projectArea;

	/**
	 * This is true if the Project Area reference has been set.
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getCodePage() <em>Code Page</em>}' attribute.
	 */
	protected static final CodePage CODE_PAGE_EDEFAULT = CodePage.IBM037_LITERAL;

	/**
	 * The cached value of the '{@link #getCodePage() <em>Code Page</em>}' attribute.
	 */
	protected CodePage codePage = CODE_PAGE_EDEFAULT;

	/**
	 * This is true if the Code Page attribute has been set.
	 */
	protected static final int CODE_PAGE_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getNationalCharacters() <em>National Characters</em>}' attribute.
	 */
	protected static final String NATIONAL_CHARACTERS_EDEFAULT = "@$#"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getNationalCharacters() <em>National Characters</em>}' attribute.
	 */
	protected String nationalCharacters = NATIONAL_CHARACTERS_EDEFAULT;

	/**
	 * This is true if the National Characters attribute has been set.
	 */
	protected static final int NATIONAL_CHARACTERS_ESETFLAG = 1 << 18;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' map.
	 */
	protected EMap properties;

	/**
	 * The default value of the '{@link #isDefaultItem() <em>Default Item</em>}' attribute.
	 */
	protected static final boolean DEFAULT_ITEM_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isDefaultItem() <em>Default Item</em>}' attribute.
	 */
	protected static final int DEFAULT_ITEM_EFLAG = 1 << 19;

	/**
	 * This is true if the Default Item attribute has been set.
	 */
	protected static final int DEFAULT_ITEM_ESETFLAG = 1 << 20;

	/**
	 * Difference between the feature IDs used in this class (name = 21)
	 * and the actual feature IDs of the EClass.
	 */
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.ENTERPRISE_CONFIGURATION
			.getFeatureID(ModelPackage.Literals.ENTERPRISE_CONFIGURATION__NAME)
			- 21;

	/**
	 * Protected, so ModelFactoryImpl.createEnterpriseConfiguration builds instances; a new object
	 * has every feature of this class unset and at its default, with no properties map yet.
	 */
	protected EnterpriseConfigurationImpl() {
		super();
	}

	/**
	 * EOFFSET_CORRECTION is computed from this same ENTERPRISE_CONFIGURATION class, so the two
	 * must name the same EClass.
	 */
	protected EClass eStaticClass() {
		return ModelPackage.Literals.ENTERPRISE_CONFIGURATION;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Stores the value as given, null included, and marks Name as set even when the value equals
	 * the old one or the default; the event's last argument is true only on the first set, telling
	 * listeners isSet went from false to true.
	 */
	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The old set state must be read before the next line raises the bit, or the event could
		// never report the unset-to-set change.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					21 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
		}
	}

	/**
	 * Restores the empty-string default and clears the set bit; the UNSET event reports an isSet
	 * change only when Name had been set.
	 */
	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					21 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT,
					oldNameESet));
		}
	}

	/**
	 * True after any setName call, even one passing the default, and false after unsetName; the
	 * name value alone cannot tell these apart.
	 */
	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * Same pattern as setName, using DESCRIPTION_ESETFLAG and local feature ID 22.
	 */
	@Override
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					22 + EOFFSET_CORRECTION, oldDescription, description,
					!oldDescriptionESet));
		}
	}

	@Override
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					22 + EOFFSET_CORRECTION, oldDescription,
					DESCRIPTION_EDEFAULT, oldDescriptionESet));
		}
	}

	@Override
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	/**
	 * Resolves a proxy handle lazily: the stored proxy is handed to eResolveProxy, the field is
	 * overwritten with the result, and a RESOLVE event is sent only when a different object came
	 * back; a null or non-proxy handle is returned as is.
	 */
	@Override
	public IProjectAreaHandle getProjectArea() {
		// The cast requires every stored handle to be an EObject; any other implementation throws
		// ClassCastException here.
		if (projectArea != null && ((EObject)projectArea).eIsProxy()) {
			InternalEObject oldProjectArea = (InternalEObject)projectArea;
			projectArea = (IProjectAreaHandle)eResolveProxy(oldProjectArea);
			if (projectArea != oldProjectArea) {
				if (eNotificationRequired()) {
					eNotify(new ENotificationImpl(this,
							Notification.RESOLVE,
							23 + EOFFSET_CORRECTION, oldProjectArea,
							projectArea));
				}
			}
		}
		return projectArea;
	}

	/**
	 * Returns the stored handle with no proxy resolution; eGet uses it when resolve is false, so
	 * callers can inspect a proxy without loading its target.
	 */
	public IProjectAreaHandle basicGetProjectArea() {
		return projectArea;
	}

	/**
	 * Accepts null and still marks the reference as set, so isSetProjectArea can be true while
	 * getProjectArea returns null.
	 */
	@Override
	public void setProjectArea(IProjectAreaHandle newProjectArea) {
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					23 + EOFFSET_CORRECTION, oldProjectArea, projectArea,
					!oldProjectAreaESet));
		}
	}

	/**
	 * Resets to null, the field's initial value, and clears the set bit.
	 */
	@Override
	public void unsetProjectArea() {
		IProjectAreaHandle oldProjectArea = projectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = null;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					23 + EOFFSET_CORRECTION, oldProjectArea, null,
					oldProjectAreaESet));
		}
	}

	@Override
	public boolean isSetProjectArea() {
		return (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
	}

	@Override
	public CodePage getCodePage() {
		return codePage;
	}

	/**
	 * A null argument becomes CODE_PAGE_EDEFAULT, so this class never stores null in codePage and
	 * getNationalCharacters can call getValue without a null check; the set bit is still raised,
	 * so setCodePage(null) differs from unsetCodePage only in isSetCodePage.
	 */
	@Override
	public void setCodePage(CodePage newCodePage) {
		CodePage oldCodePage = codePage;
		codePage = newCodePage == null ? CODE_PAGE_EDEFAULT : newCodePage;
		boolean oldCodePageESet = (ALL_FLAGS & CODE_PAGE_ESETFLAG) != 0;
		ALL_FLAGS |= CODE_PAGE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					24 + EOFFSET_CORRECTION, oldCodePage, codePage,
					!oldCodePageESet));
		}
	}

	@Override
	public void unsetCodePage() {
		CodePage oldCodePage = codePage;
		boolean oldCodePageESet = (ALL_FLAGS & CODE_PAGE_ESETFLAG) != 0;
		codePage = CODE_PAGE_EDEFAULT;
		ALL_FLAGS &= ~CODE_PAGE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					24 + EOFFSET_CORRECTION, oldCodePage,
					CODE_PAGE_EDEFAULT, oldCodePageESet));
		}
	}

	@Override
	public boolean isSetCodePage() {
		return (ALL_FLAGS & CODE_PAGE_ESETFLAG) != 0;
	}

	/**
	 * Returns the three national characters (the equivalents of '@', '#'
	 * and '$') of the current code page.
	 */
	@Override
	public String getNationalCharacters() {
		String result;
		
		// The result depends only on the code page's integer value, in pairs: 0 to 5 give "@#$", 6
		// and 7 give "§#$", 8 and 9 give "ØÆÅ", and so on up to 20 and 21. Every result has three
		// characters, whose positions 0, 1 and 2 stand for '@', '#' and '$'; for example value 10
		// gives "ÖÄÅ", so '#' corresponds to 'Ä'.
		switch ( codePage.getValue() ) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				result = "@#$"; //$NON-NLS-1$
				break;
			}
	
			case 6:
			case 7: {
				result = "§#$"; //$NON-NLS-1$
				break;
			}
			
			case 8:
			case 9: {
				result = "ØÆÅ"; //$NON-NLS-1$
				break;
			}
			
			case 10:
			case 11: {
				result = "ÖÄÅ"; //$NON-NLS-1$
				break;
			}
			
			case 12:
			case 13: {
				result = "§£$"; //$NON-NLS-1$
				break;
			}
			
			case 14:
			case 15: {
				result = "@Ñ$"; //$NON-NLS-1$
				break;
			}
			
			case 16:
			case 17: {
				result = "@#£"; //$NON-NLS-1$
				break;
			}
			
			case 18:
			case 19: {
				result = "à£$"; //$NON-NLS-1$
				break;
			}
			
			case 20:
			case 21: {
				result = "Ð#$"; //$NON-NLS-1$
				break;
			}
			
			// Any value outside 0 to 21 gets the same string as the first group.
			default:
			{
				result = "@#$"; //$NON-NLS-1$
				break;
			}
		}

		return result;
	}

	/**
	 * Stores the string in the nationalCharacters field, which toString prints when set;
	 * getNationalCharacters and both conversion methods derive their characters from codePage and
	 * do not read this field.
	 */
	@Override
	public void setNationalCharacters(String newNationalCharacters) {
		String oldNationalCharacters = nationalCharacters;
		nationalCharacters = newNationalCharacters;
		boolean oldNationalCharactersESet = (ALL_FLAGS & NATIONAL_CHARACTERS_ESETFLAG) != 0;
		ALL_FLAGS |= NATIONAL_CHARACTERS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					25 + EOFFSET_CORRECTION, oldNationalCharacters,
					nationalCharacters, !oldNationalCharactersESet));
		}
	}

	/**
	 * Restores NATIONAL_CHARACTERS_EDEFAULT and clears the set bit.
	 */
	@Override
	public void unsetNationalCharacters() {
		String oldNationalCharacters = nationalCharacters;
		boolean oldNationalCharactersESet = (ALL_FLAGS & NATIONAL_CHARACTERS_ESETFLAG) != 0;
		nationalCharacters = NATIONAL_CHARACTERS_EDEFAULT;
		ALL_FLAGS &= ~NATIONAL_CHARACTERS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(
					this,
					Notification.UNSET,
					25 + EOFFSET_CORRECTION, oldNationalCharacters,
					NATIONAL_CHARACTERS_EDEFAULT, oldNationalCharactersESet));
		}
	}

	@Override
	public boolean isSetNationalCharacters() {
		return (ALL_FLAGS & NATIONAL_CHARACTERS_ESETFLAG) != 0;
	}

	/**
	 * Creates the backing EcoreEMap on first call, so even a read allocates it; the map is owned
	 * by this object under local feature ID 26, holds StringToStringMapEntryImpl entries, and is
	 * returned as its java.util.Map view, which the reflective methods cast back to
	 * EMap.InternalMapView to reach the EMap.
	 */
	@Override
	public Map getProperties() {
		if (properties == null) {
			// The Unsettable variant keeps its own set state, which isSetProperties reads and
			// unsetProperties clears.
			properties = new EcoreEMap.Unsettable(
					ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY,
					StringToStringMapEntryImpl.class, this,
					26 + EOFFSET_CORRECTION);
		}
		return properties.map();
	}

	/**
	 * Does nothing when the map was never created; otherwise delegates to the map's own unset.
	 */
	@Override
	public void unsetProperties() {
		if (properties != null)
			((InternalEList.Unsettable)properties).unset();
	}

	/**
	 * False while the map has not been created, otherwise whatever set state the map itself
	 * reports.
	 */
	@Override
	public boolean isSetProperties() {
		return properties != null
				&& ((InternalEList.Unsettable)properties).isSet();
	}

	/**
	 * The value lives only in DEFAULT_ITEM_EFLAG within ALL_FLAGS; there is no boolean field.
	 */
	@Override
	public boolean isDefaultItem() {
		return (ALL_FLAGS & DEFAULT_ITEM_EFLAG) != 0;
	}

	/**
	 * Captures the old value before changing the value bit and the old set state before raising
	 * the set bit. On a fresh object, setDefaultItem(false) leaves the value bit at 0 but raises
	 * DEFAULT_ITEM_ESETFLAG, so isDefaultItem stays false, isSetDefaultItem becomes true and the
	 * event reports an isSet change.
	 */
	@Override
	public void setDefaultItem(boolean newDefaultItem) {
		boolean oldDefaultItem = (ALL_FLAGS & DEFAULT_ITEM_EFLAG) != 0;
		if (newDefaultItem)
			ALL_FLAGS |= DEFAULT_ITEM_EFLAG;
		else
			ALL_FLAGS &= ~DEFAULT_ITEM_EFLAG;
		boolean oldDefaultItemESet = (ALL_FLAGS & DEFAULT_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					27 + EOFFSET_CORRECTION, oldDefaultItem,
					newDefaultItem, !oldDefaultItemESet));
		}
	}

	/**
	 * Clearing both bits returns the value to DEFAULT_ITEM_EDEFAULT (false) and the feature to
	 * unset.
	 */
	@Override
	public void unsetDefaultItem() {
		boolean oldDefaultItem = (ALL_FLAGS & DEFAULT_ITEM_EFLAG) != 0;
		boolean oldDefaultItemESet = (ALL_FLAGS & DEFAULT_ITEM_ESETFLAG) != 0;
		ALL_FLAGS &= ~DEFAULT_ITEM_EFLAG;
		ALL_FLAGS &= ~DEFAULT_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					27 + EOFFSET_CORRECTION, oldDefaultItem,
					DEFAULT_ITEM_EDEFAULT, oldDefaultItemESet));
		}
	}

	@Override
	public boolean isSetDefaultItem() {
		return (ALL_FLAGS & DEFAULT_ITEM_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		// For the properties feature, otherEnd is removed straight from the map's entry list with
		// basicRemove and its notifications are chained into msgs; getProperties creates the map
		// first if needed, and other IDs go to AuditableImpl.
		switch (featureID - EOFFSET_CORRECTION) {
			case 26:
				return ((InternalEList)((EMap.InternalMapView)getProperties())
						.eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting EOFFSET_CORRECTION turns the EClass feature ID back into the local 21 to 27
		// numbering; if the EClass gave name ID 30, the offset would be 9 and eGet(30) would reach
		// case 21. IDs outside that range fall through to AuditableImpl.
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return getName();
			case 22:
				return getDescription();
			case 23:
				// With resolve false the possibly unresolved handle comes from basicGetProjectArea
				// and no RESOLVE event is sent.
				if (resolve)
					return getProjectArea();
				return basicGetProjectArea();
			case 24:
				return getCodePage();
			case 25:
				// Reflective reads get the code-page-derived string, not the nationalCharacters
				// field.
				return getNationalCharacters();
			case 26:
				// coreType callers receive the EMap itself; others receive its Map view.
				if (coreType)
					return ((EMap.InternalMapView)getProperties()).eMap();
				else
					return getProperties();
			case 27:
				return isDefaultItem() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Each case casts newValue to the feature's type, so a value of the wrong type throws
		// ClassCastException, and a null for case 27 throws NullPointerException when unboxed.
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				setName((String)newValue);
				return;
			case 22:
				setDescription((String)newValue);
				return;
			case 23:
				setProjectArea((IProjectAreaHandle)newValue);
				return;
			case 24:
				setCodePage((CodePage)newValue);
				return;
			case 25:
				setNationalCharacters((String)newValue);
				return;
			// Replaces the whole map content through the EMap's Setting.set rather than merging
			// entries.
			case 26:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getProperties())
						.eMap()).set(newValue);
				return;
			case 27:
				setDefaultItem(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetName();
				return;
			case 22:
				unsetDescription();
				return;
			case 23:
				unsetProjectArea();
				return;
			case 24:
				unsetCodePage();
				return;
			case 25:
				unsetNationalCharacters();
				return;
			case 26:
				unsetProperties();
				return;
			case 27:
				unsetDefaultItem();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// isSet follows the set bits rather than comparing with defaults, so a feature explicitly
		// set to its default still counts as set.
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetName();
			case 22:
				return isSetDescription();
			case 23:
				return isSetProjectArea();
			case 24:
				return isSetCodePage();
			case 25:
				return isSetNationalCharacters();
			case 26:
				return isSetProperties();
			case 27:
				return isSetDefaultItem();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Translates a feature ID declared by an interface into this class's ID: any ID asked
		// under either handle type or IEnterpriseConfiguration gives -1, EnterpriseConfiguration
		// IDs 21 to 27 (after the offset) map to themselves and other IDs give -1, and every other
		// class goes to AuditableImpl.
		if (baseClass == IEnterpriseConfigurationHandle.class) {
			return -1;
		}
		if (baseClass == EnterpriseConfigurationHandle.class) {
			return -1;
		}
		if (baseClass == IEnterpriseConfiguration.class) {
			return -1;
		}
		if (baseClass == EnterpriseConfiguration.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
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
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text, since its own features have not been loaded.
		if (eIsProxy())
			return super.toString();

		// Each of name, description, codePage, nationalCharacters and defaultItem is printed only
		// when its set bit is on, else "<unset>"; projectArea and properties are left out. After
		// only setName("A") the tail reads " (name: A, description: <unset>, codePage: <unset>,
		// nationalCharacters: <unset>, defaultItem: <unset>)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			result.append(description);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", codePage: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CODE_PAGE_ESETFLAG) != 0)
			result.append(codePage);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", nationalCharacters: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NATIONAL_CHARACTERS_ESETFLAG) != 0)
			result.append(nationalCharacters);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", defaultItem: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DEFAULT_ITEM_ESETFLAG) != 0)
			result.append((ALL_FLAGS & DEFAULT_ITEM_EFLAG) != 0);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/*
	 * Replaces the national characters of the current code page with '@', '#' and '$'.
	 */
	@Override
	public String toCommonCodePage(String s)
	{
		// Characters at positions 0, 1 and 2 become '@', '#' and '$'; s must not be null. For code
		// page value 8 ("ØÆÅ"), "AØBÆÅ" becomes "A@B#$".
		char[] chars = getNationalCharacters().toCharArray();
		String result = s.replace(chars[0], '@').replace(chars[1], '#').replace(chars[2], '$');
		return result;
	}

	/*
	 * Replaces '@', '#' and '$' with the national characters of the current code page.
	 */
	@Override
	public String toNationalCharacters(String s)
	{
		// The inverse of toCommonCodePage; s must not be null. For code page value 8, "A@B#$"
		// becomes "AØBÆÅ", while for values that yield "@#$" the string comes back unchanged.
		char[] chars = getNationalCharacters().toCharArray();
		String result = s.replace('@', chars[0]).replace('#', chars[1]).replace('$', chars[2]);
		return result;
	}

} // EnterpriseConfigurationImpl
