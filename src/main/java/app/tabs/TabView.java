package app.tabs;

import app.common.GridView;
import app.common.Point2;
import app.grid.ControlBase;
import app.grid3.NativeViewPager;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.MacroScript;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;
import app.draw.CanvasDrawer;
import app.draw.Context2;

/**
 * 페이지를 전환하는 탭 버튼 컨트롤이다.
 * 
 *          버튼이 영역을 넘치면 좌우 스크롤 버튼을 함께 보여 준다.
 */
@SuppressWarnings("unused")
public class TabView extends ControlBase
{
    public CObArray items;
    public NativeViewPager viewPager; // 연결된 뷰페이저
    public int pendingPage = -1; // 뷰페이저를 쓸 때 알려 줄 페이지 번호
    public int savedPage; // 뷰페이저가 없을 때 기억해 둔 페이지 번호
    public int tabSide; // 탭 버튼 위치를 정하는 값
    public boolean visible; // 탭 보이기 상태
    public int indicator = 1; // 인디케이터 값
    public boolean layoutDirty; // 버튼 다시 배치가 필요한지
    public boolean finished; // 완료 상태 기억
    public int firstVisible; // 현재 화면에 처음 보이는 버튼 번호
    public int lastVisible; // 현재 화면에 보이는 버튼 범위의 끝 번호
    public String content; // 모든 탭에 적용할 그림 경로
    public FontAttr attrs; // 글꼴과 색 정보
    public boolean usesViewPager; // 뷰페이저를 쓰는지
    public int[] flags; // 상태 플래그
    public int selected; // 선택된 버튼 번호
    public long altTextColor; // 색 값
    public long borderPenColor; // 색 값
    /**
     * In load these four values come from the stream. Entries 1 and 3 default to entries 0 and 2.
     */
    public long[] fillColors;
    final int bit16 = 16; // 16번 플래그
    final int bit32 = 32; // 32번 플래그
    final int bit64 = 64; // 64번 플래그
    final int bit128 = 128; // 128번 플래그
    final int bit256 = 256; // 256번 플래그
    final int bit512 = 512; // 512번 플래그
    final int bit1024 = 1024; // 1024번 플래그
    final int bit2048 = 2048; // 2048번 플래그
    final int bit4096 = 4096; // 4096번 플래그
    final int bit8192 = 8192; // 8192번 플래그
    final int bit16384 = 16384; // 16384번 플래그
    public int tabLength; // 탭 길이 값
    
    public TabView(TabView tab)
    {
        super(tab);
        finished = false;
        content = "";
        attrs = new FontAttr();
        fillColors = new long[4];
        flags = new int[2];
        items = new CObArray();
        savedPage = -1;
        tabSide = tab.tabSide;
        tabLength = tab.tabLength;
        visible = tab.visible;
        usesViewPager = tab.usesViewPager;
        content = tab.content;
        attrs.mergeFrom(tab.attrs);
        altTextColor = tab.altTextColor;
        borderPenColor = tab.borderPenColor;
        StringUtil.copyLongs(fillColors, tab.fillColors, tab.fillColors.length);
        StringUtil.copyInts(flags, tab.flags, tab.flags.length);
        selected = tab.selected;
        // The visible window is reset and laid out again. Each tab is copied and given this
        // control as owner, and null entries are skipped.
        firstVisible = 0;
        lastVisible = 0;
        layoutDirty = true;
        for (int i = 0; i < tab.items.getCount(); i++)
        {
            TabItem item = tab.getPage(i);
            if (item != null)
            {
                TabItem copy = new TabItem(item);
                copy.setOwner(this);
                items.appendElement(copy);
            }
        }
    }
    
