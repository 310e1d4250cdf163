/*
 * Tests the member-centre tab of HomePageActivity and the love-fund screen against StubServer,
 * each starting from a user made by Host.signIn. centre opens the tab through the home screen's
 * local activity manager. until polls the main looper for work the app does on its own threads.
 * The tests check the name and the downloaded avatar, that each entry opens its screen, and that
 * confirmed logout clears the stored login and opens LoginActivity. They also check that the love
 * fund shows the server's remaining weeks, or 0 for a fresh user.
 */
package com.obbero.players.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.view.AddressManagerActivity;
import com.obbero.players.view.GreenPayActivity;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.LoveMoneyActivity;
import com.obbero.players.view.NumberSafetyActivity;
import com.obbero.players.view.PersonInfoActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.SuperVipActivity;
import com.obbero.players.view.VipBuyCardActivity;
import com.obbero.players.view.VipCollectionActivity;
import com.obbero.players.view.VipGetDepositActivity;
import com.obbero.players.view.VipOrderActivity;
import com.obbero.players.view.VipSetInfoActivity;
import com.obbero.players.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stub.server.State;

/** Issue 7, job 1 (member centre, logout) and job 7 (love fund). */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

	/** Idles the main looper until the condition holds (work done on the app's own threads), bounded. */
	static void until(BooleanSupplier done) {
		// A twenty-second bound, so a condition that never holds fails the test instead of
		// hanging.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
			try {
				// Gives the app's background threads time to post their results.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The member-centre tab of the home screen, as the user opens it. */
	static SuperVipActivity centre(HomePageActivity home) {
		// Lets the home screen's own requests finish before the tab is clicked.
		Host.settle();
		home.findViewById(R.id.layout_super_vip).performClick();
		Host.settle();
		// The tab is an embedded activity that the home screen's LocalActivityManager keeps under
		// the id SuperVipActivity.
		return (SuperVipActivity) home.getLocalActivityManager().getActivity("SuperVipActivity");
	}

	@Test
	public void showsNameAndAvatarAndOpensEachEntry() {
		State.User u = Host.signIn("13800700101");
		// Points the stored logo at a picture served by StubServer, so the avatar has something to
		// download.
		UserInfoBean.saveLogo(RuntimeEnvironment.getApplication(), Host.server().url("pic/placeholder.png"));
		SuperVipActivity vip = centre(Robolectric.buildActivity(HomePageActivity.class).setup().get());
		assertEquals(u.nickname, ((TextView) vip.findViewById(R.id.tv_user_name)).getText().toString());
		ImageView avatar = (ImageView) vip.findViewById(R.id.iv_super_vip_userpic);
		Drawable placeholder = vip.getDrawable(R.drawable.img_super_vip_user_pic);
		// The avatar has loaded once its drawable no longer shares the placeholder's
		// ConstantState. Drawables from different resources or bitmaps have different constant
		// states.
		until(() -> avatar.getDrawable() != null
				&& avatar.getDrawable().getConstantState() != placeholder.getConstantState());
		assertNotSame(placeholder.getConstantState(), avatar.getDrawable().getConstantState());

		// entries and screens line up by index: a click on entries[k] must start screens[k].
		int[] entries = { R.id.iv_super_vip_userpic, R.id.layout_super_vip_order, R.id.layout_vip_collection,
				R.id.layout_super_vip_buy_card, R.id.layout_super_vip_mydeposit, R.id.layout_love_money,
				R.id.layout_address_manager, R.id.layout_setinfo, R.id.layout_number_safety,
				R.id.layout_number_zhifutongdao };
		Class<?>[] screens = { PersonInfoActivity.class, VipOrderActivity.class, VipCollectionActivity.class,
				VipBuyCardActivity.class, VipGetDepositActivity.class, LoveMoneyActivity.class,
				AddressManagerActivity.class, VipSetInfoActivity.class, NumberSafetyActivity.class,
				GreenPayActivity.class };
		for (int k = 0; k < entries.length; k++) {
			vip.findViewById(entries[k]).performClick();
			// Each check consumes the recorded intent, so the next pass reads only the next
			// click's start.
			assertEquals(screens[k].getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logoutAfterConfirmingClearsTheUserAndOpensLogin() {
		Host.signIn("13800700102");
		SuperVipActivity vip = centre(Robolectric.buildActivity(HomePageActivity.class).setup().get());
		vip.findViewById(R.id.btn_super_vip_out_login).performClick();
		// Logout asks for confirmation first. Until it is confirmed, the stored login stays in the
		// login_sp preferences.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("login_sp", 0).contains("id"));

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posted to the main thread before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login_sp", 0).contains("id"));
		assertFalse(UserInfoBean.getIsLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
		assertTrue(vip.isFinishing());
	}

	@Test
	public void loveFundShowsTheRemainingWeeks() {
		State.User u = Host.signIn("13800700103");
		// Set on the server record before the screen opens, so the screen's request reads 3.
		u.loveFundWeeks = 3;
		SuperVipActivity vip = centre(Robolectric.buildActivity(HomePageActivity.class).setup().get());
		vip.findViewById(R.id.layout_love_money).performClick();
		// The love-fund screen reached through its entry in the tab.
		LoveMoneyActivity love = Host.next(vip);
		Host.settle();
		assertEquals("3周", ((TextView) love.findViewById(R.id.tv_weeks)).getText().toString());
	}

	@Test
	public void loveFundShowsZeroWeeksWhenTheServerHasNone() {
		Host.signIn("13800700104");
		LoveMoneyActivity love = Robolectric.buildActivity(LoveMoneyActivity.class).setup().get();
		Host.settle();
		// A fresh user's record gives 0 weeks.
		assertEquals("0周", ((TextView) love.findViewById(R.id.tv_weeks)).getText().toString());
	}
}
