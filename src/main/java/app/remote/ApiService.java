/*
 * Declares the app's calls to its server as a Retrofit interface. Retrofit builds the
 * implementation at runtime, and each method only describes one request, which is sent when the
 * returned Call is executed. Each parameter's annotation names the key it is written under, and
 * its Java type decides whether the key is present: a primitive long is always written, while a
 * null Integer, Long, Boolean, String or RequestBody drops its key or part. Form methods write
 * pairs into the body in parameter order, query methods append them to the URL in the same order,
 * and multipart methods add one part per non-null argument. The interface has no fields and shares
 * no state between calls, so it enforces no order among them; any sequencing is left to the
 * callers.
 */
package app.remote;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit interface; each method builds one POST. Most methods target "/" and choose the server
 * operation through the "r" value. That value is sent as a form field, a URL query parameter or a
 * multipart part, depending on the method's encoding. A few methods name the operation in the
 * path's query string or use their own path instead. Every path starts with a slash, so Retrofit
 * keeps only the host of the base URL and drops any path the base URL carries. Each returned Call
 * runs once through execute or enqueue; a retry needs clone(). HTTP error statuses still arrive as
 * a response, with a null body. A success body must parse as a JsonObject, or the call fails with
 * a conversion error.
 */
public interface ApiService {
  /**
   * Every argument becomes a URL query pair in parameter order, and the body stays empty, so
   * phoneNo and birthDate travel in the URL. Keys here are camelCase (userNo, phoneNo) rather than
   * the snake_case used by the form methods. The four timestamps are boxed Longs and are left out
   * when null; for example, codeVerifiedAt = null with beginAt = 1000 yields beginAt=1000 and no
   * codeVerifiedAt pair.
   */
  @POST("/")
  Call<JsonObject> signUp(@Query("r") String r,
                    @Query("userNo") Integer userNo,
                    @Query("userName") String userName,
                    @Query("nameCharType") Integer nameCharType,
                    @Query("loginType") Integer loginType,
                    @Query("loginTypeExist") Integer loginTypeExist,
                    @Query("stepExist") Integer stepExist,
                    @Query("isDomestic") Integer isDomestic,
                    @Query("birthDate") String birthDate,
                    @Query("gender") Integer gender,
                    @Query("carrier") Integer carrier,
                    @Query("phoneNo") String phoneNo,
                    @Query("phoneAuto") Integer phoneAuto,
                    @Query("beginAt") Long beginAt,
                    @Query("codeRequestedAt") Long codeRequestedAt,
                    @Query("codeVerifiedAt") Long codeVerifiedAt,
                    @Query("aligo") Integer aligo,
                    @Query("exitAt") Long exitAt,
                    @Query("resultCode") Integer resultCode);

  /**
   * temp_no is a primitive long, so it is always written; passing 0 sends temp_no=0 rather than
   * dropping the key. user_no, config_no and from are boxed and vanish when null. With user_no 7
   * and the rest null, the body is r, user_no=7 and temp_no=0, in that order.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getConfigForTemp(@Field("r") String r,
                              @Field("user_no") Integer user_no,
                              @Field("temp_no") long temp_no,
                              @Field("config_no") Integer config_no,
                              @Field("from") Integer from);

  /**
   * purchase_time is a primitive long and always present. Any null String or Integer (payload,
   * order_id, token, repaired and so on) is omitted, so the server sees a missing key rather than
   * an empty one. verifyBonusPurchase sends the same fields keyed by buyer_no, plus bonus and
   * event_1_appeared.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> verifyPurchase(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("is_buy_with_heart") Integer is_buy_with_heart,
                            @Field("payload") String payload,
                            @Field("item_type") String item_type,
                            @Field("order_id") String order_id,
                            @Field("amount") Integer amount,
                            @Field("purchase_time") long purchase_time,
                            @Field("sku") String sku,
                            @Field("token") String token,
                            @Field("repaired") Integer repaired);

  /**
   * Sends r and user_no only. A null user_no leaves a body holding just r. The request is
   * byte-identical to getUserSummary, getUserPoints or getUserData when the same two arguments are
   * passed, so only the r value tells them apart.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserDetail(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * email is form-encoded by Retrofit, so characters such as @ and + reach the server intact. The
   * keys email and cert_type are also sent by verifyCertCode and, as multipart parts, by
   * publishCertFile.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> sendCertEmail(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("email") String email,
                           @Field("cert_type") Integer cert_type);

  /**
   * store is a boxed Integer, the same key that getNotiList, getPartnerList, getStoreList and
   * submitSurvey send in the form body and getAppUpdate sends in the URL. A null store drops the
   * key.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getStoreItems(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("store") Integer store);

  /**
   * Same two-field shape as getUserDetail. Integer values are written in decimal, so user_no 42
   * goes out as user_no=42.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserSummary(@Field("r") String r,
                            @Field("user_no") Integer user_no);

  /**
   * This method is keyed by sender_no and receiver_no instead of user_no, and the two are adjacent
   * Integers, so swapping them compiles and silently reverses the direction. match_no is a
   * primitive long and always sent. like_refuse_value is the same key that setLikeRefuse writes.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> sendMatchMessage(@Field("r") String r,
                              @Field("sender_no") Integer sender_no,
                              @Field("receiver_no") Integer receiver_no,
                              @Field("match_no") long match_no,
                              @Field("message") String message,
                              @Field("like_refuse_value") Integer like_refuse_value,
                              @Field("check_status") Integer check_status);

  /**
   * Two-field body, r then user_no; a null user_no leaves only r.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserBadges(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * start_idx and get_cnt are Strings here but Integers in getPartnerList, getHistory and
   * getStoreList. The form carries text either way, so pass the decimal form, e.g. "0" and "20".
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> loadRecentList(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("start_idx") String start_idx,
                            @Field("get_cnt") String get_cnt,
                            @Field("force_load_id") Integer force_load_id);

  /**
   * password travels in the form body, not the URL. temp_no is primitive and always sent. sdk_int
   * and channel are boxed and vanish when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> loginByEmail(@Field("r") String r,
                          @Field("login_type") Integer login_type,
                          @Field("email") String email,
                          @Field("password") String password,
                          @Field("device_model") String device_model,
                          @Field("os_ver") String os_ver,
                          @Field("sdk_int") Integer sdk_int,
                          @Field("app_ver") String app_ver,
                          @Field("push_token") String push_token,
                          @Field("channel") Integer channel,
                          @Field("temp_no") long temp_no);

  /**
   * Identical body shape to getUserDetail; only the r value the caller supplies differs.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserSettings(@Field("r") String r,
                             @Field("user_no") Integer user_no);

  /**
   * user_no is a String here, unlike the Integer used by most methods. A decimal string produces
   * the same form value.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getItemByNo(@Field("r") String r,
                         @Field("no") Integer no,
                         @Field("user_no") String user_no);

  /**
   * Adds arbitrary fields after r. Retrofit rejects a null map, a null key or a null value with
   * IllegalArgumentException, and the call then fails, so strip nulls before passing the map. A
   * key named "r" would be sent as a second r pair, because form bodies keep duplicates. HashMap
   * iteration order is unspecified, so the order of the map's pairs is not fixed.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> postFormData(@Field("r") String r, @FieldMap HashMap<String, String> map);

  /**
   * Every boxed argument and recom_code may be null; the key is then absent from the body rather
   * than sent blank.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateNameEmail(@Field("r") String r,
                             @Field("email") String email,
                             @Field("nickname") String nickname,
                             @Field("sex") Integer sex,
                             @Field("area_code1") Integer area_code1,
                             @Field("area_code2") Integer area_code2,
                             @Field("sub_area_code1") Integer sub_area_code1,
                             @Field("sub_area_code2") Integer sub_area_code2,
                             @Field("marriage1") Integer marriage1,
                             @Field("is_older_check") Integer is_older_check,
                             @Field("is_younger_check") Integer is_younger_check,
                             @Field("is_same_age_check") Integer is_same_age_check,
                             @Field("recom_code") String recom_code,
                             @Field("step") Integer step,
                             @Field("user_no") Integer user_no);

  /**
   * Sends r and user_no. Because user_no is boxed, the key disappears when it is null instead of
   * being sent as an empty value.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserPoints(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * match_no is a primitive long and always sent. The nickname and phone fields are plain Strings,
   * omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> notifyProfileView(@Field("r") String r,
                               @Field("match_no") long match_no,
                               @Field("user_sex") Integer user_sex,
                               @Field("sender_no") Integer sender_no,
                               @Field("sender_nickname") String sender_nickname,
                               @Field("profile_view_history_no") Integer profile_view_history_no,
                               @Field("is_notification_on") Integer is_notification_on,
                               @Field("receiver_no") Integer receiver_no,
                               @Field("receiver_nickname") String receiver_nickname,
                               @Field("receiver_phone") String receiver_phone);

  /**
   * user_no is a String here. name1 and phone1 are single fields, and phone_cnt is sent separately
   * without being checked against them.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> uploadContacts(@Field("r") String r,
                            @Field("user_no") String user_no,
                            @Field("name1") String name1,
                            @Field("phone1") String phone1,
                            @Field("phone_cnt") Integer phone_cnt);

  /**
   * from is a String here, while getConfigForTemp and getAlertList send the same key as an
   * Integer. Both produce plain text in the form body, so "3" and 3 are written identically.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> logSource(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("from") String from);

  /**
   * Six photo slots, each with three arguments: deleted_photoN and photoN are named RequestBody
   * parts, and photo_listN is an unnamed Part whose own headers carry its field name. Parts are
   * written in parameter order, so all deleted_photo parts precede the photo_list files, and the
   * photo parts come last. Null arguments are skipped, which lets a caller touch only slot 2 by
   * passing null everywhere else. The Integer and String parts pass through the registered
   * request-body converter rather than being sent as raw text.
   */
  @Multipart @POST("/?r=modifyPhoto_v2")
  Call<JsonObject> modifyPhoto(@Part("user_no") Integer user_no,
                                    @Part("is_public") Integer is_public,
                                    @Part("auto_approval_eligible") Integer auto_approval_eligible,
                                    @Part("skip_alert") Integer skip_alert,
                                    @Part("analyzed_data_str") String analyzed_data_str,
                                    @Part("deleted_photo1") RequestBody deleted_photo1,
                                    @Part("deleted_photo2") RequestBody deleted_photo2,
                                    @Part("deleted_photo3") RequestBody deleted_photo3,
                                    @Part("deleted_photo4") RequestBody deleted_photo4,
                                    @Part("deleted_photo5") RequestBody deleted_photo5,
                                    @Part("deleted_photo6") RequestBody deleted_photo6,
                                    @Part MultipartBody.Part photo_list1,
                                    @Part MultipartBody.Part photo_list2,
                                    @Part MultipartBody.Part photo_list3,
                                    @Part MultipartBody.Part photo_list4,
                                    @Part MultipartBody.Part photo_list5,
                                    @Part MultipartBody.Part photo_list6,
                                    @Part("photo1") RequestBody photo1,
                                    @Part("photo2") RequestBody photo2,
                                    @Part("photo3") RequestBody photo3,
                                    @Part("photo4") RequestBody photo4,
                                    @Part("photo5") RequestBody photo5,
                                    @Part("photo6") RequestBody photo6);

