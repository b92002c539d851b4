package com.nortatec.android.mobileidgrabba;

/**
 * Finger positions as ANSI/NIST numbers: 1 to 5 the right hand from the thumb, 6 to 10 the left;
 * 0 is an unknown finger.
 */
public class Common {

    private static final String[] FINGER_LABELS = {"Unknown",
        "Right Thumb", "Right Index", "Right Middle", "Right Ring", "Right Little",
        "Left Thumb", "Left Index", "Left Middle", "Left Ring", "Left Little"};

    private static final String[] FINGER_CODES = {"",
        "RT", "RI", "RM", "RR", "RL", "LT", "LI", "LM", "LR", "LL"};

    public static String getFingerLabel(int iFinger) {
        if (iFinger < 1 || iFinger >= FINGER_LABELS.length) return FINGER_LABELS[0];
        return FINGER_LABELS[iFinger];
    }

    public static int getFingerNumberByLabelTwoCharacter(String sCode) {
        return indexOf(FINGER_CODES, sCode);
    }

    public static int getFingerNumberByLabel(String sLabel) {
        return indexOf(FINGER_LABELS, sLabel);
    }

    // The position of sValue among fingers 1 to 10, or 0 when it names none of them.
    private static int indexOf(String[] sValues, String sValue) {
        for (int i = 1; i < sValues.length; i++) {
            if (sValues[i].equals(sValue)) return i;
        }
        return 0;
    }
}
