/*
 * Robolectric tests of the package page and the toy page it opens: their texts and step rows, the
 * picture carousels, collecting, renting, sharing and inviting. Most tests sign in under their own
 * phone number, sometimes setting a deposit on the returned user, then open the package page from
 * an intent through open. The carousel checks run in real time against a deadline. turnsTo idles
 * the main looper until a page shows. endsOnClose counts threads through carousels before and
 * after a page is destroyed, and HomePageTest reuses it. Server failures come from
 * HomeCatalogueTest.failing, and server state is read back through Host.server().
 */
package com.obbero.players.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.view.HomeShareActivity;
import com.obbero.players.view.HomeSuperGameDetailsActivity;
import com.obbero.players.view.HomeSuperGameNameActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.RentAgreementAgreeActivity;
import com.obbero.players.view.VipGetDepositActivity;
import com.obbero.players.view.adapter.GameIntroductionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

/** Issue 4, jobs 5-8: a package and its toys, collect, rent, share and invite. */
@RunWith(RobolectricTestRunner.class)
public class HomePackageTest {

	/**
	 * Builds the package page straight from an intent with only package_id, skipping the home
	 * page, and settles it before returning.
	 */
	private static HomeSuperGameNameActivity open(String packageId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSuperGameNameActivity.class)
				.putExtra("package_id", packageId);
		HomeSuperGameNameActivity screen = Robolectric.buildActivity(HomeSuperGameNameActivity.class, intent).setup().get();
		Host.settle();
		return screen;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the class name of the screen this activity started last, without building that screen.
	 */
	private static String nextScreen(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsAPackageAndAToyWithItsSteps() {
		Host.signIn("13900000401");
		HomeSuperGameNameActivity screen = open("3");
		assertEquals("运动达人1号", text(screen, R.id.tv_package_name));
		assertEquals("950", text(screen, R.id.tv_market_price));
		assertEquals("￥180", text(screen, R.id.tv_rent_price));
		assertEquals("2", text(screen, R.id.tv_toy_nums));
		// The picture pager and its row of indicator dots must agree: two pictures, two dots.
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.vp_super_name_viewpager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.layout_home_viewpager_gallery_point_linear)).getChildCount());
		AdapterView<?> toys = (AdapterView<?>) screen.findViewById(R.id.gv_game_introduction);
		assertEquals(2, toys.getAdapter().getCount());

		// The clicked view is a row built by the adapter, with position and id 0, and the click
		// opens the first toy's detail screen.
		toys.performItemClick(toys.getAdapter().getView(0, null, toys), 0, 0);
		HomeSuperGameDetailsActivity toy = Host.next(screen);
		Host.settle();
		assertEquals("画板", text(toy, R.id.tv_toy_name));
		assertEquals("￥180", text(toy, R.id.tv_market_price));
		assertEquals("木质", text(toy, R.id.tv_material));
		assertEquals(2, ((ViewPager) toy.findViewById(R.id.vp_super_name_viewpager)).getAdapter().getCount());
		assertEquals("取出零件，按图拼装", step(toy, R.id.layout_details_game_install));
		assertEquals("擦净晾干，放回收纳盒", step(toy, R.id.layout_details_game_retrieve));
		assertEquals("和宝宝一起画板，说出颜色和形状", step(toy, R.id.layout_details_game_study));
	}

	/** The text of the one step row after the section's heading. */
	private static String step(Activity a, int section) {
		// Child 0 is the section's heading, so the step row is read at index 1.
		View row = ((LinearLayout) a.findViewById(section)).getChildAt(1);
		return ((TextView) row.findViewById(R.id.tv_game_details_item_text)).getText().toString();
	}

	@Test
	public void thePackagePicturesTurnByThemselvesAndWrapToTheFirst() {
		Host.signIn("13900000406");
		ViewPager pager = (ViewPager) open("3").findViewById(R.id.vp_super_name_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// With only two pictures, turning to 1 and then back to 0 shows the carousel wraps past
		// the last page.
		turnsTo(pager, 1);
		turnsTo(pager, 0);
	}

	/** Idles the main looper until the carousel shows the page; its loop sleeps 2 s a turn. */
	private static void turnsTo(ViewPager pager, int page) {
		// The 10 s deadline is five turns of 2 s; idling runs whatever has been posted to the main
		// thread, and yield lets other threads progress. A timeout shows up as a wrong page in the
		// assertion after the loop.
		long deadline = System.currentTimeMillis() + 10000;
		while (pager.getCurrentItem() != page && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertEquals(page, pager.getCurrentItem());
	}

	@Test
	public void theCarouselsEndWhenTheirPagesClose() {
		Host.signIn("13900000408");
		Intent pack = new Intent(RuntimeEnvironment.getApplication(), HomeSuperGameNameActivity.class)
				.putExtra("package_id", "3");
		// The package page and the toy page each keep a carousel, and both must stop when their
		// page closes.
		endsOnClose(Robolectric.buildActivity(HomeSuperGameNameActivity.class, pack));
		Intent toy = new Intent(RuntimeEnvironment.getApplication(), HomeSuperGameDetailsActivity.class)
				.putExtra("toy_id", "104").putExtra("package_id", "3");
		endsOnClose(Robolectric.buildActivity(HomeSuperGameDetailsActivity.class, toy));
	}

	/** Opens the page and closes it: one carousel thread of its class fewer runs within a turn (2 s). */
	static void endsOnClose(ActivityController<? extends Activity> page) {
		page.setup();
		Host.settle();
		// Counting before and after makes the check relative, so carousels of the same class left
		// running by earlier tests do not change the result.
		int running = carousels(page.get().getClass());
		// The full close sequence is driven, so a page that ends its loop in any one of these
		// stages passes.
		page.pause().stop().destroy();
		// Three seconds covers one 2 s turn with time to spare before the count is taken for good.
		long deadline = System.currentTimeMillis() + 3000;
		while (carousels(page.get().getClass()) == running && System.currentTimeMillis() < deadline) {
			Thread.yield();
		}
		// Exactly one fewer: a page that left its thread running, or started another, fails here.
		assertEquals(running - 1, carousels(page.get().getClass()));
	}

	/** Threads now in the run() of this page class, its carousel loop. */
	static int carousels(Class<?> page) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// The class name must equal the page's own, so a run() in a nested class such as
				// an anonymous Runnable, whose name carries a $ suffix, is not counted; break
				// counts each thread at most once.
				if (frame.getClassName().equals(page.getName()) && frame.getMethodName().equals("run")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void aFailedDetailClosesTheWaitDialog() {
		Host.signIn("13900000409");
		// Both the toy detail path and the package path are failed in turn, and each time the
		// latest dialog must no longer be showing.
		HomeCatalogueTest.failing("homepage/toyDetail", () -> {
			Intent toy = new Intent(RuntimeEnvironment.getApplication(), HomeSuperGameDetailsActivity.class)
					.putExtra("toy_id", "104").putExtra("package_id", "3");
			Robolectric.buildActivity(HomeSuperGameDetailsActivity.class, toy).setup();
			Host.settle();
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		HomeCatalogueTest.failing("homepage/toyPKDetail", () -> open("3"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void collectAddsToTheCartOnceThenTheServerAnswers() {
		State.User u = Host.signIn("13900000402");
		// A deposit of 2000 is set on the signed-in user before the page opens.
		u.deposit = 2000;
		HomeSuperGameNameActivity screen = open("5");
		screen.findViewById(R.id.btn_collection).performClick();
		Host.settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The second collect answers with the already-collected toast instead of success.
		screen.findViewById(R.id.btn_collection).performClick();
		Host.settle();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		// Every cart row of this user must be for package 5, and there must be exactly one, so the
		// second click added nothing.
		int rows = 0;
		for (Map<String, Object> c : Host.server().state.table("carts")) {
			if (u.id.equals(c.get("user_id"))) {
				assertEquals("5", c.get("toy_package_id"));
				rows++;
			}
		}
		assertEquals(1, rows);
	}

	@Test
	public void rentNeedsADepositThenOpensTheAgreement() {
		State.User u = Host.signIn("13900000403");
		HomeSuperGameNameActivity screen = open("6");
		// Without a deposit, rent opens VipGetDepositActivity instead of the agreement.
		screen.findViewById(R.id.btn_rent).performClick();
		assertEquals(VipGetDepositActivity.class.getName(), nextScreen(screen));

		// With deposit 2000 the page is opened again, and rent opens the agreement with the
		// package id, its price 210 and a count of 1, all as string extras.
		u.deposit = 2000;
		screen = open("6");
		screen.findViewById(R.id.btn_rent).performClick();
		Intent rent = shadowOf(screen).getNextStartedActivity();
		assertEquals(RentAgreementAgreeActivity.class.getName(), rent.getComponent().getClassName());
		assertEquals("6", rent.getStringExtra("toy_package_id"));
		assertEquals("210", rent.getStringExtra("toy_package_price"));
		assertEquals("1", rent.getStringExtra("nums"));
	}

	@Test
	public void sharingAPackageReportsThatNoShareAppIsInstalled() {
		Host.signIn("13900000404");
		HomeSuperGameNameActivity screen = open("2");
		// platforms and answers line up by index: the first three targets give the same failure
		// toast, the fourth, WeChat, the not-installed message.
		int[] platforms = {R.id.layout_share_qq, R.id.relative_share_sina, R.id.relative_share_tencent, R.id.relative_share_wechat};
		String[] answers = {"分享失败", "分享失败", "分享失败", "目前您的微信版本过低或未安装微信，需要安装微信才能使用"};
		for (int i = 0; i < platforms.length; i++) {
			// The share popup is opened anew for each platform, and the latest popup window is the
			// one just shown.
			screen.findViewById(R.id.tv_super_game_name_share).performClick();
			View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			popup.findViewById(platforms[i]).performClick();
			Host.settle();
			assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void sharingAToyFromItsMenuAnswersAndClosesTheMenu() {
		Host.signIn("13900000407");
		HomeSuperGameNameActivity screen = open("3");
		AdapterView<?> toys = (AdapterView<?>) screen.findViewById(R.id.gv_game_introduction);
		toys.performItemClick(toys.getAdapter().getView(0, null, toys), 0, 0);
		HomeSuperGameDetailsActivity toy = Host.next(screen);
		Host.settle();
		int[] platforms = {R.id.layout_share_qq, R.id.relative_share_sina, R.id.relative_share_tencent, R.id.relative_share_wechat};
		String[] answers = {"分享失败", "分享失败", "分享失败", "目前您的微信版本过低或未安装微信，需要安装微信才能使用"};
		for (int i = 0; i < platforms.length; i++) {
			// Resetting first makes the checked toast the one this platform's click produced,
			// since three platforms share one text.
			ShadowToast.reset();
			toy.findViewById(R.id.tv_super_game_name_share).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(platforms[i]).performClick();
			Host.settle();
			assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
			// The menu must close after each choice, whatever the answer was.
			assertFalse(menu.isShowing());
		}
	}

	@Test
	public void invitesByQqWeChatAndSms() {
		State.User u = Host.signIn("13900000405");
		HomeShareActivity screen = HomeCatalogueTest.fromHome(R.id.layout_home_page_share);
		screen.findViewById(R.id.iv_home_share_qq).performClick();
		Host.settle();
		assertEquals("分享错误", ShadowToast.getTextOfLatestToast());
		// QQ and WeChat answer with the same text, so without this reset the second assertion
		// could pass on the first toast.
		ShadowToast.reset();
		screen.findViewById(R.id.iv_home_share_wechat).performClick();
		Host.settle();
		assertEquals("分享错误", ShadowToast.getTextOfLatestToast());

		// SMS goes through an ACTION_SENDTO intent whose body must carry the signed-in user's
		// invite code.
		screen.findViewById(R.id.iv_home_share_ssms).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("您的邀请码为：" + u.inviteCode));
	}

	/** The toy grid refreshed with a new list shows it, also on a row it built before. */
	@Test
	public void theToyGridShowsTheListItIsRefreshedWith() {
		Host.signIn("13900000407");
		AdapterView<?> toys = (AdapterView<?>) open("3").findViewById(R.id.gv_game_introduction);
		GameIntroductionListAdapter adapter = (GameIntroductionListAdapter) toys.getAdapter();
		// The first toy's name is read from a row built with no recycled view.
		assertEquals("画板", ((TextView) adapter.getView(0, null, toys).findViewById(R.id.tv_game_introduction_item_text)).getText().toString());

		ArrayList<Map<String, String>> other = new ArrayList<Map<String, String>>();
		Map<String, String> toy = new HashMap<String, String>();
		toy.put("name", "积木");
		other.add(toy);
		// refresh replaces the adapter's list with one map holding only a name, and row 0 must
		// then show that name.
		adapter.refresh(other);
		assertEquals("积木", ((TextView) adapter.getView(0, null, toys).findViewById(R.id.tv_game_introduction_item_text)).getText().toString());
	}
}
