/*
 * Immutable value of one deployed task, holding its location, full name, short name and type, all
 * fixed by the constructor.
 */
package oracle.odi.owb.model;

/**
 * An execution task (mapping, process flow...) deployed to a location.
 */
public class OwbExecTask
{
   private final OwbLocation location;
   private final String fullName;
   private final String name;
   private final OwbTaskType type;

   public OwbExecTask(OwbLocation pLocation, String pFullName, String pName, OwbTaskType pType)
   {
      this.location = pLocation;
      this.fullName = pFullName;
      this.name = pName;
      this.type = pType;
   }

   public OwbLocation getLocation()
   {
      return location;
   }

   public String getFullName()
   {
      return fullName;
   }

   public String getName()
   {
      return name;
   }

   public OwbTaskType getType()
   {
      return type;
   }

   @Override
   public String toString()
   {
      // Uses the full name, not the short one, then the type in parentheses; a full name "A.B" of
      // type PROCESS_FLOW gives "A.B (PROCESS_FLOW)".
      return fullName + " (" + type + ")";
   }
}
