package cache;

import app.grid.ItemList;
import app.query.ObjectDef;
import app.text2.BinaryReader;

/**
 * A document kept in memory under its path: its header, its pages and the reader it was read
 * from, so that the window can show it again without reading the file.
 */
public class CachedDocument {
	public ObjectDef header;
	public ItemList pages;
	public BinaryReader reader;

	public CachedDocument(ObjectDef header, ItemList pages, BinaryReader reader) {
		this.header = header;
		this.pages = pages;
		this.reader = reader;
	}
}
