package com.ibm.security.jgss;

import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.jgss.spi.GSSContextSpi;
import com.ibm.security.jgss.spi.GSSCredentialSpi;
import com.ibm.security.jgss.spi.GSSNameSpi;
import com.ibm.security.jgss.spi.MechanismFactory;

import java.security.AccessController;
import java.security.Provider;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * A Concrete instantiation of the GSSManager class
 */
public class GSSManagerImpl extends GSSManager {

    public static Oid MECH_TYPE_KRB5;
    public static Oid MECH_TYPE_KRB5_RFC1510;
    public static Oid MECH_TYPE_SPKM1;
    public static Oid MECH_TYPE_SPKM2;
    public static Oid MECH_TYPE_SPNEGO;
    /**
     * Prefix for the GSS provider property.
     */
    public static final String GSS_PROVIDER_PROPERTY_PREFIX =
        "";
    /**
     * Prefix length for the GSS provider property.
     */
    public static final int GSS_PROVIDER_PROPERTY_PREFIX_LEN =
    GSS_PROVIDER_PROPERTY_PREFIX.length();    

    private MechanismRegistry mechRegistry = null;

    /**
     * Message table; entries are stored encoded.
     */
    private static final String[] msgs = {
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode(""),
	decode("")
    };

    static {
	try {
	    MECH_TYPE_KRB5 = new Oid(msgs[4]);
	    MECH_TYPE_KRB5_RFC1510 = new Oid(msgs[8]);
	    MECH_TYPE_SPKM1 = new Oid(msgs[7]);
	    MECH_TYPE_SPKM2 = new Oid(msgs[6]);
	    MECH_TYPE_SPNEGO = new Oid(msgs[5]);
	} catch (Exception e) {
	    Debug d = new Debug();
	    d.out(5, msgs[9] + e);
	}
    }

