/*
 * Locates, loads and checks a native crypto library, and declares the native entry points that the
 * rest of the package calls once that library is loaded. The static initializer builds a table of
 * decoded strings and a Debug handle, sets checksEnabled, clears the platform fields and then runs
 * a privileged action. osName, osArch and platformFlavor are shared state set through the
 * package-private setters; getBasePath and loadLibrary dereference osName, so it must be set
 * before either runs. loadLibrary chooses a file under getBasePath from the OS and architecture
 * and hands it to tryLoad. checkInstallPath and checkVersion then compare an ICCContext against
 * that base path and a version file, and both return early when checksEnabled is false. Because
 * loadLibrary can clear checksEnabled, it should run before those checks.
 */
package com.ibm.crypto.plus.provider.icc;

import com.ibm.misc.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.ProviderException;

final class NativeInterface
{
  /**
   * Null means detailed messages are off. When it is non-null, loadLibrary and checkInstallPath
   * put the OS, architecture or install path into their exception text instead of the short
   * generic message.
   */
  private static Debug debug;
  private static final boolean verifyPaths = true;
  /**
   * Gates four things: the exception for an unknown platform, the exception for a failed load,
   * checkInstallPath and checkVersion. The static initializer sets it to true, and loadLibrary
   * clears it for one OS branch. Once cleared, nothing in this class sets it back.
   */
  private static boolean checksEnabled;
  private static final boolean traceEnabled = false;
  /**
   * Inside loadLibrary the parameter of the same name shadows this field, so there the argument is
   * used.
   */
  private static final String libraryName;
  /**
   * Written only by setOsName and reset to null by the static initializer. getBasePath and
   * loadLibrary call methods on it without a null check.
   */
  private static String osName;
  private static String osArch;
  /**
   * getBasePath compares it with one table entry to choose which system property gives the root
   * directory. Null is allowed and keeps the default property.
   */
  private static String platformFlavor;
  /**
   * Holds 71 decoded entries, indices 0 to 70, which serve as system property keys, platform
   * names, file name prefixes and suffixes, and message text. The highest index read, 70 in
   * readVersion, matches the table length.
   */
  private static final String[] strings;

  public static String getOsName()
  {
    return osName;
  }

  public static String getOsArch() {
    return osArch;
  }

  /**
   * Computes the directory the native library and its data live in, reading the properties fresh
   * on every call so later setter changes take effect. If the chosen property is unset, str is
   * null and string concatenation starts the result with the literal text null.
   */
  static String getBasePath() {
    String str = System.getProperty(strings[60]);
    // The catch only rethrows, so any ProviderException propagates unchanged. The flavor check is
    // null-safe because of the leading null test.
    try { if ((platformFlavor != null) && (platformFlavor.equals(strings[63])))
        str = System.getProperty(strings[56]);
    }
    catch (ProviderException e) {
      // Appends two path segments. On the OS matching strings[57], the second segment is the
      // runtime value of the property strings[61]; every other OS gets two fixed segments. For
      // example, a root R yields R, separator, first segment, separator, second segment.
      throw e; }  str = osName.equals(strings[57]) ? str + File.separator + strings[62] + File.separator + System.getProperty(strings[61]) : str + File.separator + strings[59] + File.separator + strings[58];
    return str;
  }

