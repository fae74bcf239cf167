/*
 * Mutable holder for one appliance entry. It holds the entry's name, load status, lock flag, speed
 * and reading, plus the ids that tie it to a board, switch, room, remote, STBDeviceId and
 * TVDeviceId. It has plain getters and setters with no required call order. Every field starts
 * null except UnitReading, which starts at "0".
 */
package com.veltator.talkinghomes.android.entities;

public class BordList {

	/**
	 * All of these are kept as Strings, so callers compare text, not numbers. Each is null until
	 * its setter runs.
	 */
	private String ApplianceName,LoadStatus,IsLock,Speed,ApplianceId,BoardId,SwitchId,RoomId,RemoteId,STBDeviceId,TVDeviceId;
	/**
	 * This is a boxed Boolean, so getIsOnOff returns null until it is set, and unboxing that null
	 * throws NullPointerException.
	 */
	private Boolean isOnOff;
	private String stbRemoteId;

	public Boolean getIsOnOff() {
		return isOnOff;
	}

	public void setIsOnOff(Boolean isOnOff) {
		this.isOnOff = isOnOff;
	}

	/**
	 * The "0" default and the null guard in setUnitReading together mean getUnitReading never
	 * returns null.
	 */
	private String UnitReading = "0";

	public String getSTBDeviceId() {
		return STBDeviceId;
	}

	public void setSTBDeviceId(String sTBDeviceId) {
		STBDeviceId = sTBDeviceId;
	}

	public String getTVDeviceId() {
		return TVDeviceId;
	}

	public void setTVDeviceId(String tVDeviceId) {
		TVDeviceId = tVDeviceId;
	}
	public String getStbRemoteId() {
		return stbRemoteId;
	}

	public void setStbRemoteId(String stbRemoteId) {
		this.stbRemoteId = stbRemoteId;
	}

	public String getBoardId() {
		return BoardId;
	}
	public void setBoardId(String boardId) {
		BoardId = boardId;
	}
	public String getApplianceId() {
		return ApplianceId;
	}
	/**
	 * The parameter is named appModelId but its value is stored as ApplianceId.
	 */
	public void setApplianceId(String appModelId) {
		ApplianceId = appModelId;
	}
	public String getSwitchId() {
		return SwitchId;
	}
	public void setSwitchId(String switchId) {
		SwitchId = switchId;
	}
	public String getRoomId() {
		return RoomId;
	}
	public void setRoomId(String roomId) {
		RoomId = roomId;
	}
	public String getApplianceName() {
		return ApplianceName;
	}
	public void setApplianceName(String applianceName) {
		ApplianceName = applianceName;
	}
	public String getLoadStatus() {
		return LoadStatus;
	}
	public void setLoadStatus(String loadStatus) {
		LoadStatus = loadStatus;
	}
	public String getIsLock() {
		return IsLock;
	}
	public void setIsLock(String isLock) {
		IsLock = isLock;
	}
	public String getSpeed() {
		return Speed;
	}
	public void setSpeed(String speed) {
		Speed = speed;
	}
	public String getUnitReading() {
		return UnitReading;
	}
	public void setUnitReading(String unitReading) {
		// A null argument is ignored and the old value kept, so setting "12" and then null leaves
		// "12".
		if(unitReading!=null)
			UnitReading = unitReading;
	}
	public String getRemoteId() {
		return RemoteId;
	}
	public void setRemoteId(String remoteId) {
		RemoteId = remoteId;
	}
	
}
