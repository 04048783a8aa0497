/*
 * Static helpers for a Korean-language app: text checks against a shared banned-word list, link
 * detection in displayed text, clipboard and span helpers, date strings, and the download of the
 * word list itself. Every banned-word check reads AppState.matchList. fetchWordFilter fills that
 * list, either through WordFilterSyncTask after storing fresh entries in WordDatabase, or straight
 * from that database when the server returns none. Until the list is filled, every type check
 * reports the input as valid. The validators return ValidationResult objects whose word field
 * gathers the offending words joined by ", ". linkifyText attaches the four span classes to
 * detected URLs, emails, phone numbers and account-like numbers, and their dialogs copy text
 * through copyToClipboard.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.LoadingDialog;
import app.profile.MainInfoModifyFragment;
import app.profile.PhysicalModifyFragment;
import app.profile.ProfileDetailFragment;
import app.profile.ProfileInterviewAnswerModifyFragment;
import app.profile.ProfileLifeModifyFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import span.CustomTypefaceSpan;

import com.afollestad.materialdialogs.CustomDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.SignupInterviewAnswerActivity;
import com.peldavio.someday.activity.SignupMainInfoInputActivity;
import com.peldavio.someday.activity.SignupPersonalDetailsInputActivity;

import app.validation.ValidationResult;
import app.model.WordEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; being abstract, it cannot be instantiated with new.
 */
abstract public class DateUtils {
    /**
     * For a single-line str, true when it holds any Hangul consonant, vowel or precomposed
     * syllable; a null str throws, since matches is called on it.
     */
    static public boolean containsHangul(String str) {
        if (str.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*")) { // 모음 및 자음, 외자음, 완성형
            return true;
        }

        return false;
    }

    /**
     * Checks one trimmed word against type-1 entries of AppState.matchList whose category accepts
     * situationType, ignoring case. Every exact entry (checkType 1) is tried before any contains
     * entry (checkType 2), so an exact hit wins even when a contains entry earlier in the list
     * would also match. Within the contains pass, the first hit in list order is reported. On a
     * hit, valid is false, word holds the list entry rather than the input, and reason is empty; a
     * null or empty list leaves the result valid.
     */
    static public ValidationResult findBannedWordType1(Context context, String situationType, String word) {
        word = word.trim();
        ValidationResult validationResult = new ValidationResult();
        validationResult.valid = true;

        if(AppState.matchList == null) {
            return validationResult;
        }
        if(AppState.matchList.size() < 1) return validationResult;

        for(WordEntry wordItem : AppState.matchList) {
            if(wordItem.type != 1) continue;
            if(!wordItem.matchesCategory(situationType)) continue;

            // Example: an entry "foo" with checkType 1 rejects " Foo " after trimming and
            // upper-casing but not "food"; with checkType 2 it would reject "food" as well.
            if(wordItem.checkType == 1) { // 완전일치
                if(word.toUpperCase().equals(wordItem.word.toUpperCase())) {
                    validationResult.valid = false;
                    validationResult.reason = "";
                    validationResult.word = wordItem.word;
                    return validationResult;
                }
            }
        }

        for(WordEntry wordItem : AppState.matchList) {
            if(wordItem.type != 1) continue;
            if(!wordItem.matchesCategory(situationType)) continue;

            if(wordItem.checkType == 2) { // 포함일치
                if(word.toUpperCase().contains(wordItem.word.toUpperCase())) {
                    validationResult.valid = false;
                    validationResult.reason = "";
                    validationResult.word = wordItem.word;
                    break;
                }
            }
        }

        return validationResult;
    }

    /**
     * Runs findBannedWordType1 on each word and joins the matched list entries, not the inputs,
     * with ", ". Example: hits on entries "bad" and "ugly" give valid false and word "bad, ugly".
     * An empty words list stays valid with an empty word.
     */
    static public ValidationResult findBannedWordsType1(Context context, String situationType, List<String> words) {
        ValidationResult result = new ValidationResult();
        result.valid = true;
        result.word = "";
        for(String word: words) {
            ValidationResult validate = DateUtils.findBannedWordType1(context, situationType, word);
            Logger.logDebug("isContainsNonValidateWord, validate : " + validate.toString());
            if(!validate.valid) {
                result.valid = false;
                result.word += (isEmpty(result.word) ? validate.word: (", " + validate.word));
            }
        }
        return result;
    }

    /**
     * Same exact-then-contains check as findBannedWordType1, but against type-2 entries and
     * without trimming the input. Surrounding spaces therefore prevent an exact match, while a
     * contains match still fires.
     */
    static public ValidationResult findBannedWordType2(Context context, String situationType, String word) {
        ValidationResult validationResult = new ValidationResult();
        validationResult.valid = true;

        if(AppState.matchList == null) {
            return validationResult;
        }
        if(AppState.matchList.size() < 1) return validationResult;

        for(WordEntry wordItem : AppState.matchList) {
            if(wordItem.type != 2) continue;
            if(!wordItem.matchesCategory(situationType)) continue;

            if(wordItem.checkType == 1) { // 완전일치
                if(word.toUpperCase().equals(wordItem.word.toUpperCase())) {
                    validationResult.valid = false;
                    validationResult.reason = "";
                    validationResult.word = wordItem.word;
                    return validationResult;
                }
            }
        }

        for(WordEntry wordItem : AppState.matchList) {
            if(wordItem.type != 2) continue;
            if(!wordItem.matchesCategory(situationType)) continue;

            if(wordItem.checkType == 2) { // 포함일치
                if(word.toUpperCase().contains(wordItem.word.toUpperCase())) {
                    validationResult.valid = false;
                    validationResult.reason = "";
                    validationResult.word = wordItem.word;
                    break;
                }
            }
        }

        return validationResult;
    }

