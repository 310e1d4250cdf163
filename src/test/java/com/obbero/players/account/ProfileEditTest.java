/*
 * Drives the profile screen (PersonInfoActivity) under Robolectric against the server from Host.
 * Each test signs in a phone number of its own, acts on the screen, then checks the server's
 * State, the "login_sp" preferences and what the screen shows. choose opens the avatar popup and
 * returns the intent the screen started for a result. The test writes a picture where that intent
 * points and hands the result back with receiveResult. uploaded must come right after each result,
 * and savedAvatar then taps save and compares the user's newest "logos" row with the user and the
 * stored logo.
 */
package com.obbero.players.account;

import static com.obbero.players.account.MemberCentreTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.players.Host;
import com.obbero.players.circle.CirclePublishTest;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.view.HomePageActivity;
import com.obbero.players.view.PersonInfoActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.SuperVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stub.server.State;

/** Issue 7, job 2: edit the name, change the avatar from the album and from the camera. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	/**
	 * Taps the head icon, then the given item in the newest popup window, and returns the intent
	 * started for a result; the item id picks the album (ACTION_GET_CONTENT) or the camera
	 * (ACTION_IMAGE_CAPTURE), as the tests assert.
	 */
	private static Intent choose(PersonInfoActivity info, int option) {
		info.findViewById(R.id.head_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(option).performClick();
		return shadowOf(info).getNextStartedActivityForResult().intent;
	}

	/** Waits for the upload's reply to reach the screen (it closes its "正在上传" dialog). */
	private static void uploaded() {
		// The dialog is captured at call time, so this must run straight after receiveResult
		// starts the upload; a dialog opened later would take its place as the latest.
		Dialog uploading = ShadowDialog.getLatestDialog();
		until(() -> !uploading.isShowing());
	}

	private static byte[] png() throws Exception {
		// The server's placeholder.png bytes serve as both album and camera content, so every
		// upload carries a real picture.
		return Host.server().state.pictures.get("placeholder.png");
	}

	/** After the upload the new avatar is shown; saving sets it on the server and in the stored user. */
	private static void savedAvatar(PersonInfoActivity info, State.User u) {
		ImageView head = (ImageView) info.findViewById(R.id.head_icon);
		Drawable placeholder = info.getDrawable(R.drawable.img_super_vip_user_pic);
		// Drawables loaded from the same resource share their ConstantState, so a different state
		// means the uploaded picture has replaced the placeholder.
		until(() -> head.getDrawable() != null && head.getDrawable().getConstantState() != placeholder.getConstantState());
		info.findViewById(R.id.textView1).performClick();
		Host.settle();
		// reduce((a, b) -> b) keeps the last matching row, so the newest upload for this user is
		// the one checked; get() throws if the user has no row at all.
		String logo = (String) Host.server().state.table("logos").stream()
				.filter(r -> u.id.equals(r.get("user_id"))).reduce((a, b) -> b).get().get("logo");
		assertEquals(logo, u.logo);
		// The preferences key here is the one UserInfoBean.saveLogo fills in the failed-upload
		// test.
		assertEquals(logo, RuntimeEnvironment.getApplication().getSharedPreferences("login_sp", 0).getString("logo", ""));
	}

	@Test
	public void editedNameIsSavedAndShownInTheMemberCentre() {
		State.User u = Host.signIn("13800700401");
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		SuperVipActivity centre = MemberCentreTest.centre(home.get());
		centre.findViewById(R.id.iv_super_vip_userpic).performClick();
		PersonInfoActivity info = Host.next(centre);
		((EditText) info.findViewById(R.id.et_user_name)).setText("乐乐妈妈");
		info.findViewById(R.id.textView1).performClick();
		Host.settle();
		assertEquals("乐乐妈妈", u.nickname);

		// Pausing and resuming the home activity is what makes the member centre show the new
		// name; the check reads the centre's view after the resume.
		home.pause().resume();
		assertEquals("乐乐妈妈", ((TextView) centre.findViewById(R.id.tv_user_name)).getText().toString());
	}

	@Test
	public void avatarFromTheAlbumIsUploadedSetAndShown() throws Exception {
		State.User u = Host.signIn("13800700402");
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		Intent pick = choose(info, R.id.from_album);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = File.createTempFile("album", ".png");
		// The temp file gets the placeholder bytes, so the Uri passed back as data points at a
		// readable picture.
		Files.write(picked.toPath(), png());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		uploaded();
		savedAvatar(info, u);
	}

	@Test
	public void avatarFromTheCameraIsUploadedSetAndShown() throws Exception {
		State.User u = Host.signIn("13800700403");
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		Intent capture = choose(info, R.id.take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes the photo there
		// itself and creates the parent folder first, because it may not exist yet. It then
		// returns RESULT_OK with null data.
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), png());
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		uploaded();
		savedAvatar(info, u);
	}

	@Test
	public void failedUploadKeepsTheStoredAvatar() throws Exception {
		State.User u = Host.signIn("13800700404");
		// A known logo is set on the server and in the preferences, so the checks at the end can
		// show that both are unchanged.
		u.logo = Host.server().url("pic/placeholder.png");
		UserInfoBean.saveLogo(RuntimeEnvironment.getApplication(), u.logo);
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		String token = u.token;
		// A wrong token makes the upload fail with the session message checked below; the real
		// token is put back before saving, so the save request itself succeeds.
		u.token = "ended";
		Intent pick = choose(info, R.id.from_album);
		File picked = File.createTempFile("album", ".png");
		Files.write(picked.toPath(), png());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		uploaded();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		u.token = token;
		info.findViewById(R.id.textView1).performClick();
		Host.settle();
		assertEquals(Host.server().url("pic/placeholder.png"), u.logo);
		assertEquals(u.logo, RuntimeEnvironment.getApplication().getSharedPreferences("login_sp", 0).getString("logo", ""));
		// No "logos" row for this user shows that the failed upload never set an avatar.
		assertTrue(Host.server().state.table("logos").stream().noneMatch(r -> u.id.equals(r.get("user_id"))));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoReachesTheScreenMadeAnewMeanwhile() throws Exception {
		State.User u = Host.signIn("13800700405");
		// The controller is kept so recreate can rebuild the activity between starting the camera
		// and receiving its result; screen.get() then returns the new instance.
		ActivityController<PersonInfoActivity> screen = Robolectric.buildActivity(PersonInfoActivity.class).setup();
		Intent capture = choose(screen.get(), R.id.take_photo);
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), png());
		screen.recreate();
		shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
		uploaded();
		savedAvatar(screen.get(), u);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void albumPictureAfterACameraPhotoKeepsItsOwnOrientation() throws Exception {
		State.User u = Host.signIn("13800700406");
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		Intent capture = choose(info, R.id.take_photo);
		// The camera photo and the album picture are both 40x30 and differ only in the last
		// argument (6 here, 1 below). The final width of 40 shows that the album picture was
		// shaped by its own value rather than the camera's.
		CirclePublishTest.photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30, 6);
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		uploaded();
		Intent pick = choose(info, R.id.from_album);
		File picked = CirclePublishTest.photo(File.createTempFile("album", ".jpg"), 40, 30, 1);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		uploaded();
		info.findViewById(R.id.textView1).performClick();
		Host.settle();
		// The file name after the last '/' of u.logo is the key into the server's pictures map.
		byte[] sent = Host.server().state.pictures.get(u.logo.substring(u.logo.lastIndexOf('/') + 1));
		assertEquals(40, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
	}
}
