/*
 * Holds a list of pages and writes them to a binary file through DataOutputStream. read must
 * consume fields in exactly the order write emits them: the page count; then, per page, its long
 * type and entry count; then, per entry, the long key, int value type, int byte length and the
 * bytes.
 */
package pkg_list;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class Lists {
	public ArrayList<ListPage> pages = new ArrayList<ListPage>();

	public void add_page(ListPage page) {
		pages.add(page);
	}

	/**
	 * Linear scan that returns the first page whose type matches, or null when none does.
	 */
	public ListPage get_page(long type) {
		for(ListPage page:pages) {
			if(page.type == type) return page;
		}
		return null;
	}

	public void write(File file) throws IOException {
		try(DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(pages.size());
			for(ListPage page:pages) {
				out.writeLong(page.type);
				out.writeInt(page.map.size());
				for(Map.Entry<Long, ListVal> entry:page.map.entrySet()) {
					out.writeLong(entry.getKey());
					out.writeInt(entry.getValue().type);
					out.writeInt(entry.getValue().bytes.length);
					out.write(entry.getValue().bytes);
				}
			}
		}
	}

	public static Lists read(File file) throws IOException {
		Lists lists = new Lists();
		try(DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			int page_nb = in.readInt();
			for(int i = 0;i < page_nb;i++) {
				ListPage page = new ListPage(in.readLong());
				int value_nb = in.readInt();
				for(int j = 0;j < value_nb;j++) {
					long key = in.readLong();
					int type = in.readInt();
					// The length prefix sizes the buffer, and readFully throws EOFException if the
					// file ends early.
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					page.put(key, new ListVal(bytes, type));
				}
				lists.add_page(page);
			}
		}
		return lists;
	}
}
