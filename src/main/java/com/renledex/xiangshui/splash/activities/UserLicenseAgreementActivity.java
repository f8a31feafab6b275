/*
 * Declares UserLicenseAgreementActivity, a class with no fields or methods.
 */
package com.renledex.xiangshui.splash.activities;

public class UserLicenseAgreementActivity {
}
