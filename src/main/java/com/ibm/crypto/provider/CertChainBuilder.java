/*
 * Builds and verifies an X.509 certificate path from an unordered collection of certificates.
 * setChain checks the input and passes it to orderChain. orderChain indexes the certificates by
 * subject and has the recursive searchChain find a signature-checked route from the target
 * certificate up to one whose subject equals its issuer. It then checks each link again and ties
 * the top of the chain to a trust anchor taken from the keystore loaded by the constructor, or
 * accepts a self-signed top. Results are kept in instance fields, so getCertPath and
 * getTrustAnchor report the outcome of the most recent setChain call. Trace names and messages
 * come from a static table built at class load.
 */
package com.ibm.crypto.provider;

import com.ibm.misc.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 *  CertChainBuilder builds an X.509 certificate chain from
 * a collection of certificates, where each certificate is signed
 * by its successor in the chain.
 */
class CertChainBuilder 
{
    /**
     * Set to true here and never reassigned in this class; when false, both the keystore
     * membership check and the keystore scan in orderChain are skipped.
     */
    private boolean useTrustStore = true;
    /* the keystore of trusted certificates */
    private KeyStore trustStore = null;
    private String label = null;
    /* list containing all the certificates of a verified cert path */
    private ArrayList certPath = null;    
    /* trustAnchor of verified certificate path */
    private Certificate trustAnchor = null;  
    
    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------
    CertChainBuilder() throws IOException 
    {            
        // Each trace call in this class is guarded because debug may be null, in which case
        // tracing is skipped entirely.
        if (debug != null) debug.entry(16384L, className, strings[6]);
        // Starts empty, so getCertPath returns an empty list rather than null before any chain has
        // been built.
        certPath = new ArrayList();
        try 
        {
            // A missing keystore file is not an error: loadCacerts then returns null, and later
            // checks treat the chain as having no keystore support.
            trustStore = loadCacerts();
        } 
        catch (Exception ex) 
        {
            if (debug != null) debug.exception(16384L,  className, strings[6], ex);
            // Any failure while reading or loading the keystore is rethrown as an IOException that
            // keeps only the original message, not the cause.
            throw new IOException(ex.getMessage());
        }
        if (debug != null) debug.exit(16384L, className, strings[6]);
    }
    
    //------------------------------------------------------------------------
    // searchChain performs depth first search to find a certificate chain from the end
    // certificate to a self-signed root.
    //------------------------------------------------------------------------
    private boolean searchChain (X509Certificate currentCert,
                    Vector certVec, Hashtable certHash)
    {
         if(debug != null) 
        { 
            Object [] aobj = new Object[3];
            aobj[0] = currentCert;
            aobj[1] = certVec;
            aobj[2] = certHash;
            debug.entry(16384L,  className, strings[14], aobj);
        }    
        // The subject and issuer are compared as DN principals, so a certificate counts as a root
        // when both names are equal, whether or not its signature is self-verified here.
        Principal sn = currentCert.getSubjectDN();
        Principal in = currentCert.getIssuerDN();
        if (sn.equals(in)) 
        {
            // The root is appended first, so certVec fills from the root downward and the caller
            // must reverse it to get the end certificate first.
            certVec.addElement(currentCert);
            if (debug != null) debug.exit(16384L,  className, strings[14]);
            return true;
        }        
        // Candidate issuers are the certificates whose subject DN equals this certificate's issuer
        // DN; a null result means nothing in the input can have signed it, so this branch fails.
        Vector issuerList = (Vector) certHash.get(in);      
        if (issuerList == null) 
        return false;
                
        Enumeration issuerEnu = issuerList.elements();
        while (issuerEnu.hasMoreElements())
        {
            X509Certificate issuerCert = (X509Certificate)
                issuerEnu.nextElement();
            PublicKey issuerKey = issuerCert.getPublicKey(); 
            try 
            {
                currentCert.verify(issuerKey);
            }
            catch (Exception e) 
            {
                // A candidate whose key does not verify this certificate's signature is skipped,
                // and the next certificate with the same subject is tried.
                continue;
            }
            if (searchChain(issuerCert, certVec, certHash)) 
            {
                // The current certificate is appended only after its issuer's branch succeeds, so
                // each level adds itself while the recursion unwinds.
                certVec.addElement(currentCert);
                if (debug != null) debug.exit(16384L,  className, strings[14]);
                return true;
            }
        }
        
        if (debug != null) debug.exit(16384L,  className, strings[14]);      
        return false;
    }
    
