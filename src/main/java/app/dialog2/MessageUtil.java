/*
 * Static helpers tie one host Activity to the ways the app talks to the user: message boxes,
 * styled toasts, vibration, opening files in an outside viewer, picker dialogs and saved
 * preferences. Numeric message ids are turned into Android string resources through a lookup map
 * that is filled on first use and then asked for each string by name. Message boxes started by a
 * macro store the chosen button as text in AppSession and then resume that macro, so the script
 * reads the answer after the user taps. A MessageUtil must be constructed with an Activity before
 * any static helper that uses the shared activity field is called.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.viewer.R;

import app.tabs.Cell;
import app.tabs.TextBoxView;

import app.query.MacroScript;

import app.session.AppSession;

import app.text2.StringUtil;

import toast.AppContext;

import java.io.File;
import java.util.HashMap;

public class MessageUtil implements RunMacro{
    /**
     * Maps an Integer message id to the name of a string resource. It stays empty until the first
     * getLocalizedString call fills it. Because the fill is skipped whenever the map already has
     * entries, anything put here before that first call stops the built-in names from being added.
     */
    public static HashMap resourceNames = new HashMap();
    /**
     * Written by the constructor even though it is static. Until then, getResourceString, showToastKind,
     * vibrateIfEnabled and showPicker will hit a null reference.
     */
    static Activity activity;
    static HashMap cache = new HashMap();

    /**
     * Resolves a generated R.string id directly, with no lookup through resourceNames. It depends
     * on the static activity, so it is only usable after a MessageUtil has been constructed.
     */
    public static String getResourceString(int id){
        return activity.getResources().getString(id);
    }

    /**
     * Translates a numeric message id into text in two steps: the id is mapped to a resource name
     * through resourceNames, and that name is then resolved to a string resource of this package.
     * For example, 5139 maps to "msgNoData", so the text of the string resource with that name is
     * returned. An id with no entry, such as 1, gives the literal "Resouce:1". Any exception,
     * including a name that has no matching resource or an activity that is still unset, gives "".
     */
    public static String getLocalizedString(int resId){
        try{
            int id;
            String name;
            initMessageNames();//대용량 hash가 여기서 만들어짐.
            // The map is keyed by Integer objects, because the int keys in initMessageNames are
            // autoboxed when they are put. A boxed key is needed for get to find them.
            Integer key = new Integer(resId);
            name = (String) resourceNames.get(key);
            // Both a missing entry and an empty name fall back to the "Resouce:" marker string
            // rather than to "", so callers can tell an unknown id apart from a lookup that
            // failed.
            if(name == null || StringUtil.isEmptyString(name)){
                return "Resouce:" + resId;
            }
            // getIdentifier returns 0 when no string resource has this name. getString(0) then
            // throws Resources.NotFoundException, which the catch below turns into "".
            id = activity.getResources().getIdentifier(name,"string",activity.getPackageName());
            return activity.getResources().getString(id);

        }catch(Exception e){
            return "";
        }
    }

    /**
     * Shows a message box or a toast chosen by kind and always returns 0. For the dialog kinds,
     * each button dismisses the dialog, writes its answer to AppSession.setResultText and, when a
     * macro is given, resumes it with runBlockWithState. The type argument is not read.
     * is_cancelabel true makes the dialog non-cancelable; false keeps the builder's default.
     */
    public static int showMessageDialog(String title, String msg, int type, int kind, final MacroScript macro, boolean is_cancelabel){
        AlertDialog.Builder shownDialog = null;
        // A macro may still have a progress dialog open from earlier work. It is dismissed and
        // cleared first so it does not stay on screen over the message box.
        if(macro != null){
            if(macro.editWindow.progressDialog != null){
                macro.editWindow.progressDialog.dismiss();
                macro.editWindow.progressDialog = null;
            }
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // A null title is replaced with the fixed text "MessagBox", so the dialog always has a
        // title bar.
        if(title == null){
            title = "MessagBox";
        }
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // Kinds 5121 to 5126 are the same numbers that initMessageNames maps to the msgInform to
        // msgDebug names. Only 5121, 40345, 5124 and 5125 build a dialog. Every other kind shows a
        // toast, so no answer is stored and no macro is resumed for it.
        switch (kind){
            case 5121://OK
                // With one OK button, the result text is always "OK" once the user taps it.
                dialog.setPositiveButton(getResourceString(R.string.idDialogBtnConfirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("OK");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                shownDialog = dialog;
                break;


            // The custom No sits in the neutral slot but stores "" just like the plain No, so
            // scripts cannot tell the two No buttons apart by the result.
            case 40345://custom yes / custom no
                dialog.setPositiveButton(getResourceString(R.string.idDialogBtnYesCustom), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("YES");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                dialog.setNeutralButton(getResourceString(R.string.idDialogBtnNoCustom), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                shownDialog = dialog;
                break;
            // The answers are "YES" or "". A macro therefore checks for the text "YES" rather than
            // for a distinct No value.
            case 5124://yes / no
                dialog.setPositiveButton(getResourceString(R.string.idDialogBtnYes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("YES");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                dialog.setNegativeButton(getResourceString(R.string.idDialogBtnNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                shownDialog = dialog;
                break;

            // Worked example: with kind 5125, tapping the neutral button stores "CANCEL", Yes
            // stores "YES" and No stores "". This is the only kind that can produce "CANCEL".
            case 5125://yes / no / cancel

                dialog.setPositiveButton(getResourceString(R.string.idDialogBtnYes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("YES");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                dialog.setNegativeButton(getResourceString(R.string.idDialogBtnNo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                dialog.setNeutralButton(getResourceString(R.string.idDialogBtnCancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        AppSession.setResultText("CANCEL");
                        if(macro != null)
                            macro.runBlockWithState(132, false);
                    }
                });
                shownDialog = dialog;
                break;

            // Warnings and errors are shown as a short warning-style toast (showNotice kind 1). No
            // dialog is built, so shownDialog stays null and nothing is shown after the switch.
            case 5122://warning
            case 5123://error
                showNotice(msg,1);

                break;
            // The debug kind goes through showNotice with kind 4, which showToastKind renders as a
            // notice toast. It is not the debug-only kind 2, so it also appears in release builds.
            case 5126://debug
                showNotice(msg,4);
                break;


            // An unknown kind shows msg through showError and returns right away. The macro is not
            // resumed and the result text is left unchanged.
            default:
                showError(msg);
                return 0;
        }
        // shownDialog is set only by the dialog kinds, so the toast kinds reach this point with
        // null and skip show().
        if(shownDialog != null){
            if(is_cancelabel) {
                shownDialog.setCancelable(false);
            }
            shownDialog.show();
        }

        // The return value carries no information. The user's choice arrives later, through
        // AppSession, when a button is tapped.
        return 0;
    }

    /**
     * A locked text box is not edited: its whole text is shown in an OK message box titled with
     * its name instead.
     */
    public static void show(TextBoxView box){
        // The 0 type is ignored, and true marks the box as not cancelable, so it can only be
        // closed with OK.
        showMessageDialog(box.getName(), box.getText(), 0, 5121, null, true);
    }

    /**
     * This is a short info-style toast through the shared activity.
     */
    public static void showInfo(String msg){
        MessageUtil.showToast(msg,Toast.LENGTH_SHORT);
    }

    /**
     * Opens filePath with an outside app that handles its MIME type. A missing file or an
     * unhandled type produces a warning toast, while an unknown extension returns silently. Toasts
     * here use the window's own activity instead of the static one.
     */
    public static void openFile(CEditWnd wnd, String filePath){

            File file = new File(filePath);
            // Without a "/", lastIndexOf gives -1, so substring(0) keeps the whole path as the
            // file name.
            int pos = filePath.lastIndexOf("/");
            String file_name = filePath.substring(pos + 1);
            if (file.exists()) {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                // The extension is taken after the last dot and lowercased. For example,
                // "/sdcard/a/Report.XLSX" gives "xlsx". A name with no dot yields the whole name
                // as the "extension", which usually matches no type.
                String strExt = file_name.substring(file_name.lastIndexOf(".") + 1, file_name.length()).toLowerCase();
                String mimeTypeString = mimeTypeMap.getMimeTypeFromExtension(strExt);
                // The platform MIME table is tried first. getMimeType fills in only the office and
                // pdf extensions the platform may not know.
                if (mimeTypeString == null) {
                    mimeTypeString = getMimeType(strExt);
                }
                // Nothing is launched and no message is shown when neither table knows the
                // extension.
                if (mimeTypeString == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri;
                if(Build.VERSION.SDK_INT > 23) {
                    // The authority must match a provider declared in the manifest as package name
                    // plus ".fileprovider". getUriForFile also requires the file to sit under a
                    // path that provider is configured to share.
                    uri = FileProvider.getUriForFile(wnd.getJContext().getContext(), wnd.getJContext().getContext().getPackageName() + ".fileprovider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else
                    uri = Uri.fromFile(file);

                intent.setDataAndType(uri,mimeTypeString);
                try {
                    // The log call is wrapped on its own, so a logging failure cannot stop the
                    // viewer from being started.
                    try{
                        D.e("=======================google 정책 위반으로 apk을 설치할수 없음.================================");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // If no installed app handles this type and URI, startActivity throws
                    // ActivityNotFoundException, which is reported below as a toast.
                    wnd.getJContext().getActivity().startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    MessageUtil.showToastWithContext(wnd.getJContext().getActivity(),"지원하지 않는 파일 형식입니다.",Toast.LENGTH_SHORT);
                }
            } else {
                // This branch covers a path that no longer exists.
                MessageUtil.showToastWithContext(wnd.getJContext().getActivity(),"다른 곳으로 이동되거나 삭제된 파일입니다.",Toast.LENGTH_SHORT);
                return;
            }
    }

    /**
     * Used by showMessageDialog with kind 1 for warnings and errors and kind 4 for debug. See
     * showToastKind for what each kind shows.
     */
    public static void showNotice(String msg,int kind){
        MessageUtil.showToastKind(msg,Toast.LENGTH_SHORT,kind);
    }

    /**
     * Saves into the private "LORSANIX_SETTING" preferences file. Readers must use the same file
     * name. commit writes to disk synchronously before returning. Failures are logged, not thrown.
     */
    public static void savePreference(Activity activity,String key, String value){
        try{

            SharedPreferences setting = activity.getSharedPreferences("LORSANIX_SETTING", Activity.MODE_PRIVATE);
            SharedPreferences.Editor Editor = setting.edit();
            Editor.putString(key, value);
            Editor.commit();

        }catch(Exception e){
            D.err(e);
        }
    }

    /**
     * Gives one short buzz when the profile's Control/Vibrate setting is anything other than
     * exactly "0". That setting defaults to "0", so vibration stays off until it is set. The
     * caller needs the VIBRATE permission declared in the manifest.
     */
    public static void vibrateIfEnabled(){
        String vibrate_app = CProfile.GetProfileControl("Control","Vibrate", "0");
        if(!vibrate_app.equals("0")){//사용.
            Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

            // Android reads the pattern as alternating off and on times starting with off: 0 off,
            // 30 on, 0 off, 0 on, 30 off. The result is a single 30 ms pulse, and the -1 repeat
            // index plays it only once.
            long []pattern = {0, 30, 0, 0, 30};
            vibe.vibrate(pattern, -1);
        }
    }

    /**
     * Fills resourceNames with the fixed id-to-name table. The size check makes later calls return
     * at once, so the table is built only on the first call.
     */
    private static void initMessageNames() {

        if (resourceNames.size() > 0) {
            return;
        }

        //표준 버튼
        resourceNames.put(2817, "idCmdInsert");
        resourceNames.put(2818, "idCmdModify");
        resourceNames.put(2819, "idCmdDelete");
        resourceNames.put(2820, "idCmdUpdate");
        resourceNames.put(2821, "idCmdView");
        resourceNames.put(2822, "idCmdEntry");
        resourceNames.put(2823, "idCmdCopy");
        resourceNames.put(2824, "idCmdEdit");
        resourceNames.put(2825, "idCmdPaste");
        resourceNames.put(2826, "idCmdBuild");
        resourceNames.put(2827, "idCmdPrint");
        resourceNames.put(2828, "idCmdPreview");
        resourceNames.put(2829, "idCmdAttach");
        resourceNames.put(2830, "idCmdApv");
        resourceNames.put(2831, "idCmdMail");
        resourceNames.put(2832, "idCmdChart");
        resourceNames.put(2833, "idCmdExcel");
        resourceNames.put(2834, "idCmdXML");
        resourceNames.put(2835, "idCmdHelp");
        resourceNames.put(2836, "idCmdSave");
        resourceNames.put(2837, "idCmdProp");
        resourceNames.put(2838, "idCmdClose");
        resourceNames.put(2839, "idCmdExcelEx");
        resourceNames.put(2841, "idCmdBuildNext");

        // These ids match the kind values handled by showMessageDialog.
        resourceNames.put(5121, "msgInform");
        resourceNames.put(5122, "msgWarning");
        resourceNames.put(5123, "msgError");
        resourceNames.put(5124, "msgYesNo");
        resourceNames.put(5125, "msgYesNoCan");
        resourceNames.put(5126, "msgDebug");
        //메세지 작업 완료시 해당 액션별 메세지
        resourceNames.put(5137, "msgCopied");
        resourceNames.put(5138, "msgSended");
        resourceNames.put(5139, "msgNoData");
        resourceNames.put(5140, "msgDelete");
        resourceNames.put(5141, "msgBuild");
        resourceNames.put(5142, "msgReport");
        resourceNames.put(5143, "msgMemorized");
        resourceNames.put(5144, "msgUpload");
        resourceNames.put(5145, "msgDivide");
        resourceNames.put(5146, "msgSaved");
        //메세지 에러시
        resourceNames.put(5152, "msgErrMemory");
        resourceNames.put(5153, "msgErrFileOpen");
        resourceNames.put(5154, "msgErrFileRead");
        resourceNames.put(5155, "msgErrFileWrite");
        resourceNames.put(5156, "msgErrDiskFull");
        resourceNames.put(5157, "msgErrFileUnknown");
        resourceNames.put(5158, "msgErrFileExist");
        resourceNames.put(5159, "msgErrDirExist");
        resourceNames.put(5160, "msgErrPrint");
        resourceNames.put(5161, "msgErrCellAdd");
        resourceNames.put(5162, "msgErrNoPrinter");
        resourceNames.put(5163, "msgErrNotPrintable");
        resourceNames.put(5164, "msgErrComOpen");
        resourceNames.put(5168, "msgErrReadOnly");
        resourceNames.put(5169, "msgErrNoAuthority");
        resourceNames.put(5170, "msgErrWriteSetup");
        resourceNames.put(5171, "msgErrIDNo");
        resourceNames.put(5172, "msgErrTaxNo");
        resourceNames.put(5173, "msgErrInput");
        resourceNames.put(5174, "msgErrUpdateRec");
        resourceNames.put(5175, "msgErrInvalidID");
        resourceNames.put(5176, "msgErrNoAccessDB");
        resourceNames.put(5177, "msgErrNoExcel");
        resourceNames.put(5178, "msgErrSendMail");
        resourceNames.put(5179, "msgErrDownload");
        resourceNames.put(5180, "msgErrExport");
        resourceNames.put(5181, "msgErrNoPPT");
        resourceNames.put(5182, "msgWarnInvalidRange2");
        resourceNames.put(5183, "msgWarnInvalidMax2");
        resourceNames.put(5184, "msgErrBarcode");
        resourceNames.put(5185, "msgErrBarcodeParam");
        resourceNames.put(5186, "msgErrBarcodeServer");
        resourceNames.put(5187, "msgErrBarcodeCert");
        resourceNames.put(5188, "msgErrBarcodeSign ");
        resourceNames.put(5189, "msgErrBarcodeLarge");
        resourceNames.put(5196, "msgErrNoData");
        resourceNames.put(5197, "msgErrInvalidCond");
        resourceNames.put(5198, "msgErrComma");
        resourceNames.put(5199, "msgErrOnePage");
        resourceNames.put(5200, "msgWarnTooLarge");
        resourceNames.put(5201, "msgWarnPrintRange");
        resourceNames.put(5202, "msgWarnFontSize");
        resourceNames.put(5203, "msgWarnModify");
        resourceNames.put(5204, "msgWarnCheckDate");
        resourceNames.put(5205, "msgWarnCheckYM");
        resourceNames.put(5206, "msgWarnCheckTime");
        resourceNames.put(5207, "msgWarnDateRange");
        resourceNames.put(5208, "msgWarnNoData");
        resourceNames.put(5209, "msgWarnNotFound");
        resourceNames.put(5210, "msgWarnDataExist");
        resourceNames.put(5211, "msgWarnImageExist");
        resourceNames.put(5212, "msgWarnInvalidPrefix");
        resourceNames.put(5213, "msgWarnInvalidRange");
        resourceNames.put(5214, "msgWarnInvalidMin");
        resourceNames.put(5215, "msgWarnInvalidMax");
        resourceNames.put(5216, "msgWarnNoReceiver");
        resourceNames.put(5217, "msgWarnNoUser");
        resourceNames.put(5218, "msgWarnCancelApv");
        resourceNames.put(5219, "msgWarnInvalidPswd");
        resourceNames.put(5220, "msgWarnNoUserID");
        resourceNames.put(5221, "msgWarnSigned");
        resourceNames.put(5222, "msgWarnNoApv");
        resourceNames.put(5223, "msgWarnNoBody");
        resourceNames.put(5224, "msgWarnNoRecipient");
        resourceNames.put(5225, "msgWarnNoSender");
        resourceNames.put(5226, "msgWarnNoTitle");
        resourceNames.put(5227, "msgWarnNoTable");
        resourceNames.put(5228, "msgWarnNoJoin");
        resourceNames.put(5229, "msgWarnTooManyField");
        resourceNames.put(5230, "msgWarnDupField");
        resourceNames.put(5231, "msgWarnPrintInfo");
        resourceNames.put(5232, "msgErrNoVariable");
        resourceNames.put(5233, "msgErrVer2010");
        resourceNames.put(5235, "msgErrInvalidVariable");


        resourceNames.put(5248, "msgInfSaved");
        resourceNames.put(5249, "msgInfDoApv");
        resourceNames.put(5250, "msgInfCancelApv");
        resourceNames.put(5251, "msgInfMailBody");
        resourceNames.put(5252, "msgInfDupID");
        resourceNames.put(5253, "msgInfMaxSelect");
        resourceNames.put(5254, "msgInfCanceled");
        resourceNames.put(5255, "msgInfPaint");
        resourceNames.put(5256, "msgErrSyntax");
        resourceNames.put(5257, "msgInfConverted");
        resourceNames.put(5258, "msgInfSetupChart");
        resourceNames.put(5259, "msgInfRegisterChart");
        resourceNames.put(5260, "msgWarnInvalidCommand ");
        resourceNames.put(5261, "msgInfProfileSaved");

        resourceNames.put(5262, "msgWarnMinLength");
        resourceNames.put(5263, "msgLabel");

        resourceNames.put(5264, "msgAskContinue");
        resourceNames.put(5265, "msgAskSave");
        resourceNames.put(5266, "msgAskOverwrite");
        resourceNames.put(5267, "msgAskSaveModified");
        resourceNames.put(5268, "msgAskDelete");
        resourceNames.put(5269, "msgAskNewFolder");
        resourceNames.put(5270, "msgAskCancelApv");
        resourceNames.put(5271, "msgAskReplaceForm");
        resourceNames.put(5272, "msgAskQuery");
        resourceNames.put(5273, "msgAskMultiSelect");
        resourceNames.put(5274, "msgAskReload");
        resourceNames.put(5275, "msgAskReloadEx");
        resourceNames.put(5277, "msgAskAddID");
        resourceNames.put(5278, "msgAskExportDoc");

        resourceNames.put(5717, "msgModified");
        resourceNames.put(5718, "msgInserted");
        resourceNames.put(5719, "msgDeleted");
        //고정 텍스트
        resourceNames.put(6144, "idsDefaultFont");
        resourceNames.put(6145, "idsMessageFont");

        resourceNames.put(6147, "idsViewTitle");
        resourceNames.put(6148, "idsReportTitle");
        resourceNames.put(6149, "idsLoadTitle");
        resourceNames.put(6150, "idsSaveTitle");
        resourceNames.put(6151, "idsDocTitle");
        resourceNames.put(6162, "idsArtTitle");
        resourceNames.put(6163, "idsWmfTitle");
        resourceNames.put(6164, "idsBmpTitle");
        resourceNames.put(6165, "idsWavTitle");
        resourceNames.put(6166, "idsAllTitle");
        resourceNames.put(6167, "idsReadOnly");

        resourceNames.put(6158, "idsGuideTitle");

        resourceNames.put(6160, "idsViewFit");
        resourceNames.put(6161, "idsViewHorz");
        resourceNames.put(6162, "idsViewUser");

        resourceNames.put(6163, "idsTboxBlank");
        resourceNames.put(6164, "idsStopProc");

        resourceNames.put(6165, "idsDayName");

        resourceNames.put(6166, "idsShowCode");
        resourceNames.put(6167, "idsHideCode");

        resourceNames.put(6168, "idsUnit1");
        resourceNames.put(6169, "idsUnit1000");

        resourceNames.put(6170, "idsShowMin");
        resourceNames.put(6171, "idsShowHourMin");

        resourceNames.put(6172, "idsShowUnit1");
        resourceNames.put(6173, "idsShowUnit2");

        resourceNames.put(6174, "idsJustifyOn");
        resourceNames.put(6175, "idsJustifyOff");

        resourceNames.put(6176, "idsInfo");
        resourceNames.put(6177, "idsUploadImage");

        resourceNames.put(6178, "idsEditCut");
        resourceNames.put(6179, "idsEditCopy");
        resourceNames.put(6180, "idsEditPaste");

        resourceNames.put(6181, "idsCalendar");
        resourceNames.put(6182, "idsCalculator");
        resourceNames.put(6183, "idsCode");

        resourceNames.put(6184, "idsSortBy");
        resourceNames.put(6185, "idsGroupOn");
        resourceNames.put(6186, "idsGroupOff");
        resourceNames.put(6187, "idsScrollLock");
        resourceNames.put(6188, "idsExportExcel");
        resourceNames.put(6189, "idsExportXML");

        resourceNames.put(6190, "idsSaveShape");
        resourceNames.put(6191, "idsLinkURL");
        resourceNames.put(6192, "idsLinkMail");
        resourceNames.put(6193, "idsLinkExe");
        resourceNames.put(6194, "idsItem2D");
        resourceNames.put(6195, "idsItemSort");
        resourceNames.put(6196, "idsItemInt");
        resourceNames.put(6197, "idsItemFit");
        resourceNames.put(6198, "idsItemAnyDate");
        resourceNames.put(6199, "idsItemAnyYM");
        resourceNames.put(6200, "idsItemAnyTime");
        resourceNames.put(6201, "idsItemSpace");
        resourceNames.put(6202, "idsTimeName");

        resourceNames.put(6203, "idsSumBand");
        resourceNames.put(6204, "idsApv");
        resourceNames.put(6205, "idsApvNot");
        resourceNames.put(6206, "idsApvPre");
        resourceNames.put(6207, "idsRangeAll");
        resourceNames.put(6208, "idsRangeTo");
        resourceNames.put(6209, "idsRangeFrom");
        resourceNames.put(6210, "idsRangeFromTo");
        resourceNames.put(6211, "idsBackup");
        resourceNames.put(6212, "idsRestore");
        resourceNames.put(6213, "idsConvChar");

        resourceNames.put(6214, "idsRecent");
        resourceNames.put(6215, "idsTable");
        resourceNames.put(6216, "idsField");
        resourceNames.put(6217, "idsFolder");
        resourceNames.put(6218, "idsSize");
        resourceNames.put(6219, "idsDesc");
        resourceNames.put(6220, "idsSort");
        resourceNames.put(6221, "idsAggr");
        resourceNames.put(6222, "idsFilter");


        resourceNames.put(6223, "idsUndoShape");
        resourceNames.put(6224, "idsFormField");
        resourceNames.put(6225, "idsAllField");
        resourceNames.put(6226, "idsSortAsc");
        resourceNames.put(6227, "idsSortDesc");

        resourceNames.put(6228, "idsGroup");
        resourceNames.put(6229, "idsSum");
        resourceNames.put(6230, "idsCount");
        resourceNames.put(6231, "idsAvg");
        resourceNames.put(6232, "idsMin");
        resourceNames.put(6233, "idsMax");
        resourceNames.put(6234, "idsVariable");
        resourceNames.put(6235, "idsValue");
        resourceNames.put(6236, "idsSyntax");
        resourceNames.put(6237, "idsKeyword");
        resourceNames.put(6238, "idsSubTotal");
        resourceNames.put(6239, "idsHideText");
        resourceNames.put(6240, "idsYMD");

        resourceNames.put(6241, "idsYM");
        resourceNames.put(6242, "idsMD");
        resourceNames.put(6243, "idsYear");
        resourceNames.put(6244, "idsMonth");
        resourceNames.put(6245, "idsDay");
        resourceNames.put(6246, "idsTime");
        resourceNames.put(6247, "idsUserID");
        resourceNames.put(6248, "idsUserName");
        resourceNames.put(6249, "idsCompany");
        resourceNames.put(6250, "idsVat");
        resourceNames.put(6251, "idsAccYear");
        resourceNames.put(6252, "idsAccYno");
        resourceNames.put(6253, "idsAccM01");
        resourceNames.put(6254, "idsAccM12");
        resourceNames.put(6255, "idsCmdButton");
        resourceNames.put(6256, "idsIgnoreOne");
        resourceNames.put(6257, "idsIgnoreLast");
        resourceNames.put(6258, "idsItemLength");
        resourceNames.put(6259, "idsItemDecimal");
        resourceNames.put(6260, "idsItemSeqNo");
        resourceNames.put(6261, "idsHideCell");
        resourceNames.put(6262, "idsReport");
        resourceNames.put(6263, "idsUndoDelete");
        resourceNames.put(6264, "idsSortForm");
        resourceNames.put(6265, "idsCategory");
        resourceNames.put(6266, "idsUndoCategory");
        resourceNames.put(6267, "idsExportExcelEx");
        resourceNames.put(6268, "idsFixColumn");
        resourceNames.put(6269, "idsMessage");
        resourceNames.put(6270, "idsTitle");
        resourceNames.put(6271, "idsPage");
        resourceNames.put(6272, "idsForm");
        resourceNames.put(6273, "idsGrid");
        resourceNames.put(6274, "idsCancel");
        resourceNames.put(6275, "idsWantReturn");
        resourceNames.put(6276, "idsExportExcelOle");
        resourceNames.put(6277, "idsFieldList");
        resourceNames.put(6278, "idsDebug");
        resourceNames.put(6279, "idsEtc");
        resourceNames.put(6280, "idsTrans");
        resourceNames.put(6271, "idsItem");
        resourceNames.put(6282, "idsUndoLayout");
        resourceNames.put(6283, "idsRedoLayout");
        resourceNames.put(6284, "idsDefCategory");
        resourceNames.put(6285, "idsHasAttr");
        resourceNames.put(6286, "idsAmPm");
        resourceNames.put(6287, "idsScrollUnlock");
        resourceNames.put(6288, "idsStatRow");
        resourceNames.put(6289, "idsStatColumn");
        resourceNames.put(6290, "idsStatField");
        resourceNames.put(6291, "idsTopLock");
        resourceNames.put(6292, "idsTopUnlock");
        resourceNames.put(6293, "idsStatSum");
        resourceNames.put(6294, "idsStatSumTop");
        resourceNames.put(6295, "idsStatSumBottom");
        resourceNames.put(6296, "idsStatSumHide");
        resourceNames.put(6297, "idsBlockSum");
        resourceNames.put(6298, "idsVertChart");
        resourceNames.put(6299, "idsToday");
        resourceNames.put(6303, "idsDownloadImage");
        resourceNames.put(6320, "idsPointLabel");
        resourceNames.put(6321, "idsGraphStyleTitle");
        resourceNames.put(6322, "idsGraphStyle");
        resourceNames.put(6323, "idsSwapAxis");
        resourceNames.put(6324, "idsFullHeight");
        resourceNames.put(6325, "idsRightLock");
        resourceNames.put(6326, "idsRightUnlock");
        resourceNames.put(6327, "idsToc");
        resourceNames.put(6328, "idsAutoComplete");
        resourceNames.put(6329, "idsItemMulti");
        resourceNames.put(6330, "idsLayoutVert");
        resourceNames.put(6331, "idsMultiSelect");
        resourceNames.put(6333, "idsShowMatch");
        resourceNames.put(6334, "idsAutoHeight");
        resourceNames.put(6335, "idsUndoHideCell");
        resourceNames.put(6336, "idsEndSession");
        resourceNames.put(6337, "idsLogin");
        //색상 설정용
        resourceNames.put(6400, "idsColorEdit");
        resourceNames.put(6401, "idsColorView");
        resourceNames.put(6402, "idsColorTitle");
        resourceNames.put(6403, "idsColorLine"); //구분선
        resourceNames.put(6404, "idsColorText"); //텍스트
        resourceNames.put(6405, "idsColorAlt1");
        resourceNames.put(6406, "idsColorAlt2");
        resourceNames.put(6407, "idsColorAlt3");
        resourceNames.put(6408, "idsColorMain");
        resourceNames.put(6409, "idsColorSub");
        resourceNames.put(6410, "idsColorDefault");
        resourceNames.put(6411, "idsColorMore");
        //차트 종류
        resourceNames.put(6497, "idsChartLines");
        resourceNames.put(6498, "idsChartCurve");
        resourceNames.put(9499, "idsChartArea");
        resourceNames.put(6500, "idsChartCurvearea");
        resourceNames.put(6501, "idsChartBar");
        resourceNames.put(6502, "idsChartGantt");
        resourceNames.put(6503, "idsChartStep");
        resourceNames.put(6504, "idsChartPie");
        resourceNames.put(6505, "idsChartDoughnut");
        resourceNames.put(6506, "idsChartScatter");
        resourceNames.put(6507, "idsChartCube");
        resourceNames.put(6508, "idsChartBubble");
        resourceNames.put(6509, "idsChartRadar");
        resourceNames.put(6510, "idsChartPyramid");
        resourceNames.put(6511, "idsChartContour");
        resourceNames.put(6512, "idsChartSurface");
        resourceNames.put(6513, "idsChartPareto");
        resourceNames.put(6514, "idsChartCandlestick");
        resourceNames.put(6515, "idsChartHLC");
        resourceNames.put(6516, "idsChartOpenHLC");

        resourceNames.put(57344, "AFX_IDS_APP_TITLE");
    }

    /**
     * Fallback table for extensions the platform MIME map may not cover. Matching ignores case,
     * and null is returned for anything not listed, which makes openFile give up. The newer office
     * formats share the MIME type of their older format, for example docx and doc.
     */
    static String getMimeType(String strExt) {
        String mimeTypeString = null;
        if(strExt.equalsIgnoreCase("hwp")) {
            mimeTypeString = "application/hwp";
        } else if(strExt.equalsIgnoreCase("doc")){
            mimeTypeString = "application/msword";
        } else if(strExt.equalsIgnoreCase("docx")){
            mimeTypeString = "application/msword";
        }else if(strExt.equalsIgnoreCase("xls")){
            mimeTypeString = "application/vnd.ms-excel";
        }else if(strExt.equalsIgnoreCase("xlsx")){
            mimeTypeString = "application/vnd.ms-excel";
        }else if(strExt.equalsIgnoreCase("xlsm")){
            mimeTypeString = "application/vnd.ms-excel";
        }else if(strExt.equalsIgnoreCase("ppt")){
            mimeTypeString = "application/vnd.ms-powerpoint";
        }else if(strExt.equalsIgnoreCase("pptx")){
            mimeTypeString = "application/vnd.ms-powerpoint";
        }else if(strExt.equalsIgnoreCase("pdf")){
            mimeTypeString = "application/pdf";
        }
        return mimeTypeString;
    }

    /**
     * Each new instance overwrites the shared static activity, so every static helper uses
     * whichever Activity was passed most recently.
     */
    public MessageUtil(Activity activity){
        this.activity = activity;
    }

    /**
     * Chooses a picker dialog for a date-like cell. Which family of dialogs is used depends on
     * whether a theme id is set.
     */
    public static void showPicker(Cell item){
        MyBuilderCoreView jcore = item.getWindow().coreView;
        // A themeId of -1 means no theme, and then DatePickerHelper is used instead of the
        // MiDialogUtil pickers.
        if(MyBuilderCoreView.themeId != -1) {
            // With a theme, a date cell gets the date picker and a time cell the time picker.
            // Every other cell falls through to the year-month picker.
            if (item.isDateType()) {
                MiDialogUtil.DataPicker(item);
            } else if (item.isTimeType()) {
                MiDialogUtil.TimePicker(item, true);
            } else {
                MiDialogUtil.DataPickerYM(item);
            }
        }else{
            // This path uses the static activity, so it needs a MessageUtil to have been
            // constructed first.
            DatePickerHelper.getInstance(activity).showPicker(item);
        }
    }

    /**
     * Takes its Context from the caller instead of the static activity, so it works before any
     * MessageUtil exists. It always uses the warning style.
     */
    public static void showToastWithContext(Context context, String message, int duration){
        // A null or empty message shows nothing. Exceptions from building or showing the toast are
        // logged and not rethrown.
        if(message != null && message.length() > 0){
            try{
                AppContext.makeWarningToast(context, message, duration).show();
            }catch (Exception e){
                D.err(e);
            }
        }
    }


    /**
     * Kind 0 falls through to the info style in showToastKind.
     */
    public static void showToast(String message, int duration){
        MessageUtil.showToastKind(message, duration, 0);

    }

    /**
     * Despite the name, this shows the info style (kind 0) and differs from showInfo only in its
     * long duration.
     */
    public static void showWarning(String msg){
        MessageUtil.showToast(msg,Toast.LENGTH_LONG);
    }

    /**
     * Passes kind 1, which showToastKind renders with makeWarningToast, not the kind 3 error
     * toast.
     */
    public static void showError(String msg){
        MessageUtil.showToastKind(msg,Toast.LENGTH_SHORT,1);
    }

    // kind: 1 warning, 2 debug (shown only in debug builds), 3 error, 4 notice, otherwise info
    public static void showToastKind(String message, int duration,int kind){
        // Null or empty messages are dropped before any toast is built, matching
        // showToastWithContext.
        if(message != null && message.length() > 0){
            try{
                // Kind 2 always returns here. Its toast appears only when the BuildConfig DEBUG
                // value is true and is skipped entirely otherwise.
                if(kind == 2){
                    // The value from D.getBuildConfigValue is unboxed to boolean. If it is null,
                    // the resulting NullPointerException is caught below and only logged.
                    if((boolean)D.getBuildConfigValue("DEBUG"))
                        AppContext.makeDebugToast(activity, message, duration).show();
                    return;
                }

                // Kinds other than 1, 2, 3 and 4, including 0 and negative values, fall to the
                // last branch and show an info toast.
                if(kind == 3)
                    AppContext.makeErrorToast(activity,message,duration).show();
                else if(kind == 1)
                    AppContext.makeWarningToast(activity, message, duration).show();
                else if(kind == 4)
                    AppContext.makeNoticeToast(activity, message, duration).show();
                else
                    AppContext.makeInfoToast(activity, message, duration).show();

            }catch (Exception e){
                D.err(e);
            }
        }
    }

    /**
     * kind 1 gives a single 1 ms pulse (pattern 0 delay, 1 on, 0, 0, 1 off), kind 2 gives 500 ms,
     * and kind 3 gives 1000 ms. Any other kind does not vibrate. The same Control/Vibrate setting
     * as vibrateIfEnabled must be non-"0" for anything to happen.
     */
    public static void vibrateFor(Context context,int kind){
        // The same profile switch as vibrateIfEnabled: any value other than exactly "0" turns
        // vibration on.
        String vibrate_app = CProfile.GetProfileControl("Control", "Vibrate", "0");
        if (!vibrate_app.equals("0")) {
            // The service is taken from the caller's Context rather than the static activity, so
            // this method works without a constructed MessageUtil.
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(kind == 1) {
                long[] pattern = {0, 1, 0, 0, 1};
                v.vibrate(pattern, -1);
            }else if (kind == 2) {
                v.vibrate(500);
            } else if (kind == 3) {
                v.vibrate(1000);
            }
        }
    }

}