    /**
     * Type-2 counterpart of findBannedWordsType1, with the same joining of matched entries.
     */
    static public ValidationResult findBannedWordsType2(Context context, String situationType, List<String> words) {
        ValidationResult result = new ValidationResult();
        result.valid = true;
        result.word = "";
        for(String word: words) {
            ValidationResult validate = DateUtils.findBannedWordType2(context, situationType, word);
            Logger.logDebug("isContainsNonValidateWord, validate : " + validate.toString());
            if(!validate.valid) {
                result.valid = false;
                result.word += (isEmpty(result.word) ? validate.word: (", " + validate.word));
            }
        }
        return result;
    }

    /**
     * Combines three checks in a fixed order: word shape, type-1 banned words, then adjacent
     * duplicates. A step's word string is appended, and valid cleared, only if the accumulated
     * string does not already contain it. Example: words [""] fail the shape step with step1.word
     * "", which every string contains, so that step is skipped and the result stays valid. Type-2
     * words are not part of this check; parseInputWithContacts runs them separately.
     */
    static public ValidationResult findAllBannedWords(Context context, String situationType, List<String> words) {
        ValidationResult result = new ValidationResult();
        result.valid = true;
        result.word = "";
        ValidationResult step1 = DateUtils.findInvalidWords(words);
        Logger.logDebug("isContainsNonValidateWordAll, step1, " + step1.word);
        if(!step1.valid) {
            if(!result.word.contains(step1.word)) {
                result.valid = false;
                result.word += (isEmpty(result.word)? step1.word: (", " + step1.word));
            }
        }

        ValidationResult step2 = DateUtils.findBannedWordsType1(context, situationType, words);
        if(!step2.valid) {
            if(!result.word.contains(step2.word)) {
                result.valid = false;
                result.word += (isEmpty(result.word)?step2.word:(", " + step2.word));
            }
        }

        ValidationResult step3 = DateUtils.findDuplicateWord(words);
        if(!step3.valid) {
            if(!result.word.contains(step3.word)) {
                result.valid = false;
                result.word += (isEmpty(result.word)?step3.word:(", " + step3.word));
            }
        }
        return result;
    }

    /**
     * For a single-line str, true when it holds at least one ASCII digit.
     */
    static public boolean containsDigits(String
    str) {
        boolean check = str.matches(".*\\d+.*"); // 숫자
        Logger.logDebug("isContainsNumbers, str : " + str);
        Logger.logDebug("isContainsNumbers, flag : " + check);
        return check;
    }

    /**
     * Reports true only when some space-separated token consists entirely of the listed symbol
     * characters. Example: "hi !!" is true, but "hi!" is false. Line breaks become spaces first,
     * and empty tokens are skipped. Inside the bracket class the | characters are literal, so a
     * token of pipes also counts.
     */
    static public boolean containsSymbol(String str) {
        str = str.trim().replace("\n", " ");
        String[] words = str.split(" ");
        boolean check = false;
        for(String w : words) {
            Logger.logDebug("isContainsSymbol, w : " + w.trim());
            if(isEmpty(w.trim())) continue;

                check = Pattern.matches(
                        "^[!|@|#|$|%|^|&|*|(|)|_|+|\\-|\\=|\\[|\\]|\\{|\\}|\\;|\\'|\\:|\\\"|\\\\|\\||\\,|\\.|\\<|\\>|\\/|\\?|\\~|\\`|×|￦|÷|♡|☆|♤|♧|•|○|●|□|■|◇|€|£|¥|°|※|¤|《|》|¡|¿]*$",
                        w.trim());

            if(check) break;
        }

        Logger.logDebug("isContainsSymbol, check : " + check);
        return check;
    }

    /**
     * True when dateToCheck lies more than 24 hours (86,400,000 ms) before now; null, future dates
     * and exactly one day give false. The int product fits without overflow.
     */
    static public boolean isOlderThanOneDay(Date dateToCheck) {
        Date currentDate = new Date();
        if(dateToCheck == null) return false;

        long timeDiff = currentDate.getTime() - dateToCheck.getTime();

        long oneDay = 1000 * 60 * 60 * 24;

        return timeDiff > oneDay;
    }

    /**
     * Treats null, the empty sequence and the four-letter text "null" as empty; whitespace-only
     * text is not empty.
     */
    static public boolean isEmpty(CharSequence data) {
        if (data == null)
            return true;
        else if ("".contentEquals(data))
            return true;
        else if (data.length() == 0)
            return true;
        else if ("null".contentEquals(data))
            return true;

        return false;
    }

    /**
     * Flags only adjacent repeats: each non-empty word is compared with the last non-empty word
     * before it, and empty words are skipped without resetting that comparison. Example: ["a", "",
     * "a"] is invalid with word "a", while ["a", "b", "a"] stays valid. When several repeats
     * occur, word holds the last one.
     */
    static public ValidationResult findDuplicateWord(List<String> words) {
        ValidationResult result = new ValidationResult();
        result.valid = true;
        result.word = "";

        String prevWord = "";
        for(String word: words) {
            if("".equals(word)) continue;

            if(!("".equals(prevWord))) {
                if(prevWord.equals(word)) {
                    result.valid = false;
                    result.word = word;
                }
            }
            prevWord = word;
        }
        return result;
    }

