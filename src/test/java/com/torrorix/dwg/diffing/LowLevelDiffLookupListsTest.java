/*
 * Tests DwgDiffLookupLists. Each test builds a fresh instance with filled() and checks one kind of
 * lookup: texts, map references, foreign-key cross references, object states, flex-field values
 * and map expression references. Ll4Table is a small persistable entity whose object name, id and
 * getThisIObjects value key the states and flex values. The last test checks that
 * getCopyOfLookupLists answers the same lookups and that removing a state from the copy leaves the
 * original's list unchanged.
 */
package com.torrorix.dwg.diffing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.torrorix.dwg.DwgObject;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The lookups of the diff lookup lists and their copy.
 */
class LowLevelDiffLookupListsTest
{
    /** A work-repository table, an object type that owns states and flex-field values. */
    public static class Ll4Table extends DwgObject implements IDwgWorkPersistableEntity {
        /**
         * SNP_TABLE is also the prefix of the FK cross-reference keys used in filled().
         */
        public static final String OBJECT_NAME = "SNP_TABLE";
        private final DbInt mITable;

        Ll4Table(DbInt pITable) {
            mITable = pITable;
        }

        public String getObjectName() {
            return OBJECT_NAME;
        }

        public DbInt getObjectInstanceIdentifier() {
            return mITable;
        }

        /**
         * 2400 matches the second argument of the states and flex values in filled(), which is how
         * an Ll4Table with id 5 finds them.
         */
        @Override
        public DbInt getThisIObjects() {
            return new DbInt(2400);
        }
    }

    private static DbInt id(int pValue) {
        return new DbInt(pValue);
    }

    private static DwgDiffLookupLists filled() {
        DwgDiffLookupLists lists = new DwgDiffLookupLists();
        // The plain string mixed in with the text objects does not stop the list from being added.
        lists.addListToTxtObjectsByIdMap(Arrays.asList(new SnpTxtHeader(id(77), "description"),
                new SnpMtxt(id(77), "beschreibung"), new SnpExpTxtHeader(id(78), "run text"), "not a text"));
        // The FQN of 42 is built from its fields as "PRJ1.TABX"; entry -43 has only MODEL, so its
        // FQN is "MODEL".
        lists.addToMapRefsByIdMap(new SnpMapRef(id(42), "PRJ", "1", null, "TAB", "X", null, "guid-42"));
        lists.addToMapRefsByIdMap(new SnpMapRef(id(-43), null, null, null, "MODEL", null, null, "guid-43"));
        // Keys are object name, a dot and the id. The entry for 6 has an empty FQN, so its FQN
        // lookup returns the global id "gid-6" instead.
        lists.addToFKXRefByRefKeyMap(new SnpFKXRef("SNP_TABLE.5", "MODEL.CUSTOMER", "gid-5"));
        lists.addToFKXRefByRefKeyMap(new SnpFKXRef("SNP_TABLE.6", "", "gid-6"));
        // The first state has an empty DbInt in its last field; the second has 77.
        lists.addToObjStateObjectsByIdMap(new SnpObjState(id(1), id(2400), id(5), new DbInt()));
        lists.addToObjStateObjectsByIdMap(new SnpObjState(id(2), id(2400), id(5), id(77)));
        // Both values use the owner key OWNER under the same object; the lookup for Ll4Table
        // returns the SNP_FFVALUEW one.
        lists.addToFfValueObjectsByIdMap(new SnpFfValue("SNP_FFVALUEW", id(2400), id(5), "OWNER"));
        lists.addToFfValueObjectsByIdMap(new SnpFfValue("SNP_FFVALUEM", id(2400), id(5), "OWNER"));
        // Two references with the same id 9 are both kept, giving a list of 2.
        lists.addToMapExprRefsByIdMap(new SnpMapExprRef(id(9)));
        lists.addToMapExprRefsByIdMap(new SnpMapExprRef(id(9)));
        return lists;
    }

    @Test
    void textsAreFoundByObjectNameAndId() {
        DwgDiffLookupLists lists = filled();
        assertEquals("description", lists.getText("SNP_TXT_HEADER", id(77)));
        assertEquals("beschreibung", lists.getText("SNP_MTXT", id(77)));
        assertEquals("run text", lists.getText("SNP_EXP_TXT_HEADER", id(78)));
        // An empty DbInt finds nothing and gives null.
        assertNull(lists.getText("SNP_TXT_HEADER", new DbInt()));
    }

