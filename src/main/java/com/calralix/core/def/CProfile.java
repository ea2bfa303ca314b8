package com.calralix.core.def;

import app.geom.Point2;

import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.mink.MinkConnect;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CUIntArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;
import com.calralix.viewer.R;

import app.text.ByteUtil;
import app.text.IniReader;
import app.text.LocaleUtil;
import app.text.TwipConverter;

import app.text.NoOpHooks;
import com.calralix.core.jcore.util.ValueUtil;
import app.common.Timestamp;

import app.query.ColorTable;
import app.query.FontRegistry;
import app.query.MacroScript;
import app.query.RunTable;
import app.query.TableCache;
import app.query.Rule;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.progress.ProgressCallback;

import app.text2.DelimitedTokenReader;
import app.text2.StringUtil;
import app.text2.TextHelper;

import app.draw.ActionContext;
import app.draw.FileInfo2;

import app.tabs.ColorPalette;
import app.layout.ImageBuffer;
import app.dialog2.MessageUtil;
import app.view2.ServerRequest;
import app.session.AppSession;
import app.names.TextUtils2;

public class CProfile implements RunDefs {
    public static ProgressCallback progressDialog;
    private static int fileTimeTolerance = 10000;
    public static String companyId = "";
    public static String homePath = "";
    public static String remoteHome = "";
    public static String imageHome = "";
    public static String dateMask;
    public static String buttonDir = "";
    public static String categoryCountFormat;
    public static String systemHome = "";
    public static String site;
    public static String windowsDir = "";
    public static String localeInfo;
    public static String systemDir = "";
    public static String fontName;
    public static String systemDrive = "";
    public static String decimalFormatCache;
    public static String helpDir = "";
    public static String myDocumentsDir = "";
    public static String tempDir = "";
    public static String binUrl = "";
    public static String myFormInfPath = "";
    public static String configPath = "";
    public static String clientInfPath = "";
    public static String serverInfPath = "";
    public static String defineInfPath = "";
    public static String controlInfPath = "";
    public static String language = "";
    public static CStringArray resPaths = new CStringArray();
    public static CObArray profiles = new CObArray();
    public static CStringArray mobileNames = new CStringArray();
    public static CStringArray mobileLabels = new CStringArray();
    public static CWordArray mobileWidths = new CWordArray();
    public static CWordArray mobileHeights = new CWordArray();
    public static String dataFolderName = "Data";
    public static String viewFolderName = "View";
    public static String codeFolderName = "Code";
    public static String workFolderName = "Work";
    public static String reportFolderName = "Report";
    public static String sysEnvName = "sysEnv";
    public static String sysLimitName = "sysLmt";
    public static String sysMsgName = "sysMsg";
    public static String sysDocName = "sysDoc";
    public static String sysApvName = "sysApv";
    public static String sysApsName = "sysAps";
    public static String myFormInfName = "MyForm.inf";
    public static String clientInfName = "Client.inf";
    public static String serverInfName = "Server.inf";
    public static String defineInfName = "Define.inf";
    public static String controlInfName = "Control.inf";
    public static String scriptInfName = "Script.inf";
    public static String configInfName = "Config.inf";
    public static String sysAttachName = "sysAttach";
    public static String userKey = "~User";
    public static String menuKey = "~Menu";
    public static String menuIdKey = "~MenuID";
    public static String signKey = "Sign";
    public static String defaultUserKey = "~User";
    public static String defaultMenuKey = "~Menu";
    public static String defaultMenuIdKey = "~MenuID";
    public static String defaultSignKey = "Sign";
    public static boolean serverMode = false;
    public static boolean serverInfExists = true;
    public static boolean defineInfExists = true;
    public static boolean controlInfExists = true;
    public static int fileInfoStatus = -1;
    public static int loadMode = -1;
    public static int useLocalSetting = -1;
    public static int lockLocalSetting = -1;
    public static int useNullSetting = -1;
    public static int encodeSetting = -1;
    public static int encodeModeSetting = -1;
    public static int inetPoolSetting = -1;
    public static int inetRetrySetting = -1;
    public static int useSysClientSetting = -1;
    public static int useMbcsSetting = -1;
    public static int useListCommentSetting = -1;
    public static int resizeRightGridSetting = -1;
    public static int caseSensitiveSetting = -1;
    public static int likeStarSetting = -1;
    public static int trimDataSetting = -1;
    public static int useCodeItemLengthSetting = -1;
    public static int compareEmptySetting = -1;
    public static int sortByCellTypeSetting = -1;
    public static int initByFormatSetting = -1;
    public static int loadVersionSetting = -1;
    public static int showImageSetting = -1;
    public static int reservedSetting0 = -1;
    public static int smoothImageSetting = -1;
    public static int reservedSetting1 = -1;
    public static int autoHangulModeSetting = -1;
    public static int hangulModeSetting = -1;
    public static int reservedSetting2 = -1;
    public static int scrollIdSetting = -1;
    public static int autoResizeSetting = -1;
    public static int reservedSetting3 = -1;
    public static int groupEditSetting = -1;
    public static int updateStatusSetting = -1;
    public static int unicodeLengthSetting = -1;
    public static int keepKeyColorSetting = -1;
    public static int multiSelectSetting = -1;
    public static int selectCheckTextSetting = -1;
    public static int resizeButtonSetting = -1;
    public static int sortListSetting = -1;
    public static int sortButtonSetting = -1;
    public static int canSelectPartialSetting = -1;
    public static int categoryTitleSetting = -1;
    public static int categoryStyleSetting = -1;
    public static int defaultChartFontSetting = -1;
    public static int clickBoundSetting = -1;
    public static int clickReadOnlySetting = -1;
    public static int transColorSetting = -1;
    public static int fixedGraphTextSetting = -1;
    public static char overflowChar = '\u0001';
    public static int calendarModeSetting = -1;
    public static int startWeekSetting = -1;
    public static int dateModeSetting = -1;
    public static int zeroDateSetting = -1;
    public static int zeroYearSetting = -1;
    public static int workSaturdaySetting = -1;
    public static int findCodeSetting = -1;
    public static int autoHelpSetting = -1;
    public static int helpModeSetting = -1;
    public static int spaceHelpSetting = -1;
    public static int enterHelpSetting = -1;
    public static int tabHelpSetting = -1;
    public static int f1HelpSetting = -1;
    public static int f2HelpSetting = -1;
    public static int focusHelpSetting = -1;
    public static int reservedSetting4 = -1;
    public static int minDateSetting = -1;
    public static int maxDateSetting = -1;
    public static int unit2SizeSetting = -1;
    public static int upperCaseSetting = -1;
    public static int reservedSetting5 = -1;
    public static int showLowerSetting = -1;
    public static boolean userFuncLoaded = false;
    public static int layoutUsageSetting = -1;
    public static int reservedSetting6 = -1;
    public static int messageTimeSetting = -1;
    public static int reservedSetting7 = -1;
    public static int reservedSetting8 = 0;
    public static int invalidCharState = 0;
    public static int removeDownloadSetting = 1;
    public static boolean decimalLoaded = false;
    public static int xmlModeSetting = -1;
    public static long cellFocusColor = -99L;
    public static long keyFocusColor = -99L;
    public static long frameFocusColor = -99L;
    public static long focusRectColor = -99L;
    public static long disableColor = -99L;
    public static long disableTextColor = -99L;
    public static long readOnlyColor = -99L;
    public static long readOnlyTextColor = -99L;
    public static long sortColor1 = -99L;
    public static long sortColor2 = -99L;
    public static long rowFocusColor = -99L;
    public static long buttonColor = -99L;
    public static long reservedColor = -99L;
    public static long calendarColor = -99L;
    public static long textFillColor = -99L;
    public static long progressColor1 = -99L;
    public static long progressColor2 = -99L;
    public static String companyIdCache = "?";
    public static String starBulletCache = "?";
    public static String httpKeyCache = "?";
    public static String dateFormatCache = "?";
    public static int useSystemFontSetting = -1;
    public static int fontSizeSetting = -1;
    public static int minFontWidthSetting = -1;
    public static int tabbedTextOutSetting = -1;
    public static int lineSpaceSetting = -1;
    public static int reservedSetting9 = -1;
    public static int markSizeSetting = -1;
    public static int reservedSetting10 = -1;
    public static int reservedSetting11 = -1;
    public static int reservedSetting12 = -1;
    public static Point2 gridSize = new Point2(-1, -1);
    public static int numberIntSetting = -1;
    public static int nullableSetting = -1;
    public static int halfToneSetting = -1;
    public static int arrangeCenterSetting = -1;
    public static int shadowSizeSetting = -1;
    public static int alignTopSetting = -1;
    public static int sumLineWidthSetting = -1;
    public static int tboxScreenSetting = -1;
    public static int reservedSetting13 = -1;
    public static int tboxLineHeightSetting = -1;
    public static boolean buttonImagesLoaded = false;
    public static ImageBuffer[] buttonImages = new ImageBuffer[18];
    static int codePageCache = 0;
    static boolean workPathInitializing = false;
    static String[] buttonKeys = {"Combo", "List", "Date", "Code", "Spin", "Expand", "Collapse", "More", "Check1",
            "Check2", "Check3", "Check4", "Check5", "Radio1", "Radio2", "Radio3", "Radio4", "Time"};
    static CStringArray xmlNodeNames = new CStringArray();
    static CStringArray xmlNodeKeys = new CStringArray();
    static CStringArray invalidChars = new CStringArray();
    static CStringArray userFuncNames = new CStringArray();
    static CStringArray localImageNames = new CStringArray();
    static String lastWarnedKey = "";
    public static Vector downloadFiles = new Vector<>();
    static Vector downloadTargets = new Vector<>();
    static Vector reloadInfFiles = new Vector<>();
    static CStringArray decimalTitles = new CStringArray();
    static CUIntArray decimalNumberSizes = new CUIntArray();
    static CUIntArray decimalSizes = new CUIntArray();
    static CUIntArray decimalTypes = new CUIntArray();
    static CUIntArray decimalFormats = new CUIntArray();
    static String[] mobileSpecs = {"320;480;Andro-1, iPhone-3, Optimus-1/Chic, Galaxy-Ace, Mirach-A",
            "480;800;Nexus-1/S, Galaxy-S/S2, Optimus-Q/2X, Vega-Racer/X, HTC", "600;960;iPhone-4, Galaxy-Tab",
            "720;1024;iPad, Optimus-LTE, Galaxy-HDLTE/Nexus", "800;1280;Galaxy-Note, Vega-LTE"};
    public static int checkSyntaxMode = 0;
    static boolean mobileLoaded = false;

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static long GetColor(String name) {
        return GetColor(name, null);
    }

