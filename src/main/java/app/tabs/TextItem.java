package app.tabs;

import com.calralix.core.jcore.D;
import app.common.GridView;
import app.geom.Point2;
import app.grid3.MarqueeOverlay;
import app.text.NoOpHooks;
import app.query.ButtonImages;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.Marquee;
import app.query.ColorTable;
import app.query.Rule;
import app.names.TextUtils2;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.EditTextLayer;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.draw.CanvasDrawer;
import drawing.Region;
import drawing.ShapePath;

public class TextItem extends Cell{
	static int drawX;
	static int drawY;
	
	
	public static int maxCode=0;
	
	
	final int valueOne=1;
	final int valueTwo=2;
	final int valueFour=4;
	final int valueEight=8;

	public static Cell lastLaidOut;
	
	

	public int alignFlags;
	public boolean autoWrap=false;
	public RectBox bounds;
	public MarqueeOverlay eventHandler=null;
	
	public GlyphCache font;
	
	public int cursorPos;
	public ImageBuffer cursorR;
	
	public EditTextLayer editLayer=null;
	
	
	public int flags;
	
	public int fontScale;
	public int selectionStart;
	public int selectionEnd;
	
	
	public int maxChars;
	
	public int textOffset;
	public FontAttr textStyle;
	
	public String text;
	

		public TextItem() {
			editLayer=null;
			autoWrap=false;
			eventHandler=null;
			
			textStyle=new FontAttr();
			text="";
			raiseMaxCode(512);
			
			fontScale=100;
			text="";
			flags=129;
			alignFlags=1;
			bounds=new RectBox(0,0,0,0);
			cursorPos=0;
			textOffset=0;
			selectionStart=0;
			selectionEnd=0;
			maxChars=0;
			cursorR=null;
		}

		@Override
		public Region getPaint(){
			FontAttr f=textStyle;
			GlyphCache c=GlyphCache.getDefault(f.fontId,f.fontSize,f.styleFlags);
		
			return c.buffer;
		}
		
		@Override
		public void copyFrom(Cell src) {
			if (src==null) return;
			super.copyFrom(src);
			if(src.isTextItem()){
				TextItem sc=(TextItem)src;
				textStyle=new FontAttr(sc.textStyle);
				flags=sc.flags;
				alignFlags=flags&0x43;
				fontScale=sc.fontScale;
				GlyphCache c=GlyphCache.getOrCreate(textStyle.fontId,textStyle.fontSize,textStyle.styleFlags,fontScale/100.0,1.0,0);
				font=c;	
			}
			resetCache();
		}
		
		public void drawPrompt(CanvasDrawer canvas,int which) {
			if (! canEdit(which))return;
			int step=GridView.toDevicePixels(1);
			boolean usePrimary=(hasPrimaryBullet()&&(flags&0x10000)!=0);
			boolean useSecondary=(hasSecondaryBullet()&&(flags&0x20000)!=0);
			String primary=(usePrimary)?CProfile.GetStarBullet():"";
			String secondary=useSecondary?CProfile.GetStarBullet():"";
			
			String footer=(StringUtil.isEmptyString(primary))?record.getFooter():primary;
			String trail=(StringUtil.isEmptyString(secondary))?record.getAltLabel():secondary;
	
			if (which!=2 &&(hasPrimaryBullet()||!StringUtil.isEmptyString(footer))){
				if (!StringUtil.isEmptyString(footer)){
					if (cursorR==null){
						cursorR=ImageBuffer.open(footer);
					}
					if (cursorR==null){
						return;
					}					
					RectBox valueR=getContentBounds(true);
					
			
					if((flags&0x42)!=0){
						valueR.setLeft(bounds.getLeft());
					}		
					valueR.moveLeft(-measureWidth(1, true));
					int as=step*12;
					valueR.setTop(valueR.getTop()+(valueR.height()-as )/2);
					valueR.setRight(valueR.getLeft()+as);
					valueR.setBottom(valueR.getTop()+as);
					cursorR.loadWithDelay(getHost(), canvas,valueR,D.TRANS_COLOR, true,16777215L);
					if (!StringUtil.isEmptyString(trail) && StringUtil.compareIgnoreCase(footer, trail)!=0) {
						cursorR=null;
					}
					return;
				} else{
					RectBox v=getContentBounds(true);
					v.setTop(bounds.getTop()-step);
					v.setBottom(bounds.getBottom());
					v.moveLeft(GridView.toDevicePixels(1));
					v.setRight(v.getLeft()+getBulletWidth(which));
					canvas.fillRectWithColor(v,getPage().getPromptColor());
				}
			}
			if (which==2 &&(hasSecondaryBullet()||!StringUtil.isEmptyString(trail))){
				if (!StringUtil.isEmptyString(trail)){
					if (cursorR==null){
						cursorR=ImageBuffer.open(trail);
					}
					if (cursorR==null){
						return;
					}		
					int v=step*12;
				
					RectBox valueR=getContentBounds(false);
					valueR.setLeft(valueR.getRight()+GridView.toDevicePixels(1));
					if((getFlags()&2)==0){
						valueR.setLeft(bounds.getRight()+step*2);
					}
					valueR.setRight(valueR.getLeft()+v);
					valueR.setTop(valueR.getTop()+(valueR.height()-v )/2);
					valueR.setBottom(valueR.getTop()+v);
					
					cursorR.loadWithDelay(getHost(),canvas,valueR,D.TRANS_COLOR, true,16777215L);
					if (!StringUtil.isEmptyString(footer) && StringUtil.compareIgnoreCase(footer, trail)!=0) {
						cursorR=null;
					}
					return;
				} else{
					RectBox v=getContentBounds(true);
					v.setTop(bounds.getTop()-step);
					v.setBottom(bounds.getBottom());
					v.growRight(-GridView.toDevicePixels(1));
					
					v.setLeft(v.getRight() - getBulletWidth(which));
					canvas.fillRectWithColor(v,getPage().getPromptColor());
				}
			}
		}
		
		@Override
		public void paint(CanvasDrawer canvas, RectBox r) {
			drawContents(canvas,r);
		}
		
		@Override
		public boolean isEditable() {
			return (!isRunMode());
		}
		
		
		
		@Override
		public boolean onKey(int key){
			if (!isEditable()) return false;
			if (!isWritable()){
				return false;
			}
			if (key==32 &&CProfile.HelpSpace()){
				if(
						(isNumeric()||
						isDigitOnly()||
						isDate() || 
						isPickerInput()||
						isLookupInput()||(getType()==4)||(
									(getType()==17) &&	
									(!isEditable()||!isKeyboardInput())
								)||
						(hasLabel()||!isKeyboardInput())&& getScript()!=null && getScript().hasBlock(52)
					)){
					performAction(5);
					return false;
				}
			}
			if (!hasInputFocus()&& isRunMode()){
				sendEvent(256);
				return false;
			}
			
			if ( isRunMode() &&(isReadOnly()||getPage().isLocked())){
				return false;
			}
			if (key==8){
				if(getType()==2){
					if (editLayer!=null){
						text=editLayer.editWidget.getText().toString();
					}
				}
				return false;
			}
			return insertAtCursor(TextHelper.charToString(key),false);
			
		}

		
		@Override
		public boolean validateInput(){
			return validateContent();
		}
		
		
		@Override
		public void rebuildFont() {
			
			FontAttr e=textStyle;
			font=GlyphCache.getDefault(e.fontId,e.fontSize,e.styleFlags);
		}


		@Override
		public void resetFont() {
			GlyphCache c=new GlyphCache();
			FontAttr e=textStyle;
			font=c.create(e.fontId,e.fontSize,e.styleFlags,1.0,1.0,0);
		}