  // Picks the platform specific file name of the native library and loads it from the base path.
  static void loadLibrary(String libraryName, boolean archSpecific)
  {
    // Every candidate file below is resolved relative to this directory, so getBasePath's OS and
    // flavor rules also decide where the library is looked for.
    String libraryPath = getBasePath();

    File libPath = null;
    // This first OS test is a prefix match, while the others are exact equality. Names here carry
    // only a suffix and no prefix.
    try { if (osName.startsWith(strings[26])) {
        // When archSpecific is false, the default file name is chosen whatever the architecture.
        // The else branch covers every other architecture, so this OS always gets a path.
        if ((osArch.equals(strings[22])) || (!archSpecific))
          libPath = new File(libraryPath, libraryName + strings[49]);
        else
          libPath = new File(libraryPath, libraryName + strings[15]);
      }
      else
      {
        // Each recognized architecture maps to its own prefix and suffix pair around libraryName.
        // An architecture outside this chain leaves libPath null, which the check further down
        // handles.
        if (osName.equals(strings[51]))
        {
          // With archSpecific false this first option wins regardless of osArch, so the
          // architecture chain is only consulted for arch-specific loads.
          if ((osArch.equals(strings[42])) || (!archSpecific))
            libPath = new File(libraryPath, strings[19] + libraryName + strings[31]);
          else if ((osArch.equals(strings[40])) || (osArch.equals(strings[14])))
            libPath = new File(libraryPath, strings[7] + libraryName + strings[30]);
          else if (osArch.equals(strings[28]))
            libPath = new File(libraryPath, strings[27] + libraryName + strings[29]);
          else if (osArch.equals(strings[23]))
            libPath = new File(libraryPath, strings[21] + libraryName + strings[32]);
          else if (osArch.equals(strings[12]))
            libPath = new File(libraryPath, strings[52] + libraryName + strings[39]);
          else if (osArch.equals(strings[3]))
            libPath = new File(libraryPath, strings[36] + libraryName + strings[46]);
          else if (osArch.equals(strings[16]))
            libPath = new File(libraryPath, strings[4] + libraryName + strings[33]);
        }
        else if ((osName.equals(strings[35])) || (osName.equals(strings[11]))) {
          // Two OS names share this branch. Any architecture other than the two listed, with
          // archSpecific true, leaves libPath null.
          if ((osArch.equals(strings[10])) || (!archSpecific))
            libPath = new File(libraryPath, strings[8] + libraryName + strings[25]);
          else if (osArch.equals(strings[45]))
            libPath = new File(libraryPath, strings[24] + libraryName + strings[20]);
        }
        else if (osName.equals(strings[50]))
        {
          // The install and version checks are switched off on this platform.
          checksEnabled = false;
          // checksEnabled is already false here, so an unmatched architecture makes loadLibrary
          // return quietly, and archSpecific plays no part on this OS.
          if (osArch.equals(strings[5]))
            libPath = new File(libraryPath, strings[44] + libraryName + strings[6]);
        }
        else if (osName.equals(strings[47])) {
          // The else makes every architecture other than strings[38] fall back to the alternate
          // name, so this branch never leaves libPath null.
          if ((osArch.equals(strings[38])) || (!archSpecific))
            libPath = new File(libraryPath, strings[13] + libraryName + strings[48]);
          else
            libPath = new File(libraryPath, strings[41] + libraryName + strings[9]);
        }
      }
    }
    catch (ProviderException e) {
      // Only rethrows. Nothing in this try block creates a ProviderException itself.
      throw e;
    }

    // A null libPath means no branch matched the platform. That is fatal only while checks are
    // enabled; otherwise the method returns without loading anything, and a later native call then
    // fails with UnsatisfiedLinkError from the JVM.
    try { if (libPath == null) {
        if (checksEnabled) {
          // The message joins the text pieces with the OS name and architecture, so the
          // unsupported pair shows up in the error.
          throw new ProviderException(strings[18] + osName + strings[43] + osArch);
        }

        return;
      }

      boolean success = tryLoad(libPath);
      // A load failure is ignored when checks are off, as on the OS branch that clears
      // checksEnabled.
      if ((!success) && (checksEnabled))
      {
        // The short message is used unless debug is non-null, in which case the OS and
        // architecture are added.
        String errmsg = strings[34];
        if (debug != null) {
          errmsg = strings[17] + osName + strings[37] + osArch;
        }
        throw new ProviderException(errmsg);
      }
    } catch (ProviderException e) {
      throw e;
    }
  }

  /**
   * Returns true only when the file exists and System.load completes. A missing file returns false
   * without trying, and any Throwable from System.load, such as UnsatisfiedLinkError, is swallowed
   * and also gives false.
   */
  private static boolean tryLoad(File libPath)
  {
    // System.load requires an absolute path name, hence getAbsolutePath rather than the relative
    // File.
    String path = libPath.getAbsolutePath();
    if (libPath.exists()) {
      try {
        System.load(path);
        return true; } catch (Throwable t) {
      }
    }
    return false;
  }

  /**
   * Requires the context's install directory to lie under the base directory. Both sides are
   * canonicalized first, so symbolic links and .. segments are resolved before the prefix
   * comparison. For example, a base resolving to /opt/x/lib accepts /opt/x/lib/icc but rejects
   * /tmp/icc.
   */
  static void checkInstallPath(ICCContext iccContext) throws ProviderException, ICCException {
    try {
      // Skipped entirely when checks are off, which also avoids the file system calls below.
      if (!checksEnabled) return;
      String seedPath = new File(getBasePath()).getCanonicalPath();
      String iccPath = new File(iccContext.getICCInstallPath()).getCanonicalPath();
      if (!iccPath.startsWith(seedPath)) {
        String errmsg = strings[0];
        if (debug != null) {
          // With debug on, the message includes the offending canonical path; otherwise it stays
          // generic.
          errmsg = strings[1] + iccPath;
        }
        throw new ProviderException(errmsg);
      }
    } catch (IOException ioe) {
      // getCanonicalPath can throw IOException, which is wrapped so callers only see
      // ProviderException, with the cause kept.
      throw new ProviderException(strings[2], ioe);
    }
  }

