package examples;

import oracle.odi.owb.model.OwbExecTask;
import oracle.odi.owb.model.OwbExecTaskParameter;
import oracle.odi.owb.model.OwbLocation;
import oracle.odi.owb.support.OwbRuntimeRepositoryExplorerImpl;

import stubs.owbsys.OwbsysDataSource;

/**
 * Opens the runtime repository explorer on the stand-in OWBSYS database and prints the locations,
 * tasks and task parameters of a workspace.
 * Arguments: [workspace [JDBC URL]], by default SALES_WS on jdbc:hsqldb:mem:owbsys.
 */
public class OwbExplorerExample
{
   public static void main(String[] args) throws Exception
   {
      // The defaults apply per argument: one argument keeps the default URL.
      String workspace = args.length > 0 ? args[0] : "SALES_WS";
      String url = args.length > 1 ? args[1] : "jdbc:hsqldb:mem:owbsys";
      OwbRuntimeRepositoryExplorerImpl explorer = OwbRuntimeRepositoryExplorerImpl.getInstance(new OwbsysDataSource(url), workspace);
      try
      {
         // Parameters print nested under their task, and tasks under their location.
         for (OwbLocation location : explorer.getAllLocations())
         {
            System.out.println("location  " + location);
            for (OwbExecTask task : explorer.getAllExecTasks(location))
            {
               System.out.println("  task    " + task);
               for (OwbExecTaskParameter parameter : explorer.getExecTaskParameters(task))
               {
                  System.out.println("    param " + parameter);
               }
            }
         }
      }
      finally
      {
         // The explorer is released even when listing throws.
         explorer.release();
      }
   }
}