  /**
   * user_no and the paging values are Strings here; store is an Integer. type is sent as given.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getNotiList(@Field("r") String r,
                         @Field("user_no") String user_no,
                         @Field("start_idx") String start_idx,
                         @Field("get_cnt") String get_cnt,
                         @Field("type") String type,
                         @Field("store") Integer store);

  /**
   * step and the is_*_public flags are Strings here, while updateFullProfile sends the same
   * is_*_public keys as Integers. Both reach the server as text, so pass digits either way.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateEducationJob(@Field("r") String r,
                                @Field("user_no") Integer user_no,
                                @Field("academic_ability") Integer academic_ability,
                                @Field("school_name") String school_name,
                                @Field("job") Integer job,
                                @Field("work") String work,
                                @Field("company_name") String company_name,
                                @Field("is_company_name_public") String is_company_name_public,
                                @Field("annual_income") Integer annual_income,
                                @Field("is_annual_income_public") String is_annual_income_public,
                                @Field("religion") Integer religion,
                                @Field("marriage2") Integer marriage2,
                                @Field("brotherhood") String brotherhood,
                                @Field("is_brotherhood_public") String is_brotherhood_public,
                                @Field("step") String step);

  /**
   * ver is boxed; a null ver leaves only r in the body.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> checkVersion(@Field("r") String r,
                          @Field("ver") Integer ver);

  /**
   * carrier is a String here but an Integer in signUp and requestPhoneCert. lf is sent as given.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateBasicInfo(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("birthday") String birthday,
                             @Field("sex") Integer sex,
                             @Field("name") String name,
                             @Field("phone") String phone,
                             @Field("step") Integer step,
                             @Field("carrier") String carrier,
                             @Field("lf") String lf);

  /**
   * Takes two user numbers: login_user_no for the viewer and user_no for the profile, as in
   * checkLike and getOtherProfile. The two from_* flags drop out when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getProfileView(@Field("r") String r,
                            @Field("login_user_no") Integer login_user_no,
                            @Field("user_no") Integer user_no,
                            @Field("from_search_result") Integer from_search_result,
                            @Field("from_noti_list") Integer from_noti_list);

  /**
   * All paging values are Strings.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPhotoList(@Field("r") String r,
                          @Field("user_no") String user_no,
                          @Field("start_idx") String start_idx,
                          @Field("get_cnt") String get_cnt);

  /**
   * Two-field form body. The boxed user_no makes the key optional.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getMyStatus(@Field("r") String r,
                         @Field("user_no") Integer user_no);

  /**
   * user_no comes before login_user_no here, while getProfileView takes login_user_no first. Both
   * are Integers, so passing them in the wrong order compiles and sends the values under swapped
   * keys.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> checkLike(@Field("r") String r,
                       @Field("user_no") Integer user_no,
                       @Field("login_user_no") Integer login_user_no);

  /**
   * The operation, including its slash, is fixed in the URL query string. With a null upload_file,
   * only user_no is sent. If both parts are null, OkHttp refuses to build an empty multipart body
   * and the call fails.
   */
  @Multipart @POST("/?r=Log/saveLogToCloud_v2")
  Call<JsonObject> saveLogToCloud(@Part("user_no") Integer user_no,
                                           @Part MultipartBody.Part upload_file);

