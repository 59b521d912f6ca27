/*
 * Handle type through which other items refer to a book.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItemHandle;

public interface CBookHandle extends ConfigurationAwareSimpleItemHandle
{

}
