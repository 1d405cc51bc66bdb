/*
 * Opens a single JDBC session on an OWB runtime repository, prepares it for one workspace, and
 * then answers read queries about locations, execution tasks and their input parameters.
 * getInstance wraps the given data source in a SingleConnectionDataSource, so the role and
 * workspace set by initOwbRuntimeRepository stay on the one session that every later query uses.
 * The private constructor is only reached after that setup succeeds. Each query method runs fixed
 * SQL against OWBSYS views through the shared SimpleJdbcTemplate and maps rows with one of three
 * nested row mappers. Any DataAccessException becomes an OwbAccessException naming the object and
 * workspace, and release() closes the session.
 */
package oracle.odi.owb.support;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import oracle.odi.owb.IOwbRuntimeRepositoryExplorer;
import oracle.odi.owb.OwbAccessException;
import oracle.odi.owb.model.OwbExecTask;
import oracle.odi.owb.model.OwbExecTaskParameter;
import oracle.odi.owb.model.OwbLocation;
import oracle.odi.owb.model.OwbParameterKind;
import oracle.odi.owb.model.OwbParameterMode;
import oracle.odi.owb.model.OwbTaskType;
import oracle.odi.owb.resources.Messages;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Implementation of {@link IOwbRuntimeRepositoryExplorer}
 * 
 */
public class OwbRuntimeRepositoryExplorerImpl implements IOwbRuntimeRepositoryExplorer
{
   /**
    * Shared by every query method and bound to the one connection held by repositoryDataSource, so
    * all queries see the role and workspace set during getInstance.
    */
   private SimpleJdbcTemplate simpleJdbcTemplate;   
   private String workspaceName;   
   /**
    * Holds the single session for the explorer's lifetime; getOwbConnection hands it out and
    * release() closes it.
    */
   private SingleConnectionDataSource repositoryDataSource;
   /**
    * Joins a location name and a task name in error messages, e.g. location "L1" and task "T1"
    * give "L1/T1".
    */
   private static final String NAME_SEP = "/";
   
   /**
    * Private so that callers go through getInstance, which has already set the role and workspace
    * on this data source.
    */
   private OwbRuntimeRepositoryExplorerImpl(SingleConnectionDataSource pOwbRepositoryDataSource, String pWorkspaceName)
   {
      super();
      this.repositoryDataSource = pOwbRepositoryDataSource;
      simpleJdbcTemplate = new SimpleJdbcTemplate(pOwbRepositoryDataSource);      
      this.workspaceName = pWorkspaceName;
   }
   
   /**
    * Returns a fully initialized instance
    *
    * @param pOwbRepositoryDataSource
    * @param pWorkspaceName
    *
    * @return      an explorer bound to the given OWB workspace
    * @exception OwbAccessException in case access to the OWB repository or workspace fails
    */
   public static OwbRuntimeRepositoryExplorerImpl getInstance(DataSource pOwbRepositoryDataSource, String pWorkspaceName) throws OwbAccessException
   {
      SingleConnectionDataSource singleConnectionDataSource;
      try
      {
         // An existing SingleConnectionDataSource is reused as is; otherwise one connection is
         // taken from the given source and wrapped with suppressClose set to true, so close()
         // calls from templates or callers leave the session open and only destroy() ends it. A
         // failure to obtain the connection is reported against the workspace name.
         singleConnectionDataSource = (pOwbRepositoryDataSource instanceof SingleConnectionDataSource)? (SingleConnectionDataSource)pOwbRepositoryDataSource : new SingleConnectionDataSource(pOwbRepositoryDataSource.getConnection(), true);         
      }
      catch (SQLException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_ERROR, pWorkspaceName);
      }
      
