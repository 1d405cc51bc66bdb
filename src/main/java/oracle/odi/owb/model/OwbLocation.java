package oracle.odi.owb.model;

/**
 * A location of a workspace: a target to which execution tasks are deployed.
 */
public class OwbLocation
{
   private final String name;
   private final String type;
   private final String typeVersion;

   public OwbLocation(String pName, String pType, String pTypeVersion)
   {
      this.name = pName;
      this.type = pType;
      this.typeVersion = pTypeVersion;
   }

   public String getName()
   {
      return name;
   }

   @Override
   public String toString()
   {
      // For example, name L, type T and version V print as "L (T V)".
      return name + " (" + type + " " + typeVersion + ")";
   }
}
