/*
 * Checks the praise and oppose controls on comment rows built by CommentAdapter, reusing
 * DetailNewsFragmentTest's helpers to open the first news and read its rows. Signed out, a vote
 * shows a login toast and opens LoginActivity. Signed in, each vote raises its count once, and a
 * repeat is answered with an already-voted toast. Counts and highlight come from the comment held
 * in the row's ViewHolder, so a recycled row shows its new comment plainly, and a refused vote
 * leaves the counts as they were.
 */
package com.cybetec.tljr.news.adapter;

import static com.cybetec.occft.TestSupport.signIn;
import static com.cybetec.occft.TestSupport.text;
import static com.cybetec.tljr.news.fragment.DetailNewsFragmentTest.comments;
import static com.cybetec.tljr.news.fragment.DetailNewsFragmentTest.newsList;
import static com.cybetec.tljr.news.fragment.DetailNewsFragmentTest.open;
import static com.cybetec.tljr.news.fragment.DetailNewsFragmentTest.page;
import static com.cybetec.tljr.news.fragment.DetailNewsFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybetec.occft.R;
import com.cybetec.occft.TestSupport;
import com.cybetec.occft.login.LoginActivity;
import com.cybetec.tljr.news.NewsActivity;
import com.cybetec.tljr.news.fragment.DetailNewsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentAdapterTest {

    /**
     * The news screen and its first detail page, built anew before each test.
     */
    private NewsActivity activity;
    private DetailNewsFragment f;

    /**
     * Waits for the comments to be listed, since rows 2 and on exist as comment rows only after
     * the comment request has answered.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.resetAppState();
        activity = open(newsList(), 0);
        f = page(activity, 0);
        assertTrue(TestSupport.waitFor(() -> comments(f) > 0));
    }

    /** Taps a view of the row and waits for the toast of the server's answer. */
    private static void vote(View row, int id, String toast) {
        // The toast record is cleared first, so an earlier vote's toast with the same text cannot
        // satisfy the wait.
        ShadowToast.reset();
        row.findViewById(id).performClick();
        assertTrue(TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void votesRaiseTheCommentCountsOncePerUser() {
        // Row 2 is the first comment, which starts at 1 praise as DetailNewsFragmentTest shows;
        // one praise makes it 2.
        View row = row(f, 2);
        row.findViewById(R.id.tljr_btn_comment_praise).performClick();
        assertEquals("未登录或注册无法完成操作", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        signIn();
        vote(row, R.id.tljr_btn_comment_praise, "点赞成功");
        assertEquals("2", text(row, R.id.tljr_tx_comment_praise_num));
        // The praise layout sends the same vote as the praise button, so this second tap meets the
        // already-praised answer and the count stays 2.
        vote(row, R.id.tljr_ly_news_comment_praise, "您已点赞");
        assertEquals("2", text(row, R.id.tljr_tx_comment_praise_num));
        vote(row, R.id.tljr_ly_news_comment_cai, "踩成功");
        assertEquals("1", text(row, R.id.tljr_tx_comment_cai_num));
        vote(row, R.id.tljr_btn_comment_cai, "您已踩");
        // the voted row, recycled for another comment, shows it unvoted
        ListView list = (ListView) f.getView().findViewById(R.id.tljr_zListView_use);
        // 0xff6d92d7 is the colour of a voted count and 0xff999999 the plain one. Passing the
        // voted row as convertView for position 3 binds it again, and both counts turn plain.
        assertEquals(0xff6d92d7, ((TextView) row.findViewById(R.id.tljr_tx_comment_praise_num)).getCurrentTextColor());
        list.getAdapter().getView(3, row, list);
        assertEquals(0xff999999, ((TextView) row.findViewById(R.id.tljr_tx_comment_praise_num)).getCurrentTextColor());
        assertEquals(0xff999999, ((TextView) row.findViewById(R.id.tljr_tx_comment_cai_num)).getCurrentTextColor());
        // the list read again shows the votes the server kept
        f.getNewsComment();
        // row(f, 2) is built anew after the reload, so the 2 it shows comes from the server's
        // answer, not from the count raised on the old row.
        assertTrue(TestSupport.waitFor(() -> "2".equals(text(row(f, 2), R.id.tljr_tx_comment_praise_num))));
    }

    @Test
    public void aRefusedVoteLeavesTheCountAlone() {
        signIn();
        View row = row(f, 3);
        ((CommentAdapter.ViewHolder) row.getTag()).cmt.setId("999");
        vote(row, R.id.tljr_btn_comment_praise, "点赞失败，请稍后再试");
        vote(row, R.id.tljr_btn_comment_cai, "踩失败，请稍后再试");
        assertEquals("0", text(row, R.id.tljr_tx_comment_praise_num));
        assertEquals("1", text(row, R.id.tljr_tx_comment_cai_num));
    }
}
