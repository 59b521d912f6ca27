/*
 * Re-encrypts LDAP bind passwords held in the config key-value store during an upgrade. doUpgrade
 * scans user-group records, keeping only LDAP ones, and then LDAP-connection records. For each
 * record with an authPassword, upgrade strips the marker prefix, decrypts the Base64 value with
 * the legacy AES cipher from getCipher, and re-encrypts it with AesEncrypter behind the same
 * prefix. The record is then written back under a key rebuilt from its trimmed id. Any failure
 * becomes an UpgradeException, and one work unit is reported only after both passes finish.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.ibm.team.integration.lqe.lib.jdbc.crypto.AesEncrypter;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.usergroup.StorageKey;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupConstants;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupUtil;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.wink.json4j.JSONObject;

public class EncryptionHandler implements IUpgradeHandler {

	@Override
	@SuppressWarnings("restriction")
	public void doUpgrade(final Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		monitor.setTitle(Messages.getServerString("Vocab602M3Handler.title")); //$NON-NLS-1$
		
		// The same store handle serves both passes.
		IKeyValueStore<ConfigStoreId> kvStore = provider.findStore(StoreIdFactory.Config);
		try {
			// The trailing "%" makes find match every key that begins with the user-group key
			// type.
			List<KeyValuePair> groupData = kvStore.find(StorageKey.KeyType.USER_GROUP + "%", null, null); //$NON-NLS-1$
			for (KeyValuePair kvp : groupData) {
				JSONObject jsonGroup = new JSONObject(new ByteArrayInputStream(kvp.value));
				// Groups that are not LDAP resources, or that have no authPassword, are skipped
				// and not rewritten.
				if (UserGroupUtil.isLdapResource(jsonGroup) && jsonGroup.containsKey("authPassword")) {//$NON-NLS-1$
					upgrade(jsonGroup);
					StorageKey groupKey = new StorageKey(StorageKey.KeyType.USER_GROUP, trim(jsonGroup.getString("id"))); //$NON-NLS-1$
					// forceSet overwrites the entry. It runs even when upgrade returned early, so
					// a record without the prefix is still re-serialized and stored unchanged.
					kvStore.forceSet(groupKey.toString(), jsonGroup.toString(false).getBytes(UserGroupConstants.CHARSET_UTF8));
				}
			}
			// Connection records get no LDAP check; an authPassword key alone selects them.
			groupData = kvStore.find(StorageKey.KeyType.LDAP_CONNECTION + "%", null, null); //$NON-NLS-1$
			for (KeyValuePair kvp : groupData) {
				JSONObject jsonGroup = new JSONObject(new ByteArrayInputStream(kvp.value));
				if (jsonGroup.containsKey("authPassword")) {
					upgrade(jsonGroup);
					StorageKey connKey = new StorageKey(StorageKey.KeyType.LDAP_CONNECTION, trim(jsonGroup.getString("id"))); //$NON-NLS-1$
					kvStore.forceSet(connKey.toString(), jsonGroup.toString(false).getBytes(UserGroupConstants.CHARSET_UTF8));
				}
			}
		}
		catch (Exception e) {
			// A failure stops the scan, but records already written by forceSet stay written.
			throw new UpgradeException(e);
		}
		// Reached only if both passes succeed, which matches the single unit from
		// getTotalWorkUnits.
		monitor.worked();
	}
	
	/** Upgrade the password in the provided JSON object */
	private static void upgrade(final JSONObject json) throws Exception {
		String encryptedWithPrefix = (String)json.getString("authPassword"); //$NON-NLS-1$
		// A value without the marker prefix is left as it is.
		if (!encryptedWithPrefix.startsWith("4f494f07e215bd6ee9f25ded4e942946")) { //$NON-NLS-1$
			return;
		}
		// The rest after the prefix is the Base64 legacy ciphertext.
		String encrypted = encryptedWithPrefix.substring("4f494f07e215bd6ee9f25ded4e942946".length()); //$NON-NLS-1$
		// A wrong key or bad padding throws here, and doUpgrade turns that into an
		// UpgradeException.
		byte[] clearBytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(encrypted));
		String clearString = new String(clearBytes, UTF_8);
		AesEncrypter enc = new AesEncrypter();
		// The prefix is kept in front of the new ciphertext, so the stored format still starts
		// with the same marker.
		json.put("authPassword", new StringBuilder().append("4f494f07e215bd6ee9f25ded4e942946").append(enc.encrypt(clearString)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Trim whitespace from a string */
	static String trim(String s) {
		// Null becomes "", so a StorageKey can still be built when the id is null.
		return s == null ? "" : s.trim(); //$NON-NLS-1$
	}
	
	/**
	 * The same charset is used for encoding in encrypt and for decoding in upgrade, so text
	 * round-trips.
	 */
	private static final Charset UTF_8 = UserGroupConstants.CHARSET_UTF8;
	
	/** Sets up and gets the AES cipher for the provided cipher mode */
	private static Cipher getCipher(int cipherMode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		// placeholder key bytes
		byte[] key = new byte[] { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};
		// The IV is fixed, so encrypt always gives the same output for the same input.
		byte[] iv = new byte[] {(byte)13, (byte) 14, (byte)10, (byte)13, (byte)11, (byte)14, (byte)14, (byte)15, (byte)13, (byte) 14, (byte)10,(byte)13, (byte)11, (byte)14, (byte)14, (byte)15 };
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES"); //$NON-NLS-1$
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// PKCS5 padding pads to 16-byte blocks. For example, a 5-byte password becomes 16 bytes,
		// which is 24 Base64 characters.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); //$NON-NLS-1$
		// A new Cipher is built on each call, so no cipher state is shared between calls.
		cipher.init(cipherMode, skeySpec, ivSpec);
		return cipher;
	}
	
	/** Encrypts the value with the legacy cipher and returns it Base64 encoded. */
	public static String encrypt(String clearText) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		// This is the inverse of the decryption in upgrade. Its output is what upgrade expects
		// after the prefix.
		byte[] clearBytes = clearText.getBytes(UTF_8);
		byte[] encryptedBytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(clearBytes);
		return org.apache.commons.codec.binary.Base64.encodeBase64String(encryptedBytes);
	}

	@Override
	@SuppressWarnings("restriction")
	public int getTotalWorkUnits() {
		return 1;
	}
}
