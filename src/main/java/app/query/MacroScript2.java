/*
 * Holds one macro block: header fields (kind, code name, level, active flag and title), string,
 * word and value tables, and an ordered list of MacroRunner commands. The constructor creates the
 * empty collections, which readFrom and parseStatements then append to. parseStatements walks a
 * token array with a shared one-element position that classifyToken and each MacroRunner advance.
 * The block kind decides whether a statement is parsed directly, after an optional leading
 * keyword, as a named help operation, or through classifyToken, which picks the command code.
 */
package app.query;

import app.names.TextUtils2;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

/**
 * A macro command block: header fields plus a list of MacroRunner commands. It is built either by
 * readFrom from stored data or by parseStatements from tokens.
 */
public class MacroScript2 implements RunMacro
{   protected int kind;
    protected String codeName;
    protected int level;
    protected boolean active;
    protected String title;
    /**
     * Commands in the order they were read or parsed; every runner receives owner.
     */
    protected CObArray commands;
    protected CStringArray strings;
    protected CWordArray words;
    protected VArray values;
    protected VData data;
    /**
     * The enclosing script, passed to every MacroRunner this block creates.
     */
    protected MacroScript owner;

    // Returns the command code of the statement starting at startIdx[0] and the current token index.
    static int[] classifyToken(CEditWnd wnd, StringBuffer token, StringBuffer baseStr, CTokenArray tokens, int[] startIdx)
    {   int[] res = new int[2];
        // Cleared so that it only ever holds a dotted prefix found in this call.
        baseStr.setLength(0);

        // An opening brace gives 169 and steps past the brace, but only when a matching closing
        // brace exists later; otherwise it gives 0.
        if (token.toString().equals("{"))
        {   if (tokens.findClosingBraceFrom(startIdx[0]+1) < 0)
            {   res[0] = 0; res[1] = startIdx[0]; return res; }
            startIdx[0] = startIdx[0] + 1;
            res[0] = 169; res[1] = startIdx[0]; return res;
        }
        // Only "var name = select" or "var name = query" is accepted. The position moves to the
        // name and the code is 256; for example, "var x = select" starting at 0 leaves the
        // position at 1. Anything else gives 39321.
        if (StringUtil.compareBufferIgnoreCase(token, "var") == 0)
        {   if (startIdx[0]+3 >= tokens.getCount())
            {   res[0] = 39321; res[1] = startIdx[0]; return res; }
            String varName = tokens.tokenText(startIdx[0]+1);
            String equalSign = tokens.tokenText(startIdx[0]+2);
            String keyword = tokens.tokenText(startIdx[0]+3);
            if (!MacroScript.isAnyIdentifier(varName))
            {   res[0] = 39321; res[1] = startIdx[0]; return res; }
            if (!equalSign.equals("="))
            {   res[0] = 39321; res[1] = startIdx[0]; return res; }
            if (StringUtil.compareIgnoreCase(keyword, "select") == 0 || StringUtil.compareIgnoreCase(keyword, "query") == 0)
                { startIdx[0] = startIdx[0] + 1; res[0] = 256; res[1] = startIdx[0]; return res; }
            res[0] = 39321; res[1] = startIdx[0]; return res;
        }
        // An identifier followed by an assignment operator gives 32 without advancing. Only tokens
        // that are empty or begin with '[' may sit in between, as in "a", "[1]", "=". At least
        // three tokens must remain from the start.
        if (startIdx[0]+2 < tokens.getCount() && MacroScript.isAnyIdentifier(token.toString()))
        {   for (int i = startIdx[0]+1; i < tokens.getCount(); i++)
            {   String nextTok = tokens.tokenText(i);
                if (MacroScript.isAssignment(nextTok))
                {   res[0] = 32; res[1] = startIdx[0]; return res; }
                if (!StringUtil.isEmptyString(nextTok) && nextTok.charAt(0) != '[') break;
            }
        }
        if (token.toString().equals("++") || token.toString().equals("--"))
        {   res[0] = 39321; res[1] = startIdx[0]; return res; }
        if (startIdx[0]+1 < tokens.getCount())
        {   String nextToken = tokens.tokenText(startIdx[0]+1);
            if (nextToken.equals("++") || nextToken.equals("--"))
            {   res[0] = 39321; res[1] = startIdx[0]; return res; }
        }
        // A dotted token is split at its first dot: the part before it goes to baseStr, and the
        // caller's token buffer is rewritten with the trimmed rest. For example, "grid.Refresh"
        // gives prefix "grid" and command "Refresh".
        int dotPos = TextUtils2.indexOfChar(token.toString(), '.');
        if (dotPos >= 0)
        {   baseStr.append(StringUtil.left(token.toString(), dotPos));
            String rest = StringUtil.substringFrom(token.toString(), dotPos+1);
            rest = StringUtil.trimLeadingWhitespace(rest);
            token.setLength(0); token.append(rest);
        }
        int cmdCode = MacroScript.commandCodeOf(token.toString());
        // An unknown command still gives 23 when a window is present, a dotted prefix exists and
        // the next token is "(". Otherwise it gives 39321.
        if (cmdCode == 0)
        {   if (wnd != null && !StringUtil.isEmptyBuffer(baseStr))
            {   if (startIdx[0]+1 < tokens.getCount() && tokens.tokenText(startIdx[0]+1).equals("("))
                    { res[0] = 23; res[1] = startIdx[0]; return res; }
            }
            res[0] = 39321; res[1] = startIdx[0]; return res;
        }
        // Command 3 with no next token, or followed by ";" or "when", gives 17 and steps past the
        // keyword.
        if (cmdCode == 3)
        {   if (tokens.getCount() < startIdx[0]+2)
            {   startIdx[0] = startIdx[0] + 1; res[0] = 17; res[1] = startIdx[0]; return res; }
            String nextTok = tokens.tokenText(startIdx[0]+1);
            if (nextTok.equals(";") || StringUtil.compareIgnoreCase(nextTok, "when") == 0)
                { startIdx[0] = startIdx[0] + 1; res[0] = 17; res[1] = startIdx[0]; return res; }
        }
        else if (cmdCode >= 9)
            startIdx[0] = startIdx[0] + 1;
        // Codes 9 and 6 are folded into 1. A code-1 statement with nothing after it, or with ";"
        // at the position, gives 0; for example, code-9 keyword followed by ";" fails this way.
        if (cmdCode == 9 || cmdCode == 6) cmdCode = 1;
        if (cmdCode == 1)
            if (startIdx[0] >= tokens.getCount() || tokens.tokenText(startIdx[0]).equals(";"))
            {   res[0] = 0; res[1] = startIdx[0]; return res; }
        res[0] = cmdCode; res[1] = startIdx[0]; return res;
    }