    //------------------------------------------------------------------------
    //  Build and verify certificate chain
    //------------------------------------------------------------------------
    protected void setChain(X509Certificate certificate, ArrayList certs) 
                                                    throws Exception 
    {
         if (debug != null) 
        { 
            Object [] aobj = new Object[2];
            aobj[0] = certificate;
            aobj[1] = certs;
            if (debug != null) debug.entry(16384L, className, strings[10], aobj);
        }
        // The list cleared here is the same object that an earlier getCertPath call returned, so
        // lists handed out before are emptied by this call.
        certPath.clear();
        certs.trimToSize();                                       
                 
        Certificate[] certArray = new Certificate[certs.size()];       
        for (int i=0; i <certs.size(); i++) 
        {        
            certArray[i] = (Certificate)certs.get(i);
        }
        if (certs.isEmpty())
        {
        	// An empty collection is rejected before any chain search.
        	throw new InvalidAlgorithmParameterException(strings[16]);
        }
        if (certs.size() == 1)
        { 
            // A collection holding only the target certificate is accepted only when that
            // certificate is self-signed, because no other certificate is available to act as its
            // issuer.
            if (certArray[0].equals(certificate) && !isSelfSigned(certificate))
            {
            	throw new InvalidAlgorithmParameterException(strings[16]);
            }
        }
        // The target certificate is not added to the index unless it is also in certs; the search
        // starts from it directly.
        orderChain(certificate, certArray);        
        if (debug != null) debug.exit(16384L, className, strings[10]); 
    }    
    
    
    //------------------------------------------------------------------------
    // orderChain
    //------------------------------------------------------------------------
    private void orderChain (X509Certificate startCert, 
                                        Certificate [] certs) throws Exception{

        if (debug != null) 
        { 
            Object [] aobj = new Object[2];
            aobj[0] = startCert;
            aobj[1] = certs;
            if (debug != null) debug.entry(16384L, className, strings[10], aobj);
        }
        // Hash key: the subject DN
        // Hash value: X509Certificates containing the same subject DN
        //  that need to be searched during buildChain process
        Hashtable certHash;  
        certHash = new Hashtable();
        // Duplicate certificates under the same subject are stored once, but distinct certificates
        // that share a subject are all kept as alternative issuers.
        for (int i=0; i<certs.length; i++) 
        {
            Principal subject = ((X509Certificate)certs[i]).getSubjectDN();
            Vector list = (Vector) certHash.get(subject);
            if (list == null) 
            {
                list = new Vector();
                list.addElement(certs[i]);
            } 
            else
            {
                if (!list.contains(certs[i])) 
                    list.addElement(certs[i]);
            }
            certHash.put(subject, list);
        }

        Vector certChain; 
        Certificate[] chain = null;
        certChain = new Vector();        
        Principal subject = startCert.getSubjectDN();
        // On success certChain runs from the root down to startCert; for example, leaf,
        // intermediate and root are stored as root, intermediate, leaf.
        boolean verified = searchChain(startCert, certChain, certHash); 
       
        if(!verified)
        { 
            throw new CertificateException(strings[9]);
        }
        int i = 0;
        chain = new Certificate[certChain.size()];
        // Reverses the search result so chain[0] is startCert and the last element is the
        // self-signed root.
        for (int j = certChain.size() - 1; j >= 0; j--) 
        {
            chain[i] = (Certificate)certChain.elementAt(j);
             if (debug != null) 
            	 debug.text( 16384L, className, strings[10],
                                      strings[12] + i + strings[11] +
                                      ((X509Certificate)chain[
                                        i]).getSubjectDN());
            i++;
        }
    
        // do pair-wise verification
        for (int j = 0; j < chain.length-1; j++) 
        {
            // Each certificate must verify under the key of the next one; a chain of length one
            // skips this loop.
            PublicKey publickey = (chain[j+1]).getPublicKey();
            try 
            {
                (chain[j]).verify(publickey);
            }
            catch (Exception exception)
            {
                if (debug != null) debug.exception(16384L, className,
                                                             strings[10], exception);
                throw new CertificateException(
                    strings[8] + exception.getMessage());
            }         
        } 
      
        // check whether certificate at the end of chain is in the truststore
        Certificate lastCert = (Certificate)chain[chain.length-1];
        // A top certificate that is itself an entry in the keystore becomes the trust anchor
        // directly, via the else branch.
        if (!isTrusted(lastCert))
        {     
            boolean verified2 = false;             
            Certificate keystoreCert = null;
            // Check CA cert store for public key that will verify last cert. in the chain
            if (useTrustStore && (trustStore != null)) 
            {
                   Enumeration aliases = trustStore.aliases();
                   // Aliases are scanned in keystore order, and the first certificate whose public
                   // key verifies the top certificate is used; verification failures are ignored.
                   while (aliases.hasMoreElements()) 
                   {
                       String next = (String) aliases.nextElement();
                       keystoreCert = trustStore.getCertificate(next);
                       if (keystoreCert == null) 
                           continue;
                       try 
                        {  
                           lastCert.verify((keystoreCert.getPublicKey()));
                           verified2 = true;
                           break;
                        } catch (Exception e) 
                        {    
                         
                        }
                    }
            } 
                
            // keystoreCert verified the last cert in the chain; append it as trust anchor.
            if (verified2)
            {                   
               Certificate[] tmpChain = new Certificate[chain.length+1];
               System.arraycopy(chain, 0, tmpChain, 0, chain.length);
               tmpChain[tmpChain.length-1] = keystoreCert;
               // The keystore certificate is appended, so it becomes the element that certPath
               // leaves out below, and the original top certificate stays in the path.
               chain = tmpChain; 
               trustAnchor = keystoreCert; 
            }
                
            // The truststore contains no cert that verifies the last in the chain.
            // Treat last in chain as trusted cert if self signed.
            if (!verified2 && isSelfSigned((X509Certificate)lastCert))
            {
                trustAnchor = lastCert; 
            }
                
            // Without a keystore certificate that verifies it and without being self-signed, the
            // top certificate cannot anchor the chain, so the build fails.
            if (!verified2 && !isSelfSigned((X509Certificate)lastCert))
            {
                throw new CertificateException(strings[13]);
            }
              
                        
        } 
        
        // At this point we must have the trust anchor..
        else 
        {
              trustAnchor = lastCert; 
        }

        // certPath holds every element except the last. For example, chain leaf, intermediate,
        // self-signed root gives leaf and intermediate; if a keystore certificate K was appended,
        // it gives leaf, intermediate and root. A lone self-signed start gives an empty path.
        certPath = new ArrayList();
        for (int i2 = 0; i2 < chain.length - 1; i2++) 
        {
            // Do not include trust anchor in the cert path
            certPath.add(chain[i2]);
        }
        
        if (debug != null) debug.exit(16384L, className, strings[10]);        
    }

