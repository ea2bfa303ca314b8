package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.grid.GridView;
import app.grid.GridViewFormTest;
import app.tabs.TextElementTouchTest;
import app.view2.SelectQuery;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunTableHttpTest
{
	private HttpServer server;
	private volatile String contentType;
	private volatile String answer;

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sql", exchange -> {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			try (InputStream s = exchange.getRequestBody()) {
				s.transferTo(in);
			}
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(out);
			}
		});
		server.createContext("/files/rows.xml", exchange -> {
			byte[] out = "<?xml version=\"1.0\"?>\n<rows><row><name>pear</name><qty>3</qty></row><row><name>apple</name><qty>7</qty></row></rows>\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(out);
			}
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	/** Data source 7 of the form's profile: a server reached over HTTP at the local server. */
	private SelectQuery openSource(int[] form) throws Exception
	{
		TextElementTouchTest.open(form);
		// the splash makes the Work folder that server answers are written to
		new File(CProfile.GetWorkPath("")).mkdirs();
		CProfile.SetProfile(CProfile.myFormInfPath, "Database", "7", "ORACLE;HTTP;URL=http://127.0.0.1:" + server.getAddress().getPort() + "/sql");
		RunTable.closeAll();
		return CEditWnd.thisWnd.GetRunSql(7);
	}

	@Test
	public void aSelectOnAnHttpSourceGivesTheServersRows() throws Exception
	{
		SelectQuery query = openSource(RunTableSqliteTest.FORM);
		answer = "name\tqty\npear\t3\napple\t7\n";
		assertTrue(query.runText(CEditWnd.thisWnd, new StringBuffer("select name, qty from item")));
		// the request went out as a Mink request (its body is enciphered with the build's keys)
		assertEquals("application/vnd.syncml+xml", contentType);
		assertEquals(2, query.columnCount);
		assertEquals(2, query.rowCount);
		assertEquals("apple", query.getValue(1, 0).getM_str());
		assertEquals(7, query.getValue(1, 1).getDouble(), 0);
	}

	@Test
	public void anAnswerOfXmlRowsGoesIntoTheFormsGrid() throws Exception
	{
		SelectQuery query = openSource(GridViewFormTest.FORM);
		CEditWnd wnd = CEditWnd.thisWnd;
		answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows>\n  <row><name>pear</name><qty>3</qty></row>\n"
				+ "  <row><name>apple &amp; fig</name><qty>7</qty></row>\n</rows>\n";
		assertTrue(query.runText(wnd, new StringBuffer("select name, qty from item")));
		assertTrue(query.runSql(wnd, "G", 0, 10));

		RunTable rows = ((GridView) wnd.FindObj("G")).getRunTable();
		assertEquals(2, rows.rowCount);
		assertEquals("pear", rows.getValue(0, rows.indexOfColumn("name")).getM_str());
		assertEquals("apple & fig", rows.getValue(1, rows.indexOfColumn("name")).getM_str());
		assertEquals(7, rows.getValue(1, rows.indexOfColumn("qty")).getDouble(), 0);
	}

	/** An import of a file on a server loads the rows of its local copy, named for the file. */
	@Test
	public void anImportOfARemoteFileLoadsItsRows() throws Exception
	{
		CEditWnd wnd = RunTableSqliteTest.openWindow();
		new File(CProfile.GetWorkPath("")).mkdirs();
		RunTable table = new RunTable(9);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/rows.xml";
		assertTrue(table.runBuffer(wnd, new StringBuffer("import '" + url + "'"), 0));
		assertEquals(2, table.rowCount);
		assertEquals("apple", table.getValue(1, 0).getM_str());
		assertEquals(7, table.getValue(1, 1).getDouble(), 0);
	}
}
