/*
 * Lazily builds and caches small arrays of 1-based indices, and maps such indices to names,
 * booleans and numeric codes. Each synchronized getter fills its public static field with {1..n}
 * on the first call and returns that same shared array after that, while each matching ...Values
 * method returns a copy of it. The mapping methods take a 1-based index, and for an index outside
 * their cases most throw NullPointerException through `throw null`. The exceptions are stateName,
 * which returns the string "null", and fromName, which maps in the other direction, from a name to
 * an index.
 */
package app.solver;

import java.util.Objects;

public class LookupTables {
    public static int[] firstCachedValues;
    public static int[] secondCachedValues;
    public static int[] thirdCachedValues;
    public static int[] fourthCachedValues;
    public static int[] fifthCachedValues;
    public static int[] sixthCachedValues;
    public static int[] seventhCachedValues;
    public static int[] eighthCachedValues;
    public static int[] ninthCachedValues;
    public static int[] tenthCachedValues;
    public static int[] eleventhCachedValues;
    /**
     * Six of these fields (openFailReasons, signals, statusCodes, compressionTypes, segmentTypes,
     * entryTypes) are filled by the getters below. Being public, they can be read directly and are
     * still null before the first getter call.
     */
    public static int[] openFailReasons;
    public static int[] signals;
    public static int[] twelfthCachedValues;
    public static int[] statusCodes;
    public static int[] thirteenthCachedValues;
    public static int[] compressionTypes;
    public static int[] segmentTypes;
    public static int[] entryTypes;
    public static int[] fourteenthCachedValues;
    public static int[] fifteenthCachedValues;
    public static int[] sixteenthCachedValues;
    public static int[] seventeenthCachedValues;
    public static int[] eighteenthCachedValues;
    public static int[] nineteenthCachedValues;
    public static int[] twentiethCachedValues;
    public static int[] twentyFirstCachedValues;
    public static int[] twentySecondCachedValues;
    public static int[] twentyThirdCachedValues;
    public static int[] twentyFourthCachedValues;
    public static int[] twentyFifthCachedValues;
    public static int[] twentySixthCachedValues;
    public static int[] twentySeventhCachedValues;
    public static int[] twentyEighthCachedValues;
    public static int[] twentyNinthCachedValues;
    public static int[] thirtiethCachedValues;
    public static int[] thirtyFirstCachedValues;
    public static int[] thirtySecondCachedValues;
    public static int[] thirtyThirdCachedValues;
    public static int[] thirtyFourthCachedValues;
    public static int[] thirtyFifthCachedValues;
    public static int[] thirtySixthCachedValues;
    public static int[] thirtySeventhCachedValues;
    public static int[] thirtyEighthCachedValues;
    public static int[] thirtyNinthCachedValues;
    public static int[] fortiethCachedValues;
    public static int[] fortyFirstCachedValues;
    public static int[] fortySecondCachedValues;
    public static int[] fortyThirdCachedValues;
    public static int[] fortyFourthCachedValues;
    public static int[] fortyFifthCachedValues;
    public static int[] fortySixthCachedValues;
    public static int[] fortySeventhCachedValues;
    public static int[] fortyEighthCachedValues;
    public static int[] fortyNinthCachedValues;
    public static int[] fiftiethCachedValues;
    public static int[] fiftyFirstCachedValues;
    public static int[] fiftySecondCachedValues;

    /**
     * Synchronized on the class so two threads cannot both see null and build separate arrays. The
     * cached array itself is returned, so a caller that writes into it changes it for every later
     * caller; entryTypeValues avoids that.
     */
    public static synchronized int[] getEntryTypes() {
        if (entryTypes == null) {
            entryTypes = createIndexArray(9);
        }
        return entryTypes;
    }

    public static synchronized int[] getSegmentTypes() {
        if (segmentTypes == null) {
            segmentTypes = createIndexArray(6);
        }
        return segmentTypes;
    }

    public static synchronized int[] getSignals() {
        if (signals == null) {
            signals = createIndexArray(14);
        }
        return signals;
    }

    public static synchronized int[] getOpenFailReasons() {
        if (openFailReasons == null) {
            openFailReasons = createIndexArray(5);
        }
        return openFailReasons;
    }

    /**
     * 33 entries, matching the index range 1..33 that statusName and toOrdinalValue accept.
     */
    public static synchronized int[] getStatusCodes() {
        if (statusCodes == null) {
            statusCodes = createIndexArray(33);
        }
        return statusCodes;
    }

    public static synchronized int[] getCompressionTypes() {
        if (compressionTypes == null) {
            compressionTypes = createIndexArray(3);
        }
        return compressionTypes;
    }