		public TextItem(TextItem item) {
			super(item);
			fontScale=item.fontScale;
			textStyle=new FontAttr(item.textStyle);
			font=item.font;
			text=item.text;
			flags=item.flags;
			alignFlags=item.alignFlags;		
			bounds=new RectBox(item.bounds);
			selectionStart=item.selectionStart;
			textOffset=item.textOffset;
			selectionEnd=item.selectionEnd;	
			cursorPos=item.cursorPos;
			maxChars=item.maxChars;
			
			cursorR=null;
			if (item.cursorR!=null){
				cursorR=new ImageBuffer(item.cursorR);
			}
			autoWrap=item.autoWrap;
		}
		
		public static void raiseMaxCode(int type) {
			if (type<=maxCode) return;
			maxCode=type;
		}
		
		
		public void drawText(CanvasDrawer canvas,int dx,int dy,boolean outlined) {
			 int left=TextItem.drawX+dx;
			 int top=TextItem.drawY+dy;
			 if ( hasCaption()){
					Marquee mTitle=getPage().getMarquee(this);
					if (mTitle!=null){
						left=left+mTitle.scrollOffset;
					}
				}
			boolean hasSelection=false;

			if (isFocused() &&(StringUtil.minInt(selectionStart,selectionEnd)!=StringUtil.maxInt(selectionStart,selectionEnd))){
				hasSelection=true;
			}
			int oldMode=canvas.setMode(1);
			canvas.setFont(this.font.buffer);
		
			long textColor=getTextColor();
			if (outlined){
				canvas.setColor(textColor);
			}

			if ((flags&0x2000)!=0){
				String t=text;
				canvas.clipRect(new RectBox(getTextRect()));
				canvas.drawVerticalText(left,top,t);			
				canvas.restore();

			}
			else if (outlined && hasSelection){ // to draw highlighted text
				String t=text;
				
				canvas.clipRect(new RectBox(getTextRect()));
				canvas.drawTextLine(left,top,t,false,getTextRect(),flags);
				canvas.restore();
			}
			else if(CProfile.IsTabbedTextOut()){
				canvas.drawText(left,top,StringUtil.substringFrom(text, textOffset),1 ,0,0);
			} 
			else {
				String t=text;
				canvas.clipRect(new RectBox(getTextRect()));
				if(autoWrap||getPage().wrapText){
					int refX=getItemRect().getLeft()+getPaddingLeft();
					if(left<refX){
						left=refX;
					}
					
					canvas.drawEllipsizedText(left,top,(int)getContentBounds(true).widthDouble(),t.substring(textOffset),false,getTextRect(),flags);
				}
				else {
					canvas.drawTextLine(left,top,t.substring(textOffset),false,getTextRect(),flags);
				}
				
				canvas.restore();

			}
			canvas.restoreFont();
			canvas.setMode(oldMode);
			if (outlined){
				canvas.setColor(0L);
			}
		}
		
		@Override
		public boolean insertText(String text,boolean select){
			if ( !isEditable()) return false;
			if ((isRunMode() && (isReadOnly() ||getPage().isLocked())) ){
				return false;
			}
			if (!isWritable()) return false;
			return insertAtCursor(text,select);
		}
		
		public boolean commitInput(String target,String converted){
			int type=getType();
			if (!(type==1 
					||type==5 
					||type==18 
					||type==19 
					||type==25 
					||type==7) 
				)return false;
			String trail=getPromptText();
			if (StringUtil.isEmptyString(trail)) {
				return false;
			}
			if (target==null || StringUtil.isEmptyString(target)){
				if (trail.charAt(0)!= '@' && trail.charAt(0)!= ':'){
					return false;
				}
				text=MacroScript.expandBuffer(getHost(),new StringBuffer(trail));
				TextItem.raiseMaxCode(text.length());
				if (getScript()!=null &&getScript().hasBlock(6)){
					getPage().setItemText(this,text);	
					getScript().runBlock(this,6,true);
					getPage().afterScript(this);
				}
				
					
			}
			else {
				if (StringUtil.compareIgnoreCase(trail, target)!=0){
					return false;
				}
				text=converted;
				raiseMaxCode(converted.length());
				if (getScript()!=null && getScript().hasBlock(6)){
					getPage().setItemText(this,text);	
					getScript().runBlock(this,6,true);
					getPage().afterScript(this);
				}
				
			}
			resetCache();
			refresh();
			return true;
		}
		
		public void drawOutline(CanvasDrawer canvas) {
			int stp=GridView.stepFor(canvas);
			drawText(canvas, -stp, 0, true);
			drawText(canvas, 0, stp, true);
			drawText(canvas, stp, 0, true);
			drawText(canvas, 0, -stp, true);
			drawText(canvas, -stp, -stp, true);
			drawText(canvas, -stp, stp, true);
			drawText(canvas, stp, stp, true);
			drawText(canvas, stp, -stp, true);
		
			canvas.setColor(getTextColor()^0xffffffL);
			drawText(canvas, 0, 0, false);	
	
		}
		
		
		
	
		
		public void drawBody(CanvasDrawer canvas) {
			drawContents(canvas,null);
		}

		
		public void drawContent(CanvasDrawer canvas) {
			drawItem(canvas,0,0);
		}

		@Override
		public boolean onArrowKey(int key) {
			if (!isEditable()) return false;
			if (!hasInputFocus()) return false;
			int maxLen=getLength();
			int cursor=cursorPos;
			// shift held: keep the selection anchor
			int shift=((NoOpHooks.defaultValue(16)&0x80)!=0)?1:0;
			if (shift==0 && hasSelection()) {
				clearSelection();
			}
			switch(key){
			case 37:
				if(((flags&0x2000)==0) && cursor>=1){
					cursor=measureHit(cursor, 1);
					if(cursor<0) {
						return false;
					}
				}
				else 
					return false;

				break;
			case 39:
				if(((flags&0x2000)==0) && cursor<maxLen){
					cursor=measureHit(cursor, 2);
					if(cursor<0) {
						return false;
					}
				}
				else 
					return false;

				break;
			case 38:
				if(((flags&0x2000)!=0) && cursor>=1){
					cursor=measureHit(cursor, 1);
					if(cursor<0) {
						return false;
					}
				}
				else 
					return false;
				
				break;
			case 40:
				if(((flags&0x2000)!=0) && cursor<maxLen){
					cursor=measureHit(cursor,2);
					if(cursor<0) {
						return false;
					}
				}
				else 
					return false;
				break;
				
			case 36:
				cursor=measureHit(cursor,16);
				break;
			case 35:
				cursor=measureHit(cursor,32);
				break;
			default:
				return true;
			}
			setCursor(cursor, shift);
			return true;
	
		}

		
		

		
		@Override
		public void setText(String text){
			text=text.replaceAll("\r","");
			this.text=text;
			raiseMaxCode(this.text.length());
			if(isNumberOnly() && TextUtils2.isEmptyDate(this.text)){
				this.text="";
			}

			if(!isNumeric()&& !hasNewlines() && getType()!=9 && (isCurrent() || getRule()==null)){
				int limit=getMaxLength();
				
				if (limit>0 && TextUtils2.displayLength(this.text)>limit){
					this.text=TextUtils2.fitToDisplayLength(this.text,limit);
				}
			}

			
			selectionEnd= selectionStart= cursorPos= this.text.length();
			textOffset=0;
			applyCase();
			resetCache();
			invalidate(getContentBounds(false));
			if(hasCaption()){
				getPage().updateCaption(this);
			}
		}

		
		@Override
		public void setTitle(String text){
		
			record.setTrailer(text);
		
		}
		
		
		
