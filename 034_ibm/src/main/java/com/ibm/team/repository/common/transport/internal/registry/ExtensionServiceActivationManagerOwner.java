package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.record.interfaces.IExportServiceRecord;

/**
 * Manages the state of activation of a service defined by an extension service
 * element as well as the creation of the proxies used to wrap the service
 * implementation instance.
 * 
 * @param <T> The service type.
 */
public class ExtensionServiceActivationManagerOwner<T extends IService>
   extends AbstractActivationManagerOwner<T>
{
   private static final String NLS_FAILED_TO_LOAD_IMPLEMENTATION_CLASS =
      "ExtensionServiceActivationManagerOwner.FailedToLoadImplementationClass"; //$NON-NLS-1$

   /**
    * The logger.
    */
   private static final Log LOGGER = LogFactory.getLog( ExtensionServiceActivationManagerOwner.class );

   /**
    * The descriptor for the service extension element.
    */
   private ExtensionServiceElementDescriptor<T> descriptor;

   /**
    * The handler notified when the service is activated and deactivated.
    */
   private IExtensionServiceActivationHandler handler;

   /**
    * Constructor.
    * 
    * @param manager The activation manager for service provider's bundle. This
    * is needed by the activation manager, which will coordinate the activation
    * and deactivation of all services in the same bundle.
    * @param descriptor The descriptor for the service extension element. This
    * descriptor contains the service provider's declared dependencies.
    * @param activationHandler The activation handler which gets called when the
    * service is activated and deactivated. This can be <code>null</code>.
    */
   public ExtensionServiceActivationManagerOwner( IBundleActivationManager manager,
                                                  ExtensionServiceElementDescriptor<T> descriptor,
                                                  IExtensionServiceActivationHandler activationHandler )
   {
      super( manager );
      setDescriptor( descriptor );
      setHandler( activationHandler );
   }

   /**
    * Creates a {@link IExportServiceRecord service record} for the specified
    * service implementation instance. It creates a proxy service handler for
    * the service implementation instance.
    * 
    * @param implementation The service implementation instance.
    * @return The service record. For more information, refer to the interface
    * description {@link IExportServiceRecord}
    * @throws TeamServiceRegistryException Thrown if the service record could
    * not be created.
    */
   @SuppressWarnings( "nls" )
   public IExportServiceRecord createServiceRecord( T implementation )
      throws TeamServiceRegistryException
   {
      // no optional interfaces
      @SuppressWarnings( "unchecked" )
      List<Class<?>> emptyList = Collections.emptyList(); 
      // With no optional interfaces, only the declared interface, or a more specific one found for
      // the implementation, is exposed.
      return createServiceRecord( implementation, emptyList );
   }

   /**
    * Creates a {@link IExportServiceRecord service record} for the specified
    * service implementation instance. The optional interfaces specified are
    * checked to determine which are implemented by the specified service
    * instance.
    * 
    * @param implementation The service implementation instance.
    * @param optionalInterfaces The list of optional interfaces for the caller
    * of the service. Only interfaces which
    * <code>implementation</code> is an {@link Class#isInstance(Object) instance}
    * of are actually registered.
    * @return The service record. For more information, refer to the interface
    * description {@link IExportServiceRecord}
    * @throws TeamServiceRegistryException Thrown if the service record could
    * not be created.
    */
   public IExportServiceRecord createServiceRecord( T implementation,
                                                    List<Class<?>> optionalInterfaces )
      throws TeamServiceRegistryException
   {
      // get the declared interface implemented by the service implementation
      Class<T> providedInterface = getDescriptor().getInterfaceClass();
      // find most specific interface so that new interface methods are proxied
      // correctly
      Class<T> interfaceToUse = findMostSpecificInterface( providedInterface, implementation );
      // see which optional interfaces are actually implemented
      List<Class<?>> implementedOptionals = new ArrayList<Class<?>>( optionalInterfaces.size() );
      // Optional interfaces the implementation does not implement are dropped without error; the
      // rest keep their given order.
      for( Class<?> optionalInterface : optionalInterfaces )
      {
         if( optionalInterface.isInstance( implementation ) )
         {
            implementedOptionals.add( optionalInterface );
         }
      }
      // create the proxy service handler for the implementation
      IProxyServiceHandler proxyServiceHandler = createProxyServiceHandler( implementation, true );
      // create an interface array with service provider and optional
      // interfaces
      Class<?>[] interfacesToExpose = new Class<?>[implementedOptionals.size() + 1];
      // Slot 0 always holds the primary interface and the implemented optionals follow. Example:
      // three optionals of which two are implemented give an array of length three.
      interfacesToExpose[0] = interfaceToUse;
      System.arraycopy( implementedOptionals.toArray(),
         0,
         interfacesToExpose,
         1,
         implementedOptionals.size() );
      return createExportProxyServiceRecord( interfacesToExpose, proxyServiceHandler, null );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deactivate()
   {
      // The handler calls bracket the superclass work: deactivating before it starts, deactivated
      // after it returns.
      notifyHandlerOfDeactivating();
      super.deactivate();
      notifyHandlerOfDeactivated();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void doActivate( boolean forceActivate )
      throws TeamServiceRegistryException
   {
      // The handler hears of activation only after the superclass activation returns normally; if
      // it throws, no notification is sent.
      super.doActivate( forceActivate );
      notifyHandlerOfActivation();
   }

   /**
    * Find the most specific interface that the implementation class supports
    * that is a sub-interface of the declared interface. <br>
    * I.e. if (interface a extends interface b) and (implementationClass
    * implements a) and (findMostSpecificInterface(b class, implementation) ==
    * a.class) then return a.class. <br>
    * Else return b.class.
    * 
    * @param providedInterface The interface type to return if no sub-interface
    * is found, and the interface which all returned interfaces must extend.
    * @param implementation The implementation which may implement a sub-interface
    * of <code>providedInterface</code>.
    * @return The most specific sub-interface of
    * <code>providedInterface</code> that
    * <code>implementation</code> supports.
    */
   private Class<T> findMostSpecificInterface( Class<T> providedInterface, T implementation )
   {
      // Starts from the declared interface and only ever narrows. The implementation class and
      // each superclass are scanned in turn, using only the interfaces each declares directly; an
      // interface reachable solely through another interface's extends clause is not seen.
      Class<T> mostSpecificClass = providedInterface;
      Class<?> parentClass = implementation.getClass();
      while( parentClass != null )
      {
         Class<?>[] interfaces = parentClass.getInterfaces();
         for( Class<?> implementedInterface : interfaces )
         {
            if( implementedInterface.equals( mostSpecificClass ) )
            {
               continue;
            }
            // Once narrowed, a later interface must extend the current pick to replace it, so
            // among unrelated sub-interfaces the first one met wins. Example: declared B, class
            // implements C and D, both extending B, listed as C, D gives C.
            if( mostSpecificClass.isAssignableFrom( implementedInterface ) )
            {
               // The cast holds because the interface is assignable to the declared interface's
               // type.
               mostSpecificClass = (Class<T>) implementedInterface;
            }
         }
         parentClass = parentClass.getSuperclass();
      }
      return mostSpecificClass;
   }

   /**
    * Forces this service's activation in response to a dependant service's
    * activation.
    * 
    * @throws TeamServiceRegistryException Thrown if the service could not be
    * activated.
    */
   public void forceActivate()
      throws TeamServiceRegistryException
   {
      boolean forceActivate = true;
      doActivate( forceActivate );
   }

   /**
    * Returns the component id attribute of the
    * <code>&lt;extensionService&gt;</code> element. The component id uniquely
    * identifies the service.
    * 
    * @return The component id attribute of the
    * <code>&lt;extensionService&gt;</code> element.
    */
   @Override
   protected String getComponentId()
   {
      ExtensionServiceElementDescriptor<T> desc = getDescriptor();
      // get the componentId attribute of the extension service
      String componentId = desc.getComponentIdAttribute();
      return componentId;
   }

   /**
    * Returns the service descriptor.
    * 
    * @return The service descriptor.
    */
   private ExtensionServiceElementDescriptor<T> getDescriptor()
   {
      return descriptor;
   }

   /**
    * Returns the service activation handler.
    * 
    * @return The service activation handler, possibly <code>null</code>.
    */
   private IExtensionServiceActivationHandler getHandler()
   {
      return handler;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected T getImplementation( boolean create )
      throws TeamServiceRegistryException
   {
      ExtensionServiceElementDescriptor<T> desc = getDescriptor();
      return (T) desc.getImplementationWithoutActivation( create );
   }

   /**
    * Returns the implementation {@link Class} if it can be
    * {@link ExtensionServiceElementDescriptor#getImplementationClass() loaded},
    * and <code>null</code> otherwise.
    * 
    * @return The implementation {@link Class} if it can be
    * {@link ExtensionServiceElementDescriptor#getImplementationClass() loaded},
    * and <code>null</code> otherwise.
    */
   @SuppressWarnings( "nls" )
   @Override
   protected Class<T> getImplementationClass()
   {
      // A load failure is logged and null returned rather than thrown, so callers must handle
      // null.
      Class<T> clazz = null;
      IExtensionServiceElementDescriptor<T> desc = getDescriptor();
      try
      {
         clazz = desc.getImplementationClass();
      }
      catch( ClassNotFoundException exception )
      {
         String implementationClass = desc.getImplementationClassAttribute();
         String bundleSymbolicName = desc.getBundleSymbolicName();
         String pattern =
            Messages.getServerString( NLS_FAILED_TO_LOAD_IMPLEMENTATION_CLASS );
         String message = NLS.bind( pattern, implementationClass, bundleSymbolicName );
         LOGGER.error( message, exception );
      }
      return clazz;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getImplementationClassName()
   {
      IExtensionServiceElementDescriptor<T> desc = getDescriptor();
      String value = desc.getImplementationClassAttribute();
      return value;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected IProvidesElementDescriptor getProvidesElementDescriptor()
   {
      // extension services don't have provides elements
      return null;
   }

   /**
    * Returns the descriptor of the service provider.
    * 
    * @return The descriptor of the service provider.
    */
   @Override
   protected IAbstractServiceElementDescriptor getServiceElementDescriptor()
   {
      return getDescriptor();
   }

   /**
    * Notifies the handler that the service was activated.
    */
   private void notifyHandlerOfActivation()
   {
      IExtensionServiceActivationHandler activationHandler = getHandler();
      // The handler is optional, per the constructor, so each notification is skipped when it is
      // null.
      if( activationHandler == null )
      {
         return;
      }
      activationHandler.handleServiceActivated();
   }

   /**
    * Notifies the handler that the service was deactivated.
    */
   private void notifyHandlerOfDeactivated()
   {
      IExtensionServiceActivationHandler activationHandler = getHandler();
      if( activationHandler == null )
      {
         return;
      }
      activationHandler.handleServiceDeactivated();
   }

   /**
    * Notifies the handler that the service is about to be deactivated.
    */
   private void notifyHandlerOfDeactivating()
   {
      IExtensionServiceActivationHandler activationHandler = getHandler();
      if( activationHandler == null )
      {
         return;
      }
      activationHandler.handleServiceDeactivating();
   }

   /**
    * Sets the service activation descriptor called during initialization.
    * 
    * @param descriptor The service activation descriptor.
    */
   private void setDescriptor( ExtensionServiceElementDescriptor<T> descriptor )
   {
      this.descriptor = descriptor;
   }

   /**
    * Sets the service activation handler.
    * 
    * @param handler The service activation handler.
    */
   private void setHandler( IExtensionServiceActivationHandler handler )
   {
      this.handler = handler;
   }
}
