/*
 * Filters and prints debug messages by category, holding the enabled categories of each instance
 * in a bit set. The static initializer builds masked string tables with buildString and xorChars,
 * reads a debug property once through a privileged action, and may print a package version. Each
 * constructor then turns that shared property into category bits through loadOptions, unless it is
 * given a bit set. The out methods print text or a hex dump to standard output only when on(i) is
 * true, and set and unset change the bits later. An error while printing empties the bit set,
 * which silences that instance.
 */
package com.ibm.security.jgss;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.PropertyResource;

import java.io.PrintStream;
import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * Utility class for printing debugging messages.
 */
public class Debug {
	// Debug categories.
	public static final int	OPTS_ALL		      = 1;
	/**
	 * OPTS_ALL and OPTS_OFF are control values, not printable categories: out ignores both, on(i)
	 * treats bit 1 as enabling every category, and set never stores OPTS_OFF as a bit.
	 */
	public static final int	OPTS_OFF		      = 2;
	/**
	 * Category constants run from 3 to 11 and index categoryNames directly in out, so a new
	 * category needs an entry there and must stay below numOptions (12).
	 */
	public static final int	OPTS_CAT_APPLICATION  = 3;
	public static final int	OPTS_CAT_CONTEXT	  = 4;
	public static final int	OPTS_CAT_CREDENTIAL   = 5;
	public static final int	OPTS_CAT_MARSHAL	  = 6;
	public static final int	OPTS_CAT_MIC		  = 7;
	public static final int	OPTS_CAT_PROVIDER	  = 8;
	public static final int	OPTS_CAT_WRAP		  = 9;
	public static final int	OPTS_CAT_UNMARSHAL	  = 10;
	public static final int	OPTS_CAT_QOP          = 11;

	// Contains the number of options.
	private final int numOptions = 12;

	// Contains all the options that are enabled.
	private BitSet options;

	// Converts an array of bytes to hexadecimal.
	private HexDumpEncoder hexDumper;

	// Contains the value of the debug property.
	private static String debugProperty;

	// Message printed before exiting when the matching debug option is given.
    private static String lookupName;

	// Contains the names of the categories.
    private static final String[] categoryNames;

    // Contains the strings used in this class.
    private static final String[] strings;