    public static long GetColorEx(String value) {
        return GetColorEx(value, 0L);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetControl(String value) {
        return GetControl(value, null);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetControlExpression(String value) {
        return GetControlExpression(value, null);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static int GetControlInt(String name) {
        return GetControlInt(name, 0);
    }

    public static String GetData(String section, String entry) {
        return GetData(section, entry, null, null);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static int GetDecimalSize() {
        return GetDecimalSize(0);
    }


    public static String GetImagePath(String fileName) {
        char del = MyBuilderCoreView.DEL_ANDROID;
        String localPath = CIO.NormalizeFileName(homePath + del + "Image" + del + fileName, false);
        if (CIO.FileExist(localPath) != 0)
            return localPath;

        if (IsServer())
            return localPath;

        String remotePath = GetPath("Image", fileName);
        if (!CIO.IsRemote(remotePath)) {
            return remotePath;
        }
        else {
            FileInfo2 fi = new FileInfo2();
            String remoteInfoToken = GetImageInfo(fileName);
            int separatorIndex = StringUtil.indexOfChar(remoteInfoToken, ';');
            long remoteTimeMillis;
            if (0 <= separatorIndex) {
                remoteTimeMillis = GetFileTime(StringUtil.substringFrom(remoteInfoToken, separatorIndex + 1));
                remoteInfoToken = remoteInfoToken.substring(0, separatorIndex);
            } else {
                remoteTimeMillis = 0;
            }
            int remoteSize = StringUtil.parseIntValue(remoteInfoToken);
            boolean useLocalCache = remoteSize != 0 && remoteTimeMillis != 0 && ActionContext.loadInfo(localPath, fi);
            if (useLocalCache) {
                long localTimeMillis = fi.modifyTime.millis();
                if (fi.size == remoteSize) {
                    long tolerance = fileTimeTolerance;
                    if (remoteTimeMillis - tolerance <= localTimeMillis && localTimeMillis <= remoteTimeMillis + tolerance) {
                        return localPath;
                    }
                }
            }
            if (!(1 <= remoteTimeMillis && 1 <= remoteSize) && ActionContext.loadInfo(localPath, fi)) {
                return localPath;
            }
            CIO.MakeDir(localPath, true);
            String base = imageHome;
            boolean imageBaseMissing = StringUtil.compareIgnoreCase(base, remoteHome) == 0;
            if (imageBaseMissing) {
                base = base + "/Image";
            }
            String remoteSource = base + "/";
            remoteSource += fileName;
            if (CIO.Copy(remoteSource, localPath)) {
                if (!ActionContext.loadInfo(localPath, fi))
                    return "";
                if (0 < remoteTimeMillis) {
                    fi.createTime = fi.modifyTime = new Timestamp(remoteTimeMillis);
                    ActionContext.saveInfo(localPath, fi);
                }
                return localPath;
            }
            return "";
        }
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static int GetInt(String section, String entry) {
        return GetInt(section, entry, 0);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetMask(String code) {
        return GetMask(code, false);
    }

    public static String GetProfile(String profileName, String section) {
        return GetProfile(profileName, section, null, "");
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetProfileClient(String section, String entry) {
        return GetProfileClient(section, entry, null);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetProfileControl(String section, String entry) {
        return GetProfileControl(section, entry, null);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetProfileDefine(String section, String entry) {
        return GetProfileDefine(section, entry, null);
    }


    public static String GetResPath(int index) {

        if (resPaths.getCount() < 1) {
            String[] names = new String[4];
            names[0] = "Menu";
            names[1] = "Str";
            names[2] = "Dlg";
            names[3] = "Script";
            resPaths.setSize(4);
            String modulePath = CIO.GetModulePath();

            int p = StringUtil.lastIndexOfChar(modulePath, MyBuilderCoreView.DEL_ANDROID);
            if (0 <= p)
                modulePath = modulePath.substring(0, p);

            InitWorkPath();
            String resId = GetResID();
            for (int i = 0; i < 4; i++) {
                char del = MyBuilderCoreView.DEL_ANDROID;
                String prefixPath = String.format("%s" + del + "Data" + del + "%s%s.inf", homePath, names[i], resId);
                if (i < 3) {
                    if (CIO.FileExist(prefixPath) != 0) {
                        resPaths.setAt(i, prefixPath);
                        continue;
                    }
                }
                if (CIO.FileExist(prefixPath = String.format("%s" + del + "Data" + del + "%s%s.inf", modulePath, names[i], resId)) != 0) {
                    resPaths.setAt(i, prefixPath);
                    continue;
                }
                if (CIO.FileExist(prefixPath = String.format("%s" + del + "Data" + del + "%sEng.inf", modulePath, names[i])) != 0) {
                    resPaths.setAt(i, prefixPath);
                }
            }
        }
        return resPaths.getAt(index);
    }

    public static int GetServerInt(String section, String entry) {
        return GetServerInt(section, entry, 0);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetServerString(String section, String entry) {
        return GetServerString(section, entry, null);
    }

    public static String GetString(String section, String entry) {
        return GetString(section, entry, "");
    }

    public static IniFile LoadProfile(String profileName) {
        return LoadProfile(profileName, true);
    }

    public static void ResetGlobal() {
        ResetGlobal(false);
    }


    public static void SetCompanyPath(String path) {
        SetCompanyPath(path, false);
    }

    public static String SetPath(String path) {
        return SetPath(path, false);
    }

    public static void SetProfile(String profileName, String section, String entry, String value) {
        SetProfile(profileName, section, entry, value, false);
    }

    public static void SetProfileClient(String section, String entry, String value) {
        SetProfileClient(section, entry, value, false);
    }

    public static long GetColor(String name, String section) {
        String colorText = StringUtil.isEmptyString(section) ? "Color" : section;
        String value = GetString(colorText, name);
        if (StringUtil.isEmptyString(value))
            return -1;
        return ColorPalette.parseColor(null, value);
    }

    public static long GetColorEx(String name, long defaultValue) {
        long value = defaultValue;
        String text = GetString("Color", name);
        if (!StringUtil.isEmptyString(text)) {
            if (text.equals("0"))
                value = 0;
            else
                value = GetColor(name);
        }
        return (int) value >= 0 ? value : 0;
    }

    public static String GetControl(String name, String defaultValue) {
        return (GetString("Control", name, defaultValue));
    }

    public static String GetControlExpression(String name, String defaultValue) {
        String value;
        value = GetString("Control", name, defaultValue);
        if (!StringUtil.isEmptyString(value)) {
            value = TextUtils2.evaluate(TextUtils2.parseExpression(value));
        }
        return value;
    }

    public static int GetControlInt(String entry, int defaultValue) {
        return GetInt("Control", entry, defaultValue);
    }

    public static String GetData(String section, String entry, String defaultValue) {
        return GetData(section, entry, defaultValue, null);
    }


    public static int GetDecimalSize(int type) {
        if (!decimalLoaded)
            SetupDecimal();
        int index = type;
        if (index < 0 || index >= decimalTitles.getCount())
            index = 0;
        return decimalSizes.getIntAt(index);
    }

    public static String GetImagePath(String imagePrefix, String fileName) {
        String path = SetPath(fileName);
        if (CIO.HasDrive(path))
            return (CIO.FileExist(path) == 1) ? path : "";
        if (imagePrefix == null || !StringUtil.isEmptyString(imagePrefix)) {
            imagePrefix += MyBuilderCoreView.DEL_ANDROID;
        }
        CStringArray names = new CStringArray();
        String ext = CIO.GetFileExt(path);
        if (!StringUtil.isEmptyString(ext))
            names.add(path);
        for (int i = 0; i < names.getCount(); i++) {
            String imagePath = GetImagePath(imagePrefix + names.getAt(i));
            if (!StringUtil.isEmptyString(imagePath)) {
                if (IsServer())
                    return imagePath;
                if (CIO.FileExist(imagePath) == 1)
                    return imagePath;
            }
        }
        return "";
    }


    public static int GetInt(String section, String entry, int defaultValue) {
        InitWorkPath();
        return StringUtil.parseIntValue(GetProfile(myFormInfPath, section, entry, String.valueOf(defaultValue)));
    }

    public static String GetMask(String code, boolean allowScript) {
        String name = StringUtil.substringFrom(code, 1);
        if (StringUtil.isEmptyString(name))
            return "";
        CStringArray tokens = new CStringArray();
        TextHelper.tokenize(name, tokens);
        if (2 < tokens.getCount() && tokens.getAt(1).equals("(") && 0 < MacroScript.findFunction(tokens.getAt(0))) {
            return allowScript ? name : "";
        } else {
            String result = GetData("Mask", name);
            if (!StringUtil.isEmptyString(result)) {
                if (!allowScript) {
                    TextHelper.tokenize(result, tokens);
                    if (2 < tokens.getCount() && tokens.getAt(1).equals("(") && 0 < MacroScript.findFunction(tokens.getAt(0)))
                        return "";
                }
            } else if (StringUtil.compareIgnoreCase(lastWarnedKey, code) != 0) {
                String.format("%s: not found in %s.GetAt(MASK)", code, serverInfName);
                lastWarnedKey = code;
            }
            return result;
        }
    }

    public static String GetProfile(String profileName, String section, String entry) {
        return GetProfile(profileName, section, entry, "");
    }

    public static String GetProfileClient(String section, String entry, String defaultValue) {
        InitWorkPath();
        String text = GetProfile(clientInfPath, section, entry, defaultValue);
        text = TextUtils2.replaceLiteral(text, MyBuilderCoreView.DEL_ANDROID + "n", "\r\n");
        return text;
    }

    public static String GetProfileControl(String section, String entry, String defaultValue) {
        InitWorkPath();
        return GetProfile(GetControlInf(), section, entry, defaultValue);
    }

    public static String GetProfileDefine(String section, String entry, String defaultValue) {
        InitWorkPath();
        return GetProfile(GetDefineInf(), section, entry, defaultValue);
    }


    @SuppressWarnings("unused")
    public static String GetResPath(String fileName) {
        String prefix = "";
        if (StringUtil.compareIgnoreCase(fileName, serverInfName) == 0)
            prefix = "Svr";
        else if (StringUtil.compareIgnoreCase(fileName, defineInfName) == 0)
            prefix = "Def";
        else if (StringUtil.compareIgnoreCase(fileName, controlInfName) == 0)
            prefix = "Ctl";
        else if (StringUtil.compareIgnoreCase(fileName, scriptInfName) == 0)
            prefix = "Scr";
        char del = MyBuilderCoreView.DEL_ANDROID;
        if (!StringUtil.isEmptyString(prefix)) {
            String prefixPath = String.format("%s" + del + "Data" + del + "%s%s.inf", homePath, prefix, GetResID());
            if (CIO.FileExist(prefixPath) != 0)
                return prefixPath;
        }
        return String.format("%s" + del + "Data" + del + "%s", homePath, fileName);
    }

    public static int GetServerInt(String section, String entry, int defaultValue) {
        return StringUtil.parseIntValue(GetServerString(section, entry, String.valueOf(defaultValue)));
    }

    public static String GetServerString(String section, String entry, String defaultValue) {
        String result = GetData(section, entry);
        if (StringUtil.isEmptyString(result))
            result = GetString(section, entry, defaultValue);
        return result;
    }

    public static String GetString(String section, String entry, String defaultValue) {
        InitWorkPath();
        return GetProfile(myFormInfPath, section, entry, defaultValue);
    }

    public static IniFile LoadProfile(String profileName, boolean reloadDeferred) {
        if (!reloadDeferred) {
            for (int i = 0; i < profiles.getCount(); i++) {
                IniFile ini = (IniFile) profiles.getAt(i);
                if (ini != null && StringUtil.compareIgnoreCase(ini.path, profileName) == 0)
                    return ini;
            }
        } else {
            RemoveProfile(profileName);
        }
        IniFile ini = new IniFile();
        profiles.add(ini);
        ini.loadFile(profileName);
        return ini;
    }

    public static void ResetGlobal(boolean clearCaches) {
        int i;
        if (loadMode >= 0) {
            loadMode = -1;
        }
        serverInfExists = true;
        defineInfExists = true;
        controlInfExists = true;
        useLocalSetting = -1;
        lockLocalSetting = -1;
        useNullSetting = -1;
        encodeSetting = -1;
        encodeModeSetting = -1;
        inetPoolSetting = -1;
        inetRetrySetting = -1;
        useSysClientSetting = -1;
        useMbcsSetting = -1;
        useListCommentSetting = -1;
        resizeRightGridSetting = -1;
        caseSensitiveSetting = -1;
        likeStarSetting = -1;
        trimDataSetting = -1;
        useCodeItemLengthSetting = -1;
        compareEmptySetting = -1;
        sortByCellTypeSetting = -1;
        initByFormatSetting = -1;
        loadVersionSetting = -1;
        showImageSetting = -1;
        reservedSetting0 = -1;
        smoothImageSetting = -1;
        reservedSetting2 = -1;
        scrollIdSetting = -1;
        autoResizeSetting = -1;
        reservedSetting3 = -1;
        groupEditSetting = -1;
        updateStatusSetting = -1;
        unicodeLengthSetting = -1;
        keepKeyColorSetting = -1;
        multiSelectSetting = -1;
        selectCheckTextSetting = -1;
        resizeButtonSetting = -1;
        sortListSetting = -1;
        sortButtonSetting = -1;
        reservedSetting1 = -1;
        autoHangulModeSetting = -1;
        hangulModeSetting = -1;
        canSelectPartialSetting = -1;
        categoryTitleSetting = -1;
        categoryStyleSetting = -1;
        defaultChartFontSetting = -1;
        clickBoundSetting = -1;
        clickReadOnlySetting = -1;
        transColorSetting = -1;
        fixedGraphTextSetting = -1;

        calendarModeSetting = -1;
        startWeekSetting = -1;
        dateModeSetting = -1;
        zeroDateSetting = -1;
        zeroYearSetting = -1;
        workSaturdaySetting = -1;
        overflowChar = '\u0001';
        findCodeSetting = -1;
        autoHelpSetting = -1;
        helpModeSetting = -1;
        spaceHelpSetting = -1;
        enterHelpSetting = -1;
        tabHelpSetting = -1;
        f1HelpSetting = -1;
        f2HelpSetting = -1;
        focusHelpSetting = -1;
        reservedSetting4 = -1;
        minDateSetting = -1;
        maxDateSetting = -1;
        unit2SizeSetting = -1;
        upperCaseSetting = -1;
        reservedSetting5 = -1;
        showLowerSetting = -1;
        userFuncLoaded = false;
        layoutUsageSetting = -1;
        reservedSetting6 = -1;
        messageTimeSetting = -1;
        reservedSetting7 = -1;
        invalidCharState = 0;
        decimalLoaded = false;
        xmlModeSetting = -1;
        cellFocusColor = -99;
        keyFocusColor = -99;
        frameFocusColor = -99;
        focusRectColor = -99;
        disableColor = -99;
        disableTextColor = -99;
        readOnlyColor = -99;
        readOnlyTextColor = -99;
        sortColor1 = -99;
        sortColor2 = -99;
        rowFocusColor = -99;
        buttonColor = -99;
        reservedColor = -99;
        calendarColor = -99;
        textFillColor = -99;
        progressColor1 = -99;
        progressColor2 = -99;
        companyIdCache = "?";
        starBulletCache = "?";
        httpKeyCache = "?";
        dateFormatCache = "?";
        dateMask = "";
        categoryCountFormat = "";
        site = "";
        localeInfo = "";
        fontName = "";
        decimalFormatCache = "";

        useSystemFontSetting = -1;
        fontSizeSetting = -1;
        minFontWidthSetting = -1;
        tabbedTextOutSetting = -1;
        lineSpaceSetting = -1;
        reservedSetting9 = -1;
        markSizeSetting = -1;
        reservedSetting10 = -1;
        reservedSetting11 = -1;
        reservedSetting12 = -1;
        gridSize = new Point2(-1, -1);
        numberIntSetting = -1;
        nullableSetting = -1;
        halfToneSetting = -1;
        arrangeCenterSetting = -1;
        shadowSizeSetting = -1;
        alignTopSetting = -1;
        sumLineWidthSetting = -1;
        tboxScreenSetting = -1;
        reservedSetting13 = -1;
        tboxLineHeightSetting = -1;
        buttonImagesLoaded = false;
        for (i = 0; i < 18; i++) {
            buttonImages[i] = null;
        }
        VData.SetCompare();
        if (clearCaches) {
            Rule.clearAll();
            CIO.RemoveCache();
            remoteHome = "";
            InitWorkPath();
            ColorTable.load(true);
            TableCache.clearCaches();
            RunTable.closeAllAndReset();
        }
    }

    public static void SetCompanyPath(String path, boolean allowServer) {
        if (StringUtil.isEmptyString(companyId)) {
            return;
        } else if (CIO.IsRemote(path)) {
            return;
        }
        char del = MyBuilderCoreView.DEL_ANDROID;
        int index = TextUtils2.lastIndexOfChar(path, del);
        if (index < 0)
            return;
        String dir = StringUtil.left(path, index);
        String fileName = StringUtil.substringFrom(path, index);
        String companyPath = String.format("%s" + del + "%s%s", dir, companyId, fileName);
        if (!allowServer)
            CIO.FileExist(companyPath);
    }

    public static String SetPath(String path, boolean preserveTemplates) {
        SetSystemHome();
        path = path.replaceAll("\\\\", "" + MyBuilderCoreView.DEL_ANDROID);
        if (path.indexOf('{') == -1)
            return path;
        if (0 <= StringUtil.compareIgnoreCase(path, "{SystemHome}"))
            path = TextUtils2.replaceText(path, "{SystemHome}", systemHome);
        if (0 <= StringUtil.compareIgnoreCase(path, "{MyDocuments}"))
            path = TextUtils2.replaceText(path, "{MyDocuments}", myDocumentsDir);
        if (0 <= StringUtil.compareIgnoreCase(path, "{My Documents}"))
            path = TextUtils2.replaceText(path, "{My Documents}", myDocumentsDir);
        if (0 <= StringUtil.compareIgnoreCase(path, "{TempDir}"))
            path = TextUtils2.replaceText(path, "{TempDir}", tempDir);
        if (0 <= StringUtil.compareIgnoreCase(path, "{Windows}"))
            path = TextUtils2.replaceText(path, "{Windows}", windowsDir);
        if (0 <= StringUtil.compareIgnoreCase(path, "{System}"))
            path = TextUtils2.replaceText(path, "{System}", systemDir);
        if (0 <= StringUtil.compareIgnoreCase(path, "{SystemDrive}"))
            path = TextUtils2.replaceText(path, "{SystemDrive}", systemDrive);
        if (preserveTemplates)
            return path;
        if (0 <= StringUtil.compareIgnoreCase(path, "{LocalHome}"))
            path = TextUtils2.replaceText(path, "{LocalHome}", homePath);
        if (0 <= StringUtil.compareIgnoreCase(path, "{RemoteHome}"))
            path = TextUtils2.replaceText(path, "{RemoteHome}", remoteHome);
        if (0 <= StringUtil.compareIgnoreCase(path, "{HomeDir}"))
            path = TextUtils2.replaceText(path, "{HomeDir}", remoteHome);
        if (0 <= StringUtil.compareIgnoreCase(path, "{HelpDir}"))
            path = TextUtils2.replaceText(path, "{HelpDir}", helpDir);
        if (0 <= StringUtil.compareIgnoreCase(path, "{WorkDir}"))
            path = TextUtils2.replaceText(path, "{WorkDir}", myDocumentsDir);
        return path;
    }

    public static void SetProfile(String profileName, String section, String entry, String value,
                                  boolean allowServer) {
        if (profileName == null || StringUtil.isEmptyString(profileName))
            return;
        InitWorkPath();
        int i;
        for (i = 0; i < profiles.getCount(); i++) {
            IniFile ini = (IniFile) profiles.getAt(i);
            if (ini != null && StringUtil.compareIgnoreCase(ini.path, profileName) == 0) {
                if (section.equalsIgnoreCase("lorsanix") && profileName.toLowerCase().indexOf("client.inf") > 0) {
                    MessageUtil.savePreference(CEditWnd.thisWnd.activity, entry, value);
                }
                ini.putValue(section, entry, value, allowServer);
                return;
            }
        }
        IniFile ini = new IniFile();
        profiles.add(ini);
        ini.loadFile(profileName);
        ini.putValue(section, entry, value, allowServer);
    }

    public static void SetProfileClient(String section, String entry, String value,
                                        boolean allowServer) {
        value = TextUtils2.replaceLiteral(TextUtils2.removeChar(StringUtil.nullToEmpty(value), '\r'), "\n",
                MyBuilderCoreView.DEL_ANDROID + "n");
        SetProfile(clientInfPath, section, entry, value, allowServer);
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static int GetControlInt(String entry, boolean defaultValue) {
        return GetControlInt(entry, defaultValue ? 1 : 0);
    }

    public static String GetData(String section, String entry, String defaultValue, String profileFile) {
        if (!StringUtil.isEmptyString(profileFile) && StringUtil.isEmptyString(CIO.GetFileExt(profileFile)))
            profileFile = profileFile + ".inf";
        TextUtils2.removeChar(entry, ' ');
        if (StringUtil.compareIgnoreCase(section, "Option") == 0)
            return (GetProfileClient(section, entry));
        if (StringUtil.isEmptyString(profileFile) || StringUtil.compareIgnoreCase(profileFile, serverInfName) == 0) {
            Rule rule = Rule.find(null, sysEnvName);
            if (rule != null) {
                String value = rule.get(String.format("%s.%s", section, entry)).getM_str();
                if (!StringUtil.isEmptyString(value))
                    return (value);
                return defaultValue;
            }
        }
        profileFile = GetProfilePath(profileFile);
        profileFile = GetValidProfilePath(profileFile);
        return TextUtils2.replaceLiteral(GetProfile(profileFile, section, entry, defaultValue), "\\n", "\r\n");
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static int GetInt(String section, String entry, boolean defaultValue) {
        return GetInt(section, entry, defaultValue ? 1 : 0);
    }

    public static String GetProfile(String profileName, String section, String entry, String defaultValue) {
        Section obj = GetProfileSection(profileName, section);
        if (defaultValue == null)
            defaultValue = "";
        if (obj == null)
            return defaultValue;
        if (entry == null || StringUtil.isEmptyString(entry))
            return defaultValue;
        return obj.getOrDefault(entry, defaultValue);
    }

    public static boolean ArrangeCenter() {
        if (arrangeCenterSetting < 0)
            if ((arrangeCenterSetting = GetInt("Edit", "ArrangeCenter", 1)) < 0)
                arrangeCenterSetting = 1;
        return arrangeCenterSetting != 0;
    }

    public static int AutoHangulMode() {
        if (autoHangulModeSetting < 0)
            if ((autoHangulModeSetting = GetControlInt("AutoMode", 0)) < 0)
                autoHangulModeSetting = 0;
        return autoHangulModeSetting;
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static boolean CalendarMode() {
        if (calendarModeSetting < 0)
            if ((calendarModeSetting = GetControlInt("CalendarMode", false)) < 0)
                calendarModeSetting = 0;
        return calendarModeSetting != 0;
    }

    public static boolean CanSelectPartial() {
        if (canSelectPartialSetting < 0)
            if ((canSelectPartialSetting = GetControlInt("SelectPartial", true)) < 0)
                canSelectPartialSetting = 0;
        return canSelectPartialSetting != 0;
    }

    @SuppressWarnings("unused")
    public static int CheckMobile() {
        return checkSyntaxMode;
    }

    public static void ClearEntry(String profileName, String section, String entry) {
        InitWorkPath();
        Section obj = GetProfileSection(profileName, section);
        if (obj != null) {
            entry.length();
            if (obj.entries.remove(entry) != null) {
                IniFile.logChange("delete", section, entry, "");
            }
        }
    }

    public static int DateMode() {
        if (dateModeSetting < 0)
            if ((dateModeSetting = GetControlInt("DateMode", false)) < 0)
                dateModeSetting = 0;
        return dateModeSetting;
    }

    public static boolean DownloadDataFile(String fileName) {
        String path;
        FileInfo2 fi;
        downloadFiles = new Vector<>();
        downloadTargets = new Vector<>();
        List lines = DelimitedTokenReader.readFileLines(fileName);
        if (lines == null)
            return false;
        int i;
        boolean isLayoutFile = false;
        String section = "";
        for (i = 0; i < lines.size(); i++) {
            fi = new FileInfo2();
            char del = MyBuilderCoreView.DEL_ANDROID;
            path = (String) lines.get(i);
            path = path.replace('\\', del);
            if (StringUtil.length(path) >= 1) {
                if (path.charAt(0) == '[') {
                    int end = path.length() - 1;
                    if (0 <= end)
                        path = path.substring(0, end);
                    if (!StringUtil.isEmptyString(path))
                        section = StringUtil.removeCharAt(path, 0);
                    else
                        section = path;
                    int slashIndex = TextUtils2.indexOfChar(section, del);
                    isLayoutFile = StringUtil.compareIgnoreCase(0 <= slashIndex ? section.substring(0, slashIndex) : section,
                            "Layout") == 0;
                } else if (!StringUtil.isEmptyString(section)) {
                    int delimiterIndex = StringUtil.lastIndexOfChar(path, '=');
                    if (1 <= delimiterIndex) {
                        String metadataToken = StringUtil.substringFrom(path, delimiterIndex + 1);
                        path = path.substring(0, delimiterIndex);
                        if (hasParentSegment(section) || hasParentSegment(path))
                            continue;
                        if (StringUtil.compareIgnoreCase(path, "Filev.inf") != 0
                                && StringUtil.compareIgnoreCase(path, "Files.inf") != 0) {
                            int remoteInfoSeparatorIndex = StringUtil.indexOfChar(metadataToken, ';');
                            if (1 <= remoteInfoSeparatorIndex) {
                                String timeToken = StringUtil.substringFrom(metadataToken, remoteInfoSeparatorIndex + 1);
                                int fileSize = StringUtil.parseIntValue(metadataToken.substring(0, remoteInfoSeparatorIndex));
                                if (1 <= fileSize) {
                                    String remoteFilePath = String.format("%s" + del + "%s" + del + "%s", remoteHome,
                                            section, path);
                                    int lastIndex = path.length() - 1;
                                    if (0 <= lastIndex && path.charAt(lastIndex) == '_') {
                                        path = path.substring(0, lastIndex);
                                    }
                                    String localFilePath = String.format("%s" + del + "%s" + del + "%s", homePath,
                                            section, path);
                                    String ext;
                                    int extensionIndex = StringUtil.lastIndexOfChar(path, '.');
                                    if (0 < extensionIndex)
                                        ext = StringUtil.substringFrom(path, extensionIndex + 1);
                                    else
                                        ext = "";
                                    if (StringUtil.compareIgnoreCase(ext, "exe") != 0 && StringUtil.compareIgnoreCase(ext, "dll") != 0
                                            && StringUtil.compareIgnoreCase(ext, "ocx") != 0) {
                                        if (!isLayoutFile) {
                                            long remoteFatTimeSnapshot = GetFileTime(timeToken);
                                            long localTimeSnapshot = GetFileTime(GetData(section, path, "0", clientInfName));
                                            if (ActionContext.loadInfo(localFilePath, fi)) {
                                                long tolerance = fileTimeTolerance;
                                                if (localTimeSnapshot >= remoteFatTimeSnapshot - tolerance
                                                        && localTimeSnapshot <= tolerance + remoteFatTimeSnapshot)
                                                    continue;
                                            }
                                            if (!localFilePath.substring(localFilePath.length() - 6).equals(".local")
                                                    || !ActionContext.loadInfo(localFilePath, fi)) {
                                                try {
                                                    if (localFilePath.substring(localFilePath.length() - 10).equals("Client.inf"))
                                                        continue;
                                                } catch (Exception e) {
                                                }
                                                downloadFiles.add(remoteFilePath + "\f" + localFilePath);
                                                downloadTargets.add(section + "\f" + path + "\f" + timeToken);
                                                if (ActionContext.loadInfo(localFilePath, fi)) {
                                                    fi.createTime = fi.modifyTime = new Timestamp(
                                                            remoteFatTimeSnapshot);
                                                    ActionContext.saveInfo(localFilePath, fi);
                                                }
                                                if (StringUtil.compareIgnoreCase(localFilePath, myFormInfPath) == 0)
                                                    RemoveProfile(myFormInfPath);
                                            }
                                        }
                                    } else if (!ActionContext.loadInfo(localFilePath, fi)
                                            || !timeToken.equals(CIO.GetFileVersion(localFilePath))) {
                                        CIO.Copy(remoteFilePath, localFilePath, fileSize);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void DownloadFileInfo() {
        fileInfoStatus = 0;
        if (GetLoadMode() < 0)
            return;
        if (GetLoadMode() < 1 && StringUtil.compareIgnoreCase(homePath, remoteHome) == 0)
            return;
        ResetGlobal();
        if (IsServer())
            return;
        if (StringUtil.compareIgnoreCase(homePath, remoteHome) == 0)
            return;
        char del = MyBuilderCoreView.DEL_ANDROID;
        String remoteFilevPath = String.format("%s" + del + "Filev.inf", remoteHome);
        String localPath = String.format("%s" + del + "Data" + del + "Filev.inf", homePath);
        if (!CIO.Copy(remoteFilevPath, localPath, 0, false))
            return;
        long timeFlag = 0;
        if (CIO.FileExist(localPath) != 0) {
            timeFlag = FileInfo2.readTimestamp("Files.inf", "Update", "", new char[260], 260, localPath);
        }
        String remotePath = String.format("%s" + del + "Data" + del + "Files.inf", homePath);
        if (timeFlag > 0) {
            FileInfo2 fi = new FileInfo2();
            if (GetLoadMode() > 1 || !(ActionContext.loadInfo(remotePath, fi))
                    || fi.modifyTime.millis() < timeFlag - fileTimeTolerance
                    || fi.modifyTime.millis() > fileTimeTolerance + timeFlag) {
                CIO.Copy(String.format("%s/Files.inf", remoteHome), remotePath, 0, false);
                if (ActionContext.loadInfo(remotePath, fi)) {
                    fi.createTime = fi.modifyTime = new Timestamp(timeFlag);
                    ActionContext.saveInfo(remotePath, fi);
                }
            }
        }
        try {
            DownloadDataFile(remotePath);
        } catch (Exception e) {
            D.err(e);
        }
        fileInfoStatus = CIO.FileExist(remotePath);
    }

    public static void DownloadImageInfo() {
        if (StringUtil.isEmptyString(imageHome))
            imageHome = remoteHome;
        if (StringUtil.compareIgnoreCase(remoteHome, imageHome) == 0)
            return;
        if (StringUtil.compareIgnoreCase(homePath, remoteHome) == 0)
            return;
        if (IsServer())
            return;

        char del = MyBuilderCoreView.DEL_ANDROID;
        String remoteFilevPath = String.format("%s" + del + "Filev.inf", imageHome);

        String localPath = String.format("%s" + del + "Image" + del + "Filev.inf", homePath);

        CIO.Copy(remoteFilevPath, localPath, 0, false);

        long timeFlag = 0;
        if (CIO.FileExist(localPath) != 0)
            timeFlag = FileInfo2.readTimestamp("Files.inf", "Update", "", new char[260], 260,
                    localPath);
        String remotePath = String.format("%s" + del + "Image" + del + "Files.inf", homePath);
        if (timeFlag > 0) {
            FileInfo2 fi = new FileInfo2();
            if (!ActionContext.loadInfo(remotePath, fi)
                    || fi.modifyTime.millis() < timeFlag - fileTimeTolerance
                    || fi.modifyTime.millis() > fileTimeTolerance + timeFlag) {
                CIO.Copy(String.format("%s/Files.inf", imageHome), remotePath, 0, false);
                if (ActionContext.loadInfo(remotePath, fi)) {
                    fi.createTime = fi.modifyTime = new Timestamp(timeFlag);
                    ActionContext.saveInfo(remotePath, fi);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public static boolean FindCode() {
        if (findCodeSetting < 0)
            if ((findCodeSetting = GetInt("Code", "FindCode", 1)) < 0)
                findCodeSetting = 0;
        return findCodeSetting != 0;
    }

    public static boolean GetAlignTopOnMerge() {
        if (alignTopSetting < 0)
            if ((alignTopSetting = TextUtils2.isTrue(GetString("Print", "valign")) ? 1 : 0) < 0)
                alignTopSetting = 0;
        return alignTopSetting != 0;
    }

    public static long GetButtonColor() {
        if (buttonColor == -99)
            buttonColor = (StringUtil.compareIgnoreCase(GetString("Color", "Button"), "Metal") == 0) ? -2
                    : GetColorEx("Button", com.calralix.core.jcore.util.ColorPalette.getColor(15));
        return buttonColor;
    }

    public static ImageBuffer GetButtonImage(int index) {
        if (!buttonImagesLoaded) {
            buttonImagesLoaded = true;
            for (int i = 0; i < 18; i++) {
                buttonImages[i] = null;
                String buttonImagePath = GetString("ButtonImage", buttonKeys[i]);
                if (!StringUtil.isEmptyString(buttonImagePath)) {
                    buttonImagePath = SetPath(buttonImagePath);
                    buttonImagePath = GetButtonPath(buttonImagePath);
                    if (CIO.FileExist(buttonImagePath) != 0)
                        buttonImages[i] = ImageBuffer.open(buttonImagePath);
                }
            }
        }
        if (index < 0 || index >= 18)
            return null;
        return buttonImages[index];
    }

    public static String GetButtonPath(String imageName) {
        if (StringUtil.isEmptyString(buttonDir))
            return GetImagePath(imageName);
        char del = MyBuilderCoreView.DEL_ANDROID;
        String fileName = String.format("%s" + del + "%s" + del + "%s", homePath, buttonDir, imageName);
        fileName = CIO.NormalizeFileName(fileName, false);
        if (CIO.FileExist(fileName) != 0)
            return fileName;
        if (IsServer())
            return fileName;
        return fileName;
    }

    public static String GetCID() {
        if (!StringUtil.isEmptyString(companyId))
            return companyId;
        if (companyIdCache.equals("?"))
            companyIdCache = GetString("Database", "CompanyID");
        return companyIdCache;
    }

    public static long GetCalendarColor() {
        if (calendarColor == -99)
            calendarColor = GetColorEx("Calendar", 16251903L);
        return calendarColor;
    }

    public static String GetCategoryCountFormat() {
        if (StringUtil.isEmptyString(categoryCountFormat)) {
            categoryCountFormat = GetData("Mask", "CategoryCount", "_(%d)");
            if (StringUtil.isEmptyString(categoryCountFormat))
                categoryCountFormat = "_(%d)";
            categoryCountFormat = TextUtils2.replaceLiteral(categoryCountFormat, "_", " ");
        }
        return categoryCountFormat;
    }

    public static int GetCategoryStyle() {
        if (categoryStyleSetting < 0)
            if ((categoryStyleSetting = GetControlInt("CategoryStyle", 0)) < 0)
                categoryStyleSetting = 0;
        return categoryStyleSetting;
    }

    public static long GetCellFocusColor() {
        if (cellFocusColor == -99)
            cellFocusColor = (StringUtil.compareIgnoreCase(GetString("Color", "Focus"), "None") == 0) ? -1
                    : GetColorEx("Focus", ByteUtil.packRgb(255, 255, 192));
        return cellFocusColor;
    }

    public static int GetCodePage() {
        if (codePageCache == 0) {
            int code = LocaleUtil.detectLocaleCode();
            switch (code) {
                case 4:
                    codePageCache = 936;
                    break;
                case 10:
                    codePageCache = 850;
                    break;
                case 17:
                    codePageCache = 932;
                    break;
                case 25:
                    codePageCache = 866;
                    break;
                case 30:
                    codePageCache = 1162;
                    break;
                case 33:
                    codePageCache = 9999;
                    break;
                case 42:
                    codePageCache = 1258;
                    break;
                default:
                    codePageCache = 949;
                    break;
            }
        }
        return codePageCache;
    }

    public static String GetCodePath(String fileName) {
        return GetPath(codeFolderName, fileName);
    }

    public static String GetCompanyID() {
        return companyId;
    }

    @SuppressWarnings("unused")
    public static String GetControlInf() {
        return GetValidProfilePath(controlInfPath);
    }

    public static String GetDataPath(String fileName) {
        return GetPath(dataFolderName, fileName);
    }

    public static String GetDateFormat() {
        if (dateFormatCache == "?")
            dateFormatCache = GetString("Date", "ViewFormat");
        return dateFormatCache;
    }

    public static String GetDateMask() {
        if (StringUtil.isEmptyString(dateMask))
            if (StringUtil.isEmptyString(dateMask = GetData("Mask", "Date", "/")))
                dateMask = "/";
        return dateMask;
    }

    public static int GetDecimalFormat(int type) {
        if (!decimalLoaded)
            SetupDecimal();
        int index = type;
        if (index < 0 || index >= decimalTitles.getCount())
            index = 0;
        if (index < 1)
            return 1;
        return (decimalFormats.getIntAt(index) == 2) ? 2 : 1;
    }

    public static CStringArray GetDecimalTitle() {
        if (!decimalLoaded)
            SetupDecimal();
        return decimalTitles;
    }

    public static int GetDecimalType(int type) {
        if (!decimalLoaded)
            SetupDecimal();
        int index = type;
        if (index < 0 || index >= decimalTitles.getCount())
            index = 0;
        if (index < 1)
            return 3;
        int decimalType = decimalTypes.getIntAt(index);
        if (decimalType < 1 || decimalType > 2)
            decimalType = 3;
        return decimalType;
    }

    public static String GetDefaultDecimalFormat() {
        if (decimalFormatCache.isEmpty()) {
            decimalFormatCache = new String();
            decimalFormatCache = String.format("%%.%df", GetDecimalSize());
        }
        return decimalFormatCache;
    }

    public static String GetDefineInf() {
        return GetValidProfilePath(defineInfPath);
    }

    public static long GetDisableColor() {
        if (disableColor == -99)
            disableColor = GetColorEx("Disable");
        return disableColor;
    }

    public static long GetDisableTextColor() {
        if (disableTextColor == -99)
            disableTextColor = GetColorEx("DisableText");
        return disableTextColor;
    }

    public static int GetEncodeMode() {
        if (encodeModeSetting < 0)
            encodeModeSetting = GetControlInt("EncodeMode", 0);
        if (encodeModeSetting < 0)
            encodeModeSetting = 0;
        return encodeModeSetting;
    }

    public static long GetFileTime(String timeString) {
        if (StringUtil.substringFromChar(timeString, ':') == null)
            return Long.parseLong(timeString);
        return new Timestamp(Integer.parseInt(timeString.substring(0, 4)),
                Integer.parseInt(timeString.substring(4, 6)),
                Integer.parseInt(timeString.substring(6, 8)),
                Integer.parseInt(timeString.substring(9, 11)),
                Integer.parseInt(timeString.substring(11, 13)),
                Integer.parseInt(timeString.substring(13, 15))).millis();
    }

    public static long GetFocusRectColor() {
        if (focusRectColor == -99)
            focusRectColor = GetColorEx("FocusRect", 8323072L);
        if ((int) focusRectColor <= 0)
            focusRectColor = 8323072L;
        return focusRectColor;
    }

    public static String GetFontName() {
        if (StringUtil.isEmptyString(fontName)) {
            fontName = FontRegistry.emptyName(IsUseSystemFont());
            if (!IsUseSystemFont())
                fontName = GetString("Edit", "FontName", fontName);
            fontName = TextUtils2.trimDefault(fontName);
        }
        return fontName;
    }

    public static int GetFontSize() {
        if (fontSizeSetting < 0)
            if ((fontSizeSetting = GetInt("Edit", "FontSize", 9)) < 4)
                fontSizeSetting = 9;
        return fontSizeSetting;
    }

    public static String GetFormPath(String fileName) {
        return GetPath(viewFolderName, fileName);
    }

    public static long GetFrameFocusColor() {
        if (frameFocusColor == -99)
            frameFocusColor = GetColorEx("FocusFrame");
        return frameFocusColor;
    }

    public static Point2 GetGridSize() {
        if (gridSize.posX < 0) {
            gridSize.posY = 4;
            gridSize.posX = 4;
            String value = new String((gridSize.posX + "," + gridSize.posY).toCharArray());
            CStringArray asize = TextHelper.splitChars(GetString("Edit", "GridSize", value), ',');
            asize.setSize(2);
            gridSize.posX = StringUtil.parseIntValue(asize.getAt(0));
            gridSize.posY = StringUtil.parseIntValue(asize.getAt(1));
            if (gridSize.posX < 1)
                gridSize.posX = 1;
            if (gridSize.posY < 1)
                gridSize.posY = 1;
        }
        return gridSize;
    }

    public static int GetHangulMode() {
        if (hangulModeSetting < 0)
            if ((hangulModeSetting = GetControlInt("HangulMode", 2)) < 0)
                hangulModeSetting = 2;
        return hangulModeSetting;
    }

    public static String GetHomePath() {
        return homePath;
    }

    public static String GetHttp(String key) {
        String value = GetString("Database", key);
        if (StringUtil.isEmptyString(value))
            value = GetControl(key);
        return value;
    }

    public static String GetHttpKey() {
        if (httpKeyCache.equals("?")) {
            httpKeyCache = GetHttp("HttpKey");
            if (!httpKeyCache.isEmpty())
                httpKeyCache = TextUtils2.decodeText(httpKeyCache);
        }
        return httpKeyCache;
    }

    public static String GetImageInfo(String key) {
        if (IsServer())
            return TextUtils2.emptyString();
        if (fileInfoStatus < 1)
            return TextUtils2.emptyString();
        String str = "";
        char del = MyBuilderCoreView.DEL_ANDROID;
        key = TextUtils2.replaceLiteral(key, "/", "" + del);
        int p = StringUtil.lastIndexOfChar(key, del);
        if (0 < p) {
            str = StringUtil.left(key, p);
            key = StringUtil.substringFrom(key, p + 1);
        }
        boolean separateImageHome = StringUtil.compareIgnoreCase(remoteHome, imageHome) != 0;
        if (!separateImageHome) {
            if (!StringUtil.isEmptyString(str))
                str = StringUtil.insertChar(str, 0, del);
            str = StringUtil.insertString(str, 0, "Image");
        }
        String inf = "%s" + del + "%s" + del + "Files.inf";
        String folder = separateImageHome ? "Image" : "Data";
        inf = String.format(inf, homePath, folder);
        if (CIO.FileExist(inf) == 0)
            return TextUtils2.emptyString();
        StringBuffer buffer = new StringBuffer();
        IniReader.loadIniValue(str, key, "", buffer, 260L, inf);
        String value = new String(buffer);
        if (0 <= StringUtil.indexOfNullSafe(value, ".:"))
            return value;
        p = StringUtil.indexOfChar(value, ';');
        if (p < 0)
            return value;
        return String.format("%s;%s", StringUtil.substringFrom(value, p + 1), StringUtil.left(value, p));
    }

    public static int GetInetRetry() {
        if (inetRetrySetting < 0) {
            if ((inetRetrySetting = StringUtil.parseIntValue(GetHttp("HttpConnectionRetry"))) < 0)
                inetRetrySetting = 0;
            inetRetrySetting++;
        }
        return inetRetrySetting;
    }

    @SuppressWarnings("unused")
    public static int GetKeepKeyColor() {
        if (keepKeyColorSetting < 0)
            if ((keepKeyColorSetting = GetControlInt("KeepKeyColor", 0)) < 0)
                keepKeyColorSetting = 0;
        return keepKeyColorSetting;
    }

    public static long GetKeyFocusColor() {
        if (keyFocusColor == -99)
            if (StringUtil.compareIgnoreCase(GetString("Color", "Key"), "None") == 0)
                keyFocusColor = -1;
            else
                keyFocusColor = GetColorEx("Focus", ByteUtil.packRgb(255, 255, 192));
        return keyFocusColor;
    }

    public static String GetLanguage() {
        if (!StringUtil.isEmptyString(language))
            return language;
        switch (GetCodePage()) {
            case 850:
                return "Latin";
            case 932:
                return "Japanese";
            case 936:
                return "Chinese Simplified";
            case 1162:
                return "Thai";
            case 1258:
                return "Vietnam";
            case 9999:
                return "Indonesian";
            case 949:
                return "Korean";
            case 950:
                return "Chinese Traditional";
            default:
                return "English";
        }
    }

    public static String GetLayout(String module, String entry) {
        String value = GetProfile(GetLayoutPath(module), module, entry);
        return (TextUtils2.replaceLiteral(value, MyBuilderCoreView.DEL_ANDROID + "n", "\r\n"));
    }

    public static String GetLayoutPath(String module) {
        if (layoutUsageSetting < 0)
            layoutUsageSetting = GetControlInt("UseLayout");
        if (layoutUsageSetting == 0)
            return clientInfPath;
        char del = MyBuilderCoreView.DEL_ANDROID;
        String path = String.format("%s" + del + "Layout" + del + "%s.inf", homePath, module);
        SetCompanyPath(path, true);
        return path;
    }

    public static int GetLineSpace() {
        if (lineSpaceSetting < 0)
            if ((lineSpaceSetting = GetInt("Edit", "LineSpace", 0)) < 0)
                lineSpaceSetting = 0;
        return lineSpaceSetting;
    }

    public static int GetLoadMode() {
        if (IsServer())
            return 3;
        if (loadMode == -1)
            if ((loadMode = GetControlInt("LoadMode", 0)) < 0)
                loadMode = 0;
        return loadMode;
    }

    public static int GetMarkSize() {
        if (markSizeSetting < 0) {
            markSizeSetting = GetInt("Edit", "MarkSize", 3);
            if (markSizeSetting < 2 || markSizeSetting > 8)
                markSizeSetting = 3;
        }
        return markSizeSetting;
    }

    public static int GetMaxDate() {
        if (maxDateSetting < 0)
            if ((maxDateSetting = StringUtil.parseIntValue(GetData("Date", "MaxDate", "0"))) < 0)
                maxDateSetting = 0;
        return maxDateSetting;
    }

    public static int GetMessageTime() {
        if (messageTimeSetting < 0)
            messageTimeSetting = GetInt("Message", "MessageTime", 2);
        if (messageTimeSetting < 0)
            messageTimeSetting = 2;
        return messageTimeSetting;
    }

    public static int GetMinDate() {
        if (minDateSetting < 0)
            if ((minDateSetting = StringUtil.parseIntValue(GetData("Date", "MinDate", "0"))) < 0)
                minDateSetting = 0;
        return minDateSetting;
    }

    @SuppressWarnings("unused")
    public static int GetMinFontWidth() {
        if (minFontWidthSetting < 0)
            if ((minFontWidthSetting = GetInt("Edit", "MinFontWidth", 50)) < 5)
                minFontWidthSetting = 5;
        return minFontWidthSetting;
    }

    public static String GetNodeName(String key) {
        int p = TextHelper.findNoCase(xmlNodeKeys, key);
        if (0 <= p)
            return (xmlNodeNames.getAt(p));
        int dot = StringUtil.lastIndexOfChar(key, '.');
        if (dot < 0)
            return key;
        if (xmlModeSetting < 0)
            IsXmlNoParent();
        if ((xmlModeSetting & 0x2) != 0)
            return StringUtil.removeRange(key, 0, dot + 1);
        p = TextHelper.findNoCase(xmlNodeKeys, StringUtil.left(key, dot));
        if (0 <= p)
            return (StringUtil.insertString(StringUtil.insertChar(StringUtil.removeRange(key, 0, dot + 1), 0, '_'), 0, xmlNodeNames.getAt(p)));
        return (key.replace('.', '_'));
    }

    public static int GetNumberSize(int type) {
        if (!decimalLoaded)
            SetupDecimal();
        if (type < 1 || type >= decimalTitles.getCount())
            return 0;
        return decimalNumberSizes.getIntAt(type);
    }

    public static char GetOverflow() {
        if (overflowChar == 1) {
            overflowChar = 0;
            String value = GetControl("Overflow");
            if (!StringUtil.isEmptyString(value))
                overflowChar = value.charAt(0);
        }
        return overflowChar;
    }

    public static String GetPassword() {
        return GetControl("Password").trim();
    }

    public static String GetPath(String prefix, String fileName) {
        String path;
        if (homePath == null || StringUtil.isEmptyString(homePath)) {
            System.exit(0);
        }

        InitWorkPath();
        String name = CIO.NormalizeFileName(fileName, false);
        if (StringUtil.compareIgnoreCase(name, myFormInfName) == 0)
            return myFormInfPath;
        if (StringUtil.compareIgnoreCase(name, serverInfName) == 0)
            return serverInfPath;
        if (StringUtil.compareIgnoreCase(name, defineInfName) == 0)
            return defineInfPath;
        if (StringUtil.compareIgnoreCase(name, controlInfName) == 0)
            return controlInfPath;
        if (StringUtil.compareIgnoreCase(name, clientInfName) == 0)
            return clientInfPath;

        String typeDir;
        String companyDir;
        if (StringUtil.compareIgnoreCase(prefix, "Image") == 0) {
            typeDir = imageHome;
            companyDir = companyId;
        } else if (StringUtil.compareIgnoreCase(prefix, "Log") == 0 || StringUtil.compareIgnoreCase(prefix, "Doc") == 0) {
            typeDir = remoteHome;
            companyDir = companyId;
        } else if (StringUtil.compareIgnoreCase(prefix, "Data") != 0 && StringUtil.compareIgnoreCase(prefix, "Cache") != 0) {
            if (StringUtil.compareIgnoreCase(prefix, "Work") == 0)
                return GetWorkPath(name);
            typeDir = "";
            companyDir = "";
        } else {
            typeDir = homePath;
            companyDir = companyId;
        }
        char del = MyBuilderCoreView.DEL_ANDROID;
        if (!StringUtil.isEmptyString(typeDir.trim())) {
            boolean typeDirIsRemote = CIO.IsRemote(typeDir);
            if (typeDirIsRemote) {
                if (StringUtil.compareIgnoreCase(prefix, "Log") != 0) {
                    if (StringUtil.compareIgnoreCase(prefix, "Image") == 0) {
                        if (localImageNames.getCount() < 1) {
                            TextHelper.split(GetControl("LocalImage", "Logo,Sign,Default"), localImageNames, ',');
                        }
                        int i;
                        // stops at the first local image name that prefixes the file name
                        for (i = 0; i < localImageNames.getCount()
                                && StringUtil.regionNotEqualsIgnoreCase(name, localImageNames.getAt(i), localImageNames.getAt(i).length()); i++) {
                        }
                        if (i < localImageNames.getCount()) {
                            typeDir = homePath;
                            typeDirIsRemote = false;
                        }
                    }
                } else {
                    typeDir = homePath;
                    typeDirIsRemote = false;
                }
            }
            path = String.format("%s" + del + "%s", typeDir, prefix);
            if (!typeDirIsRemote && !IsServer()) {
                CIO.MakeDir(path, false);
                if (!StringUtil.isEmptyString(companyDir)) {
                    String companyPath = String.format("%s" + del + "%s" + del + "%s", typeDir, prefix, companyDir);
                    CIO.MakeDir(companyPath, false);
                    path = !StringUtil.isEmptyString(name)
                            ? String.format("%s" + del + "%s" + del + "%s" + del + "%s", typeDir, prefix, companyDir, name)
                            : companyPath;
                    if (CIO.FileExist(path) == 1)
                        return path;
                }
            }
            if (!StringUtil.isEmptyString(name)) {
                if (StringUtil.compareIgnoreCase(prefix, "Image") == 0 && StringUtil.compareIgnoreCase(remoteHome, imageHome) != 0) {
                    path = String.format("%s" + del + "%s", typeDir, name);
                } else {
                    if (StringUtil.compareIgnoreCase(prefix, "Image") == 0)
                        path = String.format("%s" + del + "%s" + del + "%s", typeDir, prefix, name);
                    else
                        path = String.format("%s" + del + "%s" + del + "%s", typeDir, prefix, name);
                }
            }
            return path;
        } else {
            if (StringUtil.isEmptyString(name)) {
                return String.format("%s" + del + "%s", homePath, prefix);
            } else {
                String extToken = StringUtil.substringFromChar(fileName, '.');
                boolean isLayoutPrefix;
                if (extToken == null) {
                    name = name + ".mvf";
                    isLayoutPrefix = true;
                } else {
                    isLayoutPrefix = (StringUtil.compareIgnoreCase(extToken, ".mvf") == 0
                            || StringUtil.compareIgnoreCase(extToken, ".mrf") == 0);
                }

                if (isLayoutPrefix) {
                    path = String.format("%s" + del + "%s" + del + "%s", remoteHome, prefix, name);

                    if (GetLoadMode() > 0)
                        GetRemoteLayout(name);
                    if (IsServer()) {
                        String serverPath = String.format("%s" + del + "%s", myDocumentsDir, name);
                        CIO.Copy(path, serverPath);
                        return serverPath;
                    }
                    if (TextUtils2.indexOfChar(name, del) < 0 && !StringUtil.regionNotEqualsIgnoreCase(name, "sys", 3)) {
                        String dataPath = String.format("%s" + del + "Data" + del + "%s", homePath, name);
                        CIO.FileExist(dataPath);
                        return dataPath;
                    }
                    if (!StringUtil.isEmptyString(companyId)) {
                        String companyPath = String.format("%s" + del + "%s" + del + "%s" + del + "%s", homePath, prefix,
                                companyId, name);
                        String userPath = GetUserPath(companyPath);
                        if (!StringUtil.isEmptyString(userPath))
                            return userPath;
                        if (CIO.FileExist(companyPath) == 1)
                            return companyPath;
                    }
                    String layoutPath = GetUserPath(String.format("%s" + del + "%s" + del + "%s", homePath, prefix, name));
                    if (!StringUtil.isEmptyString(layoutPath))
                        return layoutPath;
                    if (GetLoadMode() > 0) {
                        String localCopy = GetRemote(prefix, name);
                        if (!StringUtil.isEmptyString(localCopy))
                            return localCopy;
                    }
                }
                return String.format("%s" + del + "%s" + del + "%s", homePath, prefix, name);
            }

        }

    }

    public static void GetProfileEntry(String profileName, String section, CStringArray keys, CStringArray values) {
        InitWorkPath();
        keys.reset();
        values.reset();
        Section sectionPointer = GetProfileSection(profileName, section);
        if (sectionPointer == null)
            return;
        Map<String, String> entries = sectionPointer.getEntries();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
    }

    public static String GetProfilePath(String fileName) {
        InitWorkPath();
        if (fileName == null || StringUtil.isEmptyString(fileName))
            return serverInfPath;
        if (StringUtil.compareIgnoreCase(fileName, myFormInfName) == 0)
            return myFormInfPath;
        if (StringUtil.compareIgnoreCase(fileName, clientInfName) == 0)
            return clientInfPath;
        if (StringUtil.compareIgnoreCase(fileName, defineInfName) == 0)
            return defineInfPath;
        if (StringUtil.compareIgnoreCase(fileName, controlInfName) == 0)
            return controlInfPath;
        return GetDataPath(fileName);
    }

    public static Section GetProfileSection(String profileName, String section) {
        if (profileName == null || StringUtil.isEmptyString(profileName))
            return null;
        if (section == null || StringUtil.isEmptyString(section))
            return null;
        int i;
        for (i = 0; i < profiles.getCount(); i++) {
            IniFile ini = (IniFile) profiles.getAt(i);
            if (ini != null && ini.path.trim().equals(profileName.trim()))
                return ini.findSection(section);
        }
        if (i >= profiles.getCount()) {
            IniFile ini = new IniFile();
            profiles.add(ini);
            if (ini.loadFile(profileName))
                return ini.findSection(section);
        }
        return null;
    }

    public static long GetProgressColor(int value) {
        if (progressColor1 == -99) {
            progressColor1 = GetColorEx("Progress1", ByteUtil.packRgb(0, 128, 0));
            progressColor2 = GetColorEx("Progress2", ByteUtil.packRgb(0, 238, 0));
        }
        return (value != 0) ? progressColor2 : progressColor1;
    }

    public static long GetReadOnlyColor() {
        if (readOnlyColor == -99)
            readOnlyColor = GetColorEx("ReadOnly");
        return readOnlyColor;
    }

    public static long GetReadOnlyTextColor() {
        if (readOnlyTextColor == -99)
            readOnlyTextColor = GetColorEx("ReadOnlyText");
        return readOnlyTextColor;
    }

    public static String GetRemote(String section, String fileName) {
        String remoteInfo;
        String remotePath;
        String localPath;
        char del = MyBuilderCoreView.DEL_ANDROID;
        if (!StringUtil.isEmptyString(companyId)) {
            remoteInfo = GetRemoteInfo(String.format("%s" + del + "%s", section, companyId), fileName);
            if (!StringUtil.isEmptyString(remoteInfo)) {
                remotePath = String.format("%s" + del + "%s" + del + "%s" + del + "%s", remoteHome, section, companyId,
                        fileName);
                localPath = String.format("%s" + del + "%s" + del + "%s" + del + "%s", homePath, section, companyId,
                        fileName);
            } else {
                localPath = "";
                remotePath = "";
            }
        } else {
            remoteInfo = "";
            localPath = "";
            remotePath = "";
        }
        if (StringUtil.isEmptyString(remotePath)) {
            remoteInfo = GetRemoteInfo(section, fileName);
            remotePath = String.format("%s" + del + "%s" + del + "%s", remoteHome, section, fileName);
            localPath = String.format("%s" + del + "%s" + del + "%s", homePath, section, fileName);
        }
        if (GetLoadMode() > 1) {
            if (CIO.Copy(remotePath, localPath))
                return localPath;
            return "";
        }
        int timeSeparatorIndex = StringUtil.indexOfChar(remoteInfo, ';');
        long remoteTimeMillis;
        if (0 <= timeSeparatorIndex) {
            remoteTimeMillis = GetFileTime(StringUtil.substringFrom(remoteInfo, timeSeparatorIndex + 1));
            remoteInfo = remoteInfo.substring(0, timeSeparatorIndex);
        } else {
            remoteTimeMillis = 0;
        }
        int fileSize = StringUtil.parseIntValue(remoteInfo);
        if (!(1 <= remoteTimeMillis && 1 <= fileSize))
            return "";
        FileInfo2 fi = new FileInfo2();
        if (ActionContext.loadInfo(localPath, fi)) {
            long localTimeMillis = GetFileTime(GetData(section, fileName, "0", clientInfName));
            if (fi.size == fileSize) {
                long tolerance = fileTimeTolerance;
                if (remoteTimeMillis - tolerance <= localTimeMillis
                        && localTimeMillis <= remoteTimeMillis + tolerance)
                    return localPath;
            }
        }
        if (!CIO.Copy(remotePath, localPath, fileSize))
            return "";
        if (!ActionContext.loadInfo(localPath, fi))
            return "";
        fi.createTime = fi.modifyTime = new Timestamp(remoteTimeMillis);
        ActionContext.saveInfo(localPath, fi);
        return localPath;
    }

    @SuppressWarnings({ "RedundantSuppression", "RedundantThrows", "unused" })
    public static String GetRemoteHome() {
        return remoteHome;
    }

    public static String GetRemoteInfo(String section, String fileName) {
        if (loadVersionSetting < 0)
            loadVersionSetting = GetControlInt("LoadVersion");

        if (fileInfoStatus < 0 || loadVersionSetting != 0)
            DownloadFileInfo();
        if (fileInfoStatus == 0)
            return "";
        char del = MyBuilderCoreView.DEL_ANDROID;
        String inf = String.format("%s" + del + "Data" + del + "Files.inf", homePath);
        String fname = TextUtils2.replaceLiteral(fileName, "/", "" + del);
        int p = StringUtil.lastIndexOfChar(fname, del);
        if (0 < p) {
            section = section + del + StringUtil.left(fname, p);
            fname = StringUtil.substringFrom(fname, p + 1);
        }

        StringBuffer buffer = new StringBuffer();
        IniReader.loadIniValue(section, fname, "", buffer, 260L, inf);
        String str = new String(buffer);
        int t = StringUtil.indexOfNullSafe(str, ".:");
        if (0 <= t)
            return str;
        p = StringUtil.indexOfChar(str, ';');
        if (p < 0)
            return str;
        str = StringUtil.substringFrom(buffer.toString(), p + 1) + ";"
                + StringUtil.left(buffer.toString(), p);
        return str;
    }

    public static boolean GetRemoteLayout(String fileName) {
        if (layoutUsageSetting < 0)
            layoutUsageSetting = GetControlInt("UseLayout");
        if (layoutUsageSetting == 0)
            return true;
        if (StringUtil.compareIgnoreCase(CIO.GetFileExt(fileName), ".mvf") != 0)
            return false;
        String name = CIO.GetFileName(fileName);
        if (StringUtil.isEmptyString(name))
            return false;
        name = name + ".inf";

        String fileSrc;
        String infoImpl;
        String fileDest;

        fileSrc = "";
        char del = MyBuilderCoreView.DEL_ANDROID;
        if (!StringUtil.isEmptyString(companyId)) {
            infoImpl = GetRemoteInfo(String.format("%s" + del + "%s", "Layout", companyId), fileName);
            if (!StringUtil.isEmptyString(infoImpl)) {
                fileSrc = String.format("%s" + del + "%s" + del + "%s" + del + "%s", remoteHome, "Layout",
                        companyId, name);
                fileDest = String.format("%s" + del + "%s" + del + "%s" + del + "%s", homePath, "Layout",
                        companyId, name);
            } else {
                fileDest = "";
            }
        } else {
            infoImpl = "";
            fileDest = "";
        }
        if (StringUtil.isEmptyString(fileSrc)) {
            infoImpl = GetRemoteInfo("Layout", name);
            fileSrc = String.format("%s" + del + "%s" + del + "%s", remoteHome, "Layout", name);
            fileDest = String.format("%s" + del + "%s" + del + "%s", homePath, "Layout", name);
        }

        if (GetLoadMode() > 1)
            return (CIO.Copy(fileSrc, fileDest, 0, false));
        int p = StringUtil.indexOfChar(infoImpl, ';');
        long timeIn = 0;
        if (0 <= p) {
            timeIn = GetFileTime(StringUtil.substringFrom(infoImpl, p + 1));
            infoImpl = infoImpl.substring(0, p);
        }
        int sizeIn = StringUtil.parseIntValue(infoImpl);
        if (1 <= timeIn && 1 <= sizeIn) {
            FileInfo2 fi = new FileInfo2();
            if (ActionContext.loadInfo(fileDest, fi))
                if (fi.modifyTime.millis() > timeIn - fileTimeTolerance)
                    return true;
            CIO.Copy(fileSrc, fileDest, sizeIn, false);
            if (ActionContext.loadInfo(fileDest, fi)) {
                fi.createTime = fi.modifyTime = new Timestamp(timeIn);
                ActionContext.saveInfo(fileDest, fi);
            }
            return true;
        }
        return false;
    }

    public static String GetResID() {
        if (StringUtil.compareIgnoreCase(language, "English") == 0)
            return "Eng";
        if (StringUtil.compareIgnoreCase(language, "Korean") == 0)
            return "Kor";
        if (StringUtil.compareIgnoreCase(language, "Japanese") == 0)
            return "Jpn";
        if (StringUtil.compareIgnoreCase(language, "Chinese Traditional") == 0)
            return "Cht";
        if (StringUtil.compareIgnoreCase(language, "Chinese Simplified") == 0)
            return "Chs";
        if (StringUtil.compareIgnoreCase(language, "Chinese") == 0)
            return "Chs";
        if (StringUtil.compareIgnoreCase(language, "Russian") == 0)
            return "Rus";
        if (StringUtil.compareIgnoreCase(language, "Latin") == 0)
            return "Lat";
        if (StringUtil.compareIgnoreCase(language, "Vietnamese") == 0)
            return "Vtn";
        if (StringUtil.compareIgnoreCase(language, "Bengali") == 0)
            return "Ben";
        if (StringUtil.compareIgnoreCase(language, "Tai") == 0)
            return "Tai";
        if (StringUtil.compareIgnoreCase(language, "France") == 0)
            return "Fra";
        if (StringUtil.compareIgnoreCase(language, "Singapore") == 0)
            return "Sgp";
        if (StringUtil.compareIgnoreCase(language, "Indonesian") == 0)
            return "Ina";
        switch (GetCodePage()) {
            case 850:
                return "Lat";
            case 866:
                return "Rus";
            case 932:
                return "Jpn";
            case 936:
                return "Chs";
            case 1162:
                return "Tai";
            case 1258:
                return "Vtn";
            case 9999:
                return "Ina";
            case 949:
                return "Kor";
            case 950:
                return "Cht";
            default:
                return "Eng";
        }
    }

    public static long GetRowFocusColor() {
        if (rowFocusColor == -99) {
            String value = GetString("Color", "Select");
            if (StringUtil.compareIgnoreCase(value, "None") == 0)
                rowFocusColor = -1;
            else if (StringUtil.compareIgnoreCase(value, "Rect") == 0)
                rowFocusColor = -2;
            else if (StringUtil.compareIgnoreCase(value, "Hatch") == 0)
                rowFocusColor = -3;
            else {
                if (!StringUtil.isEmptyString(value))
                    rowFocusColor = GetColor("Select");
                if ((int) rowFocusColor < 0)
                    rowFocusColor = 0;
            }
        }
        return rowFocusColor;
    }

    public static String GetSavePath(String prefix, String name) {
        char del = MyBuilderCoreView.DEL_ANDROID;
        CIO.MakeDir(String.format("%s" + del + "%s", GetHomePath(), prefix), false);
        String company = GetCompanyID();
        if (!StringUtil.isEmptyString(company)) {
            CIO.MakeDir(String.format("%s" + del + "%s" + del + "%s", GetHomePath(), prefix, company), false);
            company = company + del;
        }
        return String.format("%s" + del + "%s" + del + "%s%s", GetHomePath(), prefix, company, name);
    }

    public static int GetScrollID() {
        if (scrollIdSetting < 0) {
            String value = GetProfileClient("Color", "ScrollBar");
            scrollIdSetting = StringUtil.parseIntValue(StringUtil.isEmptyString(value) ? GetString("Color", "ScrollBar")
                    : (value));
            if (scrollIdSetting < 0 || scrollIdSetting >= 5)
                scrollIdSetting = 0;
        }
        return scrollIdSetting;
    }

    public static String GetServerInf() {
        return GetValidProfilePath(serverInfPath);
    }

    public static int GetShadowSize() {
        if (shadowSizeSetting < 0)
            if ((shadowSizeSetting = GetInt("Edit", "shadow", 4)) < 1)
                shadowSizeSetting = 1;
        return shadowSizeSetting;
    }

    public static boolean GetShowLower() {
        if (showLowerSetting < 0)
            if ((showLowerSetting = GetInt("Database", "ShowLower")) < 0)
                showLowerSetting = 0;
        return showLowerSetting != 0;
    }

    public static String GetSite() {
        if (StringUtil.isEmptyString(site))
            if (StringUtil.isEmptyString(site = GetString("Setup", "_SITE_", "0")))
                site = "0";
        return site;
    }

    public static int GetSmoothImage() {
        if (smoothImageSetting < 0)
            if ((smoothImageSetting = GetControlInt("SmoothImage", 1)) < 0)
                smoothImageSetting = 0;
        return smoothImageSetting;
    }

    public static long GetSortColor(boolean value) {
        if (sortColor1 == -99) {
            sortColor1 = GetColorEx("Sort1", 0L);
            sortColor2 = GetColorEx("Sort2", ByteUtil.packRgb(172, 168, 153));
        }
        return value ? sortColor2 : sortColor1;
    }

    public static String GetSql(String fileName) {
        if (StringUtil.isEmptyString(fileName))
            return fileName;
        return GetProfileDefine("Sql", fileName);
    }

    public static String GetStarBullet() {
        if (starBulletCache.equals("?")) {
            if (!StringUtil.isEmptyString(starBulletCache = GetString("Edit", "StarBulletImage"))) {
                starBulletCache = SetPath(starBulletCache);
                starBulletCache = GetButtonPath(starBulletCache);
                if (CIO.FileExist(starBulletCache) == 0)
                    starBulletCache = "";
            }
        }
        return starBulletCache;
    }

    public static int GetSumLineWidth() {
        if (sumLineWidthSetting < 0)
            if ((sumLineWidthSetting = TwipConverter.pointsToTwips(StringUtil.parseLeadingDouble(GetString("Print", "SumLine", "0")))) < 1)
                sumLineWidthSetting = 0;
        return sumLineWidthSetting;
    }

    public static int GetTboxLineHeight() {
        if (tboxLineHeightSetting < 0) {
            if ((tboxLineHeightSetting = StringUtil.parseIntValue(GetString("TboxLine", "Height", "4"))) < 2)
                tboxLineHeightSetting = 2;
        }
        return tboxLineHeightSetting;
    }

    public static int GetTboxLineScreen() {
        if (tboxScreenSetting < 0)
            if ((tboxScreenSetting = TwipConverter.pointsToTwips(StringUtil.parseLeadingDouble(GetString("TboxLine", "Screen", "1.5")))) < 1)
                tboxScreenSetting = 1;
        return tboxScreenSetting;
    }

    public static long GetTextFillColor() {
        if (textFillColor == -99)
            if ((textFillColor = GetColor("TextFill")) == -1L)
                textFillColor = ByteUtil.packRgb(204, 255, 204);
        return textFillColor;
    }

    public static boolean GetUnicodeLength() {
        if (unicodeLengthSetting < 0)
            if ((unicodeLengthSetting = GetControlInt("UnicodeMaxLength", 0)) < 0)
                unicodeLengthSetting = 0;
        return unicodeLengthSetting != 0;
    }

    public static int GetUnit2Size() {
        if (unit2SizeSetting < 0)
            unit2SizeSetting = StringUtil.parseIntValue(GetData("Unit2", "right"));
        if (unit2SizeSetting < 1)
            unit2SizeSetting = 2;
        return unit2SizeSetting;
    }

    public static String GetUserPath(String fileName) {
        String dir = StringUtil.removeRange(fileName, 0, homePath.length() + 1);
        char del = MyBuilderCoreView.DEL_ANDROID;
        int p = StringUtil.indexOfChar(dir, del);
        if (0 < p)
            dir = dir.substring(0, p);
        if (StringUtil.compareIgnoreCase(dir, viewFolderName) != 0 && StringUtil.compareIgnoreCase(dir, reportFolderName) != 0
                && StringUtil.compareIgnoreCase(dir, codeFolderName) != 0)
            return "";
        p = StringUtil.lastIndexOfChar(fileName, del);
        if (0 < p && CIO.FileExist(
                fileName = StringUtil.insertChar(fileName, p + 1, '@')) == 1)
            return fileName;
        return "";
    }

    public static String GetValidProfilePath(String profileName) {
        if (CIO.IsRemote(profileName)) {
            char del = MyBuilderCoreView.DEL_ANDROID;
            profileName = TextUtils2.replaceLiteral(profileName, "/", "" + del);
            int p = TextUtils2.lastIndexOfChar(profileName, del);
            if (0 <= p)
                profileName = StringUtil.substringFrom(profileName, p + 1);
            profileName = String.format("%s" + del + "Data" + del + "%s", homePath, profileName);
        }
        if (!serverInfExists && 0 == StringUtil.compareIgnoreCase(profileName, serverInfPath))
            return myFormInfPath;
        if (!defineInfExists && 0 == StringUtil.compareIgnoreCase(profileName, defineInfPath))
            return myFormInfPath;
        if (!controlInfExists && 0 == StringUtil.compareIgnoreCase(profileName, controlInfPath))
            return myFormInfPath;
        return profileName;
    }

    public static String GetWorkPath(String fileName) {
        InitWorkPath();
        fileName = CIO.NormalizeFileName(fileName, false);
        char del = MyBuilderCoreView.DEL_ANDROID;
        fileName = StringUtil.trimLeadingChar(fileName, del);
        String path = "";
        try {
            path = String.format("%s" + del + "%s", myDocumentsDir, fileName);
        } catch (Exception ignored) {
        }
        return path;
    }

    public static boolean HelpAuto() {
        if (autoHelpSetting < 0)
            if ((autoHelpSetting = GetInt("Code", "AutoHelp", 1)) < 0)
                autoHelpSetting = 0;
        return autoHelpSetting != 0;
    }

    @SuppressWarnings("unused")
    public static int HelpEnter() {
        if (enterHelpSetting < 0)
            if ((enterHelpSetting = GetInt("Code", "EnterHelp", 0)) < 0)
                enterHelpSetting = 0;
        return enterHelpSetting;
    }

    public static boolean HelpF1() {
        if (HelpF2())
            return false;
        if (f1HelpSetting < 0)
            if ((f1HelpSetting = GetInt("Code", "F1Help", 1)) < 0)
                f1HelpSetting = 0;
        return f1HelpSetting != 0;
    }

    public static boolean HelpF2() {
        if (f2HelpSetting < 0)
            if ((f2HelpSetting = GetInt("Code", "F2Help")) < 0)
                f2HelpSetting = 0;
        return f2HelpSetting != 0;
    }

    public static boolean HelpFocus() {
        if (focusHelpSetting < 0)
            if ((focusHelpSetting = GetInt("Code", "FocusHelp")) < 0)
                focusHelpSetting = 0;
        return focusHelpSetting != 0;
    }

    public static int HelpMode() {
        if (helpModeSetting < 0)
            if ((helpModeSetting = GetInt("Code", "HelpMode", 0)) < 0)
                helpModeSetting = 0;
        return helpModeSetting;
    }

    public static boolean HelpSpace() {
        if (spaceHelpSetting < 0)
            if ((spaceHelpSetting = GetInt("Code", "SpaceHelp", 1)) < 0)
                spaceHelpSetting = 0;
        return spaceHelpSetting != 0;
    }

    @SuppressWarnings("unused")
    public static int HelpTab() {
        if (tabHelpSetting < 0)
            if ((tabHelpSetting = GetInt("Code", "TabHelp", 0)) < 0)
                tabHelpSetting = 0;
        return tabHelpSetting;
    }

    public static void InitWorkPath() {
        if (workPathInitializing)
            return;
        if (!StringUtil.isEmptyString(remoteHome))
            return;
        workPathInitializing = true;
        if (StringUtil.isEmptyString(homePath)) {
            TextUtils2.trimDefault(CIO.GetModulePath());
        }
        char del = MyBuilderCoreView.DEL_ANDROID;
        SetCompanyPath(myFormInfPath = String.format("%s" + del + "Data" + del + "%s", homePath, myFormInfName));
        if (!StringUtil.isEmptyString(myDocumentsDir = GetControl("WorkDir")))
            myDocumentsDir = CIO.NormalizeFileName(myDocumentsDir = trimTrailingSeparator(myDocumentsDir), true);
        if (StringUtil.isEmptyString(myDocumentsDir))
            myDocumentsDir = homePath + del + "Work";
        SetCompanyPath(clientInfPath = String.format("%s" + del + "%s", myDocumentsDir, clientInfName), true);
        if (StringUtil.isEmptyString(language = GetProfileClient("Control", "Language")))
            language = GetControl("Language");
        serverInfPath = GetResPath(serverInfName);
        defineInfPath = GetResPath(defineInfName);
        controlInfPath = GetResPath(controlInfName);
        SetCompanyPath(serverInfPath);
        SetCompanyPath(defineInfPath);
        SetCompanyPath(controlInfPath);
        serverInfExists = (CIO.FileExist(serverInfPath) != 0);
        defineInfExists = (CIO.FileExist(defineInfPath) != 0);
        controlInfExists = (CIO.FileExist(controlInfPath) != 0);
        remoteHome = GetControl("HomeDir", homePath);
        helpDir = GetControl("HelpDir", remoteHome);
        imageHome = GetControl("ImageHome", remoteHome);
        buttonDir = GetControl("ButtonDir");
        remoteHome = trimTrailingSeparator(remoteHome);
        helpDir = trimTrailingSeparator(helpDir);
        imageHome = trimTrailingSeparator(imageHome);
        buttonDir = trimTrailingSeparator(buttonDir);
        // a leading "www." gets the http scheme
        if (!StringUtil.regionNotEqualsIgnoreCase(remoteHome, "www.", 4))
            remoteHome = StringUtil.insertString(remoteHome, 0, "http://");
        if (!StringUtil.regionNotEqualsIgnoreCase(imageHome, "www.", 4))
            imageHome = StringUtil.insertString(imageHome, 0, "http://");
        if (!StringUtil.regionNotEqualsIgnoreCase(buttonDir, "www.", 4))
            buttonDir = StringUtil.insertString(buttonDir, 0, "http://");
        if (!IsServer()) {
            userKey = GetProfileDefine("Default", "~User", "~User");
            menuKey = GetProfileDefine("Default", "~Menu", "~Menu");
            menuIdKey = GetProfileDefine("Default", "~MenuID", "~MenuID");
            signKey = GetProfileDefine("Default", "Sign", "Sign");
        }
        if (loadMode >= 0)
            loadMode = -1;
        VData.SetCompare();
        ServerRequest.loadSettings(true);
        workPathInitializing = false;
    }

    @SuppressWarnings("unused")
    public static boolean IsAutoResize() {
        if (autoResizeSetting < 0)
            if ((autoResizeSetting = GetControlInt("AutoResize", 0)) < 0)
                autoResizeSetting = 0;
        return autoResizeSetting != 0;
    }

    public static boolean IsCaseSensitive() {
        if (caseSensitiveSetting < 0)
            if ((caseSensitiveSetting = GetControlInt("CaseSensitive", false)) < 0)
                caseSensitiveSetting = 0;
        return caseSensitiveSetting != 0;
    }

    public static boolean IsCategoryTitle() {
        if (categoryTitleSetting < 0)
            if ((categoryTitleSetting = GetControlInt("CategoryTitle", 1)) < 0)
                categoryTitleSetting = 0;
        return categoryTitleSetting != 0;
    }

    public static boolean IsClickBound() {
        if (clickBoundSetting < 0)
            if ((clickBoundSetting = GetControlInt("ClickBound")) < 0)
                clickBoundSetting = 0;
        return clickBoundSetting != 0;
    }

    public static boolean IsClickReadOnly() {
        if (clickReadOnlySetting < 0)
            if ((clickReadOnlySetting = GetControlInt("ClickReadOnly", true)) < 0)
                clickReadOnlySetting = 1;
        return clickReadOnlySetting != 0;
    }

    public static boolean IsCompareEmpty() {
        if (compareEmptySetting < 0)
            if ((compareEmptySetting = GetControlInt("CompareEmpty", true)) < 0)
                compareEmptySetting = 1;
        return compareEmptySetting != 0;
    }

    public static boolean IsDecode() {
        if (!IsEncode())
            return false;
        return encodeSetting == 1;
    }

    public static boolean IsDefaultChartFont() {
        if (defaultChartFontSetting < 0)
            if ((defaultChartFontSetting = GetControlInt("DefaultChartFont", 0)) < 0)
                defaultChartFontSetting = 0;
        return defaultChartFontSetting != 0;
    }

    public static boolean IsEncode() {
        if (encodeSetting < 0)
            encodeSetting = GetControlInt("Encode", 0);
        return encodeSetting != 0;
    }

    public static boolean IsFixedGraphText() {
        if (fixedGraphTextSetting < 0)
            if ((fixedGraphTextSetting = GetInt("Edit", "FixedGraphText")) < 0)
                fixedGraphTextSetting = 0;
        return fixedGraphTextSetting != 0;
    }

    public static boolean IsGroupEdit() {
        if (groupEditSetting < 0)
            if ((groupEditSetting = GetControlInt("KeepGroupOnEdit", 1)) < 0)
                groupEditSetting = 1;
        return groupEditSetting != 0;
    }

    public static boolean IsHalfTone() {
        if (halfToneSetting < 0)
            if ((halfToneSetting = GetInt("Edit", "TransparentSelect", 1)) < 0)
                halfToneSetting = 1;
        return halfToneSetting != 0;
    }

    public static boolean IsInetPool() {
        if (inetPoolSetting < 0)
            if ((inetPoolSetting = StringUtil.parseIntValue(GetHttp("HttpConnectionPool"))) < 0)
                inetPoolSetting = 0;
        return inetPoolSetting != 0;
    }

    public static boolean IsInitByFormat() {
        if (initByFormatSetting < 0)
            if ((initByFormatSetting = GetControlInt("InitByFormat", false)) < 0)
                initByFormatSetting = 0;
        return initByFormatSetting != 0;
    }

    public static boolean IsLikeStar() {
        if (likeStarSetting < 0)
            if ((likeStarSetting = GetControlInt("LikeStar", false)) < 0)
                likeStarSetting = 0;
        return likeStarSetting != 0;
    }

    public static int IsLockLocal() {
        if (lockLocalSetting < 0)
            if ((lockLocalSetting = GetControlInt("LockLocal", 1)) < 0)
                lockLocalSetting = 1;
        return 1;
    }

    public static boolean IsMobile() {
        return mobileNames.getCount() > 0;
    }

    public static boolean IsMultiSelect() {
        if (multiSelectSetting < 0)
            if ((multiSelectSetting = GetControlInt("MultiSelect", 1)) < 0)
                multiSelectSetting = 0;
        return multiSelectSetting != 0;
    }

    public static boolean IsNullable() {
        if (nullableSetting < 0)
            if ((nullableSetting = GetInt("Edit", "Nullable")) < 0)
                nullableSetting = 0;
        return nullableSetting != 0;
    }

    public static boolean IsNumberInt() {
        if (numberIntSetting < 0)
            if ((numberIntSetting = GetInt("Edit", "NumberDefaultInteger", 1)) < 0)
                numberIntSetting = 1;
        return numberIntSetting != 0;
    }

    public static boolean IsRemoveDownload() {
        return (removeDownloadSetting != 0);
    }

    public static boolean IsResizeButton() {
        if (resizeButtonSetting < 0)
            if ((resizeButtonSetting = GetControlInt("ResizeButton", 0)) < 0)
                resizeButtonSetting = 0;
        return resizeButtonSetting != 0;
    }

    public static boolean IsResizeRightGrid() {
        if (resizeRightGridSetting < 0)
            if ((resizeRightGridSetting = GetControlInt("ResizeRightGrid", 1)) < 0)
                resizeRightGridSetting = 1;
        return resizeRightGridSetting != 0;
    }

    public static boolean IsSelectCheckText() {
        if (selectCheckTextSetting < 0)
            if ((selectCheckTextSetting = GetControlInt("SelectCheckText", 0)) < 0)
                selectCheckTextSetting = 0;
        return selectCheckTextSetting != 0;
    }

    public static boolean IsServer() {
        return serverMode;
    }

    public static boolean IsShowImage() {
        if (showImageSetting < 0) {
            String value = GetProfileClient("View", "Image");
            if ((showImageSetting = StringUtil.parseIntValue(StringUtil.isEmptyString(value) ? GetControl("ShowImage", "1")
                    : (value))) < 0)
                showImageSetting = 0;
        }
        return showImageSetting != 0;
    }

    public static boolean IsSortButton() {
        if (sortButtonSetting < 0)
            if ((sortButtonSetting = GetControlInt("SortButton", 1)) < 0)
                sortButtonSetting = 1;
        return sortButtonSetting != 0;
    }

    public static boolean IsSortByCellType() {
        if (sortByCellTypeSetting < 0)
            if ((sortByCellTypeSetting = GetControlInt("SortByCellType", false)) < 0)
                sortByCellTypeSetting = 0;
        return sortByCellTypeSetting != 0;
    }

    public static boolean IsSortList() {
        if (sortListSetting < 0)
            if ((sortListSetting = GetControlInt("SortList", 1)) < 0)
                sortListSetting = 0;
        return sortListSetting != 0;
    }

    public static boolean IsTabbedTextOut() {
        if (tabbedTextOutSetting < 0)
            if ((tabbedTextOutSetting = GetInt("Edit", "TabbedTextOut")) < 0)
                tabbedTextOutSetting = 0;
        return tabbedTextOutSetting != 0;
    }

    public static boolean IsTransColor() {
        if (transColorSetting < 0)
            if ((transColorSetting = GetInt("Edit", "TransparentColor", 1)) < 0)
                transColorSetting = 1;
        return transColorSetting != 0;
    }

    public static boolean IsTrimData() {
        if (trimDataSetting < 0)
            if ((trimDataSetting = GetControlInt("TrimData", false)) < 0)
                trimDataSetting = 0;
        return trimDataSetting != 0;
    }

    public static boolean IsUpdateStatus() {
        if (updateStatusSetting < 0)
            if ((updateStatusSetting = GetControlInt("UpdateStatus", 1)) < 0)
                updateStatusSetting = 1;
        return updateStatusSetting != 0;
    }

    public static boolean IsUpperCaseSql() {
        if (upperCaseSetting < 0)
            if ((upperCaseSetting = GetInt("Database", "UpperCase")) < 0)
                upperCaseSetting = 0;
        return upperCaseSetting != 0;
    }

    public static boolean IsUseCodeItemLength() {
        if (useCodeItemLengthSetting < 0)
            if ((useCodeItemLengthSetting = GetControlInt("UseCodeItemLength", false)) < 0)
                useCodeItemLengthSetting = 0;
        return useCodeItemLengthSetting != 0;
    }

    public static boolean IsUseListComment() {
        if (useListCommentSetting < 0)
            if ((useListCommentSetting = GetInt("Edit", "UseListComment", false)) < 0)
                useListCommentSetting = 0;
        return useListCommentSetting != 0;
    }

    @SuppressWarnings("unused")
    public static boolean IsUseLocal() {
        if (useLocalSetting < 0)
            if ((useLocalSetting = GetControlInt("UseLocal")) < 0)
                useLocalSetting = 0;
        return useLocalSetting != 0;
    }

    public static boolean IsUseMBCS() {
        if (useMbcsSetting < 0)
            if ((useMbcsSetting = GetControlInt("UseMBCS", false)) < 0)
                useMbcsSetting = 0;
        return useMbcsSetting != 0;
    }

    public static boolean IsUseNull() {
        if (useNullSetting < 0)
            if ((useNullSetting = GetControlInt("UseNull")) < 0)
                useNullSetting = 0;
        return useNullSetting != 0;
    }

    public static boolean IsUseSysClient() {
        if (useSysClientSetting < 0)
            if ((useSysClientSetting = GetControlInt("UseSysClient", 0)) < 0)
                useSysClientSetting = 0;
        if (useSysClientSetting == 0)
            return false;
        String user = AppSession.getCurrentUser();
        return user != null && !StringUtil.isEmptyString(user);
    }

    public static boolean IsUseSystemFont() {
        if (useSystemFontSetting < 0)
            if ((useSystemFontSetting = GetInt("Edit", "UseSystemFont")) < 0)
                useSystemFontSetting = 0;
        return useSystemFontSetting != 0;
    }

    public static boolean IsUserFunc(String name) {
        if (!userFuncLoaded) {
            TextHelper.tokenize(GetString("Database", "Function"), userFuncNames);

            for (int i = userFuncNames.getLastIndex(); i >= 0; ) {
                if (userFuncNames.getAt(i).equals(",")) {
                    userFuncNames.removeAt(i);
                }
                i--;
            }
            userFuncLoaded = true;
        }
        return TextHelper.findNoCase(userFuncNames, name) >= 0;
    }

    @SuppressWarnings("unused")
    public static boolean IsXmlNoParent() {
        if (xmlModeSetting < 0) {
            if ((xmlModeSetting = GetControlInt("XmlMode", 0)) < 0)
                xmlModeSetting = 0;
            GetProfileEntry(myFormInfPath, "XmlNode", xmlNodeNames, xmlNodeKeys);
        }
        return (xmlModeSetting & 0x1) != 0;
    }

    public static boolean IsZeroDate() {
        if (zeroDateSetting < 0)
            if ((zeroDateSetting = GetControlInt("ZeroDate", true)) < 0)
                zeroDateSetting = 1;
        return zeroDateSetting != 0;
    }

    public static boolean IsZeroYear() {
        if (zeroYearSetting < 0)
            if ((zeroYearSetting = GetControlInt("ZeroYear")) < 0)
                zeroYearSetting = 1;
        return zeroYearSetting != 0;
    }

    public static boolean LoadConfig(String path) {
        char del = MyBuilderCoreView.DEL_ANDROID;
        if (StringUtil.isEmptyString(path))
            path = String.format("%s" + del + "%s", remoteHome, configInfName);
        if (configPath.equals(path))
            return true;
        String fileName;
        if (StringUtil.isEmptyString(fileName = myDocumentsDir))
            fileName = tempDir;
        fileName = String.format("%s" + del + "%s", fileName, configInfName);
        CIO.Copy(path, fileName, 0, false);
        if (CIO.FileExist(fileName) == 0) {
            LoadProfile(myFormInfPath, false);
            return false;
        }
        configPath = path;
        if (IsServer()) {
            RemoveProfile(myFormInfPath);
            IniFile ini = new IniFile();
            profiles.add(ini);
            ini.loadFile(fileName);

            ini.path = myFormInfPath;
        } else {
            IniFile ini = LoadProfile(myFormInfPath, false);
            if (ini != null)
                ini.loadFrom(fileName, true);
        }
        CIO.Remove(fileName);
        return true;
    }

    public static void LoadMobile() {
        if (!mobileLoaded) {
            mobileLoaded = true;
            InitWorkPath();
            CStringArray fields;
            int i = 0;
            for (; i < 5; i++) {
                fields = new CStringArray();
                TextHelper.split(mobileSpecs[i], fields, ';');
                fields.setSize(3);
                int width = StringUtil.parseIntValue(fields.getAt(0));
                int height = StringUtil.parseIntValue(fields.getAt(1));
                mobileNames.add(fields.getAt(0));
                mobileWidths.add((long) ValueUtil.identity(width));
                mobileHeights.add((long) ValueUtil.identity(height));
                String label = String.format("%dx%d - %s", width, height, fields.getAt(2));
                mobileLabels.add(label);
                mobileNames.add(fields.getAt(1));
                mobileWidths.add((long) ValueUtil.identity(height));
                mobileHeights.add((long) ValueUtil.identity(width));
                label = String.format("%dx%d - %s", height, width, fields.getAt(2));
                mobileLabels.add(label);
            }
            CStringArray keys = new CStringArray(), values = new CStringArray();
            GetProfileEntry(myFormInfPath, "Mobile", keys, values);
            for (i = 0; i < keys.getCount(); i++) {
                if (StringUtil.compareIgnoreCase(keys.getAt(i), "LorsaNix") != 0 && StringUtil.compareIgnoreCase(keys.getAt(i), "Midas") != 0)
                    if (StringUtil.compareIgnoreCase(keys.getAt(i), "CheckSyntax") == 0) {
                        checkSyntaxMode = StringUtil.parseIntValue(values.getAt(i));
                    } else {
                        fields = new CStringArray();
                        TextHelper.split(values.getAt(i), fields, ';');
                        fields.setSize(3);

                        int width = StringUtil.parseIntValue(fields.getAt(0));
                        int height = StringUtil.parseIntValue(fields.getAt(1));

                        if (width < 100)
                            width = 480;
                        if (height < 100) {
                            height = 800;
                        }
                        int scaledWidth = ValueUtil.identity(width);
                        int scaledHeight = ValueUtil.identity(height);
                        int p;
                        for (p = 0; p < mobileNames.getCount() && (mobileWidths.getIntAt(p) != scaledWidth
                                || mobileHeights.getIntAt(p) != scaledHeight); p++);
                        if (p < mobileNames.getCount()) {
                            if (StringUtil.compareIgnoreCase(keys.getAt(i), "delete") == 0) {
                                mobileNames.removeAt(p);
                                mobileWidths.removeAt(p);
                                mobileHeights.removeAt(p);
                                mobileLabels.removeAt(p);
                            } else {
                                if (!StringUtil.isEmptyString(keys.getAt(i)))
                                    mobileNames.setAt(p, keys.getAt(i));
                                if (!StringUtil.isEmptyString(fields.getAt(2))) {
                                    String label = String.format("%dx%d - %s", width, height,
                                            fields.getAt(2));
                                    mobileLabels.setAt(p, label);
                                }
                            }
                        } else if (StringUtil.compareIgnoreCase(keys.getAt(i), "delete") != 0) {
                            mobileNames.add(keys.getAt(i));
                            mobileWidths.add((long) scaledWidth);
                            mobileHeights.add((long) scaledHeight);
                            String label = String.format("%dx%d - %s", width, height,
                                    fields.getAt(2));
                            mobileLabels.add(label);
                        }
                    }
            }
            if (mobileNames.getCount() > 16) {
                mobileNames.setSize(16);
                mobileWidths.setSize(16);
                mobileHeights.setSize(16);
                mobileLabels.setSize(16);
            }
        }
    }

    public static void PDMessage(String message) {
        if(progressDialog != null) {
            progressDialog.updateMessage(new String[]{message});
        }
    }

    public static void ReloadInf() {

        try {
            for (String reloadInfFile : (Vector<String>) reloadInfFiles) {
                LoadProfile(reloadInfFile);
            }

            ResetGlobal(true);
            reloadInfFiles.removeAllElements();
        } catch (Exception e) {
            D.err(e);
        }
    }

    public static void ReloadMyFormInf() {
        LoadProfile(myFormInfPath);
        LoadProfile(serverInfPath);
        LoadProfile(defineInfPath);
        ResetGlobal(true);
    }

    public static void RemoveCache() {
        for (int i = 0; i < 18; i++) {
            buttonImages[i] = null;
        }
        for (int i = 0; i < profiles.getCount(); i++) {
            IniFile ini = (IniFile) profiles.getAt(i);
            if (ini.modified)
                ini.save();
        }
        profiles.reset();
    }

    public static void RemoveInvalidChar(StringBuffer buffer) {
        if (invalidCharState == 0) {
            invalidCharState = 1;
            invalidChars.reset();
            String value = GetControl("InvalidChar");
            for (int i = 0; i < value.length(); i++) {
                String invalidChar = value.substring(i, i + 1);
                invalidChars.add(invalidChar);
            }
        }
        if (StringUtil.isEmptyBuffer(buffer) || invalidChars.getCount() < 1)
            return;
        for (int i = 0; i < invalidChars.getCount(); i++) {
            String value = buffer.toString().replace(invalidChars.getAt(i), "");
            buffer.setLength(0);
            buffer.append(value);
        }
    }

    public static void RemoveProfile(String profileName) {
        for (int i = 0; i < profiles.getCount(); i++) {
            IniFile ini = (IniFile) profiles.getAt(i);
            if (ini != null && StringUtil.compareIgnoreCase(ini.path, profileName) == 0) {
                profiles.removeAt(i);
                i--;
            }
        }
    }

    public static void SaveCache() {
        for (int i = 0; i < profiles.getCount(); i++) {
            IniFile ini = (IniFile) profiles.getAt(i);
            if (ini.modified)
                ini.save();
        }
    }

    public static void SaveProfileClient() {
        for (int i = 0; i < profiles.getCount(); i++) {
            IniFile ini = (IniFile) profiles.getAt(i);
            if (ini.modified && StringUtil.compareIgnoreCase(ini.path, clientInfPath) == 0)
                ini.save();
        }
    }


    @SuppressWarnings({ "RedundantSuppression", "unused" })
    public static void SetBinURL(String path) {
        binUrl = path;
    }

    public static boolean SetCompanyID(String companyID) {
        companyID = TextUtils2.trimDefault(companyID);
        if (StringUtil.compareIgnoreCase(CProfile.companyId, companyID) == 0)
            return false;
        Rule.clearAll();
        CIO.RemoveCache();
        companyId = companyID;
        remoteHome = "";
        InitWorkPath();
        ColorTable.load(true);
        TableCache.clearCaches();
        RunTable.closeAllAndReset();
        return true;
    }

    public static boolean SetData(String section, String entry, String value, String profileFile) {
        String path;
        if (!StringUtil.isEmptyString(profileFile) && StringUtil.isEmptyString(CIO.GetFileExt(profileFile)))
            profileFile = profileFile + ".inf";
        if (section == null || StringUtil.isEmptyString(section))
            return false;
        TextUtils2.removeChar(entry, ' ');
        if (StringUtil.compareIgnoreCase(section, "Option") == 0) {
            SetProfileClient(section, entry, value);
            return true;
        }
        if (StringUtil.isEmptyString(profileFile) || StringUtil.compareIgnoreCase(profileFile, serverInfName) == 0) {
            Rule rule = Rule.find(null, sysEnvName);
            if (rule != null) {
                path = String.format("%s.%s", section, entry);
                if (StringUtil.compareStrings(value, rule.get(path).getM_str()) == 0)
                    return true;
                return rule.put(path, value);
            }
        }
        profileFile = GetProfilePath(profileFile);
        profileFile = GetValidProfilePath(profileFile);
        SetProfile(profileFile, section, entry, value);
        return true;
    }

    public static boolean SetEnv(String homePath, String layoutPath, String companyID) {
        if (homePath == null || StringUtil.isEmptyString(homePath))
            return false;
        char del = MyBuilderCoreView.DEL_ANDROID;
        homePath = CIO.NormalizeFileName(homePath, true);
        layoutPath = CIO.NormalizePathName(layoutPath);
        companyID = TextUtils2.trimDefault(companyID);
        if (0 <= StringUtil.indexOfNullSafe(companyID, "(CS)")) {
            SetSystemHome();
            companyID = companyID.replace("(CS)", "");
        }
        if (CIO.IsRemote(homePath)) {
            homePath = CProfile.homePath;
        }
        if (!StringUtil.regionNotEqualsIgnoreCase(layoutPath, "www.", 4)) {
            layoutPath = StringUtil.insertString(layoutPath, 0, "http://");
        }
        boolean useInf;
        String remoteDir;
        if (layoutPath.length() > 4
                && 0 == StringUtil.compareIgnoreCase(StringUtil.rightSubstring(layoutPath, 4), ".inf")) {
            int p = StringUtil.lastIndexOfChar(layoutPath, '/');
            if (0 <= p) {
                useInf = StringUtil.compareIgnoreCase(StringUtil.substringFrom(layoutPath, p + 1), "NoConfig.inf") != 0;
                remoteDir = layoutPath.substring(0, p);
            } else {
                remoteDir = layoutPath;
                useInf = true;
            }
        } else {
            remoteDir = layoutPath;
            useInf = true;
            layoutPath = "";
        }
        if (useInf && !StringUtil.isEmptyString(layoutPath)) {
            StringUtil.compareIgnoreCase(configPath, layoutPath);
        }
        serverMode = false;
        String workDir;
        if (StringUtil.compareIgnoreCase(companyID, "(Server)") == 0) {
            serverMode = true;
            companyID = "";
            workDir = "";
        } else if (!StringUtil.isEmptyString(companyID)) {
            int length = companyID.length();
            if (companyID.charAt(0) == '(' && companyID.charAt(length - 1) == ')') {
                String dir = StringUtil.substringRange(companyID, 1, length - 2);
                if (CIO.IsRemote(dir))
                    dir = "";
                workDir = !StringUtil.isEmptyString(dir) ? CIO.NormalizeFileName(dir, true) : dir;
                companyID = "";
            } else {
                workDir = "";
            }
        } else {
            workDir = "";
        }
        if (StringUtil.compareIgnoreCase(CProfile.homePath, homePath) != 0) {
            Rule.clearAll();
            CIO.RemoveCache();
            if (StringUtil.isEmptyString(homePath))
                return false;
            if (!CIO.MakeDir(homePath, false))
                return false;
            RemoveCache();
            CProfile.homePath = homePath;
            myFormInfPath = String.format("%s" + del + "Data" + del + "%s", CProfile.homePath, myFormInfName);
            if (!IsServer())
                LoadProfile(myFormInfPath);
        }
        if (StringUtil.compareIgnoreCase(companyId, companyID) != 0) {
            Rule.clearAll();
            companyId = companyID;
            SetCompanyPath(myFormInfPath);
        }
        if (StringUtil.isEmptyString(remoteDir))
            remoteDir = GetControl("HomeDir", CProfile.homePath);
        if (StringUtil.compareIgnoreCase(remoteHome, remoteDir) != 0) {
            Rule.clearAll();
            remoteHome = remoteDir;
        }

        myDocumentsDir = workDir;
        if (StringUtil.isEmptyString(workDir)) {
            String controlWorkDir = GetControl("WorkDir");
            if (!StringUtil.isEmptyString(controlWorkDir))
                myDocumentsDir = CIO.NormalizeFileName(controlWorkDir, true);
            if (StringUtil.isEmptyString(myDocumentsDir))
                myDocumentsDir = CProfile.homePath + del + "Work";
        }
        DownloadFileInfo();

        if (useInf) {
            LoadConfig(layoutPath);
        } else {
            LoadProfile(myFormInfPath, false);
        }
        ResetGlobal();
        remoteHome = "";

        InitWorkPath();
        removeDownloadSetting = GetControlInt("RemoveDownload", 1);
        if (StringUtil.compareIgnoreCase(remoteHome, remoteDir) != 0) {
            if (StringUtil.compareIgnoreCase(imageHome, remoteHome) == 0)
                imageHome = remoteDir;
            remoteHome = remoteDir;
        }
        if (!StringUtil.isEmptyString(workDir))
            myDocumentsDir = workDir;
        if (StringUtil.isEmptyString(myDocumentsDir))
            myDocumentsDir = CProfile.homePath + del + "Work";

        ColorTable.load(true);
        TableCache.clearCaches();
        try {
            RunTable.closeAllAndReset();
        } catch (Exception ignored) {
        }
        ServerRequest.onSettingsChanged(true);
        DownloadImageInfo();
        return true;
    }

    public static boolean SetEnvBackground(String homePath, String layoutPath, String companyId) {
        boolean result = false;
        try {
            result = SetEnv(homePath, layoutPath, companyId);
        } catch (Exception exception) {
        }
        return result;
    }

    public static boolean SetHomePath(String path) {
        if (path == null || StringUtil.isEmptyString(path))
            return false;
        if (CIO.FileExist(path) == 0)
            return false;
        path = CIO.NormalizeFileName(path, true);
        if (StringUtil.compareIgnoreCase(CProfile.homePath, path) == 0)
            return false;
        RemoveCache();
        Rule.clearAll();
        CIO.RemoveCache();
        ResetGlobal();
        homePath = path;
        remoteHome = "";
        InitWorkPath();
        ColorTable.load(true);
        TableCache.clearCaches();
        return true;
    }

    @SuppressWarnings("unused")
    public static void SetLanguage(String language) {
        if (StringUtil.compareIgnoreCase(CProfile.language, language) == 0)
            return;
        CProfile.language = language;
        resPaths.reset();
        serverInfPath = GetResPath(serverInfName);
        defineInfPath = GetResPath(defineInfName);
        controlInfPath = GetResPath(controlInfName);
        TextHelper.clearStringCache();
        MinkConnect.applyLanguage();
    }

    public static void SetLayout(String module, String entry, String value) {
        value = TextUtils2.replaceLiteral(TextUtils2.removeChar(StringUtil.nullToEmpty(value), '\r'), "\n",
                MyBuilderCoreView.DEL_ANDROID + "n");
        if (StringUtil.isEmptyString(value))
            value = null;
        String layoutPath = GetLayoutPath(module);
        if (CIO.FileExist(layoutPath) == 0) {
            if (value == null)
                return;
            CIO.MakeDir(layoutPath, true);
        }
        SetProfile(layoutPath, module, entry, value);
    }

    public static void SetLoadMode(int mode) {
        loadMode = mode;
    }

    public static void SetRemoteHome(String path) {
        path = CIO.NormalizePathName(path);
        if (StringUtil.compareIgnoreCase(remoteHome, path) == 0)
            return;
        Rule.clearAll();
        CIO.RemoveCache();
        remoteHome = path;
        DownloadFileInfo();
    }

    public static void SetShowImage(boolean value) {
        showImageSetting = value ? 1 : 0;
        SetProfileClient("View", "Image", value ? "1" : "0", true);
    }

    public static void SetSystemHome() {
    }

    public static String SetWorkPath(String profileFile, boolean force) {
        if (StringUtil.isEmptyString(profileFile))
            return (profileFile);
        if (!force && CIO.HasDrive(profileFile) && CIO.FileExist(profileFile) != 0)
            return profileFile;
        if (!CIO.HasDrive(profileFile))
            profileFile = GetWorkPath(profileFile);
        String workDir = myDocumentsDir;
        StringUtil.regionNotEqualsIgnoreCase(profileFile, workDir, workDir.length());
        return profileFile;
    }

    public static void SetupDecimal() {
        if (decimalLoaded)
            return;
        decimalLoaded = true;
        decimalTitles.reset();
        decimalNumberSizes.reset();
        decimalSizes.reset();
        decimalTypes.reset();
        decimalFormats.reset();

        CStringArray decimalSections = new CStringArray();
        CStringArray decimalEntries = new CStringArray();
        GetProfileEntry(myFormInfPath, "DecimalPoint", decimalSections, decimalEntries);

        for (int idx = 0; idx < decimalSections.getCount(); idx++) {
            int decimalSize = 6;
            if (StringUtil.compareIgnoreCase(decimalSections.getAt(idx), "DecimalSection") == 0
                    || StringUtil.compareIgnoreCase(decimalSections.getAt(idx), "DecimalEntry") == 0
                    || StringUtil.compareIgnoreCase(decimalSections.getAt(idx), "DecimalTitle") == 0)
                continue;
            CStringArray fields = new CStringArray();
            TextHelper.split(decimalEntries.getAt(idx), fields, ';');
            fields.setSize(3);
            int decimalSetCount = StringUtil.parseIntValue(fields.getAt(1));
            int decimalTypeValue = StringUtil.parseIntValue(fields.getAt(2));
            String decimalToken = fields.getAt(0);
            int decimalSep = StringUtil.indexOfChar(decimalToken, '.');
            int attrValue;
            int attrDet;
            if (decimalSep >= 0) {
                attrValue = StringUtil.parseIntValue(StringUtil.left(decimalToken, decimalSep));
                attrDet = StringUtil.parseIntValue(StringUtil.substringFrom(decimalToken, decimalSep + 1));
            } else {
                attrValue = StringUtil.parseIntValue(decimalToken);
                attrDet = 0;
            }
            if (decimalTitles.getCount() < 1) {
                attrValue = 0;
                if (attrDet >= 1)
                    decimalSize = attrDet;
            } else {
                decimalSize = attrDet;
            }
            decimalTitles.add(decimalSections.getAt(idx));
            decimalNumberSizes.add((long) attrValue);
            decimalSizes.add((long) decimalSize);
            decimalTypes.add((long) decimalSetCount);
            decimalFormats.add((long) decimalTypeValue);
        }
        if (decimalTitles.getCount() > 0) {
            return;
        }
        CStringArray sectionNames = new CStringArray();
        CStringArray decimalTitleFields = new CStringArray();
        TextHelper.split(GetProfileDefine("DecimalPoint", "DecimalSection"), sectionNames, ';');
        sectionNames.setSize(3);
        String titles = GetProfileDefine("DecimalPoint", "DecimalTitle");
        TextHelper.split(StringUtil.isEmptyString(titles) ? "Normal;Type1;Type2;Type3;Type4;Type5" : titles,
                decimalTitles, ';');
        if (decimalTitles.getCount() > 10)
            decimalTitles.setSize(10);
        decimalNumberSizes.setSize(decimalTitles.getCount());
        decimalSizes.setSize(decimalTitles.getCount());
        decimalTypes.setSize(decimalTitles.getCount());
        decimalFormats.setSize(decimalTitles.getCount());
        TextHelper.split(GetProfileDefine("DecimalPoint", "DecimalEntry"),
                decimalTitleFields, ';');
        if (decimalTitleFields.getCount() < 1)
            decimalTitleFields.add("Default");
        decimalTitleFields.setSize(decimalTitles.getCount());
        String decimalSectionName = sectionNames.getAt(0);
        if (StringUtil.isEmptyString(decimalSectionName))
            decimalSectionName = "DecimalSize";
        for (int i = 0; i < decimalTitleFields.getCount(); i++) {
            String fieldToken = decimalTitleFields.getAt(i);
            if (StringUtil.isEmptyString(fieldToken))
                fieldToken = String.format("%d", Integer.valueOf(i));
            String defaultValue = String.format("%d", Integer.valueOf((i == 0) ? 6 : 0));
            decimalSizes.setInt(i, StringUtil.parseIntValue(GetData(decimalSectionName, fieldToken, defaultValue)));
        }
        String sectionName = sectionNames.getAt(1);
        if (StringUtil.isEmptyString(sectionName))
            sectionName = "DecimalFix";
        for (int j = 0; j < decimalTitleFields.getCount(); j++) {
            String fieldToken = decimalTitleFields.getAt(j);
            if (StringUtil.isEmptyString(fieldToken))
                fieldToken = String.format("%d", Integer.valueOf(j));
            decimalTypes.setInt(j, StringUtil.parseIntValue(GetData(sectionName, fieldToken, "0")));
        }
        sectionName = sectionNames.getAt(2);
        if (StringUtil.isEmptyString(sectionName))
            sectionName = "DecimalFmt";
        for (int k = 0; k < decimalTitleFields.getCount(); k++) {
            String fieldToken = decimalTitleFields.getAt(k);
            if (StringUtil.isEmptyString(fieldToken))
                fieldToken = String.format("%d", Integer.valueOf(k));
            decimalFormats.setInt(k, StringUtil.parseIntValue(GetData(sectionName, fieldToken, "0")));
        }
    }

    public static int StartWeek() {
        if (startWeekSetting < 0)
            if ((startWeekSetting = GetControlInt("StartWeek", 0)) < 0 || startWeekSetting > 6)
                startWeekSetting = 0;
        return startWeekSetting;
    }

    public static boolean WorkSaturday() {
        if (workSaturdaySetting < 0)
            if ((workSaturdaySetting = GetControlInt("WorkSaturday", true)) < 0)
                workSaturdaySetting = 1;
        return workSaturdaySetting != 0;
    }

    public static void WriteInt(String section, String entry, int value) {
        String text = String.format("%d", Integer.valueOf(value));
        SetProfile(myFormInfPath, section, entry, text);
    }

    public static void WriteString(String section, String entry, String value) {
        SetProfile(myFormInfPath, section, entry, value);
    }

    private static boolean hasParentSegment(String name) {
        if (name == null)
            return false;
        for (String part : name.split("[/\\\\]")) {
            if (part.trim().equals(".."))
                return true;
        }
        return false;
    }

    static String trimTrailingSeparator(String value) {
        String trimmed = value.trim();
        int l = trimmed.length();
        if (l < 4)
            return trimmed;
        char c = trimmed.charAt(l - 1);
        char lc = trimmed.charAt(l - 2);
        if ((c == '/' || c == '\\') && c != lc)
            return trimmed.substring(0, l - 1);
        return trimmed;
    }

    public static void downloadVectorData() {
        Vector vector = downloadFiles;
        if (progressDialog == null)
            return;
        try {
            String tmpStr[] = null;
            CEditWnd.defaultTitle = "Files.inf"; //Default Download file
            if (vector != null && vector.size() != 0) {
                int ndx = 0;
                boolean bload = false;
                progressDialog.setMax(vector.size());
                //iterator을 이용해서 데이터가 있는동안 반복해라
                Iterator iterator = vector.iterator();
                while (iterator.hasNext()) {
                    String[] contents = new String[3];
                    tmpStr = iterator.next().toString().split("\f");
                    //attach progress bar
                    contents[0] = MyBuilderCoreView.activity.getResources().getString(R.string.via00006);
                    contents[1] = "" + (++ndx);
                    contents[2] = tmpStr[1];
                    progressDialog.updateMessage(contents);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        D.err(e);
                    }
                    // Copy.
                    if (tmpStr[0].toUpperCase().indexOf("MYFORM.INF") > 0 || tmpStr[0].toUpperCase().indexOf("SERVER.INF") > 0 || tmpStr[0].toUpperCase().indexOf("DEFINE.INF") > 0) {
                        bload = true;
                    } else if (tmpStr[0].toUpperCase().indexOf(".INF") > 0) {
                        reloadInfFiles.addElement(tmpStr[1]);
                    }

                    boolean bRet = CIO.Copy(tmpStr[0], tmpStr[1]);
                    //profile set
                    if (downloadTargets.elementAt(ndx - 1) != null) {
                        String section_entry_value[] = downloadTargets.elementAt(ndx - 1).toString().split("\f");
                        if (bRet) {
                            SetData(section_entry_value[0], section_entry_value[1], section_entry_value[2], clientInfName);
                        }
                    }
                }

                CEditWnd.defaultTitle = "";
                String[] contents = new String[3];
                contents[0] = CEditWnd.thisWnd.getResources().getString(R.string.via00006);
                contents[1] = "" + (ndx);
                contents[2] = tmpStr[1];
                progressDialog.updateMessage(contents);

                if (reloadInfFiles.size() > 0)
                    ReloadInf();
                if (bload || reloadInfFiles.size() > 0) {
                    ReloadMyFormInf();
                }

            }
        } catch (Exception e) {
            D.err(e);
        } finally {
            SaveProfileClient();
            try {
                downloadFiles.removeAllElements();
                downloadTargets.removeAllElements();
                downloadFiles = null;
                downloadTargets = null;
            } catch (Exception ignored) {
            }
        }

    }
}
