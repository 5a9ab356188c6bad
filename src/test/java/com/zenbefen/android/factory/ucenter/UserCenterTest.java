package com.zenbefen.android.factory.ucenter;

import static com.zenbefen.android.factory.ucenter.Centre.tap;
import static com.zenbefen.android.factory.ucenter.Centre.text;
import static com.zenbefen.android.factory.ucenter.Centre.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.zenbefen.android.factory.MessageActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.UpdateInfoActivity;
import com.zenbefen.android.factory.UpdateInfoForWXActivity;
import com.zenbefen.android.factory.UserCenterActivity;
import com.zenbefen.android.factory.UserCenterForNewWXActivity;
import com.zenbefen.android.factory.UserCenterForWXActivity;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.interfaces.HomeEvent;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;

import contentserver.ContentServer;
import contentserver.Store;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * UserCenterActivity (and the other templates' UserCenterForWXActivity and
 * UserCenterForNewWXActivity), opened by the main screen's member button, and the profile forms
 * UpdateInfoActivity and UpdateInfoForWXActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	private static final int MENU_SUBMIT = 3;
	private static final int MESSAGE_MID = 102;

	private Store store;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		store = ContentServer.start().store();
		store.reset();
		Centre.fresh();
		main = Centre.start();
		Go2Util.goLoginActivity(main, "mine");
		Centre.logIn(main);
	}

	@After
	public void tearDown() throws Exception {
		ConfigureUtils.template_map.put("userCenterType", "UserCenter");
		Centre.fresh();
	}

	/** The member centre as the main screen's member button opens it. */
	private <T extends Activity> ActivityController<T> openCentre(Class<T> cls) throws Exception {
		((HomeEvent) main).rightClick();
		return Centre.next(main, cls);
	}

	private static void submit(Activity form) {
		form.getWindow().getDecorView().findViewWithTag(MENU_SUBMIT).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void theCentreShowsTheMemberAndHisChangedProfile() throws Exception {
		ActivityController<UserCenterActivity> c = openCentre(UserCenterActivity.class);
		UserCenterActivity centre = c.get();
		waitFor(() -> "读者小王".equals(text(centre, R.id.user_center_name)));
		assertEquals("通过注册帐号登录", text(centre, R.id.user_center_login_mark));
		assertEquals("13800000001", text(centre, R.id.user_center_bind_tel));

		tap(centre, R.id.user_center_update_info_btn);
		UpdateInfoActivity form = Centre.next(centre, UpdateInfoActivity.class).get();
		assertEquals("读者小王", text(form, R.id.update_nick_et));
		assertEquals(View.VISIBLE, form.findViewById(R.id.user_update_pwd_layout).getVisibility());
		type(form, R.id.update_nick_et, "王读者");
		type(form, R.id.update_email_et, "wang@example.com");
		type(form, R.id.update_phone_et, "13900000002");
		submit(form);
		waitFor(form::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王读者", Store.str(store.find("users", "member_id", "1"), "nick_name"));
		assertEquals("13900000002", Store.str(store.find("users", "member_id", "1"), "brief"));

		c.pause().resume();
		waitFor(() -> "王读者".equals(text(centre, R.id.user_center_name)));
	}

	@Test
	public void theFormRefusesAnEmptyOrShortNameAndAWrongPassword() throws Exception {
		UserCenterActivity centre = openCentre(UserCenterActivity.class).get();
		waitFor(() -> "读者小王".equals(text(centre, R.id.user_center_name)));
		tap(centre, R.id.user_center_update_info_btn);
		UpdateInfoActivity form = Centre.next(centre, UpdateInfoActivity.class).get();
		type(form, R.id.update_nick_et, "");
		submit(form);
		assertEquals("姓名为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.update_nick_et, "王");
		submit(form);
		assertEquals("2-7个汉字或4-14个字符", ShadowToast.getTextOfLatestToast());

		type(form, R.id.update_nick_et, "读者小王");
		type(form, R.id.update_old_pwd_et, "123456");
		type(form, R.id.update_pwd_et, "abcdef");
		type(form, R.id.update_repwd_et, "abcdeg");
		submit(form);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(form, R.id.update_old_pwd_et, "654321");
		type(form, R.id.update_repwd_et, "abcdef");
		submit(form);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertEquals("123456", Store.str(store.find("users", "member_id", "1"), "password"));

		type(form, R.id.update_old_pwd_et, "123456");
		submit(form);
		waitFor(form::isFinishing);
		assertEquals("abcdef", Store.str(store.find("users", "member_id", "1"), "password"));
		assertFalse(ContentServer.start().lastQuery("/member/update_baseinfo").contains("password"));
	}

	@Test
	public void theOtherTemplatesCentresShowTheMemberAndHisLevel() throws Exception {
		ConfigureUtils.template_map.put("userCenterType", "UserCenterForNewWX");
		UserCenterForNewWXActivity newwx = openCentre(UserCenterForNewWXActivity.class).get();
		waitFor(() -> "铜牌会员  LV1".equals(text(newwx, R.id.user_center_level_tv)));
		assertEquals("10", text(newwx, R.id.user_center_jifen_tv));
		assertEquals("再得40积分升级为银牌会员", text(newwx, R.id.user_center_level_detial_tv));
		assertEquals("已绑定 138****0001", text(newwx, R.id.user_center_bind_tel_tv));
		newwx.getWindow().getDecorView().findViewWithTag(MESSAGE_MID).performClick();
		Centre.next(newwx, MessageActivity.class);

		ConfigureUtils.template_map.put("userCenterType", "UserCenterForWX");
		UserCenterForWXActivity wx = openCentre(UserCenterForWXActivity.class).get();
		waitFor(() -> "读者小王".equals(text(wx, R.id.user_center_name_tv)));
		assertEquals("通过注册帐号登录", text(wx, R.id.user_center_email_tv));
		assertEquals("13800000001", text(wx, R.id.user_center_bind_tel_tv));
	}

	@Test
	public void theAccountModulesFormChangesTheAvatarFromTheCamera() throws Exception {
		ActivityController<Activity> c = Centre.module(main, "minegz");
		Activity gz = c.get();
		waitFor(() -> "读者小王".equals(text(gz, R.id.user_center_name_tv)));
		tap(gz, R.id.user_center_settings_tv);
		UpdateInfoForWXActivity form = Centre.next(gz, UpdateInfoForWXActivity.class).get();
		tap(form, R.id.update_head_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] png = Files.readAllBytes(new File("stubs/contentserver/img/avatar.png").toPath());
		Files.write(photo.toPath(), png);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

		waitFor(() -> "新头像已成功上传到服务器".equals(ShadowToast.getTextOfLatestToast()));
		String uploaded = Store.str(store.find("users", "member_id", "1").getAsJsonObject("avatar"), "filename");
		assertArrayEquals(png, Files.readAllBytes(new File(System.getProperty("java.io.tmpdir"), "contentserver-uploads/" + uploaded).toPath()));
		UserBean saved = form.fdb.findAll(UserBean.class).get(0);
		assertTrue(saved.getAvatar(), saved.getAvatar().endsWith("/upload/" + uploaded));

		type(form, R.id.update_nick_et, "王读者");
		type(form, R.id.update_phone_et, "13900000002");
		type(form, R.id.update_old_pwd_et, "123456");
		type(form, R.id.update_pwd_et, "abcdef");
		type(form, R.id.update_repwd_et, "abcdef");
		submit(form);
		waitFor(form::isFinishing);
		assertEquals("13900000002", Store.str(store.find("users", "member_id", "1"), "brief"));
		assertEquals("abcdef", Store.str(store.find("users", "member_id", "1"), "password"));
		assertFalse(ContentServer.start().lastQuery("/member/update_baseinfo").contains("password"));
		c.pause().resume();
		waitFor(() -> "王读者".equals(text(gz, R.id.user_center_name_tv)));
	}
}
