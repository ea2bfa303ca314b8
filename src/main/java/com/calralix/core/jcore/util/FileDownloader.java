/*
 * Copies a local file or downloads a URL to a given path, either synchronously or as a background
 * download shown in a progress dialog. downloadToFile tries an HttpURLConnection carrying the
 * global cookie and extended User-Agent, falls back to openStream on a non-200 reply or SSL error,
 * and writes through writeStream. URLs that also fail in the fallback are marked in BitmapCache
 * and skipped on later calls. The two progress methods share the static progressDialog, which each
 * new download replaces and which the result and key listeners dismiss.
 */
package com.calralix.core.jcore.util;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import app.dialog2.MessageUtil;
import app.download.DownloadListener2;
import app.download.FileResult;
import app.download.ProgressListener;
import app.query.MacroScript;
import app.session.AppSession;
import app.stream.StreamUtil;

import com.dalvevan.comm.CGlobalCookie;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;
import com.calralix.ext.ui.MiProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * 파일 다운로드용 클래스, static 함수로 구성
 */
public abstract class FileDownloader {

	/**
	 * url에 대해 서버가 Content-Disposition으로 지정한 파일명을 가져온다.
	 * 없으면 url에서 파일명을 추정한다.
	 */
	public static String getFileNameFromUrl(String fileUrl) {
		String fileName = null;
		try {
			URL url = new URL(fileUrl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.connect();
			con.setInstanceFollowRedirects(false);

			String disposition = con.getHeaderField("Content-Disposition");

			// A missing header makes disposition null and the resulting exception is swallowed, so
			// the method falls through to guessing. For attachment; filename="a%20b.pdf" the
			// second split part loses its quotes and decodes to "a b.pdf".
			String[] extract = disposition.split("filename=");
			fileName = extract[1].replace("filename=", "").replace("\"", "").trim();

			if (fileName.length() > 0)
				fileName = URLDecoder.decode(fileName, "UTF8");

		} catch (Exception localException) {
		}

		if (null == fileName || fileName.isEmpty()) {
			// Also reached when the connection or decoding failed; the name is then guessed from
			// the URL path alone.
			fileName = URLUtil.guessFileName(fileUrl, null, null);
		}

		return fileName;
	}

	/**
	 * url을 지정한 파일 경로에 생성한다.
	 */

	public static boolean fetchFile(String url, String filePath, boolean isAssets) {
		// Anything containing "Config.inf" or lacking "http" is treated as a local path and
		// copied; everything else is downloaded.
		if (url.contains("Config.inf") || !url.contains("http")) {
			return copyLocalFile(url, filePath);
		} else {
			return downloadToFile(url, filePath);
		}
	}

	/**
	 * 다른 경로의 파일을 복제 한다. 내부 함수로만 사용중.
	 */
	private static boolean copyLocalFile(String oldFilePath, String newFilePath) {
		// Copying a file onto itself is refused, because opening the output would truncate the
		// input before it is read.
		if (oldFilePath.equals(newFilePath))
			return false;

		InputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(oldFilePath);
			fos = new FileOutputStream(newFilePath);

			StreamUtil.copy(fis, fos);

		} catch (Exception e) {
			// Failures on Config.inf paths are not logged but still return false.
			if(!oldFilePath.contains("Config.inf")) {
				D.err(e);
			}
			return false;

		} finally {
			StreamUtil.close(fis);
			StreamUtil.close(fos);
		}
		return true;
	}

