/*
 * Checks how list rows are drawn for each item's cssid and each module's style settings, using
 * NewsListTest's helpers add, list, row and texts. Each test resets the store, adds items where
 * needed, opens a module and finds its list by column name ("NO" for modules without columns). It
 * then finds a row by its title and checks that row's visibility, sizes, layout rules and colours.
 */
package com.zenbefen.android.factory.lists;

import static com.zenbefen.android.factory.lists.NewsListTest.add;
import static com.zenbefen.android.factory.lists.NewsListTest.list;
import static com.zenbefen.android.factory.lists.NewsListTest.row;
import static com.zenbefen.android.factory.lists.NewsListTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenbefen.android.factory.AppStart;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.views.ListViewLayout;

import contentserver.ContentServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rows drawn as the module's style file (assets/styles/style-UI) and its css settings say. */
@RunWith(RobolectricTestRunner.class)
public class ItemStylesTest {

	@Before
	public void seed() throws Exception {
		ContentServer.start().store().reset();
	}

	@Test
	public void eachItemIsDrawnByItsCssStyleWithTheModulesSettings() throws Exception {
		// The item is edited after add but before the module opens, so the cssid and pictures
		// reach the list.
		JsonObject three = add("三张图的新闻", "1", "2026-12-31 08:00:00");
		three.addProperty("cssid", "2");
		JsonArray pics = new JsonArray();
		// The three-picture style reads its images from childs_data, one entry per picture.
		for (String f : new String[] {"news1.png", "news2.png", "news3.png"}) {
			JsonObject p = new JsonObject();
			p.addProperty("dir", "img/");
			p.addProperty("filename", f);
			pics.add(p);
		}
		three.add("childs_data", pics);
		Activity a = AppStart.openModule("news");
		ListViewLayout list = list(a, "要闻");

		// css "1" with the module's showViews, colours and title lines (a 320 wide screen)
		View plain = row(list, "城市图书馆新馆开放");
		TextView title = plain.findViewById(R.id.tv_title);
		assertEquals(0xff333333, title.getCurrentTextColor());
		assertEquals(16f, title.getTextSize(), 0.01);
		assertEquals(2, title.getMaxLines());
		assertEquals(110, ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin);
		assertEquals(0xff888888, ((TextView) plain.findViewById(R.id.tv_brief)).getCurrentTextColor());
		View pic = plain.findViewById(R.id.pic_layout);
		assertEquals(View.VISIBLE, pic.getVisibility());
		assertEquals(90, pic.getLayoutParams().width);
		// Style "1" keeps the three-picture slots in the layout but hidden.
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.iv_pic_1).getVisibility());

		// css "2": the title over three pictures, no index picture or brief
		View row = row(list, "三张图的新闻");
		assertEquals(View.GONE, row.findViewById(R.id.pic_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_brief).getVisibility());
		for (int id : new int[] {R.id.iv_pic_1, R.id.iv_pic_2, R.id.iv_pic_3}) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}
	}

	@Test
	public void aWaterfallModuleSetsItsItemsSideBySide() throws Exception {
		Activity a = AppStart.openModule("pictures");
		// no columns: one list of all the items, two to a row
		ListViewLayout list = list(a, "NO");
		View first = row(list, "新馆开放日");
		View second = row(list, "城市图书馆新馆开放");
		// Rows are compared by the parent of their parent, so two items in the same container are
		// drawn side by side.
		assertSame(first.getParent().getParent(), second.getParent().getParent());
		assertEquals(108, first.findViewById(R.id.item_layout).getLayoutParams().height);
		// the title band of the module's settings: black at half opacity over the picture's foot
		TextView title = first.findViewById(R.id.tv_title);
		assertEquals(0xffffffff, title.getCurrentTextColor());
		// OR-ing with 0xff000000 drops the colour's alpha, so only the RGB part is compared; the
		// opacity is checked separately below.
		assertEquals(0xff000000, ((ColorDrawable) title.getBackground()).getColor() | 0xff000000);
		// Half opacity is 0.5 × 255 = 127.5, and the tolerance of 1 accepts either 127 or 128.
		assertEquals(127, title.getBackground().getAlpha(), 1);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) title.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	@Test
	public void eachListUiDrawsItsModulesItemsInItsOwnStyle() throws Exception {
		Activity main = AppStart.launch();
		// SlideList: the slide items over rows of title and brief only (showViews "title-brief")
		ListViewLayout headline = list(open(main, "headline"), "NO");
		// A visible header view is where the slide items sit.
		assertEquals(View.VISIBLE, headline.getHeaderView().getVisibility());
		View row = row(headline, "冬季供暖全面启动");
		assertEquals(View.GONE, row.findViewById(R.id.pic_layout).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_brief).getVisibility());

		// SupPic: a picture the screen's width over the title in the module's colour
		View big = row(list(open(main, "feature"), "NO"), "城市图书馆新馆开放");
		// The picture is as wide as the 320-pixel screen.
		assertEquals(320, big.findViewById(R.id.pic_layout).getLayoutParams().width);
		assertEquals(0xff222222, ((TextView) big.findViewById(R.id.tv_title)).getCurrentTextColor());

		// Mix: the server's columns as tabs
		Activity mix = open(main, "mix");
		// Calling list first waits until the tabs have been built.
		list(mix, "要闻");
		assertEquals(List.of("要闻", "本地", "图片"), texts(mix, R.id.tab_layout));

		// WaterfallsFlow: each item as high as its picture's proportions (320x180 at 156 wide),
		// under a title band of the default 0.8 opacity
		View cell = row(list(open(main, "gallery"), "NO"), "新馆开放日");
		// With integer arithmetic, 156 × 180 / 320 = 28080 / 320 = 87, which is the expected cell
		// height.
		assertEquals(156 * 180 / 320, cell.findViewById(R.id.item_layout).getLayoutParams().height);
		// 0.8 × 255 = 204, the default band opacity.
		assertEquals(204, cell.findViewById(R.id.tv_title).getBackground().getAlpha(), 1);

		// WaterfallsFlow3: three to a row
		View thumb = row(list(open(main, "thumbs"), "NO"), "新馆开放日");
		// The container holding the row has three children, one cell per column.
		assertEquals(3, ((ViewGroup) thumb.getParent().getParent()).getChildCount());
	}

	/** Opens a module from the main screen as the app's "gotoChild" broadcast does. */
	private static Activity open(Activity main, String sign) throws Exception {
		// The broadcast is sent only after app_datas holds entries.
		NewsListTest.waitFor(() -> !ConfigureUtils.app_datas.isEmpty());
		main.sendBroadcast(new Intent("com.zenbefen.android.app.gotoChild").putExtra("sign", sign));
		Intent next = AppStart.nextStarted(main);
		// Builds whichever activity class the started intent names, since each module sign maps to
		// its own screen.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}
}
