/*
 * Holds the lookup maps used while diffing, so that IDs carried by serialized repository objects
 * can be resolved into their texts, MapRefs, FK cross-references, object states, FF values and
 * MapExprRefs. Each map is created lazily by its first add, so lookups return null until the
 * matching add methods have run. Keys are strings built from an object name plus its numeric IDs,
 * or the raw long ID for MapRefs and MapExprRefs, and each getter must rebuild exactly the key its
 * add method wrote. getCopyOfLookupLists yields a second instance with new outer maps over the
 * same values.
 */
package com.torrorix.dwg.diffing;

import com.torrorix.dwg.DwgExportSummary;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.IDwgExecPersistableEntity;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.IDwgWorkPersistableEntity;
import com.torrorix.dwg.dbobj.SnpExpTxtHeader;
import com.torrorix.dwg.dbobj.SnpFKXRef;
import com.torrorix.dwg.dbobj.SnpFfValue;
import com.torrorix.dwg.dbobj.SnpMapExprRef;
import com.torrorix.dwg.dbobj.SnpMapRef;
import com.torrorix.dwg.dbobj.SnpMtxt;
import com.torrorix.dwg.dbobj.SnpObjState;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.sql.DbInt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastMap;

/**
 * Not embedded lookup lists to use during diffing.
 */
public class DwgDiffLookupLists {

    /**
     * Text content keyed "objectName.instanceId"; objects added that are not one of the three text
     * types are stored with a null value.
     */
    private FastMap<String, String> mTxtObjectsByIdMap = null;

    /**
     * List of texts and commentaries.
     * <p>
     * Necessary to provide the texts when completing each
     * object full content as we only have the IDs in the serialized object <br>
     */
    private List<DwgObject> mTxtLst = null;

    /**
     * The serialized objects only hold MapRef IDs.<br>
     * We need the referenced objects to build the FQNs.
     */
    private FastMap<Long, SnpMapRef> mMapRefsByIdMap = null;

    /**
     * Keyed by each SnpFKXRef's own ref key, which getReferencedObjFQN and
     * getReferencedObjGlobalId match against keys of the form "importObjectName.id".
     */
    private FastMap<String, SnpFKXRef> mFKXRefByRefKeyMap = null;

    /**
     * Same keys as mTxtObjectsByIdMap, but holding the whole object rather than just its text.
     */
    private FastMap<String, DwgObject> mTxtDwgObjectsByIdMap = null;

    /**
     * Key is "objectName.IObject.IInstance" plus ".Y" when the state has a text memo or ".N" when
     * it has none, so one object instance can hold two states.
     */
    private FastMap<String, SnpObjState> mObjStateDwgObjectsByIdMap = null;

    /**
     * Key is "objectName.IObjects.IInstance"; the nested map goes from FF code to value, and a
     * later value with the same code replaces the earlier one.
     */
    private FastMap<String, Map<String, SnpFfValue>> mFfValueDwgObjectsByIdMap = null;
    
    /**
     * Keyed by the owning map expression ID; each list keeps every MapExprRef added for that owner
     * in insertion order.
     */
    private FastMap<Long, List<SnpMapExprRef>> mMapExprRefsByIdMap = null;    

    private DwgExportSummary mExportSummary = null;

    /**
     * @param pTxtLst the lstTxt to set
     */
    public void setTxtList(List<DwgObject> pTxtLst) {
        this.mTxtLst = pTxtLst;
    }

    /**
     * @return the lstTxt
     */
    public List<DwgObject> getTxtList() {
        return this.mTxtLst;
    }

    /**
     * @return the mMapRefsByIdMap
     */
    public Map<Long, SnpMapRef> getMapRefsByIdMap() {
        return this.mMapRefsByIdMap;
    }

    /**
     * pMapRef and its I_MAP_REF must be non-null. Stored under the absolute ID, as getMapRef looks
     * it up. A later MapRef with the same ID replaces the earlier one.
     */
    public void addToMapRefsByIdMap(SnpMapRef pMapRef) {
        if (this.mMapRefsByIdMap == null) {
            this.mMapRefsByIdMap = new FastMap(100);
        }
        // Taking the absolute value makes IDs -42 and 42 share key 42, matching the lookup in
        // getMapRef.
        this.mMapRefsByIdMap.put(Math.abs(pMapRef.getIMapRef().getLongValue()), pMapRef);
    }