		@Override
		public void applyStyle(FontAttr style){
			
			style.mergeFrom(textStyle);
		}
		

		
		@Override
		public void paintSelf(CanvasDrawer canvas) {
			drawContents(canvas, null);
		}

		
		public boolean insertAtCursor(String insert,boolean selectOnly){
			if (isEditable()){
				int insertLength;
				int selectOnlyLength=0;
				insertLength=insert.length();
				if (insertLength<1) {
					refresh();
					return false;
				}
				if (isFilterInput()){
					TextHelper.hasBrackets(insert);

					insertLength = insert.length();
				}
				
				if(isDigitOnly()){
					String c="";
					for(int i=0;i<insertLength;i++ ){
						if (StringUtil.isDigitChar(insert.charAt(i))){
							c=c+insert.charAt(i);
						}
					}
					insert=c;
					insertLength=insert.length();
				}
				
				normalizeSelection();
				int limit=0;

				if (! isNumeric() && !hasNewlines() && getType()!=9){
					limit= getMaxLength();
				}
				else if (getType()==9 && CProfile.IsUseCodeItemLength()){
					limit=getMaxLength();
				}
	
			
				if (limit>0){
					int currentLen=TextUtils2.displayLength(text);
					insertLength=TextUtils2.displayLength(insert);
					
					if ( hasSelection()){
						selectOnlyLength=TextUtils2.displayLength(StringUtil.substringRange(text, (selectionStart), (selectionEnd-selectionStart)));
					}
					
					if((currentLen+insertLength-selectOnlyLength)>limit){
						insertLength=limit-currentLen+selectOnlyLength;
						if (insertLength<1) return false;
						insert=TextUtils2.fitToDisplayLength(insert,insertLength);
							
						insertLength=insert.length();
						if(insertLength<1) return false;
					}
				}
				int length=cursorPos;
				if (hasSelection()){
					text=StringUtil.removeRange(text, selectionStart, selectionEnd-selectionStart);
					selectionEnd=selectionStart;
				}
				text=StringUtil.insertString(text,length,insert);
				insertLength=insert.length();
				raiseMaxCode(text.length());
				deleteSelection2();
				onTextChanged();
				commitValue(false);
				cursorPos+=insertLength;
				selectionEnd=cursorPos;
				selectionStart=cursorPos;
				if(selectOnly){
					selectionStart-=insertLength;
				}
				applyCase();
				resetCache();
				onCursorMoved();
				refresh();
			} 
			else return false;
			return true;
		}

		
		public void setCursor(int pos,int flags){
			boolean hasSelection=(selectionStart!=selectionEnd);
		
			cursorPos=pos;
			selectionEnd=pos;
			if (flags==0){
				selectionStart=pos;
				if (hasSelection){
					resetCache();
				}
			}
			refresh();
			onCursorMoved();
		}

		
		@Override
		public int measureWidth(int group,boolean withGap) {
			String secondary="";
			if(group==2){
				if(hasSecondaryBullet() && (flags&0x20000)!=0){
					secondary=CProfile.GetStarBullet();
				}
				if(StringUtil.isEmptyString(secondary)){
					secondary=record.getString(16);
				}
			}
			else{
				if(hasPrimaryBullet() && (flags&0x10000)!=0){
					secondary=CProfile.GetStarBullet();
				}
				if(StringUtil.isEmptyString(secondary)){
					secondary=record.getString(15);
				}
			}
			if (!StringUtil.isEmptyString(secondary)){
				int v=GridView.toDevicePixels(1);
				
				int as=(cursorR!=null)?cursorR.getSize().posX:12;
				if (as>12){
					as=12;
				}
				as=as*v;
				return (withGap)?as+GridView.toDevicePixels(1):as;
			}
			if((group!=2)&&(hasPrimaryBullet())){
				return (withGap)?GridView.toDevicePixels(1)*3+GridView.toDevicePixels(1):GridView.toDevicePixels(1)*3;
			}
			if (group==2&& hasSecondaryBullet()){
				return (withGap)?GridView.toDevicePixels(1)*3+GridView.toDevicePixels(1):GridView.toDevicePixels(1)*3;
			}
			return 0;
		}

		
			
