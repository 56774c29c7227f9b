/*
 * Checks that TtfNameReader.findFontName returns a TrueType font's full name, returns null for a
 * text file and for a truncated font, and leaves no open descriptor on the file it read. Open
 * descriptors are counted through this process's /proc/self/fd links, so the test needs Linux and
 * the font at its fixed path.
 */
package com.bradezo.monster.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

public class TtfNameReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheFullNameOfATrueTypeFontAndNullForAnythingElse() throws Exception {
		File font = new File("/system/fonts/DejaVuSans.ttf");
		TtfNameReader reader = new TtfNameReader();
		assertEquals("DejaVu Sans", reader.findFontName(font.getPath()));
		assertEquals("the font file is closed", 0, openHandles(font));

		File text = folder.newFile("notes.ttf");
		Files.write(text.toPath(), "not a font".getBytes());
		assertNull(reader.findFontName(text.getPath()));
		assertEquals("the other file is closed", 0, openHandles(text));

		File cut = folder.newFile("cut.ttf");
		// A real font cut to 400 bytes checks that truncated input gives null instead of a thrown
		// exception.
		Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(font.toPath()), 400));
		assertNull(new TtfNameReader().findFontName(cut.getPath()));
	}

	/** Counts this process's open file descriptors on the file. */
	private static long openHandles(File file) throws IOException {
		// toRealPath resolves links, so the path compares equal to the targets that /proc/self/fd
		// reports.
		Path real = file.toPath().toRealPath();
		try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
			return handles.filter(handle -> {
				try {
					return Files.readSymbolicLink(handle).equals(real);
				} catch (IOException gone) {
					// A descriptor that closes between listing and reading throws here and is not
					// counted.
					return false;
				}
			}).count();
		}
	}
}