    /**
     * Returns null when no MapRef was ever added, or when the ID is null or DB-null.
     */
    public SnpMapRef getMapRef(DbInt pMapRefId) {
        return (this.mMapRefsByIdMap != null && pMapRefId != null && !pMapRefId.isIsNull())
               ? this.mMapRefsByIdMap.get(Math.abs(pMapRefId.getLongValue())) : null;
    }

    /**
     * Builds the FQN of a MapRef from its qualified name parts.
     */
    private String getFQNFromMapRef(DbInt pRefValue) {
        if (pRefValue != null && !pRefValue.isIsNull() && this.mMapRefsByIdMap != null) {
            SnpMapRef mapRef = this.getMapRef(pRefValue);
            if (mapRef != null) {
                // The FCO parts and the qualified parts are each concatenated without separators,
                // and a dot goes between the two groups only if the FCO group is non-empty; for
                // example FCO parts "A", "B", null and qualified name "X" give "AB.X".
                StringBuffer fqn = new StringBuffer();
                if (mapRef.getFcoQualifiedName() != null)
                    fqn.append(mapRef.getFcoQualifiedName());
                if (mapRef.getFcoQualifiedName2() != null)
                    fqn.append(mapRef.getFcoQualifiedName2());
                if (mapRef.getFcoQualifiedName3() != null)
                    fqn.append(mapRef.getFcoQualifiedName3());
                if (mapRef.getQualifiedName() != null) {
                    if (fqn.length() > 0)
                        fqn.append(".");
                    fqn.append(mapRef.getQualifiedName());
                }
                if (mapRef.getQualifiedName2() != null)
                    fqn.append(mapRef.getQualifiedName2());
                if (mapRef.getQualifiedName3() != null)
                    fqn.append(mapRef.getQualifiedName3());

                return fqn.toString();
            }
        }
        return null;
    }

    /**
     * Returns the MapRef's ref GUID, or null when the ID is null or DB-null or no MapRef is stored
     * under it.
     */
    private String getRefGuidFromMapRef(DbInt pRefValue) {
        if (pRefValue != null && !pRefValue.isIsNull() && this.mMapRefsByIdMap != null) {
            SnpMapRef mapRef = this.getMapRef(pRefValue);
            if (mapRef != null)
                return mapRef.getRefGuid();
        }
        return null;
    }

    /**
     * Resolves through the FK cross-reference stored under this exact key; null if none.
     */
    public String getReferencedObjFQN(String pRefKey) {
        SnpFKXRef fkXRef = this.getFKXRef(pRefKey);
        if (fkXRef != null) {
            return fkXRef.getRefObjFQName();
        }
        return null;
    }

    /**
     * Returns the FQN of the referenced object, falling back to its global ID<br>
     * when the FQN is null or empty.
     */
    public String getReferencedObjFQN(String pRefObjClassName, DbInt pRefValue) {
        // MapRef classes resolve through the MapRef map; any other class builds the key
        // "importObjectName.id". For example, an import name N and ID 7 give "N.7". Both arguments
        // must be non-null on the second path.
        if (pRefObjClassName.equals(SnpMapRef.class.getName())) {
            return this.getFQNFromMapRef(pRefValue);
        } else {
            String refObjType = DwgImportObjectNames.getImportObjectNameFromFullClassName(pRefObjClassName);
            StringBuilder refKey = new StringBuilder(40).append(refObjType).append(".").append(pRefValue.getLongValue());
            String refObjFQName = this.getReferencedObjFQN(refKey.toString());

            // Only a non-null, non-empty FQN is returned; otherwise the global ID under the same
            // key is tried. The MapRef branch has no such fallback.
            if (refObjFQName != null && (refObjFQName == null || !refObjFQName.equals("")))
                return refObjFQName;
            else
                return this.getReferencedObjGlobalId(refKey.toString());
        }
    }

