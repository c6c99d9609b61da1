package com.cybetec.tljr.news.store;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache of news answers: newest page of a channel and the older page after a key. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private static JSONObject page(String species, String key, String mark) {
        return JSONObject.parseObject("{\"species\":\"" + species + "\",\"key\":\"" + key + "\",\"news\":[\"" + mark + "\"]}");
    }

    @Test
    public void newestAndOlderPages() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.insertOnceRequestNews(page("1", "1-105", "a"), "hqnewsCmd");
        db.insertOnceRequestNews(page("1", "1-99", "b"), "hqnewsCmd"); // older page, stored later
        db.insertOnceRequestNews(page("1", "0", "day"), "hqnewsCmd"); // a day's news: not a page
        db.insertOnceRequestNews(page("2", "2-300", "c"), "hqnewsCmd");
        db.insertOnceRequestNews(page("1", "1-105", "a2"), "hqnewsCmd"); // the same page again replaces it
        String[] newest = db.queryNew("1", "hqnewsCmd");
        assertTrue(newest[0].contains("a2"));
        assertEquals(String.valueOf(newest[0].length()), newest[1]);
        assertTrue(db.queryNew("2", "hqnewsCmd")[0].contains("c"));
        assertNull(db.queryNew("3", "hqnewsCmd"));
        assertTrue(db.queryOld("1-105").contains("\"b\""));
        assertNull(db.queryOld("1-99"));
        assertNull(db.queryOld("2-300"));
    }
}