    /**
     * Each of these whole-string patterns ends in *, so the empty string satisfies all of them.
     */
    static public boolean isEnglishOnly(String str) {
        return Pattern.matches(
                "^[a-zA-Z]*$", str);
    }

    /**
     * The range ㄱ-ㅎ covers compatibility consonants only; vowels are handled by isVowelOnly.
     */
    static public boolean isConsonantOnly(String str) {
        return Pattern.matches("^[ㄱ-ㅎ]*$", str);
    }

    /**
     * Pattern.matches tests the whole string, so mixed text is rejected even without ^ and $.
     */
    static public boolean isVowelOnly(String str) {
        return Pattern.matches("[ㅏ-ㅣ]*", str);
    }

    /**
     * Strips spaces first, so "ㅋㅋ ㅠㅠ" passes; null or "null" becomes the empty string, which
     * matches.
     */
    static public boolean isKoreanJamoOnly(String str) {
        str = isEmpty(str)?"":str.trim().replace(" ", "");
        return Pattern.matches("^[ㄱ-ㅎㅏ-ㅣ]*$", str);
    }

    static public boolean isDigitsOnly(String str) {
        return Pattern.matches(
                "^[0-9]*$", str);
    }

    static public boolean isSymbolOnly(String str) {
        return Pattern.matches(
                "^[!|@|#|$|%|^|&|*|(|)|_|+|\\-|\\=|\\[|\\]|\\{|\\}|\\;|\\'|\\:|\\\"|\\\\|\\||\\,|\\.|\\<|\\>|\\/|\\?|\\~|\\`|×|￦|÷|♡|☆|♤|♧|•|○|●|□|■|◇|€|£|¥|°|※|¤|《|》|¡|¿]*$",
                str);
    }

    /**
     * Collects each word that is only symbols, only digits, only jamo, or only ASCII letters with
     * at most two characters, joined with ", ". Example: ["ok", "좋아요", "123"] gives word "ok,
     * 123". An empty word matches the symbol pattern, so it also clears valid.
     */
    static public ValidationResult findInvalidWords(List<String> words) {
        ValidationResult result = new ValidationResult();
        result.valid = true;
        result.word = "";
        for(String word: words) {
            if(isSymbolOnly(word)
                    || isDigitsOnly(word)
                    || isConsonantOnly(word)
                    || isVowelOnly(word)
                    || isKoreanJamoOnly(word)
                    || (isEnglishOnly(word) && word.length() <= 2)) {
                result.valid = false;
                result.word += (isEmpty(result.word)?word:(", " + word));
            }
        }

        return result;
    }

