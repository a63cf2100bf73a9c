/*
 * Pins the logo layout's resource ids to fixed numbers. Under Robolectric, it checks that the id
 * resolves to the entry named logo and that the inflated layout holds the version text and the
 * loading view.
 */
package com.tordeza.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

	@Test
	public void pinnedIdsResolveToTheirResources() {
		// Renumbering these resources makes this test fail.
		assertEquals(0x7f030001, R.layout.logo);
		assertEquals(0x7f090006, R.id.tv_start_init_version_name);
		assertEquals("logo", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(0x7f030001));
		View logo = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.logo, null);
		TextView version = (TextView) logo.findViewById(R.id.tv_start_init_version_name);
		assertNotNull(version);
		assertNotNull(logo.findViewById(R.id.relative_layout_loading_init));
	}
}