    //------------------------------------------------------------------------
    //  Return a list of Certificate objects 
    //------------------------------------------------------------------------
    protected List getCertPath()
    {    
        if (debug != null) debug.entry(16384L, className, strings[17]);   
        if (certPath != null) {
            if (debug != null) debug.exit(16384L, className, strings[17]);
            // Returns the field itself, so the caller sees the list built by the latest successful
            // orderChain, and a later setChain empties it.
            return certPath;
        }
        if (debug != null) debug.exit(16384L, className, strings[17]);    
        return null;
    }
    
    //------------------------------------------------------------------------
    //  gets the trustAnchor
    //------------------------------------------------------------------------
    protected Certificate getTrustAnchor()
    {
        if (debug != null) debug.entry(16384L, className, strings[7]);
        X509Certificate trust = (X509Certificate)trustAnchor;
        if (debug != null) debug.exit(16384L, className, strings[7]);
        // trustAnchor is null until a chain is built, and setChain does not reset it, so after a
        // failed call it still holds the anchor of the last successful build.
        return trustAnchor;        
    }
    
    private boolean isTrusted(Certificate certificate) throws Exception
    { 
         // Membership is decided by getCertificateAlias finding this exact certificate as an entry
         // in the keystore, not by name or key match.
         if (debug != null) debug.entry(16384L, className, strings[18], certificate); 

        // return true if truststore contains this cert
        if (useTrustStore && (trustStore != null) 
                    && (trustStore.getCertificateAlias(certificate) != null))
        {
             if (debug != null) debug.exit(16384L, className, strings[18]); 
           return true;
        }

        if (debug != null) debug.exit(16384L, className, strings[18]); 
        return false;    
    }
    