	/**
	 * url의 내용을 다운로드 하여 지정한 파일 경로에 저장한다.
	 * 응답이 200이 아니거나 SSL 오류가 나면 openStream으로 다시 연다.
	 */
	public static boolean downloadToFile(String fileUrl, String filePath) {

		// indexOf > 0 guarantees at least six characters, so the substring cannot go out of range;
		// a ".local" URL never overwrites an existing file.
		if (fileUrl != null && fileUrl.indexOf("local") > 0) {
			if (fileUrl.substring(fileUrl.length() - 6).equals(".local")) {
				// 이건 무조건 재생성하면 않되는 종류임
				if (new File(filePath).isFile())
					return false;
			}
		}

		boolean result = false;
		fileUrl = fileUrl.replaceAll("\\n", "");

		// 표시된 url은 다시 받지 않는다
		if (BitmapCache.isMarked(fileUrl))
			return false;

		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			// Listed characters, including '%', stay as they are, so URL structure and existing
			// escapes survive while spaces and non-ASCII are escaped, e.g. "a b.png" becomes
			// "a%20b.png".
			fileUrl = Uri.encode(fileUrl, "@#&=*+-_.,:!?()/~'%");

			URL url = new URL(fileUrl);

			conn = (HttpURLConnection) url.openConnection();

			setUserAgent(conn);

			conn.setDoOutput(false);
			if (!CGlobalCookie.getCookie().isEmpty())
				conn.setRequestProperty("Cookie", CGlobalCookie.getCookie());

			try {
				// getResponseCode sends the request; any non-200 reply is retried through
				// openStream, with its own hostname check and 10-second timeouts.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
				} else {
					try {
						is = openStream(fileUrl);
					} catch (Exception e1) {
						D.err(e1);
						if(!fileUrl.contains("Config.inf")) {
							Log.w("lorsanix",  CEditWnd.defaultTitle + "not found file:"+ fileUrl);
						}
						// 검사용 키저장
						BitmapCache.markKey(fileUrl);
						return false;
					}
				}

			} catch (SSLHandshakeException e) {
				try {
					is = openStream(fileUrl);
				} catch (Exception e1) {
					D.err(e1);
					if(!fileUrl.contains("Config.inf")) {
						Log.w("lorsanix",  CEditWnd.defaultTitle + "not found file:"+ fileUrl);
					}
					// 검사용 키저장
					BitmapCache.markKey(fileUrl);
					return false;
				}

			} catch (javax.net.ssl.SSLPeerUnverifiedException e) {
				try {
					is = openStream(fileUrl);
				} catch (Exception e1) {
					D.err(e1);
					if(!fileUrl.contains("Config.inf")) {
						Log.w("lorsanix",  CEditWnd.defaultTitle + "not found file:"+ fileUrl);
					}
					// 검사용 키저장
					BitmapCache.markKey(fileUrl);
					return false;
				}
			}

