package com.eldatia.activity.activity.home;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.NumericAddressShadow;
import com.eldatia.activity.R;
import com.eldatia.activity.bean.HomeExpertQuestionBean;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older home screen: expert questions and asking one, the courses, the music library and its download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NumericAddressShadow.class)
public class HomeOldTest {

    @Before
    public void setUp() throws Exception {
        Backend backend = AppDriver.backend();
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        backend.addUser(phone, "secret1");
        AppConfig.token = backend.login(phone);
    }

    /**
     * Reads the i-th bean from the history list's adapter; callers must first wait until the
     * adapter is set.
     */
    private static HomeExpertQuestionBean question(AppDriver app, int i) {
        return (HomeExpertQuestionBean) ((ListView) app.top().findViewById(R.id.lv_history_question)).getAdapter().getItem(i);
    }

    @Test
    public void expertQuestionsListAndTakeANewOne() throws Exception {
        AppDriver app = AppDriver.start(HomeActivityOld.class, new Intent()).click(R.id.tv_expert_online);
        app.until(() -> app.texts().contains("经常半夜醒来怎么办？"));
        assertTrue(app.texts().contains("先排除环境因素，如噪音、光线和温度。若持续超过一个月，建议到睡眠门诊就诊。"));

        // Submitting with an empty box is refused with a dialog asking for the question text.
        app.click(R.id.btn_submit);
        assertTrue(app.dialogTexts().contains("请输入问题内容！"));
        // The text carries spaces at both ends; the stored title read back later has them trimmed.
        app.type(R.id.et_question_content, "  午睡后头疼正常吗？ ").click(R.id.btn_submit);
        app.until(() -> app.dialogTexts().contains("问题提交成功"));

        // A second start loads the list afresh; the new question is expected at index 3, with an
        // empty doctor answer.
        AppDriver again = AppDriver.start(HomeActivityOld.class, new Intent()).click(R.id.tv_expert_online);
        again.until(() -> ((ListView) again.top().findViewById(R.id.lv_history_question)).getAdapter() != null);
        assertEquals("午睡后头疼正常吗？", question(again, 3).getQuestionTitle());
        assertEquals("", question(again, 3).getDoctorAnswer());
    }

    @Test
    public void courseOpensItsText() throws Exception {
        AppDriver app = AppDriver.start(HomeActivityOld.class, new Intent()).click(R.id.tv_course);
        app.until(() -> app.texts().contains("七天改善睡眠"));
        assertTrue(app.texts().contains("19.9元"));
        app.click(R.id.tv_to_learn).top(CourseActivity.class);
        assertTrue(app.texts().contains("七天改善睡眠"));
        // The course page shows the title, and the text view right after it starts with the first
        // day's lesson.
        assertTrue(app.texts().get(app.texts().indexOf("七天改善睡眠") + 1).startsWith("第一天：记录你的睡眠。"));
    }

    @Test
    public void musicPackageDownloadsThroughOssAndUnzips() throws Exception {
        AppDriver app = AppDriver.start(HomeActivityOld.class, new Intent()).click(R.id.tv_music_library);
        app.until(() -> app.texts().contains("深海δ波"));
        GridView grid = app.top().findViewById(R.id.gv_music_library);
        grid.getChildAt(0).findViewById(R.id.iv_download).performClick();
        File pkg = new File(FileManager.getInstance().getMusicDir(app.top()), "深海δ波");
        // Done when the downloading flag is cleared and the unzipped wav is 32044 bytes long; the
        // package folder must then hold that single file.
        app.until(() -> !AppConfig.isDownloading && new File(pkg, "深海δ波.wav").length() == 32044);
        assertEquals(1, pkg.list().length);
    }
}