    /**
     * 터치 이벤트를 받아 처리한다.
     * 
     * @param pos 터치 위치 좌표
     * @return 이벤트를 소비하면 true, 아니면 false
     */
    @Override
    public boolean onEvent(Point2 pos)
    {
        if (!isTrue())
        {
            return false;
        }
        if (!isEditable())
        {
            return false;
        }
        if (needsScroll())
        {
            RectBox leftButton = new RectBox();
            RectBox rightButton = new RectBox();
            layoutButtons(leftButton, rightButton);
            if (leftButton.containsPoint(pos))
            {
                return true;
            }
            if (rightButton.containsPoint(pos))
            {
                return true;
            }
        }
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem item = getPage(i);
            if (item != null && item.canShow() && item.canScroll() && item.getBounds().containsPoint(pos))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 이름 기준으로 항목 데이터를 찾는다.
     * 
     * @param name 속성 또는 항목 이름
     * @return 찾은 값, 없으면 비어 있는 값
     */
    @Override
    public VData getDataValue(String name)
    {
        return getProperty(name, -1);
    }
    
    /**
     * 탭 페이지를 추가한다.
     * 
     * @param newKind 복사할 원본 탭 이름, 비어 있으면 마지막 탭 이름을 기준으로 빈 탭을 만든다
     * @param newEditedText 새 문장, 비어 있으면 기본 값 사용
     * @return 추가된 페이지 항목
     */
    public TabItem addPage(String newKind, String newEditedText)
    {
        // A new tab needs an existing one to derive from. The base is the last tab, or the named
        // tab when newKind is given.
        if (items.getCount() < 1)
        {
            return null;
        }
        TabItem page = (TabItem)items.get(items.getLastIndex());
        if (newKind != null && !StringUtil.isEmptyString(newKind))
        {
            page = findPage(newKind);
        }
        if (page == null)
        {
            return null;
        }
        String next = page.tabName;
        // nextSerial is applied again until the name is unused, so the new tab never shares a name
        // with an existing one under findPage's case-free match.
        do
        {
            next = MacroScript.nextSerial(next);
        }
        while (findPage(next) != null);
        TabItem item;
        // With a source name, the new tab copies that tab. Otherwise it starts blank and only its
        // name follows the base.
        if (newKind != null && !StringUtil.isEmptyString(newKind))
        {
            item = new TabItem(page);
        }
        else
        {
            item = new TabItem();
        }
        item.owner = this;
        item.tabName = next;
        // updateEditedText runs first, so a supplied newEditedText overrides the default text.
        item.updateEditedText();
        if (newEditedText != null && !StringUtil.isEmptyString(newEditedText))
        {
            item.editedText = newEditedText;
        }
        item.dirty = true;
        items.appendElement(item);
        markLayoutDirty();
        onChanged();
        return item;
    }
    
    /**
     * 컨트롤을 그린다.
     * 
     * @param canvas 캔버스 장치 문맥
     */
    @Override
    public void draw(CanvasDrawer canvas)
    {
        drawContent(canvas, null);
    }
    
    /**
     * 탭의 활성 상태를 물어본다.
     * 
     * @return true면 사용 가능
     */
    @Override
    public boolean isEnabledFor(String name)
    {
        if (name == null || StringUtil.isEmptyString(name))
        {
            return isEditable();
        }
        TabItem item = findPage(name);
        if (item == null)
        {
            return false;
        }
        return item.canShow();
    }
    
    /**
     * 컨트롤을 다시 그린다.
     */
    @Override
    public void refreshAfterChange(boolean editing)
    {
        OnUpdateView();
    }
    
    public TabView(Context2 context)
    {
        super(context);
        finished = false;
        content = "";
        attrs = new FontAttr();
        fillColors = new long[4];
        flags = new int[2];
        items = new CObArray();
        savedPage = -1;
        tabSide = 4;
        tabLength = 0;
        visible = true;
        usesViewPager = false;
        selected = -1;
        firstVisible = 0;
        lastVisible = 0;
        layoutDirty = true;
        altTextColor = 16777221L;
        borderPenColor = 16777220L;
        fillColors[1] = 16777218L;
        fillColors[0] = 16777218L;
        fillColors[3] = 16777217L;
        fillColors[2] = 16777217L;
        flags[1] = 0;
        flags[0] = 0;
    }
    
    /**
     * 컨트롤과 모든 탭 항목에 이름 변경을 반영한다.
     * 
     * @param oldName 이전 이름
     * @param newName 새 이름
     */
    @Override
    public void replaceInText(String oldName, String newName)
    {
        super.replaceInText(oldName, newName);
        for (int i = 0; i < items.getCount(); i++)
        {
            getPage(i).replaceText(oldName, newName);
        }
    }
    
    /**
     * 지정한 탭들을 제거한다.
     * 
     * @param value 설정할 값
     * @return 처리하면 true, 아니면 false
     */
    public boolean removeTabs(CStringArray value)
    {
        // At least one tab always remains, so nothing is removed from a control with fewer than
        // two tabs.
        if (items.getCount() < 2)
        {
            return false;
        }
        boolean removed = false;
        if (value.getCount() > 0)
        {
            // Each name is passed through loadDefaultScript and then compared without case. The
            // first tab matched is removed and the method returns at once, so later names are not
            // looked at.
            for (int i = 0; i < value.getCount(); i++)
            {
                String defaultName = MacroScript.loadDefaultScript(getEditWnd(), value.getAt(i));
                for (int j = 0; j < items.getCount(); j++)
                {
                    TabItem item = getPage(j);
                    if (item != null && StringUtil.compareIgnoreCase(item.tabName, defaultName) == 0)
                    {
                        return removePage(j);
                    }
                }
            }
        }
        else
        {
            // With no names given, tabs marked dirty are removed, and addPage sets that mark.
            // Removal runs from the end backwards so lower indices stay valid, and it stops once
            // one tab is left.
            for (int i = items.getLastIndex(); i >= 0; i--)
            {
                TabItem item = getPage(i);
                if (item != null && item.dirty)
                {
                    if (removePage(i))
                    {
                        removed = true;
                    }
                    if (items.getCount() < 2)
                    {
                        break;
                    }
                }
            }
        }
        return removed;
    }
    
    /**
     * 탭 이름으로 표시 문자열을 꺼낸다.
     * 
     * @param name 탭 이름
     * @return 표시 문자열, 없으면 빈 문자열
     */
    @Override
    public String getDisplayText(String name)
    {
        if (name != null && !StringUtil.isEmptyString(name))
        {
            TabItem item = findPage(name);
            if (item != null)
            {
                return item.caption;
            }
            return TextUtils2.emptyString();
        }
        return TextUtils2.emptyString();
    }
    
    /**
     * 탭 버튼과 스크롤 버튼을 그린다.
     * 
     * @param canvas 캔버스 장치 문맥
     * @param clip 다시 그릴 영역
     */
    @Override
    public void drawContent(CanvasDrawer canvas, RectBox clip)
    {
        if (items.getCount() < 1)
        {
            super.drawContent(canvas, clip);
            return;
        }
        layoutTabs();
        int current = selected;
        // The selected tab is drawn highlighted only when it lies inside the visible window.
        // Otherwise no tab is highlighted.
        if (current < firstVisible || current >= lastVisible)
        {
            current = -1;
        }
        // 선택된 탭은 다른 탭 위에 보이도록 마지막에 그린다
        for (int i = firstVisible; i < lastVisible; i++)
        {
            if (i == current)
            {
                continue;
            }
            TabItem item = getPage(i);
            if (item != null && item.canScroll())
            {
                RectBox bounds = item.getBounds();
                if (bounds.intersects(bounds, clip))
                {
                    item.paintTab(canvas, false);
                }
            }
        }
        if (current >= 0)
        {
            TabItem item = getPage(current);
            if (item != null && item.canScroll())
            {
                item.paintTab(canvas, true);
            }
        }
        else
        {
            // With no highlighted tab, the area beside the tab strip is framed and filled with the
            // background colour. The first tab's bounds set where the strip ends for each tabSide.
            TabItem first = getPage(0);
            if (first == null)
            {
                return;
            }
            RectBox rect = getRectCopy();
            RectBox tabBounds = first.getBounds();
            switch (tabSide)
            {
                case 1:
                    rect.setLeft(tabBounds.getRight());
                    break;
                case 2:
                    rect.setRight(tabBounds.getLeft());
                    break;
                case 8:
                    rect.setBottom(tabBounds.getTop());
                    break;
                default:
                    rect.setTop(tabBounds.getBottom());
                    break;
            }
            GridView.drawImage(canvas, rect);
            sizeBorder.drawText(canvas);
            canvas.saveState();
            canvas.setColor(ColorTable.resolveColor(sizeInfo.primaryColor));
            canvas.fillRect(rect);
            canvas.restore();
            sizeBorder.drawPending(canvas);
        }
        if (needsScroll())
        {
            RectBox leftButton = new RectBox();
            RectBox rightButton = new RectBox();
            layoutButtons(leftButton, rightButton);
            if (!leftButton.empty())
            {
                // The left arrow is enabled when firstVisible > 0, and the right one when
                // canScrollForward() is true.
                GridView.drawArrowHeadAt(canvas, leftButton, 1, firstVisible > 0);
            }
            if (!rightButton.empty())
            {
                GridView.drawArrowHeadAt(canvas, rightButton, 2, canScrollForward());
            }
        }
    }
    
    /**
     * 이름으로 사용 가능 상태를 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 설정할 값
     * @return 처리하면 true, 아니면 false
     */
    public boolean setPageEnabledFromData(String name, VData value)
    {
        return setEnabledFlag(name, value.getM_b());
    }
    
    /**
     * 상태 변경을 처리하고 각 항목의 문자열을 다시 읽는다.
     * 
     * @param key 변경 종류
     * @return 처리했으면 true, 아니면 false
     */
    @Override
    public boolean handleKey(int key)
    {
        if (!super.handleKey(key))
        {
            return false;
        }
        // Key 8 is accepted without refreshing the captions.
        if (key == 8)
        {
            return true;
        }
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem item = getPage(i);
            if (item == null)
            {
                continue;
            }
            item.refreshCaption();
            if (item.updateEditedText())
            {
                layoutDirty = true;
            }
        }
        return true;
    }
    
