package com.torrorix.dwg;

import com.torrorix.sql.DbInt;

/**
 * A repository object: a row of a repository table.
 */
public abstract class DwgObject {

    /**
     * @return the name of the repository table the object is stored in, e.g. "SNP_TXT_HEADER"
     */
    public abstract String getObjectName();

    /**
     * @return the identifier of this row in its table
     */
    public abstract DbInt getObjectInstanceIdentifier();

    /**
     * Object types that can own object states and flex-field values override this and return their
     * I_OBJECTS, the identifier of their type in the repository.
     *
     * @throws NoSuchMethodException when the object type has no I_OBJECTS
     */
    public DbInt getThisIObjects() throws NoSuchMethodException {
        // The message names the concrete class. The exception is checked, so every caller must
        // handle object types without I_OBJECTS.
        throw new NoSuchMethodException(getClass().getName() + ".getThisIObjects()");
    }
}
