package com.torrorix.dwg;

/**
 * Marks a repository object stored in the exec repository.
 */
public interface IDwgExecPersistableEntity {
}
