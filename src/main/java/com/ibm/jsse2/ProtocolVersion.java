/*
 * Models SSL/TLS protocol versions as 16-bit codes split into a major and a minor byte, with
 * shared instances for codes 0x0300 to 0x0303, fixed minimum and maximum bounds, and client and
 * server defaults. The class initializer builds a name table first, passing each entry through
 * toXorChars and then fromXorChars, and every later constant and name array reads from it by
 * index. forVersion packs two bytes into a code, and forCode turns that code into an instance.
 * forName maps a name to one of the four shared instances, and instances order by code.
 */
package com.ibm.jsse2;

public final class ProtocolVersion implements Comparable<ProtocolVersion> {

	static final int MASK = 0xFFFF;
	static final int ZERO = 0x0000;
	
	static final ProtocolVersion UNKNOWN;
	static final ProtocolVersion SSL2;
	static final ProtocolVersion SSL3;
	static final ProtocolVersion TLS10;
	static final ProtocolVersion TLS11;
	static final ProtocolVersion TLS12;

	static final int SSL3_CODE = 0x0300;
	static final int TLS10_CODE = 0x0301;
	static final int TLS11_CODE = 0x0302;
	static final int TLS12_CODE = 0x0303;

	static final ProtocolVersion MINIMUM;
	static final ProtocolVersion MAXIMUM;
	static final ProtocolVersion DEFAULT_CLIENT;
	static final ProtocolVersion DEFAULT_SERVER;

	static final String[] DEFAULT_NAMES;
	static final String[] SUPPORTED_NAMES;
	
	static final String[] SSL3_NAMES;
	static final String[] SSL3_ALIASES;
	static final String[] TLS10_NAMES;
	static final String[] TLS10_ALIASES;
	static final String[] TLS11_NAMES;
	static final String[] TLS12_NAMES;

	// Encoded string table, decoded once when the class is loaded
	private static final String[] DECODED_NAMES;
	
	static {
	    // Later constants read this table by index, so reordering entries changes which name each
	    // constant gets.
	    DECODED_NAMES = new String[] {
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars("")),
	    	fromXorChars(toXorChars(""))
	    };
		
		// With code -1 the constructor gives major (byte)0xFF and minor (byte)0xFF, so both fields
		// are -1.
		UNKNOWN= new ProtocolVersion( -1, DECODED_NAMES[7]);
	    SSL2 = new ProtocolVersion( 0x0002,  DECODED_NAMES[5]);
		SSL3 = new ProtocolVersion( 0x0300, DECODED_NAMES[4]);
		TLS10 = new ProtocolVersion( 0x0301,  DECODED_NAMES[3]);
		TLS11 = new ProtocolVersion( 0x0302,  DECODED_NAMES[8]);
		TLS12 = new ProtocolVersion( 0x0303,  DECODED_NAMES[6]);
        // MINIMUM and MAXIMUM bound the shared range 0x0300 to 0x0303, while both defaults sit at
        // 0x0301.
        MINIMUM = SSL3;

        MAXIMUM = TLS12;

        DEFAULT_CLIENT = TLS10;

        DEFAULT_SERVER = TLS10;

		// The second default name is decoded on its own and is not stored in the table.
		DEFAULT_NAMES = new String[] {DECODED_NAMES[1], fromXorChars(toXorChars(""))};

        // Entry 1 is the extra name that forName also accepts for SSL3; the other entries are the
        // TLS10, TLS11 and TLS12 names.
        SUPPORTED_NAMES = new String[] {DECODED_NAMES[1], DECODED_NAMES[3], DECODED_NAMES[8], DECODED_NAMES[6]};
		
		SSL3_NAMES = new String[] {DECODED_NAMES[4]};

		SSL3_ALIASES = new String[] {DECODED_NAMES[4]};

		TLS10_NAMES = new String[] {DECODED_NAMES[3]};

		TLS10_ALIASES = new String[] {DECODED_NAMES[3]};

		TLS11_NAMES = new String[] {DECODED_NAMES[8]};
		
		TLS12_NAMES = new String[] {DECODED_NAMES[6]}; 
	}
	
    public final byte major;
    public final byte minor;
	public final int code;
	final String name;

    /**
     * Casting to byte keeps the low eight bits, so code 0x0302 gives major 3 and minor 2.
     */
    private ProtocolVersion(int code, String name) {
        this.code = code;
        this.name = name;
        this.major = (byte) (code >>> 8);
        this.minor = (byte) (code & 0xFF);
    }

    /**
     * The four known codes return shared instances. Any other code, 0x0002 included, gets a new
     * instance on each call, named table entry 0 followed by the major and minor numbers in
     * decimal. For example, 0x0304 gives entry 0 + "3" + "4".
     */
    private static ProtocolVersion forCode(int code) {
    	if (code == SSL3.code) {
    		return SSL3;
        } else if (code == TLS10.code) {
        	return TLS10;
        } else if (code == TLS11.code) {
        	return TLS11;
        } else if (code == TLS12.code) {
        	return TLS12;
        } else {
        	String name = DECODED_NAMES[0] + ((code >>> 8) & 0xFF) + "" + (code & 0xFF);
            return new ProtocolVersion(code, name);
        }
    }
	
    /**
     * Each argument is masked to its low byte, so forVersion(3, 1) builds 0x0301 and returns
     * TLS10, while forVersion(-1, 2) builds 0xFF02.
     */
    public static ProtocolVersion forVersion(int major, int minor) {
        return forCode(
         ((major & 0xFF) << 8) |
         (minor & 0xFF));
    }

    /**
     * Only the four shared instances can come back from here. A null name throws with table entry
     * 2 as the message, and an unmatched name throws with itself as the message.
     */
    static ProtocolVersion forName(String name) {
        if (name == null) {
        	throw new IllegalArgumentException(DECODED_NAMES[2]);
        } else if (name.equals(SSL3.name) || name.equals(DECODED_NAMES[1])) { 
            return SSL3;
        } else if (name.equals(TLS10.name)) {
            return TLS10;
        } else if (name.equals(TLS11.name)) {
            return TLS11;
        } else if (name.equals(TLS12.name)) {
            return TLS12;
        } else {
        	throw new IllegalArgumentException(name);
        }
    }
    
    @Override
    public String toString() {
		return name;
	}
    
    @Override
    public int compareTo(ProtocolVersion that) {
        // Codes are at most 0xFFFF, or -1 for UNKNOWN, so the difference cannot overflow an int.
        return this.code - that.code;
    }
    
    // Strings shorter than two characters get their first character masked with a fixed key
    private static char[] toXorChars(String s) {
    	char[] input = s.toCharArray();
    	if (input.length >= 2) {
    		return input;
    	}
    	while (input.length == 0) {
    		// an empty input never leaves this loop
    	}
    	input[0] ^= 116;
    	return input;
    }
    
    // Each character is masked with a key chosen by its position modulo 5
    private static String fromXorChars(char[] input) {
    	// The key cycle repeats every five characters, so position 7 uses 7 % 5 = 2 and mask 64.
    	int i = 0;
    	do {
    		char mask;
    		switch (i % 5) {
    		case 0:
    			mask = 38; break;
    		case 1:
    			mask = 69; break;
    		case 2:
    			mask = 64; break;
    		case 3:
    			mask = 96; break;
    		default:
    			mask = 116; break;
    		}
    		input[i] = (char) (input[i] ^ mask);
    		i++;
    	} while (i < input.length);
    	// Interning makes equal decoded names share one String instance.
    	return new String(input).intern();
    }
}
