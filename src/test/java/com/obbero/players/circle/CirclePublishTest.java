/*
 * Drives the circle's post-publishing screens end to end under Robolectric against the stub server
 * from Host, then checks both the feed and the server state. Pictures reach a post four ways: the
 * album picker, the camera's output file, and the rented and collected package pickers. Album and
 * camera pictures are uploaded on a background thread, so every such pick must be followed by
 * awaitUpload before the grid is counted. Each test signs in first, because its screen reads the
 * signed-in user and the server tables that Host.signIn and Host.server() set up.
 */
package com.obbero.players.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.obbero.players.Host;
import com.obbero.players.view.R;
import com.obbero.players.view.ReleaseInfoActivity;
import com.obbero.players.view.SuperDadActivity;
import com.obbero.players.view.SuperDadReleaseActivity;
import com.obbero.players.view.SuperDadReleaseAddPicActivity;
import com.obbero.players.view.adapter.SuperReleaseAddPicGridViewListAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.server.Json;
import stub.server.State;

/** Publishing a post (SuperDadReleaseActivity, SuperDadReleaseAddPicActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CirclePublishTest {

	/** A real small JPEG, w x h, with an EXIF orientation (1 = upright, 6 = to be turned 90 degrees). */
	public static File photo(File file, int w, int h, int orientation) throws Exception {
		// The parent folder may not exist yet (a cache subfolder or the camera's output path), and
		// FileOutputStream would fail without it.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A flat fill keeps the JPEG tiny; only its size and EXIF orientation matter to the tests.
		bitmap.eraseColor(Color.rgb(255, 136, 0));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The tag is written after compressing, because Bitmap.compress writes no EXIF block of
		// its own.
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	/** Opens the add-picture popup and taps one of its choices. */
	static void choose(SuperDadReleaseActivity release, int item) {
		release.findViewById(R.id.iv_super_dad_release_add).performClick();
		// The popup is read back with CircleFeedTest.latestPopup, so choose must run after the add
		// button has actually shown it.
		CircleFeedTest.latestPopup().getContentView().findViewById(item).performClick();
	}

	/** Picks a photo in the album (the picker answers with its file). */
	static void pickFromAlbum(SuperDadReleaseActivity release, File file) {
		choose(release, R.id.from_album);
		// The started intent is taken off the queue here, and the same intent object is handed to
		// receiveResult so the result matches the activity's own request.
		Intent pick = shadowOf(release).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		awaitUpload();
	}

	/** The upload runs on its own thread: waits until its "正在上传" dialog is gone. */
	static void awaitUpload() {
		long deadline = System.currentTimeMillis() + 20000;
		// Each pass runs the main looper, so the upload thread's posted callbacks (closing the
		// dialog, adding the picture or showing a toast) get a chance to run.
		while (ShadowDialog.getLatestDialog().isShowing()) {
			shadowOf(Looper.getMainLooper()).idle();
			// Fails after 20 seconds instead of hanging the whole run when the upload never
			// completes.
			assertTrue("upload got no answer", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static int pictures(SuperDadReleaseActivity release) {
		// The grid adapter's count is how many pictures the post currently holds; callers compare
		// it before and after each pick.
		return ((GridView) release.findViewById(R.id.gv_super_dad_release_pic)).getAdapter().getCount();
	}

	/** Picks the first picture of the rented (take_zuling) or collected (take_shoucang) packages. */
	static void pickPackagePicture(SuperDadReleaseActivity release, int item) {
		choose(release, item);
		// Peeked rather than taken, so the started intent stays queued for Host.next on the next
		// line and is still at hand to route the picker's result back.
		Intent intent = shadowOf(release).peekNextStartedActivity();
		SuperDadReleaseAddPicActivity picker = Host.next(release);
		Host.settle();
		GridView grid = (GridView) picker.findViewById(R.id.gv_release_add_pic);
		// The user in the test that calls this has one matching package per tab, so each tab's
		// grid holds one picture.
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_release_addpic_item_choose).performClick();
		// The title tap serves as the picker's confirm; the result code and intent it sets are
		// passed back to the release screen in the next step.
		picker.findViewById(R.id.tv_head_title).performClick();
		shadowOf(release).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void publishesTextWithAlbumCameraAndPackagePictures() throws Exception {
		State.User me = Host.signIn("13900006101");
		State st = Host.server().state;
		// One cart entry (package 4) and one order of package 5 with type 1 and status 2 give the
		// collected and rented tabs one package each, as the last two assertions check.
		st.table("carts").add(Json.obj("id", st.nextId(), "user_id", me.id, "toy_package_id", "4", "nums", 1));
		st.table("orders").add(Json.obj("id", st.nextId(), "user_id", me.id, "toy_package_id", "5", "type", "1", "status", "2"));
		SuperDadActivity circle = CircleFeedTest.openCircle();
		circle.findViewById(R.id.iv_super_dad_release).performClick();
		Intent releaseIntent = shadowOf(circle).peekNextStartedActivity();
		SuperDadReleaseActivity release = Host.next(circle);

		// 40 by 30 with orientation 6 means the upload must come out turned to 30 by 40, which is
		// checked after publishing.
		pickFromAlbum(release, photo(new File(release.getCacheDir(), "album.jpg"), 40, 30, 6));
		assertEquals(1, pictures(release));

		choose(release, R.id.take_photo);
		Intent camera = shadowOf(release).getNextStartedActivity();
		// The test plays the camera by writing the photo to the Uri the screen asked for in
		// EXTRA_OUTPUT; orientation 1 means no turn.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 30, 20, 1);
		// No result data is passed, because the camera's answer is the file at the output Uri, not
		// the intent.
		shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
		awaitUpload();
		assertEquals(2, pictures(release));

		pickPackagePicture(release, R.id.take_zuling);
		pickPackagePicture(release, R.id.take_shoucang);
		// Four pictures: album, camera, then one from each package tab, in that order.
		assertEquals(4, pictures(release));

		((EditText) release.findViewById(R.id.et_release_context)).setText("我们的玩具");
		release.findViewById(R.id.btn_release_submit).performClick();
		Host.settle();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(release.isFinishing());
		// The release screen has finished; its result goes back to the circle against the request
		// that opened it, which is what makes the feed reload.
		shadowOf(circle).receiveResult(releaseIntent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
		Host.settle();

		assertEquals("我们的玩具", CircleFeedTest.text(CircleFeedTest.row(circle, 0), R.id.tv_super_dad_item_context));
		ViewGroup rows = (ViewGroup) CircleFeedTest.row(circle, 0).findViewById(R.id.layout_super_dad_list_item_pic);
		// The four pictures of the new post take two row views in the feed item.
		assertEquals(2, rows.getChildCount());
		JSONArray pics = CircleFeedTest.posting(me, "我们的玩具").getJSONArray("pictures");
		assertEquals(4, pics.length());
		String album = pics.getJSONObject(0).getString("pic");
		// The server keys stored pictures by file name, so only the part after the last '/' is
		// used; a URL ending in "/x.jpg" is looked up as "x.jpg".
		byte[] uploaded = st.pictures.get(album.substring(album.lastIndexOf('/') + 1));
		Bitmap turned = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		// 40 wide and 30 high before, with orientation 6; the upload arrives 30 wide and 40 high,
		// so the turn was done before sending.
		assertEquals(30, turned.getWidth());
		assertEquals(40, turned.getHeight());
		// the rented tab offers the ordered package 5, the collected tab the cart's package 4
		assertEquals("5", State.find(st.table("circle_pictures"), pics.getJSONObject(2).getString("pic_id")).get("package_id"));
		assertEquals("4", State.find(st.table("circle_pictures"), pics.getJSONObject(3).getString("pic_id")).get("package_id"));
	}

	@Test
	public void theReleasePictureScreenCropsNoCancelledPhotoAndReportsAFailedUpload() {
		// Only starts the stub server; no user is signed in for this screen.
		Host.server();
		ReleaseInfoActivity screen = Robolectric.buildActivity(ReleaseInfoActivity.class).setup().get();
		// Request code 4 cancelled must start nothing; no crop step is opened for a photo that was
		// never taken.
		shadowOf(screen).callOnActivityResult(4, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(screen).getNextStartedActivity());

		// its upload (util/UploadFile) has no address yet, so every upload fails
		Bitmap cropped = Bitmap.createBitmap(96, 126, Bitmap.Config.ARGB_8888);
		// Request code 3 carries the cropped bitmap in the "data" extra, which starts the upload
		// and its progress dialog.
		shadowOf(screen).callOnActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		awaitUpload();
		// awaitUpload returns once the dialog closes, which also happens on failure, so the toast
		// is already set.
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesEmptyContent() {
		Host.signIn("13900006121");
		// Counted before publishing, so the check at the end proves that no posting was added.
		int before = Host.server().state.table("postings").size();
		SuperDadReleaseActivity release = Robolectric.buildActivity(SuperDadReleaseActivity.class).setup().get();

		// Submitted with no text and no pictures; the check happens in the app before any request.
		release.findViewById(R.id.btn_release_submit).performClick();
		Host.settle();
		assertEquals("请输入发布内容", ShadowToast.getTextOfLatestToast());
		assertFalse(release.isFinishing());
		assertEquals(before, Host.server().state.table("postings").size());
	}

	@Test
	public void showsTheUploadsRefusal() throws Exception {
		State.User me = Host.signIn("13900006131");
		SuperDadReleaseActivity release = Robolectric.buildActivity(SuperDadReleaseActivity.class).setup().get();
		// Replacing the token on the server's record makes the token the app holds stale, so the
		// upload is refused.
		me.token = "signed-in-elsewhere";

		pickFromAlbum(release, photo(new File(release.getCacheDir(), "refused.jpg"), 40, 30, 1));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// A refused upload adds nothing to the grid.
		assertEquals(0, pictures(release));
	}

	/** The picture grid refreshed with a longer list: the new picture shows, and no choice stays on its old place. */
	@Test
	public void thePictureGridTakesTheListItIsRefreshedWith() {
		State.User me = Host.signIn("13900006141");
		State st = Host.server().state;
		st.table("carts").add(Json.obj("id", st.nextId(), "user_id", me.id, "toy_package_id", "4", "nums", 1));
		// An empty "action" extra is passed because the picker reads that extra when it starts.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperDadReleaseAddPicActivity.class).putExtra("action", "");
		SuperDadReleaseAddPicActivity picker = Robolectric.buildActivity(SuperDadReleaseAddPicActivity.class, intent).setup().get();
		Host.settle();
		GridView grid = (GridView) picker.findViewById(R.id.gv_release_add_pic);
		SuperReleaseAddPicGridViewListAdapter adapter = (SuperReleaseAddPicGridViewListAdapter) grid.getAdapter();
		// Clicking the checkbox of row 0 marks the only picture as chosen; the checked list holds
		// one entry for the single item.
		adapter.getView(0, null, grid).findViewById(R.id.cb_release_addpic_item_choose).performClick();
		assertEquals(Arrays.asList(true), adapter.getCheckedState());

		ArrayList<Map<String, String>> two = new ArrayList<Map<String, String>>();
		for (String id : new String[] {"p1", "p2"}) {
			Map<String, String> pic = new HashMap<String, String>();
			pic.put("pic", Host.server().url("pic/placeholder.png"));
			pic.put("pic_id", id);
			two.add(pic);
		}
		// Two new pictures replace the list; the old choice at index 0 must not carry over to the
		// new p1.
		adapter.refresh(two);
		for (int i = 0; i < 2; i++) {
			assertFalse(((CheckBox) adapter.getView(i, null, grid).findViewById(R.id.cb_release_addpic_item_choose)).isChecked());
		}
		// The checked list is rebuilt to the new size, one false per picture.
		assertEquals(Arrays.asList(false, false), adapter.getCheckedState());
	}
}
