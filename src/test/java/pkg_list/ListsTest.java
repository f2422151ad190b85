/*
 * Checks that a ListPage returns each kind of array it stores, and a single string, exactly as
 * they were put. This holds both in memory and after Lists writes its pages to a file and reads
 * them back.
 */
package pkg_list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class ListsTest {
	private ListPage page() {
		// The 7 is the key that get_page(7) uses to find this page after reading.
		ListPage page = new ListPage(7);
		page.put(0, true, false, true);
		page.put(1, (byte)-3, (byte)120);
		page.put(2, 1, -70000, Integer.MAX_VALUE);
		page.put(3, Long.MIN_VALUE, 5l);
		page.put(4, 1.5f, -0.001f);
		// The strings include an empty one and accented letters, so both must survive the round
		// trip.
		page.put(5, "Ab", "", "ÉTÉ");
		page.put(6, "one");
		// An empty array must read back with length 0.
		page.put(7, new String[0]);
		return page;
	}

	private void check(ListPage page) {
		assertArrayEquals(new boolean[]{true, false, true}, page.getBooleans(0));
		assertArrayEquals(new byte[]{-3, 120}, page.getBytes(1));
		assertArrayEquals(new int[]{1, -70000, Integer.MAX_VALUE}, page.getInts(2));
		assertArrayEquals(new long[]{Long.MIN_VALUE, 5l}, page.getLongs(3));
		assertArrayEquals(new float[]{1.5f, -0.001f}, page.getFloats(4));
		assertArrayEquals(new String[]{"Ab", "", "ÉTÉ"}, page.getStrings(5));
		assertEquals(0, page.getStrings(7).length);
		assertEquals("one", page.getString(6));
	}

	@Test
	public void each_value_kind_reads_back_as_put() {
		check(page());
	}

	@Test
	public void lists_written_to_a_file_read_back_whole() throws Exception {
		Lists lists = new Lists();
		lists.add_page(new ListPage(3));
		lists.add_page(page());
		File file = Files.createTempFile("lists", ".sav").toFile();
		lists.write(file);
		Lists read = Lists.read(file);
		assertEquals(2, read.pages.size());
		// A page with no entries must still be written and read back.
		assertEquals(0, read.get_page(3).map.size());
		ListPage page = read.get_page(7);
		// Entry keys are longs. Each entry records a type code: 3 for the int array and 8 for the
		// string array.
		assertEquals(3, page.map.get(2l).type);
		assertEquals(8, page.map.get(5l).type);
		check(page);
		file.delete();
	}
}
