package oracle.odi.core.persistence.toplink.sequence;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

import oracle.odi.core.repository.ObjectIdMaxValueReachedException;
import oracle.odi.core.repository.RepositoryModeListener;
import oracle.odi.logging.OdiLevels;

import org.eclipse.persistence.internal.databaseaccess.Accessor;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ValueReadQuery;
import org.eclipse.persistence.sequencing.QuerySequence;
import org.springframework.util.Assert;

/**
 * Super class for all repository sequences
 */
public abstract class RepositorySequence extends QuerySequence implements RepositoryModeListener {
	
	private static Logger mLogger = Logger.getLogger(RepositorySequence.class.getName());
	
	private static final int UNDEFINED_REPOSITORY_ID = -1;

    private String mSequenceTableName;
    private String mSequenceName;
    private boolean mWasInsertQueryCreated;
    private DataModifyQuery mInsertQuery;
    private DataModifyQuery mResetQuery;
    private boolean mSuffixingWithRepositoryId = false;
    private int mRepositoryId = UNDEFINED_REPOSITORY_ID;
    private boolean mAllowingResetWhenMaxReached = false;
    /**
     * The default leaves one step below Long.MAX_VALUE, so the stored value can still be
     * incremented once without overflow.
     */
    private long mMaxValue = Long.MAX_VALUE -1;
    
    /**
     * Create a new repository sequence instance
     * 
     * @param pSequenceTableName name of the database sequence table.
     * @param pName name (i.e. type) of the sequence
     */
    public RepositorySequence(String pSequenceTableName, String pName) {
        // An allocation size of 1 is passed here, and updateAndSelectSequence also forces 1, so
        // values are taken one at a time.
        super(pName, 1);
        // IDs are assigned before the insert, inside their own transaction, and the update step is
        // never skipped.
        setShouldAcquireValueAfterInsert(false);
        setShouldUseTransaction(true);
        setShouldSkipUpdate(false);

        setSequenceName( pName );
        setSequenceTableName( pSequenceTableName );
    }

    @Override
    public void onConnect() {
        super.onConnect();

        // Keeps a query that was set from outside. Only a query built here is flagged, so
        // onDisconnect removes only what this class created.
        if (getInsertQuery() == null) {
            setInsertQuery(buildInsertQuery());
            this.mWasInsertQueryCreated = (getInsertQuery() != null);
        }
        
        if (getResetQuery() == null) {
            setResetQuery(buildResetQuery());
        }
    }

    @Override
    public void onDisconnect() {
        // Clearing the built insert query lets the next onConnect rebuild it against the current
        // table name and platform.
        if (this.mWasInsertQueryCreated) {
            setInsertQuery(null);
            this.mWasInsertQueryCreated = false;
        }
        super.onDisconnect();
    }

    @Override
    public boolean shouldUsePreallocation() {
        // Values are drawn through preallocation, and the size is kept at 1 by the overrides
        // below.
        return true;
    }

    /**
     * Inserts the sequence row with the given value.
     */
    protected void insert(Accessor accessor, AbstractSession writeSession, String seqName, Number newValue) {
        if (mLogger.isLoggable(OdiLevels.FINER)) {
        	mLogger.finer(MessageFormat.format("Inserting sequence row into {0} for {1}", getSequenceTableName(), seqName));
        }
        DataModifyQuery query = getInsertQuery();
        if (query != null) {
	        if (accessor != null) {
	            query.setIsUserDefined(true);
	            // Prepares the shared query template once, then runs a clone bound to the given
	            // accessor so the template itself is never tied to one connection.
	            query.checkPrepare(writeSession, null);
	            query = (DataModifyQuery)query.clone();
	            query.setAccessor(accessor);
	        }
	        List args = createArguments(query, seqName, newValue);
	        if (args != null) {
	            writeSession.executeQuery(query, args);
	        } else {
	            writeSession.executeQuery(query);
	        }
        } else {
        	// With no insert query, a sequence row missing from the table cannot be created.
        	throw new IllegalStateException("Unable to find a valid insert query");
        }
    }

