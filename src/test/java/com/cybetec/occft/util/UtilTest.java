/*
 * Checks Util's helpers with fixed inputs: day and date formats of a timestamp, relative ages of a
 * yyyy-MM-dd HH:mm:ss string, full-width to half-width text, trimming of wide spaces, HTML
 * stripping, and a Product sent through the string form and back.
 */
package com.cybetec.occft.util;

import static org.junit.Assert.*;

import com.cybetec.occft.model.Product;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/** Util's rules, on the plain JVM. */
public class UtilTest {

    @Test
    public void dates() throws Exception {
        // GregorianCalendar uses the default time zone, so 03-05 holds only if the helpers format
        // in that zone too; at 23:30, a shift of one hour would change the day.
        long t = new GregorianCalendar(2024, Calendar.MARCH, 5, 23, 30).getTimeInMillis();
        assertEquals("03-05", Util.getDateOnlyDay(t));
        assertEquals("2024-03-05", Util.getDateOnlyDat(t));

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        long minute = 60000L; // mid-interval ages, so a second or a DST hour changes nothing
        assertEquals("刚刚", Util.getStandardDate(f.format(new Date(now - 5000))));
        // 330 s, five and a half minutes, gives 5分钟前, so ages are cut down to whole units. In the
        // same way, 210 minutes gives 3小时前 and 60 hours gives 2天前.
        assertEquals("5分钟前", Util.getStandardDate(f.format(new Date(now - 330 * 1000L))));
        assertEquals("3小时前", Util.getStandardDate(f.format(new Date(now - 210 * minute))));
        assertEquals("2天前", Util.getStandardDate(f.format(new Date(now - 60 * 60 * minute))));
        Date old = new Date(now - 40 * 1440 * minute);
        // At 40 days the age is shown as the plain yyyy-MM-dd date rather than as days ago.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(old), Util.getStandardDate(f.format(old)));
        try {
            // Text that does not fit the pattern makes getStandardDate throw ParseException
            // instead of returning some fallback.
            Util.getStandardDate("昨天");
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void textHelpers() {
        // Full-width letters, digits and the comma become ASCII, and the ideographic space U+3000
        // becomes a plain space.
        assertEquals("ABC123, ok", Util.ToDBC("ＡＢＣ１２３，　ok"));
        assertEquals("", Util.ToDBC(null));
        assertEquals("标题 一", Util.myTrim("\u3000 标题 一 \u00a0"));
        assertTrue(Util.isEmptyAndSpace("\u3000 "));
        assertTrue(Util.isEmptyAndSpace(null));
        assertFalse(Util.isEmptyAndSpace(" a"));
        // Script and style elements go with their content, including the tag-like text inside the
        // script, so only ab remains.
        assertEquals("ab", Util.delHTMLTag("<p>a<script>x('<b>')</script><style>p{}</style><b>b</b></p>"));
        // Entities are decoded (&nbsp; to a space, &lt; &gt; &amp; to their signs), and the
        // paragraph break comes out as one space.
        assertEquals("a <b> c & d", Util.getTextFromHtml("<p>a&nbsp;&lt;b&gt;</p>\n<p>c &amp; d</p>"));
    }

    @Test
    public void objectsSurviveTheStringForm() throws Exception {
        Product p = new Product();
        p.setName("稳盈30天");
        p.setDays(30);
        Product back = (Product) Util.dataRead(Util.getStringByObject(p));
        assertEquals("稳盈30天", back.getName());
        assertEquals(30, back.getDays());
        // A null string and a string that does not read back as an object both give null rather
        // than an exception.
        assertNull(Util.dataRead(null));
        assertNull(Util.dataRead("bm90IGFuIG9iamVjdA=="));
    }
}
