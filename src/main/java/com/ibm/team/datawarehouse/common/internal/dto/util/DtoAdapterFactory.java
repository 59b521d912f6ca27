package com.ibm.team.datawarehouse.common.internal.dto.util;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.IEtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO;
import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplicationData;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobData;
import com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO;
import com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO;
import com.ibm.team.datawarehouse.common.internal.dto.StatusDTO;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * @see com.ibm.team.datawarehouse.common.internal.dto.DtoPackage
 * @generated
 */
public class DtoAdapterFactory extends AdapterFactoryImpl
{
    /**
     * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected static DtoPackage modelPackage;

    /**
     * Creates an instance of the adapter factory. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public DtoAdapterFactory()
    {
        if (modelPackage == null)
        {
            modelPackage = DtoPackage.eINSTANCE;
        }
    }

    /**
     * Returns whether this factory is applicable for the type of the object. <!-- begin-user-doc --> This implementation returns <code>true</code> if
     * the object is either the model's package or is an instance object of the model. <!-- end-user-doc -->
     * @return whether this factory is applicable for the type of the object.
     * @generated
     */
    @Override
    public boolean isFactoryForType(Object object)
    {
        if (object == modelPackage)
        {
            return true;
        }
        if (object instanceof EObject)
        {
            return ((EObject)object).eClass().getEPackage() == modelPackage;
        }
        return false;
    }

    /**
     * The switch that delegates to the <code>createXXX</code> methods. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    protected DtoSwitch modelSwitch =
        new DtoSwitch()
        {
            @Override
            public Object caseSnapshotDescriptorDTO(SnapshotDescriptorDTO object)
            {
                return createSnapshotDescriptorDTOAdapter();
            }

            @Override
            public Object caseStatusDTO(StatusDTO object)
            {
                return createStatusDTOAdapter();
            }

            @Override
            public Object caseEtlJobDTO(EtlJobDTO object)
            {
                return createEtlJobDTOAdapter();
            }

            @Override
            public Object caseEtlApplicationData(EtlApplicationData object)
            {
                return createEtlApplicationDataAdapter();
            }

            @Override
            public Object caseEtlApplicationDataFacade(IEtlApplicationData object)
            {
                return createEtlApplicationDataFacadeAdapter();
            }

            @Override
            public Object caseEtlJobData(EtlJobData object)
            {
                return createEtlJobDataAdapter();
            }

            @Override
            public Object caseEtlJobDataFacade(IEtlJobData object)
            {
                return createEtlJobDataFacadeAdapter();
            }

            @Override
            public Object caseStringToEtlJobDataEntry(Map.Entry object)
            {
                return createStringToEtlJobDataEntryAdapter();
            }

            @Override
            public Object caseEtlApplications(EtlApplications object)
            {
                return createEtlApplicationsAdapter();
            }

            @Override
            public Object caseDiagnosticsDTO(DiagnosticsDTO object)
            {
                return createDiagnosticsDTOAdapter();
            }

            @Override
            public Object casePrecedenceDTO(PrecedenceDTO object)
            {
                return createPrecedenceDTOAdapter();
            }

            @Override
            public Object defaultCase(EObject object)
            {
                return createEObjectAdapter();
            }
        };

    /**
     * Creates an adapter for the <code>target</code>. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @param target the object to adapt.
     * @return the adapter for the <code>target</code>.
     * @generated
     */
    @Override
    public Adapter createAdapter(Notifier target)
    {
        return (Adapter)modelSwitch.doSwitch((EObject)target);
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO <em>Snapshot Descriptor
     * DTO</em>}'. <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance
     * will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.SnapshotDescriptorDTO
     * @generated
     */
    public Adapter createSnapshotDescriptorDTOAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.StatusDTO <em>Status DTO</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch
     * all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.StatusDTO
     * @generated
     */
    public Adapter createStatusDTOAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO <em>Etl Job DTO</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch
     * all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO
     * @generated
     */
    public Adapter createEtlJobDTOAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.EtlApplicationData <em>Etl Application Data</em>}'.
     * <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will
     * catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.EtlApplicationData
     * @generated
     */
    public Adapter createEtlApplicationDataAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.IEtlApplicationData <em>Etl Application Data Facade</em>}'.
     * <!-- begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will
     * catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IEtlApplicationData
     * @generated
     */
    public Adapter createEtlApplicationDataFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.EtlJobData <em>Etl Job Data</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch
     * all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.EtlJobData
     * @generated
     */
    public Adapter createEtlJobDataAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.IEtlJobData <em>Etl Job Data Facade</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch
     * all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.IEtlJobData
     * @generated
     */
    public Adapter createEtlJobDataFacadeAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link java.util.Map.Entry <em>String To Etl Job Data Entry</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case
     * when inheritance will catch all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see java.util.Map.Entry
     * @generated
     */
    public Adapter createStringToEtlJobDataEntryAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.EtlApplications <em>Etl Applications</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch
     * all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.EtlApplications
     * @generated
     */
    public Adapter createEtlApplicationsAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO <em>Diagnostics DTO</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch
     * all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.DiagnosticsDTO
     * @generated
     */
    public Adapter createDiagnosticsDTOAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for an object of class '{@link com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO <em>Precedence DTO</em>}'. <!--
     * begin-user-doc --> This default implementation returns null so that we can easily ignore cases; it's useful to ignore a case when inheritance will catch
     * all the cases anyway. <!-- end-user-doc -->
     * @return the new adapter.
     * @see com.ibm.team.datawarehouse.common.internal.dto.PrecedenceDTO
     * @generated
     */
    public Adapter createPrecedenceDTOAdapter()
    {
        return null;
    }

    /**
     * Creates a new adapter for the default case. <!-- begin-user-doc --> This default implementation returns null. <!-- end-user-doc -->
     * @return the new adapter.
     * @generated
     */
    public Adapter createEObjectAdapter()
    {
        return null;
    }

} // DtoAdapterFactory