    /**
     * Finds any ASCII word character ([A-Za-z0-9_]) repeated four times in a row, e.g. "aaaa" or
     * "1111"; Hangul syllables are not \w under default flags.
     */
    static public boolean hasRepeatedChars(String str) {
        final Pattern pattern = Pattern.compile("(\\w)\\1\\1\\1");
        final Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * Looks for a run of non-letter characters whose step (previous minus current) repeats with a
     * value above -2, meaning up by one, equal, or any descent. sequenceCount counts consecutive
     * equal steps, and the method returns once the count exceeds 1. Example: "1234" has steps -1,
     * -1, -1 and returns true at '4', "123" is false, and "4321" is true. Because previousDiff
     * starts at 0, "111" already returns true. An ASCII letter resets the state and, with
     * previousChar at 0, produces a large negative step, so letters break any run.
     */
    static public boolean hasSequentialChars(String str) {
        char previousChar = 0;
        int previousDiff = 0;
        int sequenceCount = 0;
        int diff = 0;
        for (int i = 0; i < str.length(); i++) {
            char currentChar = str.charAt(i);
            if (isAsciiLetter(currentChar)) {
                previousChar = 0;
                previousDiff = 0;
                sequenceCount = 0;
                diff = 0;
            }
            if (i > 0) {
                diff = previousChar - currentChar;
                if (diff > -2) {
                    if (diff == previousDiff) {
                        sequenceCount++;
                    } else {
                        sequenceCount = 0;
                    }
                    if (sequenceCount > 1) {
                        return true;
                    }
                }
            }
            previousDiff = diff;
            previousChar = currentChar;
        }
        return false;
    }

    /**
     * Type-3 counterpart of findBannedWordType1, trimming the input and using the same
     * exact-then-contains order.
     */
    static public ValidationResult findBannedWordType3(Context context, String situationType, String word) {
        word = word.trim();
        ValidationResult validationResult = new ValidationResult();
        validationResult.valid = true;

        if(AppState.matchList == null) {
            return validationResult;
        }
        if(AppState.matchList.size() < 1) return validationResult;

        for(WordEntry wordItem : AppState.matchList) {
            if(wordItem.type != 3) continue;
            if(!wordItem.matchesCategory(situationType)) continue;

            if(wordItem.checkType == 1) { // 완전일치
                if(word.toUpperCase().equals(wordItem.word.toUpperCase())) {
                    validationResult.valid = false;
                    validationResult.reason = "";
                    validationResult.word = wordItem.word;
                    return validationResult;
                }
            }
        }

        for(WordEntry wordItem : AppState.matchList) {
            if(wordItem.type != 3) continue;
            if(!wordItem.matchesCategory(situationType)) continue;

            if(wordItem.checkType == 2) { // 포함일치
                if(word.toUpperCase().contains(wordItem.word.toUpperCase())) {
                    validationResult.valid = false;
                    validationResult.reason = "";
                    validationResult.word = wordItem.word;
                    break;
                }
            }
        }

        return validationResult;
    }

    /**
     * Attaches clickable spans for URLs, emails, phone numbers and account-like numbers found in
     * text. It adds them onto linkedText when one is given, whose characters must line up with
     * text, or else onto a new SpannableString. Returns null when no span was added. Positions
     * come from indexOf, so each span covers the first occurrence of its match.
     */
    static public SpannableString linkifyText(Context context, String text, SpannableString linkedText) {
        SpannableString spannableString = linkedText;

        if (spannableString == null) {
            spannableString = new SpannableString(text);
        }

        boolean linked = false;

        ArrayList<String> urls = findUrls(text);
        for (String url : urls) {
            int start = text.indexOf(url);
            int end = start + url.length();

            LinkClickListener clickableSpan = new LinkClickListener(url, context);
            // A URL at position 0 has no preceding character to check.
            if (start - 1 < 0) {
                Logger.logError("found url : " + url + " : " + start + " ~ " + end);
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                linked = true;
            } else {
                String substrStart = text.substring(start - 1, start);
                // A URL right after '@' is the domain part of an email, which the email pass below
                // links instead.
                if (substrStart.contains("@")) continue;

                Logger.logError("found url : " + url + " : " + start + " ~ " + end);
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                linked = true;
            }

        }

        ArrayList<String> emails = findEmails(text);
        for (String email : emails) {
            int start = text.indexOf(email);
            int end = start + email.length();

            EmailClickListener clickableSpan = new EmailClickListener(email, context);
            Logger.logError("found email : " + email + " : " + start + " ~ " + end);
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linked = true;
        }

        ArrayList<String> phones = findStandardPhones(text);
        for (String phone : phones) {
            int start = text.indexOf(phone);
            int end = start + phone.length();

            PhoneClickListener clickableSpan = new PhoneClickListener(phone, context);

            // substring(start - 5, start) needs five preceding characters, so a number that starts
            // within the first five characters is never linked.
            if (start - 5 < 0) continue;

            String substrStart = text.substring(start - 5, start);

            // A number preceded within five characters by the label "계좌번호" is not linked as a
            // phone.
            if (substrStart.contains("계좌번호")) continue;
            if (phone.contains(".")) continue;
            if (phone.length() < 10) continue;

            Logger.logError("found phone : " + phone + " : " + start + " ~ " + end);
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linked = true;
        }

        // Account candidates are the PHONE matches that findStandardPhones rejects; only those
        // with a hyphen, no dot and at least 10 characters get a span. Example: "110-123-456789"
        // has 12 digits, so it is not a standard phone and becomes an account span.
        ArrayList<String> bankAccounts = findNonStandardPhones(text);
        for (String bankAccount : bankAccounts) {
            int start = text.indexOf(bankAccount);
            int end = start + bankAccount.length();

            BankAccountClickListener clickableSpan = new BankAccountClickListener(bankAccount, context);

            if (bankAccount.contains(".")) continue;
            if (!bankAccount.contains("-")) continue;
            if (bankAccount.length() < 10) continue;

            Logger.logError("found bankAccount : " + bankAccount + " : " + start + " ~ " + end);
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linked = true;
        }

        if (linked) {
            return spannableString;
        }

        return null;
    }

    /**
     * Entry used by the span and copy listeners; context is also used to build the confirmation
     * dialog.
     */
    static void copyToClipboard(Context context, String str) {
        copyTextAndNotify(context, str);
    }

    /**
     * Replaces runs matching the surrogate-range class with a single space, then removes 😊 and ☺.
     */
    static public String removeEmoji(String text) {
        Pattern pictoAndPlane = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+");
        return pictoAndPlane.matcher(text).replaceAll(" ").replace("😊","").replace("☺","");
    }

    /**
     * Deletes the literal markers _m_l, _m_m, _m_h and _f wherever they occur, e.g. "a_m_lb_f"
     * becomes "ab"; replaceAll reads them as regexes, which contain no special characters.
     */
    static public String removeMarkers(String text) {
        return text.replaceAll("_m_l", "").replaceAll("_m_m", "").replaceAll("_m_h", "").replaceAll("_f", "");
    }

    /**
     * Strips the listed ASCII punctuation; characters such as /, ?, = and _ are not in the class
     * and survive.
     */
    static public String removeSpecialChars(String str) {
        return str.replaceAll("[!\"#[$]%&\\(\\)\\{\\}@`[*]:[+];\\-.<>,\\^~|'\\[\\]]", "");
    }

    /**
     * Writes str to the system clipboard as plain text with an empty label, then shows a
     * one-button confirmation dialog.
     */
    static private void copyTextAndNotify(Context context, String str) {
        ClipboardManager _clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        _clipboardManager.setPrimaryClip(ClipData.newPlainText("", str));
        new CustomDialog.Builder(context)
                .setTitleColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage("복사되었습니다.")
                .setPositiveText("확인").show();
    }

    static public String maskEmailAddress(String unmaskedEmailAddress) {
        if (unmaskedEmailAddress == null) {
            return "";
        }
        String maskedEmailAddress;
        if (unmaskedEmailAddress.contains("@") && unmaskedEmailAddress.split("@").length >= 2 && unmaskedEmailAddress.split("@")[0].length() > 2) {
            String[] splitEmailAddress = unmaskedEmailAddress.split("@");
            String userInfo = splitEmailAddress[0];
            String domainAddress = splitEmailAddress[1];
            String begin = userInfo.substring(0, userInfo.length() - 2);
            String end = "**";
            maskedEmailAddress = begin + end;
            unmaskedEmailAddress = maskedEmailAddress + "@" + domainAddress;
        }
        return unmaskedEmailAddress;
    }

    /**
     * Collects every Patterns.EMAIL_ADDRESS match in order of appearance, duplicates included; the
     * raw list holds Strings.
     */
    static public ArrayList findEmails(String str) {
        Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(str);

        ArrayList matchs = new ArrayList<String>();
        while (emailMatcher.find()) {
            matchs.add(emailMatcher.group());
        }
        return matchs;
    }

    /**
     * Writes into the same SomeDay_Prefs file that getErrorMessage reads; apply() persists
     * asynchronously.
     */
    static public void saveStringPref(Context context, String prefName, String value) {
        SharedPreferences prefs = context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefName, value);
        editor.apply();
    }

