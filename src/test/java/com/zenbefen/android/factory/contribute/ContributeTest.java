/*
 * Exercises the contribute module against the content server: its column tabs and lists,
 * ContributeDetailActivity, and the edit and send screens that post a contribution. Tests open the
 * module through AppStart, and the helpers find views by walking the view tree: list selects a tab
 * by its title and waits for its ListViewLayout to show rows, menu picks an action-bar button by
 * tag, and rows, rowText and click skip the list's header views. The department picker, a screen
 * started for a result, is built from the captured intent and its answer handed back by
 * chooseDepartment, and phone answers the phone dialog.
 */
package com.zenbefen.android.factory.contribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenbefen.android.bean.SubmitTagBean;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.ContributeDetailActivity;
import com.zenbefen.android.factory.ContributeEditActivity;
import com.zenbefen.android.factory.ContributeSendActivity;
import com.zenbefen.android.factory.PublicOpinionSortActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.tab.TabLayout;

import contentserver.ContentServer;
import contentserver.Store;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The contribute module: its lists by column, a contribution's detail, and contributions written and sent. */
@RunWith(RobolectricTestRunner.class)
public class ContributeTest {

	/**
	 * Tags of the action bar's edit and submit buttons, which menu looks up with findViewWithTag.
	 */
	private static final int MENU_EDIT = 22, MENU_SUBMIT = 1;