  /**
   * Sends 24 form fields in parameter order. Ranges come as adjacent Integer pairs (age_from and
   * age_to, height_from and height_to, weight_from and weight_to), so a swapped pair compiles
   * unnoticed. blood_types, drink_count, drink_amount, education, job, salary and religion are
   * single Strings the caller builds beforehand, and each goes out as one pair. user_no is a
   * String. Any null argument is omitted, so an unused filter simply has no key.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> searchPartners(@Field("r") String r,
                            @Field("user_no") String user_no,
                            @Field("profile_amount") Integer profile_amount,
                            @Field("km_from_subarea1") Integer km_from_subarea1,
                            @Field("km_from_subarea2") Integer km_from_subarea2,
                            @Field("selected_area") String selected_area,
                            @Field("marriage") Integer marriage,
                            @Field("age_from") Integer age_from,
                            @Field("age_to") Integer age_to,
                            @Field("height_from") Integer height_from,
                            @Field("height_to") Integer height_to,
                            @Field("weight_from") Integer weight_from,
                            @Field("weight_to") Integer weight_to,
                            @Field("blood_types") String blood_types,
                            @Field("smoke") Integer smoke,
                            @Field("drink_count") String drink_count,
                            @Field("drink_amount") String drink_amount,
                            @Field("education") String education,
                            @Field("job") String job,
                            @Field("salary") String salary,
                            @Field("religion") String religion,
                            @Field("checked") Integer checked,
                            @Field("sort") Integer sort,
                            @Field("global_age") Integer global_age);

  /**
   * partner_no is boxed, so a null leaves the key out.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> saveActionLog(@Field("r") String r,
                           @Field("log_type") String log_type,
                           @Field("user_no") Integer user_no,
                           @Field("partner_no") Integer partner_no);

  /**
   * is_main is a String while page and seq_type are Integers. All three are written as text in the
   * body, and each is dropped when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPhotoPage(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("is_main") String is_main,
                          @Field("page") Integer page,
                          @Field("seq_type") Integer seq_type);

  /**
   * All four timestamps are boxed Longs. Each null one is omitted instead of sent as 0.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> saveUsageTime(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("begin_at") Long begin_at,
                           @Field("end_at") Long end_at,
                           @Field("login_at") Long login_at,
                           @Field("logout_at") Long logout_at);

  /**
   * from is an Integer here, unlike the String from in logSource and getVendorInfo. alert_type is
   * a String and status an Integer; nulls are skipped.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getAlertList(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("alert_type") String alert_type,
                          @Field("status") Integer status,
                          @Field("from") Integer from);

  /**
   * start_idx and get_cnt are Strings here, so decimal text such as "0" and "20" must be passed.
   * user_no stays an Integer.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getMsgList(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("start_idx") String start_idx,
                        @Field("get_cnt") String get_cnt);

  /**
   * Sends user_no and partner_no plus is_msg_receiver, all boxed Integers. An omitted
   * is_msg_receiver is absent from the body, not sent as 0.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> markMessageRead(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("partner_no") Integer partner_no,
                             @Field("is_msg_receiver") Integer is_msg_receiver);

  /**
   * save_type is the same key that saveHeart sends. A null save_type leaves r and user_no only.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> saveSetting(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("save_type") Integer save_type);

  /**
   * The only field is r. If r is null, the form body is built with no pairs at all and is sent
   * empty.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getServerTime(@Field("r") String r);

  /**
   * gender is a String here but an Integer in requestPhoneCert. temp_no is primitive and always
   * sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> requestKcbCert(@Field("r") String r,
                            @Field("phone_no") String phone_no,
                            @Field("gender") String gender,
                            @Field("kcb_used") Integer kcb_used,
                            @Field("temp_no") long temp_no);

  /**
   * Two-field body, r then user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getRecommendCount(@Field("r") String r,
                               @Field("user_no") Integer user_no);

  /**
   * priority_set is a single String field, written as given; the caller composes its text.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updatePriority(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("priority_set") String priority_set);

  /**
   * The paging values are Integers here, unlike the String start_idx/get_cnt elsewhere.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPartnerList(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("partner_no") Integer partner_no,
                            @Field("start_idx") Integer start_idx,
                            @Field("get_cnt") Integer get_cnt,
                            @Field("type") String type,
                            @Field("store") Integer store);

  /**
   * Query-style POST: r and the arguments go into the URL, and the body is empty. Null arguments
   * are omitted from the URL.
   */
  @POST("/")
  Call<JsonObject> getBanner(@Query("r") String r,
                       @Query("user_no") Integer user_no,
                       @Query("banner_no") Integer banner_no);

  /**
   * Same query-style POST as getBanner.
   */
  @POST("/")
  Call<JsonObject> getConfigValue(@Query("r") String r,
                            @Query("user_no") Integer user_no,
                            @Query("config_no") Integer config_no);

  /**
   * f_no is passed under that name, with no user_no field.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> sendPresent(@Field("r") String r,
                         @Field("f_no") Integer f_no,
                         @Field("item_type") String item_type,
                         @Field("amount_to_match") Integer amount_to_match,
                         @Field("present_type") Integer present_type);

  /**
   * sex is an Integer here, as in updateNameEmail and updateBasicInfo; a null value drops the key.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateSex(@Field("r") String r,
                       @Field("user_no") Integer user_no,
                       @Field("sex") Integer sex);

  /**
   * msg_withdraw_no is an Integer and choice_yn a String. Both are boxed or reference types, so
   * either may be left out by passing null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> withdrawMessage(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("msg_withdraw_no") Integer msg_withdraw_no,
                             @Field("choice_yn") String choice_yn);

  /**
   * holding_type and holding_duration are both Strings, so a numeric duration must be passed as
   * its decimal text, e.g. "30".
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateHolding(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("holding_type") String holding_type,
                           @Field("holding_duration") String holding_duration);

  /**
   * from_ps is also sent as a multipart part by reportWithPhoto. Here it is a form field and is
   * omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPartnerDetail(@Field("r") String r,
                              @Field("user_no") Integer user_no,
                              @Field("partner_no") Integer partner_no,
                              @Field("from_ps") Integer from_ps);

  /**
   * global_age is also sent by searchPartners and searchPartnersFilter. For example, user_no 5 and
   * global_age 1 give the body r, user_no=5, global_age=1.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateGlobalAge(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("global_age") Integer global_age);

  /**
   * Sends 22 fields. age is a String, while the four min_age and max_age values and the height and
   * weight bounds are Integers; adjacent Integer bounds can be swapped without a compile error.
   * drinking_count and drinking_amount are Strings here but Integers in updateBodyInfo and
   * updateFullProfile; the body carries text either way. body, blood, academic_ability, job and
   * religion are single prebuilt Strings.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updatePartnerPrefs(@Field("r") String r,
                                @Field("user_no") Integer user_no,
                                @Field("marriage") Integer marriage,
                                @Field("age") String age,
                                @Field("min_age1") Integer min_age1,
                                @Field("min_age2") Integer min_age2,
                                @Field("max_age1") Integer max_age1,
                                @Field("max_age2") Integer max_age2,
                                @Field("min_height") Integer min_height,
                                @Field("max_height") Integer max_height,
                                @Field("min_weight") Integer min_weight,
                                @Field("max_weight") Integer max_weight,
                                @Field("body") String body,
                                @Field("blood") String blood,
                                @Field("smoke") Integer smoke,
                                @Field("drinking_count") String drinking_count,
                                @Field("drinking_amount") String drinking_amount,
                                @Field("academic_ability") String academic_ability,
                                @Field("job") String job,
                                @Field("annual_income") Integer annual_income,
                                @Field("religion") String religion,
                                @Field("marryandage") Integer marryandage);

  /**
   * Two-field body, byte-identical to getUserDetail for equal arguments except for the r value.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserData(@Field("r") String r,
                         @Field("user_no") Integer user_no);

  /**
   * match_no is a primitive long, so it is always sent, unlike the boxed Long in
   * checkLikeEachOther.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setMatchPublic(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("partner_no") Integer partner_no,
                            @Field("is_public") Integer is_public,
                            @Field("match_no") long match_no);

  /**
   * Sends r and user_no; null user_no leaves only r.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getCount(@Field("r") String r,
                      @Field("user_no") Integer user_no);

  /**
   * Own path with no r field; the path itself selects the operation. verifyPhoneCert, at its own
   * path, also sends req_seq and phone_no. try_count and the other boxed fields drop out when
   * null.
   */
  @POST("/request_phone_cert_code_v2.php") @FormUrlEncoded
  Call<JsonObject> requestPhoneCert(@Field("name") String name,
                              @Field("birthdate") String birthdate,
                              @Field("gender") Integer gender,
                              @Field("phone_no") String phone_no,
                              @Field("carrier") Integer carrier,
                              @Field("channel") Integer channel,
                              @Field("isDomestic") Integer isDomestic,
                              @Field("req_seq") String req_seq,
                              @Field("try_count") Integer try_count);