		public void drawItem(CanvasDrawer canvas,int dx,int dy){ 
			String saveText="";
			if (getType()==19||getType()==25){ 

			}
			else {
				int state=getPage().getGroupState(this);
				if (state==getGroupId()) {
	
					Rule mr=getRule();
					boolean noIndicator=
						(((hasLabel())||
						(getType()==7) ||
						(mr==null) ||
						(mr.size()<=0 ))
						&& 
						(!((isLookup()||isReference())&&isLabelShown())) 
						&& 
						!((hasLabel()&& isLabelShown())));
					String prefix="";
					if (CProfile.IsCategoryTitle()){
						prefix=getPage().getCategoryTitle(this);
						if (!StringUtil.isEmptyString(prefix)){
							prefix=prefix+": ";
						}
					}
					if(noIndicator){
						prefix =prefix+ getDisplayText();
						prefix+=" ";
					}
					prefix=prefix+getLabel();
					String title=getPage().getGroupSummary(this);
					prefix+=title;
		
					RectBox cClip = getFrame();
					cClip.setRight(getPage().getHeaderRight());
					
					ShapePath cRegion=new ShapePath();
					if (!cRegion.addRectRegion(new RectBox(cClip))){
						return;
					}
					canvas.saveState();
					canvas.clipPath(cRegion);
					int stp=GridView.toDevicePixels(1);
					int left=cClip.getLeft()+stp*3;
					
					int top=cClip.getTop()+(cClip.height()-ButtonImages.getButtonSize(5))/2;
					ButtonImages.drawExpand(canvas,left,top,!getPage().isCollapsed(this));
					
					left+=ButtonImages.getButtonSize(5)+stp*2;
					
					FontAttr lb=textStyle;
					GlyphCache a= GlyphCache.getDefault(lb.fontId,lb.fontSize,lb.styleFlags|1);
				
					top=cClip.getTop()+(cClip.height()-a.getAscent())/2+stp; 
					int oldMode=canvas.setMode(1);
					canvas.setFont(a.buffer);
					canvas.setColor(getTextColor());
				
					canvas.drawText(left,top,prefix);
					left+=canvas.measureText(prefix).posX;
					canvas.restoreFont();
					canvas.setMode(oldMode);
					canvas.restoreSavedState(-1);
			
					getPage().drawGroupTail(canvas, getIndex(), left);
					return;
				}
				
				if(getPage().isFolded(this)) {
					return; 
				}
				if (state>=0){
					if (!getPage().isGroupVisible(this)){
						return;
					}
				}
				else if (isGrouped()) {
					if (isGroupHead() && CProfile.IsGroupEdit()){
						return;
					}
					
					if(! getHost().GetCurObj().equals(getPage())){
						return;
					}
					if(getHost().GetMode()!=2|| getPage().getLinkIndex()!=getIndex())  {
						return;
					}
				}
			}
			
			if (isHiddenInRun()&&isRunMode() && getPage().isRunView()&&!isAlwaysVisible()){
				return;
			}
			RectBox clipR=new RectBox();
			canvas.getClipBounds(clipR);

			RectBox cClip=getContentBounds(true);

			if (!clipR.intersectWith(clipR, cClip)){
				return;
			}
			boolean changedClip=false;
			if (hasLabel()||isReference() ||(bounds.getLeft()<cClip.getLeft()||bounds.getRight()>cClip.getRight()||bounds.getTop()<cClip.getTop()||bounds.getBottom()>cClip.getBottom())){
				ShapePath cRegion=new ShapePath();
				if (!cRegion.addRectRegion(clipR)){
					return;
				}
		
				canvas.saveState();
				canvas.clipPath(cRegion);
				changedClip=true;		
			}
		
			
			if(hasImage()){
				
				drawImage(canvas);
				if (changedClip){
					canvas.restoreSavedState(-1);
				}
				return;
			}
			
			
			if (drawBackground(canvas,textStyle.colorValue)){
				if (changedClip){ 
					canvas.restoreSavedState(-1);
				}
				return;
			}
			CStringArray marks=new CStringArray();
			CWordArray markPos=new CWordArray();
			// character positions marked with \u0003 are shown as '*'
			String mask=getMaskText(true);
			if (StringUtil.indexOfChar(mask,'\u0003')>=0){
				saveText=text;
				for (int n=0;n<text.length()&&n<mask.length();n++){
					if (mask.charAt(n)=='\u0003'){
						text=StringUtil.setCharAt(text,n,'*');
					}
				}
				if (isNumberOnly() && TextUtils2.isEmptyDate(saveText)){
					text="";
				}
				lastLaidOut=null;
				layoutText();
			}
			boolean focused=isFocused();
			if (!focused && isRunMode() && !StringUtil.isEmptyString(getMaskName()) && StringUtil.isEmptyString(getInputFormat())){
				if (StringUtil.isEmptyString(saveText)){
					saveText=text;
				}
				applyMask();
			}
			boolean drawPlain=!(!focused && (flags&0x4000)!=0 && isRunMode() && hasContent());
			if (drawPlain && (!isMultiline() || !drawWrapped(canvas,text,dx,dy))){
				Rule mr=getRule();
				String original=text;
				boolean drawValue;
				boolean restoreText;
				if (!hasLabel() && getType()!=7 && mr!=null && mr.size()>0 || !focused && (isLookup()||isReference()) && isLabelShown()){
					drawValue=false;
					restoreText=false;
				}
				else if (hasLabel() && isLabelShown() && (!focused || isReadOnly())){
					text=getLabel();
					if (StringUtil.isEmptyString(text)){
						text=original;
					}
					drawValue=true;
					restoreText=true;
				}
				else {
					if (!focused && !StringUtil.isEmptyString(text) && (!StringUtil.isEmptyString(record.getFontFace()) && getValue().getDouble()<0.0 || !StringUtil.isEmptyString(record.getUnitText()))){
						saveText=text;
						text=getDisplayText();
					}
					drawValue=true;
					restoreText=false;
				}
				if (drawValue){
					drawX=bounds.getLeft()+dx;
					drawY=bounds.getTop()+dy;
					if (isPassword()){
						int x=drawX+GridView.toDevicePixels(1);
						int y=(int)(getItemRect().getTop()+getItemRect().heightDouble()/2.0);
						int count=getLength();
						int radius=GridView.toDevicePixels(1);
						int stepX=GridView.toDevicePixels(4);
						int dotsWidth;
						if (count>1){
							dotsWidth=stepX*count-stepX;
						}
						else if (count==1){
							dotsWidth=radius;
						}
						else {
							dotsWidth=0;
						}
						int align=flags;
						double offset;
						if ((align&0x40)!=0){
							offset=(getInnerBounds().widthDouble()-dotsWidth)/2.0;
							x=(int)offset+getInnerBounds().getLeft();
						}
						else if ((align&2)!=0){
							offset=getInnerBounds().widthDouble()-dotsWidth;
							x=(int)offset+getInnerBounds().getLeft();
						}
						for (int n=0;n<count;n++){
							long dotColor=ColorTable.contrastColor(textStyle.colorValue);
							canvas.saveState();
							canvas.setStyleParam(0,1,dotColor);
							canvas.setStyleColor(0,dotColor);
							canvas.drawCircle(x,y,radius,textStyle.colorValue);
							x+=stepX;
							canvas.restoreSavedState(0);
						}
					}
					else {
						int style=textStyle.styleFlags;
						if ((style&0x10)!=0){
							drawOutline(canvas);
						}
						else if ((style&0x20)!=0){
							drawShadow(canvas);
						}
						else {
							drawText(canvas,0,0,true);
						}
					}
					if (hasLabel() && !restoreText){
						int[] offset={0};
						String suffix=getSuffix(offset);
						int suffixGap=offset[0];
						if (suffixGap>0 && !StringUtil.isEmptyString(suffix)){
							drawTextAt(canvas, bounds.getLeft()+measureText().posX+getPaddingLeft()+suffixGap, bounds.getTop(), suffix);
						}
					}
					if (restoreText){
						text=original;
					}
				}
				else if (dx==0 && dy==0){
					if (focused && hasDependents() && mr!=null && mr.size()>0 && getLabel().equals(text)){
						drawX=bounds.getLeft();
						drawY=bounds.getTop();
						drawText(canvas,0,0,true);
					}
					else {
						int left=bounds.getLeft();
						if ((mr==null || mr.size()<1) && !hasLabel()){
							cClip.assign(getContentBounds(false));
							left=cClip.getLeft()+getPaddingLeft();
						}
						int top=bounds.getTop();
						int[] offset={0};
						String suffix=getSuffix(offset);
						String shown=hasLabel() && StringUtil.isEmptyString(suffix) ? text : suffix;
						drawTextAt(canvas, isLookup()||isReference() ? left+offset[0] : left, top, shown);
					}
				}
			}
			for (int n=0;n<marks.getCount()&&n<markPos.getCount();n++){
				String mark=marks.getAt(n);
				if (!StringUtil.isEmptyString(mark)){
					boolean inverted=mark.charAt(0)=='!';
					if (StringUtil.substringFromChar("<(!",mark.charAt(0))!=null){
						mark=StringUtil.removeCharAt(mark,0);
					}
					cClip.assign(bounds);
					GlyphCache markFont=font;
					if ((flags&0x2000)!=0){
						cClip.moveTop(markPos.getIntAt(n)+GridView.toDevicePixels(1));
						cClip.setBottom(cClip.getTop()+font.lineSpacing);
						cClip.setRight(cClip.getLeft()+font.lineSpacing);
						int space=bounds.width()-cClip.width();
						if (space>0){
							int align=flags&0x43;
							if (align==1){
								space=0;
							}
							else if (align==64||align==3){
								space/=2;
							}
							if (space>0){
								cClip.moveLeft(space);
								cClip.growRight(space);
							}
						}
					}
					else {
						cClip.moveLeft(markPos.getIntAt(n)+GridView.toDevicePixels(1));
						cClip.setRight(cClip.getLeft()+cClip.height());
					}
					int markSize=(int)(textStyle.fontSize*0.9);
					int maxWidth=(int)(cClip.height()*0.75);
					for (double scale=1.0;scale>0.3;scale-=0.1){
						FontAttr st=textStyle;
						markFont=GlyphCache.getOrCreate(st.fontId,markSize,st.styleFlags,scale,1.0,0);
						if (markFont.measure(mark).posX<maxWidth){
							break;
						}
					}
					int stp=GridView.stepFor(canvas);
					cClip.deflate(stp, stp);
					cClip.growRight(stp);
					if (inverted){
						long color=getTextColor();
						canvas.saveState();
						canvas.setStyleParam(0,1,color);
						canvas.setStyleColor(0,color);
						canvas.drawRect(cClip);
						canvas.restoreSavedState(0);
						int oldMode=canvas.setMode(1);
						canvas.setFont(markFont.buffer);
						canvas.setColor(color^0xffffffL);
						canvas.drawTextInRect(mark,cClip,37L);
						canvas.restoreFont();
						canvas.setMode(oldMode);
					}
					else {
						int oldMode=canvas.setMode(1);
						canvas.setFont(markFont.buffer);
						canvas.setColor(getTextColor());
						canvas.drawTextInRect(mark,cClip,37L);
						canvas.restoreFont();
						canvas.saveState();
						canvas.setStyleParam(0,1,getTextColor());
						canvas.drawRect(cClip);
						canvas.restoreSavedState(0);
						canvas.setMode(oldMode);
					}
				}
			}
			if (!StringUtil.isEmptyString(saveText)){
				text=saveText;
			}
			if (changedClip){
				canvas.restoreSavedState(-1);
			}
			
		}
		
