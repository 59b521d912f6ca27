package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VvcmodelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage
 */
public interface VvcmodelFactory extends EFactory 
{
	/**
	 * The singleton instance of the factory.
	 */
	public final static VvcmodelFactory eINSTANCE = VvcmodelFactoryImpl.init();
    
    /**
     * Every model class has a pair of create methods, one for the item and one for its handle;
     * adding a class needs both.
     */
    public Configuration createConfiguration();

    public ConfigurationHandle createConfigurationHandle();

    /**
     * Its item type is what VersionServerSplitSourceHandler looks up.
     */
    public Version createVersion();

    public VersionHandle createVersionHandle();

    public Component createComponent();

    public ComponentHandle createComponentHandle();

    public ChangeSet createChangeSet();

    public ChangeSetHandle createChangeSetHandle();

    public DeliveredChange createDeliveredChange();

    public DeliveredChangeHandle createDeliveredChangeHandle();

    public DeliverSessionVersionInfo createDeliverSessionVersionInfo();

    public DeliverSessionVersionInfoHandle createDeliverSessionVersionInfoHandle();

    public DeliverSession createDeliverSession();

    public DeliverSessionHandle createDeliverSessionHandle();

    /**
     * Item and handle for the per project area enablement state.
     */
    public PLEEnabledProjectAreaId createPLEEnabledProjectAreaId();

    public PLEEnabledProjectAreaIdHandle createPLEEnabledProjectAreaIdHandle();

    public ImplicitArchive createImplicitArchive();

    public ImplicitArchiveHandle createImplicitArchiveHandle();

	/**
	 * Returns the package supported by this factory.
	 * @return the package supported by this factory.
	 */
	public VvcmodelPackage getVvcmodelPackage();

} //VvcmodelFactory
