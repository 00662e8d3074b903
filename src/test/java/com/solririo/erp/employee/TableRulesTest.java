/*
 * Unit tests for the merge picker's group selection and the floor filters, run under Robolectric.
 * floors() seeds the FloorManager singleton with two floors before each test and then empties the
 * TableGroupSelection singleton, so every test starts from the same seven tables. The tests look
 * tables up through byId, toggle them in the selection, and check the comma-separated unsaved ids
 * and the reported group id. filterTables is called with a floor id, a list of states and a table
 * id, and its results are compared as ordered id lists.
 */
package com.solririo.erp.employee;

import com.solririo.erp.employee.models.FloorItem;
import com.solririo.erp.employee.models.TableItem;
import com.solririo.erp.employee.session.FloorManager;
import com.solririo.erp.employee.session.TableGroupSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the table screens rest on: the merge picker's group selection and the floor filters. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {
    /**
     * The selection is a singleton whose choices outlive a test, which is why floors() clears it
     * before each one.
     */
    private final TableGroupSelection selection = TableGroupSelection.getInstance();

    /**
     * Builds a table whose number is "T" plus its id. A group id of 0 marks an ungrouped table in
     * these fixtures.
     */
    private static TableItem table(int id, int state, int group) {
        TableItem t = new TableItem();
        t.setId(id);
        t.setTableId("T" + id);
        t.setUseState(state);
        t.setTableGroupId(group);
        return t;
    }

    /** Floor 1: 1 (106), 2 (100), 3 and 4 (group 5); floor 2: 6 and 7 (group 6), 8 (110). */
    @Before
    public void floors() {
        FloorItem hall = new FloorItem();
        hall.setId(1);
        hall.setTables(new ArrayList<>(Arrays.asList(table(1, 106, 0), table(2, 100, 0), table(3, 106, 5), table(4, 106, 5))));
        FloorItem rooms = new FloorItem();
        rooms.setId(2);
        rooms.setTables(new ArrayList<>(Arrays.asList(table(6, 106, 6), table(7, 100, 6), table(8, 110, 0))));
        // Replaces whatever floors the singleton held, so findTableById and filterTables in every
        // test see only these seven tables.
        FloorManager.getInstance().setFloors(new ArrayList<>(Arrays.asList(hall, rooms)));
        // Cleared after seeding, because the previous test's picks would otherwise still be
        // selected.
        selection.clearAll();
    }

    private static TableItem byId(int id) {
        return FloorManager.getInstance().findTableById(id);
    }

    @Test
    public void mergeSelectionTakesWholeGroupsAndOnlyOneOtherGroup() {
        // Table 1 (ungrouped) becomes the primary. It never shows up in the unsaved CSV checked
        // below.
        selection.selectTable(1);
        // Toggling table 3 takes in its group mate 4 as well.
        assertTrue(selection.toggleTable(byId(3)));
        assertTrue(selection.containsTable(3) && selection.containsTable(4));
        // Group 5 is already taken, so group 6's table is refused.
        assertFalse(selection.toggleTable(byId(6))); // a second group
        assertTrue(selection.toggleTable(byId(2)));
        // Ids appear in the order they were taken in (3 and 4 with their group, then 2), and the
        // primary 1 is not listed.
        assertEquals("3,4,2", selection.getUnsavedIdsCsv());
        // The group id reported is the one other group in the selection, 5.
        assertEquals(5, selection.getGroupIdForSelection());
        assertTrue(selection.toggleTable(byId(4))); // off again, with its whole group
        assertFalse(selection.containsTable(3));
        // Worked case: dropping group 5 leaves only table 2, so the CSV is "2" and no group is
        // reported (0).
        assertEquals("2", selection.getUnsavedIdsCsv());
        assertEquals(0, selection.getGroupIdForSelection());
    }

    @Test
    public void aGroupedPrimaryKeepsItsGroupAndSendsOnlyNewTables() {
        // Table 6 is the primary and sits in group 6. Its mate 7 is selected, but the primary
        // itself is not contained.
        selection.selectTable(6);
        assertTrue(selection.containsTable(7));
        assertFalse(selection.containsTable(6));
        assertFalse(selection.toggleTable(byId(7))); // its own group cannot be left out
        // The primary's existing group mates count as already saved, so nothing is unsaved yet.
        assertEquals("", selection.getUnsavedIdsCsv());
        assertTrue(selection.toggleTable(byId(2)));
        assertEquals("2", selection.getUnsavedIdsCsv());
        // The primary's own group 6 is not reported, only another group would be.
        assertEquals(0, selection.getGroupIdForSelection());
    }

    @Test
    public void floorFilters() {
        // Floor 0 with no states takes in every floor and every state: 4 + 3 = 7 tables.
        List<TableItem> all = FloorManager.getInstance().filterTables(0, Collections.<Integer>emptyList(), 0);
        assertEquals(7, all.size());
        assertEquals(Arrays.asList(1, 3, 4), ids(FloorManager.getInstance().filterTables(1, Arrays.asList(106), 0)));
        // Floor 0 with state 100 spans both floors: table 2 on floor 1 and table 7 on floor 2.
        assertEquals(Arrays.asList(2, 7), ids(FloorManager.getInstance().filterTables(0, Arrays.asList(100), 0)));
        // The last argument leaves out table 8, so floor 2 yields only 6 and 7.
        assertEquals(Arrays.asList(6, 7), ids(FloorManager.getInstance().filterTables(2, Collections.<Integer>emptyList(), 8)));
    }

    /**
     * Keeps list order, so the assertions check the filter's order as well as its membership.
     */
    private static List<Integer> ids(List<TableItem> tables) {
        List<Integer> ids = new ArrayList<>();
        for (TableItem t : tables) ids.add(t.getId());
        return ids;
    }
}
