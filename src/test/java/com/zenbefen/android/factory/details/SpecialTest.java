/*
 * Walks the special module from its list of topics into one topic and on to the items' detail
 * screens, and checks the message shown for an empty topic. Topic contents come from the reset
 * store. Every tap goes through Ui.tap, which clicks the nearest clickable ancestor of a text.
 * Each step is checked on the intent that AppStart.nextStarted reports, without starting the next
 * screen.
 */
package com.zenbefen.android.factory.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.NewsDetailActivity;
import com.zenbefen.android.factory.PhotosDetailActivity;
import com.zenbefen.android.factory.SpecialDetailActivity;
import com.zenbefen.android.factory.util.Go2Util;

import contentserver.ContentServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The special module: its list of topics, a topic's columns and items. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

	@Before
	public void setUp() throws Exception {
		ContentServer.start().store().reset();
	}

	@Test
	public void topicListOpensATopicWhoseItemsOpenTheirDetails() throws Exception {
		// Opens the module's topic list from the main screen.
		Activity list = AppStart.openModule("special");
		Ui.waitFor(() -> Ui.texts(list).contains("冬季出行指南"));
		Ui.tap(list, "冬季出行指南");
		Intent intent = AppStart.nextStarted(list);
		assertEquals(SpecialDetailActivity.class.getName(), intent.getComponent().getClassName());

		// The type parameter of Ui.start is taken from the assignment, so this cast is unchecked.
		SpecialDetailActivity topic = Ui.start(intent);
		Ui.waitFor(() -> Ui.texts(topic).contains("冬季供暖全面启动"));
		// Both column titles and items from several columns must be on screen.
		assertTrue(Ui.texts(topic).containsAll(List.of("供暖", "交通", "新能源公交线路开通", "北京路部分路段夜间施工")));
		Ui.tap(topic, "冬季供暖全面启动");
		Intent news = AppStart.nextStarted(topic);
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("2", news.getBundleExtra("extra").getString("id"));

		// the third column, below the screen's end, as the list builds its row
		ListView columns = topic.listViewLayout.getListView();
		// The loop has no bound, so the column header must be in the adapter.
		int row = 0;
		while (!"图片".equals(columns.getAdapter().getItem(row))) {
			row++;
		}
		// getView with a null convertView builds the row even though it is off screen, and the tap
		// searches only that row's view tree.
		Ui.tap(columns.getAdapter().getView(row, null, columns), "初雪中的老城");
		Intent photos = AppStart.nextStarted(topic);
		assertEquals(PhotosDetailActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("101", photos.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void topicWithoutContentsSaysSo() throws Exception {
		Activity main = AppStart.launch();
		Map<String, String> args = new HashMap<>();
		args.put("id", "9");
		// Here the route names the SpecialDetail screen directly, with a topic id that has no
		// contents.
		Go2Util.goTo(main, Go2Util.join("special", "SpecialDetail", args), "", "", null);
		Activity topic = Ui.start(AppStart.nextStarted(main));
		Ui.waitFor(() -> Ui.texts(topic).contains("无相关数据"));
	}
}
