/*
 * Checks Common's finger tables in both directions: each two-letter code and each label maps to
 * numbers 1 to 10, and an out-of-range number or an unmatched string falls back to "Unknown" or 0.
 */
package com.nortatec.android.mobileidgrabba;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonTest {
    @Test
    public void codesLabelsAndNumbersMatch() {
        String[] codes = {"RT", "RI", "RM", "RR", "RL", "LT", "LI", "LM", "LR", "LL"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(i + 1, Common.getFingerNumberByLabelTwoCharacter(codes[i]));
            assertEquals(i + 1, Common.getFingerNumberByLabel(Common.getFingerLabel(i + 1)));
        }
        assertEquals("Right Thumb", Common.getFingerLabel(1));
        assertEquals("Left Little", Common.getFingerLabel(10));
    }

    @Test
    public void unknownGivesZero() {
        assertEquals("Unknown", Common.getFingerLabel(0));
        assertEquals("Unknown", Common.getFingerLabel(11));
        assertEquals(0, Common.getFingerNumberByLabelTwoCharacter("XX"));
        // Label 0 is "Unknown", but indexOf searches only from 1, so this returns 0 because
        // nothing matches, not because "Unknown" is found.
        assertEquals(0, Common.getFingerNumberByLabel("Unknown"));
        assertEquals(0, Common.getFingerNumberByLabel("Thumb"));
    }
}
