/*
 * Query model for PartyReferenceHolder items. The constructor tags the shared _implementation with
 * that item type, initProperties lists one reference named party, and getReference resolves that
 * name through party(). The nested PartyQueryModelImpl is built on this model's _implementation
 * only when it is first asked for.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BasePartyReferenceHolderQueryModel;

import java.util.List;
import java.util.Map;

public class PartyReferenceHolderQueryModelImpl extends SimpleItemQueryModelImpl 
    implements BasePartyReferenceHolderQueryModel.ManyPartyReferenceHolderQueryModel,
    BasePartyReferenceHolderQueryModel.PartyReferenceHolderQueryModel {

  /**
   * Stays null until party() first runs, and is read and written only while holding this object's
   * monitor.
   */
  private PartyQueryModelImpl party;

  public PartyReferenceHolderQueryModelImpl(IQueryPath anExtent, String aField) {
    super(anExtent, aField);
    _implementation.setItemType("PartyReferenceHolder", "com.ibm.team.repository.tests");
  }

  /**
   * Lazy creation under synchronized(this) means concurrent callers all get the same instance
   * rather than each building its own.
   */
  public PartyQueryModelImpl party() {
    synchronized(this) {
      if (party == null)
        party = new PartyQueryModelImpl(_implementation, "party");
      return party;
      }
    }

  /**
   * Only the name is registered here, and nothing is added to allFields, so the party model itself
   * still comes into being on demand.
   */
  protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
    super.initProperties(allFieldNames, allReferenceNames, allFields);
    allReferenceNames.add("party");
  }

  /**
   * A lookup of "party" goes to the lazily built model, and any other name falls through to the
   * superclass.
   */
  protected AbstractQueryPathModel getReference(String name) {
    if ("party".equals(name))
      return party();
    return super.getReference(name);
  }
}
