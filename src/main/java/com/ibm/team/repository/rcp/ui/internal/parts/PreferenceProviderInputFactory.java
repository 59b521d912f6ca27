package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/** 
 * This class persists the editor inputs for an {@link PreferenceProviderWorkingCopy}.
 */
public class PreferenceProviderInputFactory extends PlatformObject implements IWorkingCopyFactory {

	// persisted properties
	private static final String REFERENCE = "reference"; //$NON-NLS-1$
	private static final String STORE_NAMESPACE = "storeNamespace"; //$NON-NLS-1$
	private static final String STORE_NAME = "storeName"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	/**
	 * Package-visible so PreferenceProviderWorkingCopy can read them. On the first save of a new
	 * object it also assigns toEdit and preferenceProvider.
	 */
	String name;
	Object toEdit;
	IPreferenceProvider preferenceProvider;
	ISharedObjectStore sharedObjectStore;
	private IPersistableElement persistableElement = null;
	/**
	 * Set on the first IPersistableElement request. A null persistableElement can mean "not
	 * computed yet" or "computed, but not persistable", and this flag tells the two apart.
	 */
	private boolean adapterLoaded = false;
	
	/**
	 * Construct a working copy factory for an existing object.  The object must be adaptable
	 * to {@link IPreferenceProvider}.
	 * 
	 * @param toEdit - existing persisted object
	 * @param name - friendly name.
	 */
	public PreferenceProviderInputFactory(Object toEdit, String name) {
		this.name = name;
		this.toEdit = toEdit;
		this.sharedObjectStore = null;
		// Fails fast here rather than on first use when toEdit does not adapt to
		// IPreferenceProvider.
		this.preferenceProvider = (IPreferenceProvider) Adapters.getAdapter(toEdit, IPreferenceProvider.class);
		Assert.isNotNull(preferenceProvider, "This factory only works on elements that are adaptable to IPreferenceProvider"); //$NON-NLS-1$
	}
	
	/**
	 * Construct a working copy factory for an existing object kept in the given store.  The object
	 * must be adaptable to {@link IPreferenceProvider}.
	 * 
	 * @param toEdit - existing persisted object
	 * @param store - object store
	 * @param name - friendly name
	 */
	public PreferenceProviderInputFactory(Object toEdit, ISharedObjectStore store, String name) {
		this.name = name;
		this.toEdit = toEdit;
		this.sharedObjectStore = store;
		this.preferenceProvider = (IPreferenceProvider) Adapters.getAdapter(toEdit, IPreferenceProvider.class);
		Assert.isNotNull(preferenceProvider, "This factory only works on elements that are adaptable to IPreferenceProvider"); //$NON-NLS-1$
	}
	
	/**
	 * Construct a new editor input factory using the given store.<br>
	 * The object is created in the store when the working copy is first saved.
	 * 
	 * @param store - object store
	 * @param name - friendly name
	 */
	public PreferenceProviderInputFactory(ISharedObjectStore store, String name) {
		// toEdit and preferenceProvider stay null. A null toEdit marks a new object, which
		// saveAndOverwrite creates in the store on first save.
		this.sharedObjectStore = store;
		this.name = name;
	}
	
	/* package */ PreferenceProviderInputFactory(IMemento memento) throws CoreException {
		name = MementoUtil.getString(memento, NAME);
		String storeName = MementoUtil.getString(memento, STORE_NAME);
		String storeNamespace = MementoUtil.getString(memento, STORE_NAMESPACE);
		// The store is re-created from its saved class name through its no-argument constructor.
		// That is why getAdapter offers persistence only for stores with such a constructor. Any
		// load or instantiation failure is wrapped as a CoreException.
		ClassIdentifier cid = new ClassIdentifier(storeNamespace, storeName);
		try {
			Class theClass = cid.loadClass();
			sharedObjectStore = (ISharedObjectStore) theClass.newInstance();
		} catch (Exception e) {
			throw new CoreException(StatusUtil.newStatus(PreferenceProviderInputFactory.class, e));
		}

		// No reference child means the input was saved for a new, never-saved object, so toEdit
		// stays null.
		IMemento referenceMemento = memento.getChild(REFERENCE);
		if (referenceMemento != null) {
			final Preferences prefs = MementoUtil.getPreferencesFor(referenceMemento);
			toEdit = sharedObjectStore.getReference(prefs);
			preferenceProvider = (IPreferenceProvider) Adapters.getAdapter(toEdit, IPreferenceProvider.class);
		}
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == IPersistableElement.class) {
			if (adapterLoaded) {
				// the persistable element is only computed once
				return persistableElement;
			}
			
			adapterLoaded = true; //cache the result
			Constructor defaultConstructor = null;
			if (sharedObjectStore != null) {
				try {
					// Only a public no-argument constructor counts. If it is missing or access is
					// denied, persistableElement stays null and the editor input is not
					// restorable.
					defaultConstructor = sharedObjectStore.getClass().getConstructor();
				} catch (SecurityException e) {
					defaultConstructor = null;
				} catch (NoSuchMethodException e) {
					defaultConstructor = null;
				}
				if (defaultConstructor != null) {
					//am I serializable?  This requires a shared object store with a zero argument constructor.
					persistableElement = new IPersistableElement() {
						@Override
						public void saveState(IMemento memento) {
							// These keys must match the ones read back by the IMemento
							// constructor.
							memento.putString(NAME, name);
							ClassIdentifier cid = new ClassIdentifier(sharedObjectStore.getClass());
							memento.putString(STORE_NAMESPACE, cid.getNamespace());
							memento.putString(STORE_NAME, cid.getTypeName());
							// An unsaved new object writes no REFERENCE child, so it restores
							// again as a new object.
							if (toEdit != null) {
								IMemento reference = memento.createChild(REFERENCE);
								Preferences prefs = MementoUtil.getPreferencesFor(reference);
								sharedObjectStore.saveHandle(toEdit, prefs);
							}
						}
						public String getFactoryId() {
							return PreferenceProviderInputFactoryElementFactory.ID;
						}
					};
				}
			}
			return persistableElement;
		}
		return super.getAdapter(adapter);
	}
	
	/**
	 * @Return an {@link IWorkingCopy} for the element which refers back to this class.
	 */
	public IWorkingCopy createWorkingCopy() throws CoreException {
		try {
			return new PreferenceProviderWorkingCopy(this);
		} catch (BackingStoreException e) {
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}
	
	/**
	 * Equal if this element is null and the other factory is this same factory,
	 * or both this element and the other are not null and this element equals the other element.
	 */
	@Override
	public boolean equals(Object obj) {
		// A factory for a new object equals only itself, so two editors on separate new objects
		// never merge. Factories for existing objects are equal when their toEdit objects are
		// equal. name is ignored.
		if (obj instanceof PreferenceProviderInputFactory) {
			PreferenceProviderInputFactory fact = (PreferenceProviderInputFactory) obj;
			if (toEdit == null) {  // I am a new working copy.
				if (fact == this) {
					return true;   // the other is this same factory
				} else {
					return false;
				}
			} else {  // I am an editor for an existing object.
				if (fact.toEdit == null) {
					return false;   // they are new.
				} else if (toEdit.equals(fact.toEdit)) {
					return true;  // we are editting the same thing.
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Matches equals: identity hash for new objects, and the edited object's hash otherwise.
		if(this.toEdit == null) {
			return super.hashCode();
		} else {
			return toEdit.hashCode();
		}
	}
}
