package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.List;

/**
 * A team of contributors.
 */
public interface ITeam extends ITeamHandle, IParty {

  /**
   * The static variable holding the team item type.
   */
  public final static IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
    TestsPackage.eINSTANCE.getTeam().getName(), "com.ibm.team.repository.tests");

  /**
   * The property identifier for the <code>members</code> property.
   */
  public final static String MEMBERS_PROPERTY =
    TestsPackage.eINSTANCE.getTeam_Members().getName();

  /**
   * @return the list of members
   */
  public List getMembers();

  /**
   * @return the list of members
   */
  public List /* ILogContributorHandle */ members();

  /**
   * Add a member to the list of members
   * 
   * @param member
   */
  public void addMember(ILogContributorHandle member);

  /**
   * Remove a member from the list of members
   * 
   * @param member
   */
  public void removeMember(ILogContributorHandle member);
}
