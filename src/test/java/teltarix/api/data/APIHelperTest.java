/*
 * Exercises APIHelper against GameServer. A handler registered with GameServer.on records the
 * query each request carries, the other tests parse row and table XML replies into XDataRow and
 * XDataTable, and the last points the selected API server URL at a closed port. The first test
 * expects no lc or id in the query, which holds only because setUp resets StartState before each
 * test.
 */
package teltarix.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.Xml;
import teltarix.StartState;
import teltarix.setting.APIServer;

@RunWith(RobolectricTestRunner.class)
public class APIHelperTest {

	@Before
	public void setUp() throws Exception {
		// Clears the login values that an earlier APIHelper.Init would otherwise leave behind.
		StartState.reset();
	}

	@Test
	public void requestCarriesTheLoginAndTheParameters() {
		// Being a LinkedHashMap, the copy keeps the order in which the query yields its keys, so
		// toString shows both the parameters and their order.
		Map<String, String> seen = new LinkedHashMap<String, String>();
		GameServer.on("probe", "look", r -> {
			seen.putAll(r.query);
			return Xml.status("1");
		});
		APIHelper.getDataRow("probe", "look", "x=1");
		// Before Init the query has no lc or id, oc is 0, and the caller's parameters come after
		// the fixed ones.
		assertEquals("{a=look, token=YOUR_API_TOKEN, os=a, oc=0, x=1}", seen.toString());

		seen.clear();
		// The arguments appear as lc=lc9, oc=3 and id=42.
		APIHelper.Init("lc9", "3", "42");
		// A leading "&" gives the same x=1 as the form without it.
		APIHelper.getDataRow("probe", "look", "&x=1");
		assertEquals("{a=look, token=YOUR_API_TOKEN, os=a, lc=lc9, id=42, oc=3, x=1}", seen.toString());
	}

	@Test
	public void rowAndTableReplies() {
		// nanoTime makes the name new on each run, so registration never meets an existing user.
		String name = "row" + System.nanoTime() + "@mail.example.com";
		XDataRow dr = APIHelper.getDataRow("member", "reg", "&UserName=" + name + "&Password=abcd");
		assertEquals("1", dr.getStatus("code"));
		assertEquals("1", APIHelper.statusCode);
		assertEquals(name, dr.getColumn("userName"));
		// Columns keep the reply's order, with id first, so index 0 and the name "id" read the
		// same value.
		assertEquals("id", dr.getKey(0));
		assertEquals(dr.getColumn("id"), dr.getColumn(0));

		XDataTable dt = APIHelper.getDataTable("monsterFace", "update", "updateDate=2013-12-30+00%3A00%3A00&isAll=1");
		assertEquals("1", dt.getStatus("code"));
		assertEquals(3, dt.getRowCount());
		assertEquals("dbId", dt.getColumnName(0));
		// getCol takes the row first, then a column name or a column index.
		assertEquals("黄衣幽灵", dt.getCol(1, "name"));
		assertEquals("2", dt.getCol(2, 4));

		// A wrong password gives code -2; the empty nickName and lt parameters go along unchanged.
		assertEquals("-2", APIHelper.getDataRow("member", "login", "&UserName=" + name + "&Password=wrong&nickName=&lt=").getStatus("code"));
	}

	@Test
	public void indentedAndEmptyTableReplies() {
		GameServer.on("probe", "rows", r -> "<r>\n <result_status><code>1</code></result_status>\n <result_row>\n  <dbId>7</dbId>\n </result_row>\n</r>");
		XDataTable dt = APIHelper.getDataTable("probe", "rows", "");
		// The whitespace between elements becomes a column named #text with an empty value, so
		// dbId is column 1 rather than 0.
		assertEquals("#text", dt.getColumnName(0));
		assertEquals("", dt.getCol(0, 0));
		dt.setCol(0, 0, "8");
		// Writing row 0, column 0 leaves column 1 of that row unchanged.
		assertEquals("7", dt.getCol(0, 1));

		XDataTable empty = APIHelper.getDataTable("monsterFace", "update", "updateDate=2099-12-30+00%3A00%3A00&isAll=0");
		assertEquals("1", empty.getStatus("code"));
		assertEquals(0, empty.getColumnCount());
		// On a table with no columns, a column name read past the end comes back as "" rather than
		// an exception.
		assertEquals("", empty.getColumnName(0));
	}

	@Test
	public void stringReplyWhenTheServerIsUnreachable() {
		String url = APIServer.urls[APIServer.code];
		// Port 1 on the loopback address has no server, and the finally block restores the URL so
		// later tests reach the server again.
		APIServer.urls[APIServer.code] = "http://127.0.0.1:1/gameAPI/";
		try {
			// An unreachable server yields an error string, not an exception.
			assertTrue(APIHelper.getString("member", "info", "").startsWith("API==>远程连接错误:"));
		} finally {
			APIServer.urls[APIServer.code] = url;
		}
	}
}
