/*
 * Drives DBHelper's sync against the in-process game server. Server rows are added, changed and
 * deleted through Store, then updateData is checked for the number of changed rows and the local
 * table for their contents. Server replies, id handling, empty results and DataTable reads are
 * tested as well.
 */
package teltarix.tss.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;
import gameserver.Store;
import gameserver.Xml;
import teltarix.StartState;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Before
	public void setUp() throws Exception {
		StartState.reset();
	}

	@Test
	public void syncInsertsUpdatesAndDeletes() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// The first sync of the table brings in its three server rows and reports 3.
		assertEquals(3, db.updateData("monsterFace"));
		assertEquals("黄衣幽灵", db.getStr("select name from monsterFace where dbId=2"));

		// A row added on the server; its dbId, given by the server, is used to find the local
		// copy.
		Map<String, String> row = Store.insert("monsterFace", "name", "红衣幽灵", "code", "3",
				"addDate", "2015-01-01 00:00:00", "updateDate", "2015-01-01 00:00:00");
		String id = row.get("dbId");
		try {
			// Only the new row is counted; the three rows already synced are not counted again.
			assertEquals(1, db.updateData("monsterFace"));
			assertEquals("红衣幽灵", db.getStr("select name from monsterFace where dbId=" + id));

			// The change is stored in the server row with a later updateDate, and the next sync
			// counts it as one changed row.
			row.put("name", "紫衣幽灵");
			row.put("updateDate", "2015-06-01 00:00:00");
			assertEquals(1, db.updateData("monsterFace"));
			assertEquals("紫衣幽灵", db.getStr("select name from monsterFace where dbId=" + id));
			// The row is updated where it is, not added again, so there are still four rows.
			assertEquals(4, db.getInt("select count(*) from monsterFace"));
		} finally {
			// Deleting in finally takes the row off the server even if an assertion fails.
			Store.delete("monsterFace", row);
		}
		// The server-side delete counts as one change and removes the local row as well.
		assertEquals(1, db.updateData("monsterFace"));
		assertEquals(3, db.getInt("select count(*) from monsterFace"));
	}

	@Test
	public void clearAllTableTwice() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Clearing works on a fresh database and again after a sync.
		db.clearAllTable();
		db.updateData("monsterFace");
		db.clearAllTable();
		// getStr gives "" when the query finds no row, so this shows the table is gone.
		assertEquals("", db.getStr("select name from sqlite_master where name='monsterFace'"));
	}

	@Test
	public void insertReturnsTheNewIdOfTheReply() {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("id", "41");
		reply.put("name", "红衣幽灵");
		// The server answers the insert with a row whose id is 41.
		GameServer.on("monsterFace", "insert", r -> Xml.row("1", reply));
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		ColumnArray columns = new ColumnArray();
		columns.add("name", "红衣幽灵");
		// The returned id and the local dbId both come from the server's reply.
		assertEquals(41, db.insertData("monsterFace", columns));
		assertEquals("红衣幽灵", db.getStr("select name from monsterFace where dbId=41"));
	}

	@Test
	public void queriesWithNoRow() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// With no matching row the array is null, not empty.
		assertNull(db.getColumnIntArray("select currency,price from magicCube where dbid=1"));
	}

	@Test
	public void dataTableKeepsBoundAndAddedRows() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.updateData("monsterFace");
		// A null column, used to check how DataTable reads nulls.
		db.execSQL("update monsterFace set code=null where dbId=1");
		DataTable dt = new DataTable();
		dt.dataBind(db.getCursor("select dbId,name,code from monsterFace where dbId=1"));
		// add appends after the bound row, so index 0 holds dbId 1 from the bind, and indices 1 to
		// 3 hold dbIds 1 to 3.
		dt.add(db.getCursor("select dbId,name,code from monsterFace order by dbId"));
		assertEquals("白衣幽灵", dt.getColumn(0, "name"));
		// The null code is read as "".
		assertEquals("", dt.getColumn(0, "code"));
		assertEquals("黄衣幽灵", dt.getColumn(2, "name"));
		assertEquals("2", dt.getColumn(3, "code"));
		// A column that is not in the query is also read as "".
		assertEquals("", dt.getColumn(3, "memo"));
	}
}
