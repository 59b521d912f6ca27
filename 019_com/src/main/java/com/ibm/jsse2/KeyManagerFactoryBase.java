package com.ibm.jsse2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.KeyStoreBuilderParameters;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Base of the KeyManagerFactory implementations. When no KeyStore is
 * supplied, the default key store configured through system properties
 * is loaded.
 */
abstract class KeyManagerFactoryBase extends KeyManagerFactorySpi
{
    X509ExtendedKeyManager  keyManager;
    boolean                 initialized;

    static final private String[]    strings;
    static final private String      storeType;
    static private char[]            password;
    @Override
    protected KeyManager[] engineGetKeyManagers()
    {
        if (!initialized) {
            throw new IllegalStateException(strings[13]);
        }

        return new KeyManager[] {
            keyManager
        };
    }

    static final private String keyStoreProperty;
    static private String keyStoreTypeName;

    static
    {
        // decode the string table; each part is XOR-masked and followed by the length of the next one
        String[] decoded = new String[33];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\n';
        int position = -1;
        int key = 20;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 11;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0007';
            position = -1;
            key = 55;
            lastPart = true;
        }

        strings = decoded;
        storeType = strings[24];
        keyStoreProperty = strings[20];
        password = null;
    }

    static boolean fileExists(final File file)
    {
        return (Boolean) AccessController.doPrivileged(new PrivilegedAction<Object>()
        {
            @Override
            public Object run()
            {
                if (file.exists()) {
                    return new Boolean(true);
                }
                return new Boolean(false);
            }
        });
    }

    static URI toUri(final File file) throws Exception
    {
        return (URI) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
        {
            @Override
            public Object run() throws IOException
            {
                return file.toURI();
            }
        });
    }

    static InputStream openStream(final URL fileURL) throws Exception
    {
        return (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
        {
            @Override
            public Object run() throws IOException
            {
                return fileURL.openStream();
            }
        });
    }

    /**
     * Loads the default key store described by the system properties.
     */
    static KeyStore loadKeyStore(final String name) throws Exception
    {

        // load key store and password, if needed
        InputStream stream = null;

        String store = strings[26];
        KeyStore ks = null;
        final Map props = new HashMap();

        final String fs = File.separator;
        AccessController.doPrivileged(
            new PrivilegedExceptionAction()
            {
                @Override
                public Object run() throws Exception
                {
                    props.put(names[7], System.getProperty(names[6], ""));
                    props.put(names[10], System.getProperty(names[5]));
                    props.put(names[4],  System.getProperty(names[2], KeyStore.getDefaultType()));
                    props.put(names[0],  System.getProperty(names[8], new String()));
                    props.put(names[3],  System.getProperty(names[9], names[1]));
                    return null;
                }

                private static final String[] names;

                static
                {
                    String[] decoded = new String[11];
                    int count = 0;
                    String data = "";
                    int dataLength = data.length();
                    char partLength = '\u0010';
                    int position = -1;
                    int key = 61;
                    boolean lastPart = false;
                    while (true) {
                        position++;
                        char[] chars = data.substring(position, position + partLength).toCharArray();
                        int index = 0;
                        do {
                            int mask;
                            switch (index % 7) {
                                case 0:
                                    mask = 127;
                                    break;
                                case 1:
                                    mask = 78;
                                    break;
                                case 2:
                                    mask = 31;
                                    break;
                                case 3:
                                    mask = 54;
                                    break;
                                case 4:
                                    mask = 48;
                                    break;
                                case 5:
                                    mask = 30;
                                    break;
                                default:
                                    mask = 106;
                                    break;
                            }
                            chars[index] = (char) (chars[index] ^ (key ^ mask));
                            index++;
                        } while (index < chars.length);
                        decoded[count++] = new String(chars).intern();
                        position += partLength;
                        if (position < dataLength) {
                            partLength = data.charAt(position);
                            continue;
                        }
                        if (lastPart) {
                            break;
                        }
                        data = "";
                        dataLength = data.length();
                        partLength = '\u001e';
                        position = -1;
                        key = 3;
                        lastPart = true;
                    }

                    names = decoded;
                }
            }
        );

        store = (String)props.get(strings[27]);
        String storeType = (String)props.get(strings[32]);

        if (strings[17].equals(storeType) &&
                !strings[22].equals(store)) {
            throw new IllegalArgumentException(strings[3]);
        }

        if (!strings[24].equals(store)) {
            if (store.length() == 0) {
                // set the default store
                store = new String();
                File file = new File((String)props.get(strings[9]) +
                                        fs +
                                        strings[2] +
                                        fs +
                                        strings[6] +
                                        fs +
                                        strings[30]);
                if (fileExists(file))
                        store = file.getPath();
                else {
                  file = new File((String)props.get(strings[9]) +
                                        fs +
                                        strings[5] +
                                        fs +
                                        strings[19] +
                                        fs +
                                        strings[31]);
                  if (fileExists(file))
                    store = file.getPath();
                  else
                    throw new Exception(strings[11]+file);
                }
            }

            URL url = null;

            try {
                url = new URL(store);
            } catch (MalformedURLException e) {
                File file = new File(store);

                if (!fileExists(file))
                    throw new Exception(strings[8]+file);
                url = toUri(file).toURL();
            }

            stream = openStream(url);
        }
        // load the store
        try {
            String provider = (String)props.get(strings[7]);
            if (SSLLogger.isOn && SSLLogger.isOn(strings[0])) {
                SSLLogger.finest(strings[18] + store);
                SSLLogger.finest(strings[1] + storeType);
                SSLLogger.finest(strings[10] + provider);
            }

            if (storeType.length() == 0)
                return ks;

            if (SSLLogger.isOn && SSLLogger.isOn(strings[29]))
                SSLLogger.finest(strings[25]);

            if (provider.length() == 0) {
                ks = KeyStore.getInstance(storeType);
            } else {
                ks = KeyStore.getInstance(storeType, provider);
            }

            String pwString = (String)props.get(strings[28]);
            // keep the password for later KeyManagerFactory initialization
            if (pwString.length() != 0)
            {
                password = pwString.toCharArray();
            }

            if (strings[20].equals(storeType) &&
                    pwString.equals(strings[16]))
            {
                ks.load(stream, null);
            }
            else
            {
                ks.load(stream, password);
            }
        } finally {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        }

        return ks;
    }

    /**
     * Creates the key managers of the default key store.
     */
    static final KeyManager[] createKeyManagers() throws Exception
    {
        KeyStore ks;

        try {
            ks = loadKeyStore(strings[29]);
        } catch (SecurityException e) {
            if (SSLLogger.isOn && SSLLogger.isOn(strings[29]))
                SSLLogger.finest(strings[4]+e);
            throw e;
        } catch (Error e) {
            if (SSLLogger.isOn && SSLLogger.isOn(strings[29]))
                SSLLogger.finest(strings[14]+e);
            throw e;
        } catch (RuntimeException e) {
            if (SSLLogger.isOn && SSLLogger.isOn(strings[29]))
                SSLLogger.finest(strings[15]+e);
            throw e;
        } catch (Exception e) {
            if (SSLLogger.isOn && SSLLogger.isOn(strings[29]))
                SSLLogger.finest(strings[23]+e);
            throw new KeyStoreException(strings[12] + e);
        }

        KeyManagerFactory kmf;

        if (SSLLogger.isOn && SSLLogger.isOn(strings[29]))
            SSLLogger.finest(strings[21]+KeyManagerFactory.getDefaultAlgorithm());

        kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        if (strings[20].equals(keyStoreTypeName))
        {
            kmf.init(ks, null);
        }
        else
        {
            kmf.init(ks, password);
        }

        return kmf.getKeyManagers();
    }

    /**
     * Factory that builds its key manager directly from a KeyStore.
     */
    public static final class StoreKeyManagerFactory extends KeyManagerFactoryBase
    {
        static final private String[]   strings;

        static
        {
            String[] decoded = new String[8];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            char partLength = '7';
            int position = -1;
            int key = 93;
            boolean lastPart = false;
            while (true) {
                position++;
                char[] chars = data.substring(position, position + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 88;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 81;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 13;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 97;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                position += partLength;
                if (position < dataLength) {
                    partLength = data.charAt(position);
                    continue;
                }
                if (lastPart) {
                    break;
                }
                data = "";
                dataLength = data.length();
                partLength = '5';
                position = -1;
                key = 92;
                lastPart = true;
            }

            strings = decoded;
        }

        @Override
        protected void engineInit(KeyStore ks, char[] pwStore)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
        {
            if (ks == null) {
                // load default keystore and password
                try {
                    ks = loadKeyStore(strings[2]);
                    pwStore = password;
                } catch (SecurityException e) {
                    if (SSLLogger.isOn && SSLLogger.isOn(strings[3]))
                        SSLLogger.finest(strings[7]+e);
                    throw e;
                } catch (Error e) {
                    if (SSLLogger.isOn && SSLLogger.isOn(strings[3]))
                        SSLLogger.finest(strings[4]+e);
                    throw e;
                } catch (RuntimeException e) {
                    if (SSLLogger.isOn && SSLLogger.isOn(strings[3]))
                        SSLLogger.finest(strings[5]+e);
                    throw e;
                } catch (Exception e) {
                    if (SSLLogger.isOn && SSLLogger.isOn(strings[3]))
                        SSLLogger.finest(strings[6]+e);
                    throw new KeyStoreException(strings[1] + e);
                }
            }

            keyManager = new StoreKeyManager(ks, pwStore);
            initialized = true;
        }

        @Override
        protected void engineInit(ManagerFactoryParameters managerParams)
            throws InvalidAlgorithmParameterException
        {
            throw new InvalidAlgorithmParameterException(strings[0]);
        }
    }

    /**
     * Factory that builds its key manager from KeyStore.Builder objects.
     */
    public static final class BuilderKeyManagerFactory extends KeyManagerFactoryBase
    {
      static final private String[]    strings3;

      static
      {
          String[] decoded = new String[9];
          int count = 0;
          String data = "";
          int dataLength = data.length();
          char partLength = '4';
          int position = -1;
          int key = 32;
          boolean lastPart = false;
          while (true) {
              position++;
              char[] chars = data.substring(position, position + partLength).toCharArray();
              int index = 0;
              do {
                  int mask;
                  switch (index % 7) {
                      case 0:
                          mask = 91;
                          break;
                      case 1:
                          mask = 117;
                          break;
                      case 2:
                          mask = 17;
                          break;
                      case 3:
                          mask = 1;
                          break;
                      case 4:
                          mask = 91;
                          break;
                      case 5:
                          mask = 21;
                          break;
                      default:
                          mask = 10;
                          break;
                  }
                  chars[index] = (char) (chars[index] ^ (key ^ mask));
                  index++;
              } while (index < chars.length);
              decoded[count++] = new String(chars).intern();
              position += partLength;
              if (position < dataLength) {
                  partLength = data.charAt(position);
                  continue;
              }
              if (lastPart) {
                  break;
              }
              data = "";
              dataLength = data.length();
              partLength = '3';
              position = -1;
              key = 88;
              lastPart = true;
          }

          strings3 = decoded;
      }

     @Override
     protected void engineInit(KeyStore ks, char[] pwStore)
         throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
     {
         if (ks == null) {
             // load default keystore and password
             try {
                 ks = loadKeyStore(strings3[2]);
                 pwStore = password;
             } catch (SecurityException e) {
                 if (SSLLogger.isOn && SSLLogger.isOn(strings3[8]))
                     SSLLogger.finest(strings3[0]+e);
                 throw e;
             } catch (Error e) {
                 if (SSLLogger.isOn && SSLLogger.isOn(strings3[8]))
                     SSLLogger.finest(strings3[3]+e);
                 throw e;
             } catch (RuntimeException e) {
                 if (SSLLogger.isOn && SSLLogger.isOn(strings3[8]))
                     SSLLogger.finest(strings3[7]+e);
                 throw e;
             } catch (Exception e) {
                 if (SSLLogger.isOn && SSLLogger.isOn(strings3[8]))
                     SSLLogger.finest(strings3[4]+e);
                 throw new KeyStoreException(strings3[6] + e);
             }
         }

         KeyStore.Builder        ksb;
         try
         {
             ksb = KeyStore.Builder.newInstance(ks, new KeyStore.PasswordProtection(pwStore));
             keyManager = new BuilderKeyManager(ksb);
         }
         catch (RuntimeException e)
         {
                 throw new KeyStoreException(strings3[1], e);
         }

         initialized = true;
     }

     @Override
     protected void engineInit(ManagerFactoryParameters managerParams)
         throws InvalidAlgorithmParameterException
     {
         if (!(managerParams instanceof KeyStoreBuilderParameters))
         {
                 throw new InvalidAlgorithmParameterException(strings3[5]);
         }
         List<KeyStore.Builder> ksbList;
         ksbList = ((KeyStoreBuilderParameters)managerParams).getParameters();
         keyManager = new BuilderKeyManager(ksbList);
         initialized = true;
        }
    }
}
