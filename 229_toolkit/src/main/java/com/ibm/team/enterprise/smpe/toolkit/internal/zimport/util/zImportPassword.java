package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSFetchTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSImportTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSPasswordTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zOSStoreTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMFetchTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMImportTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMPasswordTask;
import com.ibm.team.enterprise.smpe.toolkit.ant.zimport.task.zVMStoreTask;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.tools.ant.Task;

/**
 * Functions for manipulating password values in zImport
 */
public class zImportPassword
{

   /**
    * Pass phrase used to encrypt/decrypt passwords.
    */
   private static final String Pwd_Phrase = "RtcTsoVmUser Password Phrase";

   /**
    * Secret key generator algorithm used to encrypt/decrypt passwords.
    */
   private static final String Pwd_Secret = "AES";

   /**
    * Digest algorithm used to encrypt/decrypt passwords.
    */
   private static final String Pwd_Digest = "SHA";

   /**
    * Cipher algorithm used to encrypt/decrypt passwords.
    */
   private static final String Pwd_Cipher = "AES/ECB/PKCS5Padding";

   /**
    * Decrypt a password that was encrypted on an import task.
    *
    * @param task
    * The zImport task that stored passwords and performs the decryption.
    * @param encrypted
    * The password as an encrypted string
    * @return
    * The password as a clear text string
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
   public final String decrypt(
      zImportGetFile task, String encrypted)
      throws InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
   {
      return decryptPassword(encrypted);
   }

   /**
    * Decrypt a password for a fetch, import or store task.
    *
    * @param task
    * The task that performs the decryption.
    * @param encrypted
    * The password as an encrypted string
    * @return
    * The password in clear text, or null for any other task.

    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
   public final String decrypt(
      Task task, String encrypted)
      throws InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
   {
      if (task instanceof zOSFetchTask)
      {
         return decryptPassword(encrypted);
      }
      if (task instanceof zOSImportTask)
      {
         return decryptPassword(encrypted);
      }
      if (task instanceof zOSStoreTask)
      {
         return decryptPassword(encrypted);
      }
      if (task instanceof zVMFetchTask)
      {
         return decryptPassword(encrypted);
      }
      if (task instanceof zVMImportTask)
      {
         return decryptPassword(encrypted);
      }
      if (task instanceof zVMStoreTask)
      {
         return decryptPassword(encrypted);
      }

      return null;
   }

   /**
    * Decrypt a password
    *
    * @param encrypted
    * The password as an encrypted hex string
    * @return
    * The password in clear text
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws InvalidKeyException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
   protected final String decryptPassword(String encrypted)
      throws NoSuchAlgorithmException, NoSuchPaddingException,
      InvalidKeyException, IllegalBlockSizeException, BadPaddingException
   {
      String result = null;

      // Generate the secret key specs.
      MessageDigest digest = MessageDigest.getInstance(Pwd_Digest);
      digest.update(getPassPhrase().getBytes());
      SecretKeySpec skeySpec =
         new SecretKeySpec(digest.digest(), 0, 16, Pwd_Secret);

      // Decode the BigInteger
      BigInteger bi = new BigInteger(encrypted, 16);
      byte[] encryptedPwd = bi.toByteArray();

      // Instantiate the cipher
      Cipher cipher = Cipher.getInstance(Pwd_Cipher);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec);

      result = new String(cipher.doFinal(encryptedPwd));

      return result;
   }

   /**
    * Encrypt a password on a password task.
    *
    * @param task
    * The task that performs the encryption.
    * @param unencrypted
    * The password as a string in clear text.
    * @return
    * The password as an encrypted string, or null for any other task.
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
   public final String encrypt(Task task, String unencrypted)
      throws InvalidKeyException, NoSuchAlgorithmException,
      NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
   {
      if (task instanceof zVMPasswordTask)
      {
         return encryptPassword(unencrypted);
      }
      if (task instanceof zOSPasswordTask)
      {
         return encryptPassword(unencrypted);
      }

      return null;
   }

   /**
    * Encrypt a password.
    *
    * @param unencrypted
    * The password as a string in clear text.
    * @return
    * The password as an encrypted hex string
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws InvalidKeyException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
   protected final String encryptPassword(String unencrypted)
      throws NoSuchAlgorithmException, NoSuchPaddingException,
      InvalidKeyException, IllegalBlockSizeException, BadPaddingException
   {
      String result = null;

      // Generate the secret key specs.
      MessageDigest digest = MessageDigest.getInstance(Pwd_Digest);
      digest.update(getPassPhrase().getBytes());
      SecretKeySpec skeySpec =
         new SecretKeySpec(digest.digest(), 0, 16, Pwd_Secret);

      // Instantiate the cipher
      Cipher cipher = Cipher.getInstance(Pwd_Cipher);
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
      byte[] encryptedPwd = cipher.doFinal(unencrypted.getBytes());

      // Encode to a BigInteger
      BigInteger bi = new BigInteger(encryptedPwd);
      result = bi.toString(16);

      return result;
   }

   /**
    *
    * @return The passphrase used to encrypt the password.
    */
   private final String getPassPhrase()
   {
      String className = zImportPassword.class.getSimpleName();
      return new StringBuilder(className).
         append(" ").
         append(Pwd_Phrase).
         toString();
   }

   /**
    * Main program used to encrypt passwords via a shell command, e.g.: java -cp
    * ... zImportPassword password
    *
    * @param args
    * Required command line arguments
    * @throws IllegalBlockSizeException
    * @throws InvalidKeyException
    * @throws NoSuchPaddingException
    * @throws NoSuchAlgorithmException
    * @throws BadPaddingException
    */
   public final static void main(String[] args) throws NoSuchAlgorithmException,
      NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
      BadPaddingException
   {

      if (Verification.isNonBlank(args) && Verification.isNonBlank(args[0]))
      {
         zImportPassword zip = new zImportPassword();
         System.out.println(zip.encryptPassword(args[0]));
      } else {
         System.out.println(Messages.ZIP_ERROR_NOPASSWORD);
      }
   }
}
