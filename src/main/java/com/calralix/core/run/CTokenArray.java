/*
 * Splits script text into a list of NameKey tokens and searches those tokens. The `tokenize`
 * method scans the text one character at a time and fills a char buffer with the pending token;
 * each finished token goes through `addChars` into `appendToken`. `appendToken` stores the trimmed
 * text as `key` and the text with its blanks as `displayName`, and it attaches pure whitespace to
 * the token before it. The find, match and declaration methods compare `key` values through
 * `tokenText`. `joinRange` and the copy constructor read `displayName` through `rawText`.
 */
package com.calralix.core.run;

import app.geom.NameKey;

import com.calralix.core.def.RunDefs;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;

import app.text.CharClass;

import app.names.TextUtils2;

import app.text2.TextHelper;
import app.text2.StringUtil;

/**
 * Each element is a NameKey: `key` is used for every comparison and `displayName` is used for
 * rebuilding text; out-of-range reads through `tokenText` or `rawText` return
 * `TextUtils2.emptyString()` instead of failing.
 */
public class CTokenArray extends CObArray implements RunDefs {
   /**
    * Set true by the string constructors and by the copy constructor when it is asked to tokenize;
    * `reset` checks it before clearing.
    */
   public boolean tokenized;

   /**
    * `isOperatorChar` uses this set, so a run of these characters can form one operator token such
    * as "<=" or "==".
    */
   static String operatorChars = "=!<>+-*/\\%|&";
   /**
    * Split characters that are only honoured when tokenize flag bit 2 is set; with that bit, '['
    * and ')' are handled here rather than by their own branches.
    */
   static String delimiterChars = "[){}:#$"; // ':' and '#' may be repeated (:::)

   public CTokenArray (CTokenArray rhs, int startToken, int endToken) {
      this (rhs, startToken, endToken, false);
   }

   /**
    * The second argument reaches `tokenize` as its flag bits, and there is no token limit.
    */
   public CTokenArray (String text, int startToken) {
     this (text, startToken, -1);
   }

   /**
    * Uses flag value 1, which keeps whitespace runs attached to the token before them.
    */
   public CTokenArray (String text) {
      this (text, 1);
   }

   // copies a range of another array; with tokenize set the raw text of each element is tokenized again
   public CTokenArray (CTokenArray rhs, int startToken, int endToken, 
      boolean tokenize)
	{
      tokenized = tokenize;
      int endPos;
      // A negative endToken copies up to the end of rhs; the range is half-open, from startToken
      // up to but not including endPos.
      if (endToken >= 0)
      	endPos = endToken;
      else
      	endPos = rhs.getCount ();
      int pos;
      for (pos = startToken; pos < endPos; pos++)
      {
	      // With tokenize set, each raw text is added whole through `addToken`, so a raw text that
	      // is only whitespace joins the previous element instead of becoming a new one.
	      if (!tokenize) // just copy element
	      	appendElement (rhs.getAt (pos));
	      else
	      	addToken (rhs.rawText (pos));
      }
   }
   
   	/**
   	 * The last two arguments become the flag bits and the maxTokens limit of `tokenize`.
   	 */
   	public CTokenArray (String text, int startToken, int endToken) {
      tokenized = true;
      tokenize (text, startToken, endToken);
   }

   public void appendElement (NameKey p){
	super.appendElement(p);
   }
   
   public void addToken (String element) {
      appendToken (element, false);
   }
   /**
    * Same as `findToken` with no upper bound, so the search runs to the last token.
    */
   public int indexOfToken (String pText, int tokenstart) {
      return findToken (pText, tokenstart, -1);
   }
   
   public int findToken(String pText, int tokenstart, int tokenstop) {
      int pos;
      // A null or empty search text never matches and returns -1.
      if (pText == null || StringUtil.isEmptyString (pText))
      	return -1;

      if (tokenstop < 0)
      	tokenstop = getCount (); // how many token ?
      for (pos = tokenstart; pos < tokenstop; pos++)
      {
	      // The match is case-insensitive on the trimmed key; for example, searching "then" finds
	      // a token written "THEN ".
	      String cmp = tokenText (pos);
	      if (StringUtil.compareIgnoreCase (cmp, pText) == 0)
	      	return (pos);
      }
      return (-1);
   }
   public int findMatchingClose (String pText, int tokenstart, int tokenstop) {
	   // The depth starts at 1, so tokenstart must lie after the opener. For the tokens f ( a ( b
	   // ) ), called with tokenstart 2: at 3 '(' the depth becomes 2, at 5 ')' it becomes 1, and
	   // at 6 ')' it becomes 0, so the method returns 6.
	   int stackDepth = 1;
	   String opener;
	   if (pText == null || StringUtil.isEmptyString (pText))
	      return -1;

	   if (tokenstop < 0)
	      tokenstop = getCount (); // how many token ?

	   // Only ")" and "}" are tracked for nesting; any other text falls back to a plain
	   // first-occurrence search.
	   if (pText.equals (")")) opener = "(";
	   else if (pText.equals ("}")) opener = "{";
	   else return findToken (pText, tokenstart, tokenstop);
	   // count nested openers until the matching closer
	   for (int pos = tokenstart; pos < tokenstop; pos++)
	   {   String cmp = tokenText (pos);
		   // Opener and closer are compared case-sensitively with `equals`, unlike `findToken`.
		   if (cmp.equals (opener)) stackDepth++;
		   else if (cmp.equals (pText)) stackDepth--;
		   if (stackDepth < 1) return pos;

	   }
	   return (-1);
   }
   public int findClosingBraceFrom (int fromPos)
	{
	   return (findClosingBrace (fromPos, -1));
	}
   /**
    * A negative endPos searches to the last token; returns -1 when no balancing brace is found.
    */
   public int findClosingBrace (int fromPos, int endPos)
	{
	   return (findMatchingClose ("}", fromPos, endPos));
	}