  /**
   * Fails unless the version read from the install's version file equals the context's reported
   * version exactly. Returns early when checks are off.
   */
  static void checkVersion(ICCContext iccContext) throws ProviderException, ICCException {
    try { if (!checksEnabled) return;
      String iVersion = readVersion(iccContext);
      String jVersion = iccContext.getICCVersion();
      // readVersion returns null for a missing file, a read error or no tagged line. Each of those
      // becomes this one exception.
      if (iVersion == null) { throw new ProviderException(strings[53]);
      }
      // The file value is trimmed in readVersion, but jVersion is compared as given. A null
      // jVersion with a non-null iVersion fails here, since equals on null returns false.
      if (!iVersion.equals(jVersion))
        throw new ProviderException(strings[55] + iVersion + strings[54] + jVersion);
    }
    catch (ProviderException e) {
      throw e;
    }
  }

  /**
   * Builds the path of a version file under the base directory, with a different three-segment
   * relative path for FIPS and non-FIPS contexts. It returns the trimmed text after the first line
   * that starts with the tag, or null.
   */
  private static String readVersion(ICCContext iccContext) {
    String basePath = getBasePath();
    String versPath = null;

    if (iccContext.isFIPS())
    {
      // The empty literal between two separators puts two separators side by side in the path.
      versPath = 
        basePath + File.separator + "" + File.separator + strings[68] + File.separator + strings[69] + File.separator + strings[66];
    }
    else {
      versPath = 
        basePath + File.separator + "" + File.separator + strings[67] + File.separator + strings[65] + File.separator + strings[70];
    }

    BufferedReader versReader = null;
    try {
      // Only the first line beginning with this tag counts; later matches are never read.
      String tag = strings[64];

      versReader = new BufferedReader(new FileReader(versPath));
      String line;
      while ((line = versReader.readLine()) != null) {
        if (line.startsWith(tag)) {
          // Drops the tag and trims surrounding whitespace. For a tag of length 4, the value is
          // the line's text from index 4 onward, trimmed.
          String str = line.substring(tag.length()).trim();
          return str;
        }
      }

      // End of file without a tagged line gives null, the same as a read failure.
      return null;
    } catch (Exception e) {
      // Every exception, including FileNotFoundException when the file is absent, maps to null so
      // that checkVersion reports it.
      return null;
    } finally {
      // The reader is null if the FileReader constructor threw, so close is only attempted when it
      // was opened. Errors from close are discarded.
      if (versReader != null)
        try {
          versReader.close(); } catch (Exception ignored) {
        }
    }
  }

  /**
   * Native from here on. These methods resolve only after loadLibrary has loaded the library;
   * before that, the JVM throws UnsatisfiedLinkError when one is called.
   */
  public static native String getLibraryBuildDate();

  /**
   * Returns a long that the methods below take as their first contextId argument.
   */
  public static native long initializeICC(boolean isFIPS)
    throws ICCException;

  public static native String CTX_getValue(long contextId, int valueId) throws ICCException;

  /**
   * Returns a long for a ByteBuffer. The FastJNI and buffer variants below take long inputBuffer,
   * outputBuffer and parameterBuffer arguments in place of byte arrays.
   */
  static native long getByteBufferPointer(ByteBuffer buffer);

  public static native void RAND_nextBytes(long contextId, byte[] bytes)
    throws ICCException;

  public static native void RAND_setSeed(long contextId, byte[] seed)
    throws ICCException;

  public static native void RAND_generateSeed(long contextId, byte[] seed)
    throws ICCException;

  /**
   * The long returned here is the randomId type that EXTRAND_nextBytes, EXTRAND_setSeed and
   * EXTRAND_delete take.
   */
  public static native long EXTRAND_create(long contextId, String algorithm)
    throws ICCException;

  public static native void EXTRAND_nextBytes(long contextId, long randomId, byte[] bytes)
    throws ICCException;

  public static native void EXTRAND_setSeed(long contextId, long randomId, byte[] seed)
    throws ICCException;

  public static native void EXTRAND_delete(long contextId, long randomId)
    throws ICCException;

  /**
   * Returns the cipherId that the CIPHER_ methods below, including CIPHER_delete, take alongside
   * the contextId.
   */
  public static native long CIPHER_create(long contextId, String cipherName)
    throws ICCException;

  public static native void CIPHER_init(long contextId, long cipherId, int mode, int padding, byte[] key, byte[] iv)
    throws ICCException;

  public static native void CIPHER_clean(long contextId, long cipherId)
    throws ICCException;

  public static native void CIPHER_setPadding(long contextId, long cipherId, int padding)
    throws ICCException;

  /**
   * These four getters declare no ICCException, unlike the init, update and final calls.
   */
  public static native int CIPHER_getBlockSize(long contextId, long cipherId);

  public static native int CIPHER_getKeyLength(long contextId, long cipherId);

  public static native int CIPHER_getIVLength(long contextId, long cipherId);

  public static native int CIPHER_getOID(long contextId, long cipherId);

