package com.veltator.talkinghomes.android.entities;

/**
 * Row model for one room. Ids are kept as Strings; "-1" is the DashBoard row.
 */
public class RoomList {

	private String Id, Name, Description;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setDescription(String description) {
		Description = description;
	}
}