	static {
		// Both tables are built once at class load by unmasking each literal, and the code reads
		// them only by fixed index, so the order of entries must not change.
		strings = new String[] {
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars(""))
		};
		categoryNames = new String[] {
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars("")),
			buildString(xorChars(""))
		};
		// The property is read inside doPrivileged, using this class's own permissions; on any
		// failure it counts as absent, so loadOptions then enables only the application category.
		try { debugProperty = (String)AccessController.doPrivileged(new DebugPropertyAction()); }
		catch(Exception e) {
			System.err.println(buildString(xorChars("")) + e.toString());
			debugProperty = null;
		}
		lookupName = buildString(xorChars(""));
		// Prints a message with a package version when the debug property has a given value.
		if (buildString(xorChars("")).equalsIgnoreCase(debugProperty)) {
			PrintStream printstream = System.out;
			StringBuilder stringbuilder = new StringBuilder();
			stringbuilder = stringbuilder.append(buildString(xorChars("")));
			printstream.println(stringbuilder.append(getPackageVersion(buildString(xorChars("")))).toString());
		}
	}

	/**
	 * Reads categories from the shared debug property; if parsing throws, the instance starts with
	 * no categories enabled instead of failing construction.
	 */
	public Debug() {
		options = new BitSet(numOptions);
		hexDumper = new HexDumpEncoder();
		try {
			loadOptions();
		} catch (Exception e) {
			System.out.println(strings[37] + e.toString());
			options = new BitSet(numOptions);
		}
	}

	/**
	 * A non-null bit set is used as is, not copied, so set and clear on this instance also change
	 * the caller's set until set(OPTS_OFF) or unset(OPTS_ALL) replaces it; a null bit set falls
	 * back to the debug property.
	 */
	public Debug(BitSet bitset) {
		options = new BitSet(numOptions);
		hexDumper = new HexDumpEncoder();
		try {
            if (bitset == null)
                loadOptions();
            else
                options = bitset;
		} catch (Exception e) {
			System.out.println(strings[36] + e.toString());
			new BitSet(numOptions);
		}
	}

	/**
	 * Prints category, thread name and message on one line. The thread name is left out only when
	 * the message first contains it after index 0: for thread "main", "got main" prints without
	 * the name, while "main done" still gets it.
	 */
	public void out(int i, String s) {
		String s1 = Thread.currentThread().getName();
		// Values 1 and 2 name no category to print under, so they are dropped before the bit test.
		if(i == 1 || i == 2)
			return;
		try{
			if(on(i)){
				PrintStream printstream;
				StringBuilder stringbuilder;
				try{
					printstream = System.out;
					// A category outside 0 to 11 makes this index throw; the outer handler then
					// prints an error and empties the bit set, so the instance prints nothing
					// afterward.
					stringbuilder = new StringBuilder().append(categoryNames[i]).append(" ");
                    String s2 = (s.indexOf(s1) > 0) ? "" : s1;
					stringbuilder = stringbuilder.append(s2).append(" ").append(s);
				}catch(Exception exception){
					throw exception;
				}
				printstream.println(stringbuilder.toString());
				System.out.flush();
			}
		} catch (Exception e) {
			System.out.println(strings[0] + e.toString());
			options = new BitSet(numOptions);
		}
	}

	/**
	 * Hex dumps the bytes under the category and thread name; a null array prints the category
	 * with a fixed message instead, and without the thread name.
	 */
	public void out(int i, byte abyte0[]) {
		String s = Thread.currentThread().getName();
		if(i == 1 || i == 2)
			return;
		try{
			if(on(i)){
				try{
					if(abyte0 == null)
        				System.out.println(categoryNames[i] + strings[35]);
					else{
        				String s1 = hexDumper.encodeBuffer(abyte0);
        				System.out.println(categoryNames[i] + " " + s + " " + s1);
        			}
				}catch(Exception exception){
					throw exception;
				}
				System.out.flush();
			}
		} catch (Throwable e) {
			// Any failure here, errors included, silently disables every category for this
			// instance without printing a message.
			options = new BitSet(numOptions);
		}
	}

	/**
	 * The tag argument is not used, so the output is the same as out(i, abyte0).
	 */
	void outBytesTagged(int i, byte abyte0[], String s) {
		out(i, abyte0);
	}

	/**
	 * True when the all flag or any single category is set; toString relies on this to recognise
	 * an empty set.
	 */
	public boolean on() {
		return options.get(OPTS_ALL) ||
			options.get(OPTS_CAT_APPLICATION) ||
			options.get(OPTS_CAT_CONTEXT) ||
			options.get(OPTS_CAT_CREDENTIAL) ||
			options.get(OPTS_CAT_MARSHAL) ||
			options.get(OPTS_CAT_MIC) ||
			options.get(OPTS_CAT_PROVIDER) ||
			options.get(OPTS_CAT_WRAP) ||
			options.get(OPTS_CAT_UNMARSHAL) ||
			options.get(OPTS_CAT_QOP);
	}

	/**
	 * The all bit enables every category, so on(5) is true when only bit 1 is set.
	 */
	public boolean on(int i) {
		return options.get(i) || options.get(OPTS_ALL);
	}

	/**
	 * OPTS_OFF discards every bit, OPTS_ALL included, by replacing the set.
	 */
	public void set(int i) {
		if(i == OPTS_OFF)
			this.options = new BitSet(numOptions);
		else
			this.options.set(i);
	}

	/**
	 * Unsetting OPTS_ALL clears every category as well, not only the all bit, so a later on(i) is
	 * false for each i; unsetting OPTS_OFF does nothing.
	 */
	public void unset(int i) {
		if(i == OPTS_OFF)
			return;
		if(i == OPTS_ALL)
			this.options = new BitSet(numOptions);
		else
			this.options.clear(i);
	}

	@Override
	public String toString() {
		// The all flag wins over single categories and an empty set gets its own message;
		// otherwise one fragment is appended for each enabled category, in a fixed order.
		String s = getClass().getName() + "";
		if(options.get(OPTS_ALL)){
			PropertyResource propertyresource = PropertyResource.getGeneralInstance();
			return s + propertyresource.getString(strings[25])  + "";
		}
		if (!on()) {
			PropertyResource propertyresource = PropertyResource.getGeneralInstance();
			return s + propertyresource.getString(strings[30]) + "";
		}
		if(options.get(OPTS_CAT_APPLICATION))
			s += strings[29];
		if(options.get(OPTS_CAT_CONTEXT))
			s += strings[34];
		if(options.get(OPTS_CAT_CREDENTIAL))
			s += strings[33];
		if(options.get(OPTS_CAT_MARSHAL))
			s += strings[27];
		if(options.get(OPTS_CAT_MIC))
			s += strings[28];
		if(options.get(OPTS_CAT_PROVIDER))
			s += strings[32];
		if(options.get(OPTS_CAT_WRAP))
			s += strings[31];
		if(options.get(OPTS_CAT_UNMARSHAL))
			s += strings[26];
		if(options.get(OPTS_CAT_QOP))
			s += strings[24];
		return s + "";
	}

	/**
	 * Tokens are read left to right and unknown tokens are ignored, and several tokens can map to
	 * one category. An off token empties the set and stops; an all token sets the all bit and
	 * stops, keeping bits from earlier tokens. Tokens after either one are never read.
	 */
	private void loadOptions() {
		// With no property at all, only the application category is enabled.
		if (debugProperty == null) {
			options.set(OPTS_CAT_APPLICATION);
		} else {
			StringTokenizer stringtokenizer = null;
			stringtokenizer = new StringTokenizer(debugProperty, strings[3]);
			while(stringtokenizer.hasMoreTokens()) {
				String s = stringtokenizer.nextToken();
				if (s.equalsIgnoreCase(strings[23])) {
					options = new BitSet(numOptions);
					return;
				} else if(s.equalsIgnoreCase(strings[6])) {
                   	options.set(OPTS_ALL);
                    return;
                } else if (s.equalsIgnoreCase(strings[1]) ||
                    s.equalsIgnoreCase(strings[11]))
                    options.set(OPTS_CAT_APPLICATION);
                else if (s.equalsIgnoreCase(strings[18]) ||
                    s.equalsIgnoreCase(strings[19]))
                    options.set(OPTS_CAT_CONTEXT);
                else if (s.equalsIgnoreCase(strings[20]))
                    options.set(OPTS_CAT_WRAP);
                else if (s.equalsIgnoreCase(strings[22]))
                    options.set(OPTS_CAT_MIC);
                else if (s.equalsIgnoreCase(strings[2]) ||
                    s.equalsIgnoreCase(strings[7]))
                    options.set(OPTS_CAT_MARSHAL);
                else if (s.equalsIgnoreCase(strings[5]) ||
                    s.equalsIgnoreCase(strings[16]))
                    options.set(OPTS_CAT_UNMARSHAL);
                else if (s.equalsIgnoreCase(strings[10]) ||
                    s.equalsIgnoreCase(strings[9]) ||
                    s.equalsIgnoreCase(strings[12]) ||
                    s.equalsIgnoreCase(strings[14]))
                    options.set(OPTS_CAT_PROVIDER);
                else if (s.equalsIgnoreCase(strings[15]) ||
                    s.equalsIgnoreCase(strings[8]) ||
                    s.equalsIgnoreCase(strings[13]) ||
                    s.equalsIgnoreCase(strings[21]))
                    options.set(OPTS_CAT_CREDENTIAL);
                else if (s.equalsIgnoreCase(strings[4]))
                    options.set(OPTS_CAT_QOP);
                else if (s.equalsIgnoreCase(strings[17])) {
					// This token ends the whole process with status 1 after printing lookupName,
					// so the constructor never returns.
					System.out.println(lookupName);
					System.out.flush();
					System.exit(1);
                }
			}
			if(options.size() == 0)
				options.set(OPTS_CAT_APPLICATION);
		}
	}

	/**
	 * Loads the named class and returns part of its package's implementation version; a missing
	 * class, package or version throws inside the try and yields the fallback string instead.
	 */
	private static String getPackageVersion(String s) {
		String s1 = strings[38];
		try{
			Class class1 = Class.forName(s);
			Package p = class1.getPackage();
			String v = p.getImplementationVersion();
			return v.substring(v.indexOf("") + 1);
		} catch (Exception e) {
			return s1;
		}
	}

    // Strings of a single character get an extra mask on that character.
    private static char[] xorChars(String str) {
        // The single-character case changes the caller's array in place and returns that same
        // array.
        char[] c = str.toCharArray();
        int len;
        do {
            len = c.length;
            if (len >= 2)
                return c;
        } while (len == 0);
        c[0] ^= 0x4a;
        return c;
    }

    // Masks each character with a key chosen by its position modulo 5.
    private static String buildString(char[] c) {
        // Keys repeat every five positions, so position 7 uses the key for 7 % 5 = 2, which is
        // 0x10.
        int len = c.length;
        int pos = 0;
        do {
            int k0;
            switch (pos % 5) {
                case 0:
                    k0 = 0x00000040;
                    break;

                case 1:
                    k0 = 0x00000074;
                    break;

                case 2:
                    k0 = 0x00000010;
                    break;

                case 3:
                    k0 = 0x00000013;
                    break;

                default:
                    k0 = 0x0000004a;
                    break;
            }
            c[pos] ^= k0;
            pos++;
        } while (pos < len);
        // The input array is changed in place; interning makes equal results share one String
        // instance.
        return new String(c).intern();
    }

}
