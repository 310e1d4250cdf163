/*
 * Checks that ToyPKMoonListFactory.parseResult turns a reply string into a Bundle without any
 * server. A present but empty list comes back as an empty list under moonList, next to state and
 * class_name. A failure reply with only state and message yields neither key.
 */
package com.obbero.players.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.obbero.players.factory.ToyPKMoonListFactory;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list factories of issue 4: an empty list stays an empty list, a missing one stays missing. */
@RunWith(RobolectricTestRunner.class)
public class HomeFactoriesTest {

	@Test
	public void anEmptyListIsKeptAndAMissingOneIsLeftOut() throws Exception {
		Bundle empty = ToyPKMoonListFactory.parseResult("{\"state\":1,\"message\":\"\",\"class_name\":\"生日派对\",\"list\":[]}");
		assertEquals(1, empty.getInt("state"));
		assertEquals("生日派对", empty.getString("class_name"));
		// assertEquals relies on List equality here, so any empty list held under moonList passes.
		assertEquals(new ArrayList<Object>(), empty.getSerializable("moonList"));

		Bundle missing = ToyPKMoonListFactory.parseResult("{\"state\":0,\"message\":\"没有这个分类\"}");
		assertEquals("没有这个分类", missing.getString("message"));
		assertFalse(missing.containsKey("moonList"));
		assertFalse(missing.containsKey("class_name"));
	}
}