    /**
     * 글꼴과 색 속성을 넘겨받은 구조에 복사한다.
     * 
     * @param attr 글꼴과 색 속성 저장 구조
     */
    @Override
    public void readFontAttr(FontAttr attr)
    {
        attr.mergeFrom(attrs);
    }
    
    /**
     * 이름으로 속성 값을 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 설정할 값
     * @return 처리하면 true, 아니면 false
     */
    @Override
    public boolean setProperty(String name, VData value)
    {
        if (name != null && name.charAt(0) == '@')
        {
            // Base-class properties take precedence.
            if (super.setProperty(name, value))
            {
                return true;
            }
            int code = MacroScript.propertyCode(name.substring(1));
            switch (code)
            {
                case 544:
                    // In view-pager mode, code 544 selects the page through the pager; otherwise
                    // it runs that page number directly.
                    if (usesViewPager)
                    {
                        selectPage(value);
                    }
                    else
                    {
                        getEditWnd().RunPage(value.getM_int(), true);
                    }
                    return true;
                case 545:
                    setImage(null, value);
                    return true;
                case 374:
                    setImage(null, value);
                    return true;
            }
            if (name.substring(1).equalsIgnoreCase("indicator"))
            {
                indicator = value.getM_int();
                return true;
            }
            return false;
        }
        int dotPos = TextUtils2.indexOfChar(name, '.');
        // The form "tab.@property" addresses one tab by name, with case ignored.
        if (name != null && dotPos > 0 && name.charAt(dotPos + 1) == '@')
        {
            String targetName = name.substring(0, dotPos);
            TabItem target = null;
            int i;
            for (i = 0; i < items.getCount(); i++)
            {
                target = getPage(i);
                if (target != null && StringUtil.compareIgnoreCase(target.tabName, targetName) == 0)
                {
                    break;
                }
            }
            if (target == null || i >= items.getCount())
            {
                return false;
            }
            int code = MacroScript.propertyCode(name.substring(dotPos + 2));
            switch (code)
            {
                case 257:
                    setPageEnabledFromData(targetName, value);
                    return true;
                case 258:
                    setImageFromData(targetName, value);
                    return true;
                case 374:
                case 545:
                    setImage(targetName, value);
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
    
    /**
     * 항목의 그림/스타일을 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 설정할 값
     * @return 처리하면 true, 아니면 false
     */
    public boolean setImage(String name, VData value)
    {
        return setImagePath(name, value.getM_str());
    }
    
    /**
     * 터치를 처리해 탭을 고르거나 버튼 목록을 스크롤한다.
     * 
     * @param pos 터치 위치 좌표
     * @return 이벤트를 소비하면 true, 아니면 false
     */
    @Override
    public boolean onTouch(Point2 pos)
    {
        if (isTrue() && !isEditable())
        {
            return false;
        }
        // In view-pager mode, tab taps are not handled here.
        if (usesViewPager)
        {
            return false;
        }
        if (needsScroll())
        {
            RectBox leftButton = new RectBox();
            RectBox rightButton = new RectBox();
            layoutButtons(leftButton, rightButton);
            // A tap on either scroll button is consumed even when the window cannot move further
            // that way.
            if (leftButton.containsPoint(pos))
            {
                if (firstVisible > 0)
                {
                    firstVisible--;
                    layoutDirty = true;
                    onChanged();
                }
                return true;
            }
            if (rightButton.containsPoint(pos))
            {
                if (canScrollForward())
                {
                    firstVisible++;
                    layoutDirty = true;
                    onChanged();
                }
                return true;
            }
        }
        for (int i = firstVisible; i < lastVisible; i++)
        {
            TabItem item = getPage(i);
            if (item == null || !item.canShow() || !item.canScroll())
            {
                continue;
            }
            int beforeSelected = selected;
            RectBox bounds = item.getBounds();
            // While more tabs lie to the right, a tab's hit area is cut at the scroll offset. A
            // tap in the button area then does not select a partly hidden tab.
            if (canScrollForward())
            {
                int limit = getScrollOffset();
                if (bounds.getRight() > limit)
                {
                    bounds.setRight(limit);
                }
            }
            if (bounds.containsPoint(pos))
            {
                selected = i;
                layoutDirty = true;
                getEditWnd().Invalidate();
                // The page to open is the larger of the tab's kind and its hoverIndex.
                int targetPage = StringUtil.maxInt(item.kind, item.hoverIndex);
                if (isTrue())
                {
                    // In run mode, a negative target goes to page 0. Tapping the page already
                    // running does nothing unless the TabMultiClick profile value is non-zero.
                    if (targetPage < 0)
                    {
                        targetPage = 0;
                    }
                    if (targetPage == getEditWnd().GetRunPage()
                        && CProfile.GetControlInt("TabMultiClick") == 0)
                    {
                        return true;
                    }
                    // The lock is held only while RunPage runs. selectById returns without effect
                    // while isLocked() is set.
                    setLocked(true);
                    boolean ok = getEditWnd().RunPage(targetPage, true);
                    setLocked(false);
                    // If the page could not be run, the previous selection comes back and the tap
                    // is reported as not handled.
                    if (!ok)
                    {
                        selected = beforeSelected;
                        layoutDirty = true;
                        return false;
                    }
                    scrollToIndex(selected);
                    item.onClick();
                }
                else
                {
                    // In edit mode, a target outside 0 to GetMaxPage() - 1 falls back to page 0.
                    if (targetPage < 0 || targetPage >= getEditWnd().GetMaxPage())
                    {
                        targetPage = 0;
                    }
                    if (targetPage == getEditWnd().GetPageNo())
                    {
                        return true;
                    }
                    setLocked(true);
                    getEditWnd().GoPageNo(targetPage);
                    setLocked(false);
                    scrollToIndex(selected);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * 이름으로 속성 값을 꺼낸다.
     * 
     * @param name 속성 또는 항목 이름
     * @param index 배열 형태 속성일 때 사용할 번호 또는 -1
     * @return 찾은 값, 없으면 비어 있는 값
     */
    @Override
    public VData getProperty(String name, int index)
    {
        // Names starting with '@' are looked up as properties first. Next, a tab name returns that
        // tab's edited text. Anything else is tried with getValue and may come back empty.
        if (name != null && name.length() > 0 && name.charAt(0) == '@')
        {
            VData value = new VData();
            if (getPropertyInto(name, value))
            {
                return value;
            }
        }
        VData result = new VData();
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem item = getPage(i);
            if (item != null && StringUtil.compareIgnoreCase(item.tabName, name) == 0)
            {
                return new VData(item.editedText);
            }
        }
        getPropertyInto(name, result);
        return result;
    }
    
    /**
     * 문자열 값을 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 설정할 값
     * @return 처리하면 true, 아니면 false
     */
    @Override
    public boolean setText(String name, String value)
    {
        return onStringFlag(name, value, false);
    }
    
    /**
     * 페이지의 활성 상태를 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param enabled 설정할 값
     */
    @Override
    public boolean setEnabledFlag(String name, boolean enabled)
    {
        if (name == null || StringUtil.isEmptyString(name))
        {
            return super.setEnabledFlag(null, enabled);
        }
        TabItem item = findPage(name);
        if (item == null)
        {
            return false;
        }
        // Returns false when the state does not change, and then no layout is redone.
        if (item.allowClose == enabled)
        {
            return false;
        }
        item.allowClose = enabled;
        layoutDirty = true;
        layoutTabs();
        onChanged();
        return true;
    }
    
    /**
     * 항목의 그림 경로를 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param imagePath 이미지 경로
     * @return 처리하면 true, 아니면 false
     */
    public boolean setImagePath(String name, String imagePath)
    {
        // A non-empty path is resolved through the profile and must exist. Otherwise false is
        // returned before any tab changes.
        if (!StringUtil.isEmptyString(imagePath))
        {
            imagePath = CProfile.GetButtonPath(CProfile.SetPath(imagePath));
            if (CIO.FileExist(imagePath) == 0)
            {
                return false;
            }
        }
        // With no name, the style goes to every tab.
        if (name == null || StringUtil.isEmptyString(name))
        {
            for (int i = 0; i < items.getCount(); i++)
            {
                TabItem item = getPage(i);
                if (item != null)
                {
                    item.setStyle(imagePath);
                }
            }
            layoutDirty = true;
            layoutTabs();
            applyLayout();
            return true;
        }
        TabItem item = findPage(name);
        if (item == null)
        {
            return false;
        }
        item.setStyle(imagePath);
        layoutDirty = true;
        layoutTabs();
        applyLayout();
        return true;
    }
    
    /**
     * 이름으로 값을 읽어온다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 읽은 값을 담을 객체
     * @return 처리하면 true, 아니면 false
     */
    @Override
    public boolean getPropertyInto(String name, VData value)
    {
        if (name != null && name.charAt(0) == '@')
        {
            if (super.getPropertyInto(name, value))
            {
                return true;
            }
            int code = MacroScript.propertyCode(name.substring(1));
            switch (code)
            {
                case 544:
                    value.operatorSet(getEditWnd().GetPageNo());
                    return true;
                default:
                    return false;
            }
        }
        int dotPos = TextUtils2.indexOfChar(name, '.');
        if (name != null && dotPos > 0 && name.charAt(dotPos + 1) == '@')
        {
            String targetName = name.substring(0, dotPos);
            TabItem target = null;
            int i;
            for (i = 0; i < items.getCount(); i++)
            {
                target = getPage(i);
                if (target != null && StringUtil.compareIgnoreCase(target.tabName, targetName) == 0)
                {
                    break;
                }
            }
            if (target == null || i >= items.getCount())
            {
                return false;
            }
            int code = MacroScript.propertyCode(name.substring(dotPos + 2));
            switch (code)
            {
                case 257:
                    value.operatorSet(target.canScroll());
                    return true;
                case 258:
                    value.operatorSet(target.canShow());
                    return true;
                case 374:
                    value.operatorSet(target.styleName);
                    return true;
                case 544:
                    // With a view pager attached, code 544 reports pendingPage instead of the
                    // tab's kind.
                    if (viewPager != null)
                    {
                        value.operatorSet(pendingPage);
                        return true;
                    }
                    value.operatorSet(target.kind);
                    return true;
                case 545:
                    value.operatorSet(target.styleName);
                    return true;
                default:
                    return false;
            }
        }
        return false;        
    }
    
    /**
     * 이름으로 탭의 표시 상태를 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 설정할 값
     * @return 처리하면 true, 아니면 false
     */
    public boolean setImageFromData(String name, VData value)
    {
        return setCellsEnabled(name, value.getM_b(), false);
    }
    
    /**
     * 이전/다음 버튼 영역을 계산한다.
     * 
     * @param leftButton 이전 버튼 영역을 받을 사각형
     * @param rightButton 다음 버튼 영역을 받을 사각형
     */
    public void layoutButtons(RectBox leftButton, RectBox rightButton)
    {
        leftButton.clear();
        rightButton.clear();
        // Sizes are in device pixels, and size is 13 of them. Both button rectangles start from
        // one strip that wide at the control's right edge. With tabSide 8 the strip is size tall
        // and sits 4 pixels below the first tab's top. Otherwise it is 26 pixels tall and ends 4
        // pixels above the first tab's bottom. Example: if toDevicePixels(1) is 2, size is 26 and
        // the offset is 8.
        int side = GridView.toDevicePixels(1);
        int size = side * 13;
        TabItem first = getPage(0);
        // With no first tab, both rectangles stay cleared.
        if (first == null)
        {
            return;
        }
        RectBox rect = getRectCopy();
        RectBox tabBounds = first.getBounds();
        if (tabSide == 8)
        {
            rect.setLeft(rect.getRight() - size);
            rect.setTop(tabBounds.getTop() + side * 4);
            rect.setBottom(rect.getTop() + size);
        }
        else
        {
            rect.setLeft(rect.getRight() - size);
            rect.setBottom(tabBounds.getBottom() - side * 4);
            rect.setTop(rect.getBottom() - side * 26);
        }
        leftButton.copyFrom(rect);
        rightButton.copyFrom(rect);
        // Only the left rectangle is changed by expand(-size, 0); the right one keeps the strip.
        leftButton.expand(-size, 0);
    }
    
    /**
     * 탭 항목에 연결된 스크립트를 실행한다.
     * 
     * @param event 이벤트 번호
     * @param name 탭 이름
     * @return 실행했으면 스크립트 결과, 아니면 false
     */
    @Override
    public boolean onStringEvent(int event, String name)
    {
        if (name != null && !StringUtil.isEmptyString(name))
        {
            TabItem item = findPage(name);
            if (item != null)
            {
                MacroScript script = item.actionDispatcher;
                if (script != null)
                {
                    return script.run(this, event, false);
                }
            }
        }
        return false;
    }
    
    /**
     * 저장된 데이터에서 컨트롤과 탭 항목을 읽어온다.
     * 
     * @param reader 읽을 데이터
     */
    @Override
    public void readFrom(BinaryReader reader)
    {
        super.readFrom(reader);
        // options packs the layout. The low four bits are tabSide, 0x10 hides the control and
        // 0x4000 turns on view-pager mode. The other bits say whether an optional value follows,
        // so the reads below must stay in this order.
        int options = reader.readInt();
        attrs.readFrom(reader);
        tabSide = options & 0xf;
        if ((options & 0x10) != 0)
        {
            visible = false;
        }
        if ((options & 0x4000) != 0)
        {
            usesViewPager = true;
        }
        if ((options & 0x20) != 0)
        {
            tabLength = reader.readInt();
        }
        // Each optional colour defaults to the font, pen or brush colour when its bit is clear.
        // fillColors[1] defaults to fillColors[0], and fillColors[3] to fillColors[2].
        altTextColor = attrs.colorValue;
        if ((options & 0x1000) != 0)
        {
            altTextColor = reader.readLong();
        }
        borderPenColor = sizeBorder.offset;
        if ((options & 0x2000) != 0)
        {
            borderPenColor = reader.readLong();
        }
        fillColors[0] = sizeInfo.secondaryColor;
        if ((options & 0x100) != 0)
        {
            fillColors[0] = reader.readLong();
        }
        fillColors[1] = fillColors[0];
        if ((options & 0x200) != 0)
        {
            fillColors[1] = reader.readLong();
        }
        fillColors[2] = sizeInfo.primaryColor;
        if ((options & 0x400) != 0)
        {
            fillColors[2] = reader.readLong();
        }
        fillColors[3] = fillColors[2];
        if ((options & 0x800) != 0)
        {
            fillColors[3] = reader.readLong();
        }
        if ((options & 0x40) != 0)
        {
            flags[0] = 1;
        }
        if ((options & 0x80) != 0)
        {
            flags[1] = 1;
        }
        content = new CIO(reader).Get();
        int count = CIO.SerializeCount(reader);
        // Loaded tabs are appended to the current list.
        for (int i = 0; i < count; i++)
        {
            TabItem item = new TabItem();
            item.setOwner(this);
            item.readFields(reader);
            items.appendElement(item);
        }
        // The shared image path is applied to every tab once they all exist. If the path is not
        // empty and the file is missing, no tab style changes.
        setImagePath(null, content);
        layoutDirty = true;
    }
    
    /**
     * 글꼴과 색 속성을 적용한다.
     * 
     * @param attr 적용할 속성
     * @param mask 적용할 항목
     * @return 항상 true
     */
    @Override
    public boolean applyFontAttr(FontAttr attr, int mask)
    {
        attrs.copyFields(attr, mask);
        return true;
    }
    
    /**
     * 페이지의 표시 상태를 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param active 설정할 값
     * @param force 강제 조건
     */
    @Override
    public boolean setCellsEnabled(String name, boolean active, boolean force)
    {
        // An empty name applies to the whole control.
        if (name == null || StringUtil.isEmptyString(name))
        {
            applyVisibility(active);
            return true;
        }
        TabItem item = findPage(name);
        if (item == null)
        {
            return false;
        }
        // Layout is applied again only when the state changes.
        if (item.ready != active)
        {
            item.ready = active;
            applyLayout();
        }
        return true;
    }
    
    /**
     * 이름으로 값을 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 설정할 값
     * @param flags 상태 플래그
     * @return 처리하면 true, 아니면 false
     */
    @Override
    public boolean setPropertyValue(String name, VData value, int flags)
    {
        if (name != null && name.charAt(0) == '@')
        {
            return setProperty(name, value);
        }
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem item = getPage(i);
            if (item != null && StringUtil.compareIgnoreCase(item.tabName, name) == 0)
            {
                // With flag 0x100, a tab that already has text keeps it.
                if ((flags & 0x100) != 0 && !StringUtil.isEmptyString(item.editedText))
                {
                    return true;
                }
                item.editedText = value.getM_str();
                layoutDirty = true;
                applyLayout();
                return true;
            }
        }
        // Names that match no tab go on to setProperty.
        return setProperty(name, value);
    }
    
    /**
     * 페이지 번호로 페이지를 선택한다.
     * 
     * @param value 설정할 값
     */
    public void selectPage(VData value)
    {
        if (viewPager != null)
        {
            pendingPage = -1;
            // The pager counts from zero, so it scrolls to value - 1. Without a pager the number
            // is kept in savedPage.
            viewPager.scrollToPageDelayed(value.getM_int() - 1);
        }
        else
        {
            savedPage = value.getM_int();
            pendingPage = -1;
        }
    }
    
    /**
     * 항목 번호로 페이지를 선택한다.
     * 
     * @param itemId 항목 식별 번호
     * @param value 실행 중일 때 항목에 기억할 값
     * @param isSelected 선택 상태
     */
    public void selectById(int itemId, int value, boolean isSelected)
    {
        if (isLocked())
        {
            return;
        }
        // minValue tracks the smallest kind among the tabs scanned before a match, starting at
        // 32767.
        int minValue = 32767;
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem item = getPage(i);
            if (item == null)
            {
                continue;
            }
            if (item.kind == itemId)
            {
                if (i != selected)
                {
                    selected = i;
                    layoutDirty = true;
                    getEditWnd().Invalidate();
                }
                if (isTrue())
                {
                    item.hoverIndex = value;
                }
                // When isSelected is set, the matched tab is scrolled into view. The query text
                // and the tab name, joined by a dot, are stored under _TABID_.
                if (isSelected)
                {
                    scrollToIndex(selected);
                    String payload = String.format("%s.%s", getQueryText(), item.getTabName());
                    getEditWnd().AddItemData("_TABID_", new VData(payload));
                }
                return;
            }
            if (item.kind < minValue)
            {
                minValue = item.kind;
            }
        }
        // If no tab has this id, the selection is cleared only when the id is below every kind
        // seen. _TABID_ is then set to an empty value.
        if (itemId < minValue)
        {
            if (selected > 0)
            {
                getEditWnd().Invalidate();
            }
            selected = -1;
            layoutDirty = true;
            if (isSelected)
            {
                getEditWnd().AddItemData("_TABID_", new VData());
            }
        }
    }
    
    /**
     * 이름 기준으로 제목을 설정한다.
     * 
     * @param name 속성 또는 항목 이름
     * @param value 설정할 값
     * @param force 강제 조건
     */
    @Override
    public boolean onStringFlag(String name, String value, boolean force)
    {
        if (name == null || StringUtil.isEmptyString(name))
        {
            return false;
        }
        TabItem item = findPage(name);
        if (item == null)
        {
            return false;
        }
        return item.setCaption(value);
    }
    
    /**
     * 떼어질 때 뷰페이저의 뷰를 제거한다.
     */
    @Override
    public void onDetach()
    {
        if (usesViewPager)
        {
            if (viewPager != null)
            {
                viewPager.OnRemoveView();
            }
        }
    }
    
    /**
     * 버튼 배치를 다시 계산해야 한다고 표시한다.
     */
    @Override
    public void markLayoutDirty()
    {
        layoutDirty = true;
    }
    
    /**
     * 뷰페이저의 뷰를 제거한다.
     */
    @Override
    public void OnRemoveView()
    {
        if (usesViewPager)
        {
            if (viewPager != null)
            {
                viewPager.OnRemoveView();
            }
        }
    }
    
    /**
     * 화면 갱신을 처리한다.
     */
    @Override
    public void OnUpdateView()
    {
        if (usesViewPager)
        {
            if (viewPager != null)
            {
                viewPager.OnUpdateView();
            }
        }
    }
    
    /**
     * 표시할 항목들을 새로 갱신한다.
     */
    @Override
    public void refreshItems()
    {
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem item = getPage(i);
            if (item != null && item.updateEditedText())
            {
                layoutDirty = true;
            }
        }
    }
    
    /** The tab control takes taps while it is enabled (ControlBase.isEditable answers false for every control). */
    @Override
    public boolean isEditable()
    {
        return isEnabled();
    }
    
    /**
     * 객체 종류 값을 알려준다.
     * 
     * @return 객체 종류 값
     */
    @Override
    public int getTypeCode()
    {
        return 47;
    }
    
    /**
     * 스크롤 버튼을 눌러 넘길 수 있는지 확인한다.
     * 
     * @return true면 해당 동작을 수행할 수 있음
     */
    public boolean canScrollForward()
    {
        // True when tabs lie beyond the window, or when the last shown tab crosses the scroll
        // offset.
        if (lastVisible < items.getCount())
        {
            return true;
        }
        return isOverflow(lastVisible - 1) != 0;
    }
    
    /**
     * 애니메이션 중인지 확인한다.
     * 
     * @return true면 애니메이션 중
     */
    @Override
    public boolean isAnimated()
    {
        return false;
    }
    
    /**
     * 스크롤 버튼이 필요한지 확인한다.
     * 
     * @return true면 스크롤 버튼이 필요함
     */
    public boolean needsScroll()
    {
        // Tabs on side 1 or 2 never scroll, and fewer than two tabs never need buttons.
        if (tabSide == 1 || tabSide == 2)
        {
            return false;
        }
        if (items.getCount() < 2)
        {
            return false;
        }
        int leftMost;
        // leftMost and rightMost are the first and last tabs with canScroll(). If no tab
        // qualifies, rightMost ends at 0 because its loop stops there.
        for (leftMost = 0; leftMost < items.getCount(); leftMost++)
        {
            TabItem item = getPage(leftMost);
            if (item != null && item.canScroll())
            {
                break;
            }
        }
        int rightMost;
        for (rightMost = items.getLastIndex(); rightMost > 0; rightMost--)
        {
            TabItem item = getPage(rightMost);
            if (item != null && item.canScroll())
            {
                break;
            }
        }
        // Buttons are needed when the window starts after the first scrollable tab, ends before
        // the last one, or when the last one reaches past the layout rectangle.
        if (firstVisible > leftMost || lastVisible < rightMost)
        {
            return true;
        }
        TabItem item = getPage(rightMost);
        return item != null && item.getBounds().getRight() > layoutRect.getRight();
    }
    
    /**
     * 탭 내용을 계산해서 표시한다.
     */
    public void layoutTabs()
    {
        // Layout is cached. Anything that changes captions, widths, the selection or the window
        // must set layoutDirty, or this call does nothing.
        if (!layoutDirty)
        {
            return;
        }
        // The flag is cleared before the empty check, so an empty control does not repeat this on
        // every paint.
        layoutDirty = false;
        if (items.getCount() < 1)
        {
            return;
        }
        // Tab sides 1 and 2, and the 0x40 bit, take the fixed-width path. Every visible tab gets
        // the same text width and the whole list is shown, so firstVisible becomes 0 and
        // lastVisible becomes the item count.
        if ((tabSide & 0x43) != 0)
        {
            firstVisible = 0;
            lastVisible = items.getCount();
            // The width is unit * tabLength but never less than unit * 13. When the configured
            // length is below that floor, the widest measured caption among visible tabs is used
            // instead. Example: unit 2 and tabLength 5 give 10, which is below 26, so the width
            // becomes the larger of 26 and the widest caption.
            int unit = GridView.getStep();
            int width = unit * tabLength;
            int minWidth = unit * 13;
            if (width < minWidth)
            {
                width = minWidth;
                for (int i = 0; i < items.getCount(); i++)
                {
                    TabItem item = getPage(i);
                    if (item == null || !item.canScroll())
                    {
                        continue;
                    }
                    int measured = item.measureWidth(i == selected);
                    if (measured > width)
                    {
                        width = measured;
                    }
                }
            }
            int pos = unit * 5;
            for (int i = 0; i < items.getCount(); i++)
            {
                TabItem item = getPage(i);
                if (item != null && item.canScroll())
                {
                    item.setBaseOffset(pos);
                    item.setTextWidth(width);
                    pos += minWidth;
                }
            }
        }
        else
        {
            // Other sides lay the tabs out in a row. This first pass places every visible tab from
            // unit * 5 and adds up their measured widths to see whether the row overflows.
            int unit = GridView.getStep();
            int pos = unit * 5;
            int totalWidth = pos;
            for (int i = 0; i < items.getCount(); i++)
            {
                TabItem item = getPage(i);
                if (item == null || !item.canScroll())
                {
                    continue;
                }
                item.setBaseOffset(totalWidth);
                int width = item.measureWidth(i == selected);
                item.setTextWidth(width);
                totalWidth += width;
            }
            // extra is how far the row, plus a unit * 4 margin, goes past the layout width.
            // Example: unit 1, layout width 200 and a total of 230 give extra 34, so only a window
            // of tabs is shown.
            int extra = totalWidth - getLayoutWidth() + unit * 4;
            lastVisible = items.getCount();
            if (extra > 0)
            {
                // The second pass places the tabs again from firstVisible, starting at unit * 5,
                // and stops at the first visible tab whose start reaches layoutWidth - unit * 29.
                // That index becomes lastVisible, which is exclusive. With width 200 and unit 1
                // the limit is 171.
                int limit = getLayoutWidth() - unit * 29;
                for (int i = firstVisible; i < items.getCount(); i++)
                {
                    TabItem item = getPage(i);
                    if (item == null || !item.canScroll())
                    {
                        continue;
                    }
                    if (pos >= limit)
                    {
                        lastVisible = i;
                        break;
                    }
                    item.setBaseOffset(pos);
                    int width = item.measureWidth(i == selected);
                    item.setTextWidth(width);
                    pos += width;
                }
            }
            else
            {
                // When every tab fits, the window goes back to the first tab.
                firstVisible = 0;
            }
        }
        // Styles are applied again only to tabs inside the visible window.
        for (int i = firstVisible; i < lastVisible; i++)
        {
            TabItem item = getPage(i);
            if (item != null && item.canScroll())
            {
                item.setStyle(item.styleName);
            }
        }
    }
    
    /**
     * 스크롤 시 버튼 영역침범 발생하지 않을 위치를 구한다.
     * 
     * @return 스크롤 시 수평적인 마지막 x 좌표 
     */
    public int getScrollOffset()
    {
        RectBox rect = getRectCopy();
        if (needsScroll())
        {
            // While scroll buttons are shown, the last usable x lies 29 device pixels left of the
            // control's right edge. Tab hit tests and overflow checks measure against this point.
            rect.growRight(-GridView.toDevicePixels(29));
        }
        return rect.getRight();
    }
    
    /**
     * 내용이 바뀌었음을 알린다.
     */
    @Override
    public void onChanged()
    {
        super.onChanged();
    }
    
    /**
     * 레이아웃을 적용한다.
     */
    public void applyLayout()
    {
        if (items.getCount() < 1)
        {
            return;
        }
        TabItem first = getPage(0);
        RectBox bounds = first.computeBounds(true);
        RectBox rect = getRectCopy();
        // The control's bounds shrink to the first tab's strip along the tab side: the right edge
        // for side 1, the left for 2, the top for 8 and the bottom otherwise.
        switch (tabSide)
        {
            case 1:
                rect.setRight(bounds.getRight());
                break;
            case 2:
                rect.setLeft(bounds.getLeft());
                break;
            case 8:
                rect.setTop(bounds.getTop());
                break;
            default:
                rect.setBottom(bounds.getBottom());
                break;
        }
        setBounds(rect);
    }
    
    /**
     * 작업 완료 상태로 표시한다.
     */
    public void markFinished()
    {
        finished = true;
    }
    
    /**
     * 컨트롤의 보이기 상태를 설정한다.
     * 
     * @param visible 설정할 값
     */
    @Override
    public void applyVisibility(boolean visible)
    {
        // Setting the current state again does nothing.
        if (this.visible == visible)
        {
            return;
        }
        this.visible = visible;
        applyLayout();
    }
    
    /**
     * 탭 이름으로 페이지 객체를 찾는다.
     * 
     * @param name 속성 또는 항목 이름
     * @return 찾은 페이지 객체, 없으면 null
     */
    public TabItem findPage(String name)
    {
        if (name == null || StringUtil.isEmptyString(name))
        {
            return null;
        }
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem item = getPage(i);
            if (item == null)
            {
                continue;
            }
            if (StringUtil.compareIgnoreCase(item.tabName, name) == 0)
            {
                return item;
            }
        }
        return null;
    }
    
    /**
     * 지정한 페이지가 보이는 위치까지 스크롤한다.
     * 
     * @param index 선택된 위치 값
     */
    public void scrollToIndex(int index)
    {
        if (!needsScroll())
        {
            return;
        }
        // A tab counts as fully shown only if it comes before lastVisible - 1, because the last
        // slot of the window may be cut off by the scroll buttons.
        if (firstVisible <= index && index < lastVisible - 1)
        {
            return;
        }
        // Moving forward, firstVisible advances one step at a time with a fresh layout each step,
        // since lastVisible depends on firstVisible. The loop ends once the tab is inside the
        // window or its right edge no longer crosses the scroll offset.
        if (index >= lastVisible - 1)
        {
            while (firstVisible < items.getCount())
            {
                layoutDirty = true;
                layoutTabs();
                if (firstVisible <= index && index < lastVisible - 1)
                {
                    break;
                }
                TabItem item = getPage(index);
                if (item == null)
                {
                    return;
                }
                if (item.getBounds().getRight() <= getScrollOffset())
                {
                    break;
                }
                firstVisible++;
            }
            // If the forward search ran past the last tab, the search starts again from the first
            // tab below.
            if (firstVisible < items.getCount())
            {
                onChanged();
                return;
            }
        }
        // 처음부터 다시 찾아 지정한 페이지가 보이는 시작 위치를 정한다
        firstVisible = 0;
        while (firstVisible < items.getCount())
        {
            layoutDirty = true;
            layoutTabs();
            if (firstVisible <= index && index < lastVisible - 1)
            {
                break;
            }
            TabItem item = getPage(index);
            if (item == null)
            {
                return;
            }
            if (item.getBounds().getRight() <= getScrollOffset())
            {
                break;
            }
            firstVisible++;
        }
        onChanged();
    }
    
    /**
     * 지정한 번호의 페이지 항목을 가져온다.
     * 
     * @param index 선택된 위치 값
     * @return 읽은 페이지 항목
     */
    public TabItem getPage(int index)
    {
        if (items.getCount() < 1)
        {
            return null;
        }
        // Indices out of range return null, and callers check for it.
        if (index < 0 || index >= items.getCount())
        {
            return null;
        }
        return (TabItem)items.get(index);
    }
    
    /**
     * 지정한 항목이 넘치는지 판단한다.
     * 
     * @param index 선택된 위치 값
     * @return 판정 결과 값
     */
    public int isOverflow(int index)
    {
        // Returns 1 or 0. Indices out of range, and controls without scroll buttons, give 0.
        if (index < 0 || index >= items.getCount())
        {
            return 0;
        }
        if (!needsScroll())
        {
            return 0;
        }
        TabItem item = getPage(index);
        if (item == null)
        {
            return 0;
        }
        return item.getBounds().getRight() > getScrollOffset() ? 1 : 0;
    }
    
    /**
     * 지정한 번호의 페이지를 제거한다.
     * 
     * @param index 선택된 위치 값
     * @return 처리하면 true, 아니면 false
     */
    public boolean removePage(int index)
    {
        TabItem item = getPage(index);
        if (item == null)
        {
            return false;
        }
        int deletedId = item.kind;
        // Only ids below GetMaxPage() have an editor page to remove. The tab itself is removed
        // either way.
        if (deletedId < getEditWnd().GetMaxPage())
        {
            getEditWnd().RemovePage(deletedId);
        }
        items.removeAt(index);
        // Kinds stay contiguous: tabs whose kind is above the removed one move down by one.
        // Example: kinds 0, 1 and 2 with 1 removed leave 0 and 1.
        for (int i = 0; i < items.getCount(); i++)
        {
            TabItem current = getPage(i);
            if (current != null && current.kind > deletedId)
            {
                current.kind--;
            }
        }
        markLayoutDirty();
        return true;
    }
    
    /**
     * 뷰페이저의 뷰를 정리한다.
     */
    @Override
    public void onDestroy()
    {
        if (viewPager != null)
        {
            viewPager.invalidateViews();
        }
    }

    // Set while NativeViewPager replays a touch on the tab view.
    public boolean inTouch = false;
}
