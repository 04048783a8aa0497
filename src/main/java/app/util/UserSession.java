/*
 * Keeps one process-wide set of user and filter values in public static fields that any code may
 * read or write, and reset returns most of them to fixed defaults. The flag arrays mark allowed
 * choices, with index 0 set after reset and each choice's own flag at index type + 1.
 * isTypeAllowed, isWeightAllowed, isOptionAllowed, isEducationAllowed and isSmokingAllowed read
 * that flag, and all but isTypeAllowed then fall back to a match against one other field.
 * isDateActive checks the dateRanges entries against the current day, and countAnswered tallies
 * answeredFlags.
 */
package app.util;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import model.OwnedItem;

public abstract class UserSession {

    public static String codeText;
    public static String answerLabel;
    public static String summaryText;
    public static int pendingCount;
    public static boolean hasHeight;
    public static String summaryDetail;
    public static boolean hasWeight;
    public static int selectedCode;
    public static String titleText;
    public static int maxValue;
    public static int minValue;
    public static int preferredValue;
    public static int preferredOption;
    public static String noteText;
    public static String remarkText;
    public static String rangeLabel;
    public static boolean agreed;
    public static boolean confirmed;
    public static boolean completed;
    public static int scoreValue;
    public static int progressStep;
    public static int retryCount;
    public static String idText;
    public static String nameText;
    public static int levelValue;
    public static int stepCount;
    public static long startTimeMillis;
    public static String emailText;
    public static String phoneText;
    public static String genderText;
    public static String query;
    public static String addressText;
    public static int typeIndex;
    public static int genderCode;
    public static String regionText;
    public static String cityText;
    public static boolean optedIn;
    public static boolean verified;
    public static int ageGroup;
    public static String statusText;
    public static boolean locked;
    public static boolean demoMode;
    public static boolean showHint;
    public static long lastUpdateMillis;
    public static boolean ready;
    public static String companyName;
    public static int stepIndex;
    public static String bodyContent;
    /**
     * Six entries, each set back to an empty string by reset.
     */
    public static String[] answers = new String[]{"", "", "", "", "", ""};
    public static int[] scores = new int[]{0, 0};
    public static int[] counts = new int[]{0, 0};
    public static int selectedIndex = -1;
    public static boolean searching = false;
    public static boolean loading = false;
    public static boolean paused = false;
    public static String answerText = "";
    /**
     * Five rows of nine; reset zeroes every row using the length of row 0, which holds while all
     * rows keep equal length.
     */
    public static int[][] matrix = new int[5][9];
    public static List historyList = new ArrayList<>();
    public static List favoriteList = new ArrayList<>();
    public static boolean[] enabledItems = new boolean[]{false, false, false};
    public static int lastTypeChosen = -1;
    public static int weightCode = -1;
    public static int currentPage = -1;
    public static int optionCode = -1;
    public static int lastSelectedId = -1;
    /**
     * Starts at 0 but reset sets every entry to -1.
     */
    public static int[] levelRanges = new int[]{0, 0, 0};
    /**
     * Index 0 starts true, but reset clears all three entries.
     */
    public static boolean[] categoryFlags = new boolean[]{true, false, false};
    public static int[] minScores = new int[]{0, 0};
    public static int[] maxScores = new int[]{0, 0};
    public static int minHeight = 0;
    public static int maxHeight = 0;
    public static int minAge = 0;
    public static int maxAge = 0;
    /**
     * Nine entries, so isOptionAllowed accepts types -1 to 7; type 8 reads past the end and
     * throws.
     */
    public static boolean[] ageFlags = new boolean[]{true, false, false, false, false, false, false, false, false};
    /**
     * Five entries, so isTypeAllowed accepts indexes -1 to 3.
     */
    public static boolean[] typeFlags = new boolean[]{true, false, false, false, false};
    public static boolean[] levelFlags = new boolean[]{true, false, false, false, false, false};
    public static boolean[] weightFlags = new boolean[]{true, false, false, false, false, false, false};
    public static boolean[] incomeFlags = new boolean[]{true, false, false, false, false, false};
    public static boolean[] educationFlags = new boolean[]{true, false, false, false, false, false, false};
    public static boolean[] smokingFlags = new boolean[]{true, false, false, false, false, false};
    public static List<OwnedItem> dateRanges = new ArrayList<>();
    public static boolean dirty = false;
    public static boolean synced = false;
    public static boolean enabled = true;
    public static boolean flagged = false;
    public static int tabIndex = 0;
    public static File[] cacheFiles = new File[6];
    /**
     * Eleven entries counted by countAnswered; reset does not change them.
     */
    public static boolean[] answeredFlags = new boolean[]{false, false, false, false, false, false, false, false, false, false, false};
    public static boolean finished = false;
    public static boolean uploaded = false;


