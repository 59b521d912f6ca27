/*
 * Checks the equality rules of the editor input. Two inputs on the same provider object are equal
 * and hash alike, whatever their names. Inputs on different objects are not equal, and an input
 * built with a null store equals only itself. An input without a store must not adapt to
 * IPersistableElement.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IPersistableElement;
import org.junit.Test;

/**
 * The editor input of an object that keeps its state as preferences: the workbench reuses one
 * editor for one object, and restores only inputs whose store it can make again.
 */
public class PreferenceProviderInputFactoryTest {

    /**
     * A minimal provider whose identity is all that matters; its state is never read here.
     */
    private static class Item implements IPreferenceProvider {
        public IEclipsePreferences getState(Object object) {
            return null;
        }
    }

    @Test
    public void inputsOnTheSameObjectAreOneEditorAndNewObjectsNever() {
        Item item = new Item();
        PreferenceProviderInputFactory first = new PreferenceProviderInputFactory(item, "Item");
        PreferenceProviderInputFactory second = new PreferenceProviderInputFactory(item, "Other name");
        // Different names, same object: the inputs are still equal.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertFalse(first.equals(new PreferenceProviderInputFactory(new Item(), "Item")));

        // The cast selects the constructor that takes a store, passing no store at all.
        PreferenceProviderInputFactory newItem = new PreferenceProviderInputFactory((ISharedObjectStore) null, "New");
        assertEquals(newItem, newItem);
        // Two inputs for new objects never match, even with the same name.
        assertFalse(newItem.equals(new PreferenceProviderInputFactory((ISharedObjectStore) null, "New")));
        assertFalse(newItem.equals(first));
        assertFalse(first.equals(newItem));
    }

    @Test
    public void inputWithoutStoreIsNotPersistable() {
        // No store to recreate the input from, so the workbench gets nothing to persist.
        assertNull(new PreferenceProviderInputFactory(new Item(), "Item").getAdapter(IPersistableElement.class));
    }
}
