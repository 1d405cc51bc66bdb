package oracle.odi.domain.security;

import java.util.Date;
import java.util.UUID;

/**
 * A user of the repository. Its password is kept by the security manager, not by the entity.
 */
public class OdiUser extends OdiPrincipal
{
  private Number userId;
  private String name;
  private Boolean supervisor;
  private Date accountExpirationDate;
  private String externalGuid;
  private UserCommunity userCommunity = UserCommunity.ODI_USER;
  private String globalId;
  private Integer version;

  protected OdiUser()
  {
  }

  public OdiUser(String pName, boolean pSupervisor, Date pAccountExpirationDate)
  {
    this(pName, null, pSupervisor, pAccountExpirationDate);
  }

  /**
   * @param pExternalGuid GUID of the user in the external identity store
   */
  public OdiUser(String pName, String pExternalGuid, boolean pSupervisor, Date pAccountExpirationDate)
  {
    name = pName;
    externalGuid = pExternalGuid;
    // The boolean is boxed into the Boolean field, so a constructed user never holds null here.
    supervisor = pSupervisor;
    accountExpirationDate = pAccountExpirationDate;
    // Each constructed user gets a fresh random global id, so two users built with the same name
    // still differ by it.
    globalId = UUID.randomUUID().toString();
  }

  public String getName()
  {
    return name;
  }

  public void setSupervisor(boolean pSupervisor)
  {
    supervisor = pSupervisor;
  }

  public String getExternalGuid()
  {
    return externalGuid;
  }

  public void setUserCommunity(UserCommunity pUserCommunity)
  {
    userCommunity = pUserCommunity;
  }

  public String getGlobalId()
  {
    return globalId;
  }

  @Override
  public String toString()
  {
    // A user built by these constructors has a null userId, which prints as id=null.
    return "OdiUser[" + name + ", id=" + userId + "]";
  }
}
