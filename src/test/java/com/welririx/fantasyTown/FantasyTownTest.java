/*
 * Robolectric tests that drive the FantasyTown activity through its static message entry points.
 * They check the effects through log tags, toasts, dialogs, wake locks and files. Each test starts
 * PartnerServer and a fully set-up activity, and afterwards resets the pay answer of Matrix and
 * NdCommplatform so that a paid state cannot reach later tests. Background work is waited on with
 * await, which polls a condition while draining the main looper. Log checks go through logged,
 * which matches a message prefix under a tag.
 */
package com.welririx.fantasyTown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.braveren.android.sdk.entity.SDKInterface;
import com.braveren.android.sdk.ui.PayManager;
import com.qihoopay.insdk.matrix.Matrix;
import com.nd.commplatform.NdCommplatform;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import partner.PartnerServer;

@RunWith(RobolectricTestRunner.class)
public class FantasyTownTest {
	private static final String INSTALL = "请安装新版本之后再运行游戏";
	private ActivityController<FantasyTown> controller;
	private FantasyTown activity;

	@Before
	public void launch() throws Exception {
		PartnerServer.start();
		controller = Robolectric.buildActivity(FantasyTown.class).setup();
		activity = controller.get();
	}

	@After
	public void unpaid() throws Exception {
		setPaid(Matrix.class, false);
		setPaid(NdCommplatform.class, false);
	}

	/** Sets a platform stand-in's pay answer: only tests do. */
	public static void setPaid(Class<?> platform, boolean paid) throws Exception {
		// The field is static, so set with a null target works; a class without a paid field
		// throws NoSuchFieldException.
		Field field = platform.getDeclaredField("paid");
		field.setAccessible(true);
		field.set(null, paid);
	}

	public static boolean logged(String tag, String start) {
		// Prefix matching lets callers ignore trailing text, such as whatever follows g1- in a pay
		// log.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
	}

	/** Runs the main looper until background work has brought done about. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Tries up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
		// messages posted by background threads are delivered. If the condition turns true on the
		// third round, the loop stops after about 30 ms.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the condition never became true.
		assertTrue(done.getAsBoolean());
	}

	private static String dialogMessage() {
		// Needs an alert dialog to exist, so callers that may run before one appears check for
		// null first.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Puts a recording adapter behind PayManager. */
	private static List<String> recordAdapter() throws Exception {
		List<String> calls = new ArrayList<>();
		Field sdk = PayManager.class.getDeclaredField("sdk");
		sdk.setAccessible(true);
		// Swaps PayManager's private sdk field for a dynamic proxy that records each call as the
		// method name followed by Arrays.toString of its arguments. PayManager calls then reach no
		// channel. Returning null suits every SDKInterface method, since all of them return void.
		// The list is live, so later calls append to it.
		sdk.set(PayManager.getInstance(), Proxy.newProxyInstance(SDKInterface.class.getClassLoader(),
				new Class<?>[] {SDKInterface.class}, (proxy, method, args) -> {
					calls.add(method.getName() + Arrays.toString(args));
					return null;
				}));
		return calls;
	}

	@Test
	public void startInitsSdkAndFocusesEngineResumeHoldsWakeLock() {
		// setup already ran onCreate and onResume, so the update check, the init result, GL focus
		// and the held wake lock are all expected before any test action.
		assertTrue(logged("UmengUpdateAgent", "update"));
		assertTrue(logged("init", "初始化成功"));

		assertTrue(activity.getWindow().getDecorView().findFocus() instanceof GLSurfaceView);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(logged("MobclickAgent", "onResume"));
		controller.pause();
		// Pausing is expected to release the wake lock and report onPause.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(logged("MobclickAgent", "onPause"));
	}

	@Test
	public void gameInitSendsVersionToEngineOrShowsNoNetwork() {
		FantasyTown.startSDKInitMSG();
		// Static messages are handled on the main looper, so it must be idled before any check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("libgame", "nativeGetVersion 1.0 1 com.draromex.sq.xmhzc"));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the second init is expected to end in the no-network dialog
		// instead of the version call.
		shadowOf(cm).setActiveNetworkInfo(null);
		FantasyTown.startSDKInitMSG();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有网络连接，请检查网络后再运行游戏", dialogMessage());
	}

