/*
 * Starts HelpActivity on its own and checks its question list and the link to the tutorials.
 * Titles and answers come from two string arrays with matching indices, so answers[2] belongs to
 * titles[2]. Clicking a title inserts its answer as a new row just after it, and a second click
 * removes that row; the test watches this through the adapter's item count and the screen's texts.
 */
package com.eldatia.activity.activity.mine.help;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The help job: the questions, a title opening and closing its answer, the tutorials page. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @Test
    public void titleOpensItsAnswerAndTutorialsOpen() throws Exception {
        // Running the clock for 100 ms lays out the list so its view holders exist.
        AppDriver app = AppDriver.start(HelpActivity.class, new Intent()).run(100);
        String[] titles = app.top().getResources().getStringArray(R.array.help_data);
        String[] answers = app.top().getResources().getStringArray(R.array.help_content);
        RecyclerView list = app.top().findViewById(R.id.rv_help_layout);
        assertTrue(app.texts().containsAll(Arrays.asList(titles)));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // 500 ms lets the insertion settle before the counts are read.
        app.run(500);
        assertEquals(titles.length + 1, list.getAdapter().getItemCount());
        // The answer sits at position 3, just after title 2, as a bare TextView row.
        assertEquals(answers[2], ((TextView) list.findViewHolderForAdapterPosition(3).itemView).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        app.run(500);
        // The list is back to titles only, and the answer's text is gone from the screen.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        assertTrue(!app.texts().contains(answers[2]));

        app.click(R.id.btn_tutorails).top(GraphicTutorialsActivity.class);
        // The back arrow returns to the help list.
        app.click(R.id.iv_prev).top(HelpActivity.class);
    }
}
