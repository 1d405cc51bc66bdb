// Stand-in for the platform security API's IdentityStoreService (oracle.security.jps.service.idstore),
// which no registry serves: gives the identity store of a file (see IdentityStore).
package oracle.security.jps.service.idstore;

import java.io.File;

import oracle.security.idm.IMException;
import oracle.security.idm.IdentityStore;

public class IdentityStoreService
{
  private final File file;

  public IdentityStoreService(File file)
  {
    this.file = file;
  }

  /**
   * @return the store, as the file holds it now
   */
  public IdentityStore getIdmStore() throws IMException
  {
    return new IdentityStore(file);
  }
}
