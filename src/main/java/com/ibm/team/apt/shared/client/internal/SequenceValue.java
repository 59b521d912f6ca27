/*
 * Declares the script-side face of a sequence value used for ordering; the stub annotations map
 * the class and FACTORY onto the named client script classes. Their behaviour comes from those
 * classes. With a private constructor, outside code gets values only from FACTORY or the NEW and
 * INITIAL fields.
 */
package com.ibm.team.apt.shared.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Mirror API only for a SequenceValue instance
 */
@Stub("com.ibm.team.apt.client.SequenceValue")
public class SequenceValue extends DojoObject {

    private SequenceValue() {
    }

    public native String serializeSequenceValue(String ranker);

    public native int compareTo(SequenceValue other);

    public native boolean equals(SequenceValue other);

    public native boolean isNew();

    public native String getRawValue();

    /**
     * Derives values relative to existing ones: one after, one before, one between two, or one
     * parsed from a raw string for a ranker.
     */
    @Stub(value = "com.ibm.team.apt.client.SequenceValue.FACTORY", additionalRequires = {
            "com.ibm.team.apt.client.SequenceValue" }, noRequires = true)
    public static class FACTORY extends DojoObject {
        public static native SequenceValue successor(SequenceValue other);

        public static native SequenceValue predecessor(SequenceValue other);

        public static native SequenceValue between(SequenceValue after, SequenceValue before);

        public static native SequenceValue valueOf(String raw, String ranker);
    };

    /**
     * Neither field is assigned in this class.
     */
    public static SequenceValue NEW;
    public static SequenceValue INITIAL;

}
