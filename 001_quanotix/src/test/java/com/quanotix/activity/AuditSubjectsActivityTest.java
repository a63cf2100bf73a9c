/*
 * Feeds AuditSubjectsActivity a JSON array in the "list" extra and checks the rows it builds. Each
 * row shows the item's name and a visible or not-visible label taken from its isVisible flag.
 * Clicking a not-visible item starts nothing, while a visible one opens CertificatePreviewActivity
 * with the item's name. An empty array hides the list and shows the empty view instead.
 */
package com.quanotix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuditSubjectsActivityTest {

	@Test
	public void onlyVisibleItemOpensPreviewWithItsData() {
		Intent in = new Intent().putExtra("list", "[{\"name\":\"身份证\",\"isVisible\":true},{\"name\":\"工作证明\",\"isVisible\":false}]");
		AuditSubjectsActivity a = Robolectric.buildActivity(AuditSubjectsActivity.class, in).setup().get();
		// Idling lets the list lay out its children, without which getChildAt would return null
		// for both rows.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.inves_audit_subject_list);
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("身份证", ((TextView) first.findViewById(R.id.audit_subject_name)).getText().toString());
		assertEquals("可见", ((TextView) first.findViewById(R.id.audit_subject_look)).getText().toString());
		assertEquals("不可见", ((TextView) second.findViewById(R.id.audit_subject_look)).getText().toString());

		ShadowActivity shadow = shadowOf(a);
		list.performItemClick(second, 1, list.getItemIdAtPosition(1));
		// getNextStartedActivity consumes what it returns, so null here proves the hidden row
		// started nothing, and the next call sees only the first row's start.
		assertNull(shadow.getNextStartedActivity());
		list.performItemClick(first, 0, list.getItemIdAtPosition(0));
		Intent next = shadow.getNextStartedActivity();
		assertEquals(CertificatePreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("身份证", next.getStringExtra("name"));
	}

	@Test
	public void emptyListShowsTheEmptyView() {
		Intent in = new Intent().putExtra("list", "[]");
		AuditSubjectsActivity a = Robolectric.buildActivity(AuditSubjectsActivity.class, in).setup().get();
		// With "[]" there are zero items, and the check is made straight after setup without
		// idling, so the swap happens during creation.
		assertEquals(View.VISIBLE, a.findViewById(R.id.inves_audit_subject_empty_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.inves_audit_subject_list).getVisibility());
	}
}
