/*
 * Gives the repository's CCMDB service proxy access to eight web services: CI, CI template,
 * classification, OMP, change, PMCOMSR, SR and ACTCI. Each getter creates its SOAP 1.1 port stub
 * on first use from the matching inherited endpoint field. It then passes the stub through
 * updateWebServiceProperties and caches it in a field, so later calls return the same stub.
 * Credentials and endpoints are read only when a stub is first created. The getters are not
 * synchronized, so two threads calling at once on first use may each create a stub, and the last
 * assignment wins.
 */
package com.ibm.ram.repository.web.ws.ccmdb.integration;

import com.ibm.ram.ccmdb.ws.QueryOperatorType;
import com.ibm.ram.ccmdb.ws.RAMACTCI.RAMACTCILocator;
import com.ibm.ram.ccmdb.ws.RAMACTCI.RAMACTCIPortType;
import com.ibm.ram.ccmdb.ws.RAMAUTHCI.RAMAUTHCILocator;
import com.ibm.ram.ccmdb.ws.RAMAUTHCI.RAMAUTHCIPortType;
import com.ibm.ram.ccmdb.ws.RAMCHANGE.RAMCHANGELocator;
import com.ibm.ram.ccmdb.ws.RAMCHANGE.RAMCHANGEPortType;
import com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATELocator;
import com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONLocator;
import com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType;
import com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPLocator;
import com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPPortType;
import com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRLocator;
import com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType;
import com.ibm.ram.ccmdb.ws.RAMSR.RAMSRLocator;
import com.ibm.ram.ccmdb.ws.RAMSR.RAMSRPortType;
import com.ibm.ram.repository.ccmdb.CCMDBServiceProxy;
import com.ibm.ram.repository.ccmdb.ISimpleTypeCreationFactory;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

/**
 * Each field is null until its getter first succeeds, then holds the stub that all later callers
 * share.
 */
public class CCMDBServiceProxyImpl extends CCMDBServiceProxy {
	private RAMAUTHCIPortType ciService;
	private RAMCLASSIFICATIONPortType classificationService;
	private RAMOMPPortType ompService;
	private RAMCITEMPLATEPortType ciTemplateService;
	private RAMCHANGEPortType changeService;
	private RAMPMCOMSRPortType pmcomsrService;
	private RAMSRPortType srService;
	private RAMACTCIPortType actciService;
	     
	/**
	 * The locator's SOAP 1.1 getter is given the endpoint URL directly, so the locator's own
	 * overrides and defaults are bypassed. If that getter throws a ServiceException, the field
	 * stays null and the next call retries.
	 */
	public RAMAUTHCIPortType getCIService() throws ServiceException{
		if(ciService == null){
			RAMAUTHCILocator serviceLocator = new RAMAUTHCILocator();			
			ciService = serviceLocator.getRAMAUTHCISOAP11Port(targetEndPointCI);	
			// Only javax.xml.rpc.Stub instances receive properties; a stub of another type is
			// still cached, but without credentials.
			if(ciService instanceof Stub){
				updateWebServiceProperties((Stub)ciService);
			} 		
		}
		return ciService;    	
	}
	
	public RAMCITEMPLATEPortType getCITemplateService() throws ServiceException{
		if(ciTemplateService == null){
			RAMCITEMPLATELocator serviceLocator = new RAMCITEMPLATELocator();			
			ciTemplateService = serviceLocator.getRAMCITEMPLATESOAP11Port(targetEndPointCITEMPLATE);	
			if(ciTemplateService instanceof Stub){
				updateWebServiceProperties((Stub)ciTemplateService);
			} 		
		}
		return ciTemplateService;    	
	}

	public RAMCLASSIFICATIONPortType getClassificationService() throws ServiceException{
		if(classificationService == null){
			RAMCLASSIFICATIONLocator serviceLocator = new RAMCLASSIFICATIONLocator();			
			classificationService = serviceLocator.getRAMCLASSIFICATIONSOAP11Port(targetEndPointClassification);	
			if(classificationService instanceof Stub){
				updateWebServiceProperties((Stub)classificationService);
			} 		
		}
		return classificationService;		   	
	}
	
	/**
	 * Sets properties directly on the stub. The username and password are attached only when
	 * username is non-empty, so an empty username means the calls carry no basic-auth credentials.
	 */
	private void updateWebServiceProperties(Stub webService){
		if(webService != null){
			//check the user credentials
			if(username != null && username.length() >0){
				webService._setProperty("javax.xml.rpc.security.auth.username", username);
				webService._setProperty("javax.xml.rpc.security.auth.password", password);
			}  	
			// Applied to every stub, with or without credentials; the true value is autoboxed to a
			// Boolean property.
			webService._setProperty("com.ibm.wsspi.webservices.Constants.HTTP_REDIRECT_ENABLED",true);				
		}
	}
	
	public RAMOMPPortType getOMPService() throws ServiceException{
		if(ompService == null){
			RAMOMPLocator serviceLocator = new RAMOMPLocator();
			ompService = serviceLocator.getRAMOMPSOAP11Port(targetEndPointOMP);  
			if(ompService instanceof Stub){
				updateWebServiceProperties((Stub)ompService);
			}	    		
		}
		return ompService;    	
	}	
	
	/**
	 * Returns the process-wide singleton, not a new factory for each proxy.
	 */
	public ISimpleTypeCreationFactory getSimpleTypeCreationFactory() {
		return SimpleTypeCreationFactory.getInstance();
	}

	@Override
	public QueryOperatorType getQueryOperatorType() {
		return QueryOperatorType.getInstance();
	}

	public RAMCHANGEPortType getChangeService() throws ServiceException {
		if(changeService == null){
			RAMCHANGELocator serviceLocator = new RAMCHANGELocator();			
			changeService = serviceLocator.getRAMCHANGESOAP11Port(targetEndPointChange);	
			if(changeService instanceof Stub){
				updateWebServiceProperties((Stub)changeService);
			} 		
		}
		return changeService;    	
	}

	public RAMPMCOMSRPortType getPMCOMSRService() throws ServiceException {
		if(pmcomsrService == null){
			RAMPMCOMSRLocator serviceLocator = new RAMPMCOMSRLocator();			
			pmcomsrService = serviceLocator.getRAMPMCOMSRSOAP11Port(targetEndPointPMCOMSR);	
			if(pmcomsrService instanceof Stub){
				updateWebServiceProperties((Stub)pmcomsrService);
			} 		
		}
		return pmcomsrService; 
	}

	/**
	 * The SR stub is built through RAMSRLocator's SOAP 1.1 port with targetEndPointSR. The WSDD
	 * port name on it stays at the locator default, because this fresh locator never sets a
	 * prefix.
	 */
	public RAMSRPortType getSRService() throws ServiceException {
		if(srService == null){
			RAMSRLocator serviceLocator = new RAMSRLocator();			
			srService = serviceLocator.getRAMSRSOAP11Port(targetEndPointSR);	
			if(srService instanceof Stub){
				updateWebServiceProperties((Stub)srService);
			} 		
		}
		return srService;
	}

	public RAMACTCIPortType getACTCIService() throws ServiceException {
		if (actciService == null) {
			RAMACTCILocator serviceLocator = new RAMACTCILocator();
			actciService = serviceLocator.getRAMACTCISOAP11Port(targetEndPointACTCI);
			if (actciService instanceof Stub) {
				updateWebServiceProperties((Stub) actciService);
			}
		}
		return actciService;
	}
}
