/*
 * Serializable holder that pairs a theme's Name with its SchedularId. Both are null until their
 * setters run.
 */
package com.veltator.talkinghomes.android.entities;

import java.io.Serializable;

public class ThemeList implements Serializable {
	private String Name, SchedularId;

	public String getSchedularId() {
		return SchedularId;
	}

	public void setSchedularId(String schedularId) {
		SchedularId = schedularId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
