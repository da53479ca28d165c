package com.dorronex.story.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractZipTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unpacksNestedEntriesMakingTheirFolders() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// no directory entries: the pages' folders must be made from the file paths
		String[][] entries = {{"story_x/forparent.txt", "给家长"}, {"story_x/1/text.txt", "第一页"},
				{"story_x/2/text.txt", "第二页"}};
		for (String[] entry : entries) {
			zip.putNextEntry(new ZipEntry(entry[0]));
			zip.write(entry[1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();

		File out = folder.getRoot();
		ExtractZip.UnZipFolder(new ByteArrayInputStream(bytes.toByteArray()), out.getPath());

		for (String[] entry : entries) {
			assertEquals(entry[1], new String(Files.readAllBytes(new File(out, entry[0]).toPath()), "UTF-8"));
		}
	}
}
