package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;
import com.squareup.picasso.Picasso;
import java.util.Calendar;

import image.ImageLoadCallback;
import image.PhotoTransformation;
import app.util.AppState;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;

public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ScreenUtils.Callback {
    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    private static int savedIndex;
    private PhotoTransformation photoTransformation;
    private LinearLayout bottomContainer;
    private AnyTextView headerText;
    private AnyTextView likeFilterTitle4;
    private int pageCount;
    private AnyTextView counterView;
    /**
     * Keep Sunday first: bind indexes this array with Calendar.DAY_OF_WEEK minus 1.
     */
    final String[] weekdayNames = {"일", "월", "화", "수", "목", "금", "토"};
    private int attemptCount = 0;
    private boolean autoRefresh = true;
    private String banner1Text = "";
    private boolean csShown = false;

    public class CardAdapter extends ArrayAdapter {

        /**
         * Holds the views of one card and handles its taps. Views are looked up once here, and
         * content is filled per position by bind.
         */
        private class CardViewHolder implements View.OnClickListener {

            private int position;

            private ConstraintLayout tagLayout;
            private AnyTextView appealTag1;
            private AnyTextView appealTag2;
            private AnyTextView appealTag3;
            private View cardBg;
            private View nameSpace;
            private View relationLayout;
            private TextView relation1;
            private TextView relation2;
            private TextView dDayView;
            private TextView dateView;
            private ImageView photoView;
            private ImageButton someButton;
            private AnyTextView nicknameView;
            private TextView ageAreaView;
            private AnyTextView distanceView;
            private TextView contactView;
            private ImageView likeStateView;
            private TextView interview1View;
            private TextView interview2View;
            private LinearLayout bottomLayout;
            private ConstraintLayout questionMarkLayout;
            private ConstraintLayout oneMoreLayout;
            private ImageButton oneMore1Button;
            private ImageButton oneMore2Button;

            /**
             * The position argument is not stored. The field is set only by bind, so taps depend
             * on bind having run.
             */
            CardViewHolder(View view, int position) {

                tagLayout = view.findViewById(R.id.LL_appeal_tag);
                // The tag views, cardBg and nameSpace are looked up only when genderCode is 2 and
                // stay null otherwise. bind uses them under the same check, so genderCode must not
                // change between creating a holder and binding it.
                if(UserInfo.genderCode == 2) {
                    appealTag1 = view.findViewById(R.id.ATV_appeal_tag_1);
                    appealTag2 = view.findViewById(R.id.ATV_appeal_tag_2);
                    appealTag3 = view.findViewById(R.id.ATV_appeal_tag_3);
                    cardBg = view.findViewById(R.id.View_card_bg);
                    nameSpace = view.findViewById(R.id.View_card_name_space);
                }
                relationLayout = view.findViewById(R.id.lly_relation);
                relation1 = view.findViewById(R.id.tv_relation1);
                relation2 = view.findViewById(R.id.tv_relation2);
                dDayView = view.findViewById(R.id.TV_d_day);
                dateView = view.findViewById(R.id.tv_date);
                photoView = view.findViewById(R.id.iv_photo);
                nicknameView = view.findViewById(R.id.tv_nickname);
                ageAreaView = view.findViewById(R.id.tv_age_area);
                distanceView = view.findViewById(R.id.ATV_distance);
                interview1View = view.findViewById(R.id.TV_interview_1);
                interview2View = view.findViewById(R.id.TV_interview_2);
                contactView = view.findViewById(R.id.TV_contact_value);
                likeStateView = view.findViewById(R.id.iv_like_state);
                questionMarkLayout = view.findViewById(R.id.rly_question_mark);
                someButton = view.findViewById(R.id.ib_some);
                oneMoreLayout = view.findViewById(R.id.ll_one_more);
                oneMore1Button = view.findViewById(R.id.ib_one_more1);
                oneMore2Button = view.findViewById(R.id.ib_one_more2);

                // 이벤트 리스너
                view.findViewById(R.id.ib_photo).setOnClickListener(this);
                someButton.setOnClickListener(this);
                view.findViewById(R.id.ib_background).setOnClickListener(this);
                // bottomLayout stays null unless hasNewNoticeFlag was set when the holder was
                // made, which is why bind checks for null as well.
                if(hasNewNoticeFlag) {
                    bottomLayout = view.findViewById(R.id.include_bottom_cs);

                }
            }

            /**
             * Everything shown on the card comes from matchList at this position.
             */
            public void bind(int position) {
                this.position = position;
                final CardItem item = (CardItem) matchList.get(position);
                if(UserInfo.genderCode == 2) {
                    ViewGroup.LayoutParams relationLayoutParams = relationLayout.getLayoutParams();
                    ViewGroup.LayoutParams cardBgParam = cardBg.getLayoutParams();
                    // Without tags, the relation strip and card background both take height
                    // filterIndex. With tags they take sortIndex.
                    if (item.getItems() == null) {
                        if (tagLayout.getVisibility()!=View.GONE) tagLayout.setVisibility(View.GONE);
                        relationLayoutParams.height = filterIndex;
                        cardBgParam.height = filterIndex;
                        relationLayout.setLayoutParams(relationLayoutParams);
                        cardBg.setLayoutParams(cardBgParam);

                    } else {
                        if (tagLayout.getVisibility()!=View.VISIBLE) tagLayout.setVisibility(View.VISIBLE);
                        relationLayoutParams.height = sortIndex;
                        cardBgParam.height = sortIndex;
                        relationLayout.setLayoutParams(relationLayoutParams);
                        cardBg.setLayoutParams(cardBgParam);
                    }
                    // charLength is a running total over all tags. With isHolding on and tags of
                    // 5, 5 and 3 characters, the totals are 5, 10 and 13, so the loop stops before
                    // the third tag: tagCount is 2 and the third view is never filled. With
                    // isHolding off, every tag counts.
                    int charLength = 0;
                    int tagCount = 0;
                    if(item.getItems() != null) {
                        for (int i = 0; i < item.getItems().length(); i++) {
                            String appealTag = item.getItems().optString(i);
                            charLength = charLength + appealTag.length();
                            // Stop once the tags together pass 12 characters, when that limit is on
                            if (charLength > 12) {
                                if (isHolding) {
                                    break;
                                } else {
                                    tagCount++;
                                }
                            } else {
                                tagCount++;
                            }
                            // Only the first three tags have views. Later ones add to tagCount but
                            // are not shown.
                            if (i == 0) {
                                appealTag1.setText(appealTag);
                                appealTag1.setVisibility(View.VISIBLE);
                                appealTag1.setTextColor(offerIndex);
                            } else if (i == 1) {
                                appealTag2.setText(appealTag);
                                appealTag2.setVisibility(View.VISIBLE);
                                appealTag2.setTextColor(offerIndex);
                            } else if (i == 2) {
                                appealTag3.setText(appealTag);
                                appealTag3.setVisibility(View.VISIBLE);
                                appealTag3.setTextColor(offerIndex);
                            }
                        }
                    }
                    // Each tag view keeps the visibility from its last bind, so views past
                    // tagCount are hidden here. With no tags at all, tagCount is 0 and all three
                    // are hidden.
                    if(tagCount == 2) {
                        appealTag3.setVisibility(View.GONE);
                    } else if(tagCount == 1) {
                        appealTag2.setVisibility(View.GONE);
                        appealTag3.setVisibility(View.GONE);
                    } else if(tagCount == 0) {
                        appealTag1.setVisibility(View.GONE);
                        appealTag2.setVisibility(View.GONE);
                        appealTag3.setVisibility(View.GONE);
                    }
                }
                // The date shows only for checked cards, and only while AppState.sessionHits is 0.
                if (item.isChecked() && AppState.sessionHits == 0) {
                    dateView.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(item.getCreatedAt());
                    // Calendar.MONTH counts from 0 and DAY_OF_WEEK runs from 1 (Sunday) to 7.
                    // Wednesday 5 March gives month 2+1 and weekdayNames[4-1], printed as
                    // "3/5(수)".
                    dateView.setText(String.format("%d/%d(%s)",
                            calendar.get(Calendar.MONTH)+1,
                            calendar.get(Calendar.DATE),
                            weekdayNames[calendar.get(Calendar.DAY_OF_WEEK)-1]));
                } else {
                    dateView.setVisibility(View.GONE);
                }

                if (item.isHidden() && item.getCategory() < 1) {
                    photoView.setImageResource(R.drawable.img_secret_photo);
                } else if(!Logger.debugEnabled) {
                    if (item.getDescription() != null) {
                        String url = item.getDescription();
                        // Picasso rejects an empty path but accepts null, which shows the
                        // placeholder instead.
                        if(TextValidator.isEmpty(url)) {
                            url = null;
                        }
                        if(item.getOverrideConfirmed()) {
                            Picasso.get().load(url).m(photoTransformation)
                                    .k(R.drawable.bg_img).into(photoView);
                        }else{
                            Picasso.get().load(url).d()
                                    .k(R.drawable.bg_img).into(photoView, new ImageLoadCallback() {
                                @Override
                                public void onSuccess() {
                                }
                                @Override
                                public void onError(Exception e) {
                                    // Only failures on the first card go to Logger and the
                                    // tracker, while every failure still prints its stack trace.
                                    // position is read when the callback fires, not when the load
                                    // started.
                                    if (CardViewHolder.this.position == 0) {
                                        Logger.logException(e);
                                        tracker.logActivity("error", "picasso load error : " + e.toString());
                                    }
                                    e.printStackTrace();
                                }
                            });
                        }
                    } else {
                        Picasso.get().load(R.drawable.bg_img).d().into(photoView);
                    }
                }

                // Every "--" in the label becomes "+" before display.
                dDayView.setText(item.getLabel().replace("--", "+"));
                nicknameView.setText(item.getName());

                // statusBuilder and headerBuilder are shared by all holders and cleared before
                // each use. Area codes of 0 or below are left out of the text.
                statusBuilder.delete(0, statusBuilder.length());
                if(item.getBounds()[0] > 0) {
                    statusBuilder.append(app.findArea(item.getBounds()[0]).name);
                    if (item.isSelected2()) {
                        statusBuilder.append(" ").append(app.findSubArea(item.getBounds()[0], item.getOffsets()[0]).name);
                    }
                }
                if(item.getBounds()[1] > 0) {
                    statusBuilder.append(", ").append(app.findArea(item.getBounds()[1]).name);
                    if (item.isEnabled()) {
                        statusBuilder.append(" ").append(app.findSubArea(item.getBounds()[1], item.getOffsets()[1]).name);
                    }
                }

                headerBuilder.delete(0, headerBuilder.length());
                // Cards with isRecent() and a category below 1 show the closed-age text instead of
                // getKind().
                if (item.isRecent() && item.getCategory() < 1) {
                    headerBuilder.append(getString(R.string.age2))
                            .append("(")
                            .append(getString(R.string.closed))
                            .append(")・")
                            .append(statusBuilder);
                } else {
                    headerBuilder.append(item.getKind())
                            .append("세・")
                            .append(statusBuilder);
                }
                ageAreaView.setText(headerBuilder.toString());

                if(AppState.isReady) {
                    // -1 hides the badge, 0 uses the red style, and any other value uses the blue
                    // style. Only 10, 20, 30 and 40 set a text.
                    int distanceType = AppUtils.lookupLevelRange(UserInfo.counts[0], UserInfo.counts[1], item.getOffsets()[0], item.getOffsets()[1]);
                    if(distanceType == -1) {
                        distanceView.setVisibility(View.GONE);
                    } else {
                        distanceView.setVisibility(View.VISIBLE);
                        if(distanceType == 0) {
                            distanceView.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_red_rounded);
                            distanceView.setTextColor(lastScrollTop);
                            distanceView.setText(R.string.distanceType0);
                        } else {
                            distanceView.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_blue_rounded);
                            distanceView.setTextColor(scrollDownCount);
                            if(distanceType == 10) {
                                distanceView.setText(R.string.distanceType10);
                            } else if (distanceType == 20) {
                                distanceView.setText(R.string.distanceType20);
                            } else if (distanceType == 30) {
                                distanceView.setText(R.string.distanceType30);
                            } else if (distanceType == 40) {
                                distanceView.setText(R.string.distanceType40);
                            }
                        }
                    }
                } else {
                    distanceView.setVisibility(View.GONE);
                }

                spanBuilder.delete(0, spanBuilder.length());
                spanBuilder.append(item.getExtra());
                // getExtra() must be non-empty here, because substring(0, 1) throws on an empty
                // string.
                AppUtils.setColorSpan(spanBuilder, item.getExtra(),
                        item.getExtra().substring(0, 1), scrollUpCount);
                interview1View.setText(spanBuilder);

                if (item.getCategory() == 1) {
                    if(interview2View.getVisibility()!=View.GONE) interview2View.setVisibility(View.GONE);
                } else {
                    spanBuilder.delete(0, spanBuilder.length());
                    spanBuilder.append(item.getExtraText());
                    // The same holds for getExtraText() on every card whose category is not 1.
                    AppUtils.setColorSpan(spanBuilder, item.getExtraText(),
                            item.getExtraText().substring(0, 1), scrollUpCount);
                    interview2View.setText(spanBuilder);
                    if(interview2View.getVisibility()!=View.VISIBLE) interview2View.setVisibility(View.VISIBLE);
                }

                if(item.getCategory() == -1) {
                    contactView.setVisibility(View.GONE);
                    likeStateView.setVisibility(View.GONE);
                } else if (item.getCategory() == 0) {
                    contactView.setVisibility(View.GONE);
                    likeStateView.setVisibility(View.VISIBLE);

                    // A status equal to UserInfo.stepCount takes precedence over isDeleted().
                    if(item.getStatus() == UserInfo.stepCount) {
                        likeStateView.setImageResource(R.drawable.ic_cupid1);
                    } else if(item.isDeleted())
                        likeStateView.setImageResource(R.drawable.heart_like_refused);
                    else
                        likeStateView.setImageResource(R.drawable.ic_cupid2);
                } else if (item.getCategory() == 1) {
                    likeStateView.setVisibility(View.VISIBLE);
                    likeStateView.setImageResource(R.drawable.ic_cupid3);
                    contactView.setVisibility(View.VISIBLE);
                    // For category 1, getUrl() must not be null. "1" shows getImageUrl() as a
                    // formatted phone number, and "2" shows it unchanged with the kakao icon.
                    if (item.getUrl().equals("1")) {
                        contactView.setText(BaseFragment.formatPhoneNumber(item.getImageUrl()));
                        contactView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gp_call, 0, 0, 0);
                    } else if (item.getUrl().equals("2")) {
                        contactView.setText(item.getImageUrl());
                        contactView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kakao_brown, 0, 0, 0);
                    }
                }

                // The question mark shows only for flagged cards whose override is not yet
                // confirmed.
                if(item.isFlagged2()) {
                    if(item.getOverrideConfirmed()) {
                        questionMarkLayout.setVisibility(View.GONE);
                    } else {
                        questionMarkLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    questionMarkLayout.setVisibility(View.GONE);
                }

                // Listeners are attached only on cards with isVisible2(). They are attached even
                // when the layout is then hidden because scoreValue is 3 or 4.
                if(item.isVisible2()) {
                    oneMore1Button.setOnClickListener(this);
                    oneMore2Button.setOnClickListener(this);
                    if(UserInfo.scoreValue == 3
                        || UserInfo.scoreValue == 4) {
                        oneMoreLayout.setVisibility(View.GONE);
                    } else {
                        oneMoreLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    oneMoreLayout.setVisibility(View.GONE);
                }

                if(hasNewNoticeFlag) {
                    if(bottomLayout != null) {
                        if(item.isExpanded()) {
                            bindCsViewFor(TodaySomeFragment.this, bottomLayout);
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Reset on every bind because level 5 switches both lines to scrollOffset spacing.
                // Without this, a holder last bound at level 5 would keep that spacing.
                relation1.setLineSpacing(pageCursor, 1);
                relation2.setLineSpacing(pageCursor, 1);
                // Levels not listed here leave the strip's background, texts and nameSpace as the
                // previous bind set them.
                switch (item.getLevel()) {
                    case 1:
                        relationLayout.setBackgroundResource(R.drawable.bg_gray);
                        relation1.setTextColor(Color.parseColor("#2b2b2b"));
                        relation1.setText(R.string.my);
                        relation2.setTextColor(Color.parseColor("#2b2b2b"));
                        relation2.setText(R.string.ideal_type);
                        relation2.setVisibility(View.VISIBLE);
                        // nameSpace exists only when genderCode is 2, hence the null check in each
                        // case. It is shown only for level 6.
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        relationLayout.setBackgroundResource(R.drawable.bg_gray);
                        relation1.setTextColor(Color.parseColor("#2b2b2b"));
                        relation1.setText(R.string.i);
                        relation2.setTextColor(Color.parseColor("#2b2b2b"));
                        relation2.setText(R.string.ideal_type);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        relationLayout.setBackgroundColor(Color.parseColor("#5ad3d4"));
                        relation1.setTextColor(Color.parseColor("#ffffff"));
                        relation1.setText(R.string.today);
                        relation2.setTextColor(Color.parseColor("#ffffff"));
                        relation2.setText(R.string.some_plus);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        relationLayout.setBackgroundColor(Color.parseColor("#41beff"));
                        relation1.setTextColor(Color.parseColor("#ffffff"));
                        relation1.setText(R.string.charm_rate3);
                        relation2.setTextColor(Color.parseColor("#ffffff"));
                        relation2.setText(R.string.top);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        relation1.setLineSpacing(scrollOffset, 1);
                        relation2.setLineSpacing(scrollOffset, 1);
                        relationLayout.setBackgroundColor(Color.parseColor("#ff9900"));
                        relation1.setTextColor(Color.parseColor("#ffffff"));
                        relation1.setText(R.string.notmissout1);
                        relation2.setTextColor(Color.parseColor("#ffffff"));
                        relation2.setText(R.string.notmissout2);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        relationLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.ps_purple));
                        relation1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        relation1.setText(R.string.ps_card_name_1);
                        relation2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        relation2.setText(R.string.ps_card_name_2);
                        relation2.setVisibility(View.VISIBLE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 9:
                        relationLayout.setBackgroundResource(R.drawable.bg_gray);
                        relation1.setTextColor(Color.parseColor("#2b2b2b"));
                        relation1.setText(R.string.bonus);
                        relation2.setVisibility(View.GONE);
                        if(nameSpace!=null) {
                            nameSpace.setVisibility(View.GONE);
                        }
                        break;


                }
            }

            @Override
            public void onClick(View v) {
                // position was stored at the last bind. If matchList has shrunk since, the tap is
                // dropped and the list is redrawn instead of reading past the end.
                if (matchList.size() <= position) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                CardItem item = (CardItem) matchList.get(position);
                switch (v.getId()) {
                    // Keep this case directly above ib_background and ib_some: the break sits only
                    // inside the if, and the fall-through depends on that order.
                    case R.id.ib_photo: {
                        if(item.getOverrideConfirmed()) {
                            setProfilePublicAt(TodaySomeFragment.this, position, v, false);
                            break;
                        }
                        // otherwise handled like a tap on the card
                    }
                    case R.id.ib_background:
                    case R.id.ib_some: {
                        // The question-mark layout's visibility, set in bind from isFlagged2() and
                        // getOverrideConfirmed(), is the state this branch reads, so changing how
                        // bind sets it changes what a tap on the card does.
                        if (questionMarkLayout.getVisibility()
                                == View.VISIBLE || item.getOverrideConfirmed()) {
                            if (item.isArchived()) {
                                // Archived cards first show getCode() in a dialog that closes only
                                // by confirming. position is read when the user confirms.
                                new AlertDialog.Builder(TodaySomeFragment.this.getContext())
                                        .setMessage(item.getCode()).setCancelable(false)
                                        .setPositiveButton(R.string.confirm,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        setProfilePublicAt(
                                                                TodaySomeFragment.this,
                                                                CardViewHolder.this.position,
                                                                v,
                                                                true);
                                                    }
                                                }).show();
                            } else {
                                // The info popup appears at most twice by the stored count, and
                                // only while app.mosaicPopupShown is false. The tap that shows it
                                // does not open the profile. If either title is null or
                                // banner2Title is empty, the tap does nothing.
                                if(SomeDayPrefs.getMosaicPhotoInfoPopupCount(activity) < 2
                                        && !app.mosaicPopupShown && item.getOverrideConfirmed()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TodaySomeFragment.this.getContext());
                                    if(banner2Title != null && banner1Title != null) {
                                        if(!banner2Title.equals("")) {
                                            builder.setTitle(banner2Title);
                                            builder.setMessage(banner1Title).setPositiveButton(R.string.confirm, null).show();
                                            app.mosaicPopupShown = true;
                                            SomeDayPrefs.incrementMosaicPhotoInfoPopupCount(activity);
                                        }
                                    }
                                } else {
                                    setProfilePublicAt(
                                            TodaySomeFragment.this,
                                            position,
                                            v,
                                            true);
                                }
                            }
                        } else {
                            bindDotAt(TodaySomeFragment.this, position, v);
                        }
                        break;
                    }
                    case R.id.ib_one_more1: {
                        showHoldingDuration(TodaySomeFragment.this, 1, "today_some");
                        break;
                    }
                    case R.id.ib_one_more2: {
                        showHoldingDuration(TodaySomeFragment.this, 2, "charm_point_top");
                        break;
                    }
                }
            }
        }
    }

}
