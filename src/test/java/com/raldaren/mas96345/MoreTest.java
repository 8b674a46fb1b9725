/*
 * Tests the version screen and the crash-log upload of the more page against the stub service. The
 * version check compares the app's version with the server's, downloads the newer package from
 * DefaultUrl and offers it for install. The upload needs a login and sends the crash logs,
 * deleting each one sent.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.raldaren.mas96345.more.VersionInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The version and its update, uploading the error logs. */
public class MoreTest extends JobsBase {
	/** The crash folder that the app reads, at its fixed path. */
	private static final File CRASH = new File("/mnt/sdcard/crash");

	@After
	public void removeCrashFolder() {
		// listFiles returns null when the folder is missing, which is treated as no files. The
		// folder is deleted after its files, since only an empty folder can be removed.
		for (File log : CRASH.listFiles() == null ? new File[0] : CRASH.listFiles()) {
			log.delete();
		}
		CRASH.delete();
	}

	@Test
	public void versionCheckDownloadsTheNewerApkAndOffersToInstall() throws Exception {
		VersionInfo version = Robolectric.setupActivity(VersionInfo.class);
		assertEquals("当前版本号：1.0", text(version, R.id.version));
		click(version, R.id.version_check);
		waitUntil(() -> "有新版本需要下载，现在更新吗？".equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "下载完成，请安装?".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Idles the main looper so whatever the button's click queued runs before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent install = shadowOf(version).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match the stub package byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/apk/mas96345_1.1.apk").toPath()),
				Files.readAllBytes(new File(Uri.parse(install.getDataString()).getPath()).toPath()));

		// a download broken off is an error, not a package to install
		Mas96345Application.DefaultUrl = serve("PK", true);
		click(version, R.id.version_check);
		waitUntil(() -> "有新版本需要下载，现在更新吗？".equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		waitUntil(() -> "下载文件出错!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString()));

		// Once the server version equals the current one, the check reports it is up to date.
		service.data.put("version", "1.0");
		click(version, R.id.version_check);
		waitUntil(() -> "已是最新版本".equals(dialogText()));
	}

	@Test
	public void uploadsEachLogOnceLoggedIn() throws Exception {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		click(more, R.id.More_list_log_upload);
		// Without a login, the upload is refused at once.
		assertEquals("您还没有登录，请先登录！", dialogText());

		loginAsCompany();
		// An empty crash folder gives the no-logs dialog.
		CRASH.mkdirs();
		click(more, R.id.More_list_log_upload);
		waitUntil(() -> "没有错误日志".equals(dialogText()));

		Files.write(new File(CRASH, "crash-1.log").toPath(), "NullPointerException".getBytes());
		Files.write(new File(CRASH, "notes.txt").toPath(), "kept".getBytes());
		String url = Mas96345Application.URL_VAR;
		// A bad path makes the upload fail, and both files must stay.
		Mas96345Application.URL_VAR = url + "/gone";
		click(more, R.id.More_list_log_upload);
		waitUntil(() -> "上传失败".equals(dialogText()));
		assertEquals(2, CRASH.list().length);

		Mas96345Application.URL_VAR = url;
		click(more, R.id.More_list_log_upload);
		waitUntil(() -> "上传成功".equals(dialogText()));
		assertEquals("NullPointerException", new String(Files.readAllBytes(new File(uploads,
				"crash-1.log").toPath())));
		assertFalse(new File(CRASH, "crash-1.log").exists());
		// notes.txt stays behind, so only the uploaded crash-1.log is deleted.
		assertEquals(1, CRASH.list().length);
	}
}