    public String getReferencedObjGlobalId(String pRefKey) {
        SnpFKXRef fkXRef = this.getFKXRef(pRefKey);
        if (fkXRef != null) {
            return fkXRef.getRefObjGlobalId();
        }
        return null;
    }

    /**
     * Uses the same routing as getReferencedObjFQN: the ref GUID for MapRefs, otherwise the FK
     * cross-reference's global ID under "importObjectName.id".
     */
    public String getReferencedObjGlobalId(String pRefObjClassName, DbInt pRefValue) {
        if (pRefObjClassName.equals(SnpMapRef.class.getName())) {
            return this.getRefGuidFromMapRef(pRefValue);
        } else {
            String refObjType = DwgImportObjectNames.getImportObjectNameFromFullClassName(pRefObjClassName);
            StringBuilder refKey = new StringBuilder(40).append(refObjType).append(".").append(pRefValue.getLongValue());
            return this.getReferencedObjGlobalId(refKey.toString());
        }
    }

    /**
     * A later cross-reference with the same ref key replaces the earlier one.
     */
    public void addToFKXRefByRefKeyMap(SnpFKXRef pFKXRef) {
        if (this.mFKXRefByRefKeyMap == null) {
            this.mFKXRefByRefKeyMap = new FastMap(100);
        }
        this.mFKXRefByRefKeyMap.put(pFKXRef.getRefKey(), pFKXRef);
    }

    public SnpFKXRef getFKXRef(String pRefKey) {
        return (this.mFKXRefByRefKeyMap != null && pRefKey != null) ? this.mFKXRefByRefKeyMap.get(pRefKey) : null;
    }

    public Map<String, SnpFKXRef> getFKXRefMap() {
        // Unlike the other getters, this one creates an empty map rather than returning null; that
        // map then becomes the live store for later adds.
        if (this.mFKXRefByRefKeyMap == null)
            return this.mFKXRefByRefKeyMap = new FastMap<String, SnpFKXRef>();
        return this.mFKXRefByRefKeyMap;
    }

    /**
     * Both text maps are created even when pObj is null. The key is the object name and instance
     * ID, so an object named X with ID 7 is stored as "X.7".
     */
    public void addToTxtObjectsByIdMap(DwgObject pObj) {
        if (this.mTxtObjectsByIdMap == null) {
            this.mTxtObjectsByIdMap = new FastMap(100);
        }
        if (this.mTxtDwgObjectsByIdMap == null) {
            this.mTxtDwgObjectsByIdMap = new FastMap(100);
        }
        if (pObj != null) {
            StringBuilder key = new StringBuilder(40).append(pObj.getObjectName()).append(".").append(pObj.getObjectInstanceIdentifier().getLongValue());
            String txt = null;
            if (pObj instanceof SnpTxtHeader) {
                txt = ((SnpTxtHeader)pObj).getTxt();
            } else if (pObj instanceof SnpExpTxtHeader) {
                txt = ((SnpExpTxtHeader)pObj).getTxt();
            } else if (pObj instanceof SnpMtxt) {
                txt = ((SnpMtxt)pObj).getTxt();
            }
            this.mTxtObjectsByIdMap.put(key.toString(), txt);
            this.mTxtDwgObjectsByIdMap.put(key.toString(), pObj);
        }
    }

    /**
     * Stores the key and value exactly as given, without rebuilding the key; getCopyOfLookupLists
     * relies on this to copy entries.
     */
    private void internalAddToTxtObjectsByIdMap(String pKey, String pTxt) {
        if (this.mTxtObjectsByIdMap == null) {
            this.mTxtObjectsByIdMap = new FastMap(100);
        }
        this.mTxtObjectsByIdMap.put(pKey, pTxt);
    }

    /**
     * Same as the text helper above: the key is stored unchanged.
     */
    private void internalAddToTxtDwgObjectsByIdMap(String pKey, DwgObject pObj) {
        if (this.mTxtDwgObjectsByIdMap == null) {
            this.mTxtDwgObjectsByIdMap = new FastMap(100);
        }
        this.mTxtDwgObjectsByIdMap.put(pKey, pObj);
    }