   public int findClosingParenFrom (int fromPos)
	{
	   return (findClosingParen (fromPos, -1));
	}
   public int findClosingParen (int fromPos, int endPos)
	{
	   return (findMatchingClose (")", fromPos, endPos));
	}

   public void addChars (char[] buf, int len) {
         // Appends only when the buffer has room beyond len; `tokenize` sizes its buffer at the
         // text length plus 128.
         if (buf != null && buf.length > len) appendToken (new String (buf, 0, len), false);
   }
   public void addCharsFlagged (char[] buf, int len, boolean preserve) {
         // Unlike `addChars`, this checks neither null nor buffer length, and it passes preserve
         // on to `appendToken`.
         appendToken (new String (buf, 0, len), preserve);
   }
   public void appendToken (String token, boolean allPreserveBlanks) {
            // append token at end of list; pure whitespace is added to the previous element
            token.length (); // rejects a null token
            // p becomes the element key; for example, the token "a  " is stored with key "a" and
            // displayName "a  ".
            String p = StringUtil.trimTrailingWhitespace (token);
            // Whitespace-only text is appended to the previous element's displayName whatever
            // allPreserveBlanks says; this only happens once an element exists.
            if (StringUtil.isEmptyString (p) && getCount () > 0)
            {       //we have at least one token already, and this is ws
                    //append to previous tokens
                    NameKey pPrev = getAt (getLastIndex ());
                    pPrev.displayName = pPrev.displayName + token;
            }
            else if (allPreserveBlanks || !StringUtil.isEmptyString (p))
            {
                   // Reached for non-blank text, or for leading whitespace when allPreserveBlanks
                   // is set; in that second case the element gets an empty key.
                   NameKey pNew = new NameKey ();
                    pNew.displayName = token; // original with blanks
                    pNew.key = p; //trimmed version
                    super.addElement (pNew);
            }
   }

   public String getText (int pos) {
      return tokenText (pos);
   }

