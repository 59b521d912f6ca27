/*
 * Holds one category's stored values as EMF features. Each scalar feature is paired with its own
 * bit in eSetFlags, so a value set to null or false can be told apart from one never set. Typed
 * setters and unsetters update the field and the bit together and fire an EMF notification when
 * listeners are attached. The reflective eGet, eSet, eUnset and eIsSet switch on ModelPackage
 * category feature ids, forward to those accessors and pass any other id to the superclass.
 * Description, category id and tree position are derived on each call from the stored strings, the
 * position through CategoriesHelper, and doSetDefaultTeamArea keeps a new default inside the
 * lazily created team area list.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.workitem.common.internal.model.Category;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.util.CategoriesHelper;
import com.ibm.team.workitem.common.model.CategoryId;

/**
 * A category, with its features kept in fields. Its id is the path of the category in the
 * category tree (see {@link CategoriesHelper}); the depth, the parent and the hierarchical name
 * are read from that path.
 */
public class CategoryImpl extends AuditableImpl implements Category {
	/**
	 * Path separator in a hierarchical name; getDepth counts its occurrences.
	 */
	private static final char SEPARATOR = '/';

	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Each *_EDEFAULT is the value its field starts with and the value the matching unset method
	 * restores; all of them here are null or false.
	 */
	protected static final IProjectAreaHandle PROJECT_AREA_EDEFAULT = null;

	protected IProjectAreaHandle projectArea = PROJECT_AREA_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags; the nine scalar features use bits 0 to 8, one each, and the masks must
	 * stay distinct or the set state of one feature would show up in another.
	 */
	private static final int PROJECT_AREA_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 1;

	protected static final String INTERNAL_DESCRIPTION_EDEFAULT = null;

	protected String internalDescription = INTERNAL_DESCRIPTION_EDEFAULT;

	private static final int INTERNAL_DESCRIPTION_ESETFLAG = 1 << 2;

	protected static final String INTERNAL_CATEGORY_ID_EDEFAULT = null;

	protected String internalCategoryId = INTERNAL_CATEGORY_ID_EDEFAULT;

	private static final int INTERNAL_CATEGORY_ID_ESETFLAG = 1 << 3;

	protected static final boolean FILTERED_EDEFAULT = false;

	protected boolean filtered = FILTERED_EDEFAULT;

	private static final int FILTERED_ESETFLAG = 1 << 4;

	protected static final boolean ARCHIVED_EDEFAULT = false;

	protected boolean archived = ARCHIVED_EDEFAULT;

	private static final int ARCHIVED_ESETFLAG = 1 << 5;

	protected static final boolean DEFAULT_CATEGORY_EDEFAULT = false;

	protected boolean defaultCategory = DEFAULT_CATEGORY_EDEFAULT;

	private static final int DEFAULT_CATEGORY_ESETFLAG = 1 << 6;

	protected static final boolean READ_ACCESS_ENABLED_EDEFAULT = false;

	protected boolean readAccessEnabled = READ_ACCESS_ENABLED_EDEFAULT;

	private static final int READ_ACCESS_ENABLED_ESETFLAG = 1 << 7;

	protected static final ITeamAreaHandle DEFAULT_TEAM_AREA_EDEFAULT = null;

	protected ITeamAreaHandle defaultTeamArea = DEFAULT_TEAM_AREA_EDEFAULT;

	private static final int DEFAULT_TEAM_AREA_ESETFLAG = 1 << 8;

	/**
	 * Created on the first getTeamAreas call; the list tracks its own set state, so it has no bit
	 * in eSetFlags, and a null field means it has never been set.
	 */
	protected EList<ITeamAreaHandle> teamAreas;

