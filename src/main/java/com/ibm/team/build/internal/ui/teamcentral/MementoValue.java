package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import org.eclipse.ui.IMemento;

/**
 * A named setting that writes itself into an IMemento under a fixed key and reads itself back.
 * Each subclass writes only a value that differs from its default, so a missing entry always loads
 * as the default.
 */
public abstract class MementoValue {

    private final String fKey;

    public MementoValue(String key) {
        ValidationHelper.validateNotNull("key", key); //$NON-NLS-1$
        fKey= key;
    }

    public static class Int extends MementoValue {
        private final int fDefaultValue;
        private int fValue;

        public Int(String key, int defaultValue) {
            super(key);
            fDefaultValue= defaultValue;
            fValue= defaultValue;
        }

        public int getValue() {
            return fValue;
        }

        public void setValue(int value) {
            fValue= value;
        }

        @Override
        public void saveState(IMemento memento) {
            ValidationHelper.validateNotNull("memento", memento); //$NON-NLS-1$
            // Because a default value is never written, changing the default also changes what
            // every earlier unwritten value loads as.
            if (fValue != fDefaultValue) {
                memento.putInteger(getMementoKey(), fValue);
            }
        }

        @Override
        public void loadState(IMemento memento) {
            ValidationHelper.validateNotNull("memento", memento); //$NON-NLS-1$
            // An absent key gives null here, which restores the default.
            Integer value= memento.getInteger(getMementoKey());
            if (value == null) {
                fValue= fDefaultValue;
            } else {
                fValue= value.intValue();
            }
        }
    }

    public static class Bool extends MementoValue {
        private final boolean fDefaultValue;
        private boolean fValue;

        public Bool(String key, boolean defaultValue) {
            super(key);
            fDefaultValue= defaultValue;
            fValue= defaultValue;
        }

        public boolean getValue() {
            return fValue;
        }

        public void setValue(boolean value) {
            fValue= value;
        }

        @Override
        public void saveState(IMemento memento) {
            ValidationHelper.validateNotNull("memento", memento); //$NON-NLS-1$
            if (fValue != fDefaultValue) {
                // Stored as the string "true" or "false".
                memento.putString(getMementoKey(), Boolean.toString(fValue));
            }
        }

        @Override
        public void loadState(IMemento memento) {
            ValidationHelper.validateNotNull("memento", memento); //$NON-NLS-1$
            String value= memento.getString(getMementoKey());
            if (value == null) {
                fValue= fDefaultValue;
            } else {
                // Only exactly "true" loads as true; any other string, such as "TRUE", loads as
                // false rather than as the default.
                fValue= "true".equals(value); //$NON-NLS-1$
            }
        }
    }

    /**
     * Stores a boolean as a child node whose type is the key and whose id is the flag name. The
     * presence of that child means the value is the opposite of the default.
     */
    public static class Flag extends MementoValue {
        private final boolean fDefaultValue;
        private final String fFlagName;
        private boolean fValue;

        public Flag(String key, String flagName, boolean defaultValue) {
            super(key);
            ValidationHelper.validateNotNull("flagName", flagName); //$NON-NLS-1$
            fFlagName= flagName;
            fDefaultValue= defaultValue;
            fValue= defaultValue;
        }

        public boolean getValue() {
            return fValue;
        }

        public void setValue(boolean value) {
            fValue= value;
        }

        @Override
        public void saveState(IMemento memento) {
            ValidationHelper.validateNotNull("memento", memento); //$NON-NLS-1$
            if (fValue != fDefaultValue) {
                // presence or absence of this node denotes whether the value is true or false
                memento.createChild(getMementoKey(), fFlagName);
            }
        }

        @Override
        public void loadState(IMemento memento) {
            ValidationHelper.validateNotNull("memento", memento); //$NON-NLS-1$
            IMemento[] children= memento.getChildren(getMementoKey());
            // Several flags can share one key with different flag names, so loading scans for a
            // child with this flag's own id.
            if (children == null) {
                fValue= fDefaultValue;
            } else {
                for (int i= 0; i < children.length; i++) {
                    IMemento child= children[i];
                    if (fFlagName.equals(child.getID())) {
                        // A matching child is written only for a non-default value, so finding it
                        // means the value is the inverse of the default.
                        fValue= !fDefaultValue;
                        return;
                    }
                }
                // Children under this key that carry other flag names do not count.
                fValue= fDefaultValue;
            }
        }
    }

    /**
     * Returns the key used in the memento to store this object's state.
     * 
     * @return the key used in the memento to store this object's state
     */
    protected String getMementoKey() {
        return fKey;
    }

    /**
     * Saves the state of this memento value to the memento.
     * 
     * @param memento
     *            the memento to which to save state
     * 
     * @throws IllegalArgumentException
     *             if {@code memento} is null
     */
    public abstract void saveState(IMemento memento);

    /**
     * Loads the state of this memento from the memento.
     * 
     * @param memento
     *            the memento from which to load state
     * 
     * @throws IllegalArgumentException
     *             if {@code memento} is null
     */
    public abstract void loadState(IMemento memento);

}