    /**
     * Same scan with Patterns.WEB_URL, whose matches need no scheme, so bare host names are
     * returned too.
     */
    static public ArrayList findUrls(String str) {
        Matcher urlMatcher = Patterns.WEB_URL.matcher(str);

        ArrayList matchs = new ArrayList<String>();
        while (urlMatcher.find()) {
            matchs.add(urlMatcher.group());
        }
        return matchs;
    }

    /**
     * Keeps PHONE matches that are 10 or 11 characters long after removing hyphens and start with
     * "0", e.g. "010-1234-5678" (11). Spaces, dots or parentheses in a match still count toward
     * that length.
     */
    static public ArrayList findStandardPhones(String str) {
        Pattern phonePattern = Patterns.PHONE;
        Matcher phoneMatcher = phonePattern.matcher(str);

        ArrayList matchs = new ArrayList<String>();
        while (phoneMatcher.find()) {
            String phone = phoneMatcher.group();
            String firstLetter = "";
            int digitCount = phone.replaceAll("-","").length();
            if(digitCount > 1) {
                firstLetter = phoneMatcher.group().substring(0, 1);
            }

            if((digitCount == 10 || digitCount == 11) && firstLetter.equals("0")) {
                matchs.add(phoneMatcher.group());
            }
        }
        return matchs;
    }

    /**
     * Returns exactly the PHONE matches that findStandardPhones drops, so each match lands in one
     * of the two lists; linkifyText treats these as account candidates.
     */
    static public ArrayList findNonStandardPhones(String str) {
        Pattern phonePattern = Patterns.PHONE;
        Matcher phoneMatcher = phonePattern.matcher(str);

        ArrayList matchs = new ArrayList<String>();
        while (phoneMatcher.find()) {
            String phone = phoneMatcher.group();
            String firstLetter = "";
            int digitCount = phone.replaceAll("-","").length();
            if(digitCount > 1) {
                firstLetter = phoneMatcher.group().substring(0, 1);
            }

            if((digitCount == 10 || digitCount == 11) && firstLetter.equals("0")) {

            } else {
                matchs.add(phoneMatcher.group());
            }
        }
        return matchs;
    }

    /**
     * Hour of day, 0 to 23, in the device time zone; formatting to two digits and parsing back
     * gives the same number.
     */
    static public int currentHour() {
        //현재 날자 구함
        DecimalFormat nf = new DecimalFormat("00");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        String myDate = nf.format(cal.get(Calendar.HOUR_OF_DAY));

        Logger.logDebug("hour : " + myDate);
        return Integer.parseInt(myDate);
    }

    static public int currentDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Joins the runs of ASCII letters with ", ", e.g. "abc 한글 de1f" gives "abc, de, f"; text
     * without letters gives "".
     */
    static public String extractEnglishWords(String str) {
        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        Matcher matcher = pattern.matcher(str);
        String result = "";
        while (matcher.find()) {
            result += matcher.group() + ", ";
        }

        if(result.endsWith(", ")) result = result.substring(0, result.length() - 2);
        return result;
    }

    /**
     * Local date as yyyy-MM-dd; Calendar.MONTH is zero-based, hence the +1.
     */
    static public String todayDate() {
        //현재 날자 구함
        DecimalFormat nf = new DecimalFormat("00");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        String myDate = Integer.toString(cal.get(Calendar.YEAR)) + "-"
                + nf.format(cal.get(Calendar.MONTH) + 1) + "-"
                + nf.format(cal.get(Calendar.DAY_OF_MONTH));
        return myDate;
    }

    /**
     * Same format for today shifted by days, which may be negative; Calendar carries the shift
     * across month and year ends.
     */
    static public String dateAfterDays(int days) {
        //현재 날자 구함
        DecimalFormat nf = new DecimalFormat("00");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        String myDate = Integer.toString(cal.get(Calendar.YEAR)) + "-"
                + nf.format(cal.get(Calendar.MONTH) + 1) + "-"
                + nf.format(cal.get(Calendar.DAY_OF_MONTH));
        return myDate;
    }

    /**
     * Only ASCII letters count; full-width and accented letters give false.
     */
    static public boolean isAsciiLetter(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z');
    }

