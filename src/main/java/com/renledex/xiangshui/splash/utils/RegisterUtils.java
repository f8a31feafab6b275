/*
 * Builds and sends the account requests used around sign-up: registration, verification codes, the
 * two password-reset steps, account-existence checks and code checks. It also validates register
 * and verification-code input with toasts, and offers small helpers for a device identifier, an
 * openid JSON string and an installed-package check. Phone accounts are sent with PHONE_PREFIX in
 * front. Some methods prepend it always and others only when it is missing, so callers must know
 * which form each one expects. Each request goes to NetUtils.executPost with its own request code
 * and result bean class, so whoever handles results can tell the calls apart. Most senders first
 * check for a network and only toast when there is none.
 */
package com.renledex.xiangshui.splash.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.splash.bean.CheckUserExistResultBean;
import com.renledex.xiangshui.splash.bean.LoginResultBean;
import com.renledex.xiangshui.splash.bean.RegisterResultBean;
import com.renledex.xiangshui.splash.bean.VerificationCodeResultBean;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @title 注册工具类
 */
public class RegisterUtils {

    /**
     * Sent as the "type" field and compared with equals, so callers must pass these exact strings.
     */
    public static final String REGISTER_TYPE_EMAIL = "1";
    public static final String REGISTER_TYPE_PHONE = "2";
    /**
     * Request codes are all distinct, so each reply can be matched to the call that made it.
     */
    public static final int REGISTER_REQUEST_CODE = 0x01;
    public static final int GET_VERIFICATION_CODE_REQUEST_CODE = 0x02;
    public static final int FORGET_PASSWORD_STEP_ONE_REQUEST = 0x05;
    public static final int FORGET_PASSWORD_STEP_SECOND_REQUEST= 0x06;
    public static final int CHECK_USER_EXIST_REQUEST = 0x07;
    public static final int CHECK_VERFICATION_REQUEST = 0x08;

    /**
     * 60,000 ms in total; with the 1,000 ms interval below this is sixty one-second steps.
     */
    public static final int COUNT_DOWN_TIME_OUT = 1000*60;//the tmiter count down time in total ms
    public static final int COUNT_DOWN_INTERVAL = 1000;   //the time count interval ms 

    /**
     * Four characters long, which is why removePrefix cuts with substring(4).
     */
    public static final String PHONE_PREFIX = "+86 ";
    
