package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.toplink.support.SessionPropertyHelper;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.AbstractSession;

/**
 * Descriptor event adapter whose events, when enabled through the mEnableXXX flags,
 * run the matching doXXX hook inside the DwgObjectTemplate found in the session,
 * with the security manager and the master/work repository connections.
 */
public class DwgObjectAccessorTopLinkEventAdapter extends DescriptorEventAdapter {
/**
 * Key under which the session properties hold the DwgObjectTemplate. Every enabled event reads the
 * template through this key.
 */
public static final String ODI_DWG_OBJECT_TEMPLATE = "DwgObjectTemplate";

/**
 * Set the disable action flag for the current thread
 * @param pVal
 */
public static void setDisableAction(Boolean pVal){
	// The value applies only to the calling thread and stays set until it is changed. A caller
	// that disables actions should set the flag back to false when done, or every later event on
	// this thread is skipped. Passing null is not allowed, because the callbacks unbox the value
	// with an "if" test.
	disableThreadLocal.set(pVal);
}

/**
 * Get the current thread's value of the disable action flag
 */
public static Boolean getDisableAction(){
	// Each callback unboxes this value, so a null stored through setDisableAction fails there.
	return disableThreadLocal.get();
}

/**
 * Per-thread flag that skips all event actions; false by default
 */
public static final ThreadLocal<Boolean> disableThreadLocal = new ThreadLocal<Boolean>()  {  
    // Starts as false, so events run by default on any thread that never calls setDisableAction.
    @Override protected Boolean initialValue() {  
        return new Boolean(false);  
    }  
};  


/**
 * Looks up the DwgObjectTemplate stored in the properties of the given session
 */
protected DwgObjectTemplate getDwgObjectTemplateFromSession(AbstractSession pSession) {
	// The cast requires the session property to be a DwgObjectTemplate. A value of another type
	// raises ClassCastException here, before any hook runs.
	return (DwgObjectTemplate) SessionPropertyHelper.findFromSession(pSession,ODI_DWG_OBJECT_TEMPLATE);
}

/**
 * All mEnableXXX flags start as false, so no doXXX hook runs until a subclass turns its flag on
 * with the matching setter. Enabling a flag without overriding its doXXX hook still looks up the
 * template and runs an empty action.
 */
private boolean mEnableAboutToDelete = false;

protected boolean isEnableAboutToDelete() {
	return mEnableAboutToDelete;
}

protected void setEnableAboutToDelete(boolean pEnableAboutToDelete) {
	mEnableAboutToDelete = pEnableAboutToDelete;
}

private boolean mEnableAboutToInsert = false;

protected boolean isEnableAboutToInsert() {
	return mEnableAboutToInsert;
}

protected void setEnableAboutToInsert(boolean pEnableAboutToInsert) {
	mEnableAboutToInsert = pEnableAboutToInsert;
}

private boolean mEnableAboutToUpdate = false;

protected boolean isEnableAboutToUpdate() {
	return mEnableAboutToUpdate;
}

protected void setEnableAboutToUpdate(boolean pEnableAboutToUpdate) {
	mEnableAboutToUpdate = pEnableAboutToUpdate;
}

private boolean mEnablePostBuild = false;

protected boolean isEnablePostBuild() {
	return mEnablePostBuild;
}

protected void setEnablePostBuild(boolean pEnablePostBuild) {
	mEnablePostBuild = pEnablePostBuild;
}

private boolean mEnablePostClone = false;

protected boolean isEnablePostClone() {
	return mEnablePostClone;
}

protected void setEnablePostClone(boolean pEnablePostClone) {
	mEnablePostClone = pEnablePostClone;
}

private boolean mEnablePostDelete = false;

protected boolean isEnablePostDelete() {
	return mEnablePostDelete;
}

protected void setEnablePostDelete(boolean pEnablePostDelete) {
	mEnablePostDelete = pEnablePostDelete;
}

private boolean mEnablePostInsert = false;

protected boolean isEnablePostInsert() {
	return mEnablePostInsert;
}

protected void setEnablePostInsert(boolean pEnablePostInsert) {
	mEnablePostInsert = pEnablePostInsert;
}

private boolean mEnablePostMerge = false;

protected boolean isEnablePostMerge() {
	return mEnablePostMerge;
}

protected void setEnablePostMerge(boolean pEnablePostMerge) {
	mEnablePostMerge = pEnablePostMerge;
}

private boolean mEnablePostRefresh = false;

protected boolean isEnablePostRefresh() {
	return mEnablePostRefresh;
}

protected void setEnablePostRefresh(boolean pEnablePostRefresh) {
	mEnablePostRefresh = pEnablePostRefresh;
}

private boolean mEnablePostUpdate = false;

protected boolean isEnablePostUpdate() {
	return mEnablePostUpdate;
}

protected void setEnablePostUpdate(boolean pEnablePostUpdate) {
	mEnablePostUpdate = pEnablePostUpdate;
}

private boolean mEnablePostWrite = false;

protected boolean isEnablePostWrite() {
	return mEnablePostWrite;
}

protected void setEnablePostWrite(boolean pEnablePostWrite) {
	mEnablePostWrite = pEnablePostWrite;
}

private boolean mEnablePreDelete = false;

protected boolean isEnablePreDelete() {
	return mEnablePreDelete;
}

protected void setEnablePreDelete(boolean pEnablePreDelete) {
	mEnablePreDelete = pEnablePreDelete;
}

private boolean mEnablePreInsert = false;

protected boolean isEnablePreInsert() {
	return mEnablePreInsert;
}

protected void setEnablePreInsert(boolean pEnablePreInsert) {
	mEnablePreInsert = pEnablePreInsert;
}

private boolean mEnablePrePersist = false;

protected boolean isEnablePrePersist() {
	return mEnablePrePersist;
}

protected void setEnablePrePersist(boolean pEnablePrePersist) {
	mEnablePrePersist = pEnablePrePersist;
}

private boolean mEnablePreRemove = false;

protected boolean isEnablePreRemove() {
	return mEnablePreRemove;
}

protected void setEnablePreRemove(boolean pEnablePreRemove) {
	mEnablePreRemove = pEnablePreRemove;
}

private boolean mEnablePreUpdate = false;

protected boolean isEnablePreUpdate() {
	return mEnablePreUpdate;
}

protected void setEnablePreUpdate(boolean pEnablePreUpdate) {
	mEnablePreUpdate = pEnablePreUpdate;
}

private boolean mEnablePreUpdateWithChanges = false;

protected boolean isEnablePreUpdateWithChanges() {
	return mEnablePreUpdateWithChanges;
}

protected void setEnablePreUpdateWithChanges(
		boolean pEnablePreUpdateWithChanges) {
	mEnablePreUpdateWithChanges = pEnablePreUpdateWithChanges;
}

private boolean mEnablePreWrite = false;

protected boolean isEnablePreWrite() {
	return mEnablePreWrite;
}

protected void setEnablePreWrite(boolean pEnablePreWrite) {
	mEnablePreWrite = pEnablePreWrite;
}

/**
 * Looks up the bridge registered for the given entity class in the registry singleton. No event
 * callback in this class calls it; it is there for subclasses.
 */
protected IDwgObjectBridge getDwgObjectBridge(Class pEntityClass) {
	return DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(pEntityClass);
}

/*
 * TopLink descriptor event callbacks. Each one does nothing when the current
 * thread has disabled actions; otherwise, if its flag is enabled, it runs the
 * matching doXXX hook through the session's DwgObjectTemplate.
 */

public final void aboutToDelete(DescriptorEvent pE) {
    // The per-thread disable check comes first. When it is set, the template is never looked up,
    // so a session without a template causes no error on that path. The same order is used in
    // every callback below.
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnableAboutToDelete) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			// The template supplies the security manager and both repository connections. The hook
			// must use these and not open its own connections.
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doAboutToDelete(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				// The result of doAction is not used by the caller, so every callback returns
				// null.
				return null;
			}
		});
	}
}
/**
 * Empty by default, so an enabled flag with no override has no effect. Subclasses override this to
 * act on the event.
 */