      // Setup runs execute and call on the same single connection that the explorer keeps
      // afterwards.
      JdbcTemplate jdbcTemplate = new JdbcTemplate(singleConnectionDataSource);
      try
      {
         // Any RuntimeException here, including the OwbAccessException thrown by the setup steps,
         // leaves the explorer unbuilt.
         initOwbRuntimeRepository(jdbcTemplate, pWorkspaceName);
      }
      catch (RuntimeException e)
      {
         // A connection taken from the given data source is closed again.
         if (singleConnectionDataSource != pOwbRepositoryDataSource)
         {
            // destroy() closes the wrapped connection; a SingleConnectionDataSource supplied by
            // the caller is left open for the caller.
            singleConnectionDataSource.destroy();
         }
         // The original exception is rethrown unchanged after cleanup.
         throw e;
      }
      return new OwbRuntimeRepositoryExplorerImpl(singleConnectionDataSource, pWorkspaceName);
   }
   
   /*Initialisation of the OWB repository*/
   private static void initOwbRuntimeRepository(JdbcTemplate pJdbcTemplate, final String pWorkspaceName)
   {
      /*Activate OWB_USER role*/
      try
      {
         // Steps run in order: the role first, then the workspace, then the remaining roles, and
         // each failure stops setup with its own message key. SET ROLE acts on the current session
         // only, which is why one connection must be kept.
         pJdbcTemplate.execute("SET ROLE OWB_USER");
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_CANNOT_SET_OWB_USER_ROLE);
      }
      
      /*set workspace*/
      try
      {
         pJdbcTemplate.call(new CallableStatementCreator()
         {
            public CallableStatement createCallableStatement(Connection pConnection)
               throws SQLException
               {
                  // The workspace name is bound as the single IN parameter; no result parameters
                  // are declared, so nothing is read back from the call.
                  CallableStatement cs = pConnection.prepareCall("{CALL OWBSYS.WB_WORKSPACE_MANAGEMENT.SET_WORKSPACE(?)}");
                  cs.setString(1, pWorkspaceName);
                  return cs;
               }
         }, Collections.<SqlParameter>emptyList());
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_CANNOT_SET_OWB_WORKSPACE, pWorkspaceName);
      }
      
      /*start enabling remaining roles*/
      try
      {
         // Takes no arguments and relies on the workspace already set on this session by the
         // previous call.
         pJdbcTemplate.call(new CallableStatementCreator()
         {
            public CallableStatement createCallableStatement(Connection pConnection)
               throws SQLException
               {
                  return pConnection.prepareCall("{CALL OWBSYS.START_ENABLE_OWB_ROLES}");
               }
         }, Collections.<SqlParameter>emptyList());
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_ERROR, pWorkspaceName);
      }
   }
   
   /**
    * Returns the datasource to get a connection to the owb workspace schema
    *
    * @return      the datasource to get a connection to the owb workspace schema
    */
   public DataSource getRepositoryDataSource()
   {
      // Returns the wrapper itself, so connections obtained from it are the same suppressed-close
      // session.
      return repositoryDataSource;
   }
   
   /**
    * Returns a connection to the owb workspace schema
    * This connection is released when {@link #release()} is called
    *
    * @return      a connection to the owb workspace schema
    * @exception OwbAccessException in case access to the OWB repository or workspace fails
    */
   public Connection getOwbConnection() throws OwbAccessException
   {
      try
      {
         // Every call returns the same underlying session, and closing it has no effect; it stays
         // usable until release().
         return repositoryDataSource.getConnection();
      }
      catch (SQLException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_ERROR, workspaceName);
      }
   }
   
   /**
    * Releases all resources (connections) acquired by this {@link IOwbRuntimeRepositoryExplorer}
    */
   public void release()
   {
      // Closes the one session shared by every query and by connections handed out through
      // getOwbConnection, including a SingleConnectionDataSource the caller passed in.
      repositoryDataSource.destroy();      
   }

   /**
    * @see IOwbRuntimeRepositoryExplorer#getAllLocations()
    */
   public Collection<OwbLocation> getAllLocations() throws OwbAccessException
   {
      try
      {
         String sql = "SELECT LOCATION_NAME, LOCATION_TYPE, LOCATION_TYPE_VERSION FROM OWBSYS.OWB_ODI_LOCATIONS";
         // An empty view yields an empty list rather than an exception.
         return simpleJdbcTemplate.query(sql, new OwbLocationRowMapper());
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_ERROR, workspaceName);
      }
   }

   /**
    * @see IOwbRuntimeRepositoryExplorer#getLocation(String)
    */
   public OwbLocation getLocation(String pLocationName) throws OwbAccessException
   {
      try
      {
         String sql = "SELECT LOCATION_NAME, LOCATION_TYPE, LOCATION_TYPE_VERSION FROM OWBSYS.OWB_ODI_LOCATIONS WHERE LOCATION_NAME = ?";
         // queryForObject requires exactly one row, so an unknown or duplicated name raises a
         // DataAccessException, reported here with the location name.
         return simpleJdbcTemplate.queryForObject(sql, new OwbLocationRowMapper(), pLocationName);
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocationName, workspaceName);
      }
   }

   /**
    * @see oracle.odi.owb.IOwbRuntimeRepositoryExplorer#getAllExecTasks(oracle.odi.owb.model.OwbLocation)
    */
   public Collection<OwbExecTask> getAllExecTasks(OwbLocation pLocation) throws OwbAccessException
   {
      try
      {
         String sql = "SELECT FULL_TASK_NAME, TASK_NAME, TASK_TYPE FROM OWBSYS.OWB_ODI_TASKS WHERE LOCATION_NAME = ?";
         // Every returned task carries the given location object, not one read from the row.
         return simpleJdbcTemplate.query(sql, new OwbExecTaskRowMapper(pLocation), pLocation.getName());
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocation.getName(), workspaceName);
      }
   }

   /**
    * @see oracle.odi.owb.IOwbRuntimeRepositoryExplorer#getExecTask(oracle.odi.owb.model.OwbLocation, java.lang.String)
    */
   public OwbExecTask getExecTask(OwbLocation pLocation, String pExecTaskName) throws OwbAccessException
   {
      try
      {
         String sql = "SELECT FULL_TASK_NAME, TASK_NAME, TASK_TYPE FROM OWBSYS.OWB_ODI_TASKS WHERE LOCATION_NAME = ? AND FULL_TASK_NAME = ?";
         // Matches on the full task name; as with getLocation, zero or several matching rows end
         // in an OwbAccessException naming e.g. "L1/T1".
         return simpleJdbcTemplate.queryForObject(sql, new OwbExecTaskRowMapper(pLocation), pLocation.getName(), pExecTaskName);
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocation.getName()+NAME_SEP+pExecTaskName, workspaceName);
      }
   }
   
   /**
    * @see oracle.odi.owb.IOwbRuntimeRepositoryExplorer#getExecTasks(oracle.odi.owb.model.OwbLocation, oracle.odi.owb.model.OwbTaskType)
    */
   public Collection<OwbExecTask> getExecTasks(OwbLocation pLocation, OwbTaskType pExecTaskType) throws OwbAccessException
   {
      try
      {
         String sql = "SELECT FULL_TASK_NAME, TASK_NAME, TASK_TYPE FROM OWBSYS.OWB_ODI_TASKS WHERE LOCATION_NAME = ? AND TASK_TYPE = ?";
         // The task type is compared by its getDbValue form, the same text that fromDbValue reads
         // back in the row mapper.
         return simpleJdbcTemplate.query(sql, new OwbExecTaskRowMapper(pLocation), pLocation.getName(), pExecTaskType.getDbValue());
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocation.getName(), workspaceName);
      }
   }
   
   /**
    * @see oracle.odi.owb.IOwbRuntimeRepositoryExplorer#getExecTaskParameters(oracle.odi.owb.model.OwbExecTask)
    */
   public List<OwbExecTaskParameter> getExecTaskParameters(OwbExecTask pExecTask) throws OwbAccessException
   {            
      try
      {
         // Output parameters are left out and rows come sorted by parameter name; the four
         // arguments are passed in the order of :1 to :4, that is type, full name, name and
         // location.
         String sql = "SELECT * FROM OWBSYS.Owb_ODI_TASK_PARAMETERS WHERE TASK_TYPE=:1 AND FULL_TASK_NAME=:2 AND TASK_NAME=:3 " +
         		  "AND LOCATION_NAME=:4 AND PARAMETER_MODE!='OUT' ORDER BY PARAMETER_NAME";
         return simpleJdbcTemplate.query(sql, new OwbExecTaskParameterRowMapper(pExecTask), pExecTask.getType().getDbValue(), pExecTask.getFullName(), pExecTask.getName(), pExecTask.getLocation().getName());
      }
      catch (DataAccessException e)
      {
         throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pExecTask.getLocation().getName()+NAME_SEP+pExecTask.getFullName(), workspaceName);
      }
   }
      
   /**
    * Builds a location from the three selected columns, read by column name.
    */
   private static class OwbLocationRowMapper implements ParameterizedRowMapper<OwbLocation>
   {
      public OwbLocation mapRow(ResultSet rs, int rowNum) throws SQLException
      {
         return new OwbLocation(rs.getString("LOCATION_NAME"),
               rs.getString("LOCATION_TYPE"),
               rs.getString("LOCATION_TYPE_VERSION"));
      }      
   }
   
   /**
    * Reuses the location the query was filtered on for every row, so all returned tasks share that
    * one instance.
    */
   private static class OwbExecTaskRowMapper implements ParameterizedRowMapper<OwbExecTask>
   {
      private OwbLocation location;
      
      private OwbExecTaskRowMapper(OwbLocation pLocation)
      {
         this.location = pLocation;
      }

      public OwbExecTask mapRow(ResultSet rs, int rowNum) throws SQLException
      {
         // TASK_TYPE text is turned back into an OwbTaskType through fromDbValue.
         return new OwbExecTask(location, rs.getString("FULL_TASK_NAME"), rs.getString("TASK_NAME"), OwbTaskType.fromDbValue(rs.getString("TASK_TYPE")));
      }      
   }
   
   /**
    * Attaches each parameter row to the task it was queried for.
    */
   private static class OwbExecTaskParameterRowMapper implements ParameterizedRowMapper<OwbExecTaskParameter>
   {
      private OwbExecTask execTask;
      
      private OwbExecTaskParameterRowMapper(OwbExecTask pExecTask)
      {
         this.execTask = pExecTask;
      }

      public OwbExecTaskParameter mapRow(ResultSet rs, int rowNum) throws SQLException
      {
         // new Boolean(String) is true only for "true" in any letter case, so null or "Y" gives
         // false; mode and kind must match enum constant names exactly, or valueOf throws.
         return new OwbExecTaskParameter(this.execTask,
                                 rs.getString("PARAMETER_NAME"),
                                 rs.getString("PARAMETER_DATATYPE"),
                                 rs.getString("DEFAULT_VALUE"),
                                 new Boolean(rs.getString("IS_FIXED")),
                                 new Boolean(rs.getString("IS_MANDATORY")),
                                 OwbParameterMode.valueOf(rs.getString("PARAMETER_MODE")),
                                 OwbParameterKind.valueOf(rs.getString("PARAMETER_KIND")));
      }      
   }  
}
