package com.torrorix.dwg;

/**
 * Marks a repository object stored in the master repository.
 */
public interface IDwgMasterPersistableEntity {
}
