/*
 * Holds twenty-four properties as an EMF model object. Most come in pairs whose names end in Cur
 * and New; fileIndex and issueIndex are single. Each property can be read, written, cleared and
 * tested for having been written, either through its typed accessors or through the reflective
 * eGet, eSet, eUnset and eIsSet dispatchers, which switch on DtoPackage feature IDs and call those
 * accessors. The four boolean values and every property's "has been set" marker are packed as bits
 * into the inherited ALL_FLAGS int; dates, strings, ints and the two contributor handles live in
 * ordinary fields. Every setter and unsetter changes state first and then, if
 * eNotificationRequired() is true, sends an ENotificationImpl with the old value, the new value
 * and whether the set state changed.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;
import com.ibm.team.filesystem.reviews.common.internal.dto.IssueCollision;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Adds its own features on top of those handled by CodeReviewUpdateCollisionImpl and shares that
 * class's ALL_FLAGS int. The constants in this class claim bits 1 through 28 of that int. A new
 * flag must avoid these bits. Java also masks int shift counts to five bits, so writing 1 << 32
 * would land back on bit 0 instead of a fresh bit. Feature IDs that this class does not recognise
 * are passed up to the superclass by each reflective method.
 */
public class IssueCollisionImpl extends CodeReviewUpdateCollisionImpl implements IssueCollision {
    /**
     * The default value of the '{@link #isMustFixCur() <em>Must Fix Cur</em>}' attribute.
     * @see #isMustFixCur()
     */
    protected static final boolean MUST_FIX_CUR_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isMustFixCur() <em>Must Fix Cur</em>}' attribute.
     * Boolean values and set-states are packed as bits into the inherited ALL_FLAGS field.
     * @see #isMustFixCur()
     */
    protected static final int MUST_FIX_CUR_EFLAG = 1 << 1;

    /**
     * The flag indicating whether the '{@link #isMustFixCur() <em>Must Fix Cur</em>}' attribute has been set.
     * @see #isMustFixCur()
     */
    protected static final int MUST_FIX_CUR_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #isMustFixNew() <em>Must Fix New</em>}' attribute.
     * @see #isMustFixNew()
     */
    protected static final boolean MUST_FIX_NEW_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isMustFixNew() <em>Must Fix New</em>}' attribute.
     * @see #isMustFixNew()
     */
    protected static final int MUST_FIX_NEW_EFLAG = 1 << 3;

    /**
     * The flag indicating whether the '{@link #isMustFixNew() <em>Must Fix New</em>}' attribute has been set.
     * @see #isMustFixNew()
     */
    protected static final int MUST_FIX_NEW_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #isResolvedCur() <em>Resolved Cur</em>}' attribute.
     * @see #isResolvedCur()
     */
    protected static final boolean RESOLVED_CUR_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isResolvedCur() <em>Resolved Cur</em>}' attribute.
     * @see #isResolvedCur()
     */
    protected static final int RESOLVED_CUR_EFLAG = 1 << 5;

    /**
     * The flag indicating whether the '{@link #isResolvedCur() <em>Resolved Cur</em>}' attribute has been set.
     * @see #isResolvedCur()
     */
    protected static final int RESOLVED_CUR_ESETFLAG = 1 << 6;

    /**
     * The default value of the '{@link #isResolvedNew() <em>Resolved New</em>}' attribute.
     * @see #isResolvedNew()
     */
    protected static final boolean RESOLVED_NEW_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isResolvedNew() <em>Resolved New</em>}' attribute.
     * @see #isResolvedNew()
     */
    protected static final int RESOLVED_NEW_EFLAG = 1 << 7;

    /**
     * The flag indicating whether the '{@link #isResolvedNew() <em>Resolved New</em>}' attribute has been set.
     * @see #isResolvedNew()
     */
    protected static final int RESOLVED_NEW_ESETFLAG = 1 << 8;

    /**
     * The default value of the '{@link #getResolvedDateNew() <em>Resolved Date New</em>}' attribute.
     * @see #getResolvedDateNew()
     */
    protected static final Date RESOLVED_DATE_NEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResolvedDateNew() <em>Resolved Date New</em>}' attribute.
     * @see #getResolvedDateNew()
     */
    protected Date resolvedDateNew = RESOLVED_DATE_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getResolvedDateNew() <em>Resolved Date New</em>}' attribute has been set.
     * @see #getResolvedDateNew()
     */
    protected static final int RESOLVED_DATE_NEW_ESETFLAG = 1 << 9;

    /**
     * The default value of the '{@link #getResolvedDateCur() <em>Resolved Date Cur</em>}' attribute.
     * @see #getResolvedDateCur()
     */
    protected static final Date RESOLVED_DATE_CUR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResolvedDateCur() <em>Resolved Date Cur</em>}' attribute.
     * @see #getResolvedDateCur()
     */
    protected Date resolvedDateCur = RESOLVED_DATE_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getResolvedDateCur() <em>Resolved Date Cur</em>}' attribute has been set.
     * @see #getResolvedDateCur()
     */
    protected static final int RESOLVED_DATE_CUR_ESETFLAG = 1 << 10;

    /**
     * The cached value of the '{@link #getResolvedUserNew() <em>Resolved User New</em>}' reference.
     * @see #getResolvedUserNew()
     */
    protected IContributorHandle resolvedUserNew;

    /**
     * The flag indicating whether the '{@link #getResolvedUserNew() <em>Resolved User New</em>}' reference has been set.
     * @see #getResolvedUserNew()
     */
    protected static final int RESOLVED_USER_NEW_ESETFLAG = 1 << 11;

    /**
     * The cached value of the '{@link #getResolvedUserCur() <em>Resolved User Cur</em>}' reference.
     * @see #getResolvedUserCur()
     */
    protected IContributorHandle resolvedUserCur;

    /**
     * The flag indicating whether the '{@link #getResolvedUserCur() <em>Resolved User Cur</em>}' reference has been set.
     * @see #getResolvedUserCur()
     */
    protected static final int RESOLVED_USER_CUR_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getLineCur() <em>Line Cur</em>}' attribute.
     * @see #getLineCur()
     */
    protected static final int LINE_CUR_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getLineCur() <em>Line Cur</em>}' attribute.
     * @see #getLineCur()
     */
    protected int lineCur = LINE_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getLineCur() <em>Line Cur</em>}' attribute has been set.
     * @see #getLineCur()
     */
    protected static final int LINE_CUR_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #getLineNew() <em>Line New</em>}' attribute.
     * @see #getLineNew()
     */
    protected static final int LINE_NEW_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getLineNew() <em>Line New</em>}' attribute.
     * @see #getLineNew()
     */
    protected int lineNew = LINE_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getLineNew() <em>Line New</em>}' attribute has been set.
     * @see #getLineNew()
     */
    protected static final int LINE_NEW_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getSummaryNew() <em>Summary New</em>}' attribute.
     * @see #getSummaryNew()
     */
    protected static final String SUMMARY_NEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getSummaryNew() <em>Summary New</em>}' attribute.
     * @see #getSummaryNew()
     */
    protected String summaryNew = SUMMARY_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getSummaryNew() <em>Summary New</em>}' attribute has been set.
     * @see #getSummaryNew()
     */
    protected static final int SUMMARY_NEW_ESETFLAG = 1 << 15;

    /**
     * The default value of the '{@link #getSummaryCur() <em>Summary Cur</em>}' attribute.
     * @see #getSummaryCur()
     */
    protected static final String SUMMARY_CUR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getSummaryCur() <em>Summary Cur</em>}' attribute.
     * @see #getSummaryCur()
     */
    protected String summaryCur = SUMMARY_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getSummaryCur() <em>Summary Cur</em>}' attribute has been set.
     * @see #getSummaryCur()
     */
    protected static final int SUMMARY_CUR_ESETFLAG = 1 << 16;

    /**
     * The default value of the '{@link #getCategoryNew() <em>Category New</em>}' attribute.
     * @see #getCategoryNew()
     */
    protected static final String CATEGORY_NEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getCategoryNew() <em>Category New</em>}' attribute.
     * @see #getCategoryNew()
     */
    protected String categoryNew = CATEGORY_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getCategoryNew() <em>Category New</em>}' attribute has been set.
     * @see #getCategoryNew()
     */
    protected static final int CATEGORY_NEW_ESETFLAG = 1 << 17;

    /**
     * The default value of the '{@link #getCategoryCur() <em>Category Cur</em>}' attribute.
     * @see #getCategoryCur()
     */
    protected static final String CATEGORY_CUR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getCategoryCur() <em>Category Cur</em>}' attribute.
     * @see #getCategoryCur()
     */
    protected String categoryCur = CATEGORY_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getCategoryCur() <em>Category Cur</em>}' attribute has been set.
     * @see #getCategoryCur()
     */
    protected static final int CATEGORY_CUR_ESETFLAG = 1 << 18;

    /**
     * The default value of the '{@link #getFileIndex() <em>File Index</em>}' attribute.
     * @see #getFileIndex()
     */
    protected static final int FILE_INDEX_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getFileIndex() <em>File Index</em>}' attribute.
     * @see #getFileIndex()
     */
    protected int fileIndex = FILE_INDEX_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getFileIndex() <em>File Index</em>}' attribute has been set.
     * @see #getFileIndex()
     */
    protected static final int FILE_INDEX_ESETFLAG = 1 << 19;

    /**
     * The default value of the '{@link #getIssueIndex() <em>Issue Index</em>}' attribute.
     * @see #getIssueIndex()
     */
    protected static final int ISSUE_INDEX_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getIssueIndex() <em>Issue Index</em>}' attribute.
     * @see #getIssueIndex()
     */
    protected int issueIndex = ISSUE_INDEX_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getIssueIndex() <em>Issue Index</em>}' attribute has been set.
     * @see #getIssueIndex()
     */
    protected static final int ISSUE_INDEX_ESETFLAG = 1 << 20;

    /**
     * The default value of the '{@link #getTagsNew() <em>Tags New</em>}' attribute.
     * @see #getTagsNew()
     */
    protected static final String TAGS_NEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTagsNew() <em>Tags New</em>}' attribute.
     * @see #getTagsNew()
     */
    protected String tagsNew = TAGS_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getTagsNew() <em>Tags New</em>}' attribute has been set.
     * @see #getTagsNew()
     */
    protected static final int TAGS_NEW_ESETFLAG = 1 << 21;

    /**
     * The default value of the '{@link #getTagsCur() <em>Tags Cur</em>}' attribute.
     * @see #getTagsCur()
     */
    protected static final String TAGS_CUR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTagsCur() <em>Tags Cur</em>}' attribute.
     * @see #getTagsCur()
     */
    protected String tagsCur = TAGS_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getTagsCur() <em>Tags Cur</em>}' attribute has been set.
     * @see #getTagsCur()
     */
    protected static final int TAGS_CUR_ESETFLAG = 1 << 22;

    /**
     * The default value of the '{@link #getDescriptionNew() <em>Description New</em>}' attribute.
     * @see #getDescriptionNew()
     */
    protected static final String DESCRIPTION_NEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDescriptionNew() <em>Description New</em>}' attribute.
     * @see #getDescriptionNew()
     */
    protected String descriptionNew = DESCRIPTION_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getDescriptionNew() <em>Description New</em>}' attribute has been set.
     * @see #getDescriptionNew()
     */
    protected static final int DESCRIPTION_NEW_ESETFLAG = 1 << 23;

    /**
     * The default value of the '{@link #getDescriptionCur() <em>Description Cur</em>}' attribute.
     * @see #getDescriptionCur()
     */
    protected static final String DESCRIPTION_CUR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDescriptionCur() <em>Description Cur</em>}' attribute.
     * @see #getDescriptionCur()
     */
    protected String descriptionCur = DESCRIPTION_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getDescriptionCur() <em>Description Cur</em>}' attribute has been set.
     * @see #getDescriptionCur()
     */
    protected static final int DESCRIPTION_CUR_ESETFLAG = 1 << 24;

    /**
     * The default value of the '{@link #getResolutionCur() <em>Resolution Cur</em>}' attribute.
     * @see #getResolutionCur()
     */
    protected static final String RESOLUTION_CUR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResolutionCur() <em>Resolution Cur</em>}' attribute.
     * @see #getResolutionCur()
     */
    protected String resolutionCur = RESOLUTION_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getResolutionCur() <em>Resolution Cur</em>}' attribute has been set.
     * @see #getResolutionCur()
     */
    protected static final int RESOLUTION_CUR_ESETFLAG = 1 << 25;

    /**
     * The default value of the '{@link #getResolutionNew() <em>Resolution New</em>}' attribute.
     * @see #getResolutionNew()
     */
    protected static final String RESOLUTION_NEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getResolutionNew() <em>Resolution New</em>}' attribute.
     * @see #getResolutionNew()
     */
    protected String resolutionNew = RESOLUTION_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getResolutionNew() <em>Resolution New</em>}' attribute has been set.
     * @see #getResolutionNew()
     */
    protected static final int RESOLUTION_NEW_ESETFLAG = 1 << 26;

    /**
     * The default value of the '{@link #getTypeCur() <em>Type Cur</em>}' attribute.
     * @see #getTypeCur()
     */
    protected static final String TYPE_CUR_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTypeCur() <em>Type Cur</em>}' attribute.
     * @see #getTypeCur()
     */
    protected String typeCur = TYPE_CUR_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getTypeCur() <em>Type Cur</em>}' attribute has been set.
     * @see #getTypeCur()
     */
    protected static final int TYPE_CUR_ESETFLAG = 1 << 27;

    /**
     * The default value of the '{@link #getTypeNew() <em>Type New</em>}' attribute.
     * @see #getTypeNew()
     */
    protected static final String TYPE_NEW_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTypeNew() <em>Type New</em>}' attribute.
     * @see #getTypeNew()
     */
    protected String typeNew = TYPE_NEW_EDEFAULT;

    /**
     * The flag indicating whether the '{@link #getTypeNew() <em>Type New</em>}' attribute has been set.
     * @see #getTypeNew()
     */
    protected static final int TYPE_NEW_ESETFLAG = 1 << 28;

    /**
     * The constructor is protected, so only code in the same package or a subclass can call it.
     * The field initializers below it give the dates, strings and ints their EDEFAULT values, and
     * they leave both contributor handles null.
     */
    protected IssueCollisionImpl() {
        // Java runs superclass construction before this class's field initializers. The EDEFAULT
        // assignments to the value fields therefore happen after super() returns.
        super();
    }

    /**
     * Names the model class that describes this type. EMF's reflective code uses that metadata to
     * map each structural feature to the numeric IDs that the switch statements further down
     * handle.
     */
    @Override
    protected EClass eStaticClass() {
        // Takes the EClass from the DtoPackage.Literals constants, so every instance reports the
        // same static metadata object.
        return DtoPackage.Literals.ISSUE_COLLISION;
    }

    /**
     * Reads only the value bit. A property that was never set and one explicitly set to false both
     * give false here, and only isSetMustFixCur can tell them apart.
     */
    public boolean isMustFixCur() {
        return (ALL_FLAGS & MUST_FIX_CUR_EFLAG) != 0;
    }

    /**
     * Writes the value bit, marks the property as set, then notifies listeners. Example: with bits
     * 1 and 2 both clear, setMustFixCur(true) turns on mask 2 and then mask 4, leaving 6 in those
     * positions. The notification then reports old false, new true, and a set-state change,
     * because the set bit was clear beforehand.
     */
    public void setMustFixCur(boolean newMustFixCur) {
        // The old value is captured before the bit is touched, because the notification must carry
        // what the flag held before this call.
        boolean oldMustFixCur = (ALL_FLAGS & MUST_FIX_CUR_EFLAG) != 0;
        // The value bit is forced on or off rather than toggled. Calling the setter twice with the
        // same argument therefore leaves the value as it was.
        if (newMustFixCur) ALL_FLAGS |= MUST_FIX_CUR_EFLAG; else ALL_FLAGS &= ~MUST_FIX_CUR_EFLAG;
        // The set bit is read here, before the next line raises it. Reading it afterwards would
        // always give true and hide the first move from unset to set.
        boolean oldMustFixCurESet = (ALL_FLAGS & MUST_FIX_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= MUST_FIX_CUR_ESETFLAG;
        // The notification is built only when eNotificationRequired() reports that someone will
        // receive it. Its last argument, !oldMustFixCurESet, is true only when this call moved the
        // property from unset to set.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__MUST_FIX_CUR, oldMustFixCur, newMustFixCur, !oldMustFixCurESet));
    }

    /**
     * Clears both the value bit and the set bit. The flag then reads as its default, false, and
     * isSetMustFixCur reports false. Calling this on an already unset property still sends an
     * UNSET event, with the set-change argument false.
     */
    public void unsetMustFixCur() {
        // Both old states are read before either bit is cleared, because the UNSET notification
        // reports them.
        boolean oldMustFixCur = (ALL_FLAGS & MUST_FIX_CUR_EFLAG) != 0;
        boolean oldMustFixCurESet = (ALL_FLAGS & MUST_FIX_CUR_ESETFLAG) != 0;
        ALL_FLAGS &= ~MUST_FIX_CUR_EFLAG;
        ALL_FLAGS &= ~MUST_FIX_CUR_ESETFLAG;
        // For UNSET, the last argument is the old set state itself, not its negation. It is true
        // only when the property really was set before this call.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__MUST_FIX_CUR, oldMustFixCur, MUST_FIX_CUR_EDEFAULT, oldMustFixCurESet));
    }

    /**
     * Becomes true at the first set call, whatever value that call wrote, and stays true until the
     * next unset. eIsSet and toString consult this same bit.
     */
    public boolean isSetMustFixCur() {
        return (ALL_FLAGS & MUST_FIX_CUR_ESETFLAG) != 0;
    }

    /**
     * Uses the same two-bit scheme as the Cur flag: bit 3 holds the value and bit 4 records
     * whether the property was written.
     */
    public boolean isMustFixNew() {
        return (ALL_FLAGS & MUST_FIX_NEW_EFLAG) != 0;
    }

    /**
     * Example: setMustFixNew(false) on a property that was never set leaves bit 3 clear but raises
     * bit 4. Afterwards isMustFixNew() is false and isSetMustFixNew() is true.
     */
    public void setMustFixNew(boolean newMustFixNew) {
        boolean oldMustFixNew = (ALL_FLAGS & MUST_FIX_NEW_EFLAG) != 0;
        if (newMustFixNew) ALL_FLAGS |= MUST_FIX_NEW_EFLAG; else ALL_FLAGS &= ~MUST_FIX_NEW_EFLAG;
        boolean oldMustFixNewESet = (ALL_FLAGS & MUST_FIX_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= MUST_FIX_NEW_ESETFLAG;
        // In the example above, listeners see old false, new false and a set-state change. They
        // can therefore react even though the value itself did not differ.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__MUST_FIX_NEW, oldMustFixNew, newMustFixNew, !oldMustFixNewESet));
    }

    /**
     * Returns both MustFixNew bits to clear. This is the only way, apart from eUnset, to make
     * isSetMustFixNew false again after a set.
     */
    public void unsetMustFixNew() {
        boolean oldMustFixNew = (ALL_FLAGS & MUST_FIX_NEW_EFLAG) != 0;
        boolean oldMustFixNewESet = (ALL_FLAGS & MUST_FIX_NEW_ESETFLAG) != 0;
        ALL_FLAGS &= ~MUST_FIX_NEW_EFLAG;
        ALL_FLAGS &= ~MUST_FIX_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__MUST_FIX_NEW, oldMustFixNew, MUST_FIX_NEW_EDEFAULT, oldMustFixNewESet));
    }

    /**
     * Tests bit 4 alone; the value held in bit 3 has no effect on the result.
     */
    public boolean isSetMustFixNew() {
        return (ALL_FLAGS & MUST_FIX_NEW_ESETFLAG) != 0;
    }

    /**
     * Bit 5 holds this value and bit 6 records whether it was written. Neither bit is linked to
     * resolvedDateCur or resolvedUserCur.
     */
    public boolean isResolvedCur() {
        return (ALL_FLAGS & RESOLVED_CUR_EFLAG) != 0;
    }

    /**
     * Writing this flag does not touch the Cur date or contributor. Callers that want the three to
     * agree must set each one separately.
     */
    public void setResolvedCur(boolean newResolvedCur) {
        boolean oldResolvedCur = (ALL_FLAGS & RESOLVED_CUR_EFLAG) != 0;
        if (newResolvedCur) ALL_FLAGS |= RESOLVED_CUR_EFLAG; else ALL_FLAGS &= ~RESOLVED_CUR_EFLAG;
        boolean oldResolvedCurESet = (ALL_FLAGS & RESOLVED_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLVED_CUR_ESETFLAG;
        // The old value, the new value and the set-state change all refer to the boolean alone, so
        // listeners get no hint about the related date or user.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLVED_CUR, oldResolvedCur, newResolvedCur, !oldResolvedCurESet));
    }

    /**
     * Leaves resolvedDateCur and resolvedUserCur as they are, because each has its own unset
     * method.
     */
    public void unsetResolvedCur() {
        boolean oldResolvedCur = (ALL_FLAGS & RESOLVED_CUR_EFLAG) != 0;
        boolean oldResolvedCurESet = (ALL_FLAGS & RESOLVED_CUR_ESETFLAG) != 0;
        ALL_FLAGS &= ~RESOLVED_CUR_EFLAG;
        ALL_FLAGS &= ~RESOLVED_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLVED_CUR, oldResolvedCur, RESOLVED_CUR_EDEFAULT, oldResolvedCurESet));
    }

    /**
     * Reads bit 6 only. After setResolvedCur(false) it gives true even though isResolvedCur()
     * gives false.
     */
    public boolean isSetResolvedCur() {
        return (ALL_FLAGS & RESOLVED_CUR_ESETFLAG) != 0;
    }

    /**
     * Bit 7 holds this value and bit 8 its set state. These are the last two of the bits the four
     * boolean features use.
     */
    public boolean isResolvedNew() {
        return (ALL_FLAGS & RESOLVED_NEW_EFLAG) != 0;
    }

    /**
     * Follows the same order as the other flag setters: the value bit first, then the set bit is
     * read and raised, then the listener is notified.
     */
    public void setResolvedNew(boolean newResolvedNew) {
        boolean oldResolvedNew = (ALL_FLAGS & RESOLVED_NEW_EFLAG) != 0;
        if (newResolvedNew) ALL_FLAGS |= RESOLVED_NEW_EFLAG; else ALL_FLAGS &= ~RESOLVED_NEW_EFLAG;
        boolean oldResolvedNewESet = (ALL_FLAGS & RESOLVED_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLVED_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLVED_NEW, oldResolvedNew, newResolvedNew, !oldResolvedNewESet));
    }

    /**
     * Clears bits 7 and 8 together. A later isResolvedNew() gives false and isSetResolvedNew()
     * gives false.
     */
    public void unsetResolvedNew() {
        boolean oldResolvedNew = (ALL_FLAGS & RESOLVED_NEW_EFLAG) != 0;
        boolean oldResolvedNewESet = (ALL_FLAGS & RESOLVED_NEW_ESETFLAG) != 0;
        ALL_FLAGS &= ~RESOLVED_NEW_EFLAG;
        ALL_FLAGS &= ~RESOLVED_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLVED_NEW, oldResolvedNew, RESOLVED_NEW_EDEFAULT, oldResolvedNewESet));
    }

    /**
     * Tells a flag explicitly set to false apart from one never written, a difference
     * isResolvedNew hides.
     */
    public boolean isSetResolvedNew() {
        return (ALL_FLAGS & RESOLVED_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns the stored Date reference directly. Date is mutable, so changing the returned object
     * changes what this object holds, and no notification is sent.
     */
    public Date getResolvedDateNew() {
        return resolvedDateNew;
    }

    /**
     * Stores the caller's Date reference as given, not a copy. A null argument is accepted and,
     * unlike unsetResolvedDateNew, leaves the property marked as set.
     */
    public void setResolvedDateNew(Date newResolvedDateNew) {
        Date oldResolvedDateNew = resolvedDateNew;
        resolvedDateNew = newResolvedDateNew;
        // The value lives in its own field, so only the set marker, bit 9, goes into ALL_FLAGS.
        boolean oldResolvedDateNewESet = (ALL_FLAGS & RESOLVED_DATE_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLVED_DATE_NEW_ESETFLAG;
        // The new value in the notification is read from the field just written, which is the same
        // object as the argument.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_NEW, oldResolvedDateNew, resolvedDateNew, !oldResolvedDateNewESet));
    }

    /**
     * Puts RESOLVED_DATE_NEW_EDEFAULT, which is null, back into the field and clears bit 9. The
     * old date and old set state are captured first so the UNSET event can report them.
     */
    public void unsetResolvedDateNew() {
        Date oldResolvedDateNew = resolvedDateNew;
        boolean oldResolvedDateNewESet = (ALL_FLAGS & RESOLVED_DATE_NEW_ESETFLAG) != 0;
        resolvedDateNew = RESOLVED_DATE_NEW_EDEFAULT;
        ALL_FLAGS &= ~RESOLVED_DATE_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_NEW, oldResolvedDateNew, RESOLVED_DATE_NEW_EDEFAULT, oldResolvedDateNewESet));
    }

    /**
     * getResolvedDateNew returns null both after an explicit null set and when nothing was ever
     * set; this bit is what separates the two cases.
     */
    public boolean isSetResolvedDateNew() {
        return (ALL_FLAGS & RESOLVED_DATE_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns the Cur date reference without copying it, so the caller shares the same mutable
     * Date object.
     */
    public Date getResolvedDateCur() {
        return resolvedDateCur;
    }

    /**
     * Stores the Cur date and raises bit 10. Passing the same Date object again still sends a SET
     * notification, because the method never compares old and new values.
     */
    public void setResolvedDateCur(Date newResolvedDateCur) {
        Date oldResolvedDateCur = resolvedDateCur;
        resolvedDateCur = newResolvedDateCur;
        boolean oldResolvedDateCurESet = (ALL_FLAGS & RESOLVED_DATE_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLVED_DATE_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_CUR, oldResolvedDateCur, resolvedDateCur, !oldResolvedDateCurESet));
    }

    /**
     * Resets the Cur date to its null default and clears bit 10, which reverses everything
     * setResolvedDateCur did except for listeners already notified.
     */
    public void unsetResolvedDateCur() {
        Date oldResolvedDateCur = resolvedDateCur;
        boolean oldResolvedDateCurESet = (ALL_FLAGS & RESOLVED_DATE_CUR_ESETFLAG) != 0;
        resolvedDateCur = RESOLVED_DATE_CUR_EDEFAULT;
        ALL_FLAGS &= ~RESOLVED_DATE_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_CUR, oldResolvedDateCur, RESOLVED_DATE_CUR_EDEFAULT, oldResolvedDateCurESet));
    }

    /**
     * Reads bit 10 only. Whether the stored date is null has no bearing on the answer.
     */
    public boolean isSetResolvedDateCur() {
        return (ALL_FLAGS & RESOLVED_DATE_CUR_ESETFLAG) != 0;
    }

    /**
     * Resolves a proxy lazily on read. If the stored handle is an EObject proxy, eResolveProxy
     * tries to load the real object. When it returns a different instance, the field is replaced,
     * so later reads skip the lookup.
     */
    public IContributorHandle getResolvedUserNew() {
        // Null short-circuits the check and is returned unchanged. The cast to EObject assumes
        // that the handle implementation is itself an EObject.
        if (resolvedUserNew != null && ((EObject)resolvedUserNew).eIsProxy()) {
            InternalEObject oldResolvedUserNew = (InternalEObject)resolvedUserNew;
            // If EMF cannot resolve the proxy it returns the proxy itself. The identity test below
            // then fails, the field keeps the same object, and no RESOLVE event is sent.
            resolvedUserNew = (IContributorHandle)eResolveProxy(oldResolvedUserNew);
            if (resolvedUserNew != oldResolvedUserNew) {
                // The RESOLVE notification reports that the proxy was swapped for the loaded
                // object. It leaves the set bit alone, since a proxy is only present after a set.
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtoPackage.ISSUE_COLLISION__RESOLVED_USER_NEW, oldResolvedUserNew, resolvedUserNew));
            }
        }
        return resolvedUserNew;
    }

    /**
     * Returns the field without any proxy resolution, so it may return an unresolved proxy. eGet
     * calls it when its resolve argument is false.
     */
    public IContributorHandle basicGetResolvedUserNew() {
        return resolvedUserNew;
    }

    /**
     * Stores the handle, proxy or not, and marks bit 11. Resolution waits until a later
     * getResolvedUserNew call.
     */
    public void setResolvedUserNew(IContributorHandle newResolvedUserNew) {
        IContributorHandle oldResolvedUserNew = resolvedUserNew;
        resolvedUserNew = newResolvedUserNew;
        boolean oldResolvedUserNewESet = (ALL_FLAGS & RESOLVED_USER_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLVED_USER_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLVED_USER_NEW, oldResolvedUserNew, resolvedUserNew, !oldResolvedUserNewESet));
    }

    /**
     * References have no EDEFAULT constant, so clearing writes null directly, both into the field
     * and into the UNSET notification.
     */
    public void unsetResolvedUserNew() {
        IContributorHandle oldResolvedUserNew = resolvedUserNew;
        boolean oldResolvedUserNewESet = (ALL_FLAGS & RESOLVED_USER_NEW_ESETFLAG) != 0;
        resolvedUserNew = null;
        ALL_FLAGS &= ~RESOLVED_USER_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLVED_USER_NEW, oldResolvedUserNew, null, oldResolvedUserNewESet));
    }

    /**
     * Tests bit 11. It stays true after setResolvedUserNew(null), because that call still raises
     * the bit.
     */
    public boolean isSetResolvedUserNew() {
        return (ALL_FLAGS & RESOLVED_USER_NEW_ESETFLAG) != 0;
    }

    /**
     * Resolves proxies the same lazy way as getResolvedUserNew, writing any resolved handle back
     * into resolvedUserCur.
     */
    public IContributorHandle getResolvedUserCur() {
        if (resolvedUserCur != null && ((EObject)resolvedUserCur).eIsProxy()) {
            InternalEObject oldResolvedUserCur = (InternalEObject)resolvedUserCur;
            resolvedUserCur = (IContributorHandle)eResolveProxy(oldResolvedUserCur);
            // The identity comparison means a proxy that could not be resolved stays in place, and
            // it may be retried on the next read.
            if (resolvedUserCur != oldResolvedUserCur) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtoPackage.ISSUE_COLLISION__RESOLVED_USER_CUR, oldResolvedUserCur, resolvedUserCur));
            }
        }
        return resolvedUserCur;
    }

    /**
     * Returns whatever resolvedUserCur holds, possibly a proxy, and never triggers loading or
     * notification.
     */
    public IContributorHandle basicGetResolvedUserCur() {
        return resolvedUserCur;
    }

    /**
     * Replaces the Cur handle and raises bit 12. The old handle reported to listeners is the raw
     * field value, so it may still be a proxy.
     */
    public void setResolvedUserCur(IContributorHandle newResolvedUserCur) {
        IContributorHandle oldResolvedUserCur = resolvedUserCur;
        resolvedUserCur = newResolvedUserCur;
        boolean oldResolvedUserCurESet = (ALL_FLAGS & RESOLVED_USER_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLVED_USER_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLVED_USER_CUR, oldResolvedUserCur, resolvedUserCur, !oldResolvedUserCurESet));
    }

    /**
     * Sets resolvedUserCur to null and clears bit 12. The UNSET event reports null as the new
     * value.
     */
    public void unsetResolvedUserCur() {
        IContributorHandle oldResolvedUserCur = resolvedUserCur;
        boolean oldResolvedUserCurESet = (ALL_FLAGS & RESOLVED_USER_CUR_ESETFLAG) != 0;
        resolvedUserCur = null;
        ALL_FLAGS &= ~RESOLVED_USER_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLVED_USER_CUR, oldResolvedUserCur, null, oldResolvedUserCurESet));
    }

    /**
     * Reads bit 12 only, so a handle explicitly set to null still counts as set.
     */
    public boolean isSetResolvedUserCur() {
        return (ALL_FLAGS & RESOLVED_USER_CUR_ESETFLAG) != 0;
    }

    /**
     * Returns 0 both when the property was never set and when it was set to 0. isSetLineCur tells
     * these cases apart.
     */
    public int getLineCur() {
        return lineCur;
    }

    /**
     * Stores any int without a range check, so negative or very large numbers pass through
     * unchanged.
     */
    public void setLineCur(int newLineCur) {
        int oldLineCur = lineCur;
        lineCur = newLineCur;
        boolean oldLineCurESet = (ALL_FLAGS & LINE_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= LINE_CUR_ESETFLAG;
        // Example: a fresh object has lineCur 0 and isSetLineCur false. setLineCur(0) notifies
        // with old 0, new 0 and a set-state change, and afterwards isSetLineCur is true.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__LINE_CUR, oldLineCur, lineCur, !oldLineCurESet));
    }

    /**
     * Continuing the example, unsetLineCur resets the field to LINE_CUR_EDEFAULT, 0, and clears
     * bit 13. getLineCur still returns 0, but isSetLineCur becomes false.
     */
    public void unsetLineCur() {
        int oldLineCur = lineCur;
        boolean oldLineCurESet = (ALL_FLAGS & LINE_CUR_ESETFLAG) != 0;
        lineCur = LINE_CUR_EDEFAULT;
        ALL_FLAGS &= ~LINE_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__LINE_CUR, oldLineCur, LINE_CUR_EDEFAULT, oldLineCurESet));
    }

    /**
     * Bit 13 is the only record of whether a line number was supplied, since 0 is both the default
     * and a valid value.
     */
    public boolean isSetLineCur() {
        return (ALL_FLAGS & LINE_CUR_ESETFLAG) != 0;
    }

    /**
     * Has the same default-zero ambiguity as getLineCur, which isSetLineNew resolves.
     */
    public int getLineNew() {
        return lineNew;
    }

    /**
     * Stores the New line number and raises bit 14. The notification carries both int values,
     * boxed by ENotificationImpl.
     */
    public void setLineNew(int newLineNew) {
        int oldLineNew = lineNew;
        lineNew = newLineNew;
        boolean oldLineNewESet = (ALL_FLAGS & LINE_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= LINE_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__LINE_NEW, oldLineNew, lineNew, !oldLineNewESet));
    }

    /**
     * Resets lineNew to 0 and clears bit 14. Old value and old set state are taken first for the
     * UNSET event.
     */
    public void unsetLineNew() {
        int oldLineNew = lineNew;
        boolean oldLineNewESet = (ALL_FLAGS & LINE_NEW_ESETFLAG) != 0;
        lineNew = LINE_NEW_EDEFAULT;
        ALL_FLAGS &= ~LINE_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__LINE_NEW, oldLineNew, LINE_NEW_EDEFAULT, oldLineNewESet));
    }

    /**
     * Reads bit 14 alone.
     */
    public boolean isSetLineNew() {
        return (ALL_FLAGS & LINE_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns null both when never set and when set to null.
     */
    public String getSummaryNew() {
        return summaryNew;
    }

    /**
     * Stores the string reference as given. A null argument still raises bit 15 and marks the
     * property as set.
     */
    public void setSummaryNew(String newSummaryNew) {
        String oldSummaryNew = summaryNew;
        summaryNew = newSummaryNew;
        boolean oldSummaryNewESet = (ALL_FLAGS & SUMMARY_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= SUMMARY_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__SUMMARY_NEW, oldSummaryNew, summaryNew, !oldSummaryNewESet));
    }

    /**
     * Clearing restores the null default and drops bit 15. After that, toString prints <unset> for
     * this property rather than null.
     */
    public void unsetSummaryNew() {
        String oldSummaryNew = summaryNew;
        boolean oldSummaryNewESet = (ALL_FLAGS & SUMMARY_NEW_ESETFLAG) != 0;
        summaryNew = SUMMARY_NEW_EDEFAULT;
        ALL_FLAGS &= ~SUMMARY_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__SUMMARY_NEW, oldSummaryNew, SUMMARY_NEW_EDEFAULT, oldSummaryNewESet));
    }

    /**
     * Reads bit 15, which is the flag that toString and eIsSet use for the New summary.
     */
    public boolean isSetSummaryNew() {
        return (ALL_FLAGS & SUMMARY_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns the Cur summary field unchanged, null by default.
     */
    public String getSummaryCur() {
        return summaryCur;
    }

    /**
     * Writes the Cur summary and raises bit 16 before notifying, so a listener that reads the
     * object back sees the new state.
     */
    public void setSummaryCur(String newSummaryCur) {
        String oldSummaryCur = summaryCur;
        summaryCur = newSummaryCur;
        boolean oldSummaryCurESet = (ALL_FLAGS & SUMMARY_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= SUMMARY_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__SUMMARY_CUR, oldSummaryCur, summaryCur, !oldSummaryCurESet));
    }

    /**
     * Reverses setSummaryCur: the field goes back to null and bit 16 is cleared.
     */
    public void unsetSummaryCur() {
        String oldSummaryCur = summaryCur;
        boolean oldSummaryCurESet = (ALL_FLAGS & SUMMARY_CUR_ESETFLAG) != 0;
        summaryCur = SUMMARY_CUR_EDEFAULT;
        ALL_FLAGS &= ~SUMMARY_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__SUMMARY_CUR, oldSummaryCur, SUMMARY_CUR_EDEFAULT, oldSummaryCurESet));
    }

    /**
     * Reads bit 16 only.
     */
    public boolean isSetSummaryCur() {
        return (ALL_FLAGS & SUMMARY_CUR_ESETFLAG) != 0;
    }

    /**
     * Returns the New category string as stored, with no validation against any known category
     * list.
     */
    public String getCategoryNew() {
        return categoryNew;
    }

    /**
     * Stores the New category and raises bit 17. No value is rejected, null included.
     */
    public void setCategoryNew(String newCategoryNew) {
        String oldCategoryNew = categoryNew;
        categoryNew = newCategoryNew;
        boolean oldCategoryNewESet = (ALL_FLAGS & CATEGORY_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= CATEGORY_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__CATEGORY_NEW, oldCategoryNew, categoryNew, !oldCategoryNewESet));
    }

    /**
     * Puts the New category back to its null default and clears bit 17.
     */
    public void unsetCategoryNew() {
        String oldCategoryNew = categoryNew;
        boolean oldCategoryNewESet = (ALL_FLAGS & CATEGORY_NEW_ESETFLAG) != 0;
        categoryNew = CATEGORY_NEW_EDEFAULT;
        ALL_FLAGS &= ~CATEGORY_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__CATEGORY_NEW, oldCategoryNew, CATEGORY_NEW_EDEFAULT, oldCategoryNewESet));
    }

    /**
     * Reads bit 17.
     */
    public boolean isSetCategoryNew() {
        return (ALL_FLAGS & CATEGORY_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns the Cur category string, null when nothing has been stored.
     */
    public String getCategoryCur() {
        return categoryCur;
    }

    /**
     * Writes the Cur category and raises bit 18, then notifies with the set-state change if this
     * was the first write.
     */
    public void setCategoryCur(String newCategoryCur) {
        String oldCategoryCur = categoryCur;
        categoryCur = newCategoryCur;
        boolean oldCategoryCurESet = (ALL_FLAGS & CATEGORY_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= CATEGORY_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__CATEGORY_CUR, oldCategoryCur, categoryCur, !oldCategoryCurESet));
    }

    /**
     * Clears the Cur category to null and drops bit 18.
     */
    public void unsetCategoryCur() {
        String oldCategoryCur = categoryCur;
        boolean oldCategoryCurESet = (ALL_FLAGS & CATEGORY_CUR_ESETFLAG) != 0;
        categoryCur = CATEGORY_CUR_EDEFAULT;
        ALL_FLAGS &= ~CATEGORY_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__CATEGORY_CUR, oldCategoryCur, CATEGORY_CUR_EDEFAULT, oldCategoryCurESet));
    }

    /**
     * Reads bit 18.
     */
    public boolean isSetCategoryCur() {
        return (ALL_FLAGS & CATEGORY_CUR_ESETFLAG) != 0;
    }

    /**
     * A plain int with default 0. Nothing here checks it against the size of any list, so any int
     * is accepted.
     */
    public int getFileIndex() {
        return fileIndex;
    }

    /**
     * Stores the file index and raises bit 19. Setting it to 0 still marks it set, which keeps an
     * explicit 0 distinct from an absent value.
     */
    public void setFileIndex(int newFileIndex) {
        int oldFileIndex = fileIndex;
        fileIndex = newFileIndex;
        boolean oldFileIndexESet = (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
        ALL_FLAGS |= FILE_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__FILE_INDEX, oldFileIndex, fileIndex, !oldFileIndexESet));
    }

    /**
     * Resets the file index to 0 and clears bit 19.
     */
    public void unsetFileIndex() {
        int oldFileIndex = fileIndex;
        boolean oldFileIndexESet = (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
        fileIndex = FILE_INDEX_EDEFAULT;
        ALL_FLAGS &= ~FILE_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__FILE_INDEX, oldFileIndex, FILE_INDEX_EDEFAULT, oldFileIndexESet));
    }

    /**
     * Reads bit 19, the only way to know whether index 0 was supplied or defaulted.
     */
    public boolean isSetFileIndex() {
        return (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
    }

    /**
     * Has the same default-zero behaviour as getFileIndex. isSetIssueIndex separates a real 0 from
     * an absent value.
     */
    public int getIssueIndex() {
        return issueIndex;
    }

    /**
     * Writes the issue index and raises bit 20. No bounds check is made.
     */
    public void setIssueIndex(int newIssueIndex) {
        int oldIssueIndex = issueIndex;
        issueIndex = newIssueIndex;
        boolean oldIssueIndexESet = (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
        ALL_FLAGS |= ISSUE_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__ISSUE_INDEX, oldIssueIndex, issueIndex, !oldIssueIndexESet));
    }

    /**
     * Resets the issue index to 0 and clears bit 20.
     */
    public void unsetIssueIndex() {
        int oldIssueIndex = issueIndex;
        boolean oldIssueIndexESet = (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
        issueIndex = ISSUE_INDEX_EDEFAULT;
        ALL_FLAGS &= ~ISSUE_INDEX_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__ISSUE_INDEX, oldIssueIndex, ISSUE_INDEX_EDEFAULT, oldIssueIndexESet));
    }

    /**
     * Reads bit 20.
     */
    public boolean isSetIssueIndex() {
        return (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
    }

    /**
     * Returns the New tags as a single String. This class does not split or parse it.
     */
    public String getTagsNew() {
        return tagsNew;
    }

    /**
     * Stores the New tags string unchanged and raises bit 21.
     */
    public void setTagsNew(String newTagsNew) {
        String oldTagsNew = tagsNew;
        tagsNew = newTagsNew;
        boolean oldTagsNewESet = (ALL_FLAGS & TAGS_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= TAGS_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__TAGS_NEW, oldTagsNew, tagsNew, !oldTagsNewESet));
    }

    /**
     * Clears the New tags to null and drops bit 21.
     */
    public void unsetTagsNew() {
        String oldTagsNew = tagsNew;
        boolean oldTagsNewESet = (ALL_FLAGS & TAGS_NEW_ESETFLAG) != 0;
        tagsNew = TAGS_NEW_EDEFAULT;
        ALL_FLAGS &= ~TAGS_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__TAGS_NEW, oldTagsNew, TAGS_NEW_EDEFAULT, oldTagsNewESet));
    }

    /**
     * Reads bit 21.
     */
    public boolean isSetTagsNew() {
        return (ALL_FLAGS & TAGS_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns the Cur tags string as stored.
     */
    public String getTagsCur() {
        return tagsCur;
    }

    /**
     * Stores the Cur tags and raises bit 22. The notification reports the previous string as the
     * old value.
     */
    public void setTagsCur(String newTagsCur) {
        String oldTagsCur = tagsCur;
        tagsCur = newTagsCur;
        boolean oldTagsCurESet = (ALL_FLAGS & TAGS_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= TAGS_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__TAGS_CUR, oldTagsCur, tagsCur, !oldTagsCurESet));
    }

    /**
     * Clears the Cur tags to null and drops bit 22.
     */
    public void unsetTagsCur() {
        String oldTagsCur = tagsCur;
        boolean oldTagsCurESet = (ALL_FLAGS & TAGS_CUR_ESETFLAG) != 0;
        tagsCur = TAGS_CUR_EDEFAULT;
        ALL_FLAGS &= ~TAGS_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__TAGS_CUR, oldTagsCur, TAGS_CUR_EDEFAULT, oldTagsCurESet));
    }

    /**
     * Reads bit 22.
     */
    public boolean isSetTagsCur() {
        return (ALL_FLAGS & TAGS_CUR_ESETFLAG) != 0;
    }

    /**
     * Returns the New description, null until set.
     */
    public String getDescriptionNew() {
        return descriptionNew;
    }

    /**
     * Stores the New description and raises bit 23. No length limit is applied here.
     */
    public void setDescriptionNew(String newDescriptionNew) {
        String oldDescriptionNew = descriptionNew;
        descriptionNew = newDescriptionNew;
        boolean oldDescriptionNewESet = (ALL_FLAGS & DESCRIPTION_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__DESCRIPTION_NEW, oldDescriptionNew, descriptionNew, !oldDescriptionNewESet));
    }

    /**
     * Restores the null default for the New description and clears bit 23.
     */
    public void unsetDescriptionNew() {
        String oldDescriptionNew = descriptionNew;
        boolean oldDescriptionNewESet = (ALL_FLAGS & DESCRIPTION_NEW_ESETFLAG) != 0;
        descriptionNew = DESCRIPTION_NEW_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__DESCRIPTION_NEW, oldDescriptionNew, DESCRIPTION_NEW_EDEFAULT, oldDescriptionNewESet));
    }

    /**
     * Reads bit 23.
     */
    public boolean isSetDescriptionNew() {
        return (ALL_FLAGS & DESCRIPTION_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns the Cur description string.
     */
    public String getDescriptionCur() {
        return descriptionCur;
    }

    /**
     * Stores the Cur description and raises bit 24, then notifies if required.
     */
    public void setDescriptionCur(String newDescriptionCur) {
        String oldDescriptionCur = descriptionCur;
        descriptionCur = newDescriptionCur;
        boolean oldDescriptionCurESet = (ALL_FLAGS & DESCRIPTION_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__DESCRIPTION_CUR, oldDescriptionCur, descriptionCur, !oldDescriptionCurESet));
    }

    /**
     * Clears the Cur description to null and drops bit 24.
     */
    public void unsetDescriptionCur() {
        String oldDescriptionCur = descriptionCur;
        boolean oldDescriptionCurESet = (ALL_FLAGS & DESCRIPTION_CUR_ESETFLAG) != 0;
        descriptionCur = DESCRIPTION_CUR_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__DESCRIPTION_CUR, oldDescriptionCur, DESCRIPTION_CUR_EDEFAULT, oldDescriptionCurESet));
    }

    /**
     * Reads bit 24.
     */
    public boolean isSetDescriptionCur() {
        return (ALL_FLAGS & DESCRIPTION_CUR_ESETFLAG) != 0;
    }

    /**
     * Returns the Cur resolution string. It is independent of the resolvedCur flag, and setting
     * one does not change the other.
     */
    public String getResolutionCur() {
        return resolutionCur;
    }

    /**
     * Stores the Cur resolution and raises bit 25.
     */
    public void setResolutionCur(String newResolutionCur) {
        String oldResolutionCur = resolutionCur;
        resolutionCur = newResolutionCur;
        boolean oldResolutionCurESet = (ALL_FLAGS & RESOLUTION_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLUTION_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLUTION_CUR, oldResolutionCur, resolutionCur, !oldResolutionCurESet));
    }

    /**
     * Clears the Cur resolution to null and drops bit 25, leaving isResolvedCur untouched.
     */
    public void unsetResolutionCur() {
        String oldResolutionCur = resolutionCur;
        boolean oldResolutionCurESet = (ALL_FLAGS & RESOLUTION_CUR_ESETFLAG) != 0;
        resolutionCur = RESOLUTION_CUR_EDEFAULT;
        ALL_FLAGS &= ~RESOLUTION_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLUTION_CUR, oldResolutionCur, RESOLUTION_CUR_EDEFAULT, oldResolutionCurESet));
    }

    /**
     * Reads bit 25.
     */
    public boolean isSetResolutionCur() {
        return (ALL_FLAGS & RESOLUTION_CUR_ESETFLAG) != 0;
    }

    /**
     * Returns the New resolution string, independent of the resolvedNew flag.
     */
    public String getResolutionNew() {
        return resolutionNew;
    }

    /**
     * Stores the New resolution and raises bit 26.
     */
    public void setResolutionNew(String newResolutionNew) {
        String oldResolutionNew = resolutionNew;
        resolutionNew = newResolutionNew;
        boolean oldResolutionNewESet = (ALL_FLAGS & RESOLUTION_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLUTION_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__RESOLUTION_NEW, oldResolutionNew, resolutionNew, !oldResolutionNewESet));
    }

    /**
     * Clears the New resolution to null and drops bit 26.
     */
    public void unsetResolutionNew() {
        String oldResolutionNew = resolutionNew;
        boolean oldResolutionNewESet = (ALL_FLAGS & RESOLUTION_NEW_ESETFLAG) != 0;
        resolutionNew = RESOLUTION_NEW_EDEFAULT;
        ALL_FLAGS &= ~RESOLUTION_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__RESOLUTION_NEW, oldResolutionNew, RESOLUTION_NEW_EDEFAULT, oldResolutionNewESet));
    }

    /**
     * Reads bit 26.
     */
    public boolean isSetResolutionNew() {
        return (ALL_FLAGS & RESOLUTION_NEW_ESETFLAG) != 0;
    }

    /**
     * Returns the Cur type string as stored.
     */
    public String getTypeCur() {
        return typeCur;
    }

    /**
     * Stores the Cur type and raises bit 27.
     */
    public void setTypeCur(String newTypeCur) {
        String oldTypeCur = typeCur;
        typeCur = newTypeCur;
        boolean oldTypeCurESet = (ALL_FLAGS & TYPE_CUR_ESETFLAG) != 0;
        ALL_FLAGS |= TYPE_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__TYPE_CUR, oldTypeCur, typeCur, !oldTypeCurESet));
    }

    /**
     * Clears the Cur type to null and drops bit 27.
     */
    public void unsetTypeCur() {
        String oldTypeCur = typeCur;
        boolean oldTypeCurESet = (ALL_FLAGS & TYPE_CUR_ESETFLAG) != 0;
        typeCur = TYPE_CUR_EDEFAULT;
        ALL_FLAGS &= ~TYPE_CUR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__TYPE_CUR, oldTypeCur, TYPE_CUR_EDEFAULT, oldTypeCurESet));
    }

    /**
     * Reads bit 27.
     */
    public boolean isSetTypeCur() {
        return (ALL_FLAGS & TYPE_CUR_ESETFLAG) != 0;
    }

    /**
     * Returns the New type string as stored.
     */
    public String getTypeNew() {
        return typeNew;
    }

    /**
     * Stores the New type and raises bit 28, the highest bit this class claims in ALL_FLAGS.
     */
    public void setTypeNew(String newTypeNew) {
        String oldTypeNew = typeNew;
        typeNew = newTypeNew;
        boolean oldTypeNewESet = (ALL_FLAGS & TYPE_NEW_ESETFLAG) != 0;
        ALL_FLAGS |= TYPE_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ISSUE_COLLISION__TYPE_NEW, oldTypeNew, typeNew, !oldTypeNewESet));
    }

    /**
     * Clears the New type to null and drops bit 28.
     */
    public void unsetTypeNew() {
        String oldTypeNew = typeNew;
        boolean oldTypeNewESet = (ALL_FLAGS & TYPE_NEW_ESETFLAG) != 0;
        typeNew = TYPE_NEW_EDEFAULT;
        ALL_FLAGS &= ~TYPE_NEW_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ISSUE_COLLISION__TYPE_NEW, oldTypeNew, TYPE_NEW_EDEFAULT, oldTypeNewESet));
    }

    /**
     * Reads bit 28.
     */
    public boolean isSetTypeNew() {
        return (ALL_FLAGS & TYPE_NEW_ESETFLAG) != 0;
    }

    /**
     * Reflective read keyed by DtoPackage feature IDs. Each case calls the typed getter, so the
     * result matches a direct call. Any ID not listed here goes to the superclass.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_CUR:
                // The four boolean features return the shared Boolean.TRUE or Boolean.FALSE
                // instances rather than new objects.
                return isMustFixCur() ? Boolean.TRUE : Boolean.FALSE;
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_NEW:
                return isMustFixNew() ? Boolean.TRUE : Boolean.FALSE;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_CUR:
                return isResolvedCur() ? Boolean.TRUE : Boolean.FALSE;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_NEW:
                return isResolvedNew() ? Boolean.TRUE : Boolean.FALSE;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_NEW:
                return getResolvedDateNew();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_CUR:
                return getResolvedDateCur();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_NEW:
                // The resolve argument chooses between the proxy-resolving getter and the raw
                // field read. With resolve false, a proxy may be returned as is.
                if (resolve) return getResolvedUserNew();
                return basicGetResolvedUserNew();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_CUR:
                if (resolve) return getResolvedUserCur();
                return basicGetResolvedUserCur();
            case DtoPackage.ISSUE_COLLISION__LINE_CUR:
                // Each call boxes the int into a new Integer object. Two reads of the same value
                // are therefore equal by equals() but not by ==.
                return new Integer(getLineCur());
            case DtoPackage.ISSUE_COLLISION__LINE_NEW:
                return new Integer(getLineNew());
            case DtoPackage.ISSUE_COLLISION__SUMMARY_NEW:
                return getSummaryNew();
            case DtoPackage.ISSUE_COLLISION__SUMMARY_CUR:
                return getSummaryCur();
            case DtoPackage.ISSUE_COLLISION__CATEGORY_NEW:
                return getCategoryNew();
            case DtoPackage.ISSUE_COLLISION__CATEGORY_CUR:
                return getCategoryCur();
            case DtoPackage.ISSUE_COLLISION__FILE_INDEX:
                return new Integer(getFileIndex());
            case DtoPackage.ISSUE_COLLISION__ISSUE_INDEX:
                return new Integer(getIssueIndex());
            case DtoPackage.ISSUE_COLLISION__TAGS_NEW:
                return getTagsNew();
            case DtoPackage.ISSUE_COLLISION__TAGS_CUR:
                return getTagsCur();
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_NEW:
                return getDescriptionNew();
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_CUR:
                return getDescriptionCur();
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_CUR:
                return getResolutionCur();
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_NEW:
                return getResolutionNew();
            case DtoPackage.ISSUE_COLLISION__TYPE_CUR:
                return getTypeCur();
            case DtoPackage.ISSUE_COLLISION__TYPE_NEW:
                return getTypeNew();
        }
        // coreType is not used by any case in this class; it is only passed on to the superclass.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Reflective write. newValue is cast to the feature's type, so a value of the wrong type
     * throws ClassCastException before any field or bit changes.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_CUR:
                // Auto-unboxing the Boolean means that a null newValue throws NullPointerException
                // for the four flag features.
                setMustFixCur((Boolean)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_NEW:
                setMustFixNew((Boolean)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_CUR:
                setResolvedCur((Boolean)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_NEW:
                setResolvedNew((Boolean)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_NEW:
                // The cast lets null through, so eSet with null stores null and marks the date as
                // set, just as the typed setter does.
                setResolvedDateNew((Date)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_CUR:
                setResolvedDateCur((Date)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_NEW:
                // Casting to IContributorHandle also accepts null. A null value becomes the stored
                // handle with the set bit raised.
                setResolvedUserNew((IContributorHandle)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_CUR:
                setResolvedUserCur((IContributorHandle)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__LINE_CUR:
                // intValue() on a null Integer throws NullPointerException, so the four int
                // features cannot be given null this way. Clearing them goes through eUnset.
                setLineCur(((Integer)newValue).intValue());
                return;
            case DtoPackage.ISSUE_COLLISION__LINE_NEW:
                setLineNew(((Integer)newValue).intValue());
                return;
            case DtoPackage.ISSUE_COLLISION__SUMMARY_NEW:
                setSummaryNew((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__SUMMARY_CUR:
                setSummaryCur((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__CATEGORY_NEW:
                setCategoryNew((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__CATEGORY_CUR:
                setCategoryCur((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__FILE_INDEX:
                setFileIndex(((Integer)newValue).intValue());
                return;
            case DtoPackage.ISSUE_COLLISION__ISSUE_INDEX:
                setIssueIndex(((Integer)newValue).intValue());
                return;
            case DtoPackage.ISSUE_COLLISION__TAGS_NEW:
                setTagsNew((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__TAGS_CUR:
                setTagsCur((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_NEW:
                setDescriptionNew((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_CUR:
                setDescriptionCur((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_CUR:
                setResolutionCur((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_NEW:
                setResolutionNew((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__TYPE_CUR:
                setTypeCur((String)newValue);
                return;
            case DtoPackage.ISSUE_COLLISION__TYPE_NEW:
                setTypeNew((String)newValue);
                return;
        }
        // Feature IDs not matched above are handled by the superclass, which owns the inherited
        // features.
        super.eSet(featureID, newValue);
    }

    /**
     * Each case calls the matching typed unset method, so reflective clearing sends the same UNSET
     * notifications and resets the same bits.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_CUR:
                unsetMustFixCur();
                return;
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_NEW:
                unsetMustFixNew();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_CUR:
                unsetResolvedCur();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_NEW:
                unsetResolvedNew();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_NEW:
                unsetResolvedDateNew();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_CUR:
                unsetResolvedDateCur();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_NEW:
                unsetResolvedUserNew();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_CUR:
                unsetResolvedUserCur();
                return;
            case DtoPackage.ISSUE_COLLISION__LINE_CUR:
                unsetLineCur();
                return;
            case DtoPackage.ISSUE_COLLISION__LINE_NEW:
                unsetLineNew();
                return;
            case DtoPackage.ISSUE_COLLISION__SUMMARY_NEW:
                unsetSummaryNew();
                return;
            case DtoPackage.ISSUE_COLLISION__SUMMARY_CUR:
                unsetSummaryCur();
                return;
            case DtoPackage.ISSUE_COLLISION__CATEGORY_NEW:
                unsetCategoryNew();
                return;
            case DtoPackage.ISSUE_COLLISION__CATEGORY_CUR:
                unsetCategoryCur();
                return;
            case DtoPackage.ISSUE_COLLISION__FILE_INDEX:
                unsetFileIndex();
                return;
            case DtoPackage.ISSUE_COLLISION__ISSUE_INDEX:
                unsetIssueIndex();
                return;
            case DtoPackage.ISSUE_COLLISION__TAGS_NEW:
                unsetTagsNew();
                return;
            case DtoPackage.ISSUE_COLLISION__TAGS_CUR:
                unsetTagsCur();
                return;
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_NEW:
                unsetDescriptionNew();
                return;
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_CUR:
                unsetDescriptionCur();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_CUR:
                unsetResolutionCur();
                return;
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_NEW:
                unsetResolutionNew();
                return;
            case DtoPackage.ISSUE_COLLISION__TYPE_CUR:
                unsetTypeCur();
                return;
            case DtoPackage.ISSUE_COLLISION__TYPE_NEW:
                unsetTypeNew();
                return;
        }
        // Unknown IDs fall through to the superclass, matching the routing used by eGet and eSet.
        super.eUnset(featureID);
    }

    /**
     * Reports the set bit, not whether the value differs from its default. EMF's generic save and
     * copy code consults eIsSet, so a property explicitly set to its default value still counts as
     * present.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_CUR:
                return isSetMustFixCur();
            case DtoPackage.ISSUE_COLLISION__MUST_FIX_NEW:
                return isSetMustFixNew();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_CUR:
                return isSetResolvedCur();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_NEW:
                return isSetResolvedNew();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_NEW:
                return isSetResolvedDateNew();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_DATE_CUR:
                return isSetResolvedDateCur();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_NEW:
                return isSetResolvedUserNew();
            case DtoPackage.ISSUE_COLLISION__RESOLVED_USER_CUR:
                return isSetResolvedUserCur();
            case DtoPackage.ISSUE_COLLISION__LINE_CUR:
                return isSetLineCur();
            case DtoPackage.ISSUE_COLLISION__LINE_NEW:
                return isSetLineNew();
            case DtoPackage.ISSUE_COLLISION__SUMMARY_NEW:
                return isSetSummaryNew();
            case DtoPackage.ISSUE_COLLISION__SUMMARY_CUR:
                return isSetSummaryCur();
            case DtoPackage.ISSUE_COLLISION__CATEGORY_NEW:
                return isSetCategoryNew();
            case DtoPackage.ISSUE_COLLISION__CATEGORY_CUR:
                return isSetCategoryCur();
            case DtoPackage.ISSUE_COLLISION__FILE_INDEX:
                return isSetFileIndex();
            case DtoPackage.ISSUE_COLLISION__ISSUE_INDEX:
                return isSetIssueIndex();
            case DtoPackage.ISSUE_COLLISION__TAGS_NEW:
                return isSetTagsNew();
            case DtoPackage.ISSUE_COLLISION__TAGS_CUR:
                return isSetTagsCur();
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_NEW:
                return isSetDescriptionNew();
            case DtoPackage.ISSUE_COLLISION__DESCRIPTION_CUR:
                return isSetDescriptionCur();
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_CUR:
                return isSetResolutionCur();
            case DtoPackage.ISSUE_COLLISION__RESOLUTION_NEW:
                return isSetResolutionNew();
            case DtoPackage.ISSUE_COLLISION__TYPE_CUR:
                return isSetTypeCur();
            case DtoPackage.ISSUE_COLLISION__TYPE_NEW:
                return isSetTypeNew();
        }
        // The superclass answers for any feature ID this class does not declare.
        return super.eIsSet(featureID);
    }

    /**
     * Appends every feature except the two contributor handles to the superclass text. Each value
     * is printed only when its set bit is on; otherwise the literal <unset> is printed.
     */
    @Override
    public String toString() {
        // For a proxy, only the superclass text is produced and none of this class's fields are
        // read.
        if (eIsProxy()) return super.toString();
        // StringBuffer.append writes the text null for a null String or Date, which is how an
        // explicit null shows up in the output.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (mustFixCur: ");
        // Example: with mustFixCur never set, the output contains "mustFixCur: <unset>"; after
        // setMustFixCur(false) it contains "mustFixCur: false".
        if ((ALL_FLAGS & MUST_FIX_CUR_ESETFLAG) != 0) result.append((ALL_FLAGS & MUST_FIX_CUR_EFLAG) != 0); else result.append("<unset>");
        result.append(", mustFixNew: ");
        if ((ALL_FLAGS & MUST_FIX_NEW_ESETFLAG) != 0) result.append((ALL_FLAGS & MUST_FIX_NEW_EFLAG) != 0); else result.append("<unset>");
        result.append(", resolvedCur: ");
        if ((ALL_FLAGS & RESOLVED_CUR_ESETFLAG) != 0) result.append((ALL_FLAGS & RESOLVED_CUR_EFLAG) != 0); else result.append("<unset>");
        result.append(", resolvedNew: ");
        if ((ALL_FLAGS & RESOLVED_NEW_ESETFLAG) != 0) result.append((ALL_FLAGS & RESOLVED_NEW_EFLAG) != 0); else result.append("<unset>");
        result.append(", resolvedDateNew: ");
        // The list goes from the New date straight to the Cur date and then to lineCur.
        // resolvedUserNew and resolvedUserCur never appear in this string.
        if ((ALL_FLAGS & RESOLVED_DATE_NEW_ESETFLAG) != 0) result.append(resolvedDateNew); else result.append("<unset>");
        result.append(", resolvedDateCur: ");
        if ((ALL_FLAGS & RESOLVED_DATE_CUR_ESETFLAG) != 0) result.append(resolvedDateCur); else result.append("<unset>");
        result.append(", lineCur: ");
        // Example: after setLineCur(0) this prints "lineCur: 0", while a fresh object prints
        // "lineCur: <unset>", even though getLineCur returns 0 in both cases.
        if ((ALL_FLAGS & LINE_CUR_ESETFLAG) != 0) result.append(lineCur); else result.append("<unset>");
        result.append(", lineNew: ");
        if ((ALL_FLAGS & LINE_NEW_ESETFLAG) != 0) result.append(lineNew); else result.append("<unset>");
        result.append(", summaryNew: ");
        // A New summary set explicitly to null prints as "summaryNew: null", which keeps it
        // visibly apart from "summaryNew: <unset>".
        if ((ALL_FLAGS & SUMMARY_NEW_ESETFLAG) != 0) result.append(summaryNew); else result.append("<unset>");
        result.append(", summaryCur: ");
        if ((ALL_FLAGS & SUMMARY_CUR_ESETFLAG) != 0) result.append(summaryCur); else result.append("<unset>");
        result.append(", categoryNew: ");
        if ((ALL_FLAGS & CATEGORY_NEW_ESETFLAG) != 0) result.append(categoryNew); else result.append("<unset>");
        result.append(", categoryCur: ");
        if ((ALL_FLAGS & CATEGORY_CUR_ESETFLAG) != 0) result.append(categoryCur); else result.append("<unset>");
        result.append(", fileIndex: ");
        if ((ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0) result.append(fileIndex); else result.append("<unset>");
        result.append(", issueIndex: ");
        if ((ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0) result.append(issueIndex); else result.append("<unset>");
        result.append(", tagsNew: ");
        if ((ALL_FLAGS & TAGS_NEW_ESETFLAG) != 0) result.append(tagsNew); else result.append("<unset>");
        result.append(", tagsCur: ");
        if ((ALL_FLAGS & TAGS_CUR_ESETFLAG) != 0) result.append(tagsCur); else result.append("<unset>");
        result.append(", descriptionNew: ");
        if ((ALL_FLAGS & DESCRIPTION_NEW_ESETFLAG) != 0) result.append(descriptionNew); else result.append("<unset>");
        result.append(", descriptionCur: ");
        if ((ALL_FLAGS & DESCRIPTION_CUR_ESETFLAG) != 0) result.append(descriptionCur); else result.append("<unset>");
        result.append(", resolutionCur: ");
        if ((ALL_FLAGS & RESOLUTION_CUR_ESETFLAG) != 0) result.append(resolutionCur); else result.append("<unset>");
        result.append(", resolutionNew: ");
        if ((ALL_FLAGS & RESOLUTION_NEW_ESETFLAG) != 0) result.append(resolutionNew); else result.append("<unset>");
        result.append(", typeCur: ");
        if ((ALL_FLAGS & TYPE_CUR_ESETFLAG) != 0) result.append(typeCur); else result.append("<unset>");
        result.append(", typeNew: ");
        if ((ALL_FLAGS & TYPE_NEW_ESETFLAG) != 0) result.append(typeNew); else result.append("<unset>");
        // This closing parenthesis matches the " (" appended before mustFixCur, so the whole
        // feature list sits in one bracketed group after the superclass text.
        result.append(')');
        return result.toString();
    }
}
