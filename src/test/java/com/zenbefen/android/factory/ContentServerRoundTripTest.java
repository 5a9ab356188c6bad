package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

import contentserver.ContentServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A comment posted through CreateCommentActivity comes back, first and under the member's name, in CommentListActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerRoundTripTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
		ConfigureUtils.init();
		Variable.SETTING_USER_TOKEN = "token-reader-1";
	}

	@After
	public void tearDown() {
		Variable.SETTING_USER_TOKEN = "";
	}

	@Test
	public void postedCommentIsListed() throws Exception {
		Bundle extra = new Bundle();
		extra.putString("sign", "news");
		extra.putString("content_id", "1");
		extra.putString("cmid", "1");
		extra.putString("app_uniqueid", "news");
		extra.putString("mod_uniqueid", "news");
		extra.putString("column_id", "1");
		Intent intent = new Intent().putExtra("extra", extra);

		CreateCommentActivity create = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup().get();
		((EditText) create.findViewById(R.id.comment_edit_input)).setText("自习室周末也开放吗");
		create.findViewById(R.id.comment_submit).performClick();
		await(create::isFinishing);

		ListView list = (ListView) Robolectric.buildActivity(CommentListActivity.class, intent).setup().get()
				.findViewById(R.id.comment_list);
		await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		CommentBean first = (CommentBean) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("自习室周末也开放吗", first.getContent());
		assertEquals("读者小王", first.getNickName());
	}

	/** Runs the main looper until the app's Volley replies have made the condition true. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("no answer in time", i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