    /**
     * True when any line- or space-separated token holds an ASCII letter; splitting lines first
     * keeps the .* pattern from stopping at line breaks.
     */
    static public boolean containsEnglish(String str) {
        str = str.replace("\n", " ");
        String[] words = str.split(" ");
        boolean check = false;
        for(String w : words) {
            Logger.logDebug("isContainsEnglish, w : " + w.trim());
            if(isEmpty(w.trim())) continue;
            check = Pattern.matches(".*[a-zA-Z]+.*", w.trim());

            if(check) break;
        }

        Logger.logDebug("isContainsEnglish, check : " + check);
        return check;
    }

    /**
     * Checks line by line, since . does not cross line breaks; ☺ lies outside the surrogate class
     * and is checked on its own.
     */
    static public boolean containsEmoji(String str) {
        String strs[] = str.trim().split("\n");
        for(int i = 0; i < strs.length; i++) {
            String s = strs[i];
            if(s.matches(".*[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+.*")) {
                return true;
            }

            // 표정 이모티콘 : 😊,☺
            if(s.contains("😊") || s.contains("☺")) return true;
        }

        return false;
    }

    /**
     * Resumes the screen action that waited for the word list. actionType 1 to 8 picks the target
     * class and method: 1, 2, 3, 6 and 7 use fragment, and 4, 5 and 8 use activity. The cast
     * throws ClassCastException if the object is a different screen; other codes and a null target
     * do nothing.
     */
    static private void navigateToStep(Activity activity, Fragment fragment, int actionType) {
        if(actionType == 1) {
            if(fragment != null) ((MainInfoModifyFragment)fragment).submitMainInfo();
        } else if(actionType == 2) {
            if(fragment != null) ((ProfileInterviewAnswerModifyFragment)fragment).saveAnswers();
        } else if(actionType == 3) {
            if(fragment != null) ((ProfileLifeModifyFragment)fragment).submitModify();
        } else if(actionType == 4) {
            if(activity != null) ((SignupInterviewAnswerActivity)activity).submitAnswers();
        } else if(actionType == 5) {
            if(activity != null) ((SignupMainInfoInputActivity)activity).validateAndSubmit();
        } else if(actionType == 6) {
            if(fragment != null) ((ProfileDetailFragment)fragment).submitDetail();
        } else if(actionType == 7) {
            if(fragment != null) ((PhysicalModifyFragment)fragment).saveProfile();
        } else if(actionType == 8) {
            if(activity != null) ((SignupPersonalDetailsInputActivity)activity).validateAndSubmit();
        }
    }

    /**
     * connectionError true returns the stored error_etc_msg text and false returns the
     * no_internet_connection_msg text; each falls back to the built-in message when the key is
     * absent.
     */
    static public String getErrorMessage(Context context, boolean connectionError) {
        SharedPreferences prefs = context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);