    /**
     * pObjType must equal the object name used when the text was added, or the rebuilt key will
     * not match.
     */
    public String getText(String pObjType, DbInt pTxtId) {
        if (this.mTxtObjectsByIdMap != null && pTxtId != null && !pTxtId.isIsNull()) {
            StringBuilder key = new StringBuilder(40).append(pObjType).append(".").append(pTxtId.getLongValue());
            return this.mTxtObjectsByIdMap.get(key.toString());
        }
        return null;
    }

    public DwgObject getTextDwgObject(String pObjType, DbInt pTxtId) {
        if (this.mTxtDwgObjectsByIdMap != null && pTxtId != null && !pTxtId.isIsNull()) {
            StringBuilder key = new StringBuilder(40).append(pObjType).append(".").append(pTxtId.getLongValue());
            return this.mTxtDwgObjectsByIdMap.get(key.toString());
        }
        return null;
    }

    /**
     * All objects (texts and commentaries) extracted from the repository to populate their content must be added<br>
     * to this lookup map.
     */
    public void addListToTxtObjectsByIdMap(Collection<?> pCol) {
        DwgObject dwgObj;
        // Only SnpMtxt, SnpTxtHeader and SnpExpTxtHeader elements are added; other elements,
        // including nulls, are skipped. pCol itself must be non-null.
        for (Object obj : pCol) {
            if (obj instanceof SnpMtxt || obj instanceof SnpTxtHeader || obj instanceof SnpExpTxtHeader) {
                dwgObj = (DwgObject)obj;
                this.addToTxtObjectsByIdMap(dwgObj);
            }
        }
    }

    public void addToObjStateObjectsByIdMap(SnpObjState pObj) {
        if (this.mObjStateDwgObjectsByIdMap == null) {
            this.mObjStateDwgObjectsByIdMap = new FastMap(100);
        }
        if (pObj != null) {
            StringBuilder key = new StringBuilder(40).append(pObj.getObjectName()).append(".");
            key.append(pObj.getIObject().getLongValue()).append(".").append(pObj.getIInstance().getLongValue());
            // The Y/N suffix separates the state that carries a text memo from the one that does
            // not, so both can be stored for the same object and instance.
            String isMemo = DbInt.isNull(pObj.getITxtMemo()) ? "N" : "Y";
            key.append(".").append(isMemo);
            this.mObjStateDwgObjectsByIdMap.put(key.toString(), pObj);
        }
    }

    private void internalAddToObjStateObjectsByIdMap(String pKey, SnpObjState pObj) {
        if (this.mObjStateDwgObjectsByIdMap == null) {
            this.mObjStateDwgObjectsByIdMap = new FastMap(100);
        }
        this.mObjStateDwgObjectsByIdMap.put(pKey, pObj);
    }

    /**
     * Returns the memo state first and the marker state second, or null if neither exists or the
     * object cannot supply its IObjects value.
     */
    public List<SnpObjState> getObjState(DwgObject pObj) {
        SnpObjState memoObjState, markerObjState;

        if (this.mObjStateDwgObjectsByIdMap == null)
            return null;

        DbInt iObjectVal;
        try {
            iObjectVal = pObj.getThisIObjects();
        } catch (NoSuchMethodException e) {
            return null;
        }

        if (DbInt.isNull(iObjectVal))
            return null;

        DbInt objId = pObj.getObjectInstanceIdentifier();

        if (DbInt.isNull(objId))
            return null;

        // The prefix is fixed, so only states whose object name is "SNP_OBJSTATE" are found. For
        // example, IObjects 12 and instance 5 give "SNP_OBJSTATE.12.5", which is then looked up
        // with ".Y" and with ".N".
        StringBuilder key = new StringBuilder(40).append("SNP_OBJSTATE").append(".").append(iObjectVal.getLongValue());
        key.append(".").append(objId.getLongValue());

        List<SnpObjState> objStatesLst = new ArrayList<SnpObjState>();
        memoObjState = this.mObjStateDwgObjectsByIdMap.get(key.toString() + ".Y");
        if (memoObjState != null) {
            objStatesLst.add(memoObjState);
        }
        markerObjState = this.mObjStateDwgObjectsByIdMap.get(key.toString() + ".N");
        if (markerObjState != null) {
            objStatesLst.add(markerObjState);
        }

        return objStatesLst.isEmpty() ? null : objStatesLst;
    }

