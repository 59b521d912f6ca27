/*
 * Exposes a contributor's details item to the interop layer as one type with two properties, Photo
 * and Contributor. getSupportedTypeInfo builds the type description once and caches it. getState
 * reads each requested property through getProperty, which turns the photo into an encoded content
 * descriptor. saveState needs a Contributor reference that decodes to an existing handle; it
 * copies the other properties onto the working item through setProperty and then stores the item
 * against that contributor through the contributor service. findItem always returns null, whatever
 * the state.
 */
package com.ibm.team.interop.service.managers.kernel;

import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages ContributorDetails item types.
 */
public class InteropContributorDetailsManager extends AbstractInteropItemManager implements IInteropItemManager
{

	public static final String PHOTO_PROPERTY = "Photo";
	public static final String CONTRIBUTOR_PROPERTY = "Contributor";

	private static final String[] PROPERTIES = { PHOTO_PROPERTY, CONTRIBUTOR_PROPERTY };
	/**
	 * Shared by all instances; it is filled on the first getSupportedTypeInfo call and reused
	 * after that.
	 */
	private static ITypeInfoDTO[] fgTypeInfo;

	@Override
	public ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea)
	{
		// The definition does not depend on the process area, so it is cached.
		if (fgTypeInfo == null) {
			fgTypeInfo = new ITypeInfoDTO[1];
			fgTypeInfo[0] = InteropFactory.INSTANCE.createTypeInfoDTO();
			// The type name is the namespace URI, a dot, then the item type name.
			fgTypeInfo[0].setName(IContributorDetails.ITEM_TYPE.getNamespaceURI() + '.'
					+ IContributorDetails.ITEM_TYPE.getName());
			// Properties are added to the list held by the DTO, in PROPERTIES order: Photo, then
			// Contributor.
			List<IPropertyInfoDTO> propertyInfo = fgTypeInfo[0].getProperties();
			for (String name : PROPERTIES) {
				IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
				info.setName(name);
				propertyInfo.add(info);
			}
		}
		return fgTypeInfo;
	}

	@Override
	public IItem createItem(Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences)
	{
		// The incoming state is ignored; a blank details item is created here and filled later by
		// saveState.
		return IContributorDetails.ITEM_TYPE.createItem();
	}

	@Override
	public IItemHandle findItem(Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException
	{
		return null;
	}

	@Override
	public Map<String, ?> getState(IItem item, List<String> propertyNames, Map<String, ?> preferences) throws TeamRepositoryException
	{
		IContributorDetails details = (IContributorDetails) item;
		Map<String, Object> state = new HashMap<String, Object>();
		for (Iterator iter = propertyNames.iterator(); iter.hasNext();) {
			String propName = iter.next().toString();
			// Each requested name becomes a key in the result. An unknown name makes getProperty
			// throw IllegalArgumentException, so one bad name fails the whole call.
			state.put(propName, getProperty(propName, details));
		}
		return state;
	}

	@Override
	public IItem saveState(IItem workingItem, Map<String, ?> newState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException
	{
		Object contributorReference = newState.get(CONTRIBUTOR_PROPERTY);
		if (contributorReference == null) {
			// The Contributor reference is mandatory because the details are saved against the
			// contributor it names.
			throw new TeamRepositoryException("No value for parent " + CONTRIBUTOR_PROPERTY + " in ContributorDetails properties");
		}
		// decodeReferences returns a list, and only its first handle is used; a null first entry
		// is rejected below.
		List contributorHandles = decodeReferences(contributorReference.toString(), IContributor.ITEM_TYPE, CONTRIBUTOR_PROPERTY, true);
		IContributorHandle contributorHandle = (IContributorHandle) contributorHandles.get(0);
		if (contributorHandle == null) {
			throw new TeamRepositoryException("Parent " + CONTRIBUTOR_PROPERTY + " must be synchronized before ContributorDetails");
		}

		IContributorDetails workingDetails = (IContributorDetails) workingItem;

		for (Map.Entry<String, ?> entry : newState.entrySet()) {
			// Contributor is skipped because it was already used above. Any other key goes to
			// setProperty, which throws for names other than Photo or Contributor.
			if (!entry.getKey().equals(CONTRIBUTOR_PROPERTY)) {
				setProperty(entry.getKey(), entry.getValue(), workingDetails);
			}
		}

		// The item returned by the service call becomes the result of saveState.
		return contributorService().setContributorDetails(contributorHandle, workingDetails);
	}

	private Object getProperty(String propName, IContributorDetails details)
	{
		// Names match case-insensitively, so "photo" and "PHOTO" both select the photo.
		if (propName.equalsIgnoreCase(PHOTO_PROPERTY)) {
			IContent content = details.getPhoto();
			if (content == null) {
				return null;
			}
			return encodeContentDescriptor(content);
		} else if (propName.equalsIgnoreCase(CONTRIBUTOR_PROPERTY)) {
			// Contributor always reads as null here.
			return null;
		} else {
			throw new IllegalArgumentException("Invalid ContributorDetails property name: " + propName);
		}
	}

	private void setProperty(String propName, Object value, IContributorDetails details)
	{
		if (propName.equalsIgnoreCase(PHOTO_PROPERTY)) {
			IContent content = null;
			// A null value or an empty string clears the photo; any other value is decoded as a
			// content descriptor.
			if (value != null && value.toString().length() != 0) {
				content = decodeContentDescriptor(value.toString());
			}
			details.setPhoto(content);
		} else if (propName.equalsIgnoreCase(CONTRIBUTOR_PROPERTY)) {
			// done by caller
		} else {
			throw new IllegalArgumentException("Invalid ContributorDetails property name: " + propName);
		}
	}

	private IContributorService contributorService()
	{
		return (IContributorService) getService(IContributorService.class);
	}
}