        if (connectionError) {
            return prefs.getString("error_etc_msg", "현재 일시적으로 접속이 원활하지 않은 상황입니다.\n\n" +
                    "잠시 후에 앱을 완전히 닫았다가 다시 접속해 주세요.\n\n" +
                    "5분 후에도 계속 접속되지 않나요?\n" +
                    "문의메일 주시면 빠르고 친절하게 도와드리겠습니다.");
        } else {
            return prefs.getString("no_internet_connection_msg", "접속하시는 기기의 통신 상태를 확인해 주세요.\n\n" +
                    "Wi-Fi 또는 LTE 연결이 안되거나 수신 감도가 약한 상태일 수 있습니다.\n\n" +
                    "해당 문제가 아닌데도 계속 접속되지 않나요?\n" +
                    "문의메일 주시면 빠르고 친절하게 도와드리겠습니다.");
        }
    }

    /**
     * Inserts hyphens as 3-3-4 for 10 characters and as 3-4-4 for 11, e.g. "01012345678" becomes
     * "010-1234-5678". Other lengths come back as given, and a null phoneNumber throws.
     */
    static public String formatPhoneNumber(String phoneNumber) {
        String phoneNumberForm = phoneNumber;
        if (phoneNumber.length() == 10) {
            phoneNumberForm = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6, 10);
        } else {
            if (phoneNumber.length() == 11) {
                phoneNumberForm = phoneNumber.substring(0, 3) + "-" + phoneNumber.substring(3, 7) + "-" + phoneNumber.substring(7, 11);
            }
        }
        return phoneNumberForm;
    }

    /**
     * Fetches filter updates, refreshes AppState.matchList and then calls navigateToStep with the
     * same activity, fragment and actionType; that call happens only from the success callback or
     * the sync task it starts.
     */
    static public void loadWordFilter(SomeDayApp app, Activity activity, Fragment fragment, int actionType) {
        fetchWordFilter(app, activity, fragment, actionType);
    }

    /**
     * Stores newly downloaded entries off the main thread. Back on the main thread, it records the
     * server date, reloads AppState.matchList from the database, closes the loading dialog and
     * resumes the waiting action.
     */
    static private class WordFilterSyncTask extends AsyncTask<Void, Void, Void> {
        private SomeDayApp app;
        private String currentDate;
        private ArrayList items;
        private WordDatabase repository;
        /**
         * Stays null when neither an activity nor a fragment attached to one was given; the
         * dismissal checks for that.
         */
        private LoadingDialog progressDialog;
        private int actionType;
        private Activity activity;
        private Fragment fragment;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Obtained on the main thread before doInBackground runs, so saveWordFilter can use
            // it.
            repository = WordDatabase.Companion.getInstance(app);
            if(activity != null) {
                progressDialog = new LoadingDialog(activity);
                progressDialog.show();
            } else if(fragment != null) {
                FragmentActivity _activity = fragment.getActivity();
                if (_activity != null){
                    progressDialog = new LoadingDialog(_activity);
                    progressDialog.show();
                }
            }
        }

        private WordFilterSyncTask(SomeDayApp app, Activity activity, Fragment fragment, int actionType, String currentDate, ArrayList items) {
            this.app = app;
            this.currentDate = currentDate;
            this.items = items;
            this.actionType = actionType;
            this.activity = activity;
            this.fragment = fragment;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveWordFilter(params);
        }

        @Override
        protected void onPostExecute(Void av) {
            super.onPostExecute(av);
            // Recorded only after the save completes; fetchWordFilter sends this date with the
            // next request.
            SomeDayPrefs.setForbiddenWordUpdatedDate(app, currentDate);

            // Reads the list back from the database rather than taking items directly.
            AppState.matchList = repository.getForbiddenWords();

            if(progressDialog != null) progressDialog.dismiss();
            navigateToStep(activity, fragment, actionType);
        }

        protected Void saveWordFilter(Void... params) {
            repository.saveWords(items);
            return null;
        }
    }

    /**
     * Asks the server for filter entries, passing the last stored update date, and turns each list
     * element into a WordEntry. If any arrived, it saves them through WordFilterSyncTask.
     * Otherwise it loads matchList from the database only when the list is null or empty, then
     * resumes the action at once.
     */
    static private void fetchWordFilter(SomeDayApp app, Activity activity, Fragment fragment, int actionType) {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        apiService.getUpdatedData("getWordFilter_v2", SomeDayPrefs.getForbiddenWordUpdatedDate(app))
                .enqueue(new ApiCallback(app, "getWordFilter_v2") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // Stored only on the non-empty path, after the save.
                String currentDate = jsonObject.optString("currentDate");

                JSONArray list = JsonUtils.getJsonArray(jsonObject, "list");
                ArrayList<WordEntry> items = new ArrayList<WordEntry>();
                for(int i = 0; i < list.length(); i++) {
                    JSONObject item = JsonUtils.getJsonObject(list, i);
                    WordEntry wordItem = new WordEntry();
                    wordItem.no = JsonUtils.getInt(item, "f_no");
                    wordItem.type = JsonUtils.getInt(item, "f_gugun_type");
                    wordItem.checkType = JsonUtils.getInt(item, "f_check_type");
                    wordItem.page = JsonUtils.getString(item, "f_page");
                    wordItem.word = JsonUtils.getString(item, "f_word");

                    // Finds the first comma-separated page entry longer than one character and
                    // removes every "X," where X is that entry's first character. Example:
                    // "A,AB,C" gives "AB,C"; a page string whose entries are all single characters
                    // is left as is.
                    String[] pages = wordItem.page.split(",");
                    for(String page: pages) {
                        if(page.length() <= 1) continue;
                        else {
                            String start = page.substring(0, 1);
                            wordItem.page = wordItem.page.replace(start + ",", "");
                            break;
                        }
                    }

                    items.add(wordItem);
                }

                // An empty list means nothing to store, so the current matchList is kept unless it
                // is missing or empty.
                if(items.size() > 0) {
                    new WordFilterSyncTask(app, activity, fragment, actionType, currentDate, items).execute();
                } else {
                    WordDatabase repository = WordDatabase.Companion.getInstance(app);
                    if(AppState.matchList != null) {
                        if (AppState.matchList.size() <= 0) {
                            AppState.matchList = repository.getForbiddenWords();
                        }
                    } else {
                        AppState.matchList = repository.getForbiddenWords();
                    }

                    navigateToStep(activity, fragment, actionType);
                }
            }
        });
    }

    // 특정 단어에 볼드 적용
    static private Typeface boldTypeface = null;

    /**
     * Loads the bold font from assets once and caches it in the static field for every later bold
     * span.
     */
    static private void loadBoldFont(Context context) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        }
    }

    /**
     * For each word that occurs in fullText, colors its first occurrence; positions come from
     * fullText, which must match ssRequest's text. EXCLUSIVE_INCLUSIVE extends the color to text
     * typed right after the word. Color.parseColor throws IllegalArgumentException for an
     * unparseable color string.
     */
    static public SpannableStringBuilder applyColorSpans(SpannableStringBuilder ssRequest, JSONArray words, String fullText, String color) {
        // 모든 키워드에 대해 색상 적용
        for (int k = 0; k < words.length(); k++) {
            String word = words.optString(k);
            if (fullText.contains(word)) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
                ssRequest.setSpan(
                        colorSpan,
                        fullText.indexOf(word),
                        fullText.indexOf(word) + word.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                );
            }
        }

        return ssRequest;
    }

    /**
     * Single-word form of applyColorSpans, with the same first-occurrence and flag rules.
     */
    static public SpannableStringBuilder applyColorSpan(SpannableStringBuilder ssRequest, String word, String fullText, String color) {
        if (fullText.contains(word)) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
            ssRequest.setSpan(
                    colorSpan,
                    fullText.indexOf(word),
                    fullText.indexOf(word) + word.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            );
        }

        return ssRequest;
    }

    /**
     * Bold version of applyColorSpans. INCLUSIVE_INCLUSIVE extends bold to text inserted at either
     * edge, and each word gets its own CustomTypefaceSpan around the shared Typeface.
     */
    static public SpannableStringBuilder applyBoldSpans (Context context, SpannableStringBuilder ssRequest, JSONArray words, String fullText) {
        loadBoldFont(context);

        // 모든 키워드에 대해 Bold 처리
        for (int k = 0; k < words.length(); k++) {
            String word = words.optString(k);
            if (fullText.contains(word)) {
                ssRequest.setSpan(new CustomTypefaceSpan("", boldTypeface),
                        fullText.indexOf(word),
                        fullText.indexOf(word) + word.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        return ssRequest;
    }

    /**
     * Left-pads with one zero below 10, e.g. 7 gives "07" and 12 gives "12".
     */
    static public String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Single-word form of applyBoldSpans.
     */
    static public SpannableStringBuilder applyBoldSpan (Context context, SpannableStringBuilder ssRequest, String word, String fullText) {
        loadBoldFont(context);

        if (fullText.contains(word)) {
            ssRequest.setSpan(new CustomTypefaceSpan("", boldTypeface),
                    fullText.indexOf(word),
                    fullText.indexOf(word) + word.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return ssRequest;
    }

    /**
     * Builds a flat list of three-entry groups from the input text. A "1" group holds the contact
     * and the contact-free content when AppUtils finds contact info. It is followed by at most one
     * of a "0" group from findAllBannedWords or a "2" group from the type-2 check. Each of those
     * holds the offending words and the lowercased content with them removed. Input with none of
     * these yields an empty list, and a result can carry up to six entries.
     */
    public static ArrayList parseInputWithContacts(final Context context, EditText et_length_answer_input) {
        ArrayList postContentItems = new ArrayList();

        String content = et_length_answer_input.getText().toString();
        List<String> sentences = new ArrayList<String>();
        // The whole input goes in as a single entry, so the shape and duplicate checks see the
        // full text rather than its separate words.
        sentences.add(content);

        HashMap<String, Object> ctInfo = AppUtils.extractContactInfo(context, "D", content, UserSession.nameText, UserSession.addressText);
        boolean isContact = (boolean)ctInfo.get("isContact");
        String contact = (String)ctInfo.get("contact");
        String contactContent = (String)ctInfo.get("content");
        if(isContact) {
            postContentItems.add("1");
            postContentItems.add(contact);
            postContentItems.add(contactContent.trim());
        }

        // 검증
        ValidationResult validationResult = DateUtils.findAllBannedWords(context, "D", sentences);
        if(!validationResult.valid) {
            postContentItems.add("0");
            postContentItems.add(validationResult.word);
            // The cleaned content is contactContent from AppUtils, lowercased before the matched
            // text is removed.
            postContentItems.add(contactContent.toLowerCase().replace(validationResult.word.toLowerCase(),"").trim());
            return postContentItems;
        }

        // Type-2 entries are checked only after the combined check passes, and against the raw
        // untrimmed content.
        validationResult = DateUtils.findBannedWordType2(context, "D", content);
        if(!validationResult.valid) {
            postContentItems.add("2");
            postContentItems.add(validationResult.word);
            postContentItems.add(contactContent.toLowerCase().replace(validationResult.word.toLowerCase(),"").trim());
            return postContentItems;
        }

        return postContentItems;
    }

    static public ValidationResult findEmailDomainTypo(String email) {
        email = email.toLowerCase();
        String[] emailSplit = email.split("@");
        String domain = emailSplit.length > 1 ? emailSplit[1].trim() : "";

        ValidationResult validationResult = new ValidationResult();
        validationResult.valid = true;

        validationResult = matchDomain(domain, "naver.com", new String[] {
                "maver.com", "naber.com", "nacer.com", "naevr.com", "nave.com",
                "navet.com", "navrr.com", "nver.com", "naver.net", "naver.co.kr"
        });

        if(!validationResult.valid) {
            return validationResult;
        }

        validationResult = matchDomain(domain, "gmail.com", new String[] {
                "gmai.com", "gmill.com", "gamil.com", "gmain.com", "gmaim.com",
                "gmeil.com", "gmail.net", "gmail.co.kr"
        });

        if(!validationResult.valid) {
            return validationResult;
        }
        validationResult = matchDomain(domain, "daum.net", new String[] {
                "daun.net", "dqum.net", "duam.net", "daum.met", "daum.ne",
                "daum.nt", "daum.ney", "daum.com", "daum.co.kr",
        });

        if(!validationResult.valid) {
            return validationResult;
        }

        validationResult = matchDomain(domain, "hanmail.net", new String[] {
                "hamail.net", "hamnail.net", "hanmaim.net", "hanmal.net", "hanmil.net",
                "hanmail.met", "hanmail.ne", "hanmail.nt", "hanmail.ney", "hanmail.com", "hanmail.co.kr"
        });

        if(!validationResult.valid) {
            return validationResult;
        }

        return validationResult;
    }

    /**
     * Exact comparison only; each typo is lower-cased to match the lower-cased input.
     */
    static private ValidationResult matchDomain(String inputDomain, String answerDomain, String[] typoDomains) {
        ValidationResult validationResult = new ValidationResult();
        validationResult.valid = true;

        for(String typoDomain: typoDomains) {
            if(inputDomain.equals(typoDomain.toLowerCase())) {
                validationResult.valid = false;
                validationResult.reason = answerDomain;
                validationResult.word = typoDomain;
                return validationResult;
            }
        }

        return validationResult;
    }
}
