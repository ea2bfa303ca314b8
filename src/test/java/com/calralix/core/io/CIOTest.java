package com.calralix.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.draw.ActionContext;
import app.text2.DelimitedTokenReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CIOTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savingAFileMakesTheFoldersItGoesIn() throws Exception
	{
		File target = new File(tmp.getRoot(), "Work/page/Q.htm");
		assertTrue(CIO.SaveFile(target.getPath(), "<p>1</p>", 0));
		assertEquals("<p>1</p>", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}

	/** Growing the line buffer keeps the text read last, and works again after the cache is removed. */
	@Test
	public void growingTheLineBufferKeepsItsText() throws Exception
	{
		File file = tmp.newFile("lines.txt");
		Files.write(file.toPath(), "one\ntwo".getBytes(StandardCharsets.UTF_8));
		ActionContext context = new ActionContext();
		assertTrue(context.open(file.getPath(), 0x20));
		assertTrue(CIO.LoadLine(new DelimitedTokenReader(context, '\n'), '\n'));
		CIO.SetBuffer(10);
		assertEquals("one", CIO.bufferText);
		CIO.RemoveCache();
		CIO.SetBuffer(10);
	}

	/** A path's folder is the nearest folder up it that exists. */
	@Test
	public void aPathsFolderIsTheNearestExistingFolderUpIt() throws Exception
	{
		String[] dir = new String[1];
		Thread walk = new Thread(() -> dir[0] = CIO.GetDirName(new File(tmp.getRoot(), "Work/new.txt").getPath()));
		walk.setDaemon(true);
		walk.start();
		walk.join(10000);
		assertEquals(tmp.getRoot().getPath(), dir[0]);
	}

	/** A path's name and extension are taken after its last separator. */
	@Test
	public void aPathsNameAndExtensionComeAfterItsLastSeparator()
	{
		String path = "/data/user/0/kr.co.lorsanix.ysu/files/Work/rows.csv";
		assertEquals(".csv", CIO.GetFileExt(path));
		assertEquals("rows", CIO.GetFileName(path));
		assertEquals("rows.csv", CIO.GetFileFullName(path));
	}

	/** A UTF-8 byte-order mark gives file type 2, and reading goes on right after it. */
	@Test
	public void aUtf8ByteOrderMarkIsKnownAndSkipped() throws Exception
	{
		File file = tmp.newFile("bom.txt");
		Files.write(file.toPath(), new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a', 'b' });
		ActionContext context = new ActionContext();
		assertTrue(context.open(file.getPath(), 0x20));
		assertEquals(2, CIO.GetFileType(context));
		assertEquals(3, context.getPosition());
	}
}
