/*
 * Lets the user change avatar, gender, birthday, height and weight, starting from the shared
 * GlobalInfo.user and writing back to it only after the server accepts the change. Edits go into
 * the mCur* fields. Bottom menus opened through showMenu and hideMenu hold a gender picker,
 * photo-source buttons, or three WheelViews whose meaning depends on the OPERATION_TYPE stored as
 * ll_operation's tag. Height and weight switch between metric and imperial units, and preHeight
 * and preStatus remember the unit before a switch so values can be converted. finish uploads a
 * cropped avatar first, then posts the profile and any changed unit types, and only then really
 * closes.
 */
package com.renledex.xiangshui.mine.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.comparator.MusicComparator;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.FileUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.ImageUtils;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.UnitConversionUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户信息修改
 * @className UserInfoActivity
 */
public class UserInfoActivity extends BaseNetActivity {
	/**
	 * 身高厘米单位
	 */
	public static final int CM = 800;
	/**
	 * 身高英尺单位
	 */
	public static final int FOOTIN=801;
	/**
	 * 体重公斤单位
	 */
	public static final int KG = 900;
	/**
	 * 体重磅单位
	 */
	public static final int PT = 901;
	/**
	 * 从相机获取照片的requestCode
	 */
	private static final int REQCODE_CAMERA = 1;
	/**
	 * 从相册获取照片的requestCode
	 */
	private static final int REQCODE_GALLERY = 2;
	/**
	 * 裁剪照片的requestCode
	 */
	private static final int REQCODE_CUT = 3;
	/**
	 * 拍照后保存照片临时文件名称
	 */
	public static final String PHOTO_FILE_NAME = "temp_photo.png";
	/**
	 * 菜单显示的动画时间
	 */
	private static final int MENU_ANIM_DURATION = 200;
	/**
	 * 默认25岁
	 */
	private static final int DEFAULT_YEAROLD = 25;
	// ====性别选择界面======
	@InjectView(R.id.userinfo_im_gender_select_man) ImageView im_man;
	@InjectView(R.id.userinfo_im_gender_select_women) ImageView im_women;
	// ====我的界面=====
	@InjectView(R.id.userinfo_item_portrait) SettingItem item_portrait;
	@InjectView(R.id.userinfo_item_nick) SettingItem item_nick;
	@InjectView(R.id.userinfo_item_sex) SettingItem item_sex;
	@InjectView(R.id.userinfo_item_age) SettingItem item_age;
	@InjectView(R.id.userinfo_item_hight) SettingItem item_hight;
	@InjectView(R.id.userinfo_item_weight) SettingItem item_weight;
	// =====弹出菜单相关界面========
	@InjectView(R.id.userinfo_ll_get_portrait) LinearLayout ll_getPortrait;
	@InjectView(R.id.userinfo_sb_wv_first) WheelView wv_first;
	@InjectView(R.id.userinfo_sb_wv_second) WheelView wv_second;
	@InjectView(R.id.userinfo_sb_wv_third) WheelView wv_third;
	@InjectView(R.id.userinfo_ll_operation) LinearLayout ll_operation;
	@InjectView(R.id.userinfo_ll_gender_select) LinearLayout ll_genderSelect;
	@InjectView(R.id.userinfo_view_gray_bg) View view_grayBg;
	// =====动画相关界面===========
	private Animation mAnimIn;
	private Animation mAnimOut;
	// ===数据相关======
	private String mCurSelectedBirthday;// 记录 当前选择的生日

	int mCurGender;// 记录当前选择的性别（1男2女）
	/**
	 * Held in whichever unit mCurHeightType names: centimetres for 1, an inch count for 2.
	 */
	int mCurHeight;
	int mCurWeight;
	/**
	 * The current calendar year, refreshed when the age menu opens. Ages are computed as mNowYear
	 * minus the birth year.
	 */
	int mNowYear;
	/**
	 * Absolute path of the cropped avatar. A non-null value counts as a change and makes
	 * saveUserInfo upload the image before the profile.
	 */
	private String mPhotoPath;
	/**
	 * Set when the first save starts, so the finish() call made after a successful save, or after
	 * a retry, closes the screen instead of saving again.
	 */
	boolean mSavedInfo;
	/**
	 * Height unit type (1 metric, 2 imperial) the wheel was last built for. updateHeightWheelView
	 * converts from it, then sets it to mCurHeightType.
	 */
	private int preHeight;
	/**
	 * Same role for weight: the unit type before the latest switch, read by updateWeightWheelView
	 * and setChangeWeight.
	 */
	private int preStatus;
	int mCurHeightType;
	int mCurWeightType;
	/**
	 * Stored as ll_operation's tag. Every wheel listener and the confirm and cancel handlers
	 * switch on it, so showMenu must set it before the operation menu is used.
	 */
	enum OPERATION_TYPE{
		AGE,WEIGHT,HIGHT
	};
	/**
	 * 厘米范围100-230
	 */
	private final int HEIGHT_CM_START=100,HEIGHT_CM_END=230,HEIGHT_CM_RAND=HEIGHT_CM_END-HEIGHT_CM_START;
	/**
	 * 英寸范围33-78
	 */
	private final int HEIGHT_INCH_START=33,HEIGHT_INCH_END=78,HEIGHT_INCH_RAND=HEIGHT_INCH_END-HEIGHT_INCH_START;
	/**
	 * 公斤范围20-250
	 */
	private final int WEIGHT_KG_START=20,WEIGHT_KG_END=250,WEIGHT_KG_RAND=WEIGHT_KG_END-WEIGHT_KG_START;
	/**
	 * 磅范围44-551
	 */
	private final int WEIGHT_LB_START=44,WEIGHT_LB_END=551,WEIGHT_LB_RAND=WEIGHT_LB_END-WEIGHT_LB_START;
	/**
	 * The unit wheel is filled with these codes, and the listeners compare what it reports against
	 * FOOTIN or PT. Item 0 is the metric unit and item 1 the imperial one.
	 */
	private int[] heightUnit=new int[]{CM,FOOTIN};
	private int[] weightUnit=new int[]{KG,PT};
	/**
	 * Both height lists are built once and reused by updateHeightWheelView, whereas the weight
	 * lists are created anew on each update.
	 */
	NumericWheelAdapter inchHeightAdapter=new NumericWheelAdapter(HEIGHT_INCH_START, HEIGHT_INCH_END);
	NumericWheelAdapter cmHeightAdapter=new NumericWheelAdapter(HEIGHT_CM_START, HEIGHT_CM_END);
	@Override
	public void onHttpCallback(int requestCode, BaseBean model) {

	}

