package app.cursor;

import app.grid.TextBlock;
import app.grid.TextLine;

/**
 * One run of a text block: the consecutive lines that share a row (the same indentY), from
 * lines[firstIndex] to lines[lastIndex], and the row's height. A newline ends a run.
 */
public class LineCursor {
    TextBlock block;
    public int firstIndex = 0;
    public int lastIndex = 0;
    public int height = 0;

    public LineCursor(TextBlock block) {
        this.block = block;
    }

    /**
     * The run that holds line.
     */
    public LineCursor(TextBlock block, TextLine line) {
        this(block);
        int index = block.indexOfLine(line);
        firstIndex = index;
        lastIndex = index;
        while (firstIndex > 0 && lineAt(firstIndex - 1).indentY == line.indentY) {
            firstIndex--;
        }
        while (lastIndex < block.lines.getLastIndex() && lineAt(lastIndex + 1).indentY == line.indentY) {
            lastIndex++;
        }
        for (int i = firstIndex; i <= lastIndex; i++) {
            height = Math.max(height, lineAt(i).height);
        }
    }

    TextLine lineAt(int index) {
        return (TextLine) block.lines.get(index);
    }

    boolean endsWithNewline(TextLine line) {
        return line.end > line.start && block.chars.getIntOrZero(line.end - 1) == 10;
    }

    /**
     * Takes the lines from start onward into one run until a line ends with a newline or the run
     * reaches maxWidth. Returns the end offset of the run's last line.
     */
    public int scanLine(int start, int maxWidth) {
        firstIndex = start;
        lastIndex = start;
        int x = 0;
        for (int i = start; i < block.lines.getCount(); i++) {
            TextLine line = lineAt(i);
            lastIndex = i;
            x += line.width;
            if (endsWithNewline(line) || x >= maxWidth) {
                break;
            }
        }
        return lineAt(lastIndex).end;
    }

    /**
     * Places the run at offset indent: with wrap, a line that passes maxWidth is split there (or,
     * when it cannot be split and is not the first, starts the next run). The lines are then set
     * side by side with the run's height and a common baseline. Returns 1 when a line was split or
     * moved, else 0.
     */
    public int placeLines(int indent, int maxWidth, boolean wrap) {
        int changed = 0;
        int x = 0;
        for (int i = firstIndex; i <= lastIndex; i++) {
            TextLine line = lineAt(i);
            if (wrap && maxWidth > 0 && x + line.width > maxWidth) {
                TextLine tail = line.splitWrapped(maxWidth - x, true);
                if (tail != null) {
                    changed = 1;
                }
                lastIndex = (tail == null && i > firstIndex) ? i - 1 : i;
                break;
            }
            x += line.width;
        }
        int rowHeight = 0;
        int baseline = 0;
        for (int i = firstIndex; i <= lastIndex; i++) {
            TextLine line = lineAt(i);
            rowHeight = Math.max(rowHeight, line.computeHeight());
            baseline = Math.max(baseline, line.ascent);
        }
        int left = 0;
        for (int i = firstIndex; i <= lastIndex; i++) {
            TextLine line = lineAt(i);
            if (line.updateBounds(left, indent, rowHeight, baseline)) {
                changed = 1;
            }
            left += line.width;
        }
        height = rowHeight;
        return changed;
    }
}