    private boolean isSelfSigned(X509Certificate cert)
    {
        if(debug != null) debug.entry(16384L, className,
                 strings[15], cert);
        if (debug != null) debug.exit(16384L, className, strings[15]); 
        // Only the subject and issuer DNs are compared; the signature is not checked here.
        return ((cert.getSubjectDN()).equals(cert.getIssuerDN()));
    }
    
    private KeyStore loadCacerts() throws Exception 
    {    
        if (debug != null) debug.entry(16384L, className, strings[1]);
        // The path of the keystore file is built from a system property value followed by three
        // fixed segments joined with the platform separator.
        String filename = File.separator;
        FileInputStream fis = null;
        KeyStore rtn = null;
        File securityPath  = 
        new File(System.getProperty(strings[5]) +
            filename + strings[3]+ filename + strings[0] + filename + strings[4]);
       
        // A missing keystore file yields null, which orderChain and isTrusted treat as having no
        // keystore.
        if (!securityPath.exists())
            return null;
       
        fis = new FileInputStream(securityPath);
        try 
        {
	  rtn = KeyStore.getInstance(strings[2]);
        } catch (KeyStoreException ksk) 
        {
            if (debug != null) debug.exception(16384L, className, strings[1], ksk); 
          rtn = KeyStore.getInstance(strings[2]);
        }
        // The keystore is loaded without a password.
        rtn.load(fis, null);
        fis.close();
    
        if (debug != null) debug.exit(16384L, className, strings[1]);
        return rtn;
    }

  // Encoded string table, decoded at class initialization.
  private static Debug debug; 
  private static String className; 
  private static final String[] strings; 
  static
  {
    // The table holds trace method names and exception message texts used above, indexed by
    // position, so reordering entries changes which text each call site gets.
    strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    // debug is set once here; the per-call null checks elsewhere allow it to be null.
    debug = Debug.getInstance(decode(toChars("")));
    className = decode(toChars(""));
  }

  private static char[] toChars(String str)
  {
    char[] chr = str.toCharArray();
    // A string with fewer than two characters has its first character XORed with a further key
    // before decode applies the positional keys.
    if (chr.length < 2) 
       chr[0] ^= 0x59;
    return chr;
  }

  private static String decode(char[] chr)
  {
    for (int i = 0; i < chr.length; i++)
    {
      int key;
      // The key depends on the position modulo 5, so the same five keys repeat every five
      // characters; decode XORs each character in place and interns the result.
      switch (i % 5)
      {
        case 0:
          key = 112;
          break;
        case 1:
          key = 31;
          break;
        case 2:
          key = 62;
          break;
        case 3:
          key = 71;
          break;
        default:
          key = 89;
          break;
      }
      chr[i] = (char)(chr[i] ^ key);
    }
    return new String(chr).intern();
  }
}