  /**
   * The paging values and type are Integers here, so start_idx 0 and get_cnt 20 go out as
   * start_idx=0 and get_cnt=20 without any string conversion by the caller.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getHistory(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("start_idx") Integer start_idx,
                        @Field("get_cnt") Integer get_cnt,
                        @Field("type") Integer type);

  /**
   * Uses reason_code and reason_message, while reportPartner sends reason_code1, reason_code2 and
   * reason_msg, and reportWithPhoto sends reason_code with a message part. The key names differ
   * per method and are not interchangeable.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> reportUser(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("reason_code") Integer reason_code,
                        @Field("reason_message") String reason_message);

  /**
   * Two-field body. user_no is boxed and optional.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getAccountSummary(@Field("r") String r,
                               @Field("user_no") Integer user_no);

  /**
   * push_token is the same key that the login, register and registerDevice methods send. A null
   * token drops the key, which leaves r and user_no only.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updatePushToken(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("push_token") String push_token);

  /**
   * Carries no user_no. lastUpdatedDate is camelCase and a String, sent exactly as the caller
   * formats it.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUpdatedData(@Field("r") String r,
                            @Field("lastUpdatedDate") String lastUpdatedDate);

  /**
   * new_password is sent as given in the form body.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> changePassword(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("new_password") String new_password);

  /**
   * is_buy_with_heart, bonus and event_1_appeared are boxed and omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> saveBonusPurchase(@Field("r") String r,
                               @Field("buyer_no") Integer buyer_no,
                               @Field("sku") String sku,
                               @Field("is_buy_with_heart") Integer is_buy_with_heart,
                               @Field("bonus") Integer bonus,
                               @Field("event_1_appeared") Integer event_1_appeared);

  /**
   * vendor and from are both Strings; each null one is omitted from the body.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getVendorInfo(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("vendor") String vendor,
                           @Field("from") String from);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getDetail(@Field("r") String r,
                       @Field("user_no") Integer user_no);

  /**
   * Same two fields as getDetail; the requests match for equal arguments apart from r.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getSecondaryStatus(@Field("r") String r,
                                @Field("user_no") Integer user_no);

  /**
   * type is a String here but an Integer in getTypeInfo and getTypeStatus. On the wire both become
   * text.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getTypeData(@Field("r") String r,

                         @Field("user_no") Integer user_no,
                         @Field("type") String type);

  /**
   * Two-field body; a null user_no sends r alone.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getWallet(@Field("r") String r,
                       @Field("user_no") Integer user_no);

  /**
   * sns_id_previous may be null and is then absent. temp_no is always sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> loginBySns(@Field("r") String r,
                        @Field("login_type") Integer login_type,
                        @Field("sns_id") String sns_id,
                        @Field("sns_id_previous") String sns_id_previous,
                        @Field("device_model") String device_model,
                        @Field("os_ver") String os_ver,
                        @Field("sdk_int") Integer sdk_int,
                        @Field("app_ver") String app_ver,
                        @Field("push_token") String push_token,
                        @Field("channel") Integer channel,
                        @Field("temp_no") long temp_no);

  /**
   * liked is a boxed Integer, so passing null leaves the key out entirely instead of sending 0.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setLike(@Field("r") String r,
                     @Field("user_no") Integer user_no,
                     @Field("partner_no") Integer partner_no,
                     @Field("liked") Integer liked);

  /**
   * answer is a single Integer. The body is r, user_no, answer in that order, with nulls skipped.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> submitAnswer(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("answer") Integer answer);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getAnswers(@Field("r") String r,

                        @Field("user_no") Integer user_no);

  /**
   * attribution and marketing_accepted are optional in the same way: null removes the key.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> registerBySns(@Field("r") String r,
                           @Field("login_type") Integer login_type,
                           @Field("sns_id") String sns_id,
                           @Field("password") String password,
                           @Field("email") String email,
                           @Field("device_model") String device_model,
                           @Field("os_ver") String os_ver,
                           @Field("sdk_int") Integer sdk_int,
                           @Field("app_ver") String app_ver,
                           @Field("push_token") String push_token,
                           @Field("temp_no") long temp_no,
                           @Field("attribution") String attribution,
                           @Field("marketing_accepted") Integer marketing_accepted,
                           @Field("channel") Integer channel);

  /**
   * user_no precedes login_user_no, matching checkLike and getOtherPhoto but reversed from
   * getProfileView. Both are Integers, so an argument swap compiles and sends the values under the
   * wrong keys.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getOtherProfile(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("login_user_no") Integer login_user_no);

  /**
   * Same keys, types and order as getOtherProfile; the requests differ only in the r value passed.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getOtherPhoto(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("login_user_no") Integer login_user_no);

  /**
   * Ten Strings, etc_no1 to etc_no5 and etc_content1 to etc_content5, are matched to one another
   * by position only. Shifting an argument moves text into the wrong slot. Each null one is
   * omitted. updateLifeEtc uses different keys (life_etc1 to life_etc5).
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateLifestyle(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("life") String life,
                             @Field("etc_no1") String etc_no1,
                             @Field("etc_no2") String etc_no2,
                             @Field("etc_no3") String etc_no3,
                             @Field("etc_no4") String etc_no4,
                             @Field("etc_no5") String etc_no5,
                             @Field("etc_content1") String etc_content1,
                             @Field("etc_content2") String etc_content2,
                             @Field("etc_content3") String etc_content3,
                             @Field("etc_content4") String etc_content4,
                             @Field("etc_content5") String etc_content5);

  /**
   * Two reason codes are sent as separate Integers with a free-text reason_msg. The text is
   * form-encoded, so spaces and non-ASCII characters survive.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> reportPartner(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("partner_no") Integer partner_no,
                           @Field("reason_code1") Integer reason_code1,
                           @Field("reason_code2") Integer reason_code2,
                           @Field("reason_msg") String reason_msg);

  /**
   * from is a String here. Body: r, user_no, from, with nulls skipped.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getFromInfo(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("from") String from);

  /**
   * present_type is also sent by sendPresent. A null value drops the key.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPresentList(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("present_type") Integer present_type);

  /**
   * Query-style POST with an empty body.
   */
  @POST("/")
  Call<JsonObject> getApprovedCount(@Query("r") String r,
                              @Query("user_no") Integer user_no,
                              @Query("approved_today") Integer approved_today);

