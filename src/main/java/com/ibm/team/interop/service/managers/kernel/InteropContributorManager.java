/*
 * Maps repository contributors to an interop type with four properties: Name, EmailAddress,
 * UserId, which is the identifier, and Details, a reference to a contributor details item.
 * findItem looks up an existing contributor by user ID. If the exact ID is not found, it also
 * tries upper-case, lower-case and title-case forms, unless the caseInsensitive preference turns
 * this off; equalProperty follows the same preference. saveState writes the properties onto the
 * working copy and saves it. When the contributor is new and the process area is a team area,
 * saveState also adds the contributor as a member of that team area. fgPropertyNameMap lists the
 * properties for getSupportedTypeInfo and translates interop names for getItemPropertyNames.
 */
package com.ibm.team.interop.service.managers.kernel;

import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages Contributor item types.
 * If Contributor preference caseInsensitive is not specified or is true then match on either
 * case of the user identifier.
 */
public class InteropContributorManager extends AbstractInteropItemManager implements IInteropItemManager {

	/**
	 * Interop-side property names; fgPropertyNameMap pairs each one with the repository's own
	 * property name.
	 */
	public static final String NAME_PROPERTY = "Name";
	public static final String EMAIL_ADDRESS_PROPERTY = "EmailAddress";
	public static final String USERID_PROPERTY = "UserId";
	public static final String DETAILS_PROPERTY = "Details"; // reference-valued

	/**
	 * Request {@link Boolean caseInsensitive} flag for the Contributor type.
	 */
	private static final String CASE_INSENSITIVE_ATTRIBUTE = "caseInsensitive";

