/*
 * Serializable holder for one appliance's settings within a theme. It carries the same appliance
 * fields as BordList, plus a theme name, start and end speeds, start and end on/off states, start
 * and end dates, and scene and checked flags. Access is through plain getters and setters with no
 * validation or required order. Unlike BordList, UnitReading here has no default and accepts null.
 */
package com.veltator.talkinghomes.android.entities;

import java.io.Serializable;

public class ThemeRoomList implements Serializable {

	/**
	 * These are all Strings and stay null until set, so callers must handle null for any field
	 * they did not fill.
	 */
	private String themeName, ApplianceName, LoadStatus, IsLock, Speed,
			ApplianceId, BoardId, SwitchId, RoomId, RemoteId,
			UnitReading, StartSpeed, EndSpeed;

	/**
	 * These are primitive booleans, so they read false until set, and a missing value cannot be
	 * told apart from an explicit false.
	 */
	private boolean isScene, isChecked, StartState, EndState;
	/**
	 * The dates are stored as raw text: nothing parses them or checks that the end date follows
	 * the start date.
	 */
	private String start_Date, end_Date;

	public String getStartSpeed() {
		return StartSpeed;
	}

	public void setStartSpeed(String startSpeed) {
		StartSpeed = startSpeed;
	}

	public String getEndSpeed() {
		return EndSpeed;
	}

	public void setEndSpeed(String endSpeed) {
		EndSpeed = endSpeed;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public boolean isScene() {
		return isScene;
	}

	public void setIsScene(boolean isScene) {
		this.isScene = isScene;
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

	/**
	 * This setter has no null guard, so a null argument replaces any earlier reading.
	 */
	public void setUnitReading(String unitReading) {
		UnitReading = unitReading;
	}

	public String getRemoteId() {
		return RemoteId;
	}

	public void setRemoteId(String remoteId) {
		RemoteId = remoteId;
	}

	public boolean getStartState() {
		return StartState;
	}

	public void setStartState(boolean startState) {
		StartState = startState;
	}

	public boolean getEndState() {
		return EndState;
	}

	public void setEndState(boolean endState) {
		EndState = endState;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getStart_Date() {
		return start_Date;
	}

	public void setStart_Date(String start_Date) {
		this.start_Date = start_Date;
	}

	public String getEnd_Date() {
		return end_Date;
	}

	public void setEnd_Date(String end_Date) {
		this.end_Date = end_Date;
	}
}
