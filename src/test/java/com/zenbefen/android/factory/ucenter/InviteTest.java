/*
 * Logs the seeded member in and drives the two forms that link him to another member: the
 * invitation-code form behind the centre's invite button, and the recommender form behind its
 * recommend button. setUp resets the store and clears the app's static member state with
 * Centre.fresh. It then adds a second member whose code and mobile the forms take, and logs in
 * through the login screen the main screen opens. Each step checks a toast, the screen's state and
 * what the server stored on the member's record.
 */
package com.zenbefen.android.factory.ucenter;

import static com.zenbefen.android.factory.ucenter.Centre.tap;
import static com.zenbefen.android.factory.ucenter.Centre.text;
import static com.zenbefen.android.factory.ucenter.Centre.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenbefen.android.factory.InvitePersonActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.RecommendPersonActivity;
import com.zenbefen.android.factory.util.Go2Util;

import contentserver.ContentServer;
import contentserver.Store;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** InvitePersonActivity (another member's invitation code) and RecommendPersonActivity (a recommender's mobile). */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	private Store store;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		Centre.fresh();
		// The second member, id 2; its nick name is what the success toasts name and its mobile is
		// what the recommender form accepts.
		JsonObject other = new JsonObject();
		other.addProperty("member_id", "2");
		other.addProperty("member_name", "neighbour");
		other.addProperty("nick_name", "邻居老李");
		other.addProperty("mobile", "13800000002");
		other.addProperty("access_token", "token-neighbour-2");
		store.add("users", other);
		main = Centre.start();
		// goLoginActivity starts the login screen, which Centre.logIn builds as the main screen's
		// next activity.
		Go2Util.goLoginActivity(main, "mine");
		Centre.logIn(main);
	}

	@After
	public void tearDown() throws Exception {
		// Clears again, so the logged-in member doesn't leak into the next test class run in the
		// same JVM.
		Centre.fresh();
	}

	private static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.user_tel)).setText(text);
	}

	@Test
	public void aMemberEntersAnotherMembersCodeOnce() throws Exception {
		Activity centre = Centre.module(main, "mine").get();
		tap(centre, R.id.info_invite_btn);
		InvitePersonActivity invite = Centre.next(centre, InvitePersonActivity.class).get();
		// The confirm button is hidden until the screen has loaded the member's state, so tapping
		// earlier would hit an invisible view.
		waitFor(() -> invite.findViewById(R.id.edit_ok_recom_btn).getVisibility() == View.VISIBLE);
		// Tapping with the field empty sends nothing and shows no toast.
		tap(invite, R.id.edit_ok_recom_btn);
		assertNull(ShadowToast.getLatestToast());
		// The member's own code is refused and the form stays open for another try.
		type(invite, "YQ0001");
		tap(invite, R.id.edit_ok_recom_btn);
		waitFor(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invite.isFinishing());

		type(invite, "YQ0002");
		tap(invite, R.id.edit_ok_recom_btn);
		waitFor(invite::isFinishing);
		assertEquals("邀请人：邻居老李", ShadowToast.getTextOfLatestToast());
		// The accepted code is kept on member 1's record as spreadcode.
		assertEquals("YQ0002", Store.str(store.find("users", "member_id", "1"), "spreadcode"));

		// Once a code is stored, reopening the form shows it read-only and without the confirm
		// button, so a code can be entered only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
		tap(centre, R.id.info_invite_btn);
		InvitePersonActivity again = Centre.next(centre, InvitePersonActivity.class).get();
		waitFor(() -> "您的邀请码是：YQ0002".equals(text(again, R.id.user_tel)));
		assertFalse(again.findViewById(R.id.user_tel).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.edit_ok_recom_btn).getVisibility());
	}

	@Test
	public void aMemberNamesTheMemberWhoRecommendedTheApp() throws Exception {
		// The minexz template is the one whose centre has the recommend button.
		Activity centre = Centre.module(main, "minexz").get();
		tap(centre, R.id.info_recommendpeople_btn);
		RecommendPersonActivity recommend = Centre.next(centre, RecommendPersonActivity.class).get();
		tap(recommend, R.id.edit_ok_recom_btn);
		assertNull(ShadowToast.getLatestToast());
		// Seven digits are refused straight away; the assertion doesn't wait, so the check happens
		// before any request.
		type(recommend, "1380000");
		tap(recommend, R.id.edit_ok_recom_btn);
		assertEquals("您输入的手机号码不合法", ShadowToast.getTextOfLatestToast());

		type(recommend, "13800000002");
		tap(recommend, R.id.edit_ok_recom_btn);
		// The server answers with the recommender's nick name, and member 1's record keeps the
		// mobile as recommend_mobile.
		waitFor(() -> "推荐人：邻居老李".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13800000002", Store.str(store.find("users", "member_id", "1"), "recommend_mobile"));
	}
}
