/*
 * Team item whose members are handles to log contributors, kept in a lazily created list that
 * tracks whether it was ever set. Reflective eGet/eSet/eUnset/eIsSet send feature 22, shifted by
 * EOFFSET_CORRECTION, to that list and pass other IDs to PartyImpl. The ITeam methods build on
 * getMembers(): a read-only snapshot, an add that skips items already present by item ID, and a
 * remove of the first match.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.TeamHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.ILogContributorHandle;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.ITeamHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class TeamImpl extends PartyImpl implements Team {
	protected EList members;
	/**
	 * Same shift scheme as the content holder: with members at real ID 24 the correction is 2 and
	 * 24 - 2 matches case 22.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.TEAM.getFeatureID(TestsPackage.Literals.TEAM__MEMBERS) - 22;
	
	protected TeamImpl()
	{
		super();
	}
	
	protected EClass eStaticClass()
	{
		return TestsPackage.Literals.TEAM;
	}
	
	public List getMembers()
	{
		if (members == null)
		{
			// The Unsettable list tracks set-state separately from emptiness, and it receives the
			// members feature ID so its notifications name that feature.
			members = new EObjectResolvingEList.Unsettable(ILogContributorHandle.class, this, 22 + EOFFSET_CORRECTION);
		}
		return members;
	}
	
	public void unsetMembers()
	{
		// A list never created has never been set, so there is nothing to clear.
		if (members != null) ((InternalEList.Unsettable)members).unset();
	}
	
	public boolean isSetMembers()
	{
		// Checks without calling getMembers(), so a query never creates the list.
		return members != null && ((InternalEList.Unsettable)members).isSet();
	}
	
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 22:
				return getMembers();
			default:
				return super.eGet(featureID, resolve, coreType);
		}
	}
	
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 22:
				// eSet replaces the whole membership; newValue must be a Collection.
				getMembers().clear();
				getMembers().addAll((Collection)newValue);
				return;
			default:
				super.eSet(featureID, newValue);
		}
	}
	
	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 22:
				unsetMembers();
				return;
			default:
				super.eUnset(featureID);
		}
	}
	
	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 22:
				return isSetMembers();
			default:
				return super.eIsSet(featureID);
		}
	}
	
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		// Handle and ITeam interface views expose no feature this class renumbers, so each yields
		// -1.
		if (baseClass == ITeamHandle.class) {
			return -1;
		}
		if (baseClass == TeamHandle.class) {
			return -1;
		}
		if (baseClass == ITeam.class) {
			return -1;
		}
		if (baseClass == Team.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 22:
					return 22 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	//
	// ITeam methods
	//
	
	public List members() {
		// Copies before wrapping, so the result neither changes with later membership edits nor
		// allows writes.
		return Collections.unmodifiableList(new ArrayList(getMembers()));
	}

	public void addMember(ILogContributorHandle contributorHandle) {
		if (contributorHandle == null) throw new IllegalArgumentException();
		
		final List currentMembers = getMembers();
		for (Iterator it = currentMembers.iterator(); it.hasNext();) {
			ILogContributorHandle member = (ILogContributorHandle)it.next();
			// Matching is by item ID, not object identity: a second, distinct handle to the same
			// contributor is ignored.
			if (contributorHandle.sameItemId(member)) return;
		}
		currentMembers.add(contributorHandle);
	}

	public void removeMember(ILogContributorHandle contributorHandle) {
		if (contributorHandle == null) throw new IllegalArgumentException();
		
		final List currentMembers = getMembers();
		for (Iterator it = currentMembers.iterator(); it.hasNext();) {
			ILogContributorHandle member = (ILogContributorHandle)it.next();
			// Only the first entry with the same item ID is removed; if none matches, the list is
			// left unchanged.
			if (contributorHandle.sameItemId(member)) {
				it.remove();
				return;
			}
		}
	}	
}