    /**
     * Resets repository sequence in the database to the initial value.
     * 
     * @param pAccessor db accessor
     * @param pWriteSession db session
     * @param pSeqName sequence name
     */
    protected void reset(Accessor pAccessor, AbstractSession pWriteSession, String pSeqName, int pInitialValue) {
    	DataModifyQuery query = getResetQuery();
    	if (query != null) {
	    	if (pAccessor != null) {
	    		query.setIsUserDefined(true);
	    		query.checkPrepare(pWriteSession, null);
	    		query = (DataModifyQuery)query.clone();
	    		query.setAccessor(pAccessor);
	    	}
	    	// Stores one less than the initial value because the update query adds 1 before the
	    	// next select; for example, an initial value of 1 stores 0.
	    	List args = createArguments(query, pSeqName, pInitialValue - 1);
	    	if (args != null) {
	    		pWriteSession.executeQuery(query, args);
	    	} else {
	    		pWriteSession.executeQuery(query);
	    	}
    	} else {
        	throw new IllegalStateException("Unable to find a valid reset query");
    	}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.persistence.sequencing.QuerySequence#update(org.eclipse.persistence.internal.databaseaccess.Accessor, org.eclipse.persistence.internal.sessions.AbstractSession, java.lang.String, java.lang.Number)
     */
    @Override
    protected void update(Accessor pAccessor, AbstractSession pWriteSession, String pSeqName, Number pSizeOrNewValue) {
	    DataModifyQuery query = getUpdateQuery();
	    if (query != null) {
		    if (pAccessor != null) {
		        query.setIsUserDefined(true);
		        query.checkPrepare(pWriteSession, null);
		        query = (DataModifyQuery)query.clone();
		        query.setAccessor(pAccessor);
		    }
		    int result = 0;
		    List args = createArguments(query, pSeqName, pSizeOrNewValue);
		    if (args != null) {
		        // The update result is read as an affected-row count; 0 means no row exists yet
		        // for this sequence name.
		        result = new Integer(String.valueOf(pWriteSession.executeQuery(query, args)));
		    } else {
		        result = new Integer(String.valueOf(pWriteSession.executeQuery(query)));
		    }
		    if (result ==0) {
		        // Record is not in a database, create it.
		        insert(pAccessor, pWriteSession, pSeqName, getInitialValue());
		    }
	    } else {
	    	throw new IllegalStateException("Unable to find a valid update query");
	    }
    }

    /* (non-Javadoc)
     * @see org.eclipse.persistence.sequencing.QuerySequence#select(org.eclipse.persistence.internal.databaseaccess.Accessor, org.eclipse.persistence.internal.sessions.AbstractSession, java.lang.String, java.lang.Integer)
     */
    @Override
    protected Object select(Accessor pAccessor, AbstractSession pWriteSession, String pSeqName, Integer pSize) {
    	ValueReadQuery query = getSelectQuery();
    	if (query != null) {
	    	if (pAccessor != null) {
	    		query.setIsUserDefined(true);
	    		query.checkPrepare(pWriteSession, null);
	    		query = (ValueReadQuery)query.clone();
	    		query.setAccessor(pAccessor);
	    	}
	    	
	    	Number result = null;
	    	// Passes the inherited size field rather than pSize; the select query's only declared
	    	// argument is ID_TBL.
	    	List args = createArguments(query, pSeqName, size);
	    	if (args != null) {
	    		result = (Number)pWriteSession.executeQuery(query, args);
	    	} else {
	    		result = (Number)pWriteSession.executeQuery(query);
	    	}
	    	
	    	// Check if the max value has been reached.
	    	if (result.longValue() >= getMaxValue()) {
	    		if (!isAllowingResetWhenMaxReached()) {
	    			throw new ObjectIdMaxValueReachedException(getName(), getMaxValue());
	    		}
	    		else {
	    			if (mLogger.isLoggable(OdiLevels.FINER)) {
	    				mLogger.finer(MessageFormat.format(
	    						"Max value ({1}) reached for sequence {0} : value reseted to {2}", 
	    						getName(), 
	    						getMaxValue(),
	    						getInitialValue()));
	    			}
	    			// The row is reset so that the next increment produces the initial value
	    			// again; IDs issued before the reset can then repeat.
	    			reset(pAccessor, pWriteSession, pSeqName, getInitialValue());
	    		}
	    	}
	    	return result;
    	} else {
        	throw new IllegalStateException("Unable to find a valid select query");
    	}
    }

    /* (non-Javadoc)
     * @see org.eclipse.persistence.sequencing.QuerySequence#updateAndSelectSequence(org.eclipse.persistence.internal.databaseaccess.Accessor, org.eclipse.persistence.internal.sessions.AbstractSession, java.lang.String, int)
     */
    @Override
    protected Number updateAndSelectSequence(Accessor accessor, AbstractSession writeSession, String seqName, int sizeInteger) {
        try {
        	if (mLogger.isLoggable(OdiLevels.FINER)) {
        		mLogger.finer(MessageFormat.format("RepositrySequence seqName:{2}, accesor:{0}, writeSession:{1}", accessor, writeSession, seqName));
        	}
            // Always asks the superclass for an increment of 1, whatever size was requested, so
            // each call takes exactly one database value.
            BigDecimal result = 
            	new BigDecimal(super.updateAndSelectSequence(accessor, writeSession, seqName, 1).longValue());
            // In 11g the ID is the sequence value followed by the repository ID on 3 digits
            if (isSuffixingWithRepositoryId()) {
                // Example: sequence value 42 with repository ID 7 gives 42007. The ID has to fit
                // in three digits; a larger one would spill into the sequence part.
                result = result.multiply(new BigDecimal(1000)).add(new BigDecimal(getRepositoryId(writeSession, accessor)));
                
            }
        	if (mLogger.isLoggable(OdiLevels.FINER)) {
        		mLogger.finer(MessageFormat.format("ID Retrieved for {0}: {1}", seqName, result));
        	}
            return result;
        } 
        catch (RuntimeException e) {
        	if (mLogger.isLoggable(OdiLevels.FINE)) {
        		mLogger.log(OdiLevels.FINE, MessageFormat.format("Failed to retrieve ID for {0}", seqName), e);
        	}
            // Logs at FINE and rethrows the same exception, so callers see the failure unchanged.
            throw e;
        }
    }

    /**
     * Returns the repository ID, reading it from the database on first use.
     */
    private int getRepositoryId(AbstractSession writeSession, Accessor accessor) {
        // The ID is read once and cached for the life of this instance; a later change in the
        // database is not seen.
        if (mRepositoryId == UNDEFINED_REPOSITORY_ID) {

            ValueReadQuery query = buildRepositoryIdQuery();
	    	if (accessor != null) {
	    		query.setIsUserDefined(true);
	    		query.checkPrepare(writeSession, null);
	    		query = (ValueReadQuery)query.clone();
	    		query.setAccessor(accessor);
	    	}
	    	Number result = (Number)writeSession.executeQuery(query);
	    	// A missing repository ID row ends in an assertion failure here, before any ID is
	    	// built from it.
	    	Assert.notNull(result, "Error while getting reposiroy ID");
	    	mRepositoryId = result.intValue();
	    	if (mLogger.isLoggable(OdiLevels.FINER)) {
	    		mLogger.finer(MessageFormat.format("Repository ID for {0} : {1}", getSequenceName(), mRepositoryId));
	    	}
        }
        return mRepositoryId;
    }

    /**
     * @return the max database value allowed for this sequence. 
     * When this value is reached, all attempts to use the sequence fail
     * unless a reset is allowed.
     */
	public long getMaxValue() {
		return mMaxValue;
	}

	/**
	 * Sets the max database value allowed for this sequence.
	 * When this value is reached, all attempts to use the sequence fail
	 * unless a reset is allowed.
	 * 
	 * @param pMaxValue max value allowed
	 */
	public void setMaxValue(long pMaxValue) {
		// The long is autoboxed, so this assertion never fails.
		Assert.notNull(pMaxValue);
		this.mMaxValue = pMaxValue;
	}

	/* (non-Javadoc)
     * @see org.eclipse.persistence.sequencing.QuerySequence#buildSelectQuery()
     */
    @Override
    protected ValueReadQuery buildSelectQuery() {
        ValueReadQuery query = new ValueReadQuery();
        query.addArgument("ID_TBL");
        query.setSQLString("SELECT ID_NEXT FROM " + getSequenceTableName() + " WHERE ID_TBL = #ID_TBL");
        return query;
    }

    /* (non-Javadoc)
     * @see org.eclipse.persistence.sequencing.QuerySequence#buildUpdateQuery()
     */
    @Override
    protected DataModifyQuery buildUpdateQuery() {
        DataModifyQuery query = new DataModifyQuery();
        query.addArgument("ID_TBL");
        query.addArgument("NEW_VALUE");
        query.setSQLString(
        		"UPDATE " + getSequenceTableName() + 
        		" SET ID_NEXT = ID_NEXT + 1" +
        		" WHERE ID_TBL = #ID_TBL");
        return query;
    }

    /**
     * Constructs the insert query template based on a single name/value.
     */
    protected DataModifyQuery buildInsertQuery() {
        DataModifyQuery query = new DataModifyQuery();
        query.addArgument("ID_TBL");
        query.addArgument("VALUE");
        query.setSQLString(
        		"INSERT INTO " + getSequenceTableName() + 
        		" (ID_SEQ, ID_TBL, ID_NEXT)" +
        		" VALUES (1, #ID_TBL, #VALUE)");
        return query;
    }
    
    protected DataModifyQuery buildResetQuery() {
    	DataModifyQuery query = new DataModifyQuery();
    	query.addArgument("ID_TBL");
    	query.addArgument("RESET_VALUE");
    	query.setSQLString(
    			"UPDATE " + getSequenceTableName() +
    			" SET ID_NEXT = #RESET_VALUE" +
    			" WHERE ID_TBL = #ID_TBL");
    	return query;
    }

    /**
     * Sets the repository sequence table reset query
     * 
     * @param pResetQuery Query
     */
    public void setResetQuery(DataModifyQuery pResetQuery) {
		this.mResetQuery = pResetQuery;
	}

    /**
     * @return the repository sequence table reset query
     */
	public DataModifyQuery getResetQuery() {
		return this.mResetQuery;
	}

	public DataModifyQuery getInsertQuery() {
        return this.mInsertQuery;
    }

    public void setInsertQuery(DataModifyQuery pInsertQuery) {
        this.mInsertQuery = pInsertQuery;
    }
    
    /**
     * Returns the query used to retrieve the current repository ID.
     * This query is executed once when building repository ID from 
     * newly generated sequence value. 
     * (ODI 11g only)
     * 
     * @return read query
     */
    protected abstract ValueReadQuery buildRepositoryIdQuery();

    /**
     * 
     * @return Table name containing the sequences
     */
    private String getSequenceTableName() {
        return this.mSequenceTableName;
    }

    /**
     * 
     * @param pSequenceTableName Table name containing the sequences
     */
    private void setSequenceTableName( String pSequenceTableName ) {
        this.mSequenceTableName = pSequenceTableName;
    }

    /**
     * 
     * @return Name of this sequence
     */
    private String getSequenceName() {
        return this.mSequenceName;
    }

    /**
     * 
     * @param pSequenceName Name of this sequence 
     */
    private void setSequenceName( String pSequenceName ) {
        this.mSequenceName = pSequenceName;
    }
    
    /**
     * @return true if ID must be suffixed with repository ID
     * (ODI 11g only)
     */
	public boolean isSuffixingWithRepositoryId() {
		return this.mSuffixingWithRepositoryId;
	}

	/**
	 * Set to true if ID must be suffixed with repository ID
	 * (ODI 11g only)
	 * @param pSuffixingWithRepositoryId
	 */
	public void setSuffixingWithRepositoryId(boolean pSuffixingWithRepositoryId) {
		mSuffixingWithRepositoryId = pSuffixingWithRepositoryId;
	}

	/**
	 * @return true if a sequence reset should occur when max value is reached
	 */
	public boolean isAllowingResetWhenMaxReached() {
		return mAllowingResetWhenMaxReached;
	}

	/**
	 * Set to true if a sequence reset should occur when max value is reached
	 * @param pAllowingResetWhenMaxReached
	 */
	public void setAllowingResetWhenMaxReached(boolean pAllowingResetWhenMaxReached) {
		mAllowingResetWhenMaxReached = pAllowingResetWhenMaxReached;
	}

	/**
	 * Method called in case the mode of a repository, using this sequence, is modified.
	 */
	public void repositoryModeChanged(RepositoryMode oldMode, RepositoryMode newMode) {
		// Only ODI_11G mode switches on the repository ID suffix; every other mode turns it off.
		if (newMode == RepositoryMode.ODI_11G) {
			setSuffixingWithRepositoryId(true);
		} else {
			setSuffixingWithRepositoryId(false);
		}
	}

	/**
	 * Method called when the listener is registered and initialized with the current 
	 * mode of the repository
	 */
	public void repositoryModeInit(RepositoryMode mode) {
		// Sets the starting suffix mode in the same way as a later mode change does.
		if (mode == RepositoryMode.ODI_11G) {
			setSuffixingWithRepositoryId(true);
		} else {
			setSuffixingWithRepositoryId(false);
		}
	}	

}