    /**
     * Reads in a fixed order: kind, code name, level, the active flag as an int (nonzero means
     * true), title, then the strings, a count-prefixed run of ints for words, a count-prefixed run
     * of strings for values, and a count-prefixed run of commands. It appends to the existing
     * collections without clearing them.
     */
    public void readFrom(BinaryReader reader)
    {   CIO cIO = new CIO(reader);
        this.kind = cIO.GetInt();
        this.codeName = cIO.Get();
        this.level = cIO.GetInt();
        this.active = (cIO.GetInt() != 0);
        this.title = cIO.Get();
        cIO.Get(this.strings);
        int count = cIO.GetInt();
        for (int i = 0; i < count; ++i)
            this.words.appendLong(cIO.GetInt());
        count = cIO.GetInt();
        for (int j = 0; j < count; ++j)
            this.values.pushString(cIO.Get());
        count = cIO.GetInt();
        for (int k = 0; k < count; ++k) {
            final MacroRunner item = new MacroRunner(this.owner, 0);
            // Each runner reads its own data straight from the underlying reader, between the
            // count values that the CIO wrapper reads.
            item.load(reader);
            this.commands.appendElement(item);
        }
    }

    boolean parseStatements(final CEditWnd wnd, final CTokenArray tokens)
    {   int[] pos = { 0 };
        while (pos[0] < tokens.getCount())
        {   if (this.kind == 59 || this.kind == 65 || this.kind == 101 || this.kind == 36 ||
                this.kind == 57 || this.kind == 69  || this.kind == 68  || this.kind == 60 ||
                this.kind == 61 || this.kind == 72  || this.kind == 74  || this.kind == 75 ||
                this.kind == 102  || this.kind == 73  || this.kind == 81  || this.kind == 82 ||
                this.kind == 83 || this.kind == 62  || this.kind == 76)
            {   if (pos[0] < tokens.getCount() && !tokens.tokenText(pos[0]).equals(";"))
                {   MacroRunner item = new MacroRunner(this.owner, 1);
                    item.parseStatement(wnd, tokens, pos);
                    this.commands.appendElement(item);
                }
            }
            else
            {   if (this.kind == 54)
                {   if (StringUtil.compareIgnoreCase(tokens.tokenText(pos[0]), "SetCodeName") == 0) pos[0]++;
                    if (pos[0] < tokens.getCount() && !tokens.tokenText(pos[0]).equals(";"))
                    {   MacroRunner item2 = new MacroRunner(this.owner, 1);
                        item2.parseStatement(wnd, tokens, pos);
                        this.commands.appendElement(item2);
                    }
                }
                else if (this.kind == 71)
                {   if (StringUtil.compareIgnoreCase(tokens.tokenText(pos[0]), "SetColumn") == 0) pos[0]++;
                    if (pos[0] < tokens.getCount() && !tokens.tokenText(pos[0]).equals(";"))
                    {   MacroRunner item = new MacroRunner(this.owner, 1);
                        item.parseStatement(wnd, tokens, pos);
                        this.commands.appendElement(item);
                    }
                }
                else if (this.kind == 70)
                {   if (StringUtil.compareIgnoreCase(tokens.tokenText(pos[0]), "SetTitle") == 0) pos[0]++;
                    if (pos[0] < tokens.getCount() && !tokens.tokenText(pos[0]).equals(";"))
                    {   MacroRunner item = new MacroRunner(this.owner, 1);
                        item.parseStatement(wnd, tokens, pos);
                        this.commands.appendElement(item);
                    }
                }
                else
                {   int opKind = 0;
                    // Kind 52 recognises help operations by their first token: RunHelp and Search
                    // give 21, Option gives 128, and HelpKey gives 57. The keyword is consumed,
                    // and the rest of the statement is parsed with that operation kind.
                    if (this.kind == 52)
                    {   String opName = tokens.tokenText(pos[0]);
                        if (StringUtil.compareIgnoreCase(opName, "RunHelp") == 0 || StringUtil.compareIgnoreCase(opName, "Search") == 0)
                            opKind = 21;
                        else if (StringUtil.compareIgnoreCase(opName, "Option") == 0)
                            opKind = 128;
                        else if (StringUtil.compareIgnoreCase(opName, "HelpKey") == 0)
                            opKind = 57;
                    }
                    if (opKind > 0)
                    {   pos[0]++;
                        if (pos[0] < tokens.getCount() && !tokens.tokenText(pos[0]).equals(";"))
                        {   MacroRunner item = new MacroRunner(this.owner, opKind);
                            // A failed statement parse aborts the whole block with false.
                            if (!item.parseStatement(wnd, tokens, pos)) return false;
                            this.commands.appendElement(item);
                        }
                    }
                    else
                    {   String token = tokens.tokenText(pos[0]);
                        if (!token.equals(";"))
                        {   if (token.equals("}"))
                                MacroScript.reportScriptError(wnd, "command", token);
                            else
                            {   StringBuffer prefix = new StringBuffer();
                                int[] idxPair = MacroScript2.classifyToken(wnd, new StringBuffer(token), prefix, tokens, pos);
                                int opCode = idxPair[0]; pos[0] = idxPair[1];
                                // A code below 1 from classifyToken ends parsing with false.
                                // Otherwise the dotted prefix, if any, is handed to the runner.
                                if (opCode < 1) return false;
                                MacroRunner item = new MacroRunner(this.owner, opCode, prefix.toString());
                                if (!item.parseStatement(wnd, tokens, pos)) return false;
                                this.commands.appendElement(item);
                            }
                        }
                    }
                }
            }
            // Steps past the token where the statement left the position, normally its terminator.
            pos[0]++;
        }
        return true;
    }

    /**
     * Starts inactive at level 0 with empty texts, and creates the fresh collections that readFrom
     * and parseStatements append to.
     */
    public MacroScript2(MacroScript owner, int kind) {
        this.codeName = "";
        this.title = "";
        this.commands = new CObArray();
        this.strings = new CStringArray();
        this.values = new VArray();
        this.words = new CWordArray();
        this.data = new VData();
        this.owner = owner;
        this.kind = kind;
        this.level = 0;
        this.active = false;
    }
}
