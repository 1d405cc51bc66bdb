package oracle.odi.owb.model;

/**
 * The kinds of execution task, with the value that stands for each in the runtime repository.
 */
public enum OwbTaskType
{
   PLSQL_MAPPING("PLSQL"),
   SQLLOADER_MAPPING("SQLLOADER"),
   /**
    * The stored values differ from the enum names, so convert through getDbValue and fromDbValue,
    * not name or valueOf.
    */
   PROCESS_FLOW("PROCESSFLOW");

   private final String dbValue;

   private OwbTaskType(String pDbValue)
   {
      this.dbValue = pDbValue;
   }

   /**
    * Returns the value that stands for this type in the runtime repository
    */
   public String getDbValue()
   {
      return dbValue;
   }

   /**
    * Returns the type that a runtime repository value stands for
    *
    * @exception IllegalArgumentException if no type has this value
    */
   public static OwbTaskType fromDbValue(String pDbValue)
   {
      for (OwbTaskType type : values())
      {
         // The match is exact and case-sensitive. Null matches no type and ends in the exception.
         if (type.dbValue.equals(pDbValue))
         {
            return type;
         }
      }
      throw new IllegalArgumentException("Unknown OWB task type: " + pDbValue);
   }
}
