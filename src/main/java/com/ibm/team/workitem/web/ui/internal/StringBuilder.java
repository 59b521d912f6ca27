/*
 * Collects characters into a char array sized by the caller, with _size counting the characters
 * added. Appends write at position _size and then move it on. Insert, remove and reverse pass the
 * array to JSArrays helpers and keep _size in step.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class StringBuilder extends DojoObject {

    private char[] _characters;
    private int _size;

    public StringBuilder(int size) {
        super();

        _characters = new char[size];
        _size = 0;
    }

    public void appendCharacter(char ch) {
        // The post-increment writes to the current slot first, then moves _size to the next one.
        _characters[_size++] = ch;
    }

    public void appendString(String string) {
        int length = string.length();

        for (int i = 0; i < length; i++) {
            appendCharacter(string.charAt(i));
        }
    }

    public void insertCharacter(int index, char ch) {
        JSArrays.spliceCharacter(_characters, index, 0, new char[] { ch });
        _size++;
    }

    public void remove(int index, int size) {
        JSArrays.spliceCharacter(_characters, index, size, new char[] {});
        // _size drops by the count removed, so remove(2, 3) on a length of 7 leaves 4.
        _size -= size;
    }

    @Override
    public String toString() {
        return JSArrays.joinCharacters(_characters, "");
    }

    public void reverse() {
        _characters = JSArrays.reverseCharacters(_characters);
    }

    public int length() {
        // Returns the counted characters, not the capacity given to the constructor.
        return _size;
    }
}
