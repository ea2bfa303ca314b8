package com.calralix.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
