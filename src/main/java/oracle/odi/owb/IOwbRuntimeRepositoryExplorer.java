package oracle.odi.owb;

import java.util.Collection;
import java.util.List;

import oracle.odi.owb.model.OwbExecTask;
import oracle.odi.owb.model.OwbExecTaskParameter;
import oracle.odi.owb.model.OwbLocation;
import oracle.odi.owb.model.OwbTaskType;

/**
 * Browses the locations, execution tasks and task parameters of one workspace of an OWB runtime
 * repository.
 */
public interface IOwbRuntimeRepositoryExplorer
{
   /**
    * Releases all resources (connections) acquired by this explorer
    */
   void release();

   /**
    * Returns all the locations of the workspace
    */
   Collection<OwbLocation> getAllLocations() throws OwbAccessException;

   /**
    * Returns the location of the given name
    */
   OwbLocation getLocation(String pLocationName) throws OwbAccessException;

   /**
    * Returns all the execution tasks deployed to a location
    */
   Collection<OwbExecTask> getAllExecTasks(OwbLocation pLocation) throws OwbAccessException;

   /**
    * Returns the execution task of a location with the given full name
    */
   OwbExecTask getExecTask(OwbLocation pLocation, String pExecTaskName) throws OwbAccessException;

   /**
    * Returns the execution tasks of a location that have the given type
    */
   Collection<OwbExecTask> getExecTasks(OwbLocation pLocation, OwbTaskType pExecTaskType) throws OwbAccessException;

   /**
    * Returns the parameters of an execution task that are not OUT parameters, ordered by name
    */
   List<OwbExecTaskParameter> getExecTaskParameters(OwbExecTask pExecTask) throws OwbAccessException;
}
