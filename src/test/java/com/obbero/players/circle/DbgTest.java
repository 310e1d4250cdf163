package com.obbero.players.circle;

import static org.robolectric.Shadows.shadowOf;
import com.obbero.players.Host;
import com.obbero.players.datadroid.manager.PoCRequestManager;
import com.obbero.players.model.UserInfoBean;
import com.obbero.players.view.R;
import com.obbero.players.view.SuperDadActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
	@Test
	public void dbg() throws Exception {
		Host.signIn("13900009999");
		PoCRequestManager m = PoCRequestManager.from(RuntimeEnvironment.getApplication());
		m.addOnRequestFinishedListener((id, code, p) -> System.out.println("RESULT " + id + " " + code + " " + Thread.currentThread().getName()));
		SuperDadActivity a = CircleFeedTest.openCircle();
		System.out.println("rows " + CircleFeedTest.rows(a).getCount());
		a.findViewById(R.id.list_super_dad_view);
		CircleFeedTest.rowPopup(a, 0, R.id.iv_super_dad_item_popup_zan);
		System.out.println("started " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		Host.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " " + ShadowToast.shownToastCount());
	}
}