    /**
     * Restores an entry of the message table.
     */
    private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    int key;
	    switch (i % 5) {
	    case 0:
		key = 21;
		break;
	    case 1:
		key = 119;
		break;
	    case 2:
		key = 48;
		break;
	    case 3:
		key = 96;
		break;
	    default:
		key = 15;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	}
	return new String(chars).intern();
    }

    /**
     * Constructs the GSSManager and initializes the class.
     */
    public GSSManagerImpl(int flags) throws GSSException {

        mechRegistry = new MechanismRegistry(flags);

    }

    /**
     * Constructs the GSSManager and initializes the class.
     */
    public GSSManagerImpl() throws GSSException {

        mechRegistry = new MechanismRegistry(-1);

    }  

    /**
     * Returns all of the mechanisms supported by this implementation.
     */
    public Oid[] getMechs() {

        return mechRegistry.getMechs();
    }

    /**
     * Returns the mechanisms that support the specified name type.
     */
    public Oid[] getMechsForName(Oid nameType) {

        return mechRegistry.getMechsForName(nameType);
    }

    /**
     * Returns name types supported by the specified mechanism
     */
    public Oid[] getNamesForMech(Oid mech) throws GSSException {

        return mechRegistry.getNamesForMech(mech);
    }

    /**
     * Converts a String name into a name of type GSSNameImpl.
     */
    public GSSName createName(String nameStr, Oid nameType) throws GSSException {

        return new GSSNameImpl(this, nameStr, nameType);
    }

    /**
     * Converts a byte array name into a name of type GSSNameImpl.
     */
    public GSSName createName(byte[] name, Oid nameType) throws GSSException {

        return new GSSNameImpl(this, name, nameType);
    }

    /**
     * Converts a String name into a name of type GSSNameImpl.
     */
    public GSSName createName(String nameStr, Oid nameType, Oid mech) throws GSSException {

        return new GSSNameImpl(this, nameStr, nameType, mech);
    }

    /**
     * Converts a byte array name into a name of type GSSNameImpl.
     */
    public GSSName createName(byte[] name, Oid nameType, Oid mech) throws GSSException {

        return new GSSNameImpl(this, name, nameType, mech);
    }

    /**
     * Creates a default credential for the given usage.
     */
    public GSSCredential createCredential(int usage) throws GSSException {

        return new GSSCredentialImpl(this, usage);
    }

    /**
     * Creates a credential for a single mechanism.
     */
    public GSSCredential createCredential(GSSName aName,
					  int lifetime,
					  Oid mech,
					  int usage) throws GSSException {

        return new GSSCredentialImpl(this, aName, lifetime, mech, usage);
    }

    /**
     * Creates credentials for multiple mechanisms at the
     * same time.
     */
    public GSSCredential createCredential(GSSName aName,
					  int lifetime,
					  Oid [] mechs,
					  int usage) throws GSSException {

        return new GSSCredentialImpl(this, aName, lifetime, mechs, usage);
    }

    /**
     * Creates a context between an acceptor and initiator.
     */
    public GSSContext createContext(GSSName peer, Oid mech,
				    GSSCredential myCred,
				    int lifetime) throws GSSException {
	
        return new GSSContextImpl(this, peer, mech, myCred, lifetime);
    }

    /**
     * Creates a context from the given credential.
     */
    public GSSContext createContext(GSSCredential myCred) throws GSSException {

        return new GSSContextImpl(this, myCred);
    }

    /**
     * Creates a context from an inter-process token.
     */
    public GSSContext createContext(byte[] interProcessToken) throws GSSException {

        return new GSSContextImpl(this, interProcessToken);
    }


    /**
     * Adds a new provider into the provider list
     */
    public void addProviderAtFront(Provider p, Oid mech) throws GSSException {

        mechRegistry.addProviderAtFront(p, mech);

    }

    /**
     * Adds a new provider into the provider list
     */
    public void addProviderAtEnd(Provider p, Oid mech) throws GSSException {

	mechRegistry.addProviderAtEnd(p, mech);
	
    }

    public static boolean useSubjectCredsOnly(){

	String UseSubjectCredsOnlyStr = (String)AccessController.
	    doPrivileged(new SubjectCredsOnlyAction());

	
	if(UseSubjectCredsOnlyStr == null) {
	    // by default, it is true.
	    return true;
	} else {
	    return (new Boolean(UseSubjectCredsOnlyStr)).booleanValue();
	}

    }


    /**
     * @return MECHANISM OID of the default mechanism.
     */
    static final Oid getDefaultMech() {

	return MECH_TYPE_KRB5;
    }


    /**
     * Get the MechanismFactory for a particular mechanism.
     */
    MechanismFactory getMechanismFactory(Oid mech) {

	return mechRegistry.getMechanismFactory(mech);
	
    }

    /**
     * Create a Mechanism Name to be stored in MN.
     * @return GSSNameSpi  Mechanism specific name object.
     */
    GSSNameSpi createNameElement(String nameStr, Oid nameType, Oid mech) 
	throws GSSException {
	
	MechanismFactory factory = getMechanismFactory(mech);
	if (factory == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH,
					    0,
					    msgs[0],
					    new String[] {mech.toString()});
	
	return factory.getNameElement(nameStr, nameType);
    }


    /**
     * Create a Mechanism Name to be stored in MN.
     * @return GSSNameSpi  Mechanism specific name object.
     */
    GSSNameSpi createNameElementFromBytes(byte[] name, Oid nameType, Oid mech) 
	throws GSSException {
	
	MechanismFactory factory = getMechanismFactory(mech);
	if (factory == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH,
					    0,
					    msgs[0],
					    new String[] {mech.toString()});

	return factory.getNameElement(name, nameType);
    }

    /**
     * Create a Mechanism Credential object to be stored in
     * GSSCredentialImpl object.
     */
    public GSSCredentialSpi createMechCredential(GSSNameSpi name, int initTime, 
	int acceptTime, int usage, Oid mech) throws GSSException {

	MechanismFactory factory = getMechanismFactory(mech);
	if (factory == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH,
					    0,
					    msgs[2],
					    new String[] {mech.toString()});
	return factory.getCredentialElement(name, initTime, acceptTime, usage);
    }


    /**
     * Create a Mechanism Context object below
     * GSSContextImpl object.
     */
    public GSSContextSpi createMechContext(GSSNameSpi peerName, 
					   GSSCredentialSpi myInitCred, 
					   int lifetime, Oid mech) throws GSSException {
	
	MechanismFactory factory = getMechanismFactory(mech);
	if (factory == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH,
					    0,
					    msgs[1],
					    new String[] {mech.toString()});
	
	return factory.getMechanismContext(peerName, myInitCred, lifetime);
    }


    /**
     * Obtain a Mechanism Context object to act as a peer for accepting
     * context tokens.
     */
    public GSSContextSpi createMechContext(GSSCredentialSpi myAcceptCred, Oid mech) 
	throws GSSException {
	
	MechanismFactory factory = getMechanismFactory(mech);
	if (factory == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH,
					    0,
					    msgs[1],
					    new String[] {mech.toString()});
	
	return factory.getMechanismContext(myAcceptCred);
    }

    /**
     * Create a Mechanism Context object from a credential and an
     * existing context.
     */
    public GSSContextSpi createMechContext(GSSCredentialSpi myInitCred,
					   Oid mech,
					   GSSContext ctx) throws GSSException {

	MechanismFactory factory = getMechanismFactory(mech);
	if (factory == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH,
					    0,
					    msgs[1],
					    new String[] {mech.toString()});
	
	return factory.getMechanismContext(myInitCred, ctx);
    }
    
    
    /**
     * Obtain a Mechanism Context object to act as a peer for accepting
     * Context tokens.
     */
    public GSSContextSpi createMechContext(byte[] interProcessToken, Oid mech) 
	throws GSSException {
	
	MechanismFactory factory = getMechanismFactory(mech);
	if (factory == null) 
	    I18NException.throwGSSException(GSSException.BAD_MECH,
					    0,
					    msgs[1],
					    new String[] {mech.toString()});

	return factory.getMechanismContext(interProcessToken);
    }

    /**
     * @return GSSNameImpl wrapping a concrete mech name.
     */
    public GSSNameImpl createName(GSSNameSpi mechName)
	throws GSSException {
	return new GSSNameImpl(this, mechName);
    }

    /**
     * @return GSSCredentialImpl based on a concrete mech Credential.
     */
    GSSCredentialImpl wrapCredential(GSSCredentialSpi mechCredential) 
	throws GSSException {
        return new GSSCredentialImpl(this, mechCredential);
    }

    public static boolean useAllCreds(){

	String useAllCredsStr = (String)AccessController.
	    doPrivileged(new AllCredsAction());
	
	if(useAllCredsStr != null && 
	   msgs[3].equalsIgnoreCase(useAllCredsStr)){
	    return true;
	} else {
	    return false;
	}
    }

}
