/*
 * Checks that a fresh ProductDetail, with no stop date, reports 0:0:0:0 remaining.
 */
package com.obvaro.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ProductDetailTest {

    @Test
    public void aProductWithNoStopDateHasNoTimeLeft() {
        assertEquals("0:0:0:0", new ProductDetail().getRemainingTime());
    }
}
