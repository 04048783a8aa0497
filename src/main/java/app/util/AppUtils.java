/*
 * Static helpers for an Android app: styled text spans built with lazily loaded asset fonts, fonts
 * applied to TextViews from XML attributes, soft-keyboard control, simple dialogs, and scanning
 * free text for contact details. Typefaces are shared process-wide, either in the four static
 * Typeface fields filled by getTypeface or in typefaceCache keyed by asset file name, which
 * applyCustomFont and applyDefaultFont fill. extractContactsFromList runs extractContactInfo once
 * per note and merges the results, and lookupLevel delegates to lookupLevelRange, which reads
 * values from AppConfig.cacheMap. The remaining methods query installed packages, carrier, screen
 * size and app version, hash strings and format numbers.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import span.CustomTypefaceSpan;

import com.peldavio.someday.R;

import model.TextSpanItem;
import app.validation.ValidationResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.dialog.StyleableAttrIds;

public abstract class AppUtils {


    /**
     * Logger.verbose picks which store URI is opened.
     */
    public static void openAppStore(Context context){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 구글 플레이 스토어
            if( Logger.verbose){
                intent.setData(Uri.parse("market://details?id=com.peldavio.someday"));
            }else{
                // onestore
                intent.setData(Uri.parse("onestore://common/product/0000758760"));
            }
            // If starting the activity throws, for example because no installed app handles the
            // scheme, the exception is caught below and only logged.
            context.startActivity(intent);
        }
        catch(Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The four Typeface fields start null and are filled on first use by getTypeface, then reused
     * for the rest of the process.
     */
    public static Typeface regularTypeface = null;
    public static Typeface boldTypeface = null;
    public static Typeface lightTypeface = null;
    public static Typeface penTypeface = null;
    /**
     * Style keys compared by getTypeface; any other value falls back to the regular face.
     */
    public static String fontStyleBold = "bold";
    public static String fontStyleLight = "light";
    public static String fontStyleRegular = "regular";
    public static String fontStylePen = "pen";
    /**
     * Raw map from asset file name to Typeface, filled by applyCustomFont and applyDefaultFont; it
     * is separate from the four fields above, so the same font file can be loaded once for each.
     */
    public static Map typefaceCache = new HashMap();

    /**
     * Returns defaultValue for null, whitespace-only or "null" input, otherwise the trimmed
     * string; for example "  abc " gives "abc".
     */
    public static String getStringOrDefault(String str , String defaultValue) {
        if( isBlank( str )) {
            return defaultValue;
        }
        return trimToEmpty( str );
    }

    public static String trimToEmpty(String str) {
        String  result = "";
        try {
            // The text "null" in any letter case counts as empty; the comparison runs before
            // trimming, so " null " comes back as "null".
            if( str != null && !"NULL".equals(str.toUpperCase())) {
                result = str.trim();
            }
        }
        catch(Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True exactly when trimToEmpty yields "", which covers null, whitespace-only and "null"
     * input.
     */
    public static boolean isBlank(String str) {
        boolean isBlank = false;
        if ("".equals(AppUtils.trimToEmpty(str))) {
            isBlank = true;
        }
        return  isBlank;
    }

    /**
     * textSpan 문자열 설정(폰트)
     * @param spannable SpannableStringBuilder
     * @param s String
     * @param f String
     * @param fontStyle String
     */
    public static void setFontSpan(Context context, SpannableStringBuilder spannable, String s, String f, String fontStyle) {
        Typeface robotoLight = AppUtils.getTypeface(context, fontStyle);

        // Only the first occurrence of f is styled, and its indexes come from s, so spannable must
        // hold the same text; INCLUSIVE_INCLUSIVE lets text later inserted at either edge take the
        // same font.
        if (s.contains(f) == true) {
            CustomTypefaceSpan normalTypeSpan = new CustomTypefaceSpan("", robotoLight);
            spannable.setSpan(normalTypeSpan, s.indexOf(f), s.indexOf(f) + f.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Indexes are taken from s, so spannable must hold the same text as s and f must occur in it;
     * only the first occurrence is colored.
     */
    public static void setColorSpan(SpannableStringBuilder spannable, String s, String f, int color) {
        spannable.setSpan(new ForegroundColorSpan(color), s.indexOf(f), s.indexOf(f)+ f.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same as setColorSpan, but the color is parsed from a string such as "#RRGGBB" or "#AARRGGBB"
     * by Color.parseColor.
     */
    public static void setColorSpanByHex(SpannableStringBuilder spannable, String s, String f, String hexColor) {
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor(hexColor)), s.indexOf(f), s.indexOf(f)+ f.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setSecondOccurrenceColorSpan(SpannableStringBuilder spannable, String s, String targetString, String hexColor) {
        int firstIndex = s.indexOf(targetString);

        // Searching from firstIndex + 1 lets the second match overlap the first: for s "aaa" and
        // target "aa", firstIndex is 0 and secondIndex is 1. The target must occur at least twice.
        int secondIndex = s.indexOf(targetString, firstIndex + 1);

        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor(hexColor)),
                secondIndex, secondIndex + targetString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * style is a Typeface style constant for StyleSpan and textSize is in pixels, as
     * AbsoluteSizeSpan(int) reads it; null or empty text yields an empty builder with no spans.
     */
    public static SpannableStringBuilder createStyledText(String text, int style, int color, int textSize) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        content.clear();
        if ( text != null && !text.equals("")) {
            content.append(text);
            try {
                content.setSpan(new StyleSpan(style), 0, text.length(), Spannable.SPAN_COMPOSING);
                content.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new AbsoluteSizeSpan(textSize), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } catch (Exception e) {
                Logger.logException(e);
                Log.d("", "setTextStyle() -->  " + e.getMessage());
            }
        }

        return content;
    }

    /**
     * Joins all run texts into one string, then gives each run spans over its own slice, so each
     * run's offsets are running sums of the lengths before it.
     */
    public static void applyStyledRuns(Context context, List<TextSpanItem> runs, TextView view) {
        StringBuilder fullText = new StringBuilder();
        for (TextSpanItem t : runs) {
            fullText.append(t.getText());
        }
        String head = fullText.toString();
        Typeface regular = AppUtils.getTypeface(context, fontStyleRegular);
        Typeface bold = AppUtils.getTypeface(context, fontStyleBold);
        Typeface light = AppUtils.getTypeface(context, fontStyleLight);
        Spannable spannable = new SpannableStringBuilder(head);
        // 생성된 span을 추가한다.
        int startIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < runs.size(); i++) {
            TextSpanItem span = runs.get(i);
            // Font type is matched in lower case, so "Bold" picks the bold face; any value other
            // than bold or light, including pen, gets regular. getFontType must not return null.
            String fontType = span.getFontType().toLowerCase();
            String colorCode = span.getColorCode();
            String text = span.getText();
            int textSize = span.getTextSize();

            Logger.logDebug( String.format("setTextStyle, font : %s, text : %s, color : %s", fontType, text, colorCode));
            Typeface selectTypeface = regular;
            if( "bold".equals(fontType)) {
                selectTypeface = bold;
            }
            else if( "light".equals(fontType)) {
                selectTypeface = light;
            }

            // For runs "Hi " and "there", the first pass covers [0,3) and the second [3,8),
            // matching their positions in head.
            startIndex = endIndex ;
            endIndex = startIndex + text.length();

            CustomTypefaceSpan span1 = new CustomTypefaceSpan("", selectTypeface);
            spannable.setSpan(span1, startIndex, endIndex, Spannable.SPAN_POINT_POINT);
            // A color span is added only when DateUtils.isEmpty reports colorCode as non-empty.
            if (!DateUtils.isEmpty(colorCode)) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)),
                        startIndex, endIndex,
                        Spannable.SPAN_POINT_POINT);
            }
            // A size of zero or less leaves the view's own text size in place; a positive size is
            // applied in pixels.
            if (textSize > 0) {
                spannable.setSpan(new AbsoluteSizeSpan(textSize),
                        startIndex, endIndex,
                        0);
            }
        }

        // With a null view the spannable is built and then dropped.
        if (view != null) {
            view.setText(spannable);
        }
    }

    /**
     * 요소의 xml 설정에 따라 폰트를 가져와 설정한다.
     * @param attrs attribute set
     * @param tv Widget Element
     */
    public static void applyCustomFont(AttributeSet attrs, TextView tv) {
        //---------------------------------------------------------
        //이 구문을 삽입해야 디자인 에디터에 미리보기가 적용된다.
        //---------------------------------------------------------
        if (tv.isInEditMode()) {
            return;
        }

        Context context = tv.getContext();
        // Index 0 of StyleableAttrIds.fontAttrs holds the font name read below; ta must be
        // recycled on every exit after this point.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrIds.fontAttrs);
        String fontName = ta.getString(0);
        // Only an absent android:textSize triggers the 14dp default, so layouts that set a size
        // keep it.
        String textSize = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
        if( textSize == null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
        }

        //기본 폰트
        String fileName = getFontFileName(fontName);
        // Fonts are cached by resolved file name, so views using the same font share one Typeface
        // and the asset is read once.
        if (typefaceCache.containsKey(fileName)) {
            tv.setTypeface((Typeface) typefaceCache.get(fileName));
        } else {
            try {
                //여기서 assets 경로의 폰트를 읽어서 폰트 객체를 가져온다.
                Typeface typeface = Typeface.createFromAsset(tv.getContext().getAssets(), context.getString(R.string.assets_fonts_folder) + fileName);
                //생성한 객체를 맵에 담아둔다.
                typefaceCache.put(fileName, typeface);

                //마지막으로 해당 폰트를 적용한다.
                tv.setTypeface(typeface);
            } catch (Exception e) {
                Logger.logException(e);
                Log.w(context.getString(R.string.app_name), String.format(context.getString(R.string.typeface_not_found), fileName));
                // Recycled here as well because this return skips the recycle at the end of the
                // method.
                ta.recycle();
                return;
            }
        }
        ta.recycle();
    }

    /**
     * 기본 폰트 설정
     * @param tv
     */
    public static void applyDefaultFont(TextView tv) {
        //---------------------------------------------------------
        //이 구문을 삽입해야 디자인 에디터에 미리보기가 적용된다.
        //---------------------------------------------------------
        if (tv.isInEditMode()) {
            return;
        }

        Context context = tv.getContext();
        //기본 폰트
        String fileName = "NotoSansKR-Regular-Hestia.otf";
        if (typefaceCache.containsKey(fileName)) {
            tv.setTypeface((Typeface) typefaceCache.get(fileName));
        } else {
            try {
                //여기서 assets 경로의 폰트를 읽어서 폰트 객체를 가져온다.
                Typeface typeface = Typeface.createFromAsset(tv.getContext().getAssets(),
                                                            context.getString(R.string.assets_fonts_folder) + fileName);
                //생성한 객체를 맵에 담아둔다.
                typefaceCache.put(fileName, typeface);

                //마지막으로 해당 폰트를 적용한다.
                tv.setTypeface(typeface);
            } catch (Exception e) {
                Logger.logException(e);
                Log.w(context.getString(R.string.app_name), String.format(context.getString(R.string.typeface_not_found), fileName));
                return;
            }
        }
    }

    /**
     * 키보드 보여주기
     * @param context
     * @param input
     */
    public static void showKeyboard(Context context, EditText input) {
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Both calls pass SHOW_FORCED; any exception is logged and swallowed.
            imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
            imm.showSoftInputFromInputMethod(input.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
        }
        catch(Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts simulateTap to the view's message queue to run after 100 ms instead of running it now;
     * exceptions while posting are ignored.
     */
    public static void requestFocusDelayed(final EditText input, final boolean isPassword) {
        try {
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    simulateTap(input, isPassword);
                }
            }, 100);
        }
        catch(Exception e) {

        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch and has a single confirm button with
     * a null listener, so tapping it only dismisses.
     */
    public static void showAlertRes(Context context, int messageId) {
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(R.string.confirm, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Same as showAlertRes but takes the message text directly.
     */
    public static void showAlert(Context contex, String message) {
        new AlertDialog.Builder(contex)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, null)
                .setCancelable(false)
                .show();
    }

    /**
     * 본문내용에서 전화번호를 추출한다.
     * @param context
     * @param title
     * @param note
     * @param email
     * @param phone
     * @return
     */
    public static HashMap<String, Object> extractContactInfo(Context context, String title, String note, String email, String phone){
        // Scans note for contact details, removes each one found, and returns a map with
        // "isContact" (Boolean), "contact" (matches joined by newlines) and "content" (the
        // remaining text, trimmed). title is only passed to DateUtils.findBannedWordType3.
        int countContact = 0;
        HashMap<String, Object> resultMap = new HashMap<>();
        List<String> validations = new ArrayList<String>();
        // Three digit groups starting with 0, 1 and a digit, then 3 or 4 digits, then 4 digits,
        // with up to three characters between groups, so "010-1234-5678" matches.
        validations.add("(0.{0,1}1.{0,1}[0-9]).{0,3}(([0-9].{0,1}){2,3}[0-9]).{0,3}(([0-9].{0,1}){3}[0-9])");
        // Email-like tokens; the unescaped '.' in the domain group matches any character.
        validations.add("[_0-9a-zA-Z-]+@[0-9a-zA-Z-]+(.[_0-9a-zA-Z-]+)*");
        // A 1 followed by three digits, one optional character and four digits, for example
        // "1234-5678".
        validations.add("1(?:\\d{3}).{0,1}\\d{4}");
        validations.add("\\b01[0-1,6-9]\\b");
        Pattern pattern;
        String sourceString = note;
        String matchString = "";
        String replaceString = "";
        if( validations.size() > 0 ) {
            for(int i = 0 ; i < validations.size(); i++) {
                pattern = Pattern.compile(  validations.get(i) );
                Matcher matcher = pattern.matcher(sourceString);

                // Each hit is replaced by as many spaces as it has characters, and the matcher is
                // rebuilt on the new string so the search starts over. The spaces cannot match any
                // pattern, so the loop ends. replace removes every copy of the matched text, but
                // the count rises once per find.
                while ( matcher.find() ) {
                    countContact ++;
                    replaceString = "";
                    for( int k = 0 ; k < matcher.group().length(); k++) {
                        replaceString = replaceString + " " ;
                    }
                    matchString += matcher.group() + "\n";
                    sourceString = sourceString.replace(matcher.group(), replaceString);
                    matcher = pattern.matcher(sourceString);
                }
            }
        }
        // Only the part before '@' of email is searched, case-insensitively, and Pattern.quote
        // makes its characters literal when every occurrence is deleted.
        if(!DateUtils.isEmpty(email)) {
            String[] emailParts = email.split("@");
            if (emailParts.length > 0) {
                String idEmail = emailParts[0];
                if (sourceString.toLowerCase().contains(idEmail.toLowerCase())) {
                    countContact++;
                    matchString += idEmail + "\n";
                    sourceString = Pattern.compile(Pattern.quote(idEmail), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(sourceString).replaceAll("");
                }
            }
        }
        // Hyphens are stripped, so "010-1234-5678" is searched as "01012345678".
        if( phone != null && phone.contains("-")) {
            phone = phone.replaceAll("-", "");
        }
        // A non-empty phone must be at least three characters long here, for substring(3) below.
        if( !DateUtils.isEmpty(phone)) {
            if (sourceString.contains(phone)) {
                countContact++;
                matchString += phone + "\n";
                sourceString = sourceString.replaceAll(phone, "");
            }
            // 앞 세 자리를 뺀 나머지 번호도 찾아서 제거한다.
            String phone_end = phone.substring(3, phone.length());
            Logger.logDebug("phone_end : " + phone_end);
            // For "01012345678", phone_end is "12345678", which catches the number written without
            // its first three digits.
            if (sourceString.contains(phone_end)) {
                countContact++;
                matchString += phone_end + "\n";
                sourceString = sourceString.replaceAll(phone_end, "");
            }

        }

        // When the result from DateUtils.findBannedWordType3 is not valid, result.word counts as
        // one more contact and is removed from content.
        ValidationResult result = DateUtils.findBannedWordType3(context, title, note);
        if( !result.valid ) {
            countContact ++;
            matchString += result.word + "\n";
            sourceString = sourceString.replaceAll(result.word,"");
        }

        resultMap.put("isContact", countContact > 0 ? true : false);
        resultMap.put("contact", matchString);
        resultMap.put("content", sourceString.trim());

        return resultMap;
    }

    /**
     * Runs extractContactInfo on each note and joins the trimmed contact strings with ", ";
     * "isContact" is true if any note had a match, and "content" is always empty.
     */
    public static HashMap<String, Object> extractContactsFromList(Context context, String title, List<String> notes, String email, String phone) {
        boolean isContact = false;
        String contact = "";
        String content = "";
        String matchContact = "";
        int countValidations = 0;

        HashMap<String, Object> result = new HashMap<>();

        for ( String note: notes) {
            HashMap<String, Object> noteResult = extractContactInfo(context, title, note, email, phone);
            isContact = (boolean) noteResult.get("isContact");
            contact  = (String) noteResult.get("contact");
            content  = (String) noteResult.get("content");
            if( isContact ) {
                matchContact += DateUtils.isEmpty(matchContact) ? contact.trim() : ", " + contact.trim();
                countValidations ++;
            }
        }


        result.put("isContact", countValidations > 0 ? true : false);
        result.put("contact",   matchContact );
        result.put("content",   "");

        return result;
    }


    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the & 0xF drops sign
     * extension, so byte -1 becomes "ff" and 0x3A becomes "3a".
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for ( byte aByte : bytes ) {
            for ( int j = 0; j < 2; j++ ) {
                int    value;
                int    temp = ( int ) aByte;
                if ( j == 0 ) {
                    temp = temp >>> 4;
                }
                value = temp & 0xF;
                if ( value >= 0 && value <= 9 ) {
                    value += ( int ) '0';
                } else {
                    value += ( int ) 'a' - 10;
                }
                hexString.append( ( char ) value );
            }
        }
        return hexString.toString();
    }

    /**
     * Returns the SHA-1 digest of str's ISO-8859-1 bytes as 40 lowercase hex characters, two for
     * each of the 20 digest bytes.
     */
    public static String sha1Hex(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[]        buffer;
        byte[]        digest;
        String        hexDigest;
        MessageDigest sha1;

        sha1   = MessageDigest.getInstance( "SHA-1" );
        buffer = str.getBytes( "iso-8859-1" );
        // ISO-8859-1 encodes at most one byte per char; a surrogate pair becomes a single byte.
        // Characters outside that set are encoded as '?'.
        sha1.update( buffer, 0, buffer.length );
        digest    = sha1.digest();
        hexDigest = toHexString( digest );
        return hexDigest;
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return  versionName;
    }

    /**
     * 이미지 정보 가져오기
     * @param context
     * @param uri
     * @return BitmapFactory.Options
     */
    public static BitmapFactory.Options getImageBounds(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            // In bounds-only mode decodeStream fills outWidth, outHeight and outMimeType without
            // allocating pixels and returns null, which is why its return value is ignored.
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // On FileNotFoundException or IOException the options are returned without a completed
        // decode.
        return  options;
    }

    /**
     * applyDimension multiplies by display density and the cast truncates: 10 dp at density 2.625
     * gives 26.25, returned as 26.
     */
    public static int dpToPx(Resources res, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }


    /**
     * Dp to px
     * @param resources
     * @param dp
     * @return
     */
    public static int dpToPixels(Resources resources, int dp) {
        // Same computation as dpToPx, truncating toward zero.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }


    /**
     * Fills a new Point with the default display's size in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    /**
     * 보호자 등의 상태 쿼리
     * @param guardianState
     * @param myState
     * @param kidState
     * @return
     */
    public static int lookupLevel(int guardianState, int myState, int kidState) {
        // Passes kidState as both kid states, so each of the two pairs is in effect looked up
        // once.
        return AppUtils.lookupLevelRange(guardianState, myState, kidState, kidState);
    }

    /**
     * Looks up the four "state-kidState" keys in AppConfig.cacheMap, keeps the smallest value
     * found starting from 100, then maps it to a level below.
     */
    public static int lookupLevelRange(int guardianState, int myState, int kidStateA, int kidStateB) {
       try {
           int min = 100;
           String  key = guardianState + "-" + kidStateA;

           if( AppConfig.cacheMap.containsKey(key)) {
               int  value = (int)AppConfig.cacheMap.get(key);
               if( value < min) {
                   min = value;
               }
           }


           key = guardianState + "-" + kidStateB;
           if( AppConfig.cacheMap.containsKey(key)) {
               int  value = (int)AppConfig.cacheMap.get(key);
               if( value < min) {
                   min = value;
               }
           }

           key = myState + "-" + kidStateA;
           if( AppConfig.cacheMap.containsKey(key)) {
               int  value = (int)AppConfig.cacheMap.get(key);
               if( value < min) {
                   min = value;
               }
           }

           key = myState + "-" + kidStateB;
           if( AppConfig.cacheMap.containsKey(key)) {
               int  value = (int)AppConfig.cacheMap.get(key);
               if( value < min) {
                   min = value;
               }
           }

           // 0 gives 0, 1 to 5 give 10, 6 to 10 give 20, 11 to 15 give 30, 16 to 20 give 40, and
           // anything above 20, including the starting 100 when no key exists, gives -1. For
           // example, values 12 for "3-7" and 4 for "2-7" give min 4 and result 10.
           if( min == 0 ) {
               return 0;
           }
           else if( min >= 0 && min <= 5) {
               return 10;
           }
           else if( min <= 10 ) {
               return 20;
           }
           else if( min <= 15 ) {
               return 30;
           }
           else if( min <= 20 ) {
               return 40;
           }
           else {
               return -1;
           }

       } catch (NullPointerException e) {
           // A null cacheMap, or a key mapped to null that the (int) cast unboxes, throws
           // NullPointerException and gives -1.
           return -1;
       }
    }


    /**
     * Returns a page deep link built from pagerName when the package checked below is installed,
     * otherwise url; other exceptions are logged and also return url.
     */
    public static String resolveFacebookUrl(Context context, String url , String pagerName) {
        PackageManager packageManager = context.getPackageManager();

        // package manager를 통해서 페북 패키지가 있는지 여부를 확인합니다.
        try {
            packageManager.getPackageInfo("com.facebook.katana", 0);
            return "fb://page/" + pagerName;
        } catch (PackageManager.NameNotFoundException e) {
            return url; //normal web url
        } catch(Exception e) {
            Logger.logException(e);
        }

        return url;
    }

    /**
     * fontStyle is compared with equals, so it must not be null; unknown styles share the regular
     * face. Assets are read from "font/" directly, not through R.string.assets_fonts_folder.
     */
    public static Typeface getTypeface(Context context, String fontStyle){
        if(fontStyle.equals(fontStyleBold)) {
            if (boldTypeface == null) {
                boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
            }
            return boldTypeface;
        } else if(fontStyle.equals(fontStyleLight)) {
            if (lightTypeface == null) {
                lightTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Light-Hestia.otf");
            }
            return lightTypeface;
        } else if(fontStyle.equals(fontStylePen)) {
            if (penTypeface == null) {
                penTypeface = Typeface.createFromAsset(context.getAssets(), "font/NanumPen.ttf");
            }
            return penTypeface;
        }
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
        }
        return regularTypeface;
    }

    /**
     * Maps the XML font attribute value to an asset file name; empty or unrecognised names give
     * the regular file, and the last four names are already file names that map to themselves.
     */
    private static String getFontFileName(String fontName) {
        String fileName = "NotoSansKR-Regular-Hestia.otf"; // default
        if( DateUtils.isEmpty(fontName)) {
          return fileName;
        }
        if( fontName.equals("Noto_Bold")) {
            fileName = "NotoSansKR-Bold-Hestia.otf";
        }
        else if( fontName.equals("Noto_Light")) {
            fileName = "NotoSansKR-Light-Hestia.otf";
        }
        else if( fontName.equals("NanumPen")) {
            fileName = "NanumPen.ttf";
        }
        else if( fontName.equals("Roboto-Light.ttf")) {
            fileName = "Roboto-Light.ttf";
        }
        else if( fontName.equals("Roboto-Medium.ttf")) {
            fileName = "Roboto-Medium.ttf";
        }
        else if( fontName.equals("Roboto-Regular.ttf")) {
            fileName = "Roboto-Regular.ttf";
        }
        else if (fontName.equals("Roboto-Thin.ttf")) {
            fileName = "Roboto-Thin.ttf";
        }

        return  fileName;
    }

    /**
     * Does nothing for a null context or field; otherwise hides the keyboard tied to the field's
     * window token and logs any exception.
     */
    public static void hideKeyboard(Context context, EditText editTextInput) {
        if( context == null || editTextInput == null) {
            return;
        }
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if( manager != null ) {
                manager.hideSoftInputFromWindow(editTextInput.getWindowToken(), 0);
            }
        }
        catch(Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Takes the operator string from the SIM, or from the configuration's mcc and mnc when the SIM
     * reports none, strips "450", then every "0", then "12", and maps what remains by the first
     * matching test below; 0 means nothing matched or context was null.
     */
    public static int getCarrierCode(Context context) {
        int  carrier = 0;
        if( context != null) {
            TelephonyManager   manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String             teleName = manager.getSimOperator();
            if( TextUtils.isEmpty(teleName)) {
                Configuration conf = context.getResources().getConfiguration();
                // mnc is an int here, so leading zeros are lost: mcc 450 and mnc 5 give "4505".
                teleName = conf.mcc + String.valueOf(conf.mnc);
            }
            // 450, 0, 12 를 제거한 나머지 숫자로 통신사 코드를 정한다.
            String operatorAgnecy = teleName;
            operatorAgnecy = operatorAgnecy.replaceAll("450", "");
            operatorAgnecy = operatorAgnecy.replaceAll("0", "");
            operatorAgnecy = operatorAgnecy.replaceAll("12", "");
            Logger.logError( "getTeleName:: operatorAgnecy " + operatorAgnecy );
            // Tests run in order, so "2" or "8" wins over later digits. For example "45005"
            // becomes "05" then "5", giving 1; "45011" becomes "11", giving 5; "45008" becomes
            // "8", giving 2.
            if( operatorAgnecy.contains("2") || operatorAgnecy.contains("8")) {carrier=2;}
            else if( operatorAgnecy.contains("7")) {carrier=6;}
            else if( operatorAgnecy.contains("5")) {carrier=1;}
            else if( operatorAgnecy.contains("11")) {carrier=5;}
            else if( operatorAgnecy.contains("6")) {carrier=3;}
            Logger.logError("carrier : " + carrier);
        }

        return carrier;
    }


    /**
     * Display Comma for Number
     * @param str
     * @return
     */
    public static String formatWithCommas( String str) {
        // Parses str as a float and formats it with ',' every three digits and no fraction:
        // "1234567" gives "1,234,567", and "1234.5" rounds half-even to "1,234". Unparseable input
        // is logged and returned unchanged.
        DecimalFormat            decimalFormat = new DecimalFormat("#,###");
        DecimalFormatSymbols     decimalFormatSymbol = new DecimalFormatSymbols();
        decimalFormatSymbol.setGroupingSeparator(',');

        decimalFormat.setGroupingSize(3);
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbol);
        try {
            float value = Float.parseFloat(str);
            return decimalFormat.format(value).toString();
        }
        catch(Exception e) {
            Logger.logException(e);
        }

        return str;
    }



    /**
     * Scans every installed package for one exact package name and stops at the first hit; any
     * exception counts as not installed.
     */
    public static boolean hasNaverSearchInstalled(Context context) {
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packList = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                if (packInfo != null) {
                    if (packInfo.packageName != null && packInfo.packageName.equals("com.nhn.android.search")) {
                        installed = true;
                        break;
                    }
                }
            }
        }
        catch( Exception e) {
        }
        return installed;
    }


    /**
     * 모바일 인증 앱이 설치되어 있는지 확인한다.
     * @param context
     * @return
     */
    public static boolean hasMobileAuthInstalled(Context context) {
        // Same scan as hasNaverSearchInstalled, but true as soon as any of three package names is
        // found.
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packList = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (int i = 0; i < packList.size(); i++) {
                PackageInfo packInfo = packList.get(i);
                if (packInfo != null) {
                    if (packInfo.packageName != null) {
                        if (packInfo.packageName.equals("com.sktelecom.tauth")) {
                            installed = true;
                            // tPhone 유심(모바일 인증)	com.sktelecom.tauth
                            break;
                        } else if (packInfo.packageName.equals("com.kt.ktauth")) {
                            // KT 내친구(모바일 인증)	com.kt.ktauth
                            installed = true;
                            break;
                        } else if (packInfo.packageName.equals("com.lguplus.smartotp")) {
                            // LG U+ 스마트OTP(모바일 인증)	com.lguplus.smartotp
                            installed = true;
                            break;
                        }
                    }
                }
            }
        }
        catch( Exception e) {
        }
        return installed;
    }

    /**
     * 이메일 형식 확인
     * @param target
     * @return
     */
    public static boolean isValidEmail(String target) {
        String EMAIL_ADDRESS_PATTERN =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,15}$";

        return Pattern.compile(EMAIL_ADDRESS_PATTERN, Pattern.CASE_INSENSITIVE).matcher(
                target).matches();
    }

    /**
     * 모든 페이지를 다 지우고 앱을 종료한다.
     * @param context
     */
    public static void exitApp(Activity context) {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity; System.exit then ends the process.
        context.finishAffinity();
        System.exit(0);
    }


    /**
     * 현재 터치한동작을 시뮬레이트해준다.
     * @param editText
     * @param isPassword
     */
    private static void simulateTap(EditText editText, boolean isPassword) {
        //simulate touch
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                                       SystemClock.uptimeMillis(),
                                                       MotionEvent.ACTION_DOWN, 0, 0, 0));

        // Together with the down event above, this up event at (0,0) is dispatched to the EditText
        // as a tap at its top-left corner, using the current uptime for both times.
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_UP, 0, 0, 0));
        // Only password fields get the cursor moved; other fields keep the cursor where the tap
        // left it.
        if( isPassword) {
            //move cursor to end
            editText.setSelection(editText.getText().toString().length());
        }
    }
}