			// writeStream closes is itself; the finally block below closes it again only as a
			// fallback for earlier exits.
			result = writeStream(is, filePath);

		} catch (IOException e) {
			// Any other failure, including a bad URL, is logged with source and target and leaves
			// result false.
			Log.w("lorsanix", fileUrl + " to " + filePath);
		} catch (Exception e) {
			Log.w("lorsanix", fileUrl + " to " + filePath);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					D.err(e);
				}
			}
		}
		return result;
	}

	/**
	 * Shared by both progress methods and their listeners; starting a new download dismisses and
	 * replaces the previous dialog, and every use checks for null.
	 */
	private static MiProgressDialog progressDialog;

	/**
	 * 프로그레스바를 붙여서 파일을 받는다. 인터페이스 콜백 형태.
	 */
	public static void downloadWithProgress(final CEditWnd window, final MacroScript query, final String url, final String savePath, final boolean grallery, boolean cancelDisabled, boolean disabled) {

		try {
			// Creates the folders of savePath before the download writes into it.
			SystemUtil.MakeDirByPath(savePath);

			final app.download.FileDownloader downloader = new app.download.FileDownloader();
			downloader.setResultListener(new DownloadListener2() {
				@Override
				public void onResult(FileResult result) {
					if (progressDialog != null)
						progressDialog.dismiss();

					if (result.file != null && result.error == null) {
						AppSession.setResultText("");
						// _DOWNLOADPATH_ holds savePath on success and "" on failure, and script
						// block 127 runs in both cases so the script can test it.
						window.AddItemData("_DOWNLOADPATH_", new VData(savePath));
						query.runBlockWithState(127, false);

						if (grallery)
							SystemUtil.AddImageToGallery(savePath, window.activity);
					} else {
						AppSession.setResultText("Download failed");
						MessageUtil.showToast("Download failed", 0);
						window.AddItemData("_DOWNLOADPATH_", new VData(""));
						query.runBlockWithState(127, false);
					}

					if (result.error != null)
						D.err(new Exception(result.error));
				}
			});
			downloader.setProgressListener(new ProgressListener() {
				@Override
				public void onProgress(long downloaded, long lTotal) {
					if (downloaded > 1024) {
						System.err.println("===============  " + (float) (downloaded / (float) lTotal));
					}

					if (progressDialog == null) {
						return;
					} else if (lTotal != 100) {
						long nowWidth = progressDialog.getMax();
						if (nowWidth != lTotal / 1024) {
							lTotal = lTotal / 1024;
							progressDialog.setMax((int) lTotal);
						}
						progressDialog.setProgress((int) (downloaded / 1024));
					} else {
						progressDialog.setMax(100);
						progressDialog.setProgress((int) downloaded / 10);
					}
				}
			});

			// The download starts before the dialog exists, so early progress and result callbacks
			// see null or the old dialog and skip it.
			downloader.startDownload(url, savePath, null);

			// Without a context no dialog is shown, but the download still runs and the result
			// listener still fires.
			if (window.getContext() != null) {
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
				} catch (Exception e) {
					D.err(e);
				}

				progressDialog = new MiProgressDialog(window.getContext(), 1);
				progressDialog.setIndeterminate(false);

				// With cancelDisabled the dialog cannot be dismissed by the system, so only the
				// key listener below handles Back, cancelling the task and then dismissing.
				if (cancelDisabled) {
					progressDialog.setCancelable(false);

					progressDialog.setCancelListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (progressDialog == null)
									return false;

								try {
									if (downloader.getDownloadTask() != null)
										downloader.getDownloadTask().cancel(true);

									progressDialog.setCancelable(true);
									progressDialog.dismiss();
									progressDialog = null;
								} catch (Exception e) {
								}
							}
							// Returning false leaves the key event for normal handling.
							return false;
						}
					});
				} else {

					progressDialog.setCancelListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (progressDialog == null)
									return false;

								try {
									if (downloader.getDownloadTask() != null)
										downloader.getDownloadTask().cancel(true);

									progressDialog.dismiss();
									progressDialog = null;
								} catch (Exception e) {
								}
							}
							return false;
						}
					});
				}

				progressDialog.setTitle("File Download");
				// With disabled the dialog is built and updated but never shown.
				if (!disabled)
					progressDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			D.err(e);
		}
	}

	/**
	 * 프로그레스 다이얼로그를 붙여서 파일을 받는다.
	 */
	public static void downloadWithDialog(final CEditWnd window, final String url, final String savePath) {
		try {
			SystemUtil.MakeDirByPath(savePath);

			final app.download.FileDownloader downloader = new app.download.FileDownloader();
			downloader.setResultListener(new DownloadListener2() {
				@Override
				public void onResult(FileResult result) {
					if (progressDialog != null)
						progressDialog.dismiss();

					if (result.file != null && result.error == null) {
						AppSession.setResultText("");
						window.AddItemData("_DOWNLOADPATH_", new VData(savePath));
					} else {
						AppSession.setResultText("Download failed");
						MessageUtil.showToast("Download failed", 0);
						window.AddItemData("_DOWNLOADPATH_", new VData(""));
					}
					// Unlike downloadWithProgress, completion fires window event 127 instead of a
					// script block, in both cases.
					window.RunEvent(127);

					if (result.error != null)
						D.err(new Exception(result.error));
				}
			});
			
			downloader.setProgressListener(new ProgressListener() {
				@Override
				public void onProgress(long downloaded,  long  lTotal) {
					if (progressDialog == null) {
						return;
					} else if (lTotal != 100) {
						long nowWidth = progressDialog.getMax();
						if (nowWidth != lTotal / 1024) {
							lTotal = lTotal / 1024;
							progressDialog.setMax((int) lTotal);
						}
						progressDialog.setProgress((int) (downloaded / 1024));
					} else {
						progressDialog.setMax(100);
						progressDialog.setProgress((int) downloaded / 10);
					}
				}
			});

			downloader.startDownload(url, savePath, null);

			if (window.getContext() != null) {
				try {
					if (progressDialog != null)
						progressDialog.dismiss();
				} catch (Exception e) {
					D.err(e);
				}

				progressDialog = new MiProgressDialog(window.getContext(), 1);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (progressDialog == null)
								return false;

							try {
								if (downloader.getDownloadTask() != null)
									downloader.getDownloadTask().cancel(true);

								progressDialog.dismiss();
								progressDialog = null;
							} catch (Exception e) {
							}
						}
						return false;
					}
				});

				progressDialog.setTitle("File Download");
				progressDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			D.err(e);
		}
	}

	/** 한글이 있는부분만 인코딩 처리 한다. */
	public static String encodeHangul(String hangul) {
		char[] echar = hangul.toCharArray();
		for (int i = 0; i < echar.length; i++) {
			// Only Hangul syllables U+AC00 to U+D7A3 are percent-encoded as UTF-8, e.g. "가a"
			// becomes "%EA%B0%80a". Each replace covers every copy of that character, so later
			// copies find nothing left.
			if (echar[i] >= 0xAC00 && echar[i] <= 0xD7A3) {
				String s = String.valueOf(echar[i]);
				try {
					hangul = hangul.replace(s, URLEncoder.encode(s, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return hangul;
	}

	public static void setUserAgent(URLConnection con) {
		if (con == null)
			return;
		try {
			// The configured header text is appended to the existing User-Agent after a semicolon;
			// nothing changes when it is empty.
			if (!CEditWnd.httpHeader.isEmpty())
				con.setRequestProperty("User-Agent", con.getRequestProperty("User-Agent") + ";" + CEditWnd.httpHeader);
		} catch (Exception e) {
			D.err(e);
		}
	}

	/**
	 * Always closes both streams, and on a copy error returns false, leaving whatever part of the
	 * file was written.
	 */
	private static boolean writeStream(InputStream is, String filePath) {
		boolean saveToFile = true; // success result;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filePath);
			StreamUtil.copy(is, os);
		} catch (Exception e) {
			D.err(e);
			saveToFile = false;
		} finally {
			StreamUtil.close(is);
			StreamUtil.close(os);
		}
		return saveToFile;
	}

	private static InputStream openStream(String url) throws Exception {
		InputStream is = null;
		URLConnection conn = null;
		try {
			if (url.startsWith("file://")) {
				is = new FileInputStream(url.replace("file://", ""));
			} else {

				conn = new URL(url).openConnection();

				if (conn instanceof HttpsURLConnection) {

					((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, javax.net.ssl.SSLSession session) {

							// A hostname passes if MyBuilderCoreView approves it or if it equals,
							// ignoring case, the host of the current window's remote directory.
							if (MyBuilderCoreView.getVerifyUrl(hostname))
								return true;

							String host = Uri.parse(CEditWnd.thisWnd.coreView.getRemote_dir()).getHost();
							return host != null && host.equalsIgnoreCase(hostname);
						}
					});

				}

				conn.setReadTimeout(10 * 1000); // 10 seconds
				conn.setConnectTimeout(10 * 1000); // 10 seconds
				is = conn.getInputStream();
			}
		} catch (Exception e) {
			// 실패한 연결만 끊는다
			try {
				// Only a failed connection is disconnected before the exception is rethrown; on
				// success the connection stays open for the caller to read.
				if (conn instanceof HttpURLConnection) {
					HttpURLConnection htc = (HttpURLConnection) conn;
					htc.disconnect();
				}
			} catch (Exception localException) {
			}
			throw e;
		}
		return is;
	}
}