  /**
   * last_match_no is an Integer, while match_no is a long in setMatchPublic and completeMatch, so
   * a value above 2147483647 cannot be passed here. getCards and fetchMatchList send the identical
   * key set.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getMatchList(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("last_match_no") Integer last_match_no,
                          @Field("fetch_all") Integer fetch_all);

  /**
   * q is a boxed Integer written under the key q; like the others it drops out when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> searchQuery(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("q") Integer q);

  /**
   * user_no is a String here, so the caller passes decimal text such as "42"; auto is an Integer.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setAutoOption(@Field("r") String r,
                           @Field("user_no") String user_no,
                           @Field("auto") Integer auto);

  /**
   * Sends user_no and partner_no, both Integers, in that order; swapping them compiles.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPartnerInfo(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("partner_no") Integer partner_no);

  /**
   * Carries no user_no. It sends the same device keys (push_token, device_model, os_ver, sdk_int,
   * app_ver) as the login and register methods, each omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> registerDevice(@Field("r") String r,
                            @Field("push_token") String push_token,
                            @Field("device_model") String device_model,
                            @Field("os_ver") String os_ver,
                            @Field("sdk_int") Integer sdk_int,
                            @Field("app_ver") String app_ver);

  /**
   * user_no is a String here rather than an Integer; the body text is the same for "42" and 42.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserStatus(@Field("r") String r,
                           @Field("user_no") String user_no);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getNotiCount(@Field("r") String r,
                          @Field("user_no") Integer user_no);

  /**
   * Same keys and types as getTypeList: user_no as an Integer, with type and from as Strings.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getTypeFrom(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("type") String type,
                         @Field("from") String from);

  /**
   * profile_amount and sort are the same keys that searchPartners sends, here without any filter
   * fields.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getProfileList(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("profile_amount") Integer profile_amount,
                            @Field("sort") Integer sort);

  /**
   * match_no is a boxed Long here, so null removes the key, whereas the long in completeMatch and
   * setMatchPublic is always sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> checkLikeEachOther(@Field("r") String r,
                                @Field("sender_no") Integer sender_no,
                                @Field("receiver_no") Integer receiver_no,
                                @Field("match_no") Long match_no,
                                @Field("checkLikeEachOtherOnly") Integer checkLikeEachOtherOnly);

  /**
   * match_no and secId are primitive longs and always present.
   * seen_recommend_to_write_review_alert is a Boolean. Unless a registered converter supplies a
   * string converter, Retrofit sends its toString(), "true" or "false", not the 1/0 used by the
   * Integer flags. A null Boolean is omitted.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> completeMatch(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("match_no") long match_no,
                           @Field("code") String code,
                           @Field("need_to_check_partner_amount_decreased_reward") Integer need_to_check_partner_amount_decreased_reward,
                           @Field("today_match_amount") Integer today_match_amount,
                           @Field("firstDayMatchingAmount") Integer firstDayMatchingAmount,
                           @Field("secId") long secId,
                           @Field("boughtLike30day") Integer boughtLike30day,
                           @Field("seen_recommend_to_write_review_alert") Boolean seen_recommend_to_write_review_alert,
                           @Field("star_level_of_seen_popup") Integer star_level_of_seen_popup,
                           @Field("reactivation") Integer reactivation,
                           @Field("visit_reward_check") Integer visit_reward_check);

  /**
   * password travels in the form body. state is a boxed Integer, so a null state leaves only r,
   * user_no and password.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> changeState(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("state") Integer state,
                         @Field("password") String password);

  /**
   * The String is sent under the key pw, in the body and not the URL.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> verifyPassword(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("pw") String pw);

  /**
   * Two-field body, identical in shape to getAccountInfo.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getLoginInfo(@Field("r") String r,
                          @Field("user_no") Integer user_no);

  /**
   * Sends r and user_no; a null user_no leaves r alone.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getAccountInfo(@Field("r") String r,
                            @Field("user_no") Integer user_no);

  /**
   * matched_partners_expected is a single String field, sent as given.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> createPurchase(@Field("r") String r,
                            @Field("f_no") Integer f_no,
                            @Field("purpose") String purpose,
                            @Field("amount_to_match") Integer amount_to_match,
                            @Field("matched_partners_expected") String matched_partners_expected);

  /**
   * new_password and new_password_enc are independent fields; a null in either leaves that key
   * out. uidx is boxed. temp_no is always sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> registerAccount(@Field("r") String r,
                             @Field("from") String from,
                             @Field("type") String type,
                             @Field("email") String email,
                             @Field("phone") String phone,
                             @Field("login_type") Integer login_type,
                             @Field("sns_id") String sns_id,
                             @Field("uidx") Integer uidx,
                             @Field("nickname") String nickname,
                             @Field("name") String name,
                             @Field("new_password") String new_password,
                             @Field("new_password_enc") String new_password_enc,
                             @Field("fcm_link") String fcm_link,
                             @Field("temp_no") long temp_no);

  /**
   * phone_cert_screen_option is a boxed Integer and is omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setPhoneCertOption(@Field("r") String r,
                                @Field("user_no") Integer user_no,
                                @Field("phone_cert_screen_option") Integer phone_cert_screen_option);

  /**
   * type is a String and is_public an Integer. is_public is also sent as a form field by
   * setMatchPublic and as a multipart part by modifyPhoto.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setVisibility(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("type") String type,
                           @Field("is_public") Integer is_public);

  /**
   * Query-style POST with an empty body.
   */
  @POST("/")
  Call<JsonObject> getInfo(@Query("r") String r,
                     @Query("user_no") Integer user_no);

  /**
   * sec_id is a boxed Long and omitted when null. getSecInfo sends the same key.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getScreenInfo(@Field("r") String r,
                           @Field("sec_id") Long sec_id,
                           @Field("screen_type") Integer screen_type,
                           @Field("login_type") Integer login_type);

  /**
   * The operation is fixed in the URL query string. email is a RequestBody and is sent as built.
   * user_no and cert_type pass through the request-body converter.
   */
  @Multipart @POST("/?r=publishCertFile")
  Call<JsonObject> publishCertFile(@Part("user_no") Integer user_no,
                                          @Part("cert_type") Integer cert_type,
                                          @Part("email") RequestBody email,
                                          @Part MultipartBody.Part cert_file);

  /**
   * Query-style POST. The same ab_option_time_offer_a key appears in getOfferInfo.
   */
  @POST("/")
  Call<JsonObject> getPopupInfo(@Query("r") String r,
                          @Query("user_no") Integer user_no,
                          @Query("popup_type") Integer popup_type,
                          @Query("ab_option_time_offer_a") Integer ab_option_time_offer_a);

  /**
   * like_refuse_value is the key that sendMatchMessage also writes. Here it is paired with user_no
   * and partner_no instead of sender_no and receiver_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setLikeRefuse(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("partner_no") Integer partner_no,
                           @Field("like_refuse_value") Integer like_refuse_value);

  /**
   * Mirrors verifyPurchase, keyed by buyer_no, with bonus and event_1_appeared added.
   * purchase_time is always sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> verifyBonusPurchase(@Field("r") String r,
                                 @Field("buyer_no") Integer buyer_no,
                                 @Field("is_buy_with_heart") Integer is_buy_with_heart,
                                 @Field("payload") String payload,
                                 @Field("item_type") String item_type,
                                 @Field("order_id") String order_id,
                                 @Field("amount") Integer amount,
                                 @Field("purchase_time") long purchase_time,
                                 @Field("sku") String sku,
                                 @Field("token") String token,
                                 @Field("repaired") Integer repaired,
                                 @Field("bonus") Integer bonus,
                                 @Field("event_1_appeared") Integer event_1_appeared);

  /**
   * type is an Integer here; getTypeData and getTypeList send the same key as a String.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getTypeInfo(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("type") Integer type);

  /**
   * survey_no and survey_type are Integers, and store is the same key used by the store list
   * methods. Each null one is skipped.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> submitSurvey(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("survey_no") Integer survey_no,
                          @Field("survey_type") Integer survey_type,
                          @Field("store") Integer store);

  /**
   * vote_option_no and vote_secret are Strings, while survey_no is an Integer; answerSurvey sends
   * survey_no as a String instead.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> voteSurvey(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("survey_no") Integer survey_no,
                        @Field("vote_option_no") String vote_option_no,
                        @Field("vote_secret") String vote_secret);

  /**
   * Up to five attachment parts; null ones are skipped. message and is_quick_exam are RequestBody
   * parts sent as built. user_no and type go through the converter.
   */
  @Multipart @POST("/?r=askProposal")
  Call<JsonObject> askProposal(@Part("user_no") Integer user_no,
                                       @Part("type") Integer type,
                                       @Part("message") RequestBody message,
                                       @Part MultipartBody.Part attachment1,
                                       @Part MultipartBody.Part attachment2,
                                       @Part MultipartBody.Part attachment3,
                                       @Part MultipartBody.Part attachment4,
                                       @Part MultipartBody.Part attachment5,
                                       @Part("is_quick_exam") RequestBody is_quick_exam);

