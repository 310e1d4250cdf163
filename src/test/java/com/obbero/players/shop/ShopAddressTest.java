/*
 * Exercises the address list and the add/edit form against the server's in-memory tables. An
 * address already used by an order appears without its edit icon. The add form is then saved again
 * and again to reach each validation toast in turn. An area is picked through a screen started for
 * a result, that result is fed back by hand, and the saved row is read from the addresses table.
 * The list is then reopened to edit the new row, and the same map is checked for the change.
 */
package com.obbero.players.shop;

import static com.obbero.players.shop.ShopCartTest.shown;
import static com.obbero.players.shop.ShopCartTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obbero.players.Host;
import com.obbero.players.view.AddressManagerActivity;
import com.obbero.players.view.R;
import com.obbero.players.view.SelectBeijingActivity;
import com.obbero.players.view.VipAddAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ShopAddressTest {

	/**
	 * Settles after setup so that the list's load reply is in place before callers read the
	 * adapter.
	 */
	static AddressManagerActivity addresses() {
		AddressManagerActivity addresses = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		Host.settle();
		return addresses;
	}

	static void set(VipAddAddressActivity add, int id, String text) {
		((EditText) add.findViewById(id)).setText(text);
	}

	/**
	 * Taps save, waits for the reply and checks the latest toast; the toast text is the only way
	 * these tests tell each validation or success outcome apart.
	 */
	static void save(VipAddAddressActivity add, String toast) {
		add.findViewById(R.id.btn_vip_address).performClick();
		Host.settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsAddsWithAPickedAreaAndEdits() {
		State.User u = Host.signIn("13800088051");
		Map<String, Object> used = ShopRentOrderTest.address(u, "999105", "1");
		// Linking an order to this address is what hides its edit icon in the row checked below.
		ShopOrdersTest.order(u, "2", "160").put("address_id", used.get("id"));
		AddressManagerActivity addresses = addresses();
		ListView list = (ListView) addresses.findViewById(R.id.list_address_manager);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("朝阳路999105号", ShopCartTest.text(row(list, 0), R.id.tv_address_item_detils));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_address_manager_edit).getVisibility());

		addresses.findViewById(R.id.iv_address_manager_add).performClick();
		VipAddAddressActivity add = Host.next(addresses);
		// With the form still empty, the name check is the one that fails first.
		save(add, "用户名不能为空!");
		set(add, R.id.tv_super_vip_name, "李四");
		set(add, R.id.tv_super_vip_phone, "1391234");
		// A seven-digit phone number fails the phone check before the empty detail address is
		// reached.
		save(add, "电话号码不合法!");
		set(add, R.id.tv_super_vip_phone, "13912340000");
		save(add, "详细地址不能为空!");
		add.findViewById(R.id.tv_super_vip_city).performClick();
		Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
		SelectBeijingActivity area = Host.next(add);
		area.findViewById(R.id.activity_super_select_beijing_6).performClick();
		// Robolectric does not pass results between these activities by itself, so the picker's
		// result code and intent are handed back to the form by hand.
		shadowOf(add).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("北京五环到六环之间", shown(add, R.id.tv_super_vip_city));
		set(add, R.id.tv_super_vip_address, "通州路8号");
		save(add, "地址添加成功!");
		// The new address is the last row appended to the table.
		Map<String, Object> added = Host.server().state.table("addresses").get(Host.server().state.table("addresses").size() - 1);
		assertEquals(u.id, added.get("userId"));
		// The area id comes from the option tapped in the area screen, not from any typed text.
		assertEquals("999106", added.get("area_id"));
		assertEquals("13912340000", added.get("user_phone"));

		addresses = addresses();
		list = (ListView) addresses.findViewById(R.id.list_address_manager);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the new address, which no order uses, so its edit icon is present and can be
		// tapped.
		row(list, 1).findViewById(R.id.iv_address_manager_edit).performClick();
		VipAddAddressActivity edit = Host.next(addresses);
		assertEquals("李四", ((EditText) edit.findViewById(R.id.tv_super_vip_name)).getText().toString());
		set(edit, R.id.tv_super_vip_name, "李小四");
		edit.findViewById(R.id.tv_head_send).performClick();
		Host.settle();
		assertEquals("地址修改成功!", ShadowToast.getTextOfLatestToast());
		// added is the same map the server table holds, so the edit changes it in place while the
		// area id stays as it was.
		assertEquals("李小四", added.get("user_name"));
		assertEquals("999106", added.get("area_id"));
	}
}
