/*
 * Stand-in for net.sourceforge.zbar.SymbolSet (the ZBar barcode library, not served by Maven
 * Central): the barcodes that the last scan found.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol>
{
	private final List<Symbol> mSymbols;

	SymbolSet(List<Symbol> symbols) { mSymbols = new ArrayList<Symbol>(symbols); }

	public int size() { return mSymbols.size(); }

	public Iterator<Symbol> iterator() { return mSymbols.iterator(); }
}
