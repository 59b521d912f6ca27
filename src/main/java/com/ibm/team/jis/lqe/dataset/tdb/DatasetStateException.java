/*
 * Dataset provider exception for failures caused by the dataset's state; each constructor forwards
 * its message and cause unchanged to DatasetProviderException.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.dataset.DatasetProviderException;

public class DatasetStateException extends DatasetProviderException {

  private static final long serialVersionUID = 1L;

  public DatasetStateException() {
    super();
  }

  public DatasetStateException(String message) {
    super(message);
  }

  public DatasetStateException(Throwable cause) {
    super(cause);
  }

  public DatasetStateException(String message, Throwable cause) {
    super(message, cause);
  }

}
