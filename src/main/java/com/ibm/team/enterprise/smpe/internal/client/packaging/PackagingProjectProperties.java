/*
 * Holds the repository and product settings for packaging and turns them into replacement tokens.
 * The settings are set one by one or loaded from a Properties object, whose constructor also
 * configures the debugger from flags in the same object. addTokens appends eight tokens to a
 * caller's list, which is how the language and metadata token lists pick them up. createTokenList
 * does the same on a fresh list.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.internal.client.Password;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.IPackagingToken;
import com.ibm.team.enterprise.smpe.common.PackagingFactoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Properties used to define a project and attach SMPMCS tracking information.
 */
public class PackagingProjectProperties implements IPackagingProjectProperties {

	/**
	 * Each instance has its own debugger, configured only by the Properties constructor.
	 */
	private final IDebugger dbg = new Debugger(this.getClass());
	private String password;
	private String productDescription;
	private String productId;
	private String productName;
	private String projectArea;
	private String repositoryAddress;
	private String userId;
	
	public PackagingProjectProperties(){
	}
	
	/**
	 * Load the debug, repository and packaging settings from properties.
	 * 
	 * @param properties source of the settings
	 */
	public PackagingProjectProperties(Properties properties){

		// dbg properties
		dbg.setDebugOn(Boolean.parseBoolean(properties.getProperty("debugOn", "false")));
		// Each flag reads as false unless the property is the string true, ignoring case, as
		// Boolean.parseBoolean defines.
		dbg.setTimerOn(Boolean.parseBoolean(properties.getProperty("timerOn", "false")));
		dbg.setTimer(Boolean.parseBoolean(properties.getProperty("timer", "false")));
		dbg.setDebug(Boolean.parseBoolean(properties.getProperty("debug", "false")));
		dbg.setTrace(Boolean.parseBoolean(properties.getProperty("trace", "false")));
		dbg.setItems(Boolean.parseBoolean(properties.getProperty("items", "false")));
		// The checks run from lowest to highest level, so the last enabled flag wins: debug sets
		// 500, trace 600 and items 650. E.g. with debug and trace both true the level ends at 600,
		// and with none set it is left unchanged.
		if ( dbg.isDebug() ) {
			dbg.setLogLevel(500);
		}
		if ( dbg.isTrace() ) {
			dbg.setLogLevel(600);
		}
		if ( dbg.isItems() ) {
			dbg.setLogLevel(650);
		}

		// Repository properties
		setRepositoryAddress(properties.getProperty("repositoryAddress", ""));
		setUserId(properties.getProperty("userId", ""));
		// The password is stored exactly as read, without the transformation that setPassword
		// applies.
		setPasswordString(properties.getProperty("password", ""));
		setProjectArea(properties.getProperty("projectArea", ""));

		// Packaging properties
		setProductId(properties.getProperty("productId", ""));
		setProductName(properties.getProperty("productName", ""));
		setProductDescription(properties.getProperty("productDescription", ""));
	}
	
	@Override
	public final List<IPackagingToken> addTokens(List<IPackagingToken> tokens){

		// Tokens are appended after whatever the list already holds, and the same list is returned
		// so callers can keep using it.
		PackagingToken passwordToken = new PackagingToken("@PASSWORD@", getPassword());
		PackagingToken projectAreaToken = new PackagingToken("@PROJECT_AREA@", getProjectArea());
		PackagingToken repositoryAddressToken = new PackagingToken("@REPOSITORY_ADDRESS@", getRepositoryAddress());
		PackagingToken userIdToken = new PackagingToken("@USERID@", getUserId());

		// The product id is emitted twice, under both @PRODUCT@ and @PRODUCT_ID@, so a template
		// can use either placeholder.
		PackagingToken productToken = new PackagingToken("@PRODUCT@", getProductId());
		PackagingToken productIdToken = new PackagingToken("@PRODUCT_ID@", getProductId());
		PackagingToken productNameToken = new PackagingToken("@PRODUCT_NAME@", getProductName());
		PackagingToken productDescriptionToken = new PackagingToken("@PRODUCT_DESC@", getProductDescription());
		
		tokens.add(passwordToken);
		tokens.add(projectAreaToken);
		tokens.add(repositoryAddressToken);
		tokens.add(userIdToken);
		tokens.add(productToken);
		tokens.add(productIdToken);
		tokens.add(productNameToken);
		tokens.add(productDescriptionToken);

		return tokens;
	}

	@Override
	public final List<IPackagingToken> createTokenList() {

		List<IPackagingToken> tokens = new ArrayList<IPackagingToken>();

		// Starting from a fresh list means the result holds exactly the eight property tokens.
		return addTokens(tokens);

	}
	

	public IDebugger getDbg() {
		return dbg;
	}

	@Override
	public String getPassword() {
		return password;
	}

	/**
	 * Stores what Password.getEncryptedPassword returns for the input. Any exception from it is
	 * wrapped in a PackagingFactoryException, and the field keeps its previous value on failure.
	 */
	public void setPassword(String password) throws PackagingFactoryException {
		try {
			Password encryption = new Password();
			this.password = encryption.getEncryptedPassword(password);
		} catch (Exception e) {
			throw new PackagingFactoryException(e);
		}
	}
	
	@Override
	public void setPasswordString(String password){
		this.password = password;
	}

	@Override
	public String getProductDescription() {
		return productDescription;
	}

	@Override
	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public void setProductId(String productId) {
		this.productId = productId;
	}

	@Override
	public String getProductName() {
		return productName;
	}

	@Override
	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public String getProjectArea() {
		return projectArea;
	}

	@Override
	public void setProjectArea(String projectArea) {
		this.projectArea = projectArea;
	}

	@Override
	public String getRepositoryAddress() {
		return repositoryAddress;
	}

	@Override
	public void setRepositoryAddress(String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
