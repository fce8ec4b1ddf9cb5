/*
 * Holds a name, three long values and a time zone that is "GMT" unless the five-argument
 * constructor sets it. It can report the smallest of the three values and write them as one
 * "^"-joined string.
 */
package net.garvilia.app.weatherstation.adapter;

public class Record {
	
	public String name;
	public long primary;
	public long secondary;
	public long tertiary;
	public String timeZone;
	
	public Record(String name) {
		this.name = name;
		this.primary=0;
		this.secondary=0;
		this.tertiary=0;
		this.timeZone="GMT";
	}
	
	/**
	 * One value fills all three slots.
	 */
	public Record(String name, long primary) {
		this.name = name;
		this.primary=primary;
		this.secondary=primary;
		this.tertiary=primary;
		this.timeZone="GMT";
	}
	
	public Record(String name, long primary, long secondary, long tertiary) {
		this.name = name;
		this.primary=primary;
		this.secondary=secondary;
		this.tertiary=tertiary;
		this.timeZone="GMT";
	}
	
	public Record(String name, long primary, long secondary, long tertiary, String timeZone) {
		this.name = name;
		this.primary=primary;
		this.secondary=secondary;
		this.tertiary=tertiary;
		this.timeZone=timeZone;
	}
	
	/**
	 * Primary 5, secondary 2 and tertiary 3 give 2. When values tie, the shared value is returned.
	 */
	public long getMinimum() {
		long minimum=primary;
		if (minimum>tertiary)
			minimum=tertiary;
		if (minimum>secondary)
			minimum=secondary;
		return minimum;
	}

	/**
	 * The name and time zone are not written, so values 5, 2 and 3 become "5^2^3".
	 */
	public String serialize() {
		String str = "";
		str=str+String.valueOf(primary)+"^";
		str=str+String.valueOf(secondary)+"^";
		str=str+String.valueOf(tertiary);
		return str;
	}

	public String getTimeZone() {
		return this.timeZone;
	}
}