	@Override
	public ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea)
	{
		// The definition does not depend on the process area, so it is cached.
		if (fgTypeInfo == null) {
			fgTypeInfo = new ITypeInfoDTO[1];
			fgTypeInfo[0] = InteropFactory.INSTANCE.createTypeInfoDTO();
			fgTypeInfo[0].setName(IContributor.ITEM_TYPE.getNamespaceURI() + '.' + IContributor.ITEM_TYPE.getName());
			List<IPropertyInfoDTO> propertyInfo = fgTypeInfo[0].getProperties();
			// The properties come from the key set of a HashMap, so their order follows hashing
			// rather than declaration order.
			for (String name : fgPropertyNameMap.keySet()) {
				IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
				info.setName(name);
				// Only UserId is marked as the identifier, which matches the key findItem uses for
				// lookup.
				info.setIdentifier(name.equals(USERID_PROPERTY));
				if (name.equals(DETAILS_PROPERTY)) {
					info.setReferenceTypeName(IContributorDetails.ITEM_TYPE.getNamespaceURI() + '.' + IContributorDetails.ITEM_TYPE.getName());
					// Only Details gets a reference type and a value transformer, and the
					// transformer is given by its class name.
					info.setTransformer("com.ibm.team.interop.service.managers.kernel.ContributorDetailsValueTransformer");
				}
				propertyInfo.add(info);
			}
		}
		return fgTypeInfo;
	}

	@Override
	public IItem createItem(Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences)
	{
		// The state is ignored; a blank contributor is returned, and saveState fills it in.
		return IContributor.ITEM_TYPE.createItem();
	}

	@Override
	public IItemHandle findItem(Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException
	{
		IContributorHandle contribHandle = null;
		// The interop name is tried first, then the repository's own UserId constant as a second
		// key.
		Object value = itemState.get(USERID_PROPERTY);
		if (value == null) {
			value = itemState.get(IContributor.USERID_PROPERTY); // just in case
		}
		if (value != null) {
			String id = value.toString();
			// A missing or empty ID skips every lookup, so null is returned.
			if (id.length() != 0) {
				// Try to find an exact match
				contribHandle = contributorService().fetchContributorByUserId(id);
				boolean caseInsensitive = isCaseInsensitive(preferences);
				// Alternate forms are tried only after the exact lookup fails. For "jSmith" the
				// order is "JSMITH", then "jsmith", then "Jsmith". A form that equals the original
				// ID is skipped, because that ID has already been tried.
				if (contribHandle == null && caseInsensitive) {
					// Try to find possible matches, in the following order:
					// 1. All upper case
					// 2. All lower case
					// 3. Title case: first character upper, rest lower
					String altId = id.toUpperCase();
					if (!id.equals(altId)) {
						contribHandle = contributorService().fetchContributorByUserId(altId);
					}
					if (contribHandle == null) {
						altId = id.toLowerCase();
						if (!id.equals(altId)) {
							contribHandle = contributorService().fetchContributorByUserId(altId);
						}
					}
					if (contribHandle == null) {
						StringBuilder sb = new StringBuilder(id.length());
						// The ID is non-empty here, so codePointAt(0) has a character to read. The
						// whole first code point is title-cased, including a surrogate pair, and
						// the rest is lower-cased.
						int firstCP = id.codePointAt(0);
						sb.appendCodePoint(Character.toTitleCase(firstCP));
						sb.append(id.substring(Character.charCount(firstCP)).toLowerCase());
						altId = sb.toString();
						if (!id.equals(altId)) {
							contribHandle = contributorService().fetchContributorByUserId(altId);
						}
					}
				}
			}
		}
		return contribHandle;
	}

	@Override
	public List<String> getItemPropertyNames(List<String> propertyNames)
	{
		// The output keeps the input order. Lookup in the map is case-sensitive, unlike
		// getProperty, and any unmapped name throws IllegalArgumentException.
		List<String> actualNames = new ArrayList<String>(propertyNames.size());
		for (Iterator iter = propertyNames.iterator(); iter.hasNext();) {
			String propName = (String) iter.next();
			String actualName = fgPropertyNameMap.get(propName);
			if (actualName == null) {
				throw new IllegalArgumentException("Invalid Contributor property name: " + propName);
			}
			actualNames.add(actualName);
		}
		return actualNames;
	}

	@Override
	public Map<String, ?> getState(IItem item, List<String> propertyNames, Map<String, ?> preferences) throws TeamRepositoryException
	{
		IContributor contributor = (IContributor) item;
		Map<String, Object> state = new HashMap<String, Object>();
		for (Iterator iter = propertyNames.iterator(); iter.hasNext();) {
			String propName = iter.next().toString();
			// getProperty matches names case-insensitively and throws for unknown names, so one
			// bad name fails the whole call.
			state.put(propName, getProperty(propName, contributor));
		}
		return state;
	}

	@Override
	public IItem saveState(IItem workingItem, Map<String, ?> newState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException
	{
		IContributor contributor = (IContributor) workingItem;

		// This is read before saving because team membership below applies only to contributors
		// created by this call.
		boolean isNew = contributor.isNewItem();

		// Set the properties in the working Contributor
		for (Iterator iter = newState.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Every entry goes through setProperty. Name, UserId and EmailAddress need non-null
			// values, because their toString is called.
			setProperty(entry.getKey().toString(), entry.getValue(), contributor);
		}

		IContributor savedContributor = contributorService().saveContributor(contributor);

		// If we are creating a new Contributor and a team area was specified, also add it to the team area.
		if (isNew && processArea != null && processArea instanceof ITeamArea) {
			IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
			ITeamArea workingTeamArea = (ITeamArea) processArea.getWorkingCopy();
			workingTeamArea.addMember(savedContributor);
			processService.saveProcessItem(workingTeamArea);
		}

		return savedContributor;
	}

	@Override
	public Boolean equalProperty(String propertyName, Object value1, Object value2, Map<String, ?> preferences)
	{
		// The property name is not used. A null value compares as an empty string, so null equals
		// "". "ABC" equals "abc" unless caseInsensitive is false.
		boolean caseInsensitive = isCaseInsensitive(preferences);
		String stringValue1 = (value1 == null) ? EMPTY : value1.toString();
		String stringValue2 = (value2 == null) ? EMPTY : value2.toString();
		boolean result = caseInsensitive ? stringValue1.equalsIgnoreCase(stringValue2) : stringValue1.equals(stringValue2);
		return new Boolean(result);
	}

	protected Object getProperty(String propName, IContributor contributor)
	{
		if (propName.equalsIgnoreCase(NAME_PROPERTY)) {
			return contributor.getName();
		} else if (propName.equalsIgnoreCase(USERID_PROPERTY)) {
			return contributor.getUserId();
		} else if (propName.equalsIgnoreCase(EMAIL_ADDRESS_PROPERTY)) {
			return contributor.getEmailAddress();
		} else if (propName.equalsIgnoreCase(DETAILS_PROPERTY)) {
			// Returns the encoded reference to the details item, or null when the contributor has
			// no details.
			IContributorDetailsHandle detailsHandle = contributor.getDetails();
			if (detailsHandle == null) {
				return null;
			}
			return encodeReference(detailsHandle);
		} else {
			throw new IllegalArgumentException("Invalid Contributor property name: " + propName);
		}
	}

	protected void setProperty(String propName, Object value, IContributor contributor)
	{
		if (propName.equalsIgnoreCase(NAME_PROPERTY)) {
			contributor.setName(value.toString());
		} else if (propName.equalsIgnoreCase(USERID_PROPERTY)) {
			contributor.setUserId(value.toString());
		} else if (propName.equalsIgnoreCase(EMAIL_ADDRESS_PROPERTY)) {
			contributor.setEmailAddress(value.toString());
		} else if (propName.equalsIgnoreCase(DETAILS_PROPERTY)) {
			// Set the Details property to the referenced value
			IContributorDetailsHandle detailsHandle = null;
			// A null value or an empty string clears the details; any other value is decoded, and
			// only the first handle is kept.
			if (value != null && value.toString().length() != 0) {
				String referenceValue = value.toString();
				List handles = decodeReferences(referenceValue, IContributorDetails.ITEM_TYPE, propName, true);
				detailsHandle = (IContributorDetailsHandle) handles.get(0);
			}
			contributor.setDetails(detailsHandle);
		} else {
			throw new IllegalArgumentException("Invalid Contributor property name: " + propName);
		}
	}

	protected IContributorService contributorService()
	{
		return (IContributorService) getService(IContributorService.class);
	}

	private boolean isCaseInsensitive(Map<String, ?> preferences)
	{
		// in absence of preference, prefer case-insensitive
		Object value = (preferences == null) ? null : preferences.get(CASE_INSENSITIVE_ATTRIBUTE);
		if (value == null) {
			return true;
		} else if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return Boolean.parseBoolean(value.toString());
	}

	/**
	 * Keys are the interop names and values are the repository names; the map is filled once in
	 * the static block below.
	 */
	private static final Map<String, String> fgPropertyNameMap = new HashMap<String, String>();
	static {
		fgPropertyNameMap.put(EMAIL_ADDRESS_PROPERTY, IContributor.EMAIL_ADDRESS_PROPERTY);
		fgPropertyNameMap.put(NAME_PROPERTY, IContributor.NAME_PROPERTY);
		fgPropertyNameMap.put(USERID_PROPERTY, IContributor.USERID_PROPERTY);
		fgPropertyNameMap.put(DETAILS_PROPERTY, IContributor.DETAILS_PROPERTY);

	}
	/**
	 * Built lazily by getSupportedTypeInfo and shared by all instances of this manager.
	 */
	private static ITypeInfoDTO[] fgTypeInfo;

	/**
	 * The value used for null in equalProperty comparisons.
	 */
	private static final String EMPTY = "";
}
