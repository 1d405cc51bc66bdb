package com.torrorix.dwg;

/**
 * Marks a repository object stored in the work repository.
 */
public interface IDwgWorkPersistableEntity {
}