		@Override
		public int[] getSelectionState(int offset, int x, int y) {
			return new int[]{cursorPos,selectionStart,selectionEnd};
		}

		@Override
		public boolean setSelection(int start,int end){
			int length=getLength();
			int caretPos;
			int anchorPos;
			if ( start<0)
				caretPos=length;
			else 
				caretPos=start;

			if ( caretPos>length)
				caretPos=length;
			if ( end > length )
				anchorPos=length;
			else
				anchorPos=end;
			selectionEnd=caretPos;
			selectionStart=caretPos;
			cursorPos=caretPos;
			if ( anchorPos > caretPos )
				selectionEnd=anchorPos;
			onCursorMoved();
			return true;
	
		}

		
		public void drawTextAt(CanvasDrawer canvas, int x, int y, String text) {
			
			drawColoredText(canvas, x, y, text, -1L);
		}
	
		
		
		@Override
		public boolean applyAttribute(String name,VData value){
			super.applyAttribute(name,value);
			if (name==null)
				return false;
			if(name.charAt(0)=='@'){
				String substring=name.substring(1);
				int callId=MacroScript.propertyCode(substring);
				if (callId!=2313){
					return false;
				}
				else{
					autoWrap=value.getM_b();
				}
			}
			else return false;
			return true;
		}
		
	
		public void drawColoredText(CanvasDrawer canvas,int xPos,int yPos,String text,long color){
			if (StringUtil.isEmptyString(text)){
				return;
			}
			GlyphCache f=font;
			if (color==-1){
				color=getTextColor();
			
				if(hasLabel() && !isLabelShown()){
					FontAttr lb=textStyle;
					f=GlyphCache.getDefault(lb.fontId,lb.fontSize,0);
					if (!getPage().isLocked()){
						color=adjustColor(resolveColor(ColorTable.getShadow()));				
					}		
				}
			}
	
			int oldMode=canvas.setMode(1);
			canvas.setFont(f.buffer);
			canvas.setColor(color);
			canvas.clipRect(new RectBox(getItemRect()));
		
			canvas.drawText(xPos,yPos,text);
			canvas.restore();
			canvas.setMode(oldMode);
			canvas.restoreFont();
			
		}

		@Override
		public boolean applyTextChange(String displayText,String updatedText) {
			
			return commitInput(displayText,updatedText);
		}

		public boolean drawLines(CanvasDrawer canvas,String text){
			return drawWrapped(canvas,text,0,0);
		}
		
	
		public boolean drawWrapped(CanvasDrawer canvas,String paragraphText,int dx,int dy){
			String formatName=paragraphText.replace("\\n", "\n").replace("\r\n", "\n");
			CStringArray dest=new CStringArray();
			TextHelper.split(formatName, dest,'\n',true,false);
			RectBox gap= getContentBounds(true);
			gap.moveLeft(getPaddingLeft());
			int hAlign=getFlags();
			hAlign=hAlign & 67;
			int step=GridView.toDevicePixels(1);
			if (hAlign!=1 && getReservedWidth()!=0){
				gap.growRight(-step*12);
			}
			if (dest.getCount()==1){
				for (int i=0;i<dest.getCount();i++){
					if (font.measure(dest.getAt(i)).posX>gap.width()){
						String source=dest.getAt(i);
						int j=0;
						while (j<source.length()){
							if ((j<=0) || font.measureText(source,j+1).posX<=gap.width()){
								j++;
							}
							else break;
						}
						if (j>0 && j<source.length()){
							dest.insertAt(i+1,StringUtil.trimLeadingWhitespace(StringUtil.substringFrom(source,j)));
							dest.setAt(i,StringUtil.trimTrailingWhitespace(source.substring(0,j)));
						}
					}
				}
			}
			if (dest.getCount()<1) return false;
			if ((this.flags&0x100000)==0&& CProfile.IsAutoResize()  && !getPage().isRunView() && getPage().isAutoSize()){
				fontScale=100; 
				FontAttr c=textStyle;			
				font=GlyphCache.getDefault(c.fontId,c.fontSize,c.styleFlags);
				// dx holds the smallest spare width of all lines
				dx=0;
				for (int k=0;k<dest.getCount();k++){
					Point2 size=font.measure(dest.getAt(k));
					int spare=gap.width()-size.posX;
					if (spare<dx){
						dx=spare;
					}
				}
				while (dx<0&&fontScale>CProfile.GetMinFontWidth()){
					fontScale-=5;
					c=textStyle;		
					font=GlyphCache.getOrCreate(c.fontId,c.fontSize,c.styleFlags,(double)fontScale/100,1.0,0);
					dx=0;
					for (int k=0;k<dest.getCount();k++){
						Point2 size=font.measure(dest.getAt(k));
						int spare=gap.width()-size.posX;
						if (spare<dx){
							dx=spare;
						}
					}
				}
			}
			int i=font.getAscent();
			if (dest.getCount()>1 ){
				i+=step;
			}
			int ypos=gap.getTop()+(gap.height()-i*dest.getCount())/2+step;
			if (ypos<gap.getTop()) ypos=gap.getTop();
			
			bounds=new RectBox(gap.getRight(),ypos,gap.getLeft(),ypos);
			
			int oldMode=canvas.setMode(1);
			canvas.setFont(font.buffer);
			canvas.setColor(getTextColor());
			for (int n=0;n<dest.getCount();n++){
				int left=gap.getLeft();
				Point2 as=font.measure(dest.getAt(n));
				if (hAlign!=1){
					if (hAlign==2){
						left+=(gap.width())-as.posX;
					}
					else if (hAlign==64){
						left+=(gap.width()-as.posX)/2;
					}       
					
				}
				canvas.drawText(left+dx,ypos+dy,dest.getAt(n));
				ypos+=i;
				if(left<bounds.getLeft()){
					bounds.setLeft(left);
				}
				if((left+as.posX)>bounds.getRight()){
					bounds.setRight(left+as.posX);
				} 
			} 
			bounds.setBottom(ypos-step); 
			canvas.setMode(oldMode);
			canvas.restoreFont();
			return true;
		}
		
		@Override
		public void readState(BinaryReader r) {
			super.readState(r);
			int gMask = r.readShort();
				
			textStyle.readFrom(r);			
			if((gMask&0x01)!=0){
				text=CIO.Encode(r);
			}	
			if ((gMask&0x02)!=0){
				flags=r.readInt();
			}
			if ((gMask&0x08)!=0){
				maxChars=r.readShort();
			}
			GlyphCache c;
			if (getPage().printContext!=null){
				c=new GlyphCache();	
				FontAttr e=textStyle;
				c=c.create(e.fontId,e.fontSize,e.styleFlags,(double)fontScale/100,1.0,0);
			}
			else{
				FontAttr e=textStyle;
				c=GlyphCache.getOrCreate(e.fontId,e.fontSize,e.styleFlags,(double)fontScale/100,1.0,0);
			}
			font=c;
			
			
			if (!StringUtil.isEmptyString(text) && (text.charAt(0)==':'||text.charAt(0)=='@')) {
				 setTitle(text);
			}
			
		
			alignFlags=flags&0x43;
			resetCache();
				
		}
		
		
		@Override
		public boolean applyStyleWithFlags(FontAttr styleData, int mask,boolean updateTitle){
			super.applyStyleWithFlags(styleData,mask,updateTitle);
			textStyle.copyFields(styleData, mask);			
			fontScale=100;
			FontAttr c=textStyle;
			font=GlyphCache.getDefault(c.fontId,c.fontSize,c.styleFlags);
			applyCase();
			resetCache();
			refresh();
			int delay=0;
			if ((textStyle.styleFlags&0x800)!=0){
				delay=500;
			}
			getPage().scheduleFit(this,delay,true);
			if (updateTitle){
				return true;
			}
			else {
				return relayout(false);
			}
		}


