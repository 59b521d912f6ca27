/*
 * Holds a plan mode as an EMF model object with four string attributes, four single references to
 * ConfigurationDTO objects and three lists, every one of them unsettable. Each single-valued
 * feature pairs a field with one bit of ALL_FLAGS (bits 0 to 7) that setters raise and unsetters
 * clear. The lists are created on first access as Unsettable lists that keep their own set state.
 * Reference getters resolve proxies lazily, while the basicGet variants return the stored object
 * unresolved, and the reflective eGet, eSet, eUnset and eIsSet dispatch fixed feature IDs 0 to 10
 * to the typed accessors and pass other IDs to EObjectImpl.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ColorizeDTO;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanModeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class PlanModeDTOImpl extends EObjectImpl
    implements PlanModeDTO
{
  /**
   * Holds the set states of the eight single-valued features, one bit each from ID_ESETFLAG (1 <<
   * 0) to BAR_MODE_ESETFLAG (1 << 7); no bits are used for the lists, which track this themselves.
   */
  protected int ALL_FLAGS = 0;

  protected PlanModeDTOImpl()
  {
    super();
  }

  protected EClass eStaticClass()
  {
    return RestPackage.Literals.PLAN_MODE_DTO;
  }

  /**
   * With a null default, getId cannot distinguish an unset id from one set to null; isSetId reads
   * the flag instead.
   */
  protected static final String ID_EDEFAULT = null;

  protected String id = ID_EDEFAULT;

  public String getId()
  {
    return id;
  }

  public void setId(String newId)
  {
    String oldId = id;
    id = newId;
    // Reading the flag before raising it lets the SET notification report a set-state change only
    // when id goes from unset to set; a second setId call reports false.
    boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
    ALL_FLAGS |= ID_ESETFLAG;
    if (eNotificationRequired())
    {
      // Feature ID 0 matches the case used for id in eGet, eSet, eUnset and eIsSet; changing one
      // without the others would make notifications and reflective access name different features.
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
    }
  }

  public void unsetId()
  {
    String oldId = id;
    boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
    // Unsetting restores the null default, and the final argument reports whether id had been set,
    // so unsetting an already unset id notifies with false.
    id = ID_EDEFAULT;
    ALL_FLAGS &= ~ID_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
    }
  }

  public boolean isSetId()
  {
    if (((ALL_FLAGS & ID_ESETFLAG) != 0))
      return true;
    return false;
  }

  /**
   * Bit 0 of ALL_FLAGS; name, store and sharedPlanModeId use bits 1, 2 and 3 with feature IDs 1, 2
   * and 3.
   */
  protected static final int ID_ESETFLAG = 1 << 0;

  protected static final String NAME_EDEFAULT = null;

  protected String name = NAME_EDEFAULT;

  public String getName()
  {
    return name;
  }

  public void setName(String newName)
  {
    String oldName = name;
    name = newName;
    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
    ALL_FLAGS |= NAME_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
    }
  }

  public void unsetName()
  {
    String oldName = name;
    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
    name = NAME_EDEFAULT;
    ALL_FLAGS &= ~NAME_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
    }
  }

  public boolean isSetName()
  {
    if (((ALL_FLAGS & NAME_ESETFLAG) != 0))
      return true;
    return false;
  }

  protected static final int NAME_ESETFLAG = 1 << 1;

  protected static final String STORE_EDEFAULT = null;

  protected String store = STORE_EDEFAULT;

  public String getStore()
  {
    return store;
  }

  public void setStore(String newStore)
  {
    String oldStore = store;
    store = newStore;
    boolean oldStoreESet = (ALL_FLAGS & STORE_ESETFLAG) != 0;
    ALL_FLAGS |= STORE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldStore, store, !oldStoreESet));
    }
  }

  public void unsetStore()
  {
    String oldStore = store;
    boolean oldStoreESet = (ALL_FLAGS & STORE_ESETFLAG) != 0;
    store = STORE_EDEFAULT;
    ALL_FLAGS &= ~STORE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldStore, STORE_EDEFAULT, oldStoreESet));
    }
  }

  public boolean isSetStore()
  {
    if (((ALL_FLAGS & STORE_ESETFLAG) != 0))
      return true;
    return false;
  }

  protected static final int STORE_ESETFLAG = 1 << 2;

  protected static final String SHARED_PLAN_MODE_ID_EDEFAULT = null;

  protected String sharedPlanModeId = SHARED_PLAN_MODE_ID_EDEFAULT;

  public String getSharedPlanModeId()
  {
    return sharedPlanModeId;
  }

  public void setSharedPlanModeId(String newSharedPlanModeId)
  {
    String oldSharedPlanModeId = sharedPlanModeId;
    sharedPlanModeId = newSharedPlanModeId;
    boolean oldSharedPlanModeIdESet = (ALL_FLAGS & SHARED_PLAN_MODE_ID_ESETFLAG) != 0;
    ALL_FLAGS |= SHARED_PLAN_MODE_ID_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSharedPlanModeId, sharedPlanModeId,
          !oldSharedPlanModeIdESet));
    }
  }

  public void unsetSharedPlanModeId()
  {
    String oldSharedPlanModeId = sharedPlanModeId;
    boolean oldSharedPlanModeIdESet = (ALL_FLAGS & SHARED_PLAN_MODE_ID_ESETFLAG) != 0;
    sharedPlanModeId = SHARED_PLAN_MODE_ID_EDEFAULT;
    ALL_FLAGS &= ~SHARED_PLAN_MODE_ID_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldSharedPlanModeId,
          SHARED_PLAN_MODE_ID_EDEFAULT, oldSharedPlanModeIdESet));
    }
  }

  public boolean isSetSharedPlanModeId()
  {
    if (((ALL_FLAGS & SHARED_PLAN_MODE_ID_ESETFLAG) != 0))
      return true;
    return false;
  }

  protected static final int SHARED_PLAN_MODE_ID_ESETFLAG = 1 << 3;

  /**
   * Non-containment reference that may hold an unresolved proxy until getViewMode resolves it.
   */
  protected ConfigurationDTO viewMode;

  public ConfigurationDTO getViewMode()
  {
    // Only a proxy triggers resolution; a null or already resolved reference is returned as is,
    // without notification.
    if (viewMode != null && ((EObject)viewMode).eIsProxy())
    {
      InternalEObject oldViewMode = (InternalEObject)viewMode;
      // If resolution fails, eResolveProxy returns the proxy itself, so the field keeps the same
      // object and no RESOLVE notification is sent.
      viewMode = (ConfigurationDTO)eResolveProxy(oldViewMode);
      // Storing the resolved object means later calls skip resolution; the set flag is untouched,
      // since resolving does not count as setting.
      if (viewMode != oldViewMode)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldViewMode, viewMode));
      }
    }
    return viewMode;
  }

  /**
   * Returns the stored object without resolving; eGet uses this when its resolve argument is
   * false.
   */
  public ConfigurationDTO basicGetViewMode()
  {
    return viewMode;
  }

  public void setViewMode(ConfigurationDTO newViewMode)
  {
    ConfigurationDTO oldViewMode = viewMode;
    viewMode = newViewMode;
    boolean oldViewModeESet = (ALL_FLAGS & VIEW_MODE_ESETFLAG) != 0;
    ALL_FLAGS |= VIEW_MODE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 4, oldViewMode, viewMode, !oldViewModeESet));
    }
  }

  public void unsetViewMode()
  {
    ConfigurationDTO oldViewMode = viewMode;
    boolean oldViewModeESet = (ALL_FLAGS & VIEW_MODE_ESETFLAG) != 0;
    // There is no default constant for references; unsetting stores null and clears bit 4.
    viewMode = null;
    ALL_FLAGS &= ~VIEW_MODE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldViewMode, null, oldViewModeESet));
    }
  }

  public boolean isSetViewMode()
  {
    if (((ALL_FLAGS & VIEW_MODE_ESETFLAG) != 0))
      return true;
    return false;
  }

  protected static final int VIEW_MODE_ESETFLAG = 1 << 4;

  /**
   * groupProvider, sortMode and barMode follow the same proxy-resolving pattern as viewMode, with
   * feature IDs 5, 6 and 8 and flag bits 5, 6 and 7.
   */
  protected ConfigurationDTO groupProvider;

  public ConfigurationDTO getGroupProvider()
  {
    if (groupProvider != null && ((EObject)groupProvider).eIsProxy())
    {
      InternalEObject oldGroupProvider = (InternalEObject)groupProvider;
      groupProvider = (ConfigurationDTO)eResolveProxy(oldGroupProvider);
      if (groupProvider != oldGroupProvider)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, 5, oldGroupProvider, groupProvider));
      }
    }
    return groupProvider;
  }

  public ConfigurationDTO basicGetGroupProvider()
  {
    return groupProvider;
  }

  public void setGroupProvider(ConfigurationDTO newGroupProvider)
  {
    ConfigurationDTO oldGroupProvider = groupProvider;
    groupProvider = newGroupProvider;
    boolean oldGroupProviderESet = (ALL_FLAGS & GROUP_PROVIDER_ESETFLAG) != 0;
    ALL_FLAGS |= GROUP_PROVIDER_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 5, oldGroupProvider, groupProvider,
          !oldGroupProviderESet));
    }
  }

  public void unsetGroupProvider()
  {
    ConfigurationDTO oldGroupProvider = groupProvider;
    boolean oldGroupProviderESet = (ALL_FLAGS & GROUP_PROVIDER_ESETFLAG) != 0;
    groupProvider = null;
    ALL_FLAGS &= ~GROUP_PROVIDER_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldGroupProvider, null, oldGroupProviderESet));
    }
  }

  public boolean isSetGroupProvider()
  {
    if (((ALL_FLAGS & GROUP_PROVIDER_ESETFLAG) != 0))
      return true;
    return false;
  }

  protected static final int GROUP_PROVIDER_ESETFLAG = 1 << 5;

  protected ConfigurationDTO sortMode;

  public ConfigurationDTO getSortMode()
  {
    if (sortMode != null && ((EObject)sortMode).eIsProxy())
    {
      InternalEObject oldSortMode = (InternalEObject)sortMode;
      sortMode = (ConfigurationDTO)eResolveProxy(oldSortMode);
      if (sortMode != oldSortMode)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, 6, oldSortMode, sortMode));
      }
    }
    return sortMode;
  }

  public ConfigurationDTO basicGetSortMode()
  {
    return sortMode;
  }

  public void setSortMode(ConfigurationDTO newSortMode)
  {
    ConfigurationDTO oldSortMode = sortMode;
    sortMode = newSortMode;
    boolean oldSortModeESet = (ALL_FLAGS & SORT_MODE_ESETFLAG) != 0;
    ALL_FLAGS |= SORT_MODE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 6, oldSortMode, sortMode, !oldSortModeESet));
    }
  }

  public void unsetSortMode()
  {
    ConfigurationDTO oldSortMode = sortMode;
    boolean oldSortModeESet = (ALL_FLAGS & SORT_MODE_ESETFLAG) != 0;
    sortMode = null;
    ALL_FLAGS &= ~SORT_MODE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldSortMode, null, oldSortModeESet));
    }
  }

  public boolean isSetSortMode()
  {
    if (((ALL_FLAGS & SORT_MODE_ESETFLAG) != 0))
      return true;
    return false;
  }

  protected static final int SORT_MODE_ESETFLAG = 1 << 6;

  /**
   * Created lazily by getFilters; while null it counts as unset, and unsetFilters does nothing.
   */
  protected EList filters;

  public List getFilters()
  {
    if (filters == null)
    {
      // The list is given the element class and feature ID 7, resolves proxies on access and sends
      // its own notifications under that ID.
      filters = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 7);
    }
    return filters;
  }

  public void unsetFilters()
  {
    // Unsetting goes through the list, which empties it and drops its set state; no ALL_FLAGS bit
    // is involved.
    if (filters != null)
      ((InternalEList.Unsettable)filters).unset();
  }

  public boolean isSetFilters()
  {
    // A list that was never created reports unset and is not created by this check.
    if (filters != null)
      return ((InternalEList.Unsettable)filters).isSet();
    return false;
  }

  protected ConfigurationDTO barMode;

  public ConfigurationDTO getBarMode()
  {
    if (barMode != null && ((EObject)barMode).eIsProxy())
    {
      InternalEObject oldBarMode = (InternalEObject)barMode;
      barMode = (ConfigurationDTO)eResolveProxy(oldBarMode);
      if (barMode != oldBarMode)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, 8, oldBarMode, barMode));
      }
    }
    return barMode;
  }

  public ConfigurationDTO basicGetBarMode()
  {
    return barMode;
  }

  public void setBarMode(ConfigurationDTO newBarMode)
  {
    ConfigurationDTO oldBarMode = barMode;
    barMode = newBarMode;
    boolean oldBarModeESet = (ALL_FLAGS & BAR_MODE_ESETFLAG) != 0;
    ALL_FLAGS |= BAR_MODE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.SET, 8, oldBarMode, barMode, !oldBarModeESet));
    }
  }

  public void unsetBarMode()
  {
    ConfigurationDTO oldBarMode = barMode;
    boolean oldBarModeESet = (ALL_FLAGS & BAR_MODE_ESETFLAG) != 0;
    barMode = null;
    ALL_FLAGS &= ~BAR_MODE_ESETFLAG;
    if (eNotificationRequired())
    {
      eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldBarMode, null, oldBarModeESet));
    }
  }

  public boolean isSetBarMode()
  {
    if (((ALL_FLAGS & BAR_MODE_ESETFLAG) != 0))
      return true;
    return false;
  }

  protected static final int BAR_MODE_ESETFLAG = 1 << 7;

  protected EList colors;

  public List getColors()
  {
    if (colors == null)
    {
      // Built like filters, but for ColorizeDTO elements under feature ID 9.
      colors = new EObjectResolvingEList.Unsettable(ColorizeDTO.class, this, 9);
    }
    return colors;
  }

  public void unsetColors()
  {
    if (colors != null)
      ((InternalEList.Unsettable)colors).unset();
  }

  public boolean isSetColors()
  {
    if (colors != null)
      return ((InternalEList.Unsettable)colors).isSet();
    return false;
  }

  protected EList columns;

  public List getColumns()
  {
    if (columns == null)
    {
      // Strings are data values, so a unique data-type list is used; adding a string already
      // present leaves the list unchanged.
      columns = new EDataTypeUniqueEList.Unsettable(String.class, this, 10);
    }
    return columns;
  }

  public void unsetColumns()
  {
    if (columns != null)
      ((InternalEList.Unsettable)columns).unset();
  }

  public boolean isSetColumns()
  {
    if (columns != null)
      return ((InternalEList.Unsettable)columns).isSet();
    return false;
  }

  /**
   * Each case calls the typed getter, so reading a list through eGet creates it if it is still
   * null.
   */
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
    case 0:
      return getId();
    case 1:
      return getName();
    case 2:
      return getStore();
    case 3:
      return getSharedPlanModeId();
    case 4:
      // The resolve argument chooses between proxy resolution and the raw field; for example,
      // eGet(4, false, false) returns a proxy view mode unresolved.
      if (resolve)
        return getViewMode();
      return basicGetViewMode();
    case 5:
      if (resolve)
        return getGroupProvider();
      return basicGetGroupProvider();
    case 6:
      if (resolve)
        return getSortMode();
      return basicGetSortMode();
    case 7:
      return getFilters();
    case 8:
      if (resolve)
        return getBarMode();
      return basicGetBarMode();
    case 9:
      return getColors();
    case 10:
      return getColumns();
    default:
      return super.eGet(featureID, resolve, coreType);
    }
  }

  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
    case 0:
      setId((String)newValue);
      return;
    case 1:
      setName((String)newValue);
      return;
    case 2:
      setStore((String)newValue);
      return;
    case 3:
      setSharedPlanModeId((String)newValue);
      return;
    case 4:
      setViewMode((ConfigurationDTO)newValue);
      return;
    case 5:
      setGroupProvider((ConfigurationDTO)newValue);
      return;
    case 6:
      setSortMode((ConfigurationDTO)newValue);
      return;
    case 7:
      // Lists are replaced by clearing and then adding, so newValue must be a Collection; the list
      // ends up with its elements in order, minus repeats, since these lists are unique.
      getFilters().clear();
      getFilters().addAll((Collection)newValue);
      return;
    case 8:
      setBarMode((ConfigurationDTO)newValue);
      return;
    case 9:
      getColors().clear();
      getColors().addAll((Collection)newValue);
      return;
    case 10:
      getColumns().clear();
      getColumns().addAll((Collection)newValue);
      return;
    default:
      super.eSet(featureID, newValue);
      return;
    }
  }

  /**
   * For list IDs 7, 9 and 10 the unsetters do nothing if the list was never created.
   */
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
    case 0:
      unsetId();
      return;
    case 1:
      unsetName();
      return;
    case 2:
      unsetStore();
      return;
    case 3:
      unsetSharedPlanModeId();
      return;
    case 4:
      unsetViewMode();
      return;
    case 5:
      unsetGroupProvider();
      return;
    case 6:
      unsetSortMode();
      return;
    case 7:
      unsetFilters();
      return;
    case 8:
      unsetBarMode();
      return;
    case 9:
      unsetColors();
      return;
    case 10:
      unsetColumns();
      return;
    default:
      super.eUnset(featureID);
      return;
    }
  }

  /**
   * Set state comes from ALL_FLAGS bits for IDs 0 to 6 and 8, and from the lists' own state for 7,
   * 9 and 10.
   */
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
    case 0:
      return isSetId();
    case 1:
      return isSetName();
    case 2:
      return isSetStore();
    case 3:
      return isSetSharedPlanModeId();
    case 4:
      return isSetViewMode();
    case 5:
      return isSetGroupProvider();
    case 6:
      return isSetSortMode();
    case 7:
      return isSetFilters();
    case 8:
      return isSetBarMode();
    case 9:
      return isSetColors();
    case 10:
      return isSetColumns();
    default:
      return super.eIsSet(featureID);
    }
  }

  public String toString()
  {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (id: ");
    // A string set to null prints as null, while one never set prints as <unset>.
    if ((ALL_FLAGS & ID_ESETFLAG) != 0)
      result.append(id);
    else
      result.append("<unset>");
    result.append(", name: ");
    if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
      result.append(name);
    else
      result.append("<unset>");
    result.append(", store: ");
    if ((ALL_FLAGS & STORE_ESETFLAG) != 0)
      result.append(store);
    else
      result.append("<unset>");
    result.append(", sharedPlanModeId: ");
    if ((ALL_FLAGS & SHARED_PLAN_MODE_ID_ESETFLAG) != 0)
      result.append(sharedPlanModeId);
    else
      result.append("<unset>");
    result.append(", columns: ");
    // Columns is the only list printed, regardless of its set state; if it was never accessed,
    // StringBuffer.append(Object) prints null, and references are not printed at all.
    result.append(columns);
    result.append(')');
    return result.toString();
  }
}
