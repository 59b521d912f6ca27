package com.ibm.team.workitem.common.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

/**
 * Names the properties of an item type that are to be fetched: either a given set of properties, or the
 * full item (a full profile). A full profile names no properties of its own: it stands for all of them.
 * A profile may also ask for the item's references (a work item's links) to be fetched with it.
 *
 * @param <T> the kind of item the profile is for
 */
public final class ItemProfile<T extends IItem> {

	/**
	 * The profile of what a contributor is shown by: name, user id, e-mail address and whether archived.
	 */
	public static final ItemProfile<IContributor> CONTRIBUTOR_DEFAULT = createProfile(IContributor.ITEM_TYPE, new String[] { IContributor.NAME_PROPERTY, IContributor.USERID_PROPERTY, IContributor.EMAIL_ADDRESS_PROPERTY, IContributor.ARCHIVED_PROPERTY });

	/**
	 * The profile of what a project area is shown and chosen by: name, whether archived and whether
	 * initialized.
	 */
	public static final ItemProfile<IProjectArea> PROJECT_AREA_DEFAULT = createProfile(IProjectArea.ITEM_TYPE, new String[] { "name", "archived", "isInitialized" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * The profile of what an iteration is shown, sorted and walked by: name, id, start and end
	 * date, whether archived, and its place in the tree (parent, children, development line), by
	 * the iteration model's property names.
	 */
	public static final ItemProfile<IIteration> ITERATION_DEFAULT = createProfile(IIteration.ITEM_TYPE, new String[] { "name", "id", "internalStartDate", "internalEndDate", "archived", "internalParent", "internalChildren", "internalDevelopmentLine" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private final IItemType fItemType;
	private final boolean fFull;
	private final Set<String> fProperties;
	private final boolean fReferences;

	private ItemProfile(IItemType itemType, boolean full, Collection<String> properties) {
		this(itemType, full, properties, false);
	}

	private ItemProfile(IItemType itemType, boolean full, Collection<String> properties, boolean references) {
		if (itemType == null)
			throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
		fItemType= itemType;
		fFull= full;
		fProperties= Collections.unmodifiableSet(new LinkedHashSet<String>(properties));
		fReferences= references;
	}

	/**
	 * @param itemType the item type
	 * @param properties the properties to fetch
	 * @return a profile of the given properties
	 */
	public static <T extends IItem> ItemProfile<T> createProfile(IItemType itemType, Collection<String> properties) {
		return new ItemProfile<T>(itemType, false, properties);
	}

	/**
	 * @param itemType the item type
	 * @param properties the properties to fetch
	 * @param references whether the item's references are fetched too
	 * @return a profile of the given properties
	 */
	public static <T extends IItem> ItemProfile<T> createProfile(IItemType itemType, Collection<String> properties, boolean references) {
		return new ItemProfile<T>(itemType, false, properties, references);
	}

	/**
	 * @param itemType the item type
	 * @param properties the properties to fetch
	 * @return a profile of the given properties
	 */
	public static <T extends IItem> ItemProfile<T> createProfile(IItemType itemType, String[] properties) {
		return createProfile(itemType, Arrays.asList(properties));
	}

	/**
	 * @param itemType the item type
	 * @param property the one property to fetch
	 * @return a profile of that property
	 */
	public static <T extends IItem> ItemProfile<T> createProfile(IItemType itemType, String property) {
		return createProfile(itemType, Collections.singletonList(property));
	}

	/**
	 * @param itemType the item type
	 * @return the profile that fetches the whole item
	 */
	public static <T extends IItem> ItemProfile<T> createFullProfile(IItemType itemType) {
		return new ItemProfile<T>(itemType, true, Collections.<String> emptySet());
	}

	/**
	 * @param properties more properties
	 * @return a profile of this profile's properties and the given ones, typed as the caller
	 *         needs it (a profile made from an item type alone is typed IItem)
	 */
	public <S extends T> ItemProfile<S> createExtension(Collection<String> properties) {
		return createExtension(properties, fReferences);
	}

	/**
	 * @param properties more properties
	 * @param references whether the item's references are fetched too
	 * @return a profile of this profile's properties and the given ones, with the references
	 *         when this profile or the argument asks for them
	 */
	@SuppressWarnings("unchecked")
	public <S extends T> ItemProfile<S> createExtension(Collection<String> properties, boolean references) {
		if (fFull)
			return fReferences || !references ? (ItemProfile<S>) this : new ItemProfile<S>(fItemType, true, fProperties, true);
		Set<String> all= new LinkedHashSet<String>(fProperties);
		all.addAll(properties);
		return new ItemProfile<S>(fItemType, false, all, fReferences || references);
	}

	/**
	 * @param properties more properties
	 * @return a profile of this profile's properties and the given ones
	 */
	public <S extends T> ItemProfile<S> createExtension(String[] properties) {
		return this.<S> createExtension(Arrays.asList(properties));
	}

	/**
	 * @return the item type of the profile
	 */
	public IItemType getItemType() {
		return fItemType;
	}

	/**
	 * @return the properties this profile names (none for a full profile, which stands for all)
	 */
	public Collection<String> getProperties() {
		return fProperties;
	}

	/**
	 * @return the properties this profile names, as an array
	 */
	public String[] getPropertiesArray() {
		return fProperties.toArray(new String[fProperties.size()]);
	}

	/**
	 * @param property a property name
	 * @return true when the profile fetches the property
	 */
	public boolean contains(String property) {
		return fFull || fProperties.contains(property);
	}

	/**
	 * @param other another profile
	 * @return true when this profile fetches everything the other one does
	 */
	public boolean contains(ItemProfile<?> other) {
		if (!fItemType.equals(other.fItemType) || other.fReferences && !fReferences)
			return false;
		if (fFull)
			return true;
		if (other.fFull)
			return false;
		return fProperties.containsAll(other.fProperties);
	}

	/**
	 * @param item an item
	 * @return true when the item holds every property this profile fetches
	 */
	public boolean isMatched(IItem item) {
		if (item == null)
			return false;
		if (fFull)
			return item.isComplete();
		for (String property : fProperties) {
			if (!item.isPropertySet(property))
				return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ItemProfile))
			return false;
		ItemProfile<?> other= (ItemProfile<?>) obj;
		return fFull == other.fFull && fReferences == other.fReferences && fItemType.equals(other.fItemType) && fProperties.equals(other.fProperties);
	}

	@Override
	public int hashCode() {
		return (fFull ? 1 : 0) + (fReferences ? 2 : 0) + 31 * (fItemType.hashCode() + 31 * fProperties.hashCode());
	}

	@Override
	public String toString() {
		return fItemType.getName() + (fFull ? "[full]" : fProperties.toString()) + (fReferences ? "+references" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