protected void doAboutToDelete(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
    
/**
 * Same pattern as aboutToDelete: the thread check, then the flag, then the hook run inside the
 * session's template.
 */
public final void aboutToInsert(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnableAboutToInsert) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doAboutToInsert(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doAboutToInsert(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern as aboutToDelete, gated by mEnableAboutToUpdate.
 */
public final void aboutToUpdate(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnableAboutToUpdate) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doAboutToUpdate(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doAboutToUpdate(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Runs after an object is built from a row, gated by mEnablePostBuild. An enabled hook here adds a
 * template execution for every built object.
 */
public final void postBuild(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePostBuild) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPostBuild(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostBuild(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePostClone.
 */
public final void postClone(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePostClone) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPostClone(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostClone(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePostDelete.
 */
public final void postDelete(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePostDelete) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPostDelete(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostDelete(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePostInsert.
 */
public final void postInsert(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePostInsert) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPostInsert(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostInsert(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
public final void postMerge(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
	if(mEnablePostMerge) { 
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				doPostMerge(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostMerge(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePostRefresh.
 */
public final void postRefresh(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePostRefresh) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPostRefresh(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostRefresh(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePostUpdate.
 */
public final void postUpdate(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePostUpdate) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPostUpdate(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostUpdate(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePostWrite.
 */
public final void postWrite(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePostWrite) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPostWrite(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPostWrite(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Unlike the other callbacks, this path declares SQLMasterReposException on both doAction and the
 * hook. A failure in doPreDelete can therefore pass out through the template's execute call.
 */
public final void preDelete(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePreDelete) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			// The throws clause must stay in step with doPreDelete. Removing it here would stop
			// the call to doPreDelete from compiling.
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) throws SQLMasterReposException {
				// Execute the do method
				doPreDelete(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
/**
 * The only hook allowed to throw the checked SQLMasterReposException.
 */
protected void doPreDelete(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) throws SQLMasterReposException {} 
   
/**
 * Same pattern, gated by mEnablePreInsert.
 */
public final void preInsert(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePreInsert) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPreInsert(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPreInsert(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePrePersist.
 */
public final void prePersist(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePrePersist) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPrePersist(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPrePersist(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePreRemove.
 */
public final void preRemove(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePreRemove) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPreRemove(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPreRemove(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePreUpdate.
 */
public final void preUpdate(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePreUpdate) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPreUpdate(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPreUpdate(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by its own flag, mEnablePreUpdateWithChanges, which is independent of
 * mEnablePreUpdate.
 */
public final void preUpdateWithChanges(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePreUpdateWithChanges) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPreUpdateWithChanges(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPreUpdateWithChanges(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   
/**
 * Same pattern, gated by mEnablePreWrite.
 */
public final void preWrite(DescriptorEvent pE) {
    if (getDisableAction()) { return; }
		// only call the DwgObjectCallback if the implementation
	// has enabled these methods
	if(mEnablePreWrite) { 
		// get the template using current session from descriptor event
		final DwgObjectTemplate template = getDwgObjectTemplateFromSession(pE.getSession());
		// now execute the callback with connection and template settings
		template.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				// Execute the do method
				doPreWrite(pE, pSecurityToken, pMasterRepository, pWorkRepository);
				return null;
			}
		});
	}
}
protected void doPreWrite(DescriptorEvent pE, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn, DwgConnectConnection pWConn) {} 
   

}
