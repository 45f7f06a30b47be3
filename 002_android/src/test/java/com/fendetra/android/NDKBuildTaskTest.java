/*
 * Runs NDKBuildTask under a bare Ant Project on a temporary tree holding a 5-byte nested text file
 * and a random file of exactly 2,048,000 bytes. It then checks the packinfo text, the whole copy
 * of the small file, and that the large file exists only as chunks that join back to the original.
 */
package com.fendetra.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NDKBuildTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void packsSmallFilesWholeAndLargeFilesInChunksListedInPackinfo() throws Exception {
		File src = tmp.newFolder("src");
		File dest = new File(tmp.getRoot(), "assets");
		new File(src, "sub").mkdirs();
		byte[] small = "hello".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(src, "sub/a.txt").toPath(), small);
		// 恰好两块大小：按 length / 1024000 + 1 共三块，最后一块为空
		byte[] big = new byte[2 * 1024000];
		// The fixed seed gives the same content on every run.
		new Random(1).nextBytes(big);
		Files.write(new File(src, "big.bin").toPath(), big);

		NDKBuildTask task = new NDKBuildTask();
		task.setProject(new Project());
		task.setSourceDir(src.getPath());
		task.setDestDir(dest.getPath());
		task.execute();

		// Records come in sorted path order, big.bin before sub/a.txt, each written as path,
		// length and chunk flag.
		assertEquals("big.bin\n2048000\n1\nsub/a.txt\n5\n0\n",
				new String(Files.readAllBytes(new File(dest, "packinfo").toPath()), StandardCharsets.UTF_8));
		assertArrayEquals(small, Files.readAllBytes(new File(dest, "sub/a.txt").toPath()));
		assertFalse(new File(dest, "big.bin").exists());
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 1; i <= 3; i++)
			joined.write(Files.readAllBytes(new File(dest, "big.bin." + i).toPath()));
		// The two full chunks hold every byte, so the third chunk is empty.
		assertEquals(0, new File(dest, "big.bin.3").length());
		assertArrayEquals(big, joined.toByteArray());
	}
}
