/*
 * Drives the two pull-to-refresh lists and the letter-indexed list in a bare activity with
 * synthetic touch, the way a finger would. show attaches a list and settles the looper. drag sends
 * one down, ten moves and one up, then settles again, so layout and posted work finish before any
 * assertion reads the view. The listeners only bump the refreshes and loads fields, which the
 * assertions then read. JUnit builds a fresh instance for each test, so both counters start at
 * zero. The last test checks StringMatcher directly, with no view.
 */
package com.zenbefen.android.factory.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.indexlist.IndexableListView;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;
import com.zenbefen.android.factory.ui.views.interfaces.IXListViewListener;
import com.zenbefen.android.factory.ui.views.xlistview.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pull-to-refresh list and the letter-indexed list, driven by touch as a person drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedViewsTest {

    private Activity activity;
    /**
     * Only the anonymous listeners change these counters, and only the assertions read them.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The adapter inflates the platform's one-line item layout for each string. setContentView
     * attaches the list, but it gets a size and children only when the main looper next runs, so
     * show ends with settle.
     */
    private void show(ListView list, List<String> rows) {
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        settle();
    }

    /** Runs what is due on the main thread, layout frames included. */
    private static void settle() {
        // Advances the paused main looper's clock by 100 ms and runs every task due by then,
        // including posts delayed by less than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A finger put down at fromY, moved in steps to toY and lifted. */
    private static void drag(View view, float x, float fromY, float toY) {
        // All events share the down time t. Moves come every 20 ms and the up comes at t + 220, 20
        // ms after the last move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // For example, with fromY 20 and toY 400 the step is 38, so the moves land at 58, 96,
            // …, 400. The last move always lands exactly on toY. When fromY equals toY nothing
            // moves, which the live-chat test uses as a tap.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
        settle();
    }

    /**
     * Builds a list of 30 rows and calls init before the listener and adapter are set. Thirty rows
     * let setSelection scroll the list's end, and its footer, into view.
     */
    private XListView newXListView() {
        XListView list = new XListView(activity);
        list.init(0, 0);
        list.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        show(list, rows);
        return list;
    }

    @Test
    public void pullingTheTopDownRefreshesOnceUntilStopped() {
        XListView list = newXListView();
        // Callers map list position 2 to adapter item 0.
        assertEquals("row 0", list.getItemAtPosition(2));
        // The hint text lives in the header row, so the list's own findViewById reaches it.
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);

        // A 40-pixel pull is released without a refresh. The 380-pixel pull below is enough to
        // start one.
        drag(list, 100, 20, 60);
        assertEquals("a short pull does not refresh", 0, refreshes);

        drag(list, 100, 20, 400);
        assertEquals(1, refreshes);
        assertEquals(activity.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        // While a refresh is running, the header stays in its loading state and another full pull
        // fires nothing.
        drag(list, 100, 20, 400);
        assertEquals("no second refresh while one runs", 1, refreshes);

        // stopRefresh puts the hint back to normal, which is what lets the next full pull count.
        list.stopRefresh();
        assertEquals(activity.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
        // Disabling pull-to-refresh ignores even a full pull. Enabling it again restores the
        // behaviour without any other reset.
        list.setPullRefreshEnable(false);
        drag(list, 100, 20, 400);
        assertEquals(1, refreshes);
        list.setPullRefreshEnable(true);
        drag(list, 100, 20, 400);
        assertEquals(2, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void pullingTheBottomUpOrTappingTheFooterLoadsMoreOnlyWhenEnabled() {
        XListView list = newXListView();
        // Selecting the third-to-last position brings the end of the list into view. The settle
        // that follows lets layout place the footer before the upward drag.
        list.setSelection(list.getCount() - 3);
        settle();
        drag(list, 100, 400, 50);
        assertEquals("load-more starts disabled", 0, loads);

        list.setPullLoadEnable(true);
        list.setSelection(list.getCount() - 3);
        settle();
        drag(list, 100, 400, 50);
        assertEquals(1, loads);
        // The footer has no listener of its own on the hint. The test taps the hint's grandparent,
        // the footer container that takes the click.
        View footer = list.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer reuses the header's loading string and shows its progress bar while a load
        // runs.
        assertEquals(activity.getString(R.string.xlistview_header_hint_loading), ((TextView) footer).getText().toString());
        assertTrue(list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.VISIBLE);
        ((View) footer.getParent().getParent()).performClick();
        assertEquals("no second load while one runs", 1, loads);

        // stopLoadMore ends the running load, so the next footer tap starts a second one.
        list.stopLoadMore();
        ((View) footer.getParent().getParent()).performClick();
        assertEquals(2, loads);
        assertEquals(0, refreshes);
    }

    @Test
    public void liveChatListHearsTapsAndPullsForOlderMessages() {
        // This variant comes from another package and has its own listener interface, with a
        // single-tap callback in place of load-more. It needs no init call before use.
        com.zenbefen.android.factory.live.views.XListView list = new com.zenbefen.android.factory.live.views.XListView(activity);
        // A one-element array lets the anonymous listener change a count that the test method
        // declares.
        final int[] taps = {0};
        list.setXListViewListener(new com.zenbefen.android.factory.live.views.XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onSingleTap() {
                taps[0]++;
            }
        });
        show(list, Arrays.asList("a", "b", "c"));
        // A down and an up at the same point with no movement is reported as one single tap.
        drag(list, 100, 100, 100);
        assertEquals(1, taps[0]);
        drag(list, 100, 20, 400);
        assertEquals(1, refreshes);
    }

    /** Sections by first pinyin letter, found as the city and tag adapters find them. */
    private static class LetterAdapter extends ArrayAdapter<String> implements SectionIndexer {
        /**
         * The four section letters, in the order the index shows them.
         */
        private final String[] letters = {"B", "C", "S", "Y"};

        LetterAdapter(Activity activity, List<String> names) {
            super(activity, android.R.layout.simple_list_item_1, names);
        }

        @Override
        public Object[] getSections() {
            return letters;
        }

        @Override
        public int getPositionForSection(int section) {
            // Scans the names in order and returns the first one whose pinyin starts with the
            // section's letter, or 0 if none does. For "S" (section 2) the first match is 上海 at
            // position 15: each name is added three times and five names come before it.
            for (int j = 0; j < getCount(); j++) {
                if (StringMatcher.match(getItem(j), letters[section], 0)) {
                    return j;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    @Test
    public void touchingALetterOfTheIndexJumpsToItsFirstName() {
        List<String> names = new ArrayList<String>();
        for (String s : new String[]{"北京", "保定", "成都", "长沙", "重庆", "上海", "深圳", "沈阳", "苏州", "银川", "烟台"}) {
            for (int i = 0; i < 3; i++) {
                names.add(s);
            }
        }
        IndexableListView list = new IndexableListView(activity);
        list.setAdapter(new LetterAdapter(activity, names));
        activity.setContentView(list);
        settle();

        // The test treats the list's height as four equal bands, one per letter. Multiplying by
        // 2.5 touches the middle of the third band, "S".
        float rowHeight = list.getHeight() / 4f;
        // The touch goes two pixels in from the right edge, where the index strip is. Lifting
        // there makes the first matching name the first visible row.
        drag(list, list.getWidth() - 2, rowHeight * 2.5f, rowHeight * 2.5f);
        assertEquals("上海", list.getItemAtPosition(list.getFirstVisiblePosition()));
        // The drag starts on the "Y" band and is lifted on the "C" band, so only the letter where
        // the finger is lifted counts. 成都 at position 6 is the first "C" name.
        drag(list, list.getWidth() - 2, rowHeight * 3.5f, rowHeight * 1.5f);
        assertEquals("成都", list.getItemAtPosition(list.getFirstVisiblePosition()));
    }

    @Test
    public void searchMatchesNamesByPinyinInitialsOrCharacters() {
        // With mode 2, pinyin initials, a whole syllable and a Chinese character all match, and
        // unrelated initials do not.
        assertTrue(StringMatcher.match("银川", "YC", 2));
        assertTrue(StringMatcher.match("银川", "CHUAN", 2));
        assertTrue(StringMatcher.match("银川", "川", 2));
        assertFalse(StringMatcher.match("银川", "BJ", 2));
        // Mode 0 compares only the first pinyin letter: 银川 starts with Y, so "C" fails.
        assertFalse("the index matches first letters only", StringMatcher.match("银川", "C", 0));
        // A character with no pinyin, such as a digit, matches itself.
        assertTrue(StringMatcher.match("3D影院", "3", 0));
        // getPingYin joins the lowercase syllables with no tones or spaces.
        assertEquals("beijing", StringMatcher.getPingYin("北京"));
    }
}