  /**
   * height and weight are Strings, while the body, blood and drinking values are Integers. Null
   * ones are left out.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateBodyInfo(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("height") String height,
                            @Field("weight") String weight,
                            @Field("is_weight_public") String is_weight_public,
                            @Field("body_type") Integer body_type,
                            @Field("body_type2") String body_type2,
                            @Field("blood_type") Integer blood_type,
                            @Field("smoke") Integer smoke,
                            @Field("drinking_count") Integer drinking_count,
                            @Field("drinking_amount") Integer drinking_amount,
                            @Field("step") Integer step);

  /**
   * temp_no is primitive and always sent; the other fields drop out when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> registerByEmail(@Field("r") String r,
                             @Field("email") String email,
                             @Field("password") String password,
                             @Field("device_model") String device_model,
                             @Field("os_ver") String os_ver,
                             @Field("sdk_int") Integer sdk_int,
                             @Field("app_ver") String app_ver,
                             @Field("push_token") String push_token,
                             @Field("channel") Integer channel,
                             @Field("temp_no") long temp_no);

  /**
   * email may be null and is then not sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> verifyCertCode(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("cert_code") String cert_code,
                            @Field("cert_type") Integer cert_type,
                            @Field("email") String email);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getRecentStatus(@Field("r") String r,
                             @Field("user_no") Integer user_no);

  /**
   * Integer paging, so start_idx 40 and get_cnt 20 are written as start_idx=40 and get_cnt=20.
   * store follows them as the last pair.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getStoreList(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("start_idx") Integer start_idx,
                          @Field("get_cnt") Integer get_cnt,
                          @Field("store") Integer store);

  /**
   * Own path under the base host. The single Part must carry its own name. If imgFile is null, the
   * multipart body has no parts and OkHttp refuses to build it, so the call fails.
   */
  @Multipart @POST("/nugufacecan/v1/detect")
  Call<JsonObject> detectFace(@Part MultipartBody.Part imgFile);

  /**
   * user_no and partner_no are adjacent Integers, and a swap compiles silently.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPartnerMatch(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("partner_no") Integer partner_no);

  /**
   * sex is an Integer here but a String in getUserList and getUserCharmRate. The body text is the
   * same for both.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getSexList(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("sex") Integer sex);

  /**
   * screen_id is a boxed Integer and is dropped when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getScreenData(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("screen_id") Integer screen_id);

  /**
   * Two-field body; a null user_no leaves r alone.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserConfig(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * The phone key is phone_number here, unlike phone_no and phone in other methods.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateNameInfo(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("name") String name,
                            @Field("phone_number") String phone_number,
                            @Field("birthday") String birthday,
                            @Field("sex") Integer sex);

  /**
   * sec_id is a boxed Long and is omitted when null. It differs from getScreenInfo by carrying
   * user_no and no login_type. completeMatch sends a similar value as a primitive long under the
   * key secId.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getSecInfo(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("sec_id") Long sec_id,
                        @Field("screen_type") Integer screen_type);

  /**
   * The four area keys match those in updateNameEmail, here preceded by nickname. Any null value
   * drops its key, so a caller can send only the fields that changed.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateArea(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("nickname") String nickname,
                        @Field("area_code1") Integer area_code1,
                        @Field("area_code2") Integer area_code2,
                        @Field("sub_area_code1") Integer sub_area_code1,
                        @Field("sub_area_code2") Integer sub_area_code2);

  /**
   * temp_no is always sent; has_pass and has_naver drop out when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> linkAccount(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("temp_no") long temp_no,
                         @Field("from") String from,
                         @Field("has_pass") Integer has_pass,
                         @Field("has_naver") Integer has_naver);

  /**
   * The only field is r, which is also the only way this request differs from getServerTime.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getAppConfig(@Field("r") String r);

  /**
   * noti_no is an Integer here, while getNoticeDetail uses a different key, notice_no, as a
   * String.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> readNotice(@Field("r") String r,
                        @Field("user_no") Integer user_no,
                        @Field("noti_no") Integer noti_no);

  /**
   * Retrofit writes pairs in parameter order, so the map's entries land after interview_q_no4 and
   * before step. A null map, key or value fails the call. A key equal to a named field, such as
   * "step", is sent twice.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateInterview(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("interview_q_count") String interview_q_count,
                             @Field("interview_q_no1") String interview_q_no1,
                             @Field("interview_q_no2") String interview_q_no2,
                             @Field("interview_q_no3") String interview_q_no3,
                             @Field("interview_q_no4") String interview_q_no4,
                             @FieldMap HashMap<String, String> map,
                             @Field("step") String step);

  /**
   * photo_no_list is one String field, not a repeated field. The caller builds the list text.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> deletePhotos(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("photo_no_list") String photo_no_list);

  /**
   * Multipart to "/" with r as a RequestBody part, so the operation travels in the body, unlike
   * modifyPhoto. Each element of photo becomes its own part, in list order. A null list or a null
   * element adds nothing, and an empty list uploads no photos. is_photo_public goes through the
   * converter.
   */
  @Multipart @POST("/")
  Call<JsonObject> uploadPhotos(@Part("r") RequestBody r,
                                        @Part("user_no") RequestBody user_no,
                                        @Part("is_photo_public") Integer is_photo_public,
                                        @Part ArrayList<MultipartBody.Part> photo,
                                        @Part("step") RequestBody step,
                                        @Part("attribution") RequestBody attribution);

  /**
   * exam_type is a String. Body: r, user_no, exam_type.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getExamResult(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("exam_type") String exam_type);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getExamStatus(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * phone_list and name_list are single Strings the caller must join. phone_cnt is sent separately
   * and is not checked against them.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> uploadPhoneList(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("phone_cnt") Integer phone_cnt,
                             @Field("phone_list") String phone_list,
                             @Field("name_list") String name_list);

  /**
   * Two-field body; a null user_no drops the key.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getNotifications(@Field("r") String r,

                              @Field("user_no") Integer user_no);

  /**
   * Same keys, types and order as unblockPartner; the two requests differ only in r.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> blockPartner(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("partner_no") Integer partner_no);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getSettingsList(@Field("r") String r,
                             @Field("user_no") Integer user_no);

  /**
   * Mirrors blockPartner: user_no then partner_no, both Integers.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> unblockPartner(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("partner_no") Integer partner_no);

  /**
   * Query-style POST; all five values go into the URL.
   */
  @POST("/")
  Call<JsonObject> getAppUpdate(@Query("r") String r,
                          @Query("user_no") Integer user_no,
                          @Query("app_ver") String app_ver,
                          @Query("store") Integer store,
                          @Query("count") Integer count);

  /**
   * item_sku is a String; consumeItem sends the same key, while checkSku uses sku instead.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> checkItemOwned(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("item_sku") String item_sku);

  /**
   * Same keys as searchPartners minus profile_amount and sort, with salary as an Integer.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> searchPartnersFilter(@Field("r") String r,
                                  @Field("user_no") String user_no,
                                  @Field("km_from_subarea1") Integer km_from_subarea1,
                                  @Field("km_from_subarea2") Integer km_from_subarea2,
                                  @Field("selected_area") String selected_area,
                                  @Field("marriage") Integer marriage,
                                  @Field("age_from") Integer age_from,
                                  @Field("age_to") Integer age_to,
                                  @Field("height_from") Integer height_from,
                                  @Field("height_to") Integer height_to,
                                  @Field("weight_from") Integer weight_from,
                                  @Field("weight_to") Integer weight_to,
                                  @Field("blood_types") String blood_types,
                                  @Field("smoke") Integer smoke,
                                  @Field("drink_count") String drink_count,
                                  @Field("drink_amount") String drink_amount,
                                  @Field("education") String education,
                                  @Field("job") String job,
                                  @Field("salary") Integer salary,
                                  @Field("religion") String religion,
                                  @Field("checked") Integer checked,
                                  @Field("global_age") Integer global_age);

  /**
   * Query-style POST with an empty body.
   */
  @POST("/")
  Call<JsonObject> sendHeart(@Query("r") String r,
                       @Query("user_no") Integer user_no,

                       @Query("gender") Integer gender,
                       @Query("heart_amount") Integer heart_amount);