    /**
     * clone() gives the caller a fresh int[] each time, so changes to the result never reach the
     * cached table.
     */
    public static int[] openFailReasonValues() {
        return getOpenFailReasons().clone();
    }

    public static int[] signalValues() {
        return getSignals().clone();
    }

    public static int[] statusCodeValues() {
        return getStatusCodes().clone();
    }

    public static int[] compressionTypeValues() {
        return getCompressionTypes().clone();
    }

    public static int[] segmentTypeValues() {
        return getSegmentTypes().clone();
    }

    public static int[] entryTypeValues() {
        return getEntryTypes().clone();
    }

    // An index of 0 stands for a missing value and is rejected.
    public static boolean equalsOrdinal(int index, int value) {
        if (index == 0) {
            throw null;
        }
        return index == value;
    }

    /**
     * Shifts a 1-based index down by one, e.g. 5 gives 4. Only 0 is rejected, so a negative index
     * passes through, e.g. -2 gives -3.
     */
    public static int toZeroBased(int index) {
        if (index == 0) {
            throw null;
        }
        return index - 1;
    }

    // Builds {1, 2, ..., count}.
    public static int[] createIndexArray(int count) {
        int[] result = new int[count];
        int i = 0;
        while (i < count) {
            result[i] = i + 1;
            i++;
        }
        return result;
    }

    /**
     * Accepts 1..14, the same length as the signals table. Index 14 yields "UNKNOWN", and any
     * other value throws.
     */
    public static String signalName(int index) {
        switch (index) {
            case 1: return "ABRT";
            case 2: return "ALRM";
            case 3: return "FPE";
            case 4: return "HUP";
            case 5: return "ILL";
            case 6: return "INT";
            case 7: return "KILL";
            case 8: return "PIPE";
            case 9: return "QUIT";
            case 10: return "SEGV";
            case 11: return "TERM";
            case 12: return "USR1";
            case 13: return "USR2";
            case 14: return "UNKNOWN";
            default: throw null;
        }
    }

    /**
     * Index 1 is "UNKNOWN" and 2 is "OK"; the range 1..33 matches the statusCodes table.
     */
    public static String statusName(int index) {
        switch (index) {
            case 1: return "UNKNOWN";
            case 2: return "OK";
            case 3: return "EOF";
            case 4: return "NO_SUCH_FILE";
            case 5: return "PERMISSION_DENIED";
            case 6: return "FAILURE";
            case 7: return "BAD_MESSAGE";
            case 8: return "NO_CONNECTION";
            case 9: return "CONNECITON_LOST";
            case 10: return "OP_UNSUPPORTED";
            case 11: return "INVALID_HANDLE";
            case 12: return "NO_SUCH_PATH";
            case 13: return "FILE_ALREADY_EXISTS";
            case 14: return "WRITE_PROTECT";
            case 15: return "NO_MEDIA";
            case 16: return "NO_SPACE_ON_FILESYSTEM";
            case 17: return "QUOTA_EXCEEDED";
            case 18: return "UNKNOWN_PRINCIPAL";
            case 19: return "LOCK_CONFLICT";
            case 20: return "DIR_NOT_EMPTY";
            case 21: return "NOT_A_DIRECTORY";
            case 22: return "INVALID_FILENAME";
            case 23: return "LINK_LOOP";
            case 24: return "CANNOT_DELETE";
            case 25: return "INVALID_PARAMETER";
            case 26: return "FILE_IS_A_DIRECTORY";
            case 27: return "BYTE_RANGE_LOCK_CONFLICT";
            case 28: return "BYTE_RANGE_LOCK_REFUSED";
            case 29: return "DELETE_PENDING";
            case 30: return "FILE_CORRUPT";
            case 31: return "OWNER_INVALID";
            case 32: return "GROUP_INVALID";
            case 33: return "NO_MATCHING_BYTE_RANGE_LOCK";
            default: throw null;
        }
    }

    /**
     * Only 1 and 2 are valid indices; 0 and anything else throw.
     */
    public static boolean toBoolean(int index) {
        switch (index) {
            case 1: return true;
            case 2: return false;
            default: throw null;
        }
    }

