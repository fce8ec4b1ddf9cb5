/*
 * Keeps Records and a selected index (-1 when none), and joins their names.
 */
package net.garvilia.app.weatherstation.adapter;

import java.util.ArrayList;

public class RecordList {

	public ArrayList<Record> records;
	public	int selectedIndex;
	public RecordList() {
		records = new ArrayList<Record>();
		selectedIndex=-1;
	}

	/**
	 * Names A and B give "A^B". No records give an empty string.
	 */
	public String serialize() {
		String str = "";
		for (int i=0; i< records.size()-1; i++)
			str=str+records.get(i).name+"^";
		if (records.size()!=0)
			str=str+records.get(records.size()-1).name;
		return str;
	}
}
