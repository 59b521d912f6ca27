/*
 * Static string helpers: a null-or-empty test, upper-casing of the first character, joining arrays
 * with or without a separator, splitting on one delimiter character, stripping one character from
 * each end, and comparisons through a Collator for the default locale. The private constructor
 * keeps the class from being instantiated.
 */
package com.ibm.team.repository.common.utest.framework.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class StringUtils
{
    public final static boolean isEmpty(String s)
    {
        // Null counts as empty, the same as a zero-length string.
        return (s == null || s.length() == 0) ? true : false;
    }
    
    public static String capitalize(String s)
    {
        // An empty string is returned unchanged because chars[0] would not exist; a null argument
        // throws NullPointerException here.
        if (s.length() == 0)
        {
            return s;
        }
        char[] chars = s.toCharArray();
        // Only the first character changes: "abc" becomes "Abc", and "ABC" comes back unchanged.
        chars[0] = Character.toUpperCase(chars[0]);
        return new String(chars);
    }
    
    public static String concat(String[] arr)
    {
        StringBuffer sb = new StringBuffer();
        // No separator is placed between elements, and a null element is appended as the text
        // "null".
        for (int i = 0; i < arr.length; i++)
        {
            sb.append(arr[i]);
        }
        return sb.toString();
    }
    
    public static String concat(String s1, String s2)
    {
        return s1.concat(s2);
    }
    
    public static String concat(String s1, String s2, char cSep)
    {
        return concat(new String[] { s1, s2 }, cSep);
    }
    
    public static String concat(String[] arr, char cSep)
    {
        return concat(arr, String.valueOf(cSep));
    }
    
    public static String concat(String[] arr, String sSep)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arr.length; i++)
        {
            // The separator goes before every element except the first, so {"a","b","c"} with ","
            // gives "a,b,c"; an empty array gives "".
            if (i > 0)
            {
                sb.append(sSep);
            }
            sb.append(arr[i]);
        }
        return sb.toString();
    }
    
    public static String[] fromString(String s, char c)
    {
        // StringTokenizer merges consecutive delimiters and drops leading and trailing ones, so
        // "a,,b," split on ',' gives {"a","b"}, never empty strings.
        StringTokenizer st = new StringTokenizer(s, String.valueOf(c));
        List<String> l = new ArrayList<String>(10);
        while (st.hasMoreTokens())
        {
            l.add(st.nextToken());
        }
        return (String[]) ArrayUtils.toTypedArray(l, String.class);
    }
    
    public static final String trim(String s, char c)
    {
        String sTrimmed = s;
        String sTemp = String.valueOf(c);
        // At most one character is removed from each end: "//a//" with '/' gives "/a/", and "/"
        // alone gives "".
        if (sTrimmed.startsWith(sTemp))
        {
            sTrimmed = s.substring(1);
        }
        if (sTrimmed.endsWith(sTemp))
        {
            sTrimmed = sTrimmed.substring(0, sTrimmed.length() - 1);
        }
        return sTrimmed;
    }
    
    public char charAt(String s, int pos)
    {
        return s.charAt(pos);
    }
    
    public static int compareStrings(String s1, String s2)
    {
        // A new Collator is fetched on each call, so the order follows whatever the default locale
        // is at that moment.
        Collator c = getCollator();
        return c.compare(s1, s2);
    }
    
    private static Collator getCollator()
    {
        return Collator.getInstance(Locale.getDefault());
    }
    
    public static int compareCharacters(char char1, char char2)
    {
        MutableString str1 = null, str2 = null;
        str1 = new MutableString();
        str2 = new MutableString();
        Collator c = getCollator();
        // Each char is set into a MutableString and compared in its toString() form, so the
        // default-locale Collator decides the order rather than the char codes.
        str1.setInternalString(char1);
        str2.setInternalString(char2);
        int ret = c.compare(str1.toString(), str2.toString());
        return ret;
    }
    
    private StringUtils()
    {
        // not used
    }
}
