package com.jh.dhb;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The start: MainActivity in its host, each tab reachable by its tab button and filled from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static boolean shows(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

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
		assertTrue(Host.waitFor(() -> shows(main.getFragment(5).getView(), "王五"), 8000));
		main.findViewById(R.id.tab_wode).performClick();
		assertTrue(Host.waitFor(() -> shows(main.getFragment(6).getView(), "张三"), 8000));
	}
}