    /**
     * @param context 
     * @param account 账号
     * @param pwd
     * @param registerType
     * @param password2
     * @param verificationCode
     */
    public static void doRegister(Context context, String account,String pwd, String registerType,  String password2,String verificationCode){
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        // The prefix is added unconditionally here, so a phone account must be passed without it.
        // registerType must not be null.
        if(registerType.equals(REGISTER_TYPE_PHONE)) {
			account = PHONE_PREFIX + account;
		}
        parmas.put("username", account);
        parmas.put("password", pwd);
        parmas.put("type", registerType);
        parmas.put("password2", password2);
        parmas.put("code", verificationCode);
        // Offline, only a toast is shown and no request is sent.
        if(NetUtils.getNetworkType(context)==NetUtils.NetworkType.NETTYPE_NONET){
            Toast.makeText(context,context.getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
        }else{
            // The register reply is parsed as LoginResultBean under REGISTER_REQUEST_CODE.
            NetUtils.executPost(context, REGISTER_REQUEST_CODE, "/pro/account/register", parmas, LoginResultBean.class, false);
        }
    }
    
    public static boolean checkRegisterArgs(Context context, String account, String pwd, String registerType, String password2, String verificationCode,boolean isCheckPassword){
    	boolean checkSuccess = false;

			Log.e("RegisterUtils", "checkRegisterArgs==============");
	    // A registerType other than "1" or "2" matches neither branch and returns false with no
	    // toast.
	    if(registerType.equals(REGISTER_TYPE_EMAIL)){
    		if(TextUtils.isEmpty(account)){
    			Toast.makeText(context, context.getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
    		}else if(!CheckInvalidUtils.checkEmail(account)){
    			Toast.makeText(context, context.getString(R.string.email_address_error), Toast.LENGTH_SHORT).show();
    		}
            else if(TextUtils.isEmpty(pwd)){
            	Toast.makeText(context, context.getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
            }else if(!CheckInvalidUtils.checkPassword(pwd)){//check the format of password
            	Toast.makeText(context, context.getString(R.string.pwd_err), Toast.LENGTH_SHORT).show();
            }else if(pwd.length()>16 || pwd.length()<6){
            	Toast.makeText(context, context.getString(R.string.password_lenght_error_tips), Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(password2)){
            	Toast.makeText(context, context.getString(R.string.confirm_pwd_empty), Toast.LENGTH_SHORT).show();
            }else if(!pwd.equals(password2)){//check the the another password is not equal to pwd
            	Toast.makeText(context, context.getString(R.string.two_pwd_diff), Toast.LENGTH_SHORT).show();
            }else{
            	return checkSuccess = true;
            }
	    }else if(registerType.equals(REGISTER_TYPE_PHONE)){
	    	if(TextUtils.isEmpty(account)){
    			Toast.makeText(context, context.getString(R.string.phone_number_empty), Toast.LENGTH_SHORT).show();
    		}else if(CheckInvalidUtils.checkPhoneNumber(account)){

				// When isCheckPassword is false, the phone path checks only the number and that
				// the code is non-empty. When it is true, the code format is checked before the
				// password length, so a bad code is reported even when the length is also wrong.
				if(isCheckPassword){
					if(TextUtils.isEmpty(pwd)){
						Toast.makeText(context, context.getString(R.string.pwd_empty), Toast.LENGTH_SHORT).show();
						return checkSuccess;
					}if(!CheckInvalidUtils.checkPassword(pwd)){//check the format of password
						context.getString(R.string.verfication_code_error);
						Toast.makeText(context, context.getString(R.string.pwd_err), Toast.LENGTH_SHORT).show();
						return checkSuccess;
					}else if(!CheckInvalidUtils.checkVeificationCode(verificationCode)){
						Toast.makeText(context, context.getString(R.string.verfication_code_error), Toast.LENGTH_SHORT).show();
						return checkSuccess;
					}else if(pwd.length()>16 || pwd.length()<6){
						Toast.makeText(context, context.getString(R.string.password_lenght_error_tips), Toast.LENGTH_SHORT).show();
						return checkSuccess;
					}else if(TextUtils.isEmpty(password2)){
						Toast.makeText(context, context.getString(R.string.confirm_pwd_empty), Toast.LENGTH_SHORT).show();
						return checkSuccess;
					}else if(!pwd.equals(password2)){//check the the another password is not equal to pwd
						Toast.makeText(context, context.getString(R.string.two_pwd_diff), Toast.LENGTH_SHORT).show();
						return checkSuccess;
					}
				}

				// Reached with a valid phone number, either when isCheckPassword is false or when
				// all password checks passed. An empty code still fails here.
				if(TextUtils.isEmpty(verificationCode)){
            			Toast.makeText(context, context.getString(R.string.verification_code_empty), Toast.LENGTH_SHORT).show();
            		}else{
            			return checkSuccess = true;
            		}	

    		}else{
    			Toast.makeText(context, context.getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
    		}
	    }
    	return checkSuccess;
    }
    
    
    /**
     * get verification code when registering
     * @param context
     * @param account 
     * @param type 
     * @param imei
     */
    public static void getVerficationCode(Context context, String account, String type, String imei){
        Map<String, Object> parmas = new HashMap<String, Object>();
        // The prefix is added only for phone type when it is missing, so both "123" and "+86 123"
        // are sent as "+86 123".
        if(!account.contains(PHONE_PREFIX)&&type.equals(REGISTER_TYPE_PHONE)){
        	account = PHONE_PREFIX+account;
        }
        parmas.put("IMEI", imei);
        parmas.put("username", account);
        parmas.put("type", type+"");
        if(NetUtils.getNetworkType(context)==NetUtils.NetworkType.NETTYPE_NONET){
            Toast.makeText(context,context.getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
        }else{
            NetUtils.executPost(context, GET_VERIFICATION_CODE_REQUEST_CODE, "/pro/account/register/code", parmas, VerificationCodeResultBean.class, false);
        }
    }
    
    /**
     * Accepts a valid phone number or email. The empty-account toast uses the phone message even
     * though email is allowed.
     */
    public static boolean checkGetVerificationCodeArgs(Context context, String account){
    	boolean checkSuccess = false;
    	if(TextUtils.isEmpty(account)){
			Toast.makeText(context, context.getString(R.string.phone_number_empty), Toast.LENGTH_SHORT).show();
		}else if(!CheckInvalidUtils.checkPhoneNumber(account)&&!CheckInvalidUtils.checkEmail(account)){
			// The result of CheckInvalidUtils.specialABC decides which of two format messages is
			// shown. The check fails either way.
			if(CheckInvalidUtils.specialABC(account)){
				Toast.makeText(context, context.getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, context.getString(R.string.not_surport_format), Toast.LENGTH_SHORT).show();
			}
		}else{
			return checkSuccess = true;
			
		} 
    	return checkSuccess;
    }

    
    /**
     * requests a verification code for resetting the password
     * @param context
     * @param account
     * @param isPhone
     * @param imei
     */
    public static void forgetPasswordStepOne(Context context, String account,boolean isPhone,String imei){
    	// The initial value is overwritten in both branches, so isPhone alone decides the type.
    	String type = REGISTER_TYPE_PHONE;
    	if(isPhone){
    		type = REGISTER_TYPE_PHONE;
    	}else{
    		type = REGISTER_TYPE_EMAIL;
    	}
    	Map<String, Object> parmas = new HashMap<String, Object>();
    	// Always prepends the prefix for phone, so the account must come without it.
    	if(type.equals(REGISTER_TYPE_PHONE)){
    		account = PHONE_PREFIX+account;
    	}
        parmas.put("IMEI", imei);
        parmas.put("username", account);
        parmas.put("type", type+"");
        // Goes straight to executPost with no network-type check. The reply is parsed as
        // VerificationCodeResultBean under FORGET_PASSWORD_STEP_ONE_REQUEST.
        NetUtils.executPost(context, FORGET_PASSWORD_STEP_ONE_REQUEST, "/pro/account/pwd/forget/setp1", parmas, VerificationCodeResultBean.class, false);
    }
    
    /**
     * resets the password with the verification code
     * @param context
     * @param account
     * @param type
     * @param verificationCode
     * @param password
     */
    public static void setPassword(Context context, String account,String type,  String verificationCode, String password){
    	HashMap<String, Object> parmas = new HashMap<String, Object>();
    	// Uses the same unconditional prefix rule as step one, so the same bare account should be
    	// passed to both steps.
    	if(type.equals(REGISTER_TYPE_PHONE)){
    		account = PHONE_PREFIX+account;
    	}
    	parmas.put("username", account);
    	parmas.put("type", type+"");
    	parmas.put("code", verificationCode);
    	parmas.put("password", password);
    	NetUtils.executPost(context, FORGET_PASSWORD_STEP_SECOND_REQUEST, "/pro/account/pwd/forget/setp2", parmas, VerificationCodeResultBean.class, false);
    }

	public static void checkUserExist(Context context, String account, String type){
		HashMap<String, Object> parmas = new HashMap<String, Object>();
		// The prefix is added only if it is missing, so either account form may be passed.
		if(!account.contains(PHONE_PREFIX)&&type.equals(REGISTER_TYPE_PHONE)){
			account = PHONE_PREFIX+account;
		}
		parmas.put("username", account);
		parmas.put("type", type);
		if(NetUtils.getNetworkType(context)==NetUtils.NetworkType.NETTYPE_NONET){
			Toast.makeText(context,context.getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
		}else{
			NetUtils.executPost(context, CHECK_USER_EXIST_REQUEST, "/pro/account/user/exist", parmas, CheckUserExistResultBean.class, false);
		}
	}


	public static void checkVerificationValid(Context context, String account, String type, String verificationCode){
		if(!account.contains(PHONE_PREFIX)&&type.equals(REGISTER_TYPE_PHONE)){
			account = PHONE_PREFIX+account;
		}
		HashMap<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("username", account);
		parmas.put("type", type);
		parmas.put("code", verificationCode);
		if(NetUtils.getNetworkType(context)==NetUtils.NetworkType.NETTYPE_NONET){
			Toast.makeText(context,context.getString(R.string.net_failed_try_layter), Toast.LENGTH_SHORT).show();
		}else{
			// The reply is parsed as RegisterResultBean under CHECK_VERFICATION_REQUEST.
			NetUtils.executPost(context, CHECK_VERFICATION_REQUEST, "/pro/account/user/code/check", parmas, RegisterResultBean.class, false);
		}
	}
    
  //device identifier built from ANDROID_ID and the serial number
  public static String getImei(Context context){
      String deviceId = Settings.Secure.getString(
              context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // The two parts are joined with no separator.
      deviceId+=Build.SERIAL;
      return deviceId;
  }
  
  public static String comboOpenId(String openId){
      StringBuilder str = new StringBuilder();
      // openId is inserted as-is between the quotes: "abc" gives {"openid":"abc"}.
      return str.append("{\"openid\":\"").append(openId).append("\"}").toString();
  }
  
  /**
   * 通过包名判断是否有该软件
   * @param context
   * @param packageName
   * @return
   */
  public static boolean isAvilible(Context context, String packageName){
      //获取packagemanager
      final PackageManager packageManager = context.getPackageManager();
      //获取所有已安装程序的包信息
      List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
      //存储所有已安装程序的包名
      List<String> packageNames = new ArrayList<String>();
      //从pinfo中将包名字逐一取出，压入pName list中
      if(packageInfos != null){
          // Copies every installed package name. The contains check then gives an exact,
          // case-sensitive match, and an empty or null package list yields false.
          for(int i = 0; i < packageInfos.size(); i++){
              String packName = packageInfos.get(i).packageName;
              packageNames.add(packName);
          }
      }
      //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
      return packageNames.contains(packageName);
  }
  
}
