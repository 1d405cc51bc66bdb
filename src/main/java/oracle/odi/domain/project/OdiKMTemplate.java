package oracle.odi.domain.project;

import java.util.Collection;

/**
 * A template of knowledge modules: table SNP_KM_TEMPLATE of the work repository. A template may
 * refer to another one (column REF_I_TEMPLATE).
 */
public class OdiKMTemplate
{
  private Number templateId;
  private String name;
  /**
   * The getters hand out these collections themselves, not copies.
   */
  private Collection<AbstractComponentKM> kms;
  private Collection<OdiKMTemplate> odiKMTemplateReferredList;

  protected OdiKMTemplate()
  {
  }

  public Collection<AbstractComponentKM> getKms()
  {
    return kms;
  }

  /**
   * Only the templates this one refers to, not those that refer to it.
   */
  public Collection<OdiKMTemplate> getOdiKMTemplateReferredList()
  {
    return odiKMTemplateReferredList;
  }

  /**
   * @return the name of the template
   */
  public String getQualifiedName()
  {
    return name;
  }
}
