/*
 * Label and path taken from a grid cell, with bounds set to a zero-sized RectBox.
 */
package app.geom;

import app.grid.GridView;
import app.layout.RectBox;
import app.tabs.Cell;
import app.text2.StringUtil;

public class EntryRecord
{
    public String label = "";
    public String path = "";
    public RectBox bounds = null;

    public EntryRecord(Cell cell)
    {
        bounds = new RectBox(0, 0, 0, 0);
        GridView grid = cell.getGrid();
        label = cell.getText();
        path = grid.getCellText(cell);
        // Falls back to the cell's own text when the grid gives an empty path.
        if (StringUtil.isEmptyString(path))
           path = cell.getText();
    }

}
