/*
 * Holds one analysis contribution record as an EMF object: three string attributes, a long, four
 * int counters, and a reference to an IContent report. Each feature keeps its value in a field and
 * a separate "set" bit in ALL_FLAGS, so a feature explicitly given its default value can be told
 * apart from one never set. The typed setters and unsetters update the field and the bit, then,
 * when listeners exist, send a SET or UNSET notification with the old and new value and whether
 * the set state changed. The reflective eGet, eSet, eUnset and eIsSet subtract EOFFSET_CORRECTION
 * from the incoming feature ID and route to the typed methods, passing other IDs to AuditableImpl.
 * Changes to the report reference also update the content object's inverse side, and the resulting
 * notifications are gathered in one chain and dispatched once.
 */
package com.ibm.team.analysis.common.internal.model.impl;

import com.ibm.team.analysis.common.internal.model.AnalysisContribution;
import com.ibm.team.analysis.common.internal.model.AnalysisContributionHandle;
import com.ibm.team.analysis.common.internal.model.AnalysisPackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class AnalysisContributionImpl extends AuditableImpl
  implements AnalysisContribution
{
  /**
   * One bit per feature, from 0x2000 for engineLabel up to 0x200000 for reportContent, records
   * whether that feature counts as set; the bits are kept apart from the field values, so a value
   * equal to its default can still be marked set.
   */
  protected int ALL_FLAGS = 0;

  protected static final String ENGINE_LABEL_EDEFAULT = "";

  protected String engineLabel = ENGINE_LABEL_EDEFAULT;

  /**
   * Each ESETFLAG equals the hex mask written out in the accessors: 8192 is 0x2000, 16384 is
   * 0x4000, doubling up to 2097152, which is 0x200000; changing one means changing the literal
   * masks in the set, unset, isSet and toString methods as well.
   */
  protected static final int ENGINE_LABEL_ESETFLAG = 8192;

  protected static final String ENGINE_INFORMATION_EDEFAULT = "";

  protected String engineInformation = ENGINE_INFORMATION_EDEFAULT;

  protected static final int ENGINE_INFORMATION_ESETFLAG = 16384;

  protected static final String SCOPE_EDEFAULT = "";

  protected String scope = SCOPE_EDEFAULT;

  protected static final int SCOPE_ESETFLAG = 32768;

  /**
   * Unsetting restores the numeric features to these zero defaults, so a zero from a getter alone
   * cannot distinguish unset from set to zero; the matching isSet method answers that.
   */
  protected static final long TIME_TAKEN_EDEFAULT = 0L;

  protected long timeTaken = TIME_TAKEN_EDEFAULT;

  protected static final int TIME_TAKEN_ESETFLAG = 65536;

  protected static final int ERROR_COUNT_EDEFAULT = 0;

  protected int errorCount = ERROR_COUNT_EDEFAULT;

  protected static final int ERROR_COUNT_ESETFLAG = 131072;

  protected static final int WARNING_COUNT_EDEFAULT = 0;

  protected int warningCount = WARNING_COUNT_EDEFAULT;

  protected static final int WARNING_COUNT_ESETFLAG = 262144;

  protected static final int INFO_COUNT_EDEFAULT = 0;

  protected int infoCount = INFO_COUNT_EDEFAULT;

  protected static final int INFO_COUNT_ESETFLAG = 524288;

  protected static final int ACTIVE_RULE_COUNT_EDEFAULT = 0;

  protected int activeRuleCount = ACTIVE_RULE_COUNT_EDEFAULT;

  protected static final int ACTIVE_RULE_COUNT_ESETFLAG = 1048576;

  /**
   * Has no default constant: it starts null and unsetReportContent returns it to null.
   */
  protected IContent reportContent;

  protected static final int REPORT_CONTENT_ESETFLAG = 2097152;

  /**
   * Shifts the local feature numbers 19 to 27 used throughout this class onto the IDs the package
   * metadata assigns, anchored on engineLabel. For example, if the package gives engineLabel ID
   * 21, the offset is 2, scope becomes 23, and eGet(23) subtracts 2 to land on case 21. It is
   * computed once, when the class is initialized.
   */
  private static final int EOFFSET_CORRECTION = AnalysisPackage.Literals.ANALYSIS_CONTRIBUTION.getFeatureID(AnalysisPackage.Literals.ANALYSIS_CONTRIBUTION__ENGINE_LABEL) - 19;

  protected AnalysisContributionImpl()
  {
  }

  /**
   * Names the EClass that EMF's reflective layer resolves this object's features and feature IDs
   * against.
   */
  protected EClass eStaticClass()
  {
    return AnalysisPackage.Literals.ANALYSIS_CONTRIBUTION;
  }

  public String getEngineLabel()
  {
    return this.engineLabel;
  }

  /**
   * Captures the old value and old set bit before changing anything so the notification can report
   * both; event type 1 is SET, and the last argument is true only when this call turned the flag
   * on. Null is stored as given and still marks the feature set.
   */
  public void setEngineLabel(String newEngineLabel)
  {
    String oldEngineLabel = this.engineLabel;
    this.engineLabel = newEngineLabel;
    boolean oldEngineLabelESet = (this.ALL_FLAGS & 0x2000) != 0;
    this.ALL_FLAGS |= 8192;
    // A notification is built only when eNotificationRequired reports listeners, so with none
    // attached no event object is allocated.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 19 + EOFFSET_CORRECTION, oldEngineLabel, this.engineLabel, !oldEngineLabelESet));
  }

  /**
   * Resets to the empty-string default and clears bit 0x2000; -8193 is ~8192 in two's complement,
   * so the AND clears that one bit. Event type 2 is UNSET, and its flag argument is true only if
   * the feature had been set, so unsetting an already unset feature reports no change of set
   * state.
   */
  public void unsetEngineLabel()
  {
    String oldEngineLabel = this.engineLabel;
    boolean oldEngineLabelESet = (this.ALL_FLAGS & 0x2000) != 0;
    this.engineLabel = ENGINE_LABEL_EDEFAULT;
    this.ALL_FLAGS &= -8193;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 19 + EOFFSET_CORRECTION, oldEngineLabel, ENGINE_LABEL_EDEFAULT, oldEngineLabelESet));
  }

  /**
   * Reads only the flag, not the value, so after setEngineLabel("") this returns true even though
   * the value equals the default.
   */
  public boolean isSetEngineLabel()
  {
    if ((this.ALL_FLAGS & 0x2000) != 0) {
      return true;
    }
    return false;
  }

  public String getEngineInformation()
  {
    return this.engineInformation;
  }

  public void setEngineInformation(String newEngineInformation)
  {
    String oldEngineInformation = this.engineInformation;
    this.engineInformation = newEngineInformation;
    boolean oldEngineInformationESet = (this.ALL_FLAGS & 0x4000) != 0;
    this.ALL_FLAGS |= 16384;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 20 + EOFFSET_CORRECTION, oldEngineInformation, this.engineInformation, !oldEngineInformationESet));
  }

  public void unsetEngineInformation()
  {
    String oldEngineInformation = this.engineInformation;
    boolean oldEngineInformationESet = (this.ALL_FLAGS & 0x4000) != 0;
    this.engineInformation = ENGINE_INFORMATION_EDEFAULT;
    this.ALL_FLAGS &= -16385;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 20 + EOFFSET_CORRECTION, oldEngineInformation, ENGINE_INFORMATION_EDEFAULT, oldEngineInformationESet));
  }

  public boolean isSetEngineInformation()
  {
    if ((this.ALL_FLAGS & 0x4000) != 0) {
      return true;
    }
    return false;
  }

  public String getScope()
  {
    return this.scope;
  }

  /**
   * Same sequence as setEngineLabel using bit 0x8000 and local feature number 21.
   */
  public void setScope(String newScope)
  {
    String oldScope = this.scope;
    this.scope = newScope;
    boolean oldScopeESet = (this.ALL_FLAGS & 0x8000) != 0;
    this.ALL_FLAGS |= 32768;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 21 + EOFFSET_CORRECTION, oldScope, this.scope, !oldScopeESet));
  }

  public void unsetScope()
  {
    String oldScope = this.scope;
    boolean oldScopeESet = (this.ALL_FLAGS & 0x8000) != 0;
    this.scope = SCOPE_EDEFAULT;
    this.ALL_FLAGS &= -32769;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 21 + EOFFSET_CORRECTION, oldScope, SCOPE_EDEFAULT, oldScopeESet));
  }

  public boolean isSetScope()
  {
    if ((this.ALL_FLAGS & 0x8000) != 0) {
      return true;
    }
    return false;
  }

  public long getTimeTaken()
  {
    return this.timeTaken;
  }

  /**
   * Same capture-then-flag sequence as the string setters, but the notification carries primitive
   * long old and new values; local feature number 22 plus the offset identifies it.
   */
  public void setTimeTaken(long newTimeTaken)
  {
    long oldTimeTaken = this.timeTaken;
    this.timeTaken = newTimeTaken;
    boolean oldTimeTakenESet = (this.ALL_FLAGS & 0x10000) != 0;
    this.ALL_FLAGS |= 65536;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 22 + EOFFSET_CORRECTION, oldTimeTaken, this.timeTaken, !oldTimeTakenESet));
  }

  public void unsetTimeTaken()
  {
    long oldTimeTaken = this.timeTaken;
    boolean oldTimeTakenESet = (this.ALL_FLAGS & 0x10000) != 0;
    this.timeTaken = TIME_TAKEN_EDEFAULT;
    this.ALL_FLAGS &= -65537;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 22 + EOFFSET_CORRECTION, oldTimeTaken, TIME_TAKEN_EDEFAULT, oldTimeTakenESet));
  }

  public boolean isSetTimeTaken()
  {
    if ((this.ALL_FLAGS & 0x10000) != 0) {
      return true;
    }
    return false;
  }

  public int getErrorCount()
  {
    return this.errorCount;
  }

  /**
   * The four counters, errors, warnings, infos and active rules, each repeat this pattern with
   * bits 0x20000 through 0x100000 and local numbers 23 to 26; no range check is applied, so
   * negative counts are stored as given.
   */
  public void setErrorCount(int newErrorCount)
  {
    int oldErrorCount = this.errorCount;
    this.errorCount = newErrorCount;
    boolean oldErrorCountESet = (this.ALL_FLAGS & 0x20000) != 0;
    this.ALL_FLAGS |= 131072;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 23 + EOFFSET_CORRECTION, oldErrorCount, this.errorCount, !oldErrorCountESet));
  }

  public void unsetErrorCount()
  {
    int oldErrorCount = this.errorCount;
    boolean oldErrorCountESet = (this.ALL_FLAGS & 0x20000) != 0;
    this.errorCount = ERROR_COUNT_EDEFAULT;
    this.ALL_FLAGS &= -131073;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 23 + EOFFSET_CORRECTION, oldErrorCount, ERROR_COUNT_EDEFAULT, oldErrorCountESet));
  }

  public boolean isSetErrorCount()
  {
    if ((this.ALL_FLAGS & 0x20000) != 0) {
      return true;
    }
    return false;
  }

  public int getWarningCount()
  {
    return this.warningCount;
  }

  public void setWarningCount(int newWarningCount)
  {
    int oldWarningCount = this.warningCount;
    this.warningCount = newWarningCount;
    boolean oldWarningCountESet = (this.ALL_FLAGS & 0x40000) != 0;
    this.ALL_FLAGS |= 262144;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 24 + EOFFSET_CORRECTION, oldWarningCount, this.warningCount, !oldWarningCountESet));
  }

  public void unsetWarningCount()
  {
    int oldWarningCount = this.warningCount;
    boolean oldWarningCountESet = (this.ALL_FLAGS & 0x40000) != 0;
    this.warningCount = WARNING_COUNT_EDEFAULT;
    this.ALL_FLAGS &= -262145;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 24 + EOFFSET_CORRECTION, oldWarningCount, WARNING_COUNT_EDEFAULT, oldWarningCountESet));
  }

  public boolean isSetWarningCount()
  {
    if ((this.ALL_FLAGS & 0x40000) != 0) {
      return true;
    }
    return false;
  }

  public int getInfoCount()
  {
    return this.infoCount;
  }

  public void setInfoCount(int newInfoCount)
  {
    int oldInfoCount = this.infoCount;
    this.infoCount = newInfoCount;
    boolean oldInfoCountESet = (this.ALL_FLAGS & 0x80000) != 0;
    this.ALL_FLAGS |= 524288;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 25 + EOFFSET_CORRECTION, oldInfoCount, this.infoCount, !oldInfoCountESet));
  }

  public void unsetInfoCount()
  {
    int oldInfoCount = this.infoCount;
    boolean oldInfoCountESet = (this.ALL_FLAGS & 0x80000) != 0;
    this.infoCount = INFO_COUNT_EDEFAULT;
    this.ALL_FLAGS &= -524289;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 25 + EOFFSET_CORRECTION, oldInfoCount, INFO_COUNT_EDEFAULT, oldInfoCountESet));
  }

  public boolean isSetInfoCount()
  {
    if ((this.ALL_FLAGS & 0x80000) != 0) {
      return true;
    }
    return false;
  }

  public int getActiveRuleCount()
  {
    return this.activeRuleCount;
  }

  public void setActiveRuleCount(int newActiveRuleCount)
  {
    int oldActiveRuleCount = this.activeRuleCount;
    this.activeRuleCount = newActiveRuleCount;
    boolean oldActiveRuleCountESet = (this.ALL_FLAGS & 0x100000) != 0;
    this.ALL_FLAGS |= 1048576;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 1, 26 + EOFFSET_CORRECTION, oldActiveRuleCount, this.activeRuleCount, !oldActiveRuleCountESet));
  }

  /**
   * Restores the active rule count to 0 and clears bit 0x100000 with -1048577, which is ~0x100000.
   */
  public void unsetActiveRuleCount()
  {
    int oldActiveRuleCount = this.activeRuleCount;
    boolean oldActiveRuleCountESet = (this.ALL_FLAGS & 0x100000) != 0;
    this.activeRuleCount = ACTIVE_RULE_COUNT_EDEFAULT;
    this.ALL_FLAGS &= -1048577;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, 2, 26 + EOFFSET_CORRECTION, oldActiveRuleCount, ACTIVE_RULE_COUNT_EDEFAULT, oldActiveRuleCountESet));
  }

  public boolean isSetActiveRuleCount()
  {
    if ((this.ALL_FLAGS & 0x100000) != 0) {
      return true;
    }
    return false;
  }

  public IContent getReportContent()
  {
    return this.reportContent;
  }

  /**
   * Stores the reference and sets bit 0x200000 without touching the content's inverse side, which
   * setReportContent handles before calling this. The SET event is appended to msgs, or becomes
   * the chain when msgs is null, and the caller must dispatch the returned chain.
   */
  public NotificationChain basicSetReportContent(IContent newReportContent, NotificationChain msgs)
  {
    IContent oldReportContent = this.reportContent;
    this.reportContent = newReportContent;
    NotificationChain msgs1 = msgs;
    boolean oldReportContentESet = (this.ALL_FLAGS & 0x200000) != 0;
    this.ALL_FLAGS |= 2097152;
    if (eNotificationRequired()) {
      ENotificationImpl notification = new ENotificationImpl(this, 1, 27 + EOFFSET_CORRECTION, oldReportContent, newReportContent, !oldReportContentESet);

      if (msgs1 == null) msgs1 = notification; else
        msgs1.add(notification);
    }
    return msgs1;
  }

  /**
   * Only a different reference triggers inverse updates: the old content is told to remove this
   * object, the new one to add it, and basicSetReportContent appends the SET event, so every
   * notification goes out in the single dispatch at the end.
   */
  public void setReportContent(IContent newReportContent)
  {
    if (newReportContent != this.reportContent)
    {
      NotificationChain msgs = null;
      if (this.reportContent != null)
        msgs = ((InternalEObject)this.reportContent).eInverseRemove(this, -28 - EOFFSET_CORRECTION, null, msgs);

      if (newReportContent != null) {
        msgs = ((InternalEObject)newReportContent).eInverseAdd(this, -28 - EOFFSET_CORRECTION, null, msgs);
      }
      msgs = basicSetReportContent(newReportContent, msgs);
      if (msgs != null) msgs.dispatch(); 
    }
    else
    {
      // Setting the same reference again, including null over null, skips the inverse calls but
      // still marks the feature set and sends a SET event whose old and new values are identical.
      boolean oldReportContentESet = (this.ALL_FLAGS & 0x200000) != 0;
      this.ALL_FLAGS |= 2097152;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, 1, 27 + EOFFSET_CORRECTION, newReportContent, newReportContent, !oldReportContentESet));
    }
  }

  /**
   * Mirror of basicSetReportContent: nulls the reference, clears bit 0x200000 with -2097153, and
   * chains an UNSET event for the caller to dispatch.
   */
  public NotificationChain basicUnsetReportContent(NotificationChain msgs)
  {
    IContent oldReportContent = this.reportContent;
    this.reportContent = null;
    NotificationChain msgs1 = msgs;
    boolean oldReportContentESet = (this.ALL_FLAGS & 0x200000) != 0;
    this.ALL_FLAGS &= -2097153;
    if (eNotificationRequired()) {
      ENotificationImpl notification = new ENotificationImpl(this, 2, 27 + EOFFSET_CORRECTION, oldReportContent, null, oldReportContentESet);

      if (msgs1 == null) msgs1 = notification; else
        msgs1.add(notification);
    }
    return msgs1;
  }

  /**
   * With content present, the content is first told to drop this object, then the local reference
   * and flag are cleared, and the combined chain dispatches once.
   */
  public void unsetReportContent()
  {
    if (this.reportContent != null)
    {
      NotificationChain msgs = null;
      msgs = ((InternalEObject)this.reportContent).eInverseRemove(this, -28 - EOFFSET_CORRECTION, null, msgs);

      msgs = basicUnsetReportContent(msgs);
      if (msgs != null) msgs.dispatch(); 
    }
    else
    {
      // With no content, only the flag is cleared; an UNSET event with null old and new values is
      // still sent, marked as a change of set state only if the feature had been set.
      boolean oldReportContentESet = (this.ALL_FLAGS & 0x200000) != 0;
      this.ALL_FLAGS &= -2097153;
      if (eNotificationRequired())
        eNotify(new ENotificationImpl(this, 2, 27 + EOFFSET_CORRECTION, null, null, oldReportContentESet));
    }
  }

  public boolean isSetReportContent()
  {
    if ((this.ALL_FLAGS & 0x200000) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Called from the content side when it releases this object; local feature 27 clears the
   * reference and flag through basicUnsetReportContent, which does not call back into the content.
   * Other IDs go to the superclass.
   */
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID - EOFFSET_CORRECTION) {
    case 27:
      return basicUnsetReportContent(msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  /**
   * Subtracts the offset to get the local number 19 to 27; primitive fields are boxed as Long or
   * Integer, and IDs outside that range go to AuditableImpl. The resolve and coreType arguments
   * are used only by the superclass.
   */
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID - EOFFSET_CORRECTION) {
    case 19:
      return getEngineLabel();
    case 20:
      return getEngineInformation();
    case 21:
      return getScope();
    case 22:
      return new Long(getTimeTaken());
    case 23:
      return new Integer(getErrorCount());
    case 24:
      return new Integer(getWarningCount());
    case 25:
      return new Integer(getInfoCount());
    case 26:
      return new Integer(getActiveRuleCount());
    case 27:
      return getReportContent();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * Casts newValue to the feature's type; a null for timeTaken or any count fails with
   * NullPointerException on unboxing, and a wrongly typed value throws ClassCastException before
   * any field changes.
   */
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID - EOFFSET_CORRECTION) {
    case 19:
      setEngineLabel((String)newValue);
      return;
    case 20:
      setEngineInformation((String)newValue);
      return;
    case 21:
      setScope((String)newValue);
      return;
    case 22:
      setTimeTaken(((Long)newValue).longValue());
      return;
    case 23:
      setErrorCount(((Integer)newValue).intValue());
      return;
    case 24:
      setWarningCount(((Integer)newValue).intValue());
      return;
    case 25:
      setInfoCount(((Integer)newValue).intValue());
      return;
    case 26:
      setActiveRuleCount(((Integer)newValue).intValue());
      return;
    case 27:
      setReportContent((IContent)newValue);
      return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * Each case restores the default and clears the flag through the typed unset method, including
   * the inverse removal for reportContent.
   */
  public void eUnset(int featureID)
  {
    switch (featureID - EOFFSET_CORRECTION) {
    case 19:
      unsetEngineLabel();
      return;
    case 20:
      unsetEngineInformation();
      return;
    case 21:
      unsetScope();
      return;
    case 22:
      unsetTimeTaken();
      return;
    case 23:
      unsetErrorCount();
      return;
    case 24:
      unsetWarningCount();
      return;
    case 25:
      unsetInfoCount();
      return;
    case 26:
      unsetActiveRuleCount();
      return;
    case 27:
      unsetReportContent();
      return;
    }
    super.eUnset(featureID);
  }

  /**
   * Answers from the flag bits rather than by comparing with defaults, so a feature set to its
   * default value counts as set.
   */
  public boolean eIsSet(int featureID)
  {
    switch (featureID - EOFFSET_CORRECTION) {
    case 19:
      return isSetEngineLabel();
    case 20:
      return isSetEngineInformation();
    case 21:
      return isSetScope();
    case 22:
      return isSetTimeTaken();
    case 23:
      return isSetErrorCount();
    case 24:
      return isSetWarningCount();
    case 25:
      return isSetInfoCount();
    case 26:
      return isSetActiveRuleCount();
    case 27:
      return isSetReportContent();
    }
    return super.eIsSet(featureID);
  }

  /**
   * Translates a feature ID declared on an interface into this class's ID. Features of
   * AnalysisContributionHandle map to -1, and those of AnalysisContribution map to the same
   * offset-adjusted number, for example 23 stays 23 when the offset is 2; IDs outside 19 to 27
   * give -1, and other interfaces go to the superclass.
   */
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
  {
    if (baseClass == AnalysisContributionHandle.class)
      return -1;
    if (baseClass == AnalysisContribution.class) {
      switch (baseFeatureID - EOFFSET_CORRECTION) {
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
      }
      return -1;
    }

    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

  /**
   * Proxies print only the superclass form. Otherwise the eight attribute features are appended,
   * showing "<unset>" wherever the flag is off; reportContent is not included.
   */
  public String toString()
  {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (engineLabel: ");
    if ((this.ALL_FLAGS & 0x2000) != 0) result.append(this.engineLabel); else
      result.append("<unset>");
    result.append(", engineInformation: ");
    if ((this.ALL_FLAGS & 0x4000) != 0) result.append(this.engineInformation); else
      result.append("<unset>");
    result.append(", scope: ");
    if ((this.ALL_FLAGS & 0x8000) != 0) result.append(this.scope); else
      result.append("<unset>");
    result.append(", timeTaken: ");
    if ((this.ALL_FLAGS & 0x10000) != 0) result.append(this.timeTaken); else
      result.append("<unset>");
    result.append(", errorCount: ");
    if ((this.ALL_FLAGS & 0x20000) != 0) result.append(this.errorCount); else
      result.append("<unset>");
    result.append(", warningCount: ");
    if ((this.ALL_FLAGS & 0x40000) != 0) result.append(this.warningCount); else
      result.append("<unset>");
    result.append(", infoCount: ");
    if ((this.ALL_FLAGS & 0x80000) != 0) result.append(this.infoCount); else
      result.append("<unset>");
    result.append(", activeRuleCount: ");
    if ((this.ALL_FLAGS & 0x100000) != 0) result.append(this.activeRuleCount); else
      result.append("<unset>");
    result.append(')');
    return result.toString();
  }
}