	@Override
	public void init(Bundle savedInstanceState) {
		// The layout must be set before ButterKnife.inject, because binding looks the ids up in
		// it.
		setContentView(R.layout.activity_mine_userinfo);
		ButterKnife.inject(this);
		User user = GlobalInfo.user;
		mNowYear = Calendar.getInstance().get(Calendar.YEAR);
		if(TextUtils.isEmpty(user.getAvatar())){
			item_portrait.setSubicon(user.getDefaultAvatarResId());
		}else{
			item_portrait.setSubicon(user.getAvatar(), user.getDefaultAvatarResId());
		}
		item_nick.setSubTitle(user.getDisplayName());
		item_sex.setSubTitle(getString(User.getSexResId(user.getGender())));
		mCurHeightType = user.getHeightType();
		mCurWeightType = user.getWeightType();
		mCurGender=user.getGender();
		// Both previous-unit markers start equal to the saved units, so the first wheel update
		// treats the stored values as already being in the current unit.
		preStatus=mCurWeightType;
		preHeight=mCurHeightType;
		// These setters fill both the mCur* fields and the row labels. setAge, setHeight and
		// setWeight leave the label blank for an empty or zero value.
		setGender(user.getGender());
		setAge(user.getBirthday());
		setHeight(user.getHeight());
		setWeight(user.getWeight());
		wv_first.setItemNum(5);
		wv_second.setItemNum(5);
		wv_third.setItemNum(5);
		wv_first.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// All three wheel listeners are shared by the age, height and weight menus, and
				// the tag set by showMenu tells them which menu is open.
				OPERATION_TYPE type=(OPERATION_TYPE)ll_operation.getTag();
				switch(type){
					case AGE:
						// For age, the first wheel's reported value goes to SetAgeYear, which
						// shows mNowYear minus that value as a preview.
						SetAgeYear(index);
						break;
					case HIGHT:
						setCurrentHeight(index);
						break;
					case WEIGHT:
						setCurrentWeight(index);
						break;
				}
			}
		});
		wv_second.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				OPERATION_TYPE type=(OPERATION_TYPE)ll_operation.getTag();
				switch(type){
					case AGE:
						changeDayNum(index);
						break;
					case HIGHT:
						// The unit wheel's reported value is compared with the FOOTIN code itself.
						// Any other value is treated as centimetres.
						if(index==FOOTIN){
							wv_first.setType(Gravity.RIGHT);
							mCurHeightType=2;
						}else{
							wv_first.setType(-1);
							mCurHeightType=1;
						}
						// updateHeightWheelView runs first because it converts mCurHeight into the
						// new unit. setCurrentHeight then labels that converted value.
						updateHeightWheelView();
						// 相当于把之前的高度在新的列表中定位一个新的高度
						setCurrentHeight(mCurHeight);
						break;
					case WEIGHT:
						// 单位更改
						preStatus=mCurWeightType;
						if(index==PT){
							mCurWeightType=2;
						}else{
							wv_first.setType(-1);
							mCurWeightType=1;
						}
						updateWeightWheelView();
						setChangeWeight();
						break;
				}
			}
		});
		wv_third.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				OPERATION_TYPE type=(OPERATION_TYPE)ll_operation.getTag();
				// No case reacts to the third wheel. The day is read from it only when the age is
				// confirmed, in ModifyUserBirthDay.
				switch(type){
					case AGE:
						break;
					case HIGHT:
						break;
					case WEIGHT:
						break;
				}
			}
		});
		// Sixteen matches the longest nickname that checkUserInfo accepts.
		item_nick.setSubTitleTextLimit(16);
	}
	/**
	 * 根据年份和月份来设置天数
	 * @param index
	 */
	private void changeDayNum(int index){
		// The year comes from the first wheel, and index is used as the month number from 1 to 12.
		int year=wv_first.getCurrentItem();

		// A year divisible by 4 but not by 100, or divisible by 400, is leap, so month 2 gets 29
		// days in it and 28 otherwise.
		if((year%4==0&&year%100!=0)||year%400==0){
			// 闰年情况
			if(index==2){
				wv_third.setAdapter(new NumericWheelAdapter(1, 29));
			}else if(index==1||index==3||index==5||index==7||index==8||index==10||index==12){
				// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days; every other month gets 30.
				wv_third.setAdapter(new NumericWheelAdapter(1, 31));
			}else {
				wv_third.setAdapter(new NumericWheelAdapter(1, 30));
			}
		}else{
			// 非闰年情况
			if(index==2){
				wv_third.setAdapter(new NumericWheelAdapter(1, 28));
			}else if(index==1||index==3||index==5||index==7||index==8||index==10||index==12){
				wv_third.setAdapter(new NumericWheelAdapter(1, 31));
			}else {
				wv_third.setAdapter(new NumericWheelAdapter(1, 30));
			}
		}
	}
	/**
	 * 检查用户信息填充是否合理
	 * @return
	 */
	private boolean checkUserInfo() {
		// Checks run in this order and only the first failure is shown as a tip. True is returned
		// only when all checks pass; a nickname over 16 characters is rejected last.
		boolean res = false;
		if (TextUtils.isEmpty(item_nick.getSubTitle())) {
			DialogUtil.showTips(this, R.string.userinfo_name_empty);
		} else if (mCurGender == 0) {
			DialogUtil.showTips(this, R.string.userinfo_sex_empty);
		} else if (TextUtils.isEmpty(mCurSelectedBirthday)) {
			DialogUtil.showTips(this, R.string.userinfo_age_empty);
		} else if (mCurHeight == 0) {
			DialogUtil.showTips(this, R.string.userinfo_height_empty);
		} else if (mCurWeight == 0) {
			DialogUtil.showTips(this, R.string.userinfo_weight_empty);
		} else if (item_nick.getSubTitle().length() > 16){
			DialogUtil.showTips(this, R.string.userinfo_nickname_more_than_16);
		}else{
			res=true;
		}
		return res;
	}

	@Override
	public void finish() {
		// Any open menu starts its hide animation before the save decision.
		hideMenu(getVisableMenu());
		// The first finish with changes starts saving and returns without closing. The save task
		// calls finish again on success, and mSavedInfo then lets it reach super.finish.
		if (!mSavedInfo && isChangedInfo()) {
			saveUserInfo();
			mSavedInfo = true;
		} else {
			super.finish();
		}
	}

	/**
	 * 是否修改用户信息
	 *
	 * @return
	 */
	private boolean isChangedInfo() {
		// True when any edited value differs from GlobalInfo.user or a new avatar was cropped; the
		// two negations cancel. A null birthday or null nickname does not count as a change.
		User user = GlobalInfo.user;
		return !(!(mCurGender != user.getGender() 
				|| mCurHeightType != user.getHeightType() 
				|| mCurHeight != user.getHeight() 
				|| mCurSelectedBirthday != null && !mCurSelectedBirthday.equals(user.getBirthday()) 
				|| mCurWeight != user.getWeight() 
				|| mCurWeightType != user.getWeightType() 
				|| item_nick.getSubTitle() != null && !item_nick.getSubTitle().equals(user.getDisplayName()) 
				|| mPhotoPath != null)
				);
	}

	private void uploadUserInfo() {
		// The nickname is sent only when non-empty. Gender, height and weight are sent as strings,
		// and the birthday as stored.
		HashMap<String, Object> args = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(item_nick.getSubTitle())) {
			args.put("nickname", item_nick.getSubTitle());
		}
		args.put("gender", String.valueOf(mCurGender));
		args.put("birthday", mCurSelectedBirthday);
		args.put("height", String.valueOf(mCurHeight));
		args.put("weight", String.valueOf(mCurWeight));
		if (args.size() > 0) {
			new SaveUserInfoTask(args).execute();
		} else {
			finish();
		}
	}

	private void saveUserInfo() {
		// A cropped avatar is uploaded first, and UploadPhotoTask chains to uploadUserInfo only on
		// success. The profile is therefore not posted after a failed photo upload.
		if (mPhotoPath != null) {
			File file = new File(mPhotoPath);
			UploadPhotoTask task = new UploadPhotoTask(file);
			task.execute();
		} else {
			uploadUserInfo();
		}
	}

	/**
	 * Off the main thread, posts the profile, then the unit types if they changed. The result is
	 * true only when each request made returns status 0.
	 */
	class SaveUserInfoTask extends AsyncTask<Void, Void, Boolean> {
		private MusicComparator musicComparator = new MusicComparator();
		private HashMap<String, Object> args;

		SaveUserInfoTask(HashMap<String, Object> args) {
			this.args = args;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = false;
			try {
				String res = NetUtils.post(WebUrlConfig.URL_EDIT_USERINFO,
						args);
				LogUtil.showMsg(TAG + " edit res:" + res);
				if (res != null) {
					JSONObject json = new JSONObject(res);
					// Status 0 means success. The returned user then replaces avatar, birthday,
					// nickname, height and weight in GlobalInfo.user.
					if (json.optInt("status") == 0) {
						json = json.optJSONObject("data");
						User user = JsonParser.parseUserInfo(json);
						GlobalInfo.user.setAvatar(user.getAvatar());
						GlobalInfo.user.setBirthday(user.getBirthday());
						GlobalInfo.user.setNickname(user.getNickname());
						GlobalInfo.user.setHeight(user.getHeight());
						GlobalInfo.user.setWeight(user.getWeight());
						b = true;
					}
				}
				// 修改数据单位
				if(b){
					// Unit types are compared only after the profile succeeded. When a second
					// request is needed, its outcome alone decides the result.
					HashMap<String, Object> extraArgs = new HashMap<String, Object>();
					if(GlobalInfo.user.getWeightType()!=mCurWeightType){
						extraArgs.put("weightType", mCurWeightType);
					}
					if(GlobalInfo.user.getHeightType()!=mCurHeightType){
						extraArgs.put("heightType", mCurHeightType);
					}
					if(extraArgs.size()>0){
						b=false;
						res=NetUtils.post(WebUrlConfig.URL_EDIT_USER_EXT_INFO, extraArgs);
						if(res!=null){
							JSONObject json=new JSONObject(res);
							if(json.optInt("status")==0){
								b=true;
							}
						}
					}
				}
			} catch (Exception e) {
				// Network or JSON errors are printed and count as failure, which leads to the
				// retry dialog in onPostExecute.
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideLoading();
			if (result) {
				String msgRes = getString(R.string.save_data_success);
				// 检查用户数据单位
				GlobalInfo.user.setWeightType(mCurWeightType);
				GlobalInfo.user.setHeightType(mCurHeightType);
				// Local values then overwrite what the server returned for height, birthday,
				// gender and weight, so GlobalInfo.user ends up matching the screen.
				if (GlobalInfo.user.getHeight() != mCurHeight) {
					GlobalInfo.user.setHeight(mCurHeight);
				}
				if (mCurSelectedBirthday != null
						&& !mCurSelectedBirthday.equals(GlobalInfo.user
								.getBirthday())) {
					GlobalInfo.user.setBirthday(mCurSelectedBirthday);
				}
				if (GlobalInfo.user.getGender() != mCurGender) {
					GlobalInfo.user.setGender(mCurGender);
				}
				if (GlobalInfo.user.getHeight() != mCurHeight) {
					GlobalInfo.user.setHeight(mCurHeight);
				}
				if (GlobalInfo.user.getWeight() != mCurWeight) {
					GlobalInfo.user.setWeight(mCurWeight);
				}
				DialogUtil.showTips(mContext, msgRes);
				// mSavedInfo is already true at this point, so this call closes the screen.
				finish();
			} else {
				showUploadErrorDialog();
			}
		}
	}

	/**
	 * Uploads the cropped avatar file. On success it leaves the loading indicator up and hands
	 * over to uploadUserInfo, whose task shows loading again.
	 */
	class UploadPhotoTask extends AsyncTask<Void, Void, Boolean> {

		File file;

		UploadPhotoTask(File file) {
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String res = NetUtils.uploadFile(WebUrlConfig.URL_UPLOAD_IMAGE,
						file, null);
				LogUtil.showMsg(TAG + " upload photo res:" + res + ",filename:"
						+ file.getName());
				if (res != null) {
					JSONObject json = new JSONObject(res);
					if (json.optInt("status") == 0) {
						json = json.optJSONObject("data");
						GlobalInfo.user.avatar = json.optString("filePath");
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				GlobalInfo.user.setAvatar("file://" + mPhotoPath);
				uploadUserInfo();
			} else {
				hideLoading();
				showUploadErrorDialog();
			}
		}
	}

	/**
	 * The left button closes through super.finish, bypassing this class's save logic. The right
	 * button retries the whole save, photo included.
	 */
	public void showUploadErrorDialog() {
		DialogUtil.showSaveAndNetDialog(mContext,
				getString(R.string.net_failed_try_layter),
				getString(R.string.try_next_time),
				getString(R.string.retry),
				new DialogUtil.AlertDialogListener() {
					@Override
					public void onConfirm() {
					}

					@Override
					public void leftButton(CommonDialog dialog) {
						UserInfoActivity.super.finish();
					}

					@Override
					public void rightButton(CommonDialog dialog) {
						saveUserInfo();
						dialog.dismiss();
					}
				});
	}

	/**
	 * A value of 1 selects the male image, and every other value, 0 included, selects the female
	 * one. The default avatar follows the gender only while there is no stored avatar and no new
	 * crop.
	 */
	private void setGender(int gender) {
		mCurGender = gender;
		if (gender == 1) {
			im_man.setSelected(true);
			im_women.setSelected(false);
		} else {
			im_women.setSelected(true);
			im_man.setSelected(false);
		}
		if (TextUtils.isEmpty(GlobalInfo.user.getAvatar())
				&& TextUtils.isEmpty(mPhotoPath)) {
			User user = GlobalInfo.user;
			if (gender == 1) {
				item_portrait.setSubicon(R.drawable.me_pic_defaulthead_men);
			} else {
				item_portrait.setSubicon(R.drawable.me_pic_defaulthead_women);
			}
		}
		item_sex.setSubTitle(getString(User.getSexResId(gender)));
	}

	private void setWeight(int weight) {
		// Zero blanks the label and leaves mCurWeight unchanged. Type 2 shows pounds and any other
		// type shows kilograms.
		if (weight != 0) {
			mCurWeight = weight;
			String unit;
			if (mCurWeightType == 2)
				unit = "lb";
			else
				unit = "kg";
			item_weight.setSubTitle(weight + unit);
		} else {
			item_weight.setSubTitle("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a visible menu and consumes the key. Only with no menu open does the
		// key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getVisableMenu() != null) {
			hideMenu(getVisableMenu());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private int lastCmHeight = 0;
	private int lastInchHeight = 0;

	private void setHeight(int height) {
		// Zero blanks the label. With type 2, the inch count is formatted by
		// UnitConversionUtils.setInch; otherwise it is shown with cm.
		if (height != 0) {
			mCurHeight = height;
			if (mCurHeightType == 2) {
				item_hight.setSubTitle(UnitConversionUtils.setInch(height));
				lastInchHeight = height;
			} else {
				item_hight.setSubTitle(mCurHeight + "cm");
				lastCmHeight = height;
			}
		} else {
			item_hight.setSubTitle("");
		}
	}

	private void setAge(String birthday) {
		mCurSelectedBirthday = birthday;
		if (!TextUtils.isEmpty(mCurSelectedBirthday)) {
			// Only the year part of the yyyy-MM-dd text is used, so the age is a plain year
			// difference. A birth year equal to the current one shows 1 rather than 0.
			String[] splitBirthday = mCurSelectedBirthday.split("-");
			int yearOld = mNowYear - Integer.parseInt(splitBirthday[0]);
			if (yearOld == 0)
				yearOld = 1;
			item_age.setSubTitle(yearOld + "");
		} else {
			item_age.setSubTitle("");
		}
	}

	@Override
	@OnClick({ R.id.userinfo_item_portrait, R.id.userinfo_item_nick,
			R.id.userinfo_item_sex,
			R.id.userinfo_item_age, R.id.userinfo_item_hight,
			R.id.userinfo_item_weight, R.id.userinfo_view_gray_bg,
			R.id.userinfo_tv_get_portrait_cancel,
			R.id.userinfo_tv_get_portrait_camera,
			R.id.userinfo_tv_get_portrait_photo,
			R.id.userinfo_tv_operation_cancel,
			R.id.userinfo_tv_operation_complete,
			R.id.userinfo_tv_gender_select_cancel,
			R.id.userinfo_tv_gender_select_complete,
			R.id.userinfo_im_gender_select_man,
			R.id.userinfo_im_gender_select_women })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_item_portrait:
			showMenu(ll_getPortrait);
			break;

		case R.id.userinfo_item_sex:
			showMenu(ll_genderSelect);
			break;
		case R.id.userinfo_item_age:
			// Age, height and weight share ll_operation. The OPERATION_TYPE passed as tag decides
			// how initOperationMenu fills the wheels.
			showMenu(ll_operation, OPERATION_TYPE.AGE);
			break;
		case R.id.userinfo_item_hight:
			showMenu(ll_operation, OPERATION_TYPE.HIGHT);
			break;
		case R.id.userinfo_item_weight:
			showMenu(ll_operation, OPERATION_TYPE.WEIGHT);
			break;
		case R.id.userinfo_view_gray_bg:
			hideMenu(getVisableMenu());
			break;
		case R.id.userinfo_tv_get_portrait_photo:
			// The picker is hidden after the chooser is launched; the chosen image arrives in
			// onActivityResult.
			albums();
			hideMenu(ll_getPortrait);
			break;
		case R.id.userinfo_tv_get_portrait_camera:
			camera();
			hideMenu(ll_getPortrait);
			break;
		case R.id.userinfo_tv_get_portrait_cancel:
			hideMenu(ll_getPortrait);
			item_portrait.setSubicon(GlobalInfo.user.getAvatar(), GlobalInfo.user.getDefaultAvatarResId());
			break;
		case R.id.userinfo_tv_operation_complete:
			// The values are read from the wheels before the menu starts hiding.
			ModifyUerInfo();
			hideMenu(ll_operation);
			break;
		case R.id.userinfo_tv_operation_cancel:
			hideMenu(ll_operation);
			// Cancel restores the saved value for the open operation. Resetting preHeight or
			// preStatus together with the unit type keeps the next conversion from starting in the
			// abandoned unit.
			OPERATION_TYPE type=(OPERATION_TYPE)ll_operation.getTag();
			switch(type){
				case AGE:
					setAge(GlobalInfo.user.getBirthday());
					break;
				case HIGHT:
					mCurHeightType = GlobalInfo.user.getHeightType();
					preHeight=mCurHeightType;
					setHeight(GlobalInfo.user.getHeight());
					break;
				case WEIGHT:
					mCurWeightType = GlobalInfo.user.getWeightType();
					preStatus=mCurWeightType;
					setWeight(GlobalInfo.user.getWeight());
					break;
			}
			break;

		case R.id.userinfo_tv_gender_select_cancel:
			hideMenu(ll_genderSelect);
			// Gender taps apply immediately, so cancel must put the saved gender back, while
			// complete only closes the menu.
			setGender(GlobalInfo.user.getGender());
			break;
		case R.id.userinfo_tv_gender_select_complete:
			hideMenu(ll_genderSelect);
			break;
		case R.id.userinfo_im_gender_select_man:
			setGender(1);
			break;
		case R.id.userinfo_im_gender_select_women:
			setGender(2);
			break;
		}
	}

	/**
	 * Fills the three wheels for the chosen operation before the menu becomes visible.
	 */
	@SuppressWarnings("deprecation")
	private void initOperationMenu(OPERATION_TYPE type){
		switch (type) {
			case AGE:
				wv_first.setType(0);
				wv_second.setType(1);
				wv_third.setType(2);
				wv_first.setGravity(Gravity.CENTER);
				wv_second.setGravity(Gravity.CENTER);
				wv_first.setVisibility(View.VISIBLE);
				wv_second.setVisibility(View.VISIBLE);
				wv_third.setVisibility(View.VISIBLE);
				Calendar calendar = Calendar.getInstance();
				// Without a birthday, the wheels start 25 years before today. An unparsable
				// birthday is logged and leaves today's date in place.
				mNowYear = calendar.get(Calendar.YEAR);
				if (TextUtils.isEmpty(mCurSelectedBirthday)) {
					calendar.set(Calendar.YEAR, mNowYear - DEFAULT_YEAROLD);
				} else {
					try {
						String temp = mCurSelectedBirthday;
						calendar.setTime(new SimpleDateFormat("yyyy-MM-dd")
								.parse(temp));
					} catch (ParseException e) {
						LogUtil.logE("格式化生日错误");
						e.printStackTrace();
					}
				}
				int nowMonth = calendar.get(Calendar.MONTH);
				int nowDay = calendar.get(Calendar.DATE);
				final int index = 100;
				int[] yearSrc = new int[index];
				// A hundred years ending with the current year: item i holds mNowYear - 99 + i, so
				// the last item is the current year.
				for (int i = 0; i < yearSrc.length; i++) {
					yearSrc[i] = mNowYear - (index - 1) + i;
				}
				NumericWheelAdapter yearAdapter = new NumericWheelAdapter(yearSrc, 0);
				wv_first.setAdapter(yearAdapter);
				NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1,	12);
				wv_second.setAdapter(monthAdapter);
				updateDaysWheelView(calendar);
				wv_second.setCyclic(true);
				// The index of the calendar's year in that list; a year 25 years back lands on
				// item 74.
				wv_first.setCurrentItem(calendar.get(Calendar.YEAR)
						+ (index - 1) - mNowYear);
				// Calendar.MONTH is zero-based, so it serves directly as the month index. The day
				// is shifted down by one to become an index.
				wv_second.setCurrentItem(nowMonth);
				wv_third.setCurrentItem(nowDay - 1);
				break;
			case HIGHT:
				// 弹出身高的窗口
				wv_first.setType(-1);
				wv_second.setType(-1);
				wv_third.setType(-1);
				wv_first.setVisibility(View.VISIBLE);
				wv_second.setVisibility(View.VISIBLE);
				wv_third.setVisibility(View.GONE);
				wv_first.setGravity(Gravity.RIGHT);
				wv_second.setGravity(Gravity.LEFT);
				// 默认使用的都是cm 先上身高的第一个选择框填充
				wv_first.setAdapter(new NumericWheelAdapter(HEIGHT_CM_START,HEIGHT_CM_END));
				// 根据之前单位的设置来设定零界点的位置
				if(mCurHeightType==1){
					// 当前单位是厘米
					wv_first.setType(-1);
				}else{
					// The first wheel's type follows the unit: -1 for centimetres and
					// Gravity.RIGHT for inches, as in the unit wheel's listener.
					wv_first.setType(Gravity.RIGHT);
				}
				wv_second.setCyclic(false);
				wv_second.setAdapter(new NumericWheelAdapter(heightUnit, 0));
				// updateHeightWheelView replaces the placeholder centimetre list with the one for
				// the current unit and selects the height.
				updateHeightWheelView();
				break;
			case WEIGHT:
				wv_first.setType(-1);
				wv_second.setType(-1);
				wv_third.setType(-1);
				wv_first.setVisibility(View.VISIBLE);
				wv_second.setVisibility(View.VISIBLE);
				wv_third.setVisibility(View.GONE);
				wv_first.setGravity(Gravity.RIGHT);
				wv_second.setGravity(Gravity.LEFT);
				// 将当前的数据写入滚轮，在转换单位
				wv_first.setAdapter(new NumericWheelAdapter(WEIGHT_KG_START,WEIGHT_KG_END));
				wv_second.setCyclic(false);
				wv_second.setAdapter(new NumericWheelAdapter(weightUnit, 0));
				// updateWeightWheelView replaces the placeholder kilogram list with the one for
				// mCurWeightType and positions both wheels.
				updateWeightWheelView();
				break;
		}
	}
	/**
	 * Chooses the inch or centimetre list for mCurHeightType and the item to select, converting
	 * when the unit differs from preHeight. The unit wheel is moved to item 1 for inches and item
	 * 0 for centimetres.
	 */
	private void updateHeightWheelView() {
		// 如果当前高度信息为空，则给个默认高度；男性默认为175，女性默认160
		NumericWheelAdapter heightAdapter=null;
		int selectedIndex=0;
		int height=mCurHeight;
		// With no height set, 175 (male) or 160 centimetres is used, converted for the inch list.
		if(height==0){
			if(mCurGender==1){
				height=175;
			}else{
				height=160;
			}
		}
		if (mCurHeightType == 2) {
			heightAdapter=inchHeightAdapter;
			// 英寸
			if(preHeight==2 && mCurHeight!=0){
				// The height is already in inches, so the item is its offset from 33; for example,
				// 70 inches selects item 37.
				selectedIndex=height-HEIGHT_INCH_START;
			}else if(preHeight==1 || mCurHeight==0){
				// Centimetres, or the gender default, are located in the inch list by
				// getInchIndex, which also stores the matched inch count in mCurHeight.
				selectedIndex = getInchIndex(heightAdapter,height);
			}
			wv_second.setCurrentItem(1);
		} else if (mCurHeightType == 1) {
			heightAdapter=cmHeightAdapter;
			// 根据单位来进行转化成数据
			// 厘米
			if(preHeight==2){
				// 上一次的英寸的情况下，厘米的数据更改从index为CM_START=100开始
				selectedIndex=getCmIndex(wv_first.getCurrentItem())-HEIGHT_CM_START;
				// 如果判断出来的下标，需要自动更改高度
				if(selectedIndex>HEIGHT_CM_RAND){
					selectedIndex=HEIGHT_CM_RAND;
					mCurHeight=HEIGHT_CM_END;
				}else if(selectedIndex<0){
					selectedIndex=0;
					mCurHeight=HEIGHT_CM_START;
				}else{
					mCurHeight=getCmIndex(wv_first.getCurrentItem());
				}
			}else if(preHeight==1){
				// 如果上一次是厘米的话就根据当前厘米数据减去行头
				selectedIndex=height-HEIGHT_CM_START;
				// Coming from centimetres, the item is the offset from 100, so 175 cm selects item
				// 75, and the height itself is kept.
				mCurHeight=height;
			}
			wv_second.setCurrentItem(0);
		}
		// Recorded only after converting, so the next call sees this unit as the previous one.
		preHeight=mCurHeightType;
		wv_first.setAdapter(heightAdapter);
		wv_first.setCurrentItem(selectedIndex);
	}
	/**
	 * 把英寸表示的高度转换为厘米
	 * @param height
	 * @return
	 */
	private int getCmIndex(int height){
		// Converts by formatting the inch count as text and parsing that text back as centimetres.
		String setInch = UnitConversionUtils.setInch(height);
		return UnitConversionUtils.getCM(setInch);
	}
	/**
	 * 在英寸列表中查找与厘米高度对应的下标，并更新当前高度
	 * @param height 厘米高度
	 * @return
	 */
	private int getInchIndex(NumericWheelAdapter heightAdapter, int height){
		// Formats the centimetre height as feet and inches and compares it with each list item
		// formatted the same way. The first match stores that inch count in mCurHeight and returns
		// its position.
		String cmToFtIn = UnitConversionUtils.cmToFtIn(height);
		int i = 0;
		for(;i<heightAdapter.getItemsCount();i++){
			int index=Integer.parseInt((String) heightAdapter.getItem(i));
			String setInch = UnitConversionUtils.setInch(index);
			if(cmToFtIn.equals(setInch)){
				mCurHeight = index;
				return i;
			}
		}
		// When no item matches, the height is clamped to the positions 0..45 and returned as the
		// index, with mCurHeight set to 78 or 33 at the ends.
		if(height>HEIGHT_INCH_RAND){
			height=HEIGHT_INCH_RAND;
			mCurHeight=HEIGHT_INCH_END;
		}else if(height<0){
			height=0;
			mCurHeight=HEIGHT_INCH_START;
		}
		i=height;
		return height;
	}
	/**
	 * Weight counterpart of updateHeightWheelView: a new pound list (44 to 551) or kilogram list
	 * (20 to 250), a conversion when preStatus differs, and mCurWeight set to the selected value.
	 */
	private void updateWeightWheelView() {
		// 如果当前信息不存在则默认设置为男性65，女性50
		NumericWheelAdapter weightAdapter=null;
		int selectedIndex=0;
		int weight=mCurWeight;
		if(weight==0){
			if(mCurGender==1){
				weight=65;
			}else{
				weight=50;
			}
		}
		if (mCurWeightType == 2) {
			weightAdapter = new NumericWheelAdapter(WEIGHT_LB_START,WEIGHT_LB_END);
			if(preStatus==2){
				// Pounds stay as they are; for example, 150 lb selects item 106.
				selectedIndex=weight-WEIGHT_LB_START;
				mCurWeight = weight;
			}else if(preStatus==1){
				// 转换过后下标的位置
				selectedIndex=UnitConversionUtils.kgToLb(weight)-WEIGHT_LB_START;
				mCurWeight = UnitConversionUtils.kgToLb(weight);
			}
			wv_second.setCurrentItem(1);
		} else if (mCurWeightType == 1) {
			weightAdapter = new NumericWheelAdapter(WEIGHT_KG_START,WEIGHT_KG_END);
			if(preStatus==2){
				// Pounds are converted to kilograms and offset from 20, the same offset that puts
				// 65 kg on item 45.
				selectedIndex=UnitConversionUtils.lbToKg(weight)-WEIGHT_KG_START;
				mCurWeight = UnitConversionUtils.lbToKg(weight);
			}else if(preStatus==1){
				selectedIndex=weight-WEIGHT_KG_START;
				mCurWeight = weight;
			}
			wv_second.setCurrentItem(0);
		}
		// Updated after the conversion, so setChangeWeight, which runs next on a unit switch, sees
		// the new unit as the previous one.
		preStatus=mCurWeightType;
		wv_first.setAdapter(weightAdapter);
		wv_first.setCurrentItem(selectedIndex);
	}
	private void updateDaysWheelView(Calendar calendar) {
		// Uses the calendar's own month length, so a February in a leap year gets 29 items.
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int[] daySrc = new int[max];
		for (int i = 0; i < max; i++) {
			daySrc[i] = i + 1;
		}
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(daySrc, 0);
		wv_third.setAdapter(dayAdapter);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSofeKeyboard() {
		InputMethodManager inputManger = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = this.getCurrentFocus();
		// Hides only when a view has focus, because its window token is needed for the call.
		if (inputManger.isActive() && focus != null) {
			inputManger.hideSoftInputFromWindow(focus
					.getWindowToken(), 0x0002);
		}
	}

	public void showMenu(ViewGroup menu) {
		// A null tag makes the two-argument version reuse the tag already on ll_operation.
		showMenu(menu, null);
	}

	/**
	 * 展示菜单，多个菜单同时显示时会先隐藏一个显示另外一个
	 *
	 * @param menu
	 */
	public void showMenu(ViewGroup menu, Object tag) {
		// The keyboard is hidden first so it does not cover the bottom menu. The in-animation is
		// loaded once and reused.
		hideSofeKeyboard();
		if (mAnimIn == null) {
			mAnimIn = AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in);
			mAnimIn.setDuration(MENU_ANIM_DURATION);
		}
		ViewGroup visableMenu = getVisableMenu();
		// 没有菜单显示，直接显示要显示的菜单
		if (visableMenu == null) {
			// For the operation menu, a given tag is stored and a null one is read back, and the
			// wheels are rebuilt for it before the menu appears.
			if (menu == ll_operation) {
				if (tag != null) {
					ll_operation.setTag(tag);
				} else {
					tag = ll_operation.getTag();
				}
				initOperationMenu((OPERATION_TYPE) tag);
			}
			menu.setVisibility(View.VISIBLE);
			view_grayBg.setVisibility(View.VISIBLE);
			menu.startAnimation(mAnimIn);
		} else {
			// 有菜单显示，且显示的不是要显示的菜单，先隐藏原先显示的菜单，再显示新菜单
			// 有菜单显示，且显示的是要显示的菜单，且显示的是操作菜单，且选择的tag和原先显示的tag不一样，切换tag
			if (!visableMenu.equals(menu)
					|| visableMenu.equals(menu)
					&& visableMenu.equals(ll_operation)
					&& !ll_operation.getTag().equals(tag)) {
				// The tag is stored on the target menu now because, once the hide animation ends,
				// hideThenShowMenu calls the one-argument showMenu, which reads it back. The same
				// menu with the same tag is left as it is.
				menu.setTag(tag);
				hideThenShowMenu(visableMenu, menu);
			}
		}
	}

	private void hideThenShowMenu(final ViewGroup hideMenu,
			final ViewGroup showMenu) {
		// The out-animation is shared, and each call replaces its listener, so the latest call
		// decides what happens when the animation ends.
		if (mAnimOut == null) {
			mAnimOut = AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_out);
			mAnimOut.setDuration(MENU_ANIM_DURATION);
		}
		mAnimOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The menu and the gray background are hidden together. A following menu then
				// opens through the no-menu-visible path.
				hideMenu.setVisibility(View.GONE);
				view_grayBg.setVisibility(View.GONE);
				if (showMenu != null)
					showMenu(showMenu);
			}
		});
		hideMenu.startAnimation(mAnimOut);
	}

	public ViewGroup getVisableMenu() {
		// Checks the operation, portrait and gender menus in that order and returns the first
		// visible one, or null.
		return ll_operation.getVisibility() == View.VISIBLE ? ll_operation
				: (ll_getPortrait.getVisibility() == View.VISIBLE ? ll_getPortrait
						: (ll_genderSelect.getVisibility() == View.VISIBLE ? ll_genderSelect
								: null));
	}

	public void hideMenu(ViewGroup menu) {
		// Null is ignored, so callers can pass getVisableMenu() directly.
		if (menu != null)
			hideThenShowMenu(menu, null);
	}

	/**
	 * 从相册获取图片
	 */
	public void albums() {
		// 使用intent调用系统提供的相册功能，通过返回结果获取用户选择的图片
		Intent getAlbum = new Intent(Intent.ACTION_PICK);
		// Any image type may be picked. REQCODE_GALLERY routes the result to the gallery branch of
		// onActivityResult.
		getAlbum.setType("image/*");

		startActivity4Result(getAlbum, REQCODE_GALLERY);
	}

	/**
	 * 拍照获取图片
	 */
	public void camera() {
		// 执行拍照前，应该先判断SD卡是否存在
		if (FileUtil.isSDCardAvailable()) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			// The camera writes to a fixed file on external storage. onActivityResult rebuilds the
			// same path instead of reading it from the returned intent.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME)));
			startActivity4Result(getImageByCamera, REQCODE_CAMERA);
		} else {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 裁剪图片
	 */
	private void crop(String path) {
		Intent cropIntent = new Intent(this, ImageCropActivity.class);
		// ImageCropActivity receives the source path and returns, under result, a path that is
		// appended to the external storage directory.
		cropIntent.putExtra("path", path);
		startActivity4Result(cropIntent, REQCODE_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQCODE_CAMERA) {
				// 调用相机拍照时
				if (FileUtil.isSDCardAvailable()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					crop(tempFile.getPath());
				} else {
					Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (requestCode == REQCODE_GALLERY) {
				// 取出返回的图片的路径
				if (data != null) {
					Uri uri = data.getData();
					LogUtil.logE(TAG + "  " + "用户头像URI:" + uri);
					String path;
					// MediaStore's DATA column gives a file path for a content URI. Without a
					// cursor, the URI is handled as a file URI.
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						path = cursor.getString(0);
						cursor.close();
					} else {
						path = new File(URI.create(uri.toString())).getPath();
					}
					crop(path);
				}
			} else if (requestCode == REQCODE_CUT) {
				try {
					// Setting mPhotoPath marks the avatar as changed for isChangedInfo and
					// saveUserInfo. Any error here is only printed.
					mPhotoPath = Environment.getExternalStorageDirectory()
							+ data.getStringExtra("result");
					Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
					item_portrait.setSubicon(ImageUtils
							.toRoundBitmap(bitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void SetAgeYear(int index) {
		// This is only a preview: the age label shows mNowYear minus the reported value, and
		// nothing is stored until confirm.
		int curAge = mNowYear - index;
		item_age.setSubTitle(curAge + "");
	}

	private void SetAgeMonth(int index) {
	}

	private void SetAgeDay(int index) {
	}

	private void ModifyUerInfo() {
		// Confirms the open operation. Height and weight take the first wheel's current item as
		// the new value in the current unit.
		OPERATION_TYPE type=(OPERATION_TYPE)ll_operation.getTag();
		switch(type){
		case AGE:
			ModifyUserBirthDay();
			break;
		case HIGHT:
			setHeight(wv_first.getCurrentItem());
			break;
		case WEIGHT:
			setWeight(wv_first.getCurrentItem());
			break;
		}

	}

	/**
	 * 修改用户的生日
	 */
	private void ModifyUserBirthDay() {
		// Builds yyyy-MM-dd from the three wheels with zero padding, so month 5 and day 3 give
		// -05-03. setAge then updates the label.
		mCurSelectedBirthday = wv_first.getCurrentItem()
				+ "-"
				+ (String.format("%02d", (wv_second.getCurrentItem())) + "-" + String
						.format("%02d", (wv_third.getCurrentItem())));

		setAge(mCurSelectedBirthday);
	}
	/**
	 * 设置用户当前选择的体重
	 *
	 * @param index
	 */
	private void setCurrentWeight(int index) {
		mCurWeight = index;
		// The weight is taken from the wheel, and the unit type comes from the unit wheel compared
		// with the PT code.
		if (wv_second.getCurrentItem() == PT){
			mCurWeightType = 2;
		}else{
			// 使用中立的数字而非使用gravity
			wv_first.setType(-1);
			mCurWeightType = 1;
		}
		String unit;
		if (mCurWeightType == 2)
			unit = "lb";
		else
			unit = "kg";
		item_weight.setSubTitle(index + unit);
	}
	/**
	 * 设置用户的身高
	 * @param index
	 */
	private void setCurrentHeight(int index){
		setHeight(index);
	}
	/**
	 * 
	 * 设置用户在单位切换时的体重变化
	 * 
	 */
	private void setChangeWeight(){
		String unit = "";
		int currentWeight=mCurWeight;
		int setCurrentWeight=0;
		// Converts only when preStatus differs from mCurWeightType. A type other than 1 or 2
		// leaves 0 with no unit.
		if(mCurWeightType==1){
			if(preStatus==1){
				setCurrentWeight = currentWeight;
			}else if(preStatus==2){
				setCurrentWeight = UnitConversionUtils.lbToKg(currentWeight);
			}
			unit="kg";
		}else if(mCurWeightType==2){
			if(preStatus==2){
				setCurrentWeight = currentWeight;
			}else if(preStatus==1){
				setCurrentWeight = UnitConversionUtils.kgToLb(currentWeight);
			}
			unit="lb";
		}
		item_weight.setSubTitle(setCurrentWeight+unit);
	}
}
