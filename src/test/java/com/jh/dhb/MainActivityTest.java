package com.jh.dhb;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity in its host, each tab reachable by its tab button and filled from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsOpenAndShowTheServersData() {
		Host.login("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = { R.id.tab_dhb, R.id.tab_map, R.id.tab_bbr, R.id.tab_zrb, R.id.tab_chatings, R.id.tab_nearby, R.id.tab_wode };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertTrue(main.findViewById(tabs[i]).isSelected());
			assertTrue(main.getFragment(i).isVisible());
		}
		// the nearby helpers are the server's seed helpers, my page shows my own name
		main.findViewById(R.id.tab_nearby).performClick();
		assertTrue(Host.waitFor(() -> Host.shows(main.getFragment(5).getView(), "王五"), 8000));
		main.findViewById(R.id.tab_wode).performClick();
		assertTrue(Host.waitFor(() -> Host.shows(main.getFragment(6).getView(), "张三"), 8000));
	}
}
