/*
 * Represents one item in a tree of menu entries shown on a TreeView page. Each item holds parallel
 * key/value attribute lists, child items, a font style and a macro loaded from its script. attach
 * or attachTo sets page, parent and depth down the branch and loads the macros. Most macro work
 * first calls pushToWindow, which puts the attributes of the item and its parents into the page's
 * edit window; it then runs a numbered macro event and reads results back from that window.
 * applyRules loads children from the macro's queries once, cloning a template item for each row,
 * and then adjusts visibility and expand state. load reads a whole branch from a BinaryReader, and
 * paint draws the item text.
 */
package app.tabs;

import app.draw.CanvasDrawer;
import app.geom.Point2;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.RichRun;
import app.query.RunTable;
import app.query.TokenIndex;
import app.session.AppSession;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

public class MenuNode implements RunMacro
	{
		/**
		 * Thirteen colors, indexed 0 to 12. The alternate color index in addChildAt and
		 * addChildFromReader selects one of them, and so does the icon number in paint, when the
		 * item color is 16777221.
		 */
		public static final long[] PALETTE =
				{
						0L,
						32512L,
						65280L,
						127L,
						255L,
						8323072L,
						16711680L,
						32639L,
						65535L,
						8355584L,
						16776960L,
						8323199L,
						16711935L };

		/**
		 * Set to -1 by both constructors; load reads it with -1 as the default.
		 */
		public long borderColor;
		/**
		 * The no-argument constructor overwrites this instance with null; setScript, rebuildMacro,
		 * attachTo and ensureMacro load it from script.
		 */
		public MacroScript macro = new MacroScript( );
		/**
		 * text is rebuilt by refreshText; when it is empty, getText falls back to nodeId.
		 */
		public String description = "", text = "", hint = "", titleText = "",
			subtitleText = "", footerText = "";
		/**
		 * Passed to SelectQuery and RunTable.isTypeTwo when children are loaded from queries.
		 */
		public int kind;
		/**
		 * When condition is not empty, refreshText evaluates it instead of joining the values;
		 * script is the source for macro.
		 */
		public String condition = "", script = "", nodeId = "";
		/**
		 * Parsed form of condition, filled by refreshText only while it is empty, so parsing
		 * happens once.
		 */
		public VArray data = new VArray( );
		/**
		 * RichRun objects parsed from text; refreshText keeps them only when there are two or
		 * more.
		 */
		public CObArray shapes = new CObArray( );
		/**
		 * The last child often serves as the template that addChildAt clones and inserts in front
		 * of.
		 */
		public CObArray children = new CObArray( );
		/**
		 * keys and values are parallel: values index i belongs to keys index i, and every add or
		 * set keeps both in step.
		 */
		public CStringArray keys = new CStringArray( );
		public CStringArray values = new CStringArray( );
		public MenuNode parent;
		/**
		 * flags bits as tested below: 1 hidden, 2 skipped, 4 inactive, 8 locked, 0x10 marked, 0x20
		 * disabled, 0x40 expandable; load fills only the low 8 bits. A non-zero expand means the
		 * item is open.
		 */
		public int flags, depth, icon, order, expand, left, top, right, bottom,
			padX, padY, gapX, gapY, marginX, marginY;
		/**
		 * fillColor is read by load with -1 as default; fill is what the icon macro and the "fill"
		 * key write.
		 */
		public long fillColor, fill;
		public FontAttr style = new FontAttr( );
		/**
		 * built marks children made from query rows, which removeBuilt deletes; loaded stays true
		 * after the queries ran, so applyRules does not run them again.
		 */
		public boolean dirty, loaded, built, selected, showByDefault;
		public TreeView page;
		/**
		 * Image opened by loadIcon and cached under fontName.
		 */
		public ImageBuffer font;
		public String fontName = "", iconName = "";

		/**
		 * With expand 1 and showByDefault true, a new item is open and visible unless its flags
		 * say otherwise.
		 */
		public MenuNode( )
			{
				kind = 0;
				flags = 0;
				depth = 0;
				icon = 0;
				order = 0;
				expand = 1;
				fill = 0L;
				page = null;
				parent = null;
				macro = null;
				dirty = false;
				loaded = false;
				built = false;
				selected = false;
				showByDefault = true;
				font = null;
				left = top = right = bottom = 0;
				padX = padY = gapX = gapY = marginX = marginY = 0;
				borderColor = -1L;
				fillColor = -1L;
			}

		/*
		 * Add a child item from the field list produced by the expand macro.
		 *
		 * @return The new item or null.
		 */
		public MenuNode expandMacro( )
			{
				// Builds one child from the field list that the macro's value 1 describes.
				MenuNode pNew;

				// Without a macro there is nothing to read, so no child is made.
				if (macro == null)
					{
						return null;
					}
				StringBuffer pcBuffer = new StringBuffer( );
				// Macro value 1 supplies the column definition for the query.
				macro.readValue( page, 1, pcBuffer );
				if (StringUtil.isEmptyBuffer( pcBuffer ))
					{
						return null;
					}
				// The query only turns that definition into a list of field names; no rows are
				// read here.
				RunTable pQuery = new SelectQuery( getKind( ) );
				pQuery.addColumnDef( pcBuffer.toString( ) );
				CStringArray fields = new CStringArray( );
				VArray values = new VArray( );
				pQuery.copyFieldNames( fields );
				// Each field takes its value from the edit window, except reserved keys (icon,
				// expand, alticon, altcolor), which get an empty value. This keeps values aligned
				// with fields by index.
				for (int i = 0; i < fields.getCount( ); i++)
					values.pushData( isReservedKey( fields.getAt( i ) ) ? VData
							.Empty( ) : getWindow( ).GetItemData(
							fields.getAt( i ) ) );
				// Goes through addChildAt, so the call returns null when this item has no child to
				// serve as a template.
				pNew = addChild( fields, values );
				return pNew;
			}

		/*
		 * Check if item is expanded (and displayed).
		 *
		 * @return TRUE if item is expanded and displayed.
		 */
		public boolean isOpen( )
			{
				// Open means flag 4 is clear and expand is non-zero.
				return (isActive( ) && expand != 0) ? true : false;
			}

		public void reset( )
			{
				// A shallow clear: only dirty is reset, and children are kept.
				clearAll( false );
			}

		/*
		 * Rebuild the item text, either from the attribute values or from the
		 * evaluated condition expression.
		 */
		public void refreshText( )
			{
				// The shapes are dropped first so that stale runs never outlive the text they came
				// from.
				text = "";
				clearShapes( );
				// When TextUtils2.isEmptyDate reports the condition empty, the text is the
				// non-empty attribute values joined by single spaces; for example, values "A", "",
				// "B" give "A B".
				if (TextUtils2.isEmptyDate( condition ))
					{
						for (int i = 0; i < values.getCount( ); i++)
							{
								String pcAttr = values.getAt( i );
								pcAttr = TextUtils2.trimDefault( pcAttr );
								if (!StringUtil.isEmptyString( pcAttr ))
									{
										text += pcAttr;
										text += " ";
									}
							}
						// Removes the space that the loop leaves after the last value.
						text = StringUtil.trimTrailingWhitespace( text );
					} else
					{
						// The condition is parsed into data only once, and later calls reuse it.
						if (data.getCount( ) < 1)
							data.parseExpression( getWindow( ), condition );
						// A copy of data is evaluated, which leaves the parsed expression in data
						// untouched for the next call.
						VArray pSearch = new VArray( );
						pSearch.assignFrom( data );
						// The attributes go into the window first so that the expression can refer
						// to them by name.
						pushToWindow( );
						VData pItem = pSearch.evalExpression( getWindow( ), 0 );
						text = pItem.getM_str( );
					}
				// Rich text runs are only built for an item on an attached page.
				if (!isAttached( ))
					return;
				RichRun.parseHtml( text, style, 1, shapes );
				// Fewer than two runs are thrown away, so paint and createBrush then use the
				// plain-text path.
				if (shapes.getCount( ) < 2)
					clearShapes( );
			}

		public int getChildCount( )
			{
				return children.getCount( );
			}

		public long getColor( )
			{
				return style.colorValue;
			}

		public TreeView getPage( )
			{
				return page;
			}

		public int getKind( )
			{
				return kind;
			}

		/**
		 * Copies an item together with its whole branch. page, parent and macro are shared
		 * references with ref, while the lists, shapes and children are copied. iconName and
		 * fontName keep their initial empty values.
		 */
		public MenuNode( MenuNode ref )
			{
				children = new CObArray( );
				nodeId = ref.nodeId;
				text = ref.text;
				script = ref.script;
				description = ref.description;
				kind = ref.kind;
				flags = ref.flags;
				depth = ref.depth;
				icon = ref.icon;
				order = ref.order;
				expand = ref.expand;
				fill = ref.fill;
				condition = ref.condition;
				page = ref.page;
				parent = ref.parent;
				macro = ref.macro;
				dirty = ref.dirty;
				loaded = ref.loaded;
				built = ref.built;
				selected = ref.selected;
				showByDefault = ref.showByDefault;
				// The FontAttr object is copied from ref, so changing its fields through one item
				// does not change the other.
				style = new FontAttr( ref.style );
				// The clone starts without an image; loadIcon opens its own.
				font = null;
				hint = ref.hint;
				left = ref.left;
				top = ref.top;
				right = ref.right;
				bottom = ref.bottom;
				padX = ref.padX;
				padY = ref.padY;
				gapX = ref.gapX;
				gapY = ref.gapY;
				marginX = ref.marginX;
				marginY = ref.marginY;
				borderColor = ref.borderColor;
				fillColor = ref.fillColor;
				titleText = ref.titleText;
				subtitleText = ref.subtitleText;
				footerText = ref.footerText;
				// assignFrom fills the lists of this item from those of ref, so adding to one
				// item's keys does not change the other's list object.
				this.keys.assignFrom( ref.keys );
				this.values.assignFrom( ref.values );
				this.data.assignFrom( ref.data );
				// Each RichRun is copied through its copy constructor, so the two items hold
				// separate run objects.
				for (int nShape = 0; nShape < ref.shapes.getCount( ); nShape++)
					{
						RichRun pRich = (RichRun) ref.shapes.get( nShape );
						RichRun pClone = new RichRun( pRich );
						this.shapes.appendElement( pClone );
					}
				// Children are copied recursively and re-parented to the clone, so the copied
				// branch points to the new item rather than to ref.
				for (int i = 0; i < ref.getChildCount( ); i++)
					{
						MenuNode pItem = ref.getChild( i );
						MenuNode child = new MenuNode( pItem );
						child.setParent( this );
						children.appendElement( child );
					}
			}

		public MenuNode addChild( CStringArray inoutKey, VArray inoutVal )
			{
				// A value of 0 and -1 means no alternate icon and no alternate color.
				return addChildAt( inoutKey, inoutVal, 0, -1 );
			}

	public boolean	matchesAttribute(	String key, String val )
	{
		// An exact comparison; see matchesKey.
		return matchesKey( key, val, false );

	}

		/*
		 * Search this item and its parents for a node id.
		 *
		 * @return Item found or null.
		 */
		public MenuNode findUpById( String nodeId )
			{
				// notEqualsIgnoreCase is negated, so the test is a case-insensitive equality of
				// node ids.
				if (!StringUtil.notEqualsIgnoreCase( this.nodeId, nodeId ))
					return this;
				// Climbs toward the root and stops at the first match; the call returns null at
				// the root.
				if (parent != null)
					return parent.findUpById( nodeId );
				return null;
			}

		// purpose	: get numeric values for selected key
		// on entry: k is the field name
		public double getNumericAttribute( String k )
			{
				// Reads only this item's own value, without adding any children's.
				return getNumericValue( k, false );
			}

		/*
		 * Check for the keys that are handled by the item itself.
		 */
		public boolean isReservedKey( String pKey )
			{
				// These four keys are kept in dedicated fields or read by applyRules. pushToWindow
				// and syncFromWindow skip them, and expandMacro gives them an empty value.
				if (StringUtil.compareIgnoreCase( pKey, "icon" ) == 0)
					return true;
				if (StringUtil.compareIgnoreCase( pKey, "expand" ) == 0)
					return true;
				if (StringUtil.compareIgnoreCase( pKey, "alticon" ) == 0)
					return true;
				if (StringUtil.compareIgnoreCase( pKey, "altcolor" ) == 0)
					return true;
				return false;
			}

		/*
		 * A non-zero value sets the expand state directly; zero lets the
		 * expand macro decide and repaints the page on change.
		 */
		public void setExpand( int mExpand )
			{
				// Any non-zero value is normalized: a negative value gives 0 (closed) and a
				// positive value gives 1 (open). No macro runs in this case.
				if (mExpand != 0)
					{
						expand = mExpand <= 0 ? 0 : 1;
						return;
					}
				// With 0, the state is left unchanged unless the macro has block 56.
				if (hasMacroFlag( 56 ))
					{
						int mOld = expand;
						pushToWindow( );
						macro.runEvent( page, 56, false );
						// After event 56, an empty "expand" window value closes the item and any
						// other value opens it. The page is repainted only when the state actually
						// changed.
						if (mOld != (expand = StringUtil.isEmptyData( getWindow( )
								.GetItemData( "expand" ) ) ? 0 : 1))
							page.invalidate( );
					}
			}

		public void setBorderWidth( int mBorderWidth )
			{
				// Writes the value into style.fontSize of this item and of every descendant.
				style.fontSize = mBorderWidth;
				for (int i = 0; i < getChildCount( ); i++)
					getChild( i ).setBorderWidth( mBorderWidth );
			}

		/*
		 * A positive value sets the icon directly; otherwise the icon macro
		 * may change icon, color and fill.
		 */
		public void setIcon( int pIcon )
			{
				// A positive value is stored directly; 0 or a negative value runs the icon macro
				// when block 55 exists.
				if (pIcon > 0)
					{
						icon = pIcon;
						return;
					}
				int nIcon = icon % 100;
				if (hasMacroFlag( 55 ))
					{
						pushToWindow( );
						VData pIconName = new VData( icon );
						VData pData = pIconName;
						// A file icon name, when one is set, is passed to the macro instead of the
						// icon number.
						if (!StringUtil.isEmptyString( iconName ))
							pData = new VData( iconName );
						getWindow( ).AddItemData( "icon", pData );
						VData pColor = new VData( style.colorValue );
						getWindow( ).AddItemData( "color", pColor );
						VData pFill = new VData( fill );
						getWindow( ).AddItemData( "fill", pFill );
						macro.runEvent( page, 55, false );
						pIconName = getWindow( ).GetItemData( "icon" );
						// A non-numeric result is treated as a button path through
						// CProfile.GetButtonPath. The path is kept only when CIO.FileExist returns
						// 1, so a missing file leaves iconName empty.
						if (!TextUtils2.isNumericData( pIconName ))
							{
								String sz = pIconName.getM_str( );
								iconName = CProfile.GetButtonPath( sz );
								if (CIO.FileExist( iconName ) != 1)
									iconName = "";
							} else
							{
								// A numeric result sets the icon number and drops any file name.
								icon = pIconName.getM_int( );
								iconName = "";
							}
						// The macro may also change color and fill, so both are read back from the
						// window.
						VData pColorAttr = getWindow( ).GetItemData( "color" );
						style.colorValue = pColorAttr.getM_int( );
						fill = getWindow( ).GetItemData( "fill" ).getM_int( );
						page.invalidate( );
					}
			}

		/*
		 * Insert a new item before the last child, built from a key/value
		 * list.
		 *
		 * @return The new item or null.
		 */
		public MenuNode addChildAt( CStringArray inoutKey, VArray inoutVal,
				int mAltIcon, int mAltColor )
			{
				// The new item is placed just before the last child, which stays at the end as the
				// template.
				MenuNode pItem, pTail;
				int mFlag = 0;

				// An empty key list, or an item without children, yields null.
				if (inoutKey.getCount( ) < 1)
					return null;
				if (children.getCount( ) < 1)
					return null;
				int nTail = children.getCount( ) - 1;
				// For an expandable item (flag 0x40), the clone is made from this item itself. It
				// is then emptied of built children and attributes and goes one level deeper.
				if (isExpandable( ))
					{
						// this item is the template,
						// so keys and values are reset post-clone
						pItem = new MenuNode( this );
						pItem.removeBuilt( );
						pItem.keys.reset( );
						pItem.values.reset( );
						pItem.rebuildMacro( );
						pItem.depth++;
						// A positive icon moves two steps on and wraps to 1 above 12. For example,
						// icon 11 becomes 13 and then 1, while 5 becomes 7.
						if (pItem.icon > 0)
							{
								pItem.icon += 2;
								if (pItem.icon < 0 || pItem.icon > 12)
									pItem.icon = 1;
							}
						pItem.expand = 1;
						pItem.parent = this;
						pItem.loaded = false;
						pItem.selected = false;
						pItem.dirty = false;
					} else
					{
						// Otherwise the tail child is copied with its attributes, which the loop
						// below then overwrites.
						pTail = children.get( nTail ) == null ? null
								: getChild( nTail );
						if (pTail == null)
							return null;
						pItem = new MenuNode( pTail );
					}
				// When the page passes selection to descendants, the new item takes this item's
				// selected state.
				if (getPage( ).isDescendantSelect( ))
					pItem.selected = this.selected;
				children.insertAt( nTail, pItem );
				// Alternate values from applyRules override the template: an icon only when
				// positive, a color only when 0 or more.
				if (mAltIcon > 0)
					pItem.icon = mAltIcon;
				// mAltColor must be a valid PALETTE index, from 0 to 12.
				if (mAltColor >= 0)
					pItem.style.colorValue = PALETTE[mAltColor];
				// When block 37 exists, the macro sees the row in the window and may rewrite it.
				// The possibly changed values are copied back into inoutVal, which the caller's
				// array therefore receives as well.
				if (hasMacroFlag( 37 ))
					{
						CEditWnd pWnd = getWindow( );
						for (int nIndex = 0; nIndex < inoutKey.getCount( ); nIndex++)
							pWnd.AddItemData( inoutKey.getAt( nIndex ),
									inoutVal.getAt( nIndex ) );
						macro.runEvent( page, 37, false );
						for (int nIndex = 0; nIndex < inoutKey.getCount( ); nIndex++)
							inoutVal.setAt( nIndex, pWnd.GetItemData(
									inoutKey.getAt( nIndex ) ) );
					}
				for (int i = 0; i < inoutKey.getCount( ); i++)
					{
						String v = inoutVal.getStringAt( i );
						if (StringUtil.compareIgnoreCase( inoutKey.getAt( i ),
								"icon" ) == 0)
							{
								int nValue;
								// A value like "icon5" selects icon 5. Any other value that
								// isEmptyDate does not call empty selects 100 plus the current
								// icon modulo 100; for example, with icon 3 it selects 103. An
								// empty value leaves the icon unchanged.
								if (!StringUtil.regionNotEqualsIgnoreCase( v,
										"icon", 4 ))
									nValue = StringUtil.parseIntValue( v
											.substring( 4 ) );
								else if (!TextUtils2.isEmptyDate( v ))
									nValue = 100;
								else
									nValue = 0;
								if (nValue > 0)
									{
										if (nValue == 100)
											nValue += pItem.icon % 100;
										pItem.icon = nValue;
									}
							} else
						if (StringUtil.compareIgnoreCase( inoutKey.getAt( i ),
								"expand" ) == 0)
							{
								// The first "expand" key in the row resets expand to 0; after
								// that, any non-empty value opens the item.
								if (mFlag == 0)
									// expand flag reset on first reference
									pItem.expand = 0;
								if (!TextUtils2.isEmptyDate( v ))
									pItem.expand = 1;
								mFlag = 1;
							} else
						if (StringUtil.compareIgnoreCase( inoutKey.getAt( i ),
								"color" ) == 0)
							{
								// A "color" value sets the text color, while a "fill" value is
								// parsed and then passed through ColorTable.resolveColor.
								pItem.style.colorValue = ColorPalette
										.parseColor( getWindow( ), v );
							} else
						if (StringUtil.compareIgnoreCase( inoutKey.getAt( i ),
								"fill" ) == 0)
							{
								pItem.fill = ColorTable
										.resolveColor( ColorPalette
												.parseColor( getWindow( ), v ) );
							} else
							{
								// All other keys update an existing attribute in place or append a
								// new key/value pair, so duplicate keys in the row overwrite each
								// other.
								int nIndex = TextHelper.indexOf( pItem.keys,
										inoutKey.getAt( i ) );
								if (nIndex >= 0)
									pItem.values.setAt( nIndex, v );
								else
									{
										pItem.keys.appendElement( inoutKey
												.getAt( i ) );
										pItem.values.appendElement( v );
									}
							}
					}
				// The text is rebuilt after all values are in. Clearing flag 2 unhides the clone
				// of a skipped template, and built marks the item for removeBuilt.
				pItem.refreshText( );
				pItem.flags &= ~2;
				pItem.built = true;
				// Macro events 6 and 55 run for the new item once its attributes are complete.
				pItem.runLayout( );
				pItem.applyIcon( );
				// When the row named expand but left the item closed, the expand macro gets a
				// chance to decide. If the item is still closed, flag 0x40 is removed so it is no
				// longer expandable.
				if (mFlag != 0 && pItem.expand == 0)
					{
						pItem.applyExpand( );
						if (pItem.expand == 0)
							pItem.flags &= ~0x40;
					}
				return pItem;
			}

		public MenuNode getChild( int nIndex )
			{
				return (MenuNode) children.get( nIndex );
			}

		/*
		 * Check whether the attached item has a macro block for an event.
		 */
		public boolean hasMacroFlag( int nEvent )
			{
				// An item that is not attached never runs its macro, even when a macro is loaded.
				if (!isAttached( ))
					return false;
				MacroScript macro = this.macro;
				if (macro == null)
					return false;
				if (!macro.hasBlock( nEvent ))
					return false;
				return true;
			}

		/*
		 * Load the children from the item macro queries once, then update the
		 * visibility of the children and recurse as requested.
		 *
		 * @param nState 0 for the current item, 1 for visible children, 2 for
		 *            all children.
		 */
		public void applyRules( int nState )
			{
				// The query load below runs at most once, because loaded stays true afterwards,
				// and only for an attached item with a script and a macro with block 1.
				if (isAttached( ))
					{
						if (!loaded && !StringUtil.isEmptyString( script ))
							{
								MacroScript pMacro = this.macro;
								if (pMacro != null && pMacro.hasBlock( 1 ))
									{
										int nKind;
										int nAltIcon = 0, nAltColor = -1;
										// The alticon and altcolor attributes give the icon and
										// color used for rows from the second query onward.
										for (int i = 0; i < keys.getCount( ); i++)
											{
												if (StringUtil
														.compareIgnoreCase(
																keys.getAt( i ),
																"alticon" ) == 0)
													nAltIcon = StringUtil
															.parseIntValue(
																	values
																			.getAt( i ) );
												if (StringUtil
														.compareIgnoreCase(
																keys.getAt( i ),
																"altcolor" ) == 0)
													nAltColor = StringUtil
															.parseIntValue(
																	values
																			.getAt( i ) );
											}
										// Caps the color index at the last PALETTE entry, 12.
										if (nAltColor > 12)
											nAltColor = 12;
										// For a kind that RunTable.isTypeTwo accepts, the query
										// texts come from block 38 when the macro has it;
										// otherwise they come from block 1.
										if (RunTable
												.isTypeTwo( getKind( ) )
												&& macro
														.hasBlock( 38 ))
											nKind = 38;
										else
											nKind = 1;
										// Event 25 runs before the queries and event 26 after
										// them, both with this item's attributes in the window.
										pushToWindow( );
										macro.runEvent( page, 25,
												false );
										StringBuffer pcFilter = new StringBuffer( );
										// the first query uses the item colors, later ones the alternates
										int nUseColor = -1;
										int nUseIcon = 0;
										// Every value the macro yields for nKind is one query.
										// Empty values are skipped and do not consume the
										// first-query colors.
										for (int nValue = 0; macro
												.readValueAt( page, nKind,
														pcFilter, nValue ); nValue++)
											{
												if (!StringUtil
														.isEmptyBuffer( pcFilter ))
													{
														SelectQuery pQuery = new SelectQuery(
																RunTable.extractDbId(
																		getWindow( ),
																		pcFilter,
																		getKind( ) ) );
														// The query runs for the page control; rows are only
														// added when runForControl reports success.
														pQuery.ignoreCurrentObject( );
														if (pQuery.runForControl(
																page, pcFilter,
																17 ))
															{
																boolean bHierarchical;
																int nLevels;
																// Each value of block 60 is run as a query command.
																// A "SetTree" command switches the load to nested
																// mode, and its third word, if present, is evaluated
																// to a depth limit; for example, "SetTree x 2" gives
																// nLevels 2.
																if (macro.hasBlock( 60 ))
																	{
																		bHierarchical = false;
																		nLevels = 0;
																		for (int nMatch = 0; macro
																				.readValueAt(
																						page,
																						60,
																						pcFilter,
																						nMatch); nMatch++)
																			{
																				if (!StringUtil
																						.isEmptyBuffer(pcFilter ))
																					{
																						pQuery.runQuery(
																								page,
																								getWindow( ),
																								pcFilter
																										.toString( ) );
																						CStringArray pArg = new CStringArray( );
																						MacroScript
																								.splitCommands(
																										pcFilter
																												.toString( ),
																										pArg);
																						if (pArg
																								.getCount( ) > 0
																								&& StringUtil
																										.compareIgnoreCase(
																												pArg
																														.getAt( 0 ),
																												"SetTree" ) == 0)
																							{
																								if (pArg
																										.getCount( ) > 2)
																									nLevels = VData
																											.MakeData(
																													getWindow( ),
																													pArg
																															.getAt( 2 ) )
																											.getM_int( );
																								bHierarchical = true;
																							}
																					}
																			}
																	} else
																	{
																		bHierarchical = false;
																		nLevels = 0;
																	}
																CStringArray pKeyValue = new CStringArray( );
																pQuery.copyFieldNames( pKeyValue );
																// In nested mode, addChildFromReader advances the
																// query itself, possibly over several rows. In flat
																// mode, each row becomes one child and is advanced
																// here.
																while (!pQuery
																		.isAtEnd( ))
																	{
																		if (bHierarchical)
																			{
																				addChildFromReader(
																						pKeyValue,
																						pQuery,
																						nLevels,
																						nUseIcon,
																						nUseColor );
																			} else
																			{
																				addChildAt(
																						pKeyValue,
																						pQuery.getCurrentRow( ),
																						nUseIcon,
																						nUseColor );
																				pQuery.advance( );
																			}
																	}
																// After a nested load, flag 4 is cleared on every
																// item with children, so isActive reports those
																// items as active.
																if (bHierarchical)
																	clearDirtyFlags( );
															}
														// From the second non-empty query on, rows use the
														// alternate icon and color.
														nUseIcon = nAltIcon;
														nUseColor = nAltColor;
													}
											}
										macro.runEvent( page, 26,
												false );
										loaded = true;
									}
							}
					}
				// Marks this item as processed; hasChildrenReady reports false while dirty is set.
				dirty = true;
				int pnActual = 0;
				// With nState 2 all children count; otherwise skipped children do not count.
				for (int nChild = 0; nChild < getChildCount( ); nChild++)
					{
						MenuNode child;

						child = getChild( nChild );
						// add to count of actual nodes
						if (nState == 2
								|| !child.isSkipped( ))
							++pnActual;
					}
				// A hidden non-root item that has no counted children is made visible.
				if (pnActual < 1 && !isVisible( ) && getParent( ) != null)
					{
						// without children a hidden child item becomes visible
						flags &= ~1;
						showByDefault = true;
					}
				// With two or more counted children, the loop clears the hidden flag on leading
				// children until it reaches the first one already visible.
				if (pnActual > 1)
					{
						for (int i = 0; i < pnActual; i++)
							{
								MenuNode child = getChild( i );
								// unhide children up to the first visible one
								if (nState < 2
										&& child.isSkipped( ))
									continue;
								if (child.isVisible( ))
									break;
								child.flags &= ~1;
							}
					}
				if (nState == 0)
					{
						// locked items also update their children
						if (isLocked( ))
							nState = 1;
					}
				if (nState == 0)
					{
						// first, force minimum collapse
						if (pnActual < 1 && isAttached( ))
							{
								expand = 0;
								dirty = false;
								return;
							}
						// a single child that is not visible gets refreshed
						if (pnActual != 1)
							return;
						MenuNode pChild = getChild( 0 );
						if (pChild.isVisible( ))
							return;
						pChild.refresh( );
						return;
					}
				// With nState 1, the call recurses into the non-skipped children; with nState 2,
				// it recurses into all of them.
				for (int i = 0; i < pnActual; i++)
					{
						MenuNode child = getChild( i );
						if (nState >= 2
								|| !child.isSkipped( ))
							child.applyRules( nState );
					}
				// second, force minimum collapse
				if (pnActual < 1 && (isAttached( ) || nState == 2))
					{
						expand = 0;
						dirty = false;
					}
			}

		/*
		 * Run a macro event of the item.
		 *
		 * @param pcCommand The macro event to be executed.
		 * @return TRUE if macro found and was executed.
		 */
		public boolean executeCommand( int pcCommand )
			{
				// Returns false without running anything when the item is not attached or the
				// macro has no block for the event.
				if (!hasMacroFlag( pcCommand ))
					return false;
				pushToWindow( );
				macro.runEvent( page, pcCommand, false );
				return true;
			}

		public void setNodeId( String sz )
			{
				nodeId = sz;
			}

		/*
		 * Replace the item script and reload its macro when attached.
		 */
		public boolean setScript( String sz )
			{
				// The old macro is dropped in all cases. A new one is loaded only for an attached
				// item with a non-empty script, and the call returns true either way.
				script = sz;
				macro = null;
				if (!isAttached( ))
					return true;
				if (!StringUtil.isEmptyString( script ))
					{
						macro = MacroScript.loadControlScript( this, script );
						return true;
					}
				return true;
			}

		/*
		 * Add a child item from the current query row, followed by the nested
		 * rows as its own children.
		 */
		public MenuNode addChildFromReader( CStringArray inoutKey, RunTable pQuery,
				int nMaxDepth, int mAltIcon, int mAltColor )
			{
				// Reads the query's current row into a new child, then keeps adding the following
				// rows under that child while their size exceeds this call's starting size.
				MenuNode pItem, pTail;

				if (inoutKey.getCount( ) < 1)
					return null;
				// nRecCount is the size that pQuery reports at entry; it decides which later rows
				// nest below the new item.
				int nChildIndex, nRecCount = pQuery.getSize( );
				// pull last item template and clone
				nChildIndex = children.getCount( ) - 1;
				// The last child is cloned as the template; an item without children clones
				// itself.
				if (nChildIndex >= 0)
					pTail = getChild( nChildIndex );
				else
					pTail = (MenuNode) this;
				if (pTail == null)
					return null;
				pItem = new MenuNode( pTail );
				// The clone loses its built children and attributes, reloads its macro and goes
				// one level deeper, as the template branch of addChildAt does.
				pItem.removeBuilt( );
				pItem.keys.reset( );
				pItem.values.reset( );
				pItem.rebuildMacro( );
				pItem.depth++;
				pItem.expand = 1;
				pItem.parent = this;
				pItem.loaded = false;
				pItem.selected = false;
				pItem.dirty = false;
				if (getPage( ).isDescendantSelect( ))
					pItem.selected = this.selected;
				// Clones of a skipped tail (flag 2) go in front of it, so the tail stays last;
				// other clones are appended.
				if (nChildIndex >= 0 && (pItem.flags & 2) != 0)
					children.insertAt( nChildIndex, pItem );
				else
					children.appendElement( pItem );
				if (mAltIcon > 0)
					pItem.icon = mAltIcon;
				if (mAltColor >= 0)
					pItem.style.colorValue = PALETTE[mAltColor];
				VArray pAttr = pQuery.getCurrentRow( );
				for (int i = 0; i < inoutKey.getCount( ); i++)
					{
						// Values are taken as strings from the current row, keys are trimmed, and
						// the row's columns line up with inoutKey by index.
						String v = pAttr.getAt( i ).getM_str( );
						String pKey = inoutKey.getAt( i ).trim( );
						if (StringUtil.compareIgnoreCase( pKey, "icon" ) == 0)
							{
								// The "icon" value rules match addChildAt: "icon7" gives 7, and a
								// non-empty other value gives 100 plus the current icon modulo
								// 100. The result also becomes mAltIcon for the nested rows.
								if (!StringUtil.regionNotEqualsIgnoreCase(
										v, "icon", 4 ))
									// "icon<n>" selects icon number n
									mAltIcon = StringUtil.parseIntValue( v
											.substring( 4 ) );
								else if (!TextUtils2.isEmptyDate( v ))
									mAltIcon = 100;
								else
									mAltIcon = 0;
								if (mAltIcon > 0)
									{
										if (mAltIcon == 100)
											mAltIcon += pItem.icon % 100;
										pItem.icon = mAltIcon;
									}
							} else
						if (StringUtil.compareIgnoreCase( pKey,
								"color" ) == 0)
							pItem.style.colorValue = ColorPalette.parseColor(
									getWindow( ), v );
						else
						if (StringUtil.compareIgnoreCase( pKey,
								"fill" ) == 0)
							pItem.fill = ColorTable.resolveColor( ColorPalette
									.parseColor( getWindow( ), v ) );
						else
							{
								int nIndex = TextHelper.indexOf( pItem.keys,
										pKey );
								if (nIndex >= 0)
									pItem.values.setAt( nIndex, v );
								else
									{
										pItem.keys.appendElement( pKey );
										pItem.values.appendElement( v );
									}
							}
					}
				// The item is finished as in addChildAt before the query moves on; nested children
				// then see the complete parent attributes.
				pItem.refreshText( );
				pItem.flags &= ~2;
				pItem.built = true;
				pItem.runLayout( );
				pItem.applyIcon( );
				// The current row is consumed before the nested rows are read.
				pQuery.advance( );
				// following rows with a larger size are nested under the new item
				while (!pQuery.isAtEnd( ) && pQuery.getSize( ) > nRecCount)
					{
						// Each recursive call consumes at least its own row, so the loop ends when
						// the query runs out or when a row's size falls back to the starting value
						// or below.
						pItem.addChildFromReader( inoutKey, pQuery,
								nMaxDepth, mAltIcon, mAltColor );
					}
				// This item is marked dirty only while its depth is below nMaxDepth; a negative
				// limit means no limit. For example, with nMaxDepth 2, items at depth 0 and 1 are
				// marked and deeper ones are not.
				if (getChildCount( ) > 0)
					{
						if (nMaxDepth < 0 || depth < nMaxDepth)
							dirty = true;
					}
				return pItem;
			}

		/*
		 * Get an attribute value of this item or of its parents.
		 */
		public VData getValue( String szKey )
			{
				// icon and expand come from their fields rather than the attribute lists.
				if (StringUtil.compareIgnoreCase( szKey, "icon" ) == 0)
					{
						return new VData( getIcon( ) );
					}
				if (StringUtil.compareIgnoreCase( szKey, "expand" ) == 0)
					{
						return new VData( getExpand( ) );
					}
				int i;
				for (i = 0; i < keys.getCount( ); i++)
					{
						if (StringUtil.compareIgnoreCase( szKey, keys.getAt( i ) ) == 0)
							{
								return new VData( values.getAt( i ) );
							}
					}
				// A key missing here is looked up in the parents; when no item has it, an empty
				// VData is returned.
				if (parent != null)
					return parent.getValue( szKey );
				return new VData( );
			}

		/*
		 * Check whether a value (of the given key, or of any key) matches the
		 * pattern.
		 */
		public boolean matchesValue( String pKey, String pVal )
			{
				for (int i = 0; i < keys.getCount( ); i++)
					{
						// An empty pKey matches every key, so the pattern is then tried against
						// all values.
						if (StringUtil.isEmptyString( pKey )
								|| !StringUtil.notEqualsIgnoreCase( pKey,
										keys.getAt( i ) ))
							{
								if (TextHelper.matchPattern( values.getAt( i ),
										pVal, true))
									return true;
							}
					}
				return false;
			}

		/*
		 * Change the current enabled state.
		 *
		 * @param mEnabled TRUE to enable the item.
		 */
		public void setEnabled( boolean mEnabled )
			{
				// Flag 0x20 marks the item disabled; it is cleared first so that enabling always
				// leaves it unset.
				flags &= ~0x20;
				if (!mEnabled)
					flags |= 0x20;
			}

		/*
		 * Reset the dirty state, and with bDeep also remove built children of
		 * the whole branch.
		 */
		public void clearAll( boolean bDeep )
			{
				dirty = false;
				// Without bDeep, only dirty is reset.
				if (!bDeep)
					return;
				loaded = false;
				// removeBuilt runs before the recursion, so only the children that remain (the
				// template children) are cleared in turn.
				removeBuilt( );
				for (int i = 0; i < getChildCount( ); i++)
					getChild( i ).clearAll( true );
			}

		/*
		 * Run macro event 32, and with bSecondEvent also event 33.
		 */
		public void notifyChange( boolean bSecondEvent )
			{
				MacroScript pMacro = macro;
				// Both events run when either block exists: event 32 always, and event 33 only
				// with bSecondEvent.
				if (pMacro != null && (pMacro.hasBlock( 32 ) || macro.hasBlock( 33 )))
					{
						MacroScript pRun = macro;
						TreeView pPage = page;
						pushToWindow( );
						pRun.runEvent( pPage, 32, false );
						if (bSecondEvent)
							pRun.runEvent( pPage, 33, false );
					}
			}

		/*
		 * Set the selection of all marked descendants that are not skipped.
		 */
		public void setSelectedRecursive( boolean bSelect )
			{
				for (int i = 0; i < getChildCount( ); i++)
					{
						MenuNode child = getChild( i );
						// Skipped children and their branches are left alone; unmarked children
						// keep their state but are still searched below.
						if (child != null && !child.isSkipped( ))
							{
								if (child.isMarked( ))
									child.selected = bSelect;
								child.setSelectedRecursive( bSelect );
							}
					}
			}

		/*
		 * Set the script of the item with the node id, or of matching
		 * descendants.
		 */
		public boolean setScriptFor( String szNodeId, String szScript )
			{
				// The first matching item takes the script, and its own children are not searched;
				// other branches are all searched, so several items can match.
				if (StringUtil.compareIgnoreCase( getNodeId( ), szNodeId ) == 0)
					return setScript( szScript );
				boolean bFound = false;
				for (int i = 0; i < getChildCount( ); i++)
					{
						MenuNode child = getChild( i );
						if (child != null && child.setScriptFor( szNodeId, szScript ))
							bFound = true;
					}
				return bFound;
			}

		/*
		 * Replace text in the root node id and in the scripts of the branch.
		 */
		public void replaceText( String szText, String szAltText )
			{
				StringBuffer pText;

				pText = new StringBuffer( nodeId );
				// The node id is rewritten only at the root; scripts are rewritten on every item
				// of the branch.
				if (parent == null)
					MacroScript.replaceText( pText, szText, szAltText );
				nodeId = pText.toString( );
				pText = new StringBuffer( script );
				MacroScript.replaceText( pText, szText, szAltText );
				script = pText.toString( );
				// update all child values
				for (int i = 0; i < children.getCount( ); i++)
					((MenuNode) children.getAt( i ))
							.replaceText( szText, szAltText );
				return;
			}

		public void applyStyle( FontAttr style, int nExclude )
			{
				// nExclude is passed on to FontAttr.copyFields for this item and each descendant.
				this.style.copyFields( style, nExclude );
				// update all child values
				for (int i = 0; i < getChildCount( ); i++)
					getChild( i ).applyStyle( style, nExclude );
			}

		public CObArray cloneChildren( CObArray pRef )
			{
				CObArray pSet = new CObArray( );
				// A null source gives an empty list. Each copy is deep but keeps its parent field
				// pointing to the original's parent.
				if (pRef == null)
					return pSet;
				for (Object pItem : pRef)
					{
						MenuNode pNew = new MenuNode( (MenuNode) pItem );
						pSet.addElement( pNew );
					}
				return pSet;
			}

		/*
		 * Copy the attribute values of the parents and of this item into the
		 * row, adding missing columns unless mCommit is set.
		 */
		public boolean readAttributes( RunTable pQuery, VArray pRow,
				boolean mCommit )
			{
				// Parents write first, so a key shared with a parent ends up with this item's
				// value in the row.
				boolean bFound;

				MenuNode pParent = getParent( );
				if (pParent != null)
					bFound = pParent.readAttributes( pQuery, pRow, mCommit );
				else
					bFound = false;
				for (int i = 0; i < keys.getCount( ); i++)
					{
						int nColumn;

						nColumn = pQuery.indexOfColumn( keys.getAt( i ) );
						// With mCommit set, keys without a column are skipped. Otherwise a column
						// is added and the row is resized to pQuery.getRowCount().
						if (nColumn < 0)
							{
								if (mCommit)
									continue;
								pQuery.addColumn( keys.getAt( i ) );
								nColumn = pQuery.indexOfColumn( keys.getAt( i ) );
								pRow.setSize( pQuery.getRowCount( ) );
							}
						if (nColumn >= 0)
							{
								String szVal = values.getAt( i );
								pRow.setStringAt( nColumn, szVal );
								bFound = true;
							}
					}
				return bFound;
			}

		/*
		 * Refresh the branch down to the given number of levels.
		 *
		 * @param nLevel The number of levels, 0 or less clears the item.
		 */
		public boolean updateToLevel( int nLevel )
			{
				// A level of 0 or below only clears dirty. For example, updateToLevel(2) refreshes
				// this item and its children, while the grandchildren get level 0 and are only
				// cleared.
				if (nLevel - 1 < 0)
					{
						clearAll( false );
						return true;
					}
				refresh( );
				int nChildren = 0;
				for (int i = 0; i < getChildCount( ); i++)
					{
						MenuNode child;

						// because we can have empty slots in the array.
						child = getChild( i );
						if (child != null && !child.isSkipped( ))
							{
								child.updateToLevel( nLevel - 1 );
								nChildren++;
							}
					}
				// An item without non-skipped children is collapsed and returns false.
				if (nChildren < 1)
					{
						expand = 0;
						dirty = false;
						return false;
					}
				return true;
			}

		/*
		 * Collect the items that match the expression or the key/value lists.
		 * With nCriteria 0 the search stops at the first match.
		 */
		public void collectMatches( int nCriteria, VArray pDefine,
				CStringArray pKey, CStringArray pVal, CObArray pMatch )
			{
				// When the expression list is not empty, it decides the match alone and the
				// key/value lists are ignored.
				if (pDefine.getCount( ) > 0)
					{
						VArray pSearch = new VArray( );
						pSearch.assignFrom( pDefine );
						// Each item's attributes are put in the window before the expression is
						// evaluated for it.
						pushToWindow( );
						if (pSearch.evalExpression( getWindow( ), 0 ).IsTrue( ))
							{
								pMatch.appendElement( this );
								if (nCriteria == 0)
									return;
							}
					} else if (matchesAll( pKey, pVal ))
					{
						pMatch.appendElement( this );
						if (nCriteria == 0)
							return;
					}
				for (int i = 0; i < getChildCount( ); i++)
					{
						MenuNode child;

						child = getChild( i );
						// Skipped children and their branches are not searched.
						if (child.isSkipped( ))
							continue;
						child.collectMatches( nCriteria, pDefine, pKey, pVal,
								pMatch );
						if (nCriteria == 0 && pMatch.getCount( ) > 0)
							return;
					}
			}

		/*
		 * Check all key/value pairs; "_LEVEL_" compares the item depth.
		 */
		public boolean matchesAll( CStringArray pKey, CStringArray pVal )
			{
				int nIndex;

				// The loop stops at the first pair that fails; reaching the end means every pair
				// matched. An empty key list therefore matches every item.
				for (nIndex = 0; nIndex < pKey.getCount( ); nIndex++)
					{
						if (StringUtil.compareIgnoreCase( pKey.getAt( nIndex ),
								"_LEVEL_" ) == 0)
							{
								if (StringUtil.parseIntValue( pVal
										.getAt( nIndex ) ) != getDepth( ))
									break;
							} else if (!(matchesAttribute( pKey.getAt( nIndex ),
								pVal.getAt( nIndex ) )))
							break;
					}
				if (nIndex >= pKey.getCount( ))
					return true;
				return false;
			}

		/*
		 * Compare the value of a key, as a prefix when bBestFit is set.
		 */
		public boolean matchesKey( String pKey, String pVal, boolean bBestFit )
			{
				// Only the first attribute with that key is compared, and a missing key is no
				// match. Case sensitivity follows CProfile.IsCaseSensitive.
				for (int i = 0; i < keys.getCount( ); i++)
					{
						if (StringUtil.compareIgnoreCase( keys.getAt( i ), pKey ) == 0)
							{
								if (bBestFit)
									{
										// The prefix compare covers pVal's length; for example, a
										// value "Berlin" matches pVal "Ber".
										int nWant = pVal.length( );
										if (CProfile.IsCaseSensitive( ))
											return StringUtil.compareRegion( values
													.getAt( i ), pVal, nWant ) == 0;
										else
											return !StringUtil
													.regionNotEqualsIgnoreCase(
															values.getAt( i ),
															pVal, nWant );
									} else
									{
										if (CProfile.IsCaseSensitive( ))
											return StringUtil.compareStrings(
													values.getAt( i ), pVal ) == 0;
										return StringUtil
												.compareIgnoreCase(
														values.getAt( i ),
														pVal ) == 0;
									}
							}
					}
				return false;
			}

		/*
		 * Search the branch for an item that matches all key/value pairs,
		 * descending through children whose key value matches pVal exactly,
		 * then by ever shorter prefixes.
		 */
		public MenuNode findMatch( String pKey, String pVal, CStringArray inoutKey,
				CStringArray inoutVal )
			{
				if (matchesAll( inoutKey, inoutVal ))
					return this;
				// A non-dirty item is refreshed to load its children and reset again on failure,
				// so a failed search leaves it as it was.
				boolean bStart = isDirty( );
				if (!bStart)
					refresh( );
				// skip hidden children
				int i;
				for (i = 0; i < getChildCount( ); i++)
					if (!getChild( i ).isSkipped( ))
						break;
				// When every child is skipped, there is nothing to search.
				if (i >= getChildCount( ))
					{
						if (!bStart)
							reset( );
						return (MenuNode) null;
					}
				String szVal = pVal;
				// The first pass compares exactly, and every later pass compares as a prefix. Only
				// prefix passes shorten szVal, by one character each through
				// TextUtils2.fitToCharLength; for "abc", the passes use exact "abc", then prefixes
				// "abc", "ab" and "a". An empty pVal searches no children.
				for (int mPartial = 0; !StringUtil
						.isEmptyString( szVal ); mPartial = 1)
					{
						for (i = 0; i < getChildCount( ); i++)
							{
								MenuNode pChild = getChild( i );
								// skip hidden nodes
								if (pChild.isSkipped( ))
									continue;
								// exact matches to all set attrs
								if (pChild.matchesAll( inoutKey, inoutVal ))
									return pChild;
								// A child whose key value matches is searched recursively with the
								// full pVal. If that search fails, the scan moves on to the next
								// sibling.
								if (pChild.matchesKey( pKey, szVal, mPartial != 0 ))
									{
										MenuNode pItem;

										pItem = pChild.findMatch( pKey, pVal,
												inoutKey, inoutVal );
										if (pItem == null)
											continue;
										return pItem;
									}
							}
						if (mPartial != 0)
							szVal = TextUtils2.fitToCharLength( szVal, szVal
									.length( ) - 1 );
					}
				if (!bStart)
					reset( );
				return (MenuNode) null;
			}

		/*
		 * Search this item and its descendants for a node id.
		 */
		public MenuNode findDownById( String nodeId )
			{
				// A case-insensitive depth-first search that returns the first item found,
				// checking this item before its children in list order.
				if (!StringUtil.notEqualsIgnoreCase( this.nodeId, nodeId ))
					return this;
				for (int i = 0; i < children.getCount( ); i++)
					{
						MenuNode pItem;

						pItem = ((MenuNode) children.getAt( i ))
								.findDownById( nodeId );
						if (pItem == null)
							continue;
						return pItem;
					}
				return (MenuNode) null;
			}

		/*
		 * Check whether this item or a descendant has the key; with nTest 8
		 * the children are searched from the last one.
		 */
		public boolean hasValue( String pKey, VData pVal, int nTest )
			{
				// icon and expand always report true; other keys report whether this item or any
				// non-null descendant has them.
				if (StringUtil.compareIgnoreCase( pKey, "icon" ) == 0)
					{
						VData pData = new VData( getIcon( ) );
						pVal = pData;
						return true;
					}
				if (StringUtil.compareIgnoreCase( pKey, "expand" ) == 0)
					{
						VData pData = new VData( getExpand( ) );
						pVal = pData;
						return true;
					}
				int i;
				for (i = 0; i < keys.getCount( ); i++)
					{
						if (StringUtil.compareIgnoreCase( pKey, keys.getAt( i ) ) == 0)
							{
								pVal = new VData( values.getAt( i ) );
								return true;
							}
					}
				if (nTest == 8)
					{
						for (i = children.getLastIndex( ); i >= 0; i--)
							{
								MenuNode pChild = (MenuNode) children.getAt( i );
								if (pChild != null
										&& pChild.hasValue( pKey, pVal, nTest ))
									return true;
							}
					} else
					{
						for (i = 0; i < children.getCount( ); i++)
							{
								MenuNode pChild = (MenuNode) children.getAt( i );
								if (pChild != null
										&& pChild.hasValue( pKey, pVal, nTest ))
									return true;
							}
					}
				return false;
			}

		/*
		 * Get the numeric value of a key, with bRecurse plus the values of the
		 * children.
		 */
		public double getNumericValue( String pKey, boolean bRecurse )
			{
				int nIndex;
				double fl, value = 0;

				// Only the first attribute with the key is read, through
				// StringUtil.parseLeadingDouble.
				for (nIndex = 0; nIndex < keys.getCount( ); nIndex++)
					{
						if (StringUtil.compareIgnoreCase( pKey, keys
								.getAt( nIndex ) ) != 0)
							continue;
						fl = StringUtil.parseLeadingDouble( values
								.getAt( nIndex ) );
						value += fl;
						break;
					}
				if (bRecurse == false)
					return value;
				// scan rest of tree
				for (nIndex = 0; nIndex < getChildCount( ); nIndex++)
					{
						MenuNode pItem;

						pItem = getChild( nIndex );
						if (pItem == null || pItem.isSkipped( ))
							continue;
						value += pItem.getNumericAttribute( pKey );
					}
				return value;
			}

		/*
		 * Collect the items of the branch; with m_mType only visible ones,
		 * descending below them only when they are dirty.
		 */
		public void collectNodes( CObArray items, boolean m_mType )
			{
				int i;
				// A skipped item on an attached page is left out together with its whole branch.
				if (isAttached( ) && isSkipped( ))
					return;
				// With m_mType, a hidden item is not listed but its children are still visited,
				// while a visible item that is not dirty ends the descent.
				if (m_mType)
					{
						if (isVisible( ))
							{
								items.appendElement( (MenuNode) this );
								if (!isDirty( ))
									return;
							}
					} else
					items.appendElement( (MenuNode) this );
				for (i = 0; i < getChildCount( ); i++)
					{
						MenuNode pItem;

						pItem = getChild( i );
						pItem.collectNodes( items, m_mType );
					}
				return;
			}

		/*
		 * Draw the item text at the given position.
		 */
		public void paint( CanvasDrawer painter, int x, int y, boolean m_mType,
				boolean mState )
			{
				long crColor;

				crColor = getColor( );
				// For a selected item, the page's select color wins unless it is -1. Otherwise,
				// with m_mType and a page default of 0 or more, color 14 is used unless the page
				// luma is above 128. In that case the item color is kept when its luma is more
				// than 32 below the page's, and 0 is used when it is not; for example, with page
				// luma 200, item luma 150 keeps the item color.
				if (mState)
					{
						long crSelect = page.selectFlags;
						if (crSelect != -1L)
							crColor = crSelect;
						else if (m_mType && (int) page.defaultData >= 0)
							{
								crColor = ColorTable.resolveColor( 14L );
								int nTint = ColorTable
										.getLuma( page.defaultData );
								if (nTint > 128)
									if (ColorTable
											.getLuma( getColor( ) ) < nTint - 32)
										crColor = getColor( );
									else
										crColor = 0L;
							}
					}
				// this color value takes the palette color of the icon
				if (crColor == 16777221L)
					{
						// Reduces an icon number above 12 in steps of 12 to a PALETTE index; for
						// example, icon 30 gives 18 and then 6. Without an icon, the color stays
						// 16777221.
						if (icon > 0)
							{
								int nIcon = icon;
								if (nIcon > 12)
									nIcon -= 12;
								for (; nIcon > 12; nIcon -= 12)
									;
								crColor = PALETTE[nIcon];
							}
					}
				// Rich text runs are drawn inside a box at x, y whose size comes from createBrush.
				if (shapes.getCount( ) > 0)
					{
						RectBox pBox;

						pBox = new RectBox( new app.common.Point2( x, y ),
								createBrush( ) );
						RichRun.paint( painter, shapes, pBox, 9 );
					} else
					{
						int nStyle = page.styleFlags;

						// A selected item draws with the page's style flags when they are positive
						// and differ from its own; otherwise it draws with its own style.
						if (mState && style.styleFlags != nStyle && nStyle > 0)
							{
								painter.setFont( GlyphCache.getDefault( style.fontId,
										style.fontSize, nStyle ).buffer );
								painter.setColor( ColorTable
										.resolveColor( crColor ) );
								painter.drawTextAt( x, y, getText( ) );
								painter.restoreFont( );
							} else
							{
								painter.setFont( GlyphCache.getDefault(
										style.fontId, style.fontSize,
										style.styleFlags ).buffer );
								painter.setColor( ColorTable
										.resolveColor( crColor ) );
								painter.drawTextAt( x, y, getText( ) );
								painter.restoreFont( );
							}
					}
			}

		/*
		 * Set the selection of the items that match the expression: 2 flips,
		 * 1 selects, other values clear. A non-zero mModify applies the new
		 * state to the marked descendants instead.
		 */
		public void applySelection( int bMode, int mModify, VArray pDefine )
			{
				int i;
				// An item that fails the expression skips its own change and goes straight on to
				// its children.
				recalc:
					{
						if (pDefine.getCount( ) > 0)
							{
								CEditWnd wnd = getWindow( );
								// The window data is saved and restored around the evaluation, so
								// this item's attributes do not stay in the window.
								wnd.PushData( );
								pushToWindow( );
								VArray pSearch = new VArray( );
								pSearch.assignFrom( pDefine );
								boolean bMatch = pSearch.evalExpression( wnd, 0 ).IsTrue( );
								wnd.PopData( );
								if (!(bMatch))
									break recalc;
							}
						if (bMode == 2)
							selected = !selected;
						else
							selected = bMode == 1 ? true : false;
						// A non-zero mModify passes the new state to the marked, non-skipped
						// descendants and ends the walk here.
						if (mModify != 0)
							{
								setSelectedRecursive( selected );
								return;
							}
						// On pages where isOnlyWhere holds, the parent's marked selection state is
						// recomputed after each change.
						if (page.isOnlyWhere( ))
							{
								MenuNode pParent = getParent( );
								if (pParent != null)
									pParent.updateSelection( );
							}
					}
				for (i = 0; i < getChildCount( ); i++)
					{
						MenuNode pItem = getChild( i );
						if (pItem == null || pItem.isSkipped( ))
							continue;
						pItem.applySelection( bMode, mModify, pDefine );
					}
			}

		public void load( BinaryReader reader )
			{
				// The first short is a header: its low 8 bits become flags, and bits 0x100 through
				// 0x8000 say which optional fields follow. They must be read in exactly this
				// order: nodeId, script, description, kind, icon, order, color, condition.
				int nStyle = reader.readShort( );
				flags = nStyle & 0xFF;

				if ((nStyle & 0x100) != 0)
					nodeId = CIO.Encode( reader );

				if ((nStyle & 0x200) != 0)
					script = CIO.Encode( reader );

				if ((nStyle & 0x2000) != 0)
					description = CIO.Encode( reader );

				if ((nStyle & 0x8000) != 0)
					this.kind = reader.readShort( );

				if ((nStyle & 0x400) != 0)
					icon = reader.readShort( );
				if ((nStyle & 0x4000) != 0)
					order = reader.readShort( );

				if ((nStyle & 0x800) != 0)
					style.colorValue = reader.readLong( );
				if ((nStyle & 0x1000) != 0)
					condition = CIO.Encode( reader );
				// The fixed block that follows is always present and is read through CIO: font id
				// and style, the four box edges, padding, gaps, margins, the two colors with -1 as
				// default, and three texts.
				CIO crypto = new CIO( reader );
				style.fontId = TokenIndex.identity( crypto.GetShort( ) );
				style.styleFlags = crypto.GetWord( );
				left = crypto.GetShort( );
				top = crypto.GetShort( );
				right = crypto.GetShort( );
				bottom = crypto.GetShort( );
				padX = crypto.GetShort( );
				padY = crypto.GetShort( );
				gapX = crypto.GetShort( );
				gapY = crypto.GetShort( );
				marginX = crypto.GetShort( );
				marginY = crypto.GetShort( );
				borderColor = crypto.GetColor( -1L );
				fillColor = crypto.GetColor( -1L );
				titleText = crypto.Get( );
				subtitleText = crypto.Get( );
				footerText = crypto.Get( );
				// A child count closes the record, and each child record follows in turn, read
				// recursively in the same layout.
				int nChildCount = reader.readShort( );
				// create children
				for (int i = 0; i < nChildCount; i++)
					{
						MenuNode pItem = new MenuNode( );
						pItem.load( reader );
						children.appendElement( pItem );
					}
			}

		public boolean applyFont( FontAttr ft, int nExclude )
			{
				// Applies to this item only and repaints the page; the result is always true.
				style.copyFields( ft, nExclude );
				page.invalidate( );
				return true;
			}

		/*
		 * Copy the style to the item with the node id, or to the whole branch
		 * when no id is given.
		 */
		public boolean applyStyleTo( String szFilter, FontAttr style, int iMode )
			{
				int nIndex;
				boolean bChange;

				// With a filter, only the item whose node id matches takes the style, and its own
				// children are not visited. Without a filter, every item in the branch takes it.
				if (szFilter != null && !StringUtil.isEmptyString( szFilter )
						&& StringUtil.compareIgnoreCase( getNodeId( ), szFilter ) != 0)
					bChange = false;
				else
					{
						this.style.copyFields( style, iMode );
						if (szFilter != null && !StringUtil.isEmptyString( szFilter ))
							return true;
						bChange = true;
					}
				// update all child values
				for (nIndex = 0; nIndex < getChildCount( ); nIndex++)
					{
						if (getChild( nIndex ).applyStyleTo( szFilter, style, iMode ))
							bChange = true;
					}
				return bChange;
			}

		public boolean setValue( String szAttr, VData pVal )
			{
				// icon and expand go through setIcon and setExpand, so a value of 0 runs the
				// corresponding macro.
				if (StringUtil.compareIgnoreCase( szAttr, "icon" ) == 0)
					{
						setIcon( pVal.getM_int( ) );
						return true;
					}
				if (StringUtil.compareIgnoreCase( szAttr, "expand" ) == 0)
					{
						setExpand( pVal.getM_int( ) );
						return true;
					}
				for (int i = 0; i < keys.getCount( ); i++)
					{
						if (StringUtil.compareIgnoreCase( szAttr, keys.getAt( i ) ) == 0)
							{
								values.setAt( i, pVal.getM_str( ) );
								return true;
							}
					}
				// A key this item lacks is set on the nearest parent that has it; the call returns
				// false when no item has it, and no new key is added.
				MenuNode pParent = parent;
				if (pParent == null)
					return false;
				return pParent.setValue( szAttr, pVal );
			}

		public void setParent( MenuNode pParent )
			{
				parent = pParent;
			}

		/*
		 * Attach item to the page as a root item.
		 *
		 * @param pPage The page to attach.
		 */
		public void attach( TreeView pPage )
			{
				// A root item starts at depth 0 with no parent.
				attachTo( pPage, null, 0 );
			}

		/**
		 * Attach an item and all its children to a page.
		 * 
		 * @param pPage
		 *            The page for the item.
		 * @param pParent
		 *            The parent of the item.
		 * @param nLevel
		 *            The depth of the item.
		 */
		public void attachTo( TreeView pPage, MenuNode pParent, int nLevel )
			{
				int i;

				page = pPage;
				parent = pParent;
				depth = nLevel;
				// load the macro once and apply icon and expand state
				if (isAttached( ))
					{
						if (!loaded && !StringUtil.isEmptyString( script ))
							{
								if (macro == null)
									macro = MacroScript.loadControlScript( this,
											script );
								if (macro != null)
									{
										applyIcon( );
										applyExpand( );
									}
							}
					}
				// Only visible items raise the depth passed to their children, so the children of
				// a hidden item share its depth; for example, a hidden root at 0 has children at
				// depth 0.
				if (isVisible( ))
					++nLevel;
				for (i = 0; i < getChildCount( ); i++)
					{
						MenuNode pClone;

						pClone = getChild( i );
						pClone.attachTo( pPage, this, nLevel );
					}
			}

		public boolean isMarked( )
			{
				if ((flags & 0x10) != 0)
					return true;
				return false;
			}

		public boolean isLocked( )
			{
				if ((flags & 8) != 0)
					return true;
				return false;
			}

		public boolean hasChildrenReady( )
			{
				// True only when applyRules has not marked the item dirty and it has children.
				return !dirty && getChildCount( ) > 0 ? true : false;
			}

		public boolean isEnabled( )
			{
				return (flags & 0x20) == 0;
			}

		public boolean isDirty( )
			{
				return dirty;
			}

		public boolean isExpandable( )
			{
				return (flags & 0x40) != 0 ? true : false;
			}

		public boolean isAttached( )
			{
				// An item on a page is attached only while page.isTrue() holds.
				if (page == null)
					return false;
				return page.isTrue( );
			}

		public boolean isBuilt( )
			{
				return built;
			}

		public boolean isSelected( )
			{
				return selected;
			}

		public boolean isSkipped( )
			{
				return (flags & 2) != 0 ? true : false;
			}

		public boolean isVisible( )
			{
				// A detached item counts as visible whatever its flags. An attached one is hidden
				// by flag 1; otherwise showByDefault decides.
				if (!isAttached( ))
					// without a page, node is always visible
					return true;
				if ((flags & 1) != 0)
					return false;
				return showByDefault;
			}

		/*
		 * Take the attribute values from the window and rebuild the text if
		 * any changed.
		 *
		 * @return TRUE if a value changed.
		 */
		public boolean syncFromWindow( )
			{
				boolean bChange = false;

				// For each non-reserved key, the window's current value replaces the stored one
				// when it differs, compared as strings.
				for (int i = 0; i < keys.getCount( ); i++)
					{
						if (isReservedKey( keys.getAt( i ) ))
							// reserved keys are not synchronized
							continue;
						VData pVal = getWindow( ).GetItemData( keys.getAt( i ) );
						String szText = pVal.getM_str( );
						if (szText.equals( values.getAt( i ) ))
							continue;
						values.setAt( i, szText );
						bChange = true;
					}
				// The text is rebuilt only when at least one value changed.
				if (bChange)
					{
						refreshText( );
					}
				return bChange;
			}

		public boolean runLayout( )
			{
				if (!hasMacroFlag( 6 ))
					return false;
				pushToWindow( );
				// The page's focus node is set for the duration of event 6 and cleared afterwards.
				page.setFocusNode( (MenuNode) this );
				macro.runEvent( page,
						6, false );
				page.setFocusNode( (MenuNode) null );
				return true;
			}

		public void clearFocus( )
			{
				notifyChange( false );
			}

		public boolean processClick( )
			{
				// Event 4 is run. When AppSession.isOk() then reports false, the parent's icon,
				// expand state and built children are redone and the call returns true. It returns
				// false when the event did not run or the session is fine.
				if (executeCommand( 4 ))
					{
						if (!AppSession.isOk( ))
							{
								MenuNode pItem = getParent( );
								if (pItem == null)
									return true;
								pItem.applyIcon( );
								pItem.applyExpand( );
								pItem.removeBuilt( );
								pItem.refresh( );
								return true;
							}
						return false;
					}
				return false;
			}

		public boolean isCurrent( )
			{
				// Returns true whether or not the window's current object is this page; event 30
				// runs only when it is.
				if (!getWindow( ).GetCurObj( ).equals( page ))
					return true;
				executeCommand( 30 );
				return true;
			}

		/*
		 * Reload the macro and the attributes from the description for the
		 * whole branch.
		 */
		public void rebuildMacro( )
			{
				// The macro is reloaded every time, even when one is already loaded.
				macro = MacroScript.loadControlScript( this, script );
				if (!StringUtil.isEmptyString( description ))
					{
						// The description is parsed into keys and values. Values starting with '@'
						// or ':' are then expanded through the window, and other values are kept
						// as parsed.
						MacroScript.parseAssignmentText( getWindow( ),
								description, keys, values );
						for (int nKey = 0; nKey < values.getCount( ); nKey++)
							{
								String pKey = values.getAt( nKey );

								if (StringUtil.isEmptyString( pKey ))
									continue;
								if (pKey.charAt( 0 ) != '@' && pKey.charAt( 0 ) != ':')
									continue;
								values
										.setAt(
												nKey,
												MacroScript
														.expandBuffer(
																getWindow( ),
																new StringBuffer(
																		pKey ) ) );
							}
					}
				// With a condition, the text is rebuilt so that it uses the new macro and values.
				if (!StringUtil.isEmptyString( condition ))
					refreshText( );
				for (int i = 0; i < getChildCount( ); i++)
					{
						getChild( i ).rebuildMacro( );
					}
			}

		public boolean selectAndExecute( )
			{
				// A non-dirty item is refreshed before event 3 runs; the result tells whether the
				// event ran.
				if (!isDirty( ))
					refresh( );
				if (executeCommand( 3 ))
					{
						return true;
					}
				return false;
			}

		public void refresh( )
			{
				applyRules( 0 );
			}

		public void clearShapes( )
			{
				shapes.reset( );
			}

		/*
		 * Remove the children built from queries and reset the load state.
		 */
		public void removeBuilt( )
			{
				// Walks backwards so that removing an element does not shift children not yet
				// visited. Each removed child is also removed from the page, so page must be set
				// whenever built children exist.
				for (int i = getChildCount( ) - 1; i >= 0; i--)
					{
						MenuNode child;

						child = getChild( i );
						if (!child.isBuilt( ))
							continue;
						page.removeNode( child );
						children.removeAt( i );
					}
				// Afterwards applyRules will load the queries again, and the item is deselected.
				dirty = loaded = false;
				selected = false;
			}

		/*
		 * Put the attribute values of the item and its parents into the
		 * window.
		 */
		public boolean pushToWindow( )
			{
				// Parents push first, so for a key shared with a parent, this item's value is the
				// last one written.
				if (parent != null)
					parent.pushToWindow( );
				for (int i = 0; i < keys.getCount( ); i++)
					{
						if (isReservedKey( keys.getAt( i ) ))
							continue;
						getWindow( ).AddItemData( keys.getAt( i ),
								new VData( values.getAt( i ) ) );
					}
				// _LEVEL_ and _NODEID_ always go into the window, so macros can read the depth and
				// id.
				getWindow( ).AddItemData( "_LEVEL_",
						new VData( getDepth( ) ) );
				getWindow( ).AddItemData( "_NODEID_",
						new VData( getNodeId( ) ) );
				return true;
			}

		/*
		 * A marked item is selected when all its marked children are; changes
		 * are passed on to the parent.
		 */
		public void updateSelection( )
			{
				Boolean bSelect = Boolean.FALSE;

				// Only marked items (flag 0x10) take part.
				if (!isMarked( ))
					return;
				int i;
				// The loop breaks at the first non-skipped marked child that is not selected.
				// Reaching the end, even without any marked child, makes the item selected.
				for (i = 0; i < getChildCount( ); i++)
					{
						MenuNode pItem;

						pItem = getChild( i );
						if (pItem == null || pItem.isSkipped( ))
							continue;
						if (!pItem.isMarked( ))
							continue;
						if (!pItem.selected)
							break;
					}
				if (i >= getChildCount( ))
					bSelect = true;
				// The walk stops once the state is unchanged; otherwise the change is passed on
				// upward.
				if (bSelect == selected)
					return;
				selected = bSelect;
				MenuNode pParent = getParent( );
				if (pParent != null)
					pParent.updateSelection( );
			}

		public void applyExpand( )
			{
				setExpand( 0 );
			}

		/*
		 * Clear flag 4 on every item of the branch that has children.
		 */
		public void clearDirtyFlags( )
			{
				// Only items that have children lose flag 4, but every descendant is visited.
				if (getChildCount( ) > 0)
					flags &= ~4;
				for (int i = 0; i < getChildCount( ); i++)
					{
						MenuNode child;

						child = getChild( i );
						child.clearDirtyFlags( );
					}
				return;
			}

		public void applyIcon( )
			{
				setIcon( 0 );
			}

		public void loadIcon( )
			{
				String szName = getIconName( );
				// The image is reopened only when the name differs from the cached one. fontName
				// is set only on success, so a failed open is tried again on the next call.
				if (StringUtil.isEmptyString( szName ))
					{
						font = null;
						fontName = "";
					} else if (StringUtil.compareIgnoreCase( szName,
						fontName ) != 0)
					{
						fontName = "";
						font = ImageBuffer.open( szName );
						if (font != null)
							fontName = szName;
					}
			}

		public CEditWnd getWindow( )
			{
				// Returns null for an item without a page; most macro helpers call this without
				// checking.
				if (page == null)
					return (CEditWnd) null;
				return page.getEditWnd( );
			}

		public int getExpand( )
			{
				return expand;
			}

		public int getOrder( )
			{
				return order;
			}

		public String getNodeId( )
			{
				return nodeId;
			}

		public int getIcon( )
			{
				return icon;
			}

		public String getIconName( )
			{
				return iconName;
			}

		public int getDepth( )
			{
				return depth;
			}

		public MacroScript getMacro( )
			{
				return macro;
			}

		public MacroScript ensureMacro( )
			{
				// Loads the macro only when none is present and the script is not empty.
				if (macro == null && !StringUtil.isEmptyString( script ))
					macro = MacroScript.loadControlScript( this, script );
				return macro;
			}

		public MenuNode getParent( )
			{
				return parent;
			}

		public int getVisibleChildCount( )
			{
				int nSize;

				nSize = children.getCount( );
				if (nSize < 1)
					return 0;
				// A skipped last child (the template) is not counted, and a null last child gives
				// 0.
				MenuNode pItem = getChild( nSize - 1 );
				if (pItem == null)
					return 0;
				if (pItem.isSkipped( ))
					// if tail item hidden, then subtract one
					return nSize - 1;
				return nSize;
			}

		public int countSelected( )
			{
				int nCount = 0;

				// Counts this item and every selected non-skipped descendant, stopping the walk at
				// skipped children.
				if (isSelected( ))
					++nCount;
				// scan rest of tree
				for (int i = 0; i < getChildCount( ); i++)
					{
						MenuNode pItem;

						pItem = getChild( i );
						if (pItem == null || pItem.isSkipped( ))
							continue;
						nCount += pItem.countSelected( );
					}
				return nCount;
			}

		public String getScript( )
			{
				return script;
			}

		public String getText( )
			{
				// Without text, the node id is used. Ids starting with '@' or ':' are expanded
				// through the window, while others are returned as they are.
				if (!StringUtil.isEmptyString( text ))
					return text;
				if (!StringUtil.isEmptyString( nodeId ))
					if (nodeId.charAt( 0 ) == '@' || nodeId.charAt( 0 ) == ':')
						// ids starting with '@' or ':' are expanded
						return MacroScript.expandBuffer( getWindow( ),
								new StringBuffer( nodeId ) );
				return nodeId;
			}

		public Point2 createBrush( )
			{
				Point2 pShape;
				GlyphCache ft;

				// Rich text runs are measured as a whole. Otherwise the text is measured in the
				// page's style when this is the page's current node and the page's flags are
				// positive and different from its own, and in the item's own style in every other
				// case.
				if (shapes.getCount( ) > 0)
					{
						pShape = RichRun.measure( shapes );
						return pShape;
					}
				int nStyle = page.styleFlags;
				if (equals( page.getCurrentNode( ) ))
					if (style.styleFlags != nStyle && nStyle > 0)
						{
							ft = GlyphCache.getDefault( style.fontId, style.fontSize,
									nStyle );
							pShape = ft.measure( getText( ) );
							return pShape;
						}
				ft = GlyphCache.getDefault( style.fontId, style.fontSize,
						style.styleFlags );

				pShape = ft.measure( getText( ) );
				return pShape;
			}

		public int getPreferredWidth( )
			{
				// The rich text width is used when positive. Otherwise the font's ascent is
				// returned, and 180 is returned when no font is found.
				if (shapes.getCount( ) > 0)
					{
						Point2 pShape = RichRun.measure( shapes );
						if (pShape.posX > 0)
							return pShape.posX;
					}
				GlyphCache pFont = null;

				pFont = GlyphCache.getDefault( style.fontId, style.fontSize,
						style.styleFlags );
				if (pFont != null)
					{
						return pFont.getAscent( );
					}
				return 180;
			}

		public boolean hasChildren( )
			{
				if (children.getCount( ) > 0)
					return true;
				return false;
			}

		public boolean isActive( )
			{
				// Flag 4 marks an item inactive; clearDirtyFlags removes it after a nested load.
				if ((flags & 4) == 0)
					return true;
				return false;
			}

	}
