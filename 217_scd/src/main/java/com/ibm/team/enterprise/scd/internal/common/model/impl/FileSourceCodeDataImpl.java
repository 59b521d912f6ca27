/*
 * Implements a repository item that describes one source file. It holds string features for type,
 * language, logical name, file name and path, single references to a versionable file and to
 * another item, and five lists of dependency and attribute objects. Each single-valued feature
 * keeps a value field plus one bit in ALL_FLAGS, so a feature explicitly set to null can be told
 * apart from one never set. Typed setters and unset methods update both and send an EMF
 * notification when listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods
 * dispatch a feature ID to those typed accessors by switching on local numbers 18 to 29, shifted
 * by EOFFSET_CORRECTION.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IBooleanAttribute;
import com.ibm.team.enterprise.scd.common.model.IComplexAttributeHandle;
import com.ibm.team.enterprise.scd.common.model.IDependencyHandle;
import com.ibm.team.enterprise.scd.common.model.IFileSourceCodeData;
import com.ibm.team.enterprise.scd.common.model.IFileSourceCodeDataHandle;
import com.ibm.team.enterprise.scd.common.model.INumberAttribute;
import com.ibm.team.enterprise.scd.common.model.IStringAttribute;
import com.ibm.team.enterprise.scd.internal.common.model.FileSourceCodeData;
import com.ibm.team.enterprise.scd.internal.common.model.FileSourceCodeDataHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.List;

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

public class FileSourceCodeDataImpl extends SimpleItemImpl implements FileSourceCodeData {

    /**
     * Difference between the real feature ID of fileType in the package's EClass and the local
     * number 18 this class uses for it. Every switch subtracts it and every notification adds it
     * back. For example, if fileType's real ID is 20, the correction is 2, so real ID 23 reaches
     * case 21 (file) and notifications for file carry 21 + 2 = 23.
     */
    private static final int EOFFSET_CORRECTION = ScdPackage.Literals.FILE_SOURCE_CODE_DATA.getFeatureID(ScdPackage.Literals.FILE_SOURCE_CODE_DATA__FILE_TYPE) - 18;

    /**
     * Bit set recording which single-valued features are explicitly set. Only bits 11 to 17 are
     * used here, one per feature; a value field alone cannot show this because every default is
     * null.
     */
    protected int ALL_FLAGS = 0;

    protected static final String FILE_TYPE_EDEFAULT = null;

    protected String fileType = FILE_TYPE_EDEFAULT;

    /**
     * Bit 11 (value 2048) marks fileType as set; the other ESETFLAG constants below take bits 12
     * to 17 in declaration order.
     */
    protected static final int FILE_TYPE_ESETFLAG = 1 << 11;

    protected static final String LANGUAGE_EDEFAULT = null;

    protected String language = LANGUAGE_EDEFAULT;

    protected static final int LANGUAGE_ESETFLAG = 1 << 12;

    protected static final String LOGICAL_NAME_EDEFAULT = null;

    protected String logicalName = LOGICAL_NAME_EDEFAULT;

    protected static final int LOGICAL_NAME_ESETFLAG = 1 << 13;

    /**
     * Has no EDEFAULT constant; unsetFile writes null directly.
     */
    protected IVersionableHandle file;

    protected static final int FILE_ESETFLAG = 1 << 14;

    protected static final String FILE_NAME_EDEFAULT = null;

    protected String fileName = FILE_NAME_EDEFAULT;

    protected static final int FILE_NAME_ESETFLAG = 1 << 15;

    protected static final String FILE_PATH_EDEFAULT = null;

    protected String filePath = FILE_PATH_EDEFAULT;

    protected static final int FILE_PATH_ESETFLAG = 1 << 16;

    /**
     * Non-containment references to dependency handles. The field stays null until getDependencies
     * first creates the list, which the unset and isSet methods check for.
     */
    protected EList dependencies;

    /**
     * The string, boolean and number attribute lists are containment lists, so this object becomes
     * the container of each element added to them.
     */
    protected EList stringAttributes;

    protected EList booleanAttributes;

    protected EList numberAttributes;

    protected EList complexAttributes;

    protected IItemHandle extendedItem;

    protected static final int EXTENDED_ITEM_ESETFLAG = 1 << 17;

    /**
     * Protected, so only subclasses and code in this package can create instances.
     */
    protected FileSourceCodeDataImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ScdPackage.Literals.FILE_SOURCE_CODE_DATA;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Assigns the value and marks the feature set even when the value is null, so after
     * setFileType(null) isSetFileType returns true while getFileType still returns null.
     */
    public void setFileType(String newFileType) {
        String oldFileType = fileType;
        fileType = newFileType;
        // Read before the flag is raised, so the notification can report whether this call moved
        // the feature from unset to set.
        boolean oldFileTypeESet = (ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= FILE_TYPE_ESETFLAG;
        // The last argument is true only on that first transition. A second set with the flag
        // already raised passes false.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldFileType, fileType, !oldFileTypeESet));
    }

    /**
     * Restores the null default and clears the bit. The notification's last argument is true only
     * if the feature was set before this call.
     */
    public void unsetFileType() {
        String oldFileType = fileType;
        boolean oldFileTypeESet = (ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0;
        fileType = FILE_TYPE_EDEFAULT;
        ALL_FLAGS &= ~FILE_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldFileType, FILE_TYPE_EDEFAULT, oldFileTypeESet));
    }

    /**
     * Reads only the bit, never the value, because null is both the default and a legal explicit
     * value.
     */
    public boolean isSetFileType() {
        return (ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Same pattern as setFileType, with bit 12 and local number 19.
     */
    public void setLanguage(String newLanguage) {
        String oldLanguage = language;
        language = newLanguage;
        boolean oldLanguageESet = (ALL_FLAGS & LANGUAGE_ESETFLAG) != 0;
        ALL_FLAGS |= LANGUAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldLanguage, language, !oldLanguageESet));
    }

    public void unsetLanguage() {
        String oldLanguage = language;
        boolean oldLanguageESet = (ALL_FLAGS & LANGUAGE_ESETFLAG) != 0;
        language = LANGUAGE_EDEFAULT;
        ALL_FLAGS &= ~LANGUAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldLanguage, LANGUAGE_EDEFAULT, oldLanguageESet));
    }

    public boolean isSetLanguage() {
        return (ALL_FLAGS & LANGUAGE_ESETFLAG) != 0;
    }

    public String getLogicalName() {
        return logicalName;
    }

    /**
     * Same pattern as setFileType, with bit 13 and local number 20.
     */
    public void setLogicalName(String newLogicalName) {
        String oldLogicalName = logicalName;
        logicalName = newLogicalName;
        boolean oldLogicalNameESet = (ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= LOGICAL_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldLogicalName, logicalName, !oldLogicalNameESet));
    }

    public void unsetLogicalName() {
        String oldLogicalName = logicalName;
        boolean oldLogicalNameESet = (ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0;
        logicalName = LOGICAL_NAME_EDEFAULT;
        ALL_FLAGS &= ~LOGICAL_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldLogicalName, LOGICAL_NAME_EDEFAULT, oldLogicalNameESet));
    }

    public boolean isSetLogicalName() {
        return (ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0;
    }

    /**
     * Resolves a proxy reference lazily on read and stores the resolved object back into the
     * field, so later calls skip resolution. A null field is returned as is.
     */
    public IVersionableHandle getFile() {
        if (file != null && ((EObject)file).eIsProxy()) {
            InternalEObject oldFile = (InternalEObject)file;
            file = (IVersionableHandle)eResolveProxy(oldFile);
            // A RESOLVE notification is sent only when resolution produced a different object. If
            // eResolveProxy returns the same proxy, no event is fired and the field keeps the
            // proxy.
            if (file != oldFile) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldFile, file));
            }
        }
        return file;
    }

    /**
     * Returns the stored reference without resolving, possibly an unresolved proxy. eGet uses it
     * when the caller passes resolve false.
     */
    public IVersionableHandle basicGetFile() {
        return file;
    }

    /**
     * Stores the handle as given, proxy or not. Resolution waits until the next getFile call.
     */
    public void setFile(IVersionableHandle newFile) {
        IVersionableHandle oldFile = file;
        file = newFile;
        boolean oldFileESet = (ALL_FLAGS & FILE_ESETFLAG) != 0;
        ALL_FLAGS |= FILE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldFile, file, !oldFileESet));
    }

    /**
     * Clears both the reference and bit 14. A file set to null and then unset therefore reports
     * isSetFile false, not true.
     */
    public void unsetFile() {
        IVersionableHandle oldFile = file;
        boolean oldFileESet = (ALL_FLAGS & FILE_ESETFLAG) != 0;
        file = null;
        ALL_FLAGS &= ~FILE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldFile, null, oldFileESet));
    }

    public boolean isSetFile() {
        return (ALL_FLAGS & FILE_ESETFLAG) != 0;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Same pattern as setFileType, with bit 15 and local number 22.
     */
    public void setFileName(String newFileName) {
        String oldFileName = fileName;
        fileName = newFileName;
        boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= FILE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldFileName, fileName, !oldFileNameESet));
    }

    public void unsetFileName() {
        String oldFileName = fileName;
        boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
        fileName = FILE_NAME_EDEFAULT;
        ALL_FLAGS &= ~FILE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldFileName, FILE_NAME_EDEFAULT, oldFileNameESet));
    }

    public boolean isSetFileName() {
        return (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Same pattern as setFileType, with bit 16 and local number 23.
     */
    public void setFilePath(String newFilePath) {
        String oldFilePath = filePath;
        filePath = newFilePath;
        boolean oldFilePathESet = (ALL_FLAGS & FILE_PATH_ESETFLAG) != 0;
        ALL_FLAGS |= FILE_PATH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldFilePath, filePath, !oldFilePathESet));
    }

    public void unsetFilePath() {
        String oldFilePath = filePath;
        boolean oldFilePathESet = (ALL_FLAGS & FILE_PATH_ESETFLAG) != 0;
        filePath = FILE_PATH_EDEFAULT;
        ALL_FLAGS &= ~FILE_PATH_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldFilePath, FILE_PATH_EDEFAULT, oldFilePathESet));
    }

    public boolean isSetFilePath() {
        return (ALL_FLAGS & FILE_PATH_ESETFLAG) != 0;
    }

    /**
     * Creates the list on first access, so reading through this getter or eGet makes the field
     * non-null. The Unsettable variant tracks its own set state instead of using ALL_FLAGS.
     */
    public List getDependencies() {
        if (dependencies == null) {
            dependencies = new EObjectResolvingEList.Unsettable(IDependencyHandle.class, this, 24 + EOFFSET_CORRECTION);
        }
        return dependencies;
    }

    /**
     * Does nothing if the list was never created. Otherwise the list's own unset empties it and
     * marks it unset.
     */
    public void unsetDependencies() {
        if (dependencies != null)
            ((InternalEList.Unsettable)dependencies).unset();
    }

    /**
     * A list never created counts as unset, so isSetDependencies needs no allocation.
     */
    public boolean isSetDependencies() {
        return dependencies != null && ((InternalEList.Unsettable)dependencies).isSet();
    }

    /**
     * Containment list with local number 25. eInverseRemove relies on this when a contained
     * element is detached.
     */
    public List getStringAttributes() {
        if (stringAttributes == null) {
            stringAttributes = new EObjectContainmentEList.Unsettable(IStringAttribute.class, this, 25 + EOFFSET_CORRECTION);
        }
        return stringAttributes;
    }

    public void unsetStringAttributes() {
        if (stringAttributes != null)
            ((InternalEList.Unsettable)stringAttributes).unset();
    }

    public boolean isSetStringAttributes() {
        return stringAttributes != null && ((InternalEList.Unsettable)stringAttributes).isSet();
    }

    public List getBooleanAttributes() {
        if (booleanAttributes == null) {
            booleanAttributes = new EObjectContainmentEList.Unsettable(IBooleanAttribute.class, this, 26 + EOFFSET_CORRECTION);
        }
        return booleanAttributes;
    }

    public void unsetBooleanAttributes() {
        if (booleanAttributes != null)
            ((InternalEList.Unsettable)booleanAttributes).unset();
    }

    public boolean isSetBooleanAttributes() {
        return booleanAttributes != null && ((InternalEList.Unsettable)booleanAttributes).isSet();
    }

    public List getNumberAttributes() {
        if (numberAttributes == null) {
            numberAttributes = new EObjectContainmentEList.Unsettable(INumberAttribute.class, this, 27 + EOFFSET_CORRECTION);
        }
        return numberAttributes;
    }

    public void unsetNumberAttributes() {
        if (numberAttributes != null)
            ((InternalEList.Unsettable)numberAttributes).unset();
    }

    public boolean isSetNumberAttributes() {
        return numberAttributes != null && ((InternalEList.Unsettable)numberAttributes).isSet();
    }

    /**
     * Holds references, not contained objects, like dependencies. It therefore has no case in
     * eInverseRemove.
     */
    public List getComplexAttributes() {
        if (complexAttributes == null) {
            complexAttributes = new EObjectResolvingEList.Unsettable(IComplexAttributeHandle.class, this, 28 + EOFFSET_CORRECTION);
        }
        return complexAttributes;
    }

    public void unsetComplexAttributes() {
        if (complexAttributes != null)
            ((InternalEList.Unsettable)complexAttributes).unset();
    }

    public boolean isSetComplexAttributes() {
        return complexAttributes != null && ((InternalEList.Unsettable)complexAttributes).isSet();
    }

    /**
     * Same lazy proxy resolution as getFile, with RESOLVE events under local number 29.
     */
    public IItemHandle getExtendedItem() {
        if (extendedItem != null && ((EObject)extendedItem).eIsProxy()) {
            InternalEObject oldExtendedItem = (InternalEObject)extendedItem;
            extendedItem = (IItemHandle)eResolveProxy(oldExtendedItem);
            if (extendedItem != oldExtendedItem) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 29 + EOFFSET_CORRECTION, oldExtendedItem, extendedItem));
            }
        }
        return extendedItem;
    }

    public IItemHandle basicGetExtendedItem() {
        return extendedItem;
    }

    /**
     * Same pattern as setFile, with bit 17; the handle is stored unresolved.
     */
    public void setExtendedItem(IItemHandle newExtendedItem) {
        IItemHandle oldExtendedItem = extendedItem;
        extendedItem = newExtendedItem;
        boolean oldExtendedItemESet = (ALL_FLAGS & EXTENDED_ITEM_ESETFLAG) != 0;
        ALL_FLAGS |= EXTENDED_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldExtendedItem, extendedItem, !oldExtendedItemESet));
    }

    /**
     * Clears the reference and bit 17 together, like unsetFile.
     */
    public void unsetExtendedItem() {
        IItemHandle oldExtendedItem = extendedItem;
        boolean oldExtendedItemESet = (ALL_FLAGS & EXTENDED_ITEM_ESETFLAG) != 0;
        extendedItem = null;
        ALL_FLAGS &= ~EXTENDED_ITEM_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldExtendedItem, null, oldExtendedItemESet));
    }

    public boolean isSetExtendedItem() {
        return (ALL_FLAGS & EXTENDED_ITEM_ESETFLAG) != 0;
    }

    /**
     * EMF calls this when a contained object leaves this container, for example when it is added
     * to another container. Only the three containment lists need it. Other IDs, including the
     * reference lists, go to the superclass.
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 25:
                // basicRemove drops the element without starting another inverse update and adds
                // any notification to msgs for the caller to dispatch.
                return ((InternalEList)getStringAttributes()).basicRemove(otherEnd, msgs);
            case 26:
                return ((InternalEList)getBooleanAttributes()).basicRemove(otherEnd, msgs);
            case 27:
                return ((InternalEList)getNumberAttributes()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting the correction turns the real ID into the local number of the case labels.
        // IDs outside 18 to 29 fall through to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return getFileType();
            case 19:
                return getLanguage();
            case 20:
                return getLogicalName();
            // With resolve true the proxy is resolved and stored; with false the stored reference
            // is returned unchanged.
            case 21:
                if (resolve) return getFile();
                return basicGetFile();
            case 22:
                return getFileName();
            case 23:
                return getFilePath();
            // Lists are returned live, so reading them through eGet also creates them if they were
            // null.
            case 24:
                return getDependencies();
            case 25:
                return getStringAttributes();
            case 26:
                return getBooleanAttributes();
            case 27:
                return getNumberAttributes();
            case 28:
                return getComplexAttributes();
            case 29:
                if (resolve) return getExtendedItem();
                return basicGetExtendedItem();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                setFileType((String)newValue);
                return;
            case 19:
                setLanguage((String)newValue);
                return;
            case 20:
                setLogicalName((String)newValue);
                return;
            case 21:
                setFile((IVersionableHandle)newValue);
                return;
            case 22:
                setFileName((String)newValue);
                return;
            case 23:
                setFilePath((String)newValue);
                return;
            // Replaces the whole list: it is cleared first, then every element of the given
            // collection is added. The new value must be a Collection, or the cast throws after
            // the clear has already emptied the list.
            case 24:
                getDependencies().clear();
                getDependencies().addAll((Collection)newValue);
                return;
            case 25:
                getStringAttributes().clear();
                getStringAttributes().addAll((Collection)newValue);
                return;
            case 26:
                getBooleanAttributes().clear();
                getBooleanAttributes().addAll((Collection)newValue);
                return;
            case 27:
                getNumberAttributes().clear();
                getNumberAttributes().addAll((Collection)newValue);
                return;
            case 28:
                getComplexAttributes().clear();
                getComplexAttributes().addAll((Collection)newValue);
                return;
            case 29:
                setExtendedItem((IItemHandle)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                unsetFileType();
                return;
            case 19:
                unsetLanguage();
                return;
            case 20:
                unsetLogicalName();
                return;
            case 21:
                unsetFile();
                return;
            case 22:
                unsetFileName();
                return;
            case 23:
                unsetFilePath();
                return;
            case 24:
                unsetDependencies();
                return;
            case 25:
                unsetStringAttributes();
                return;
            case 26:
                unsetBooleanAttributes();
                return;
            case 27:
                unsetNumberAttributes();
                return;
            case 28:
                unsetComplexAttributes();
                return;
            case 29:
                unsetExtendedItem();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 18:
                return isSetFileType();
            case 19:
                return isSetLanguage();
            case 20:
                return isSetLogicalName();
            case 21:
                return isSetFile();
            case 22:
                return isSetFileName();
            case 23:
                return isSetFilePath();
            case 24:
                return isSetDependencies();
            case 25:
                return isSetStringAttributes();
            case 26:
                return isSetBooleanAttributes();
            case 27:
                return isSetNumberAttributes();
            case 28:
                return isSetComplexAttributes();
            case 29:
                return isSetExtendedItem();
        }
        return super.eIsSet(featureID);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IFileSourceCodeDataHandle.class) {
            return -1;
        }
        if (baseClass == FileSourceCodeDataHandle.class) {
            return -1;
        }
        if (baseClass == IFileSourceCodeData.class) {
            return -1;
        }
        if (baseClass == FileSourceCodeData.class) {
            // Both sides share the same numbering, so IDs in the local range 18 to 29 map to
            // themselves. For example, with a correction of 2, base ID 22 becomes local 20 and is
            // returned as 20 + 2 = 22. Anything outside the range gives -1.
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                case 25: return 25 + EOFFSET_CORRECTION;
                case 26: return 26 + EOFFSET_CORRECTION;
                case 27: return 27 + EOFFSET_CORRECTION;
                case 28: return 28 + EOFFSET_CORRECTION;
                case 29: return 29 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy has no loaded state to print, so only the superclass text is returned.
        if (eIsProxy()) return super.toString();

        // Appends only the five string features; the file and extended item references and the
        // lists are not printed.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (fileType: ");
        // An unset feature prints as "<unset>", while one explicitly set to null prints as "null"
        // because StringBuffer.append writes that text for a null String.
        if ((ALL_FLAGS & FILE_TYPE_ESETFLAG) != 0) result.append(fileType); else result.append("<unset>");
        result.append(", language: ");
        if ((ALL_FLAGS & LANGUAGE_ESETFLAG) != 0) result.append(language); else result.append("<unset>");
        result.append(", logicalName: ");
        if ((ALL_FLAGS & LOGICAL_NAME_ESETFLAG) != 0) result.append(logicalName); else result.append("<unset>");
        result.append(", fileName: ");
        if ((ALL_FLAGS & FILE_NAME_ESETFLAG) != 0) result.append(fileName); else result.append("<unset>");
        result.append(", filePath: ");
        if ((ALL_FLAGS & FILE_PATH_ESETFLAG) != 0) result.append(filePath); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