  /**
   * Update and final calls write into output starting at outputOffset and return an int. Each
   * takes a needsReinit flag that the POLY1305CIPHER variants lack.
   */
  public static native int CIPHER_encryptUpdate(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean needsReinit)
    throws ICCException;

  public static native int CIPHER_decryptUpdate(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean needsReinit)
    throws ICCException;

  public static native int CIPHER_encryptFinal(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean needsReinit)
    throws ICCException;

  public static native int CIPHER_decryptFinal(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean needsReinit)
    throws ICCException;

  public static native long checkHardwareSupport(long contextId);

  public static native void CIPHER_delete(long contextId, long cipherId)
    throws ICCException;

  /**
   * Takes no contextId, unlike most declarations here, and passes its parameters as a long
   * parameterBuffer.
   */
  public static native int z_kmc_native(byte[] input, int inputOffset, byte[] output, int outputOffset, long parameterBuffer, int inputLength, int mode);

  public static native long POLY1305CIPHER_create(long contextId, String cipherName)
    throws ICCException;

  public static native void POLY1305CIPHER_init(long contextId, long cipherId, int mode, byte[] key, byte[] iv)
    throws ICCException;

  public static native void POLY1305CIPHER_clean(long contextId, long cipherId)
    throws ICCException;

  public static native void POLY1305CIPHER_setPadding(long contextId, long cipherId, int padding)
    throws ICCException;

  public static native int POLY1305CIPHER_getBlockSize(long contextId, long cipherId);

  public static native int POLY1305CIPHER_getKeyLength(long contextId, long cipherId);

  public static native int POLY1305CIPHER_getIVLength(long contextId, long cipherId);

  public static native int POLY1305CIPHER_getOID(long contextId, long cipherId);

