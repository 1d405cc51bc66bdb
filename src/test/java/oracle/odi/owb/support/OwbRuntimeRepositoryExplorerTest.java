/*
 * Builds one in-memory HSQLDB data source with the sample workspaces SALES_WS and HR_WS and shares
 * it across the tests. Before each test it opens an explorer bound to SALES_WS, and after each
 * test it releases it. The tests read locations, execution tasks and task parameters through the
 * explorer and compare them as sorted name sets. They also check that two explorers on the same
 * data source keep separate workspaces, that an unknown workspace is refused and its connection
 * closed, and that a released explorer fails on its next read.
 */
package oracle.odi.owb.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import javax.sql.DataSource;

import oracle.odi.owb.OwbAccessException;
import oracle.odi.owb.model.OwbExecTask;
import oracle.odi.owb.model.OwbExecTaskParameter;
import oracle.odi.owb.model.OwbLocation;
import oracle.odi.owb.model.OwbTaskType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DelegatingDataSource;

import stubs.owbsys.OwbsysDataSource;

/**
 * The explorer over the stand-in OWBSYS database and its sample workspaces SALES_WS and HR_WS.
 */
public class OwbRuntimeRepositoryExplorerTest
{
   /**
    * Built once for the class; each explorer draws its connections from it.
    */
   private static OwbsysDataSource dataSource;
   private OwbRuntimeRepositoryExplorerImpl explorer;

   @BeforeAll
   static void createDatabase() throws Exception
   {
      dataSource = new OwbsysDataSource("jdbc:hsqldb:mem:owbExplorerTest");
   }

   @BeforeEach
   void open()
   {
      // getInstance binds the explorer to the workspace.
      explorer = OwbRuntimeRepositoryExplorerImpl.getInstance(dataSource, "SALES_WS");
   }

   @AfterEach
   void release()
   {
      explorer.release();
   }

   private static TreeSet<String> names(Collection<?> pObjects)
   {
      TreeSet<String> names = new TreeSet<String>();
      for (Object o : pObjects)
      {
         // Locations are named by name and anything else is cast to a task and named by full name;
         // the TreeSet sorts them so the assertions do not depend on query order.
         names.add(o instanceof OwbLocation ? ((OwbLocation) o).getName() : ((OwbExecTask) o).getFullName());
      }
      return names;
   }

   @Test
   void locationsAllAndByName()
   {
      assertEquals("[SALES_FLOWS, SALES_TGT]", names(explorer.getAllLocations()).toString());
      // The location's toString gives its name, then its type and version in parentheses.
      assertEquals("SALES_TGT (DATABASE 11.2)", explorer.getLocation("SALES_TGT").toString());
      // a location of another workspace is not seen, and queryForObject refuses a missing row
      OwbAccessException e = assertThrows(OwbAccessException.class, () -> explorer.getLocation("HR_TGT"));
      assertEquals("Unexpected error while reading HR_TGT in workspace SALES_WS.", e.getMessage());
   }

   @Test
   void tasksOfALocationAllAndByType()
   {
      OwbLocation location = explorer.getLocation("SALES_TGT");
      // All tasks of the location, whatever their type.
      Collection<OwbExecTask> tasks = explorer.getAllExecTasks(location);
      assertEquals("[SALES_TGT/LOAD_CUSTOMERS, SALES_TGT/LOAD_ORDERS, SALES_TGT/LOAD_RATES_FILE]", names(tasks).toString());
      for (OwbExecTask task : tasks)
      {
         // Every task refers to the same location object that was passed in.
         assertSame(location, task.getLocation());
      }
      // Filtered by task type; a type with no tasks, such as PROCESS_FLOW below, gives an empty
      // collection rather than an exception.
      assertEquals("[SALES_TGT/LOAD_CUSTOMERS, SALES_TGT/LOAD_ORDERS]",
                   names(explorer.getExecTasks(location, OwbTaskType.PLSQL_MAPPING)).toString());
      assertEquals("[SALES_TGT/LOAD_RATES_FILE]", names(explorer.getExecTasks(location, OwbTaskType.SQLLOADER_MAPPING)).toString());
      assertTrue(explorer.getExecTasks(location, OwbTaskType.PROCESS_FLOW).isEmpty());
   }

   @Test
   void taskByFullNameAndItsParameters()
   {
      OwbLocation location = explorer.getLocation("SALES_TGT");
      OwbExecTask task = explorer.getExecTask(location, "SALES_TGT/LOAD_ORDERS");
      // The full name is the location name, a slash, then this short name.
      assertEquals("LOAD_ORDERS", task.getName());
      assertEquals(OwbTaskType.PLSQL_MAPPING, task.getType());

      // the OUT parameter ROWS_LOADED is left out, the others come ordered by name
      List<String> names = new ArrayList<String>();
      for (OwbExecTaskParameter parameter : explorer.getExecTaskParameters(task))
      {
         names.add(parameter.getName());
      }
      assertEquals("[AUDIT_LEVEL, P_FROM_DATE, P_REGION]", names.toString());
      // each flag is read from its own column
      assertTrue(explorer.getExecTaskParameters(task).get(2).toString().endsWith("fixed=false mandatory=true kind=CUSTOM"));

      // the short name alone does not match: tasks are found by full name
      OwbAccessException e = assertThrows(OwbAccessException.class, () -> explorer.getExecTask(location, "LOAD_ORDERS"));
      // The message quotes the full name exactly as it was given.
      assertEquals("Unexpected error while reading SALES_TGT/LOAD_ORDERS in workspace SALES_WS.", e.getMessage());
   }

   @Test
   void eachExplorerKeepsItsOwnWorkspace()
   {
      // both explorers draw a connection from the same data source; setting HR_WS on the second one
      // must not change what the first one sees
      OwbRuntimeRepositoryExplorerImpl hr = OwbRuntimeRepositoryExplorerImpl.getInstance(dataSource, "HR_WS");
      try
      {
         assertEquals("[HR_TGT]", names(hr.getAllLocations()).toString());
         // Asked after the other explorer's query, so the workspace set for one explorer does not
         // leak into the other.
         assertEquals("[SALES_FLOWS, SALES_TGT]", names(explorer.getAllLocations()).toString());
      }
      finally
      {
         hr.release();
      }
   }

   @Test
   void unknownWorkspaceIsRefused() throws Exception
   {
      final List<Connection> taken = new ArrayList<Connection>();
      // Wraps the shared data source to record each connection it hands out.
      DataSource remembering = new DelegatingDataSource(dataSource)
      {
         @Override
         public Connection getConnection() throws SQLException
         {
            taken.add(super.getConnection());
            // Returns the very connection that was just recorded, so the test can check it
            // afterwards.
            return taken.get(taken.size() - 1);
         }
      };
      OwbAccessException e = assertThrows(OwbAccessException.class,
                                          () -> OwbRuntimeRepositoryExplorerImpl.getInstance(remembering, "NO_SUCH_WS"));
      assertEquals("Cannot set the workspace NO_SUCH_WS.", e.getMessage());
      // the connection taken for it is closed again
      assertEquals(1, taken.size());
      assertTrue(taken.get(0).isClosed());
   }

   @Test
   void releasedExplorerCannotRead()
   {
      explorer.release();
      OwbAccessException e = assertThrows(OwbAccessException.class, () -> explorer.getAllLocations());
      assertEquals("Unexpected error while reading the runtime repository of workspace SALES_WS.", e.getMessage());
      // Gives the after-each release a fresh explorer, since this one is already released.
      explorer = OwbRuntimeRepositoryExplorerImpl.getInstance(dataSource, "SALES_WS");
   }
}
