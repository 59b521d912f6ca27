/*
 * Wraps a primitive int array held in one field and offers queries, bulk updates and transforms
 * over it. Every method reads the array through value(), which puts an empty array in place of a
 * null field, so an instance built with the no-argument constructor behaves as empty. collect,
 * select, reverse and concatenate return new arrays and leave the wrapped one unchanged, while
 * set, setAll and value(int[]) change state in place. value(int[]) stores the caller's reference,
 * so later writes through either side are seen by both.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.Vector;

public class IntArray extends ObjectCollectionWrapper {

    private int fValue[];

    public IntArray() {
        super();
    }

    public IntArray(int[] anArray) {
        super();
        value(anArray);
    }

    public IntArray(int aSize) {
        super();
        value(new int[aSize]);
    }

    public static int[] array(int anInt) {
        int[] anArray = new int[1];
        anArray[0] = anInt;
        return anArray;
    }

    public static int[] array(int anObj1, int anObj2) {
        int[] anArray = new int[2];
        anArray[0] = anObj1;
        anArray[1] = anObj2;
        return anArray;
    }

    public static int[] array(int anObj1, int anObj2, int anObj3) {
        int[] anArray = new int[3];
        anArray[0] = anObj1;
        anArray[1] = anObj2;
        anArray[2] = anObj3;
        return anArray;
    }

    public static int[] array(int anObj1, int anObj2, int anObj3, int anObj4) {
        int[] anArray = new int[4];
        anArray[0] = anObj1;
        anArray[1] = anObj2;
        anArray[2] = anObj3;
        anArray[3] = anObj4;
        return anArray;
    }

    public int at(int index) {
        // Only the upper bound is checked here; a negative index reaches the array access, and its
        // exception is replaced by one whose message comes from Messages.
        if (index >= value().length)
            throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + " >= " + value().length);
        try {
            return value()[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + Messages.getString("_NoId.IntArray.1")); //$NON-NLS-1$
        }
    }

    public float avg() {
        // The cast happens before dividing, so {1, 2} gives 3 / 2 = 1.5 rather than 1; an empty
        // array gives 0f / 0, which is NaN.
        return (float) sum() / size();
    }

    public int[] collect(IntFunction aFunction) {
        int[] newArray = new int[value().length];
        for (int i = 0; i < value().length; i++)
            newArray[i] = aFunction.value(value()[i]);
        return newArray;
    }

    public int[] concatenate(int[] anArray2) {
        int[] anArray = new int[value().length + anArray2.length];
        for (int i = 0; i < value().length; i++)
            anArray[i] = value()[i];
        for (int i = 0; i < anArray2.length; i++)
            anArray[value().length + i] = anArray2[i];
        return anArray;
    }

    public boolean conform(BooleanIntFunction aFunction) {
        for (int i = 0; i < value().length; i++)
            if (aFunction.value(value()[i]) == false) return false;
        return true;
    }

    public boolean contains(int anObject) {
        if (indexOf(anObject) >= 0) return true;
        return false;
    }

    public void copyInto(int[] anArray) {
        // Walking from the end means a destination shorter than this array fails on its first
        // write, before anything is copied.
        for (int i = value().length; i-- > 0;) {
            anArray[i] = value()[i];
        }
    }

    public Enumeration elements() {
        return new IntArrayEnumerator(value());
    }

    /**
     * Takes an int[] and so overloads rather than overrides Object.equals; equality needs the same
     * length and the same element at every index.
     */
    public boolean equals(int[] array2) {
        if (value().length != array2.length) return false;
        for (int i = 0; i < value().length; i++)
            if (value()[i] != array2[i]) return false;
        return true;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the array is empty, as last() does.
     */
    public int first() {
        return value()[0];
    }

    public int indexOf(int anObject) {
        return indexOf(anObject, 0);
    }

    /**
     * Scans forward from index inclusive; a negative start throws on the first access.
     */
    public int indexOf(int anObject, int index) {
        for (int i = index; i < value().length; i++) {
            if (anObject == value()[i]) return i;
        }
        return -1;
    }

    public int last() {
        return value()[value().length - 1];
    }

    public int[] reverse() {
        int l = value().length;
        int[] anArray = new int[l];
        for (int i = 0; i < l; i++)
            anArray[i] = value()[l - 1 - i];
        return anArray;
    }

    public int[] select(BooleanIntFunction aFunction) {
        // Sized for the worst case, then trimmed: {3, 8, 5} with a test of greater than 4 fills
        // two slots, so j is 2 and the result is {8, 5}.
        int[] newArray = new int[value().length];
        int j = 0;
        for (int i = 0; i < value().length; i++)
            if (aFunction.value(value()[i])) newArray[j++] = value()[i];
        int[] finalArray = new int[j];
        System.arraycopy(newArray, 0, finalArray, 0, j);
        return finalArray;
    }

    public void set(int obj, int index) {
        // As in at, a negative index is not checked here and throws from the array write instead.
        if (index >= value().length) throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + Messages.getString("_NoId.IntArray.2") + value().length); //$NON-NLS-1$
        value()[index] = obj;
    }

    public void setAll(int j) {
        for (int i = 0; i < value().length; i++)
            this.set(j, i);
    }

    public int size() {
        return value().length;
    }

    public int sum() {
        int aSum = 0;
        // Uses int arithmetic, so a large total wraps around without any error.
        for (int i = 0; i < value().length; i++)
            aSum += value()[i];
        return aSum;
    }

    public String toString() {
        StringBuffer aBuffer = new StringBuffer();
        aBuffer.append(ClassShortName.name(this));
        aBuffer.append(Messages.getString("_NoId.IntArray.3")); //$NON-NLS-1$
        // Arrays do not override toString, so this appends the array's type-and-hash text, not its
        // elements.
        aBuffer.append(value().toString());
        aBuffer.append(Messages.getString("_NoId.IntArray.4")); //$NON-NLS-1$
        return aBuffer.toString();
    }

    public StSet toStSet() {
        StSet aSet = new StSet();
        Enumeration e = new IntArrayEnumerator(this.value());
        while (e.hasMoreElements())
            aSet.add(e.nextElement());
        return aSet;
    }

    public Vector toVector() {
        int max = value().length;
        // Presized to the element count so adding every element never grows the Vector.
        Vector aVector = new Vector(max);
        for (int i = 0; i < max; i++)
            aVector.addElement(AutoWrap.wrap(value()[i]));
        return aVector;
    }

    public int[] value() {
        // Replacing null with an empty array lets every other method use length without a null
        // check.
        if (fValue == null) {
            fValue = new int[0];
        }
        return fValue;
    }

    public void value(int[] aValue) {
        fValue = aValue;
    }

}