  /**
   * The "r" part is bound to the parameter sched and sent as built. Integer and Long parts go
   * through the converter, and null ones are skipped. photo_cnt is independent of how many
   * photo_file parts are non-null.
   */
  @Multipart @POST("/")
  Call<JsonObject> reportWithPhoto(@Part("r") RequestBody sched,
                                           @Part("sender_no") Integer sender_no,
                                           @Part("partner_no") Integer partner_no,
                                           @Part("reason_code") Integer reason_code,
                                           @Part("message") RequestBody message,
                                           @Part("match_no") Long match_no,
                                           @Part("check_reportable") Integer check_reportable,
                                           @Part("from_ps") Integer from_ps,
                                           @Part("photo_cnt") Integer photo_cnt,
                                           @Part MultipartBody.Part photo_file1,
                                           @Part MultipartBody.Part photo_file2,
                                           @Part MultipartBody.Part photo_file3,
                                           @Part MultipartBody.Part photo_file4,
                                           @Part MultipartBody.Part photo_file5);

  /**
   * Own path, with no r field. sms_received is boxed and omitted when null.
   */
  @POST("/verify_phone_cert_code_v2.php") @FormUrlEncoded
  Call<JsonObject> verifyPhoneCert(@Field("cert_code") String cert_code,
                             @Field("req_seq") String req_seq,
                             @Field("phone_no") String phone_no,
                             @Field("sms_received") Integer sms_received);

  /**
   * Same key order as checkLike: user_no first, then login_user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getLikeStatus(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("login_user_no") Integer login_user_no);

  /**
   * area_type and public_status are boxed Integers; either may be omitted by passing null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setAreaPublic(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("area_type") Integer area_type,
                           @Field("public_status") Integer public_status);

  /**
   * Like modifyPhoto with five slots and answer parts. The operation is in the URL, unused slots
   * are passed as null, and the Part parameters stay unnamed.
   */
  @Multipart @POST("/?r=modifyInterview")
  Call<JsonObject> modifyInterview(@Part("user_no") Integer user_no,
                                          @Part("question_no") Integer question_no,
                                          @Part("skip_alert") Integer skip_alert,
                                          @Part("deleted_photo1") RequestBody deleted_photo1,
                                          @Part("deleted_photo2") RequestBody deleted_photo2,
                                          @Part("deleted_photo3") RequestBody deleted_photo3,
                                          @Part("deleted_photo4") RequestBody deleted_photo4,
                                          @Part("deleted_photo5") RequestBody deleted_photo5,
                                          @Part("answer1") RequestBody answer1,
                                          @Part("answer2") RequestBody answer2,
                                          @Part("answer3") RequestBody answer3,
                                          @Part("answer4") RequestBody answer4,
                                          @Part("answer5") RequestBody answer5,
                                          @Part MultipartBody.Part photo_list1,
                                          @Part MultipartBody.Part photo_list2,
                                          @Part MultipartBody.Part photo_list3,
                                          @Part MultipartBody.Part photo_list4,
                                          @Part MultipartBody.Part photo_list5,
                                          @Part("photo1") RequestBody photo1,
                                          @Part("photo2") RequestBody photo2,
                                          @Part("photo3") RequestBody photo3,
                                          @Part("photo4") RequestBody photo4,
                                          @Part("photo5") RequestBody photo5);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getInterviewStatus(@Field("r") String r,
                                @Field("user_no") Integer user_no);

