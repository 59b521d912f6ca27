package com.ibm.team.repository.service.internal.health;

import com.ibm.team.repository.service.AbstractService;

/**
 * Abstract base class for ServiceImplementation instances for {@link IHealthTest}
 */
public abstract class AbstractHealthTest extends AbstractService implements IHealthTest {

   /**
    * Always reports valid; subclasses override this to signal that a new test instance has to be
    * requested.
    */
   public boolean isValid() {
      return true;
   }

}
