/*
 * Drives the vote module against the local content server: the sorts and slides of the module
 * screen, a sort's list, then single-choice, multiple-choice, paged, verify-code, closed and
 * login-only votes. list and detail chain the screens. The module's sort slot is clicked,
 * VoteListActivity is built from the started Intent and waited on until it has rows. Then a row's
 * click Intent builds VoteDetailActivity, which is waited on until its loading layout is gone.
 * ballots counts what the server recorded, separately from the counts the screen shows.
 */
package com.zenbefen.android.factory.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.VoteDetailActivity;
import com.zenbefen.android.factory.VoteListActivity;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.view.MyRadioGroup;

import contentserver.ContentServer;
import contentserver.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The vote module: its sorts and slides, a sort's votes, a vote's options and the ballot cast. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	/**
	 * The three sort slots of the first row, picked by index in list.
	 */
	private static final int[] SORTS = {R.id.vote_sort_layout_1, R.id.vote_sort_layout_2, R.id.vote_sort_layout_3};

	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		// The token is a static field that outlives a test, so it is cleared for each one. No test
		// starts logged in.
		Variable.SETTING_USER_TOKEN = "";
	}

	@Test
	public void theModuleShowsTheServersSortsAndVotesAndASortOpensItsList() throws Exception {
		// This fourth sort is added before the module opens, so the wait for its name proves the
		// screen reads the server's sorts.
		JsonObject sort = new JsonObject();
		sort.addProperty("name", "便民服务");
		store.add("vote_sorts", sort);
		Activity module = AppStart.openModule("vote");
		waitFor(() -> AppStart.texts(module.getWindow().getDecorView()).contains("便民服务"));
		assertTrue(AppStart.texts(module.getWindow().getDecorView()).contains("民生调查 文体评选 城市建设 便民服务"));
		// one slide (and one dot) per vote of the list
		assertEquals(store.list("votes").size(), ((TextView) module.findViewById(R.id.cursor_point)).getText().toString().split("●").length - 1);

		// The second slot opens its sort's list, with the sort's id and title in the extra bundle.
		module.findViewById(R.id.vote_sort_layout_2).performClick();
		Intent list = AppStart.nextStarted(module);
		assertEquals(VoteListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getBundleExtra("extra").getString("id"));
		assertEquals("文体评选", list.getBundleExtra("extra").getString("title"));

		// The header image opens the vote on the current slide. Its isActive extra is the stored
		// vote's status_flag.
		module.findViewById(R.id.header_img).performClick();
		Intent slide = AppStart.nextStarted(module);
		assertEquals(VoteDetailActivity.class.getName(), slide.getComponent().getClassName());
		JsonObject vote = store.find("votes", "id", slide.getBundleExtra("extra").getString("id"));
		assertEquals(Store.str(vote, "status_flag"), slide.getBundleExtra("extra").getString("isActive"));
	}

	@Test
	public void withNoVotesForTheSlidesTheSortsStillShow() throws Exception {
		// the slides' list answers "[]" (no votes); the server is stopped after, so the next test gets the usual answer
		ContentServer.start().on("/vote/list", r -> new JsonArray());
		// Stopping the server in finally drops the empty-list override even when the wait fails.
		try {
			Activity module = AppStart.openModule("vote");
			waitFor(() -> AppStart.texts(module.getWindow().getDecorView()).contains("民生调查 文体评选 城市建设"));
		} finally {
			ContentServer.stop();
		}
	}

	@Test
	public void aSortListsItsVotesAndOneOpensItsDetail() throws Exception {
		ListView list = list(0).findViewById(R.id.listView);
		// Each row reads its state label and then its title. Only the sort's two votes are listed.
		assertEquals("投票进行中 你最关心的民生话题", rowText(list, 0));
		assertEquals("投票已结束 公交线路优化意见", rowText(list, 1));
		assertEquals(2, rows(list));

		// The second row is the closed vote, so its detail opens with isActive "over".
		Intent detail = click(list, 1);
		assertEquals(VoteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getBundleExtra("extra").getString("id"));
		assertEquals("over", detail.getBundleExtra("extra").getString("isActive"));
	}

	@Test
	public void aSingleChoiceBallotIsPostedAndTheCountsComeBackFromTheServer() throws Exception {
		Activity a = detail(0, 0);
		MyRadioGroup group = group(a);
		// Each of the four options is its own layout inside the one radio group.
		assertEquals(4, group.getChildCount());
		radio(group, 0).performClick();
		radio(group, 1).performClick();
		// MyRadioGroup keeps one choice across the option layouts
		assertTrue(!radio(group, 0).isChecked() && radio(group, 1).isChecked());

		// Submitting posts the ballot and shows the server's counts. The server already held three
		// ballots for vote 1, with two for 医疗, so this one makes 医疗 three and the total four.
		a.findViewById(R.id.voteSubmit).performClick();
		assertEquals("教育 1票 医疗 3票 住房 0票 交通 0票", results(a));
		assertEquals(4, ballots("1"));
		// The submit button is hidden once the device has voted.
		assertEquals(View.GONE, a.findViewById(R.id.voteSubmit).getVisibility());
	}

	@Test
	public void aSingleChoiceIsRefusedWhenNoneIsChosenOrTheDeviceHasVoted() throws Exception {
		Activity a = detail(0, 0);
		// With nothing chosen the ballot is refused on the device, and the stored count stays at
		// its seeded three.
		a.findViewById(R.id.voteSubmit).performClick();
		assertEquals("没有选中任何一项", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ballots("1"));

		radio(group(a), 3).performClick();
		a.findViewById(R.id.voteSubmit).performClick();
		assertEquals("教育 1票 医疗 2票 住房 0票 交通 1票", results(a));

		// A second screen on the same Intent stands for the same device opening the vote again.
		// The server refuses it and the count stays at four.
		Activity again = Robolectric.buildActivity(VoteDetailActivity.class, a.getIntent()).setup().get();
		// The options are built only after the vote loads, so the test waits for them before
		// choosing.
		waitFor(() -> ((ViewGroup) again.findViewById(R.id.vote_detail_option_layout)).getChildCount() > 0);
		radio(group(again), 2).performClick();
		again.findViewById(R.id.voteSubmit).performClick();
		waitFor(() -> "您已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, ballots("1"));
	}

	@Test
	public void aMultipleChoiceTakesBetweenTheLeastAndTheMostOptions() throws Exception {
		Activity a = detail(1, 0);
		ViewGroup options = a.findViewById(R.id.vote_detail_option_layout);
		assertEquals(4, options.getChildCount());
		// This vote takes at least one option and at most two. An empty ballot and a three-option
		// ballot are both refused before anything is posted.
		a.findViewById(R.id.voteSubmit).performClick();
		assertEquals("至少选择1项", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++) {
			box(options, i).performClick();
		}
		a.findViewById(R.id.voteSubmit).performClick();
		assertEquals("至多选择2项", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ballots("2"));

		// Unchecking option 1 leaves 滑雪 and 冰灯展 checked. The ballot then records one row per
		// chosen option, so vote 2 goes from 0 to 2.
		box(options, 1).performClick();
		a.findViewById(R.id.voteSubmit).performClick();
		assertEquals("滑雪 1票 滑冰 0票 冰灯展 1票 温泉 0票", results(a));
		assertEquals(2, ballots("2"));
	}

	@Test
	public void optionsPastTheFirstPageComeOnRequestAndCanBeChosen() throws Exception {
		// The lenient Gson parser accepts the unquoted keys and single quotes. The twelve options
		// get ids "91" to "912".
		JsonObject vote = JsonParser.parseString("{sort_id: '2', title: '十二选一', status_flag: 'ing', option_type: '1', options: []}").getAsJsonObject();
		for (int i = 1; i <= 12; i++) {
			vote.getAsJsonArray("options").add(JsonParser.parseString("{id: '9" + i + "', title: '选项" + i + "'}"));
		}
		store.add("votes", vote);
		// The added vote goes to sort 2, so it is the second row of the second slot's list.
		Activity a = detail(1, 1);
		MyRadioGroup group = group(a);
		View more = a.findViewById(R.id.vote_more_layout);
		// Only the first ten options show until "more" is tapped. The extra options load from the
		// server, then the "more" layout hides.
		assertEquals(10, group.getChildCount());
		more.performClick();
		waitFor(() -> group.getChildCount() == 12);
		assertEquals(View.GONE, more.getVisibility());

		radio(group, 11).performClick();
		a.findViewById(R.id.voteSubmit).performClick();
		assertTrue(results(a).startsWith("选项1 0票"));
		// The newest ballot carries option id "912", the twelfth option, chosen from the page that
		// loaded on request.
		assertEquals("912", Store.str(store.list("vote_ballots").get(store.list("vote_ballots").size() - 1), "option_id"));
	}

	@Test
	public void aVoteWithAVerifyCodeTakesTheCodeItsImageShows() throws Exception {
		Activity a = detail(2, 1);
		radio(group(a), 1).performClick();
		// The first pass types a wrong code, and the second types the real one read from the
		// newest session stored in vote_verify.
		for (String typed : new String[] {"wrong", null}) {
			a.findViewById(R.id.voteSubmit).performClick();
			// The dialog opens only after the server answers, so the wait checks that it is
			// showing and that its input field exists.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.verify_et) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertNotNull(((ImageView) d.findViewById(R.id.verify_img)).getDrawable());
			List<JsonObject> sessions = store.list("vote_verify");
			((EditText) d.findViewById(R.id.verify_et)).setText(typed != null ? typed : Store.str(sessions.get(sessions.size() - 1), "code"));
			d.findViewById(R.id.verify_ok).performClick();
			// A wrong code gives a toast and posts no ballot for vote 5. The correct code then
			// makes the vote count, so 凤凰园 shows one.
			if (typed != null) {
				waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
				assertEquals(0, ballots("5"));
			}
		}
		assertEquals("银杏园 0票 凤凰园 1票", results(a));
	}

	@Test
	public void aClosedVoteShowsItsResultsAndALoginOnlyVoteAsksToLogIn() throws Exception {
		Activity closed = detail(0, 1);
		// A closed vote shows its counts straight away, with no submit button.
		assertEquals("增开夜班车 2票 加密早高峰班次 1票", results(closed));
		assertEquals("投票已结束", ((TextView) closed.findViewById(R.id.voteState)).getText().toString());
		assertEquals(View.GONE, closed.findViewById(R.id.voteSubmit).getVisibility());

		// The third sort's first vote needs a logged-in user. setUp cleared the token, so the row
		// opens the login screen instead.
		Intent login = click(list(2).findViewById(R.id.listView), 0);
		assertTrue(login.getComponent().getClassName().endsWith("LoginActivity"));
	}

	/** Opens the module and the list of the sort in that slot of the first row. */
	private static Activity list(int slot) throws Exception {
		Activity module = AppStart.openModule("vote");
		// The wait treats a non-null tag as the sign that the slot holds a sort from the server. A
		// click before that would open nothing.
		waitFor(() -> module.findViewById(SORTS[slot]) != null && module.findViewById(SORTS[slot]).getTag() != null);
		module.findViewById(SORTS[slot]).performClick();
		Intent intent = AppStart.nextStarted(module);
		Activity list = Robolectric.buildActivity(VoteListActivity.class, intent).setup().get();
		ListView lv = list.findViewById(R.id.listView);
		waitFor(() -> rows(lv) > 0);
		return list;
	}

	/** Opens a vote from its sort's list, as a tap on its row does. */
	private static Activity detail(int slot, int row) throws Exception {
		Activity a = Robolectric.buildActivity(VoteDetailActivity.class, click(list(slot).findViewById(R.id.listView), row)).setup().get();
		// The detail is treated as loaded once its request layout is gone.
		waitFor(() -> a.findViewById(R.id.request_layout).getVisibility() == View.GONE);
		return a;
	}

	private static Intent click(ListView lv, int row) throws Exception {
		// The row is built from the adapter at its index plus the header count, and clicked as a
		// view. This relies on the row having its own click listener rather than the list's item
		// click.
		lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).performClick();
		return AppStart.nextStarted((Activity) lv.getContext());
	}

	private static int rows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		// Counts data rows only, without headers and footers. Returns 0 while there is no adapter,
		// so waitFor can poll before the list is set up.
		return adapter == null ? 0 : adapter.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String rowText(ListView lv, int row) {
		return AppStart.texts(lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv));
	}

	/** Each result row's title and count, once the counts have shown. */
	private static String results(Activity a) throws Exception {
		ViewGroup rows = a.findViewById(R.id.vote_detail_result_layout);
		// The wait holds until the last row's count text is filled in, then each row is read as
		// its title and count joined by a space.
		waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0
				&& ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.option_progressTxt)).length() > 0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.option_title)).getText() + " "
					+ ((TextView) rows.getChildAt(i).findViewById(R.id.option_progressTxt)).getText());
		}
		return String.join(" ", out);
	}

	/** The single-choice options: the radio group the detail puts in its option layout. */
	private static MyRadioGroup group(Activity a) {
		// The detail puts its radio group as the first child of the option layout.
		return (MyRadioGroup) ((ViewGroup) a.findViewById(R.id.vote_detail_option_layout)).getChildAt(0);
	}

	private static RadioButton radio(MyRadioGroup group, int i) {
		// Each child of the group is one option layout, and findRadioButton finds the button
		// inside it.
		return group.findRadioButton((ViewGroup) group.getChildAt(i));
	}

	private static CheckBox box(ViewGroup options, int i) {
		return options.getChildAt(i).findViewById(R.id.option_check_box);
	}

	/**
	 * Counts the stored ballot rows whose vote_id matches. A multiple-choice ballot adds one row
	 * per chosen option.
	 */
	private int ballots(String voteId) {
		int n = 0;
		for (JsonObject b : store.list("vote_ballots")) {
			n += voteId.equals(b.get("vote_id").getAsString()) ? 1 : 0;
		}
		return n;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		AppStart.waitFor(300, Duration.ofMillis(20), condition);
	}
}