    /**
     * Rebuilds the key with the fixed prefix and the state's own memo flag, so it removes only
     * that one state. It does nothing if the state is absent.
     */
    public void removeObjState(SnpObjState pObj) {
        if (this.mObjStateDwgObjectsByIdMap == null)
            return;

        StringBuilder key = new StringBuilder(40).append("SNP_OBJSTATE").append(".").append(pObj.getIObject().getLongValue());
        key.append(".").append(pObj.getIInstance().getLongValue());
        String isMemo = DbInt.isNull(pObj.getITxtMemo()) ? "N" : "Y";
        key.append(".").append(isMemo);

        this.mObjStateDwgObjectsByIdMap.remove(key.toString());
    }

    public void addToFfValueObjectsByIdMap(SnpFfValue pObj) {
        if (this.mFfValueDwgObjectsByIdMap == null) {
            this.mFfValueDwgObjectsByIdMap = new FastMap(40);
        }
        if (pObj != null) {
            StringBuilder key = new StringBuilder(40).append(pObj.getObjectName()).append(".");
            key.append(pObj.getIObjects().getLongValue()).append(".").append(pObj.getIInstance().getLongValue());

            // The nested map is put back each time because a newly created one is not yet in the
            // outer map; FF values for one object accumulate in it.
            Map<String, SnpFfValue> ffValues = this.mFfValueDwgObjectsByIdMap.get(key.toString());
            if (ffValues == null) {
                ffValues = new HashMap<String, SnpFfValue>();
            }
            ffValues.put(pObj.getFfCode(), pObj);
            this.mFfValueDwgObjectsByIdMap.put(key.toString(), ffValues);
        }
    }

    private void internalAddToFfValueObjectsByIdMap(String pKey, Map<String, SnpFfValue> pFfValues) {
        if (this.mFfValueDwgObjectsByIdMap == null) {
            this.mFfValueDwgObjectsByIdMap = new FastMap(40);
        }
        this.mFfValueDwgObjectsByIdMap.put(pKey, pFfValues);
    }

    /**
     * Returns the live nested map from FF code to value, or null when no key can be built or
     * nothing is stored under it.
     */
    public Map<String, SnpFfValue> getFfValuesMap(DwgObject pObj) {
        if (this.mFfValueDwgObjectsByIdMap == null)
            return null;

        DbInt iObjectVal;
        try {
            iObjectVal = pObj.getThisIObjects();
        } catch (NoSuchMethodException e) {
            return null;
        }

        if (DbInt.isNull(iObjectVal))
            return null;

        String objType = null;
        // The interfaces are checked in the order master, work, exec, so an object implementing
        // several gets the first prefix; an object implementing none yields null.
        if (pObj instanceof IDwgMasterPersistableEntity) {
            objType = "SNP_FFVALUEM";
        } else if (pObj instanceof IDwgWorkPersistableEntity) {
            objType = "SNP_FFVALUEW";
        } else if (pObj instanceof IDwgExecPersistableEntity) {
            objType = "SNP_FFVALUEE";
        }

        if (objType == null)
            return null;

        DbInt objId = pObj.getObjectInstanceIdentifier();

        if (DbInt.isNull(objId))
            return null;

        StringBuilder key = new StringBuilder(40).append(objType).append(".").append(iObjectVal.getLongValue());
        key.append(".").append(objId.getLongValue());

        return this.mFfValueDwgObjectsByIdMap.get(key.toString());
    }

    /**
     * @param pExportSummary the exportSummary to set
     */
    public void setExportSummary(DwgExportSummary pExportSummary) {
        this.mExportSummary = pExportSummary;
    }

    /**
     * @return the exportSummary
     */
    public DwgExportSummary getExportSummary() {
        return this.mExportSummary;
    }