   public void tokenize (String pText, int tokenflags, int maxTokens)
	{
		// Flag bits 4 or 8 turn on comment tokens. Bit 8 also enables '--' comments and the
		// rewriting of quoted strings. Bit 2 enables `delimiterChars`, bit 1 keeps whitespace
		// runs, and bits 2 or 8 allow "&&".
		boolean removeExtraWhite = (tokenflags & 0xc) != 0;
		boolean getFullTokens = (tokenflags & 8) != 0;
		char c;
		reset ();
		if (pText == null || StringUtil.isEmptyString (pText))
			return;
		int ncLeft = StringUtil.length (pText); // remaining in text
		// Each token is built in this buffer from index 0, emitted with `addChars`, and then the
		// fill count is reset to 0.
		char[] apiTokenBuf = new char[ncLeft + 128];
		int ncTokenBufFilled = 0;
		// True while an operand is expected, that is, at the start and after an operator, ',', ';'
		// or '(', so that a following + or - joins a number as its sign.
		boolean needElement = true;
		for (int sourcept = 0; sourcept < ncLeft; sourcept++)
      {
        c = pText.charAt(sourcept);
         // comments become tokens of their own
		 if (removeExtraWhite)
		 {
			 // The pending token is flushed first, so the comment always forms a token of its own.
			 if (getFullTokens && !StringUtil.regionNotEqualsIgnoreCase (pText.substring(sourcept), "--", 2))
			 {  // '--' comment up to end of line, dashes stored as '/'
				if (ncTokenBufFilled > 0)
				{  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				   addChars (apiTokenBuf, ncTokenBufFilled);
					ncTokenBufFilled = 0;
				}
            // Every leading dash is stored as '/'; for example, "-- note\n  x" gives the token "//
            // note\n  ", and then x.
            while (sourcept < ncLeft && pText.charAt(sourcept) == '-')
				{  apiTokenBuf[ncTokenBufFilled] = '/';
					ncTokenBufFilled++;
					sourcept++;
				}
            while (sourcept < ncLeft) {
					apiTokenBuf[ncTokenBufFilled] = pText.charAt(sourcept);
					ncTokenBufFilled++;
					if (pText.charAt(sourcept) == '\n')
					   break;
					sourcept++;
				}
				
				// The newline was already copied; this steps past it so the following blank
				// characters join the comment token.
				sourcept++; //skip the newline
				while (sourcept < ncLeft)
				{  char nextChar = pText.charAt(sourcept);
					if (nextChar < 0 || nextChar > ' ') break; // leave lookahead token at sourcept for next loop
					apiTokenBuf[ncTokenBufFilled] = nextChar;
					sourcept++;
					ncTokenBufFilled++;
				}
				// and return it as a token
				apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				addChars (apiTokenBuf, ncTokenBufFilled);
				ncTokenBufFilled = 0;
				// The for loop's increment moves back onto the first non-blank character. A
				// comment that runs to the end of the text without a newline pushes sourcept past
				// ncLeft, so the loop ends.
				sourcept--; //wind back
				continue;
			 }
          else if (!StringUtil.regionNotEqualsIgnoreCase(pText.substring(sourcept), "//", 2))
          {        // '//' comment up to end of line
                  if (ncTokenBufFilled > 0)
                  {
                          apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
                          addChars(apiTokenBuf, ncTokenBufFilled);
                          ncTokenBufFilled = 0;
                  }
                  // Copies the "//" and everything up to and including the newline, in the same
                  // way as the '--' case but with no character replacement.
                  while (sourcept < ncLeft)
                  {
                          apiTokenBuf[ncTokenBufFilled] = pText.charAt(sourcept);
                          ncTokenBufFilled++;
                          if (pText.charAt(sourcept) == '\n')
                                  break;
                          sourcept++;
                  }
                  sourcept++; //skip the newline
                  while (sourcept < ncLeft) {
                          char nextChar = pText.charAt(sourcept);
                          if (nextChar < 0 || nextChar > ' ') {
							break; // leave lookahead token at sourcept for next loop
						}
                          apiTokenBuf[ncTokenBufFilled] = nextChar;
                          sourcept++;
                          ncTokenBufFilled++;
                  }
                  // and return it as a token
                  apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
                  addChars(apiTokenBuf, ncTokenBufFilled);
                  ncTokenBufFilled = 0;
                  sourcept--;
                  //wind back
                  continue;
          }
          else if (!StringUtil.regionNotEqualsIgnoreCase(pText.substring(sourcept), "/*", 2))
          {        // block comment
                  if (ncTokenBufFilled > 0) {
                          apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
                          addChars(apiTokenBuf, ncTokenBufFilled);
                          ncTokenBufFilled = 0;
                  }
                  apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept++);
                  apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept++);
                  // A comment that is never closed runs to the end of the text.
                  while (sourcept < ncLeft && StringUtil.regionNotEqualsIgnoreCase(pText.substring(sourcept), "*/", 2)) 
				  {
                          apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept++);
                  }
                  if (sourcept < ncLeft) {
                          apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept++);
                          apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept++); //'*' '/'
                  }
                  while (sourcept < ncLeft) {
                          char nextChar = pText.charAt(sourcept);
                          if (nextChar < 0 || nextChar > ' ') {
							break; // leave lookahead token at sourcept for next loop
						  }
                          apiTokenBuf[ncTokenBufFilled] = nextChar;
                          sourcept++;
                          ncTokenBufFilled++;
                  }
                  apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
                  addChars(apiTokenBuf, ncTokenBufFilled);
                  ncTokenBufFilled = 0;
                  sourcept--; //and wind back
                  continue;
          }
         }
		 // check for quoted string
		 if (CharClass.isQuote (c))
		 {
			 // Pending text ending in '.' is not flushed, so `x."abc"` stays one token.
			 if (ncTokenBufFilled > 0 && apiTokenBuf[ncTokenBufFilled - 1] != '.') 
			   {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				   addChars (apiTokenBuf, ncTokenBufFilled);
				   ncTokenBufFilled = 0;
			   }
			   // leave the quote as part of text...
			   apiTokenBuf[ncTokenBufFilled++] = c;
			   sourcept++;
			   // Copies up to the matching closing quote of the same kind. A doubled quote is kept
			   // and scanning continues, so 'it''s' stays one token. A quote that is never closed
			   // runs to the end of the text.
			   while (sourcept < ncLeft)
			   {  apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept);
				   // A '.' right after the closing quote is copied too, and then the doubled-quote
				   // test looks at the character after that '.'.
				   if (pText.charAt(sourcept) == c)
				   {  if ((sourcept + 1) < ncLeft &&
						  pText.charAt(sourcept + 1) == '.')
					   {  sourcept++;
						   apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept);
					   }
					   // if followed by a SECOND quote...skip it and continue
					   if ((sourcept + 1) < ncLeft && pText.charAt(sourcept + 1) == c)
					   {  sourcept++;
						   apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept);
					   }
					   else
						   break; // done with quoted string
				   }                        
				   sourcept++;          
			   }
			   // With flag bit 8, the finished quoted text is rewritten in the buffer before it is
			   // emitted.
			   if (getFullTokens && ncTokenBufFilled > 0)
			   {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				   String pNewStr = new String(apiTokenBuf, 0, ncTokenBufFilled);

                       // collapse doubled quotes of the other kind
					   if (pNewStr.charAt (0) == '"')
						   pNewStr = StringUtil.replaceLiteral (pNewStr, "''''", "''");
                         if (pNewStr.charAt (0) == '\'')
						   pNewStr = StringUtil.replaceLiteral (pNewStr, "\"\"\"\"", "\"\"");
                     // escape backslashes
                     String pConverted = StringUtil.replaceLiteral (pNewStr, "\\", "\\\\");

                     // inside MsgBox, FileOpen, FileSave or a MENU(x) call an escaped \n is turned back into \n
                      if (StringUtil.indexOfNullSafe (pConverted, "\\\\n") >= 0)
					   {  boolean inMsgBox = false;
						   // Looks back through earlier tokens, stopping at the nearest ";", for a
						   // MsgBox, FileOpen or FileSave call name in any letter case.
						   for (int iPrevTo = getLastIndex (); iPrevTo >= 0; iPrevTo--)
						   {  String cmp = tokenText (iPrevTo);
							   if (cmp.equals (";")) break;
							   if (StringUtil.compareIgnoreCase (cmp, "MsgBox") == 0 ||
									   StringUtil.compareIgnoreCase (cmp, "FileOpen") == 0 ||
									   StringUtil.compareIgnoreCase (cmp, "FileSave") == 0)
							   {  inMsgBox = true; break; }
						   }
						  // Checks whether the four tokens just before the string are MENU ( x );
						  // for example, with last index 3, index 3 is ")", index 1 is "(" and
						  // index 0 is "MENU", so the doubled backslash before n is undone.
						  if (!inMsgBox && getCount () > 3)
							{  int nTopToBottom = getLastIndex ();
							   String cmp = tokenText (nTopToBottom); if (cmp.equals (")"))
							   {  cmp = tokenText (nTopToBottom - 2); if (cmp.equals ("("))
									 { nTopToBottom = nTopToBottom - 3; // move to function name
										cmp = tokenText (nTopToBottom); if (StringUtil.compareIgnoreCase (cmp, "MENU") == 0)
											pConverted = StringUtil.replaceLiteral (pConverted, "\\\\n", "\\n");
									 }
							   }
							}
						   if (inMsgBox) pConverted = StringUtil.replaceLiteral (pConverted, "\\\\n", "\\n");
					   } //if had '\\n'...
                     StringUtil.copyChars (apiTokenBuf, pConverted);
					 ncTokenBufFilled = pConverted.length ();
				   }
			   // A quoted text ending in '.' stays pending, so it joins whatever is read next.
			   if (ncTokenBufFilled > 0 && apiTokenBuf[ncTokenBufFilled - 1] != '.') 
			   {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				   addChars (apiTokenBuf, ncTokenBufFilled);
				   ncTokenBufFilled = 0; //just finished something
			   }
			 needElement = false;
		 }
		 else if ((tokenflags & 2) != 0 && StringUtil.indexOfChar (delimiterChars, c) >= 0)
		 {  
			 // '#' not followed by an identifier start stays part of the current token
			 if (c == '#' && sourcept + 1 < ncLeft && ! CharClass.isIdentStart (pText.charAt(sourcept + 1)))
			 {  apiTokenBuf[ncTokenBufFilled++] = c;
			 }
			 else
			 {  if (ncTokenBufFilled > 0) // prev token
				{  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				   addChars (apiTokenBuf, ncTokenBufFilled);
				}
				// lump repeated delimiters, if any (:::)
				apiTokenBuf[0] = c;
				ncTokenBufFilled = 1;
				if (c == ':' || c == '#')
					for (int i = sourcept + 1; i < ncLeft && pText.charAt(i) == c; i++)
					{  apiTokenBuf[ncTokenBufFilled] = c;
						ncTokenBufFilled++;
						sourcept = i;
					}
				apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				addChars (apiTokenBuf, ncTokenBufFilled);
				ncTokenBufFilled = 0;
			 }
			 needElement = false;
		 }
		 else if (c == '[')
		 {
			 if (ncTokenBufFilled > 0) {
				 apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
				 addChars(apiTokenBuf, ncTokenBufFilled);
				 ncTokenBufFilled = 0;
			 }
			 apiTokenBuf[ncTokenBufFilled++] = c;
			 sourcept++;
			 // The opening '[' is not counted, so the loop stops when the depth drops below zero
			 // at its own ']'. For example, "[a[1]]" becomes one token; an unclosed '[' runs to
			 // the end of the text.
			 int stack_ptr = 0;
			 while (sourcept < ncLeft) {
				 apiTokenBuf[ncTokenBufFilled++] = pText.charAt(sourcept);
				 if (pText.charAt(sourcept) == '[')  stack_ptr++;
				 if (pText.charAt(sourcept) == ']') stack_ptr--;
				 if (stack_ptr < 0) break; // done w/closing bracket
				 sourcept++;
			 }
			 apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
			 addChars(apiTokenBuf, ncTokenBufFilled);
			 ncTokenBufFilled = 0; //just finished something
			 needElement = false; }
		 else if (c == '{')
		 {
			 // Without flag bit 2, '{' and '}' are always single-character tokens and flush any
			 // pending text first.
			 if (ncTokenBufFilled > 0) // prev token
			 {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				 addChars (apiTokenBuf, ncTokenBufFilled);
				 ncTokenBufFilled = 0;
			 }
		//  one char delimiter
			 apiTokenBuf[ncTokenBufFilled++] = c;
			 apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
			 addChars (apiTokenBuf, ncTokenBufFilled);
			 ncTokenBufFilled = 0; //just finished something
			 needElement = false;
		 }
          else if (c == '}')
          {
                      if (ncTokenBufFilled > 0) {
                         // prev token
                              apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
                              addChars (apiTokenBuf, ncTokenBufFilled);
                              ncTokenBufFilled = 0;
                       }
                       // one char delimiter
                       apiTokenBuf[ncTokenBufFilled++] = c;
					   apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
					   addChars (apiTokenBuf, ncTokenBufFilled);
                       ncTokenBufFilled = 0;
                       //just finished something
                        needElement = false;
				}
		 // '&' followed by an identifier start is handled by the checks below
		 else if (c == '&' && (sourcept + 1 >= ncLeft || !CharClass.isIdentStart (pText.charAt(sourcept + 1))))
		 {
			 // A lone '&' arrives here only when no identifier start follows it. If the pending
			 // text already ends in '&', this one is appended to it, which forms "&&".
			 if ((tokenflags & 0xa) != 0 && ncTokenBufFilled > 0 &&
					   apiTokenBuf[ncTokenBufFilled - 1] == '&')
			 {  // allow '&&'
				 apiTokenBuf[ncTokenBufFilled++] = c;
				 needElement = false;
			 }
			 else if (ncTokenBufFilled > 0 && StringUtil.substringFromChar (new String(apiTokenBuf, 0, ncTokenBufFilled), '&') != null && sourcept + 1 < ncLeft && CharClass.isLetterOrDigit (pText.charAt(sourcept + 1)))
			 {
				 // The pending text is cut to what `substringFromChar` returns for '&', and this
				 // '&' is appended; the token stays open.
				 String pTail = StringUtil.substringFromChar (new String(apiTokenBuf, 0, ncTokenBufFilled), c);
				 StringUtil.copyChars (apiTokenBuf, pTail);
				 ncTokenBufFilled = pTail.length ();
				 apiTokenBuf[ncTokenBufFilled++] = c;
				 needElement = false;
			 }
			 else
			 {  if (ncTokenBufFilled > 0) // prev token
				{  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				   addChars (apiTokenBuf, ncTokenBufFilled);
				}
				// one char delimiter
				apiTokenBuf[0] = c;
				ncTokenBufFilled = 1;
				// Emits "&", "&&" (with flag bits 2 or 8) or "&=", and expects an operand next.
				if ((tokenflags & 0xa) != 0 && sourcept + 1 < ncLeft && pText.charAt(sourcept + 1) == '&') // allow '&&'
				{  apiTokenBuf[ncTokenBufFilled++] = pText.charAt (sourcept + 1); sourcept++; }
				else if (sourcept + 1 < ncLeft && pText.charAt(sourcept + 1) == '=') // text&=expr or quant&=expr
				{  apiTokenBuf[ncTokenBufFilled++] = pText.charAt (sourcept + 1); sourcept++; }
				apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				addChars (apiTokenBuf, ncTokenBufFilled);
				ncTokenBufFilled = 0; //just finished something
				needElement = true;
			 }
		 }
         else if (c == '@')  // at token start '@' begins a token of its own
         {
               // In the middle of a token, '@' is kept as an ordinary character.
               if (ncTokenBufFilled > 0)
               {  apiTokenBuf[ncTokenBufFilled++] = c;
                  needElement = false;
               }
               else
			   {  apiTokenBuf[0] = c;
				  sourcept++;
				  ncTokenBufFilled = 1;
				  // read up to a quote, blank, ';' or ','
				  while (sourcept < ncLeft)
				  {  char nextChar = pText.charAt(sourcept);
					 // At the start of a token, '@' begins a name that runs up to a quote, a
					 // control or space character, ';' or ','; for example, "@var x" gives "@var".
					 if (CharClass.isQuote (nextChar) || nextChar >= 0 && nextChar <= ' ' || nextChar == ';' || nextChar == ',')
						break;
					 apiTokenBuf[ncTokenBufFilled++] = nextChar;
					 sourcept++;
				  }
					sourcept--; //wind back

                        // make one big token - include @ in our name to distinct from words
						apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
						addChars (apiTokenBuf, ncTokenBufFilled);
						ncTokenBufFilled = 0;
						needElement = false;
               }
			 } // if c==@
		 else if (c == '.' || c == '_' || CharClass.isSpecialPrefix (c))
		 {
			 // A ':' or '#' that reaches here either continues a run of the same character or
			 // starts a new token; a '#' with no identifier start after it stays inside the
			 // pending text.
			 if (c == ':' || c == '#')
			 {  if (ncTokenBufFilled <= 0 || apiTokenBuf[ncTokenBufFilled - 1] != c)
				{  if (c == '#' && sourcept + 1 < ncLeft && !CharClass.isIdentStart (pText.charAt(sourcept + 1)))
				   {  apiTokenBuf[ncTokenBufFilled++] = c;
					  needElement = false;
				   }
				   else
				   {  if (ncTokenBufFilled > 0) // prev token
					  {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
						 addChars (apiTokenBuf, ncTokenBufFilled);
						 ncTokenBufFilled = 0;
						 needElement = true;
					  }
					  else
						 needElement = false;
					  // The character starts the new pending token, which stays open so that later
					  // characters can join it.
					  apiTokenBuf[ncTokenBufFilled++] = c;
				   }
				}
				else
				{  apiTokenBuf[ncTokenBufFilled++] = c;
				   needElement = false;
				}
			 }
			 else
			 {  needElement = false;
				apiTokenBuf[ncTokenBufFilled++] = c;
			 }
		 }
		 else if (c == ',' || c == ';' || c == '(' || c == ')')     // end of statement or parenthesis
		 {
			 // These characters always end the pending token; the buffer is then overwritten with
			 // the new delimiter.
			 if (ncTokenBufFilled > 0) // prev token
			 {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				 addChars (apiTokenBuf, ncTokenBufFilled);
			 }
			 // "(+)" is kept as one token
			 if (c=='(' && sourcept+2<ncLeft && pText.charAt(sourcept+1)==('+') && pText.charAt(sourcept+2)==(')'))
			 {  apiTokenBuf[0] = c;
				 apiTokenBuf[1] = pText.charAt(sourcept+1);
				 apiTokenBuf[2] = pText.charAt(sourcept+2);
				 ncTokenBufFilled = (3);
				 // After "(+)", c is set to ')', so needElement becomes false, just as after a
				 // normal closing parenthesis.
				 c = ')';
				 sourcept += 2;
			 }
			 else
			 {     //one char delimiter
				   apiTokenBuf[0] = c;
				   ncTokenBufFilled = (1);
			 }
			 if (ncTokenBufFilled > 0) {
				 apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				 addChars (apiTokenBuf, ncTokenBufFilled);
				 ncTokenBufFilled = 0;
			 }
			// An operand is expected after ',', ';' or '(', but not after ')'.
			if(c==',' || c==';' || c=='(')
				needElement = true;
			else
				needElement = false;

    }
	 // check for space chars
		 else if (c >= 0 && c <= ' ') {
			 // With flag bit 1, the blank run is appended to the pending token; for example, "a
			 // b" gives the token "a  " (key "a") and then "b".
			 if ((tokenflags & 1) != 0) {
				 apiTokenBuf[ncTokenBufFilled++] = c;
				 sourcept++;
				 // keep the whole run of blanks
				 while (sourcept < ncLeft) {
					 char nextChar = pText.charAt(sourcept);
					 if (nextChar < 0 || nextChar > ' ') break; // leave lookahead token at sourcept for next loop
					 apiTokenBuf[ncTokenBufFilled] = nextChar;
					 sourcept++;
					 ncTokenBufFilled++;
				 }
				 apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
				 // Flag bit 2 sets the preserve argument, so whitespace at the very start of the
				 // text becomes its own element.
				 addCharsFlagged(apiTokenBuf, ncTokenBufFilled, (tokenflags & 2) != 0);
				 ncTokenBufFilled = 0;
				 sourcept--;
				 // back up, for loop will incr
			 } else if (ncTokenBufFilled > 0) // prev token
			 {
				 apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
				 addChars(apiTokenBuf, ncTokenBufFilled);
				 ncTokenBufFilled = 0;
			 }
			// stop once more than maxTokens tokens were collected
			if ((maxTokens >= 0) && (getCount() > maxTokens))
				 break;
		 }  
		 else { // or one char delim : + - /etc. but REPEATED means a 2-char op token!
						 // For example, in "x=-1.5" the '=' ends as an operator and sets
						 // needElement, so "-1.5" becomes one token instead of "-" followed by
						 // "1.5".
						 if (needElement && (c == '+' || c == '-') &&    // it's a sign binding into number
										 sourcept + 1 < ncLeft &&
										 (pText.charAt(sourcept+1) == '.' || StringUtil.isDigitChar (pText.charAt(sourcept + 1))))
						 { 
							 if (ncTokenBufFilled > 0) // prev token
							 {
								 apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
								 addChars(apiTokenBuf, ncTokenBufFilled);
							 }
							 apiTokenBuf[0] = c;
							 ncTokenBufFilled = 1; //prime w/sign
							 int ie;
							 // followed by any digits.digits
							 for (ie = sourcept + 1; ie < ncLeft && (pText.charAt(ie) == '.' ||
											 StringUtil.isDigitChar (pText.charAt(ie))); ie++)
							 {  apiTokenBuf[ncTokenBufFilled] = pText.charAt(ie);
								 ncTokenBufFilled++;
							 }
							 // Leaves sourcept on the last digit or dot, so the loop increment
							 // moves to the next character.
							 sourcept = ie - 1;
							 if (ncTokenBufFilled > 0) {
								 apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
								 addChars(apiTokenBuf, ncTokenBufFilled);
								 ncTokenBufFilled = 0;
							 }
							 needElement = false; //expects operator next
						 }
						 else
					   if (c == '*' && ncTokenBufFilled > 0 && apiTokenBuf[ncTokenBufFilled - 1] == '.') // handle .* case
						 {  apiTokenBuf[ncTokenBufFilled++] = c;
							needElement = false;
						 }
						 else if (isOperatorChar (c))
						 {    // one or more character operator
							 if (ncTokenBufFilled > 0) // prev token
							 {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
								 addChars (apiTokenBuf, ncTokenBufFilled);
							 }
							 // Builds an operator token from this character onward. Repeats of the
							 // first character always join, and other operator characters join
							 // too; for example, "a<=-3" gives "<=" and then "-3".
							 apiTokenBuf[0] = c;
							 sourcept++;
							 ncTokenBufFilled=1;
							 for (; sourcept < ncLeft; sourcept++)
							 {  if (pText.charAt(sourcept) == c)
								{  apiTokenBuf[ncTokenBufFilled] = c; ncTokenBufFilled++;
								}
								else
								{  // a sign only joins right after "/*"
								   if ((pText.charAt(sourcept) == '-' || pText.charAt(sourcept) == '+' || pText.charAt(sourcept) == '&') &&
										   (ncTokenBufFilled != 2 || StringUtil.compareRegion (new String (apiTokenBuf), "/*", 2) != 0))
									   break;
								   // "-" before a digit is a separate element
								   if (pText.charAt(sourcept) == '-' && sourcept + 1 < ncLeft && StringUtil.isDigitChar (pText.charAt(sourcept+1)))
									   break;
								   if (!isOperatorChar (pText.charAt(sourcept)))
									   break; // done with op chars
								   apiTokenBuf[ncTokenBufFilled] = pText.charAt(sourcept); ncTokenBufFilled++;
								}
							 }
							 // The scan stopped on the first character that does not belong to the
							 // operator; stepping back one lets the loop increment land on that
							 // character.
							 sourcept = sourcept - 1; // now points to last op char
							 if (ncTokenBufFilled > 0) {
								 apiTokenBuf = trimChars(apiTokenBuf, ncTokenBufFilled);
								 addChars(apiTokenBuf, ncTokenBufFilled);
								 ncTokenBufFilled = 0; //just finished something
							 }
							 // After an operator, an operand is expected, so a following + or -
							 // followed by a digit or '.' is read as a sign.
							 needElement = true;
						 }
		   				 else // a-zA-Z etc.
						 {  apiTokenBuf[ncTokenBufFilled++] = c;
							needElement = false;
						 }
	} // if special chars to split tokens w/else !!
          } // for sourcept  
			 // Emits any text still pending when the input ends, including a quoted text that
			 // ended in '.'.
			 if (ncTokenBufFilled > 0) 
			 {  apiTokenBuf = trimChars (apiTokenBuf, ncTokenBufFilled);
				 addChars (apiTokenBuf, ncTokenBufFilled);
			 }
	   }
   

   @Override
   public void reset () {
	   if (tokenized) 
	   {	// walks the elements; nothing needs to be freed
		   for (int i = 0 ; i < getCount() ; i++) { 
				getAt (i);
		   }
	   } 
       // `tokenize` calls `reset` first, so each tokenize call replaces the whole contents.
       super.removeAllElements ();
   }

   private char[] trimChars (char [] buf, int nc) {
	    return buf;
   }

   /**
    * Returns the first index at or after stmtWalk that starts an ON(x) event or a FUNCTION
    * declaration, or -1 if there is none.
    */
   public int findNextDeclaration (int stmtWalk) {
	   int match = -1;
	   // find next ON(...) or FUNCTION declaration
	   for (int walk = stmtWalk ; walk < getCount () ; walk++) {
		   if (isOnEvent(walk)) {
			   match = walk;
			   break;
		   }  
		  if (isFunctionDecl(walk)) {
			   match = walk;
			   break;
		   }
	   }
	   return (match);
	}
   public boolean isFunctionDecl(int stmtwalk) {
	   	// match FUNCTION, skipping an optional LOCAL or GLOBAL prefix
	   if (StringUtil.compareIgnoreCase (tokenText (stmtwalk), "local") == 0 ||
		 StringUtil.compareIgnoreCase (tokenText (stmtwalk), "global") == 0 ) stmtwalk++;
	   // With the prefix, the method reports true for the LOCAL or GLOBAL token itself when
	   // FUNCTION follows it; a prefix as the last token gives false.
	   if (stmtwalk >= getCount()) return false;
	   return (StringUtil.compareIgnoreCase (tokenText (stmtwalk), "FUNCTION") == 0);
   }
   public boolean isOnEvent(int stmtwalk) {
	   // does the token at stmtwalk start ON(x)
	   if (StringUtil.compareIgnoreCase (tokenText (stmtwalk), "ON") != 0) return false;
	   // Needs exactly one token between the parentheses, as in ON ( x ), and all four tokens must
	   // exist.
	   if (stmtwalk + 3 >= getCount()) return false;
	   if (!tokenText(stmtwalk + 1).equals("(")) return false;
	   if (!tokenText (stmtwalk + 3).equals(")")) return false;
	   //match!!
	   return true;
   }
   /**
    * Concatenates the displayName text of the range, blanks included; a negative endPos means up
    * to the last token.
    */
   public String joinRange(int startPos, int endPos, String sep) {
	    if (endPos < 0) endPos = getCount();
	    StringBuilder buf = new StringBuilder();
	    for (; startPos < endPos; startPos++)
	    	buf.append(rawText(startPos));
	    return buf.toString();
	}

	public static boolean replaceTokens (String pExpIn, CStringArray oldArray, CStringArray newArray)
	{
		// Returns false for empty input, for an empty oldArray, or when the two arrays differ in
		// length.
		if (StringUtil.isEmptyString (pExpIn) || oldArray.getCount () < 1)
	      return false;
	   if (oldArray.getCount() != newArray.getCount()) return false;
		
	   // Flags 3 keep whitespace with the preceding token and split on `delimiterChars`; there is
	   // no token limit.
	   CTokenArray tmpArray = new CTokenArray (pExpIn, 3); // make elements as-is
		boolean needJoin = false;
		for (int pos = 0; pos < tmpArray.getCount (); pos++)
	   {
			NameKey  pKey = tmpArray.getAt ( pos);
			// Only a whole token key that matches an entry counts; for example, with old ["b"] and
			// new ["c"], the text "a + b" gives tokens a, +, b, and only b matches.
			int replpos = TextHelper.indexOf (oldArray, pKey.key); 
			if (replpos >= 0) {
				pKey.key = newArray.getAt (replpos);
				// The displayName keeps its blanks, and only the matched text inside it is
				// swapped.
				pKey.displayName = pKey.displayName.replace (oldArray.getAt (replpos), newArray.getAt (replpos));
				needJoin = true;
			}
	   }
	   if (needJoin) tmpArray.joinRange (0, -1, null);
	   // The result reports only whether at least one token matched.
	   return needJoin;
	}
	public boolean isOperatorChar(char c) {
		return StringUtil.indexOfChar(operatorChars, c) >= 0;
	}
	   
	@Override
	public void deleteRange (int fromPos, int endPos) {
		// ignore an out-of-range start
		if (fromPos < 0  || (fromPos >= getCount ())) return;
		super.deleteRange (fromPos, endPos);
	}
	/**
	 * Returns the trimmed key, which is the form every search and comparison in this class uses.
	 */
	public String tokenText (int pos) {
		if (pos >= 0 && pos < getCount()) return ((NameKey) elementAt(pos)).key;
		return TextUtils2.emptyString ();
	}
	public String rawText (int pos) {
		if (pos >= 0 && pos < getCount()) return ((NameKey) elementAt(pos)).displayName;
		return TextUtils2.emptyString ();
	}
	/**
	 * Casts the stored element without checking the range, unlike `tokenText` and `rawText`.
	 */
	@Override
	public NameKey getAt (int pos) {
		return (NameKey) elementAt(pos);
	}

	/**
	 * Indexed string reads through the base class return the trimmed key, not the raw text.
	 */
	@Override
	public String get(int pos) {
		return tokenText (pos);
	}
}