		@Override
		public void setBackground(int group,String path) {
			

			if (getType()==5) return;
			super.setBackground(group, path);
			record.setEntryText(group==2?16:15, "");
			if (cursorR!=null) {
				cursorR=null;
				resetCache();
				refresh();
			}
			if (StringUtil.isEmptyString(path)) {
				return;
			}
			String targetPath=CProfile.GetButtonPath(CProfile.SetPath(path));	
			if (CIO.FileExist(targetPath)==0){
				return ;
			}
			if ((getFlags()&0x2000)!=0) {
				return;
			}
			record.setEntryText(group==2?16:15, targetPath);
			resetCache();
			refresh();
		}
		
		public static void resetMaxCode() {
			TextItem.maxCode = 0;
		}

		
		@Override
		public boolean hasSecondaryBullet(){
			return (flags&0x200)!=0;
		}

		
		@Override
		public void setMaxChars(int length){
			maxChars=(length<0)?0:length;
			resetCache();
			refresh();
		}
		
		@Override
		public void resetText(){

			text=getDisplayText();
		
			record.clearCode();
			record.clearSubtitle();
			resetCache();
		}

		@Override
		public boolean hasContent(){
			return !isTextEmpty();
	
		}
		
		@Override
		public boolean isFilterInput(){

			return (textStyle.styleFlags&0x4000)!=0;
		}
		
		
		@Override
		public boolean setFlags(int newFlags){
			if (newFlags ==-1)return false;
			newFlags=newFlags&0xcf;
		
			int currentFlags=getFlags();
			if ((newFlags&0x43)==0){
				newFlags=newFlags | (currentFlags&0x43);
			}
			if ((newFlags&0x8c)==0){
				newFlags=newFlags | (currentFlags&0x8c);
			}
		
			if (newFlags==(flags&0xcf)) return false;
			super.setFlags(newFlags);
			flags=(flags&0x7ffff300)|newFlags;
			alignFlags=flags&0x43;
			resetCache();
			refresh();
			return true;
		}

		
		@Override
		public boolean setFlagsMasked(int value){
			if (value ==-1)return false;
			int mt=value&0x7ffff300;
			if (mt==(0x7ffff300&flags)) return false;
			super.setFlagsMasked(mt);
			flags=mt|(flags&0xcf);
			alignFlags=flags&0x43;
			resetCache();
			refresh();
			return true;
		}

		

		@Override
		public GlyphCache getFont() {
			return font;
		}
		
		
		@Override
		public String getText(){
			return text;
		}
		
		
		
		public boolean canEdit(int state) {
			String trail=record.getString((state==2)?16:15);
		
			if (StringUtil.isEmptyString(trail)){	
				if (  (state!=2)&&(!hasPrimaryBullet())){
					return false;
				}
				if (state==2 && (!hasSecondaryBullet())){
					return false;
				}
			}
			if (getType()==19||getType()==25) return false;
			int key= getPage().getGroupState(this);
			if (key==getGroupId()) {
				return false;
			}
			if (getPage().isFolded(this)) {
				return false;
			}
			if (key>=0) {
				if (!getPage().isGroupVisible(this)){
					return false;
				}
			}
			else if (isGrouped()) {
			
				if(! getHost().GetCurObj().equals(getPage())){
					return false;
				}
				if(getHost().GetMode()!=2|| getPage().getLinkIndex()!=getIndex())  {
					return false;
				}
			}
			if (StringUtil.isEmptyString(text)){
				MacroBlock item=getPage().getItemInfo(this.getIndex());
				if (item==null||item.isOptionFour()){
					return false;
				}
			}
			return true;
		}

		
		@Override
		public int getFlags(){
			return flags;
		}

		
		public int getBulletWidth(int item) {
			
			return measureWidth(item, false);
		}

		
		/** The item's rectangle; bounds here is where its text was laid out. */
		@Override
		public RectBox getBounds() {
			return super.getBounds();
		}

		@Override
		public void setFocused(boolean focused) {
			super.setFocused(focused);
			updateDisplayState();
		}
		
	
		/** Moves the caret from oldPos in direction; the plain text item keeps the position. */
		public int moveCaret(int oldPos, int direction) {
			return oldPos;
		}

		public RectBox getFrame(){
			return getBounds();
		}

		@Override
		public RectBox getInnerBounds(){
			return getContentBounds(false);
		}
		
		@Override
		public String getPromptText(){
			
			return record.getPart();
		}
		
		
		@Override
		public void deleteSelection(){
			
			if (isEditable()){
				if (!isWritable()){
					return ;
				}
				RectBox range=bounds;
				int delCount;
				int dLen=1;
				if (hasSelection()){
					normalizeSelection();
					cursorPos=StringUtil.minInt(selectionStart,selectionEnd);
					dLen=selectionEnd-selectionStart;
					if (dLen<1) return;
				}
				delCount=cursorPos;
				if (delCount+dLen>getLength()) return;
		
				text=StringUtil.removeRange(text, delCount, dLen);
			
				deleteSelection2();
				onTextChanged();
				commitValue(false);
				resetCache();
				selectionEnd=cursorPos;
				selectionStart=selectionEnd;
				onCursorMoved();
				range.setToUnion(range,bounds);
				invalidate(range);
			}
		}

	
		@Override
		public int getType() {
			return 1;
		}
		
		public void applyCacheEnabled(boolean cached){
			if (cached){
				lastLaidOut=null;
						
			}
			super.setCacheEnabled(cached);
		}

		
		@Override
		public void onActivate() {
			syncValue();
			resetCache();
			refresh();
			super.onActivate();
		}
		
		@Override
		public String getDisplayText(){
			if(StringUtil.isEmptyString(text)) return text;

			if ((!StringUtil.isEmptyString(record.getFontFace()))&&getValue().getDouble()<0){
				String substr=text.replace("-","");
				return record.getFontFace().replace("{value}",substr);
			}
			else if(!StringUtil.isEmptyString(record.getUnitText())){
				String unitText=record.getUnitText();
				int start=StringUtil.indexOfNullSafe(unitText,"{value");
				if (start<0){
					if(isDate()){
						if (TextUtils2.isEmptyDate(text))return new String();
						int phoneDay=StringUtil.parseIntValue(TextUtils2.filterChars(text,"[DIGIT]"));
						if (phoneDay>0){
							return TextUtils2.formatDateWithMask(new VData(phoneDay), unitText);
						}
					}
					return text;
				}
				int end=StringUtil.indexOfCharFrom(unitText, '}', start);
				if (end<0) return text;
				String r=text;
				if (end>start+7){
					String subr=StringUtil.substringRange(unitText,start+7,end-start-7).toUpperCase();
					boolean thousandSEP=false;
					boolean noTrailingZeros=false;
					if (StringUtil.indexOfChar(subr, ',')>=0){
						subr=TextUtils2.removeChar(subr, ',');
						thousandSEP=true;
					}
					if (StringUtil.indexOfChar(subr, 'P')>=0){
						subr=TextUtils2.removeChar(subr, 'P');
						noTrailingZeros=true;
					}
					int pres=StringUtil.parseIntValue(subr);
					if (pres>0){
						r=TextUtils2.formatDecimal(getValue().getDouble(), pres);
					}
					if (noTrailingZeros){ 
						int dot=StringUtil.indexOfChar(r,'.');
						if (dot>=0){
							int idx=r.length()-1;
							while ((idx>=dot) && (('1'>r.charAt(idx)) || (r.charAt(idx)>'9'))){
								idx--;
							}
							r=r.substring(0,idx+1);
						}
					}
					if (thousandSEP){
						r=TextUtils2.formatNumberGrouped(r);
					}
				}
				return StringUtil.insertString(StringUtil.removeRange(unitText,start,end-start+1), start, r);
			}

			return text;
		}
		
