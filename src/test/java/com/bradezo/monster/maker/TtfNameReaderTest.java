package com.bradezo.monster.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class TtfNameReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheFullNameOfATrueTypeFontAndNullForAnythingElse() throws Exception {
		File font = new File("/system/fonts/DejaVuSans.ttf");
		assertEquals("DejaVu Sans", new TtfNameReader().findFontName(font.getPath()));

		File text = folder.newFile("notes.ttf");
		Files.write(text.toPath(), "not a font".getBytes());
		assertNull(new TtfNameReader().findFontName(text.getPath()));

		File cut = folder.newFile("cut.ttf");
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(font.toPath()), 400));
		assertNull(new TtfNameReader().findFontName(cut.getPath()));
	}
}