  /**
   * contact_set_id and contact_type are Strings; name_public is boxed.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateContact(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("partner_no") Integer partner_no,
                           @Field("contact_set_id") String contact_set_id,
                           @Field("contact_type") String contact_type,
                           @Field("name_public") Integer name_public,
                           @Field("kakao_id") String kakao_id);

  /**
   * Sends r and user_no only.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getProfileCheck(@Field("r") String r,
                             @Field("user_no") Integer user_no);

  /**
   * Two-field body; a null user_no leaves r alone.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getNewMatches(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * heart_zero and rate are boxed and omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> rateUser(@Field("r") String r,
                      @Field("sender_no") Integer sender_no,

                      @Field("receiver_no") Integer receiver_no,
                      @Field("rate") Integer rate,
                      @Field("type") String type,
                      @Field("heart_zero") Integer heart_zero);

  /**
   * life and life_etc1..5 are Strings, as is step.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateLifeEtc(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("life") String life,
                           @Field("life_etc1") String life_etc1,
                           @Field("life_etc2") String life_etc2,
                           @Field("life_etc3") String life_etc3,
                           @Field("life_etc4") String life_etc4,
                           @Field("life_etc5") String life_etc5,
                           @Field("step") String step);

  /**
   * Sends r and user_no, with a null user_no dropped.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getCheckStatus(@Field("r") String r,
                            @Field("user_no") Integer user_no);

  /**
   * survey_no and option_nos are Strings, while voteSurvey and submitSurvey take an Integer
   * survey_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> answerSurvey(@Field("r") String r,
                          @Field("user_no") Integer user_no,
                          @Field("survey_no") String survey_no,
                          @Field("option_nos") String option_nos);

  /**
   * save_type and heart_cnt are dropped when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> saveHeart(@Field("r") String r,
                       @Field("user_no") Integer user_no,

                       @Field("save_type") Integer save_type,
                       @Field("heart_cnt") Integer heart_cnt);

  /**
   * Query-style POST with only r and sex in the URL.
   */
  @POST("/")
  Call<JsonObject> getSexCount(@Query("r") String r,
                         @Query("sex") Integer sex);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getOwnedItems(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * Same two fields as getProfileCheck.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getProfileDetail(@Field("r") String r,
                              @Field("user_no") Integer user_no);

  /**
   * Identical keys and types to getTypeFrom; the two requests differ only in r.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getTypeList(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("type") String type,
                         @Field("from") String from);

  /**
   * The key is sku here, not item_sku as in checkItemOwned and consumeItem.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> checkSku(@Field("r") String r,
                      @Field("user_no") Integer user_no,
                      @Field("sku") String sku);

  /**
   * Both user_no and question_no are Strings here, while modifyInterview sends question_no as an
   * Integer part. Pass decimal text, e.g. "3".
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getQuestionAnswer(@Field("r") String r,
                               @Field("user_no") String user_no,
                               @Field("question_no") String question_no);

  /**
   * Same shape as checkItemOwned: user_no as an Integer and item_sku as a String.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> consumeItem(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("item_sku") String item_sku);

  /**
   * notice_no is a String, unlike the Integer noti_no in readNotice.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getNoticeDetail(@Field("r") String r,
                             @Field("user_no") Integer user_no,
                             @Field("notice_no") String notice_no);

  /**
   * dibs is a boxed Integer, so null removes the key rather than sending 0.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setDibs(@Field("r") String r,
                     @Field("user_no") Integer user_no,
                     @Field("partner_no") Integer partner_no,
                     @Field("dibs") Integer dibs);

  /**
   * birthyear and birthday are separate Strings; gender is a String. temp_no is always sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> loginBySnsPhone(@Field("r") String r,
                             @Field("login_type") Integer login_type,
                             @Field("sns_id") String sns_id,
                             @Field("password") String password,
                             @Field("email") String email,
                             @Field("device_model") String device_model,
                             @Field("os_ver") String os_ver,
                             @Field("sdk_int") Integer sdk_int,
                             @Field("app_ver") String app_ver,
                             @Field("push_token") String push_token,
                             @Field("phone_no") String phone_no,
                             @Field("name") String name,
                             @Field("gender") String gender,
                             @Field("birthyear") String birthyear,
                             @Field("birthday") String birthday,
                             @Field("temp_no") long temp_no,
                             @Field("attribution") String attribution,
                             @Field("channel") Integer channel);

  /**
   * The is_*_public flags are Integers here, unlike the Strings in updateEducationJob. There is no
   * step field, unlike updateBodyInfo and updateEducationJob.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> updateFullProfile(@Field("r") String r,
              @Field("user_no") Integer user_no,

              @Field("height") String height,
              @Field("is_height_public") Integer is_height_public,
              @Field("weight") String weight,
              @Field("is_weight_public") Integer is_weight_public,
              @Field("body_type") Integer body_type,
              @Field("body_type2") String body_type2,
              @Field("blood_type") Integer blood_type,
              @Field("smoke") Integer smoke,
              @Field("drinking_count") Integer drinking_count,
              @Field("drinking_amount") Integer drinking_amount,
              @Field("academic_ability") Integer academic_ability,
              @Field("school_name") String school_name,
              @Field("job") Integer job,
              @Field("work") String work,
              @Field("company_name") String company_name,
              @Field("is_company_name_public") Integer is_company_name_public,
              @Field("annual_income") Integer annual_income,
              @Field("is_annual_income_public") Integer is_annual_income_public,
              @Field("religion") Integer religion,
              @Field("marriage2") Integer marriage2,
              @Field("brotherhood") String brotherhood,
              @Field("is_brotherhood_public") Integer is_brotherhood_public);

  /**
   * user_no is a String here.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setSysNoti(@Field("r") String r,
                        @Field("user_no") String user_no,
                        @Field("type") Integer type,
                        @Field("sys_noti") Integer sys_noti);

  /**
   * foreign and carrier are Strings. temp_no is primitive and always sent.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> registerByPhone(@Field("r") String r,
              @Field("login_type") Integer login_type,
              @Field("sns_id") String sns_id,
              @Field("password") String password,
              @Field("email") String email,
              @Field("device_model") String device_model,
              @Field("os_ver") String os_ver,
              @Field("sdk_int") Integer sdk_int,
              @Field("app_ver") String app_ver,
              @Field("push_token") String push_token,
              @Field("phone_no") String phone_no,
              @Field("name") String name,
              @Field("gender") String gender,
              @Field("birthdate") String birthdate,
              @Field("foreign") String foreign,
              @Field("carrier") String carrier,
              @Field("temp_no") long temp_no,
              @Field("attribution") String attribution,
              @Field("channel") Integer channel);

  /**
   * cnt_0 and cnt_all are boxed and omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getCountStat(@Field("r") String r,

                          @Field("user_no") Integer user_no,
                          @Field("from") String from,
                          @Field("cnt_0") Integer cnt_0,
                          @Field("cnt_all") Integer cnt_all);

  /**
   * answers is one String holding whatever text the caller built. ver is the same Integer key that
   * checkVersion sends.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> saveAnswers(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("answers") String answers,
                         @Field("ver") Integer ver);

  /**
   * Carries no user_no; main_area_no is the only value besides r.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getAreaInfo(@Field("r") String r,
                         @Field("main_area_no") Integer main_area_no);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getAccountStatus(@Field("r") String r,
                              @Field("user_no") Integer user_no);

  /**
   * type is an Integer here, as in getTypeInfo.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getTypeStatus(@Field("r") String r,

                           @Field("user_no") Integer user_no,
                           @Field("type") Integer type);

  /**
   * All three photo values are Strings and sent as given.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setPhotoCharm(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("photo_no") String photo_no,
                           @Field("photo_user_no") String photo_user_no,
                           @Field("charm") String charm);

  /**
   * Two-field body; setPhotoCharm sends its values as Strings under other keys.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getPhotoCharm(@Field("r") String r,
                           @Field("user_no") Integer user_no);

  /**
   * sex is a String here but an Integer in getSexList and getSexCount.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserList(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("sex") String sex,
                         @Field("start_idx") String start_idx,
                         @Field("get_cnt") String get_cnt);

  /**
   * isGranted is camelCase, unlike the snake_case permission_type beside it. Both are Integers and
   * are dropped when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> setPermission(@Field("r") String r,
                           @Field("user_no") Integer user_no,
                           @Field("permission_type") Integer permission_type,
                           @Field("isGranted") Integer isGranted);

  /**
   * lastUpdatedSec is an Integer, unlike the String lastUpdatedDate in getUpdatedData.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getTextUpdate(@Field("r") String r,
                           @Field("lastUpdatedSec") Integer lastUpdatedSec,
                           @Field("text_id") Integer text_id);

  /**
   * Query-style POST with an empty body.
   */
  @POST("/")
  Call<JsonObject> getOfferInfo(@Query("r") String r,
                          @Query("user_no") Integer user_no,
                          @Query("ab_option_time_offer_a") Integer ab_option_time_offer_a);

  /**
   * Query-style POST with an empty body.
   */
  @POST("/")
  Call<JsonObject> getUserInfoSimple(@Query("r") String r,
                               @Query("user_no") Integer user_no);

  /**
   * time is a boxed Long and omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> checkPhotoTime(@Field("r") String r,
                            @Field("user_no") Integer user_no,

                            @Field("photo_no_list") String photo_no_list,
                            @Field("time") Long time);

  /**
   * Keyed by sender_no and receiver_no rather than user_no. is_today_some is a String sent as
   * given.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getTodayState(@Field("r") String r,
                           @Field("sender_no") Integer sender_no,
                           @Field("receiver_no") Integer receiver_no,
                           @Field("is_today_some") String is_today_some);

  /**
   * The map's pairs follow r and user_no. A null map, key or value fails the call. A key "r" or
   * "user_no" in the map is sent a second time.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> postFormMap(@Field("r") String r,
                         @Field("user_no") Integer user_no,

                         @FieldMap HashMap<String, String> keyValuePairs);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserState(@Field("r") String r,
                          @Field("user_no") Integer user_no);

  /**
   * Sends r and user_no only.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getWithdrawMessage(@Field("r") String r,
                                @Field("user_no") Integer user_no);

  /**
   * Carries no user_no. offer_id, status and source are boxed Integers, each omitted when null.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getLimitedOfferOptions(@Field("r") String r,
                                    @Field("offer_id") Integer offer_id,
                                    @Field("status") Integer status,
                                    @Field("source") Integer source);

  /**
   * gender is an Integer here, as in requestPhoneCert and getHeartActionList, but a String in
   * requestKcbCert.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getExpPopup(@Field("r") String r,
                         @Field("user_no") Integer user_no,
                         @Field("gender") Integer gender,
                         @Field("user_type") Integer user_type);

  /**
   * Same keys and types as getMatchList and fetchMatchList. last_match_no is an Integer and cannot
   * hold values above 2147483647.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getCards(@Field("r") String r,
                      @Field("user_no") Integer user_no,
                      @Field("last_match_no") Integer last_match_no,
                      @Field("fetch_all") Integer fetch_all);

  /**
   * Identical request shape to getMatchList and getCards; only r distinguishes them.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> fetchMatchList(@Field("r") String r,
                            @Field("user_no") Integer user_no,
                            @Field("last_match_no") Integer last_match_no,
                            @Field("fetch_all") Integer fetch_all);

  /**
   * user_no and target_user_no are adjacent Integers, so swapping them compiles.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getMyBodyHistory(@Field("r") String r,
                              @Field("user_no") Integer user_no,
                              @Field("target_user_no") Integer target_user_no);

  /**
   * sex is a String here, unlike the Integer in getSexList and getSexCount.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getUserCharmRate(@Field("r") String r,
                              @Field("user_no") Integer user_no,
                              @Field("sex") String sex);

  /**
   * Two-field body of r and user_no.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getSomeStartDay(@Field("r") String r,
                             @Field("user_no") Integer user_no);

  /**
   * item_no is a boxed Integer; a null value leaves r and user_no only.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> unsuspend(@Field("r") String r,
                       @Field("user_no") Integer user_no,
                       @Field("item_no") Integer item_no);

  /**
   * gender is an Integer. The body is r, user_no, gender, with nulls skipped.
   */
  @POST("/") @FormUrlEncoded
  Call<JsonObject> getHeartActionList(@Field("r") String r,
                                @Field("user_no") Integer user_no,
                                @Field("gender") Integer gender);
}
