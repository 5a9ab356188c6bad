/*
 * Logs the seeded member in, opens the "mine" module and follows its entries to the message list
 * and to the points history. setUp also empties Variable.READED_ITEM_IDS, the app's static set of
 * opened items. That set decides a message row's title colour and would otherwise carry reads over
 * from another test. The list helper finds the first ListViewLayout in a screen and waits until
 * its adapter has rows, so both tests read rows the server has delivered.
 */
package com.zenbefen.android.factory.ucenter;

import static com.zenbefen.android.factory.ucenter.Centre.tap;
import static com.zenbefen.android.factory.ucenter.Centre.text;
import static com.zenbefen.android.factory.ucenter.Centre.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.JiFenCenterActivity;
import com.zenbefen.android.factory.MessageActivity;
import com.zenbefen.android.factory.MessageDetailActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;

import contentserver.ContentServer;
import contentserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MessageActivity and MessageDetailActivity; JiFenCenterActivity's points history. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndPointsTest {

	private Store store;
	private Activity centre;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		Centre.fresh();
		Variable.READED_ITEM_IDS.clear();
		Activity main = Centre.start();
		Go2Util.goLoginActivity(main, "mine");
		Centre.logIn(main);
		centre = Centre.module(main, "mine").get();
	}

	@After
	public void tearDown() throws Exception {
		Centre.fresh();
	}

	private static DataListAdapter list(Activity a) throws Exception {
		// Searches the whole window from the decor view; the first ListViewLayout found is the
		// screen's list.
		ListViewLayout layout = Centre.find(a.getWindow().getDecorView(), ListViewLayout.class);
		waitFor(() -> layout.getAdapter().getCount() > 0);
		return layout.getAdapter();
	}

	@Test
	public void theMembersMessagesListNewestFirstAndOneOpens() throws Exception {
		LinearLayout menu = centre.findViewById(R.id.info_web_layout);
		// The menu fills in once the module has loaded; its first of two entries opens the
		// messages.
		waitFor(() -> menu.getChildCount() == 2);
		menu.getChildAt(0).performClick();
		MessageActivity messages = Centre.next(centre, MessageActivity.class).get();
		DataListAdapter adapter = list(messages);
		// Two messages, newest first; the unread title is drawn in 0xff333333.
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, null);
		TextView title = first.findViewById(R.id.message_title);
		assertEquals("您的爆料已通过审核", title.getText().toString());
		assertEquals(0xff333333, title.getCurrentTextColor());

		// Clicking the row starts the detail screen with the message's full text.
		first.performClick();
		MessageDetailActivity detail = Centre.next(messages, MessageDetailActivity.class).get();
		assertEquals("感谢您提供的新闻线索，爆料已在客户端发布。", text(detail, R.id.message_detail_content));
		// Opening message 2 adds its id to READED_ITEM_IDS. The same adapter then draws row 0 in
		// list_item_after_click, so a row's colour follows the set and not the view it was drawn
		// on.
		waitFor(() -> Variable.READED_ITEM_IDS.contains("2"));
		TextView again = adapter.getView(0, null, null).findViewById(R.id.message_title);
		assertEquals(messages.getResources().getColor(R.color.list_item_after_click), again.getCurrentTextColor());
	}

	@Test
	public void thePointsHistoryListsEachDaysEntries() throws Exception {
		// Checking in adds 5 to the seeded 10 coins, which the centre shows as 15.
		tap(centre, R.id.user_center_check_tv);
		waitFor(() -> "铜牌会员   15金币".equals(text(centre, R.id.user_info_group)));
		tap(centre, R.id.user_info_group);
		JiFenCenterActivity points = Centre.next(centre, JiFenCenterActivity.class).get();
		assertEquals("15", text(points, R.id.jifeng_tv));
		DataListAdapter adapter = list(points);
		assertEquals(2, adapter.getCount());
		View today = adapter.getView(0, null, null);
		// Today's entry carries the date part of Store.now(), the text before its first space.
		assertEquals(Store.now().split(" ")[0], ((TextView) today.findViewById(R.id.jifen_date)).getText().toString());
		// Entries run newest first: today's check-in +5, then the registration reward +10,
		// together the 15 in the header.
		assertEquals("+5", ((TextView) today.findViewById(R.id.jifen_num_tv)).getText().toString());
		View first = adapter.getView(1, null, null);
		assertEquals("注册奖励", ((TextView) first.findViewById(R.id.jifen_name)).getText().toString());
		assertEquals("+10", ((TextView) first.findViewById(R.id.jifen_num_tv)).getText().toString());
	}
}