		@Override
		public void scrollToCursor() {
			if (isCurrent() ){
				getHost();
				if (CEditWnd.fileRunDone && getType()==2 && getPage().getPopup()==null){
					
					getHost().MoveScroll(getFrame());
				}
			}	
		}
		
		@Override
		public boolean onPrepare(){
			super.onPrepare();
			
			
			if ((textStyle.styleFlags&0x800)!=0){
				getPage().scheduleFit(this,500,true);
			}
			
			if(getType()!=1)return true;
			if (StringUtil.isEmptyString(CProfile.GetStarBullet())) return true;
			int n=text.length();
			if (n<1) return false;
			if (hasSecondaryBullet()&&n>1){
				if (text.charAt(n-1)=='*'){
					flags|=0x20000;
					text=text.substring(0, n-1);
				}
			}
			if (hasPrimaryBullet() && text.charAt(0)=='*'){
				flags|=0x10000;
				text=StringUtil.removeCharAt(text, 0);
			}
			return true;
		}
		
		@Override
		public boolean acceptsInput(){
			return true;
		}

		
		@Override
		public int onLeave() {
			if (isEditable()) {
				super.onLeave();
				resetCache();
				refresh();
				scrollToCursor();
			}
			return 2;
		}

		
		
		@Override
		public void updateDisplayState(){
			setHidden(false);
			refreshState();
	
			if (!isShown()) return;
			boolean hidden=getPage().isItemHidden(this);
			setHidden(hidden);
			if (isGrouped() )   {
				if (!getPage().isPreview()){
					addState(4);
				}
				super.updateDisplayState();
				Cell pre=getPage().getItemAt(getIndex()-1, getGroupId());
				if (pre!=null&&!getPage().isPreview()){
					pre.addState(8);
				}
			}
		}

		
		
		@Override
		public RectBox getContentBounds(boolean footer){
			RectBox baseBox=super.getContentBounds(footer);
			if(getType()!=1) return baseBox;
			if ((getFlags()&0x43)==1){
				
				return baseBox;
			}
			
			if (getPage().getButtonCount(this)!=0){
				Point2 er=measureText();
				int s=GridView.toDevicePixels(12);
				if (baseBox.width()-s>er.posX){
					baseBox.growRight(-s);
				}
			}
			
			return baseBox;
		}
		
		public void drawContents(CanvasDrawer canvas, RectBox cClip){	
			RectBox clipR=new RectBox();
			if(!getVisibleRect(clipR)){
				return;
			}
			
			super.paintSelf(canvas);
			if (eventHandler!=null){
				eventHandler.setMessage(text);
				return;
			}
			int type=getType();
	
			
			if (type==1 &&getPage().isRunView()&&(!getPage().isEditingRecord())&&isRunMode()) {
				MacroBlock item=getPage().getItemInfo(this.getIndex());
				if ((item==null)||(item.isOptionFour()&&getPage().getRecordIndex(getIndex())<0)){
					return;
				}
			}
			
			
			if (isRunMode() && isDisplayOnly()){
				String saveText=text;
				text=getText();
				Rule r=getRule();
				if (r!=null){
					text=r.format(getHost(), text).getM_str();
				}
				layoutText();
				drawContent(canvas);
				text=saveText;
				resetCache();
				return;
			}
			layoutText(); 
			clipR.assign(getItemRect());
			if (clipR.width()<= GridView.toDevicePixels(4)){ 
				return;
			}
			
			if(isNumeric()&& !allowsOverflow() && isRunMode() && CProfile.GetOverflow()>0 && getPage().isRunView()&& !isFocused() && !getPage().isFolded(this)){
				clipR.assign(getContentBounds(true));		
				if ((bounds.getLeft()<clipR.getLeft())|| (clipR.getRight()<bounds.getRight()) ){
					String saveText=text;
					
					text=StringUtil.repeatChar(CProfile.GetOverflow(), saveText.length());
					resetCache();
					layoutText();
					
					drawContent(canvas);
					text=saveText;
					resetCache();
					return;
				}
			}
			if (getPage().getActiveRow()<0 &&getExpandState()!=0) {
				clipR.assign(getExpandRect());
				int o=getPage().getGroupState(this);
				if (o>=0){
					ButtonImages.drawExpand(canvas, clipR.getLeft(), clipR.getTop(), o==0);
				}
			}
			
			
			drawContent(canvas);
			drawPrompt(canvas,1);
			drawPrompt(canvas,2);
			if (getType()==1 ){
				drawPlaceholder(canvas);
			}

		}

	
		@Override
		public int getMaxChars(){
			return maxChars;
		}


		

		
		public void normalizeSelection() {
			int start=selectionStart;
			int end=selectionEnd;
			selectionStart=StringUtil.minInt(start,end);
			selectionEnd=StringUtil.maxInt(start,end);
			cursorPos=selectionStart;
		}


		@Override
		public boolean hasPrimaryBullet(){
			return (flags&0x100)!=0;
		}

		
		public boolean validateContent(){
			if(!isRunMode()) return true;
			MacroScript s=getScript();
			if (s!=null){
				StringBuffer buf=new StringBuffer();
				if (((s.readValueAt(this, 6, 91, buf) && !StringUtil.isEmptyBuffer(buf))
						||s.readValueAt(this, 7, 91, buf) && !StringUtil.isEmptyBuffer(buf))
						){
					setModified(false);
					if (! VData.MakeData(getHost(), buf.toString()).IsTrue()){
						showMessage(5209, 5122);
						commitValue(false);
						return false;
					}
				}
			}
			if (!isRequired()){
				return true;
			}
			if (StringUtil.isEmptyString(getText()) || getData().IsNull() ){
				if (!hasContent()){
					showMessage(5208, 5122);
					commitValue(false);
					return false;
				}
			}
			return true;
		}

		
		
		public void drawShadow(CanvasDrawer canvas){
			int step=GridView.stepFor(canvas);
			canvas.setColor(8355711L);
			int n=textStyle.fontSize/10+1;
			for (int i=n;i>0;i--){
				drawText(canvas, step*i, step*i, false);
			}
			drawText(canvas, 0, 0, true);
		}

		
		@Override
		public void resetOnLoad() {
			super.resetOnLoad();
			maxChars=0;
			if (getPage().isRunView() && (hasBackgroundImage()|| hasPrimaryBullet() || hasSecondaryBullet())) {
				MacroBlock item=getPage().getItemInfo(getIndex());
				if (item != null && item.isOptionFour()) {
					String footer = (hasPrimaryBullet()) ? getPage().getBulletPath(1) : "";
					String trail = (hasSecondaryBullet()) ? getPage().getBulletPath(2) : "";

					setBackground(1, footer);
					setBackground(2, trail);
				}
				setImagesLoaded(false);
			}
		}	
	
		
		public void layoutText(){
			if (equals(lastLaidOut)) return;
			if (isMultiline()){
				lastLaidOut=null;
				return;
			}
			int alignment=flags;
			int alignMask=alignment&67;
			CanvasDrawer canvas=getHost().memCanvas;
			FontAttr st=textStyle;
			canvas.setFont(GlyphCache.getDefault(st.fontId,st.fontSize,st.styleFlags).buffer);
			
			boolean suppressPlaceholder=isFocused();
			if (alignMask ==3 && hasLabel() && (suppressPlaceholder || !isLabelShown())){
				alignMask=1;
			}
			
			String placeholder="";
	
			if (!suppressPlaceholder && isRunMode() && !StringUtil.isEmptyString(getMaskName()) && StringUtil.isEmptyString(getInputFormat())){
				if (StringUtil.isEmptyString(placeholder)){
					placeholder=text;
				}
				applyMask();
			}
			else if (!suppressPlaceholder && !StringUtil.isEmptyString(text) && (!StringUtil.isEmptyString(record.getFontFace())&&getValue().getDouble()<0 
					|| !StringUtil.isEmptyString(record.getUnitText())
				)){
				if (StringUtil.isEmptyString(placeholder)){
					placeholder=text;
				}
				text=getDisplayText();
			}
			Point2 size=measureText();
			RectBox localRect;
			localRect= getContentBounds(true);
			localRect.moveLeft(getPaddingLeft());
			if ((alignMask&0x40) !=0){
				localRect.moveLeft((localRect.width()-size.posX)/2);
			}
			else if((alignMask&2)!=0 ){
				int rightBoxDiff=localRect.width()-size.posX;
				if (rightBoxDiff>0){
					localRect.moveLeft(rightBoxDiff);
				}
			}
			int boxDiff=localRect.height()-size.posY;
			if ((alignment&0x80)!=0){
				localRect.moveTop((localRect.height()-size.posY)/2);
			}
			else if( (alignment&8) !=0&&boxDiff>0 ){
				localRect.moveTop(boxDiff);
			}	
			bounds=localRect;
			if (!StringUtil.isEmptyString(placeholder)){
				text=placeholder;
			}
			lastLaidOut=this;
			setCacheEnabled(false);
		}
		
		
		public int measureHit(int group,int paperTotalHeight){
			return 0;
		}
		

		
		