    /**
     * A match on ageGroup wins first; otherwise age bands allow larger indexes, e.g. age 35 with
     * ageGroup 0 passes index 5 but not index 4, and ages under 20 pass only through ageGroup.
     */
    public static boolean matchesAgeGroup(int index, int age) {
        boolean eligible = false;
        if (ageGroup == index + 1) {
            eligible = true;
        } else if (age >= 20 && age < 30 && index >= 3) {
            eligible = true;
        } else if (age >= 30 && age < 40 && index >= 5) {
            eligible = true;
        } else if (age >= 40 && index >= 7) {
            eligible = true;
        }
        return eligible;
    }

    /**
     * Index -1 reads typeFlags[0], which reset sets true; index 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isTypeAllowed(int index) {
        boolean allowed = false;
        if (typeFlags[index + 1]) {
            allowed = true;
        }
        return allowed;
    }


    /**
     * Several fields keep their values, among them answeredFlags, tabIndex, enabled, flagged,
     * codeText and bodyContent.
     */
    public static void reset() {
        progressStep = 0;
        idText = "";
        nameText = "";
        levelValue = 0;
        phoneText = "";
        emailText = "";
        genderText = "";
        addressText = "";
        genderCode = 0;
        regionText = "";
        optedIn = false;
        for (int i = 0; i < answers.length; i++) {
            answers[i] = "";
        }
        verified = false;
        statusText = "";
        // Clears counts inside the same loop, so counts must have at least as many entries as
        // scores; both hold two.
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
            counts[i] = 0;
        }
        selectedIndex = -1;
        searching = false;
        loading = false;
        paused = false;
        answerText = "";
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[0].length; j++) {
                matrix[i][j] = 0;
            }
        }
        historyList.clear();
        favoriteList.clear();
        summaryText = "";
        hasHeight = false;
        summaryDetail = "";
        hasWeight = false;
        selectedCode = -1;
        for (int i = 0; i < enabledItems.length; i++) {
            enabledItems[i] = false;
        }
        maxValue = -1;
        minValue = -1;
        preferredValue = -1;
        preferredOption = -1;
        lastTypeChosen = -1;
        noteText = "";
        weightCode = -1;
        remarkText = "";
        rangeLabel = "";
        agreed = false;
        currentPage = -1;
        confirmed = false;
        optionCode = -1;
        lastSelectedId = -1;
        for (int i = 0; i < levelRanges.length; i++) {
            levelRanges[i] = -1;
        }
        completed = false;
        scoreValue = 0;
        retryCount = 0;
        for (int i = 0; i < categoryFlags.length; i++) {
            categoryFlags[i] = false;
        }
        // Same pairing for maxScores, which must be as long as minScores.
        for (int i = 0; i < minScores.length; i++) {
            minScores[i] = 0;
            maxScores[i] = 0;
        }
        minHeight = 0;
        maxHeight = 0;
        minAge = 0;
        maxAge = 0;
        // Only index 0 of each flag array is set again; a type's own flag is at index type + 1
        for (int i = 0; i < ageFlags.length; i++) {
            ageFlags[i] = i == 0;
        }
        for (int i = 0; i < typeFlags.length; i++) {
            typeFlags[i] = i == 0;
        }
        typeIndex = 0;
        for (int i = 0; i < levelFlags.length; i++) {
            levelFlags[i] = i == 0;
        }
        for (int i = 0; i < weightFlags.length; i++) {
            weightFlags[i] = i == 0;
        }
        for (int i = 0; i < incomeFlags.length; i++) {
            incomeFlags[i] = i == 0;
        }
        for (int i = 0; i < educationFlags.length; i++) {
            educationFlags[i] = i == 0;
        }
        for (int i = 0; i < smokingFlags.length; i++) {
            smokingFlags[i] = i == 0;
        }
        ageGroup = 0;
        dateRanges.clear();
        dirty = false;
        synced = false;
        for (int i = 0; i < cacheFiles.length; i++) {
            cacheFiles[i] = null;
        }
        pendingCount = 0;
        finished = false;
        uploaded = false;
    }

    /**
     * The range is inclusive and 180 or more always passes; after reset sets both bounds to 0,
     * only 0 or heights of 180 and above are allowed.
     */
    public static boolean isHeightAllowed(int height) {
        Log.i("UserInfo", "height = " + height);
        Log.i("UserInfo", "idealTypeMinHeight = " + minHeight);
        Log.i("UserInfo", "idealTypeMaxHeight = " + maxHeight);

        return (minHeight <= height && maxHeight >= height)
                || height >= 180;
    }
    public static boolean isWeightAllowed(int type){
        // After reset preferredOption is -1, so the fallback below can only match a type of -1.
        boolean allowed = weightFlags[type+1];
        if(!allowed){
            if(preferredOption == type){
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * Entries are matched by sku equal to title; a null sku throws, and the first matching entry
     * whose range holds the current time returns true.
     */
    public static boolean isDateActive(String title){

        Calendar currentTime = Calendar.getInstance();
        Calendar startTime = new GregorianCalendar();
        Calendar endTime = new GregorianCalendar();

        for(int i = 0; i < dateRanges.size(); i++){
            OwnedItem dateRange = (OwnedItem) dateRanges.get(i);
            if( dateRange.sku.equals(title)){
                // Start is moved back to midnight and end forward to the last millisecond of its
                // day, so the range covers whole calendar days in the default time zone.
                startTime.setTimeInMillis( dateRange.buyDate.getTime());
                startTime.set(Calendar.HOUR_OF_DAY, 0);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.SECOND, 0);
                startTime.set(Calendar.MILLISECOND, 0);

                endTime.setTimeInMillis( dateRange.expirationDate.getTime());
                endTime.set(Calendar.HOUR_OF_DAY, 23);
                endTime.set(Calendar.MINUTE, 59);
                endTime.set(Calendar.SECOND, 59);
                endTime.set(Calendar.MILLISECOND, 999);
                // Both comparisons are strict, so a time exactly equal to the start or end does
                // not count.
                if(currentTime.getTimeInMillis()> startTime.getTimeInMillis()
                        && currentTime.getTimeInMillis() < endTime.getTimeInMillis()){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isOptionAllowed(int type) {
        boolean allowed = ageFlags[type + 1];

        if(!allowed){
            // Type 1 is allowed whenever genderCode is 1, whatever its flag says.
            if(genderCode == 1 && type == 1){
                allowed = true;
            }
        }
        return allowed;
    }

    public static boolean isEducationAllowed(int type) {
        boolean allowed = levelFlags[type+1];
        if(!allowed){
            // With preferredValue at its reset value of -1 the fallback matches only type -1.
            if(preferredValue == type){
                allowed = true;
            }
        }
        return allowed;
    }

    public static boolean isSmokingAllowed(int type) {
        boolean allowed = smokingFlags[type + 1];
        if(!allowed){
            // Falls back to a match with optionCode, which reset sets to -1.
            if(optionCode == type){
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * Gender 0 always passes; another gender passes only when typeIndex equals gender + 1, e.g.
     * typeIndex 2 allows gender 1.
     */
    public static boolean isGenderAllowed(int gender) {
        boolean allowed;
        if (typeIndex == gender + 1) {
            allowed = true;
        } else allowed = gender == 0;
        return allowed;
    }

    /**
     * Inclusive at both ends; after reset both bounds are 0, so only age 0 passes.
     */
    public static boolean isAgeInRange(int age) {
        return minAge <= age && maxAge >= age;
    }

    /**
     * Returns a count from 0 to 11, the number of true entries.
     */
    public static int countAnswered() {
        int count = 0;
        for (int i = 0; i < answeredFlags.length; i++) {
            if (answeredFlags[i]) {
                count++;
            }
        }
        return count;
    }

}