	@Test
	public void loginReachesEngineOrToastsFailure() throws Exception {
		Matrix.account = "10001";
		FantasyTown.startLoginViewMSG();
		// The regex expects the uid after a fixed prefix, then a token of 36 hex digits and
		// hyphens. Login goes through the network, so the test waits.
		await(() -> ShadowLog.getLogsForTag("libgame").stream()
				.anyMatch(log -> log.msg.matches("nativeLoginSuccess 37wan\\+10001 [0-9a-f-]{36}")));
		Matrix.account = null;
		FantasyTown.startLoginViewMSG();
		shadowOf(Looper.getMainLooper()).idle();
		// A null account is expected to end in the 登录失败 toast.
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutCallsTheLogoutCallBack() throws Exception {
		// A one-element array lets the lambda set a flag, because a lambda may capture only
		// effectively final locals.
		boolean[] called = {false};
		Field callBack = FantasyTown.class.getDeclaredField("mLogoutCallBackImp");
		callBack.setAccessible(true);
		// Replaces the activity's private logout listener by reflection, so the test sees the call
		// directly.
		callBack.set(activity, (com.braveren.android.sdk.apinterface.LogoutCallBack) () -> called[0] = true);
		FantasyTown.logoutMSG();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(called[0]);
	}

	@Test
	public void playerInfoKeepsServerAndRoleForOrdersAndUserCenterGoesToAdapter() throws Exception {
		List<String> calls = recordAdapter();
		FantasyTown.sendPlayerMSG(new String[] {"s1", "vip3", "x", "hero"});
		FantasyTown.buyIgnotMSG("g1", "s1", "p1", 6f, 6f, 60);
		FantasyTown.enter91PlatformMSG();
		shadowOf(Looper.getMainLooper()).idle();
		// Calls are recorded in order, so index 0 is the server report sent for s1, the first
		// element of the player info.
		assertTrue(calls.get(0).startsWith("sendServerStatics") && calls.get(0).endsWith(", s1]"));
		// The order carries server s1 and role hero from the player info, and a price of 60.0,
		// which comes from the last argument 60 rather than from 6f.
		assertTrue(calls.get(1).startsWith("rechargeByQuota") && calls.get(1).contains(", s1, hero, g1, , 60.0, "));
		assertTrue(calls.get(2).startsWith("enterUserCenter"));
	}

	@Test
	public void buyIngotsUnpaidFailsPaidReachesEngine() throws Exception {
		Matrix.account = "10002";
		FantasyTown.startLoginViewMSG();
		await(() -> logged("libgame", "nativeLoginSuccess"));
		FantasyTown.sendPlayerMSG(new String[] {"s1", "vip3", "x", "hero"});
		FantasyTown.buyIgnotMSG("g1", "s1", "p1", 6f, 6f, 60);
		// Unpaid, the order is expected to end in the 充值失败 toast after a pay log for g1.
		await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logged("Matrix", "pay 6000 g1-"));
		setPaid(Matrix.class, true);
		// A new order id, g2, is used for the paid attempt, which is expected to reach the engine
		// and toast 充值成功.
		FantasyTown.buyIgnotMSG("g2", "s1", "p1", 6f, 6f, 60);
		await(() -> logged("libgame", "nativePaySuccess"));
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventReachesAnalytics() {
		FantasyTown.onEventMSG("buy", "gold");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("MobclickAgent", "onEvent buy gold"));
	}