	private Store store;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		// Cleared so that no member from an earlier test is carried into these screens.
		Variable.SETTING_USER_TOKEN = "";
		Variable.SETTING_USER_MOBILE = "";
	}

	@Test
	public void theModuleListsTheServersContributionsByColumnAndARowOpensItsDetail() throws Exception {
		Activity module = AppStart.openModule("contribute");
		ListView sort1 = list(module, "民生");
		// AppStart.texts joins a view tree's texts with spaces, so this checks the tab titles and
		// their order.
		assertTrue(AppStart.texts(module.getWindow().getDecorView()).contains("民生 交通 新鲜事 全部爆料 我的爆料"));
		assertEquals("市民小王 12月10日 08:30 已回复 民生 小区门口路灯坏了一周", rowText(sort1, 0));
		// Column 1 holds one of the two seeded contributions; the all tab at 465 holds both.
		assertEquals(1, rows(sort1));

		ListView all = list(module, "全部爆料");
		assertEquals(2, rows(all));
		assertEquals("iOS用户 12月11日 07:50 交通 北京路早高峰严重拥堵", rowText(all, 0));

		Intent detail = click(sort1, 0);
		assertEquals(ContributeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The row hands its contribution's id to the detail screen inside the "extra" bundle.
		assertEquals("1", detail.getBundleExtra("extra").getString("id"));
	}

	@Test
	public void theDetailShowsTheContributionItsPicturesReplyAndComments() throws Exception {
		// A comment on content 1 is added before the detail opens, so the detail's comment list
		// has exactly one row.
		store.add("comments", JsonParser.parseString("{content_id: '1', app_uniqueid: 'contribute', mod_uniqueid: 'contribute',"
				+ " content: '昨晚已经修好了', pub_time: '2026-12-12 20:00:00', user_name: '热心市民', state: '1'}").getAsJsonObject());
		Intent intent = click(list(AppStart.openModule("contribute"), "民生"), 0);
		Activity a = Robolectric.buildActivity(ContributeDetailActivity.class, intent).setup().get();
		ListView lv = a.findViewById(R.id.listView);
		// The detail loads its content and comments asynchronously, so the test waits for both
		// before reading them.
		waitFor(() -> lv.getAdapter() != null && rows(lv) == 1 && ((TextView) a.findViewById(R.id.submit_detail_content_tv)).length() > 0);
		assertEquals("小区门口路灯坏了一周，晚上出行很不方便。", text(a, R.id.submit_detail_content_tv));
		assertEquals("市民小王", text(a, R.id.submit_detail_name_tv));
		assertEquals("已转交城管局处理，谢谢反映。", text(a, R.id.submit_detail_reply_content_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.submit_detail_img_layout).getVisibility());
		assertEquals("2张", text(a, R.id.submit_detail_num_tv));
		assertTrue(rowText(lv, 0).startsWith("热心市民") && rowText(lv, 0).endsWith("昨晚已经修好了"));

		a.findViewById(R.id.submit_detail_img_layout).performClick();
		// Tapping the picture area starts a viewer with the URLs of the contribution's pictures,
		// and the second is photo2.
		String[] urls = (String[]) shadowOf(a).getNextStartedActivity().getBundleExtra("extra").getSerializable("urls");
		assertEquals(ContentServer.start().base() + "img/photo2.png", urls[1]);
	}

	@Test
	public void aDetailTheServerDoesNotKnowOffersARetry() throws Exception {
		Intent intent = click(list(AppStart.openModule("contribute"), "民生"), 0);
		// The server knows no contribution 99, so the detail shows its failure layout instead of
		// the request layout.
		intent.getBundleExtra("extra").putString("id", "99");
		Activity a = Robolectric.buildActivity(ContributeDetailActivity.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.request_layout).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aContributionWithAPictureGoesToTheChosenDepartmentAndShowsInMine() throws Exception {
		Activity module = AppStart.openModule("contribute");
		// Selecting the "民生" column first makes the edit screen send with sort 1, checked later
		// through sort_id.
		list(module, "民生");
		menu(module, MENU_EDIT).performClick();
		Intent edit = AppStart.nextStarted(module);
		assertEquals(ContributeEditActivity.class.getName(), edit.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(ContributeEditActivity.class, edit).setup().get();
		EditText content = a.findViewById(R.id.submit_content_edit);
		waitFor(() -> "说说身边的民生问题".equals(String.valueOf(content.getHint())));
		content.setText("东门路口井盖缺失");

		a.findViewById(R.id.submit_send_photo_btn).performClick();
		// The second item of the photo chooser starts a picker for a result, answered with a file
		// URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		File photo = File.createTempFile("photo", ".png");
		// The stub image is copied to a temporary file so that the screen reads a real file
		// through its URI.
		Files.copy(Paths.get("stubs/contentserver/img/photo1.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> a.findViewById(R.id.submit_send_photo1).getVisibility() == View.VISIBLE);

		// with public opinion on, the first send asks for a department
		menu(a, MENU_SUBMIT).performClick();
		assertEquals("请先选择部门", ShadowToast.getTextOfLatestToast());
		// Choosing 交通局 makes the contribution carry did "12", as checked below.
		chooseDepartment(a, shadowOf(a).getNextStartedActivityForResult(), "交通局");
		assertEquals("您当前已选择的部门：交通局", text(a, R.id.depart_text));

		menu(a, MENU_SUBMIT).performClick();
		phone("13812345678");
		waitFor(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<JsonObject> all = store.list("contributes");
		// A new contribution is added at the end of the store's list.
		JsonObject sent = all.get(all.size() - 1);
		assertEquals("东门路口井盖缺失", Store.str(sent, "text"));
		assertEquals("1", Store.str(sent, "sort_id"));
		assertEquals("12", Store.str(sent, "did"));
		assertEquals("13812345678", Store.str(sent, "tel"));
		String saved = Store.str(sent.getAsJsonArray("pics").get(0).getAsJsonObject(), "filename");
		// The server keeps each upload under the temporary directory's contentserver-uploads with
		// the saved file name, which must not be empty.
		assertTrue(new File(System.getProperty("java.io.tmpdir"), "contentserver-uploads/" + saved).length() > 0);

		ListView mine = list(module, "我的爆料");
		assertEquals(1, rows(mine));
		// The regex drops a space followed by 今天 and its time, so for example " 今天09:15" is
		// removed and the row compares without depending on the clock.
		assertEquals("东门路口井盖缺失 民生 未审核", rowText(mine, 0).replaceAll(" 今天\\S+", ""));
		// The all tab still shows two rows, so the new, unreviewed contribution appears only under
		// mine.
		assertEquals(2, rows(list(module, "全部爆料")));
	}

	@Test
	public void theEditScreenOpenedAgainShowsTheNewIntentsModule() throws Exception {
		Bundle extra = new Bundle();
		extra.putString("sign", "contribute");
		ActivityController<ContributeEditActivity> c = Robolectric.buildActivity(ContributeEditActivity.class, new Intent().putExtra("extra", extra)).setup();
		Bundle other = new Bundle();
		other.putString("sign", "news");
		// A second intent with sign "news" reaches the running screen through newIntent.
		c.newIntent(new Intent().putExtra("extra", other));
		// The idle commits the fragment transaction, so the fragment shown in android.R.id.content
		// carries the new sign.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals("news", shown.getArguments().getString("sign"));
	}

	@Test
	public void theSendScreenRefusesAnEmptyTextAndAWrongPhoneThenSends() throws Exception {
		Bundle extra = new Bundle();
		extra.putString("sign", "contribute");
		Activity a = Robolectric.buildActivity(ContributeSendActivity.class, new Intent().putExtra("extra", extra)).setup().get();
		EditText content = a.findViewById(R.id.submit_content_edit);
		waitFor(() -> "说说身边的民生问题".equals(String.valueOf(content.getHint())));
		View send = menu(a, MENU_SUBMIT);
		// The first send asks for a department before the content is checked.
		send.performClick();
		chooseDepartment(a, shadowOf(a).getNextStartedActivityForResult(), "城管局");

		send.performClick();
		assertEquals("请输入爆料内容", ShadowToast.getTextOfLatestToast());
		content.setText("路边摊占道经营");
		send.performClick();
		// "1234" is refused as a phone number, and the store still holds only its two seeded
		// contributions.
		phone("1234");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(2, store.list("contributes").size());

		send.performClick();
		phone("13900001111");
		waitFor(a::isFinishing);
		// Index 2 is the first contribution after the two seeded ones.
		JsonObject sent = store.list("contributes").get(2);
		// Choosing 城管局 gives did "11".
		assertEquals("路边摊占道经营 11 13900001111", Store.str(sent, "text") + " " + Store.str(sent, "did") + " " + Store.str(sent, "tel"));
	}

	/** Opens the department picker the screen asked for, searches and taps the department, and hands its answer back. */
	private static void chooseDepartment(Activity a, ShadowActivity.IntentForResult asked, String name) throws Exception {
		assertEquals(PublicOpinionSortActivity.class.getName(), asked.intent.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(PublicOpinionSortActivity.class, asked.intent).setup().get();
		ListView lv = p.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter() != null);
		int row = 0;
		// Scans the adapter's rows until the department's name matches, so the name must be among
		// the picker's rows.
		while (!name.equals(((SubmitTagBean) lv.getAdapter().getItem(row)).getName())) {
			row++;
		}
		// Clicks the row's view with the row index as both position and id, which finishes the
		// picker with its answer.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		assertTrue(p.isFinishing());
		// Hands the picker's result code and intent back to the asking screen, as the framework
		// would.
		shadowOf(a).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	/** The action bar's menu button of this id. */
	private static View menu(Activity a, int id) {
		// Takes the first HogeActionBar found depth-first in the decor view.
		return find(a.getWindow().getDecorView(), HogeActionBar.class).findViewWithTag(id);
	}

	/** Answers the phone dialog with the number and presses OK. */
	private static void phone(String number) {
		// The phone dialog is the most recently shown dialog; the idle after OK runs the work the
		// button posts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.input_tel_et)).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the module's tab with this title, once it shows rows. */
	private static ListView list(Activity module, String title) throws Exception {
		TabLayout tabs = module.findViewById(R.id.tab_layout);
		ArrayList<View> tab = new ArrayList<>();
		// findViewsWithText adds matching views to tab, so the wait ends with the first poll that
		// finds the title.
		waitFor(() -> {
			tabs.findViewsWithText(tab, title, View.FIND_VIEWS_WITH_TEXT);
			return !tab.isEmpty();
		});
		tab.get(0).performClick();
		// A one-element array lets the lambda store the layout it finds.
		ListViewLayout[] found = new ListViewLayout[1];
		waitFor(() -> (found[0] = find(module.getWindow().getDecorView(), title)) != null);
		// Starts the tab's first load; the wait after it never ends for a column whose list stays
		// empty.
		found[0].firstLoad();
		waitFor(() -> rows(found[0].getListView()) > 0);
		return found[0].getListView();
	}

	/**
	 * Searches depth-first, the root view included, returning the first view of the class or null
	 * if there is none.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static ListViewLayout find(View v, String title) {
		// A ListViewLayout without a tab never matches; one whose tab title equals the title does.
		if (v instanceof ListViewLayout && ((ListViewLayout) v).getTab() != null && title.equals(((ListViewLayout) v).getTab().getTitle())) {
			return (ListViewLayout) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListViewLayout l = find(((ViewGroup) v).getChildAt(i), title);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static Intent click(ListView lv, int row) throws Exception {
		// Adds the header count so that row 0 is the first data row, then clicks a freshly built
		// view of that row and returns the intent it started.
		lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv).performClick();
		return AppStart.nextStarted((Activity) lv.getContext());
	}

	private static int rows(ListView lv) {
		// For example, an adapter of four items with one header and one footer gives two rows;
		// without an adapter there are none.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String rowText(ListView lv, int row) {
		return AppStart.texts(lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Hands the condition to AppStart.waitFor with the arguments 250 and 100 ms.
		AppStart.waitFor(250, Duration.ofMillis(100), condition);
	}

}
