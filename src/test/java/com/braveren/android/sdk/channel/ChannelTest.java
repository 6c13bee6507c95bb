/*
 * Robolectric tests of the channel adapters built by PayManager. The test class implements every
 * callback interface and turns each callback into a string in said, so next reads results in the
 * order they arrive. adapter rewrites the sdk_channel meta-data, runs PayManager.init and reads
 * the built adapter from its private field. NdCommplatform.account and Matrix.account choose the
 * login answer, and setPaid chooses whether a payment succeeds.
 */
package com.braveren.android.sdk.channel;

import static com.welririx.fantasyTown.FantasyTownTest.await;
import static com.welririx.fantasyTown.FantasyTownTest.logged;
import static com.welririx.fantasyTown.FantasyTownTest.setPaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.braveren.android.sdk.apinterface.InitCallBack;
import com.braveren.android.sdk.apinterface.LoginCallBack;
import com.braveren.android.sdk.apinterface.LogoutCallBack;
import com.braveren.android.sdk.apinterface.RechargeCallBack;
import com.braveren.android.sdk.apinterface.UserAccount;
import com.braveren.android.sdk.entity.SDKInterface;
import com.braveren.android.sdk.ui.PayManager;
import com.nd.commplatform.NdCommplatform;
import com.qihoopay.insdk.matrix.Matrix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import partner.PartnerServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest implements InitCallBack, LoginCallBack, LogoutCallBack, RechargeCallBack {
	/**
	 * Filled from callbacks and drained from the head by next.
	 */
	private final List<String> said = new ArrayList<>();
	private Activity activity;

	@Before
	public void start() throws Exception {
		PartnerServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void unpaid() throws Exception {
		// Resets the pay answer so that a paid test cannot make a later test succeed.
		setPaid(NdCommplatform.class, false);
	}

	/** The adapter that PayManager makes when the manifest names this channel. */
	private SDKInterface adapter(String channel) throws Exception {
		// init reads the meta-data afresh on each call, so changing sdk_channel here is what
		// switches the class it instantiates.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putString("sdk_channel", channel);
		PayManager.getInstance().init(activity, "YOUR_APP_KEY", this, true, 2);
		Field sdk = PayManager.class.getDeclaredField("sdk");
		sdk.setAccessible(true);
		return (SDKInterface) sdk.get(PayManager.getInstance());
	}

	private SDKInterface ndLoggedIn() throws Exception {
		SDKInterface nd = adapter("NdSdk");
		NdCommplatform.account = "20001";
		nd.login(activity, this);
		// Clears the init and login messages so the test's first next() gets its own result.
		said.clear();
		return nd;
	}

	private String next() throws InterruptedException {
		// Fails through await when no callback arrives in time.
		await(() -> !said.isEmpty());
		return said.remove(0);
	}

	@Test
	public void initMakesTheManifestAdapterOrFails() throws Exception {
		assertTrue(adapter("NdSdk") instanceof NdSdk);
		assertEquals("初始化成功", next());
		// No such class exists, so Class.forName fails and initFaile gets the 初始化失败 prefix; sdk
		// keeps the NdSdk from the line above.
		adapter("NoSuchSdk");
		assertTrue(next().startsWith("初始化失败"));
	}

	@Test
	public void ndLoginShowsToolbarAndLogoutRecyclesIt() throws Exception {
		SDKInterface nd = adapter("NdSdk");
		said.clear();
		NdCommplatform.account = null;
		nd.login(activity, this);
		// A null account makes the Nd login fail.
		assertEquals("登录失败", next());
		NdCommplatform.account = "20001";
		nd.login(activity, this);
		// The uid comes from parseInt of the login uin.
		assertEquals("login 20001", next());
		assertTrue(logged("NdToolBar", "show"));
		nd.logout(this);
		assertEquals("logout", next());
		assertTrue(logged("NdToolBar", "recycle"));
	}

	@Test
	public void ndRechargeByQuotaPaysTheServerOrder() throws Exception {
		SDKInterface nd = ndLoggedIn();
		nd.rechargeByQuota(activity, "s1", "hero", "", "", 6f, this);
		// An empty order id gets a server msg back, the kind NdRechargeHandler passes on when code
		// is not 1.
		assertEquals("缺少参数 order_id", next());
		nd.rechargeByQuota(activity, "s1", "hero", "g1", "", 6f, this);
		// Unpaid, ndPay completes with a nonzero code, which NdRechargeHandler reports as 充值失败.
		assertEquals("充值失败", next());
		assertTrue(logged("NdCommplatform", "pay 6.0 g1-"));
		setPaid(NdCommplatform.class, true);
		nd.rechargeByQuota(activity, "s1", "hero", "g1", "", 6f, this);
		// When paid, the success callback carries the account that was saved at login.
		assertEquals("paid 20001", next());
	}

	@Test
	public void ndRechargeLetsThePlayerPickTheAmount() throws Exception {
		ndLoggedIn().recharge(activity, "s1", "hero", "g1", "", this);
		assertEquals("充值失败", next());
		// The logged amount is 0, and the order is g1 as given, where quota orders are logged as
		// g1- followed by more text.
		assertTrue(logged("NdCommplatform", "pay 0.0 g1"));
	}

	@Test
	public void qihooOrderSendsTheTokenSavedAtLogin() throws Exception {
		SDKInterface qihoo = adapter("QihooSdk");
		said.clear();
		qihoo.rechargeByQuota(activity, "s1", "hero", "g1", "", 6f, this);
		// Before any login the order is refused with the expired-login message.
		assertEquals("登录已失效，请重新登录", next());
		Matrix.account = "10003";
		qihoo.login(activity, this);
		assertEquals("login 10003", next());
		qihoo.recharge(activity, "s1", "hero", "g2", "", this);
		assertEquals("支付未完成", next());
		// The pay log for g2 shows amount 0.
		assertTrue(logged("Matrix", "pay 0 g2-"));
		qihoo.logout(this);
		assertEquals("logout", next());
		// With http.proxyPort set to 1, the next order is expected to end in the network-error
		// text.
		System.setProperty("http.proxyPort", "1");
		qihoo.rechargeByQuota(activity, "s1", "hero", "g3", "", 6f, this);
		assertEquals("网络错误，请稍后重试", next());
	}

	/**
	 * Only the user name is recorded, so init success shows up as that text.
	 */
	public void initSuccess(String userName, String userToken) {
		said.add(userName);
	}

	public void initFaile(String msg) {
		said.add(msg);
	}

	public void loginSuccess(UserAccount account) {
		said.add("login " + account.getUserUid());
	}

	public void loginFaile(String msg) {
		said.add(msg);
	}

	public void logoutCallBack() {
		said.add("logout");
	}

	public void rechargeSuccess(UserAccount account) {
		said.add("paid " + account.getUserUid());
	}

	public void rechargeFaile(String msg) {
		said.add(msg);
	}

	/**
	 * Back-key events are not recorded, so they never appear in said.
	 */
	public void backKey(String msg) {
	}
}