  public static native int POLY1305CIPHER_encryptUpdate(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    throws ICCException;

  public static native int POLY1305CIPHER_decryptUpdate(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    throws ICCException;

  /**
   * The POLY1305CIPHER final calls add a byte[] tag argument that the update calls do not take.
   */
  public static native int POLY1305CIPHER_encryptFinal(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, byte[] tag)
    throws ICCException;

  public static native int POLY1305CIPHER_decryptFinal(long contextId, long cipherId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, byte[] tag)
    throws ICCException;

  public static native void POLY1305CIPHER_delete(long contextId, long cipherId)
    throws ICCException;

  /**
   * The WithHardwareSupport GCM variants take no contextId or gcmContextId, and they read input
   * and output as byte arrays. The plain FastJNI variants take long buffers and an updateMode.
   */
  public static native long do_GCM_checkHardwareGCMSupport(long contextId);

  public static native int do_GCM_encryptFastJNI_WithHardwareSupport(int keyLength, int ivLength, int inputOffset, int inputLength, int outputOffset, int aadLength, int tagLength, long parameterBuffer, byte[] input, int inputBufferOffset, byte[] output, int outputBufferOffset)
    throws ICCException;

  public static native int do_GCM_encryptFastJNI(long contextId, long gcmContextId, int keyLength, int ivLength, int inputOffset, int inputLength, int outputOffset, int aadLength, int tagLength, long parameterBuffer, long inputBuffer, long outputBuffer, int inputBufferOffset, int outputBufferOffset, int updateMode)
    throws ICCException;

  public static native int do_GCM_decryptFastJNI_WithHardwareSupport(int keyLength, int ivLength, int inputOffset, int inputLength, int outputOffset, int aadLength, int tagLength, long parameterBuffer, byte[] input, int inputBufferOffset, byte[] output, int outputBufferOffset)
    throws ICCException;

  public static native int do_GCM_decryptFastJNI(long contextId, long gcmContextId, int keyLength, int ivLength, int inputOffset, int inputLength, int outputOffset, int aadLength, int tagLength, long parameterBuffer, long inputBuffer, long outputBuffer, int inputBufferOffset, int outputBufferOffset, int updateMode)
    throws ICCException;

  /**
   * do_GCM_encrypt takes a tag array, whereas do_GCM_decrypt takes only tagLength, so the two are
   * not symmetric in their arguments.
   */
  public static native int do_GCM_encrypt(long contextId, long gcmContextId, byte[] key, int keyLength, byte[] iv, int ivLength, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, byte[] aad, int aadLength, byte[] tag, int tagLength)
    throws ICCException;

  public static native int do_GCM_decrypt(long contextId, long gcmContextId, byte[] key, int keyLength, byte[] iv, int ivLength, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, byte[] aad, int aadLength, int tagLength)
    throws ICCException;

  public static native int do_GCM_FinalForUpdateEncrypt(long contextId, long gcmContextId, byte[] key, int keyLength, byte[] iv, int ivLength, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, byte[] aad, int aadLength, byte[] tag, int tagLength)
    throws ICCException;

  public static native int do_GCM_FinalForUpdateDecrypt(long contextId, long gcmContextId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, int outputLength, byte[] aad, int aadLength, int tagLength)
    throws ICCException;

  public static native int do_GCM_UpdForUpdateEncrypt(long contextId, long gcmContextId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    throws ICCException;

  public static native int do_GCM_UpdForUpdateDecrypt(long contextId, long gcmContextId, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    throws ICCException;

  /**
   * The InitForUpdate, UpdForUpdate and FinalForUpdate calls act on the gcmContextId passed in;
   * only the Init and encrypt-Final variants take key and iv.
   */
  public static native int do_GCM_InitForUpdateEncrypt(long contextId, long gcmContextId, byte[] key, int keyLength, byte[] iv, int ivLength, byte[] aad, int aadLength)
    throws ICCException;

  public static native int do_GCM_InitForUpdateDecrypt(long contextId, long gcmContextId, byte[] key, int keyLength, byte[] iv, int ivLength, byte[] aad, int aadLength)
    throws ICCException;

  public static native void do_GCM_delete(long contextId)
    throws ICCException;

  public static native void free_GCM_ctx(long contextId, long gcmContextId)
    throws ICCException;

  /**
   * Returns a gcmContextId that the GCM methods above take and free_GCM_ctx releases, while
   * do_GCM_delete takes only the contextId.
   */
  public static native long create_GCM_context(long contextId)
    throws ICCException;

  public static native long do_CCM_checkHardwareCCMSupport(long contextId);

  public static native int do_CCM_encryptFastJNI_WithHardwareSupport(int keyLength, int ivLength, int inputOffset, int inputLength, int outputOffset, int aadLength, int tagLength, long parameterBuffer, byte[] input, int inputBufferOffset, byte[] output, int outputBufferOffset)
    throws ICCException;

  /**
   * The CCM FastJNI calls take input and output lengths but no offsets, unlike the GCM FastJNI
   * calls.
   */
  public static native int do_CCM_encryptFastJNI(long contextId, int keyLength, int ivLength, int inputLength, int outputLength, int aadLength, int tagLength, long parameterBuffer, long inputBuffer, long outputBuffer)
    throws ICCException;

  public static native int do_CCM_decryptFastJNI_WithHardwareSupport(int keyLength, int ivLength, int inputOffset, int inputLength, int outputOffset, int aadLength, int tagLength, long parameterBuffer, byte[] input, int inputBufferOffset, byte[] output, int outputBufferOffset)
    throws ICCException;

  public static native int do_CCM_decryptFastJNI(long contextId, int keyLength, int ivLength, int inputLength, int outputLength, int aadLength, int tagLength, long parameterBuffer, long inputBuffer, long outputBuffer)
    throws ICCException;

  public static native int do_CCM_encrypt(long contextId, byte[] iv, int ivLength, byte[] key, int keyLength, byte[] aad, int aadLength, byte[] input, int inputLength, byte[] output, int outputLength, int tagLength)
    throws ICCException;

  public static native int do_CCM_decrypt(long contextId, byte[] iv, int ivLength, byte[] key, int keyLength, byte[] aad, int aadLength, byte[] input, int inputLength, byte[] output, int outputLength, int tagLength)
    throws ICCException;

  public static native void do_CCM_delete(long contextId)
    throws ICCException;

  public static native int RSACIPHER_public_encrypt(long contextId, long rsaKeyId, int padding, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    throws ICCException;

  /**
   * The private-key RSA calls add a convertKey flag that the public-key calls lack.
   */
  public static native int RSACIPHER_private_encrypt(long contextId, long rsaKeyId, int padding, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean convertKey)
    throws ICCException;

  public static native int RSACIPHER_public_decrypt(long contextId, long rsaKeyId, int padding, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    throws ICCException;

  public static native int RSACIPHER_private_decrypt(long contextId, long rsaKeyId, int padding, byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean convertKey)
    throws ICCException;

  /**
   * DHKEY_generate is overloaded on key size or encoded parameters, and Java picks the overload by
   * argument type. The DSAKEY_generate and ECKEY_generate pairs follow the same pattern.
   */
  public static native long DHKEY_generate(long contextId, int keySize)
    throws ICCException;

  public static native byte[] DHKEY_generateParameters(long contextId, int keySize);

  public static native long DHKEY_generate(long contextId, byte[] parameters)
    throws ICCException;

  public static native long DHKEY_createPrivateKey(long contextId, byte[] privateKeyBytes)
    throws ICCException;

  public static native long DHKEY_createPublicKey(long contextId, byte[] publicKeyBytes)
    throws ICCException;

  public static native byte[] DHKEY_getParameters(long contextId, long dhKeyId);

  public static native byte[] DHKEY_getPrivateKeyBytes(long contextId, long dhKeyId)
    throws ICCException;

  public static native byte[] DHKEY_getPublicKeyBytes(long contextId, long dhKeyId)
    throws ICCException;

  /**
   * The createPKey calls return a long of the pkeyId type taken by the SIGNATURE and RSAPSS
   * methods and released by PKEY_delete.
   */
  public static native long DHKEY_createPKey(long contextId, long dhKeyId)
    throws ICCException;

  public static native byte[] DHKEY_computeDHSecret(long contextId, long publicKeyId, long privateKeyId)
    throws ICCException;

  public static native void DHKEY_delete(long contextId, long dhKeyId)
    throws ICCException;

  public static native long RSAKEY_generate(long contextId, int keySize, long publicExponent)
    throws ICCException;

  public static native long RSAKEY_createPrivateKey(long contextId, byte[] privateKeyBytes)
    throws ICCException;

  public static native long RSAKEY_createPublicKey(long contextId, byte[] publicKeyBytes)
    throws ICCException;

  public static native byte[] RSAKEY_getPrivateKeyBytes(long contextId, long rsaKeyId)
    throws ICCException;

  public static native byte[] RSAKEY_getPublicKeyBytes(long contextId, long rsaKeyId)
    throws ICCException;

  public static native long RSAKEY_createPKey(long contextId, long rsaKeyId)
    throws ICCException;

  public static native int RSAKEY_size(long contextId, long rsaKeyId);

  /**
   * Unlike the DH and DSA delete calls, RSAKEY_delete declares no ICCException.
   */
  public static native void RSAKEY_delete(long contextId, long rsaKeyId);

  public static native long DSAKEY_generate(long contextId, int keySize)
    throws ICCException;

  public static native byte[] DSAKEY_generateParameters(long contextId, int keySize);

  public static native long DSAKEY_generate(long contextId, byte[] parameters)
    throws ICCException;

  public static native long DSAKEY_createPrivateKey(long contextId, byte[] privateKeyBytes)
    throws ICCException;

  public static native long DSAKEY_createPublicKey(long contextId, byte[] publicKeyBytes)
    throws ICCException;

  public static native byte[] DSAKEY_getParameters(long contextId, long dsaKeyId);

  public static native byte[] DSAKEY_getPrivateKeyBytes(long contextId, long dsaKeyId)
    throws ICCException;

  public static native byte[] DSAKEY_getPublicKeyBytes(long contextId, long dsaKeyId)
    throws ICCException;

  public static native long DSAKEY_createPKey(long contextId, long dsaKeyId)
    throws ICCException;

  public static native void DSAKEY_delete(long contextId, long dsaKeyId)
    throws ICCException;

  public static native void PKEY_delete(long contextId, long pkeyId)
    throws ICCException;

  public static native long DIGEST_create(long contextId, String digestAlgo)
    throws ICCException;

  public static native int DIGEST_update(long contextId, long digestId, byte[] input, int offset, int length)
    throws ICCException;

  /**
   * The FastJNI update takes a long input address and length in place of an array and offset.
   */
  public static native void DIGEST_updateFastJNI(long contextId, long digestId, long inputBuffer, int length)
    throws ICCException;

  public static native byte[] DIGEST_digest(long contextId, long digestId)
    throws ICCException;

  /**
   * Overloaded: this form writes to a long output address and returns nothing, while the next one
   * fills a byte array and returns an int.
   */
  public static native void DIGEST_digest_and_reset(long contextId, long digestId, long outputBuffer, int length)
    throws ICCException;

  public static native int DIGEST_digest_and_reset(long contextId, long digestId, byte[] output)
    throws ICCException;

  public static native int DIGEST_size(long contextId, long digestId)
    throws ICCException;

  public static native void DIGEST_reset(long contextId, long digestId)
    throws ICCException;

  public static native void DIGEST_delete(long contextId, long digestId)
    throws ICCException;

  /**
   * Returns a new digestId, separate from the one passed in.
   */
  public static native long DIGEST_clone(long contextId, long digestId)
    throws ICCException;

  /**
   * SIGNATURE_sign takes a digestId and a pkeyId. The DSANONE and RSASSL variants further down
   * take a byte[] digest and a key id instead.
   */
  public static native byte[] SIGNATURE_sign(long contextId, long digestId, long pkeyId, boolean convertKey)
    throws ICCException;

  public static native boolean SIGNATURE_verify(long contextId, long digestId, long pkeyId, byte[] signature, int signatureLength)
    throws ICCException;

  public static native byte[] SIGNATUREEdDSA_signOneShot(long contextId, long pkeyId, byte[] data)
    throws ICCException;

  public static native boolean SIGNATUREEdDSA_verifyOneShot(long contextId, long pkeyId, byte[] signature, byte[] data)
    throws ICCException;

  public static native int RSAPSS_signInit(long contextId, long pssId, long pkeyId, int saltLength, boolean convertKey)
    throws ICCException;

  public static native int RSAPSS_verifyInit(long contextId, long pssId, long pkeyId, int saltLength)
    throws ICCException;

  public static native int RSAPSS_getSigLen(long contextId, long pssId);

  public static native void RSAPSS_signFinal(long contextId, long pssId, byte[] signature, int length)
    throws ICCException;

  public static native boolean RSAPSS_verifyFinal(long contextId, long pssId, byte[] signature, int length)
    throws ICCException;

  /**
   * Returns the pssId taken by the other RSAPSS_ methods and released by RSAPSS_releaseContext.
   */
  public static native long RSAPSS_createContext(long contextId, String digestAlgo, String mgfAlgo)
    throws ICCException;

  public static native void RSAPSS_releaseContext(long contextId, long pssId)
    throws ICCException;

  public static native void RSAPSS_digestUpdate(long contextId, long pssId, byte[] input, int offset, int length)
    throws ICCException;

  public static native void RSAPSS_reset(long contextId, long pssId)
    throws ICCException;

  public static native void RSAPSS_resetDigest(long contextId, long pssId)
    throws ICCException;

  public static native byte[] DSANONE_SIGNATURE_sign(long contextId, byte[] digest, long dsaKeyId)
    throws ICCException;

  public static native boolean DSANONE_SIGNATURE_verify(long contextId, byte[] digest, long dsaKeyId, byte[] signature, int signatureLength)
    throws ICCException;

  public static native byte[] RSASSL_SIGNATURE_sign(long contextId, byte[] digest, long rsaKeyId)
    throws ICCException;

  public static native boolean RSASSL_SIGNATURE_verify(long contextId, byte[] digest, long rsaKeyId, byte[] signature, int signatureLength, boolean convertKey)
    throws ICCException;

  public static native long HMAC_create(long contextId, String digestAlgo)
    throws ICCException;

  /**
   * HMAC_update and HMAC_doFinal both take the key and a needInit flag, so the key travels with
   * each call rather than with HMAC_create.
   */
  public static native int HMAC_update(long contextId, long hmacId, byte[] key, int keyLength, byte[] input, int inputOffset, int inputLength, boolean needInit)
    throws ICCException;

  public static native int HMAC_doFinal(long contextId, long hmacId, byte[] key, int keyLength, byte[] output, boolean needInit)
    throws ICCException;

  public static native int HMAC_size(long contextId, long hmacId)
    throws ICCException;

  public static native void HMAC_delete(long contextId, long hmacId)
    throws ICCException;

  public static native long ECKEY_generate(long contextId, int keySize)
    throws ICCException;

  public static native long ECKEY_generate(long contextId, String curveName)
    throws ICCException;

  /**
   * The XEC calls pass keys through long publicKeyBuffer and privateKeyBuffer arguments and an int
   * curve, where the EC calls use byte arrays and curve names.
   */
  public static native long XECKEY_generate(long contextId, int curve, long publicKeyBuffer, long privateKeyBuffer)
    throws ICCException;

  public static native byte[] ECKEY_generateParameters(long contextId, int keySize)
    throws ICCException;

  public static native byte[] ECKEY_generateParameters(long contextId, String curveName)
    throws ICCException;

  public static native long ECKEY_generate(long contextId, byte[] parameters)
    throws ICCException;

  public static native long ECKEY_createPrivateKey(long contextId, byte[] privateKeyBytes)
    throws ICCException;

  public static native long XECKEY_createPrivateKey(long contextId, byte[] privateKeyBytes, long publicKeyBuffer)
    throws ICCException;

  public static native long ECKEY_createPublicKey(long contextId, byte[] publicKeyBytes, byte[] parameters)
    throws ICCException;

  public static native long XECKEY_createPublicKey(long contextId, byte[] publicKeyBytes)
    throws ICCException;

  public static native byte[] ECKEY_getParameters(long contextId, long ecKeyId);

  public static native byte[] ECKEY_getPrivateKeyBytes(long contextId, long ecKeyId)
    throws ICCException;

  public static native byte[] XECKEY_getPrivateKeyBytes(long contextId, long xecKeyId)
    throws ICCException;

  public static native byte[] ECKEY_getPublicKeyBytes(long contextId, long ecKeyId)
    throws ICCException;

  public static native byte[] XECKEY_getPublicKeyBytes(long contextId, long xecKeyId)
    throws ICCException;

  public static native long ECKEY_createPKey(long contextId, long ecKeyId)
    throws ICCException;

  public static native void ECKEY_delete(long contextId, long ecKeyId)
    throws ICCException;

  public static native void XECKEY_delete(long contextId, long xecKeyId)
    throws ICCException;

  /**
   * XDHKeyAgreement_init returns the agreementId that XDHKeyAgreement_setPeer and
   * XECKEY_computeECDHSecret take. Neither init nor setPeer declares ICCException.
   */
  public static native long XDHKeyAgreement_init(long contextId, long privateKeyId);

  public static native void XDHKeyAgreement_setPeer(long contextId, long agreementId, long peerKeyId);

  public static native byte[] ECKEY_computeECDHSecret(long contextId, long publicKeyId, long privateKeyId)
    throws ICCException;

  public static native byte[] XECKEY_computeECDHSecret(long contextId, long agreementId, long publicKeyId, long privateKeyId, int secretLength)
    throws ICCException;

  public static native byte[] ECKEY_signDatawithECDSA(long contextId, byte[] digest, int digestLength, long ecKeyId)
    throws ICCException;

  public static native boolean ECKEY_verifyDatawithECDSA(long contextId, byte[] signature, int signatureLength, byte[] digest, int digestLength, long ecKeyId)
    throws ICCException;

  /**
   * HKDF_extract, HKDF_expand and HKDF_derive take their lengths as long rather than int, and
   * HKDF_delete releases the hkdfId.
   */
  public static native long HKDF_create(long contextId, String digestAlgo)
    throws ICCException;

  public static native byte[] HKDF_extract(long contextId, long hkdfId, byte[] salt, long saltLength, byte[] inKey, long inKeyLength)
    throws ICCException;

  public static native byte[] HKDF_expand(long contextId, long hkdfId, byte[] prk, long prkLength, byte[] info, long infoLength, long outputLength)
    throws ICCException;

  public static native byte[] HKDF_derive(long contextId, long hkdfId, byte[] salt, long saltLength, byte[] inKey, long inKeyLength, byte[] info, long infoLength, long outputLength)
    throws ICCException;

  public static native void HKDF_delete(long contextId, long hkdfId)
    throws ICCException;

  public static native int HKDF_size(long contextId, long hkdfId)
    throws ICCException;

  public static native long PBE_create(long contextId, String algorithm)
    throws ICCException;

  public static native int PBE_init(long contextId, long pbeId, boolean encrypt, byte[] salt, int iterationCount)
    throws ICCException;

  public static native byte[] PBE_doFinal(long contextId, long pbeId, int outputLength, byte[] input, byte[] password)
    throws ICCException;

  /**
   * Both destroy calls return a long rather than void.
   */
  public static native long PBE_destroy(long contextId, long pbeId)
    throws ICCException;

  public static native long PBE2_create(long contextId, String cipherAlgo, String prfAlgo)
    throws ICCException;

  public static native int PBE2_init(long contextId, long pbeId, boolean encrypt, byte[] salt, int iterationCount, byte[] iv)
    throws ICCException;

  public static native byte[] PBE2_doFinal(long contextId, long pbeId, int outputLength, byte[] input, byte[] password)
    throws ICCException;

  public static native long PBE2_destroy(long contextId, long pbeId)
    throws ICCException;

  /**
   * Stateless derivations: they take the algorithm name directly and return the derived bytes
   * without a create or delete handle.
   */
  public static native byte[] PBKDF2_derive_key(long contextId, String algorithm, byte[] password, byte[] salt, int iterationCount, int keyLength)
    throws ICCException;

  public static native byte[] PBKDF1_derive_key(long contextId, String algorithm, byte[] password, byte[] salt, int iterationCount, int keyLength)
    throws ICCException;

  /**
   * Stores the value and returns it unchanged, so a caller can set the field and use the value in
   * one expression. getBasePath and loadLibrary read the new value on their next call.
   */
  static String setOsName(String name) {
    osName = name;
    return name;
  }

  static String setOsArch(String arch) {
    osArch = arch;
    return arch;
  }

  /**
   * Changing the flavor changes which system property getBasePath reads the root directory from.
   */
  static String setPlatformFlavor(String flavor) {
    platformFlavor = flavor;
    return flavor;
  }

  static String getPlatformFlavor() {
    return platformFlavor;
  }

  // Reverses the XOR encoding used for the string table.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 5;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 127;
          break;
        default:
          key = 125;
          break;
      }
      // Each char is XORed separately, so the output has exactly the input's length.
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static
  {
    // Final fields must be assigned exactly once in the static initializer, which is why
    // libraryName and strings are set here.
    libraryName = decode("");

    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      ""
    };
    // The output array has the same length as the input table, 71 entries, so indices line up one
    // to one.
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      decoded[i] = decode(encoded[i]);
    }
    // Built before anything else in the class can index it; every method that reads strings would
    // hit a null array otherwise.
    strings = decoded;

    // The rest of the class treats a null result as debugging off.
    debug = Debug.getInstance(decode(""));
    // Checks start enabled, and only loadLibrary's OS branch turns them off.
    checksEnabled = true;
    // The platform fields are cleared before the privileged action runs, so they hold only what is
    // set from this point on.
    osName = null;
    osArch = null;
    platformFlavor = null;
    // Reads the platform properties with privileges and stores them through the setters above.
    AccessController.doPrivileged(new h());
  }
}