    @Test
    void mapRefsGiveFqnAndGuidWhateverTheSignOfTheirId() {
        DwgDiffLookupLists lists = filled();
        String mapRef = SnpMapRef.class.getName();
        assertEquals("PRJ1.TABX", lists.getReferencedObjFQN(mapRef, id(42)));
        // The id 42 was stored positive and is found here with -42.
        assertEquals("guid-42", lists.getReferencedObjGlobalId(mapRef, id(-42)));
        // Stored with a negative id, found by either sign.
        assertEquals("MODEL", lists.getReferencedObjFQN(mapRef, id(-43)));
        assertEquals("guid-43", lists.getReferencedObjGlobalId(mapRef, id(43)));
        assertNull(lists.getReferencedObjFQN(mapRef, id(44)));
    }

    @Test
    void fkCrossRefsGiveFqnOrElseTheGlobalId() {
        DwgDiffLookupLists lists = filled();
        String table = Ll4Table.class.getName();
        assertEquals("MODEL.CUSTOMER", lists.getReferencedObjFQN(table, id(5)));
        assertEquals("gid-6", lists.getReferencedObjFQN(table, id(6)));
        assertEquals("gid-5", lists.getReferencedObjGlobalId(table, id(5)));
        assertNull(lists.getReferencedObjFQN(table, id(7)));
    }

    @Test
    void objectStatesListTheMemoFirstAndCanBeRemoved() {
        DwgDiffLookupLists lists = filled();
        Ll4Table table = new Ll4Table(id(5));
        List<SnpObjState> states = lists.getObjState(table);
        // The state with id 2 comes before the state with id 1, though it was added second.
        assertEquals(2, states.get(0).getObjectInstanceIdentifier().getLongValue());
        assertEquals(1, states.get(1).getObjectInstanceIdentifier().getLongValue());

        lists.removeObjState(states.get(0));
        lists.removeObjState(states.get(1));
        // Once every state is removed, the lookup returns null rather than an empty list.
        assertNull(lists.getObjState(table));
    }

    @Test
    void flexFieldsAreFoundInTheObjectsRepository() {
        DwgDiffLookupLists lists = filled();
        SnpFfValue owner = lists.getFfValuesMap(new Ll4Table(id(5))).get("OWNER");
        assertEquals("SNP_FFVALUEW", owner.getObjectName());
        // An entity with no flex values gives null, not an empty map.
        assertNull(lists.getFfValuesMap(new Ll4Table(id(6))));
    }

    @Test
    void mapExpressionRefsAreGroupedByOwner() {
        DwgDiffLookupLists lists = filled();
        assertEquals(2, lists.getMapExprRef(id(9)).size());
        assertNull(lists.getMapExprRef(id(10)));
    }

    @Test
    void theCopyAnswersTheSameLookups() {
        DwgDiffLookupLists lists = filled();
        List<DwgObject> txtList = Collections.<DwgObject>singletonList(new SnpTxtHeader(id(77), "description"));
        lists.setTxtList(txtList);
        DwgDiffLookupLists copy = lists.getCopyOfLookupLists();

        // The copy holds the very same text list object, not a copy of it.
        assertSame(txtList, copy.getTxtList());
        assertEquals("description", copy.getText("SNP_TXT_HEADER", id(77)));
        assertEquals("MODEL", copy.getReferencedObjFQN(SnpMapRef.class.getName(), id(43)));
        assertEquals("gid-5", copy.getReferencedObjGlobalId(Ll4Table.class.getName(), id(5)));
        assertEquals(2, copy.getObjState(new Ll4Table(id(5))).size());
        assertEquals("SNP_FFVALUEW", copy.getFfValuesMap(new Ll4Table(id(5))).get("OWNER").getObjectName());
        assertEquals(2, copy.getMapExprRef(id(9)).size());

        // Removing from the copy leaves the original's states alone.
        copy.removeObjState(copy.getObjState(new Ll4Table(id(5))).get(0));
        assertEquals(2, lists.getObjState(new Ll4Table(id(5))).size());
    }
}
