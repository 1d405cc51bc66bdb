/*
 * Immutable description of one task parameter together with its task; only the name has a getter,
 * and the other values show only through toString.
 */
package oracle.odi.owb.model;

/**
 * A parameter of an execution task.
 */
public class OwbExecTaskParameter
{
   private final OwbExecTask execTask;
   private final String name;
   private final String dataType;
   private final String defaultValue;
   private final Boolean fixed;
   private final Boolean mandatory;
   private final OwbParameterMode mode;
   private final OwbParameterKind kind;

   public OwbExecTaskParameter(OwbExecTask pExecTask, String pName, String pDataType, String pDefaultValue,
                               Boolean pFixed, Boolean pMandatory, OwbParameterMode pMode, OwbParameterKind pKind)
   {
      this.execTask = pExecTask;
      this.name = pName;
      this.dataType = pDataType;
      this.defaultValue = pDefaultValue;
      this.fixed = pFixed;
      this.mandatory = pMandatory;
      this.mode = pMode;
      this.kind = pKind;
   }

   public String getName()
   {
      return name;
   }

   @Override
   public String toString()
   {
      // Starts with the full name of the task, so the task must not be null; null values print as
      // "null", giving for example "A.B.P1 IN NUMBER default=null fixed=false mandatory=true
      // kind=CUSTOM".
      return execTask.getFullName() + "." + name + " " + mode + " " + dataType + " default=" + defaultValue
         + " fixed=" + fixed + " mandatory=" + mandatory + " kind=" + kind;
   }
}
