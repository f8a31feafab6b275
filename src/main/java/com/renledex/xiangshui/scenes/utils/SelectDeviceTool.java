/*
 * Works out which device types may fill each slot of a sleep scene (monitor, sleep helper and
 * alarm) and whether a chosen combination may start. Each select method first widens the enabled
 * list with PHONE and NULL. It then looks up the allowed types in a private rule table keyed by
 * the earlier choices, intersects them with the enabled list and sorts them by DeviceType.order.
 * The helper choice depends on the chosen monitor, and the alarm choice on both; a choice that is
 * not enabled falls back to NULL. Other methods map Device records to DeviceType by raw type code
 * and test rule tables for conflicts.
 */
package com.renledex.xiangshui.scenes.utils;

import android.util.Log;

import com.renledex.xiangshui.devicemanager.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectDeviceTool {

	private static final String TAG = "SelectDeviceTool";

	/**
	 * Returns an empty array for null or empty input. Otherwise it returns every monitor-capable
	 * enabled type plus PHONE and NULL, with NULL first. For example, {NOX1} widens to {NOX1,
	 * PHONE, NULL}; the filter keeps only PHONE, NULL is appended, and sorting gives {NULL,
	 * PHONE}.
	 */
	public static DeviceType[] selectSleepMonitorDevices(DeviceType[] enableDeviceTypes) {
		DeviceType[] rtn;
		if (enableDeviceTypes == null || enableDeviceTypes.length == 0) {
			rtn = new DeviceType[0];
		} else {
			DeviceType[] devices = addNullAndPhoneDevice(enableDeviceTypes);
			List<DeviceType> list = new ArrayList<>();
			for (DeviceType deviceType : devices) {
				if (deviceType != null && deviceType.isMonitor) {
					list.add(deviceType);
				}
			}
			// NULL has isMonitor false, so the filter drops it; adding it here keeps "no monitor"
			// selectable.
			list.add(DeviceType.NULL);
			rtn = list.toArray(new DeviceType[0]);
			rtn = SelectDeviceTool.sortDevices(rtn);
		}
		return rtn;
	}

	/**
	 * A null monitor, or one absent from the enabled list, is looked up as NULL. A monitor with no
	 * row in SelectSleepHelperConditon, such as NOX1, gets an empty lookup and so an empty result.
	 * For example, with enabled {RESTON} and monitor RESTON, the table gives {NULL, NOX1, PHONE};
	 * intersecting with {RESTON, PHONE, NULL} and sorting gives {NULL, PHONE}.
	 */
	public static DeviceType[] selectSleepHelperDevices(DeviceType[] enableDeviceTypes, DeviceType selectedMonitors) {
		enableDeviceTypes = addNullAndPhoneDevice(enableDeviceTypes);

		DeviceType[] deviceTypes2 = enableDeviceTypes.clone();

		DeviceType[] rtn;
		if (selectedMonitors == null || !containsDevices(deviceTypes2, selectedMonitors)) {
			rtn = SelectSleepHelperConditon.getDeviceTypes(DeviceType.NULL);
		} else {
			rtn = SelectSleepHelperConditon.getDeviceTypes(selectedMonitors);
		}
		// interArr returns elements in HashSet order, so the sort is what gives callers a fixed
		// order.
		rtn = sortDevices(interArr(rtn, deviceTypes2));
		return rtn;
	}

	/**
	 * Both earlier choices fall back to NULL when null or not enabled, and the (monitor, helper)
	 * rows then give the alarm candidates. With both NULL, two rows match and their lists join to
	 * {PHONE, NULL}. A pair with no row, such as (RESTON, NOX2), yields an empty array.
	 */
	public static DeviceType[] selectSleepWakuporDevices(DeviceType[] enableDeviceTypes, DeviceType selectedMonitor, DeviceType selectedHelper) {
		enableDeviceTypes = addNullAndPhoneDevice(enableDeviceTypes);
		DeviceType[] deviceTypes = enableDeviceTypes.clone();
		if (selectedMonitor == null || !containsDevices(deviceTypes, selectedMonitor)) {
			selectedMonitor = DeviceType.NULL;
		}
		if (selectedHelper == null || !containsDevices(deviceTypes, selectedHelper)) {
			selectedHelper = DeviceType.NULL;
		}
		return sortDevices(interArr(SelectSleepWakuporConditon.getDeviceTypes(selectedMonitor, selectedHelper), deviceTypes));
	}

	/**
	 * Nulls become NULL so the table can match them. The answer is canStart of the first row for
	 * the pair whose alarm list holds alarmDevice, or false if there is none.
	 */
	public static boolean startSceneAvailble(DeviceType monitorDevice, DeviceType sleepHelperDevice, DeviceType alarmDevice) {
		if (monitorDevice == null) {
			monitorDevice = DeviceType.NULL;
		}
		if (sleepHelperDevice == null) {
			sleepHelperDevice = DeviceType.NULL;
		}
		if (alarmDevice == null) {
			alarmDevice = DeviceType.NULL;
		}
		return SelectSleepWakuporConditon.startAvailble(monitorDevice, sleepHelperDevice, alarmDevice);
	}


	/**
	 * Computes the intersection with duplicates removed; the result order is whatever the HashSet
	 * iterates.
	 */
	private static DeviceType[] interArr(DeviceType[] arr1, DeviceType[] arr2) {
		Set<DeviceType> set1 = new HashSet<>();
		Set<DeviceType> set2 = new HashSet<>();
		for (DeviceType deviceType : arr1) {
			set1.add(deviceType);
		}
		for (DeviceType deviceType : arr2) {
			if (set1.contains(deviceType)) {
				set2.add(deviceType);
			}
		}
		return set2.toArray(new DeviceType[0]);
	}

	/**
	 * Sorts a copy of the order keys, then fills each slot by scanning for the type that carries
	 * that key. The constants' order values are distinct, so each slot gets one type. A null
	 * element throws NullPointerException. For example, {PHONE(5), NULL(0), NOX1(3)} gives keys
	 * {0, 3, 5} and returns {NULL, NOX1, PHONE}.
	 */
	public static DeviceType[] sortDevices(DeviceType[] dev) {
		DeviceType[] rtn;
		if (dev == null) {
			rtn = new DeviceType[0];
		} else {
			int[] arr = new int[dev.length];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = dev[i].order;
			}
			Arrays.sort(arr);
			rtn = new DeviceType[arr.length];
			for (int i = 0; i < arr.length; i++) {
				for (DeviceType deviceType : dev) {
					if (deviceType.order == arr[i]) {
						rtn[i] = deviceType;
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * 为设备列表添加一个无设备，一个手机设备
	 */
	private static DeviceType[] addNullAndPhoneDevice(DeviceType[] arr) {
		// Treats null input as empty. The HashSet also drops duplicates, so the returned order is
		// unspecified.
		if (arr == null) {
			arr = new DeviceType[0];
		}
		Set<DeviceType> list = new HashSet<>();
		for (DeviceType deviceType : arr) {
			list.add(deviceType);
		}
		list.add(DeviceType.PHONE);
		list.add(DeviceType.NULL);
		return list.toArray(new DeviceType[0]);
	}

	/**
	 * deviceTypesIn is a single value passed through varargs, so this tests whether one type is in
	 * the array.
	 */
	private static boolean containsDevices(DeviceType[] deviceTypesOut, DeviceType deviceTypesIn) {
		List<DeviceType> listOut = new ArrayList<>();
		Collections.addAll(listOut, deviceTypesOut);
		List<DeviceType> listIn = new ArrayList<>();
		Collections.addAll(listIn, deviceTypesIn);
		return listOut.containsAll(listIn);
	}

	/**
	 * Returns true when alarmDevice is not an allowed alarm for the given helper. A helper with no
	 * row (RESTON, MILKY or null) gets an empty list, so every alarm counts as a conflict.
	 */
	public static boolean judgeSleepHelperAndAlarmConflict(DeviceType sleepHeler, DeviceType alarmDevice) {
		Log.e(TAG, "judgeSleepHelperAndAlarmConflict============== alarmDevice = " + alarmDevice);
	    DeviceType[] alarmDevices = SleepHelperAndAlarmConflictConditoion.getDeviceTypes(sleepHeler);
		for (DeviceType deviceType : alarmDevices) {
			Log.e(TAG, "judgeSleepHelperAndAlarmConflict============== deviceType = " + deviceType);
		}
		return !containsDevices(alarmDevices, alarmDevice);
	}


	/**
	 * typeId is compared with the raw Device.deviceType code, and order drives sortDevices. The
	 * setters change the shared enum constants, so a change is seen by every caller for the rest
	 * of the process.
	 */
	public enum DeviceType {
		RESTON(1, "RESTON", "", 1, true, false, false),
		MILKY(10, "BUTTON", "", 2, true, false, false),
		NOX2(11, "NOX2", "", 4, false, true, true),
		NOX1(2, "NOX", "", 3, false, true, true),
		PHONE(-1, "PHONE", "", 5, true, true, true),
		NULL(20000, "NULL", "", 0, false, false, false);

		private int typeId;
		private String name;
		private String langKey;
		private int order;
		private boolean isMonitor;
		private boolean isHelper;
		private boolean isWakupor;

		DeviceType(int typeId, String name, String langKey, int order, boolean isMonitor, boolean isHelper, boolean isWakupor) {
			this.typeId = typeId;
			this.name = name;
			this.langKey = langKey;
			this.order = order;
			this.isMonitor = isMonitor;
			this.isHelper = isHelper;
			this.isWakupor = isWakupor;
		}

		public int getTypeId() {
			return typeId;
		}

		public void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLangKey() {
			return langKey;
		}

		public void setLangKey(String langKey) {
			this.langKey = langKey;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public boolean isMonitor() {
			return isMonitor;
		}

		public void setMonitor(boolean monitor) {
			isMonitor = monitor;
		}

		public boolean isHelper() {
			return isHelper;
		}

		public void setHelper(boolean helper) {
			isHelper = helper;
		}

		public boolean isWakupor() {
			return isWakupor;
		}

		public void setWakupor(boolean wakupor) {
			isWakupor = wakupor;
		}

		@Override
		public String toString() {
			return "DeviceType{" +
					"typeId=" + typeId +
					", name='" + name + '\'' +
					", langKey='" + langKey + '\'' +
					", order=" + order +
					", isMonitor=" + isMonitor +
					", isHelper=" + isHelper +
					", isWakupor=" + isWakupor +
					'}';
		}
	}

	/**
	 * Alarm rules keyed by (monitor, helper). Row order matters: (NULL, NULL) appears twice, and
	 * startAvailble returns the first row holding the alarm, so PHONE can start while NULL cannot.
	 */
	private enum SelectSleepWakuporConditon {
		//phone
		_PHONE_PHONE(DeviceType.PHONE, DeviceType.PHONE, new DeviceType[]{DeviceType.PHONE, DeviceType.NULL}, true),
		_PHONE_NOX1(DeviceType.PHONE, DeviceType.NOX1, new DeviceType[]{DeviceType.NOX1, DeviceType.NULL}, true),
		_PHONE_NOX2(DeviceType.PHONE, DeviceType.NOX2, new DeviceType[]{DeviceType.NOX2, DeviceType.NULL}, true),
		_PHONE_NULL(DeviceType.PHONE, DeviceType.NULL, new DeviceType[]{DeviceType.PHONE, DeviceType.NOX1, DeviceType.NOX2, DeviceType.NULL}, true),
		//reston
		_REST_PHONE(DeviceType.RESTON, DeviceType.PHONE, new DeviceType[]{DeviceType.PHONE, DeviceType.NULL}, true),
		_RESTON_NOX1(DeviceType.RESTON, DeviceType.NOX1, new DeviceType[]{DeviceType.NOX1, DeviceType.NULL}, true),
		_RESTON_NULL(DeviceType.RESTON, DeviceType.NULL, new DeviceType[]{DeviceType.PHONE, DeviceType.NOX1, DeviceType.NULL}, true),
		//milky
		_MILKY_PHONE(DeviceType.MILKY, DeviceType.PHONE, new DeviceType[]{DeviceType.PHONE, DeviceType.NULL}, true),
		_MILKY_NOX1(DeviceType.MILKY, DeviceType.NOX1, new DeviceType[]{DeviceType.NOX1, DeviceType.NULL}, true),
		_MILKY_NULL(DeviceType.MILKY, DeviceType.NULL, new DeviceType[]{DeviceType.PHONE, DeviceType.NOX1, DeviceType.NULL}, true),

		_NULL_PHONE(DeviceType.NULL, DeviceType.PHONE, new DeviceType[]{DeviceType.PHONE, DeviceType.NULL}, true),
		_NULL_NOX1(DeviceType.NULL, DeviceType.NOX1, new DeviceType[]{DeviceType.NOX1, DeviceType.NULL}, true),
		_NULL_NOX2(DeviceType.NULL, DeviceType.NOX2, new DeviceType[]{DeviceType.NOX2, DeviceType.NULL}, true),
		_NULL_NULL(DeviceType.NULL, DeviceType.NULL, new DeviceType[]{DeviceType.PHONE}, true),
		_NULL_NULL_CAN_NOT_START(DeviceType.NULL, DeviceType.NULL, new DeviceType[]{DeviceType.NULL}, false),
		;
		private DeviceType monitorDevice;
		private DeviceType sleepHelperDevice;
		private DeviceType[] alarmDevices;
		private boolean canStart;

		SelectSleepWakuporConditon(DeviceType monitorDevice, DeviceType sleepHelperDevice, DeviceType[] alarmDevices, boolean canStart) {
			this.monitorDevice = monitorDevice;
			this.sleepHelperDevice = sleepHelperDevice;
			this.alarmDevices = alarmDevices;
			this.canStart = canStart;
		}

		/**
		 * Joins the alarm lists of every matching row rather than stopping at the first one.
		 */
		public static DeviceType[] getDeviceTypes(DeviceType monitorDevice, DeviceType sleepHelperDevice) {
			ArrayList<DeviceType> arrayList = new ArrayList<>();
			for (SelectSleepWakuporConditon sleepWakuporConditon : SelectSleepWakuporConditon.values()) {
				if (sleepWakuporConditon.monitorDevice.equals(monitorDevice) && sleepWakuporConditon.sleepHelperDevice.equals(sleepHelperDevice)) {
					arrayList.addAll(Arrays.asList(sleepWakuporConditon.alarmDevices));
				}
			}
			return arrayList.toArray(new DeviceType[0]);
		}

		public static boolean startAvailble(DeviceType monitorDevice, DeviceType sleepHelperDevice, DeviceType alarmDevice) {
			for (SelectSleepWakuporConditon sleepWakuporConditon : SelectSleepWakuporConditon.values()) {

				if (sleepWakuporConditon.monitorDevice.equals(monitorDevice) && sleepWakuporConditon.sleepHelperDevice.equals(sleepHelperDevice)) {
					for (DeviceType deviceType : sleepWakuporConditon.alarmDevices) {
						if (deviceType.equals(alarmDevice)) {
							return sleepWakuporConditon.canStart;
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Allowed sleep helpers per monitor; only PHONE, RESTON, MILKY and NULL have rows.
	 */
	private enum SelectSleepHelperConditon {
		_PHONE(DeviceType.PHONE, new DeviceType[]{DeviceType.NULL, DeviceType.NOX1, DeviceType.NOX2, DeviceType.PHONE}),
		_RESTON(DeviceType.RESTON, new DeviceType[]{DeviceType.NULL, DeviceType.NOX1, DeviceType.PHONE}),
		_MILKY(DeviceType.MILKY, new DeviceType[]{DeviceType.NULL, DeviceType.NOX1, DeviceType.PHONE}),
		_NULL(DeviceType.NULL, new DeviceType[]{DeviceType.NULL, DeviceType.NOX1, DeviceType.NOX2, DeviceType.PHONE}),;
		private DeviceType key;
		private DeviceType[] value;

		SelectSleepHelperConditon(DeviceType key, DeviceType[] value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Returns the stored array itself, not a copy, or an empty array when the key has no row.
		 */
		public static DeviceType[] getDeviceTypes(DeviceType key) {
			DeviceType[] rtn = new DeviceType[0];
			for (SelectSleepHelperConditon sleepHelperConditon : SelectSleepHelperConditon.values()) {
				if (sleepHelperConditon.key.equals(key)) {
					rtn = sleepHelperConditon.value;
					break;
				}
			}
			return rtn;
		}
	}

	/**
	 * Allowed alarms per sleep helper: each helper allows NULL or itself, while NULL as helper
	 * allows all four listed types.
	 */
	private enum SleepHelperAndAlarmConflictConditoion {
		_PHONE(DeviceType.PHONE, new DeviceType[]{DeviceType.NULL, DeviceType.PHONE}),
		_NOX1(DeviceType.NOX1, new DeviceType[]{DeviceType.NULL, DeviceType.NOX1}),
		_NOX2(DeviceType.NOX2, new DeviceType[]{DeviceType.NULL, DeviceType.NOX2}),
		_NULL(DeviceType.NULL, new DeviceType[]{DeviceType.NULL, DeviceType.PHONE, DeviceType.NOX2, DeviceType.NOX1}),;
		private DeviceType sleepHelerDevice;
		private DeviceType[] alarmDevices;

		SleepHelperAndAlarmConflictConditoion(DeviceType sleepHelerDevice, DeviceType[] alarmDevices) {
			this.sleepHelerDevice = sleepHelerDevice;
			this.alarmDevices = alarmDevices;
		}

		public static DeviceType[] getDeviceTypes(DeviceType sleepHelerDevice) {
			Log.e(TAG, "getDeviceTypes================== sleepHelerDevice = " + sleepHelerDevice);
			DeviceType[] result = new DeviceType[0];
			for (SleepHelperAndAlarmConflictConditoion conflictConditoion : SleepHelperAndAlarmConflictConditoion.values()) {
				Log.e(TAG, "getDeviceTypes================== conditon.sleepHelerDevice = " + conflictConditoion.sleepHelerDevice);
				if (conflictConditoion.sleepHelerDevice.equals(sleepHelerDevice)) {
					result = conflictConditoion.alarmDevices;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * Output is grouped in the order of deviceTypes. RESTON matches raw codes 1 and 9; every other
	 * type needs typeId equal to the device code, so PHONE matches -1 and NULL matches 20000. A
	 * repeated type adds the same devices again.
	 */
	public static ArrayList<Device> selectDevicesByDeviceTypes(DeviceType[] deviceTypes, ArrayList<Device> devices) {
		ArrayList<Device> results = new ArrayList<>();
		for (DeviceType deviceType : deviceTypes) {
			for (Device device : devices) {
				if (deviceType.typeId == DeviceType.RESTON.typeId) {
					if (device.deviceType == 1 || device.deviceType == 9) {
						results.add(device);
					}
				} else if (deviceType.typeId == device.deviceType) {
					results.add(device);
				}
			}
		}
		return results;
	}

	/**
	 * An unrecognised code leaves a null element, which sortDevices would fail on.
	 */
	public static DeviceType[] devicesToDeviceTypes(ArrayList<Device> deviceTypes) {
		ArrayList<DeviceType> result = new ArrayList<>();
		for (Device device : deviceTypes) {
			result.add(deviceToDeviceType(device));
		}
		return result.toArray(new DeviceType[0]);
	}

	/**
	 * Codes 1 and 9 both map to RESTON before the typeId scan; an unmatched code returns null.
	 */
	public static DeviceType deviceToDeviceType(Device device) {
		if (device.deviceType == 1 || device.deviceType == 9) {
			return DeviceType.RESTON;
		}
		for (DeviceType deviceType : DeviceType.values()) {
			if (device.deviceType == deviceType.typeId) {
				return deviceType;
			}
		}
		return null;
	}


	/**
	 * Same mapping as deviceToDeviceType, taking a bare code instead of a Device.
	 */
	public static DeviceType deviceTypeToDeviceType(int type) {
		if (type == 1 || type == 9) {
			return DeviceType.RESTON;
		}
		for (DeviceType deviceType : DeviceType.values()) {
			if (type == deviceType.typeId) {
				return deviceType;
			}
		}
		return null;
	}

	/**
	 * Returns true when the combination is disallowed: either the helper is not allowed for the
	 * monitor, or the alarm is not allowed for the helper. A monitor or helper without a table row
	 * yields an empty list, and so true.
	 */
	public static boolean judeMotionAndSleepHelperOrAlarmConfig(DeviceType mointorDevice, DeviceType sleepHelper, DeviceType alarmDevice) {
		DeviceType[] sleepHelperDevices = SelectSleepHelperConditon.getDeviceTypes(mointorDevice);
		DeviceType[] alarmDevices = SleepHelperAndAlarmConflictConditoion.getDeviceTypes(sleepHelper);
		return !containsDevices(sleepHelperDevices, sleepHelper) || !containsDevices(alarmDevices, alarmDevice);
	}

	/**
	 * Raw-code form of the helper check. It returns true when sleepHelperType is not listed for
	 * the monitor code, including when that code has no row.
	 */
	public static boolean judeMotionAndSleepHelperConfig(short mointorDeviceType, short sleepHelperType) {
		short[] sleepHelperDevices = NewSelectSleepHelperConditon.getDeviceTypes(mointorDeviceType);
		return !containsDevices(sleepHelperDevices, sleepHelperType);
	}

	/**
	 * Null or empty input counts as not contained.
	 */
	private static boolean containsDevices(short[] deviceTypesOut, short deviceTypesIn) {
		if (deviceTypesOut == null || deviceTypesOut.length == 0) {
			return false;
		}
		for (short device : deviceTypesOut) {
			if (device == deviceTypesIn) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Helper rules keyed by raw device codes; codes 1 and 9 share one list, matching the RESTON
	 * aliasing used elsewhere.
	 */
	private enum NewSelectSleepHelperConditon {
		_PHONE((short) -1, new short[]{2, 11, 12, -1}),
		_RESTON1((short) 1, new short[]{2, -1}),
		_RESTON2((short) 9, new short[]{2, -1}),
		_PILLOW((short) 3, new short[]{-1}),
		_Z4((short) 22, new short[]{-1}),
		_MILKY((short) 10, new short[]{2, -1}),
		_MILKY2((short) 16, new short[]{2, -1}),
		_NULL((short) 20000, new short[]{2, 12, 11, -1});

		private short key;
		private short[] value;

		NewSelectSleepHelperConditon(short key, short[] value) {
			this.key = key;
			this.value = value;
		}

		public static short[] getDeviceTypes(short key) {
			short[] rtn = new short[0];
			for (NewSelectSleepHelperConditon conditon : NewSelectSleepHelperConditon.values()) {
				if (conditon.key == key) {
					rtn = conditon.value;
					break;
				}
			}
			return rtn;
		}
	}

}
