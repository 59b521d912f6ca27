package com.ibm.team.repository.common.util.tests;

import com.ibm.team.repository.common.util.ObfuscationHelper;

import junit.framework.TestCase;

public class ObfuscationHelperTests extends TestCase {

	public ObfuscationHelperTests() {
		super();
	}

	/**
	 * The byte form is checked by decoding encrypt's output as UTF-8 and re-encoding that string
	 * before decrypt, so this round trip only holds while the output bytes are text that survives
	 * a UTF-8 round trip unchanged.
	 */
	public void testEncryptDecrypt() throws Exception {
		String cipherText = new String(ObfuscationHelper.encrypt("hello there".getBytes("UTF-8")),"UTF-8");
		// The literal is fixed and repeated in the String test below, so any change to how output
		// is produced breaks both tests together and keeps the two APIs in step.
		assertEquals("YZCzl1HtlHl11/Hc6KCw/Q==", cipherText);
		assertEquals("hello there",new String(ObfuscationHelper.decrypt(cipherText.getBytes("UTF-8")),"UTF-8"));
	}

	public void testEncryptStringDecryptString() throws Exception {
		String cipherText = ObfuscationHelper.encryptString("hello there");
		assertEquals("YZCzl1HtlHl11/Hc6KCw/Q==", cipherText);
		assertEquals("hello there",ObfuscationHelper.decryptString(cipherText));
	}

	public void testEncryptDecryptNewline() throws Exception {
		String cipherText = new String(ObfuscationHelper.encrypt("hello\nthere\n".getBytes("UTF-8")),"UTF-8");
		// The newlines in the clear text must be carried through the round trip, and the expected
		// output itself contains no newline.
		assertEquals("HNGO34dIF0OdDm6qL603eA==", cipherText);
		assertEquals("hello\nthere\n",new String(ObfuscationHelper.decrypt(cipherText.getBytes("UTF-8")),"UTF-8"));
	}

	public void testEncryptStringDecryptStringNewline() throws Exception {
		String cipherText = ObfuscationHelper.encryptString("hello\nthere\n");
		assertEquals("HNGO34dIF0OdDm6qL603eA==", cipherText);
		assertEquals("hello\nthere\n",ObfuscationHelper.decryptString(cipherText));
	}

	public void testEncryptDecryptLongString() throws Exception {
		String cipherText = new String(ObfuscationHelper.encrypt("hello goodbye hello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbye".getBytes("UTF-8")),"UTF-8");
		// The expected text is one unbroken line, so long input must not produce wrapped output,
		// and decrypt must accept that same single line back.
		assertEquals("PFrBQ68tEVlkegEF0JtiQSEejdBQUrXqX86NEbVJMU2l2aMuOt7tpDxawUOvLRFZG2ZpRzS9BLzXQHKfQFfg43BgPnZCKqoOkU4ZDlBvsW2LGHgT3eqi6TwKi6vuNTWaaknVbz12xM0hEPm9oSFEyblQTh73V79DIR6N0FBStepfzo0RtUkxTaXZoy463u2kPFrBQ68tEVkbZmlHNL0EvNdAcp9AV+DjcGA+dkIqqg6RThkOUG+xbYsYeBPd6qLpPAqLq+41NZpqSdVvPXbEzSEQ+b2hIUTJuVBOHvdXv0MhHo3QUFK16l/OjRG1STFNpdmjLjre7aQ8WsFDry0RWRtmaUc0vQS810Byn0BX4ONwYD52QiqqDpFOGQ5Qb7Ftixh4E93qounUisovneh62Q==", cipherText);
		assertEquals("hello goodbye hello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbye",new String(ObfuscationHelper.decrypt(cipherText.getBytes("UTF-8")),"UTF-8"));
	}

	public void testEncryptStringDecryptStringLongString() throws Exception {
		String cipherText = ObfuscationHelper.encryptString("hello goodbye hello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbye");
		assertEquals("PFrBQ68tEVlkegEF0JtiQSEejdBQUrXqX86NEbVJMU2l2aMuOt7tpDxawUOvLRFZG2ZpRzS9BLzXQHKfQFfg43BgPnZCKqoOkU4ZDlBvsW2LGHgT3eqi6TwKi6vuNTWaaknVbz12xM0hEPm9oSFEyblQTh73V79DIR6N0FBStepfzo0RtUkxTaXZoy463u2kPFrBQ68tEVkbZmlHNL0EvNdAcp9AV+DjcGA+dkIqqg6RThkOUG+xbYsYeBPd6qLpPAqLq+41NZpqSdVvPXbEzSEQ+b2hIUTJuVBOHvdXv0MhHo3QUFK16l/OjRG1STFNpdmjLjre7aQ8WsFDry0RWRtmaUc0vQS810Byn0BX4ONwYD52QiqqDpFOGQ5Qb7Ftixh4E93qounUisovneh62Q==", cipherText);
		assertEquals("hello goodbye hello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbyehello goodbye",ObfuscationHelper.decryptString(cipherText));
	}

	public void testEncryptDecryptNonEnglish() throws Exception {
		// The two characters take six bytes in UTF-8, so this checks that multi-byte input
		// round-trips exactly; the String test must give the same literal as encrypting these
		// UTF-8 bytes.
		String cipherText = new String(ObfuscationHelper.encrypt("中文".getBytes("UTF-8")),"UTF-8");
		assertEquals("51Key7LGrDU=", cipherText);
		assertEquals("中文",new String(ObfuscationHelper.decrypt(cipherText.getBytes("UTF-8")),"UTF-8"));
	}

	public void testEncryptStringDecryptStringNonEnglish() throws Exception {
		String cipherText = ObfuscationHelper.encryptString("中文");
		assertEquals("51Key7LGrDU=", cipherText);
		assertEquals("中文",ObfuscationHelper.decryptString(cipherText));
	}

    /**
     * fail() throws AssertionFailedError, which the IllegalArgumentException catch does not take,
     * so the test fails if the call returns normally.
     */
    public void testEncryptNullArgument() throws Exception
    {
        try {
            ObfuscationHelper.encrypt(null);
            fail();
        }
        catch (IllegalArgumentException exception) {
            // The message names the byte-array parameter "input".
            assertEquals("Parameter \"input\" must not be null.", exception.getMessage());
        }
    }

    public void testEncryptStringNullArgument() throws Exception
    {
        try {
            ObfuscationHelper.encryptString(null);
            fail();
        }
        catch (IllegalArgumentException exception) {
            // The message names "clearText" rather than "input", so the null check that fires here
            // is encryptString's own and not encrypt's.
            assertEquals("Parameter \"clearText\" must not be null.", exception.getMessage());
        }
    }

    public void testDecryptNullArgument() throws Exception
    {
        try {
            ObfuscationHelper.decrypt(null);
            fail();
        }
        catch (IllegalArgumentException exception) {
            // Both decrypt forms must report the same parameter name, "encryptedText", as the
            // String test below also expects.
            assertEquals("Parameter \"encryptedText\" must not be null.", exception.getMessage());
        }
    }

    public void testDecryptStringNullArgument() throws Exception
    {
        try {
            ObfuscationHelper.decryptString(null);
            fail();
        }
        catch (IllegalArgumentException exception) {
            assertEquals("Parameter \"encryptedText\" must not be null.", exception.getMessage());
        }
    }
}
