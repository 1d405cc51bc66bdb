package oracle.odi.domain.mapping;

/**
 * Rules for the mappings kept in the compatible (11g) format.
 */
public final class MappingCompatibilityHelper
{
  private MappingCompatibilityHelper()
  {
  }

  /**
   * A mapping in the compatible format may be edited as long as it uses nothing that format lacks:
   * a reusable mapping may not.
   */
  public static boolean isCompatibleMappingEditable(MapRootContainer pMapping)
  {
    // Only the reusable flag counts. The metadata version is not checked here.
    return !pMapping.isReusableMapping();
  }
}
