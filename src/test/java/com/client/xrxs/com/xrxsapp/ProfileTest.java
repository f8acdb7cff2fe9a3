/*
 * Tests the main screen's "mine" tab and the pages it leads to. These cover profile fields,
 * ability dimensions, tags and achievements, then an avatar changed by gallery or camera through
 * uCrop, the achievement detail, the personal record and adding an own tag. openMine clicks the
 * tab and waits until the profile has a name and dimension rows. me() reads the first employee
 * record straight from backend state, so tests can check changes and undo them under the server
 * lock. Activity results are replayed by hand: the test takes the intent started for a result,
 * runs the target, and passes its result back with receiveResult.
 */
package com.client.xrxs.com.xrxsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.client.xrxs.com.xrxsapp.activity.AboutActivity;
import com.client.xrxs.com.xrxsapp.activity.AccountSecurityActivity;
import com.client.xrxs.com.xrxsapp.activity.AchievementDetailActivity;
import com.client.xrxs.com.xrxsapp.activity.AttendanceActivity;
import com.client.xrxs.com.xrxsapp.activity.MainActivity;
import com.client.xrxs.com.xrxsapp.activity.UserInfoDetailActivity;
import com.client.xrxs.com.xrxsapp.adapter.PagerFragmentAdapter;
import com.client.xrxs.com.xrxsapp.widget.dialog.AbilityDialog;
import com.client.xrxs.com.xrxsapp.widget.dialog.AchievementDetailDialog;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: profile and its entries, changing the avatar, my achievements,
 *  my personal record. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void backend() {
        // Called once before any test, so the backend exists before the first login.
        Robo.server();
    }


    /** Logs in and opens the mine tab; waits for the profile. */
    static View openMine(MainActivity main) {
        Robo.click(main, R.id.rl_mine);
        ViewPager pager = Robo.view(main, R.id.vp_main);
        // Page 2 of the main pager is the mine tab's fragment.
        View mine = ((PagerFragmentAdapter) pager.getAdapter()).getItem(2).getView();
        // Both the name and the dimension rows must be filled before the profile counts as loaded.
        Robo.waitUntil("the profile", () -> TeamTest.text(mine, R.id.tv_name).length() > 0
                && ((LinearLayout) mine.findViewById(R.id.ll_dimension)).getChildCount() > 0);
        return mine;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> me() {
        // Reads the backend's live list, so the app's changes show here and the test can undo
        // them.
        return ((List<Map<String, Object>>) Robo.server().state().get("employees")).get(0);
    }

    @Config(qualifiers = "w360dp-h640dp") // a common phone window: a ScrollView parent lays out only the rows that fit
    @Test
    public void mineTabShowsTheProfileAndOpensItsEntries() {
        MainActivity main = MainFeedTest.login();
        View mine = openMine(main);
        assertEquals("张伟", TeamTest.text(mine, R.id.tv_name));
        assertEquals("前端工程师", TeamTest.text(mine, R.id.tv_position));
        assertEquals("示例科技有限公司", TeamTest.text(mine, R.id.tv_company));
        assertEquals("张伟", TeamTest.text(mine, R.id.tv_img_name));
        List<String> dimensions = Robo.texts(mine.findViewById(R.id.ll_dimension));
        assertEquals(5, dimensions.size());
        // Each dimension row's texts merge into one string, with the name and score separated by a
        // newline.
        assertEquals("专业能力\n20", dimensions.get(0));
        // Each tag flows as its name, "赞", then its count.
        assertEquals(Arrays.asList("认真负责", "赞", "2", "技术大牛", "赞", "1"), Robo.texts(mine.findViewById(R.id.tagFlowLayout)));
        RecyclerView achievements = mine.findViewById(R.id.rv_achievement);
        assertEquals(4, achievements.getAdapter().getItemCount());
        // The child count equals the item count, so all four achievement rows are laid out; the
        // window qualifier makes that hold.
        assertEquals(4, achievements.getChildCount());
        ((LinearLayout) mine.findViewById(R.id.ll_dimension)).getChildAt(2).performClick();
        AbilityDialog dimension = (AbilityDialog) ShadowDialog.getLatestDialog();
        Robo.settle(100);
        assertEquals(R.id.rb_2, ((RadioGroup) dimension.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertTrue(Robo.texts(dimension.getWindow().getDecorView()).contains("协作能力"));
        dimension.dismiss();

        ShadowActivity shadow = shadowOf(main);
        // Draining the started-intent queue means each check in the loop below sees only what its
        // own tap started.
        while (shadow.getNextStartedActivity() != null) {
            // drops what the main screen started on its own
        }
        int[] entries = {R.id.tv_account_security, R.id.tv_about, R.id.tv_attendance, R.id.tv_user_detail, R.id.tv_achievement};
        Class<?>[] opened = {AccountSecurityActivity.class, AboutActivity.class, AttendanceActivity.class,
                UserInfoDetailActivity.class, AchievementDetailActivity.class};
        // Each entry's click must start the activity at the same index in opened.
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            assertEquals(opened[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // A short settle lets the achievement rows lay out before the first one is clicked.
        Robo.settle(100);
        achievements.getChildAt(0).performClick();
        assertEquals(AchievementDetailActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedSquareUploadedAndShown() throws Exception {
        BackendServer server = Robo.server();
        MainActivity main = MainFeedTest.login();
        View mine = openMine(main);
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
            // drops what the main screen started on its own
        }
        // A 60x40 picture in the gallery.
        BufferedImage picture = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        // The 60x40 picture is encoded as PNG bytes, which the content resolver serves for the
        // media URI below.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Uri pictureUri = Uri.parse("content://media/external/images/media/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(pictureUri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The finally block resets the avatar to empty, the seeded value that other tests rely on.
        try {
            mine.findViewById(R.id.riv_user).performClick();
            TeamTest.choose("从相册选择");
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The gallery result is returned with the picture's URI as its data.
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pictureUri));

            ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
            assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
            // The real crop page runs on the crop intent, and whatever result it sets is forwarded
            // to the main screen.
            Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
            shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

            Robo.waitUntil("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            String avatar = (String) me().get("avatar");
            // The uploaded avatar is stored on the server under img/upload- plus a generated name.
            assertTrue(avatar, avatar.startsWith(server.url() + "img/upload-"));
            // Once an avatar is set, the profile reload shows tv_edit and hides the name
            // placeholder.
            Robo.waitUntil("the reloaded profile", () -> mine.findViewById(R.id.tv_edit).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, mine.findViewById(R.id.tv_img_name).getVisibility());
            assertEquals(avatar, main.getSharedPreferences("SHARE_PREFER_USER_CENTER_INFO", 0).getString("avatar", ""));
        } finally {
            synchronized (server) {
                // Set under the server lock, the same lock the app's requests are checked against
                // in the other tests.
                me().put("avatar", "");
            }
        }
    }

    @Test
    public void myAchievementsWithTheirDetailDialog() {
        MainActivity main = MainFeedTest.login();
        openMine(main).findViewById(R.id.tv_achievement).performClick();
        Activity page = Robo.next(main);
        RecyclerView grid = Robo.view(page, R.id.rv_achievement);
        Robo.waitUntil("the achievements", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // Twelve items at three levels each make four achievements, and "已获得 4/12" counts the
        // earned items.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals("已获得 4/12", TeamTest.text(page.getWindow().getDecorView(), R.id.tv_count));
        assertTrue(Robo.texts(grid).contains("全勤达人"));
        // 全勤达人's second level (the grid holds three levels for each achievement).
        grid.getChildAt(1).performClick();
        // The click shows an AchievementDetailDialog, taken as the latest dialog.
        AchievementDetailDialog dialog = (AchievementDetailDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Robo.settle(100);
        // The second level, at index 1, opens with rb_1 checked.
        assertEquals(R.id.rb_1, ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        List<String> texts = Robo.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("累计全勤20天"));
        dialog.findViewById(R.id.iv_close).performClick();
        // The close icon dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myPersonalRecordHasTwoTabs() {
        MainActivity main = MainFeedTest.login();
        openMine(main).findViewById(R.id.tv_user_detail).performClick();
        Activity record = Robo.next(main);
        ViewPager pager = Robo.view(record, R.id.viewpager);
        // The record's pager adapter is set only after loading, so it is awaited before its titles
        // are read.
        Robo.waitUntil("the record", () -> pager.getAdapter() != null);
        Robo.settle(100);
        assertEquals("个人信息", pager.getAdapter().getPageTitle(0));
        assertEquals("岗位信息", pager.getAdapter().getPageTitle(1));
        PagerFragmentAdapter tabs = (PagerFragmentAdapter) pager.getAdapter();
        // Each tab's fragment view is read through the adapter by its index.
        List<String> basic = Robo.texts(tabs.getItem(0).getView());
        assertTrue(basic.toString(), basic.containsAll(Arrays.asList("姓名", "张伟", "性别", "男", "13800000000")));
        List<String> job = Robo.texts(tabs.getItem(1).getView());
        assertTrue(job.toString(), job.containsAll(Arrays.asList("部门", "前端组", "职位", "前端工程师", "2021-03-01")));
    }

    // ---- rules: the mine tab's results (own tag, camera, cancelled crop) ----

    @Test
    public void ownTagAddedFromTheMineTabReloadsTheProfile() {
        BackendServer server = Robo.server();
        MainActivity main = MainFeedTest.login();
        View mine = openMine(main);
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
            // drops what the main screen started on its own
        }
        // e1's live label list; its starting size lets the finally block remove only what this
        // test adds.
        List<Map<String, Object>> labels = EmployeeTest.labels("e1");
        int before = labels.size();
        try {
            mine.findViewById(R.id.tv_add_tag).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            // Adding a tag is started for a result with request code 9998.
            assertEquals(9998, started.requestCode);
            Activity add = Robo.open(started.intent);
            com.zhy.view.flowlayout.TagFlowLayout recommended = Robo.view(add, R.id.tagFlowLayout);
            // The page shows six recommended tags once they load.
            Robo.waitUntil("the recommended tags", () -> recommended.getChildCount() == 6);
            recommended.getChildAt(0).performClick();
            Robo.click(add, R.id.tv_right);
            Robo.waitUntil("the tag added", () -> add.isFinishing());
            // The chosen tag is appended to e1's labels at index before.
            assertEquals("积极主动", labels.get(before).get("name"));
            // Replaying the result to the main screen makes it reload the profile.
            shadow.receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            Robo.waitUntil("the reloaded tags", () -> Robo.texts(mine.findViewById(R.id.tagFlowLayout)).contains("积极主动"));
        } finally {
            synchronized (server) {
                // Removes labels from index before until the list is back to its starting size.
                while (labels.size() > before) {
                    labels.remove(before);
                }
            }
        }
    }

    @Test
    public void cameraPhotoIsCroppedFromItsFileAndACancelledCropUploadsNothing() throws Exception {
        MainActivity main = MainFeedTest.login();
        View mine = openMine(main);
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
            // drops what the main screen started on its own
        }
        mine.findViewById(R.id.riv_user).performClick();
        TeamTest.choose("拍照");
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // Choosing "拍照" starts the camera capture intent.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A 30x50 JPEG is written to the file behind EXTRA_OUTPUT, as a camera would.
        ImageIO.write(new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB), "jpg", new java.io.File(photo.getPath()));
        // The data is null because the photo is in the output file, not in the result intent.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is cancelled, so there is no image to upload.
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // Nothing happens that could be awaited, so a fixed settle passes before the checks that
        // the avatar is still empty and no success toast showed.
        Robo.settle(500);
        assertEquals("", me().get("avatar"));
        assertFalse("上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