    public void addToMapExprRefsByIdMap(SnpMapExprRef pMapExprRef) {
        if (this.mMapExprRefsByIdMap == null) {
            this.mMapExprRefsByIdMap = new FastMap();
        }
        // Unlike MapRef IDs, the owner ID is used as is, without an absolute value; pMapExprRef
        // and its owner ID must be non-null.
        List<SnpMapExprRef> mapExprRefs = this.mMapExprRefsByIdMap.get(pMapExprRef.getIOwnerMapExpr().getLongValue());
        if(mapExprRefs == null){
            mapExprRefs = new ArrayList<SnpMapExprRef>();
        }
        mapExprRefs.add(pMapExprRef);
        this.mMapExprRefsByIdMap.put(pMapExprRef.getIOwnerMapExpr().getLongValue(), mapExprRefs);
    }

    /**
     * Puts the given list under the key unchanged, so the copy shares the list object.
     */
    private void internalAddToMapExprRefsByIdMap(Long pKey, List<SnpMapExprRef> pMapExprRefs) {
        if (this.mMapExprRefsByIdMap == null) {
            this.mMapExprRefsByIdMap = new FastMap();
        }
        this.mMapExprRefsByIdMap.put(pKey, pMapExprRefs);
    }
    
    /**
     * Returns the live list from the map, so changes made by the caller affect later lookups.
     */
    public List<SnpMapExprRef> getMapExprRef(DbInt pMapExprId) {
        return (this.mMapExprRefsByIdMap != null && pMapExprId != null && !pMapExprId.isIsNull()) ? this.mMapExprRefsByIdMap
                .get(pMapExprId.getLongValue()) : null;
    }

    /**
     * Builds an independent set of outer maps holding the same entries. Value objects, the
     * per-object FF value maps and the MapExprRef lists are shared with this instance, so mutating
     * one of those through the copy is visible here too. The text list and the export summary are
     * shared by reference as well.
     */
    public DwgDiffLookupLists getCopyOfLookupLists() {
        DwgDiffLookupLists copyOfLookupLists = new DwgDiffLookupLists();

        if (this.mTxtObjectsByIdMap != null) {
            // Text, object state and FF value entries are copied key for key through the internal
            // helpers.
            this.mTxtObjectsByIdMap.forEach((k,v)->copyOfLookupLists.internalAddToTxtObjectsByIdMap(k, v));
        }
        if (this.mTxtDwgObjectsByIdMap != null) {
            this.mTxtDwgObjectsByIdMap.forEach((k,v)->copyOfLookupLists.internalAddToTxtDwgObjectsByIdMap(k, v));
        }
        if (this.mMapRefsByIdMap != null) {
            // MapRefs and FK cross-references are instead re-added through their public add
            // methods, which rebuild each key from the value; this gives the same keys, since they
            // were stored that way.
            this.mMapRefsByIdMap.forEach((k,v)->copyOfLookupLists.addToMapRefsByIdMap(v));
        }
        if (this.mFKXRefByRefKeyMap != null) {
            this.mFKXRefByRefKeyMap.forEach((k,v)->copyOfLookupLists.addToFKXRefByRefKeyMap(v));
        }
        if (this.mObjStateDwgObjectsByIdMap != null) {
            this.mObjStateDwgObjectsByIdMap.forEach((k,v)->copyOfLookupLists.internalAddToObjStateObjectsByIdMap(k, v));
        }
        if (this.mFfValueDwgObjectsByIdMap != null) {
            this.mFfValueDwgObjectsByIdMap.forEach((k,v)->copyOfLookupLists.internalAddToFfValueObjectsByIdMap(k, v));
        }
        if (this.mMapExprRefsByIdMap != null) {
            this.mMapExprRefsByIdMap.forEach((k,v)->copyOfLookupLists.internalAddToMapExprRefsByIdMap(k, v));
        }
        // The text list and export summary are assigned as the same references, not copied.
        copyOfLookupLists.setTxtList(this.getTxtList());
        copyOfLookupLists.setExportSummary(this.getExportSummary());

        return copyOfLookupLists;
    }
}