    /**
     * For each index n in 1..33 the result is n - 2, e.g. 1 gives -1, 2 gives 0 and 33 gives 31.
     */
    public static int toOrdinalValue(int index) {
        switch (index) {
            case 1: return -1;
            case 2: return 0;
            case 3: return 1;
            case 4: return 2;
            case 5: return 3;
            case 6: return 4;
            case 7: return 5;
            case 8: return 6;
            case 9: return 7;
            case 10: return 8;
            case 11: return 9;
            case 12: return 10;
            case 13: return 11;
            case 14: return 12;
            case 15: return 13;
            case 16: return 14;
            case 17: return 15;
            case 18: return 16;
            case 19: return 17;
            case 20: return 18;
            case 21: return 19;
            case 22: return 20;
            case 23: return 21;
            case 24: return 22;
            case 25: return 23;
            case 26: return 24;
            case 27: return 25;
            case 28: return 26;
            case 29: return 27;
            case 30: return 28;
            case 31: return 29;
            case 32: return 30;
            case 33: return 31;
            default: throw null;
        }
    }

    /**
     * An identity map that only checks the range: 1..6 return themselves.
     */
    public static int toSameValue(int index) {
        switch (index) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            default: throw null;
        }
    }

    /**
     * Indices 1..7 give 16 - 2n, so 1 gives 14 and 7 gives 2. Index 8 gives 1 and index 9 gives
     * 15.
     */
    public static int toCodeValue(int index) {
        switch (index) {
            case 1: return 14;
            case 2: return 12;
            case 3: return 10;
            case 4: return 8;
            case 5: return 6;
            case 6: return 4;
            case 7: return 2;
            case 8: return 1;
            case 9: return 15;
            default: throw null;
        }
    }

    /**
     * Indices 1..4 give the single bit 1 << (n - 1), i.e. 1, 2, 4, 8. Index 5 gives
     * Integer.MIN_VALUE, which is bit 31 alone.
     */
    public static int toFlagMask(int index) {
        switch (index) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 4;
            case 4: return 8;
            case 5: return Integer.MIN_VALUE;
            default: throw null;
        }
    }

    /**
     * Identity over 1..4; other values throw.
     */
    public static int toSmallValue(int index) {
        switch (index) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            default: throw null;
        }
    }

    /**
     * Widens 1..11 to the same long value.
     */
    public static long toLongValue(int index) {
        switch (index) {
            case 1: return 1L;
            case 2: return 2L;
            case 3: return 3L;
            case 4: return 4L;
            case 5: return 5L;
            case 6: return 6L;
            case 7: return 7L;
            case 8: return 8L;
            case 9: return 9L;
            case 10: return 10L;
            case 11: return 11L;
            default: throw null;
        }
    }

    /**
     * Returns n - 1 as a long for 1..4, e.g. 4 gives 3L.
     */
    public static long toLongOffset(int index) {
        switch (index) {
            case 1: return 0L;
            case 2: return 1L;
            case 3: return 2L;
            case 4: return 3L;
            default: throw null;
        }
    }

    /**
     * Identity over 1..4 as a long.
     */
    public static long toLongIdentity(int index) {
        switch (index) {
            case 1: return 1L;
            case 2: return 2L;
            case 3: return 3L;
            case 4: return 4L;
            default: throw null;
        }
    }

    /**
     * Each flag is a single bit, so this is true when that bit is set in mask. For example,
     * hasFlag(3, 6) uses flag 4 and 6 & 4 == 4, giving true, while hasFlag(1, 6) gives false.
     * Index 5 tests the sign bit, so it is true for any negative mask. An out-of-range index
     * throws before mask is looked at.
     */
    public static boolean hasFlag(int index, int mask) {
        int flag = toFlagMask(index);
        return (mask & flag) == flag;
    }

    /**
     * Unlike the other mappers, an unknown index does not throw here; it returns the four-letter
     * string "null".
     */
    public static String stateName(int index) {
        switch (index) {
            case 1: return "OPENING";
            case 2: return "OPENED";
            case 3: return "CLOSING";
            default: return "null";
        }
    }

    /**
     * Same result and exceptions as fromName.
     */
    public static int gradientSpreadValueOf(String name) {
        return fromName(name);
    }

    /**
     * Matching is exact and case-sensitive, so "pad" gives 1 while "Pad" falls to default. A null
     * name throws NullPointerException with the message "Name is null", and an unknown name throws
     * IllegalArgumentException whose message ends with that name.
     */
    public static int fromName(String name) {
        Objects.requireNonNull(name, "Name is null");
        switch (name) {
            case "pad": return 1;
            case "reflect": return 2;
            case "repeat": return 3;
            default:
                StringBuilder sb = new StringBuilder();
                sb.append("No enum constant com.caverock.androidsvg.SVG.GradientSpread.");
                sb.append(name);
                throw new IllegalArgumentException(sb.toString());
        }
    }
}