	protected CategoryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Gives EMF the CATEGORY class, whose feature ids the switch statements below rely on.
		return ModelPackage.Literals.CATEGORY;
	}

	public IProjectAreaHandle getProjectArea() {
		return projectArea;
	}

	/**
	 * The bit is raised even when newValue is null or equal to the old value, so after
	 * setProjectArea(null) isSetProjectArea answers true.
	 */
	public void setProjectArea(IProjectAreaHandle newValue) {
		IProjectAreaHandle old = projectArea;
		projectArea = newValue;
		// Read before the next line raises the bit, so the notification's last argument can report
		// whether this call moved the feature from unset to set.
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		eSetFlags |= PROJECT_AREA_ESETFLAG;
		// The notification is built only when eNotificationRequired reports listeners, and it is
		// sent with no check that the value actually changed.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__PROJECT_AREA, old, projectArea, !oldESet));
	}

	/**
	 * Old value and old set state are taken before the reset, so the UNSET notification carries
	 * them and reports a set-state change only if the feature had been set.
	 */
	public void unsetProjectArea() {
		IProjectAreaHandle old = projectArea;
		boolean oldESet = (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = PROJECT_AREA_EDEFAULT;
		eSetFlags &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__PROJECT_AREA, old, PROJECT_AREA_EDEFAULT, oldESet));
	}

	/**
	 * True from the first setProjectArea call until unsetProjectArea, whatever value was set; a
	 * fresh category answers false.
	 */
	public boolean isSetProjectArea() {
		return (eSetFlags & PROJECT_AREA_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same pattern as setProjectArea: a name set to null still answers true from isSetName and
	 * prints as null rather than <unset> in toString.
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getInternalDescription() {
		return internalDescription;
	}

	/**
	 * Also reached through setHTMLDescription; the raw XML text is stored as given, with no
	 * parsing here.
	 */
	public void setInternalDescription(String newValue) {
		String old = internalDescription;
		internalDescription = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__INTERNAL_DESCRIPTION, old, internalDescription, !oldESet));
	}

	public void unsetInternalDescription() {
		String old = internalDescription;
		boolean oldESet = (eSetFlags & INTERNAL_DESCRIPTION_ESETFLAG) != 0;
		internalDescription = INTERNAL_DESCRIPTION_EDEFAULT;
		eSetFlags &= ~INTERNAL_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__INTERNAL_DESCRIPTION, old, INTERNAL_DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetInternalDescription() {
		return (eSetFlags & INTERNAL_DESCRIPTION_ESETFLAG) != 0;
	}

	public String getInternalCategoryId() {
		return internalCategoryId;
	}

	/**
	 * This string is the only source for getCategoryId, getDepth, getParentId and
	 * getHierarchicalName; none of them keeps a derived copy, so a change here shows at once in
	 * all of them.
	 */
	public void setInternalCategoryId(String newValue) {
		String old = internalCategoryId;
		internalCategoryId = newValue;
		boolean oldESet = (eSetFlags & INTERNAL_CATEGORY_ID_ESETFLAG) != 0;
		eSetFlags |= INTERNAL_CATEGORY_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__INTERNAL_CATEGORY_ID, old, internalCategoryId, !oldESet));
	}

	public void unsetInternalCategoryId() {
		String old = internalCategoryId;
		boolean oldESet = (eSetFlags & INTERNAL_CATEGORY_ID_ESETFLAG) != 0;
		internalCategoryId = INTERNAL_CATEGORY_ID_EDEFAULT;
		eSetFlags &= ~INTERNAL_CATEGORY_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__INTERNAL_CATEGORY_ID, old, INTERNAL_CATEGORY_ID_EDEFAULT, oldESet));
	}

	public boolean isSetInternalCategoryId() {
		return (eSetFlags & INTERNAL_CATEGORY_ID_ESETFLAG) != 0;
	}

	public boolean isFiltered() {
		return filtered;
	}

	/**
	 * For boolean features the bit separates an explicit false from the default false: after
	 * setFiltered(false), isSetFiltered is true although isFiltered reads the same as before.
	 */
	public void setFiltered(boolean newValue) {
		boolean old = filtered;
		filtered = newValue;
		boolean oldESet = (eSetFlags & FILTERED_ESETFLAG) != 0;
		eSetFlags |= FILTERED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__FILTERED, old, filtered, !oldESet));
	}

	public void unsetFiltered() {
		boolean old = filtered;
		boolean oldESet = (eSetFlags & FILTERED_ESETFLAG) != 0;
		filtered = FILTERED_EDEFAULT;
		eSetFlags &= ~FILTERED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__FILTERED, old, FILTERED_EDEFAULT, oldESet));
	}

	public boolean isSetFiltered() {
		return (eSetFlags & FILTERED_ESETFLAG) != 0;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean newValue) {
		boolean old = archived;
		archived = newValue;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		eSetFlags |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__ARCHIVED, old, archived, !oldESet));
	}

	public void unsetArchived() {
		boolean old = archived;
		boolean oldESet = (eSetFlags & ARCHIVED_ESETFLAG) != 0;
		archived = ARCHIVED_EDEFAULT;
		eSetFlags &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__ARCHIVED, old, ARCHIVED_EDEFAULT, oldESet));
	}

	public boolean isSetArchived() {
		return (eSetFlags & ARCHIVED_ESETFLAG) != 0;
	}

	public boolean isDefaultCategory() {
		return defaultCategory;
	}

	public void setDefaultCategory(boolean newValue) {
		boolean old = defaultCategory;
		defaultCategory = newValue;
		boolean oldESet = (eSetFlags & DEFAULT_CATEGORY_ESETFLAG) != 0;
		eSetFlags |= DEFAULT_CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__DEFAULT_CATEGORY, old, defaultCategory, !oldESet));
	}

	public void unsetDefaultCategory() {
		boolean old = defaultCategory;
		boolean oldESet = (eSetFlags & DEFAULT_CATEGORY_ESETFLAG) != 0;
		defaultCategory = DEFAULT_CATEGORY_EDEFAULT;
		eSetFlags &= ~DEFAULT_CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__DEFAULT_CATEGORY, old, DEFAULT_CATEGORY_EDEFAULT, oldESet));
	}

	public boolean isSetDefaultCategory() {
		return (eSetFlags & DEFAULT_CATEGORY_ESETFLAG) != 0;
	}

	public boolean isReadAccessEnabled() {
		return readAccessEnabled;
	}

	public void setReadAccessEnabled(boolean newValue) {
		boolean old = readAccessEnabled;
		readAccessEnabled = newValue;
		boolean oldESet = (eSetFlags & READ_ACCESS_ENABLED_ESETFLAG) != 0;
		eSetFlags |= READ_ACCESS_ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__READ_ACCESS_ENABLED, old, readAccessEnabled, !oldESet));
	}

	public void unsetReadAccessEnabled() {
		boolean old = readAccessEnabled;
		boolean oldESet = (eSetFlags & READ_ACCESS_ENABLED_ESETFLAG) != 0;
		readAccessEnabled = READ_ACCESS_ENABLED_EDEFAULT;
		eSetFlags &= ~READ_ACCESS_ENABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__READ_ACCESS_ENABLED, old, READ_ACCESS_ENABLED_EDEFAULT, oldESet));
	}

	public boolean isSetReadAccessEnabled() {
		return (eSetFlags & READ_ACCESS_ENABLED_ESETFLAG) != 0;
	}

	public ITeamAreaHandle getDefaultTeamArea() {
		return defaultTeamArea;
	}

	/**
	 * Stores the handle without touching teamAreas, so the default can be absent from the
	 * associated list; doSetDefaultTeamArea is the path that keeps the two together.
	 */
	public void setDefaultTeamArea(ITeamAreaHandle newValue) {
		ITeamAreaHandle old = defaultTeamArea;
		defaultTeamArea = newValue;
		boolean oldESet = (eSetFlags & DEFAULT_TEAM_AREA_ESETFLAG) != 0;
		eSetFlags |= DEFAULT_TEAM_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ModelPackage.CATEGORY__DEFAULT_TEAM_AREA, old, defaultTeamArea, !oldESet));
	}

	public void unsetDefaultTeamArea() {
		ITeamAreaHandle old = defaultTeamArea;
		boolean oldESet = (eSetFlags & DEFAULT_TEAM_AREA_ESETFLAG) != 0;
		defaultTeamArea = DEFAULT_TEAM_AREA_EDEFAULT;
		eSetFlags &= ~DEFAULT_TEAM_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ModelPackage.CATEGORY__DEFAULT_TEAM_AREA, old, DEFAULT_TEAM_AREA_EDEFAULT, oldESet));
	}

	public boolean isSetDefaultTeamArea() {
		return (eSetFlags & DEFAULT_TEAM_AREA_ESETFLAG) != 0;
	}

	/**
	 * The list starts unset, so a plain read allocates it while isSetTeamAreas stays false until
	 * the list is changed. It is returned live: adding or removing through it changes this
	 * category directly and fires EMF list notifications.
	 */
	public List<ITeamAreaHandle> getTeamAreas() {
		if (teamAreas == null) {
			teamAreas = new EObjectResolvingEList.Unsettable<ITeamAreaHandle>(ITeamAreaHandle.class, this, ModelPackage.CATEGORY__TEAM_AREAS);
		}
		return teamAreas;
	}

	/**
	 * A list that was never created already counts as unset, so nothing is done; otherwise the
	 * list is emptied and marked unset.
	 */
	public void unsetTeamAreas() {
		if (teamAreas != null) ((EObjectResolvingEList.Unsettable<?>) teamAreas).unset();
	}

	public boolean isSetTeamAreas() {
		return teamAreas != null && ((EObjectResolvingEList.Unsettable<?>) teamAreas).isSet();
	}

	/**
	 * Returns the same live list as getTeamAreas, not a copy.
	 */
	public List<ITeamAreaHandle> getAssociatedTeamAreas() {
		return getTeamAreas();
	}

	/**
	 * With a null argument the list is left alone and the default is set to null, which still
	 * marks the feature set. Because the list change comes before setDefaultTeamArea, a listener
	 * told of the new default already finds it in the list.
	 */
	public void doSetDefaultTeamArea(ITeamAreaHandle teamArea) {
		if (teamArea != null) {
			boolean associated = false;
			for (ITeamAreaHandle each : getTeamAreas()) {
				// Compared with sameItemId rather than equals, so another handle object for an
				// item already listed does not add a second entry.
				if (each.sameItemId(teamArea)) {
					associated = true;
					break;
				}
			}
			if (!associated)
				getTeamAreas().add(teamArea);
		}
		setDefaultTeamArea(teamArea);
	}

	/**
	 * @return the description as XML text; empty when the category has none
	 */
	public XMLString getHTMLDescription() {
		// Only null maps to XMLString.EMPTY; any other stored text, whether set through
		// setInternalDescription or setHTMLDescription, is wrapped by createFromXMLText on each
		// call.
		return internalDescription == null ? XMLString.EMPTY : XMLString.createFromXMLText(internalDescription);
	}

	public void setHTMLDescription(XMLString newDescription) {
		// A null description stores null through setInternalDescription, which leaves the feature
		// marked set; unsetInternalDescription is the way back to unset. Either way
		// getHTMLDescription then returns XMLString.EMPTY.
		setInternalDescription(newDescription == null ? null : newDescription.getXMLText());
	}

	public CategoryId getCategoryId() {
		// Builds a CategoryId from the stored string on each call; a null stored id gives null,
		// which getDepth and getHierarchicalName test before anything else.
		return internalCategoryId == null ? null : CategoryId.createCategoryId(internalCategoryId);
	}

	public void setCategoryId(CategoryId categoryId) {
		setInternalCategoryId(categoryId == null ? null : categoryId.getInternalRepresentation());
	}

	public boolean isUnassigned() {
		// The Unassigned category is the one whose id is the root id of the category tree.
		return CategoriesHelper.isRootCategoryId(getCategoryId());
	}

	/**
	 * @return 0 for a top-level category, one more for each level below; -1 for the Unassigned
	 *         category
	 */
	public int getDepth() {
		CategoryId categoryId = getCategoryId();
		// The || short-circuits, so isUnassigned is reached only when a stored id exists.
		if (categoryId == null || isUnassigned())
			return -1;
		String hierarchicalName = CategoriesHelper.getHierarchicalName(categoryId);
		int depth = 0;
		// Counts each '/' in the name: "JUnit" gives 0, "JUnit/Tests" gives 1, and
		// "JUnit/Tests/UI" gives 2.
		for (int i = 0; i < hierarchicalName.length(); i++) {
			if (hierarchicalName.charAt(i) == SEPARATOR)
				depth++;
		}
		return depth;
	}

	/**
	 * @return the id of the parent category; the Unassigned category's id for a top-level
	 *         category, null for the Unassigned category
	 */
	public CategoryId getParentId2() {
		return CategoriesHelper.getParentId(getCategoryId());
	}

	/**
	 * @return the id of the parent category, null for a top-level category
	 */
	public CategoryId getParentId() {
		CategoryId parentId = getParentId2();
		// Turns the root id into null, so a top-level category, whose parent by path is the
		// Unassigned category, reports no parent.
		return CategoriesHelper.isRootCategoryId(parentId) ? null : parentId;
	}

	/**
	 * @return the names on the path of the category joined by '/', such as "JUnit/Tests"; the
	 *         name of the Unassigned category
	 */
	public String getHierarchicalName() {
		CategoryId categoryId = getCategoryId();
		// A category with no id, or the Unassigned one, has no path to read, so its own name is
		// returned instead.
		if (categoryId == null || isUnassigned())
			return getName();
		return CategoriesHelper.getHierarchicalName(categoryId);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ModelPackage.CATEGORY__PROJECT_AREA:
			return getProjectArea();
		case ModelPackage.CATEGORY__NAME:
			return getName();
		case ModelPackage.CATEGORY__INTERNAL_DESCRIPTION:
			return getInternalDescription();
		case ModelPackage.CATEGORY__INTERNAL_CATEGORY_ID:
			return getInternalCategoryId();
		case ModelPackage.CATEGORY__FILTERED:
			return isFiltered();
		case ModelPackage.CATEGORY__ARCHIVED:
			return isArchived();
		case ModelPackage.CATEGORY__DEFAULT_CATEGORY:
			return isDefaultCategory();
		case ModelPackage.CATEGORY__READ_ACCESS_ENABLED:
			return isReadAccessEnabled();
		case ModelPackage.CATEGORY__DEFAULT_TEAM_AREA:
			return getDefaultTeamArea();
		case ModelPackage.CATEGORY__TEAM_AREAS:
			return getTeamAreas();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ModelPackage.CATEGORY__PROJECT_AREA:
			setProjectArea((IProjectAreaHandle) newValue);
			return;
		case ModelPackage.CATEGORY__NAME:
			setName((String) newValue);
			return;
		case ModelPackage.CATEGORY__INTERNAL_DESCRIPTION:
			setInternalDescription((String) newValue);
			return;
		case ModelPackage.CATEGORY__INTERNAL_CATEGORY_ID:
			setInternalCategoryId((String) newValue);
			return;
		case ModelPackage.CATEGORY__FILTERED:
			setFiltered((Boolean) newValue);
			return;
		case ModelPackage.CATEGORY__ARCHIVED:
			setArchived((Boolean) newValue);
			return;
		case ModelPackage.CATEGORY__DEFAULT_CATEGORY:
			setDefaultCategory((Boolean) newValue);
			return;
		case ModelPackage.CATEGORY__READ_ACCESS_ENABLED:
			setReadAccessEnabled((Boolean) newValue);
			return;
		case ModelPackage.CATEGORY__DEFAULT_TEAM_AREA:
			setDefaultTeamArea((ITeamAreaHandle) newValue);
			return;
		case ModelPackage.CATEGORY__TEAM_AREAS:
			// Replaces the contents of the existing list rather than the list object, so callers
			// holding the list from getTeamAreas see the new entries; newValue must be a
			// collection of ITeamAreaHandle.
			getTeamAreas().clear();
			getTeamAreas().addAll((java.util.Collection<? extends ITeamAreaHandle>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ModelPackage.CATEGORY__PROJECT_AREA:
			unsetProjectArea();
			return;
		case ModelPackage.CATEGORY__NAME:
			unsetName();
			return;
		case ModelPackage.CATEGORY__INTERNAL_DESCRIPTION:
			unsetInternalDescription();
			return;
		case ModelPackage.CATEGORY__INTERNAL_CATEGORY_ID:
			unsetInternalCategoryId();
			return;
		case ModelPackage.CATEGORY__FILTERED:
			unsetFiltered();
			return;
		case ModelPackage.CATEGORY__ARCHIVED:
			unsetArchived();
			return;
		case ModelPackage.CATEGORY__DEFAULT_CATEGORY:
			unsetDefaultCategory();
			return;
		case ModelPackage.CATEGORY__READ_ACCESS_ENABLED:
			unsetReadAccessEnabled();
			return;
		case ModelPackage.CATEGORY__DEFAULT_TEAM_AREA:
			unsetDefaultTeamArea();
			return;
		case ModelPackage.CATEGORY__TEAM_AREAS:
			unsetTeamAreas();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ModelPackage.CATEGORY__PROJECT_AREA:
			return isSetProjectArea();
		case ModelPackage.CATEGORY__NAME:
			return isSetName();
		case ModelPackage.CATEGORY__INTERNAL_DESCRIPTION:
			return isSetInternalDescription();
		case ModelPackage.CATEGORY__INTERNAL_CATEGORY_ID:
			return isSetInternalCategoryId();
		case ModelPackage.CATEGORY__FILTERED:
			return isSetFiltered();
		case ModelPackage.CATEGORY__ARCHIVED:
			return isSetArchived();
		case ModelPackage.CATEGORY__DEFAULT_CATEGORY:
			return isSetDefaultCategory();
		case ModelPackage.CATEGORY__READ_ACCESS_ENABLED:
			return isSetReadAccessEnabled();
		case ModelPackage.CATEGORY__DEFAULT_TEAM_AREA:
			return isSetDefaultTeamArea();
		case ModelPackage.CATEGORY__TEAM_AREAS:
			return isSetTeamAreas();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For a proxy only the superclass text is returned and no feature values are appended.
		if (eIsProxy()) return super.toString();
		// Each attribute prints its value only while its bit is set and <unset> otherwise, so a
		// set null shows as null; the project area, default team area and team area list are not
		// printed.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", internalDescription: "); //$NON-NLS-1$
		if ((eSetFlags & INTERNAL_DESCRIPTION_ESETFLAG) != 0) result.append(internalDescription); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", internalCategoryId: "); //$NON-NLS-1$
		if ((eSetFlags & INTERNAL_CATEGORY_ID_ESETFLAG) != 0) result.append(internalCategoryId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", filtered: "); //$NON-NLS-1$
		if ((eSetFlags & FILTERED_ESETFLAG) != 0) result.append(filtered); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", archived: "); //$NON-NLS-1$
		if ((eSetFlags & ARCHIVED_ESETFLAG) != 0) result.append(archived); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", defaultCategory: "); //$NON-NLS-1$
		if ((eSetFlags & DEFAULT_CATEGORY_ESETFLAG) != 0) result.append(defaultCategory); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", readAccessEnabled: "); //$NON-NLS-1$
		if ((eSetFlags & READ_ACCESS_ENABLED_ESETFLAG) != 0) result.append(readAccessEnabled); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
