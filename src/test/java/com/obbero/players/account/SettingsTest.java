/*
 * Covers the settings screen (VipSetInfoActivity) and the feedback, about and privacy screens,
 * using the server's seeded "appVersion" entry and its "feedback" table. checkVersion opens
 * settings, taps the version row and settles. Each test then checks which outcome appeared: an ask
 * dialog, a visible up-to-date label, or a toast. A test that changes the seed restores the old
 * value in finally, because appVersion() returns the map held in the seed itself and other tests
 * read it.
 */
package com.obbero.players.account;

import static com.obbero.players.account.MemberCentreTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.shop.ShopCartTest;
import com.obbero.players.view.AboutActivity;
import com.obbero.players.view.FeedbackActivity;
import com.obbero.players.view.PrivacySetInfoActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.VipSetInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stub.server.State;

/** Issue 7, jobs 4 (update check), 5 (feedback) and 6 (about, privacy). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The seed keeps "appVersion" as a map of named fields such as "latest" and "about"; the cast
	 * is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> appVersion() {
		return (Map<String, Object>) Host.server().state.seed.get("appVersion");
	}

	private static VipSetInfoActivity checkVersion() {
		VipSetInfoActivity set = Robolectric.buildActivity(VipSetInfoActivity.class).setup().get();
		set.findViewById(R.id.layout_setinfo_version).performClick();
		Host.settle();
		return set;
	}

	@Test
	public void newerVersionIsAskedDownloadedAndInstalled() throws Exception {
		Host.signIn("13800700201");
		VipSetInfoActivity set = checkVersion();
		assertEquals(View.GONE, set.findViewById(R.id.tv_super_vip_version_context).getVisibility());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog, so the instanceof check tells the ask dialog
		// apart from the check's progress dialog.
		assertFalse(ask instanceof ProgressDialog);
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the positive button's work open the download's progress
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof ProgressDialog);

		Intent[] install = new Intent[1];
		// Waits until the finished download starts the install; the array carries that intent out
		// of the lambda.
		until(() -> (install[0] = shadowOf(set).getNextStartedActivity()) != null);
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("players-1.1.apk", apk.getName());
		// The saved file must hold exactly the bytes the server serves as "apk/players-1.1.apk".
		assertArrayEquals(Host.server().state.pictures.get("apk/players-1.1.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameVersionOnTheServerShowsUpToDate() {
		Host.signIn("13800700202");
		Map<String, Object> app = appVersion();
		Object latest = app.get("latest");
		try {
			// With "latest" set to "1.0", the screen is expected to show the up-to-date label
			// instead of asking.
			app.put("latest", "1.0");
			VipSetInfoActivity set = checkVersion();
			assertEquals(View.VISIBLE, set.findViewById(R.id.tv_super_vip_version_context).getVisibility());
			// The latest alert is still the check's own ProgressDialog, so no ask dialog followed
			// it.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		} finally {
			app.put("latest", latest);
		}
	}

	@Test
	public void versionCheckWithAnEndedSessionShowsTheServersMessage() {
		State.User u = Host.signIn("13800700203");
		u.token = "ended";
		VipSetInfoActivity set = checkVersion();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, set.findViewById(R.id.tv_super_vip_version_context).getVisibility());
		// As with an up-to-date version, no ask dialog follows; the label stays hidden and only
		// the toast reports the outcome.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void feedbackIsSentAndStored() {
		State.User u = Host.signIn("13800700204");
		VipSetInfoActivity set = Robolectric.buildActivity(VipSetInfoActivity.class).setup().get();
		set.findViewById(R.id.layout_setinfo_feedback).performClick();
		FeedbackActivity feedback = Host.next(set);
		((EditText) feedback.findViewById(R.id.et_feedback_txt)).setText("希望多一些积木套餐");
		feedback.findViewById(R.id.tv_head_send).performClick();
		Host.settle();
		assertEquals("您反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		List<Map<String, Object>> rows = Host.server().state.table("feedback");
		// The last row of the table is taken as the feedback just sent.
		Map<String, Object> last = rows.get(rows.size() - 1);
		assertEquals(u.id, last.get("user_id"));
		assertEquals("希望多一些积木套餐", last.get("content"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		Host.signIn("13800700205");
		// The count is taken first, so an equal count afterwards proves that nothing was stored.
		int before = Host.server().state.table("feedback").size();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.tv_head_send).performClick();
		Host.settle();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(before, Host.server().state.table("feedback").size());
	}

	@Test
	public void aboutShowsTheServersLogoVersionAndTextAndPrivacyOpens() {
		Host.signIn("13800700206");
		VipSetInfoActivity set = Robolectric.buildActivity(VipSetInfoActivity.class).setup().get();
		set.findViewById(R.id.layout_setinfo_about).performClick();
		AboutActivity about = Host.next(set);
		// Settling lets the about request's reply fill in the version, text and logo.
		Host.settle();
		assertEquals("版本号 V1.1", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
		assertEquals(appVersion().get("about"), ((TextView) about.findViewById(R.id.tv_about_text)).getText().toString());
		ImageView logo = (ImageView) about.findViewById(R.id.iv_about_logo);
		Drawable placeholder = about.getDrawable(R.drawable.img_about_player_logo);
		// The logo loads after the text does, so the test waits until the drawable no longer
		// shares the placeholder's ConstantState.
		until(() -> logo.getDrawable() != null && logo.getDrawable().getConstantState() != placeholder.getConstantState());
		assertNotSame(placeholder.getConstantState(), logo.getDrawable().getConstantState());

		set.findViewById(R.id.layout_pricacy_setinfo).performClick();
		PrivacySetInfoActivity privacy = Host.next(set);
		privacy.findViewById(R.id.img_head_goback).performClick();
		assertTrue(privacy.isFinishing());
	}

	@Test
	public void feedbackNotSentOutlivesOtherScreensReplies() {
		Host.signIn("13800700207");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Host.settle();
		assertEquals("版本号 V1.1", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
		// A second about screen is opened without settling, so its request is still pending when
		// serverDown runs.
		Robolectric.buildActivity(AboutActivity.class).setup();
		ShopCartTest.serverDown();
		// The feedback screen sent nothing, so no reply meant for the other screens may close it.
		assertFalse(feedback.isFinishing());
	}
}