		public RectBox getTextRect() {
			return getContentBounds(true);
		}
		
		@Override
		public void syncValue() {
			

			if (!this.equals(getPage().getFocusItem())){
				return;
			}
			VData value=getValue();
			if (VData.IsEqualExact(value,getPage().getLastValue(),getCompareMode())){
				super.syncValue();
				return;
			} 
			setModified(false);
			getPage().setLastValue(value);
			getPage().notifyChanged(this,false);
			if (hasLabel()||isLookup()||isReference()||getRule()!=null){
				rebuildList();
				refresh();
			}
			if(getScript()!=null&&getScript().hasBlock(6)){
				getPage().setItemValue(this,value);
				getScript().runBlock(this,6,true);
				getPage().afterScript(this);
			}
			if (hasDependents()){
				if(getScript()!=null&&getScript().hasBlock(7)){
					getPage().setItemValue(this,value);
					getScript().runBlock(this,7,true);
					getPage().afterScript(this);
				}
				getPage().updateDependents(this);
			}
			getPage().afterChange(this);
		
			super.syncValue();
		}
		
	
		
		public long getTextColor() {
			long color=textStyle.colorValue;
			long custom;
			if (getType()!=5 &&getType()!=19&&getType()!=25&&!isColorLocked() && isRunMode()) {
				custom = getRunColor();
				if (custom == 0) {
					custom = getPage().getRunTextColor();
				}
				if (custom == -1) {
					custom = 0;
				}
				if (custom != 0) {
					color = custom;
				}
			}
			else if(getType()!=5 &&getType()!=19&&getType()!=25&& isHighlighted()) {
				custom = getHighlightColor();
				if (custom == 0) {
					custom = getPage().getHighlightTextColor();
				}
				if (custom == -1) {
					custom = 0;
				}
				if (custom != 0) {
					color = custom;
				}
			}
			return adjustColor(resolveColor(color));
		}
		

		
		@Override
		public void setColor(long c){
			super.setColor(c);
			textStyle.colorValue=c;
			resetCache();
			refresh();
		}

		
		public Point2 measureText() {
			CanvasDrawer canvas=getHost().memCanvas;
			String shownText;
			if (isPassword()){
				 StringBuilder sb = new StringBuilder();
				 for (int i = 0; i < text.length(); i++) {
				     sb.append("*");
				 }
				shownText=sb.toString();
				
				
			}
			else {
				shownText=text;
			}
			return canvas.measureText(shownText);
		}

		@Override
		public boolean isTextItem() {
			return true;
		}

	
		public int getLength() {
			return text.length();
		}


		
		public boolean supportsRichText(){
			return false;
		}
		
		@Override
		public void clearSelection(){
			if (!hasSelection()) return;
			selectionEnd=cursorPos;
			selectionStart=selectionEnd;
			refresh();
		}

		
		public boolean isMultiline() {
			int type=getType();
			if (type!=1) return false;
			if ((flags&0x2000)!=0) return false;
			if (StringUtil.isEmptyString(text)) return false;
			if (!isRunMode() &&isFocused()){
				return false;
			}
			if (StringUtil.indexOfNullSafe(text,"\n")>=0||StringUtil.indexOfNullSafe(text,"\\n")>=0||StringUtil.indexOfNullSafe(text,"\r\n")>=0) return true;
			return false;
		}
		
		
		public boolean supportsScrolling(){
			return false;
		}


		
		public boolean isNotNoise() {
			return (textStyle.styleFlags&0x8000)!=0;
		}
		

		
		@Override
		public void selectAll() {
			if (isRunMode()&&getPage().isLocked()){
				cursorPos =selectionEnd=selectionStart=0;
				return;
			}
			selectionStart=0;
			
			selectionEnd=getLength();
			if(hasLabel()&&isLabelShown()&&isReadOnly()){
				selectionEnd=getLabel().length();
			}
			cursorPos=selectionEnd;
			textOffset=0;
			refresh();
		}

		public boolean isTextEmpty(){
			return StringUtil.isEmptyString(text);
		}
		
		public boolean isLowerCase(){
			return (textStyle.styleFlags&0x2000)!=0;
		}
		
		public int getReservedWidth() {
			return 0;
		}

		
		@Override
		public void setCacheEnabled(boolean value) {
			applyCacheEnabled(value);
		}

		
		@Override
		public boolean isAutoFit(){
			return (flags&0x1000)!=0;
		}
		
		@Override
		public void markOneByte(){
			flags |= 0x80000;
		}
		
		public boolean hasSelection(){
			return selectionStart!=selectionEnd;
		}
		
		public boolean isUpperCase() {
			return (textStyle.styleFlags&0x1000)!=0;
		}

	
		
		@Override
		public Point2 getPreferredSize() {
			Point2 r=getBaseSize() ;
			if (isFloating()) return r;
			Cell helpItem=getPage().findItemAt(getIndex()+1,getGroupId());
			if (helpItem!=null &&helpItem.isFloating()) return r;
			r.posY+=font.getAscent()+GridView.getStep()*2;
			int min=GridView.getStep()*17;
			if (r.posY<min&& font.sizeKey>=9) r.posY=min;
			return GridView.ceilToGrid(r);
		}
		
		public void onCursorMoved(){}

	
		@Override
		public boolean isNumberOnly(){
			return (flags&0x4000)!=0;
		}
		
		
		public boolean applyMask() {
			CStringArray s=new CStringArray();
			TextHelper.tokenize(CProfile.GetMask(getMaskName(), true),s);
			if (s.getCount()<3) return false;
			int callId=MacroScript.commandCode(s.getAt(0));
			if (callId<1) return false;
			VArray a=new VArray();
			a.pushString(text);
			if (s.getCount()>2)a.pushString(s.getAt(2));
		
			if (s.getCount()>4)a.pushString(s.getAt(4));
			VData r=getHost().MakeFunc(s.getAt(0), a);
			text=r.getM_str();
			return true;
			
		}
		
		public void applyCase(){
			if (isUpperCase()){
				text=text.toUpperCase();
			}
			else if(isLowerCase()){
				text=text.toLowerCase();
			}

			
			if (isFilterInput()&&!StringUtil.isEmptyString(text)){
				TextHelper.hasBrackets(text);
			}
		}
		
	
		@Override
		public void resetCache(){
			applyCacheEnabled(true);
		}
	

		// The item's settings (marquee delay) and its link (marquee anchor target).
		public ItemProps props = new ItemProps();
		public ItemLink link = new ItemLink();
}
