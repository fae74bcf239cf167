/*
 * Shared constants for talking to a gateway REST service. They cover the base URL, request and
 * response key names, remote method names, stored-setting keys and integer appliance type ids.
 * BASE_URL ends with a slash, so a method name such as OperateDevice can be appended to it
 * directly.
 */
package com.veltator.talkinghomes.android.util;

public class AppConstants {

	/**
	 * This is the only string constant that is not final, so code can reassign it at runtime and
	 * change the target for every later use.
	 */
	public static String BASE_URL = "http://gateway.example/demoUI/RestAPI/RestGateWay.asmx/";

	/**
	 * Some keys share a value: KEY_STATUS and KEY_LOAD_STATUS are both "Status", and KEY_ROOM_ID
	 * and KEY_ID are both "RoomId", so either name reads the same field.
	 */
	public final static String KEY_DEVICE_ID = "DeviceId", KEY_STATUS = "Status", KEY_SWITCH_ID = "SwitchId",
			KEY_SPEED = "Speed", KEY_ROOM_ID = "RoomId", KEY_LOAD_STATUS = "Status", KEY_UNIT_READING = "UnitReading",
			KEY_SCHEDULAR_MAPPER_ID = "SchedulApplianceMapperId", KEY_START_DATE = "StartDate",
			KEY_END_DATE = "EndDate", KEY_SCHEDULAR_ID = "SchedularId", KEY_APPLIANCE_NAME = "AppName",
			KEY_SWITCH_APPLICATION_MAPPER_ID = "SwitchApplicanceMapperId";
	public final static String KEY_NAME = "Name";
	public final static String KEY_BORD_ID = "BoardId";
	/**
	 * The key text is "AppTypeId", which matches the integer type ids defined at the end of this
	 * class.
	 */
	public final static String KEY_APPLIANCE_ID = "AppTypeId";
	public final static String KEY_ID = "RoomId";
	public final static String KEY_IMEI = "Imei";
	public final static String KEY_PAYLOAD = "Payload";
	public final static String KEY_COMMAND_REQUEST = "CommandRequest";
	public final static String KEY_COMMAND = "Command";
	public final static String KEY_DEVICE_NAME = "DeviceName";
	public final static String KEY_MAKE_MODEL = "MakeModel";
	public final static String KEY_DESCRIPTION = "Description";

	public static final String METHOD_ROOM_LIST = "GetRoomListByIp";
	public static final String METHOD_OPERATE_DEVICE = "OperateDevice";
	public static final String METHOD_VIEW_THEME = "GetMappedSchedule";
	public static final String METHOD_UPDATE_SCHEDULAR = "Updatedatschedular";
	public static final String METHOD_DELETE_THEME = "Deletedatschedular";
	public static final String METHOD_UPDATE_SCHEDULE_APPLIANCE_MAPPER = "UpdateScheduleApplianceMapper";
	public static final String METHOD_IS_IMEI_REGISTER = "IsImeiRegister";
	public static final String METHOD_REGISTER_IMEI = "RegisterIMEI";
	/**
	 * This has the same value as METHOD_BORD_STATUS_BY_ROOM_ID, so both names call the same remote
	 * method.
	 */
	public static final String METHOD_UPDATE_DASHBOARD = "GetAllBordStatusByRoomId";
	public static final String METHOD_GET_IMAGE = "GetImage";
	public static final String METHOD_DO_DEVICE_PHYSICAL_LOCK = "DoDevicePhysicalLock";
	public static final String METHOD_GET_STICKER_NUM = "GetStickerNum";
	public static final String METHOD_BORD_STATUS_BY_ROOM_ID = "GetAllBordStatusByRoomId";
	public static final String METHOD_APPLY_SCENE = "ApplyScene";
	public static final String METHOD_BIND_DROPDOWN_SCHEDULAR = "BindDropDownschedular";

	public static final String USER_ID = "UserId";
	public static final String USER_NAME = "UserName";
	/**
	 * Java string comparison is case-sensitive, so this "status" is a different key from
	 * KEY_STATUS "Status".
	 */
	public static final String STATUS = "status";
	public static final String SUCCESS = "Success";

	public static final String MESSAGE = "Message";

	public static final String THEME_ROOMLIST = "themeroomlist";
	public static final String LAST_SAVED_IP = "lastSavedIP";
	public static final String NEW_IP = "newIP";
	public static final String REGISTER_PREF = "Register";
	public static final String SAVED_REGISTER_PREF = "SavedRegister";
	public static final String LAST_SAVED_TEMP = "lastSavedTemp";
	public static final String FRIENDLY_NAME = "FriendlyName";

	/**
	 * These type ids are ints, while the entity classes store ApplianceId as a String. A
	 * comparison therefore needs a conversion, for example Integer.parseInt("13") == DIMMER_APP_ID
	 * is true.
	 */
	public static final int DIMMER_APP_ID = 13;
	public static final int CURTAIN_APP_ID = 17;
	public static final int TV_REMOTE_APP_ID = 11;
	public static final int STB_REMOTE_APP_ID = 12;
	public static final int LIGHT_APP_ID = 1;
	public static final int FAN_APP_ID = 2;
	public static final int PLUG_APP_ID = 3;
	public static final int AC_APP_ID = 4;
	public static final int ELECTERICAL_SENSOR1_APP_ID = 5;
	public static final int ELECTERICAL_SENSOR2_APP_ID = 6;
	public static final int AC_PLUG_APP_ID = 98;

}