	/**
	 * Builds a real zip, then checks three cases: normal unpacking with engine notice, a missing
	 * file, and a truncated archive.
	 */
	@Test
	public void downloadedZipIsUnpackedAndEngineTold() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File zip = new File(activity.getCacheDir(), "patch.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("res/"));
			out.putNextEntry(new ZipEntry("res/patch.txt"));
			out.write("v2".getBytes());
			out.putNextEntry(new ZipEntry("res/big.bin"));
			// The bytes are random, so they barely compress and keep the archive well above the
			// 2048-byte cut below. The fixed seed 1 makes them the same on every run.
			byte[] big = new byte[4096];
			new Random(1).nextBytes(big);
			out.write(big);
		}
		FantasyTown.startToUnzip(zip.getPath());
		// Both the unzip-finished notice and a copy progress of 100 are expected.
		await(() -> logged("libgame", "nativeUnZipDataFinish") && logged("libgame", "nativeCopyFinish 100"));
		assertEquals("v2", Files.readString(new File(appFolder(), "res/patch.txt").toPath()));
		ShadowLog.clear();
		FantasyTown.startToUnzip("/no/such.zip");
		// A missing file is expected to be logged right away, with no engine call, so this needs
		// no await.
		assertTrue(logged("FantasyTown", "文件不存在:/no/such.zip"));
		assertTrue(ShadowLog.getLogsForTag("libgame").isEmpty());
		File part = new File(activity.getCacheDir(), "part.zip");
		// Keeps only the first 2048 bytes, which cuts the archive inside its entry data.
		Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(zip.toPath()), 2048));
		FantasyTown.startToUnzip(part.getPath());
		// The null check comes first because dialogMessage needs an alert dialog to exist.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().startsWith("资源解压失败"));
		assertFalse(logged("libgame", "nativeUnZipDataFinish"));
	}

	private static File appFolder() {
		// The app's folder on external storage, under its package id, where unpacked files are
		// expected.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.draromex.sq.xmhzc");
	}

	@Test
	public void bundledDataIsUnpackedOncePerVersion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a large free block count so that the space check passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		activity.getCopyFile().startToUnZip(CopyFile.DATA_COPY);
		// Unpacking is expected to mark the data as done for this version.
		await(() -> !CopyFile.isNeedToCopy(CopyFile.DATA_COPY, activity));
		assertTrue(new File(appFolder(), "data/readme.txt").exists());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		// Raising versionCode to 2 is expected to make the data count as needing another copy.
		assertTrue(CopyFile.isNeedToCopy(CopyFile.DATA_COPY, activity));
		activity.getCopyFile().startToUnZip(CopyFile.OTHER_COPY);
		// The other copy kind is expected to unpack its own files and show the wifi warning toast.
		await(() -> new File(appFolder(), "a/readme.txt").exists()
				&& "请确保在wifi环境下下载资源,避免造成大量流量损失".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bundledDataNeedsSdCardAndSpace() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.getCopyFile().startToUnZip(CopyFile.DATA_COPY);
		// With no SD card the dialog appears at once, with no await.
		assertEquals("没有SD卡，请安装SD卡后再运行游戏", dialogMessage());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 total blocks with only 10 free and available is expected to fail the space check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		activity.getCopyFile().startToUnZip(CopyFile.DATA_COPY);
		await(() -> dialogMessage().startsWith("储存卡内没有足够的容量"));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		appFolder().getParentFile().mkdirs();
		// A plain file where the app folder should be is expected to make unpacking fail even with
		// enough space.
		appFolder().createNewFile();
		activity.getCopyFile().startToUnZip(CopyFile.DATA_COPY);
		await(() -> dialogMessage().startsWith("资源解压失败"));
	}

	@Test
	public void backKeyAsksToExitCancelClosesOkExits() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", dialogMessage());
		assertEquals("提示", shadowOf(dialog).getTitle());
		// Cancel is expected to only close the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// OK is expected to tell the engine to exit and then finish the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("libgame", "nativeExitGame"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateShowsProgressUntilDownloadedThenAsksToInstall() throws Exception {
		// Drives the update listeners directly: an update for 1.1 is found and the player chooses
		// to update, which is expected to open a progress dialog.
		UmengUpdateAgent.updateListener.onUpdateReturned(UpdateStatus.Yes, new UpdateResponse("1.1"));
		UmengUpdateAgent.dialogListener.onClick(UpdateStatus.Update);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("幻想小镇", shadowOf(progress).getTitle());
		UmengUpdateAgent.downloadListener.OnDownloadUpdate(40);
		assertEquals(40, progress.getProgress());
		File apk = new File(activity.getCacheDir(), "1.1.apk");
		apk.createNewFile();
		UmengUpdateAgent.downloadListener.OnDownloadEnd(UpdateStatus.DOWNLOAD_COMPLETE_FAIL, apk.getPath());
		// A failed download is expected to leave the same progress dialog showing.
		assertSame(progress, ShadowDialog.getLatestDialog());
		UmengUpdateAgent.downloadListener.OnDownloadEnd(UpdateStatus.DOWNLOAD_COMPLETE_SUCCESS, apk.getPath());
		Dialog install = ShadowDialog.getLatestDialog();
		assertEquals(INSTALL, dialogMessage());
		UmengUpdateAgent.dialogListener.onClick(UpdateStatus.Update);
		// Choosing to update again is expected to open a new dialog with the same install prompt.
		assertNotSame(install, ShadowDialog.getLatestDialog());
		assertEquals(INSTALL, dialogMessage());
	}

	@Test
	public void updateIgnoredToastsNotNowExits() {
		// Ignoring is expected to toast 忽略更新, while not-now is expected to exit the game.
		UmengUpdateAgent.dialogListener.onClick(UpdateStatus.Ignore);
		assertEquals("忽略更新", ShadowToast.getTextOfLatestToast());
		UmengUpdateAgent.dialogListener.onClick(UpdateStatus.NotNow);
		assertTrue(logged("libgame", "nativeExitGame"));
		assertTrue(activity.isFinishing());
	}
}
