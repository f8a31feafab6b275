/*
 * Turns the raw BLE byte stream from a monitoring device into packets and offers that device's
 * commands: login, sampling start and stop, notices, history download, alarms, version and
 * product-id queries. handleLeData keeps parser state in fields across chunks. It slides a window
 * until a header parses, then fills a buffer of the header's declared length, then checks and
 * parses the packet. Type-1 packets are turned into CallbackData and sent to dataCallback; other
 * packets are offered to mReceiveDataPack. Commands build a RestonPacket body and go out through
 * requestDevice, requestAsycDevice or postDevice; the async variants run on sTheadExecutor and tag
 * their result with a callback type code. One shared instance lives in sManager until release
 * clears it.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.ble.DataPacket;
import com.renledex.xiangshui.devicemanager.ble.Queue;
import com.renledex.xiangshui.devicemanager.ble.reston.RestonPacket;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneConfigReston;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RestonManager extends BleManager implements IMonitorManager {
	/**
	 * Holds the candidate header bytes copied out of headQueue while searching; after a match it
	 * is copied whole into msgBuffer, so every packet buffer starts with these 8 bytes.
	 */
	private byte[] headBuf = new byte[8];
	/**
	 * Sliding window for the header search; once full, the copy loop in tryMatchHead takes
	 * size()-1 bytes, which fills headBuf.
	 */
	private Queue headQueue = new Queue(9);
	/**
	 * Reused header object that tryMatchHead parses into; its length field sizes msgBuffer for the
	 * packet that follows.
	 */
	private RestonPacket.RestonPacketHead heade = new RestonPacket.RestonPacketHead();
	/**
	 * False while searching for a header, true while the body of a matched packet is being
	 * collected into msgBuffer.
	 */
	private boolean bMatchFlag = false;
	private ByteBuffer msgBuffer;
	private RestonPacket packet;

	protected RestonManager(Context context) {
		super(context);
	}

	private static RestonManager sManager;

	/**
	 * Creates the instance lazily; synchronized so that concurrent first callers share one object,
	 * and later Context arguments are ignored.
	 */
	protected synchronized static RestonManager getInstance(Context context) {
		if (sManager == null) {
			sManager = new RestonManager(context);
		}
		return sManager;
	}
	
	@Override
	public void release() {
		// sManager is cleared after the base release, so the next getInstance builds a fresh
		// manager with empty parser state.
		super.release();
		sManager=null;
	}

	@Override
	public BleManager getMaster() {
		return this;
	}
	
	@Override
	public boolean hasNewVersion() {
		// Answers from the cached version info for this device type, which getDeviceVersionSync
		// updates after login.
		VersionInfo ver=GlobalInfo.getDeviceVersion(getDeviceType());
		return ver.hasNewVersion();
	}

	/**
	 * Pushes one byte into the window and returns true only when a full window starts with the
	 * expected prefix and head.parse accepts the copied bytes. On success the window is cleared so
	 * the search restarts after the packet.
	 */
	private boolean tryMatchHead(Queue queue, byte[] buf, byte data, RestonPacket.RestonPacketHead head) {
		queue.write(data);
		if (queue.full()) {
			// Prefix test: first byte 18, second byte -17, fifth byte 0; any window failing it
			// loses only its oldest byte, so a header that starts one byte later is found on the
			// next call.
			if ((queue.get(0) == 18) && (queue.get(1) == -17) && queue.get(4) == 0) {
				for (int i = 0; i < queue.size() - 1; i++) {
					buf[i] = queue.get(i);
				}
				if (head.parse(buf)) {
					queue.clear();
					return true;
				}
				// After a parse failure two bytes are dropped; the second one is -17, not 18, so
				// no window can start there anyway.
				queue.read();
				queue.read();
				return false;
			} else {
				queue.read();
				return false;
			}
		}
		return false;
	}

	/**
	 * Bytes can arrive split across calls; headQueue, bMatchFlag, msgBuffer and packet carry the
	 * state between them, so a packet may span several chunks.
	 */
	@Override
	public void handleLeData(byte[] buffer) {
		for (byte value : buffer) {
			if (!bMatchFlag) {
				// A header whose declared length is below 8 is ignored, because msgBuffer must
				// hold at least the 8 header bytes written into it below.
				if (tryMatchHead(headQueue, headBuf, value, heade) && heade.length >= headBuf.length) {
					bMatchFlag = true;

					packet = new RestonPacket();
					// The buffer is exactly the declared length, header included; for length 20
					// the 8 header bytes go in now and 12 more bytes complete it.
					msgBuffer = ByteBuffer.allocate(heade.length).order(ByteOrder.BIG_ENDIAN);
					msgBuffer.limit(heade.length);
					msgBuffer.position(0);

					((RestonPacket.RestonPacketHead) packet.head).parse(headBuf);
					msgBuffer.put(headBuf);
				}
			} else {

				// The guard keeps put from overflowing; the buffer fills to its limit and then the
				// completion branch runs.
				if (msgBuffer.position() < msgBuffer.limit()) {
					msgBuffer.put(value);
				}
				// When full, the flag is reset first so the next byte restarts the header search,
				// and the position is rewound so check and parse read from the start.
				if (msgBuffer.position() == msgBuffer.limit()) {
					bMatchFlag = false;
					msgBuffer.position(0);
					boolean bRet = packet.check(msgBuffer);
					// parse runs even when check failed; the packet is used only if both succeed.
					bRet = packet.parse(msgBuffer) && bRet;
					if (bRet) {
						// Type-1 packets become immediate callbacks; all others are queued on
						// mReceiveDataPack for the request helpers of the base class.
						if (packet.head.type == 1) {
							CallbackData callbackData = new CallbackData();
							callbackData.setSender(sender);
							callbackData.setStatus(0);
							// Message 28 carries power status and is reported as callback type
							// 10007 with the battery percentage, the same shape powerGet produces.
							if (packet.msg.type == 28) {
								RestonPacket.MsgGetDevicePowerStatusResponse rsp = (RestonPacket.MsgGetDevicePowerStatusResponse) packet.msg.content;
								callbackData.setType(10007);
								callbackData.setResult(rsp.batteryPer);
							} else if (packet.msg.type == 26) {
								// Message 26 updates the collect state to 1 only when status is 1,
								// else 0; the callback then carries type 26 with no result set.
								RestonPacket.MsgGetSamplingResponse resp = (RestonPacket.MsgGetSamplingResponse) packet.msg.content;
								callbackData.setType(packet.msg.type);

								setCollectState(resp.status == 1 ? (byte) 1 : (byte) 0);
							} else if (packet.msg.type == 7) {
								// If realUpReport is null, the callback still goes out with only
								// sender and status 0 set.
								RestonPacket.MsgRealUpReport realUpReport = (RestonPacket.MsgRealUpReport) packet.msg.content;
								if (realUpReport != null) {
									ArrayList<RealTimeBean> result = new ArrayList<RealTimeBean>(realUpReport.values.length);
									for (int[] values : realUpReport.values) {
										RealTimeBean realTimeValue = new RealTimeBean();
										// Each row is mapped by position against the descriptor,
										// and the shorter of the two decides how many fields are
										// read, so a short row or short descriptor leaves fields
										// unset.
										int fieldCount = Math.min(values.length, realUpReport.desc.descs.length);
										for (int j = 0; j < fieldCount; j++) {
											switch (realUpReport.desc.descs[j].type) {
											case 0:
												// Rates and status keep only the low byte, the other
												// fields the low 16 bits; temperature is scaled by
												// 100, so a raw 0x0123 becomes 291 * 100 = 29100.
												realTimeValue.setBreathRate((byte) (values[j] & 0xFF));
												break;
											case 1:
												realTimeValue.setHeartRate((short) (values[j] & 0xFF));
												break;
											case 2:
												realTimeValue.setStatus((byte) (values[j] & 0xFF));
												break;
											case 16:
												realTimeValue.seteTemp((values[j] & 0xFFFF) * 100);
												break;
											case 17:
												realTimeValue.seteWet((values[j] & 0xFFFF));
												break;
											case 48:
												realTimeValue.setRaw((values[j] & 0xFFFF));
												break;
											case 49:
												realTimeValue.setBreathRaw((values[j] & 0xFFFF));
												break;
											case 50:
												realTimeValue.setHeartRaw((values[j] & 0xFFFF));
												break;
											case 5:
												realTimeValue.setSleepFlag((values[j] & 0xFFFF));
												break;
											case 6:
												realTimeValue.setWakeFlag((values[j] & 0xFFFF));
												break;
											}
										}
										realTimeValue.setDeviceState(SceneUtils.getMonitorDeviceType(100));
										// A row with a wake or sleep flag of 1 also goes out as
										// its own 10001 callback, before the whole list is sent.
										if (realTimeValue.getWakeFlag() == 1 || realTimeValue.getSleepFlag() == 1) {
											CallbackData cbData = new CallbackData();
											cbData.setSender(sender);
											cbData.setType(10001);
											cbData.setStatus(0);
											cbData.setResult(realTimeValue);
											dataCallback(cbData);
										}
										result.add(realTimeValue);
									}
									callbackData.setType(packet.msg.type);
									callbackData.setResult(result);
								}
							} else {
								// Every other message type is passed through with its parsed
								// content as the result.
								callbackData.setType(packet.msg.type);
								callbackData.setResult(packet.msg.content);
							}

							dataCallback(callbackData);
						} else {
							mReceiveDataPack.offer(packet);

						}
					}
				}
			}
		}
	}

	@Override
	public DataPacket buildDataPacket(byte intentType, byte type, DataPacket.BasePacket content) {
		// The header sequence and the body id come from two separate counters in the packet
		// classes, and fill writes the intent type and sequence into the header.
		byte sequence = DataPacket.PacketHead.getSenquence();
		short id = RestonPacket.RestonPacketBody.getPackSenquence();
		RestonPacket packet = new RestonPacket();
		packet.msg = new RestonPacket.RestonPacketBody(type, id, content);
		packet.fill(intentType, sequence);

		return packet;
	}

	@Override
	public boolean login() {
		boolean flag = false;
		int memberId = GlobalInfo.user.getUserId();
		// Time zone in hours becomes seconds: an offset of 8 gives 8 * 3600 = 28800.
		int zone = (int) (TimeUtill.getTimeZone() * 60 * 60);
		// Seconds since the epoch are masked to 32 bits before the int cast, so the device gets
		// the low 32 bits of the Unix time.
		int timestamp = (int) (System.currentTimeMillis() / 1000 & 0xFFFFFFFFL);
		String s= TAG + " login deviceId:" + device.deviceId + ",memId:" + memberId + ",timezone:" + zone + ",timestamp:" + timestamp + ",date:"
				+ StringUtil.getDate(timestamp);
		LogUtil.logTemp(s);
		LogUtil.log(s);
		// With no device id or no positive user id nothing is sent, flag stays false and the
		// connection is dropped below.
		if (TextUtils.isEmpty(device.deviceId) || (GlobalInfo.user.getUserId() <= 0)) {
			
		} else {
			// Descriptor of two 4-byte fields: field type 2 carries the member id and field type 3
			// the zone offset, filled by type in the loop below.
			RestonPacket.StructureDesc.FieldDesc[] descs = new RestonPacket.StructureDesc.FieldDesc[2];
			descs[0] = new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 4);
			descs[1] = new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 4);
			RestonPacket.StructureDesc desc = new RestonPacket.StructureDesc(descs);

			Object[] values = new Object[desc.descs.length];
			for (int i = 0; i < values.length; i++) {
				switch (desc.descs[i].type) {
				case 2:
					values[i] = memberId;
					break;
				case 3:
					values[i] = zone;
					break;
				}
			}

			DataPacket.BasePacket content = new RestonPacket.MsgLoginRequest(device.deviceId.getBytes(), timestamp, desc, values);
			// Up to six attempts, sent back to back; the follow-up requests pass false for the
			// login check, since mIsLogin is only set after this loop.
			for (int i = 0; i < 6; i++) {
				CallbackData data = requestDevice((byte) 0, content, false);
				LogUtil.showMsg(TAG + " login i:" + i + ",data:" + data);
				flag = data.isSuccess();
				if (flag) {
					// 同步自动开始配置
                    boolean sceneConfigNull =false;
                    // When no scene config exists yet, a default one is created and kept in
                    // User.sceneConfigReston, then sent to the device.
                    if(User.sceneConfigReston ==null) {
                    	sceneConfigNull=true;
                    	User.sceneConfigReston = new SceneConfigReston();
                    }
                    DataPacket.BasePacket autoStartContent = new RestonPacket.MsgSetSleepRemindRequest(User.sceneConfigReston);
                    CallbackData cd=requestDevice((byte) 30,autoStartContent,false);
                    String log2 = TAG + " setAutoStart sceneConfigRestonNull:" + sceneConfigNull + ",config:" + User.sceneConfigReston +",cd:"+cd;
                    LogUtil.logTemp(log2);
                    LogUtil.log(log2);
					// 同步闹钟数据
					List<SceneAlarmClock> alarmClocks = SceneUtils.getAlarmClocks(100,SceneUtils.getAlarmDeviceType(100));
					// Sends the stored alarm list with command 7, the same code alarmReset uses,
					// without the async wrapper.
					alarmControlSync((byte) 7, alarmClocks, false);
					// 同步采集状态
					CallbackData collData=requestDevice((byte) 26,false);
					String msg=TAG+" queryCollect status:"+collData;
					LogUtil.log(msg);
					LogUtil.logTemp(msg);
					if(collData.isSuccess()){
						RestonPacket.MsgGetSamplingResponse rsp=(RestonPacket.MsgGetSamplingResponse) collData.getResult();
						// Updated only when the query succeeds; a null response counts as not
						// working.
						GlobalInfo.isMonitorDeviceWorking =rsp!=null?rsp.status==1:false;
						
					}
					// 同步设备版本
					getDeviceVersionSync(false);
					// 获取设备MDID
					getDeviceMDIDSync(false);
					// The login reply is reported only after all sync steps have run.
					dataCallback(data);
					break;
				}
			}
		}
		if(!flag){
           disconnect();
        }
		mIsLogin = flag;
		return flag;
	}

	/**
	 * Sends the same login request as login, with a 50 ms pause between up to six attempts, but
	 * does no sync, does not disconnect on failure and leaves mIsLogin unchanged.
	 */
	public boolean loginWithCipherId(){
		LogUtil.log(TAG + " loginWithCipherId deviceId:" + device.deviceId + ",memId:" + GlobalInfo.user.getUserId());
		boolean flag = false;
		if (TextUtils.isEmpty(device.deviceId) || (GlobalInfo.user.getUserId() <= 0)) {
			return flag;
		} else {
			int timestamp = (int) (System.currentTimeMillis() / 1000 & 0xFFFFFFFFL);
			RestonPacket.StructureDesc.FieldDesc[] descs = new RestonPacket.StructureDesc.FieldDesc[2];
			descs[0] = new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 4);
			descs[1] = new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 4);
			RestonPacket.StructureDesc desc = new RestonPacket.StructureDesc(descs);

			Object[] values = new Object[desc.descs.length];
			for (int i = 0; i < values.length; i++) {
				switch (desc.descs[i].type) {
				case 2:
					values[i] = GlobalInfo.user.getUserId();
					break;
				case 3:
					values[i] = (int) (TimeUtill.getTimeZone() * 60 * 60);
					break;
				}
			}

			DataPacket.BasePacket content = new RestonPacket.MsgLoginRequest(device.deviceId.getBytes(), timestamp, desc, values);
			for (int i = 0; i < 6; i++) {
				CallbackData data = requestDevice((byte) 0, content, false);
				LogUtil.showMsg(TAG + " loginWithCipherId i:" + i + ",data:" + data);
				flag = data.isSuccess();
				if (flag) {
					return flag;
				}
				SystemClock.sleep(50);
			}
		}
		return flag;
		
		
	}
	

	public void logout() {
		// Sends command 1 with the current 32-bit timestamp through requestAsycDevice; no reply is
		// handed back to the caller.
		int timestamp = (int) (System.currentTimeMillis() / 1000 & 0xFFFFFFFFL);
		DataPacket.BasePacket content = new RestonPacket.MsgLogoutRequest(timestamp);
		requestAsycDevice((byte) 1, content);
	}

	/**
	 * Command 25 sets sampling: status 1 is used to start and 0 to stop, stamped with the current
	 * time; the reply is returned to the caller.
	 */
	private CallbackData setDeviceStatus(byte status) {
		int timestamp = (int) (System.currentTimeMillis() / 1000 & 0xFFFFFFFFL);
		DataPacket.BasePacket content = new RestonPacket.MsgSetSamplingRequest(timestamp, status);
		return requestDevice((byte) 25, content);
	}

	/**
	 * Sends one config item with key -16 and the given value through command 16.
	 */
	public void setRealTimeFrequency(int ms) {
		DataPacket.BasePacket content = new RestonPacket.MsgSetDeviceConfigRequest(new RestonPacket.DeviceConfigItem[] { new RestonPacket.DeviceConfigItem(
				(byte) -16, ms) });
		requestAsycDevice((byte) 16, content);
	}
	
	@Override
	public void collectStart() {
		Log.e(TAG, "collectStart==============================");
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.showMsg(TAG + " collectStart---------------");
				CallbackData data = setDeviceStatus((byte) 1);
				data.setType(10003);
				dataCallback(data);
			}
		});

	}

	@Override
	public boolean collectStartSyn() {
		CallbackData data=setDeviceStatus((byte) 1);
		data.setType(10003);
		
		dataCallback(data);
		return data.isSuccess();
	}

	@Override
	public void collectStop() {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data=setDeviceStatus((byte) 0);
				LogUtil.showMsg(TAG + " collectStop---------------data:"+data);
				data.setType(10004);
				dataCallback(data);
			}
		});

	}
	@Override
	public boolean collectStopSyn(){
		CallbackData  data=setDeviceStatus((byte) 0);
		data.setType(10004);
		dataCallback(data);
		return data.isSuccess();
	}

	@Override
	public void realDataView() {
		postNotify((byte) 0, 10005);
	}

	@Override
	public boolean realDataViewSyn() {
			RestonPacket.MsgNoticeReport.NoticeItem item = new RestonPacket.MsgNoticeReport.NoticeItem((byte) 0, (byte) 0);
			RestonPacket.MsgNoticeReport content = new RestonPacket.MsgNoticeReport(item);
			CallbackData data = postDevice((byte) 6, content);
			data.setType(10005);
			dataCallback(data);
			return data.isSuccess();
	}

	@Override
	public void realDataStopView() {
		postNotify((byte) 1, 10006);
		
	}

	@Override
	public boolean realDataStopViewSyn() {
		RestonPacket.MsgNoticeReport.NoticeItem item = new RestonPacket.MsgNoticeReport.NoticeItem((byte) 1, (byte) 0);
		RestonPacket.MsgNoticeReport content = new RestonPacket.MsgNoticeReport(item);
		CallbackData data = postDevice((byte) 6, content);
		data.setType(10006);
		dataCallback(data);
		return data.isSuccess();
	}

	@Override
	public void startSeeRawData() {
		postNotify((byte) 2, 10010);
	}

	@Override
	public void stopSeeRawData() {
		postNotify((byte) 3);
	}

	/**
	 * 发送异步通知
	 * 
	 * @param notifyType
	 */
	private void postNotify(final byte notifyType) {
		postNotify(notifyType, (byte) 0, 0);
	}

	private void postNotify(final byte notifyType, final int callbackType) {
		postNotify(notifyType, (byte) 0, callbackType);
	}

	/**
	 * 发送异步通知
	 * 
	 * @param notifyType
	 * @param notifyValue
	 * @param callbackType
	 */
	private void postNotify(final byte notifyType, final byte notifyValue, final int callbackType) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				RestonPacket.MsgNoticeReport.NoticeItem item = new RestonPacket.MsgNoticeReport.NoticeItem(notifyType, notifyValue);
				RestonPacket.MsgNoticeReport content = new RestonPacket.MsgNoticeReport(item);
				CallbackData data = postDevice((byte) 6, content);
				String msg=TAG + " postNotify notifyType:" + notifyType + ",notifyValue:" + notifyValue + ",callbackType:"
						+ callbackType;
				LogUtil.logTemp(msg);
				if (callbackType != 0) {
					data.setType(callbackType);
				}
				data.setNotifyType(notifyType);
				dataCallback(data);
			}
		});
	}


	/**
	 * 查询历史数据范围
	 * 
	 * @param startTime
	 *            起始时间点
	 * @param endTime
	 *            结束时间点
	 */
	public void queryHistoryRange(int startTime, int endTime) {
		RestonPacket.HistoryQuery q = new RestonPacket.HistoryQuery(startTime, endTime);
		DataPacket.BasePacket content = new RestonPacket.MsgHistoryQueryRequest((byte) 1, q);
		requestAsycDevice((byte) 9, content);

	}

	/**
	 * 查询历史数据总览
	 * 
	 * @param startTime
	 *            起始时间点
	 * @param endTime
	 *            结束时间点
	 */
	public void getHistoryDataList(int startTime, int endTime) {
		RestonPacket.HistoryQuery q = new RestonPacket.HistoryQuery(startTime, endTime);
		DataPacket.BasePacket content = new RestonPacket.MsgHistoryQueryRequest((byte) 0, q);
		requestAsycDevice((byte) 9, content);
	}
	

	/**
	 * 同步查询历史数据总览
	 * 
	 * @param startTime
	 *            起始时间点
	 * @param endTime
	 *            结束时间点
	 * @return
	 */
	public ArrayList<Summary> querySummary(int startTime, int endTime) {
		RestonPacket.HistoryQuery q = new RestonPacket.HistoryQuery(startTime, endTime);
		DataPacket.BasePacket content = new RestonPacket.MsgHistoryQueryRequest((byte) 0, q);
		CallbackData data = requestDevice((byte) 9, content);
		String m=TAG + " querySummary stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L))
		+ ",etime:"
		+ StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L))+ ",cd:"+data;
		LogUtil.logTemp(m);
		if (data.getStatus() == 0) {
			RestonPacket.MsgHistoryQueryResponse summaryData = (RestonPacket.MsgHistoryQueryResponse) data.getResult();
			if (summaryData == null)
				return null;
			RestonPacket.HistorySummary[] summarys = (RestonPacket.HistorySummary[]) summaryData.responseMsg;
			int size = summarys == null ? 0 : summarys.length;
			ArrayList<Summary> list = new ArrayList<Summary>(size);
			for (int i = 0; i < size; i++) {
				Summary summ = new Summary();
				summ.setSource(getDeviceType());
				summ.setMemberId(GlobalInfo.user.getUserId());
				summ.setDeviceId(getDevice().deviceId);
				summ.setStartTime(summarys[i].startTime);
				summ.setTimezone(TimeUtill.getTimeZone());
				summ.setRecordCount(summarys[i].recordCount);
				summ.setTimeStep(summarys[i].timeStep);
				summ.setStopMode(summarys[i].stopMode);

				list.add(summ);
			}

			return list;
		}
		return null;
	}

	/**
	 * 查询历史详细数据
	 * 
	 * @param startTime
	 *            起始时间点
	 * @param startIndex
	 *            起始记录号
	 * @param count
	 *            要查询的记录数
	 */
	protected CallbackData getHistoryData(int startTime,int startIndex, int count) {
		// Asks for field types 0 to 3, each 1 byte wide; the count is cut to 16 bits for the
		// request, and command 11 carries it.
		RestonPacket.StructureDesc.FieldDesc[] descs = new RestonPacket.StructureDesc.FieldDesc[4];
		descs[0] = new RestonPacket.StructureDesc.FieldDesc((byte) 0, (byte) 1);
		descs[1] = new RestonPacket.StructureDesc.FieldDesc((byte) 1, (byte) 1);
		descs[2] = new RestonPacket.StructureDesc.FieldDesc((byte) 2, (byte) 1);
		descs[3] = new RestonPacket.StructureDesc.FieldDesc((byte) 3, (byte) 1);
		RestonPacket.StructureDesc desc = new RestonPacket.StructureDesc(descs);

		DataPacket.BasePacket content = new RestonPacket.MsgHistoryDownRequest(startTime, startIndex, (short) (count & 0xFFFF), desc);
		return requestDevice((byte) 11, content);
	}
	

	/**
	 * On a reply with code 0, the version string becomes both the name and a float code. When that
	 * code differs from the cached one, the cache is updated and, if the user has this device
	 * type, an upload task is started.
	 */
	private void getDeviceVersionSync(boolean isNeedCheckLogin) {
		CallbackData callbackData = requestDevice((byte) 20, isNeedCheckLogin);
		RestonPacket.MsgDeviceVersionResponse resp = (RestonPacket.MsgDeviceVersionResponse) callbackData.getResult();
		if (resp != null && resp.rspCode == 0) {
			getDevice().versionName = resp.version;
			getDevice().versionCode = Float.valueOf(resp.version);
			VersionInfo ver=GlobalInfo.getDeviceVersion(getDevice().deviceType);
			if(ver.curVerCode!=getDevice().versionCode){
				ver.curVerCode=getDevice().versionCode;
				ver.curVerName=getDevice().versionName;
				//上传版本号到服务器
				if(GlobalInfo.user.hasDevice(getDeviceType())){
					HashMap<String,Object> args=new HashMap<String,Object>();
					args.put("deviceType", device.deviceType);
					args.put("deviceId", device.deviceId);
					args.put("deviceVersion", ver.curVerName);
					new UploadDeviceVersionTask(args).execute();
				}
			}
		}
		LogUtil.log(TAG + " getDeviceVersionSync resp:" + resp);
		
	}


	/**
	 * Fills arrays of count slots in batches: each batch starts at fromIndex and is tried up to
	 * five times, and one batch failing all five tries makes the whole result null. Rows land at
	 * slot i + fromIndex, and rows past count are ignored. For count 300 and a first batch of 120,
	 * slots 0 to 119 fill, fromIndex becomes 120, and the next request starts there.
	 */
	public Detail queryHistoryDetail(int startTime, int fromIndex, int count) {
		int[] breats = new int[count];
		int[] hearts = new int[count];
		int[] status = new int[count];
		int[] sV = new int[count];
		int[] tem = new int[count];
		int[] humidity = new int[count];

		// 分段下载，直到取满 count 条记录
		while (true) {
			RestonPacket.MsgHistoryDownResponse data = null;
			for (int j = 0; j < 5; j++) {
				CallbackData callbackData = getHistoryData(startTime,fromIndex, count);
				if (callbackData.isSuccess()) {
					data = (RestonPacket.MsgHistoryDownResponse) callbackData.getResult();
					break;
				}
			}
			if (data == null)
				return null;
			// Uses the smaller of the reported count and the rows actually parsed, so a short
			// reply cannot index past values.
			int total = Math.min(data.count, data.values.length);
			for (int i = 0; i < total && i + fromIndex < count; i++) {
				int[] values = data.values[i];
				int fieldCount = Math.min(values.length, data.desc.descs.length);
				for (int j = 0; j < fieldCount; j++) {
					switch (data.desc.descs[j].type) {
					case 0:
						breats[i + fromIndex] = values[j] & 0xFF;
						break;
					case 1:
						hearts[i + fromIndex] = values[j] & 0xFF;
						break;
					case 2:
						status[i + fromIndex] = values[j] & 0xFF;
						break;
					case 3:
						sV[i + fromIndex] = values[j] & 0xFF;
						break;
					case 16:
						// History temperature keeps only the low byte before the scale of 100,
						// unlike the real-time path, which keeps 16 bits.
						tem[i + fromIndex] = (values[j] & 0xFF) * 100;
						break;
					case 17:
						humidity[i + fromIndex] = values[j] & 0xFF;
						break;
					}
				}
			}
			// Advances by the reported count, not by the rows copied; the loop ends once it
			// reaches count.
			fromIndex += data.count;
			if (fromIndex >= count)
				break;

			SystemClock.sleep(50);
		}

		Detail detail = new Detail();
		detail.setBreathRate(breats);
		detail.setHeartRate(hearts);
		detail.setStatus(status);
		detail.setStatusValue(sV);
		detail.setStartTime(startTime);
		

		LogUtil.logTemp(TAG+"   历史数据详细信息查询  设备材质："+(getDevice()==null?"设备空":getDevice().material));
		if(getDevice()!=null&&getDevice().material==3){// 该材质的设备数据中多了环境温度湿度数据
			detail.seteTemp(tem);
			detail.seteHumidity(humidity);
		}
		

		detail.setMemberId(GlobalInfo.user.getUserId());
		return detail;
	}

	@Override
	public void downHistory(final int startTime, final int endTime, final Handler handler) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Summary> summarys = querySummary(startTime, endTime);
				int size = summarys == null ? -1 : summarys.size();
				LogUtil.logTemp(TAG+"   下载历史数据条数："+size);
				LogUtil.log(TAG + " downHistory stime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000L))
						+ ",etime:" + StringUtil.DATE_FORMAT.format(new Date(endTime * 1000L)) + ",size:" + size);
				if (size == -1) {
					if (handler != null)
						// 类似下载失败，没有数据时进来
						handler.sendEmptyMessage(100);
				} else {
					if (size > 0) {
						if (handler != null) {
							final Message msg = handler.obtainMessage(0, 0, size);
							msg.sendToTarget();
						}
					} else if (size == 0) {
						if (handler != null) {
							final Message msg = handler.obtainMessage(0, 0, 0);
							msg.sendToTarget();
						}
					}
					if (size > 0) {
						ClientAnalyzeData analyzeData = new ClientAnalyzeData();
						for (int i = 0; i < size; i++) {
							Summary summ = summarys.get(i);
							Detail detail = queryHistoryDetail(summ.getStartTime(), 0, summ.getRecordCount());
							if (detail == null) {
								continue;
							} else {
								// Each detail is analysed with the user's gender, a fixed value of
								// 60 and its summary before being saved to the server.
								analyzeData.analyzeDataAndSave2Server(detail.getStartTime(), TimeUtill.getTimeZone(),
										(byte) GlobalInfo.user.gender, (byte) 60,
										detail, summ);

								if (handler != null) {
									Message msg = handler.obtainMessage(0, i + 1, size);
									msg.sendToTarget();
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public boolean sendUpdateSummary(DataPacket.UpdateSummary s, int retry) {
		for (int i = 0; i < retry; i++) {
			boolean ok = sendUpdateSummary(s);
			if (ok)
				return true;
			SystemClock.sleep(50);
		}
		return false;
	}

	@Override
	public boolean sendUpdateDetail(DataPacket.UpdateDetail d, int response, int retry) {
		for (int i = 0; i < retry; i++) {
			boolean ok = sendUpdateDetail(d, response);
			if (ok)
				return true;
			SystemClock.sleep(50);
		}
		return false;
	}

	/** 上传分析统计信息 */
	private boolean sendUpdateSummary(DataPacket.UpdateSummary s) {
		DataPacket.BasePacket content = new RestonPacket.MsgUpgradeRequest((byte) 0, s);
		CallbackData data = requestDevice((byte) 21, content);
		RestonPacket.RestonUpgradeResponse resp = (RestonPacket.RestonUpgradeResponse) data.getResult();
		return data.isSuccess() && (resp.count == 1);
	}

	/** 上传分析详细数据 */
	private boolean sendUpdateDetail(DataPacket.UpdateDetail d, int response) {
		DataPacket.BasePacket content = new RestonPacket.MsgUpgradeRequest((byte) 1, d);
		CallbackData data = requestDevice((byte) 21, content, response);

		RestonPacket.RestonUpgradeResponse resp = (RestonPacket.RestonUpgradeResponse) data.getResult();
		LogUtil.log(TAG + " sendUpdateDetail data:" + data + ",resp:" + resp);
		return data.isSuccess() && (resp.count > 0);
	}
	
	/**
	 * 关闭低压告警
	 */
	public void closeLowPowerWarn(){
		// Notice type 16 with callback type 1.
		postNotify((byte) 16, 1);
	}
	
	@Override
	public void setAutoStartAsy(final AutoStartClock autoStart) {
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (User.sceneConfigReston != null) {
					User.sceneConfigReston.copy(autoStart);
				}

				DataPacket.BasePacket autoStartContent = new RestonPacket.MsgSetSleepRemindRequest(autoStart);
				requestAsycDevice((byte) 30, autoStartContent);
			}
		});
	
	}
	
	@Override
	public void collectStatusGet() {
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData data = requestDevice((byte) 26);
				RestonPacket.MsgGetSamplingResponse rsp = (RestonPacket.MsgGetSamplingResponse) data.getResult();
				if (rsp != null) {
					data.setResult((int) rsp.status);
				}else{
					data.setResult(-1);
				}
				data.setType(10002);
				dataCallback(data);
			}
		});
	
	}
	
	@Override
	public void powerGet() {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData data = requestDevice((byte) 28);
				data.setType(10007);
				RestonPacket.MsgGetDevicePowerStatusResponse rsp = (RestonPacket.MsgGetDevicePowerStatusResponse) data.getResult();
				if (rsp != null) {
					data.setResult(rsp.batteryPer);
				}
				dataCallback(data);
			}
		});
		
	}
	
	@Override
	public void workModeGet() {
	}
	

	@Override
	public void alarmAdd(SceneAlarmClock alarm) {
		alarmControl((byte) 5, alarm);
	}

	@Override
	public void alarmUpdate(SceneAlarmClock alarm) {
		alarmControl((byte) 6, alarm);
	}

	@Override
	public void alarmReset(List<SceneAlarmClock> alarmList) {
		alarmControl((byte) 7, alarmList);
	}

	@Override
	public void alarmDelete(SceneAlarmClock alarm) {
		alarmControl((byte) 4, alarm);
	}

	@Override
	public void alarmClear() {
		// Clear sends command 1 with one blank clock, because the alarm message is always built
		// from a list.
		SceneAlarmClock clock = new SceneAlarmClock();
		alarmControl((byte) 1, clock);
	}


	@Override
	public void environmentDataGet() {
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData data=requestDevice((byte) 34);
				data.setType(10011);
				dataCallback(data);
			}
		});
		
	}
	
	/**
	 * Every alarm command travels in message 32 and is tagged 10009; login calls this directly
	 * with the login check off.
	 */
	private CallbackData alarmControlSync(byte cmd, List<SceneAlarmClock> alarmClocks,boolean isNeedCheckLogin) {
		RestonPacket.RestonSetAlarmCfgReq msg=new RestonPacket.RestonSetAlarmCfgReq(cmd,alarmClocks);
		CallbackData data=requestDevice((byte) 32, msg, isNeedCheckLogin);
		data.setType(10009);
		return data;
	}

	private void alarmControl(final byte cmd, final List<SceneAlarmClock> alarmClocks,final boolean isNeedCheckLogin) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.logTemp(TAG + "  闹钟操作，指令：" + cmd+"  闹钟："+ String.valueOf(alarmClocks));
				CallbackData data = alarmControlSync(cmd, alarmClocks,isNeedCheckLogin);
				dataCallback(data);
			}
		});
	}

	private void alarmControl(final byte cmd, final List<SceneAlarmClock> alarmClocks) {
		alarmControl(cmd, alarmClocks,true);
	}

	/**
	 * A single alarm is wrapped in a one-item list and sent with the login check on.
	 */
	private void alarmControl(final byte cmd, final SceneAlarmClock alarmClock) {
		List<SceneAlarmClock> alarmList = new ArrayList<SceneAlarmClock>();
		alarmList.add(alarmClock);
		alarmControl(cmd, alarmList);
	}

	@Override
	public String getDeviceMDIDSync() {
		return getDeviceMDIDSync(true);
	}
	
	/**
	 * On a good reply the returned id replaces device.deviceId, so later requests and logs use it;
	 * the public overload runs this with the login check on.
	 */
	private String getDeviceMDIDSync(boolean isNeedCheckLogin) {
		String deviceMDID = null;
		DataPacket.BasePacket content = new RestonPacket.MsgGetDeviceProductInfo();
		CallbackData data = requestDevice((byte) 27, content, isNeedCheckLogin);
		if (checkCallbackDataStatus(data)) {
			RestonPacket.MsgGetDeviceProductInfo resp = (RestonPacket.MsgGetDeviceProductInfo) data.getResult();
			deviceMDID = resp.deviceMDID;
			this.getDevice().deviceId = deviceMDID;
		}
		LogUtil.showMsg(TAG + " getDeviceMDIDSync data:" + data + ",deviceId:" + deviceMDID);
		return deviceMDID;
	}
	

}
