/*
 * Checks NumberUtils number formatting under a fixed US locale, and the dot and comma swap on
 * email strings.
 */
package com.solnotra.ceramah;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NumberUtilsTest {
    private Locale saved;

    @Before
    public void useUsLocale() {
        // Saves the default locale so restoreLocale can put it back, which keeps the US separators
        // from leaking into later tests.
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void formatNumberGroupsOrNotAndShowsDecimalsOnlyForAFraction() {
        assertEquals("1,234.50", NumberUtils.formatNumber(1234.5, 0));
        assertEquals("1,234", NumberUtils.formatNumber(1234.0, 0));
        assertEquals("1234.50", NumberUtils.formatNumber(1234.5, -1));
        assertEquals("1234", NumberUtils.formatNumber(1234.0, -1));
        // With 3, values are rounded to three places (1234.5678 becomes 1234.568), and whole
        // numbers still drop their decimals.
        assertEquals("1234.568", NumberUtils.formatNumber(1234.5678, 3));
        assertEquals("1234", NumberUtils.formatNumber(1234.0, 3));
    }

    @Test
    public void emailKeysSwapDotsAndCommas() {
        assertEquals("a,b@mail,example", NumberUtils.dotToComma("a.b@mail.example"));
        assertEquals("a.b@mail.example", NumberUtils.commaToDot("a,b@mail,example"));
    }
}
